/*
 * Opens a cash-out screen when a dashboard view is clicked: mode 0 starts CashOutActivity and
 * every other mode starts CashoutTransactionsActivity.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutDashboardActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;

/**
 * Click listener for the two actions on the cash-out dashboard —
 * starting a new cash-out and viewing the transaction history.
 */
public final class CashoutDashboardClickListener implements View.OnClickListener {
    public final int mode;
    public final CashoutDashboardActivity activity;

    public CashoutDashboardClickListener(CashoutDashboardActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        switch (mode) {
            case 0:{
                // The intent is built from the application context, while the dashboard activity
                // itself still starts it.
                intent = new Intent(activity.getApplicationContext(), CashOutActivity.class);
                activity.startActivity(intent);
                break;
            }
            // Default, so any mode value other than 0, including negative ones, opens the
            // transaction list.
            default:{
                intent = new Intent(activity.getApplicationContext(), CashoutTransactionsActivity.class);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
