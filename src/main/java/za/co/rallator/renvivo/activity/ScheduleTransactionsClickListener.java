/*
 * Opens the transactions screen for the schedule that IndividualScheduleActivity shows, passing
 * that schedule's index as the only extra on the intent.
 */
package za.co.rallator.renvivo.activity;

import android.content.Intent;
import android.view.View;

/**
 * Transactions button of IndividualScheduleActivity: opens the transactions this schedule made.
 */
final class ScheduleTransactionsClickListener implements View.OnClickListener {

    private final IndividualScheduleActivity activity;

    ScheduleTransactionsClickListener(IndividualScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ScheduleTransactionsActivity.class);
        // ScheduleTransactionsActivity must read the extra under this same "Schedule" key to find
        // the schedule.
        intent.putExtra("Schedule", activity.scheduleIndex);
        activity.startActivity(intent);
    }
}
