/*
 * Runs one of four login steps off the main thread, chosen by a step number. Step 0 calls the
 * activity's refreshSessionState, step 1 texts the saved password, step 2 checks the store version
 * and device status and then downloads account data, and any other value validates a new pin.
 * onPreExecute shows a blocking progress dialog, doInBackground waits half a second and does the
 * network work, and onPostExecute dismisses that dialog and acts on the result. Results cross
 * threads only through activity fields and LoginActivity statics such as loginInProgress,
 * permissionDenied, loginFlagPending, bluetoothRequired and printerEnabled, which the background
 * methods set and onPostExecute reads.
 */
package app.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;

import api.AccountBalanceClient;
import api.CashOutClient;
import api.DeviceAuthClient;
import api.OtpSender;
import app.data.DatabaseHelper;
import app.data.RenvivoRepository;
import app.ui.handlers.DialogActionListener;
import app.util.PhoneNumberFormatter;
import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.login.LoginActivity;
import za.co.rallator.renvivo.dto.Balance;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.service.UpdaterService;

/**
 * Raw AsyncTask: parameters and result are untyped Objects, and doInBackground always returns
 * null, so results travel through shared fields instead.
 */
public final class LoginTask extends AsyncTask {
    /**
     * Selects the branch in all three lifecycle methods; 3, any larger value and any negative
     * value all take the pin-validation path.
     */
    public final int step;
    public final LoginActivity activity;

    public LoginTask(LoginActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
        switch (step) {
            case 0:
                // Step 0 keeps its dialog in loginProgressDialog while the other steps share
                // permissionProgressDialog; onPostExecute dismisses the matching field, so the two
                // must stay paired.
                activity.loginProgressDialog = ProgressDialog.show(activity.self, "", "Connecting to the printer", false, false);
                activity.loginProgressDialog.show();
                break;
            case 1:
                activity.permissionProgressDialog = ProgressDialog.show(activity.self, "", "Sending password", false, false);
                activity.permissionProgressDialog.show();
                break;
            case 2:
                activity.permissionProgressDialog = ProgressDialog.show(activity.self, "", "Logging in", false, false);
                activity.permissionProgressDialog.show();
                // The login button stays unclickable until onPostExecute re-enables it on the
                // contact-error or not-submitted paths; it stays disabled on success, on the
                // new-pin path and on the update prompt.
                activity.loginButton.setClickable(false);
                break;
            // default sits with case 3, so an unknown step shows the pin-validation message.
            default:
            case 3:
                activity.permissionProgressDialog = ProgressDialog.show(activity.self, "", "Validating pin", false, false);
                activity.permissionProgressDialog.show();
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (step) {
            case 0:
                try {
                    // Each step pauses 500 ms first; an interrupt skips that step's work and only
                    // prints the trace, leaving the result fields from any earlier run untouched.
                    Thread.sleep(500L);
                    activity.refreshSessionState();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Thread.sleep(500L);
                    this.sendPassword();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(500L);
                    this.checkVersionAndLogin();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    Thread.sleep(500L);
                    this.validatePin();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (step) {
            case 0:
                activity.loginProgressDialog.dismiss();
                String message = "Could not connect to printer";
                // The toast text and unusedFlagX both follow LoginActivity.printerSupported; the
                // dashboard opens whichever way it goes.
                if (LoginActivity.printerSupported) {
                    message = "Printer Connected";
                    activity.renvivoApp.unusedFlagX = true;
                } else {
                    activity.renvivoApp.unusedFlagX = false;
                }

                activity.showToast(message);
                activity.startActivity(new Intent(activity.self, DashboardActivity.class));
                break;
            case 1:
                activity.permissionProgressDialog.dismiss();
                // bluetoothRequired holds sendOtp's result. False, including after an exception,
                // shows the retry toast; with no network sendPassword leaves the previous value in
                // place.
                if (!LoginActivity.bluetoothRequired) {
                    activity.showToast("Password could not be sent at this time - Please check your mobile data or wifi settings and then retry.");
                }
                break;
            case 2:
                activity.permissionProgressDialog.dismiss();
                // loginInProgress is true only if checkVersionAndLogin reached its network work
                // without throwing; permissionDenied marks an app older than the store version.
                if (activity.loginInProgress) {
                    if (!activity.permissionDenied) {
                        // An active device continues. An inactive device with an empty server
                        // message is asked for a new pin. Any other message shows the contact
                        // error and re-enables login.
                        if (LoginActivity.loginFlagPending) {
                            activity.proceedAfterLogin();
                        } else if (LoginActivity.lastLoginMessage.equalsIgnoreCase("")) {
                            LoginActivity.showConfirmNewPinDialog(activity);
                        } else {
                            activity.errorMessageView.setText("Could not contact Acme at this time. Please check that you have data and that it is turned on. Otherwise there may be issues on the network, please try again later.");
                            activity.errorMessageView.setVisibility(View.VISIBLE);
                            activity.loginButton.setClickable(true);
                        }
                    } else {
                        // Builds the store-listing intent for the update and passes it to
                        // DialogActionListener with action 1 for the Ok button.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=za.co.rallator.renvivo"));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        builder.setMessage("Your current app version is old\nPlease update from the Google Playstore")
                                .setCancelable(true)
                                .setPositiveButton("Ok", new DialogActionListener(activity, intent, 1));
                        builder.create().show();
                    }
                } else {
                    activity.loginButton.setClickable(true);
                    activity.showToast("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                }
                break;
            default:
                activity.permissionProgressDialog.dismiss();
                // In this step loginInProgress comes from validatePin, and printerEnabled holds
                // the server's answer from validateNewPin.
                if (activity.loginInProgress) {
                    if (LoginActivity.printerEnabled) {
                        RenvivoRepository repository = activity.renvivoApp.getApi();
                        String udid = activity.renvivoApp.getUdid();
                        String pin = LoginActivity.pin;
                        // Stores the validated pin for this device's registration
                        try {
                            // Writes the new pin into the registration row whose uuid equals the
                            // device udid. Any failure is swallowed, and login proceeds anyway.
                            Log.i("c", "Updating pin " + udid);
                            ContentValues values = new ContentValues();
                            values.put("pin", pin);
                            String[] whereArgs = {udid};
                            repository.dbHelper.database.update("registration", values, "uuid=?", whereArgs);
                        } catch (Exception e) {
                        }
                        activity.proceedAfterLogin();
                    } else {
                        // A rejected pin counts one attempt in BaseActivity.selectedIndex before
                        // the pin dialog reopens; PinDialogClickListener locks login once the
                        // count passes 2.
                        ++BaseActivity.selectedIndex;
                        LoginActivity.showConfirmNewPinDialog(activity);
                    }
                } else {
                    activity.loginButton.setClickable(true);
                    activity.showToast("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                }
        }

    }

    public void checkVersionAndLogin() {
        // These are the activity's own lists, and fetched results are appended to whatever they
        // already hold.
        ArrayList providers = activity.accountList;
        ArrayList titles = activity.statusList;
        if (activity.renvivoApp.isNetworkAvailable()) {
            try {
                // Set before any network call, so onPostExecute sees true unless an exception
                // below clears it; the outdated-version return also leaves it true.
                activity.loginInProgress = true;
                activity.emptyText = "";
                Log.d("LoginActivity", "Getting playstore version");
                try {
                    // Fetches the store page with a 30 s timeout and takes the own text of the
                    // eighth element matching .hAyfc .htlgb. Any failure, including fewer than
                    // eight matches, leaves an empty string.
                    activity.emptyText = Jsoup.connect("https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "&hl=it").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get().select(".hAyfc .htlgb")
                            .get(7)
                            .ownText();
                } catch (Exception e) {
                    activity.emptyText = "";
                }

                Log.d("validation:newVersion", activity.emptyText);
                double storeVersion = -1.0;
                try {
                    String version = activity.emptyText;
                    // Parses everything after the first dot as a double, so "1.5" gives 5.0. An
                    // empty string makes indexOf return -1 and substring(0, 0) return "", which
                    // fails to parse and leaves -1.0, so any version of -1 or above passes the
                    // check.
                    storeVersion = Double.valueOf(version.substring(version.indexOf(".") + 1, activity.emptyText.length()));
                } catch (Exception e) {
                }

                // An app older than the store version must be updated before logging in
                if (!(LoginActivity.appVersionNumber >= storeVersion)) {
                    // Returning here skips the device check entirely; onPostExecute sees
                    // permissionDenied and shows the update prompt.
                    activity.permissionDenied = true;
                    return;
                }

                String[][] deviceStatus = (new String[1][2]);
                // Row 0 carries the device-active flag as text in column 0 and the server's
                // message in column 1.
                deviceStatus = DeviceAuthClient.getInstance(activity.renvivoApp).isDeviceActive(activity.renvivoApp.getUdid());
                // parseBoolean gives true only for "true" in any case, so null or any other text
                // counts as inactive.
                LoginActivity.loginFlagPending = Boolean.parseBoolean(deviceStatus[0][0]);
                if (LoginActivity.loginFlagPending) {
                    Balance balance = new Balance();
                    try {
                        balance = AccountBalanceClient.getInstance(activity.renvivoApp).fetchBalance(activity.renvivoApp.getUdid(), activity.renvivoApp.getSessionToken());
                    } catch (Exception e) {
                        // a failed balance check doesn't stop the login; the balance reads zero until refreshed
                    }
                    activity.renvivoApp.balance = balance;
                    UpdaterService.getInstance().updateOfferings(activity.renvivoApp);
                    titles.addAll(CashOutClient.getInstance(activity.renvivoApp).getCashOutTitles());
                    DatabaseHelper dbHelper = activity.renvivoApp.getDefaultApi().dbHelper;

                    // a failed fetch gives no titles and keeps the stored ones
                    if (!titles.isEmpty()) dbHelper.deleteFromTable("titles");
                    Iterator iterator = titles.iterator();

                    // Each fetched title is inserted as its own row in the titles table.
                    while(iterator.hasNext()) {
                        String title = (String) iterator.next();
                        ContentValues values = new ContentValues();
                        values.put("title", title);
                        dbHelper.insertRow(values, "titles");
                    }

                    providers.addAll(CashOutClient.getInstance(activity.renvivoApp).getCashOutProviders());
                    // Providers are saved only when the list is non-empty, so a failed fetch keeps
                    // the stored providers.
                    if (!providers.isEmpty()) activity.renvivoApp.getDefaultApi().saveCashOutProviders(providers);
                    activity.dealerDetails = new DealerDetails();
                    activity.dealerDetails = CashOutClient.getInstance(activity.renvivoApp).getDealerDetails(activity.renvivoApp);
                    activity.renvivoApp.getDefaultApi().saveDealerDetails(activity.dealerDetails, activity.renvivoApp);
                } else {
                    // Keeps the server message so onPostExecute can tell an empty message, which
                    // means a new pin is needed, from an error.
                    LoginActivity.lastLoginMessage = deviceStatus[0][1];
                }
            } catch (Exception e) {
                // Any failure after loginInProgress is set clears it, so onPostExecute shows the
                // not-submitted toast even if some data was already saved.
                activity.loginInProgress = false;
                ExceptionLogger.logException(e, "LoginActivity");
            }

        } else {
            // With no network nothing is fetched, and onPostExecute takes the not-submitted
            // branch.
            activity.loginInProgress = false;
        }
    }

    public void sendPassword() {
        if (activity.renvivoApp.isNetworkAvailable()) {
            try {
                // The stored number is normalised by PhoneNumberFormatter, and the message embeds
                // LoginActivity.savedPassword. sendOtp's boolean goes into bluetoothRequired,
                // which onPostExecute reads as the send result.
                LoginActivity.bluetoothRequired = OtpSender.getInstance(activity.renvivoApp)
                        .sendOtp(PhoneNumberFormatter.format(activity.renvivoApp.getMsisdn()), "Your Acme App password is: " + LoginActivity.savedPassword);
            } catch (Exception e) {
                LoginActivity.bluetoothRequired = false;
                ExceptionLogger.logException(e, "LoginActivity");
            }

        }
    }

    public void validatePin() {
        if (activity.renvivoApp.isNetworkAvailable()) {
            try {
                activity.loginInProgress = true;
                String msisdn = PhoneNumberFormatter.format(activity.renvivoApp.getMsisdn());
                // LoginActivity.pin is the value PinDialogClickListener read from the dialog; the
                // server's verdict lands in printerEnabled for onPostExecute.
                LoginActivity.printerEnabled = DeviceAuthClient.getInstance(activity.renvivoApp).validateNewPin(LoginActivity.pin, msisdn, activity.renvivoApp.getUdid());
                Log.d("LoginActivity", "pin validated " + LoginActivity.printerEnabled);
            } catch (Exception e) {
                activity.loginInProgress = false;
                ExceptionLogger.logException(e, "LoginActivity");
            }
        } else {
            // Without network no validation happens, and onPostExecute shows the not-submitted
            // toast.
            activity.loginInProgress = false;
        }
    }
}
