/*
 * An Android started service that, on its first start, loads a keystore from a raw resource and
 * launches a thread that polls about every 15 s. On each pass, if a network is active, the thread
 * reads udid and token from the "MyPrefs" preferences, queries PaymentsBalanceQuerier and
 * broadcasts the account balance under PAYMENT_BALANCE_UPDATE. Android calls onCreate before
 * onStartCommand, which matters because onCreate creates the thread and the preferences. Its
 * running state is mirrored to the preference isBalanceUpdaterServiceRunning. onDestroy clears
 * runFlag and interrupts the thread. Static accessors expose the instance's fields to other
 * classes.
 */
package za.co.rallator.payments.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import za.co.rallator.payments.R;
import za.co.rallator.payments.db.DataInterface;
import za.co.rallator.payments.dto.PaymentsBalance;
import za.co.rallator.payments.network.PaymentsBalanceQuerier;

public class PaymentsToolbarBalanceUpdaterService extends Service implements
		DataInterface {

	private static final String TAG = PaymentsToolbarBalanceUpdaterService.class
			.getSimpleName();
	/**
	 * Receivers filter on this action; the balance travels in the extra "PaymentsBalance".
	 */
	public final static String PAYMENT_BALANCE_UPDATE = "za.co.rallator.payments.balance";

	/**
	 * A Thread can be started only once, so runFlag guards the single start.
	 */
	private PaymentBalanceUpdater paymentBalanceUpdater;
	/**
	 * Volatile because the main thread writes it and the poll thread reads it.
	 */
	private volatile boolean runFlag = false;
	/**
	 * Milliseconds slept between polls.
	 */
	private long intervalUpdate = 15000;

	private KeyStore keystore;
	private SharedPreferences sharedpreferences;
	private Context mContext;

	// *****************************************************************
	// public PaymentsToolbarBalanceUpdaterService()
	// *****************************************************************
	public PaymentsToolbarBalanceUpdaterService() {
	}

	// *****************************************************************
	// public int onStartCommand(Intent intent, int flags, int startId)
	// *****************************************************************
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The service is starting, due to a call to startService()
		if (!this.runFlag) {
			// Further startService calls skip this block and do not restart the thread.
			this.runFlag = true;

			// Throws AssertionError if loading fails, which is not caught here.
			keystore = initialiseKeyStore();

			mContext = getApplicationContext();

			// The poll thread reads keystore and mContext, so it starts once both are set.
			paymentBalanceUpdater.start();
			setBalanceUpdaterServiceRunning(true);
			Log.d(TAG, "onStarted");
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	// *****************************************************************
	// public void onCreate()
	// *****************************************************************
	@Override
	public void onCreate() {

		super.onCreate();

		this.paymentBalanceUpdater = new PaymentBalanceUpdater();
		// Mode 0 is MODE_PRIVATE.
		sharedpreferences = getSharedPreferences("MyPrefs", 0);
	}

	// *****************************************************************
	// public IBinder onBind(Intent intent)
	// *****************************************************************
	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}

	// *****************************************************************
	// public void onDestroy()
	// *****************************************************************
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the flag before interrupting lets the loop end either at the while check or
		// through the InterruptedException break.
		runFlag = false;
		this.paymentBalanceUpdater.interrupt();
		this.paymentBalanceUpdater = null;
		setBalanceUpdaterServiceRunning(false);

		keystore = null;
		Log.d(TAG, "onDestroyed");
	}

	// *****************************************************************
	// PaymentBalanceUpdater
	// *****************************************************************
	public class PaymentBalanceUpdater extends Thread {

		public PaymentBalanceUpdater() {
			super(TAG);
		}

		public void run() {
			while (runFlag) {
				Log.d(TAG,
						"Running PaymentsToolbarBalanceUpdaterService thread");

				new PaymentsBalance();
				try {
					// With no network the query is skipped but the sleep still happens.
					if (isNetworkAvailable()) {
						Log.d("PaymentsBalanceChecker", "Network is available");
						String udid = getUdid();
						String token = getToken();
						PaymentsBalance paymentsBalanceUpdate = PaymentsBalanceQuerier
								.returnQuerier().parseAndRetrieveBalance(udid,
										token, keystore, sharedpreferences,
										mContext);

						broadcastLastestStatus(paymentsBalanceUpdate);
					}
				} catch (Exception e) {
					Log.d(TAG,
							"Error in payments toolbar paymentBalanceUpdater");
				}

				// After getting balance wait a set period of time to
				// update
				try {
					// An interrupt during the sleep ends the thread.
					TimeUnit.MILLISECONDS.sleep(intervalUpdate);
				} catch (InterruptedException e1) {
					Log.d(TAG,
							"Error trying to sleep payments toolbar paymentBalanceUpdater thread - sending broadcast anyway");
					break;
				}

			}
		}
	}

	// *****************************************************************
	// boolean isNetworkAvailable()
	// *****************************************************************
	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
		// True whenever the system reports an active network; no request is made.
		return activeNetworkInfo != null;
	}

	// *****************************************************************
	// private void broadcastLastestStatus(PaymentsBalance paymentsBalance)
	// Broadcasts the balance of the given PaymentsBalance.
	// *****************************************************************
	private void broadcastLastestStatus(PaymentsBalance paymentsBalance) {

		// Only the account balance is sent; the other PaymentsBalance fields are not included.
		Intent intent = new Intent();
		intent.setAction(PAYMENT_BALANCE_UPDATE);
		intent.putExtra("PaymentsBalance", paymentsBalance.getBalance());
		sendBroadcast(intent);
	}

	// *****************************************************************
	// getToken()
	// Returns the token stored in the shared preferences
	// *****************************************************************
	public String getToken() {
		// Returns "" when the key is missing or the read throws.
		String retToken = "";
		try {
			retToken = sharedpreferences.getString("token", "");
		} catch (Exception e) {
		}
		return retToken;
	}

	// *****************************************************************
	// getUdid()
	// Returns the udid stored in the shared preferences
	// *****************************************************************
	public String getUdid() {
		String retUuid = "";
		try {
			retUuid = sharedpreferences.getString("udid", "");
		} catch (Exception e) {
		}
		return retUuid;
	}

	// *****************************************************************
	// public KeyStore initialiseKeyStore()
	// *****************************************************************
	public KeyStore initialiseKeyStore() {
		try {
			// "BKS" is the Bouncy Castle keystore format.
			KeyStore ks = KeyStore.getInstance("BKS");

			String keystorePass = "renvivo";
			InputStream keystoreIn = getResources().openRawResource(
					R.raw.paymentsstore);
			try {
				ks.load(keystoreIn, keystorePass.toCharArray());
			} finally {
				keystoreIn.close();
			}
			return ks;
		} catch (Exception e) {
			// Wrapping the failure in AssertionError, an Error, means callers are not forced to
			// catch it.
			throw new AssertionError(e);
		}
	}

	// *****************************************************************
	// Inter-class getter methods
	// *****************************************************************
	public static boolean isRunFlag(PaymentsToolbarBalanceUpdaterService payload) {
		// Reads the given instance's field. keystore and mContext stay null until onStartCommand
		// sets them.
		return payload.runFlag;
	}

	public static Context getContext(
			PaymentsToolbarBalanceUpdaterService payload) {
		return payload.mContext;
	}

	public static KeyStore getKeystore(
			PaymentsToolbarBalanceUpdaterService payload) {
		return payload.keystore;
	}

	public static SharedPreferences getSharedPrefs(
			PaymentsToolbarBalanceUpdaterService payload) {
		return payload.sharedpreferences;
	}

	public static void broadcastBalanceStatus(
			PaymentsToolbarBalanceUpdaterService payload,
			PaymentsBalance paymentsBalance) {
		payload.broadcastLastestStatus(paymentsBalance);
	}

	public static long getIntervalUpdate(
			PaymentsToolbarBalanceUpdaterService payload) {
		return payload.intervalUpdate;
	}

	// TAG
	public static String getTag() {
		return TAG;
	}

	// *****************************************************************
	// private void setBalanceUpdaterServiceRunning(boolean value)
	// *****************************************************************
	private void setBalanceUpdaterServiceRunning(boolean value) {
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("isBalanceUpdaterServiceRunning", value);
		// commit writes synchronously before returning, so readers see the flag at once.
		editor.commit();
	}
}
