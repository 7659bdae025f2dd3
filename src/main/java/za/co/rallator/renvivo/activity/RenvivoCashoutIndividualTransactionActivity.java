/*
 * Shows one stored cashout transaction and the actions its status allows. onCreate reads the id
 * from the "Transaction" intent extra, builds the menu for the login mode and calls
 * showTransaction. showTransaction loads the record from CashOutRepository, fills the labels, and
 * sets each action button's visibility and enabled state from the status. Reset, cancel and query
 * run as tasks given this activity, while expire updates the repository directly and redraws. In
 * printer mode the shared RenvivoService is also connected.
 */
package za.co.rallator.renvivo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.CashOutTransaction;
import za.co.rallator.renvivo.model.LoginMode;
import za.co.rallator.renvivo.model.TransactionStatus;
import za.co.rallator.renvivo.service.RenvivoService;
import za.co.rallator.renvivo.storage.CashOutRepository;
import za.co.rallator.renvivo.util.ColorUtils;
import za.co.rallator.renvivo.util.CurrencyFormatter;

public class RenvivoCashoutIndividualTransactionActivity extends
		VoucherPrintActivity implements View.OnClickListener {

	final static String logTag = RenvivoCashoutIndividualTransactionActivity.class
			.getSimpleName();
	/**
	 * Static, so it holds the id beyond a single instance; onCreate sets it from the intent.
	 */
	static Long transactionId;
	 /**
	  * Formats both the captured and the status dates as year/month/day with a 24-hour
	  * hour:minute.
	  */
	 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	private Button cancelButton;
	private Button resetButton;
	private Button queryButton;
	private Button expireButton;

	private Button balanceView;

	private boolean resetInProgress = false;
	private boolean cancelInProgress = false;
	boolean extraFlag = false;
	static boolean canRetry;
	private RenvivoService renvivoService;

	 CashOutResponse cashOutResponse;
	 CashOutTransaction transaction;

	 CashOutRepository repository;
	ProgressDialog progressDialog;

	private TextView additionalMessageView;

	CashOutTransaction currentTransaction = null;
	Context context = null;

	private List<String> menuItems;

	private String statusErrorMessage = "Could not retrieve or read transaction status";

	/**
	 * Check if the transaction is in captured state.
	 */
	private static boolean isCaptured(TransactionStatus status) {
		// Reset is offered only in the CAPTURED state.
		if (status.equals((TransactionStatus.CAPTURED))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the transaction is in captured state.
	 */
	private static boolean isExpirable(TransactionStatus status) {
		// Same test as isCaptured, so expire and reset are offered together, and only for
		// CAPTURED.
		if (status.equals((TransactionStatus.CAPTURED))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the transaction is cancellable.
	 */
	private static boolean isCancellable(TransactionStatus status) {
		// Cancel is allowed for SUBMITTED_SUCCESSFUL and RESUBMITTED.
		if (status.equals(TransactionStatus.SUBMITTED_SUCCESSFUL)) {
			return true;
		} else if (status.equals(TransactionStatus.RESUBMITTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the transaction is queryable.
	 */
	private static boolean isQueryable(TransactionStatus status) {

		// Four states allow a query. SUBMITTED_SUCCESSFUL is also cancellable, so it shows both
		// cancel and query.
		if (status.equals(TransactionStatus.SUBMITTED_SUCCESSFUL)) {
			return true;
		} else if (status.equals(TransactionStatus.REQUESTED)) {
			return true;
		} else if (status.equals(TransactionStatus.SUBMITTED_PENDING)) {
			return true;
		} else if (status.equals(TransactionStatus.SUBMITTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retrieve the transaction and then display the details.
	 */
	final void showTransaction() {
		// Reloaded from the repository on every call, so calling it again after an expire shows
		// the updated status.
		currentTransaction = repository.getCashOutTransaction(transactionId);

		// Entered name
		TextView textViewName = (TextView) findViewById(R.id.transactionMsisdn);
		String dealerTitle = currentTransaction.getTitle();
		String dealerFirstName = currentTransaction.getFirstName();
		// The middle name carries its own trailing space only when present, so Mr, John, an empty
		// middle name and Doe show as "Mr John Doe".
		String dealerMiddleName = currentTransaction.getMiddleName()
				.equalsIgnoreCase("") ? "" : currentTransaction.getMiddleName()
				+ " ";
		String dealerSurname = currentTransaction.getSurname();
		textViewName.setText(dealerTitle + " " + dealerFirstName + " "
				+ dealerMiddleName + dealerSurname);

		// Amount
		TextView amountView = (TextView) findViewById(R.id.transactionAmount);
		amountView.setText(CurrencyFormatter.format(app.currency,
				String.valueOf(currentTransaction.getTxnAmount())));

		// Created date
		TextView createdView = (TextView) findViewById(R.id.transactionCreated);
		createdView.setText("Captured:"
				+ dateFormat.format(currentTransaction
						.getTransactionCreatedDate()));

		// ref number
		TextView refNoView = (TextView) findViewById(R.id.transactionRefNumber);
		// String.valueOf always returns text, and a reference of 0 is shown as "?".
		String refNumberText = String.valueOf(currentTransaction
				.getTransactionRefNo());
		refNumberText = refNumberText == null ? "?" : refNumberText;
		if (String.valueOf(currentTransaction.getTransactionRefNo()).equals(
				"0")) {
			refNumberText = "?";
		}
		refNoView.setText("Renvivo reference:" + refNumberText);

		TextView statusView = (TextView) findViewById(R.id.transactionStatus);
		TransactionStatus status = currentTransaction.getStatus();
		statusView.setText(status.getDescription());
		// The status description and colour both come from the TransactionStatus value.
		statusView.setTextColor(ColorUtils.getColor(status.getColorName()));

		TextView feeView = (TextView) findViewById(R.id.transactionDiscount);
		// A fee of exactly 0.0 shows as "-"; any other value is formatted with the application
		// currency.
		String feeText = currentTransaction.getFee() == 0.0 ? "-"
				: CurrencyFormatter.format(app.currency,
						String.valueOf(currentTransaction.getFee()));
		feeView.setText("Cashout Fee:" + feeText);

		TextView dateView = (TextView) findViewById(R.id.transactionStatusDate);
		String statusDateString = "-";

		Date statusDate;
		// A missing date makes format throw; the catch keeps the "-" placeholder so the rest of
		// the screen still fills.
		try {
			statusDate = currentTransaction.getTransactionStatusDate();
			statusDateString = dateFormat.format(statusDate);
		} catch (Exception e) {
			Log.d(logTag, "transaction status date is null");

		}
		dateView.setText("Status date:" + statusDateString);

		// additional msg
		additionalMessageView = (TextView) findViewById(R.id.transactionAdditionalMessage);
		String additionalMessage = currentTransaction
				.getTransactionDescription();
		if (additionalMessage != null) {
			// This exact text triggers a toast and a logout. The message is still written to the
			// view afterwards.
			if (additionalMessage.toString().equals(
					"Unauthorised to perform action!")) {
				
				Toast msg = Toast
						.makeText(
								RenvivoCashoutIndividualTransactionActivity.this,
								"You are being logged out because your pin has changed. Login and enter your new pin to continue.",
								Toast.LENGTH_LONG);
				msg.setGravity(Gravity.TOP, 0, 0);
				msg.show();
				logout();
			}
			additionalMessageView.setText(additionalMessage.toString());
		} else {
			additionalMessageView.setText("-");
		}

		// Reset button
		resetButton = (Button) findViewById(R.id.resetButton);
		// Visibility and enabled state come from the same predicate, so hidden buttons are also
		// disabled. The listener is attached again on every redraw.
		if (isCaptured(status) == false) {
			resetButton.setVisibility(View.GONE);
		} else {
			resetButton.setVisibility(View.VISIBLE);
		}
		resetButton.setEnabled(isCaptured(status));
		resetButton.setOnClickListener(this);

		// Cancel button
		cancelButton = (Button) findViewById(R.id.cancelCashoutButton);

		if (isCancellable(status) == false) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
		}
		cancelButton.setEnabled(isCancellable(status));
		cancelButton.setOnClickListener(this);

		// Expire button
		expireButton = (Button) findViewById(R.id.expireButton);

		if (isExpirable(status) == false) {
			expireButton.setVisibility(View.GONE);
		} else {
			expireButton.setVisibility(View.VISIBLE);
		}
		expireButton.setEnabled(isExpirable(status));
		expireButton.setOnClickListener(this);

		// Query button
		queryButton = (Button) findViewById(R.id.queryButton);

		if (isQueryable(status) == false) {
			queryButton.setVisibility(View.GONE);

		} else {
			queryButton.setVisibility(View.VISIBLE);
		}
		queryButton.setEnabled(isQueryable(status));
		queryButton.setOnClickListener(this);
	}

	/**
	 * 
	 * Decide what to do when a button is pressed.
	 * 
	 */
	@Override
	public void onClick(View view) {

		// Each task branch returns at once, so only one action runs per click.
		if (view.getId() == R.id.resetButton) {

			Log.i(logTag, "Got message to retry cashout " + transactionId);
			new ResetTask(this).execute();
			return;

		}

		if (view.getId() == R.id.cancelCashoutButton) {

			Log.i(logTag, "cancel cashout button pressed");
			new CancelTask(this).execute();
			return;

		}

		if (view.getId() == R.id.queryButton) {
			Log.i(logTag, "query cashout button pressed");
			new QueryTask(this).execute();
			return;

		}

		if (view.getId() == R.id.expireButton) {

			// Expire runs synchronously on the repository, then the screen is redrawn to show the
			// new status.
			CashOutRepository cashoutRepository = app.getCashOutRepository();
			cashoutRepository.expire(transactionId);
			showTransaction();

		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashout_individual_transaction);
		context = this;
		// The repository must be set before showTransaction runs at the end of onCreate.
		repository = app.getCashOutRepository();
		setActionBarTitle("Individual Cashout Transaction");

		app = (RenvivoApplication) getApplication();

		menuItems = new ArrayList<String>();
		if (app.printerEnabled) {

			menuItems = buildMenuItems(LoginMode
					.fromName(LoginMode.LOGGEDINWITHPRINTER.name()));
			// The shared RenvivoService is connected only in printer mode.
			renvivoService = RenvivoService.getInstance();
			renvivoService.connect();

		} else {
			menuItems = buildMenuItems(LoginMode
					.fromName(LoginMode.LOGGEDIN.name()));
			if (balanceView != null && app.isPrinterReady() == false) {
				balanceView.setVisibility(View.GONE);
			}
		}
		showMenu(menuItems);

		Intent intent = getIntent();
		// A missing extra gives 0, which is then passed to the repository lookup.
		transactionId = intent.getLongExtra("Transaction", 0);
		showTransaction();
	}

	/**
	 * Used for overriding the back button to go back to the cashout transactions list.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		app.onUserActivity();
		// Back opens the transactions list and finishes this screen; super still receives the key
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this,
					RenvivoCashoutTransactionsActivity.class);		
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


}
