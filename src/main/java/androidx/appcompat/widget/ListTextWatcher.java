package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import app.ui.handlers.RowAdapter;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.ConfirmVoucherPurchaseActivity;

/**
 * The lists' text watchers, one case per id.
 */
public final class ListTextWatcher implements TextWatcher {
    public final int id;
    public final Object host;

    public ListTextWatcher(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (id) {
            case 3: {
                // ConfirmVoucherPurchaseActivity's quantity field: the row whose field holds this
                // text gets the typed number as its NumberToPurchase.
                ConfirmVoucherPurchaseActivity a = (ConfirmVoucherPurchaseActivity) ((RowAdapter) host).context;
                ListView list = a.cartList;
                for (int i = 0; i < list.getChildCount(); i++) {
                    EditText qty = (EditText) list.getChildAt(i).findViewById(R.id.vouchersToPurchase);
                    if (qty != null && qty.getText() == s) {
                        storeQuantity(a, qty);
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes the number in the quantity field into the selected offering of its row. Text that is
     * not a number leaves the quantity as it was.
     */
    public static void storeQuantity(ConfirmVoucherPurchaseActivity a, View quantityField) {
        int position = a.cartList.getPositionForView(quantityField);
        if (position == ListView.INVALID_POSITION || position >= a.selectedOfferings.size()) return;
        try {
            int quantity = Integer.parseInt(((EditText) quantityField).getText().toString().trim());
            ((Map) a.selectedOfferings.get(position)).put("NumberToPurchase", quantity);
        } catch (NumberFormatException e) {
            // keep the previous quantity
        }
    }
}
