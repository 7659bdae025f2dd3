/*
 * Writes a checkbox's new state into the DisplayOffering at a fixed position in the owning
 * adapter's activity offering list: mode 0 stores it under "IsLTEChecked" and any other mode under
 * "IsChecked". The position is captured at construction, so a listener kept for a reused row keeps
 * updating the original index.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

import za.co.rallator.renvivo.dto.DisplayOffering;

public final class OfferingCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final VoucherListAdapter owner;
    public final int position;

    public OfferingCheckListener(VoucherListAdapter owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {

        switch(mode) {
            case 0:{
                ((DisplayOffering) owner.activity.offeringList.get(position)).put("IsLTEChecked", checked);
                break;
            }
            default:{
                ((DisplayOffering) owner.activity.offeringList.get(position)).put("IsChecked", checked);
                break;
            }
        }
    }
}
