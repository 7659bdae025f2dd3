/*
 * Lists stored transactions on one screen and lets the user narrow the list by reference, network,
 * product or status. onCreate builds the drawer and the action-bar search bar, then calls
 * loadTransactions while searchFilter is still "All". That call reads every transaction row, turns
 * each into a DisplayTransaction map and binds the sorted list to the ListView. The search menu
 * icon opens a "Search by" chooser, and the find icon calls refreshResults, which copies
 * searchColumn into searchFilter before reloading. setupSearchSpinner swaps the text field for a
 * spinner filled from the networks, recharge types or status labels, and a status-update broadcast
 * receiver is registered in onResume and removed in onPause and onStop.
 */
package za.co.rallator.renvivo.activity;

import app.util.PhoneNumberFormatter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.StatusUpdateReceiver;
import androidx.appcompat.widget.ListRowClickListener;
import androidx.appcompat.widget.ScreenSpinnerListener;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import app.model.LoginState;
import app.model.SubmissionStatus;

import app.ui.handlers.CartViewBinder;
import app.ui.handlers.SearchFilterDialogListener;
import app.ui.handlers.RowAdapter;

import app.data.RenvivoRepository;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.DisplayTransaction;
import za.co.rallator.renvivo.dto.RechargeProvider;
import za.co.rallator.renvivo.dto.Transaction;

public class TransactionsActivity extends BaseActivity {

	/**
	 * Column that currently filters the list; "All" means no filter, and onCreate loads with this
	 * value so the first list is unfiltered. Any other value is a column name that
	 * loadTransactions joins straight into its WHERE clause.
	 */
	public String searchFilter = "All";
	public ActionBar actionBar;
	public MenuItem searchMenuItem;
	public Drawable searchIcon;
	public EditText searchEditText;
	public Spinner searchSpinner;
	public ArrayList navItems;
	public Drawable findIcon;
	/**
	 * Rows shown in the list, rebuilt by every loadTransactions call; refreshResults reads its
	 * size to choose the empty message.
	 */
	public ArrayList displayTransactions;
	public TextView titleText;
	/**
	 * Value matched against the searchFilter column; refreshResults reads it from the edit text
	 * only for the reference column.
	 */
	public String searchText;
	/**
	 * fromKeys and toViewIds are paired by position: each DisplayTransaction key is shown in the
	 * view at the same index, so the two arrays must keep the same length and order.
	 */
	public static final String[] fromKeys = new String[] { "transaction_at", "recipient", "DESCRIPTION", "status" };
	public static final int[] toViewIds = new int[] { R.id.textCreatedAt, R.id.textRecipient, R.id.textTransaction, R.id.transactionStatus };
	public TransactionsActivity activity6 = null;
	/**
	 * Formats each transaction's creation time as year/month/day hour:minute for the list.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Column and label for the chosen search; the label is used only in the no-results message.
	 */
	public String searchColumn = "ref";
	public String searchLabel = "Reference Number";
	public SearchFilterDialogListener searchByListener;
	public StatusUpdateReceiver statusReceiver;

	/**
	 * Fills the action-bar spinner with the values the chosen searchColumn can take and shows it
	 * in place of the text field. It reads activity.actionBar, so setupSearchBar must have run
	 * first. Network and product values are gathered in HashSets, so duplicates collapse and the
	 * spinner order is not fixed; any other column, status included, gets SubmissionStatus's
	 * sorted labels.
	 */
	public static void setupSearchSpinner(TransactionsActivity activity) {
		ArrayAdapter<String> searchableValues;
		Cursor cursor = null;

		if(activity.searchColumn.equals("network_text")) {
			RenvivoRepository defaultApi = activity.app.getDefaultApi();

			HashSet<RechargeProvider> rechargeProviders = new HashSet<RechargeProvider>();
			try {
				// Networks whose ids are in the fixed exclusion list are left out of the search
				// choices.
				Log.d("c", "select id, description, description_s from networks where id not in (19,17,21,23,22)");
				cursor = defaultApi.dbHelper.database.rawQuery("select id, description, description_s from networks where id not in (19,17,21,23,22)", null);
				cursor.moveToFirst();
				// move(1) steps one row at a time and the loop ends once the cursor passes the
				// last row, so an empty result never enters it.
				while (!cursor.isAfterLast()) {
					String description = cursor.getString(cursor.getColumnIndex("description"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String shortDescription = cursor.getString(cursor.getColumnIndex("description_s"));
					RechargeProvider rechargeProvider = new RechargeProvider();
					rechargeProvider.setDescription(description);
					rechargeProvider.setId(id);
					rechargeProvider.setName(shortDescription);
					rechargeProviders.add(rechargeProvider);
					cursor.move(1);
				}
			} finally {
				cursor.close();
			}

			String[] networks = new String[rechargeProviders.size()];
			int j =0;
			String network;
			for (RechargeProvider provider: rechargeProviders) {
				// The short name is shown unless the provider has no file name, in which case the
				// longer description is used.
				network = provider.getName();
				if (provider.getFileName() == null)
					network = provider.getDescription();
				networks[j] = network;
				j++;
			}

			searchableValues = new ArrayAdapter<String>(activity, R.layout.spinner_custom_text_view, networks);
		}
		else if(activity.searchColumn.equals("product_text")) {
			RenvivoRepository defaultApi = activity.app.getDefaultApi();

			HashSet<String> rechargeProviders = new HashSet<String>();
			try {
				cursor = defaultApi.dbHelper.database.rawQuery("select distinct name from rechargetypes", null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					Log.d("c", "product " + name);
					rechargeProviders.add(name);
					cursor.move(1);
				}
			} finally {
				cursor.close();
			}
			// Transfer is not read from the recharge types table but is added so the spinner also
			// offers it.
			rechargeProviders.add("Transfer");
			String[] networks = new String[rechargeProviders.size()];
			rechargeProviders.toArray(networks);
			searchableValues = new ArrayAdapter<String>(activity, R.layout.spinner_custom_text_view, networks);
		}
		else {
			String[] values = SubmissionStatus.sortedLabels();
			searchableValues = new ArrayAdapter<String>(activity, R.layout.spinner_custom_text_view, values);
		}
		// Both views are looked up in the current custom view, which setupSearchBar replaces, so
		// references held from an earlier bar are not reused.
		activity.searchSpinner = (Spinner) activity.actionBar.getCustomView().findViewById(R.id.spinnerSearch);
		activity.searchSpinner.setAdapter(searchableValues);
		activity.searchSpinner.setEnabled(true);
		activity.searchSpinner.setOnItemSelectedListener(new ScreenSpinnerListener(activity, 4));

		activity.searchEditText = (EditText) activity.actionBar.getCustomView().findViewById(R.id.etSearch);
		// Only one input is visible at a time: for these list-valued columns the spinner is shown
		// and the text field hidden.
		activity.searchEditText.setVisibility(View.GONE);
		activity.searchSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEdgeToEdge();

		setContentView(R.layout.activity_transactions);

		String title = getString(R.string.navdrawer_transactions);
		setActionBarTitle(title);

		app = (RenvivoApplication) this.getApplication();
		activity6 = this;
		navItems = new ArrayList();

		// The drawer entries depend on whether the app is set to use a printer.
		if (app.usePrinter)
			navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
		else
			navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));

		setupDrawer(navItems);

		searchIcon = this.getResources().getDrawable(R.mipmap.ic_search);
		this.getResources().getDrawable(R.mipmap.ic_close);
		findIcon = this.getResources().getDrawable(R.mipmap.ic_find);

		// setupSearchBar sets actionBar, which onOptionsItemSelected and setupSearchSpinner read
		// later, so it must run before them.
		setupSearchBar();

		// searchFilter is still "All" here, so the first load lists every transaction that has a
		// status.
		loadTransactions();

		searchByListener = new SearchFilterDialogListener(this, 2);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the dashboard, and the event is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, DashboardActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_search) {
			// The item's current icon tells which step of the search it is at: the search icon
			// opens the column chooser, the find icon runs the query. Icons are compared by
			// constant state, since each getDrawable call returns a new Drawable object.
			if(item.getIcon().getConstantState().equals(this.getResources().getDrawable(R.mipmap.ic_search).getConstantState())) {
				titleText = (TextView) actionBar.getCustomView().findViewById(R.id.titleText);
				titleText.setVisibility(View.GONE);

				// The choice goes to searchByListener, created in onCreate; -1 means no item is
				// preselected.
				final CharSequence[] searchValues = {"Reference number", "Network", "Product", "Status", "All"};

				AlertDialog.Builder builder1 = new AlertDialog.Builder(activity6);
				builder1.setTitle("Search by");
				builder1.setCancelable(true);
				builder1.setSingleChoiceItems(searchValues, -1, searchByListener);

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			if(item.getIcon().getConstantState().equals(this.getResources().getDrawable(R.mipmap.ic_find).getConstantState())) {
					// After the query the icon goes back to search and the plain title bar is
					// rebuilt, which drops the spinner or text field shown for the search.
					refreshResults();
					searchMenuItem.setIcon(searchIcon);
					titleText = (TextView) actionBar.getCustomView().findViewById(R.id.titleText);
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(getString(R.string.navdrawer_transactions));
					setupSearchBar();
				}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		try {
			// onStop also unregisters, so whichever call comes second finds no registered
			// receiver; that error, like any other here, is only logged.
			unregisterReceiver(statusReceiver);
		}
		catch(Exception ex) {
			Log.d("TransactionsActivity", "Exception unregistering receiver" + ex.getMessage().toString());
		}
		super.onPause();
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		searchMenuItem = menu.findItem(R.id.action_search);
		// The search item is hidden on every menu preparation; the stored reference is what
		// onOptionsItemSelected uses to reset its icon.
		searchMenuItem.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final void onResume() {
		// A new receiver is created on each resume, replacing the one removed in onPause; it is
		// registered as not exported, so broadcasts from other apps do not reach it.
		statusReceiver = new StatusUpdateReceiver(this, 5);
		IntentFilter mIntentFilter = new IntentFilter("za.co.rallator.renvivo.NEW_STATUS");
		ContextCompat.registerReceiver(activity6, statusReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		super.onResume();
	}

	@Override
	public final void onStop() {
		try {
			unregisterReceiver(statusReceiver);
		}
		catch(Exception ex) {
			Log.d("TransactionsActivity", "Exception unregistering receiver" + ex.getMessage().toString());
		}
		super.onStop();
	}

	/**
	 * Runs the search chosen in the bar: searchColumn becomes the filter, the list is reloaded,
	 * and the no-results message names searchLabel when nothing matches. For the reference column
	 * the text comes from the edit text; for other columns searchText keeps the value it already
	 * holds.
	 */
	public final void refreshResults() {
		hideKeyboardFrom(searchEditText);
		searchEditText.clearFocus();

		searchFilter = searchColumn;
		if(searchFilter.equals("ref"))
			searchText = (searchEditText.getEditableText()).toString();

		loadTransactions();

		TextView noResults = (TextView) findViewById(R.id.noTransactionsMessage);
		ListView lvResults = (ListView) findViewById(R.id.listTransaction);

		if(displayTransactions.size() == 0) {
			noResults.setText("There were no transactions matching your query for " + searchLabel);
			noResults.setVisibility(View.VISIBLE);
			lvResults.setVisibility(View.GONE);
		} else {
			noResults.setVisibility(View.GONE);
			lvResults.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads transactions from the secondary repository's database, keeps those with a status and
	 * rebinds the list. With searchFilter "All" every row is read newest first; otherwise rows
	 * whose column contains the trimmed searchText are read, e.g. searchText " 12 " on column ref
	 * gives selection "ref like ?" with argument "%12%". Rows are gathered in a HashSet, so
	 * duplicates by Transaction equality collapse and order is lost until the sort below.
	 */
	public final void loadTransactions() {
		HashSet<Transaction> transactions = new HashSet<Transaction>();
		RenvivoRepository defaultApi;
		Cursor cursor = null;
		Log.d("TransactionsActivity", searchFilter);

		if(searchFilter.equals("All")) {
			defaultApi = this.app.getSecondaryApi();
			try {
				cursor = defaultApi.dbHelper.database.query("transactions", null, null, null, null, null, "transaction_at DESC");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// transactions without a status are not listed
					if (RenvivoRepository.cursorToTransaction(cursor).getStatus() != null)
						transactions.add(RenvivoRepository.cursorToTransaction(cursor));
					cursor.move(1);
				}
			} finally {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		else {
			defaultApi = this.app.getSecondaryApi();
			String searchValue = searchText.trim();
			// The column name is joined into the SQL text, while the search value is passed as a
			// bound argument.
			String selection = searchFilter + " like ?";
			Log.d("c", selection);
			try {
				cursor = defaultApi.dbHelper.database.query("transactions", null, selection,
						new String[] { "%" + searchValue + "%" }, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// transactions without a status are not listed
					if (RenvivoRepository.cursorToTransaction(cursor).getStatus() != null)
						transactions.add(RenvivoRepository.cursorToTransaction(cursor));
					cursor.move(1);
				}
			} finally {
				cursor.close();
			}
		}

		Transaction transaction;
		displayTransactions = new ArrayList();
		DisplayTransaction displayTransaction;
		Iterator transactionsIterator = transactions.iterator();
		String description;

		while(transactionsIterator.hasNext()) {
			transaction = (Transaction)transactionsIterator.next();
			displayTransaction = new DisplayTransaction();
			// The list line joins the description and the formatted amount, and appends the
			// product after two spaces only when it differs from the description, e.g. description
			// Airtime with product Data gives "Airtime <amount>  Data".
			description = transaction.getDescription() + " " + PhoneNumberFormatter.format(this.app.tag, transaction.getAmount());
			if(!transaction.getDescription().equals(transaction.getProduct()))
				description += ("  " + transaction.getProduct());
			displayTransaction.put("DESCRIPTION", description);
			displayTransaction.put("transaction_at", dateFormat.format(transaction.getCreatedAt()));
			// getStatus is not null here, because rows without a status were skipped when read.
			displayTransaction.put("status", transaction.getStatus().label);

			// These keys are not among fromKeys, so they are not displayed, but they travel with
			// each row.
			displayTransaction.put("description", transaction.getDescription());
			displayTransaction.put("recipient", transaction.getRecipient());
			displayTransaction.put("ref", transaction.getReference());
			displayTransaction.put("offering", transaction.getOffering());
			displayTransaction.put("product_text", transaction.getProduct());
			displayTransaction.put("amount", PhoneNumberFormatter.format(this.app.tag, transaction.getAmount()));
			displayTransaction.put("network", transaction.getNetwork());
			// A missing network is stored as "unknown" rather than null.
			if(transaction.getNetwork() == null)
				displayTransaction.put("network", "unknown");
			displayTransaction.put("discount", transaction.getDiscount());
			displayTransaction.put("_id", transaction.getTransactionId());
			displayTransaction.put("error_mess", transaction.getErrorMessage());

			// Each row is marked descending before Collections.sort below, which orders rows by
			// DisplayTransaction's own comparison.
			displayTransaction.setDescending();
			displayTransactions.add(displayTransaction);
		}

		TextView noRequests = (TextView) findViewById(R.id.noTransactionsMessage);
		ListView lvRequests = (ListView) findViewById(R.id.listTransaction);
		// Visibility of the empty message and the list is also set here, so onCreate's first load
		// needs no refreshResults call.
		if(displayTransactions.size() != 0) {
			noRequests.setVisibility(View.GONE);
			lvRequests.setVisibility(View.VISIBLE);
		}
		else {
			noRequests.setVisibility(View.VISIBLE);
			lvRequests.setVisibility(View.GONE);
		}

		// A new adapter is created on every load rather than updating the old one, and the row
		// click listener is attached again with it.
		Collections.sort(displayTransactions);
		RowAdapter transactionsAdapter = new RowAdapter(this, this,
				displayTransactions, fromKeys, toViewIds, 3);
		transactionsAdapter.setViewBinder(new CartViewBinder(4));
		lvRequests = (ListView) findViewById(R.id.listTransaction);
		lvRequests.setAdapter(transactionsAdapter);
		lvRequests.setOnItemClickListener(new ListRowClickListener(this, 5));
	}

	/**
	 * Replaces the action bar's custom view with a fresh search bar and sets its title; it stores
	 * actionBar, so it must run before any code that reads that field.
	 */
	public final void setupSearchBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.search_bar);
		titleText = (TextView) actionBar.getCustomView().findViewById(R.id.titleText);
		titleText.setText(getString(R.string.navdrawer_transactions));
	}
}
