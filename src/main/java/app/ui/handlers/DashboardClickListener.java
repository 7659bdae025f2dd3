/*
 * Starts the activity for one dashboard tile when it is clicked. The target code is fixed when the
 * listener is built, so each tile gets its own instance. onClick picks the class with a switch:
 * codes 0 to 3 choose direct recharge, transfer, voucher sales or transactions. Every other value,
 * including negatives, falls through to the cashout dashboard.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import za.co.rallator.renvivo.activity.CashoutDashboardActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.activity.TransferActivity;
import za.co.rallator.renvivo.activity.VouchersalesDashboardActivity;

/**
 * DashboardClickListener — click handler for the dashboard tiles.
 *
 * The target value picks the activity that is started from the
 * dashboard; any value not named below opens the cashout dashboard.
 */
public final class DashboardClickListener implements View.OnClickListener {

    /**
     * These are the target codes matched in onClick. They are package-private while the
     * constructor is public, so code outside this package must pass the bare numbers.
     */
    static final int ACTIVITY_DIRECT_RECHARGE   = 0;
    static final int ACTIVITY_TRANSFER          = 1;
    static final int ACTIVITY_VOUCHER           = 2;
    static final int ACTIVITY_TRANSACTIONS      = 3;

    public final DashboardActivity dashboard;
    public final int targetActivity;

    public DashboardClickListener(final DashboardActivity dashboard, final int targetActivity) {
	this.targetActivity = targetActivity;
	this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
	final Class<?> cls;
	switch (targetActivity) {
	case ACTIVITY_DIRECT_RECHARGE:
	    cls = DirectRechargeActivity.class;
	    break;
	case ACTIVITY_TRANSFER:
	    cls = TransferActivity.class;
	    break;
	case ACTIVITY_VOUCHER:
	    cls = VouchersalesDashboardActivity.class;
	    break;
	case ACTIVITY_TRANSACTIONS:
	    cls = TransactionsActivity.class;
	    break;
	default:
	    cls = CashoutDashboardActivity.class;
	    break;
	}
	// The Intent takes the application context, but it is started through the dashboard activity,
	// so the new screen opens from that activity.
	final Context dest = dashboard.getApplicationContext();
	final Intent i = new Intent(dest, cls);
	dashboard.startActivity(i);
    }
}
