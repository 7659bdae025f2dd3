/*
 * Runs a two-step DSTV payment screen: a search panel where the user picks a search type and
 * enters an identifier, and a payment panel shown once a subscriber is found. The find button
 * validates the input and starts findSubscriberTask, which authenticates and fetches the
 * subscriber in the background. On success, setupPaymentDisplay swaps the panels and wires the pay
 * button, which starts makePaymentTask. Both tasks share the fields authResponse, info,
 * paymentRequest, paymentResponse and pd, and reset them before each run so that the result
 * handler can tell which step failed. Successful payments collect in paymentsDone and go back to
 * the caller when the screen closes, while a broadcast receiver keeps the toolbar balance current
 * between onResume and onPause.
 */
package za.co.rallator.payments.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.rallator.payments.R;
import za.co.rallator.payments.db.DataInterface;
import za.co.rallator.payments.db.GeneralData;
import za.co.rallator.payments.dto.AuthResponse;
import za.co.rallator.payments.dto.DstvPaymentResponse;
import za.co.rallator.payments.dto.DstvSubscriberInfo;
import za.co.rallator.payments.dto.PaymentRequest;
import za.co.rallator.payments.network.PaymentsQuerier;
import za.co.rallator.payments.service.PaymentsToolbarBalanceUpdaterService;
import za.co.rallator.payments.types.DSTVPaymentTypes;
import za.co.rallator.payments.types.SearchTypes;
import za.co.rallator.payments.types.TransactionStatus;
import za.co.rallator.payments.utils.PaymentStringUtils;

public class DstvPaymentsActivity extends PaymentsBaseActivity implements DataInterface {
    /**
     * Fetched once in onCreate and passed to every PaymentsQuerier lookup made by both background
     * tasks.
     */
    private KeyStore keystore;
    private AuthResponse authResponse;
    private PaymentRequest paymentRequest;
    private DstvPaymentResponse paymentResponse;
    private Button btnFindSubscriber;
    private Button btnPay;
    private TextView tvCustomerIdentifier;
    private TextView tvPaymentType;
    private TextView tvFullName;
    private TextView tvBalance;
    private TextView tvBalanceText;
    private TextView tvDueDate;
    private RelativeLayout rlSearch;
    private RelativeLayout rlPayment;
    private EditText edPaymentAmount;
    private EditText edPaymentCellNo;
    private EditText edSearchText;
    private Spinner spnPaymentType;
    private Spinner spnSearchType;
    private String selectedPaymentType;
    private String selectedSearchType;
    private String searchText;
    /**
     * Set from the selected payment type's name during the subscriber lookup and reused as the
     * account type of the next payment request; being static, it is shared by every instance of
     * this activity.
     */
    private static String requestPaymentType;
    private Context mContext;
    private GeneralData generalData;
    DstvSubscriberInfo info;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new progress dialog and the
     * matching onPostExecute dismisses it.
     */
    private ProgressDialog pd;
    List<String> paymentTypeList = new ArrayList<String>();
    List<String> searchTypeList = new ArrayList<String>();
    /**
     * Read at creation; it is only compared against renvivo when the toolbar is set up.
     */
    private String callingApp;
    private Toolbar tb;
    /**
     * Successful payments keyed by payment transaction id, each value a one-entry map from the
     * request to its response; closeApp hands them back to the caller.
     */
    private SparseArray paymentsDone;
    private SharedPreferences paymentsSharedpreferences;
    private ImageView imvToolBarLogo;
    private IntentFilter paymentsToolbarBalanceIntentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();
        setContentView(R.layout.dstv_main);

        mContext = this;
        generalData = new GeneralData(this);
        keystore = getKeystore();
        callingApp = getCallingApp();
        paymentsDone = new SparseArray();
        // Only broadcasts with this action reach the balance receiver once onResume registers it.
        paymentsToolbarBalanceIntentFilter = new IntentFilter();
        //add action to the intent filter
        paymentsToolbarBalanceIntentFilter.addAction("za.co.rallator.payments.balance");
        setSharedPrefsForContext(mContext);
        //fire up the background service that updates the toolbar balance
        if (!isBalanceUpdaterServiceRunning()) {
            mContext.startService(new Intent(mContext, PaymentsToolbarBalanceUpdaterService.class));
        }
        // Starts on the search panel; the toolbar is filled later, in onResume.
        setupDisplay();

    }

    /**
     * Packs the recorded payments into the result under the bundle key paymentsMadeKey, stored as
     * the extra paymentsMade, and finishes the activity; if packing throws, the caller gets
     * RESULT_CANCELED with an empty intent instead.
     */
    private void closeApp() {
        Intent dstvPaymentIntent = new Intent();
        try {
            Bundle b = new Bundle();
            b.putSparseParcelableArray("paymentsMadeKey", paymentsDone);
            dstvPaymentIntent.putExtra("paymentsMade", b);
            setResult(RESULT_OK, dstvPaymentIntent);
        } catch (Exception e) {
            setResult(RESULT_CANCELED, dstvPaymentIntent);
        }
        finish();

    }


    /**
     * Fills the spinner with the given options and selects the first one equal to defaultOption,
     * or index 0 when none matches; e.g. options {A, B} with default B selects index 1 and returns
     * early. With no options, emptyMatchMessage becomes the only entry and the spinner is
     * disabled, so nothing can be chosen.
     */
    private void makeSpinnerContent(String[] paymentOptions, int viewID, String defaultOption,
                                    String emptyMatchMessage) {
        Spinner spn = (Spinner) findViewById(viewID);
        String[] noSelectionPaymentList = {emptyMatchMessage};

        if (paymentOptions.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                    R.layout.spinner_custom_text_view_01, paymentOptions);
            adapter.setDropDownViewResource(R.layout.spinner_custom_text_view_01);
            spn.setAdapter(adapter);

            for (int i = 0; i < paymentOptions.length; i++) {

                if (paymentOptions[i].equals(defaultOption)) {
                    spn.setSelection(i, true);
                    return;
                }
            }
            spn.setSelection(0, true);

        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                    R.layout.spinner_custom_text_view_01, noSelectionPaymentList);
            adapter.setDropDownViewResource(R.layout.spinner_custom_text_view_01);
            spn.setAdapter(adapter);
            spn.setEnabled(false);
        }
    }

    /**
     * Clears the shared list before adding, so repeated setupDisplay runs do not duplicate
     * entries; the order added here is the spinner order.
     */
    private String[] returnPaymentTypeList() {

        paymentTypeList.clear();

        paymentTypeList.add(DSTVPaymentTypes.SUBS.getDescription());
        paymentTypeList.add(DSTVPaymentTypes.TVOD.getDescription());

        String[] paymentOptions = new String[paymentTypeList.size()];
        paymentTypeList.toArray(paymentOptions);
        return paymentOptions;
    }

    /**
     * Same pattern as the payment list: cleared first, then the three search types added in
     * display order.
     */
    private String[] returnSearchTypeList() {

        searchTypeList.clear();

        searchTypeList.add(SearchTypes.CUSTOMERNUMBER.getDescription());
        searchTypeList.add(SearchTypes.SMARTCARDNUMBER.getDescription());
        searchTypeList.add(SearchTypes.IDNUMBER.getDescription());

        String[] searchOptions = new String[searchTypeList.size()];
        searchTypeList.toArray(searchOptions);
        return searchOptions;
    }

    /**
     * Resets the screen to the search panel with empty selections and rebinds the spinners, search
     * field and find button. It runs at creation and again whenever a dialog starts over, so every
     * view it touches is fetched and initialised afresh.
     */
    private void setupDisplay() {
        selectedSearchType = "";
        selectedPaymentType = "";
        searchText = "";
        rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
        rlSearch.setVisibility(View.VISIBLE);
        rlPayment = (RelativeLayout) findViewById(R.id.rlPayment);
        rlPayment.setVisibility(View.GONE);

        spnPaymentType = (Spinner) findViewById(R.id.spnPaymentType);
        spnPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the description text; it is turned into a type name only when the lookup
                // runs.
                selectedPaymentType = parent.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] payList = returnPaymentTypeList();
        makeSpinnerContent(payList, R.id.spnPaymentType, "DSTV Payment", "Nothing to select");

        // Reads the selection back directly rather than waiting for the listener; with an empty
        // list the field stays empty.
        if (payList.length != 0) {
            selectedPaymentType = spnPaymentType.getSelectedItem().toString();
        }

        spnSearchType = (Spinner) findViewById(R.id.spnSearchType);
        spnSearchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each change of search type updates the hint and replaces the length filter with
                // that type's maximum, so text typed afterwards is capped at that type's limit.
                selectedSearchType = parent.getSelectedItem().toString();
                edSearchText.setHint(selectedSearchType);
                int maxLength = SearchTypes.getMaxForDescription(selectedSearchType);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                edSearchText.setFilters(FilterArray);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] searchList = returnSearchTypeList();
        makeSpinnerContent(searchList, R.id.spnSearchType, "Customer Number", "Nothing to select");

        if (searchList.length != 0) {
            selectedSearchType = spnSearchType.getSelectedItem().toString();
        }


        edSearchText = (EditText) findViewById(R.id.searchText);
        edSearchText.setText("");
        edSearchText.setHint(selectedSearchType);
        // Applies the initial type's limit directly, matching what the listener does on later
        // changes.
        int maxLength = SearchTypes.getMaxForDescription(selectedSearchType);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        edSearchText.setFilters(FilterArray);

        btnFindSubscriber = (Button) findViewById(R.id.btnSearch);
        btnFindSubscriber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //capture details from this panel
                searchText = edSearchText.getText().toString();

                //validate details
                String problemString = validateSearchText(selectedSearchType, searchText);
                // An empty problem string means the input passed validation.
                if (problemString.equals("")) {
                    //fire off the Async task to look up the subscriber
                    findSubscriberTask ft = new findSubscriberTask();
                    ft.execute();
                } else {
                    buildErrorMessage(problemString);

                }
            }
        });
    }

    /**
     * Called from every onResume, so the toolbar balance is re-read from getDealerBalance each
     * time the screen comes back to the foreground, before any balance broadcast arrives.
     */
    private void setupToolbarAndNavigation() {
        tb = (Toolbar) findViewById(R.id.toolbar);
        imvToolBarLogo = (ImageView) findViewById(R.id.toolbarLogo);
        // The logo is replaced only for the "renvivo" caller; a null callingApp keeps the
        // layout's default.
        if (callingApp != null && callingApp.equals("renvivo"))
            imvToolBarLogo.setBackgroundResource(R.mipmap.ic_actionbar);

        tvBalanceText = (TextView) tb.findViewById(R.id.tvBalanceText);
        // Prefixed with R as a rand amount, the same prefix the balance receiver writes.
        String bal = "R" + getDealerBalance();
        tvBalanceText.setText(bal);


    }

    /**
     * Each failed check overwrites the message, so with a zero amount and an invalid cell number
     * only the cell number message is returned; an empty string means both checks passed.
     */
    private String validatePaymentDetail(double amount, String cell) {
        String errorString = "";
        if (amount == 0) {
            errorString = "Please enter a payment amount";
        }

        if (!PaymentStringUtils.validateMsisdn(cell)) {
            errorString = "Please enter a valid cell phone number";
        }
        return errorString;
    }

    /**
     * Returns an empty string when the text fits the chosen type, otherwise a message for that
     * type. The int parse matters only for customer numbers: text that is not a plain int, such as
     * 12a or 3000000000, leaves customerNumber at 0 and fails that check. ID and smart card
     * numbers are checked here only for a minimum length, while the input filter set from
     * SearchTypes caps the maximum.
     */
    private String validateSearchText(String searchType, String search) {
        String errorString = "";
        int customerNumber = 0;
        try {
            customerNumber = Integer.valueOf(search);
        } catch (Exception e) {
        }
        if (searchType.equalsIgnoreCase(SearchTypes.CUSTOMERNUMBER.getDescription()) && customerNumber == 0) {
            errorString = "Customer number must be greater than 0";
        }
        if (searchType.equalsIgnoreCase(SearchTypes.IDNUMBER.getDescription()) && search.length() < 13) {
            errorString = "SA ID Number must be 13 digits long";
        }
        if (searchType.equalsIgnoreCase(SearchTypes.SMARTCARDNUMBER.getDescription()) && search.length() < 10) {
            errorString = "Smart Card Number must be 10-11 digits long";
        }
        return errorString;
    }

    /**
     * The second setCancelable call wins, so the dialog can be dismissed with back as well as with
     * OK; OK also makes the search field focusable again.
     */
    public void buildErrorMessage(String errorString) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(errorString).setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        edSearchText.setFocusable(true);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back and outside touches do not close it; only the Ok button does, leaving the current panel
     * as it is.
     */
    public void displayDialog(String errorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Like displayDialog, but Ok also calls setupDisplay, which drops the current subscriber view
     * and returns to the search panel.
     */
    public void displayDialogAndResetDisplay(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        setupDisplay();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks whether to make another payment: YES returns to the search panel, and NO closes the
     * activity and hands the recorded payments back. The final setCancelable(true) lets back
     * dismiss the dialog with neither action.
     */
    public void displaySuccessfulDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(errorMessage).setCancelable(true)
                .setNeutralButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        setupDisplay();
                    }
                }).setPositiveButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        closeApp();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Back always routes through closeApp so the caller receives the payments made; the event is
     * still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // swallowed to let onPause complete.
        try {
            unregisterReceiver(paymentsToolbarBalanceUpdateReceiver);
        } catch (Exception e) {
        }
        super.onPause();

    }

    @Override
    public void onResume() {

        // Registered as not exported, so other apps cannot send to it; this pairs with the
        // unregister in onPause.
        ContextCompat.registerReceiver(mContext, paymentsToolbarBalanceUpdateReceiver, paymentsToolbarBalanceIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //setup toolbar and navigation
        setupToolbarAndNavigation();

        super.onResume();
    }

    /**
     * Balance broadcast received
     */
    private BroadcastReceiver paymentsToolbarBalanceUpdateReceiver = new BroadcastReceiver() {
        // A missing PaymentsBalance extra yields -1, which the check below ignores, so the shown
        // balance is kept. Formatting uses the default locale, and any comma becomes a point:
        // 1234.5 in a comma-decimal locale formats as 1234,50 and is shown as R1234.50.
        @Override
        public void onReceive(Context context, Intent intent) {
            //update the  amount
            double amt = intent.getDoubleExtra("PaymentsBalance", -1);
            String newBal = String.format("%.2f", amt).replace(",", ".");
            if (amt > -1) {
                tvBalanceText.setText("R" + newBal);
            }

        }
    };

    /**
     * Needs info to hold a successful lookup result; findSubscriberTask calls it only when the
     * error code is 0 and the message is Successful. Switches to the payment panel, shows the
     * subscriber's identifier, name, amount and due date, clears the amount and cell fields, and
     * wires the pay button.
     */
    public void setupPaymentDisplay() {
        rlSearch.setVisibility(View.GONE);
        rlPayment.setVisibility(View.VISIBLE);

        tvCustomerIdentifier = (TextView) findViewById(R.id.tvCustomerIdentifier);
        tvCustomerIdentifier.setText(searchText);
        tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);
        tvPaymentType.setText(selectedPaymentType);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        // Shows the amount from the lookup to two decimals, e.g. 350.5 as R350.50.
        tvBalance.setText("R".concat(String.format("%.2f", info.getPaymentAmount())));
        tvDueDate = (TextView) findViewById(R.id.tvDueDate);
        tvDueDate.setText(info.getDueDate());
        tvDueDate.setVisibility(View.VISIBLE);
        // An empty due date hides the row; it is made visible first so a hidden state from a
        // previous subscriber does not carry over.
        if (info.getDueDate().equals("")) tvDueDate.setVisibility(View.GONE);
        tvFullName = (TextView) findViewById(R.id.tvFullname);
        tvFullName.setText(info.getCustomerInitials() + " " + info.getCustomerSurname());

        edPaymentAmount = (EditText) findViewById(R.id.edPaymentAmount);
        edPaymentAmount.setText("");
        edPaymentCellNo = (EditText) findViewById(R.id.edPaymentCellNo);
        edPaymentCellNo.setText("");

        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // capture the details for the payment
                double amount = 0;
                // Any unparsable amount, including an empty field, becomes 0, so validation
                // reports a missing amount.
                try {
                    amount = Double.parseDouble(edPaymentAmount.getText().toString());
                } catch (Exception e) {
                    amount = 0;
                }

                String cell = edPaymentCellNo.getText().toString();

                // validate
                String problemsFound = validatePaymentDetail(amount, cell);
                if (problemsFound.equals("")) {
                    // The stored transaction id serves both as client reference and as payment
                    // transaction id, and later keys the paymentsDone entry.
                    int paymentId = generalData.getLastRenvivoTransactionId();
                    // build the request object for the async task
                    paymentRequest = new PaymentRequest();
                    paymentRequest.setAccountReference(info.getCustomerNumber());
                    paymentRequest.setPaymentAmount(String.valueOf(amount));
                    paymentRequest.setPaymentCellNumber(cell);
                    paymentRequest.setProductId(298);//productId for DSTV is 298
                    // Set by the preceding subscriber lookup from the selected payment type.
                    paymentRequest.setAccountType(requestPaymentType);
                    paymentRequest.setRenvivoId(getDealerMsisdn());
                    paymentRequest.setClientReference(String.valueOf(paymentId));//whatever is used as ID on renvivo side
                    paymentRequest.setPaymentTransactionId(paymentId);

                    // Recorded before the task starts, so the id is saved even if the payment
                    // never completes.
                    generalData.updateRenvivoTransactionPaymentId(paymentId);

                    // Execute the payment task
                    makePaymentTask pt = new makePaymentTask();
                    pt.execute();
                } else {
                    buildErrorMessage(problemsFound);

                }
            }
        });
    }


    /**
     * Looks up the subscriber for the current searchText off the UI thread; onPostExecute then
     * picks the panel or message to show from which shared fields are still null.
     */
    public class findSubscriberTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            pd = ProgressDialog.show(mContext, "", "Checking for subscriber detail...", false, false);
            pd.show();
            // Cleared so that a value left from an earlier run cannot be mistaken for this run's
            // result.
            authResponse = null;
            info = null;
        }

        @Override
        public Void doInBackground(Void... params) {

            try {
                // A short pause before the network work; an interrupt skips the lookup and leaves
                // both fields null.
                Thread.sleep(500);
                doAuthorizationRequest();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Assigns a non-null authResponse only when the network is available, which onPostExecute
         * uses to tell a missing connection from a failed login. The lookup goes ahead only if
         * flushing bearer tokens reports more than zero and authentication returns an access
         * token, which is stored before the subscriber query; otherwise info stays null.
         */
        private void doAuthorizationRequest() {
            if (isNetworkAvailable()) {
                authResponse = new AuthResponse();
                try {
                    PaymentsQuerier paymentsQuerier = PaymentsQuerier.returnQuerier(mContext, keystore);
                    if (paymentsQuerier.flushAllBearerTokens() > 0) {
                        authResponse = PaymentsQuerier.returnQuerier(mContext, keystore).dealerAuthentication();
                        if (authResponse.getAccessToken() != null) {
                            info = new DstvSubscriberInfo();
                            setBearerToken(authResponse.getAccessToken());
                            String customerIdentifier = searchText;
                            // The payment type is resolved from its description here and kept for
                            // the payment request.
                            requestPaymentType = DSTVPaymentTypes.getNameFromDescription(selectedPaymentType);

                            // if it is an 11 digit smartcard number, truncate it to 10 digits
                            if (selectedSearchType.equals(SearchTypes.getDescriptionFromName(SearchTypes.SMARTCARDNUMBER.name())) && searchText.length() == 11) {
                                // For example, 12345678901 becomes 1234567890.
                                customerIdentifier = searchText.substring(0, 10);
                            }
                            info = PaymentsQuerier.returnQuerier(mContext, keystore).getSubscriberInfo(customerIdentifier, requestPaymentType);
                        }
                    }
                } catch (Exception e) {
                    // Any failure during authentication or lookup is reported as an authentication
                    // failure.
                    info = null;
                }
            }

        }

        @Override
        public void onPostExecute(Void result) {
            // Only error code 0 with the message Successful opens the payment panel; code 999 is
            // reported as a retrieval failure, and any other code as not found, quoting the host's
            // message.
            pd.dismiss();
            // process the query results
            if (authResponse != null) {
                if (info != null) {
                    if (info.getErrorCode() == 0 && info.getErrorMessage().equals("Successful")) {
                        // activate buy panel of the activity
                        setupPaymentDisplay();

                    } else if (info.getErrorCode() == 999) {
                        displayDialog("Subscriber detail could not be retrieved -  " + info.getErrorMessage() + "\nPlease try again");
                    } else {
                        displayDialog("Subscriber detail could not be found for identifier: " + searchText + "\nResponse from DSTV: " + info.getErrorMessage());
                    }
                } else {
                    displayDialog("Could not authenticate,please try again");
                }

            } else {
                displayDialog("No internet connection - unable to retrieve subscriber information,please try again");
            }
        }

    }

    /**
     * Sends paymentRequest off the UI thread; onPostExecute then records the outcome, sets the
     * response status and shows the matching dialog.
     */
    public class makePaymentTask extends AsyncTask<Void, Void, Void> {


        @Override
        public void onPreExecute() {
            pd = ProgressDialog.show(mContext, "", "Processing payment...", false, false);
            pd.show();
            authResponse = null;
            // Cleared so that a null after the run means no response was obtained.
            paymentResponse = null;
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // A pause before the network work; an interrupt skips the payment and leaves
                // paymentResponse null.
                Thread.sleep(1000);
                doAuthorizationRequest();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A null response covers no network, a failed token flush or login, and a missing
            // access token, all shown as a connection problem.
            pd.dismiss();
            // process the query results
            if (paymentResponse != null) {
                //increment the renvivo transaction ID
                incrementRenvivoTransactionId(paymentRequest, mContext);

                // got a response from the host
                if (paymentResponse.getResponseCode() == 0) {
                    // Code 0 alone is not enough; the message must also equal Successful, ignoring
                    // case.
                    if (paymentResponse.getResponseMessage().equalsIgnoreCase("Successful")) {
                        HashMap thisPayment = new HashMap();
                        thisPayment.put(paymentRequest, paymentResponse);
                        // Keyed by the payment transaction id; SparseArray.put replaces any entry
                        // already stored under the same id.
                        paymentsDone.put(paymentRequest.getPaymentTransactionId(), thisPayment);
                        //set the payment status
                        paymentResponse.setStatus(TransactionStatus.PERFORM_SUCCESS.getCode());
                        // Falls back to the message field when the response message is empty.
                        String message = paymentResponse.getResponseMessage().equals("") ? paymentResponse.getMessage() : paymentResponse.getResponseMessage();
                        displaySuccessfulDialog("Payment " + message + "\nPay another?");

                    } else {
                        // build some meaningful info for user
                        // set the payment status
                        paymentResponse.setStatus(TransactionStatus.PERFORM_FAILURE.getCode());
                        // The error text is copied into the response message so the failure reason
                        // travels with the response object.
                        String errorMessage = paymentResponse.getErrorMessage();
                        paymentResponse.setResponseMessage(errorMessage);

                        displayDialogAndResetDisplay("Payment not processed because " + errorMessage + "\nPlease try again");

                    }
                } else {
                    // handle a failed response
                    paymentResponse.setStatus(TransactionStatus.PERFORM_FAILURE.getCode());
                    // Non-zero codes get the same handling as code 0 without Successful.
                    String errorMessage = paymentResponse.getErrorMessage();
                    paymentResponse.setResponseMessage(errorMessage);
                    displayDialogAndResetDisplay("Payment not processed because " + errorMessage + "\nPlease try again");
                }
            } else {
                // no response received
                displayDialogAndResetDisplay("Unable to process payment - no internet connection\nPlease try again later");
            }
        }


        /**
         * Same token flush and login sequence as the subscriber lookup; the payment call runs only
         * when an access token comes back. If that call throws, paymentResponse still holds the
         * placeholder created just before it, so onPostExecute treats it as a host response.
         */
        private void doAuthorizationRequest() {
            if (isNetworkAvailable()) {
                authResponse = new AuthResponse();
                try {

                    PaymentsQuerier paymentsQuerier = PaymentsQuerier.returnQuerier(mContext, keystore);
                    if (paymentsQuerier.flushAllBearerTokens() > 0) {
                        authResponse = PaymentsQuerier.returnQuerier(mContext, keystore).dealerAuthentication();
                        if (authResponse.getAccessToken() != null) {
                            setBearerToken(authResponse.getAccessToken());
                            paymentResponse = new DstvPaymentResponse();
                            paymentResponse = PaymentsQuerier.returnQuerier(mContext, keystore).makeDstvPayment(paymentRequest);
                        }
                    }
                } catch (Exception e) {
                    // The exception text becomes the error message shown to the user; a null
                    // exception message becomes the text null.
                    if (paymentResponse != null) paymentResponse.setErrorMessage(String.valueOf(e.getMessage()));
                }
            }
        }

    }

}
