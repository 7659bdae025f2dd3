/*
 * Runs one bill-payment screen whose payment type is fixed at creation by getPaymentType(), and
 * lets the user enter an account number, amount and cell number and submit them. A Pay click
 * validates the input, fills a PaymentRequest and starts makePaymentTask, which authenticates,
 * stores the bearer token and sends the payment on a background thread. onPostExecute then shows a
 * result dialog that either resets the form or closes the screen. Successful payments collect in
 * paymentsDone and are returned to the caller through closeApp. A broadcast receiver registered in
 * onResume and removed in onPause keeps the toolbar balance current while the screen is visible.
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
import za.co.rallator.payments.dto.EasypayPaymentResponse;
import za.co.rallator.payments.dto.PaymentRequest;
import za.co.rallator.payments.network.PaymentsQuerier;
import za.co.rallator.payments.service.PaymentsToolbarBalanceUpdaterService;
import za.co.rallator.payments.types.EasypayPaymentTypes;
import za.co.rallator.payments.types.TransactionStatus;
import za.co.rallator.payments.utils.PaymentStringUtils;

/**
 * Payment screen that doubles as a DataInterface; most shared state lives in the fields below and
 * is read by the dialogs and the async task.
 */
public class EasypayPaymentsActivity extends PaymentsBaseActivity implements DataInterface {
    /**
     * Account-type code sent with the request; static, so one value is shared by every instance
     * and is overwritten by setupDisplay and by the fine-type spinner.
     */
    private static String requestPaymentType;
    private TextView tvPaymentType;
    private TextView tvBalance;
    private TextView tvBalanceText;
    private TextView tvCustomerIdentifier;
    private TextView tvDueDate;
    private EditText edAccountNumber;
    private EditText edPaymentAmount;
    private EditText edPaymentCellNo;
    private Button btnFindSubscriber, btnPay;
    private Toolbar tb;
    private ImageView imvToolBarLogo;
    private RelativeLayout rlSelection;
    private RelativeLayout rlPayment;
    private RelativeLayout rlFinePaymentType;
    private Spinner spnPaymentType;
    private Spinner spnFinePaymentType;
    /**
     * Copied from easypayPaymentType in setupDisplay; it drives the offering id lookup and is
     * passed to setupPaymentDisplay.
     */
    private int selectedPaymentType;
    /**
     * Text of the chosen fine spinner item; validation treats "" and the placeholder "Select a
     * fine payment type" as no choice.
     */
    private String selectedFinePaymentType;
    private ProgressDialog pd;
    private Context mContext;
    private PaymentRequest paymentRequest;
    private EasypayPaymentResponse paymentResponse;
    private AuthResponse authResponse;
    private GeneralData generalData;
    private KeyStore keystore;
    private String callingApp;
    private String edAccountNumberHintText;
    /**
     * Stays -1 until onCreate reads it from getPaymentType(); the switch in setupDisplay only
     * handles values 2 to 5.
     */
    private int easypayPaymentType = -1;
    /**
     * Product id for the request, derived from the selected list item by
     * EasypayPaymentTypes.getOfferingIdForListItem.
     */
    private int offeringId = -1;
    List<String> paymentTypeList = new ArrayList<>();
    List<String> finePaymentTypeList = new ArrayList<>();
    private String searchText;
    /**
     * Keyed by payment transaction id; each value is a one-entry HashMap from the request to its
     * response, added only on confirmed success.
     */
    private SparseArray paymentsDone;
    private SharedPreferences paymentsSharedpreferences;
    /**
     * Matches only the balance action string added in onCreate, so the receiver ignores every
     * other broadcast.
     */
    private IntentFilter paymentsToolbarBalanceIntentFilter;

    // Shows the balance broadcast by the balance updater service in the toolbar
    private BroadcastReceiver paymentsToolbarBalanceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1.0 is the fallback when the extra is missing, so any value above -1 (zero
            // included) is displayed.
            double balance = intent.getDoubleExtra("PaymentsBalance", -1.0d);
            // Rounds to two decimals and forces a dot separator, e.g. 1234.5 gives "1234.50", and
            // a decimal-comma locale's "1234,50" also becomes "1234.50".
            String strBalance = String.format("%.2f", Double.valueOf(balance)).replace(",", ".");
            if (balance > -1.0d) {
                EasypayPaymentsActivity.this.tvBalanceText.setText("R" + strBalance);
            }
        }
    };

    /**
     * Empties the three input fields; called after setupDisplay when a dialog resets the form.
     */
    private void clearFields() {
        this.edAccountNumber.setText("");
        this.edPaymentCellNo.setText("");
        this.edPaymentAmount.setText("");
    }

    /**
     * Returns the successful payments to the calling activity and finishes; -1 and 0 are RESULT_OK
     * and RESULT_CANCELED.
     */
    private void closeApp() {
        Intent i = new Intent();
        try {
            Bundle b = new Bundle();
            // The SparseArray is wrapped in a Bundle under "paymentsMadeKey", and that Bundle is
            // put in the intent as "paymentsMade".
            b.putSparseParcelableArray("paymentsMadeKey", this.paymentsDone);
            i.putExtra("paymentsMade", b);
            setResult(-1, i);
        } catch (Exception e) {
            // If building the result throws, the caller gets RESULT_CANCELED with an intent that
            // may lack the payments bundle.
            setResult(0, i);
        }
        finish();
    }

    /**
     * Fills the spinner with id from strArr and selects the first item equal to defaultSelection,
     * falling back to position 0 when none matches; an empty array gives a disabled spinner
     * holding only emptyMessage.
     */
    private void makeSpinnerContent(String[] strArr, int id, String defaultSelection, String emptyMessage) {
        Spinner spinContent = (Spinner) findViewById(id);
        String[] strArr2 = new String[]{emptyMessage};
        ArrayAdapter adapter;
        if (strArr.length > 0) {
            adapter = new ArrayAdapter(this.mContext, R.layout.spinner_custom_text_view_02, strArr);
            adapter.setDropDownViewResource(R.layout.spinner_custom_text_view_02);
            spinContent.setAdapter(adapter);
            int i = 0;
            while (i < strArr.length) {
                if (!strArr[i].equals(defaultSelection)) {
                    i++;
                } else {
                    // The second argument animates the change; returning here stops the fallback
                    // to position 0 from overriding the match.
                    spinContent.setSelection(i, true);
                    return;
                }
            }
            spinContent.setSelection(0, true);
            return;
        }
        // Only reached for an empty array; the placeholder array keeps the spinner from showing
        // blank.
        adapter = new ArrayAdapter(this.mContext, R.layout.spinner_custom_text_view_02, strArr2);
        adapter.setDropDownViewResource(R.layout.spinner_custom_text_view_02);
        spinContent.setAdapter(adapter);
        spinContent.setEnabled(false);
    }

    /**
     * Rebuilds the fine options each call, so repeated resets never duplicate entries; the leading
     * "" item stands for no choice.
     */
    private String[] returnFinePaymentTypeList() {
        this.finePaymentTypeList.clear();
        this.finePaymentTypeList.add("");
        this.finePaymentTypeList.add(EasypayPaymentTypes.EPFINE.paymentTypeDescription);
        this.finePaymentTypeList.add(EasypayPaymentTypes.NOTICEFINE.paymentTypeDescription);
        String[] strArr = new String[this.finePaymentTypeList.size()];
        this.finePaymentTypeList.toArray(strArr);
        return strArr;
    }

    /**
     * Resets the screen to the fixed payment type: shows the selection layout, hides the payment
     * layout and clears searchText. It then sets the type label, offering id and request code, and
     * rebuilds the payment form. Dialogs call it again after each attempt.
     */
    private void setupDisplay() {
        String strPaymentType = "";

        this.selectedPaymentType = -1;
        this.searchText = "";
        //Payment List Set Up
        this.rlSelection = (RelativeLayout) findViewById(R.id.rlSelection);
        this.rlSelection.setVisibility(View.VISIBLE);
        this.rlPayment = (RelativeLayout) findViewById(R.id.rlPayment);
        this.rlPayment.setVisibility(View.GONE);
        //TextView
        this.tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);

        //Payment Set Up
        this.selectedPaymentType = this.easypayPaymentType;

        // Must run after selectedPaymentType is copied from easypayPaymentType, or the lookup
        // would use the -1 set above.
        this.offeringId = EasypayPaymentTypes.getOfferingIdForListItem(selectedPaymentType);
        // Each case takes the label and request code from the matching EasypayPaymentTypes
        // constant; any other value leaves the label empty and requestPaymentType unchanged.
        switch (this.easypayPaymentType) {
            case 2:
                strPaymentType = EasypayPaymentTypes.TVLICENCE.description;
                requestPaymentType = EasypayPaymentTypes.TVLICENCE.paymentTypeCode;
                break;
            case 3:
                strPaymentType = EasypayPaymentTypes.MACCOUNT.description;
                requestPaymentType = EasypayPaymentTypes.MACCOUNT.paymentTypeCode;
                break;
            case 4:
                strPaymentType = EasypayPaymentTypes.EPFINE.description;
                requestPaymentType = EasypayPaymentTypes.EPFINE.paymentTypeCode;
                break;
            case 5:
                strPaymentType = EasypayPaymentTypes.MUKURU.description;
                requestPaymentType = EasypayPaymentTypes.MUKURU.paymentTypeCode;
                break;
        }
        this.tvPaymentType.setText(strPaymentType);
        // Makes rlPayment visible again, undoing the GONE set above, and rewires the Pay button
        // for this type.
        setupPaymentDisplay(selectedPaymentType);
    }

    /**
     * Runs on every onResume; it shows the stored dealer balance at once, and the balance receiver
     * then replaces it when broadcasts arrive.
     */
    private void setupToolbarAndNavigation() {
        this.tb = (Toolbar) findViewById(R.id.toolbar);
        this.imvToolBarLogo = (ImageView) findViewById(R.id.toolbarLogo);
        // Only one calling-app value swaps in the alternative toolbar logo; null keeps the layout
        // default.
        if (this.callingApp != null && this.callingApp.equals("renvivo")) {
            this.imvToolBarLogo.setBackgroundResource(R.mipmap.ic_actionbar);
        }
        this.tvBalanceText = (TextView) this.tb.findViewById(R.id.tvBalanceText);
        this.tvBalanceText.setText("R" + getDealerBalance());
    }

    /**
     * Checks run in a fixed order and each failure overwrites strMessage, so only the last failing
     * check is reported. For example, a bad cell number plus an empty account number returns only
     * the account-number message. An empty result means the input passed.
     */
    private String validatePaymentDetail(double paymentAmount, String cellNo, String accountNumber, int paymentType, String finePaymentType) {
        String strMessage = "";
        String strCellPhone = cellNo;
        boolean blValidMsisdn = PaymentStringUtils.validateMsisdn(strCellPhone);
        String strAccountNumber = accountNumber;
        if (!blValidMsisdn) {
            strMessage = "Please enter a valid cell phone number";
        }
        if (paymentAmount == 0.0d) {
            strMessage = "Please enter a payment amount";
        }
        if (strAccountNumber.equalsIgnoreCase("")) {
            strMessage = "Please enter an account number";
        } else if (requestPaymentType.equalsIgnoreCase("epNo") && Integer.valueOf(strAccountNumber.substring(0, 1)).intValue() != 9) {
            strMessage = "An Easypay account number must begin with a 9. Please re-enter";
        }
        // Only the fine type (4) needs a fine choice; both the placeholder and the empty item
        // count as no choice.
        if (paymentType == 4 && (finePaymentType.equalsIgnoreCase("Select a fine payment type") || finePaymentType.equalsIgnoreCase(""))) {
            strMessage = "Please select a fine payment type";
        }
        return strMessage;
    }

    /**
     * Dismissable error dialog; the later setCancelable(true) replaces the earlier false, so back
     * also closes it, and the form is kept as typed.
     */
    public void buildErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Plain message dialog that leaves the form untouched; the user must tap Ok to close it.
     */
    public void displayDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Used after every payment attempt that is not a confirmed success; tapping Ok rebuilds the
     * form and clears the fields.
     */
    public void displayDialogAndResetDisplay(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                EasypayPaymentsActivity.this.setupDisplay();
                EasypayPaymentsActivity.this.clearFields();
            }
        });
        builder.create().show();
    }

    /**
     * Asks whether to pay again: the neutral "YES" resets the form, while the positive "NO"
     * returns the results and closes the screen.
     */
    public void displaySuccessfulDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(true).setNeutralButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                EasypayPaymentsActivity.this.setupDisplay();
                EasypayPaymentsActivity.this.clearFields();
            }
        }).setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                EasypayPaymentsActivity.this.closeApp();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content and helpers must be set up before setupDisplay, which reads easypayPaymentType
        // and looks up views in this layout.
        enableEdgeToEdge();
        setContentView(R.layout.easypay_main);
        this.mContext = this;
        this.generalData = new GeneralData(this);
        this.keystore = getKeystore();
        this.callingApp = getCallingApp();
        this.easypayPaymentType = getPaymentType();
        // Created once per screen, so results accumulate across several payments until closeApp.
        this.paymentsDone = new SparseArray();
        this.paymentsToolbarBalanceIntentFilter = new IntentFilter();
        this.paymentsToolbarBalanceIntentFilter.addAction("za.co.rallator.payments.balance");
        setSharedPrefsForContext(this.mContext);
        // Starts the balance updater only when it is not running, so repeated launches do not
        // start it twice.
        if (!isBalanceUpdaterServiceRunning()) {
            startService(new Intent(this.mContext, PaymentsToolbarBalanceUpdaterService.class));
        }
        setupDisplay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; back sets the payments result before the default handling
        // runs.
        if (keyCode == 4) {
            closeApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws if the receiver is not registered, so the exception is ignored
        // to let onPause complete.
        try {
            unregisterReceiver(this.paymentsToolbarBalanceUpdateReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered on every resume and removed in onPause, so balance updates arrive only while
        // visible; NOT_EXPORTED limits it to this app's broadcasts.
        ContextCompat.registerReceiver(this.mContext, this.paymentsToolbarBalanceUpdateReceiver, this.paymentsToolbarBalanceIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        setupToolbarAndNavigation();
        super.onResume();
    }

    /**
     * Builds the entry form for type. Type 4 hides the account field until a fine type is picked
     * and maps that choice to the request code. Every type resets the amount and cell fields and
     * binds Pay to validate, fill paymentRequest and start makePaymentTask.
     */
    public void setupPaymentDisplay(final int type) {
        this.rlPayment.setVisibility(View.VISIBLE);
        this.rlFinePaymentType = (RelativeLayout) findViewById(R.id.rlFinePaymentType);

        this.edAccountNumberHintText = getString(R.string.epAccNoHintText);
        this.edAccountNumber = (EditText) findViewById(R.id.edAccountNumber);
        this.edAccountNumber.setHint(this.edAccountNumberHintText);

        if (type == 4) {
            this.edAccountNumber.setVisibility(View.GONE);
            this.rlFinePaymentType.setVisibility(View.VISIBLE);
            this.spnFinePaymentType = (Spinner) findViewById(R.id.spnFinePaymentType);
            this.spnFinePaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each change of fine type sets the request code, toggles the account field
                    // and clears it, so a number typed for one fine type is never sent as another.
                    EasypayPaymentsActivity.this.selectedFinePaymentType = adapterView.getSelectedItem().toString();
                    if (EasypayPaymentsActivity.this.selectedFinePaymentType.equalsIgnoreCase("")) {
                        EasypayPaymentsActivity.this.edAccountNumber.setVisibility(View.GONE);
                        EasypayPaymentsActivity.requestPaymentType = "";
                    } else if (EasypayPaymentsActivity.this.selectedFinePaymentType.equalsIgnoreCase("Fine Notice Number")) {
                        EasypayPaymentsActivity.this.edAccountNumber.setVisibility(View.VISIBLE);
                        EasypayPaymentsActivity.this.edAccountNumberHintText = EasypayPaymentsActivity.this.getString(R.string.trafficFineAccNoHintText);
                        EasypayPaymentsActivity.requestPaymentType = EasypayPaymentTypes.NOTICEFINE.paymentTypeCode;
                    } else {
                        EasypayPaymentsActivity.this.edAccountNumberHintText = EasypayPaymentsActivity.this.getString(R.string.epAccNoHintText);
                        EasypayPaymentsActivity.this.edAccountNumber.setVisibility(View.VISIBLE);
                        EasypayPaymentsActivity.requestPaymentType = EasypayPaymentTypes.EPFINE.paymentTypeCode;
                    }
                    EasypayPaymentsActivity.this.edAccountNumber.setText("");
                    // The hint is applied after the branch so the new hint text takes effect.
                    EasypayPaymentsActivity.this.edAccountNumber.setHint(EasypayPaymentsActivity.this.edAccountNumberHintText);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            String[] result = returnFinePaymentTypeList();
            makeSpinnerContent(result, R.id.spnFinePaymentType, "Select a fine payment type", "Nothing to select!");
            // Always true here because the list has three entries; the placeholder value counts as
            // no choice until the listener sets a real item.
            if (result.length != 0) {
                this.selectedFinePaymentType = "Select a fine payment type";
            }
        } else {
            this.rlFinePaymentType.setVisibility(View.GONE);
        }
        this.edPaymentAmount = (EditText) findViewById(R.id.edPaymentAmount);
        this.edPaymentAmount.setText("");
        this.edPaymentCellNo = (EditText) findViewById(R.id.edPaymentCellNo);
        this.edPaymentCellNo.setText("");
        this.btnPay = (Button) findViewById(R.id.btnPay);
        this.btnPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                double dPaymentAmount = 0.0d;
                try {
                    // Blank or non-numeric input leaves the amount at 0.0, so "abc" is rejected
                    // with the payment-amount message.
                    dPaymentAmount = Double.parseDouble(EasypayPaymentsActivity.this.edPaymentAmount.getText().toString());
                } catch (Exception e) {
                }
                String strCellNo = EasypayPaymentsActivity.this.edPaymentCellNo.getText().toString();
                String strAccountNumber = EasypayPaymentsActivity.this.edAccountNumber.getText().toString();
                String strMessage = EasypayPaymentsActivity.this.validatePaymentDetail(dPaymentAmount, strCellNo, strAccountNumber, type, EasypayPaymentsActivity.this.selectedFinePaymentType);
                if (strMessage.equals("")) {
                    // The last stored transaction id serves as both the client reference and the
                    // payment transaction id, and later keys the paymentsDone entry.
                    int renvivoTransactionId = EasypayPaymentsActivity.this.generalData.getLastRenvivoTransactionId();
                    EasypayPaymentsActivity.this.paymentRequest = new PaymentRequest();
                    EasypayPaymentsActivity.this.paymentRequest.setAccountReference(EasypayPaymentsActivity.this.edAccountNumber.getText().toString());
                    EasypayPaymentsActivity.this.paymentRequest.setPaymentAmount(String.valueOf(dPaymentAmount));
                    EasypayPaymentsActivity.this.paymentRequest.setPaymentCellNumber(strCellNo);
                    EasypayPaymentsActivity.this.paymentRequest.setProductId(EasypayPaymentsActivity.this.offeringId);
                    EasypayPaymentsActivity.this.paymentRequest.setAccountType(EasypayPaymentsActivity.requestPaymentType);
                    EasypayPaymentsActivity.this.paymentRequest.setRenvivoId(EasypayPaymentsActivity.this.getDealerMsisdn());
                    EasypayPaymentsActivity.this.paymentRequest.setClientReference(String.valueOf(renvivoTransactionId));
                    EasypayPaymentsActivity.this.paymentRequest.setPaymentTransactionId(renvivoTransactionId);
                    // Recorded before the task starts, so the id is stored even when the network
                    // call fails.
                    EasypayPaymentsActivity.this.generalData.updateRenvivoTransactionPaymentId(renvivoTransactionId);
                    // The task reads paymentRequest through the outer instance, so the request
                    // must be complete before execute.
                    new makePaymentTask().execute(new Void[0]);
                    return;
                }
                EasypayPaymentsActivity.this.buildErrorMessage(strMessage);
            }
        });
    }

    /**
     * Each attempt runs on a new instance: onPreExecute shows progress and clears old responses,
     * doInBackground authenticates and pays, and onPostExecute turns paymentResponse into a
     * dialog.
     */
    public class makePaymentTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            EasypayPaymentsActivity.this.pd = ProgressDialog.show(EasypayPaymentsActivity.this.mContext, "", "Processing payment...", false, false);
            EasypayPaymentsActivity.this.pd.show();
            // Clearing both responses stops a previous attempt's result from reaching this
            // attempt's onPostExecute.
            EasypayPaymentsActivity.this.authResponse = null;
            EasypayPaymentsActivity.this.paymentResponse = null;
        }

        @Override
        public Void doInBackground(Void... arg0) {
            try {
                // Waits one second before authenticating; if interrupted, paymentResponse stays
                // null and the no-connection dialog follows.
                Thread.sleep(1000);
                doAuthorizationRequest();
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            EasypayPaymentsActivity.this.pd.dismiss();
            HashMap paymentDone;
            String strMessage;
            // paymentResponse stays null in several cases: no network, no tokens flushed, no
            // access token returned, or an exception before the payment call. All of these are
            // reported as no connection.
            if (EasypayPaymentsActivity.this.paymentResponse == null) {
                EasypayPaymentsActivity.this.displayDialogAndResetDisplay("Unable to process payment - no internet connection\nPlease try again");
                return;
            }
            // Runs for every non-null response, whether it succeeded or failed, before the result
            // is examined.
            EasypayPaymentsActivity.this.incrementRenvivoTransactionId(EasypayPaymentsActivity.this.paymentRequest, EasypayPaymentsActivity.this.mContext);
            // Success needs response code 0 and this exact message ignoring case; code 0 with any
            // other message is shown as-is and the form is reset.
            if (EasypayPaymentsActivity.this.paymentResponse.getResponseCode() == 0) {
                if (EasypayPaymentsActivity.this.paymentResponse.getResponseMessage().equalsIgnoreCase("Request successfully processed")) {
                    paymentDone = new HashMap();
                    paymentDone.put(EasypayPaymentsActivity.this.paymentRequest, EasypayPaymentsActivity.this.paymentResponse);
                    // Keyed by transaction id, so a repeated id replaces the earlier entry instead
                    // of adding a second one.
                    EasypayPaymentsActivity.this.paymentsDone.put(EasypayPaymentsActivity.this.paymentRequest.getPaymentTransactionId(), paymentDone);
                    EasypayPaymentsActivity.this.paymentResponse.setStatus(TransactionStatus.PERFORM_SUCCESS.getCode());
                    EasypayPaymentsActivity.this.paymentResponse.setResponseMessage(EasypayPaymentsActivity.this.paymentResponse.getResponseMessage());
                    EasypayPaymentsActivity.this.displaySuccessfulDialog(EasypayPaymentsActivity.this.paymentResponse.getResponseMessage() + "\nPay another?");
                    return;
                }
                EasypayPaymentsActivity.this.displayDialogAndResetDisplay(EasypayPaymentsActivity.this.paymentResponse.getResponseMessage());
                return;
            }
            EasypayPaymentsActivity.this.paymentResponse.setStatus(TransactionStatus.PERFORM_FAILURE.getCode());
            // Falls back to the error message when the response message is empty, which also
            // covers the exception text set in doAuthorizationRequest.
            if (EasypayPaymentsActivity.this.paymentResponse.getResponseMessage().equalsIgnoreCase("")) {
                strMessage = EasypayPaymentsActivity.this.paymentResponse.getErrorMessage();
            } else {
                strMessage = EasypayPaymentsActivity.this.paymentResponse.getResponseMessage();
            }
            EasypayPaymentsActivity.this.paymentResponse.setResponseMessage(strMessage);
            // Puts the expected amount into the message, e.g. "minimum payment required" with 50.0
            // becomes "minimum payment of R50.0 required".
            if (EasypayPaymentsActivity.this.paymentResponse.getResponseCorrectAmount() > 0.0d) {
                strMessage = strMessage.replace("required", "of R" + EasypayPaymentsActivity.this.paymentResponse.getResponseCorrectAmount() + " required");
            }
            EasypayPaymentsActivity.this.displayDialogAndResetDisplay("Payment not processed because " + strMessage + "\nPlease try again");
        }

        /**
         * Gated in order: network available, at least one bearer token flushed, and an access
         * token returned. The new token is stored before the payment call, and a fresh querier is
         * obtained for each step.
         */
        private void doAuthorizationRequest() {
            PaymentsQuerier querier;
            if (EasypayPaymentsActivity.this.isNetworkAvailable()) {
                EasypayPaymentsActivity.this.authResponse = new AuthResponse();
                try {
                    if (PaymentsQuerier.returnQuerier(EasypayPaymentsActivity.this.mContext, EasypayPaymentsActivity.this.keystore).flushAllBearerTokens() > 0) {
                        querier = PaymentsQuerier.returnQuerier(EasypayPaymentsActivity.this.mContext, EasypayPaymentsActivity.this.keystore);
                        EasypayPaymentsActivity.this.authResponse = querier.dealerAuthentication();
                        if (EasypayPaymentsActivity.this.authResponse.getAccessToken() != null) {
                            EasypayPaymentsActivity.this.setBearerToken(EasypayPaymentsActivity.this.authResponse.getAccessToken());
                            // If makeEasypayPayment throws, this empty response remains and
                            // receives the exception message, so onPostExecute takes the non-null
                            // path with it.
                            EasypayPaymentsActivity.this.paymentResponse = new EasypayPaymentResponse();
                            EasypayPaymentsActivity.this.paymentResponse = PaymentsQuerier.returnQuerier(EasypayPaymentsActivity.this.mContext, EasypayPaymentsActivity.this.keystore).makeEasypayPayment(EasypayPaymentsActivity.this.paymentRequest);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions before the placeholder is created leave paymentResponse null, so
                    // nothing is recorded here.
                    if (EasypayPaymentsActivity.this.paymentResponse != null) EasypayPaymentsActivity.this.paymentResponse.setErrorMessage(String.valueOf(e.getMessage()));
                }
            }
        }
    }
}
