/*
 * Backs the reprint list, in which each group is a PinnedVoucherType and its children are that
 * type's vouchers. The groups are sorted once, in the constructor. Group rows show the type
 * description. Child rows show the network icon, voucher type, reference number and sold date,
 * while the reprint count and a second network icon stay hidden.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.util.ColourResolver;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;
import za.co.rallator.renvivo.dto.PinnedVoucherType;
import za.co.rallator.renvivo.dto.Voucher;

public final class VoucherExpandableAdapter extends BaseExpandableListAdapter {

    public final ReprintVouchersActivity activity;
    /**
     * This is the same list object the caller passed in, so sorting it reorders the caller's list
     * too.
     */
    public final ArrayList pinnedTypes;

    public VoucherExpandableAdapter(final ReprintVouchersActivity argActivity,
                                    final ArrayList argPinTypes) {
        activity = argActivity;
        this.pinnedTypes = argPinTypes;
        // Sorts by the elements' natural ordering, so PinnedVoucherType must be Comparable; every
        // position used by the other methods refers to this sorted order.
        Collections.sort(this.pinnedTypes);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        final PinnedVoucherType pvt = (PinnedVoucherType) pinnedTypes
                .get(groupPosition);
        return pvt.getVoucherList().get(childPosition);
    }

    /**
     * Get Child Id
     */
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    /**
     * Row for a single voucher of a group.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean inLastChild, View view, final ViewGroup viewgroup) {

        final Voucher voucher = (Voucher) getChild(groupPosition, childPosition);
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so the layout attributes on the row's root are
            // ignored.
            view = inflater.inflate(R.layout.transactionrow, null);
        }
        final ImageView icon = (ImageView) view.findViewById(R.id.statusIcon);
        icon.setImageResource(ColourResolver.getNetworkIcon(voucher.getNetwork()));

        final TextView textTransaction = (TextView) view
                .findViewById(R.id.textTransaction);

        textTransaction.setText(voucher.getVoucherType());

        final TextView transactionStatus = (TextView) view
                .findViewById(R.id.transactionStatus);
        // The voucher's id is shown as the reference number.
        transactionStatus.setText("Renvivo Ref No: "
                + Integer.valueOf(voucher.getVoucherDTOIId()).toString());

        final TextView textCreatedAt = (TextView) view
                .findViewById(R.id.textCreatedAt);
        // The sold time is read as epoch milliseconds and formatted in the device's default date
        // and time style.
        final long createdAtLong = voucher.getSoldAt();
        final Date date = new Date(createdAtLong);
        textCreatedAt.setText("Sold Date: "
                + DateFormat.getDateTimeInstance().format(date));

        final TextView textRecipient = (TextView) view
                .findViewById(R.id.textRecipient);
        // The reprint count is written, but this view is hidden on every bind, as is the second
        // network icon, so recycled rows never show them.
        textRecipient.setText("Reprinted: " + voucher.getReprintAttempts());
        textRecipient.setVisibility(View.GONE);

        final ImageView networkIcon = (ImageView) view.findViewById(R.id.networkIcon2);
        networkIcon.setVisibility(View.GONE);

        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        final PinnedVoucherType pvt = (PinnedVoucherType) pinnedTypes
                .get(groupPosition);
        // The child count comes from getAmount, not from the size of the voucher list; getChild
        // indexes that list, so the amount must not exceed its size.
        return pvt.getAmount();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return pinnedTypes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return pinnedTypes.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View view, final ViewGroup viewgroup) {
        final PinnedVoucherType pvt = (PinnedVoucherType) pinnedTypes
                .get(groupPosition);
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group headers show only the type description, and isExpanded is not used.
            view = inflater.inflate(
                    R.layout.expandablelistview_group_header_layout, null);
        }
        final TextView textView = (TextView) view.findViewById(R.id.heading);
        textView.setText(pvt.getDescription());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
                                     final int childPosition) {
        return true;
    }
}
