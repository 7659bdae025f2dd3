/*
 * Shows the cashout history as a list and lets the user filter it by reference number or status
 * from a search item in the action bar. onCreate sets up the action bar and loads every
 * transaction. Tapping the search item while it shows the search icon opens a "Search by" dialog.
 * The static show helpers switch the bar to a text field or a status spinner, and
 * showReferenceSearch also sets the find icon; tapping the item with that icon runs applySearch.
 * Loading goes through loadTransactions, which picks all or matching transactions from the
 * application's transaction store using searchBy and searchText. buildDisplayTransactions turns
 * them into map rows, which refreshTransactions sorts and binds to the list.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CashOutTransaction;
import za.co.rallator.renvivo.dto.CashoutDisplayTransaction;
import za.co.rallator.renvivo.model.CashoutStatus;
import za.co.rallator.renvivo.model.LoginMode;
import za.co.rallator.renvivo.util.CurrencyFormatter;

/**
 * Lists cash out transactions and lets the user search them by reference
 * number or status.
 */
public class RenvivoCashoutTransactionsActivity extends BaseActivity {
	private static final String TAG = RenvivoCashoutTransactionsActivity.class
			.getSimpleName();
	private boolean searchMode;
	private List<String> loginModes;
	ActionBar actionBar;
	private TextView titleView;
	MenuItem searchMenuItem;
	Context context;
	/**
	 * Field name passed to the store search, or "All" to load every transaction; applySearch
	 * copies searchField into it.
	 */
	String searchBy;
	SimpleDateFormat dateFormat;
	Spinner searchSpinner;
	/**
	 * Text matched against searchBy; loadTransactions trims it, so it must be non-null whenever
	 * searchBy is not "All".
	 */
	String searchText;
	EditText searchEditText;
	private Drawable searchIcon;
	private Drawable closeIcon;
	Drawable findIcon;
	/**
	 * Handles the choice in the Search by dialog; it is created at the end of onCreate, before any
	 * menu tap can reach it.
	 */
	DialogInterface.OnClickListener searchTypeListener;
	/**
	 * Field a search is applied to when the find icon is tapped; it starts as the reference number
	 * field.
	 */
	String searchField;
	String searchLabel;

	/**
	 * The defaults load every transaction and make the reference number the field a search applies
	 * to. Dates show as a four-digit year, month and day, then 24-hour hours and minutes.
	 */
	public RenvivoCashoutTransactionsActivity() {
		searchBy = "All";
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		searchField = "cashoutRefNo";
		searchLabel="Reference Number";
	}

	/**
	 * Rows currently bound to the list; each load replaces them with a new list.
	 */
	List<CashoutDisplayTransaction> displayTransactions;
	
	/**
	 * The adapter reads these row keys: the key at position i of displayKeys is shown in the view
	 * at position i of displayViewIds, so both arrays must keep the same length and order.
	 */
	static final String[] displayKeys = new String[] {
			"transactioncreateddate",	"cashoutFullName",			"DESCRIPTION",			"transactionStatus"};

	static final int[] displayViewIds = new int[] {
			R.id.textCreatedAt,					R.id.textRecipient,							R.id.textTransaction,						R.id.transactionStatus};

	/**
	 * Converts each store transaction into a key-value row. It also stores transactionId and
	 * cashoutRefNo, which displayKeys does not name.
	 */
	private void buildDisplayTransactions(Set<CashOutTransaction> transactions) {
		displayTransactions = new ArrayList<CashoutDisplayTransaction>();

		for (CashOutTransaction transaction : transactions) {
			CashoutDisplayTransaction dt = new CashoutDisplayTransaction();
			dt.put("transactionId", transaction.getTransactionId());
			// The amount is turned into its string form with String.valueOf before it reaches the
			// currency formatter.
			dt.put("DESCRIPTION",
					"Renvivo Cashout of "
							+ CurrencyFormatter.format(app.currency,
									String.valueOf(transaction.getTxnAmount())));
			dt.put("transactioncreateddate",
					dateFormat.format(transaction.getTransactionCreatedDate()));
			dt.put("transactionStatus", transaction.getStatus().getDescription());
			// Joins title, first name, optional middle name and surname with single spaces,
			// leaving out an empty middle name. For example, Mr, Sam, an empty middle name and Lee
			// give "Mr Sam Lee" rather than a double space.
			dt.put("cashoutFullName",			
					transaction.getTitle() + ' ' +
	                transaction.getFirstName() + ' ' +
	                (transaction.getMiddleName().equalsIgnoreCase("") ? "" : transaction.getMiddleName() + ' ') +
					transaction.getSurname());
			dt.put("cashoutRefNo", transaction.getTransactionRefNo());
			displayTransactions.add(dt);

		}
	}

	/** Shows the reference number search field in the action bar. */
	static void showReferenceSearch(RenvivoCashoutTransactionsActivity activity) {
		activity.searchEditText = (EditText) activity.actionBar.e().findViewById(R.id.etSearch);
		activity.searchEditText.setText("");
		activity.searchEditText.setHint(activity.searchLabel);
		// The phone input type brings up a numeric keypad for the reference number, and the search
		// IME action gives the keyboard a search key.
		activity.searchEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
		activity.searchEditText.setEnabled(true);
		activity.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		activity.searchEditText.setVisibility(View.VISIBLE);
		// With the find icon set, the next tap on the search item runs applySearch instead of
		// reopening the dialog. onPrepareOptionsMenu must already have set searchMenuItem.
		activity.searchMenuItem.setIcon(activity.findIcon);
	}

	/** Shows the status spinner in the action bar in place of the search field. */
	static void showStatusSearch(RenvivoCashoutTransactionsActivity activity) {
		// The spinner entries are the status descriptions; StatusSelectedListener, which is given
		// this activity, handles the selection.
		ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_custom_text_view,
				CashoutStatus.getDescriptions());
		activity.searchSpinner = (Spinner) activity.actionBar.e().findViewById(R.id.spinnerSearch);
		activity.searchSpinner.setAdapter(adapter);
		activity.searchSpinner.setEnabled(true);
		activity.searchSpinner.setOnItemSelectedListener(new StatusSelectedListener(activity));
		activity.searchEditText = (EditText) activity.actionBar.e().findViewById(R.id.etSearch);
		// The text field is hidden so that only the spinner shows in its place.
		activity.searchEditText.setVisibility(View.GONE);
		activity.searchSpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Installs the search_bar layout and sets the title text; onOptionsItemSelected calls this
	 * again after a search to restore the bar.
	 */
	final void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.d();
		actionBar.a(R.layout.search_bar);
		titleView = (TextView) actionBar.e().findViewById(R.id.titleText);
		titleView.setText(getString(R.string.navdrawer_cashoutHistory));

	}

	/**
	 * Searches with the current searchField. searchText is read from the text field here only for
	 * reference number searches; for any other field it keeps the value it already had. The
	 * keyboard is hidden first so the results can be seen.
	 */
	final void applySearch() {
		hideKeyboard(searchEditText);
		searchEditText.clearFocus();
		searchBy = searchField;
		if (searchField.equals("cashoutRefNo")) {
			searchText =searchEditText.getEditableText().toString();
		}
		refreshTransactions();
		
		final TextView noTransactionsView = (TextView) findViewById(R.id.noTransactionsMessage);
		final ListView listTransactions = (ListView) findViewById(R.id.listTransaction);

		// refreshTransactions has already toggled these views; this repeats the toggle to show a
		// message naming the searched field, for example "...for Reference Number".
		if (displayTransactions.size() == 0) {
			noTransactionsView.setText("There were no transactions matching your query for " + searchLabel);
			noTransactionsView.setVisibility(View.VISIBLE);
			listTransactions.setVisibility(View.GONE);
		}else{
			noTransactionsView.setVisibility(View.GONE);
			listTransactions.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Reloads rows, shows the list or the empty message, and sorts the rows by
	 * CashoutDisplayTransaction's own ordering. Sorting comes before setupListView so that the
	 * adapter is built over the sorted list.
	 */
	final void refreshTransactions() {
		loadTransactions();

		final TextView noTransactionsView = (TextView) findViewById(R.id.noTransactionsMessage);
		final ListView listTransactions = (ListView) findViewById(R.id.listTransaction);

		if (displayTransactions.size() != 0) {
			noTransactionsView.setVisibility(View.GONE);
			listTransactions.setVisibility(View.VISIBLE);
		} else {
			noTransactionsView.setVisibility(View.VISIBLE);
			listTransactions.setVisibility(View.GONE);
		}

		Collections.sort(displayTransactions);

		setupListView();
	}

	/**
	 * Each call creates a new adapter, view binder and click listener over the current
	 * displayTransactions.
	 */
	private void setupListView() {
		final SimpleAdapter transactionViewAdapter = new TransactionAdapter(
				this, this, displayTransactions, displayKeys,
				displayViewIds);
		transactionViewAdapter.setViewBinder(new TransactionViewBinder(this));
		final ListView listTransaction = (ListView) findViewById(R.id.listTransaction);
		listTransaction.setAdapter(transactionViewAdapter);
		listTransaction.setOnItemClickListener(new TransactionClickListener(
				this));
	}
	

	/**
	 * searchBy chooses the source: "All" returns every cashout transaction, and any other value
	 * asks the store for transactions whose searchBy field matches the trimmed searchText, so "
	 * 123 " searches for "123".
	 */
	private void loadTransactions() {
		Set<CashOutTransaction> usedTransactions = new HashSet<CashOutTransaction>();
		Log.d(TAG, searchBy);
		if (searchBy.equals("All")) {
			usedTransactions = app.getTransactionStore().getCashoutTransactions();
		} else {
			usedTransactions = app.getTransactionStore().findCashoutTransactions(searchBy, searchText.trim());
		}
		        
		buildDisplayTransactions(usedTransactions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions);
		setScreenTitle(getString(R.string.navdrawer_cashoutHistory));
		// app must be set before refreshTransactions, which reads the transaction store and
		// currency through it. The first load lists everything because searchBy starts as "All".
		app = (RenvivoApplication) getApplication();
		context = this;
		loginModes = new ArrayList<String>();
		LoginMode loginMode = (app.loggedInWithPrinter ? LoginMode.LOGGEDINWITHPRINTER
				: LoginMode.LOGGEDIN);
		loginModes = applyMenuItems(LoginMode.getMenuItems(loginMode.name()));
		applyMenuItems(loginModes);
		searchIcon = getResources().getDrawable(R.mipmap.ic_search);
		closeIcon = getResources().getDrawable(R.mipmap.ic_close);
		findIcon = getResources().getDrawable(R.mipmap.ic_find);
		setupActionBar();
		refreshTransactions();	
		searchTypeListener = new SearchTypeClickListener(this);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_search) {
			// The icon decides the action: the search icon opens the Search by dialog and the find
			// icon applies the search. Icons are compared by constant state because a freshly
			// loaded drawable is a different object from the one on the item.
			if (item.getIcon().getConstantState()
					.equals(getResources().getDrawable(R.mipmap.ic_search).getConstantState())) {
				titleView = (TextView) actionBar.e().findViewById(
						R.id.titleText);
				titleView.setVisibility(View.GONE);
				CharSequence options[] = new CharSequence[] {
						"Reference number", "Status", "All" };
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Search by");
				builder.setCancelable(true);
				
				// No option is preselected (-1); searchTypeListener handles whichever option is
				// picked.
				builder.setSingleChoiceItems(options, -1, searchTypeListener);
				AlertDialog alert = builder.create();
				alert.show();
			}
			if (item.getIcon().getConstantState()
					.equals(getResources().getDrawable(R.mipmap.ic_find).getConstantState())) {
				applySearch();
				// After searching, the icon goes back to the search icon so the next tap opens the
				// dialog again, and the title is shown again.
				searchMenuItem.setIcon(searchIcon);
				searchMode = false;
				titleView = (TextView) actionBar.e().findViewById(
						R.id.titleText);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(getString(R.string.navdrawer_cashoutHistory));
				setupActionBar();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}



	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the search item so that the show helpers and the search branch can change its
		// icon.
		searchMenuItem = menu.findItem(R.id.action_search);
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}


}
