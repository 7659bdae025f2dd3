/*
 * Shows one stored transaction's details and offers reset, cancel, status-query and print actions
 * depending on its status. onCreate reads the transaction id from the launching intent's
 * "Transaction" extra, binds the views and calls refreshDisplay. refreshDisplay reloads the record
 * from the repository and sets every field, button visibility and listener from the current
 * SubmissionStatus. Button presses either change the status and save it directly, or start a
 * TransactionTask with a mode number. A StatusUpdateReceiver is registered in onResume and
 * unregistered in onPause, so status broadcasts are handled only while the screen is in the
 * foreground.
 */
package za.co.rallator.renvivo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.StatusUpdateReceiver;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.ui.handlers.TransactionTask;

import app.data.RenvivoRepository;

import app.worker.BluetoothPrinter;

import app.model.LoginState;
import app.model.SubmissionStatus;

import app.util.ColourResolver;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;

public class IndividualTransactionActivity extends VoucherPrintActivity implements View.OnClickListener {

    public Long transactionId;
    public RenvivoRepository transactionRepository;
    public BluetoothPrinter printerManager;
    public StatusUpdateReceiver statusReceiver;

    public ArrayList menuItems;

    public TextView msisdnView;
    public TextView statusView;
    public TextView amountView;
    public TextView createdView;
    public TextView referenceView;
    public TextView networkView;
    public TextView additionalMessageView;
    public TextView discountView;
    public TextView costView;
    public Button resetButton;
    public Button expireButton;
    public Button queryButton;
    public Button printButton;
    public ProgressDialog progressDialog4;
    public ProgressDialog queryDialog;
    public ProgressDialog printDialog;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static final int NO_ID = 0;
    public TextView headerView4;
    public boolean loaded = false;
    public String statusErrorMessage = "Could not retrieve or read transaction status";
    public TextView deviceNoView;
    public TextView electricityPinsView;
    public TableRow deviceNoRow;
    public TableRow electricityPinsRow;
    public Transaction transaction = null;
    public RechargeRequestResponse rechargeResponse;
    public IndividualTransactionActivity self = null;
    /**
     * Returns true when the status is none of the six listed outcomes (PERFORM_SUCCESS,
     * PERFORM_FAILURE, SUBMITTED_ERROR, CANCELLED, EXPIRE, CAPTURED). For example, SUBMITTED
     * yields true and CANCELLED yields false. refreshDisplay shows and enables the query button
     * only when this returns true.
     */
    public static boolean isTerminal(SubmissionStatus status) {
        return !status.equals(SubmissionStatus.PERFORM_SUCCESS) &&
                !status.equals(SubmissionStatus.PERFORM_FAILURE) &&
                !status.equals(SubmissionStatus.SUBMITTED_ERROR) &&
                !status.equals(SubmissionStatus.CANCELLED) &&
                !status.equals(SubmissionStatus.EXPIRE) &&
                !status.equals(SubmissionStatus.CAPTURED)
                ;
    }

    /**
     * Because && binds tighter than ||, CAPTURED always allows a reset. Otherwise a reset needs
     * either EXPIRE or the additional-message view showing "Network Error", and the status must
     * not be REPLACED, RESUBMITTED or SUBMITTED. It reads the view's text, so refreshDisplay sets
     * that text before calling this.
     */
    public final boolean canReset(SubmissionStatus status) {
        return (
                status.equals(SubmissionStatus.EXPIRE) || additionalMessageView.getText().equals("Network Error")
                ) && !status.equals(SubmissionStatus.REPLACED) && !status.equals(SubmissionStatus.RESUBMITTED) && !status.equals(SubmissionStatus.SUBMITTED) || status.equals(SubmissionStatus.CAPTURED);
    }

    /**
     * Printing needs the application's usePrinter flag and a status other than CANCELLED, EXPIRE,
     * SUBMITTED or CAPTURED.
     */
    public final boolean canPrint(SubmissionStatus status) {
        return app.usePrinter && !status.equals(SubmissionStatus.CANCELLED) && !status.equals(SubmissionStatus.EXPIRE) && !status.equals(SubmissionStatus.SUBMITTED) && !status.equals(SubmissionStatus.CAPTURED);
    }

    @Override
    public final void onClick(View button) {
        if (button.getId() == R.id.resetButton) {
            Log.i("IndividualTransactionActivity", "Got message to reset " + transactionId);
            // A transaction whose error text reads "Network Error" is marked RESUBMITTED and saved
            // before the task is started with mode 2.
            if (additionalMessageView.getText().equals("Network Error")) {
                transaction.setStatus(SubmissionStatus.RESUBMITTED);
                transactionRepository.updateTransaction(transaction);
            }
            new TransactionTask(IndividualTransactionActivity.this, 2).execute();
        }
        else if (button.getId() == R.id.expireButton) {
            Log.i("IndividualTransactionActivity", "Got message to expire " + transactionId);
            // Cancelling is done locally: the status becomes CANCELLED, the row is saved and
            // refreshDisplay reloads it. That hides this button, since it is shown only for
            // CAPTURED or RESUBMITTED.
            transaction.setStatus(SubmissionStatus.CANCELLED);
            transactionRepository.updateTransaction(transaction);
            refreshDisplay();
        }
        else if(button.getId() == R.id.queryButton) {
            Log.i("IndividualTransactionActivity", "query button pressed");
            new TransactionTask(IndividualTransactionActivity.this, 1).execute();
        }

        else if(button.getId() == R.id.print) {
            new TransactionTask(IndividualTransactionActivity.this, 0).execute();
        }

    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();
        setContentView(R.layout.activity_individual_transaction);
        // self keeps this activity so that onResume can pass it as the context when registering
        // the receiver.
        self = this;
        transactionRepository = app.getSecondaryApi();

        setActionBarTitle("Transaction Detail");
        app = (RenvivoApplication) getApplication();
        menuItems = new ArrayList();
        // With a printer in use, the drawer gets the LOGGEDINWITHPRINTER menu and the Bluetooth
        // adapter is switched on if one exists but is disabled. Otherwise the plain LOGGEDIN menu
        // is used.
        if (app.usePrinter) {
            menuItems = this.getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
            printerManager = BluetoothPrinter.getInstance();
            if (printerManager.adapter != null && !printerManager.adapter.isEnabled()) {
                printerManager.adapter.enable();
            }
        }
        else {
            menuItems = this.getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
            if (printButton != null) {
                app.usePrinter = app.preferences.getBoolean("usePrinter", false);
                if (!app.usePrinter) {
                    printButton.setVisibility(View.GONE);
                }
            }
        }

        this.setupDrawer(menuItems);

        // A missing extra gives -1, and the repository lookup decides what happens next. A null
        // result makes refreshDisplay show a toast and return to the transaction list.
        long transId = (long) getIntent().getLongExtra("Transaction", -1);
        transactionId = transId;

        transaction = transactionRepository.getTransactionById(transactionId);

        msisdnView = (TextView) findViewById(R.id.transactionMsisdn);
        deviceNoView = (TextView) findViewById(R.id.transactionDeviceNo);
        amountView = (TextView) findViewById(R.id.transactionAmount);
        createdView = (TextView) findViewById(R.id.transactionCreated);
        referenceView = (TextView) findViewById(R.id.transactionRefNumber);
        networkView = (TextView) findViewById(R.id.transactionNetwork);
        statusView = (TextView) findViewById(R.id.transactionStatus);
        additionalMessageView = (TextView) findViewById(R.id.transactionAdditionalMessage);
        // The additional-message, device-number and electricity-PIN rows start hidden.
        // refreshDisplay makes them visible only for the matching status or product.
        additionalMessageView.setVisibility(View.GONE);
        discountView = (TextView) findViewById(R.id.transactionDiscount);
        costView = (TextView) findViewById(R.id.transactionCost);
        TableRow amountRow = (TableRow) findViewById(R.id.trTransactionAmount);
        TableRow discountRow = (TableRow) findViewById(R.id.trDiscount);
        deviceNoRow = (TableRow) findViewById(R.id.trTransactionDeviceNo);
        deviceNoRow.setVisibility(View.GONE);
        headerView4 = (TextView) findViewById(R.id.header);
        electricityPinsView = (TextView) findViewById(R.id.transactionElectricityPins);
        electricityPinsRow = (TableRow) findViewById(R.id.trElectricityPins);
        electricityPinsRow.setVisibility(View.GONE);
        resetButton = (Button) findViewById(R.id.resetButton);
        expireButton = (Button) findViewById(R.id.expireButton);
        queryButton = (Button) findViewById(R.id.queryButton);
        printButton = (Button) findViewById(R.id.print);
        refreshDisplay();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back explicitly starts TransactionsActivity and then still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, TransactionsActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // unregisterReceiver throws if the receiver is not registered. The exception is caught and
        // printed, so super.onPause is still reached.
        try{
            unregisterReceiver(statusReceiver);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        super.onPause();
    }

    //Receiver code
    @Override
    public final void onResume() {
        // A new receiver is created on every resume and registered as not exported, so other apps
        // cannot deliver the NEW_STATUS action to it.
        statusReceiver = new StatusUpdateReceiver(this, 4);
        IntentFilter genericReceiverFilter = new IntentFilter("za.co.rallator.renvivo.NEW_STATUS");
        ContextCompat.registerReceiver(self, statusReceiver, genericReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    public final void refreshDisplay() {
        // Reloads from the repository instead of using the cached field, so changes saved by
        // onClick are shown.
        transaction = transactionRepository.getTransactionById(transactionId);
        if (transaction != null) {
            // A description of "SELL", in any case, is shown as "Direct Recharge", and any other
            // description is shown as is. Electricity later overrides this header.
            String transactionDescription = (transaction.getDescription().equalsIgnoreCase("SELL")) ?
                    "Direct Recharge" : transaction.getDescription();
            headerView4.setText(transactionDescription);

            SubmissionStatus status = transaction.getStatus();
            statusView.setText(status.label);
            statusView.setTextColor(ColourResolver.resolve(status.colour));
            msisdnView.setText(transaction.getRecipient());

            // For electricity, the phone field shows the sender's number and the recipient goes in
            // the device-number row. The error message is used as the PIN text only when it
            // contains "Pin".
            if (transaction.getProduct().equalsIgnoreCase("Electricity")) {
                msisdnView.setText(transaction.getSendMsisdn());
                deviceNoRow.setVisibility(View.VISIBLE);
                deviceNoView.setText(transaction.getRecipient());
                electricityPinsRow.setVisibility(View.VISIBLE);
                if (transaction.getErrorMessage() != null && transaction.getErrorMessage().contains("Pin")) {
                    electricityPinsView.setText(transaction.getErrorMessage());
                }
                headerView4.setText("Electricity Recharge");
            }
            DecimalFormat formatter = new DecimalFormat("0.00");
            // A null amount counts as 0.00. An amount of 25 becomes app.tag followed by "25.00".
            // Commas are replaced with dots, so a locale that formats it as "25,00" still shows a
            // dot.
            Double amount = transaction.getAmount() == null ? 0.00 : Double.valueOf(transaction.getAmount());
            String amountText = (app.tag + formatter.format(amount)).replace(",", ".");
            amountView.setText(amountText);
            String discount = transaction.getDiscount() == null ? "" : transaction.getDiscount();
            // An empty or null discount shows "0.0%", and any other value gets a percent sign, so
            // "5" becomes "5%".
            discount = discount.equalsIgnoreCase("") ? "0.0%" : discount + "%";
            discountView.setText(discount);
            // A cost of 0.01 or less falls back to the already formatted amount text, so cost 0
            // with amount 25 shows the amount. Higher costs are formatted the same way as the
            // amount.
            String cost = transaction.getCost() <= .01 ? amountText : app.tag + formatter.format(transaction.getCost());
            cost = cost.replace(",", ".");// always show a dot as the decimal separator
            costView.setText(cost);
            createdView.setText(dateFormat.format(transaction.getCreatedAt()));
            // A null reference is shown as "0".
            String referenceString = transaction.getReference() == null ? "0" : transaction.getReference();
            referenceView.setText(referenceString);
            networkView.setText(transaction.getNetwork());
            String errorMessage = transaction.getErrorMessage() == null ? "" : transaction.getErrorMessage();
            // This exact message triggers a toast and logout, and the rest of the screen is still
            // filled in afterwards.
            if (errorMessage.equals("Unauthorised to perform action!")) {
                this.showToast("You are being logged out because your pin has changed. Login and enter your new pin to continue.");
                this.logout();
            }
            additionalMessageView.setText(errorMessage);

            // The error text is visible only for SUBMITTED_ERROR and PERFORM_FAILURE.
            if (status.equals(SubmissionStatus.SUBMITTED_ERROR) || status.equals(SubmissionStatus.PERFORM_FAILURE)) {
                additionalMessageView.setVisibility(View.VISIBLE);
            }
            else {
                additionalMessageView.setVisibility(View.GONE);
            }

            // Each button is hidden and disabled from the same predicate, and this activity is set
            // as its listener on every refresh.
            if (!canReset(status)) {
                resetButton.setVisibility(View.GONE);
            } else {
                resetButton.setVisibility(View.VISIBLE);
            }
            resetButton.setEnabled(canReset(status));
            resetButton.setOnClickListener(this);

            // The cancel button appears only for CAPTURED or RESUBMITTED.
            if (status.equals(SubmissionStatus.CAPTURED) || status.equals(SubmissionStatus.RESUBMITTED)) {
                expireButton.setVisibility(View.VISIBLE);
            } else {
                expireButton.setVisibility(View.GONE);
            }
            expireButton.setEnabled(status.equals(SubmissionStatus.CAPTURED) || status.equals(SubmissionStatus.RESUBMITTED));
            expireButton.setOnClickListener(this);

            if (!isTerminal(status)) {
                queryButton.setVisibility(View.GONE);
            } else {
                queryButton.setVisibility(View.VISIBLE);
            }
            queryButton.setEnabled(isTerminal(status));
            queryButton.setOnClickListener(this);

            if (!canPrint(status)) {
                printButton.setVisibility(View.GONE);
            } else {
                printButton.setVisibility(View.VISIBLE);
            }
            printButton.setEnabled(canPrint(status));
            printButton.setOnClickListener(this);
        } else {
            // When no record is found, the fields are left unset and the transaction list is
            // opened instead.
            showToast("Could not display transaction detail");
            Intent intent = new Intent(this, TransactionsActivity.class);
            startActivity(intent);
        }
    }
}
