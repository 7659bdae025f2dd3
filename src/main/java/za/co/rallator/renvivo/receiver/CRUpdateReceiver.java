/*
 * Logs each broadcast it receives, whatever its action, and asks the platform to start
 * CRUpdateService; nothing in the received intent is read.
 */
package za.co.rallator.renvivo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import za.co.rallator.renvivo.service.CRUpdateService;

/**
 * starts the CRUpdateService whenever a broadcast is received
 */
public class CRUpdateReceiver extends BroadcastReceiver {

	public final String tag = "CRUpdateReceiver";

	@Override
	public final void onReceive(final Context context, final Intent arg1) {
		Log.d(tag, "In content updater receiver");
		final Intent service = new Intent(context, CRUpdateService.class);
		context.startService(service);
		return;
	}

}
