/*
 * Dialog click handler that closes the dialog and opens DirectRechargeActivity, passing the
 * network id given at construction as the networkId extra.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;

public final class DirectRechargeClickListener implements DialogInterface.OnClickListener {

    public final int networkId;
    public final int option;
    public final BaseActivity activity;

    public DirectRechargeClickListener(BaseActivity activity, int networkId, int option) {
        this.option = option;
        this.activity = activity;
        this.networkId = networkId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Both branches do the same thing, so option does not change the result, and the network
        // id comes from the constructor rather than from the tapped item.
        switch (option) {
            case 0:
                dialog.cancel();
                Intent intent = new Intent(activity.activity, DirectRechargeActivity.class);
                intent.putExtra("networkId", networkId);
                activity.startActivity(intent);
                break;
            default:
                dialog.cancel();
                Intent otherIntent = new Intent(activity.activity, DirectRechargeActivity.class);
                otherIntent.putExtra("networkId", networkId);
                activity.startActivity(otherIntent);
                break;
        }
    }
}
