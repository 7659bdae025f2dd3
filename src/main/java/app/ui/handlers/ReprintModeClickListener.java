/*
 * Opens a reprint screen date dialog: mode 0 shows dialog 1 and any other mode shows dialog 2.
 * Both record the tapped view's id in endPickerYear, which ReprintDateSetListener later compares.
 */
package app.ui.handlers;

import android.view.View;

import za.co.rallator.renvivo.activity.ReprintVouchersActivity;

public final class ReprintModeClickListener implements View.OnClickListener {

    public final int mode;
    public final ReprintVouchersActivity activity;

    public ReprintModeClickListener(ReprintVouchersActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                ReprintVouchersActivity a = activity;
                a.showDialog(1);
                a.endPickerYear = v.getId();
                break;
            }
            default: {
                ReprintVouchersActivity a = activity;
                a.showDialog(2);
                a.endPickerYear = v.getId();
                break;
            }
        }
    }
}
