/*
 * Receives a picked date on the reprint screen and copies it into the start or end date fields,
 * the matching label and the matching picker. The side that gets updated depends on comparisons
 * between the activity's integer fields. ReprintModeClickListener stores the tapped view's id in
 * endPickerYear, which is one of the compared fields. Both branches can run for a single pick.
 */
package app.ui.handlers;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Date;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;

public final class ReprintDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final ReprintVouchersActivity activity;

    public ReprintDateSetListener(ReprintVouchersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        ReprintVouchersActivity a = activity;
        // When endPickerYear equals endPickerMonth, the start side is updated.
        if (a.endPickerYear == a.endPickerMonth) {
            a.pickerYear = year;
            a.pickerMonth = monthOfYear;
            a.pickerDay = dayOfMonth;
            a.startDateText = (TextView) a.actionBar.getCustomView().findViewById(R.id.StartDate);
            // java.util.Date counts years from 1900
            Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
            a.startDateText.setText(a.dateFormat.format(d));
            // The start picker is reinitialised to the chosen date with no change listener.
            a.startDatePicker.init(a.pickerYear, a.pickerMonth, a.pickerDay, null);
        }
        ReprintVouchersActivity a2 = activity;
        // When endPickerYear equals endPickerDay, the end side is updated, using the
        // start-prefixed fields.
        if (a2.endPickerYear == a2.endPickerDay) {
            a2.startPickerYear = year;
            a2.startPickerMonth = monthOfYear;
            a2.startPickerDay = dayOfMonth;
            a2.endDateText = (TextView) a2.actionBar.getCustomView().findViewById(R.id.EndDate);
            // monthOfYear is zero-based in both DatePicker and Date, so it is passed through
            // unchanged.
            Date d2 = new Date(year - 1900, monthOfYear, dayOfMonth);
            a2.endDateText.setText(a2.dateFormat.format(d2));
            a2.endDatePicker.init(a2.startPickerYear, a2.startPickerMonth, a2.startPickerDay, null);
        }
    }
}
