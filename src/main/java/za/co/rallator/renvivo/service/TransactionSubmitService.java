/*
 * Submits transactions through a SubmitThread that is given this service. The thread shares the
 * store, settings, poll interval and running flag. Results are reported in two broadcasts: a
 * status event carrying the transaction ID, and a readable success or failure message. Both go
 * only to receivers holding the SEND_STATUS_NOTIFICATIONS permission. The thread starts once per
 * service instance, and onDestroy interrupts it and clears the application's submit-running flag.
 */
package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.data.RenvivoRepository;
import app.util.PhoneNumberFormatter;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;

// Service that submits transactions and reports their results
public class TransactionSubmitService extends Service {

    static final String TAG = TransactionSubmitService.class.getSimpleName();

    boolean running = false;

    RenvivoRepository transactionStore;
    private SubmitThread submitThread;
    RenvivoRepository settings;
    RenvivoApplication app;
    /**
     * A delay in milliseconds, set here to 500.
     */
    int pollInterval = 500;

    // Notifies listeners of a status change and optionally flags the application
    void broadcastStatus(long transactionID, boolean flagUpdated) {
        Intent intent = new Intent("za.co.rallator.renvivo.NEW_STATUS");
        intent.putExtra("TransactionId", transactionID);
        sendBroadcast(intent, "za.co.rallator.renvivo.SEND_STATUS_NOTIFICATIONS");
        if (flagUpdated) {
            app.setTransactionsUpdated(true);
        }
    }

    // Broadcasts a readable summary of the recharge response; transfers show the amount, others the offering
    void broadcastResponse(Transaction transaction, RechargeRequestResponse response) {
        String currency;
        String value;
        // The description must be non-null, or equals throws NullPointerException; both branches
        // use the same currency tag.
        if (transaction.getDescription().equals("Transfer")) {
            currency = app.tag;
            value = transaction.getAmount();
        } else {
            currency = app.tag;
            value = transaction.getOffering();
        }
        String formatted = PhoneNumberFormatter.format(currency, value);
        // Any non-zero code counts as failure. Example: code 0 for a Transfer of "50" of product P
        // gives "Request to Transfer <formatted 50> P was SUCCESSFUL"; code 2 with message
        // "timeout" ends "was UNSUCCESSFUL - timeout".
        String result = response.getCode() != 0 ? "UNSUCCESSFUL - " + response.getMessage() : "SUCCESSFUL";
        String message = "Request to " + transaction.getDescription() + " " + formatted + " "
                + transaction.getProduct() + " was " + result;
        Log.i(TAG, "CreateToastFrom Transaction Response " + message + " " + transaction.getAmount()
                + transaction.getProduct());
        Intent intent = new Intent("za.co.rallator.renvivo.TRANSACTION_RESPONSE");
        intent.putExtra("Message", message);
        sendBroadcast(intent, "za.co.rallator.renvivo.SEND_STATUS_NOTIFICATIONS");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        submitThread = new SubmitThread(this);

        app = (RenvivoApplication) getApplication();
        transactionStore = app.getSecondaryApi();
        settings = app.getDefaultApi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        submitThread.interrupt();
        submitThread = null;
        app.setSubmitServiceRunning(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against a second Thread.start, which would throw IllegalThreadStateException.
        if (!running) {
            running = true;
            submitThread.start();
            app.setSubmitServiceRunning(true);
        }

        // The service is recreated after the system kills it.
        return START_STICKY;
    }
}
