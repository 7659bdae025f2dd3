/*
 * Runs one of three network actions for a single stored cash-out transaction on a background
 * thread, chosen by mode: 0 cancels it, 1 submits it, and any other mode fetches its current
 * status. onPreExecute clears the activity field that will hold the result and shows a progress
 * dialog. doInBackground waits 500 ms and calls the matching method, and onPostExecute dismisses
 * the dialog, shows an error when that field is still null, then redisplays the transaction. The
 * result reaches the screen only through the activity's cashOutResponse or selectedTransaction
 * field.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import api.CashOutClient;
import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.CashOutTransaction;

/**
 * Background task that drives a cash-out cancellation, submission
 * or status check depending on {@link #mode}.
 */
public final class CashoutIndividualTransactionTask extends AsyncTask {
    public final int mode;
    public final CashoutIndividualTransactionActivity activity;

    public CashoutIndividualTransactionTask(CashoutIndividualTransactionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
        CashoutIndividualTransactionActivity a = activity;
        switch (mode) {
            case 0:{
                // Cleared before the call so that a run without network, where submitCancellation
                // does nothing, is reported as a failure in onPostExecute.
                a.cashOutResponse = null;
                a.progressDialog = ProgressDialog.show(a.activity3, "", "Submitting cancellation request", false, false);
                a.progressDialog.show();
                break;
            }
            case 1:{
                a.cashOutResponse = null;
                a.progressDialog = ProgressDialog.show(a.activity3, "", "Submitting details", false, false);
                a.progressDialog.show();
                break;
            }
            default:{
                // Status checks report through selectedTransaction instead of cashOutResponse, so
                // that is the field cleared here.
                a.selectedTransaction = null;
                a.progressDialog = ProgressDialog.show(a.activity3, "", "Checking Cashout status", false, false);
                a.progressDialog.show();
                break;
            }
        }
    }

    @Override
    public final Object doInBackground(Object... arg0) {
        switch (mode) {
            case 0:{
                try {
                    // An interrupted sleep skips the call entirely, leaving the result null, which
                    // produces the error message.
                    Thread.sleep(500);
                    submitCancellation();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1:{
                try {
                    Thread.sleep(500);
                    submitDetails();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:{
                try {
                    Thread.sleep(500);
                    checkCashoutStatus();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        CashoutIndividualTransactionActivity a = activity;
        switch (mode) {
            case 0:{
                a.progressDialog.dismiss();
                // Null here covers every failure route: no network, an exception in
                // submitCancellation, or an interrupted sleep; displayTransaction runs afterwards
                // in either case.
                if (a.cashOutResponse == null) {
                    a.buildErrorMessage("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                }
                a.displayTransaction();
                break;
            }
            case 1:{
                a.progressDialog.dismiss();
                if (a.cashOutResponse == null) {
                    a.buildErrorMessage("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                }
                a.displayTransaction();
                break;
            }
            default:{
                a.progressDialog.dismiss();
                if (a.selectedTransaction == null) {
                    a.buildErrorMessage("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                }
                a.displayTransaction();
                break;
            }
        }
    }

    public void submitDetails() {
        CashoutIndividualTransactionActivity a = activity;
        if (a.app.isNetworkAvailable()) {
            try {
                a.cashOutResponse = new CashOutResponse();
                CashOutTransaction tx = new CashOutTransaction();
                // Loads the stored row by the activity's transactionId, sends it through
                // CashOutClient, then writes the server response back to the same row.
                tx = a.app.getSecondaryApi().getCashOutTransactionById(a.transactionId);
                a.cashOutResponse = CashOutClient.getInstance(a.app).submitCashOut(tx);
                a.app.getSecondaryApi().updateCashOutResponse(a.transactionId, a.cashOutResponse);
            } catch (Exception e) {
                // Any exception, including one from the local update after the server call
                // returned, resets the result to null, so the screen reports failure in that case
                // too.
                a.cashOutResponse = null;
                ExceptionLogger.logException(e, "CashoutIndividualTransactionActivity");
            }
        }
    }

    public void submitCancellation() {
        CashoutIndividualTransactionActivity a = activity;
        if (a.app.isNetworkAvailable()) {
            try {
                a.cashOutResponse = new CashOutResponse();
                CashOutTransaction tx = a.app.getSecondaryApi().getCashOutTransactionById(a.transactionId);
                a.cashOutResponse = CashOutClient.getInstance(a.app).cancelCashOut(tx);
                a.app.getSecondaryApi().updateCashOutResponse(a.transactionId, a.cashOutResponse);
            } catch (Exception e) {
                a.cashOutResponse = null;
                ExceptionLogger.logException(e, "CashoutIndividualTransactionActivity");
            }
        }
    }

    public void checkCashoutStatus() {
        CashoutIndividualTransactionActivity a = activity;
        if (a.app.isNetworkAvailable()) {
            try {
                a.selectedTransaction = new CashOutTransaction();
                CashOutTransaction tx = a.app.getSecondaryApi().getCashOutTransactionById(a.transactionId);
                a.selectedTransaction = CashOutClient.getInstance(a.app).getCashOutRequest(tx);
                // The returned transaction is stamped with the local transactionId before the
                // update, so the object written back carries the stored row's id.
                a.selectedTransaction.setTransactionId(a.transactionId);
                a.app.getSecondaryApi().updateCashOutTransaction(a.selectedTransaction);
            } catch (Exception e) {
                a.selectedTransaction = null;
                ExceptionLogger.logException(e, "CashoutIndividualTransactionActivity");
            }
        }
    }
}
