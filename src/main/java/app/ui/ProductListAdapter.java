/*
 * Backs a two-level product list in which groups are category strings and each group's children
 * come from the children map, keyed by that string. Most child rows show an icon from
 * ColourResolver next to the product name. An EasyPay or Betting Vouchers child is instead
 * replaced by a nested, size-capped expandable list that is built again on every bind. That nested
 * list uses a PaymentGroupAdapter over the matching entry of childrenByName and a
 * PaymentChildClickListener, which starts the payment screen with this adapter's context.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.data.DbColumns;
import app.util.ColourResolver;
import za.co.rallator.renvivo.R;

/**
 * Expandable list of product categories.
 * Parent = product category
 * Child = products underneath the category; EasyPay and Betting Vouchers
 * open a nested expandable list.
 */
public final class ProductListAdapter extends BaseExpandableListAdapter implements DbColumns {

    public final Context context;
    /**
     * Group keys must be Strings, because getGroupView casts them and children is looked up with
     * them.
     */
    public final List groups;   //This is the parent
    /**
     * Maps each group key to its List of child product names; a group with no entry reports zero
     * children.
     */
    public final HashMap children;
    /**
     * Maps product names to the lists shown inside the nested EasyPay and Betting Vouchers lists;
     * its keys are matched ignoring case.
     */
    public final HashMap childrenByName;

    public ProductListAdapter(final Context context, final List groups,
            final HashMap children2,
            final HashMap childrenByName2) {
        this.context = context;
        this.groups = groups;
        children = children2;
        childrenByName = childrenByName2;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Throws if the group has no entry in children, but getChildrenCount then reports 0, so
        // the list never asks for such a child.
        final List productList = (List) children.get(groups.get(groupPosition));
        return productList.get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    /**
     * For EasyPay or Betting Vouchers the row is replaced by a nested
     * expandable list with its own adapter; other children show icon and name.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, final ViewGroup parent) {

        // A recycled view that is a nested list has neither the text view nor the indicator of a
        // plain row, so a fresh row is inflated instead of reusing it.
        if (convertView == null || convertView instanceof ExpandableListView) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_layout, parent,
                    false);
        }
        final String productname = (String) getChild(groupPosition,
                childPosition);

        final View indicator = convertView
                .findViewById(R.id.explist_indicator);
        final TextView textView = convertView
                .findViewById(R.id.child_layout);
        /**
         * Shows two different menus depending on what has been selected as the
         * parent/child.
         */
        if (productname.equalsIgnoreCase("EasyPay")
                || productname.equalsIgnoreCase("Betting Vouchers")) {
            // The recycled view is dropped and a new nested list is made on each bind; its measure
            // spec caps it at 960 pixels each way so that it fits inside one row.
            final ExpandableListView exp = new FixedSizeExpandableListView(
                    context);
            /**
             * Nested list holding the EasyPay children.
             */

            if (productname.equalsIgnoreCase("EasyPay")) {
                final List payments = new ArrayList();
                payments.add("EasyPay");
                exp.setGroupIndicator(null);

                final HashMap<String, List> payments2 = new HashMap();
                // Copies the matching list under the exact key "EasyPay", because
                // PaymentGroupAdapter looks children up by the exact group string. For example, a
                // key "easypay" mapped to four names gives {"EasyPay": those four}. If several
                // keys match ignoring case, the last one iterated wins; if none match, the map
                // stays empty.
                final Set entrySet = childrenByName.keySet();
                for (final Iterator iterator = entrySet.iterator(); iterator
                        .hasNext();) {
                    final String element = (String) iterator.next();
                    if (element.equalsIgnoreCase("EasyPay")) {
                        payments2.put("EasyPay",
                                (List) childrenByName.get(element));
                    }
                }
                final PaymentGroupAdapter paymentGroupAdapter = new PaymentGroupAdapter(
                        context, (ArrayList) payments, payments2);
                exp.setAdapter(paymentGroupAdapter);
                // With type 0, the click listener turns child positions 0 to 3 into payment types
                // 3, 2, 4 and 5.
                exp.setOnChildClickListener(new PaymentChildClickListener(this, 0));
                // The group listener returns false, so tapping the nested header still expands and
                // collapses it.
                exp.setOnGroupClickListener(new NoOpGroupClickListener(0));
            }
            if (productname.equalsIgnoreCase("Betting Vouchers")) {
                final List payments = new ArrayList();
                payments.add("Betting Vouchers");
                exp.setGroupIndicator(null);

                final HashMap<String, List> payments2 = new HashMap();
                // Same case-insensitive copy as above, stored under the exact key "Betting
                // Vouchers".
                final Set entrySet = childrenByName.keySet();
                for (final Iterator iterator = entrySet.iterator(); iterator
                        .hasNext();) {
                    final String element = (String) iterator.next();
                    if (element.equalsIgnoreCase("Betting Vouchers")) {
                        payments2.put("Betting Vouchers",
                                (List) childrenByName.get(element));
                    }
                }
                final PaymentGroupAdapter paymentGroupAdapter2 = new PaymentGroupAdapter(
                        context, (ArrayList) payments, payments2);
                exp.setAdapter(paymentGroupAdapter2);
                // Any non-zero type sends payment type 7, together with the tapped child position,
                // to the payments screen.
                exp.setOnChildClickListener(new PaymentChildClickListener(this, 1));
                exp.setOnGroupClickListener(new NoOpGroupClickListener(1));
            }
            // The nested list takes the place of the row, so the indicator and text view found
            // above go unused for these two products.
            return exp;
        }
        else {
            if (indicator != null) {
                final ImageView indicator2 = (ImageView) indicator;

                final int productIcon = ColourResolver
                        .getProductIcon(productname);
                indicator2.setImageResource(productIcon);
            }
        }

        // A recycled view may be a nested list without the text view
        if (textView == null) {
            // The view in hand has no text view to write into, so a fresh row is inflated and
            // filled here.
            final LayoutInflater inflater2 = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater2
                    .inflate(R.layout.child_layout, parent, false);
            final TextView textView2 = convertView
                    .findViewById(R.id.child_layout);
            final View indicator2 = convertView
                    .findViewById(R.id.explist_indicator);
            final ImageView indicator3 = (ImageView) indicator2;
            indicator3.setImageResource(ColourResolver
                    .getProductIcon(productname));
            textView2.setText(productname);
            return convertView;
        }
        textView.setText(productname);
        return convertView;

    }

    /**
     * @return number of childitems inside group item
     */
    @Override
    public int getChildrenCount(final int groupPosition) {
        // Starts at 0 so that a failed lookup reports an empty group.
        int groupCount = 0;
        try {
            // Any exception from the lookup is caught, for example a missing map entry giving a
            // null list, and the group then shows no children.
            groupCount = ((List) children.get(groups.get(groupPosition)))
                    .size();
        }
        catch (final Exception e1) {
            /**
             * if the lookup fails then groupcount remains 0
             */
        }
        return groupCount;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
            View convertView, final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled group view keeps its inflated layout, and only the icon and title are
            // bound again.
            convertView = inflater.inflate(R.layout.parent_layout,
                    parent, false);
        }
        final View indicator = convertView.findViewById(R.id.explist_indicator);


        // The same group element selects the icon through ColourResolver and also supplies the
        // header text.
        final String productName = groups.get(groupPosition).toString();
        if (indicator != null) {
            final ImageView indicator2 = (ImageView) indicator;
            indicator2.setImageResource(ColourResolver.getProductIcon(productName));
        }
        final String headerTitle = (String) groups.get(groupPosition);
        final TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.groupname);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
            final int childPosition) {
        return true;
    }
}
