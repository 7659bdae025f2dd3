/*
 * Starts the resubmit and submit services directly with Robolectric, after setting transactions to
 * chosen statuses and ages through VersionSteps. The resubmit service must expire old
 * transactions, mark a recent failed one as resubmitted and leave a completed one alone. It must
 * also arm an hourly alarm for ScheduleReceiver. The submit service must send the resubmitted
 * transactions and store the server's answers. Both tests wait for the toasts raised from the
 * services' broadcasts and then read the stored statuses.
 */
package za.co.rallator.renvivo.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.receiver.ScheduleReceiver;
import za.co.rallator.renvivo.service.TransactionResubmitService;
import za.co.rallator.renvivo.service.TransactionSubmitService;

/** The resubmit and submit services, started directly, and the toasts SubmissionReceiver shows for their messages. */
@RunWith(RobolectricTestRunner.class)
public class TransactionServicesTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    /** Expiry (30 minutes) runs before resubmission, so an old failed transaction expires rather than going again. */
    @Test
    public void theResubmitServiceExpiresOldTransactionsAndMarksNewerFailedOnesForResubmission() throws Exception {
        // Ages of 45 and 5 fall on either side of the 30-minute expiry, so 45 counts as old and 5
        // as recent.
        long oldCaptured = VersionSteps.request("0821110001", -1);
        VersionSteps.set(oldCaptured, "Captured", 45);
        long oldFailed = VersionSteps.request("0821110002", -1);
        VersionSteps.set(oldFailed, "Submission error", 45);
        long newFailed = VersionSteps.request("0821110003", -1);
        VersionSteps.set(newFailed, "Submission error", 5);
        long oldDone = VersionSteps.request("0821110004", -1);
        // Old but successful, so expiry must not touch it.
        VersionSteps.set(oldDone, "Successfully submitted", 45);

        ServiceController<TransactionResubmitService> service =
                Robolectric.buildService(TransactionResubmitService.class).create().startCommand(0, 1);
        try {
            // the rows are written before the messages are broadcast, so wait for the toasts
            Flows.waitFor(() -> ShadowToast.showedToast("Request to SELL R20.00 Airtime Expired")
                    && ShadowToast.showedToast("Resubmitting SELL R20.00 Airtime which was previously unsuccesful"),
                    "the expiry and the resubmission to be reported");
            assertEquals("Resubmitted", VersionSteps.status(newFailed));
            assertEquals("Expired", VersionSteps.status(oldCaptured));
            assertEquals("Expired", VersionSteps.status(oldFailed));
            assertEquals("Successfully submitted", VersionSteps.status(oldDone));

            // it also arms the hourly alarm that runs the due schedules
            ShadowAlarmManager alarms = shadowOf((AlarmManager) VersionSteps.app().getSystemService(Context.ALARM_SERVICE));
            // Looks for an alarm that repeats every hour and whose saved PendingIntent targets
            // ScheduleReceiver.
            assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm -> alarm.interval == AlarmManager.INTERVAL_HOUR
                    && ScheduleReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
        } finally {
            // Stops the service even when the wait or an assertion fails.
            service.destroy();
        }
    }

    @Test
    public void theSubmitServiceSendsTransactionsMarkedForResubmissionAndReportsTheAnswers() throws Exception {
        Flows.register();
        long good = VersionSteps.request("0821112222", -1);
        // Both rows are marked Resubmitted, which is the status the submit service picks up.
        VersionSteps.set(good, "Resubmitted", 0);
        // 0820000999 is the recipient the server fails. Its answer carries the network supplier
        // message and is stored as "Perform failure".
        long failing = VersionSteps.request("0820000999", -1);
        VersionSteps.set(failing, "Resubmitted", 0);

        ServiceController<TransactionSubmitService> service =
                Robolectric.buildService(TransactionSubmitService.class).create().startCommand(0, 1);
        try {
            // the rows are written before the answers are broadcast, so wait for the toasts as well
            Flows.waitFor(() -> ShadowToast.showedToast("Request to SELL RVodacom Airtime Airtime was SUCCESSFUL")
                    && ShadowToast.showedToast("Request to SELL RVodacom Airtime Airtime was UNSUCCESSFUL - "
                    + "Network supplier unavailable, recharge not performed"), "both answers to be reported");
            assertEquals("Successfully submitted", VersionSteps.status(good));
            assertEquals("Perform failure", VersionSteps.status(failing));
        } finally {
            // Stops the service even when the wait or an assertion fails.
            service.destroy();
        }
    }
}
