/*
 * Runs a ServiceWorkerThread from the first start command until the service is destroyed. onCreate
 * builds the thread, takes the default repository from the application and sets up fault logging.
 * onStartCommand starts the thread only while started is false, because a Thread can be started
 * only once. It returns START_STICKY so the platform recreates the service after killing it.
 */
package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import util.AtomicHelper;

import app.data.RenvivoRepository;

import app.worker.ServiceWorkerThread;

import za.co.rallator.renvivo.RenvivoApplication;

/**
 * service that starts its worker thread once and stops it when destroyed
 */
public class RicaUpdateListsService extends Service {

	public static final int defaultFlags = 0;
	public ServiceWorkerThread updateThread;
	public RenvivoApplication app;
	public final long updateInterval = 1800;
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
		app = (RenvivoApplication) getApplication();
		database = app.getDefaultApi();
		AtomicHelper.setupFaultLogging(this, app.getFaultLoggingLocation());
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		started = false;
		updateThread.interrupt();
		updateThread = null;
		Log.d("RicaUpdateListsService", "onDestroyed");
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Later start commands while running only return START_STICKY and leave the running thread
		// alone.
		if (!started) {
			started = true;
			updateThread.start();
			Log.d("RicaUpdateListsService", "onStarted");
		}
		return START_STICKY;
	}
}
