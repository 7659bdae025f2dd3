/*
 * Handles the confirm button of the two pin dialogs, chosen by mode. Mode 0 takes a new pin and
 * starts its validation through LoginTask step 3. Any other mode checks the entered pin against
 * the stored one and, on a match, has LoginTask step 1 text the saved password. Both modes store
 * the entry in the static LoginActivity.pin, and BaseActivity.selectedIndex counts attempts across
 * dialogs and tasks.
 */
package app.registration;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import app.util.PhoneNumberFormatter;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.login.LoginActivity;

public final class PinDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LoginActivity activity;
    public final EditText pinField;
    /**
     * Toasts are shown on toastActivity, while dialogs, tasks and logout go through activity.
     */
    public final LoginActivity toastActivity;

    public PinDialogClickListener(LoginActivity activity, EditText pinField, LoginActivity toastActivity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.pinField = pinField;
        this.toastActivity = toastActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.mode) {
            case 0: {
                dialog.cancel();
                LoginActivity.pin = this.pinField.getText().toString();
                // A count of 0 to 2 allows another try, and 3 or more triggers the lockout.
                // Starting from 0, three short entries raise the count to 3, so the fourth confirm
                // locks login.
                if (BaseActivity.selectedIndex <= 2) {
                    // Fewer than four characters is rejected; longer entries pass this check
                    // unchanged.
                    if (LoginActivity.pin.length() < 4) {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(this.toastActivity, "Your Acme pin should be four characters long, please re-enter", Toast.LENGTH_LONG);
                        toast.setGravity(48, 0, 0);
                        toast.show();
                        ++BaseActivity.selectedIndex;
                        LoginActivity.showConfirmNewPinDialog(this.activity);
                    } else {
                        dialog.dismiss();
                        new LoginTask(this.activity, 3).execute(new Void[0]);
                    }
                } else {
                    // Too many attempts: the login stays disabled for the next 24 hours
                    RenvivoApplication application = this.activity.renvivoApp;
                    // 86400000 ms is 24 hours. The unlock time goes into preferences as a decimal
                    // string under checkLoginTime, written synchronously by commit before the
                    // counter resets to 0.
                    long till = System.currentTimeMillis() + 86400000L;
                    SharedPreferences.Editor preferencesEdit = application.preferences.edit();
                    preferencesEdit.putString("checkLoginTime", Long.valueOf(till).toString());
                    preferencesEdit.commit();
                    dialog.cancel();
                    BaseActivity.selectedIndex = 0;
                    Toast toast = Toast.makeText(this.toastActivity, "App login disabled for 24hrs. Please contact Acme Customer Care on 0110000000 if you have forgotten your pin.", Toast.LENGTH_LONG);
                    toast.setGravity(48, 0, 0);
                    toast.show();
                    this.activity.logout();
                }
                break;
            }
            default: {
                dialog.cancel();
                LoginActivity.pin = this.pinField.getText().toString();
                if (LoginActivity.pin.length() < 4) {
                    dialog.dismiss();
                    Toast toast = Toast.makeText(this.toastActivity, "Your Acme pin should be four characters long, please re-enter", Toast.LENGTH_LONG);
                    toast.setGravity(48, 0, 0);
                    toast.show();
                    // A short entry reopens the forgot-pin dialog without counting an attempt.
                    this.activity.showForgotPinDialog();
                } else {
                    dialog.dismiss();
                    ++BaseActivity.selectedIndex;
                    // The comparison ignores case. A mismatch does nothing further, so only the
                    // raised counter records it.
                    if (LoginActivity.pin.equalsIgnoreCase(this.activity.renvivoApp.getPin())) {
                        try {
                            LoginActivity.pendingValues = new HashMap();
                            HashMap pendingValues = LoginActivity.pendingValues;
                            // Registration details found by the formatted number are copied into a
                            // fresh map, and its password entry is the text LoginTask step 1
                            // sends.
                            pendingValues.putAll(this.activity.renvivoApp.getApi().getRegistrationDetail(PhoneNumberFormatter.format(this.activity.renvivoApp.getMsisdn())));
                            HashMap values = LoginActivity.pendingValues;
                            if (values != null) {
                                LoginActivity.savedPassword = (String) values.get("password");
                                new LoginTask(this.activity, 1).execute(new Void[0]);
                            }
                        } catch (Exception e) {
                            // A failed lookup only logs and toasts; no task starts.
                            Log.d("LoginActivity", "Could not send password for login");
                            this.activity.showToast("Could not send password. If this message persists, uninstall and reinstall the application");
                        }
                    }
                }
                break;
            }
        }
    }
}
