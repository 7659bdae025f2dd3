/*
 * Tests the hourly schedule flow. The receiver turns schedules due now into recharge transactions,
 * and the submit schedule service sends them. The schedule detail screen shows a schedule and can
 * pause, reactivate and delete it, and it opens a list of that schedule's transactions. Schedules
 * are made through VersionSteps with recipient, frequency, day, hour and status. Whether one is
 * due is judged against the current clock, so the tests build their hours and days from now(). The
 * first test fires the receiver twice to show a schedule makes one recharge per hour.
 */
package za.co.rallator.renvivo.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.model.Frequency;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.LaunchApp;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.IndividualScheduleActivity;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.receiver.ScheduleReceiver;
import za.co.rallator.renvivo.service.TransactionSubmitScheduleService;

/** The schedule alarm's receiver, the schedule service and the schedule screens, each started directly (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void aDueScheduleBecomesARechargeThatTheScheduleServiceSends() throws Exception {
        Flows.register();
        RenvivoApplication app = VersionSteps.app();
        // A Daily schedule set to the current hour is due when the broadcast below fires.
        int schedule = VersionSteps.schedule("0821112222", Frequency.Daily, 0, now().get(Calendar.HOUR_OF_DAY), "Active");

        // An explicit intent reaches ScheduleReceiver just as the alarm would, and idling runs it.
        app.sendBroadcast(new Intent(app, ScheduleReceiver.class));
        Flows.idle();
        List<Transaction> made = app.getSecondaryApi().getTransactionsForSchedule(schedule);
        assertEquals(1, made.size());
        assertEquals("Scheduled recharge", made.get(0).getDescription());
        // The schedule's run count goes up to 1 with the one recharge it made.
        assertEquals(1, app.getScheduleStore().getSchedule(schedule).getTimesRun());

        // The receiver starts TransactionSubmitScheduleService. The same intent is passed to
        // buildService so the service sees the extras the receiver set.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransactionSubmitScheduleService.class.getName(), started.getComponent().getClassName());
        ServiceController<TransactionSubmitScheduleService> service =
                Robolectric.buildService(TransactionSubmitScheduleService.class, started).create().startCommand(0, 1);
        try {
            long id = made.get(0).getTransactionId();
            // The status is polled rather than read once, because the send need not be finished
            // when startCommand returns.
            Flows.waitFor(() -> VersionSteps.status(id).equals("Successfully submitted"), "the scheduled recharge to be sent");
            assertTrue(Standin.get("/standin/state?msisdn=" + Flows.msisdn).contains("0821112222"));
        } finally {
            // Destroying the service in finally stops it even when an assertion above fails.
            service.destroy();
        }

        // the alarm firing again within the hour makes no second recharge
        app.sendBroadcast(new Intent(app, ScheduleReceiver.class));
        Flows.idle();
        assertEquals(1, app.getSecondaryApi().getTransactionsForSchedule(schedule).size());
    }

    @Test
    public void onlyActiveSchedulesOfThisHourAndDayAreDue() {
        RenvivoApplication app = VersionSteps.app();
        Calendar now = now();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int day = now.get(Calendar.DAY_OF_WEEK);
        int date = now.get(Calendar.DAY_OF_MONTH);
        int weeklyToday = VersionSteps.schedule("0821110001", Frequency.Weekly, day, hour, "Active");
        int monthlyToday = VersionSteps.schedule("0821110002", Frequency.Monthly, date, hour, "Active");
        // Each of these misses by one field. Weekday 4 becomes 4 % 7 + 1 = 5, and 7 wraps to 1.
        // Date d becomes d % 28 + 1, so 15 becomes 16 and 28 becomes 1, never today's date. Hour
        // 23 becomes 0.
        int[] notDue = {
                VersionSteps.schedule("0821110003", Frequency.Weekly, day % 7 + 1, hour, "Active"),
                VersionSteps.schedule("0821110004", Frequency.Monthly, date % 28 + 1, hour, "Active"),
                VersionSteps.schedule("0821110005", Frequency.Daily, 0, (hour + 1) % 24, "Active"),
                VersionSteps.schedule("0821110006", Frequency.Daily, 0, hour, "Paused")};

        app.sendBroadcast(new Intent(app, ScheduleReceiver.class));
        Flows.idle();

        // The weekly and the monthly schedule that match today each make exactly one recharge.
        assertEquals(1, app.getSecondaryApi().getTransactionsForSchedule(weeklyToday).size());
        assertEquals(1, app.getSecondaryApi().getTransactionsForSchedule(monthlyToday).size());
        for (int schedule : notDue) {
            assertEquals(0, app.getSecondaryApi().getTransactionsForSchedule(schedule).size());
        }
    }

    @Test
    public void theScheduleScreenShowsAScheduleAndPausesAndDeletesIt() throws Exception {
        Flows.login(false);
        // Weekly day 2 is shown as Monday, matching Calendar.MONDAY, and hour 9 is shown as 9h.
        int schedule = VersionSteps.schedule("0821112222", Frequency.Weekly, 2, 9, "Active");
        IndividualScheduleActivity screen = open(schedule);

        assertEquals("Load R20.00 Vodacom to 0821112222 Weekly on Monday at 9h", text(screen, R.id.scheduleDescriptionDetail));
        assertEquals("Not run yet", text(screen, R.id.scheduleLastDetail));
        Button pause = screen.findViewById(R.id.buttonPauseSchedule);
        assertEquals("Pause", pause.getText().toString());
        // One button toggles the stored status between Active and Paused, and its label shows the
        // opposite action.
        pause.performClick();
        assertEquals("Paused", VersionSteps.app().getScheduleStore().getSchedule(schedule).getStatus());
        assertEquals("Activate", pause.getText().toString());
        pause.performClick();
        assertEquals("Active", VersionSteps.app().getScheduleStore().getSchedule(schedule).getStatus());

        // Deleting removes the schedule from the store, so getSchedule returns null, and the
        // screen finishes.
        screen.findViewById(R.id.buttonDeleteSchedule).performClick();
        assertNull(VersionSteps.app().getScheduleStore().getSchedule(schedule));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void itsTransactionsButtonListsTheTransactionsOfThatScheduleOnly() throws Exception {
        Flows.login(false);
        int schedule = VersionSteps.schedule("0821112222", Frequency.Daily, 0, 9, "Active");
        // The second request belongs to the next schedule id, so the list must leave it out.
        VersionSteps.request("0821112222", schedule);
        VersionSteps.request("0821113333", schedule + 1);

        IndividualScheduleActivity screen = open(schedule);
        screen.findViewById(R.id.buttonViewScheduleTransactions).performClick();
        Activity list = LaunchApp.follow(shadowOf(screen).getNextStartedActivity());

        ListView rows = list.findViewById(R.id.listTransaction);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("0821112222", text(rows.getAdapter().getView(0, null, rows), R.id.textRecipient));
        // With one row present, the empty message for the schedule stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.noTransactionsForScheduleMessage).getVisibility());
    }

    /**
     * Opens the detail screen with the schedule id as the int extra "Schedule".
     */
    private static IndividualScheduleActivity open(int schedule) {
        Intent intent = new Intent(VersionSteps.app(), IndividualScheduleActivity.class).putExtra("Schedule", schedule);
        return Robolectric.buildActivity(IndividualScheduleActivity.class, intent).setup().get();
    }

    /**
     * Gives the current time in the default zone, from which the tests take the hour, weekday and
     * date.
     */
    private static Calendar now() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        return now;
    }

    /**
     * Searches from the window's decor view so any view in the activity can be read.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
