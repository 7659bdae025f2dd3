/*
 * Checks the login row that MyProvider serves to sibling apps through loginTable, and how
 * CRUpdateService refreshes it. Each test resets the Standin server and runs a registration or
 * login through the real screens with Flows. It then reads the row as another app would: row()
 * queries the content resolver and turns the single row into a column-to-value map. runRefresh
 * builds CRUpdateService for a start intent and joins its update thread. The alarm and boot tests
 * use the intents the app itself started, so they also cover how refresh passes get scheduled.
 */
package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import api.FieldAgentClient;
import za.co.rallator.renvivo.service.CRUpdateService;

/** The dealer's login shared with the sibling apps through MyProvider's loginTable, and its refresh. */
@RunWith(RobolectricTestRunner.class)
public class LoginSharingTest {

    /**
     * Appending a cell number in international form to this URI selects that dealer's row.
     */
    static final Uri LOGINS = Uri.parse("content://za.co.rallator.renvivo.contentprovider.MyProvider/loginTable");

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void afterLoginTheProviderServesTheDealersRowByTableAndByNumber() throws Exception {
        Flows.login(false);
        String number = international(Flows.msisdn);
        // The first dealer's first device in the Standin server's state holds the token and udid
        // the row must carry.
        JSONObject device = new JSONObject(Standin.get("/standin/state?msisdn=" + Flows.msisdn))
                .getJSONArray("dealers").getJSONObject(0).getJSONArray("devices").getJSONObject(0);

        Map<String, String> row = row(LOGINS);
        assertEquals(number, row.get("msisdn"));
        assertEquals(Flows.PIN, row.get("pin"));
        assertEquals(Flows.PASSWORD, row.get("password"));
        assertEquals(device.getString("token"), row.get("token"));
        assertEquals(device.getString("udid"), row.get("udid"));
        assertEquals("false", row.get("is_fsa"));
        // The same row must come back when asked for by number, and none for a number never
        // registered.
        assertEquals(row, row(Uri.withAppendedPath(LOGINS, number)));
        assertNull(row(Uri.withAppendedPath(LOGINS, "27821234567")));
        // columns outside the six shared ones are refused
        assertNull(resolverQuery(LOGINS, new String[]{"msisdn", "registered"}));
    }

    @Test
    public void theHalfHourlyAlarmStartsTheRefreshOfTheRow() throws Exception {
        Flows.login(false);
        RenvivoApplication app = (RenvivoApplication) RuntimeEnvironment.getApplication();
        // the dealer becomes a field agent; the app stores the new list as its RICA list refresh does
        Standin.post("/standin/fieldAgents", "{\"msisdn\":\"" + Flows.msisdn + "\"}");
        // Saving the fetched agent list changes only the local list, so is_fsa still reads false
        // until a refresh pass copies it into the row.
        app.getDefaultApi().saveFieldMarketers(FieldAgentClient.getInstance(app).fetchFieldAgents());
        assertEquals("false", row(LOGINS).get("is_fsa"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The refresh repeats every half hour: 30 × 60000 ms = 1,800,000 ms.
        assertEquals(30 * 60000L, alarm.getIntervalMs());
        // Clearing first makes getNextStartedService return the service this alarm started, not
        // one started during login.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarm);
        runRefresh(shadowOf(app).getNextStartedService());

        assertEquals("true", row(LOGINS).get("is_fsa"));
    }

    @Test
    public void bootStartsTheRefreshAndAStartWhileItRunsIsTakenCalmly() throws Exception {
        Flows.register();
        RenvivoApplication app = (RenvivoApplication) RuntimeEnvironment.getApplication();
        assertEquals(international(Flows.msisdn), row(LOGINS).get("msisdn"));
        // Changing the stored password directly gives the refresh something visible to copy: the
        // row shows changed7 only if a pass ran after this.
        app.getApi().dbHelper.database.execSQL("update registration set password = ?", new Object[]{"changed7"});

        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Flows.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CRUpdateService.class.getName(), started.getComponent().getClassName());
        ServiceController<CRUpdateService> service = Robolectric.buildService(CRUpdateService.class, started).create();
        // Taken right after create(), before any start command, so the join below waits on this
        // thread however many starts arrive.
        Thread worker = service.get().updateThread;
        // the boot start, then the application's first alarm while the first pass still runs
        service.startCommand(0, 1).startCommand(0, 2);
        // The test passes only if the second start, arriving while the pass may still run, throws
        // nothing and the row still receives the new password.
        worker.join(20000);

        assertEquals("changed7", row(LOGINS).get("password"));
    }

    @Test
    public void theRefreshOfADeviceNotRegisteredWritesNoRow() throws Exception {
        // Only startDevice, with no registration, so the refresh finds no dealer and the table
        // stays empty.
        Flows.startDevice();
        runRefresh(new Intent(RuntimeEnvironment.getApplication(), CRUpdateService.class));
        assertNull(row(LOGINS));
    }

    /** Runs CRUpdateService for the start intent and waits (bounded) for its one pass to end. */
    static void runRefresh(Intent start) throws Exception {
        assertEquals(CRUpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<CRUpdateService> service = Robolectric.buildService(CRUpdateService.class, start).create();
        Thread worker = service.get().updateThread;
        service.startCommand(0, 1);
        worker.join(20000);
        // join gives up silently after 20 s, so whether the thread ended is checked explicitly.
        assertTrue("the refresh pass did not end", !worker.isAlive());
        // The pass must end with the service stopping itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The single row a sibling app's query returns (column → value), null when there is none. */
    static Map<String, String> row(Uri uri) {
        Cursor cursor = resolverQuery(uri, null);
        try {
            // A query returning several rows fails here instead of quietly using the first.
            assertTrue("more than one row", cursor.getCount() <= 1);
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, String> row = new HashMap<>();
            for (String column : cursor.getColumnNames()) {
                // Every value is read as a string, so is_fsa compares as "false" or "true".
                row.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            return row;
        } finally {
            cursor.close();
        }
    }

    static Cursor resolverQuery(Uri uri, String[] projection) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, null, null, null);
    }

    static String international(String msisdn) {
        // Replaces the leading digit with the 27 country code: 0835551000 becomes 27835551000.
        return "27" + msisdn.substring(1);
    }
}
