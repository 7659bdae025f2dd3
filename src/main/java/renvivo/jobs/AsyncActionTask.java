/*
 * Carries out one host-specific job on an AsyncTask. onPreExecute shows a progress dialog and, for
 * recharge and transfer, loads the transaction on the UI thread; doInBackground submits to the
 * matching server client and writes the outcome to the local database; onPostExecute dismisses the
 * dialog and navigates or reports. The phases share state through fields of the host activity
 * (responses, loaded transactions, success counts, flags) and static fields of TransferActivity
 * and QuickPrintActivity, so they must run in that order. For the job-queue type the host is a
 * JobIntentService whose work is drained item by item, with processorFinished reported on
 * completion or cancellation.
 */
package renvivo.jobs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobWorkAccess;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.CashOutClient;
import api.RechargeClient;
import api.TransactionQuery;
import api.TransferFundsClient;
import app.context.AppContextHolder;
import app.data.RenvivoRepository;
import app.ui.handlers.DealerDialogListener;
import app.model.SubmissionStatus;
import formatting.ReceiptFormatter;
import app.util.ColourResolver;
import app.util.DismissClickListener;
import app.util.PhoneNumberFormatter;
import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.QuickPrintActivity;
import za.co.rallator.renvivo.activity.TransferActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.CashOutTransaction;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.DealerRegistrationResponse;
import za.co.rallator.renvivo.dto.MoneySendTransaction;
import za.co.rallator.renvivo.dto.QueryResponse;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.dto.Voucher;

// Runs one background job chosen by taskType: 0 job queue, 1 cash-out, 2 dealer registration,
// 3 direct recharge, 4 quick print, 5 transfer, 6 voucher store.
public final class AsyncActionTask extends AsyncTask {

    /**
     * Cast in each branch to the activity or service that matches taskType; pairing a type with
     * any other host throws ClassCastException at the first cast.
     */
    public final ContextWrapper context;
    /**
     * Values outside 0 to 6 reach the voucher-store branch in doInBackground and onPostExecute but
     * get no progress dialog in onPreExecute; 3 and 5 both go through submitRecharge, whose own
     * switch sends anything but 3 to the transfer path.
     */
    public final int taskType;

    public AsyncActionTask(ContextWrapper context, int taskType) {
        this.taskType = taskType;
        this.context = context;
    }

    /**
     * Does its work only when the network is up; offline, cashOutResponse keeps the null that
     * onPreExecute set and nothing is written to the database.
     */
    public void submitCashOut() {
        CashOutActivity cashOutActivity = (CashOutActivity) this.context;

        if (cashOutActivity.app.isNetworkAvailable()) {
            // A fresh response exists before the try so the catch block has an object to fill in
            // if the lookup or client call throws before a response comes back.
            cashOutActivity.cashOutResponse = new CashOutResponse();

            try {
                RenvivoRepository secondaryApi = cashOutActivity.app.getSecondaryApi();
                CashOutTransaction cashOutTransactionById = secondaryApi.getCashOutTransactionById(cashOutActivity.transactionId);
                cashOutActivity.cashOutResponse = CashOutClient.getInstance(cashOutActivity.app).submitCashOut(cashOutTransactionById);

                // Return code 0 is the only case that touches the balance; the stored balance and
                // the on-screen text both take the dealer balance from the response.
                if (cashOutActivity.cashOutResponse.getReturnCode() == 0) {
                    cashOutActivity.repository.updateBalance(cashOutActivity.cashOutResponse.getDealerBalance());
                    cashOutActivity.setBalanceText(Double.valueOf(cashOutActivity.cashOutResponse.getDealerBalance()).toString());
                }
            } catch (Exception e) {
                // Any failure becomes code 99 with SUBMITTED_ERROR; the response is still
                // non-null, so onPostExecute opens the transaction screen rather than the retry
                // prompt.
                cashOutActivity.cashOutResponse.setReturnCode(99);
                cashOutActivity.cashOutResponse.setReturnMsg("Problem creating cashout request. Please try again later");
                cashOutActivity.cashOutResponse.setStatus(SubmissionStatus.SUBMITTED_ERROR);
                ExceptionLogger.logException(e, "CashOutActivity");
            }

            // Placed after the try so both the server's answer and the error fallback reach the
            // stored cash-out row.
            cashOutActivity.app.getSecondaryApi().updateCashOutResponse(cashOutActivity.transactionId, cashOutActivity.cashOutResponse);
        }
    }

    /**
     * Unlike cash-out, this always ends with a response: offline gives code 99 with status
     * CAPTURED, an exception gives code 99 with SUBMITTED_ERROR, and either way the outcome is
     * written to the row below.
     */
    public void submitDealerRegistration() {
        DealerRegistrationActivity dealerActivity = (DealerRegistrationActivity) this.context;

        if (dealerActivity.app.isNetworkAvailable()) {
            dealerActivity.registrationResponse = new DealerRegistrationResponse();

            try {
                RenvivoRepository secondaryApi = dealerActivity.app.getSecondaryApi();
                MoneySendTransaction moneySendTransactionById = secondaryApi.getMoneySendTransactionById(dealerActivity.registrationId);
                dealerActivity.registrationResponse = CashOutClient.getInstance(dealerActivity.app).registerDealer(moneySendTransactionById);

                // Only a zero return code fetches fresh dealer details from the server and saves
                // them through the default API, before onPostExecute calls loadDealerDetails.
                if (dealerActivity.registrationResponse.getReturnCode() == 0) {
                    dealerActivity.updatedDealerDetails = new DealerDetails();
                    dealerActivity.updatedDealerDetails = CashOutClient.getInstance(dealerActivity.app).getDealerDetails(dealerActivity.app);
                    dealerActivity.app.getDefaultApi().saveDealerDetails(dealerActivity.updatedDealerDetails, dealerActivity.app);
                }
            } catch (Exception e) {
                dealerActivity.registrationResponse.setReturnCode(99);
                dealerActivity.registrationResponse.setReturnMsg("Problem registering dealer. Please try again later");
                dealerActivity.registrationResponse.setStatus(SubmissionStatus.SUBMITTED_ERROR);
                ExceptionLogger.logException(e, "DealerRegistrationActivity");
            }
        } else {
            dealerActivity.registrationResponse = new DealerRegistrationResponse();
            dealerActivity.registrationResponse.setReturnCode(99);
            dealerActivity.registrationResponse.setReturnMsg("Could not submit request. Please check your mobile data or wifi settings and then retry.");
            dealerActivity.registrationResponse.setStatus(SubmissionStatus.CAPTURED);
        }

        // Stores the registration outcome against the local transaction row
        RenvivoRepository repository = dealerActivity.app.getSecondaryApi();
        long rowId = dealerActivity.registrationId;
        DealerRegistrationResponse response = dealerActivity.registrationResponse;
        // The cashout_transactions row keyed by the registration id receives the status label,
        // return code, message and the e-wallet flag stored as 1 or 0; the where clause is built
        // by ReceiptFormatter.appendLong and no where arguments are passed.
        ContentValues values = new ContentValues();
        values.put("transactionStatus", response.getStatus().label);
        values.put("responseCode", Integer.valueOf(response.getReturnCode()));
        values.put("responseDescription", response.getReturnMsg());
        values.put("ewallet_registered", Integer.valueOf(response.isEwalletRegistered() ? 1 : 0));
        repository.dbHelper.database.update("cashout_transactions", values, ReceiptFormatter.appendLong("transactionId=", rowId), null);
    }

    /**
     * Relies on onPreExecute having loaded the transaction for type 3, or TransferActivity's
     * static lastTransaction and databaseHelper for type 5, on the UI thread before this runs.
     */
    public void submitRecharge() {
        switch (taskType) {
            case 3:
                DirectRechargeActivity rechargeActivity = (DirectRechargeActivity) this.context;

                // Offline, nothing is sent and the transaction row is left as it was; an exception
                // is only logged, so the row is not updated in that case either.
                if (rechargeActivity.app.isNetworkAvailable()) {
                    try {
                        rechargeActivity.rechargeResponse = new RechargeRequestResponse();
                        rechargeActivity.rechargeResponse = RechargeClient.getInstance(rechargeActivity.app).recharge(rechargeActivity.transaction, rechargeActivity.app.getUdid(), rechargeActivity.app.getSessionToken());

                        // Code 0 writes the new balance both against the transaction and as the
                        // account balance, then marks SUBMITTED_SUCCESSFUL; any other code is an
                        // error, and only 999 maps to PERFORM_FAILURE instead of SUBMITTED_ERROR.
                        if (rechargeActivity.rechargeResponse.getCode() == 0) {
                            rechargeActivity.repository.updateBalanceAfterPurchase(rechargeActivity.rechargeResponse.getNewAccountBalance(), rechargeActivity.transaction.getTransactionId());
                            rechargeActivity.repository.updateBalance(rechargeActivity.rechargeResponse.getNewAccountBalance());
                            rechargeActivity.setBalanceText(Double.valueOf(rechargeActivity.rechargeResponse.getNewAccountBalance()).toString());
                            rechargeActivity.rechargeResponse.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
                            Log.d("DirectRechargeActivity", " " + rechargeActivity.rechargeResponse.getMessage().toString());
                        } else {
                            Log.d("DirectRechargeActivity", "Got unsuccessful response " + rechargeActivity.rechargeResponse.getCode());

                            if (rechargeActivity.rechargeResponse.getCode() == 999) {
                                rechargeActivity.rechargeResponse.setStatus(SubmissionStatus.PERFORM_FAILURE);
                            } else {
                                rechargeActivity.rechargeResponse.setStatus(SubmissionStatus.SUBMITTED_ERROR);
                            }
                        }

                        // The response, carrying the status chosen above, is stored for the
                        // transaction whatever its code.
                        rechargeActivity.secondRepository.updateTransactionFromResponse(rechargeActivity.transaction.getTransactionId(), rechargeActivity.rechargeResponse);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, "DirectRechargeActivity");
                    }
                }
                break;
            default:
                // Reached for taskType 5 and any value other than 3; the transfer path has no 999
                // case, so every non-zero code becomes SUBMITTED_ERROR.
                TransferActivity transferActivity = (TransferActivity) this.context;

                if (transferActivity.app.isNetworkAvailable()) {
                    try {
                        RenvivoApplication application = transferActivity.app;
                        TransferFundsClient client;

                        // Creates the shared transfer client on first use
                        synchronized (TransferFundsClient.class) {
                            // The application reference is set on every call, before the null
                            // check, and the class object is the lock, so within this block only
                            // one thread at a time can test and create the instance.
                            AppContextHolder.app = application;
                            if (TransferFundsClient.instance == null) {
                                TransferFundsClient.instance = new TransferFundsClient();
                            }
                            client = TransferFundsClient.instance;
                        }

                        // lastTransaction and databaseHelper are static fields filled in by
                        // onPreExecute for type 5.
                        RechargeRequestResponse transferFundsResponse = client.transferFunds(TransferActivity.lastTransaction, transferActivity.app.getUdid(), transferActivity.app.getSessionToken());

                        if (transferFundsResponse.getCode() == 0) {
                            transferActivity.database.updateBalanceAfterPurchase(transferFundsResponse.getNewAccountBalance(), TransferActivity.lastTransaction.getTransactionId());
                            transferActivity.database.updateBalance(transferFundsResponse.getNewAccountBalance());
                            transferActivity.setBalanceText(Double.valueOf(transferFundsResponse.getNewAccountBalance()).toString());
                            transferFundsResponse.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
                            Log.d("TransferActivity", " " + transferFundsResponse.getMessage().toString());
                        } else {
                            Log.d("TransferActivity", "Got unsuccessful response " + transferFundsResponse.getCode());
                            transferFundsResponse.setStatus(SubmissionStatus.SUBMITTED_ERROR);
                        }

                        TransferActivity.databaseHelper.updateTransactionFromResponse(TransferActivity.lastTransaction.getTransactionId(), transferFundsResponse);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, "TransferActivity");
                    }
                }
                break;
        }
    }

    /**
     * For each requested id, in ascending order: submit when online, wait for a final status, then
     * count successes. selectedIndex includes every id, so a duplicate id counts twice.
     */
    public void loadVouchers() {
        // Requires the launching intent to carry extras; if the vouchersRequested entry is absent
        // the list is null and every id step is skipped, leaving selectedIndex untouched.
        VoucherStoreActivity voucherActivity = (VoucherStoreActivity) this.context;
        List<Long> transactions = (List<Long>) voucherActivity.getIntent().getExtras().getSerializable("vouchersRequested");

        if (transactions != null) {
            // The list taken from the extras is sorted in place, and selectedIndex is set to the
            // full count before any id is tried, so offline or failed ids still count against the
            // successes in onPostExecute.
            Collections.sort(transactions);
            voucherActivity.selectedIndex = transactions.size();

            for (Long tranid : transactions) {
                // Submission is tried per id only if online at that moment; an offline id goes
                // straight to the status check with its stored status.
                if (voucherActivity.app.isNetworkAvailable()) {
                    try {
                        Transaction transaction = voucherActivity.app.getSecondaryApi().getTransactionById(tranid.longValue());

                        // Amounts that are not a plain, optionally signed decimal, such as "12."
                        // or "R12", are replaced by the offering's retail price before submission,
                        // while "12.50" and "-3" are kept.
                        if (!transaction.getAmount().matches("-?\\d+(\\.\\d+)?")) {
                            transaction.setAmount(Double.toString(voucherActivity.database.getOffering(transaction.getOfferingId()).getRetail()));
                        }

                        // The row is marked SUBMITTED and saved before the network call, so if the
                        // call throws, the wait loop below sees it as pending.
                        transaction.setStatus(SubmissionStatus.SUBMITTED);
                        voucherActivity.app.getSecondaryApi().updateTransaction(transaction);
                        String udid = voucherActivity.app.getUdid();
                        String sessionToken = voucherActivity.app.getSessionToken();
                        RechargeRequestResponse recharge = RechargeClient.getInstance(voucherActivity.app).recharge(transaction, udid, sessionToken);

                        // On code 0 the balances are updated and the response is handed to
                        // saveVouchers; otherwise it is marked SUBMITTED_ERROR, and in both cases
                        // it is stored against the transaction.
                        if (recharge.getCode() == 0) {
                            voucherActivity.database.updateBalanceAfterPurchase(recharge.getNewAccountBalance(), transaction.getTransactionId());
                            voucherActivity.database.updateBalance(recharge.getNewAccountBalance());
                            recharge.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
                            Log.d("VoucherStoreActivity", recharge.getMessage().toString());
                            voucherActivity.database.saveVouchers(recharge);
                            Log.d("VoucherStoreActivity", "inserted vouchers successfully");
                        } else {
                            Log.d("VoucherStoreActivity", "Got unsuccessful response " + recharge.getCode());
                            recharge.setStatus(SubmissionStatus.SUBMITTED_ERROR);
                        }

                        voucherActivity.app.getSecondaryApi().updateTransactionFromResponse(transaction.getTransactionId(), recharge);
                    } catch (Exception e) {
                        // Failures are only logged; the row keeps whatever status was last saved.
                        Log.d("VoucherStoreActivity", String.valueOf(e.getMessage()));
                    }
                }

                // The row is re-read by id whatever happened above, giving the status to wait on
                // and the network name for the electricity check; phone, udid and transaction id
                // are prepared for a possible remote query.
                Transaction transactionById = voucherActivity.app.getSecondaryApi().getTransactionById(tranid.longValue());
                String transactionId = Long.toString(tranid.longValue());
                String phone = PhoneNumberFormatter.format(voucherActivity.app.getMsisdn());
                String imei = voucherActivity.app.getUdid();
                // True when the network name contains Electricity; the flag is passed in both
                // boolean slots of the query.
                boolean isElectricity = transactionById.getNetwork().contains("Electricity");
                SubmissionStatus status = transactionById.getStatus();

                if (voucherActivity.app.isNetworkAvailable()) {
                    int counter = 0;
                    boolean expired = false;

                    // Waits while the transaction is still pending locally
                    while (status.equals(SubmissionStatus.CAPTURED) || status.equals(SubmissionStatus.SUBMITTED)) {
                        transactionById = voucherActivity.app.getSecondaryApi().getTransactionById(tranid.longValue());
                        status = transactionById.getStatus();
                        // counter counts one-second polls: with the default connTimeout of 100000
                        // the loop gives up once counter passes 200000, and expiry leaves the
                        // status pending, so the item counts as failed and no remote query is
                        // made.
                        counter++;
                        RenvivoApplication app = voucherActivity.app;
                        int currentConnectionTimeout;

                        try {
                            // A missing preference yields the default string and so 100000; a
                            // value that fails to parse is caught and also gives 100000. The
                            // preference is re-read on every poll.
                            currentConnectionTimeout = Integer.valueOf(app.preferences.getString("connTimeout", "100000"));
                        } catch (Exception e) {
                            currentConnectionTimeout = 100000;
                        }

                        if (counter > (currentConnectionTimeout * 2)) {
                            Log.d("VoucherStoreActivity", " expire " + counter);
                            expired = true;
                            break;
                        }

                        try {
                            TimeUnit.SECONDS.sleep(1L);
                        } catch (InterruptedException ex) {
                            // keep polling
                        }
                    }

                    // A remote query happens only when polling ended on its own with a status that
                    // is neither successful nor SUBMITTED_ERROR, for example PERFORM_FAILURE.
                    if (!expired
                            && !status.equals(SubmissionStatus.PERFORM_SUCCESS)
                            && !status.equals(SubmissionStatus.SUBMITTED_SUCCESSFUL)
                            && !status.equals(SubmissionStatus.SUBMITTED_ERROR)) {
                        try {
                            // The query is repeated back to back while the status id is 2, and the
                            // first other id is mapped to a SubmissionStatus by ColourResolver.
                            QueryResponse queryTransaction = TransactionQuery.getInstance(voucherActivity.app).queryTransaction(transactionId, isElectricity, phone, imei, isElectricity);

                            // Status 2 means the query has no final answer yet
                            while (queryTransaction.getStatusId() == 2) {
                                queryTransaction = TransactionQuery.getInstance(voucherActivity.app).queryTransaction(transactionId, isElectricity, phone, imei, isElectricity);
                            }

                            status = ColourResolver.toSubmissionStatus(queryTransaction.getStatusId());
                        } catch (Exception e) {
                            // If the query or mapping throws, the status from the last stored read
                            // is used instead.
                            status = transactionById.getStatus();
                            Log.e("VoucherStoreActivity", "Could not retrieve and parse transaction status " + e.getMessage());
                        }
                    }
                }

                // Only PERFORM_SUCCESS and SUBMITTED_SUCCESSFUL add to x, which onPostExecute
                // compares with selectedIndex.
                if (status.equals(SubmissionStatus.PERFORM_SUCCESS) || status.equals(SubmissionStatus.SUBMITTED_SUCCESSFUL)) {
                    voucherActivity.x++;
                } else {
                    Log.d("VoucherStoreActivity", "Vouchers return ".concat(status.label));
                }
            }
        }

        Log.d("VoucherStoreActivity", "finished getting items ");
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        // Every branch except 0 waits 500 ms first; an interrupt during that wait skips the job
        // and returns null, leaving the host fields as onPreExecute set them.
        switch (this.taskType) {
            case 0:
                // Drains the job queue until it is empty; each item is completed only after its work
                // returns.
                while (true) {
                    // The cast and dequeue repeat on each pass, and the loop exits only through
                    // the null return, after which onPostExecute or onCancelled reports
                    // processorFinished to the service.
                    JobIntentService jobIntentService = (JobIntentService) this.context;
                    WorkItem nextWork;

                    // The service's job engine, when set, supplies the work; otherwise its compat
                    // queue is read under its own lock, oldest first.
                    nextWork = JobWorkAccess.dequeueWork(jobIntentService);

                    if (nextWork == null) {
                        return null;
                    }

                    JobWorkAccess.handleWork((JobIntentService) this.context, nextWork.getIntent());
                    // complete() follows the work so the service is not stopped for this start id
                    // before the work runs.
                    nextWork.complete();
                }
            case 1:
                try {
                    Thread.sleep(500L);
                    submitCashOut();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            case 2:
                try {
                    Thread.sleep(500L);
                    submitDealerRegistration();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            case 3:
                try {
                    Thread.sleep(500L);
                    submitRecharge();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            case 4:
                QuickPrintActivity quickPrintActivity;

                // refreshing is set to true only after the sleep and network check pass; if it
                // stays false, onPostExecute shows the connectivity toast instead of navigating.
                try {
                    Thread.sleep(500L);
                    quickPrintActivity = (QuickPrintActivity) this.context;
                    if (!quickPrintActivity.app.isNetworkAvailable()) return null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }

                try {
                    quickPrintActivity.refreshing = true;
                    // purchaseVoucher uses the static selectedKey; a null voucher leaves
                    // printEnabled unchanged, and an exception is only logged with refreshing
                    // already true.
                    Voucher voucher = QuickPrintActivity.purchaseVoucher(quickPrintActivity, QuickPrintActivity.selectedKey);

                    if (voucher != null) {
                        quickPrintActivity.printEnabled = quickPrintActivity.printVoucher(voucher, true, false);
                    }
                } catch (Exception e) {
                    Log.d("QuickPrintActivity", String.valueOf(e.getMessage()));
                }

                return null;
            case 5:
                try {
                    Thread.sleep(500L);
                    submitRecharge();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            default:
                try {
                    Thread.sleep(500L);
                    loadVouchers();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
        }
    }

    @Override
    public void onCancelled(Object param2) {
        // The job queue reports processorFinished on cancellation as well as on normal completion;
        // other types defer to AsyncTask.
        switch (this.taskType) {
            case 0:
                JobWorkAccess.processorFinished((JobIntentService) this.context);
                return;
            default:
                super.onCancelled(param2);
                return;
        }
    }

    @Override
    public final void onPostExecute(Object param2) {
        // Runs on the UI thread after doInBackground and reads the host fields that the background
        // work filled in.
        switch (this.taskType) {
            case 0:
                JobWorkAccess.processorFinished((JobIntentService) this.context);
                return;
            case 1:
                CashOutActivity cashOutActivity = (CashOutActivity) this.context;
                cashOutActivity.progressDialog.dismiss();

                // null means submitCashOut never reached its online branch, being offline or
                // interrupted during the initial sleep; an error response with code 99 still opens
                // the transaction screen.
                if (cashOutActivity.cashOutResponse != null) {
                    Intent intent = new Intent(cashOutActivity.activityRef, CashoutIndividualTransactionActivity.class);
                    intent.putExtra("Transaction", cashOutActivity.transactionId);
                    cashOutActivity.startActivity(intent);
                    cashOutActivity.finish();
                } else {
                    cashOutActivity.captureButton.setVisibility(View.VISIBLE);
                    cashOutActivity.captureButton.setText("Retry");
                    cashOutActivity.errorMessageView.setText("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                    cashOutActivity.errorMessageView.setVisibility(View.VISIBLE);
                }

                return;
            case 2:
                DealerRegistrationActivity dealerActivity = (DealerRegistrationActivity) this.context;
                dealerActivity.progressDialog.dismiss();
                dealerActivity.loadDealerDetails();
                String resultMessage;
                boolean successful = false;

                // Code 99, whether built locally by submitDealerRegistration or returned by the
                // server, shows the message as is; any other code is judged by whether the message
                // contains SUCCESS in any letter case, so "Registration Success" counts as
                // successful.
                if (dealerActivity.registrationResponse.getReturnCode() != 99) {
                    String upperCase = dealerActivity.registrationResponse.getReturnMsg().toString().toUpperCase();
                    successful = upperCase.contains("SUCCESS");

                    if (upperCase.contains("SUCCESS")) {
                        resultMessage = "Dealer registration successful";
                    } else {
                        resultMessage = "Dealer registration unsuccessful - " + dealerActivity.registrationResponse.getReturnMsg().toString();
                    }

                    // For an update the wording changes, e.g. "Dealer registration successful"
                    // becomes "Dealer details update successful".
                    if (dealerActivity.isUpdate) {
                        resultMessage = resultMessage.replace("Dealer registration", "Dealer details update");
                    }

                    // A successful result whose document response is not all received adds a
                    // separate prompt for ID documents; the result dialog below is shown on every
                    // path.
                    if (successful && !dealerActivity.dealerDetails.getDocResponse().isAllReceived()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(dealerActivity);
                        builder.setMessage("Please upload documents for ID verification").setCancelable(false).setNegativeButton("Ok", new DealerDialogListener(dealerActivity, 1));
                        builder.create().show();
                    }
                } else {
                    resultMessage = dealerActivity.registrationResponse.getReturnMsg().toString();
                }

                AlertDialog.Builder resultBuilder = new AlertDialog.Builder(dealerActivity);
                resultBuilder.setMessage(resultMessage).setCancelable(false).setNegativeButton("Ok", new DealerDialogListener(dealerActivity, 0));
                resultBuilder.create().show();
                return;
            case 3:
                DirectRechargeActivity rechargeActivity = (DirectRechargeActivity) this.context;

                // The transaction screen opens whatever the recharge outcome, including the
                // offline case where nothing was sent.
                Intent rechargeIntent = new Intent(rechargeActivity.activity, IndividualTransactionActivity.class);
                rechargeIntent.putExtra("Transaction", rechargeActivity.transactionId);
                rechargeActivity.startActivity(rechargeIntent);
                rechargeActivity.finish();
                rechargeActivity.progressDialog.dismiss();
                return;
            case 4:
                QuickPrintActivity quickPrintActivity = (QuickPrintActivity) this.context;

                // Three outcomes: a purchase never attempted gives a connectivity toast; a
                // non-electricity purchase may report a print failure and then navigates; an
                // electricity purchase opens the transaction screen for lastRequestId and clears
                // the static electricitySelected flag.
                if (!quickPrintActivity.refreshing) {
                    quickPrintActivity.progressDialog.dismiss();
                    Toast.makeText(quickPrintActivity, "Could not print voucher!Please check your mobile data or wifi settings and then retry.", Toast.LENGTH_LONG).show();
                } else if (!QuickPrintActivity.electricitySelected) {
                    if (!quickPrintActivity.printEnabled) {
                        RenvivoApplication app = quickPrintActivity.app;
                        boolean hotkeySource = true;

                        try {
                            hotkeySource = app.preferences.getBoolean("hotkeySource", true);
                        } catch (Exception e) {
                            // keep the default when the preference can't be read
                        }

                        String printMessage;

                        // Only a stored false for hotkeySource changes the message to say the
                        // voucher was placed in the store.
                        if (!hotkeySource) {
                            printMessage = "Could not print voucher.., voucher has been placed in your store";
                        } else {
                            printMessage = "Could not print voucher..";
                        }

                        Toast.makeText(quickPrintActivity, printMessage, Toast.LENGTH_LONG).show();
                    }

                    quickPrintActivity.progressDialog.dismiss();
                    Log.d("QuickPrintActivity", " handle message " + quickPrintActivity.statusUnknown + " " + quickPrintActivity.printEnabled + " " + quickPrintActivity.lastRequestId);

                    // statusUnknown takes priority and opens the transaction screen for
                    // lastRequestId; otherwise QuickPrintActivity is started again. The flag is
                    // cleared on each path.
                    if (quickPrintActivity.statusUnknown) {
                        Intent intent = new Intent(quickPrintActivity.getApplicationContext(), IndividualTransactionActivity.class);
                        intent.putExtra("Transaction", quickPrintActivity.lastRequestId);
                        quickPrintActivity.startActivity(intent);
                        quickPrintActivity.statusUnknown = false;
                    } else if (quickPrintActivity.printEnabled) {
                        quickPrintActivity.startActivity(new Intent(quickPrintActivity.getApplicationContext(), QuickPrintActivity.class));
                        quickPrintActivity.statusUnknown = false;
                    } else {
                        quickPrintActivity.startActivity(new Intent(quickPrintActivity.getApplicationContext(), QuickPrintActivity.class));
                        quickPrintActivity.statusUnknown = false;
                    }
                } else {
                    quickPrintActivity.progressDialog.dismiss();
                    Intent intent = new Intent(quickPrintActivity.getApplicationContext(), IndividualTransactionActivity.class);
                    intent.putExtra("Transaction", quickPrintActivity.lastRequestId);
                    quickPrintActivity.startActivity(intent);
                    quickPrintActivity.statusUnknown = false;
                    QuickPrintActivity.electricitySelected = false;
                }

                return;
            case 5:
                TransferActivity transferActivity = (TransferActivity) this.context;
                transferActivity.progressDialog.dismiss();
                Intent transferIntent = new Intent(transferActivity.activity7, IndividualTransactionActivity.class);
                // The id comes from the static lastTransaction set in onPreExecute, so the screen
                // opens whatever the transfer outcome.
                transferIntent.putExtra("Transaction", TransferActivity.lastTransaction.getTransactionId());
                transferActivity.startActivity(transferIntent);
                transferActivity.finish();
                return;
            default:
                VoucherStoreActivity voucherActivity = (VoucherStoreActivity) this.context;
                voucherActivity.progressDialog.dismiss();
                // With x = 2 and selectedIndex = 3 the difference 1 adds the hint about failed
                // items; with x = 3 of 3 only the summary is shown.
                String summary = ReceiptFormatter.appendIntAndBuild(new StringBuilder("").append(voucherActivity.x).append(" out of "), voucherActivity.selectedIndex, " voucher(s) loaded successfully.");
                String message = voucherActivity.selectedIndex - voucherActivity.x > 0
                        ? ReceiptFormatter.concat(summary, " Please check the individual transactions for more information on failed items")
                        : summary;
                AlertDialog.Builder builder = new AlertDialog.Builder(voucherActivity.activity);
                builder.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DismissClickListener(15));
                builder.create().show();
                // This is the activity's own loadVouchers, separate from
                // AsyncActionTask.loadVouchers, called after the result dialog is shown.
                voucherActivity.loadVouchers();
        }
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground; each dialog is created non-cancelable, so
        // only code can close it, which onPostExecute does for every type from 1 to 6.
        switch (this.taskType) {
            case 1:
                CashOutActivity cashOutActivity = (CashOutActivity) this.context;
                // Clearing the response here is what lets onPostExecute tell a run that never went
                // online from one that submitted.
                cashOutActivity.cashOutResponse = null;
                cashOutActivity.progressDialog = ProgressDialog.show(cashOutActivity.activityRef, "", "Submitting details", false, false);
                cashOutActivity.progressDialog.show();
                break;
            case 2:
                DealerRegistrationActivity dealerActivity = (DealerRegistrationActivity) this.context;
                dealerActivity.progressDialog = ProgressDialog.show(dealerActivity.hostActivity, "", "Submitting dealer details", false, false);
                dealerActivity.progressDialog.show();
                break;
            case 3:
                DirectRechargeActivity rechargeActivity = (DirectRechargeActivity) this.context;

                rechargeActivity.progressDialog = ProgressDialog.show(rechargeActivity.activity, "", "Processing recharge", false, false);
                rechargeActivity.progressDialog.show();
                rechargeActivity.secondRepository = rechargeActivity.app.getSecondaryApi();
                // Loaded here on the UI thread because submitRecharge reads
                // rechargeActivity.transaction in the background without loading it.
                rechargeActivity.transaction = rechargeActivity.secondRepository.getTransactionById(rechargeActivity.transactionId);
                break;
            case 4:
                QuickPrintActivity quickPrintActivity = (QuickPrintActivity) this.context;
                quickPrintActivity.progressDialog = ProgressDialog.show(quickPrintActivity, "", "Processing voucher purchase and print request", false, false);
                quickPrintActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                quickPrintActivity.progressDialog.show();
                break;
            case 5:
                TransferActivity transferActivity = (TransferActivity) this.context;
                transferActivity.progressDialog = ProgressDialog.show(transferActivity.activity7, "", "Processing transfer", false, false);
                transferActivity.progressDialog.show();
                TransferActivity.databaseHelper = transferActivity.app.getSecondaryApi();
                // The transfer row is looked up with the static transferTime value as its id and
                // kept in static fields that submitRecharge and onPostExecute read.
                TransferActivity.lastTransaction = TransferActivity.databaseHelper.getTransactionById(TransferActivity.transferTime);
                break;
            case 6:
                VoucherStoreActivity voucherActivity = (VoucherStoreActivity) this.context;
                voucherActivity.progressDialog = ProgressDialog.show(voucherActivity.activity, "", "Retrieving vouchers", false, false);
                voucherActivity.progressDialog.show();
                break;
            default:
                // Type 0 and any value outside 1 to 6 show no dialog.
                super.onPreExecute();
                break;
        }
    }
}
