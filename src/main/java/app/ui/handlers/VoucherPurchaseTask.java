/*
 * Drives voucher checkout through three background jobs selected by step: 0 waits and tries to
 * connect a printer, 1 submits each cart item as a recharge, and any other value prints the
 * purchased vouchers. The printer result lives in the static
 * FinalVoucherPurchaseActivity.purchaseInProgress. After step 0 succeeds, a new task with step 2
 * is started. Otherwise a dialog lets the user print on the UI thread or go to the dashboard
 * through DialogClickListener. Each step shows and later dismisses the shared
 * activity.progressDialog field.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import api.RechargeClient;
import app.model.SubmissionStatus;
import za.co.rallator.renvivo.activity.FinalVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.VouchersalesDashboardActivity;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;

/**
 * Background steps of the voucher purchase: 0 checks for a printer,
 * 1 purchases the vouchers, anything else prints them.
 */
public final class VoucherPurchaseTask extends AsyncTask<Void, Void, Void> {
    public final FinalVoucherPurchaseActivity activity;
    /**
     * Only 0 and 1 are matched explicitly. Any other value prints, which is why the printer check
     * chains to 2.
     */
    public final int step;

    public VoucherPurchaseTask(FinalVoucherPurchaseActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    /**
     * Without network, nothing is submitted, and onPostExecute still refreshes the cart list. One
     * try wraps the whole loop, so an exception on any item stops the remaining items and is only
     * logged.
     */
    public void submitVouchers() {

        boolean hasNetwork = activity.app.isNetworkAvailable();
        if(hasNetwork){
            try {
                for (HashMap<String, Object> voucher: FinalVoucherPurchaseActivity.cartItems) {
                    // The _id value must parse as a long. Otherwise a NumberFormatException ends
                    // the loop.
                    long id = Long.parseLong(voucher.get("_id").toString());


                    Transaction transaction =  activity.secondaryRepository.getTransactionById(id);
                    String cost = transaction.getAmount();
                    // Amounts like "10" or "-2.50" pass. "R10" or "10." fail, and the offering's
                    // retail price replaces them, so 25.0 is stored as "25.0".
                    boolean isNumeric = cost.matches("-?\\d+(\\.\\d+)?");
                    if(!isNumeric){
                        double longCost = activity.repository.getOffering(transaction.getOfferingId()).getRetail();
                        cost = Double.toString(longCost);
                        transaction.setAmount(cost);
                    }

                    transaction.setStatus(SubmissionStatus.SUBMITTED);

                    // The SUBMITTED status is saved before the request is sent, so the row shows
                    // the attempt even if the call throws.
                    activity.secondaryRepository.updateTransaction(transaction);
                    String imei = activity.app.getUdid();
                    RechargeRequestResponse response = null;
                    String sessionToken = activity.app.getSessionToken();
                    RechargeClient client = RechargeClient.getInstance(activity.app);
                    response = client.recharge(transaction, imei, sessionToken);
                    // Code 0 updates the balance and inserts the returned vouchers. Any other code
                    // marks the response SUBMITTED_ERROR.
                    if(response.getCode() == 0){
                        double newBalance = response.getNewAccountBalance();
                        activity.repository.updateBalanceAfterPurchase(newBalance, transaction.getTransactionId());
                        activity.repository.updateBalance(newBalance);
                        response.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
                        Log.d("FinalVoucherPurchaseActivity", response.getMessage().toString());
                        activity.repository.saveVouchers(response);
                        Log.d("FinalVoucherPurchaseActivity", "inserted vouchers successfully");
                    }else{
                        Log.d("FinalVoucherPurchaseActivity", "Got unsuccessful response " + response.getCode());
                        response.setStatus(SubmissionStatus.SUBMITTED_ERROR);
                    }
                    // The transaction row then takes the response's status in both cases.
                    activity.secondaryRepository.updateTransactionFromResponse(transaction.getTransactionId(),response);

                }
            } catch (Exception e) {

                Log.d("FinalVoucherPurchaseActivity", String.valueOf(e.getMessage()));

            }

        }
    }

    @Override
    protected void onPreExecute() {
        switch (step) {
            case 0:
                activity.progressDialog = ProgressDialog.show(activity.thisActivity, "", "Checking for printer",
                        false, false);
                activity.progressDialog.show();
                break;
            case 1:
                activity.progressDialog = ProgressDialog.show(activity.thisActivity, "", "Purchasing vouchers",
                        false, false);
                activity.progressDialog.show();
                break;
            default:
                activity.progressDialog = ProgressDialog.show(activity.thisActivity, "", "Printing voucher",
                        false, false);
                activity.progressDialog.show();
                break;
        }
    }

    /**
     * Each job waits 5 s off the UI thread first. An interrupt skips the job.
     */
    @Override
    protected Void doInBackground(Void... params) {
        switch (step) {
            case 0:
                try {
                    // The 5 s pause runs off the UI thread. If interrupted, connect is skipped and
                    // purchaseInProgress keeps its previous value.
                    Thread.sleep(5000);
                    FinalVoucherPurchaseActivity.purchaseInProgress = activity.printer.connectPrinter();
                } catch (InterruptedException e) {

                    e.printStackTrace();

                }
                return null;
            case 1:
                try {
                    Thread.sleep(5000);
                    submitVouchers();
                } catch (InterruptedException e) {

                    e.printStackTrace();

                }
                return null;
            default:
                try {
                    Thread.sleep(5000);
                    // unusedFlag is only assigned when the pause is not interrupted;
                    // otherwise it keeps its old value.
                    activity.unusedFlag = FinalVoucherPurchaseActivity.processVouchers(
                            activity, FinalVoucherPurchaseActivity.cartItems,
                            FinalVoucherPurchaseActivity.purchaseInProgress);
                } catch (InterruptedException e) {

                    e.printStackTrace();

                }
                return null;
        }
    }

    @Override
    protected void onPostExecute(final Void unused) {
        switch (step) {
            case 0:
                activity.progressDialog.dismiss();
                // The later setCancelable(true) in the builder chain overrides the earlier false.
                // "Yes" uses action 1, which prints, and the other button uses action 0, which
                // opens the dashboard.
                if (FinalVoucherPurchaseActivity.purchaseInProgress) {
                    new VoucherPurchaseTask(activity, 2).execute();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity.thisActivity);
                    builder.setCancelable(false);

                    builder.setMessage("No printer connected - print to screen?")
                            .setCancelable(true)
                            .setNeutralButton("Yes", new DialogClickListener(this, 1))
                            .setPositiveButton("No-print from store later",
                                    new DialogClickListener(this, 0));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            // After purchasing, only the cart list is rebuilt. Printing is not started from here.
            case 1:
                activity.progressDialog.dismiss();
                activity.setupCartList();
                break;
            default:
                activity.progressDialog.dismiss();
                if (activity.unusedFlag) {
                    activity.createToast("All vouchers printed successfully");
                } else {
                    activity.createToast("Vouchers not printed successfully - please check your voucher store and print from there.");
                }
                // Resetting the static flag keeps the next checkout from inheriting this printer
                // result before the dashboard opens.
                FinalVoucherPurchaseActivity.purchaseInProgress = false;
                activity.startActivity(new Intent(activity.thisActivity,
                        VouchersalesDashboardActivity.class));
                break;
        }
    }
}
