/*
 * Dialog click handler for ReprintVouchersActivity. With option 0, it reads which as the chosen
 * search field and sets the activity's searchCriteria and searchHint. It then resets the text
 * search view, switches the action bar to a start and end date range, or goes back to listing all
 * vouchers. Any other option only reloads vouchers.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;

public final class ReprintVouchersClickListener implements DialogInterface.OnClickListener {

    public final ReprintVouchersActivity activity;
    public final int option;

    public ReprintVouchersClickListener(ReprintVouchersActivity activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (option) {
            case 0:

                // which 0 means reference number, 1 pin number, 2 sold date, and any other value
                // all vouchers.
                if (which != 0) {
                    if (which != 1) {
                        if (which != 2) {
                            // Only this branch reloads vouchers right away; the others only set up
                            // the search.
                            activity.searchCriteria = "All";
                            activity.setupSearchBar();
                            activity.loadVouchers();
                        } else {
                            activity.searchCriteria = "sold_date";
                            activity.searchHint = "Sold Date";
                            // A sold-date search swaps in the action bar's date layout, and each
                            // date text gets its own ReprintModeClickListener, 0 for the start and
                            // 1 for the end.
                            activity.searchBarLayout = (RelativeLayout) activity.actionBar.getCustomView().findViewById(R.id.actionBarSearchDate);
                            activity.startDateText = (TextView) activity.actionBar.getCustomView().findViewById(R.id.StartDate);
                            activity.startDateText.setOnClickListener(new ReprintModeClickListener(activity, 0));
                            activity.startDateText.setEnabled(true);
                            activity.endPickerMonth = activity.startDateText.getId();
                            activity.endDateText = (TextView) activity.actionBar.getCustomView().findViewById(R.id.EndDate);
                            activity.endDateText.setOnClickListener(new ReprintModeClickListener(activity, 1));
                            activity.endDateText.setEnabled(true);
                            activity.endPickerDay = activity.endDateText.getId();
                            // Both pickers and both date texts start at today's date, so the
                            // default range covers a single day.
                            Calendar c = Calendar.getInstance();
                            activity.pickerYear = c.get(Calendar.YEAR);
                            activity.pickerMonth = c.get(Calendar.MONTH);
                            activity.pickerDay = c.get(Calendar.DATE);
                            activity.startPickerYear = c.get(Calendar.YEAR);
                            activity.startPickerMonth = c.get(Calendar.MONTH);
                            activity.startPickerDay = c.get(Calendar.DATE);
                            activity.startDatePicker = new DatePicker(activity);
                            activity.startDatePicker.init(activity.pickerYear, activity.pickerMonth, activity.pickerDay, null);
                            activity.endDatePicker = new DatePicker(activity);
                            activity.endDatePicker.init(activity.startPickerYear, activity.startPickerMonth, activity.startPickerDay, null);
                            activity.startDateText.setText(activity.dateFormat.format(c.getTime()));
                            activity.endDateText.setText(activity.dateFormat.format(c.getTime()));
                            activity.searchBarLayout.setVisibility(View.VISIBLE);
                            activity.searchEditText = (EditText) activity.actionBar.getCustomView().findViewById(R.id.etSearch);
                            // The text search field is hidden while the date range is in use.
                            activity.searchEditText.setVisibility(View.GONE);
                            activity.searchMenuItem.setIcon(activity.findIcon);
                        }
                    } else {
                        activity.searchCriteria = "voucher_pin";
                        activity.searchHint = "Pin Number";
                        ReprintVouchersActivity.resetSearchView(activity);
                    }
                } else {
                    activity.searchCriteria = "direct_topup_order_item_id";
                    activity.searchHint = "Reference Number";
                    ReprintVouchersActivity.resetSearchView(activity);

                }

                // For every choice except the first, the search field is fetched again from the
                // action bar and the keyboard is hidden from it.
                if (which != 0) {
                    activity.searchEditText = (EditText) activity.actionBar.getCustomView().findViewById(R.id.etSearch);
                    activity.hideKeyboardFrom(activity.searchEditText);
                }

                // dismiss rather than cancel, so the dialog closes without sending a cancel event.
                dialog.dismiss();

                break;
            default:
                dialog.cancel();
                int flag = ReprintVouchersActivity.DEFAULT_FLAG;
                // Any other option closes the dialog and reloads vouchers without changing the
                // search settings.
                activity.loadVouchers();
                break;
        }
    }
}
