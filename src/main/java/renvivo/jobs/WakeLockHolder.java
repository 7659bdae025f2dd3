/*
 * Creates two wake locks from the service's PowerManager, tagged with the component class name
 * plus :launch or :run, neither reference-counted, so one release frees each. releaseRunLock frees
 * the run lock only while processing is set and clears the flag under the holder's lock, so repeat
 * calls do nothing.
 */
package renvivo.jobs;

import android.content.ComponentName;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

public final class WakeLockHolder {
    public boolean processing;
    public final PowerManager.WakeLock launchLock;
    public final PowerManager.WakeLock workLock;

    public WakeLockHolder(JobIntentService jobIntentService, ComponentName componentName) {
        jobIntentService.getApplicationContext();
        PowerManager powerManager = (PowerManager) jobIntentService.getSystemService("power");
        PowerManager.WakeLock launchLock = powerManager.newWakeLock(1, componentName.getClassName() + ":launch");
        this.launchLock = launchLock;
        launchLock.setReferenceCounted(false);
        PowerManager.WakeLock workLock = powerManager.newWakeLock(1, componentName.getClassName() + ":run");
        this.workLock = workLock;
        workLock.setReferenceCounted(false);
    }

    public final void syncState() {
        synchronized (this) {
        }
    }

    public final void releaseRunLock() {
        synchronized(this) {
            if (this.processing) {
                this.processing = false;
                this.workLock.release();
            }
		}
    }
}
