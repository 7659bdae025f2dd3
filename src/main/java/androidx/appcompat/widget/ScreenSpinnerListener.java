package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.dto.CashOutProvider;

/**
 * The screens' spinner selection listeners, one case per id.
 */
public final class ScreenSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int id;
    public final Object host;

    public ScreenSpinnerListener(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
        switch (id) {
            case 2: {
                // CashOutActivity's provider spinner: the chosen description picks the provider
                // whose limits and fee the cash-out uses.
                CashOutActivity a = (CashOutActivity) host;
                a.selectedProvider = parent.getSelectedItem().toString();
                for (Object o : a.providers) {
                    CashOutProvider p = (CashOutProvider) o;
                    if (a.selectedProvider.equals(p.getProviderDescription())) {
                        a.cashOutProvider = p;
                        break;
                    }
                }
                break;
            }
            case 3: {
                // CashoutTransactionsActivity's status spinner: the chosen status is the search text,
                // and the search runs at once (as ReprintVouchersActivity's spinner does; the status
                // search never gets the find icon).
                CashoutTransactionsActivity a = (CashoutTransactionsActivity) host;
                a.searchText = (String) parent.getSelectedItem();
                a.applySearch();
                break;
            }
            case 4: {
                // TransactionsActivity's search spinner (network, product or status): the chosen
                // value is the text refreshResults searches for, and the search runs at once (as
                // ReprintVouchersActivity's spinner does; these columns never get the find icon).
                TransactionsActivity a = (TransactionsActivity) host;
                a.searchText = (String) parent.getSelectedItem();
                a.refreshResults();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
