/*
 * Sends a funds transfer to a recipient MSISDN as a GET query built from the transaction. It maps
 * the FundsTransferReceipt reply into a RechargeRequestResponse. Parameters are URL-encoded and
 * joined as in the recharge client, and reading the reply is guarded so a failure leaves code -1.
 * With no getInstance of its own, it relies on the inherited static app context set elsewhere.
 */
package api;

import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.context.AppContextHolder;

import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;
import formatting.ReceiptFormatter;
import renvivo.RenvivoClient;

public final class TransferFundsClient extends AppContextHolder {

    public static TransferFundsClient instance = null;
    public final String transferPath = "/SmartMobiRestService/renvivo/transferFunds_json?";

    public TransferFundsClient() {
    }

    /**
     * Success is getCode() == 0. No pins or receipt text are read for a transfer.
     */
    public RechargeRequestResponse transferFunds(Transaction transaction, String udid, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", udid);
        params.put("tokenId", token);
        params.put("recipientMsisdn", transaction.getSendMsisdn());
        params.put("amount", transaction.getAmount());
        params.put("requestId", Long.toString(transaction.getTransactionId()));
        params.put("sendSMS", Boolean.toString(transaction.isSendSms()));

        String urlData = "";

        // The separator is added only while another pair follows, and pair order is HashMap order.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> pair = iterator.next();
            urlData = new StringBuilder(urlData)
                    .append(URLEncoder.encode(pair.getKey()))
                    .append("=")
                    .append(URLEncoder.encode(pair.getValue()))
                    .toString();
            if (iterator.hasNext()) {
                urlData = ReceiptFormatter.appendSeparator(urlData, "&");
            }
        }

        String getUrl = "https://api.vendor.example:443" + transferPath + urlData;
        Log.i("i", "https://api.vendor.example:443" + transferPath);

        RenvivoClient renvivoClient = new RenvivoClient(getUrl, "", app);
        app.getApplicationContext();
        RechargeRequestResponse rechargeRequestResponse = new RechargeRequestResponse();
        // A reply that can't be read as far as its code is a failure, not the default code 0.
        rechargeRequestResponse.setCode(-1);
        try {
            JSONObject jsonResponse = renvivoClient.fetchJson(true, "transfer", false);
            JSONObject ftReceipt = jsonResponse.getJSONObject("FundsTransferReceipt");
            rechargeRequestResponse.setId(ftReceipt.getLong("id"));
            rechargeRequestResponse.setRequestId(ftReceipt.getString("requestId"));
            // The dealer balance is stored before the code, so a reply missing response can carry
            // an id, requestId and balance while the code stays -1.
            rechargeRequestResponse.setNewAccountBalance(ftReceipt.getDouble("dealerBalance"));
            JSONObject responseObject = ftReceipt.getJSONObject("response");
            rechargeRequestResponse.setCode(responseObject.getInt("code"));
            rechargeRequestResponse.setMessage(responseObject.getString("message"));
        } catch (Exception e) {
            Log.d(RenvivoClient.LOG_TAG, "Could not perform transfer request");
        }
        if (rechargeRequestResponse.getRequestId() != null) {
            // This runs outside the try, so a non-numeric requestId throws NumberFormatException
            // to the caller.
            rechargeRequestResponse.setCleanRequestId(Long.parseLong(rechargeRequestResponse.getRequestId()));
        }

        return rechargeRequestResponse;
    }
}
