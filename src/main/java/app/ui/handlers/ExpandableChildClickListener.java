/*
 * Handles taps on an expandable list child for one of two screens, chosen by mode. In mode 0 (the
 * navigation drawer), the tapped child is checked, the drawer is closed and the selection is
 * passed on. In any other mode (the reprint screen), the tapped voucher is offered for printing,
 * showing on screen or cancelling. Returning false reports the click as not consumed.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.DismissClickListener;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;
import za.co.rallator.renvivo.dto.PinnedVoucherType;
import za.co.rallator.renvivo.dto.Voucher;

public final class ExpandableChildClickListener implements ExpandableListView.OnChildClickListener {

    public final int mode;
    public final BaseActivity activity;

    public ExpandableChildClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        switch (mode) {
            case 0: {
                BaseActivity a = activity;
                AbsListView drawerList = a.drawerList;
                if (drawerList != null) {
                    // Checks the row by child index only; the group index is passed on separately
                    // below.
                    drawerList.setItemChecked(childPosition, true);
                }
                DrawerLayout drawerLayout = a.drawerLayout;
                if (drawerLayout != null) {
                    // Each view is null-checked separately, so the selection still reaches
                    // onDrawerItemSelected when either one is absent.
                    drawerLayout.closeDrawer(a.drawerList);
                }
                // The child index comes first. The group click listener passes -1 here for a
                // header tap.
                a.onDrawerItemSelected(childPosition, groupPosition);
                break;
            }
            default: {
                // Any non-zero mode assumes the host is a ReprintVouchersActivity. The voucher is
                // looked up in its pinnedVoucherTypes by group index and then by child index.
                ReprintVouchersActivity a = (ReprintVouchersActivity) activity;
                Voucher voucher = (Voucher) ((PinnedVoucherType) a.pinnedVoucherTypes.get(groupPosition)).getVoucherList().get(childPosition);
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setCancelable(false);
                builder.setTitle("Reprint");
                builder.setMessage("Select how you wish to reprint this voucher");
                // Both buttons get the same voucher. VoucherPrintDialogListener mode 0 sends it to
                // the printer and mode 1 to the screen, and the activity is also used as the toast
                // context.
                builder.setPositiveButton("Print", new VoucherPrintDialogListener(a, voucher, a, 0));
                builder.setNegativeButton("To Screen", new VoucherPrintDialogListener(a, voucher, a, 1));
                builder.setNeutralButton("Cancel", new DismissClickListener(12));
                builder.show();
                // Vouchers reload right after the dialog is shown, without waiting for a button
                // choice.
                a.loadVouchers();
                break;
            }
        }
        return false;
    }
}
