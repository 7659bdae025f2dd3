/*
 * Asks the remote auth service whether a device is active and whether a new PIN is valid. Each
 * query posts a nested JSON body to a fixed HTTPS path and reads one boolean from the reply.
 * getInstance stores the given application in the inherited static app field and returns one
 * shared instance, so it must run before either query, which hands app to RenvivoClient.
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

public final class DeviceAuthClient extends AppContextHolder {

    public static DeviceAuthClient instance = null;
    public final String validatePinPath = "/SmartMobiRestService/auth/validateNewPin";
    public final String isActivePath = "/SmartMobiRestService/auth/isDeviceActive";

    public DeviceAuthClient() {
    }

    public static synchronized DeviceAuthClient getInstance(RenvivoApplication applicationContext) {
        // Runs on every call, not just the first, so the most recently passed application replaces
        // the shared context.
        app = applicationContext;
        if (instance == null) {
            instance = new DeviceAuthClient();
        }
        return instance;
    }

    /**
     * Returns a 1x2 array: [0][0] is "true" or "false", and [0][1] is "" on success or the
     * IOException text. Only IOException becomes a false result; JSON and client errors still
     * reach the caller.
     */
    public String[][] isDeviceActive(String udid) throws JSONException, ClientException {
        String getUrl = "https://api.vendor.example:443" + isActivePath;
        String[][] result = new String[1][2];
        String requestId = "";
        boolean isActive;

        JSONObject request = new JSONObject();
        JSONObject isActiveRequest = new JSONObject();
        isActiveRequest.put("udid", udid);
        isActiveRequest.put("requestId", requestId);
        request.put("IsDeviceActiveRequest", isActiveRequest);

        RenvivoClient renvivoClient;
        Log.d("j", "Sending through " + request.toString());
        try {
            renvivoClient = new RenvivoClient(getUrl, request.toString(), app);
            app.getApplicationContext();
            JSONObject jsonResponse = renvivoClient.fetchJson(true, "logon", true);
            // A reply without IsDeviceActiveResponse or its isActive boolean throws JSONException
            // out of the method, past the IOException handler.
            isActive = jsonResponse.getJSONObject("IsDeviceActiveResponse").getBoolean("isActive");
            result[0][0] = Boolean.toString(isActive);
            result[0][1] = "";
        } catch (IOException e) {
            result[0][0] = "false";
            // Falls back to toString when the exception has no message, so the second cell is
            // never null.
            result[0][1] = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        return result;
    }

    /**
     * Nothing is caught here, unlike isDeviceActive, so a normal return is always the server's own
     * boolean.
     */
    public boolean validateNewPin(String pin, String msisdn, String udid) throws IOException, JSONException, ClientException {
        String getUrl = "https://api.vendor.example:443" + validatePinPath;
        String requestId = "";
        boolean isValid = false;

        JSONObject request = new JSONObject();
        JSONObject newPinRequest = new JSONObject();
        newPinRequest.put("pin", pin);
        newPinRequest.put("msisdn", msisdn);
        newPinRequest.put("udid", udid);
        newPinRequest.put("requestId", requestId);
        request.put("IsNewPinValid", newPinRequest);

        Log.d("j", "Sending through " + getUrl);

        RenvivoClient renvivoClient = new RenvivoClient(getUrl, request.toString(), app);
        app.getApplicationContext();
        JSONObject jsonResponse = renvivoClient.fetchJson(true, "logon", true);
        isValid = jsonResponse.getJSONObject("ValidateNewPinResponse").getBoolean("valid");

        return isValid;
    }
}
