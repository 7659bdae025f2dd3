/*
 * Shows one stored cash-out transaction, chosen by the id in the "Transaction" intent extra, and
 * offers only the actions its status allows. onCreate sets up the drawer, binds the views and
 * hides every action button, then calls displayTransaction. That method reads the record through
 * transactionRepository, fills the text views and shows the buttons that match the current
 * SubmissionStatus. Retry, cancel and query hand the work to CashoutIndividualTransactionTask with
 * modes 1, 0 and 2. Expire writes the new status straight into the cashout_transactions table and
 * then redisplays the record. The back key, and a record that cannot be found, both open
 * CashoutTransactionsActivity.
 */
package za.co.rallator.renvivo.activity;

import formatting.ReceiptFormatter;

import app.util.ColourResolver;
import app.util.PhoneNumberFormatter;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.data.RenvivoRepository;
import app.model.LoginState;
import app.model.SubmissionStatus;
import app.ui.handlers.CashoutIndividualTransactionTask;
import app.worker.BluetoothPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CashOutProvider;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.CashOutTransaction;

/**
 * Displays the details for a cash out transaction.
 * 
 */

public class CashoutIndividualTransactionActivity extends VoucherPrintActivity implements View.OnClickListener {

	/**
	 * Used for both the created date and the status date, giving year/month/day followed by
	 * 24-hour time.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public ProgressDialog progressDialog;
	/**
	 * Holds the record from the latest displayTransaction call; it stays null if that lookup found
	 * nothing.
	 */
	public CashOutTransaction transaction = null;
	public TextView headerView2, msisdnView, amountView, createdView, refNumberView, statusView, statusDateView, additionalMessageView, feeView;
	/**
	 * Id of the record on screen. It is read from the intent in onCreate and reused by every
	 * button action and every redisplay.
	 */
	public Long transactionId;
	public static final int DEFAULT_CODE = 0;
	public CashOutResponse cashOutResponse;
	public CashoutIndividualTransactionActivity activity3 = null;
	public ArrayList sessionItems;
	public Button resetButton, cancelButton, queryButton, expireButton;
	public RenvivoRepository transactionRepository;
	public CashOutTransaction selectedTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEdgeToEdge();
		setContentView(R.layout.activity_cashout_individual_transaction);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity3 = this;
		transactionRepository = app.getSecondaryApi();
		setActionBarTitle("Individual Cashout Transaction");
		app = (RenvivoApplication) getApplication();
		sessionItems = new ArrayList();

		// With a printer in use, the drawer gets the printer login state, and Bluetooth is
		// switched on if an adapter exists and is off. Without a printer, Bluetooth is left as it
		// is.
		if (app.usePrinter) {
			sessionItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));

			BluetoothAdapter bluetoothAdapter = BluetoothPrinter.getInstance().adapter;
			// The adapter can be null, for example on a device without Bluetooth, and then the
			// enable step is skipped.
			if (bluetoothAdapter != null) {

				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
				}
			}
		} else {
			sessionItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
		}

		setupDrawer(sessionItems);

		Intent i = getIntent();
		// Falls back to DEFAULT_CODE (0) when the extra is absent, so the lookup in
		// displayTransaction runs with id 0.
		transactionId = i.getLongExtra("Transaction", DEFAULT_CODE);

		headerView2 = (TextView) findViewById(R.id.tvHeader);
		msisdnView = (TextView) findViewById(R.id.transactionMsisdn);
		amountView = (TextView) findViewById(R.id.transactionAmount);
		createdView = (TextView) findViewById(R.id.transactionCreated);
		refNumberView = (TextView) findViewById(R.id.transactionRefNumber);
		statusView = (TextView) findViewById(R.id.transactionStatus);
		statusDateView = (TextView) findViewById(R.id.transactionStatusDate);
		additionalMessageView = (TextView) findViewById(R.id.transactionAdditionalMessage);
		feeView = (TextView) findViewById(R.id.cashoutFee);
		// The message view and all four buttons start hidden, and only displayTransaction makes
		// them visible. A status that none of its checks match therefore leaves every button
		// hidden.
		additionalMessageView.setVisibility(View.GONE);
		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setVisibility(View.GONE);
		resetButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelCashoutButton);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		expireButton = (Button) findViewById(R.id.expireButton);
		expireButton.setVisibility(View.GONE);
		expireButton.setOnClickListener(this);
		queryButton = (Button) findViewById(R.id.queryButton);
		queryButton.setVisibility(View.GONE);
		queryButton.setOnClickListener(this);

		// Must come after every view is bound, because displayTransaction writes to each of them.
		displayTransaction();
	}

	/**
	 * Retry, cancel and query run asynchronously in CashoutIndividualTransactionTask, with mode 1,
	 * 0 and 2 in that order. Expire runs synchronously on the local database.
	 */
	@Override
	public void onClick(View v) {

		// for a retry cashout
		if (v.getId() == R.id.resetButton) {
			Log.i("CashoutIndividualTransactionActivity", "Got message to retry cashout " + transactionId);
			new CashoutIndividualTransactionTask(this, 1).execute();
		}
		else if (v.getId() == R.id.cancelCashoutButton) {
			Log.i("CashoutIndividualTransactionActivity", "cancel cashout button pressed");
			new CashoutIndividualTransactionTask(this, 0).execute();
		}
		else if (v.getId() == R.id.queryButton) {
			Log.i("CashoutIndividualTransactionActivity", "query cashout button pressed");
			new CashoutIndividualTransactionTask(this, 2).execute();
		} else if (v.getId() == R.id.expireButton) {
			// mark the transaction as expired in the local database
			RenvivoRepository repository = app.getSecondaryApi();
			long id = transactionId;
			ContentValues values = new ContentValues();
			values.put("transactionStatus", "Expired");
			// The where clause is built by appending the id, for example "transactionId=" and 42.
			// The redisplay that follows re-reads the row, so the status and the buttons reflect
			// the update.
			repository.dbHelper.database.update("cashout_transactions", values, ReceiptFormatter.appendLong("transactionId=", id), null);
			displayTransaction();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press increments the application counter before the key is handled.
		app.incrementCounter();
		// Back opens the transaction list explicitly, and the key is still passed on to the
		// default handler afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent history = new Intent(this, CashoutTransactionsActivity.class);
			startActivity(history);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reloads the record from the repository on every call, so it picks up changes made by the
	 * expire action.
	 */
	public void displayTransaction() {

		transaction = transactionRepository.getCashOutTransactionById(transactionId);

		if (transaction != null) {
			CashOutProvider displayProvider = database.getCashOutProvider(transaction.getProviderId());
			String headerText = displayProvider.getProviderDescription();
			headerView2.setText(headerText);

			// The middle name and its trailing space are added only when the middle name is
			// non-empty. For title "Mr", first name "A", an empty middle name and surname "B" this
			// gives "Mr A B".
			String fullName = transaction.getTitle() + " " + transaction.getFirstName() + " " + (transaction.getMiddleName().equalsIgnoreCase("") ? "" : transaction.getMiddleName() + " ")
					+ transaction.getSurname();

			msisdnView.setText(fullName);

			// The amount and the fee are both rendered through PhoneNumberFormatter.format with
			// app.tag, so they share one format.
			amountView.setText(PhoneNumberFormatter.format(app.tag, String.valueOf(transaction.getTxnAmount())));
			createdView.setText(dateFormat.format(transaction.getTransactionCreatedDate()));

			String refNumber = String.valueOf(transaction.getTransactionRefNo());

			// A reference number of 0 is shown as "-".
			if (refNumber == null || (String.valueOf(transaction.getTransactionRefNo())).equals("0")) {
				refNumber = "-";
			}
			refNumberView.setText(refNumber);

			SubmissionStatus status = transaction.getStatus();
			statusView.setText(status.label);
			// The status text takes its colour from the status's own colour value, resolved by
			// ColourResolver.
			statusView.setTextColor(((ColourResolver.resolve(status.colour))));
			String fee = "";
			// A default fee of exactly 0.0 shows "-" rather than a formatted zero.
			if (displayProvider.getDefaultFee() == 0.0) {
				fee = "-";

			} else {
				fee = PhoneNumberFormatter.format(app.tag, String.valueOf(displayProvider.getDefaultFee()));

			}
			feeView.setText(fee);

			String statusDate = "-";

			// If formatting throws, for example because the status date is null, the "-"
			// placeholder stays.
			try {
				statusDate = dateFormat.format(transaction.getTransactionStatusDate());
			} catch (Exception e) {
				// do nothing
			}

			statusDateView.setText(statusDate);

			String additionalMessage = "";
			if (transaction.getTransactionDescription() != null) {
				additionalMessage = transaction.getTransactionDescription();

			}

			// This exact description, compared ignoring case, shows a pin-change toast and logs
			// the user out instead of displaying the text.
			if (additionalMessage.equalsIgnoreCase("Unauthorised to perform action!")) {
				showToast("You are being logged out because your pin has changed. Login and enter your new pin to continue.");
				logout();

			} else {
				additionalMessageView.setText(additionalMessage);
			}

			// The message is visible only for the two failure statuses. For any other status it
			// stays hidden even though its text was set.
			if (status.equals(SubmissionStatus.SUBMITTED_ERROR) || status.equals(SubmissionStatus.PERFORM_FAILURE)) {
				// display message if an error on the description
				additionalMessageView.setVisibility(View.VISIBLE);
			} else {
				additionalMessageView.setVisibility(View.GONE);
			}
			// CAPTURED shows both retry and expire, while SUBMITTED_SUCCESSFUL shows both cancel
			// and query.
			if (status.equals(SubmissionStatus.CAPTURED)) {

				// set the retry button visibility
				resetButton.setEnabled(true);
				resetButton.setVisibility(View.VISIBLE);
			} else {
				resetButton.setVisibility(View.GONE);
			}
			if (status.equals(SubmissionStatus.SUBMITTED_SUCCESSFUL) || status.equals(SubmissionStatus.RESUBMITTED)) {
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setEnabled(true);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
			if (status.equals(SubmissionStatus.CAPTURED)) {
				expireButton.setVisibility(View.VISIBLE);
				expireButton.setEnabled(true);
			} else {
				expireButton.setVisibility(View.GONE);
			}
			// Query is offered for four statuses, including REQUESTED and the pending ones.
			if (status.equals(SubmissionStatus.SUBMITTED_SUCCESSFUL) || status.equals(SubmissionStatus.REQUESTED) || status.equals(SubmissionStatus.SUBMITTED_PENDING) || status.equals(SubmissionStatus.SUBMITTED)) {
				queryButton.setVisibility(View.VISIBLE);
				queryButton.setEnabled(true);
			} else {
				queryButton.setVisibility(View.GONE);
			}

		} else {
			// No record exists for transactionId, so the user is told and sent back to the list.
			showToast("Could not display cashout detail");
			Intent history = new Intent(this, CashoutTransactionsActivity.class);
			startActivity(history);
		}
	}
}
