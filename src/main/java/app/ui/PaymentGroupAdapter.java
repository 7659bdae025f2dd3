package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ColourResolver;
import za.co.rallator.renvivo.R;

/**
 * Content of the nested EasyPay or Betting Vouchers list.
 * The group is populated with a parent node (groups List<String>) and child nodes (children - HashMap<String,List<String>>)
 */
public final class PaymentGroupAdapter extends BaseExpandableListAdapter {

    /**
     * groups holds the parent names and children maps each name to its list of product names. Both
     * are kept by reference, so later changes by the caller show up here.
     */
    public final Context context;
    public final ArrayList groups;   //This is the parent
    public final HashMap children;

    public PaymentGroupAdapter(final Context context, final ArrayList groups,
            final HashMap children2) {
        this.context = context;
        this.groups = groups;
        children = children2;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Each group name is expected to be a key of children. getChildrenCount relies on the same
        // lookup.
        final List productList = (List) children.get(groups.get(groupPosition));
        return productList.get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    /**
     * Shows a child node with the icon and name of its product.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, final ViewGroup parent) {

        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grandchild_layout, parent,
                    false);
        }
        final String productname = (String) getChild(groupPosition,
                childPosition);
        final TextView textView = convertView
                .findViewById(R.id.child_layout);
        final View indicator = convertView
                .findViewById(R.id.explist_indicator);
        // A layout without the indicator view shows the name with no icon.
        if (indicator != null) {
            final ImageView indicator2 = (ImageView) indicator;
            indicator2.setImageResource(ColourResolver
                    .getProductIcon(productname));
        }
        textView.setText(productname);
        return convertView;
    }

    /**
     * @return number of childitems inside group item
     */
    @Override
    public int getChildrenCount(final int groupPosition) {
        return ((List) children.get(groups.get(groupPosition)))
                .size();
    }

    /**
     * Return the current parent node
     */
    @Override
    public Object getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * @return number of parent items inside explistview
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    /**
     * This is a parent (group) node that has been passed in. It is going to be
     * populated accordingly with the correct icon and text.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
            View convertView, final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_parent_layout,
                    parent, false);
        }
        final View indicator = convertView.findViewById(R.id.explist_indicator);


        // Group entries serve as both icon key and title, so they must be Strings for the cast
        // below.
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
        // Position ids change whenever the lists change, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
            final int childPosition) {
        return true;
    }
}
