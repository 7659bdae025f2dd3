/*
 * Receives a list of transaction IDs from the intent that starts it and runs a ScheduleThread
 * bound to this service. The thread shares the service's running flag, ID list, poll interval and
 * repositories. The thread starts only once, and only the first start's intent can supply the IDs.
 * broadcastStatus announces a transaction's new status and can also flag the application as
 * updated.
 */
package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import app.data.RenvivoRepository;

import za.co.rallator.renvivo.RenvivoApplication;

// Service that schedules the submission of a list of transactions
public class TransactionSubmitScheduleService extends Service {

    static final String TAG = TransactionSubmitScheduleService.class.getSimpleName();

    RenvivoRepository transactionStore;
    /**
     * The default repository serves as settings, while transactions come from the secondary one.
     */
    RenvivoRepository settings;
    RenvivoApplication app;

    boolean running = false;

    private ScheduleThread scheduleThread;
    private long lastRun = 0L;

    int pollInterval = 500;

    /**
     * Starts empty, so a start with a null intent leaves no IDs to schedule.
     */
    List<Long> transactionIds = new ArrayList<>();

    // Notifies listeners of a status change and optionally flags the application
    void broadcastStatus(long transactionID, boolean flagUpdated) {
        Intent intent = new Intent("za.co.rallator.renvivo.NEW_STATUS");
        intent.putExtra("TransactionId", transactionID);
        sendBroadcast(intent, "za.co.rallator.renvivo.SEND_STATUS_NOTIFICATIONS");
        // Passing false only broadcasts; true also sets the application-wide updated flag.
        if (flagUpdated) {
            app.setTransactionsUpdated(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        scheduleThread = new ScheduleThread(this);

        app = (RenvivoApplication) getApplication();
        transactionStore = app.getSecondaryApi();
        settings = app.getDefaultApi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        scheduleThread.interrupt();
        scheduleThread = null;
        app.setScheduleServiceRunning(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts skip this block entirely, so their intents' ID lists are ignored.
        if (!running) {
            running = true;
            scheduleThread.start();
            app.setScheduleServiceRunning(true);
            // After a sticky restart the system may pass a null intent, which keeps the previous
            // list.
            if (intent != null) {
                // The extra must hold an ArrayList of Long, or the cast throws ClassCastException.
                transactionIds = (ArrayList<Long>) intent.getSerializableExtra("transactionIds");
            }
        }

        return START_STICKY;
    }
}
