package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import app.data.RenvivoRepository;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.service.RicaUpdateListsService;
import za.co.rallator.renvivo.service.UpdaterService;

/** Catalogue, countries and field-agent refresh: the drawer's update button and the services' own loops. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRefreshTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void theDrawersUpdateStoresTheChangedCatalogueCountriesAndFieldAgents() throws Exception {
        BaseActivity dashboard = (BaseActivity) Flows.login(false);
        RenvivoApplication app = (RenvivoApplication) RuntimeEnvironment.getApplication();
        assertTrue("login stored the seed catalogue", repository().getVersionId("12") > 0);
        Standin.post("/standin/catalogue/version", "{\"version\":\"13\"}");
        Standin.post("/standin/catalogue/offering", "{\"id\":102,\"name\":\"R15\",\"retail\":15,\"min\":15,\"max\":15}");
        Standin.post("/standin/fieldAgents", "{\"msisdn\":\"" + Flows.msisdn + "\"}");

        dashboard.btnOfferingUpdate.performClick();
        Flows.idle();
        ProgressDialog progress = dashboard.loadingDialog;
        Flows.waitFor(() -> !progress.isShowing(), "the offerings update");

        assertEquals("Offerings Updated", ShadowToast.getTextOfLatestToast());
        int version = repository().getVersionId("13");
        assertTrue(version > 0);
        assertEquals("R15 15.0 " + version, text("select name || ' ' || retail || ' ' || version from offerings where _id = 102"));
        assertEquals("7 3", text("select count(*) || ' ' || sum(is_shortlist) from countries"));
        String number = LoginSharingTest.international(Flows.msisdn);
        assertTrue(app.getDefaultApi().isFieldMarketer(number));
        assertEquals("true", LoginSharingTest.row(LoginSharingTest.LOGINS).get("is_fsa"));
    }

    @Test
    public void theUpdaterServicesLoopStoresTheCatalogueAndCountries() throws Exception {
        Flows.startDevice();
        Standin.post("/standin/catalogue/version", "{\"version\":\"14\"}");
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class).create().startCommand(0, 1);
        try {
            Flows.waitFor(() -> "7".equals(text("select count(*) from countries")), "the updater's first pass");
        } finally {
            service.destroy();
        }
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
        RenvivoRepository stored = service.get().database;
        try {
            Flows.waitFor(() -> stored.isFieldMarketer("27835550001"), "the RICA lists' first pass");
        } finally {
            service.destroy();
        }
        assertTrue(stored.isFieldMarketer("27721112222"));
        assertFalse(stored.isFieldMarketer("27821234567"));
    }

    /** The repository the catalogue refresh writes through. */
    static RenvivoRepository repository() {
        return new RenvivoRepository(RuntimeEnvironment.getApplication());
    }

    /** The first column of the query's first row, as text (null when there is no row). */
    static String text(String sql) {
        try (Cursor cursor = repository().dbHelper.database.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
