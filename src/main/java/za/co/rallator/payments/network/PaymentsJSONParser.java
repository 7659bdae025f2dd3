/*
 * Sends payment-service requests over OkHttp and turns the JSON replies into response objects for
 * dealer login, Vodapay cashout and voucher calls, DStv and Easypay payments, web recharges,
 * balance checks and token flushes. Each instance is bound at construction to one url, one request
 * body and the tokens, device id and calling-app name read from the "MyPrefs" preferences, so one
 * instance serves one url and body. Every operation calls getJSONFromUrl with a request-type
 * string. returnRequest picks the HTTP verb and headers from that string and the isPost flag, and
 * getJSONFromUrl reads the reply body into a JSONObject. The operations catch transport, status
 * and parse failures and report them as codes and messages on the returned object, usually 999 for
 * exceptions of no more specific kind.
 */
package za.co.rallator.payments.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import annotations.ActivityListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.rallator.payments.db.DataInterface;
import za.co.rallator.payments.dto.AuthResponse;
import za.co.rallator.payments.dto.DstvPaymentResponse;
import za.co.rallator.payments.dto.DstvSubscriberInfo;
import za.co.rallator.payments.dto.EasypayPaymentResponse;
import za.co.rallator.payments.dto.PaymentsBalance;
import za.co.rallator.payments.dto.RechargeResponse;
import za.co.rallator.payments.dto.VodapayCashoutResponse;
import za.co.rallator.payments.dto.VodapayVoucherInfo;
import za.co.rallator.payments.exception.MyIOException;
import za.co.rallator.payments.exception.MyJSONException;
import za.co.rallator.payments.exception.RequestException;
import za.co.rallator.smartfica.ssl.MyOkHttpClient;
import za.co.rallator.payments.types.VodapayCOResponseCodes;
import za.co.rallator.payments.utils.PaymentStringUtils;

@ActivityListener
public class PaymentsJSONParser implements DataInterface {

    private final static String TAG = "PaymentsJSONParser";
    /**
     * These four are static, so every instance shares them. The most recent request overwrites
     * xsResponseHeader, whichever parser made it.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";
    static String xsResponseHeader = "";
    /**
     * Content type for every request body, including the empty bodies sent by the auth and delete
     * requests.
     */
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Holds the reply of the latest request made by returnRequest; the body stream taken from it
     * is read and closed by getJSONFromUrl.
     */
    Response response;
    /**
     * Built once in the constructor from MyOkHttpClient with the given key store, and shared by
     * all four request methods.
     */
    OkHttpClient client;
    Context mContext;
    /**
     * returnRequest sends every request of this instance to this url, and every POST carries
     * inputJson as its body, whatever url an operation receives as a parameter.
     */
    String url;
    String inputJson;
    private SharedPreferences sharedpreferences;
    /**
     * The Basic token, Bearer token and udid are copied from preferences once, in the constructor,
     * so a value stored later is not seen by this instance.
     */
    String authToken;
    String bearerToken;
    String udid;
    KeyStore keyStore;
    AuthResponse authResponse;

    /**
     * The context must be non-null because the preferences and the HTTP client are both obtained
     * from it here; the token fields are filled before the client is built.
     */
    public PaymentsJSONParser(String urlString, String inputString, Context context, KeyStore keystore) {
        keyStore = keystore;
        mContext  =  context;
        url = urlString;
        inputJson = inputString;
        sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        authToken = getAuthToken();
        bearerToken = getBearerToken();
        udid = getUdid();
        client = new MyOkHttpClient(mContext, keyStore).getTrustedOkClient();
    }

    /**
     * Posts the "auth" request with Basic credentials and maps the reply. A reply with
     * responseDescription, accessToken, tokenType and a numeric expiresAt gives code 0. A reply
     * missing any of these but carrying responseDescription gives 401 with that text. Request
     * failures keep the code carried by the exception, and other failures give 999.
     */
    @Override
    public AuthResponse dealerAuthentication(final String url) {
        AuthResponse authResponse = new AuthResponse();
        JSONObject jsonObject;
        try {
            jsonObject = getJSONFromUrl(true, "auth", false);
        } catch (RequestException requestException) {
            authResponse.setResponseCode(requestException.getErrorCode());
            authResponse.setResponseDescription(requestException.getMessage());
            Log.d(TAG, requestException.getMessage());
            return authResponse;
        } catch (MyJSONException myJSONException) {
            authResponse.setResponseCode(myJSONException.getErrorCode());
            authResponse.setResponseDescription(myJSONException.getMessage());
            Log.d(TAG, myJSONException.getMessage());
            return authResponse;
        } catch (MyIOException myIOException) {
            authResponse.setResponseCode(myIOException.getErrorCode());
            authResponse.setResponseDescription(myIOException.getMessage());
            Log.d(TAG, myIOException.getMessage());
            return authResponse;
        } catch (Exception exception) {
            authResponse.setResponseDescription(exception.getMessage());
            authResponse.setResponseCode(999);
            Log.d(TAG, exception.getMessage());
            return authResponse;
        }
        // Fields are set in order, so a reply that breaks at tokenType still leaves
        // responseDescription and accessToken set on the object when the 401 path runs.
        try {
            authResponse.setResponseDescription(jsonObject.getString("responseDescription"));
            authResponse.setAccessToken(jsonObject.getString("accessToken"));
            authResponse.setTokenType(jsonObject.getString("tokenType"));
            authResponse.setExpiresAt(jsonObject.getLong("expiresAt"));
            authResponse.setResponseCode(0);
            return authResponse;
        } catch (Exception jsonException) {
            // Bodies of status 400 and 401 reach this point too, since returnRequest passes them
            // through; such a body with responseDescription but no accessToken ends as code 401.
            try {
                authResponse.setResponseCode(401);
                authResponse.setResponseDescription(jsonObject.getString("responseDescription"));
                return authResponse;
            } catch (MyJSONException myJSONException) {
                authResponse.setResponseCode(myJSONException.getErrorCode());
                authResponse.setResponseDescription(myJSONException.getMessage());
                Log.d(TAG, myJSONException.getMessage());
                return authResponse;
            } catch (Exception exception) {
                authResponse.setResponseDescription(exception.getMessage());
                authResponse.setResponseCode(999);
                Log.d(TAG, exception.getMessage());
                return authResponse;
            }
        }
    }

    /**
     * Repeats dealerAuthentication step for step: an "auth" POST with Basic credentials and the
     * same outcomes of 0, 401, the exception's code, or 999.
     */
    @Override
    public AuthResponse dealerVodapayAuthentication(final String url)  {
        AuthResponse authResponse = new AuthResponse();
        JSONObject jsonObject;
        try {
            jsonObject = getJSONFromUrl(true, "auth", false);
        } catch (RequestException requestException) {
            authResponse.setResponseCode(requestException.getErrorCode());
            authResponse.setResponseDescription(requestException.getMessage());
            Log.d(TAG, requestException.getMessage());
            return authResponse;
        } catch (MyJSONException myJSONException) {
            authResponse.setResponseCode(myJSONException.getErrorCode());
            authResponse.setResponseDescription(myJSONException.getMessage());
            Log.d(TAG, myJSONException.getMessage());
            return authResponse;
        } catch (MyIOException myIOException) {
            authResponse.setResponseCode(myIOException.getErrorCode());
            authResponse.setResponseDescription(myIOException.getMessage());
            Log.d(TAG, myIOException.getMessage());
            return authResponse;
        } catch (Exception exception) {
            authResponse.setResponseDescription(exception.getMessage());
            authResponse.setResponseCode(999);
            Log.d(TAG, exception.getMessage());
            return authResponse;
        }
        try {
            authResponse.setResponseDescription(jsonObject.getString("responseDescription"));
            authResponse.setAccessToken(jsonObject.getString("accessToken"));
            authResponse.setTokenType(jsonObject.getString("tokenType"));
            authResponse.setExpiresAt(jsonObject.getLong("expiresAt"));
            authResponse.setResponseCode(0);
            return authResponse;
        } catch (Exception jsonException) {
            try {
                authResponse.setResponseCode(401);
                authResponse.setResponseDescription(jsonObject.getString("responseDescription"));
                return authResponse;
            } catch (MyJSONException myJSONException) {
                authResponse.setResponseCode(myJSONException.getErrorCode());
                authResponse.setResponseDescription(myJSONException.getMessage());
                Log.d(TAG, myJSONException.getMessage());
                return authResponse;
            } catch (Exception exception) {
                authResponse.setResponseDescription(exception.getMessage());
                authResponse.setResponseCode(999);
                Log.d(TAG, exception.getMessage());
                return authResponse;
            }
        }
    }

    /**
     * Chooses the HTTP call from requestType and isPost and logs the elapsed time. It returns the
     * body stream for status 200, 202, 400, 401 and 412, and the caller must close that stream.
     * Any other status closes the body and throws RequestException with the HTTP reason text and
     * code, so a 500 reply becomes a RequestException with code 500.
     */
    private InputStream returnRequest(String requestType, boolean isPost)
            throws IOException, RequestException {
        long startTime, endTime;
        startTime = System.currentTimeMillis();

        // The "auth" test comes first, so an auth request is a Basic POST whatever isPost says,
        // and "flush" becomes a DELETE only when isPost is false.
        if (requestType.equals("auth")) {
           response = doAuthRequest(url);
        } else if (isPost){
            response = doPostRequest(url, inputJson);
            // Only "wager" and "validation" posts record the x-sresponse header. OkHttp returns
            // null for an absent header, and that null replaces the previous shared value.
            if (requestType.equals("wager") || requestType.equals("validation")){
                xsResponseHeader = response.headers().get("x-sresponse");
            }
        } else if (requestType.equals("flush")){
            response = doDeleteRequest(url);
        } else {
            response = doGetRequest(url);
        }
        // The time covers the call only up to the reply headers, since OkHttp leaves the body to
        // be streamed later by getJSONFromUrl.
        endTime = System.currentTimeMillis();
        Log.d(TAG,  "Time taken " +  (endTime - startTime));
        // Error statuses 400, 401 and 412 are handed back as streams rather than thrown, so
        // callers parse their JSON bodies and find the error details there.
        switch (response.code()) {
            case 200:
                return response.body().byteStream();
            case 400:
                return response.body().byteStream();
            case 401:
                return response.body().byteStream();
            case 202:
                return response.body().byteStream();
            case 412:
                return response.body().byteStream();
            default:
                response.body().close();
                throw new RequestException(response.message(), response.code());
        }
    }

    /**
     * POST with an empty JSON body and Basic authorization from the stored authToken; with no
     * token stored, the header value is "Basic " alone.
     */
    public Response doAuthRequest(String url) throws IOException {
        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder().url(url).post(body).
                header("Authorization", "Basic " + authToken).build();
        return client.newCall(request).execute();
    }

    /**
     * DELETE carrying an empty JSON body and the same Basic header as doAuthRequest; returnRequest
     * uses it for "flush".
     */
    public Response doDeleteRequest(String url) throws IOException {
        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder().url(url).delete(body).
                header("Authorization", "Basic " + authToken).build();
        return client.newCall(request).execute();
    }

    /**
     * GET whose only header is Bearer authorization from the stored bearerToken.
     */
    public Response doGetRequest(String url) throws IOException {
        String callingApp = getCallingApp();
        if (callingApp.equals("smartterminal")) {
        } else {
        }
        Request request = new Request.Builder().url(url).
                header("Authorization", "Bearer " + bearerToken).build();
        return client.newCall(request).execute();
    }

    /**
     * POST of the given JSON with Bearer authorization and an X-SRequest header made of the udid,
     * a comma and a suffix. The suffix is "19" when the stored callingApp is "smartterminal" and
     * "11" otherwise. For udid "abc" on smartterminal the header is "abc,19", and an empty udid
     * gives ",19".
     */
    public Response doPostRequest(String url, String json) throws IOException {
        String xsRequest;
        String callingApp = getCallingApp();
        if (callingApp.equals("smartterminal")) {
             xsRequest = udid + "," + "19";
        } else {
             xsRequest = udid + "," + "11";
        }
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).
                header("Authorization", "Bearer " + bearerToken).
                header("X-SRequest", xsRequest).build();
        return client.newCall(request).execute();
    }

    /**
     * Same body and Bearer header as doPostRequest, but without the X-SRequest header.
     */
    public Response doPostRequestNoXSRequest(String url, String json) throws IOException {
        String callingApp = getCallingApp();
        if (callingApp.equals("smartterminal")) {
        } else {
        }
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).
                header("Authorization", "Bearer " + bearerToken).build();
        return client.newCall(request).execute();
    }

    /**
     * Posts the cashout body and fills the redemption fields. Codes: the exception's code or 999
     * when the request fails, 0 with no error object, 1 when an error object exists, -2 or -3 when
     * the error names INCORRECT_PIN or REDEEMED, and 2 when status, statusDescription,
     * orderRedeemRef or amount cannot be read.
     */
    @Override
    public VodapayCashoutResponse doVodapayCashout() {
        int responseCode = 0;
        String errorType = "";
        String errorMessage = "";
        VodapayCashoutResponse vodapayCashoutResponse = new VodapayCashoutResponse();
        JSONObject jsonObject = null;

        try {
            jsonObject = getJSONFromUrl(true, "vodapayCashout", true);
        } catch (RequestException requestException) {
            vodapayCashoutResponse.setRedemptionResponseCode(requestException.getErrorCode());
            vodapayCashoutResponse.setRedemptionErrorMessage(requestException.getMessage());
            return vodapayCashoutResponse;
        } catch (Exception exception) {
            vodapayCashoutResponse.setRedemptionResponseCode(999);
            vodapayCashoutResponse.setRedemptionErrorMessage(exception.getMessage());
            return vodapayCashoutResponse;
        }
        try {
             try {
                 // When "error" is absent or not an object, getJSONObject throws JSONException and
                 // control moves to the catch at the end of this block.
                 JSONObject errorObject = jsonObject.getJSONObject("error");
                 if ( errorObject == null ) {
                     responseCode = 0;
                 } else {
                     try {
                         errorType = errorObject.getString("type");
                         errorMessage = errorObject.getString("message");
                         responseCode = 1;

                         // Info, when present, refines the result: its "error" text replaces
                         // message and is matched against the enum names, ignoring case. For
                         // example, info {"error":"incorrect_pin"} sets both errorType and
                         // errorMessage to "incorrect_pin" and the code to -2.
                         try {
                             JSONObject infoObject = errorObject.getJSONObject("info");

                             if ( infoObject != null )
                             {
                                 errorMessage = infoObject.getString("error");
                                 if (errorMessage.equalsIgnoreCase(VodapayCOResponseCodes.INCORRECT_PIN.name().toString())) {
                                     errorType =  errorMessage;
                                     responseCode = -2;
                                 }
                                 if (errorMessage.equalsIgnoreCase(VodapayCOResponseCodes.REDEEMED.name().toString())) {
                                     errorType =  errorMessage;
                                     responseCode = -3;
                                 }
                             }
                         } catch (Exception intException ) {
                             // Without a readable info.error, the error type itself is matched, so
                             // a type of "REDEEMED" alone still gives -3.
                             try {
                                 if (errorType.equalsIgnoreCase(VodapayCOResponseCodes.INCORRECT_PIN.name().toString())) {
                                     responseCode = -2;
                                 }
                                 if (errorType.equalsIgnoreCase(VodapayCOResponseCodes.REDEEMED.name().toString())) {
                                     responseCode = -3;
                                 }
                             } catch (Exception intExsception) {

                             }
                         }
                     } catch (Exception typeException) {
                         // an error object without type or message still counts as an error
                         responseCode = 1;
                     }
                 }
             } catch (JSONException jsonException ) {
                 // Reached when "error" is not an object: its text is taken as the message and the
                 // code stays 0. If the key is missing altogether, getString throws and the outer
                 // catch reports code 2.
                 errorMessage = jsonObject.getString("error");
                 responseCode = 0;
             }
                // These four keys must be present. Amount must be an integer string, and the text
                // "null" counts as 0. A decimal such as "12.50" fails Integer.valueOf, so the
                // reply ends as code 2.
                String status = jsonObject.getString("status");
                String statusDescription = jsonObject.getString("statusDescription");
                String orderRedeemRef = jsonObject.getString("orderRedeemRef");
                int amount =  ( !jsonObject.getString("amount").equalsIgnoreCase("null")) ? Integer.valueOf(jsonObject.getString("amount")) : 0;
                vodapayCashoutResponse.setRedemptionErrorType(errorType);
                vodapayCashoutResponse.setRedemptionErrorMessage(errorMessage);
                vodapayCashoutResponse.setRedemptionResponseCode(responseCode);
                vodapayCashoutResponse.setRedemptionStatus(status);
                vodapayCashoutResponse.setRedemptionStatusDescription(statusDescription);
                vodapayCashoutResponse.setOrderRedeemRef(orderRedeemRef);
                vodapayCashoutResponse.setAmount(amount);
                return vodapayCashoutResponse;
        } catch (Exception jsonException) {
            // Code 2 marks a reply that arrived but could not be mapped. All setters above run
            // only after every read, so error type, status, references and amount are left unset
            // here.
            vodapayCashoutResponse.setRedemptionResponseCode(2);
            vodapayCashoutResponse.setRedemptionErrorMessage(jsonException.getMessage());
            return vodapayCashoutResponse;
        }
    }

    /**
     * Posts the confirmation, writes the confirm fields onto the cashout response passed in, and
     * returns that same object. Errors are parsed as in doVodapayCashout but without the PIN and
     * redeemed codes: 0 with no error object, 1 with one. Status and confirmRef are required.
     */
    @Override
    public VodapayCashoutResponse doVodapayConfirmCashout(VodapayCashoutResponse vodapayCashoutResponse) {
        int responseCode = 0;
        String errorType = "";
        String errorMessage = "";
        JSONObject jsonObject = null;

        try {
            jsonObject = getJSONFromUrl(true, "cashoutConfirm", true);
            try {
                // An absent or non-object "error" throws here and is handled by the JSONException
                // catch below.
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if ( errorObject == null ) {
                    responseCode = 0;
                } else {
                    try {
                        errorType = errorObject.getString("type");
                        errorMessage = errorObject.getString("message");
                        responseCode = 1;
                        try {
                            JSONObject infoObject = errorObject.getJSONObject("info");

                            if ( infoObject != null )
                            {
                                // info.error, when readable, replaces the message; a missing info
                                // is ignored, and the message from the error object stays.
                                errorMessage = infoObject.getString("error");

                            }
                        } catch (Exception intException ) {
                        }
                    } catch (Exception typeException) {
                        // an error object without type or message still counts as an error
                        responseCode = 1;
                    }
                }
            } catch (JSONException jsonException ) {
                // A plain-text "error" becomes the message with code 0; a missing key throws into
                // the generic catch and gives 999.
                errorMessage = jsonObject.getString("error");
                responseCode = 0;
            }
            // A missing status or confirmRef falls to the generic catch, which gives 999 and type
            // "FAILED" with no confirm reference set.
            String status = jsonObject.getString("status");
            String confirmRef = jsonObject.getString("confirmRef");
            vodapayCashoutResponse.setConfirmResponseCode(responseCode);
            vodapayCashoutResponse.setConfirmStatus(status);
            vodapayCashoutResponse.setConfirmRef(confirmRef);
            vodapayCashoutResponse.setConfirmErrorType(errorType);
            vodapayCashoutResponse.setConfirmErrorMessage(errorMessage);
            return vodapayCashoutResponse;
        } catch (RequestException requestException) {
            vodapayCashoutResponse.setConfirmResponseCode(requestException.getErrorCode());
            vodapayCashoutResponse.setConfirmErrorMessage(requestException.getMessage());
            vodapayCashoutResponse.setConfirmErrorType("FAILED");
            Log.d(TAG, requestException.getMessage());
        } catch (Exception exception) {
            Log.d(TAG, exception.getMessage());
            vodapayCashoutResponse.setConfirmResponseCode(999);
            vodapayCashoutResponse.setConfirmErrorType("FAILED");
            vodapayCashoutResponse.setConfirmErrorMessage(exception.getMessage());
        }
        return vodapayCashoutResponse;
    }

    /**
     * Posts the reversal and writes the reversal fields onto the response object passed in,
     * returning that same object. Errors follow the rules of the confirm call, and status and
     * reversalRef are required.
     */
    @Override
    public VodapayCashoutResponse doVodapayReverseCashout(VodapayCashoutResponse vodapayCashoutResponse) {
        int responseCode = 0;
        String errorType = "";
        String errorMessage = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = getJSONFromUrl(true, "cashoutReversal", true);
            // This inner try sees only the parsing of the reply, so the outer catches below handle
            // failures of the request alone. Both paths report 999 and "FAILED" for exceptions
            // other than RequestException.
            try {
                JSONObject errorObject = null;
                try {
                    errorObject = jsonObject.getJSONObject("error");
                    if (errorObject == null) {
                        responseCode = 0;
                    } else {
                        try {
                            errorType = errorObject.getString("type");
                            errorMessage = errorObject.getString("message");
                            responseCode = 1;
                            try {
                                JSONObject infoObject = errorObject.getJSONObject("info");
                                if (infoObject != null) {
                                    errorMessage = infoObject.getString("error");

                                }
                            } catch (Exception intException) {
                            }
                        } catch (Exception typeException) {
                            // an error object without type or message still counts as an error
                            responseCode = 1;
                        }
                    }
                } catch (JSONException jsonException) {
                      // A non-object "error" gives the message with code 0; a missing one throws
                      // into the inner 999 path.
                      errorMessage = jsonObject.getString("error");
                      responseCode = 0;
                }
                String status = jsonObject.getString("status");
                String reversalRef = jsonObject.getString("reversalRef");
                vodapayCashoutResponse.setReversalResponseCode(responseCode);
                vodapayCashoutResponse.setReversalStatus(status);
                vodapayCashoutResponse.setReversalRef(reversalRef);
                vodapayCashoutResponse.setReversalErrorType(errorType);
                vodapayCashoutResponse.setReversalErrorMessage(errorMessage);
                return vodapayCashoutResponse;
            } catch (Exception exception) {
                Log.d(TAG, exception.getMessage());
                vodapayCashoutResponse.setReversalResponseCode(999);
                vodapayCashoutResponse.setReversalErrorMessage(exception.getMessage());
                vodapayCashoutResponse.setReversalErrorType("FAILED");
            }

        } catch (RequestException requestException) {
            vodapayCashoutResponse.setReversalResponseCode(requestException.getErrorCode());
            vodapayCashoutResponse.setReversalErrorMessage(requestException.getMessage());
            vodapayCashoutResponse.setReversalErrorType("FAILED");
            Log.d(TAG, requestException.getMessage());
        } catch (Exception exception) {
            Log.d(TAG, exception.getMessage());
            vodapayCashoutResponse.setReversalResponseCode(999);
            vodapayCashoutResponse.setReversalErrorMessage(exception.getMessage());
            vodapayCashoutResponse.setReversalErrorType("FAILED");
        }
        return vodapayCashoutResponse;
    }

    /**
     * Posts the recharge body. A full reply sets orderReferenceId, voucherPin, ticketNumber,
     * statusCode, statusMessage and integer statusDate and expiryDate; anything short of that is
     * read as an error reply. Failure results always carry statusCode 1, with the request's code,
     * the reply's code, or 999.
     */
    @Override
    public RechargeResponse doWebserviceRecharge() {
        JSONObject jsonObject = null;
        int errorCode = 0;
        String errorMessage = "";
        RechargeResponse rechargeResponse = new RechargeResponse();

        try {
            jsonObject = getJSONFromUrl(true, "webRecharge", true);

        } catch (RequestException requestException) {
            rechargeResponse.setErrorCode(requestException.getErrorCode());
            rechargeResponse.setErrorMessage(requestException.getMessage());
            rechargeResponse.setStatusCode(1);
            return rechargeResponse;
        } catch (Exception exception) {
            rechargeResponse.setErrorCode(999);
            rechargeResponse.setErrorMessage(exception.getMessage());
            rechargeResponse.setStatusCode(1);
            return rechargeResponse;
        }
        try {
            // Fields are set one at a time, so a reply that breaks at ticketNumber keeps the
            // orderReferenceId and voucherPin already set on the returned object.
            rechargeResponse.setOrderReferenceId(jsonObject.getInt("orderReferenceId"));
            rechargeResponse.setVoucherPin(jsonObject.getString("voucherPin"));
            rechargeResponse.setTicketNumber(jsonObject.getString("ticketNumber"));
            rechargeResponse.setStatusCode(jsonObject.getInt("statusCode"));
            rechargeResponse.setStatusMessage(jsonObject.getString("statusMessage"));
            rechargeResponse.setStatusDate(jsonObject.getInt("statusDate"));
            rechargeResponse.setExpiryDate(jsonObject.getInt("expiryDate"));
            return rechargeResponse;
        } catch (Exception jsonException) {
            try {
                try {
                    // The error code and message are looked for first in a nested "error" object
                    // and then at the top level of the reply.
                    JSONObject errorObject = jsonObject.getJSONObject("error");
                    errorCode = errorObject.getInt("code");
                    errorMessage = errorObject.getString("message");
                    rechargeResponse.setErrorCode(errorCode);
                    rechargeResponse.setErrorMessage(errorMessage);
                    rechargeResponse.setStatusCode(1);
                    return  rechargeResponse;
                } catch (JSONException intException ) {
                    errorCode = jsonObject.getInt("code");
                    errorMessage = jsonObject.getString("message");
                    rechargeResponse.setErrorCode(errorCode);
                    rechargeResponse.setErrorMessage(errorMessage);
                    rechargeResponse.setStatusCode(1);
                    return rechargeResponse;
                }
            } catch (Exception exception) {
                // Reached when neither place gives an integer code and a message.
                rechargeResponse.setErrorCode(999);
                rechargeResponse.setErrorMessage(exception.getMessage());
                rechargeResponse.setStatusCode(1);
                return rechargeResponse;
            }
        }
    }



    /**
     * Sends "flush" as a DELETE with Basic authorization and returns the integer availableTokens
     * from the reply, or -1 on any failure, including a reply that lacks that field.
     */
    @Override
    public int flushAllTokens(String url) {
        try {
            JSONObject jsonObject = getJSONFromUrl(true,
                    "flush", false);
            return jsonObject.getInt("availableTokens");
        } catch (Exception exception){
            Log.d(TAG, "Could not perform token flush");
            return -1;
        }
    }

    /**
     * Same request and result as flushAllTokens, with an extra debug line after a successful read.
     */
    @Override
    public int flushVodapayTokens(String url) {
        try {
            JSONObject jsonObject = getJSONFromUrl(true,
                    "flush", false);
            int availableTokens = jsonObject.getInt("availableTokens");
            Log.d(TAG, "After flushing tokens");
            return availableTokens;
        } catch (Exception exception){
            Log.d(TAG, "Could not perform token flush");
        }
        return -1;
    }

    /**
     * Returns the stored value, or "" when the key is missing or the read throws.
     */
    public String getAuthToken() {
        String authToken = "";
        try {
            authToken = sharedpreferences.getString("authToken", "");
        } catch(Exception exception){
        }
        return authToken;
    }

    /**
     * Returns the stored Bearer token, or "" when none is stored, which leaves the header value as
     * "Bearer " alone.
     */
    public String getBearerToken() {
        String bearerToken = "";
        try {
            bearerToken = sharedpreferences.getString("bearerToken", "");
        } catch(Exception exception){
        }
        return bearerToken;
    }

    /**
     * Only the exact value "smartterminal" changes the X-SRequest suffix; a missing key gives ""
     * and the other suffix.
     */
    public String getCallingApp() {
        String appName = "";
        try {
            appName = sharedpreferences.getString("callingApp", "");
        } catch(Exception exception){
        }
        return appName;
    }

    /**
     * Runs returnRequest and reads the whole body as UTF-8, adding "\n" after each line, the last
     * one included. With returnJson true it parses the text as one JSON object; with false it
     * still reads and closes the body and returns null. RequestException and JSONException reach
     * the caller. Each call in this class passes true.
     */
    public JSONObject getJSONFromUrl(boolean returnJson, String requestType, boolean isPost)
            throws RequestException, IOException, JSONException {

        InputStream is = returnRequest(requestType, isPost);
        String json = "";
        JSONObject jObj = null;

        try {
            // The 8-character buffer affects only how the text is read in chunks, not the result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            // The stream is closed whether or not the read succeeds. A read error passes the
            // exception up.
            json = sb.toString();
            // the body may carry access tokens and voucher PINs, so only its size is logged
            Log.d(TAG ,"Returned " + json.length() + " characters");
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            is.close();
        }

        // A body of "{}" is parsed as "{}\n" without trouble, but an empty body gives "" and the
        // JSONObject constructor throws JSONException.
        if (returnJson) {
            try {
                // The result is kept local to this call.
                jObj = new JSONObject(json);

            } catch (JSONException e) {
                throw e;
            }
        } else {
            return null;
        }
        return jObj;
    }

    /**
     * GETs subscriber details. responseCode arrives as a string and is parsed. A value of 0 fills
     * the customer, amount and status fields, while any other value returns just that code and
     * responseMessage. Request failures keep their code, and missing fields or a non-numeric
     * responseCode give 999.
     */
    @Override
    public DstvSubscriberInfo getSubscriberInfo(final String url) {
        DstvSubscriberInfo dstvSubscriberInfo = new DstvSubscriberInfo();
        JSONObject jsonObject;
        try {
            jsonObject = getJSONFromUrl(true,
                    "info", false);
            int responseCode = Integer.valueOf(jsonObject.getString("responseCode"));
            if (responseCode == 0) {
                dstvSubscriberInfo.setErrorCode(responseCode);
                dstvSubscriberInfo.setErrorMessage(jsonObject.getString("responseMessage"));
                dstvSubscriberInfo.setCustomerNumber(jsonObject.getString("customerNumber"));
                dstvSubscriberInfo.setCustomerInitials(jsonObject.getString("customerInitials"));
                dstvSubscriberInfo.setCustomerSurname(jsonObject.getString("customerSurname"));
                dstvSubscriberInfo.setPaymentAmount(jsonObject.getDouble("paymentAmount"));
                dstvSubscriberInfo.setMaxLimitAmount(jsonObject.getDouble("maxLimitAmount"));
                dstvSubscriberInfo.setCustomerAccountStatus(jsonObject.getString("customerAccountStatus"));
                // dueDate is optional: the text "null" and a missing key both become an empty
                // string.
                try {
                    dstvSubscriberInfo.setDueDate((jsonObject.getString("dueDate").equals("null")) ? "" :
                            jsonObject.getString("dueDate"));
                } catch (Exception intException) {
                    dstvSubscriberInfo.setDueDate("");
                }
                return dstvSubscriberInfo;
            } else {
                dstvSubscriberInfo.setErrorCode(responseCode);
                dstvSubscriberInfo.setErrorMessage(jsonObject.getString("responseMessage"));
                return dstvSubscriberInfo;
            }
        } catch (RequestException requestException) {
            dstvSubscriberInfo.setErrorCode(requestException.getErrorCode());
            dstvSubscriberInfo.setErrorMessage(requestException.getMessage());
            return dstvSubscriberInfo;
        } catch (Exception exception) {
            dstvSubscriberInfo.setErrorCode(999);
            dstvSubscriberInfo.setErrorMessage(exception.getMessage());
            return dstvSubscriberInfo;
        }
    }

    /**
     * Empty when no udid is stored, which makes the X-SRequest header begin with a comma.
     */
    public String getUdid() {
        String udid = "";
        try {
            udid = sharedpreferences.getString("udid", "");
        } catch(Exception exception){
        }
        return udid;
    }

    /**
     * Posts the payment. A reply with responseCode, responseMessage, responseDate and
     * renvivoReference, with the numbers sent as strings, is a success. Otherwise the nested error
     * object supplies errorCode and message alongside responseCode. Without that object the result
     * is errorCode -1 with "Internal error".
     */
    @Override
    public DstvPaymentResponse makeDstvPayment() {
        JSONObject jsonObject;
        DstvPaymentResponse dstvPaymentResponse = new DstvPaymentResponse();
        try {
            jsonObject = getJSONFromUrl(true, "payment", true);
        } catch (RequestException requestException) {
            dstvPaymentResponse.setErrorCode(requestException.getErrorCode());
            dstvPaymentResponse.setErrorMessage(requestException.getMessage());
            return dstvPaymentResponse;
        } catch (Exception exception) {
            dstvPaymentResponse.setErrorCode(999);
            dstvPaymentResponse.setErrorMessage(exception.getMessage());
            return dstvPaymentResponse;
        }
        try {
            dstvPaymentResponse.setResponseCode(Integer.valueOf(jsonObject.getString("responseCode")));
            dstvPaymentResponse.setResponseMessage(jsonObject.getString("responseMessage"));
            dstvPaymentResponse.setResponseDate(Long.valueOf(jsonObject.getString("responseDate")));
            dstvPaymentResponse.setRenvivoReference(jsonObject.getString("renvivoReference"));
            return dstvPaymentResponse;
        } catch ( Exception exception ) {
            try {
                try {
                    JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                    int errorCode = Integer.valueOf(errorJsonObject.getString("code"));
                    String errorMessage = errorJsonObject.getString("message");
                    dstvPaymentResponse.setResponseCode(Integer.valueOf(jsonObject.getString("responseCode")));
                    dstvPaymentResponse.setErrorCode(errorCode);
                    dstvPaymentResponse.setErrorMessage(errorMessage);
                    return dstvPaymentResponse;
                } catch ( JSONException exception2) {
                    dstvPaymentResponse.setResponseCode(Integer.valueOf(jsonObject.getString("responseCode")));
                    dstvPaymentResponse.setErrorCode(-1);
                    dstvPaymentResponse.setErrorMessage("Internal error");
                }
                return dstvPaymentResponse;
            } catch (Exception errorException) {
                dstvPaymentResponse.setErrorCode(999);
                dstvPaymentResponse.setErrorMessage(errorException.getMessage());
                return dstvPaymentResponse;
            }
        }
    }

    /**
     * Posts the payment and reads the reply in one of two ways. If an "error" object with an
     * integer code and a message is present, those are returned with responseCode, responseMessage
     * and responseCorrectAmount. Otherwise the full success reply is read, with the text "null"
     * mapped to 0 or an empty string. A reply that fits neither gives 998, request failures keep
     * their code, and other fetch failures give 999.
     */
    @Override
    public EasypayPaymentResponse makeEasypayPayment() {
        JSONObject jsonObject;
        EasypayPaymentResponse easypayPaymentResponse = new EasypayPaymentResponse();
        try {
            jsonObject = getJSONFromUrl(true, "payment", true);
        } catch (RequestException requestException) {
            easypayPaymentResponse.setErrorCode(requestException.getErrorCode());
            easypayPaymentResponse.setErrorMessage(requestException.getMessage());
            return easypayPaymentResponse;
        } catch (Exception exception) {
            easypayPaymentResponse.setErrorCode(999);
            easypayPaymentResponse.setErrorMessage(exception.getMessage());
            return easypayPaymentResponse;
        }
        try {
             int errorCode = 0;
             String errorMessage = "";
             // errorCode and errorMessage are locals that carry over into the success path. They
             // stay 0 and "" unless the error object was partly read before the failure. For
             // example, an error with code 5 but no message reaches the success path with
             // errorCode 5.
             try {
                 JSONObject errorObject = jsonObject.getJSONObject("error");
                 errorCode = errorObject.getInt("code");
                 errorMessage = errorObject.getString("message");
                 easypayPaymentResponse.setErrorCode(errorCode);
                 easypayPaymentResponse.setErrorMessage(errorMessage);
                 easypayPaymentResponse.setResponseCode(jsonObject.getInt("responseCode"));
                 // The text "null" for responseMessage becomes an empty string, and for
                 // responseCorrectAmount it becomes 0.
                 easypayPaymentResponse.setResponseMessage(jsonObject.getString("responseMessage").equals("null") ? "" : jsonObject.getString("responseMessage"));
                 easypayPaymentResponse.setResponseCorrectAmount((jsonObject.getString("responseCorrectAmount").equals("null")) ? 0 : jsonObject.getDouble("responseCorrectAmount"));
                 return easypayPaymentResponse;
             } catch (Exception intException ) {
                 int responseCode = jsonObject.getInt("responseCode");
                 String responseMessage = jsonObject.getString("responseMessage").equals("null") ? "" : jsonObject.getString("responseMessage");
                 // Every key read below must exist; the "null" checks only replace JSON nulls, so
                 // a missing key throws into the 998 handler.
                 long responseDate = jsonObject.getString("responseDate").equals("null") ? 0 : jsonObject.getLong("responseDate");
                 double responseAmount = (jsonObject.getString("responseCorrectAmount").equals("null")) ? 0 : jsonObject.getDouble("responseCorrectAmount");
                 String easyPayNumber = jsonObject.getString("easyPayNumber");
                 String easyPayTransactionId = jsonObject.getString("easyPayTransactionId");
                 double dealerBalance = (jsonObject.getString("dealerBalance").equals("null")) ? 0 : jsonObject.getDouble("dealerBalance");
                 // transactionId is read as an int and turned into text, and "null" gives an empty
                 // reference.
                 String renvivoReferenceNo = jsonObject.getString("transactionId").equals("null") ? "" : Integer.valueOf(jsonObject.getInt("transactionId")).toString();
                 String description = jsonObject.getString("description").equals("null") ? "" : jsonObject.getString("description");
                 String retailPrice = jsonObject.getString("retailPrice").equals("null") ? "" : jsonObject.getString("retailPrice");
                 String dealerCost = jsonObject.getString("dealerCost").equals("null") ? "" : jsonObject.getString("dealerCost");
                 String dealerDiscount = jsonObject.getString("dealerDiscount").equals("null") ? "" : jsonObject.getString("dealerDiscount");
                 easypayPaymentResponse.setErrorCode(errorCode);
                 easypayPaymentResponse.setErrorMessage(errorMessage);
                 easypayPaymentResponse.setResponseCode(responseCode);
                 easypayPaymentResponse.setResponseMessage(responseMessage);
                 easypayPaymentResponse.setResponseDate(responseDate);
                 easypayPaymentResponse.setResponseCorrectAmount(responseAmount);
                 easypayPaymentResponse.setEasyPayNumber(easyPayNumber);
                 easypayPaymentResponse.setEasyPayTransactionId(easyPayTransactionId);
                 easypayPaymentResponse.setDealerBalance(dealerBalance);
                 easypayPaymentResponse.setRenvivoReferenceNo(renvivoReferenceNo);
                 easypayPaymentResponse.setDescription(description);
                 easypayPaymentResponse.setRetailPrice(retailPrice);
                 easypayPaymentResponse.setDealerCost(dealerCost);
                 easypayPaymentResponse.setDealerDiscount(dealerDiscount);
                 return easypayPaymentResponse;
            }
        } catch (Exception exception) {
            // 998 separates a reply that could not be used from a failed fetch, which gives 999.
            easypayPaymentResponse.setErrorCode(998);
            easypayPaymentResponse.setErrorMessage(exception.getMessage());
            return easypayPaymentResponse;
         }
    }

    /**
     * GETs the balance and reads four amounts, sent as strings, from the nested "Account" object.
     * The same object is returned on success and on failure. A reply without "Account" leaves even
     * the date unset, while one that breaks at paymentBalance keeps the date and balance already
     * set.
     */
    @Override
    public PaymentsBalance performBalanceCheck(Context activity, String url) {
        PaymentsBalance paymentsBalance = new PaymentsBalance();
        JSONObject jsonObject;
        try {
            jsonObject = getJSONFromUrl(true, "balance", false);
            JSONObject accountObject = jsonObject.getJSONObject("Account");
            paymentsBalance.setDate(System.currentTimeMillis());
            paymentsBalance.setBalance(Double.parseDouble(accountObject.getString("balance")));
            paymentsBalance.setPaymentBalance(Double.parseDouble(accountObject.getString("paymentBalance")));
            paymentsBalance.setCashoutBalance(Double.parseDouble(accountObject.getString("cashoutBalance")));
            paymentsBalance.setAvailableFunds(Double.parseDouble(accountObject.getString("availableFunds")));
        } catch ( Exception exception ) {
            Log.d(TAG, "Could not perform balance check");
            return paymentsBalance;
        }
        return paymentsBalance;
    }

    /**
     * Posts a status request and writes the final-status fields onto the cashout response passed
     * in. Errors are parsed as in the confirm call. statusId is required. Its text "null" gives
     * voucher status -1; otherwise it must be an integer string, so "3" gives 3, and anything else
     * ends as 999 with type "FAILED".
     */
    @Override
    public VodapayCashoutResponse getVodapayCashoutStatus(VodapayCashoutResponse vodapayCashoutResponse) {
        int responseCode = 0;
        String errorType = "";
        String errorMessage = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = getJSONFromUrl(true, "cashoutStatus", true);
            try {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if ( errorObject == null ) {
                    responseCode = 0;
                } else {
                    try {
                        errorType = errorObject.getString("type");
                        errorMessage = errorObject.getString("message");
                        responseCode = 1;

                        try {
                            JSONObject infoObject = errorObject.getJSONObject("info");

                            if ( infoObject != null )
                            {
                                errorMessage = infoObject.getString("error");

                            }
                        } catch (Exception intException ) {
                        }
                    } catch (Exception typeException) {
                        // an error object without type or message still counts as an error
                        responseCode = 1;
                    }
                }
            } catch (JSONException jsonException ) {
                // A plain-text "error" becomes the message with code 0; a missing key throws into
                // the 999 path.
                errorMessage = jsonObject.getString("error");
                responseCode = 0;
            }
            String statusId = jsonObject.getString("statusId");
            int finalVoucherStatusCode = statusId.equalsIgnoreCase("null") ? -1 : Integer.valueOf(jsonObject.getString("statusId"));
            vodapayCashoutResponse.setFinalVoucherStatusCode(finalVoucherStatusCode);
            vodapayCashoutResponse.setFinalStatusCheckResponseCode(responseCode);
            vodapayCashoutResponse.setFinalStatusCheckErrorType(errorType);
            vodapayCashoutResponse.setFinalStatusCheckErrorMessage(errorMessage);
            return vodapayCashoutResponse;
        } catch (RequestException requestException) {
            vodapayCashoutResponse.setFinalStatusCheckResponseCode(requestException.getErrorCode());
            vodapayCashoutResponse.setFinalStatusCheckErrorType("FAILED");
            vodapayCashoutResponse.setFinalStatusCheckErrorMessage(requestException.getMessage());
             Log.d(TAG, requestException.getMessage());
        } catch (Exception exception) {
            vodapayCashoutResponse.setFinalStatusCheckResponseCode(999);
            vodapayCashoutResponse.setFinalStatusCheckErrorType("FAILED");
            vodapayCashoutResponse.setFinalStatusCheckErrorMessage(exception.getMessage());
            Log.d(TAG, exception.getMessage());
        }
        return vodapayCashoutResponse;
    }


    /**
     * GETs voucher details into a new VodapayVoucherInfo. Errors are parsed as in the cashout
     * calls. An amount of "null" leaves the amount at 0, and the display amount is passed through
     * PaymentStringUtils from the integer amount. Status and voucherReference are required.
     * Request failures keep their code with type "FAILED", and other failures give 999.
     */
    @Override
    public VodapayVoucherInfo getVodapayVoucherInfo() {
        VodapayVoucherInfo vodapayVoucherInfo = new VodapayVoucherInfo();
        JSONObject jsonObject;
        int voucherAmount = 0;
        String errorType = "";
        String errorMessage = "";
        int responseCode = 1;
        try {
            jsonObject = getJSONFromUrl(true, "info", false);
            try {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if ( errorObject == null ) {
                    responseCode = 0;
                } else {
                    try {
                        errorType = errorObject.getString("type");
                        errorMessage = errorObject.getString("message");
                        responseCode = 1;

                        try {
                            JSONObject infoObject = errorObject.getJSONObject("info");

                            if ( infoObject != null )
                            {
                                errorMessage = infoObject.getString("error");

                            }
                        } catch (Exception intException ) {
                        }
                    } catch (Exception typeException) {
                        // an error object without type or message still counts as an error
                        responseCode = 1;
                    }
                }
            } catch (JSONException jsonException ) {
                // A plain-text "error" is taken as the message with code 0, replacing the starting
                // value of 1; a missing key ends in the 999 path.
                errorMessage = jsonObject.getString("error");
                responseCode = 0;
            }
            // A non-integer amount such as "10.5" fails Integer.valueOf, and the result becomes
            // 999 with type "FAILED".
            String amount = jsonObject.getString("amount");
            if ( !amount.equalsIgnoreCase("null")) {
                  voucherAmount = Integer.valueOf(jsonObject.getString("amount"));
            }
            String voucherStatus = jsonObject.getString("status");
            String voucherReference = jsonObject.getString("voucherReference");
            vodapayVoucherInfo.setErrorMessage(errorMessage);
            vodapayVoucherInfo.setVoucherAmount(voucherAmount);
            vodapayVoucherInfo.setDisplayAmount(PaymentStringUtils.getDisplayAmount(voucherAmount));
            vodapayVoucherInfo.setVoucherStatus(voucherStatus);
            vodapayVoucherInfo.setVoucherReference(voucherReference);
            vodapayVoucherInfo.setErrorType(errorType);
            vodapayVoucherInfo.setResponseCode(responseCode);
            return vodapayVoucherInfo;
        } catch (RequestException requestException) {
            vodapayVoucherInfo.setResponseCode(requestException.getErrorCode());
            vodapayVoucherInfo.setErrorMessage(requestException.getMessage());
            vodapayVoucherInfo.setErrorType("FAILED");
            Log.d(TAG, requestException.getMessage());
        } catch (Exception exception) {
            Log.d(TAG, exception.getMessage());
            vodapayVoucherInfo.setResponseCode(999);
            vodapayVoucherInfo.setErrorType("FAILED");
            vodapayVoucherInfo.setErrorMessage(exception.getMessage());
        }
        return vodapayVoucherInfo;
    }
}
