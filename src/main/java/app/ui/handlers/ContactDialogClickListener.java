/*
 * Handles a dialog button for SelectContactActivity. Mode 0 requests the activity's pending
 * permissions, and every other mode leaves the screen through onBackPressed.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;
import za.co.rallator.renvivo.activity.SelectContactActivity;

public final class ContactDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final SelectContactActivity activity;

    public ContactDialogClickListener(SelectContactActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                SelectContactActivity a = activity;
                // The outcome comes back to the activity's permission result callback under
                // request code 200.
                ActivityCompat.requestPermissions(a, a.pendingPermissions, 200);
                break;
            }
            case 1: {
                activity.onBackPressed();
                break;
            }
            default: {
                activity.onBackPressed();
                break;
            }
        }
    }
}
