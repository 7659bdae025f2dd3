package androidx.core.app;

import android.content.Intent;

import renvivo.jobs.WorkItem;

/**
 * Lets renvivo.jobs.AsyncActionTask (task type 0, the job queue of a JobIntentService) reach the
 * service's package-private queue, work handler and finish call, which only code in this package
 * may use.
 */
public final class JobWorkAccess {

    private JobWorkAccess() {
    }

    /**
     * The next queued work item of the service, oldest first, or null when the queue is empty.
     */
    public static WorkItem dequeueWork(final JobIntentService service) {
        final JobIntentService.GenericWorkItem work = service.dequeueWork();
        if (work == null) {
            return null;
        }
        return new WorkItem() {
            @Override
            public void complete() {
                work.complete();
            }

            @Override
            public Intent getIntent() {
                return work.getIntent();
            }
        };
    }

    /**
     * Runs the service's onHandleWork for one work item's intent.
     */
    public static void handleWork(JobIntentService service, Intent intent) {
        service.onHandleWork(intent);
    }

    /**
     * Tells the service its queue processor has finished.
     */
    public static void processorFinished(JobIntentService service) {
        service.processorFinished();
    }
}
