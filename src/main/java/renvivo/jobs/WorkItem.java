/*
 * One queued unit of work: the intent to handle, and complete() once handled.
 */
package renvivo.jobs;

import android.content.Intent;

public interface WorkItem {
    void complete();

    Intent getIntent();
}
