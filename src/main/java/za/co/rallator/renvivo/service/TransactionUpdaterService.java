/*
 * Runs a ServiceWorkerThread from the first start command. It mirrors that state in the
 * application's transactionUpdaterRunning flag, which is set on start and cleared on destroy so
 * other code can tell whether the updater is active. onCreate builds the thread, sets up fault
 * logging and takes the secondary repository, and the started flag turns repeated start commands
 * into no-ops.
 */
package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import util.AtomicHelper;

import app.data.DbColumns;
import app.data.RenvivoRepository;

import app.worker.ServiceWorkerThread;

import za.co.rallator.renvivo.RenvivoApplication;

/**
 * service that starts its worker thread once and flags the application while running
 */
public class TransactionUpdaterService extends Service implements DbColumns {

	public static final int defaultFlags = 0;
	public ServiceWorkerThread updateThread;
	public RenvivoApplication app;
	public final long updateInterval = 10;
	public boolean started = false;
	public RenvivoRepository database;

	@Override
	public final IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		updateThread = new ServiceWorkerThread(this);
		Log.d("TransactionUpdaterService", "onCreated");
		app = (RenvivoApplication) getApplication();
		AtomicHelper.setupFaultLogging(this, app.getFaultLoggingLocation());
		database = app.getSecondaryApi();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		started = false;
		updateThread = null;
		app.transactionUpdaterRunning = false;
		Log.d("TransactionUpdaterService", "onDestroyed");
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_STICKY lets the platform recreate the service after killing it, and the new
		// instance begins with started false, so it starts a fresh thread.
		if (!started) {
			started = true;
			updateThread.start();
			app.transactionUpdaterRunning = true;
			Log.d("TransactionUpdaterService", "onStarted");
		}
		return START_STICKY;
	}
}
