package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.model.SubmissionStatus;
import app.util.ColourResolver;
import za.co.rallator.renvivo.R;

/**
 * The list binders, one case per id: 0 BuyVouchersActivity (networks and offerings), 1
 * CashoutTransactionsActivity, 2 ConfirmVoucherPurchaseActivity, 3 FinalVoucherPurchaseActivity,
 * 4 TransactionsActivity. Returning false leaves the value to SimpleAdapter's own binding.
 */
public final class CartViewBinder implements SimpleAdapter.ViewBinder {
    public final int id;

    public CartViewBinder(int id) {
        this.id = id;
    }

    @Override
    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        switch (id) {
            case 0:
            case 2:
            case 3: {
                // Voucher rows: the network image is a drawable id; a row without one shows none.
                if (view instanceof ImageView && view.getId() == R.id.networkImage) {
                    ((ImageView) view).setImageResource(data instanceof Integer ? (Integer) data : 0);
                    return true;
                }
                return false;
            }
            case 1:
            case 4: {
                // Transaction rows: the status text is shown in its status colour; a status the
                // app does not know keeps the row's colour.
                if (view instanceof TextView && view.getId() == R.id.transactionStatus) {
                    ((TextView) view).setText(textRepresentation);
                    SubmissionStatus status = SubmissionStatus.fromLabel(textRepresentation);
                    if (status != null) {
                        ((TextView) view).setTextColor(ColourResolver.resolve(status.colour));
                    }
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }
}
