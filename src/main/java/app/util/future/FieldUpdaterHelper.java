/*
 * Implements the compare-and-set and ordered-write operations that AsyncFuture and Waiter use,
 * through five reflective field updaters supplied by the caller. Each cas method keeps retrying
 * compareAndSet while the field still holds expect, so it returns false only after reading a
 * different reference. setNext and setThread use lazySet, an ordered write whose visibility to
 * other threads may be delayed.
 */
package app.util.future;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.util.concurrent.AtomicHelper;

public final class FieldUpdaterHelper extends AtomicHelper {
    /**
     * Each updater must target the matching field: thread or next on Waiter, and waiters,
     * listeners or value on AsyncFuture. An updater for another class throws ClassCastException
     * when used.
     */
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public FieldUpdaterHelper(
            AtomicReferenceFieldUpdater threadUpdater,
            AtomicReferenceFieldUpdater nextUpdater,
            AtomicReferenceFieldUpdater waitersUpdater,
            AtomicReferenceFieldUpdater listenersUpdater,
            AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean casListeners(AsyncFuture future, DialogClickListener expect, DialogClickListener update) {
        // Comparison is by reference. For example, if the field holds A and expect is A, B is
        // written and true is returned; if it holds C, compareAndSet fails, get returns C, which
        // is not A, and the method returns false.
        do {
            if (listenersUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (listenersUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final void setNext(Waiter waiter, Waiter newValue) {
        nextUpdater.lazySet(waiter, newValue);
    }

    @Override
    public final void setThread(Waiter waiter, Thread newValue) {
        threadUpdater.lazySet(waiter, newValue);
    }

    @Override
    public final boolean casWaiters(AsyncFuture future, Waiter expect, Waiter update) {
        do {
            if (waitersUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (waitersUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean casValue(AsyncFuture future, Object expect, Object update) {
        do {
            if (valueUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (valueUpdater.get(future) == expect);
        return false;
    }
}
