/*
 * Pairs a queued intent with its service and start id, so complete() stops the service only for
 * the start id that delivered this work.
 */
package renvivo.jobs;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public final class IntentWorkItem implements WorkItem {

    public final JobIntentService service;
    public final int startId;
    public final Intent intent;

    public IntentWorkItem(JobIntentService jobIntentService, Intent intent, int i) {
        this.service = jobIntentService;
        this.intent = intent;
        this.startId = i;
    }

    @Override
    public final void complete() {
        this.service.stopSelf(this.startId);
    }

    @Override
    public final Intent getIntent() {
        return this.intent;
    }
}
