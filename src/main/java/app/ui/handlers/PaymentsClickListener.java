/*
 * Dialog click handler on PaymentsActivity that closes the dialog and opens either the dashboard
 * or dealer registration.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.renvivo.activity.PaymentsActivity;

public final class PaymentsClickListener implements DialogInterface.OnClickListener {

    public final PaymentsActivity activity;
    public final int option;

    public PaymentsClickListener(PaymentsActivity activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (option) {
            case 0:
                dialog.cancel();
                // PaymentsActivity stays open under the dashboard, so back returns to it.
                activity.startActivity(new Intent(activity.activity5, DashboardActivity.class));
                break;
            default:
                dialog.cancel();
                activity.startActivity(new Intent(activity.activity5, DealerRegistrationActivity.class));
                // Finishing here takes PaymentsActivity off the back stack once registration
                // opens.
                activity.finish();
                break;
        }
    }
}
