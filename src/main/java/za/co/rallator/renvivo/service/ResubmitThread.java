package za.co.rallator.renvivo.service;

/**
 * Worker of TransactionResubmitService: while the service runs, expires the transactions that
 * are too old, marks the failed ones for resubmission, then waits intervalMillis.
 */
final class ResubmitThread extends Thread {

    private final TransactionResubmitService service;

    ResubmitThread(TransactionResubmitService service) {
        super("ResubmitThread");
        this.service = service;
    }

    @Override
    public void run() {
        while (service.running) {
            // Expiry runs first, so a failed transaction past its expiry is not resubmitted.
            service.expireTransactions();
            service.resubmitTransactions();
            try {
                Thread.sleep(service.intervalMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
