package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import za.co.rallator.renvivo.activity.PaymentsActivity;

/**
 * Child click listener for the nested EasyPay or Betting Vouchers list.
 */
public final class PaymentChildClickListener implements ExpandableListView.OnChildClickListener {

    public final int type;     //0 for the EasyPay list, otherwise the Betting Vouchers list
    public final ProductListAdapter adapter;

    public PaymentChildClickListener(final ProductListAdapter adapter, final int argType) {
        this.type = argType;
        this.adapter = adapter;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v,
                                final int groupPosition, final int childPosition, final long id) {
        final Intent intent;
        // Both branches open PaymentsActivity. Only the extras differ.
        switch (type) {

            /**
             * EasyPay children: based on which child was selected,
             * the matching payment type is sent to the next page.
             */
            case 0:
                intent = new Intent(adapter.context, PaymentsActivity.class);
                int paymentType = -1;
                // Child positions 0 to 3 map to payment types 3, 2, 4 and 5. Any other position
                // sends -1.
                switch (childPosition) {
                    case 0:
                        paymentType = 3;
                        break;
                    case 1:
                        paymentType = 2;
                        break;
                    case 2:
                        paymentType = 4;
                        break;
                    case 3:
                        paymentType = 5;
                        break;
                }
                intent.putExtra("paymentType", paymentType);
                adapter.context.startActivity(intent);
                break;
            // Every type other than 0 takes this branch and sends payment type 7 together with the
            // raw child position.
            default:

                /**
                 * Betting Vouchers children: the selected child position
                 * is sent to the next page.
                 */
                intent = new Intent(adapter.context, PaymentsActivity.class);
                intent.putExtra("paymentType", 7);
                intent.putExtra("CHILDPOSITION", childPosition);
                adapter.context.startActivity(intent);
                break;
        }
        // Returning false leaves the click marked as not handled.
        return false;
    }
}
