package androidx.appcompat.widget;

import android.view.View;

import app.ui.handlers.RowAdapter;
import za.co.rallator.renvivo.activity.ConfirmVoucherPurchaseActivity;

/**
 * The lists' focus listeners, one case per id.
 */
public final class ListFocusListener implements View.OnFocusChangeListener {
    public final int id;
    public final Object host;

    public ListFocusListener(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (id) {
            case 1:
                // ConfirmVoucherPurchaseActivity's quantity field: leaving it keeps the typed number
                // as the row's NumberToPurchase.
                if (!hasFocus) {
                    ListTextWatcher.storeQuantity((ConfirmVoucherPurchaseActivity) ((RowAdapter) host).context, v);
                }
                break;
            default:
                break;
        }
    }
}
