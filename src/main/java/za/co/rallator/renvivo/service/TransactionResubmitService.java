/*
 * Re-queues failed transactions and marks stale ones expired. For each affected transaction the
 * change is saved to the repository, then a per-transaction status broadcast is sent, plus a
 * readable message unless the transaction is a bulk voucher. onCreate builds the worker thread,
 * reads the resubmit interval, takes the secondary repository as the store and schedules an alarm.
 * onStartCommand starts the thread at most once, guarded by running, and onDestroy clears running,
 * interrupts and drops the thread and clears the application's running flag. Both broadcasts reach
 * only receivers holding the SEND_STATUS_NOTIFICATIONS permission.
 */
package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import app.data.RenvivoRepository;
import app.model.SubmissionStatus;
import app.util.PhoneNumberFormatter;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.scheduling.AlarmScheduler;

// Service that resubmits unsuccessful transactions and expires stale ones
public class TransactionResubmitService extends Service {

    static final String TAG = TransactionResubmitService.class.getSimpleName();

    boolean running = false;
    /**
     * The default of 300 × 1000 = 300000 ms is replaced in onCreate by the configured interval.
     */
    long intervalMillis = 300 * 1000L; // Interval in millisecond between attampts to re-publish e.g 5 minutes

    RenvivoRepository transactionStore;
    private ResubmitThread resubmitThread;
    RenvivoApplication app;

    /**
     * Carries only the transaction ID, so a listener must look the transaction up to learn its new
     * status.
     */
    private void broadcastStatus(long transactionID) {
        Intent intent = new Intent("za.co.rallator.renvivo.NEW_STATUS");
        intent.putExtra("TransactionId", transactionID);
        sendBroadcast(intent, "za.co.rallator.renvivo.SEND_STATUS_NOTIFICATIONS");
    }

    /**
     * The message is logged and broadcast; callers build it from description, formatted amount and
     * product.
     */
    private void broadcastMessage(String message) {
        Log.i(TAG, message);
        Intent intent = new Intent("za.co.rallator.renvivo.TRANSACTION_RESPONSE");
        intent.putExtra("Message", message);
        sendBroadcast(intent, "za.co.rallator.renvivo.SEND_STATUS_NOTIFICATIONS");
    }

    // Marks transactions older than the configured expiry period as expired (0 disables expiry)
    void expireTransactions() {
        // The setting must be a numeric string, or parseLong throws NumberFormatException.
        Long expiryMinutes = Long.parseLong(app.getTransactionExpiryMinutes());
        if (expiryMinutes.longValue() != 0L) {
            // Example: a 30-minute expiry at time T gives a cutoff of T − 30 × 60 × 1000 = T −
            // 1800000 ms, which is handed to the repository query.
            long expiryTime = System.currentTimeMillis() - expiryMinutes * 60L * 1000L;
            List<Transaction> expired = transactionStore.getTransactionsToExpire(expiryTime);
            Log.d(TAG, "Transactions to be expired found " + expired.size());
            for (Transaction transaction : expired) {
                Log.d(TAG, "Expiring " + transaction.getTransactionId());
                transaction.setStatus(SubmissionStatus.EXPIRE);
                // The status is saved before broadcasting, so a listener that reloads the
                // transaction by ID sees EXPIRE.
                transactionStore.updateTransaction(transaction);
                // Bulk vouchers get no message but still get the status broadcast below.
                if (!transaction.isBulkVoucher()) {
                    broadcastMessage("Request to " + transaction.getDescription() + " "
                            + PhoneNumberFormatter.format(app.tag, transaction.getAmount()) + " "
                            + transaction.getProduct() + " Expired");
                }
                broadcastStatus(transaction.getTransactionId());
            }
        }
    }

    /**
     * Changes only the stored status to RESUBMITTED for every transaction the store returns,
     * saving each and broadcasting its ID.
     */
    void resubmitTransactions() {
        for (Transaction transaction : transactionStore.getTransactionsToResubmit()) {
            Log.d(TAG, "Running Transaction resubmission service for " + transaction.getTransactionId());
            if (!transaction.isBulkVoucher()) {
                broadcastMessage("Resubmitting " + transaction.getDescription() + " "
                        + PhoneNumberFormatter.format(app.tag, transaction.getAmount()) + " "
                        + transaction.getProduct() + " which was previously unsuccesful");
            }
            transaction.setStatus(SubmissionStatus.RESUBMITTED);
            transactionStore.updateTransaction(transaction);
            broadcastStatus(transaction.getTransactionId());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        resubmitThread = new ResubmitThread(this);

        app = (RenvivoApplication) getApplication();

        // The setting is in minutes; for example "5" gives 5 × 60 × 1000 = 300000 ms. A
        // non-numeric value throws NumberFormatException.
        intervalMillis = (long) (Long.parseLong(app.getResubmitIntervalMinutes()) * 60 * 1000);

        transactionStore = app.getSecondaryApi();
        AlarmScheduler.schedule(this, app.getSchedule());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        resubmitThread.interrupt();
        resubmitThread = null;
        app.setResubmitServiceRunning(false);

        Log.d(TAG, "onDestroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can be called many times, and starting a Thread twice throws
        // IllegalThreadStateException, so only the first call starts it.
        if (!running) {
            running = true;
            resubmitThread.start();
            app.setResubmitServiceRunning(true);
            Log.d(TAG, "onStarted");
        }

        // START_STICKY has the system recreate the service after it is killed.
        return START_STICKY;
    }
}
