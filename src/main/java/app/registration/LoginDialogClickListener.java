/*
 * Answers a press on a login-activity dialog, choosing the response from the action code fixed at
 * construction; which button was pressed is ignored.
 */
package app.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import za.co.rallator.renvivo.activity.login.LoginActivity;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    public LoginDialogClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // Action 0 cancels the dialog before logging the activity out.
                dialog.cancel();
                activity.logout();
                break;
            case 1: {
                // Action 1 and every unknown code relaunch the login screen, started from the
                // activity with an intent built on the application context.
                Context context = activity;
                Context applicationContext = context.getApplicationContext();
                context.startActivity(new Intent(applicationContext, LoginActivity.class));
                break;
            }
            case 2:
                // Asks the system again for the activity's pending permissions; 200 is the request
                // code its permission result callback receives.
                ActivityCompat.requestPermissions(activity, activity.pendingPermissions, 200);
                break;
            default: {
                Context context = activity;
                Context applicationContext = context.getApplicationContext();
                context.startActivity(new Intent(applicationContext, LoginActivity.class));
                break;
            }
        }
    }
}
