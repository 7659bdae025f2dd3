/*
 * Runs the background loop of one of four services on its own thread, chosen by which constructor
 * was used. Each constructor records a kind code and names the thread after its service, and run()
 * dispatches on that code. The content task runs once and stops its service. The other three
 * repeat while the service's started flag is true, doing their network work only when the network
 * is available and sleeping updateInterval seconds between passes. Errors are logged and the loop
 * goes on after another sleep, so only clearing started ends those loops.
 */
package app.worker;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import api.AccountBalanceClient;
import api.FieldAgentClient;
import api.TransactionQuery;

import app.model.SubmissionStatus;

import app.util.ColourResolver;
import app.util.PhoneNumberFormatter;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.QueryResponse;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.service.CRUpdateService;
import za.co.rallator.renvivo.service.RicaUpdateListsService;
import za.co.rallator.renvivo.service.TransactionUpdaterService;
import za.co.rallator.renvivo.service.UpdaterService;

/**
 * Background thread that runs the work loop of one of the updater services.
 */
public final class ServiceWorkerThread extends Thread {

    // selects which service's loop run() executes
    public final int kind;
    /**
     * Held as the base type and cast back in each worker method; the cast always matches, because
     * kind and service are set together in one constructor.
     */
    public final Service service;

    /**
     * Each constructor pairs a service with its kind code: 3 for the updater, 2 for transactions,
     * 1 for the field agent lists and 0 for content.
     */
    public ServiceWorkerThread(UpdaterService service) {
        super("UpdaterService");
        this.kind = 3;
        this.service = service;
    }

    public ServiceWorkerThread(TransactionUpdaterService service) {
        super("TransactionUpdaterService");
        this.kind = 2;
        this.service = service;
    }

    public ServiceWorkerThread(RicaUpdateListsService service) {
        super("RicaUpdateListsService");
        this.kind = 1;
        this.service = service;
    }

    public ServiceWorkerThread(CRUpdateService service) {
        super("CRUpdateService");
        this.kind = 0;
        this.service = service;
    }

    @Override
    public final void run() {
        // There is no default branch, but only the four codes handled here are ever set.
        switch (kind) {
            case 0:
                updateContent();
                break;
            case 1:
                updateRicaLists();
                break;
            case 2:
                updateTransactions();
                break;
            case 3:
                runUpdater();
                break;
        }
    }

    /**
     * One-shot task: it refreshes provider data only for a registered app, and stops the service
     * on success and on error alike.
     */
    private void updateContent() {
        final CRUpdateService self = (CRUpdateService) service;
        Log.d("CRUpdateService", "In content updater service");
        try {
            if (self.app.isRegistered()) {
                Log.d("CRUpdateService", "updating content");
                self.app.updateProviderRow();
            }
            self.stopSelf();
        } catch (Exception e) {
            Log.d("CRUpdateService", "Error in running content updater service", e);
            self.stopSelf();
        }
    }

    private void updateRicaLists() {
        final RicaUpdateListsService self = (RicaUpdateListsService) service;
        // The interval, in seconds, is read once, so a later change to updateInterval does not
        // affect a loop that is already running.
        final long ritt = self.updateInterval;
        while (self.started) {
            Log.d("RicaUpdateListsService", "Running RicaService thread");
            HashSet fieldAgentsSet;
            try {
                // Without network the fetch is skipped, but the full sleep still follows.
                if (self.app.isNetworkAvailable()) {
                    fieldAgentsSet = FieldAgentClient.getInstance(self.app).fetchFieldAgents();
                    self.database.saveFieldMarketers(fieldAgentsSet);
                } else
                    Log.d("RicaUpdateListsService", "Network not available for RicaService");
                TimeUnit.SECONDS.sleep(ritt);
            } catch (Exception e) {
                final String message = e.getMessage() != null ? e.getMessage().toString() : "";
                Log.d("RicaUpdateListsService", "Error in running Rica Service " + message);
                // The exception is also handed to the app's reporter before the back-off sleep.
                self.app.logUnhandledException(e);
                try {
                    // The back-off sleep is skipped if the service stopped in the meantime, so the
                    // loop exits at once.
                    if (self.started) TimeUnit.SECONDS.sleep(ritt);
                } catch (Exception e1) {
                    Log.d("RicaUpdateListsService", "Error while sleeping in Rica Service");
                }
            }
        }
    }

    private void updateTransactions() {
        final TransactionUpdaterService self = (TransactionUpdaterService) service;
        final long ritt = self.updateInterval;
        Log.d("TransactionUpdaterService", "Running TransactionStatusUpdaterService thread");
        System.currentTimeMillis();
        while (self.started) {
            try {
                if (self.app.isNetworkAvailable()) {
                    // While app.ready is set, the balance is checked before the pending
                    // transactions. A positive balance clears the flag; zero, a negative value or
                    // a failed lookup leaves it set and adds a 30-second wait.
                    if (self.app.ready) {
                        double balance = 0.0;
                        try {
                            balance = AccountBalanceClient.getInstance(self.app)
                                    .fetchBalance(self.app.getUdid(), self.app.getSessionToken())
                                    .getBalance();
                        } catch (Exception e) {
                            // a failed check counts as no balance
                        }
                        if (balance > 0.0) {
                            self.app.ready = false;
                        } else {
                            TimeUnit.SECONDS.sleep(30);
                        }
                    }
                    // Each pending transaction is queried and updated on its own, so a failure is
                    // logged and the rest still run.
                    final ArrayList<Transaction> transactionList = self.database.getPendingTransactions();
                    for (Transaction transaction : transactionList) {
                        try {
                            final QueryResponse queryResponse =
                                    TransactionQuery.getInstance(self.app)
                                            .queryTransaction(
                                                    String.valueOf(transaction.getTransactionId()),
                                                    transaction.getNetwork().contains("Electricity"),
                                                    PhoneNumberFormatter.format(self.app.getMsisdn()),
                                                    self.app.getUdid(),
                                                    transaction.getNetwork().contains("Electricity"));
                            // Every R and minus sign is removed from the cost text before parsing;
                            // for example "R-12.50" becomes "12.50" and is stored as 12.5. Text
                            // that still does not parse ends up in the per-transaction catch.
                            final double transactionPrice = Double.parseDouble(queryResponse
                                    .getCost()
                                    .replace("R", "")
                                    .replace("-", ""));
                            transaction.setCost(transactionPrice);
                            final SubmissionStatus status = ColourResolver.toSubmissionStatus(queryResponse.getStatusId());
                            transaction.setStatus(status);
                            transaction.setVoucherReceipt(queryResponse.getElectricityReceipt());
                            transaction.setErrorMessage(queryResponse.getStatus());
                            // Pins are copied only when the response has any, and the error
                            // message is then replaced with the text formatPins builds from them.
                            if (queryResponse.getPins().size() > 0) {
                                final String pin1 = (String) queryResponse.getPins().get("pinOne");
                                final String pin2 = (String) queryResponse.getPins().get("pinTwo");
                                final String kcpin1 = (String) queryResponse.getPins().get("kcPinOne");
                                final String kcpin2 = (String) queryResponse.getPins().get("kcPinTwo");

                                transaction.setVoucherPin(pin1);
                                transaction.setElectricityFreePin(pin2);
                                transaction.setElectricityKCPin1(kcpin1);
                                transaction.setElectricityKCPin2(kcpin2);
                                transaction.setErrorMessage(PhoneNumberFormatter.formatPins(transaction));
                            }
                            // The transaction is saved before the broadcast, so receivers that
                            // look it up by id see the new values.
                            self.database.updateTransaction(transaction);
                            final boolean submitted = status.equals(SubmissionStatus.SUBMITTED_PENDING);
                            final long tid = transaction.getTransactionId();
                            final String ACTION_NEW_STATUS =
                                    "za.co.rallator.renvivo.NEW_STATUS";
                            final Intent transactionStatusIntent = new Intent(ACTION_NEW_STATUS);
                            transactionStatusIntent.putExtra("TransactionId", tid);
                            // The second argument is a receiver permission, so only receivers
                            // holding it get the transaction id.
                            self.sendBroadcast(transactionStatusIntent, "za.co.rallator.renvivo.SEND_STATUS_NOTIFICATIONS");
                            // Any status other than still pending sets app.ready, which makes the
                            // next pass check the balance first.
                            if (!submitted) {
                                self.app.ready = true;
                            }
                        } catch (Exception e) {
                            Log.e("TransactionUpdaterService", "Could not retrieve and parse transaction status " + e.getMessage());
                        }
                    }
                }
                // This sleep follows every pass, with or without network.
                TimeUnit.SECONDS.sleep(ritt);
            } catch (Exception e) {
                Log.d("TransactionUpdaterService", "Error in running TransactionUpdaterService", e);
                // Unlike the other two loops, this back-off sleep runs even when started has
                // already been cleared.
                try {
                    TimeUnit.SECONDS.sleep(ritt);
                } catch (Exception e1) {
                    Log.d("TransactionUpdaterService", "Error in running TransactionUpdaterService", e);
                }
            }
        }
    }

    private void runUpdater() {
        final UpdaterService self = (UpdaterService) service;
        final long ritt = self.updateInterval;
        while (self.started) {
            Log.d("UpdaterService", "Running UpdaterService thread");
            try {
                if (self.app.isNetworkAvailable()) {
                    try {
                        // Errors from the update itself are swallowed here, so the outer handler
                        // sees only errors from the network check or the sleep.
                        self.updateOfferings(self.app);
                    } catch (Exception e) {
                        // a failed update is retried on the next pass
                    }
                }
                TimeUnit.SECONDS.sleep(ritt);
            } catch (Exception e) {
                self.app.logUnhandledException(e);
                Log.d("UpdaterService", "Error in running updater Service " + e.getMessage());
                try {
                    if (self.started) TimeUnit.SECONDS.sleep(ritt);
                } catch (Exception e1) {
                    Log.d("UpdaterService", "Error while sleeping in Update Service");
                }
            }
        }
    }
}
