/*
 * Shows a cash-out request form for the dealer looked up by the app's MSISDN. onCreate builds the
 * nav drawer and fetches dealer details. It then either fills the form through initCashOutForm or
 * asks in a dialog whether an unregistered dealer wants to register. initCashOutForm loads
 * providers from the local cashoutProviders table into a description map and a provider list,
 * falling back to a built-in default, and binds the provider spinner. onClick on the capture
 * button validates the input and asks for confirmation through CashOutDialogListener; a Retry
 * label reruns AsyncActionTask with the stored transaction id.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ScreenClickListener;
import androidx.appcompat.widget.ScreenSpinnerListener;

import renvivo.jobs.AsyncActionTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.ui.handlers.CashOutDialogListener;

import app.data.RenvivoRepository;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.Balance;
import za.co.rallator.renvivo.dto.CashOutProvider;
import za.co.rallator.renvivo.dto.CashOutRequest;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.TitlesResponse;

public class CashOutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used as the Context for the repository and for the back-key
     * intent.
     */
    public CashOutActivity activityRef = null;
    public RenvivoApplication app2;
    public EditText firstNameField;
    public EditText middleNameField;
    public EditText amountField;
    public EditText surnameField;
    public EditText idNumberField;
    public EditText dobField;
    public Spinner titlesSpinner;
    public Spinner genderSpinner;
    public RadioGroup idTypeGroup;

    public Button captureButton;

    public ProgressDialog progressDialog2;

    public TextView infoHeader1View;
    public TextView infoHeader2View;
    public TextView balanceValueView;
    public TextView runningTotalView;

    public TextView availableFundsView;
    public TextView errorMessageView;

    public ArrayList navItems;
    public String title2;

    public DealerDetails dealerDetails;

    public RenvivoRepository repository;
    public LinearLayout balanceLayout;

    public final DealerDetails emptyDealer = new DealerDetails();
    public Balance balance;
    /**
     * Maps provider id to description; initCashOutForm replaces it, and its value order sets the
     * spinner order.
     */
    public HashMap providerDescriptions = new HashMap();
    public ArrayList providers = new ArrayList();

    /**
     * Source of the min and max bounds checked in onClick; this class never reassigns it after
     * construction.
     */
    public CashOutProvider cashOutProvider = new CashOutProvider();
    public String[] providerNames;
    public String selectedProvider;

    public String errorMessage = "";
    public String dealerLabel = "";
    /**
     * Copied from the application's stored cashOutRequest when Retry is pressed, just before
     * AsyncActionTask runs.
     */
    public long transactionId = 0L;
    /**
     * Taken from DealerDetails.isCashout in onCreate; when true, onClick skips the personal-detail
     * checks and uses the names loaded from the dealer record.
     */
    public boolean isRegistered = false;

    public String firstName = "";
    public String surname = "";
    public String middleName = "";
    public String amount = "";
    public final String gender = "";
    // 1 = SA ID number, 2 = passport
    public final int idType = 1;

    public static final int INITIAL_VALUE = 0;
    public int selectedIndex2;


    public CashOutResponse cashOutResponse;

    public CashOutRequest cashOutRequest;


    public Button termsButton;

    public CashOutActivity() {
        new TitlesResponse();
        new ArrayList<>();
        new ArrayList<>();
        Calendar.getInstance();
    }

    /**
     * Acts only on the capture button and dispatches on its current label: "Capture Details" runs
     * validation and confirmation, "Retry" resubmits.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();


        if (id == R.id.capture) {
            Button button = (Button) v;
            if (button.getText().equals("Capture Details")) {

                // Validation is a chain in which each check runs only while errorMessage2 is still
                // empty, so only the first failing field is reported and focused.
                errorMessage = "";
                String errorMessage2 = "";
                if (!isRegistered) {

                    String firstName = firstNameField.getText()
                            .toString();

                    String surname = surnameField.getText().toString();

                    String idnumber = idNumberField.getText()
                            .toString();

                    if (firstName.length() == 0) {
                        errorMessage = "First Name cannot be blank";
                        firstNameField.requestFocus();
                    }
                    errorMessage2 = errorMessage;
                    if (errorMessage2 == "") {
                        if (surname.length() == 0) {
                            errorMessage = "Surname cannot be blank";
                            surnameField.requestFocus();
                        }
                        errorMessage2 = errorMessage;
                        if (errorMessage2 == "") {
                            if (gender.length() == 0) {
                                errorMessage = "Please select a gender";
                                dobField.requestFocus();
                            }
                            errorMessage2 = errorMessage;
                            if (errorMessage2 == "") {
                                if (title2.length() == 0) {
                                    errorMessage = "Please select a title";
                                    titlesSpinner.requestFocus();
                                }
                                errorMessage2 = errorMessage;
                                if (errorMessage2 == "") {
                                    if (dobField.getText().length() == 0) {
                                        errorMessage = "Date of birth cannot be blank";
                                        dobField.requestFocus();
                                    }
                                    errorMessage2 = errorMessage;
                                    if (errorMessage2 == "") {
                                        errorMessage = "";
                                        // idType 1 needs an ID number of at least 13 characters,
                                        // and 2 a passport number of at least 5.
                                        switch (idType) {
                                            case 1:
                                                if (!(this.idNumberField.getText().length() < 13)) break;
                                                errorMessage = "SA ID number must be 13 characters long";
                                                break;
                                            case 2:
                                                if (this.idNumberField.getText().length() < 5) {
                                                    errorMessage = "Passport number must be at least 5 characters long";
                                                    idNumberField.requestFocus();
                                                }
                                                break;
                                        }
                                        errorMessage2 = errorMessage;
                                    }
                                }
                            }
                        }
                    }

                }

                // For registered dealers errorMessage2 stays empty, so the amount check always
                // runs for them.
                errorMessage = errorMessage2;
                if (errorMessage == "") {

                    String amountString = amountField.getText().toString();
                    // An empty field leaves 0.0, which fails whenever the minimum is above zero;
                    // unparseable text becomes negative infinity, which is below any finite
                    // minimum.
                    Double amount = 0.0;

                    if (!amountString.equalsIgnoreCase("")) {
                        try {
                            amount = Double.parseDouble(amountString);
                        } catch (NumberFormatException e) {
                            amount = Double.NEGATIVE_INFINITY;
                        }
                    }

                    double minValue = cashOutProvider.getMinAmount();
                    double maxValue = cashOutProvider.getMaxAmount();
                    String amountErrorMsg = "";
                    if ((amount < minValue) || (amount > maxValue)) {
                        // The regex drops a trailing ".0", so bounds 20.0 and 3000.0 print as R20
                        // and R3000, while 12.5 stays R12.5.
                        errorMessage = "Amount must be between R"
                                + Double.valueOf(minValue).toString().replaceAll("\\.0$", "")
                                + " and R"
                                + Double.valueOf(maxValue).toString().replaceAll("\\.0$", "");

                        amountField.requestFocus();

                        amountErrorMsg = errorMessage;
                    }

                    // Reassigning from amountErrorMsg clears errorMessage when the amount is in
                    // range, so it is empty only when every check passed.
                    errorMessage = amountErrorMsg;

                }

                if (!errorMessage.equals("")) {
                    buildErrorMessage(errorMessage);
                } else {
                    // Registered dealers keep the names loaded in initCashOutForm; all others take
                    // the trimmed field text.
                    if (!isRegistered) {

                        this.firstName = firstNameField
                                .getText().toString().trim();
                        this.surname = surnameField.getText()
                                .toString().trim();
                        this.middleName = middleNameField
                                .getText().toString().trim();
                    }
                    amount = amountField.getText().toString()
                            .trim();
                    // Empty parts still get their separating space: title Mr, first name A, empty
                    // middle name and surname B give "Mr A  B" with a double space.
                    dealerLabel = (title2.toString() + " " + this.firstName + " " + this.middleName + " " + this.surname);

                    String message = "Capture cashout request for dealer: "
                            + dealerLabel
                            + " and amount of R" + amount + "?";
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    // "Yes" is the neutral button and "No" the positive one; each gets its own
                    // CashOutDialogListener code, 3 for Yes and 2 for No.
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setNeutralButton("Yes", new CashOutDialogListener(this, 3))
                            .setPositiveButton("No", new CashOutDialogListener(this, 2));
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }

            if (button.getText().equals("Retry")) {
                // The id is read from the application's cashOutRequest, so that request must
                // already be set when the button shows Retry.
                this.transactionId = this.app2.cashOutRequest.getTransactionId();
                new AsyncActionTask(this, 1).execute();
            }
        }

    }

    /**
     * activityRef must be set before the repository is built, because it is passed as the
     * repository's Context.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableEdgeToEdge();

        setContentView(R.layout.activity_cashout);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.activityRef = this;

        setActionBarTitle(getString(R.string.navdrawer_smartloadcashout));

        this.app2 = ((RenvivoApplication) getApplication());
        this.repository = new RenvivoRepository(this.activityRef);

        navItems = new ArrayList();
        // The printer flag picks which login state's drawer items are shown.
        if (this.app2.usePrinter) {
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
        } else {
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
        }
        setupDrawer(this.navItems);

        this.dealerDetails = this.app2.getDefaultApi().getDealerDetails(this.app2.getMsisdn());
        this.balance = this.app2.balance;
        // The dealer's cashout flag decides whether the form is built or a registration prompt is
        // shown.
        this.isRegistered = this.dealerDetails.isCashout();

        if (this.isRegistered) {
            initCashOutForm();
        } else {
            String message = "You need to register in order to do a Renvivo Cashout - would you like to register now?";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            // YES and NO pass codes 1 and 0 to CashOutDialogListener; without registration the
            // form layout is never made visible or wired.
            builder.setMessage(message)
                    .setCancelable(true)
                    .setNeutralButton("YES", new CashOutDialogListener(this, 1))
                    .setPositiveButton("NO", new CashOutDialogListener(this, 0));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Key code 4 is the back key; it starts CashoutDashboardActivity, and the event still goes to
     * the superclass for default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            Intent i = new Intent(this.activityRef, CashoutDashboardActivity.class);
            startActivity(i);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after setContentView and after dealerDetails and balance are set, since it reads
     * both. It binds the views and reads providers from the local database. It then leaves only
     * the amount entry and a fixed dealer label for the user.
     */
    public final void initCashOutForm() {
        LinearLayout cashoutLayout = (LinearLayout) findViewById(R.id.cashoutLayout);
        cashoutLayout.setVisibility(View.VISIBLE);

        this.titlesSpinner = ((Spinner) findViewById(R.id.titles));
        ((Spinner) findViewById(R.id.provider)).setOnItemSelectedListener(new ScreenSpinnerListener(this, 2));

        this.infoHeader1View = ((TextView) findViewById(R.id.tvInfoHeader1));
        this.infoHeader2View = ((TextView) findViewById(R.id.tvInfoHeader2));

        this.firstNameField = ((EditText) findViewById(R.id.firstName));
        this.surnameField = ((EditText) findViewById(R.id.surname));
        this.middleNameField = ((EditText) findViewById(R.id.middleName));
        this.idNumberField = ((EditText) findViewById(R.id.IdNumber));
        this.genderSpinner = ((Spinner) findViewById(R.id.gender));
        this.dobField = ((EditText) findViewById(R.id.dob));

        Spinner idTypeSpinner = (Spinner) findViewById(R.id.passportCountry);
        this.idTypeGroup = (RadioGroup) findViewById(R.id.rgIdType);

        this.errorMessageView = ((TextView) findViewById(R.id.rechargeErrorMessage));
        this.balanceLayout = ((LinearLayout) findViewById(R.id.balanceLayout));
        this.balanceLayout.setVisibility(View.VISIBLE);
        this.balanceValueView = ((TextView) findViewById(R.id.sBalanceValue));
        this.runningTotalView = ((TextView) findViewById(R.id.coRunningTotalValue));
        this.availableFundsView = ((TextView) findViewById(R.id.coAvailableFundsValue));
        // Amounts are printed with Double.toString, so 150 shows as R150.0; when no balance is
        // cached, the views keep their layout text.
        if (this.balance != null) {
            this.balanceValueView.setText("R" + Double.valueOf(this.balance.getBalance()).toString());
            this.runningTotalView.setText("R" + Double.valueOf(this.balance.getCashoutBalance()).toString());

            this.availableFundsView.setText("R" + Double.valueOf(this.balance.getAvailableFunds()).toString());
        }

        // Provider descriptions keyed by provider id
        HashMap descriptionsById = new HashMap();
        Cursor cursor = null;
        try {
            // The first query builds only the id-to-description map used for the spinner labels.
            cursor = this.repository.dbHelper.database.rawQuery("select providerId,providerDesc from cashoutProviders", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int providerId = cursor.getInt(cursor.getColumnIndex("providerId"));
                String providerDesc = cursor.getString(cursor.getColumnIndex("providerDesc"));
                descriptionsById.put(providerId, providerDesc);
                cursor.move(1);
            }
        } finally {
            cursor.close();
        }
        // Fall back to the default provider when none are stored
        if (descriptionsById.size() == 0) {
            descriptionsById.put(1, "FNB e-wallet");
        }
        this.providerDescriptions = descriptionsById;

        ArrayList providerList = new ArrayList();
        try {
            // The second query reads full rows; fee and bounds are stored as text and parsed with
            // Double.valueOf, so a non-numeric value throws NumberFormatException.
            cursor = this.repository.dbHelper.database.rawQuery("select providerId,providerDesc,defaultFee,minAmount,maxAmount from cashoutProviders", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CashOutProvider provider = new CashOutProvider();
                int providerId = cursor.getInt(cursor.getColumnIndex("providerId"));
                String providerDesc = cursor.getString(cursor.getColumnIndex("providerDesc"));
                String defaultFee = cursor.getString(cursor.getColumnIndex("defaultFee"));
                String minAmount = cursor.getString(cursor.getColumnIndex("minAmount"));
                String maxAmount = cursor.getString(cursor.getColumnIndex("maxAmount"));
                provider.setProviderId(providerId);
                provider.setProviderDescription(providerDesc);
                provider.setDefaultFee(Double.valueOf(defaultFee));
                provider.setMinAmount(Double.valueOf(minAmount));
                provider.setMaxAmount(Double.valueOf(maxAmount));
                providerList.add(provider);
                cursor.move(1);
            }
        } finally {
            cursor.close();
        }
        // With an empty table a single default provider is used, with id 1, fee 10 and amounts
        // from 20 to 3000, matching the description fallback above.
        if (providerList.size() == 0) {
            CashOutProvider provider = new CashOutProvider();
            provider.setProviderId(1);
            provider.setProviderDescription("FNB e-wallet");
            provider.setDefaultFee(10.0);
            provider.setMinAmount(20.0);
            provider.setMaxAmount(3000.0);
            providerList.add(provider);
        }
        this.providers = providerList;

        ArrayList<String> descriptions = new ArrayList();
        // The array is sized from the map and then filled in the HashMap's key iteration order,
        // which need not follow provider id order.
        String[] descriptions_array = new String[this.providerDescriptions.size()];
        Set set = this.providerDescriptions.keySet();

        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            descriptions.add((String)this.providerDescriptions.get(it.next()));
        }

        descriptions.toArray(descriptions_array);
        this.providerNames = descriptions_array;
        // The initial selection is the description of provider id 1, or the first name if it is absent.
        Object initialProvider = this.providerDescriptions.get(1);
        this.selectedProvider = initialProvider != null ? initialProvider.toString() : this.providerNames[0];

        Spinner providerSpinner = (Spinner) findViewById(R.id.provider);
        String[] noProviders = {"No provider to select!"};
        if (this.providerNames.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_custom_text_view_left_align, this.providerNames);
            adapter.setDropDownViewResource(R.layout.spinner_custom_text_view_left_align);
            providerSpinner.setAdapter(adapter);
            int position = 0;
            // Finds the index of selectedProvider so the spinner starts on it; with no match it
            // stays on index 0.
            for (int i = 0; i < this.providerNames.length; i++) {
                if (this.providerNames[i].equals(this.selectedProvider)) {
                    position = i;
                    break;
                }
            }
            providerSpinner.setSelection(position, true);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_custom_text_view_left_align, noProviders);
            adapter.setDropDownViewResource(R.layout.spinner_custom_text_view_left_align);
            providerSpinner.setAdapter(adapter);
            providerSpinner.setEnabled(false);
        }

        // Registered dealers need no personal input, so those inputs are hidden and the surname
        // field becomes a read-only label holding the dealer name.
        this.titlesSpinner.setVisibility(View.GONE);
        this.firstNameField.setVisibility(View.GONE);
        this.middleNameField.setVisibility(View.GONE);
        this.idTypeGroup.setVisibility(View.GONE);
        this.idNumberField.setVisibility(View.GONE);
        this.dobField.setVisibility(View.GONE);
        this.genderSpinner.setVisibility(View.GONE);

        this.balanceLayout.setVisibility(View.VISIBLE);

        this.title2 = this.dealerDetails.getTitle();
        this.firstName = this.dealerDetails.getFirstName();
        this.surname = this.dealerDetails.getSurname();
        this.middleName = this.dealerDetails.getMiddleName();
        // Uses the same space-joined format as the confirmation message in onClick.
        this.dealerLabel = (this.title2.toString() + " " + this.firstName + " " + this.middleName + " " + this.surname);

        this.surnameField.setText("Cashout for:\n" + this.dealerLabel);
        this.surnameField.setEnabled(false);

        this.amountField = ((EditText) findViewById(R.id.cashoutAmount));

        this.captureButton = ((Button) findViewById(R.id.capture));
        this.captureButton.setOnClickListener(this);

        this.termsButton = ((Button) findViewById(R.id.tsandcsButton));
        // INVISIBLE keeps the terms button's layout space while it is neither shown nor clickable,
        // though its listener is attached.
        this.termsButton.setVisibility(View.INVISIBLE);
        this.termsButton.setOnClickListener(new ScreenClickListener(this, 6));
    }

}
