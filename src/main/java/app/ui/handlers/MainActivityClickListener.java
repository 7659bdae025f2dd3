/*
 * Dialog click handler for MainActivity's permission prompts; action chooses between asking again,
 * showing the denied dialog and closing the activity.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import za.co.rallator.renvivo.activity.MainActivity;

public final class MainActivityClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int action;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (action) {
            case 0:
                String[] pendingPermissions = activity.pendingPermissions;
                // Request code 200 is the code the permission result callback receives for this
                // request.
                ActivityCompat.requestPermissions(
                        activity,
                        pendingPermissions,
                        200
                );
                break;
            case 1:
                int code = MainActivity.DEFAULT_CODE;
                activity.showPermissionDeniedDialog();
                break;
            default:
                // Any action other than 0 or 1 closes the dialog and finishes MainActivity.
                dialog.cancel();
                activity.finish();
                break;
        }
    }
}
