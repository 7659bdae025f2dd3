/*
 * Writes an exception's message to the Android debug log under the given tag; a missing message is
 * logged as "null".
 */
package za.co.rallator.smartfica.activity;

import android.util.Log;

public abstract class ExceptionLogger {
    public static void logException ( Exception e, String tag ){
        Log.d(tag, String.valueOf(e.getMessage()));
    }
}
