package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.dto.SpinnerModel;

/**
 * Forwards spinner selections to DirectRechargeActivity: type 0 goes to the
 * first spinner handler, any other type to the second.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final DirectRechargeActivity activity;
    public final int spinnerType;

    public SpinnerSelectionListener(DirectRechargeActivity activity, int spinnerType) {
        this.activity = activity;
        this.spinnerType = spinnerType;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the adapter holds only SpinnerModel items; any other item type throws
        // ClassCastException here.
        final SpinnerModel model = (SpinnerModel) parent.getItemAtPosition(position);
        // Only type 0 is special; every other value, including negatives, goes to the second
        // handler.
        switch (spinnerType) {
            case 0: activity.networkSelection(model); break;
            default: activity.productSelection(model); break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing to do when the selection is cleared
    }
}
