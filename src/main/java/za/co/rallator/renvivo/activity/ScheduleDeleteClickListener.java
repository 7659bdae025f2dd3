package za.co.rallator.renvivo.activity;

import android.view.View;

/**
 * Delete button of IndividualScheduleActivity: removes the schedule and closes the screen.
 */
final class ScheduleDeleteClickListener implements View.OnClickListener {

    private final IndividualScheduleActivity activity;

    ScheduleDeleteClickListener(IndividualScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.scheduleStore.deleteSchedule(activity.scheduleIndex);
        activity.finish();
    }
}
