/*
 * Tests the buttons in the navigation drawer's header against Standin. Both balance tests first
 * wait for the silent refresh that opening the drawer starts, then change the server side and
 * press Balance. A transfer in raises the balance shown; a deactivated device leaves the balance
 * as it was and shows an error toast. The offering test empties the local agent list and raises
 * the catalogue version on Standin, then checks that the update fetches both and gives the drawer
 * a new adapter.
 */
package za.co.rallator.renvivo.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;

/** The drawer header's Balance and offering-update buttons. */
@RunWith(RobolectricTestRunner.class)
public class DrawerHeaderTest {

    @Before
    public void seed() throws Exception {
        // Fresh Standin state for each test.
        Standin.reset();
    }

    @Test
    public void balanceButtonShowsTheServersBalance() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        DrawerSteps.openDrawer(dashboard);
        // Waiting here stops the drawer's own refresh from running after the server-side change
        // below.
        Flows.waitFor(() -> "Balanced Refreshed".equals(BaseActivity.infoText), "the silent refresh to finish");
        // another dealer (the seed dealer's own device) transfers R40 to this one on the server
        Standin.post("/SmartMobiRestService/renvivo/transferFunds_json?tokenId=standin-token-0001"
                + "&udid=standin0device0000000000000001&requestId=502&recipientMsisdn=" + Flows.msisdn + "&amount=40", "");
        // The header keeps the old R500.00 until Balance is pressed.
        assertEquals("Balance: R500.00", DrawerSteps.headerBalance(dashboard));

        Flows.clickAndWait(dashboard, R.id.btnBalance);
        assertEquals("Balanced Refreshed", ShadowToast.getTextOfLatestToast());
        // R500.00 plus the R40 transfer gives R540.00, which Standin's balance text and the header
        // must both show.
        assertEquals("Balance: R540.00", DrawerSteps.balanceText(Flows.msisdn));
        assertEquals(DrawerSteps.balanceText(Flows.msisdn), DrawerSteps.headerBalance(dashboard));
    }

    @Test
    public void aFailedBalanceCheckSaysSoAndKeepsTheBalance() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        DrawerSteps.openDrawer(dashboard);
        Flows.waitFor(() -> "Balanced Refreshed".equals(BaseActivity.infoText), "the silent refresh to finish");
        // the server now refuses this device
        Standin.post("/standin/device", "{\"udid\":\"" + dashboard.app.getUdid() + "\",\"active\":false}");

        Flows.clickAndWait(dashboard, R.id.btnBalance);
        assertEquals("Balance not refreshed at this time. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The refused request leaves the header at its earlier balance.
        assertEquals("Balance: R500.00", DrawerSteps.headerBalance(dashboard));
    }

    @Test
    public void offeringUpdateFetchesAgentsAndCatalogueAndRebuildsTheDrawer() throws Exception {
        Activity login = DrawerSteps.registerAs(DrawerSteps.FIELD_AGENT);
        // the agent list the app holds doesn't name this dealer yet
        RenvivoApplication app = (RenvivoApplication) login.getApplication();
        // With the field_marketer rows deleted the app doesn't know this dealer as an agent, so
        // drawer group 8 has only one child.
        app.getDefaultApi().dbHelper.deleteFromTable("field_marketer");
        DashboardActivity dashboard = (DashboardActivity) DrawerSteps.logIn(login);
        assertEquals(List.of("Smart Rica"), children(dashboard, 8));
        ExpandableListAdapter before = dashboard.drawerList.getExpandableListAdapter();
        Standin.post("/standin/catalogue/version", "{\"version\":\"13\"}");
        // Standin now offers a catalogue version the app hasn't stored; getVersionId returns -1
        // for it.
        assertEquals(-1, app.getDefaultApi().getVersionId("13"));

        DrawerSteps.openDrawer(dashboard);
        Flows.clickAndWait(dashboard, R.id.btnOfferingUpdate);
        assertEquals("Offerings Updated", ShadowToast.getTextOfLatestToast());
        assertTrue("the catalogue's new version is stored", app.getDefaultApi().getVersionId("13") > 0);
        assertTrue(app.getDefaultApi().isFieldMarketer(app.getMsisdn()));
        // Comparing adapters shows the drawer was given a new adapter rather than a refreshed one.
        assertNotEquals(before, dashboard.drawerList.getExpandableListAdapter());
        // Once the dealer is known as an agent, group 8 gains a second child.
        assertEquals(List.of("Smart Rica", "Smart Sales Service"), children(dashboard, 8));
    }

    /**
     * Collects one group's children from the drawer's current adapter, in adapter order.
     */
    private static List<Object> children(BaseActivity screen, int group) {
        ExpandableListAdapter adapter = screen.drawerList.getExpandableListAdapter();
        List<Object> names = new ArrayList<>();
        for (int child = 0; child < adapter.getChildrenCount(group); child++) {
            names.add(adapter.getChild(group, child));
        }
        return names;
    }
}
