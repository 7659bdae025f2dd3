package za.co.rallator.renvivo.service;

import android.util.Log;

import api.RechargeClient;
import api.TransferFundsClient;
import app.context.AppContextHolder;
import app.data.RenvivoRepository;
import app.model.SubmissionStatus;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;

/**
 * Worker of TransactionSubmitService: while the service runs and the device is online, sends each
 * transaction marked for resubmission, records and reports the answer, then waits pollInterval
 * milliseconds.
 */
final class SubmitThread extends Thread {

    private final TransactionSubmitService service;

    SubmitThread(TransactionSubmitService service) {
        super("SubmitThread");
        this.service = service;
    }

    @Override
    public void run() {
        while (service.running) {
            if (service.app.isNetworkAvailable()) {
                for (Transaction transaction : service.transactionStore.getTransactionsToSubmit()) {
                    RechargeRequestResponse response = send(service.app, service.transactionStore, transaction);
                    service.broadcastResponse(transaction, response);
                    service.broadcastStatus(transaction.getTransactionId(), true);
                }
            }
            try {
                Thread.sleep(service.pollInterval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Sends one transaction, as a transfer when its description is "Transfer" and as a recharge
     * otherwise, and records the answer on its row: code 0 is SUBMITTED_SUCCESSFUL (with the new
     * balance), 999 on a recharge PERFORM_FAILURE, any other code SUBMITTED_ERROR. A request that
     * gets no answer is recorded as SUBMITTED_ERROR, so the resubmit service tries it again.
     */
    static RechargeRequestResponse send(RenvivoApplication app, RenvivoRepository store, Transaction transaction) {
        boolean transfer = "Transfer".equals(transaction.getDescription());
        RechargeRequestResponse response;
        try {
            if (transfer) {
                synchronized (TransferFundsClient.class) {
                    AppContextHolder.app = app;
                    if (TransferFundsClient.instance == null) {
                        TransferFundsClient.instance = new TransferFundsClient();
                    }
                }
                response = TransferFundsClient.instance.transferFunds(transaction, app.getUdid(), app.getSessionToken());
            } else {
                response = RechargeClient.getInstance(app).recharge(transaction, app.getUdid(), app.getSessionToken());
            }
        } catch (Exception e) {
            Log.d(TransactionSubmitService.TAG, "No answer for " + transaction.getTransactionId() + ": " + e.getMessage());
            response = new RechargeRequestResponse();
            response.setCode(-1);
            response.setMessage("No answer from the server");
        }
        if (response.getCode() == 0) {
            store.updateBalanceAfterPurchase(response.getNewAccountBalance(), transaction.getTransactionId());
            store.updateBalance(response.getNewAccountBalance());
            response.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
        } else if (response.getCode() == 999 && !transfer) {
            response.setStatus(SubmissionStatus.PERFORM_FAILURE);
        } else {
            response.setStatus(SubmissionStatus.SUBMITTED_ERROR);
        }
        store.updateTransactionFromResponse(transaction.getTransactionId(), response);
        transaction.setStatus(response.getStatus());
        return response;
    }
}
