/*
 * Dialog click handler that closes the dialog and opens BuyVouchersActivity with a networkId
 * extra, looked up by network name through the app's default API.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.BuyVouchersActivity;

public final class BuyVouchersClickListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;
    public final int option;

    public BuyVouchersClickListener(BaseActivity activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // option 0 uses the first network name, and every other option value falls to the second,
        // so all nonzero options behave the same.
        switch (option) {
            case 0:
                dialog.cancel();
                Intent intent = new Intent(activity.activity, BuyVouchersActivity.class);
                // The id is looked up on each click rather than stored in the listener.
                int networkId = activity.app.getDefaultApi().getNetworkId("Hollywood Bets");
                intent.putExtra(
                        "networkId",
                        networkId
                );
                activity.startActivity(intent);
                break;
            default:
                dialog.cancel();
                Intent checkersIntent = new Intent(activity.activity, BuyVouchersActivity.class);
                int checkersNetworkId = activity.app.getDefaultApi().getNetworkId("Checkers");
                checkersIntent.putExtra(
                        "networkId",
                        checkersNetworkId
                );
                activity.startActivity(checkersIntent);
                break;
        }
    }
}
