package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.worker.ServiceWorkerThread;

import za.co.rallator.renvivo.RenvivoApplication;

/**
 * service that runs its worker thread until it is destroyed
 */
public class CRUpdateService extends Service {

	public static final int defaultFlags = 0;
	public ServiceWorkerThread updateThread;
	public RenvivoApplication app;

	@Override
	public final IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		updateThread = new ServiceWorkerThread(this);
		app = (RenvivoApplication) getApplication();
	}

	/**
	 * interrupt only asks the worker thread to stop. It ends only if the worker honors the
	 * interrupt.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		updateThread.interrupt();
		updateThread = null;
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed. It then calls
	 * onStartCommand again with a null intent.
	 */
	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A Thread starts only once: a start command (boot, alarm) arriving before the service is
		// destroyed leaves the pass already started to do the refresh.
		if (updateThread.getState() == Thread.State.NEW) updateThread.start();
		return START_STICKY;
	}
}
