/*
 * Fills rows on the voucher buying screen from BuyVouchersActivity's lists. Mode 0 binds
 * networkList rows, showing a network name and image. Any other mode binds offeringList rows, each
 * with a description, a discount, an icon and two checkboxes. SimpleAdapter binds its own from/to
 * columns first, and this class then overwrites the chosen views. Checkbox state is written back
 * into the offering maps, directly and through OfferingCheckListener, so a recycled row can be
 * redrawn from them.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BuyVouchersActivity;
import za.co.rallator.renvivo.dto.DisplayNetwork;
import za.co.rallator.renvivo.dto.DisplayOffering;

public final class VoucherListAdapter extends SimpleAdapter {

    public final int mode;
    public final BuyVouchersActivity activity;

    public VoucherListAdapter(BuyVouchersActivity activity, BuyVouchersActivity context,
                              ArrayList data, String[] from, int[] to, int mode) {
        // The layout is fixed at construction: mode 1 uses selectvoucherrow and every other mode
        // uses selectvouchertyperow.
        super(context, data, mode == 1 ? R.layout.selectvoucherrow : R.layout.selectvouchertyperow, from, to);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                View view = super.getView(position, convertView, parent);
                BuyVouchersActivity a = activity;
                // Indexes the activity's list by position, so networkList must match the adapter's
                // data in size and order.
                String name = (String) ((DisplayNetwork) a.networkList.get(position)).get("name");
                int imageId = ((Integer) ((DisplayNetwork) a.networkList.get(position)).get("NetworkImage"));
                TextView tv = (TextView) view.findViewById(R.id.vTypeName);
                tv.setText(name);
                ImageView iv = (ImageView) view.findViewById(R.id.networkImage);
                iv.setImageResource(imageId);
                return view;
            }
            default: {
                View view2 = super.getView(position, convertView, parent);
                BuyVouchersActivity a2 = activity;
                DisplayOffering offer = (DisplayOffering) a2.offeringList.get(position);
                String productDesc = (String) offer.get("product_description");
                // These values are unboxed, so product, id and NetworkImage must be present in
                // every offering map.
                int product = (Integer) offer.get("product");
                int providerId = (Integer) offer.get("id");
                String desc = (String) offer.get("description");
                Double discount = (Double) offer.get("discount");
                int icon = (Integer) offer.get("NetworkImage");
                TextView nameTv = (TextView) view2.findViewById(R.id.offeringName);
                nameTv.setText(productDesc + "\n" + desc);
                TextView discTv = (TextView) view2.findViewById(R.id.discount);
                discTv.setText(Double.toString(discount) + "%");
                ImageView iconIv = (ImageView) view2.findViewById(R.id.offeringIcon);
                iconIv.setImageResource(icon);
                TextView ltePrompt = (TextView) view2.findViewById(R.id.tvVodacomLTEMessage);
                CheckBox lteConfirm = (CheckBox) view2.findViewById(R.id.confirmLTECoverage);
                // The listener is attached before setChecked, which replaces any listener left on
                // a recycled view. Restoring a saved state that differs from the view's current
                // state therefore fires this row's listener.
                lteConfirm.setOnCheckedChangeListener(new OfferingCheckListener(this, position, 0));
                // Boolean.TRUE.equals treats a missing IsLTEChecked as unchecked.
                lteConfirm.setChecked(Boolean.TRUE.equals(offer.get("IsLTEChecked")));
                String lteLabel;
                // Only product 33 with provider 1 or 9 shows the coverage checkbox. For example,
                // provider 1 gets the first label with ltePrompt shown, and provider 9 gets the
                // second label with ltePrompt hidden.
                if (product == 33 && (providerId == 9 || providerId == 1)) {
                    if (providerId == 1) {
                        lteLabel = "I confirm Vodacom LTE coverage";
                        // 0 and 8 are View.VISIBLE and View.GONE.
                        ltePrompt.setVisibility(0);
                    } else {
                        if (providerId == 9) {
                            lteLabel = "I confirm Telkom LTE coverage";
                            ltePrompt.setVisibility(8);
                        } else {
                            lteLabel = "";
                        }
                    }
                    lteConfirm.setText(lteLabel);
                    lteConfirm.setVisibility(0);
                } else {
                    // All other offerings hide both views, so a recycled row does not keep the
                    // checkbox from an earlier offering.
                    lteConfirm.setVisibility(8);
                    ltePrompt.setVisibility(8);
                }
                ((DisplayOffering) a2.offeringList.get(position)).put("IsLTEVisible", lteConfirm.getVisibility());
                ((DisplayOffering) a2.offeringList.get(position)).put("IsLTEChecked", lteConfirm.isChecked());
                // IsChecked is cast straight to Boolean and unboxed, so every offering must hold a
                // non-null value there before its row is drawn.
                CheckBox selectCheck = (CheckBox) view2.findViewById(R.id.cbSelectVoucher);
                selectCheck.setOnCheckedChangeListener(new OfferingCheckListener(this, position, 1));
                selectCheck.setChecked((Boolean) ((DisplayOffering) a2.offeringList.get(position)).get("IsChecked"));
                return view2;
            }
        }
    }
}
