/*
 * Robolectric tests that start UpdaterService and RicaUpdateListsService and check what their
 * first pass writes to the database. Each test posts the server's answer to Standin, starts the
 * service, polls until the expected rows appear, destroys the service in finally, then asserts on
 * the stored rows.
 */
package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.data.RenvivoRepository;
import za.co.rallator.renvivo.service.RicaUpdateListsService;
import za.co.rallator.renvivo.service.UpdaterService;

/** Catalogue, countries and field-agent refresh by the services' own loops (the drawer's update button: DrawerHeaderTest). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRefreshTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void theUpdaterServicesLoopStoresTheCatalogueAndCountries() throws Exception {
        Flows.startDevice();
        Standin.post("/standin/catalogue/version", "{\"version\":\"14\"}");
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class).create().startCommand(0, 1);
        try {
            // Polls until the countries count reads "7"; finally destroys the service even if the
            // wait fails, so its loop does not outlive the test.
            Flows.waitFor(() -> "7".equals(text("select count(*) from countries")), "the updater's first pass");
        } finally {
            service.destroy();
        }
        // The version posted above, "14", must now have a stored id, and every offering must carry
        // that id.
        int version = repository().getVersionId("14");
        assertTrue(version > 0);
        assertEquals("" + version, text("select distinct version from offerings"));
        assertEquals("12", text("select count(*) from HOTKEY"));
    }

    @Test
    public void theRicaListsServicesLoopStoresTheFieldAgents() throws Exception {
        Flows.startDevice();
        Standin.post("/standin/fieldAgents", "{\"msisdn\":\"0835550001\"}");
        ServiceController<RicaUpdateListsService> service =
                Robolectric.buildService(RicaUpdateListsService.class).create().startCommand(0, 1);
        // Reads through the service's own repository, so the checks look at the database its loop
        // writes to.
        RenvivoRepository stored = service.get().database;
        try {
            // Numbers are checked in 27 form: the posted 0835550001 is expected back as
            // 27835550001.
            Flows.waitFor(() -> stored.isFieldMarketer("27835550001") && stored.isFieldMarketer("27721112222"),
                    "the RICA lists' first pass");
        } finally {
            service.destroy();
        }
        assertTrue(stored.isFieldMarketer("27721112222"));
        // A number that was not returned must not be marked as a field marketer.
        assertFalse(stored.isFieldMarketer("27821234567"));
    }

    /** The repository the catalogue refresh writes through. */
    static RenvivoRepository repository() {
        return new RenvivoRepository(RuntimeEnvironment.getApplication());
    }

    /** The first column of the query's first row, as text (null when there is no row). */
    static String text(String sql) {
        // try-with-resources closes the cursor even when moveToFirst or getString throws; each
        // call builds a fresh repository.
        try (Cursor cursor = repository().dbHelper.database.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
