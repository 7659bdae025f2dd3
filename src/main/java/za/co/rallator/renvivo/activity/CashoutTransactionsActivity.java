/*
 * Lists the locally stored cash-out transactions and lets the user narrow them by reference
 * number. loadTransactions gathers CashOutTransaction objects into a set: from two tables when
 * searchColumn is "All", otherwise from a LIKE query on cashout_transactions. It turns each into a
 * CashoutDisplayTransaction map keyed by columnKeys, sorts the maps and binds them through
 * RowAdapter. The search menu item acts according to its current icon: it either opens a "Search
 * by" dialog handled by SearchFilterDialogListener, or runs applySearch and restores the title
 * bar. setupSearchBar installs the custom action bar view whose title both paths change. Back
 * opens CashoutDashboardActivity.
 */
package za.co.rallator.renvivo.activity;

import app.util.PhoneNumberFormatter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ListRowClickListener;

import app.data.DatabaseHelper;
import app.data.RenvivoRepository;
import app.model.LoginState;
import app.ui.handlers.CartViewBinder;
import app.ui.handlers.RowAdapter;
import app.ui.handlers.SearchFilterDialogListener;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import za.co.rallator.payments.utils.PaymentStringUtils;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CashOutTransaction;
import za.co.rallator.renvivo.dto.CashoutDisplayTransaction;
import za.co.rallator.renvivo.dto.VodapayCashOutTransaction;

/**
 * Cash out transactions
 * 
 */

public class CashoutTransactionsActivity extends BaseActivity {

	/**
	 * Receives the choice made in the "Search by" dialog.
	 */
	public SearchFilterDialogListener searchTypeListener;
	/**
	 * The text matched by the LIKE query. It is read only when searchColumn is not "All", and
	 * applySearch sets it before such a load.
	 */
	public String searchText;

	/**
	 * "All" makes loadTransactions read every row of both tables. Any other value is used as the
	 * column name in the LIKE filter.
	 */
	public String searchColumn = "All";
	public String refNumberLabel = "Reference Number";
	/**
	 * The column that applySearch switches searchColumn to.
	 */
	public String defaultSearchColumn = "cashoutRefNo";
	/**
	 * Rows built by the most recent loadTransactions call, in sorted order; applySearch checks
	 * whether it is empty.
	 */
	public ArrayList displayItems;
	public MenuItem searchMenuItem;
	public TextView titleView;
	public ActionBar actionBar;
	public EditText searchField;
	public ArrayList sessionItems;

	public CashoutTransactionsActivity activity4;

	/**
	 * Map keys read for each row, paired by position with viewIds: key i fills view i.
	 */
	public static final String[] columnKeys = new String[] { "transactioncreateddate", "cashoutFullName", "DESCRIPTION", "transactionStatus" };

	public static final int[] viewIds = new int[] { R.id.textCreatedAt, R.id.textRecipient, R.id.textTransaction, R.id.transactionStatus };

	public Drawable searchIcon, findIcon;

	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	public Spinner searchTypeSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.enableEdgeToEdge();
		setContentView(R.layout.activity_transactions);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setActionBarTitle(this.getString(R.string.navdrawer_cashoutHistory));
		app = (RenvivoApplication) getApplication();
		activity4 = this;
		sessionItems = new ArrayList();

		if (app.usePrinter) {
			sessionItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
		} else {
			sessionItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
		}

		setupDrawer(sessionItems);

		searchIcon = getResources().getDrawable(R.mipmap.ic_search);
		getResources().getDrawable(R.mipmap.ic_close);
		findIcon = getResources().getDrawable(R.mipmap.ic_find);
		// Must run before onOptionsItemSelected, which reads titleText from the custom view
		// installed here.
		setupSearchBar();

		searchTypeListener = new SearchFilterDialogListener(this, 0);

		getIntent().getIntExtra("CASHOUTTYPE", 0);
		// The first load runs with searchColumn still "All", so every stored cash-out is listed.
		loadTransactions();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		app.incrementCounter();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent cashouthome = new Intent(this, CashoutDashboardActivity.class);
			startActivity(cashouthome);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_search) {

			// Icons are compared by constant state. The search icon opens the filter dialog, and
			// the find icon runs the search.
			if (item.getIcon().getConstantState().equals(this.getResources().getDrawable(R.mipmap.ic_search).getConstantState())) {
				titleView = (TextView) actionBar.getCustomView().findViewById(R.id.titleText);
				titleView.setVisibility(View.GONE);

				CharSequence[] filters = { "Reference number", "Status", "All" };

				AlertDialog.Builder builder = null;
				builder = new AlertDialog.Builder(activity4);
				builder.setTitle("Search by");
				builder.setCancelable(true);
				// -1 means no filter is preselected in the dialog.
				builder.setSingleChoiceItems(filters, -1, searchTypeListener);
				AlertDialog alert = builder.create();
				alert.show();
			}

			// This is a separate check, so the icon the item shows at that moment decides the
			// path. After a search the icon is reset to the search icon and the bar is rebuilt.
			if (item.getIcon().getConstantState().equals(this.getResources().getDrawable(R.mipmap.ic_find).getConstantState())) {
				applySearch();

				searchMenuItem.setIcon(searchIcon);
				titleView = (TextView) actionBar.getCustomView().findViewById(R.id.titleText);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(this.getString(R.string.navdrawer_cashoutHistory));
				this.setupSearchBar();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		searchMenuItem = menu.findItem(R.id.action_search);
		// The search item is hidden each time the menu is prepared.
		searchMenuItem.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Closes the keyboard and searches by reference number using the typed text. After reloading,
	 * it replaces the empty-list message with one that names refNumberLabel.
	 */
	public void applySearch() {
		hideKeyboardFrom(searchField);
		searchField.clearFocus();

		// searchColumn is always set to defaultSearchColumn here, so the following check holds as
		// long as that field keeps "cashoutRefNo".
		searchColumn = defaultSearchColumn;
		if (searchColumn.equals("cashoutRefNo")) {
			searchText = searchField.getEditableText().toString();
		}

		loadTransactions();

		TextView noTxView = (TextView) findViewById(R.id.noTransactionsMessage);
		ListView listView = (ListView) findViewById(R.id.listTransaction);

		// Repeats the visibility choice made in loadTransactions, but with a message specific to
		// the query.
		if (displayItems.size() == 0) {
			noTxView.setText("There were no transactions matching your query for " + refNumberLabel);
			noTxView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noTxView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

	public void loadTransactions() {

		// A HashSet removes duplicates using CashOutTransaction equality. Its iteration order is
		// not the query order, which is why displayItems is sorted afterwards.
		Set<CashOutTransaction> individualCashoutTransactions = new HashSet<CashOutTransaction>();
		Log.d("CashoutTransactionsActivity", searchColumn);
		if (searchColumn.equals("All")) {
			DatabaseHelper dbHelper = app.getSecondaryApi().dbHelper;
			individualCashoutTransactions = new HashSet<CashOutTransaction>();

			Cursor cursor = null;
			try {
				// Ordered newest first, although that order is lost once the rows go into the set.
				cursor = dbHelper.database.query("cashout_transactions", null, null, null, null, null, "transactioncreateddate DESC");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// rows without a status are skipped
					if (RenvivoRepository.cursorToCashOutTransaction(cursor).getStatus() != null) {
						individualCashoutTransactions.add(RenvivoRepository.cursorToCashOutTransaction(cursor));
					}
					// move(1) steps one row forward. On an empty result, moveToFirst leaves
					// isAfterLast true, so the loop runs zero times.
					cursor.move(1);
				}
			} finally {
				// If the query threw, cursor is null. The resulting close failure is only printed,
				// so the original exception is the one that propagates.
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Cursor vodapayCursor = null;
			try {
				// The second table is read in full, with no ordering and no status filter.
				vodapayCursor = dbHelper.database.rawQuery("select * from vodapay_cashout_transactions", null);
				vodapayCursor.moveToFirst();
				while (!vodapayCursor.isAfterLast()) {
					VodapayCashOutTransaction vodapayTransaction = new VodapayCashOutTransaction();
					CashOutTransaction cashOutTransaction = new CashOutTransaction();

					int idIndex = vodapayCursor.getColumnIndex("vodapayTransactionId");
					// Each column is first read as a string to detect SQL NULL. A null id becomes
					// -1, a null amount or date becomes 0, and a null text column becomes "".
					int vodapayTransactionId = vodapayCursor.getString(idIndex) == null ? -1 : vodapayCursor.getInt(idIndex);
					int amountIndex = vodapayCursor.getColumnIndex("voucherAmount");
					int voucherAmount = vodapayCursor.getString(amountIndex) == null ? 0 : vodapayCursor.getInt(amountIndex);
					int createdIndex = vodapayCursor.getColumnIndex("transactioncreateddate");
					// A missing created date becomes 0 milliseconds, which is the epoch once
					// wrapped in a Date.
					long createdMillis = vodapayCursor.getString(createdIndex) == null ? 0L : vodapayCursor.getLong(createdIndex);
					int numberIndex = vodapayCursor.getColumnIndex("voucherNumber");
					String voucherNumber = vodapayCursor.getString(numberIndex) == null ? "" : vodapayCursor.getString(numberIndex);
					int pinIndex = vodapayCursor.getColumnIndex("voucherPin");
					String voucherPin = vodapayCursor.getString(pinIndex) == null ? "" : vodapayCursor.getString(pinIndex);
					int refIndex = vodapayCursor.getColumnIndex("voucherRef");
					String voucherRef = vodapayCursor.getString(refIndex) == null ? "" : vodapayCursor.getString(refIndex);
					int redeemRefIndex = vodapayCursor.getColumnIndex("voucherOrderRedeemRef");
					String voucherOrderRedeemRef = vodapayCursor.getString(redeemRefIndex) == null ? "" : vodapayCursor.getString(redeemRefIndex);
					int confirmRefIndex = vodapayCursor.getColumnIndex("voucherConfirmRef");
					String voucherConfirmRef = vodapayCursor.getString(confirmRefIndex) == null ? "" : vodapayCursor.getString(confirmRefIndex);
					int reversalRefIndex = vodapayCursor.getColumnIndex("voucherReversalRef");
					String voucherReversalRef = vodapayCursor.getString(reversalRefIndex) == null ? "" : vodapayCursor.getString(reversalRefIndex);
					int statusIndex = vodapayCursor.getColumnIndex("voucherStatus");
					String voucherStatus = vodapayCursor.getString(statusIndex) == null ? "" : vodapayCursor.getString(statusIndex);
					int msisdnIndex = vodapayCursor.getColumnIndex("customerMsisdn");
					String customerMsisdn = vodapayCursor.getString(msisdnIndex) == null ? "" : vodapayCursor.getString(msisdnIndex);
					int errorTypeIndex = vodapayCursor.getColumnIndex("errorType");
					String errorType = vodapayCursor.getString(errorTypeIndex) == null ? "" : vodapayCursor.getString(errorTypeIndex);
					int errorMessageIndex = vodapayCursor.getColumnIndex("errorMessage");
					String errorMessage = vodapayCursor.getString(errorMessageIndex) == null ? "" : vodapayCursor.getString(errorMessageIndex);

					vodapayTransaction.setVodapayCashoutTransactionId(vodapayTransactionId);
					vodapayTransaction.setVoucherAmount(voucherAmount);
					// The display amount is derived from the integer voucher amount by
					// PaymentStringUtils.
					vodapayTransaction.setDisplayAmount(PaymentStringUtils.getDisplayAmount(voucherAmount));
					vodapayTransaction.setVoucherCashoutDate(createdMillis);
					Date createdDate = new Date(createdMillis);
					vodapayTransaction.setVoucherNumber(voucherNumber);
					vodapayTransaction.setVoucherPin(voucherPin);
					vodapayTransaction.setVoucherReference(voucherRef);
					vodapayTransaction.setVoucherOrderRedeemReference(voucherOrderRedeemRef);
					vodapayTransaction.setVoucherConfirmRef(voucherConfirmRef);
					vodapayTransaction.setVoucherReversalRef(voucherReversalRef);
					vodapayTransaction.setVoucherStatus(voucherStatus);
					vodapayTransaction.setCustomerMsisdn(customerMsisdn);
					vodapayTransaction.setErrorType(errorType);
					vodapayTransaction.setErrorMessage(errorMessage);

					// wrap the Vodapay transaction so it can be listed with the other cash-outs
					cashOutTransaction.setVpTransaction(vodapayTransaction);
					cashOutTransaction.setTransactionCreatedDate(createdDate);
					// Type 2 sends these records to the second switch branch. Rows from
					// cashout_transactions keep whatever type they were stored with.
					cashOutTransaction.setCashoutType(2);
					individualCashoutTransactions.add(cashOutTransaction);
					vodapayCursor.move(1);
				}
			} finally {
				try {
					vodapayCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			RenvivoRepository repository = app.getSecondaryApi();
			String column = searchColumn;
			// searchText must be non-null here. It is trimmed before being wrapped in %, so "  123
			// " matches any value that contains "123".
			String value = searchText.trim();
			individualCashoutTransactions = new HashSet<CashOutTransaction>();
			// The column name is concatenated into the clause, while the search value is passed as
			// a bound argument.
			String selection = column + " like ?";
			Log.d("c", selection);
			Cursor cursor = null;
			try {
				cursor = repository.dbHelper.database.query("cashout_transactions", null, selection, new String[] { "%" + value + "%" }, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// rows without a status are skipped
					CashOutTransaction found = RenvivoRepository.cursorToCashOutTransaction(cursor);
					if (found.getStatus() != null) {
						individualCashoutTransactions.add(found);
					}
					cursor.move(1);
				}
			} finally {
				cursor.close();
			}
		}

		// Rebuilt on every call, so a new search replaces the previous rows rather than adding to
		// them.
		displayItems = new ArrayList();

		for (CashOutTransaction CashOutTransaction : individualCashoutTransactions) {
			// Types other than 1 and 2 produce no row.
			switch (CashOutTransaction.getCashoutType()) {
			case 1:
				// individual cash-out
				AbstractMap row = new CashoutDisplayTransaction();
				row.put("transactionId", CashOutTransaction.getTransactionId());
				// The description reads as the provider's description, then " of ", then the
				// formatted amount; the provider comes from getDefaultApi.
				row.put("DESCRIPTION", app.getDefaultApi().getCashOutProvider(CashOutTransaction.getProviderId()).getProviderDescription() + " of "
						+ PhoneNumberFormatter.format(app.tag, String.valueOf(CashOutTransaction.getTxnAmount())));
				row.put("transactioncreateddate", dateFormat.format(CashOutTransaction.getTransactionCreatedDate()));
				// getStatus must not be null here. Both the All branch and the search branch skip
				// rows without a status.
				row.put("transactionStatus", CashOutTransaction.getStatus().label);
				row.put("cashoutFullName", CashOutTransaction.getTitle() + " " + CashOutTransaction.getFirstName() + " "
						+ (CashOutTransaction.getMiddleName().equalsIgnoreCase("") ? "" : CashOutTransaction.getMiddleName() + " ") + CashOutTransaction.getSurname());
				row.put("cashoutRefNo", CashOutTransaction.getTransactionRefNo());
				row.put("cashoutType", CashOutTransaction.getCashoutType());
				displayItems.add(row);
				break;
			case 2:
				// Vodapay cash-out

				VodapayCashOutTransaction vodapayCashouts = CashOutTransaction.getVpTransaction();

				AbstractMap row1 = new CashoutDisplayTransaction();
				// The int id is widened to long before being stored under transactionId.
				row1.put("transactionId", (long) vodapayCashouts.getVodapayCashoutTransactionId());
				row1.put("DESCRIPTION", "Vodapay Cash-Out" + " of " + vodapayCashouts.getDisplayAmount());
				row1.put("transactioncreateddate", dateFormat.format(CashOutTransaction.getTransactionCreatedDate()));
				row1.put("transactionStatus", vodapayCashouts.getVoucherStatus());
				row1.put("cashoutFullName", vodapayCashouts.getCustomerMsisdn());
				row1.put("cashoutType", CashOutTransaction.getCashoutType());
				row1.put("cashoutRefNo", vodapayCashouts.getVoucherNumber());
				displayItems.add(row1);
				break;

			}
		}

		TextView noTxView = (TextView) findViewById(R.id.noTransactionsMessage);
		ListView listView = (ListView) findViewById(R.id.listTransaction);

		if (displayItems.size() == 0) {
			noTxView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noTxView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// The order comes from CashoutDisplayTransaction's own comparison. The sort must run after
		// every row has been added.
		Collections.sort(displayItems);

		// A new adapter and click listener are set on each load, so both always work on the
		// current displayItems.
		final SimpleAdapter adapter = new RowAdapter(this, this, displayItems, columnKeys, viewIds, 0);

		adapter.setViewBinder(new CartViewBinder(1));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListRowClickListener(this, 3));

	}

	/**
	 * Replaces the action bar content with the search_bar layout and resets its title. It runs in
	 * onCreate and again after each search.
	 */
	public void setupSearchBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.search_bar);
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.titleText);
		titleView.setText(this.getString(R.string.navdrawer_cashoutHistory));
	}

}
