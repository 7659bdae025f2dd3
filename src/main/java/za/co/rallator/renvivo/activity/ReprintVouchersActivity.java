/*
 * Lists printed vouchers that can be reprinted, grouped by voucher description in an expandable
 * list, and lets the user narrow them by reference number, PIN or sold-date range. onCreate builds
 * the drawer and the custom action-bar search bar, then calls loadVouchers with the default "All"
 * criteria. The search menu item toggles between two icons: the search icon opens a "Search by"
 * choice dialog handled by searchByListener, and the find icon runs applySearch, which validates
 * the input and calls loadVouchers again. searchCriteria, searchQuery, startDate and endDate are
 * shared fields that loadVouchers reads; applySearch fills the query text and the dates before
 * calling it.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.ui.VoucherExpandableAdapter;
import app.ui.handlers.ExpandableChildClickListener;
import app.ui.handlers.ExpandableGroupClickListener;
import app.ui.handlers.ReprintDateSetListener;
import app.ui.handlers.ReprintVouchersClickListener;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.PinnedVoucherType;
import za.co.rallator.renvivo.dto.Voucher;

public class ReprintVouchersActivity extends VoucherPrintActivity implements AdapterView.OnItemSelectedListener {

  public static final int DEFAULT_FLAG = 0;

  public DatePicker startDatePicker;
  public DatePicker endDatePicker;
  public TextView endDateText;
  public TextView startDateText;
  /**
   * Year, month and day the start-date dialog (id 1 in onCreateDialog) opens at; DatePickerDialog
   * takes a zero-based month, so 0 is January.
   */
  public int startPickerDay;
  public int startPickerMonth;
  public int startPickerYear;
  /**
   * Same starting values for the end-date dialog, id 2.
   */
  public int endPickerDay;
  public int endPickerMonth;
  public int endPickerYear;
  public int pickerDay;
  public int pickerMonth;
  public int pickerYear;
  /**
   * Range bounds parsed by applySearch from the StartDate and EndDate views; loadVouchers reads
   * them only for the sold_date criteria and moves endDate one day later as it does so.
   */
  public Date startDate;
  public Date endDate;

  public ActionBar actionBar;
  public TextView titleText;
  public MenuItem searchMenuItem;
  public ArrayList loginMenuItems;
  /**
   * Set to this in onCreate and used as the context of the Search by dialog.
   */
  public ReprintVouchersActivity currentActivity = null;
  public Drawable searchIcon;
  /**
   * Icon shown while a search box is active; onOptionsItemSelected tells the two modes apart by
   * comparing the menu item's icon with ic_find, so this icon also serves as the mode flag.
   */
  public Drawable findIcon;
  public ReprintVouchersClickListener searchByListener;
  /**
   * Hint put into the search box by resetSearchView.
   */
  public String searchHint = "Reference Number";
  /**
   * Chooses the query in loadVouchers: sold_date, direct_topup_order_item_id and voucher_pin pick
   * their own branches, and any other value, including the default All, lists every printed
   * voucher type whose offering has smsed '0'.
   */
  public String searchCriteria = "All";
  public EditText searchEditText;
  public RelativeLayout searchBarLayout;
  public String searchQuery;
  /**
   * Parses the StartDate and EndDate texts as day-month-year; a text it cannot parse throws
   * ParseException, which applySearch turns into the invalid-range alert.
   */
  public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
  /**
   * Rebuilt on every loadVouchers call; each entry is one voucher description with its count and
   * its vouchers, handed to VoucherExpandableAdapter.
   */
  public ArrayList pinnedVoucherTypes;
  public ExpandableListView voucherListView;
  public TextView headerText;
  public final ExpandableChildClickListener childClickListener =
          new ExpandableChildClickListener(this, 1);
  public final ExpandableGroupClickListener groupClickListener =
          new ExpandableGroupClickListener(this, 1);
  public final ReprintDateSetListener datePickerListener =
          new ReprintDateSetListener(this);

  public RenvivoApplication app5;

  /**
   * Looks the search box up again in the current custom action-bar view, because setupSearchBar
   * inflates a new view and replaces the old EditText. Setting the find icon makes the next tap on
   * the search item run applySearch. Needs searchMenuItem from onPrepareOptionsMenu, otherwise the
   * last line throws NullPointerException.
   */
  public static void resetSearchView(ReprintVouchersActivity currentActivity) {
    //resets the search widget and unhides it
    currentActivity.searchEditText = ((EditText) currentActivity.actionBar.getCustomView().findViewById(R.id.etSearch));
    currentActivity.searchEditText.setText("");
    currentActivity.searchEditText.setHint(currentActivity.searchHint);
    currentActivity.searchEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
    currentActivity.searchEditText.setEnabled(true);
    currentActivity.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    currentActivity.searchEditText.setVisibility(View.VISIBLE);
    currentActivity.searchMenuItem.setIcon(currentActivity.findIcon);
  }

  public final void applySearch() {
    hideKeyboardFrom(this.searchEditText);
    searchEditText.clearFocus();
    // Both dates start as now, so they are not null when loadVouchers runs even if parsing stops
    // part way.
    if (searchCriteria.equals("sold_date")) {

      DateFormat formatter = dateFormat;
      startDate = new Date(System.currentTimeMillis());
      final long defTime = System.currentTimeMillis();
      endDate = new Date(defTime);

      long startDateLong;
      long endDateLong = 0L;

      try {

        startDateText = (TextView) findViewById(R.id.StartDate);

        String toDateParse = startDateText.getText().toString();
        startDate = formatter.parse(toDateParse);
        startDateLong = startDate.getTime();

        endDateText = (TextView) findViewById(R.id.EndDate);

        toDateParse = endDateText.getText().toString();

        endDate = formatter.parse(toDateParse);
        endDateLong = endDate.getTime();
      } catch (ParseException e) {
        // Any parse failure sets startDateLong to the current time while endDateLong stays 0,
        // because it is only assigned after both parses succeed, so the check below always shows
        // the invalid-range alert.
        startDateLong = defTime;
      }
      // A start after the end blocks the search; equal dates pass, and loadVouchers then covers
      // that single day.
      if (startDateLong > endDateLong) {
        // build the alert
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                ReprintVouchersActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Invalid Date Range");
        alertDialog.setMessage("The specified date range is invalid!");
        // Setting Neutral "Ok" Button
        alertDialog.setNeutralButton("Ok",
                new ReprintVouchersClickListener(this, 1));

        // Showing Alert Message
        alertDialog.show();
      } else {
        loadVouchers();
      }
    }
    // The typed text is not checked here; loadVouchers binds it as a query parameter, so an empty
    // box still runs a search.
    if (searchCriteria.equals("direct_topup_order_item_id")) {
      searchQuery = searchEditText.getEditableText().toString();
      loadVouchers();
    }
    if (searchCriteria.equals("voucher_pin")) {

      searchQuery = searchEditText.getEditableText().toString();
      loadVouchers();
    }
  }

  /**
   * Replaces the action bar content with the search_bar layout and shows the screen title in it;
   * each call inflates a fresh custom view, discarding any text in the previous search box.
   */
  public final void setupSearchBar() {
    actionBar = getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(R.layout.search_bar);
    titleText = ((TextView) actionBar.getCustomView().findViewById(R.id.titleText));
    titleText.setText(getString(R.string.navdrawer_voucherSalesReprint));
  }

  /**
   * Builds pinnedVoucherTypes for the current searchCriteria, then shows either the expandable
   * list or the header message. Every query joins vouchers to offerings and keeps only rows with
   * is_printed 'true' and the latest offering version, whose id is concatenated into the SQL text.
   */
  public final void loadVouchers() {

    // Per-description groups; a HashSet keeps no order, which is why the list is sorted before
    // display.
    Set<PinnedVoucherType> voucherTypeSet = new HashSet<PinnedVoucherType>();
    // Stays null when a reference or PIN query returns no rows, which is what leaves the list
    // empty in those branches.
    Voucher voucher = null;
    Cursor cursor = null;
    pinnedVoucherTypes = new ArrayList<PinnedVoucherType>();
    PinnedVoucherType voucherType = new PinnedVoucherType();
    if (searchCriteria.equals("sold_date")) {
      // get vouchers for each voucher type that are printed
      endDate.setDate(endDate.getDate() + 1);
      long startTime = startDate.getTime();
      long endTime = endDate.getTime();
      try {
        // sold_date holds epoch milliseconds compared directly with the range bounds; count(*) per
        // voucher type becomes each group's amount.
        String query = "select distinct(o.description),count(*) as total from vouchers v inner  join offerings o on o._id = v.voucher_type where v.is_printed='true' and o.version = '"
                + database.getVersionId(database.getLatestOfferingVersion()) + "' and v.sold_date >=  " + startTime + " and v.sold_date < " + endTime
                + " group by v.voucher_type order by sold_date";
        Log.d("c", query);
        cursor = database.dbHelper.database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          PinnedVoucherType vt = new PinnedVoucherType();
          vt.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          vt.setAmount(cursor.getInt(cursor.getColumnIndex("total")));
          voucherTypeSet.add(vt);
          cursor.move(1);
        }
      } finally {
        cursor.close();
      }

      // Each group's vouchers come from getPrintedVouchers, given the group's count and
      // description.
      for (PinnedVoucherType vt : voucherTypeSet) {
        ArrayList<Voucher> voucherList = new ArrayList<Voucher>();
        voucherList.addAll(database.getPrintedVouchers(vt.getAmount(),
                vt.getDescription()));
        vt.setVoucherList(voucherList);
        pinnedVoucherTypes.add(vt);
      }
    } else if (searchCriteria.equals("direct_topup_order_item_id")) {
      String referenceNo = searchQuery;
      try {
        String query = "select v.receipt_text, v.sold_date, v.reprint_retries, v.voucher_pin, o.description, o.network_name from  vouchers v  inner  join offerings o on o._id = v.voucher_type where v.is_printed='true' and v.direct_topup_order_item_id = ? and o.version = '"
                + database.getVersionId(database.getLatestOfferingVersion()) + "'";
        // The reference number is bound as a parameter rather than concatenated into the SQL.
        cursor = database.dbHelper.database.rawQuery(query, new String[]{String.valueOf(referenceNo)});
        cursor.moveToFirst();
        // Each row overwrites voucher, so when several printed vouchers share the reference only
        // the last row read is shown.
        while (!cursor.isAfterLast()) {
          voucher = new Voucher();
          String receipt = cursor.getString(cursor.getColumnIndex("receipt_text"));
          long soldAt = cursor.getLong(cursor.getColumnIndex("sold_date"));
          int reprintAttempts = cursor.getInt(cursor.getColumnIndex("reprint_retries"));
          String voucherPin = cursor.getString(cursor.getColumnIndex("voucher_pin"));
          String description = cursor.getString(cursor.getColumnIndex("description"));
          String network = cursor.getString(cursor.getColumnIndex("network_name"));
          voucher.setReceipt(receipt);
          voucher.setSoldAt(soldAt);
          voucher.setReprintAttempts(reprintAttempts);
          voucher.setVoucherPin(voucherPin);
          voucher.setReferenceNo(referenceNo);
          voucher.setVoucherType(description);
          // Integer.valueOf throws NumberFormatException if the reference text is not a whole
          // number; the finally block still closes the cursor before the exception leaves
          // loadVouchers.
          voucher.setVoucherDTOIId(Integer.valueOf(referenceNo));
          voucher.setNetwork(network);
          cursor.move(1);
        }
      } finally {
        cursor.close();
      }
      // A match becomes a single group of amount 1 named after the voucher's description.
      if (voucher != null) {
        ArrayList<Voucher> voucherList = new ArrayList<Voucher>();
        voucherType.setDescription(voucher.getVoucherType());
        voucherType.setAmount(1);
        voucherList.add(voucher);
        voucherType.setVoucherList(voucherList);
        pinnedVoucherTypes.add(voucherType);
      }
    } else if (searchCriteria.equals("voucher_pin")) {
      String voucherPin = searchQuery;
      try {
        String query = "select v.receipt_text, v.sold_date, v.reprint_retries, o.description, v.direct_topup_order_item_id, o.network_name from  vouchers v  inner  join offerings o on o._id = v.voucher_type where v.is_printed='true' and v.voucher_pin =  ? and o.version = '"
                + database.getVersionId(database.getLatestOfferingVersion()) + "'";
        // Same pattern as the reference search, keyed on voucher_pin; here the order item id comes
        // from the row instead of the query text.
        cursor = database.dbHelper.database.rawQuery(query, new String[]{String.valueOf(voucherPin)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          voucher = new Voucher();
          String receipt = cursor.getString(cursor.getColumnIndex("receipt_text"));
          long soldAt = cursor.getLong(cursor.getColumnIndex("sold_date"));
          int reprintAttempts = cursor.getInt(cursor.getColumnIndex("reprint_retries"));
          String description = cursor.getString(cursor.getColumnIndex("description"));
          int orderItemId = cursor.getInt(cursor.getColumnIndex("direct_topup_order_item_id"));
          String network = cursor.getString(cursor.getColumnIndex("network_name"));
          voucher.setReceipt(receipt);
          voucher.setSoldAt(soldAt);
          voucher.setReprintAttempts(reprintAttempts);
          voucher.setVoucherPin(voucherPin);
          voucher.setVoucherType(description);
          voucher.setVoucherDTOIId(orderItemId);
          voucher.setNetwork(network);
          cursor.move(1);
        }
      } finally {
        cursor.close();
      }
      if (voucher != null) {
        ArrayList<Voucher> voucherList = new ArrayList<Voucher>();
        voucherType.setAmount(1);
        voucherType.setDescription(voucher.getVoucherType());
        voucherList.add(voucher);
        voucherType.setVoucherList(voucherList);
        pinnedVoucherTypes.add(voucherType);
      }

    } else {
      try {
        // The default listing also requires the offering's smsed column to be '0', a filter the
        // sold-date branch does not apply.
        String query = "select distinct(o.description),count(*) as total from vouchers v inner  join offerings o on o._id = v.voucher_type where v.is_printed='true' and o.smsed = '0' and o.version = '"
                + database.getVersionId(database.getLatestOfferingVersion()) + "' group by v.voucher_type order by v.voucher_type";
        Log.d("c", query);
        cursor = database.dbHelper.database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          PinnedVoucherType vt = new PinnedVoucherType();
          vt.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          vt.setAmount(cursor.getInt(cursor.getColumnIndex("total")));
          voucherTypeSet.add(vt);
          cursor.move(1);
        }
      } finally {
        cursor.close();
      }

      for (PinnedVoucherType vt : voucherTypeSet) {
        ArrayList<Voucher> voucherList = new ArrayList<Voucher>();
        voucherList.addAll(database.getPrintedVouchers(vt.getAmount(),
                vt.getDescription()));
        vt.setVoucherList(voucherList);
        pinnedVoucherTypes.add(vt);
      }
    }
    // Sort the voucher types

    Collections.sort(pinnedVoucherTypes);
    headerText = (TextView) findViewById(R.id.header);
    voucherListView = ((ExpandableListView) findViewById(R.id.myList));
    // shows the list if there is one to show and makes header invisible if
    // it is not needed.
    if (pinnedVoucherTypes.size() > 0) {
      headerText.setVisibility(View.GONE);
      // use the custom adapter class
      final VoucherExpandableAdapter adapter = new VoucherExpandableAdapter(
              this, pinnedVoucherTypes);
      voucherListView.setAdapter(adapter);

      // The same listener instances, created once per activity, are attached again on every
      // reload.
      voucherListView.setOnChildClickListener(childClickListener);
      voucherListView.setOnGroupClickListener(groupClickListener);
      // show vouchers as they should be visible
      voucherListView.setVisibility(View.VISIBLE);
    } else { // hide voucher list and show the header message
      voucherListView.setVisibility(View.GONE);
      headerText.setVisibility(View.VISIBLE);
      // the message depends on whether a search was executed or not
      if (searchCriteria.equals("All")) {
        headerText
                .setText("You have printed no vouchers that can be reprinted");
      } else {
        headerText
                .setText("No printed vouchers matching your search criteria were returned");
      }
    }
  }

  /**
   * The database handle must be set before loadVouchers; the first load uses the default All
   * criteria, so it needs no dates or query text. The drawer items depend on whether the
   * application is set to use a printer.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableEdgeToEdge();
    setContentView(R.layout.activity_voucher_reprint);
    currentActivity = this;
    setActionBarTitle(getString(R.string.navdrawer_voucherSalesReprint));
    app5 = ((RenvivoApplication) getApplication());
    database = app5.getDefaultApi();
    loginMenuItems = new ArrayList();
    if (app5.usePrinter) {
      loginMenuItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
    } else {
      loginMenuItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
    }

    setupDrawer(loginMenuItems);

    searchIcon = getResources().getDrawable(R.mipmap.ic_search);
    getResources().getDrawable(R.mipmap.ic_close);
    findIcon = getResources().getDrawable(R.mipmap.ic_find);
    // Created with flag 0, while the invalid-range alert's Ok button gets an instance with flag 1.
    searchByListener = new ReprintVouchersClickListener(this, 0);

    setupSearchBar();
    loadVouchers();
  }

  /**
   * Id 1 opens a picker at the start-date fields and id 2 at the end-date fields, both reporting
   * to datePickerListener; any other id returns null, so no dialog is created for it.
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    DatePickerDialog.OnDateSetListener listener = this.datePickerListener;
    switch (id) {
      case 1:
        return new DatePickerDialog(this, listener, startPickerYear,
                startPickerMonth, startPickerDay);
      case 2:
        return new DatePickerDialog(this, listener, endPickerYear,
                endPickerMonth, endPickerDay);

    }
    return null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public void onItemSelected(AdapterView parent, View view, int pos, long id) {
    searchQuery = (String) parent.getSelectedItem();
    applySearch();
  }

  @Override
  public void onNothingSelected(AdapterView parent) {
    // Do nothing.
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    // Action Bar Items
    if (item.getItemId() == R.id.action_search) {
      // The current icon decides the mode: the search icon means no search is open, so the title
      // is hidden and a Search by dialog offers the criteria.
      if (item.getIcon().getConstantState()
              .equals(getResources().getDrawable(R.mipmap.ic_search)
                      .getConstantState())) {

        titleText = ((TextView) actionBar.getCustomView().findViewById(
                R.id.titleText));
        titleText.setVisibility(View.GONE);
        final CharSequence[] searchByItems = {"Reference Number",
                "Pin Number", "Sold Date", "All"};
        AlertDialog.Builder searchByDialog = new AlertDialog.Builder(
                currentActivity);
        searchByDialog.setTitle("Search by");
        searchByDialog.setCancelable(true);

        // No item is preselected (-1); the choice is handled by searchByListener.
        searchByDialog.setSingleChoiceItems(searchByItems, -1,
                searchByListener);

        AlertDialog searchByAlert = searchByDialog.create();

        searchByAlert.show();
      }
      // The find icon means a search box is active: run the search, then restore the search icon
      // and title and re-create the search bar, which clears the box. Both checks run on the same
      // tap, but the first branch leaves the icon unchanged, so only one of them acts.
      if (item.getIcon().getConstantState()
              .equals(getResources().getDrawable(R.mipmap.ic_find)
                      .getConstantState())) {
        applySearch();
        searchMenuItem.setIcon(searchIcon);
        titleText = ((TextView) actionBar.getCustomView().findViewById(
                R.id.titleText));
        titleText.setText(getString(R.string.navdrawer_voucherSalesReprint));
        titleText.setVisibility(View.VISIBLE);
        setupSearchBar();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Caches the search item so resetSearchView and onOptionsItemSelected can swap its icon.
    searchMenuItem = menu.findItem(R.id.action_search);
    return super.onPrepareOptionsMenu(menu);
  }

}
