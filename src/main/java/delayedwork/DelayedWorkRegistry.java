/*
 * Holds a scheduler, a logger and an initially empty map of pending work. The log tag is built
 * once, when the class loads.
 */
package delayedwork;

import java.util.HashMap;

import l.m_2;

import v1.n_2;

public final class DelayedWorkRegistry {
    public static final String TAG;
    public final b_2 scheduler;
    public final HashMap pendingWork;
    public final m_2 logger;

    public DelayedWorkRegistry(b_2 serviceScheduler, m_2 logger) {
        this.scheduler = serviceScheduler;
        this.logger = logger;
        this.pendingWork = new HashMap<>();
    }

    static {
        TAG = n_2.e("DelayedWorkTracker");
    }
}
