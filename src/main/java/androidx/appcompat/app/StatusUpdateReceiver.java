package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.rallator.renvivo.activity.FinalVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;

/**
 * The screens' receivers of za.co.rallator.renvivo.NEW_STATUS, one case per id.
 */
public final class StatusUpdateReceiver extends BroadcastReceiver {
    public final int id;
    public final Object host;

    public StatusUpdateReceiver(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (id) {
            case 3:
                // FinalVoucherPurchaseActivity: a purchased voucher's status changed, so the cart
                // list shows it again.
                ((FinalVoucherPurchaseActivity) host).setupCartList();
                break;
            case 4:
                // IndividualTransactionActivity: redraws the shown transaction from the database.
                ((IndividualTransactionActivity) host).refreshDisplay();
                break;
            case 5:
                // TransactionsActivity: reloads the list with the current filter.
                ((TransactionsActivity) host).loadTransactions();
                break;
            default:
                break;
        }
    }
}
