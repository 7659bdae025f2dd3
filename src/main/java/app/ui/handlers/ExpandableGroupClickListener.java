/*
 * Handles a tap on an expandable list group header. Mode 0 reports it to the drawer selection
 * handler with -1 as the child index. Any other mode only looks up the reprint screen's pinned
 * voucher type for that group. Returning false leaves expanding and collapsing to the list view.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ExpandableListView;

import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;
import za.co.rallator.renvivo.dto.PinnedVoucherType;

public final class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {

    public final int mode;
    public final BaseActivity activity;

    public ExpandableGroupClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        switch (mode) {
            case 0: {
                activity.onDrawerItemSelected(-1, groupPosition);
                break;
            }
            default: {
                ReprintVouchersActivity a = (ReprintVouchersActivity) activity;
                PinnedVoucherType pt = (PinnedVoucherType) a.pinnedVoucherTypes.get(groupPosition);
                break;
            }
        }
        return false;
    }
}
