/*
 * Submits a recharge as a GET with an empty body and maps the RechargeReceipt reply into a
 * RechargeRequestResponse. The transaction's fields go into a map, are URL-encoded pair by pair,
 * joined, and appended to the recharge path. Reading the reply is wrapped so that any failure
 * leaves a partly filled response rather than throwing. getInstance must have set the shared app
 * context first.
 */
package api;

import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.context.AppContextHolder;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Transaction;
import formatting.ReceiptFormatter;
import renvivo.RenvivoClient;

public final class RechargeClient extends AppContextHolder {

    public static RechargeClient instance = null;
    public final String rechargePath = "/SmartMobiRestService/renvivo/recharge_json?";

    public RechargeClient() {
    }

    public static synchronized RechargeClient getInstance(RenvivoApplication applicationContext) {
        app = applicationContext;
        if (instance == null) {
            instance = new RechargeClient();
        }
        return instance;
    }

    /**
     * Callers tell success by getCode() == 0. Other codes come from the server, and -1 means the
     * reply could not be read as far as its code.
     */
    public RechargeRequestResponse recharge(Transaction transaction, String udid, String token) {
        Log.d("h", "Sending " + transaction.getTransactionId());
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", udid);
        params.put("tokenId", token);
        params.put("providerId", Integer.toString(transaction.getNetworkId()));
        params.put("requestId", Long.toString(transaction.getTransactionId()));
        params.put("productId", Integer.toString(transaction.getProductId()));
        params.put("offeringId", Integer.toString(transaction.getOfferingId()));
        params.put("deviceId", transaction.getRecipient());
        params.put("amount", transaction.getAmount());
        // smsMsisdn is left out when null, so the encoder is never handed a null for it.
        if (transaction.getSendMsisdn() != null) {
            params.put("smsMsisdn", transaction.getSendMsisdn());
        }
        // Bulk vouchers are always sent with isPinned=true, whatever the transaction's own pinned
        // flag.
        if (!transaction.isBulkVoucher()) {
            params.put("isPinned", Boolean.toString(transaction.isPinned()));
        } else {
            params.put("isPinned", "true");
        }
        params.put("sendSMS", Boolean.toString(transaction.isSendSms()));
        params.put("printReceipt", Boolean.toString(transaction.isPrintReceipt()));

        String urlData = "";

        // HashMap order is unspecified, so parameters appear in no fixed order. The separator is
        // appended only while another pair follows, giving e.g. a=1&b=2 with nothing after the
        // last pair.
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

        String getUrl = "https://api.vendor.example:443" + rechargePath + urlData;
        // Logs only the base and path; the query carrying tokenId is not written.
        Log.i("h", "https://api.vendor.example:443" + rechargePath);

        RenvivoClient renvivoClient = new RenvivoClient(getUrl, "", app);
        app.getApplicationContext();
        RechargeRequestResponse rechargeRequestResponse = new RechargeRequestResponse();
        // A reply that can't be read as far as its code is a failure, not the default code 0.
        rechargeRequestResponse.setCode(-1);
        try {
            HashSet<String> pinSet = new HashSet<>();
            JSONObject jsonResponse = renvivoClient.fetchJson(true, "recharge", false);
            JSONObject rechargeReceipt = jsonResponse.getJSONObject("RechargeReceipt");
            // requestId is stored before the code, so a reply missing response still yields a
            // requestId with code -1.
            rechargeRequestResponse.setRequestId(rechargeReceipt.getString("requestId"));
            JSONObject rechargeResponse = rechargeReceipt.getJSONObject("response");
            int code = rechargeResponse.getInt("code");
            rechargeRequestResponse.setCode(code);
            rechargeRequestResponse.setMessage(rechargeResponse.getString("message"));
            rechargeRequestResponse.setId(rechargeReceipt.getLong("id"));
            pinSet.add(rechargeReceipt.getString("pin1"));
            // Only pin1 is read, so the set holds at most one PIN.
            rechargeRequestResponse.setPins(pinSet);
            // On success, balance, recharge string and voucher serial are required. A missing one
            // throws into the outer catch after the code is already stored.
            if (code == 0) {
                rechargeRequestResponse.setNewAccountBalance(rechargeReceipt.getDouble("newAccountBalance"));
                rechargeRequestResponse.setRechargeString(rechargeReceipt.getString("rechargeString"));
                rechargeRequestResponse.setVoucherSerial(rechargeReceipt.getString("voucherSerial"));
                try {
                    rechargeRequestResponse.setReceipt_text(rechargeReceipt.getJSONObject("receipt").getString("text"));
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            Log.d(RenvivoClient.LOG_TAG, "Could not perform recharge request");
        }
        if (rechargeRequestResponse.getRequestId() != null) {
            // This runs outside the try, so a requestId that is not a whole number throws
            // NumberFormatException to the caller; "12345" becomes 12345L.
            rechargeRequestResponse.setCleanRequestId(Long.parseLong(rechargeRequestResponse.getRequestId()));
        }

        return rechargeRequestResponse;
    }
}
