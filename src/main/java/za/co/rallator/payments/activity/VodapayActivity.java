/*
 * Runs a voucher cash-out flow. The operator enters a voucher number and an optional customer cell
 * number, the voucher's status is looked up, a PIN is collected, and the cash-out is authorized,
 * then confirmed or reversed. Each network step is a nested AsyncTask that flushes stored bearer
 * tokens, re-authenticates the dealer and calls PaymentsQuerier. It leaves its result in shared
 * activity fields, which its onPostExecute reads on the UI thread to choose the next dialog.
 * Finished cash-outs collect in cashoutsDone and go back to the caller when the activity closes,
 * while a broadcast receiver keeps the toolbar balance current whenever the activity is resumed.
 */
package za.co.rallator.payments.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import za.co.rallator.payments.R;
import za.co.rallator.payments.db.DataInterface;
import za.co.rallator.payments.db.GeneralData;
import za.co.rallator.payments.dto.AuthResponse;
import za.co.rallator.payments.dto.VodapayCashoutResponse;
import za.co.rallator.payments.dto.VodapayVoucherInfo;
import za.co.rallator.payments.network.PaymentsQuerier;
import za.co.rallator.payments.service.PaymentsToolbarBalanceUpdaterService;
import za.co.rallator.payments.types.TransactionStatus;
import za.co.rallator.payments.types.VodapayCOResponseCodes;
import za.co.rallator.payments.types.VodapayStatusCodes;
import za.co.rallator.payments.types.VodapayVIResponseCodes;
import za.co.rallator.payments.utils.PaymentStringUtils;

/**
 * The fields below are the state shared across the flow. The nested tasks write them from
 * doInBackground and read them back in onPostExecute, and the dialog callbacks pick them up to
 * start the next step. The voucher looked up by one task is therefore the same object the later
 * authorize, confirm and reversal tasks work on.
 */
public class VodapayActivity extends PaymentsBaseActivity implements DataInterface {

    // snackbar actions
    private static final int ACTION_REDEEM_VOUCHER = 1;
    /**
     * These codes are passed to showActionSnackBar and decide what its OK button does.
     * ACTION_REDEEM_VOUCHER reopens the PIN prompt for the given voucher. The two focus codes
     * clear one input field, re-enable it and move focus to it.
     */
    private static final int ACTION_FOCUS_VOUCHER = 2;
    private static final int ACTION_FOCUS_CELLNUMBER = 3;

    private List<VodapayVoucherInfo> vodapayCashoutList;

    /**
     * Holds completed cash-outs keyed by the transaction id stamped on the voucher in the PIN
     * prompt, so a later entry with the same id replaces an earlier one. It is created once in
     * onCreate, is not cleared by resetDisplay, and is bundled into the result intent by closeApp.
     */
    private SparseArray cashoutsDone;

    private Context mContext;

    /**
     * Both inputs are disabled when Check is pressed. They are re-enabled by setupDisplay, by the
     * focus snackbar actions, or (voucher field only) by the invalid-voucher dialog.
     */
    private EditText etCustomerMsisdn, etVoucherNumber;
    private TextView tvBalanceText;
    private Button btnCheckVoucher;
    private RelativeLayout mainLayout;

    private Toolbar tb;
    private ImageView imvToolBarLogo;

    /**
     * Set to null when a status check starts and replaced by the lookup result. The PIN prompt
     * then adds the PIN, cell number, transaction id and cash-out time to it, and finishing a
     * cash-out attaches the final response to it.
     */
    VodapayVoucherInfo voucherInfo;
    /**
     * A single progress-dialog slot for all four tasks. Each onPreExecute stores a new dialog
     * here, and each onPostExecute dismisses whichever dialog is stored at that moment.
     */
    private ProgressDialog pd;
    /**
     * Fetched once in onCreate and passed with mContext to every PaymentsQuerier.returnQuerier
     * call in the tasks.
     */
    private KeyStore keystore;

    /**
     * Copied from the voucher field on each Check press. It is validated, sent to the voucher
     * lookup, and stamped onto the returned voucherInfo; the cell number is validated here, but
     * the PIN prompt reads it again from the field.
     */
    private String voucherNo;
    private String cellPhoneNumber;
    /**
     * Each task nulls this in onPreExecute and replaces it with an empty AuthResponse only when
     * the network check passes. getVoucherStatusTask relies on that: null at onPostExecute is
     * reported as a connection problem.
     */
    private AuthResponse authResponse;
    private GeneralData generalData;
    /**
     * Only the authorize task clears this. The confirm and reversal tasks send the current
     * response back to the querier and store the reply, so when no reply arrives the previous
     * response stays in place and drives their onPostExecute.
     */
    private VodapayCashoutResponse cashoutResponse;

    private SharedPreferences paymentsSharedpreferences;
    /**
     * Built in onCreate for the "za.co.rallator.payments.balance" action, then registered in
     * onResume and unregistered in onPause.
     */
    private IntentFilter paymentsToolbarBalanceIntentFilter;
    private String callingApp;

    /**
     * Puts the screen back to a fresh entry state: both inputs are emptied and editable, and the
     * Check listener is attached again. resetDisplay delegates here, so voucherInfo,
     * cashoutResponse and cashoutsDone survive a reset.
     */
    private void setupDisplay() {
        vodapayCashoutList = new ArrayList<>();

        etCustomerMsisdn = findViewById(R.id.etCustomerMsisdn);
        etCustomerMsisdn.setText("");
        etCustomerMsisdn.setEnabled(true);

        etVoucherNumber = findViewById(R.id.etVoucherNumber);
        etVoucherNumber.setText("");
        etVoucherNumber.setEnabled(true);

        btnCheckVoucher = findViewById(R.id.btnCheckVoucher);
        btnCheckVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // lock the fields
                etVoucherNumber.setEnabled(false);
                etCustomerMsisdn.setEnabled(false);

                // set voucher number
                setVoucherNo(VodapayActivity.this, etVoucherNumber.getText().toString());

                // set cell number
                setCellPhoneNumber(VodapayActivity.this, etCustomerMsisdn.getText().toString());

                // The voucher is validated first and the cell number only after it passes, so at
                // most one snackbar appears per press. Each check returns an empty string on
                // success. For example, a 13-character voucher fails, and the ACTION_FOCUS_VOUCHER
                // snackbar's OK then clears and re-enables only the voucher field, leaving the
                // cell field disabled.
                String errorMessage = checkVoucherNumber(VodapayActivity.this, getVoucherNo(VodapayActivity.this));
                if (errorMessage.equalsIgnoreCase("")) {

                    // validate cell number
                    String phoneError = checkCellPhoneNumber(VodapayActivity.this, getCellPhoneNumber(VodapayActivity.this));
                    if (phoneError.equalsIgnoreCase("")) {
                        // Starts the network chain. The inputs stay locked until a later dialog,
                        // snackbar action or reset enables them.
                        new getVoucherStatusTask().execute();
                    } else {
                        showActionSnackBar(phoneError, ACTION_FOCUS_CELLNUMBER, null);
                    }
                } else {
                    showActionSnackBar(errorMessage, ACTION_FOCUS_VOUCHER, null);
                }
            }
        });
    }

    /**
     * Runs on every onResume, so the toolbar label is refreshed from getDealerBalance each time
     * the activity returns. Broadcast updates overwrite it afterwards.
     */
    private void setupToolbarAndNavigation() {
        tb = findViewById(R.id.toolbar);
        imvToolBarLogo = findViewById(R.id.toolbarLogo);
        // The null check comes first because getCallingApp's result is only compared here; any
        // value other than "renvivo" keeps the layout's default logo.
        if (callingApp != null) {
            if (callingApp.equals("renvivo")) {
                imvToolBarLogo.setBackgroundResource(R.mipmap.ic_actionbar);
            }
        }

        tvBalanceText = tb.findViewById(R.id.tvBalanceText);
        tvBalanceText.setText("R" + getDealerBalance());
    }

    /**
     * The order matters: the context, GeneralData and keystore are ready before anything else uses
     * them. The balance filter is only built here, because registration happens in onResume. The
     * updater service is started only when isBalanceUpdaterServiceRunning reports it is not
     * running, so re-creating the activity does not start it twice. setupDisplay runs last, after
     * setContentView has inflated the views it looks up.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vodapay_cashout);
        mainLayout = findViewById(R.id.mainLayout);

        mContext = this;
        generalData = new GeneralData(this);
        keystore = getKeystore();

        callingApp = getCallingApp();

        cashoutsDone = new SparseArray();

        paymentsToolbarBalanceIntentFilter = new IntentFilter();
        paymentsToolbarBalanceIntentFilter.addAction("za.co.rallator.payments.balance");

        setSharedPrefsForContext(mContext);

        // start the toolbar balance updater service
        if (!isBalanceUpdaterServiceRunning()) {
            startService(new Intent(mContext, PaymentsToolbarBalanceUpdaterService.class));
        }

        setupDisplay();
    }

    /**
     * Reads the balance from the "PaymentsBalance" extra, defaulting to -1.00 when absent, and
     * updates the label only for values above -1.00. For example, 1234.5 formats to "1234.50", or
     * "1234,50" in a comma-decimal locale, which the replace turns back into "1234.50", so the
     * label shows "R1234.50". A missing extra leaves the label unchanged.
     */
    private BroadcastReceiver paymentsToolbarBalanceUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            double paymentsToolbarBalanceDouble = intent.getDoubleExtra("PaymentsBalance", -1.00);
            String paymentsToolbarBalanceString = String.format("%.2f", (double) paymentsToolbarBalanceDouble).replace(",", ".");

            if (paymentsToolbarBalanceDouble > -1.00) {
                tvBalanceText.setText("R" + paymentsToolbarBalanceString);
            }
        }
    };

    /**
     * Back first runs closeApp, which sets the result and finishes, and the key is then still
     * passed to the superclass handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeApp();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        // The exception is swallowed because unregisterReceiver throws IllegalArgumentException
        // when the receiver is not currently registered. A pause without a matching registration
        // therefore cannot crash the activity.
        try {
            unregisterReceiver(paymentsToolbarBalanceUpdateReceiver);
        } catch (Exception e) {

        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // On API 26 and later the receiver is registered through ContextCompat as not exported, so
        // broadcasts from other apps are not delivered to it. Older versions use the plain
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.registerReceiver(this, paymentsToolbarBalanceUpdateReceiver, paymentsToolbarBalanceIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(paymentsToolbarBalanceUpdateReceiver, paymentsToolbarBalanceIntentFilter);
        }

        setupToolbarAndNavigation();

        super.onResume();
    }

    /**
     * Re-enables only the voucher field and keeps its text and the cell number. The operator can
     * correct the voucher number without re-entering anything else and press Check again.
     */
    public void displayDialogForInvalidVoucher(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // enable voucher number
                etVoucherNumber.setEnabled(true);
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * There is no cancel path. OK always starts doCashoutReversal, which sends the current
     * cashoutResponse to the reversal call.
     */
    public void displayDialogForReversal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("A Cash-Out Reversal requires a PIN reset by the person the voucher was purchased from").setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                new doCashoutReversal().execute();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * YES is the neutral button and runs doCashoutConfirm; NO is the positive button and routes to
     * the reversal dialog. Either way the authorization response stored by doCashoutTask is what
     * gets sent next.
     */
    public void displayConfirmCashout(final VodapayVoucherInfo voucherInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Are you sure you are able to pay the customer " + voucherInfo.getDisplayAmount() + "?" + "\nA successful transaction cannot be reversed.").setNeutralButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                new doCashoutConfirm().execute();
            }
        }).setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                displayDialogForReversal();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A responseCode of -2 keeps the current voucher and reopens the PIN prompt with the
     * activity's voucherInfo. Any other value, such as the -1 used for connection failures or a
     * redemption code from doCashoutTask, resets the screen. For example, a redemption reply with
     * code -2 lands here and lets the operator try another PIN.
     */
    public void displayDialogAndResetDisplay(String message, final int responseCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (responseCode != -2) {
                    // reset display
                    resetDisplay();
                } else {
                    // allow alternate pin entry
                    promptPinAndRedeem(VodapayActivity.this.voucherInfo);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * YES (neutral) moves on to the PIN prompt for this voucher; NO (positive) resets the entry
     * screen.
     */
    public void displayDoCashoutDialog(final VodapayVoucherInfo voucherInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Voucher is redeemable - Continue to Cash out " + voucherInfo.getDisplayAmount() + "?").setNeutralButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // prompt for pin and redeem
                promptPinAndRedeem(voucherInfo);
            }
        }).setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // reset display
                resetDisplay();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown after a cash-out is recorded. YES (neutral) starts another entry on the same activity,
     * keeping cashoutsDone; NO (positive) runs closeApp, which returns everything recorded so far.
     */
    public void displayFinalizedCashoutDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message).setNeutralButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // reset display
                resetDisplay();
            }
        }).setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // close activity
                closeApp();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The snackbar stays up until its OK is pressed. voucherInfo is used only by
     * ACTION_REDEEM_VOUCHER, and callers pass null for the focus actions.
     */
    public void showActionSnackBar(String message, final int actionType, final VodapayVoucherInfo voucherInfo) {

        Snackbar bar = Snackbar.make(mainLayout, message, BaseTransientBottomBar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (actionType) {

                    case ACTION_REDEEM_VOUCHER:
                        promptPinAndRedeem(voucherInfo);
                        break;

                    case ACTION_FOCUS_VOUCHER:
                        // enable vouchernumber and reset display
                        etVoucherNumber.setEnabled(true);
                        etVoucherNumber.setText("");
                        etVoucherNumber.requestFocus();
                        break;

                    case ACTION_FOCUS_CELLNUMBER:
                        // enable cell number and reset input
                        etCustomerMsisdn.setEnabled(true);
                        etCustomerMsisdn.setText("");
                        etCustomerMsisdn.requestFocus();
                        break;
                }
            }
        });

        View snackbarView = bar.getView();

        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        // The text and action views are looked up by ids from the za.co.rallator.renvivo R class.
        // Both views are then shrunk to 12 sp, upper-cased and bolded, and the action is tinted
        // titleTextColor.
        TextView snackbarTextView = snackbarView.findViewById(za.co.rallator.renvivo.R.id.snackbar_text);
        snackbarTextView.setTextSize(12.0f);
        snackbarTextView.setAllCaps(true);
        snackbarTextView.setTypeface(null, Typeface.BOLD);
        TextView actionTextView = snackbarView.findViewById(za.co.rallator.renvivo.R.id.snackbar_action);
        actionTextView.setTextSize(12.0f);
        actionTextView.setAllCaps(true);
        actionTextView.setTypeface(null, Typeface.BOLD);
        int color = getResources().getColor(R.color.titleTextColor);
        actionTextView.setTextColor(color);

        bar.show();
    }

    /**
     * Only length is checked: 13 characters fail and 14 or more pass. The empty string signals
     * success to the caller.
     */
    private String validateVoucherNumber(String input) {

        if (input.length() < 14) {
            return "Voucher incorrect, please re-enter";
        }

        return "";
    }

    /**
     * An empty cell number is accepted, because the field is optional. Any other value must pass
     * PaymentStringUtils.validateMsisdn.
     */
    private String validateCellPhoneNumber(String input) {

        if (input.length() > 0) {
            if (!PaymentStringUtils.validateMsisdn(input)) {
                return "Cell No incorrect, please re-enter";
            }
        }

        return "";
    }

    /**
     * Fewer than six characters fails. The PIN input's LengthFilter caps entry at six, so from the
     * prompt only exactly six characters pass.
     */
    private String validatePin(String input) {

        if (input.length() < 6) {
            return "Pin incorrect, please re-enter";
        }

        return "";
    }

    /**
     * The final voucher status code picks the branch. Codes -1, 0 and 1 ask whether to retry: YES
     * runs doCashoutConfirm again and NO goes to the reversal dialog. Any other code finalizes the
     * cash-out: 2 records DECLINED, 4 or 5 record REVERSED, and other codes record an empty
     * status. In every case the text comes from VodapayStatusCodes. For example, code 2 increments
     * the transaction id, stores the voucher under its id and offers another cash-out.
     */
    public void processUnsuccessfulCashout(VodapayCashoutResponse response) {
        String message = "";
        int responseCode = -1;

        // process the error like confirm cashout
        responseCode = response.getFinalVoucherStatusCode();
        message = VodapayStatusCodes.getStatusForCode(response.getFinalVoucherStatusCode());
        if (responseCode == -1 || responseCode == 0 || responseCode == 1) {
            message = "Current Cash-Out status is - " + message + "\nRetry the Cash-Out?";

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(message).setNeutralButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    new doCashoutConfirm().execute();
                }
            }).setPositiveButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    displayDialogForReversal();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {

            // finalize the purchase
            incrementCashoutTransactionId(voucherInfo, mContext);

            String performStatus = "";
            if (responseCode == 2) {
                performStatus = TransactionStatus.DECLINED.getCode();
            }

            if (responseCode == 4 || responseCode == 5) {
                performStatus = TransactionStatus.REVERSED.getCode();
            }

            // This uses the cashoutResponse field rather than the parameter. Both callers pass
            // getCashoutResponse, so they are the same object.
            cashoutResponse.setFinalVoucherStatus(performStatus);
            voucherInfo.setCashoutResponse(cashoutResponse);

            List<VodapayVoucherInfo> cashoutsDoneList = new ArrayList<VodapayVoucherInfo>();
            cashoutsDoneList.add(voucherInfo);
            cashoutsDone.put(voucherInfo.getRenvivoCashoutTransactionId(), cashoutsDoneList);

            message = "Cash-Out" + message + "\nProcess another?";
            displayFinalizedCashoutDialog(message);
        }

    }

    /**
     * cashoutsDone is wrapped in a Bundle under "cashoutsDoneKey" and placed in the result intent
     * under "cashoutsDone" with RESULT_OK. If building that throws, the result is RESULT_CANCELED
     * with an empty intent, and the activity finishes either way.
     */
    private void closeApp() {
        Intent resultIntent = new Intent();

        try {
            Bundle outBundle = new Bundle();
            outBundle.putSparseParcelableArray("cashoutsDoneKey", cashoutsDone);
            resultIntent.putExtra("cashoutsDone", outBundle);
            setResult(Activity.RESULT_OK, resultIntent);
        } catch (Exception ex) {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }

        finish();
    }

    /**
     * Shows a password-style input capped at six characters. Redeem stores the PIN on voucherInfo
     * before validating it. If the PIN is valid, it stamps the current cell-number text,
     * GeneralData's last cash-out transaction id and the current time in milliseconds, then starts
     * doCashoutTask. If not, a snackbar's OK reopens this prompt for the same voucher. Cancel
     * resets the screen.
     */
    private void promptPinAndRedeem(final VodapayVoucherInfo voucherInfo) {

        final String[] dialogItems = {"Enter voucher pin"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.select_dialog_singlechoice, android.R.id.text1, dialogItems);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final EditText input = new EditText(this);
        View view = View.inflate(mContext, R.layout.alertdialog_custom_title, null);
        final TextView tvTitle = view.findViewById(R.id.alertTitle);
        tvTitle.setText("Redeem Voucher");
        builder.setCustomTitle(view);

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setText("");
        input.setVisibility(View.VISIBLE);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        input.setHint("Enter voucher pin");
        builder.setView(input);
        builder.setCancelable(false);

        builder.setNeutralButton("Redeem", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // check validity of pin
                String voucherPin = input.getText().toString();
                String message = checkPin(VodapayActivity.this, voucherPin);
                voucherInfo.setVoucherPin(voucherPin);

                if (message.equalsIgnoreCase("")) {

                    // set cellphone number
                    String customerMsisdn = etCustomerMsisdn.getText().toString();
                    voucherInfo.setCustomerMsisdn(customerMsisdn);

                    // set the cashout transaction id
                    int lastCashoutTransactionId = generalData.getLastCashoutTransactionId();
                    voucherInfo.setRenvivoCashoutTransactionId(lastCashoutTransactionId);

                    // set cashout date
                    long voucherCashoutDate = System.currentTimeMillis();
                    voucherInfo.setVoucherCashoutDate(voucherCashoutDate);

                    new doCashoutTask().execute();
                } else {
                    showActionSnackBar(message, ACTION_REDEEM_VOUCHER, voucherInfo);
                }
            }
        });

        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetDisplay();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // Button sizes are set in the show listener because AlertDialog.getButton returns null
        // until the dialog has been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(12.0f);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(12.0f);
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(12.0f);
            }
        });

        alertDialog.show();

    }

    /**
     * Only the inputs and the Check listener are reset; the voucher, responses and recorded
     * cash-outs are left as they are.
     */
    private void resetDisplay() {
        setupDisplay();
    }

    /**
     * These accessors ignore their VodapayActivity argument and always read or write this
     * instance's fields. The nested tasks use them for every shared value.
     */
    private KeyStore getKeystore(VodapayActivity vodapayActivity) {
        return keystore;
    }

    private String getVoucherNo(VodapayActivity vodapayActivity) {
        return voucherNo;
    }

    private String getCellPhoneNumber(VodapayActivity vodapayActivity) {
        return cellPhoneNumber;
    }

    private ProgressDialog getProgressDialog() {
        return pd;
    }

    private void setProgressDialog(VodapayActivity vodapayActivity, ProgressDialog show) {
        pd = show;
    }

    private Context getHostContext(VodapayActivity vodapayActivity) {
        return mContext;
    }

    private AuthResponse getAuthResponse(VodapayActivity vodapayActivity) {
        return authResponse;
    }

    private void setAuthResponse(VodapayActivity vodapayActivity, AuthResponse response) {
        authResponse = response;
    }

    private VodapayCashoutResponse getCashoutResponse(VodapayActivity vodapayActivity) {
        return cashoutResponse;
    }

    private void setCashoutResponse(VodapayActivity vodapayActivity, VodapayCashoutResponse response) {
        cashoutResponse = response;
    }

    private SparseArray getCashoutsDone(VodapayActivity vodapayActivity) {
        return cashoutsDone;
    }

    private void setVoucherNo(VodapayActivity vodapayActivity, String voucherNumber) {
        voucherNo = voucherNumber;
    }

    private void setCellPhoneNumber(VodapayActivity vodapayActivity, String cellPhoneNumber) {
        this.cellPhoneNumber = cellPhoneNumber;
    }

    private String checkVoucherNumber(VodapayActivity vodapayActivity, String voucherNumber) {
        return validateVoucherNumber(voucherNumber);
    }

    private String checkCellPhoneNumber(VodapayActivity vodapayActivity, String cellPhoneNumber) {
        return validateCellPhoneNumber(cellPhoneNumber);
    }

    /**
     * Static, so it validates through the activity it is given rather than through an enclosing
     * instance.
     */
    private static String checkPin(VodapayActivity vodapayActivity, String pin) {
        return vodapayActivity.validatePin(pin);
    }

    /**
     * Pre-execute shows progress and clears the auth response. In the background, after a 500 ms
     * pause, it flushes tokens, authenticates, sets the bearer token and sends the current
     * cashoutResponse to the reversal call. Post-execute records the voucher as REVERSED on status
     * 4 or 5. Any other status goes through processUnsuccessfulCashout, and a null response is
     * reported as a connection failure.
     */
    public class doCashoutReversal extends AsyncTask<Void, Void, Void> {
        public void onPreExecute() {
            ProgressDialog pd = ProgressDialog.show(getHostContext(VodapayActivity.this), "", "Processing Cash-Out Reversal", false, false);
            setProgressDialog(VodapayActivity.this, pd);
            getProgressDialog().show();

            // clear the activity global vars
            setAuthResponse(VodapayActivity.this, null);

        }

        @Override
        public Void doInBackground(Void... arg0) {

            try {
                Thread.sleep(500);
                doReversal();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        private void doReversal() {
            if (isNetworkAvailable() == true) {

                setAuthResponse(VodapayActivity.this, new AuthResponse());
                try {

                    // clear all bearer tokens
                    int numTokens = PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).flushVodapayBearerTokens();

                    // Authentication and the request happen only when the flush reports more than
                    // zero tokens. With zero, authResponse stays the empty object and
                    // cashoutResponse keeps its earlier value, and that earlier value is what
                    // onPostExecute inspects.
                    if (numTokens > 0) {
                        setAuthResponse(VodapayActivity.this, PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).dealerVodapayAuthentication());
                        if (getAuthResponse(VodapayActivity.this).getAccessToken() != null) {
                            setBearerToken(getAuthResponse(VodapayActivity.this).getAccessToken());

                            // do the reversal of voucher
                            setCashoutResponse(VodapayActivity.this, PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).doVodapayReverseCashout(getCashoutResponse(VodapayActivity.this)));
                        }
                    }

                } catch (Exception e) {

                }

            }
        }

        public void onPostExecute(Void aVoid) {
            VodapayActivity.this.getProgressDialog().dismiss();

            // show the reversal result
            if (getCashoutResponse(VodapayActivity.this) != null) {
                if (getCashoutResponse(VodapayActivity.this).getFinalVoucherStatusCode() == 4 || getCashoutResponse(VodapayActivity.this).getFinalVoucherStatusCode() == 5) {

                    // finalize the purchase
                    incrementCashoutTransactionId(voucherInfo, getHostContext(VodapayActivity.this));
                    getCashoutResponse(VodapayActivity.this).setFinalVoucherStatus(TransactionStatus.REVERSED.getCode());
                    voucherInfo.setCashoutResponse(getCashoutResponse(VodapayActivity.this));
                    // The voucher itself is stored under its transaction id, after the id counter
                    // is incremented.
                    VodapayActivity.this.getCashoutsDone(VodapayActivity.this).put(voucherInfo.getRenvivoCashoutTransactionId(), voucherInfo);

                    // display success
                    String successMessage = "Cash-Out Reversal successful";
                    String message = successMessage + "\nProcess another?";
                    displayFinalizedCashoutDialog(message);
                } else {
                    processUnsuccessfulCashout(getCashoutResponse(VodapayActivity.this));
                }
            } else {
                displayDialogAndResetDisplay("Cash-Out Reversal failed - check your internet connection and try again", -1);
            }
        }
    }

    /**
     * Sends the stored authorization response to the confirm call using the same flush,
     * authenticate and bearer-token sequence. Unlike the authorize task it does not null
     * cashoutResponse first, so when no reply replaces it, onPostExecute evaluates the response
     * left by the previous step.
     */
    public class doCashoutConfirm extends AsyncTask<Void, Void, Void> {
        public void onPreExecute() {
            ProgressDialog pd = ProgressDialog.show(getHostContext(VodapayActivity.this), "", "Confirming Cash-Out", false, false);
            setProgressDialog(VodapayActivity.this, pd);
            getProgressDialog().show();

            // clear the activity global vars
            setAuthResponse(VodapayActivity.this, null);

        }

        @Override
        public Void doInBackground(Void... arg0) {

            try {
                Thread.sleep(500);
                doCashout();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        private void doCashout() {
            if (isNetworkAvailable() == true) {

                setAuthResponse(VodapayActivity.this, new AuthResponse());
                try {

                    // clear all bearer tokens
                    int numTokens = PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).flushVodapayBearerTokens();

                    if (numTokens > 0) {
                        setAuthResponse(VodapayActivity.this, PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).dealerVodapayAuthentication());
                        if (getAuthResponse(VodapayActivity.this).getAccessToken() != null) {
                            setBearerToken(getAuthResponse(VodapayActivity.this).getAccessToken());

                            // do the confirm voucher
                            setCashoutResponse(VodapayActivity.this, PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).doVodapayConfirmCashout(getCashoutResponse(VodapayActivity.this)));
                        }
                    }
                } catch (Exception e) {

                }

            }
        }

        public void onPostExecute(Void aVoid) {
            ProgressDialog pd = VodapayActivity.this.getProgressDialog();
            pd.dismiss();

            // display the success result
            if (getCashoutResponse(VodapayActivity.this) != null) {
                // Status 3 is treated as success and recorded as PERFORM_SUCCESS. Any other status
                // is handed to processUnsuccessfulCashout, which offers a retry or reversal, or
                // finalizes the cash-out.
                if (getCashoutResponse(VodapayActivity.this).getFinalVoucherStatusCode() == 3) {

                    // finalize the purchase
                    incrementCashoutTransactionId(voucherInfo, getHostContext(VodapayActivity.this));
                    getCashoutResponse(VodapayActivity.this).setFinalVoucherStatus(TransactionStatus.PERFORM_SUCCESS.getCode());
                    voucherInfo.setCashoutResponse(getCashoutResponse(VodapayActivity.this));
                    VodapayActivity.this.getCashoutsDone(VodapayActivity.this).put(voucherInfo.getRenvivoCashoutTransactionId(), voucherInfo);

                    // display success
                    String successMessage = "Cash-Out successful";
                    String message = successMessage + "\nProcess another?";
                    displayFinalizedCashoutDialog(message);
                } else {
                    processUnsuccessfulCashout(getCashoutResponse(VodapayActivity.this));
                }
            } else {
                displayDialogAndResetDisplay("Cash-Out failed - check your internet connection and try again", -1);
            }
        }
    }

    /**
     * Authorizes the cash-out for the PIN-stamped voucherInfo. It clears both the auth and
     * cash-out responses first, so a null response at onPostExecute means no request completed,
     * which is shown as a connection failure with code -1.
     */
    public class doCashoutTask extends AsyncTask<Void, Void, Void> {
        public void onPreExecute() {
            ProgressDialog pd = ProgressDialog.show(getHostContext(VodapayActivity.this), "", "Authorizing Cash-Out", false, false);
            setProgressDialog(VodapayActivity.this, pd);
            getProgressDialog().show();

            // clear the activity global vars
            setAuthResponse(VodapayActivity.this, null);
            setCashoutResponse(VodapayActivity.this, null);

        }

        @Override
        public Void doInBackground(Void... arg0) {

            try {
                Thread.sleep(500);
                doCashoutAuthorize();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        private void doCashoutAuthorize() {
            if (isNetworkAvailable() == true) {

                setAuthResponse(VodapayActivity.this, new AuthResponse());
                try {

                    // clear all bearer tokens
                    int numTokens = PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).flushVodapayBearerTokens();

                    if (numTokens > 0) {
                        setAuthResponse(VodapayActivity.this, PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).dealerVodapayAuthentication());
                        if (getAuthResponse(VodapayActivity.this).getAccessToken() != null) {
                            setBearerToken(getAuthResponse(VodapayActivity.this).getAccessToken());

                            // do the cashout
                            setCashoutResponse(VodapayActivity.this, new VodapayCashoutResponse());
                            setCashoutResponse(VodapayActivity.this, PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).doVodapayCashout(voucherInfo));
                        }
                    }
                } catch (Exception e) {

                }

            }
        }

        public void onPostExecute(Void aVoid) {
            ProgressDialog pd = VodapayActivity.this.getProgressDialog();
            pd.dismiss();

            // present the authorized code for confirm
            if (getCashoutResponse(VodapayActivity.this) != null) {
                // Code 0 with a redemption status of "Successful" (any case) moves on to the
                // operator's confirmation. Code 0 with any other status is marked PERFORM_FAILURE
                // and shown with the reply's error message. Either way the raw code is forwarded,
                // which decides whether the PIN prompt reopens.
                if (getCashoutResponse(VodapayActivity.this).getRedemptionResponseCode() == 0) {

                    if (getCashoutResponse(VodapayActivity.this).getRedemptionStatus().equalsIgnoreCase("Successful")) {
                        // prompt operator to confirm
                        displayConfirmCashout(voucherInfo);
                    } else {
                        getCashoutResponse(VodapayActivity.this).setRedemptionStatus(TransactionStatus.PERFORM_FAILURE.getCode());
                        String message = getCashoutResponse(VodapayActivity.this).getRedemptionErrorMessage();
                        displayDialogAndResetDisplay("Cash-Out not authorized: " + message, getCashoutResponse(VodapayActivity.this).getRedemptionResponseCode());
                    }
                } else {
                    // Code 1 stands for any error object, so its own message is shown.
                    int redemptionCode = getCashoutResponse(VodapayActivity.this).getRedemptionResponseCode();
                    String error = redemptionCode == 1 ? getCashoutResponse(VodapayActivity.this).getRedemptionErrorMessage() : VodapayCOResponseCodes.getMessageForCode(redemptionCode);
                    getCashoutResponse(VodapayActivity.this).setRedemptionStatus(TransactionStatus.SUBMITTED_ERROR.getCode());
                    // The raw redemption code is forwarded, so -2 reopens the PIN prompt with the
                    // same voucher and every other code resets the screen after the message.
                    displayDialogAndResetDisplay("Cash-Out not authorized: " + error, getCashoutResponse(VodapayActivity.this).getRedemptionResponseCode());
                }
            } else {
                displayDialogAndResetDisplay("Cash-Out failed - check your internet connection and try again", -1);
            }
        }
    }

    /**
     * Looks up the entered voucher. The auth response and voucherInfo are both nulled first, so
     * onPostExecute can separate three cases. A null auth response means the network check failed.
     * A null voucher means no lookup completed, for example because the flush returned zero
     * tokens. A returned voucher has its responseCode and status examined.
     */
    public class getVoucherStatusTask extends AsyncTask<Void, Void, Void> {
        public void onPreExecute() {
            ProgressDialog pd = ProgressDialog.show(getHostContext(VodapayActivity.this), "", "Checking voucher status", false, false);
            setProgressDialog(VodapayActivity.this, pd);
            getProgressDialog().show();

            // clear the activity global vars
            setAuthResponse(VodapayActivity.this, null);
            voucherInfo = null;

        }

        @Override
        public Void doInBackground(Void... arg0) {

            try {
                Thread.sleep(500);
                doAuthorizationRequest();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        private void doAuthorizationRequest() {
            if (isNetworkAvailable() == true) {

                setAuthResponse(VodapayActivity.this, new AuthResponse());
                try {

                    // clear all bearer tokens
                    int numTokens = PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).flushVodapayBearerTokens();

                    if (numTokens > 0) {
                        setAuthResponse(VodapayActivity.this, PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).dealerVodapayAuthentication());
                        if (getAuthResponse(VodapayActivity.this).getAccessToken() != null) {

                            // clear the voucher info
                            voucherInfo = new VodapayVoucherInfo();
                            setBearerToken(getAuthResponse(VodapayActivity.this).getAccessToken());

                            // get the voucher info
                            voucherInfo = PaymentsQuerier.returnQuerier(getHostContext(VodapayActivity.this), getKeystore(VodapayActivity.this)).getVodapayVoucherInfo(getVoucherNo(VodapayActivity.this));
                            // The number comes from the operator's input, so the later cash-out
                            // and error messages use exactly what was entered.
                            voucherInfo.setVoucherNumber(getVoucherNo(VodapayActivity.this));
                        }
                    }
                } catch (Exception e) {

                }

            }
        }

        public void onPostExecute(Void aVoid) {
            ProgressDialog pd = getProgressDialog();
            pd.dismiss();

            // confirm voucher is available
            if (getAuthResponse(VodapayActivity.this) != null) {
                if (voucherInfo != null) {

                    // if error then parse the error message
                    if (voucherInfo.getResponseCode() == 0) {
                        if (voucherInfo.getVoucherStatus().equals("UNREDEEMED")) {
                            displayDoCashoutDialog(voucherInfo);
                        } else {
                            String message = VodapayVIResponseCodes.getMessageForName(voucherInfo.getVoucherStatus());
                            if (!message.equalsIgnoreCase("")) {
                                displayDialogAndResetDisplay(message, voucherInfo.getResponseCode());
                            } else {
                                displayDialogAndResetDisplay("Voucher status check failed - please try again", voucherInfo.getResponseCode());
                            }
                        }
                    } else {

                        // the error code must translate to the error message for voucherInfo
                        if (voucherInfo.getErrorType().equals("INVALID_REDEEM_REF") == true) {
                            displayDialogForInvalidVoucher("The voucher does not exist - check that you've entered the number correctly and retry");
                        } else {
                            displayDialogAndResetDisplay("Voucher status check failed for " + getVoucherNo(VodapayActivity.this) + " - " + voucherInfo.getErrorMessage(), -1);
                        }
                    }
                } else {
                    displayDialogAndResetDisplay("Voucher status check failed,please try again", -1);
                }
            } else {
                displayDialogAndResetDisplay("Voucher status check failed - check your internet connection and try again", -1);
            }
        }
    }
}
