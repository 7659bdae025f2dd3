/*
 * Handles dialog buttons on the voucher SMS screen by mode: mode 1 asks the system for the
 * permissions in the activity's pendingPermissions array, and every other mode opens the voucher
 * store screen. Only mode 0 cancels the dialog before leaving; the other modes leave its dismissal
 * to the dialog itself.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;
import za.co.rallator.renvivo.activity.VoucherSMSActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;

public final class VoucherSmsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VoucherSMSActivity activity;

    public VoucherSmsDialogListener(VoucherSMSActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:{
                Intent intent;
                dialog.cancel();
                intent = new Intent(activity.getApplicationContext(), VoucherStoreActivity.class);
                activity.startActivity(intent);
                break;
            }
            // Mode 2 and the default branch do the same thing, and neither cancels the dialog.
            case 2:{
                Intent intent;
                intent = new Intent(activity.getApplicationContext(), VoucherStoreActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 1:{
                // Android delivers the outcome to the activity's onRequestPermissionsResult with
                // this same request code 200.
                ActivityCompat.requestPermissions(activity, activity.pendingPermissions, 200);
                break;
            }
            default:{
                Intent intent;
                intent = new Intent(activity.getApplicationContext(), VoucherStoreActivity.class);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
