/*
 * Captures a cashout request for the logged-in dealer. onCreate loads the dealer's stored details
 * and cached balance. Only a dealer flagged for cashout gets the capture form, prefilled with the
 * stored name; any other dealer is offered registration instead. Pressing Capture validates the
 * amount, and the personal fields when cashout is off, then opens a confirmation dialog whose
 * buttons are handled by listener classes given this activity. Dealer name parts, the amount and
 * the transaction id are static fields, shared across instances and with the static
 * showCapturedTransaction. onPause closes an open confirmation and onResume reopens it from the
 * saved summary and amount.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.Balance;
import za.co.rallator.renvivo.dto.CashOutRequest;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.TitlesResponse;
import za.co.rallator.renvivo.model.LoginMode;
import za.co.rallator.renvivo.storage.RechargeService;

/**
 * The screen for capturing a cashout request for the registered dealer.<br>
 * <br>
 * The amount is validated to make sure its within the min/max amount range.<br>
 * If all the criteria are met, the dealer is required to confirm the capture.<br>
 * Dealers that are not registered for cashout are asked to register.
 */
public class RenvivoCashOutActivity extends BaseActivity  implements View.OnClickListener {
	 /**
	  * Static, so the values outlive a single instance of this screen. onCreate overwrites them
	  * from stored dealer details when cashout is enabled, and onClick fills them from the form
	  * otherwise.
	  */
	 static String dealerFirstName = "";
	 static String dealerSurname = "";
	 static String dealerMiddleName = "";
	 static String dealerTitle;
	 static long transactionId;
	 /**
	  * Trimmed amount text as typed, saved only after validation passes. The confirmation shown
	  * again in onResume reads it from here.
	  */
	 static String cashoutAmount ="";
	 static CashOutRequest cashOutRequest;
	 /**
	  * Copied from DealerDetails.isCashout() in onCreate; onClick uses it to decide whether the
	  * personal-detail fields must be checked.
	  */
	 static boolean cashoutEnabled;
	/**
	 * Title, first, middle and surname joined with single spaces, so Mr, John, an empty middle
	 * name and Doe give "Mr John  Doe".
	 */
	private static String dealerSummary ="";
	static int noSelectionValue = -1;
	final static String logTag = RenvivoCashOutActivity.class.getSimpleName();

	Context context = null;
	RechargeService printerHelper;
	String passportCountry;
	private Spinner passportCountrySpinner;
	private TextView runningTotalValue;
	private TextView balanceValue;
	private TextView availableFundsValue;
	ProgressDialog progressDialog;
	RenvivoApplication app;
	private Spinner genderSpinner;
	private Spinner titleSpinner;
	DealerDetails dealerInfo = new DealerDetails();
	TitlesResponse titlesResponse = new TitlesResponse();
	private EditText firstNameField;
	private EditText surnameField;
	private EditText middleNameField;
	Button captureButton;
	private EditText amountField;
	List<String> titles = new ArrayList<String>();
	List<String> genders = new ArrayList<String>();
	private DealerDetails dealerDetails;
	private Balance balance;
	private LinearLayout balanceLayout;
	private LinearLayout cashoutLayout;
	TextView errorMessageView;
	private RadioGroup idTypeGroup;
	EditText idNumberField;
	EditText dobField;
	private String errorMessage = "";
	/**
	 * Set when the dialog's Terms button is pressed, or when onPause finds the dialog open.
	 * onResume reopens the dialog and clears the flag.
	 */
	private boolean pendingConfirm = false;
	/**
	 * The last confirmation dialog built, kept so onPause can test and dismiss it.
	 */
	private AlertDialog confirmDialog;
	private String gender = "";
	private List<String> menuItems;
	/**
	 * The value 1 selects the SA ID check in onClick and 2 the passport check; it starts at 1.
	 */
	private int idType = 1;
	TextWatcher textWatcher = new AmountTextWatcher(this);
	CashOutResponse cashOutResponse;

	/**
	 * Open the captured cashout transaction and close this screen.
	 */
	static void showCapturedTransaction(RenvivoCashOutActivity activity) {
		// Reads the static transactionId, so that field must be set before this is called. finish
		// removes this screen from the back stack.
		Intent intent = new Intent(activity.context, RenvivoCashoutIndividualTransactionActivity.class);
		// The key "Transaction" must match the one read with getLongExtra in
		// RenvivoCashoutIndividualTransactionActivity. A missing extra is read there as 0.
		intent.putExtra("Transaction", transactionId);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Show confirm dialog.
	 */
	private void showConfirmDialog(String message) {
		
		// Each call builds a fresh dialog and replaces confirmDialog, so onPause only sees the
		// newest one.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		confirmDialog = alertDialog;

		alertDialog.setTitle("Confirm Capture");

		alertDialog.setMessage(message);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new ConfirmYesListener(this));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new ConfirmNoListener(this));
		// The neutral button wraps TermsListener so that pendingConfirm is raised before the terms
		// screen opens.
		final TermsListener termsListener = new TermsListener(this);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Terms & Conditions", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The button closes the dialog before the terms screen pauses this one.
				pendingConfirm = true;
				termsListener.onClick(dialog, which);
			}
		});
		alertDialog.show();

	}
	private void showRegisterDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The chained setCancelable(true) below runs later and wins, so the dialog can still be
		// cancelled.
		builder.setCancelable(false);
		final String message = "You need to register in order to do a Renvivo Cashout - would you like to register now?";
		// YES goes on the neutral button and NO on the positive one, each handled by its own
		// listener class given this activity.
		builder.setMessage(message)
				.setCancelable(true)
				.setNeutralButton("YES",
						new RegisterYesListener(this)).
						setPositiveButton("NO", new RegisterNoListener(this));
		AlertDialog alert = builder.create();
		alert.show();

	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View view) {

		// The button's text picks the action: "Capture Details" validates and asks for
		// confirmation, while "Retry" resends the last cashout.
		if (view.getId() == R.id.capture) {
			Button button = (Button) view;

			if (button.getText().equals("Capture Details")) {
				// Allow the user to Capture Details

				/**
				 * Make sure that the necessary details have been entered.
				 */
				errorMessage = "";
				// Personal fields are checked only for a dealer not enabled for cashout. The first
				// failing check sets the message and the focus.
				if (cashoutEnabled == false) {
					String firstName = firstNameField.getText().toString();
					String surname = surnameField.getText().toString();
					idNumberField.getText();

					if (firstName.length() == 0) {
						errorMessage = "First Name cannot be blank";
						firstNameField.requestFocus();
					} else if (surname.length() == 0) {
						errorMessage = "Surname cannot be blank";
						surnameField.requestFocus();
					} else if (gender.length() == 0) {
						errorMessage = "Please select a gender";
						dobField.requestFocus();
					} else if (dealerTitle.length() == 0) {
						errorMessage = "Please select a title";
						titleSpinner.requestFocus();
					} else if (dobField.getText().length() == 0) {
						errorMessage = "Date of birth cannot be blank";
						dobField.requestFocus();

					}

					if (errorMessage == "") {
						errorMessage = "";
						switch (idType) {

						case 1:
							// RSA ID
							if (idNumberField.length() < 13) {
								errorMessage = "SA ID number must be 13 characters long";
								
							}
							break;
						case 2:
							// Passport
							if (idNumberField.length() < 5) {
								errorMessage = "Passport number must be at least 5 characters long";
								idNumberField.requestFocus();
							} else if (passportCountry.length() == 0) {
								errorMessage = "Please select a country";
								idNumberField.requestFocus();
							}
							break;

						}
						errorMessage = errorMessage;
					}


				}
				// The amount is checked only when no earlier error was found, so at most one
				// message is shown.
				if (errorMessage == "") {

					String amount = amountField.getText().toString();

					/**
					 * If the amount is blank, just set it to 0
					 */
					Double doubleAmount = 0.0;
					// Blank or unparsable text stays 0.0, which then fails the range check below.
					if (amount.equalsIgnoreCase("") == false) {
						try {
							doubleAmount = Double.parseDouble(amountField.getText()
									.toString());
						} catch (NumberFormatException e) {
							doubleAmount = 0.0;
						}
					}

					// Both limits are inclusive: 20 and 3000 pass, while 19.99 and 3000.01 fail.
					if (doubleAmount < 20 || doubleAmount > 3000) {
						errorMessage = "Amount must be between R20 and R3000";
						amountField.requestFocus();
					} 
					

					errorMessage = errorMessage;
				}


				if (errorMessage.equals("") == false) {
					showError(errorMessage);
				} else {
					// With cashout enabled, the name fields already hold the stored dealer details
					// from onCreate, so the form is not read.
					if (cashoutEnabled == false) {
						
						dealerFirstName = firstNameField.getText().toString().trim();
						dealerSurname = surnameField.getText().toString().trim();
						dealerMiddleName = middleNameField.getText().toString().trim();
					}
					// The trimmed text is stored rather than the parsed double, so " 50 " is shown
					// as "R50" in the message.
					cashoutAmount = amountField.getText().toString().trim();
					dealerSummary = dealerTitle.toString() + " " + dealerFirstName+" "+dealerMiddleName+" "+dealerSurname;
					// Allow the user to confirm.
					showConfirmDialog("Capture cashout request for dealer: "
							+ dealerSummary + " and amount of R" + cashoutAmount + "?");

				}

			}

			// Checked separately from the capture branch. The id comes from the application's last
			// cashout response before RetryTask runs.
			if (button.getText().equals("Retry")) {
				transactionId = app.getLastCashOutResponse().getTransactionId();
				new RetryTask(this).execute();
			}

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashout);
		context = this;
		setActionBarTitle(getString(R.string.navdrawer_cashout));

		app = (RenvivoApplication) getApplication();

		this.printerHelper = new RechargeService(context);

		menuItems = new ArrayList<String>();
		LoginMode loginMode = app.printerEnabled ? LoginMode.LOGGEDINWITHPRINTER
				: LoginMode.LOGGEDIN;
		menuItems = buildMenuItems(LoginMode.fromName(loginMode.name()));
		showMenu(menuItems);
		// Looked up by the logged-in dealer id. A null result, or a dealer without cashout, leads
		// to the register dialog, and the capture button then gets no listener.
		dealerDetails = app.getDealerStorage().getDealerDetails(app.getDealerId());
		balance = app.getBalance();
		if (dealerDetails != null) {

			cashoutEnabled = dealerDetails.isCashout();
			if (cashoutEnabled) {

		

		cashoutLayout = (LinearLayout) findViewById(R.id.cashoutLayout);
		cashoutLayout.setVisibility(View.VISIBLE);

		titleSpinner = (Spinner) findViewById(R.id.titles);

		firstNameField = (EditText) findViewById(R.id.firstName);
		surnameField = (EditText) findViewById(R.id.surname);

		middleNameField = (EditText) findViewById(R.id.middleName);
		idNumberField = (EditText) findViewById(R.id.IdNumber);

		genderSpinner = (Spinner) findViewById(R.id.gender);

		dobField = (EditText) findViewById(R.id.dob);
		passportCountrySpinner = (Spinner) findViewById(R.id.passportCountry);
		idTypeGroup = (RadioGroup) findViewById(R.id.rgIdType);
		errorMessageView = (TextView) findViewById(R.id.rechargeErrorMessage);
		
		
		balanceLayout = (LinearLayout) findViewById(R.id.balanceLayout);
		balanceLayout.setVisibility(View.VISIBLE);
		balanceValue = (TextView) findViewById(R.id.sBalanceValue);
		runningTotalValue = (TextView) findViewById(R.id.coRunningTotalValue);
		availableFundsValue = (TextView) findViewById(R.id.coAvailableFundsValue);
		// Without a cached balance the labels keep their layout text. Otherwise each shows R plus
		// Double's text form, so 100 becomes "R100.0".
		if (balance != null) {
		balanceValue
		.setText("R" + Double.valueOf(balance.getBalance()).toString());
		runningTotalValue
				.setText("R"
						+ Double.valueOf(balance.getCashoutBalance())
								.toString());
		availableFundsValue
				.setText("R"
						+ Double.valueOf(balance.getAvailableFunds())
								.toString());
		}
		// Personal-detail inputs are hidden because the stored dealer details are used instead.
		titleSpinner.setVisibility(View.GONE);
		firstNameField.setVisibility(View.GONE);
		middleNameField.setVisibility(View.GONE);

		idTypeGroup.setVisibility(View.GONE);
		idNumberField.setVisibility(View.GONE);
		dobField.setVisibility(View.GONE);
		genderSpinner.setVisibility(View.GONE);
		balanceLayout.setVisibility(View.VISIBLE);
		
			dealerTitle = dealerDetails.getTitle();
			dealerFirstName = dealerDetails.getFirstName();
			dealerSurname = dealerDetails.getSurname();
			dealerMiddleName = dealerDetails.getMiddleName();
			dealerSummary = dealerTitle.toString() + " " + dealerFirstName+" "+dealerMiddleName+" "+dealerSurname;
			// The disabled surname field is reused as a read-only label for the dealer summary.
			surnameField.setText("Cashout for:\n"+dealerSummary);
			surnameField.setEnabled(false);
		
		amountField = (EditText) findViewById(R.id.cashoutAmount);

		

		captureButton = (Button) findViewById(R.id.capture);
		captureButton.setOnClickListener(this);
			} else {
				// Cashout is not enabled - show register dialog.
				showRegisterDialog();
			}
		} else {
			// No dealer details - show register dialog
			showRegisterDialog();
		}
		
	}

	/**
	 * Used for overriding the back button to go back to the cashout dashboard.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Opens the cashout dashboard, then passes the key on so the default back handling still
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this,
					RenvivoCashoutDashboardActivity.class);		
			startActivity(intent);
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// Set only when a confirmation was open; it is closed here and reopened on resume.
		pendingConfirm = pendingConfirm || (confirmDialog != null && confirmDialog.isShowing());
		// This can only be true once confirmDialog exists, since the flag is set only by that
		// dialog's Terms button or by the dialog being open.
		if (pendingConfirm) {
			confirmDialog.dismiss();
		}
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		
		// After a pause with an open confirmation, the confirm dialog reopens. It uses the saved
		// cashoutAmount that was validated.
		if (pendingConfirm == true) {
			showConfirmDialog("Capture cashout request for dealer: " + dealerSummary + " and amount of R" + cashoutAmount + "?");
			pendingConfirm = false;
		}
		super.onResume();
	}

}
