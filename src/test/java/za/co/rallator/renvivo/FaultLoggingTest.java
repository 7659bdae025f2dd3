/*
 * Drives one crash end to end. Creating UpdaterService installs a process-wide
 * AtomicHelper.TraceWriter as the default uncaught-exception handler. A thread that throws then
 * leaves a .stacktrace file in the app's files folder. Creating RicaUpdateListsService posts that
 * file to the path of the faultLoggingLocation preference and removes it, and the Standin server's
 * record of faults is checked. The handler outlives a test, so it is unwrapped both before and
 * after each test.
 */
package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AtomicHelper;
import za.co.rallator.renvivo.service.RicaUpdateListsService;
import za.co.rallator.renvivo.service.UpdaterService;

/** Crash traces: written by the handler the services install, posted to the faultLoggingLocation preference's URL. */
@RunWith(RobolectricTestRunner.class)
public class FaultLoggingTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
        // Also run before the test, because a handler left by an earlier test would satisfy the
        // waitFor below before this test's service has installed its own.
        uninstallTheHandler();
    }

    /** The handler is process-wide: another test's service may have installed it already. */
    @After
    public void uninstallTheHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof AtomicHelper.TraceWriter) {
            // Puts back the handler the TraceWriter recorded as previous; only one layer is
            // removed per call.
            Thread.setDefaultUncaughtExceptionHandler(((AtomicHelper.TraceWriter) handler).previous);
        }
    }

    @Test
    public void anUncaughtExceptionsTraceReachesTheFaultLoggingLocation() throws Exception {
        // A registered dealer is needed: the posted fault carries the cell number that register()
        // stores in Flows.msisdn.
        Flows.register();
        RenvivoApplication app = (RenvivoApplication) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the location is stored before either service is
        // created.
        app.preferences.edit().putString("faultLoggingLocation",
                "https://api.service.example/FaultLog/logging/log").commit();

        Robolectric.buildService(UpdaterService.class).create();
        // Polls, idling the main looper for up to 40 s, until the default handler has become a
        // TraceWriter.
        Flows.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof AtomicHelper.TraceWriter,
                "the crash-trace handler");
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("meter 4711 unreadable");
        });
        crashing.start();
        // The handler runs on the dying thread before it terminates, so once join returns the
        // trace file has been written; the wait is bounded at 10 s.
        crashing.join(10000);
        // Only names ending in .stacktrace count; exactly one is expected, the one written for
        // this crash.
        File[] traces = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, traces.length);
        assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("meter 4711 unreadable"));

        // the next service start posts the pending trace
        Robolectric.buildService(RicaUpdateListsService.class).create();
        // The file's disappearance marks the post as done; traces[0] is the same File checked
        // above.
        Flows.waitFor(() -> !traces[0].exists(), "the trace to be posted");
        JSONArray faults = new JSONObject(Standin.get("/standin/faults")).getJSONArray("faults");
        assertEquals(1, faults.length());
        JSONObject fault = faults.getJSONObject(0);
        assertEquals("/FaultLog/logging/log", fault.getString("path"));
        // Sent in international form: 0835551000 becomes 27835551000.
        assertEquals(LoginSharingTest.international(Flows.msisdn), fault.getString("msisdn"));
        assertTrue(fault.getString("stacktrace").contains("meter 4711 unreadable"));
        assertFalse(traces[0].exists());
    }
}
