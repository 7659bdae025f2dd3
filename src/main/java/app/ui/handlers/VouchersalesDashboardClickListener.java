/*
 * Starts the screen for the vouchersales dashboard item this listener was built for: mode 0 opens
 * voucher buying, 1 the voucher store, 2 quick print, and any other mode the reprint screen. Each
 * click builds a fresh intent from the application context and hands it to the dashboard
 * activity's startActivity; the clicked view is not read, so the mode alone picks the screen.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import za.co.rallator.renvivo.activity.BuyVouchersActivity;
import za.co.rallator.renvivo.activity.QuickPrintActivity;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;
import za.co.rallator.renvivo.activity.VouchersalesDashboardActivity;

/**
 * Click listener opening the screen for each menu item on the vouchersales dashboard.
 */
public final class VouchersalesDashboardClickListener implements View.OnClickListener {
    public final int mode;
    public final VouchersalesDashboardActivity activity;

    /**
     * The mode is fixed here and never changes, so each menu view needs its own listener instance
     * to open a different screen.
     */
    public VouchersalesDashboardClickListener(VouchersalesDashboardActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        switch (mode) {
            case 0: {
                intent = new Intent(activity.getApplicationContext(), BuyVouchersActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 1: {
                intent = new Intent(activity.getApplicationContext(), VoucherStoreActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 2: {
                intent = new Intent(activity.getApplicationContext(), QuickPrintActivity.class);
                activity.startActivity(intent);
                break;
            }
            default: {
                // Default, so any mode outside 0 to 2, including negative values, opens the
                // reprint screen.
                intent = new Intent(activity.getApplicationContext(), ReprintVouchersActivity.class);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
