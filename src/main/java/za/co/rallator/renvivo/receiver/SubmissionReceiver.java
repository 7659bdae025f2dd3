/*
 * Turns each broadcast it receives into a long toast showing the intent's "Message" string extra,
 * after logging the action under the class name; no other part of the intent is read.
 */
package za.co.rallator.renvivo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * shows the "Message" extra of a received broadcast as a toast
 */
public class SubmissionReceiver extends BroadcastReceiver {

	public final String tag = SubmissionReceiver.class.getName();

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		Log.d(tag, intent.getAction());
		final String message = intent.getStringExtra("Message");
		final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
		return;
	}
}
