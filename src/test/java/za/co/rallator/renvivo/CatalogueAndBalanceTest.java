package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AccountBalanceClient;
import app.data.DatabaseHelper;
import za.co.rallator.renvivo.dto.Balance;
import za.co.rallator.renvivo.service.UpdaterService;

/** The app's own clients reach the stand-in through RenvivoClient's TLS client: the catalogue and a balance. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueAndBalanceTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
        Flows.startDevice();
    }

    @Test
    public void updateOfferingsStoresTheStandinsCatalogueAndTheBalanceIsTheStandins() throws Exception {
        RenvivoApplication app = (RenvivoApplication) RuntimeEnvironment.getApplication();
        Standin.post("/standin/catalogue/version", "{\"version\":\"13\"}");

        UpdaterService.getInstance().updateOfferings(app);

        assertEquals("13", app.getDefaultApi().getLatestOfferingVersion());
        assertCatalogueStored();

        Balance balance = AccountBalanceClient.getInstance(app).fetchBalance("standin0device0000000000000001", "standin-token-0001");
        assertEquals(1000.0, balance.getBalance(), 0.001);
        assertEquals(0.0, AccountBalanceClient.getInstance(app).fetchBalance("standin0device0000000000000001", "wrong").getBalance(), 0.001);
    }

    /** The database holds as many networks, products, offerings, hot keys and countries as the stand-in serves. */
    static void assertCatalogueStored() throws Exception {
        ObjectMapper json = new ObjectMapper();
        JsonNode catalogue = json.readTree(Standin.get("/SmartMobiRestService/list/all_json")).path("collection");
        int products = 0;
        int offerings = 0;
        for (JsonNode network : catalogue.path("Provider")) {
            for (JsonNode product : network.path("Product")) {
                products++;
                offerings += product.path("Offering").size();
            }
        }
        int countries = json.readTree(Standin.get("/SmartMobiRestService/list/countries_json")).path("collection").path("Country").size();
        SQLiteDatabase db = DatabaseHelper.instance.database;
        assertEquals(catalogue.path("Provider").size(), DatabaseUtils.queryNumEntries(db, "networks"));
        assertEquals(products, DatabaseUtils.queryNumEntries(db, "rechargetypes"));
        assertEquals(offerings, DatabaseUtils.queryNumEntries(db, "offerings"));
        assertEquals(catalogue.path("HotKeys").path("HotKey").size(), DatabaseUtils.queryNumEntries(db, "HOTKEY"));
        assertEquals(countries, DatabaseUtils.queryNumEntries(db, "countries"));
        assertTrue(offerings > 0 && countries > 0);
    }
}
