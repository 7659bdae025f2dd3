/*
 * Looks up a transaction by request id through a GET query and fills a QueryResponse. The reply is
 * read as a Transaction or, for meters, as an ElectricityTransaction. The account number is first
 * normalised, the parameters are URL-encoded into a query string, and ReceiptFormatter.buildUrl
 * assembles the URL. Fetch or parse errors are logged and leave the response partly filled.
 * getInstance must have supplied the shared app context.
 */
package api;

import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.context.AppContextHolder;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.QueryResponse;
import formatting.ReceiptFormatter;
import renvivo.RenvivoClient;

public final class TransactionQuery extends AppContextHolder {

    public static TransactionQuery instance = null;
    public final String transactionPath = "/SmartMobiRestService/renvivo/transactionByRequestId_json?";

    public TransactionQuery() {
    }

    public static synchronized TransactionQuery getInstance(RenvivoApplication applicationContext) {
        app = applicationContext;
        if (instance == null) {
            instance = new TransactionQuery();
        }
        return instance;
    }

    /**
     * isMeter chooses which reply object is expected and whether pins and receipt text are read.
     * msisdn must not be null, as startsWith is called on it at once.
     */
    public QueryResponse queryTransaction(String requestId, boolean printReceipt, String msisdn, String udid, boolean isMeter) {

        // Local numbers are sent in international format
        if (msisdn.startsWith("0")) {
            // For example, "0821234567" becomes "27821234567". Numbers not starting with 0,
            // including "", pass unchanged.
            msisdn = "27" + msisdn.substring(1);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("accountId", msisdn);
        params.put("requestId", requestId);
        params.put("printReceipt", String.valueOf(printReceipt));
        params.put("udid", udid);

        String urlData = "";
        // Pairs come in HashMap order, and the separator is added only between pairs.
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

        String getUrl = ReceiptFormatter.buildUrl(new StringBuilder("https://api.vendor.example:443"), transactionPath, urlData);
        Log.i("g", "Sending " + getUrl);

        RenvivoClient renvivoClient = new RenvivoClient(getUrl, "", app);
        app.getApplicationContext();
        QueryResponse queryResponse  = new QueryResponse();
        // Non-meter replies fill only id, cost, status and statusId, leaving pins and receipt
        // unset.
        if (!isMeter) {
            try {
                JSONObject jsonResponse = renvivoClient.fetchJson(true, "transactionQuery", false);
                JSONObject transaction = jsonResponse.getJSONObject("Transaction");
                queryResponse.setId(transaction.getString("id"));
                queryResponse.setCost(transaction.getString("cost"));
                queryResponse.setStatus(transaction.getString("status"));
                queryResponse.setStatusId(transaction.getInt("statusId"));
            } catch (Exception e) {
                Log.d(RenvivoClient.LOG_TAG, "Could not perform transaction query request");
            }
        } else {
            try {
                // These defaults make absent optional pins appear as "" rather than be left out of
                // the map.
                String pin2 = "", kcPin1 = "", kcPin2 = "";
                HashMap<String, String> pins = new HashMap<>();
                JSONObject jsonResponse = renvivoClient.fetchJson(true, "transactionQuery", false);
                JSONObject transaction = jsonResponse.getJSONObject("ElectricityTransaction");
                queryResponse.setId(transaction.getString("id"));
                queryResponse.setCost(transaction.getString("cost"));
                queryResponse.setStatus(transaction.getString("status"));
                queryResponse.setStatusId(transaction.getInt("statusId"));
                // Receipt text and pin1 are required. If either is missing, control jumps to the
                // outer catch and no pins map is set.
                queryResponse.setElectricityReceipt(transaction.getJSONObject("Receipt").getString("text"));
                pins.put("pinOne", transaction.getString("pin1"));
                try {
                    pin2 = transaction.getString("pin2");
                } catch (Exception ignored) {}
                pins.put("pinTwo", pin2);
                // kcpin1 and kcpin2 share one try. If kcpin1 is present but kcpin2 is missing,
                // kcpin1 keeps its value and kcpin2 stays "". If kcpin1 is missing, both stay "".
                try {
                    kcPin1 = transaction.getString("kcpin1");
                    kcPin2 = transaction.getString("kcpin2");
                } catch (Exception ignored) {}
                pins.put("kcPinOne", kcPin1);
                pins.put("kcPinTwo", kcPin2);
                // When this line is reached, the map always holds the four keys pinOne, pinTwo,
                // kcPinOne and kcPinTwo.
                queryResponse.setPins(pins);
            } catch (Exception e) {
                Log.d(RenvivoClient.LOG_TAG, "Could not perform electricity transaction query request");
            }
        }

        return  queryResponse;
    }
}
