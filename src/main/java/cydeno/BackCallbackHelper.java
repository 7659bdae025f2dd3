/*
 * Connects a DrawerLayout to the platform back-invocation API: a dispatcher is looked up from the
 * layout, and a Runnable is wrapped as a callback. Both are passed as plain Objects, cast, and
 * registered at priority 1000000 or unregistered.
 */
package cydeno;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.drawerlayout.widget.DrawerLayout;

public abstract class BackCallbackHelper {

    public static OnBackInvokedDispatcher findDispatcher(DrawerLayout drawerLayout) {
        return drawerLayout.findOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback toCallback(Runnable runnable) {
        return runnable::run;
    }

    /**
     * Both arguments are cast without checks, so passing anything other than a dispatcher and a
     * callback throws ClassCastException.
     */
    public static void registerCallback(Object obj, Object obj2) {
        ((OnBackInvokedDispatcher) obj).registerOnBackInvokedCallback(1000000, (OnBackInvokedCallback) obj2);
    }

    public static void unregisterCallback(Object obj, Object obj2) {
        ((OnBackInvokedDispatcher) obj).unregisterOnBackInvokedCallback((OnBackInvokedCallback) obj2);
    }
}
