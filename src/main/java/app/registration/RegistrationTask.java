/*
 * Runs one step of device registration off the UI thread, chosen by mode: modes 0 and 1 run
 * registerDevice, and any other mode runs sendOtp. onPreExecute opens a progress dialog on the
 * activity, doInBackground does the network work after a short pause, and onPostExecute dismisses
 * that dialog and updates the screen. Results pass between the steps through the activity's
 * otpRequested flag and RegistrationActivity static fields such as regPassword, msisdnValue,
 * registeredToken and registrationDone. onPostExecute therefore reads values that the matching
 * background step has just written.
 */
package app.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.util.UUID;

import app.context.AppContextHolder;

import api.DeviceRegistrar;
import api.OtpSender;
import api.FieldAgentClient;

import app.data.RenvivoRepository;

import renvivo.LastTransactionIdException;

import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.login.LoginActivity;
import za.co.rallator.renvivo.activity.login.RegistrationActivity;
import za.co.rallator.renvivo.service.RicaUpdateListsService;
import za.co.rallator.renvivo.service.UpdaterService;

/**
 * Holds the activity it drives and a fixed mode; as with any AsyncTask, an instance can be
 * executed only once.
 */
public final class RegistrationTask extends AsyncTask<Void, Void, Void> {
    public final RegistrationActivity activity;
    /**
     * 0 validates an existing registration, 1 registers the device, and any other value sends an
     * OTP; the same value picks the branch in all three lifecycle methods.
     */
    public final int mode;

    public RegistrationTask(RegistrationActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    // Mode 0 refreshes data for an existing registration; other modes register the device first
    public void registerDevice() {
        // Mode 1 takes the default branch here; doInBackground never calls this method for higher
        // modes.
        switch (mode) {
            case 0: {
                // With no network the flag is cleared and nothing else runs, which onPostExecute
                // treats as the offline case.
                if (activity.renvivoApp.isNetworkAvailable()) {
                    activity.otpRequested = true;
                    RegistrationActivity.regPassword = "";
                    try {
                        // The first call that throws skips the ones after it, and the catch then
                        // sets the text that replaces the success message.
                        RegistrationActivity.fetchInitialTransactionCount(activity);
                        UpdaterService.getInstance().updateOfferings(activity.renvivoApp);
                        new RicaUpdateListsService();
                        activity.renvivoApp.getDefaultApi().saveFieldMarketers(FieldAgentClient.getInstance(activity.renvivoApp).fetchFieldAgents());
                        RegistrationActivity.regPassword = "Successfully registered device";
                    } catch (Exception e) {
                        Log.d("RegistrationActivity", String.valueOf(e.getMessage()));
                        // Message precedence: a LastTransactionIdException always shows "Could not
                        // get client details"; otherwise the exception message is used, or for a
                        // null message a text built from the class name, such as "Internal error
                        // NullPointerException".
                        RegistrationActivity.regPassword = e.getMessage();
                        if (RegistrationActivity.regPassword == null)
                            RegistrationActivity.regPassword = "Internal error " + e.getClass().getSimpleName();
                        if (e instanceof LastTransactionIdException)
                            RegistrationActivity.regPassword = "Could not get client details";

                    }
                } else {
                    activity.otpRequested = false;
                }

                break;
            }
            default: {
                // Same offline handling as mode 0: with no network, only the flag is cleared.
                if (activity.renvivoApp.isNetworkAvailable()) {
                    activity.otpRequested = true;
                    try {
                        RenvivoApplication application = activity.renvivoApp;
                        String msisdn = RegistrationActivity.registeredMsisdn;
                        // Each hashCode int is widened to a long, so a negative hash fills the
                        // upper bits with ones: UUID(1, -1) prints
                        // 00000000-0000-0001-ffff-ffffffffffff, and stripping the hyphens leaves
                        // 32 hex digits. A null msisdn or android id throws NullPointerException,
                        // and the catch below reports it.
                        String androidId = Settings.Secure.getString(application.getApplicationContext().getContentResolver(), "android_id");
                        // device id derived from the Android id and the msisdn
                        RegistrationActivity.registeredUdid = new UUID(androidId.hashCode(), msisdn.hashCode()).toString()
                                .replaceAll("-", "");
                        // This value from getOsVersion is what register receives as its fourth
                        // argument; it is separate from registeredUdid.
                        String udid = RenvivoApplication.getOsVersion();
                        DeviceRegistrar registrar;
                        // The class lock keeps two tasks from creating two registrars, and
                        // AppContextHolder.app is assigned inside the lock before any instance is
                        // created.
                        synchronized (DeviceRegistrar.class) {
                            AppContextHolder.app = activity.renvivoApp;
                            if (DeviceRegistrar.instance == null) {
                                DeviceRegistrar.instance = new DeviceRegistrar();
                            }
                            registrar = DeviceRegistrar.instance;
                        }
                        // registeredToken is set as soon as register returns. If a later step
                        // throws, it is cleared again so onPostExecute for mode 1 shows the error
                        // text held in msisdnValue.
                        String token = RegistrationActivity.registeredToken = registrar.register(RegistrationActivity.registeredMsisdn,
                                RegistrationActivity.registeredPin, RegistrationActivity.registeredUdid, udid);
                        // Stores the new token and device id on the row for
                        // activity.registrationId before the registered name is read back.
                        activity.registrationDb.updateRegistration(activity.registrationId, token, RegistrationActivity.registeredUdid);
                        activity.registrationDb.getRegistrationStatus();
                        activity.registrationDb.getRegistrationDetail(RegistrationActivity.registeredMsisdn);
                        activity.renvivoApp.token = RegistrationActivity.registeredToken;
                        // commit blocks until the preferences are written, which happens here on
                        // the background thread; onPostExecute for mode 1 later overwrites the
                        // same key.
                        String userName = activity.registrationDb.getRegisteredName();
                        SharedPreferences.Editor editor = activity.renvivoApp.preferences.edit();
                        editor.putString("userName", userName);
                        editor.commit();
                        RegistrationActivity.fetchInitialTransactionCount(activity);
                        UpdaterService.getInstance().updateOfferings(activity.renvivoApp);
                        new RicaUpdateListsService();
                        activity.renvivoApp.getDefaultApi().saveFieldMarketers(FieldAgentClient.getInstance(activity.renvivoApp).fetchFieldAgents());
                        // Only this branch ensures the provider row during the background step;
                        // mode 0 does it in onPostExecute, and only when the repository reports a
                        // registration.
                        activity.renvivoApp.ensureProviderRow();
                        RegistrationActivity.msisdnValue = "Successfully registered device";
                    } catch (Exception e) {
                        Log.d("RegistrationActivity", String.valueOf(e.getMessage()));
                        RegistrationActivity.registeredToken = "";
                        // Same message precedence as mode 0, stored in msisdnValue instead of
                        // regPassword.
                        RegistrationActivity.msisdnValue = e.getMessage();
                        if (RegistrationActivity.msisdnValue == null)
                            RegistrationActivity.msisdnValue = "Internal error " + e.getClass().getSimpleName();

                        if (e instanceof LastTransactionIdException)
                            RegistrationActivity.msisdnValue = "Could not get client details";


                    }
                } else {
                    activity.otpRequested = false;
                }

                break;
            }
        }
    }

    /**
     * Sets registrationDone from the sender's result. On an exception the error is logged and
     * registrationDone is set to false, which onPostExecute then reads.
     */
    public void sendOtp() {
        // otpRequested records whether the network check passed; when offline, registrationDone
        // keeps its previous value.
        if (activity.renvivoApp.isNetworkAvailable()) {
            activity.otpRequested = true;
            try {
                // The message appends generatedOtp in decimal form. Any exception from building or
                // sending it ends in the catch below.
                RegistrationActivity.registrationDone = OtpSender.getInstance(activity.renvivoApp).sendOtp(RegistrationActivity.registeredMsisdn, "Your One Time Pin for the Renvivo application is: " + Integer.valueOf(RegistrationActivity.generatedOtp).toString());
            } catch (Exception e) {
                ExceptionLogger.logException(e, "RegistrationActivity");
                RegistrationActivity.registrationDone = false;
            }
        } else {
            activity.otpRequested = false;
        }
    }

    @Override
    public final void onPreExecute() {
        // shows register progress dialog
        switch (mode) {
            // Each mode gets its own dialog text; onPostExecute dismisses the dialog stored in
            // registrationProgressDialog.
            case 0:
                activity.registrationProgressDialog = ProgressDialog.show(activity.self,
                        "",
                        "Validating registration details", false, false);
                super.onPreExecute();
                break;
            case 1:
                activity.registrationProgressDialog = ProgressDialog.show(activity.self,
                        "",
                        "Processing registration", false, false);
                activity.registrationProgressDialog.show();
                break;
            default:
                activity.registrationProgressDialog = ProgressDialog.show(activity.self,
                        "",
                        "Sending OTP", false, false);
                activity.registrationProgressDialog.show();
                activity.otpMessageView.setText(activity.otpMessageTemplate);
                // The button stays unclickable until onPostExecute either restores it on failure
                // or hides it on success, so a second tap cannot start another send meanwhile.
                activity.getOtpButton.setClickable(false);
                break;
        }

    }

    @Override
    public final Void doInBackground(Void... params) {
        // Modes 0 and 1 both run registerDevice, which branches on mode itself. Each case waits
        // 500 ms first; if the thread is interrupted, the work is skipped and onPostExecute reads
        // whatever flags the activity already held.
        switch (mode) {
            case 0:
                try {
                    Thread.sleep(500);
                    registerDevice();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Thread.sleep(500);
                    registerDevice();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    Thread.sleep(500);
                    sendOtp();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // Each branch first dismisses the registrationProgressDialog that onPreExecute created for the same
        // mode.
        switch (mode) {
            case 0:
                // dismisses dialog box
                activity.registrationProgressDialog.dismiss();
                // When offline, mode 0 only dismisses the dialog and shows no message.
                if (activity.otpRequested) {
                    // Success is recognised by comparing with the same literal that registerDevice
                    // assigns on success; any other text, including an error message, falls back
                    // to bindViews.
                    if (RegistrationActivity.regPassword == "Successfully registered device") {
                        RenvivoApplication application = activity.renvivoApp;
                        RenvivoRepository repository = activity.registrationDb;
                        application.getSessionToken();
                        // loginPending mirrors the repository's registration status: true opens
                        // LoginActivity after ensuring the provider row, and false rebinds the
                        // registration form.
                        application.loginPending = repository.getRegistrationStatus().isRegistered();
                        if (activity.renvivoApp.loginPending) {
                            activity.renvivoApp.ensureProviderRow();
                            activity.startActivity(new Intent(activity.self, LoginActivity.class));
                        } else
                            activity.bindViews();
                    } else {
                        activity.bindViews();
                    }
                }
                super.onPostExecute(result);
                break;
            case 1:

                // dismisses dialog box
                activity.registrationProgressDialog.dismiss();
                if (activity.otpRequested) {
                    // A non-empty token means register returned and every later step succeeded,
                    // because the catch in registerDevice resets the token to an empty string.
                    if (!RegistrationActivity.registeredToken.equals("")) {
                        SharedPreferences.Editor editor = activity.renvivoApp.preferences.edit();
                        // Replaces the userName written during doInBackground with
                        // registeredUserName.
                        editor.putString("userName", RegistrationActivity.registeredUserName);
                        editor.commit();
                        // Marks registration finished and login next before LoginActivity starts
                        // with both password texts as extras.
                        activity.renvivoApp.registrationPending = false;
                        activity.renvivoApp.loginPending = true;
                        activity.createToast(RegistrationActivity.msisdnValue);
                        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        intent.putExtra("Password1", activity.password1Text);
                        intent.putExtra("Password2", activity.password2Text);
                        activity.startActivity(intent);
                    } else {
                        activity.errorMessageView.setVisibility(View.VISIBLE);
                        // The text embeds msisdnValue, for example "Could not get client details"
                        // when the transaction id lookup failed.
                        String text = "Currently cant contact Rallator to register your device\n" + RegistrationActivity.msisdnValue + ".\n If this message persists,contact Rallator to unblock your Renvivo account.";
                        activity.errorMessageView.setText(text);
                        // Resets the form to its first step: Get OTP is visible and wired to the
                        // activity, Register is hidden, all three inputs are cleared and enabled,
                        // and the OTP field and message are hidden.
                        activity.getOtpButton.setText("Get OTP");
                        activity.getOtpButton.setVisibility(View.VISIBLE);
                        activity.getOtpButton.setEnabled(true);
                        activity.getOtpButton.setOnClickListener(activity);
                        activity.registerButton.setVisibility(View.GONE);
                        activity.msisdnField.setText("");
                        activity.msisdnField.setEnabled(true);
                        activity.pinField.setText("");
                        activity.pinField.setEnabled(true);
                        activity.oneTimePinField.setText("");
                        activity.oneTimePinField.setEnabled(true);
                        activity.oneTimePinField.setVisibility(View.GONE);
                        activity.otpMessageView.setVisibility(View.GONE);

                    }
                } else {
                    // Same form reset as the error path, but the missing network is reported
                    // through a toast instead of errorMessageView.
                    activity.getOtpButton.setText("Get OTP");
                    activity.getOtpButton.setVisibility(View.VISIBLE);
                    activity.getOtpButton.setEnabled(true);
                    activity.getOtpButton.setOnClickListener(activity);
                    activity.registerButton.setVisibility(View.GONE);
                    activity.msisdnField.setText("");
                    activity.msisdnField.setEnabled(true);
                    activity.pinField.setText("");
                    activity.pinField.setEnabled(true);
                    activity.oneTimePinField.setText("");
                    activity.oneTimePinField.setEnabled(true);
                    activity.oneTimePinField.setVisibility(View.GONE);
                    activity.otpMessageView.setVisibility(View.GONE);
                    String text = "Could not submit request. Please check your mobile data or wifi settings and then retry.";
                    activity.showToast(text);
                }
                break;
            default:
                // dismisses dialog box
                activity.registrationProgressDialog.dismiss();
                if (activity.otpRequested) {
                    // registrationDone true moves the form to OTP entry with Register shown; false
                    // relabels the button "Resend OTP" and makes it clickable again after
                    // onPreExecute disabled it.
                    if (RegistrationActivity.registrationDone) {
                        activity.getOtpButton.setVisibility(View.GONE);
                        activity.oneTimePinField.setVisibility(View.VISIBLE);
                        activity.otpMessageView.setVisibility(View.VISIBLE);
                        activity.registerButton.setVisibility(View.VISIBLE);
                    } else {
                        activity.getOtpButton.setText("Resend OTP");
                        activity.oneTimePinField.setVisibility(View.GONE);
                        activity.otpMessageView.setVisibility(View.GONE);
                        activity.getOtpButton.setClickable(true);
                    }
                } else {
                    // Offline: hides the OTP input, re-enables the button and asks the user to
                    // check connectivity.
                    activity.oneTimePinField.setVisibility(View.GONE);
                    activity.otpMessageView.setVisibility(View.GONE);
                    activity.getOtpButton.setClickable(true);
                    String text = "Could not submit request. Please check your mobile data or wifi settings and then retry.";
                    activity.showToast(text);
                }
                break;
        }
    }
}
