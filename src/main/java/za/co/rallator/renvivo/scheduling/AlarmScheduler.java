package za.co.rallator.renvivo.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import za.co.rallator.renvivo.receiver.ScheduleReceiver;

/**
 * Arms the repeating alarm that wakes ScheduleReceiver to run the schedules that are due.
 */
public abstract class AlarmScheduler {

    /**
     * Replaces any earlier schedule alarm by one that fires now and then every intervalMillis.
     */
    public static void schedule(Context context, long intervalMillis) {
        Intent intent = new Intent(context, ScheduleReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a PendingIntent must declare its mutability.
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalMillis, pendingIntent);
    }
}
