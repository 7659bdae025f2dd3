package za.co.rallator.renvivo.service;

import za.co.rallator.renvivo.dto.Transaction;

/**
 * Worker of TransactionSubmitScheduleService: waits pollInterval for the ids of the start
 * command and for the device to be online, sends each scheduled transaction once, reports its
 * status and stops the service.
 */
final class ScheduleThread extends Thread {

    private final TransactionSubmitScheduleService service;

    ScheduleThread(TransactionSubmitScheduleService service) {
        super("ScheduleThread");
        this.service = service;
    }

    @Override
    public void run() {
        while (service.running) {
            try {
                Thread.sleep(service.pollInterval);
            } catch (InterruptedException e) {
                return;
            }
            if (service.transactionIds == null || !service.app.isNetworkAvailable()) {
                continue;
            }
            for (Long transactionId : service.transactionIds) {
                Transaction transaction = service.transactionStore.getTransactionById(transactionId);
                if (transaction != null) {
                    SubmitThread.send(service.app, service.transactionStore, transaction);
                    service.broadcastStatus(transactionId, true);
                }
            }
            service.stopSelf();
            return;
        }
    }
}
