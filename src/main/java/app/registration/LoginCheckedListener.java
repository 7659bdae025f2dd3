/*
 * Copies the state of a toggle into the application's printer setting, so checking it turns
 * printer use on and unchecking it turns printer use off.
 */
package app.registration;

import android.widget.CompoundButton;

import za.co.rallator.renvivo.activity.login.LoginActivity;

public final class LoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;

    public LoginCheckedListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            activity.renvivoApp.setUsePrinter(true);
        }else{
            activity.renvivoApp.setUsePrinter(false);
        }
    }
}
