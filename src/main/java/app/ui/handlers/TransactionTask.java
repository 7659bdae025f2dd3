/*
 * Runs one of three background jobs for the transaction shown by IndividualTransactionActivity,
 * chosen by step: 0 formats and prints a receipt, 1 queries the server for the transaction's
 * current status, and any other value resubmits the recharge. onPreExecute shows a progress dialog
 * on the UI thread, doInBackground pauses 500 ms and then calls buildReceipt,
 * refreshTransactionStatus or submitTransaction, and onPostExecute dismisses that same dialog and
 * updates the screen. The task shares state with the activity through its fields: loaded,
 * rechargeResponse, statusErrorMessage and the transaction object are written in the background
 * and read once the job completes.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

import app.util.ColourResolver;
import app.util.PhoneNumberFormatter;
import api.RechargeClient;
import api.TransactionQuery;
import app.data.RenvivoRepository;
import app.model.SubmissionStatus;
import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.dto.QueryResponse;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;

/**
 * Background steps for a single transaction: 0 prints its receipt,
 * 1 refreshes its status, anything else resubmits it.
 */
public final class TransactionTask extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the transaction, repositories, printer manager and app settings the jobs use, and
     * holds the dialogs and views that onPostExecute updates.
     */
    public final IndividualTransactionActivity activity;
    /**
     * Read by all three lifecycle methods. Only 0 and 1 are matched explicitly, so any other
     * value, negative or large, takes the resubmit path.
     */
    public final int step;

    public TransactionTask(IndividualTransactionActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    /**
     * Connects the printer first, then fills a receipt template by replacing $-placeholders. The
     * finished text is sent, stored on the transaction and written to the transactions row only
     * when the connection succeeded. activity.loaded records that outcome for onPostExecute.
     */
    public void buildReceipt() {
        boolean loaded = activity.printerManager.connectPrinter();
        Transaction t = activity.transaction;
        Date date = new Date(System.currentTimeMillis());
        String timeStamp = DateFormat.getDateTimeInstance().format(date);
        // Used only on non-successful electricity receipts, where it is put in place of the "TI:"
        // marker. refreshTransactionStatus sets it to the formatted pins.
        String errorMessage = t.getErrorMessage().toString();
        String status = t.getStatus().label;
        String ref = t.getReference();
        String product = t.getProduct();
        // Built as the upper-cased network, a space, app tag, the amount with no space, a space
        // and the product. For example, network "abc", amount "10" and product "X" give "ABC " +
        // tag + "10 X".
        String offeringType = t.getNetwork().toUpperCase() + " " + activity.app.tag + t.getAmount() + " " + product;
        StringBuilder sb = new StringBuilder();
        String vatNumber = "";
        try {
            vatNumber = activity.app.preferences.getString("vatNo", "");
        } catch (Exception e) {
            // no VAT number available, print it empty
        }
        sb.append(vatNumber);
        sb.append("\n");
        // vatNo is the stored VAT number followed by a newline. When the number is unset or cannot
        // be read, it is just "\n".
        String vatNo = sb.toString();
        SharedPreferences preferences = activity.app.preferences;
        // If no device name is stored, "Rallator" is used. A newline is always appended.
        String deviceId = preferences.getString("deviceName","Rallator")+"\n";

        // Every branch below assigns this, so the placeholder replacements after them always run
        // on a real template.
        String tempMessage = null;
        // Product id 5 builds its text from the electricity receipt resources or from the receipt
        // text stored on the transaction, keyed on recipient and voucher pin. Every other product
        // uses the generic recharge template.
        if (t.getProductId() == 5) {
            String device = t.getRecipient();
            String pin = t.getVoucherPin();
            if (!t.isBulkVoucher()) {


                // With no stored receipt, the local template is used and $cellnumber becomes the
                // sending number. Otherwise the stored receipt is reused and may be trimmed below.
                if (t.getVoucherReceipt() == null) {
                    String receiptString = activity.getResources().getString(R.string.electricityRechargeConfirmation);
                    tempMessage = receiptString.replace("$cellnumber", t.getSendMsisdn());
                } else {
                    tempMessage = t.getVoucherReceipt();
                    // Only product "Electricity" (any case) is trimmed. Other products keep the
                    // stored receipt whole.
                    if(product.equalsIgnoreCase("Electricity")) {
                        try {
                            // Every cut below uses String.replace, which removes all occurrences
                            // of each extracted section, not just the first.
                            if (t.getStatus().label.equalsIgnoreCase("Perform success")) {
                                // Each start marker must be present and appear before its end marker;
                                // otherwise substring throws and nothing is cut.
                                String address = tempMessage.substring(tempMessage.indexOf("\nUtility Address"), tempMessage.indexOf("\nUtility Tax"));
                                // distId stops just before "\nVAT no:", so that label survives
                                // this cut and is removed on its own afterwards.
                                String distId = tempMessage.substring(tempMessage.indexOf("\nUtility Distributor"), tempMessage.indexOf("\nVAT no:"));
                                String token = null;
                                if(tempMessage.contains("Meter Key Change Tokens")){
                                    // The token block ends at whichever token heading the receipt
                                    // has, so the heading itself stays. The block is then replaced
                                    // by a dashed separator line.
                                    token = tempMessage.substring(tempMessage.indexOf("\nTok Tech"), tempMessage.indexOf("\nMeter Key Change Tokens"));
                                }else{
                                    token = tempMessage.substring(tempMessage.indexOf("\nTok Tech"), tempMessage.indexOf("\nElectricity Tokens"));
                                }
                                // Removes the totals up to, but not including, the closing "Thank
                                // you" line.
                                String fees = tempMessage.substring(tempMessage.indexOf("\nTotal (Incl VAT at"), tempMessage.indexOf("\nThank you for"));
                                tempMessage = tempMessage.replace(fees, "");
                                tempMessage = tempMessage.replace(token, "\n--------------------------------");
                                tempMessage = tempMessage.replace(distId, "");
                                tempMessage = tempMessage.replace(address, "");
                                tempMessage = tempMessage.replace("\nVAT no:", "");
                            } else {
                                String address = tempMessage.substring(tempMessage.indexOf("\nUtility Address"), tempMessage.indexOf("\nUtility Tax"));
                                String distId = tempMessage.substring(tempMessage.indexOf("\nUtility Distributor"), tempMessage.indexOf("\nVAT no:"));
                                // On a non-success status, the token block runs up to "TI:". That
                                // marker then becomes two newlines plus errorMessage, so the
                                // formatted pins appear where the token details were.
                                String token = tempMessage.substring(tempMessage.indexOf("\nTok Tech"), tempMessage.indexOf("TI:"));
                                String tiString = "TI:";
                                tempMessage = tempMessage.replace(token, "");
                                tempMessage = tempMessage.replace(distId, "");
                                tempMessage = tempMessage.replace(address, "");
                                tempMessage = tempMessage.replace("\nVAT no:", "");
                                tempMessage = tempMessage.replace(tiString, "\n\n" + errorMessage);
                                tempMessage = tempMessage.replace("\nUtility Ref No:", "");
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            // a receipt without one of these sections is printed as the server sent it
                        }
                    }
                }
            } else {
                // Bulk vouchers always use the printed-confirmation template.
                tempMessage = activity.getResources().getString(R.string.electricityPrintedRechargeConfirmation);
            }

            tempMessage = tempMessage.replace("$pin", pin);

            // $deviceName must be replaced before $device. $device is a prefix of it, so the other
            // order would leave "Name" after the inserted recipient.
            tempMessage = tempMessage.replace("$deviceName", deviceId);
            tempMessage = tempMessage.replace("$device", device);
        } else {
            String device = t.getRecipient();
            String msg = activity.getResources().getString(R.string.rechargeConfirmation);
            // For DSTV the recipient line label is swapped, so the recipient prints as the
            // captured cell number.
            if (t.getNetwork().equalsIgnoreCase("DSTV")) {
                msg = msg.replace("Recharge to device :", "Captured Cell No:");

            }
            tempMessage = msg.replace("$device", device);
        }


        tempMessage = tempMessage.replace("$status", status);
        tempMessage = tempMessage.replace("$ref", ref);
        if (tempMessage.contains("$date")) {
            tempMessage = tempMessage.replace("$date", timeStamp);
        }
        tempMessage = tempMessage.replace("$offeringtype", offeringType);
        tempMessage = tempMessage.replace("$vatNo", vatNo);
        // Templates outside the product-5 path skip the earlier $deviceName replacement, so they
        // get the device name here. On text already filled in, this call changes nothing.
        tempMessage = tempMessage.replace("$deviceName", deviceId);

        // When the connection fails, nothing is printed or saved and activity.loaded stays false.
        if (loaded) {
            activity.printerManager.sendString(tempMessage);
            activity.loaded = true;
            activity.transaction.setVoucherReceipt(tempMessage);
            RenvivoRepository vd = activity.database;
            long id = activity.transaction.getTransactionId();
            String[] args;
            ContentValues values;
            values = new ContentValues();
            values.put("electricity_receipt", tempMessage);
            args = new String[]{Long.valueOf(id).toString()};
            // Overwrites the electricity_receipt column of the row whose _id equals the
            // transaction id, so a reprint uses the trimmed text.
            vd.dbHelper.database.update("transactions", values, "_id=?", args);

        }
    }

    /**
     * Does nothing without network. In that case rechargeResponse stays null from onPreExecute,
     * and onPostExecute shows the connectivity message instead of refreshing.
     */
    public void submitTransaction() {
        boolean hasNetwork = activity.app.isNetworkAvailable();
        if (hasNetwork) {
            try {
                // Set before the call, so rechargeResponse is non-null if recharge throws.
                // onPostExecute then refreshes the display rather than reporting a network
                // problem.
                activity.rechargeResponse = new RechargeRequestResponse();

                activity.rechargeResponse = RechargeClient.getInstance(activity.app).recharge(activity.transaction, activity.app.getUdid(), activity.app.getSessionToken());
                if (activity.rechargeResponse.getCode() == 0) {
                    // successful
                    activity.database.updateBalanceAfterPurchase(activity.rechargeResponse.getNewAccountBalance(), activity.transaction.getTransactionId());
                    activity.database.updateBalance(activity.rechargeResponse.getNewAccountBalance());
                    // The new balance is shown in Double.toString form, so 12.5 becomes "12.5".
                    activity.setBalanceText(Double.valueOf(activity.rechargeResponse.getNewAccountBalance()).toString());
                    activity.rechargeResponse.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
                    //insert vouchers for this transaction
                    if (activity.rechargeResponse.getPins().size() > 0) {

                        activity.database.saveVouchers(activity.rechargeResponse);

                    }
                    Log.d("IndividualTransactionActivity", " " + activity.rechargeResponse.getMessage().toString());
                } else {

                    Log.d("IndividualTransactionActivity", "Got unsuccessful response " + activity.rechargeResponse.getCode());
                    // Code 999 is recorded as PERFORM_FAILURE. Every other non-zero code becomes
                    // SUBMITTED_ERROR.
                    if (activity.rechargeResponse.getCode() == 999) {
                        activity.rechargeResponse.setStatus(SubmissionStatus.PERFORM_FAILURE);
                    }else{
                        activity.rechargeResponse.setStatus(SubmissionStatus.SUBMITTED_ERROR);
                    }



                }

                // Runs for both success and failure, so the stored transaction always takes the
                // response's status once a response arrived.
                activity.transactionRepository.updateTransactionFromResponse(activity.transaction.getTransactionId(), activity.rechargeResponse);


            } catch (Exception e) {
                // Failures are logged only. Nothing tells the user, and the display refreshes with
                // whatever rechargeResponse holds.
                ExceptionLogger.logException(e, "IndividualTransactionActivity");


            }
        }
    }

    /**
     * Without network, nothing changes and statusErrorMessage keeps its previous value. With
     * network, it fetches the server's status, cost, receipt and pins into the transaction and
     * saves it. Any exception replaces statusErrorMessage with a retry message, and fields set
     * before the failure keep their new values.
     */
    public void refreshTransactionStatus() {
        boolean hasNetwork = activity.app.isNetworkAvailable();
        if (hasNetwork) {
            try {
                String transactionId = Long.toString(activity.transactionId.longValue());
                String msisdn = PhoneNumberFormatter.format(activity.app.getMsisdn());
                String udid = activity.app.getUdid();
                boolean isPrinted = false;
                // The printed flag is true only when the network name contains "Electricity", with
                // case respected.
                if (activity.transaction.getNetwork().contains("Electricity")) {
                    isPrinted = true;
                }
                TransactionQuery tq = TransactionQuery.getInstance(activity.app);
                QueryResponse r = tq.queryTransaction(transactionId, isPrinted, msisdn, udid, isPrinted);
                activity.statusErrorMessage = "Status successfully queried - " + r.getStatus();
                Log.d("IndividualTransactionActivity", activity.statusErrorMessage + " for " + activity.transactionId + " " + r.getCost());

                SubmissionStatus s = ColourResolver.toSubmissionStatus(r.getStatusId());
                activity.transaction.setStatus(s);
                // Strips every "R" and "-" before parsing. For example, "R-12.50" becomes "12.50"
                // and is stored as 12.5.
                String costString = r.getCost().replace("R", "").replace("-", "");
                activity.transaction.setCost(Double.parseDouble((costString)));


                String receipt = r.getElectricityReceipt();
                activity.transaction.setVoucherReceipt(receipt);
                // Pins are read from the keys pinOne, pinTwo, kcPinOne and kcPinTwo. With an empty
                // map, the earlier pins and error message are left as they were.
                if(r.getPins().size() > 0) {
                    String pinOne = r.getPins().get("pinOne");
                    String pinTwo = r.getPins().get("pinTwo");
                    String kcPinOne = r.getPins().get("kcPinOne");
                    String kcPinTwo = r.getPins().get("kcPinTwo");
                    activity.transaction.setVoucherPin(pinOne);
                    activity.transaction.setElectricityFreePin(pinTwo);
                    activity.transaction.setElectricityKCPin1(kcPinOne);
                    activity.transaction.setElectricityKCPin2(kcPinTwo);
                    if (!pinOne.trim().equals("")) {
                        // save voucher pin
                        activity.transaction.setVoucherPin(pinOne);
                    }
                    // This formatted pin text becomes errorMessage, which buildReceipt later
                    // inserts at the "TI:" marker.
                    String errorMessage = PhoneNumberFormatter.formatPins(activity.transaction);
                    activity.transaction.setErrorMessage(errorMessage);
                }
                // Saved whether or not pins were returned.
                activity.transactionRepository.updateTransaction(activity.transaction);

            } catch (Exception e) {
                Log.e("IndividualTransactionActivity", "Could not retrieve and interpret transaction status " + e.getMessage());
                activity.statusErrorMessage = "Error retrieving transaction status. Please try again";
            }
        }
    }

    /**
     * Each step stores its dialog in its own field, and the matching onPostExecute case dismisses
     * that field.
     */
    @Override
    protected void onPreExecute() {
        switch (step) {
            case 0:
                activity.queryDialog = ProgressDialog.show(activity.self, "", "Attempting print", false, false);
                activity.queryDialog.show();
                break;
            case 1:
                activity.progressDialog4 = ProgressDialog.show(activity.self, "", "Retrieving latest transaction status", false, false);
                activity.progressDialog4.show();
                break;
            default:
                activity.printDialog = ProgressDialog.show(activity.self, "", "Resubmitting transaction", false, false);
                activity.printDialog.show();
                // Cleared so that a null response after the job means submitTransaction skipped
                // the request for lack of network.
                activity.rechargeResponse = null;
                break;
        }
    }

    /**
     * Each job waits 500 ms first. An interrupt skips the job entirely, so for step 0
     * activity.loaded keeps its earlier value.
     */
    @Override
    protected Void doInBackground(Void... params) {
        switch (step) {
            case 0:
                try {
                    Thread.sleep(500);
                    buildReceipt();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            case 1:
                try {
                    Thread.sleep(500);
                    refreshTransactionStatus();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            default:
                try {
                    Thread.sleep(500);
                    submitTransaction();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
        }
    }

    /**
     * After printing, loaded is reset to false so the next print attempt starts from false.
     */
    @Override
    protected void onPostExecute(final Void unused) {
        switch (step) {
            case 0:
                activity.queryDialog.dismiss();
                if (activity.loaded) {
                    activity.showToast("Printing complete");
                } else {
                    activity.showToast("Problem printing. Is Bluetooth up and is a printer paired with the device?");
                }
                activity.loaded = false;
                break;
            case 1:
                activity.progressDialog4.dismiss();
                activity.refreshDisplay();
                break;
            default:
                // A non-null response means a request was attempted with network. Null gets the
                // connectivity message.
                if (activity.rechargeResponse != null) {

                    activity.refreshDisplay();
                } else {
                    activity.additionalMessageView.setText("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                }
                activity.printDialog.dismiss();
                break;
        }


    }


}
