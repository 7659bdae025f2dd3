package app.util.future;

public final class Waiter {
    /**
     * Shared sentinel whose thread stays null, since the marker constructor sets nothing.
     */
    public static final Waiter EMPTY = new Waiter(0);
    public volatile Thread thread;
    public volatile Waiter next;

    // Creates a waiter that is not bound to any thread
    public Waiter(int marker) {}

    public Waiter() {
        AsyncFuture.helper.setThread(this, Thread.currentThread());
    }
}
