/*
 * Registers a device and returns the tokenId from the reply's Token object. It posts the device's
 * MSISDN and PIN credential, its UDID and its OS to the register path. The class has no
 * getInstance, so it uses whatever application the inherited static app field last received from
 * another client's getInstance.
 */
package api;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppContextHolder;

import t4.ClientException;
import renvivo.RenvivoClient;

public final class DeviceRegistrar extends AppContextHolder {

    public static DeviceRegistrar instance = null;
    public final String registerPath = "/SmartMobiRestService/auth/register";

    public DeviceRegistrar() {
    }

    public String register(String msisdn, String pin, String udid, String os) throws IOException, JSONException, ClientException {
        String getUrl = "https://api.vendor.example:443" + registerPath;

        JSONObject request = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject credential = new JSONObject();

        credential.put("msisdn", msisdn);
        credential.put("pin", pin);

        device.put("credential", credential);
        device.put("udid", udid);
        // Sends active as the string "true" and imei as an empty string, not as a boolean or null.
        device.put("active", "true");
        device.put("os", os);
        device.put("imei", "");

        request.put("Device", device);

        Log.d("f", "Sending through " + getUrl);

        RenvivoClient renvivoClient = new RenvivoClient(getUrl, request.toString(), app);
        app.getApplicationContext();
        JSONObject jsonResponse = renvivoClient.fetchJson(true, "logon", true);

        // A reply missing Token or tokenId throws JSONException to the caller, since nothing here
        // is caught.
        String token = jsonResponse.getJSONObject("Token").getString("tokenId");
        Log.d("f", "Token received from " + getUrl);

        return token;
    }
}
