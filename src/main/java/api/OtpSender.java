/*
 * Sends an OTP for an MSISDN to the sendOTP path as an OtpRequest JSON body and reports the
 * server's isSent flag. getInstance records the application in the inherited static app field,
 * which is passed to RenvivoClient, and returns one shared instance.
 */
package api;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppContextHolder;

import za.co.rallator.renvivo.RenvivoApplication;
import t4.ClientException;
import renvivo.RenvivoClient;

public final class OtpSender extends AppContextHolder {

    public static OtpSender instance = null;
    public final String sendOtpPath = "/SmartMobiRestService/auth/sendOTP";

    public OtpSender() {
    }

    public static synchronized OtpSender getInstance(RenvivoApplication applicationContext) {
        // Overwrites the shared context on every call, even when the instance already exists.
        app = applicationContext;
        if (instance == null) {
            instance = new OtpSender();
        }
        return instance;
    }

    public boolean sendOtp(String msisdn, String otp) throws IOException, JSONException, ClientException {
        String getUrl = "https://api.vendor.example:443" + sendOtpPath;
        boolean isSent = false;

        JSONObject request = new JSONObject();
        JSONObject otpRequest = new JSONObject();
        otpRequest.put("msisdn", msisdn);
        otpRequest.put("otp", otp);
        request.put("OtpRequest", otpRequest);

        Log.d("k", "Sending through " + getUrl);

        RenvivoClient renvivoClient = new RenvivoClient(getUrl, request.toString(), app);
        app.getApplicationContext();
        JSONObject jsonResponse = renvivoClient.fetchJson(true, "logon", true);
        // A missing OtpResponse or isSent field throws JSONException. All errors propagate, so
        // false only ever comes from the server.
        isSent = jsonResponse.getJSONObject("OtpResponse").getBoolean("isSent");

        return isSent;
    }
}
