package za.co.rallator.renvivo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.constants.ScheduleStatus;

/**
 * Pause button of IndividualScheduleActivity: a paused schedule is activated again, any other is
 * paused; the stored status, the status text and the button label follow.
 */
final class SchedulePauseClickListener implements View.OnClickListener {

    private final IndividualScheduleActivity activity;

    SchedulePauseClickListener(IndividualScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean paused = activity.status.equals(ScheduleStatus.PAUSED.getValue());
        activity.status = paused ? ScheduleStatus.ACTIVE.getValue() : ScheduleStatus.PAUSED.getValue();
        activity.scheduleStore.setStatus(activity.scheduleIndex, activity.status);
        ((TextView) activity.findViewById(R.id.scheduleStatusDetail)).setText(activity.status);
        ((Button) view).setText(paused ? "Pause" : "Activate");
    }
}
