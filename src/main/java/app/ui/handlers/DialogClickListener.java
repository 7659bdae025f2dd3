package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import za.co.rallator.renvivo.activity.FinalVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.VouchersalesDashboardActivity;

/**
 * Click handler for the "no printer connected" dialog; the action selects
 * what the clicked button does.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final VoucherPurchaseTask owner;
    /**
     * The dialog always passes 1 for its "Yes" button and 0 for its "No" button.
     */
    public final int action; // 0 = go to the dashboard, anything else = print the vouchers

    public DialogClickListener(VoucherPurchaseTask owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (action) {
            case 0:
                // The dialog is cancelled before navigating or printing, so it never stays on
                // screen behind the next step.
                dialog.cancel();
                owner.activity.startActivity(new Intent(owner.activity.thisActivity, VouchersalesDashboardActivity.class));
                break;
            default:
                dialog.cancel();
                // This dialog is only built after the printer check failed, so purchaseInProgress is
                // false here. The vouchers are printed from the click callback on the UI thread.
                if (FinalVoucherPurchaseActivity.processVouchers(owner.activity, FinalVoucherPurchaseActivity.cartItems, FinalVoucherPurchaseActivity.purchaseInProgress)) {
                    owner.activity.createToast("All vouchers printed successfully");
                } else {
                    owner.activity.createToast("Vouchers not printed successfully - please check your voucher store and print from there.");
                }
                break;
        }
    }
}
