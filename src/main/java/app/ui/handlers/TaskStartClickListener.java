/*
 * Starts an ActivityBackgroundTask from a button on any BaseActivity. Each click builds a new task
 * because an AsyncTask can be executed only once.
 */
package app.ui.handlers;

import android.view.View;

import za.co.rallator.renvivo.activity.BaseActivity;

public final class TaskStartClickListener implements View.OnClickListener {

    public final int mode;
    public final BaseActivity activity;

    public TaskStartClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Maps the button's mode to the background task's mode
        switch (mode) {
            // Button mode 0 refreshes the balance with a dialog, and mode 1 runs the offerings
            // update through task mode 3. Any other button mode connects the printer.
            case 0: {
                new ActivityBackgroundTask(activity, 1).execute(new Void[0]);
                break;
            }
            case 1: {
                new ActivityBackgroundTask(activity, 3).execute(new Void[0]);
                break;
            }
            default: {
                new ActivityBackgroundTask(activity, 0).execute(new Void[0]);
                break;
            }
        }
    }
}
