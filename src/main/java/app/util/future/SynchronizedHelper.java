/*
 * Provides the same compare-and-set contract as FieldUpdaterHelper by locking the future's
 * monitor. Each cas method compares the field with expect by reference and writes update only on a
 * match, so it is atomic only among callers that lock the same future.
 */
package app.util.future;

import app.util.concurrent.AtomicHelper;

public final class SynchronizedHelper extends AtomicHelper {
    @Override
    public final boolean casListeners(AsyncFuture future, DialogClickListener expect, DialogClickListener update) {
        synchronized (future) {
            if (future.listeners != expect) {
                return false;
            }
            future.listeners = update;
            return true;
        }
    }

    @Override
    public final boolean casValue(AsyncFuture future, Object expect, Object update) {
        synchronized (future) {
            if (future.value != expect) {
                return false;
            }
            future.value = update;
            return true;
        }
    }

    @Override
    public final boolean casWaiters(AsyncFuture future, Waiter expect, Waiter update) {
        synchronized (future) {
            if (future.waiters != expect) {
                return false;
            }
            future.waiters = update;
            return true;
        }
    }

    @Override
    public final void setNext(Waiter node, Waiter thread) {
        // A plain write; Waiter declares next and thread volatile, so other threads see the new
        // value.
        node.next = thread;
    }

    @Override
    public final void setThread(Waiter node, Thread newValue) {
        node.thread = newValue;
    }
}
