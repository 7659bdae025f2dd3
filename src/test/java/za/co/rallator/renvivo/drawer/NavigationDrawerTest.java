/*
 * Robolectric tests that drive the navigation drawer of BaseActivity screens through DrawerSteps.
 * Each test first puts the app into a login state, using Flows or DrawerSteps registration and
 * login. It then opens the drawer with the home icon, taps group and child rows by index, and
 * checks the intent each tap started, following it where the target screen matters. Group indices
 * are positional, so they depend on the menu for that state: 11 groups when logged in without a
 * printer, 3 when logged out. Standin.reset() runs before every test, so the balance and
 * registration checks start from the seed data.
 */
package za.co.rallator.renvivo.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.payments.activity.DstvPaymentsActivity;
import za.co.rallator.payments.activity.EasypayPaymentsActivity;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.LaunchApp;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.PaymentsActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.activity.TransferActivity;
import za.co.rallator.renvivo.activity.about.BankingDetails;
import za.co.rallator.renvivo.activity.about.ContactDetails;
import za.co.rallator.renvivo.activity.about.GeneralInfo;
import za.co.rallator.renvivo.activity.about.GetStarted;
import za.co.rallator.renvivo.activity.login.LoginActivity;
import za.co.rallator.renvivo.activity.login.RegistrationActivity;

/** The drawer opened with the home icon, and what its items open per login state. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * Runs before each test. The balance test depends on it: a R25 transfer must give exactly
     * R525.00, so the seeded balance has to be R500.00 each time.
     */
    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void homeIconOpensAndClosesTheDrawerAndOpeningRefreshesTheBalanceSilently() throws Exception {
        // balanceText reads the dealer's balance from Standin's state JSON and formats it with two
        // decimals, so the header is compared with the server's figure rather than with a fixed
        // string.
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        assertEquals(DrawerSteps.balanceText(Flows.msisdn), DrawerSteps.headerBalance(dashboard));
        // another dealer (the seed dealer's own device) transfers R25 to this one on the server
        Standin.post("/SmartMobiRestService/renvivo/transferFunds_json?tokenId=standin-token-0001"
                + "&udid=standin0device0000000000000001&requestId=501&recipientMsisdn=" + Flows.msisdn + "&amount=25", "");
        // This is read back after the transfer: the seeded R500 plus 25, formatted by balanceText
        // as "Balance: R525.00".
        String expected = DrawerSteps.balanceText(Flows.msisdn);
        assertEquals("Balance: R525.00", expected);

        // The first tap opens the drawer. tapHomeIcon also runs settle, so the slide has finished
        // before isDrawerOpen and the arrow's progress are read.
        DrawerSteps.tapHomeIcon(dashboard);
        assertTrue(dashboard.drawerLayout.isDrawerOpen(dashboard.drawerList));
        // Progress 1 on the toggle's arrow drawable means the icon has fully turned into the
        // arrow. The zero delta demands the exact end value, which only holds once settle has run
        // the slide to its end.
        assertEquals("the icon has turned into the back arrow", 1f, dashboard.drawerToggle.arrowDrawable.getProgress(), 0f);
        // waitFor polls the header until it shows the post-transfer figure, so the test does not
        // depend on when the refresh triggered by opening finishes.
        Flows.waitFor(() -> expected.equals(DrawerSteps.headerBalance(dashboard)), "the header to show the new balance");

        // A second tap closes the drawer and the arrow goes back to progress 0.
        DrawerSteps.tapHomeIcon(dashboard);
        assertFalse(dashboard.drawerLayout.isDrawerOpen(dashboard.drawerList));
        assertEquals(0f, dashboard.drawerToggle.arrowDrawable.getProgress(), 0f);
    }

    @Test
    public void loggedInItemsOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        DrawerSteps.openDrawer(dashboard);
        // The no-printer menu has 11 groups. The printer menu in PrinterDrawerTest has 12, which
        // moves Pay, Digital Vouchers, Dealer Registration, Store and Log Off up by one.
        assertEquals(11, dashboard.drawerList.getExpandableListAdapter().getGroupCount());

        // The two arrays are paired by index, so group 7 must line up with
        // DealerRegistrationActivity. Adding a group means adding its screen at the same position.
        int[] groups = {0, 1, 2, 3, 7};
        Class<?>[] screens = {DashboardActivity.class, TransferActivity.class, DirectRechargeActivity.class,
                TransactionsActivity.class, DealerRegistrationActivity.class};
        for (int i = 0; i < groups.length; i++) {
            // opened pops the next started intent and builds its screen. A tap that started
            // nothing, or started the wrong screen, therefore fails on that iteration.
            DrawerSteps.tapGroup(dashboard, groups[i]);
            DrawerSteps.opened(dashboard, screens[i]);
        }

        DrawerSteps.tapGroup(dashboard, 4);  // Cash Out: expands, opens nothing
        // A null next intent shows that tapping group 4 only expanded it. Nothing was consumed, so
        // the child taps below see their own intents first.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
        // tapChild relies on group 4 being expanded by the tap above. The child's flat position
        // then comes right after its group's row.
        DrawerSteps.tapChild(dashboard, 4, 0);
        DrawerSteps.opened(dashboard, CashOutActivity.class);
        assertFalse("a tapped child closes the drawer", dashboard.drawerLayout.isDrawerOpen(dashboard.drawerList));
        // The child tap closed the drawer, so it must be reopened. openDrawer taps the home icon
        // only when the drawer is shut.
        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapChild(dashboard, 4, 1);
        DrawerSteps.opened(dashboard, CashoutTransactionsActivity.class);

        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 5);  // Pay → DSTV
        DrawerSteps.tapChild(dashboard, 5, 0);
        // PaymentsActivity is started with a paymentType extra. Following the intent with
        // LaunchApp.follow ends on DstvPaymentsActivity rather than on PaymentsActivity itself.
        Intent dstv = DrawerSteps.started(dashboard, PaymentsActivity.class);
        assertEquals(1, dstv.getIntExtra("paymentType", -1));
        assertEquals(DstvPaymentsActivity.class, LaunchApp.follow(dstv).getClass());

        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 6);  // Digital Vouchers → Checkers
        DrawerSteps.tapChild(dashboard, 6, 1);
        // This child reuses DirectRechargeActivity and differs only by its networkId extra: 23 for
        // group 6, child 1.
        Activity checkers = DrawerSteps.opened(dashboard, DirectRechargeActivity.class);
        assertEquals(23, checkers.getIntent().getIntExtra("networkId", -1));

        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 9);  // Store
        // The Store group starts an ACTION_VIEW intent for a web address, not an app screen. It is
        // read raw here because opened expects the intent to name a component.
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://store.vendor.example", store.getDataString());
    }

    @Test
    public void nestedEasypayAndBettingListsOpenTheirPayments() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        DrawerSteps.openDrawer(dashboard);
        // The Easypay children map in order to paymentType 3, 2, 4 and 5, and every one of them
        // follows to EasypayPaymentsActivity.
        int[] easypayTypes = {3, 2, 4, 5};
        // Group 5 is expanded once for the whole loop. tapNested only re-expands the inner list
        // when it is collapsed.
        DrawerSteps.tapGroup(dashboard, 5);
        for (int child = 0; child < easypayTypes.length; child++) {
            tapNested(dashboard, 5, 1, child);
            Intent payment = DrawerSteps.started(dashboard, PaymentsActivity.class);
            assertEquals(easypayTypes[child], payment.getIntExtra("paymentType", -1));
            assertEquals(EasypayPaymentsActivity.class, LaunchApp.follow(payment).getClass());
        }
        DrawerSteps.tapGroup(dashboard, 6);
        // Every child of group 6's inner list starts paymentType 7. The children differ only by
        // the CHILDPOSITION extra, which equals the inner child index.
        for (int child = 0; child < 3; child++) {
            tapNested(dashboard, 6, 0, child);
            Intent payment = DrawerSteps.started(dashboard, PaymentsActivity.class);
            assertEquals(7, payment.getIntExtra("paymentType", -1));
            assertEquals(child, payment.getIntExtra("CHILDPOSITION", -1));
        }
    }

    /** Taps the nested list's group (expanding it) and then its child, as a finger on the nested row would. */
    private static void tapNested(BaseActivity screen, int group, int child, int nestedChild) {
        // childRow scrolls the drawer to the row first, because getChildAt only reaches rows that
        // are currently laid out.
        View row = DrawerSteps.childRow(screen, group, child);
        assertTrue("the row is a nested list", row instanceof ExpandableListView);
        ExpandableListView nested = (ExpandableListView) row;
        // Tapping an expanded group collapses it and would hide the child about to be tapped. The
        // group is therefore tapped only while collapsed, which lets the loops call tapNested
        // again and again.
        if (!nested.isGroupExpanded(0)) {
            DrawerSteps.tapRow(nested, 0);
        }
        // The flat position is computed only after expansion, because getFlatListPosition maps
        // only children of expanded groups.
        DrawerSteps.tapRow(nested, nested.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, nestedChild)));
    }

    @Test
    public void smartAppsFallBackToTheirStorePagesAndLogOffReturnsToLogin() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) DrawerSteps.logIn(DrawerSteps.registerAs(DrawerSteps.FIELD_AGENT));
        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 8);
        String[] packages = {"za.co.rallator.smartrica", "za.co.rallator.smartsales"};
        for (int child = 0; child < packages.length; child++) {
            DrawerSteps.tapChild(dashboard, 8, child);
            Intent store = shadowOf(dashboard).getNextStartedActivity();
            assertNotNull(store);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + packages[child], store.getDataString());
        }

        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 10);  // Log Off
        // Log off changes the shared application object as well as the screen, so the flag and the
        // header's balance button are checked on the dashboard being left.
        assertFalse(dashboard.app.loggedIn);
        assertEquals(View.GONE, dashboard.btnBalance.getVisibility());
        DrawerSteps.opened(dashboard, LoginActivity.class);
    }

    @Test
    public void loggedOutDrawerOpensTheAboutPagesLoginAndStore() throws Exception {
        // Flows.register ends on the login screen. Its logged-out drawer has three groups: login
        // at 0, About at 1 and the store at 2.
        BaseActivity login = (BaseActivity) Flows.register();
        DrawerSteps.openDrawer(login);
        assertEquals(3, login.drawerList.getExpandableListAdapter().getGroupCount());
        DrawerSteps.tapGroup(login, 0);
        DrawerSteps.opened(login, LoginActivity.class);

        DrawerSteps.tapGroup(login, 1);  // About
        Class<?>[] pages = {GeneralInfo.class, GetStarted.class, BankingDetails.class, ContactDetails.class};
        BaseActivity page = null;
        // page keeps the last About page opened, ContactDetails, so the code below can check that
        // an About page carries the same drawer.
        for (int child = 0; child < pages.length; child++) {
            // The drawer is reopened on every pass because each child tap closes it.
            DrawerSteps.openDrawer(login);
            DrawerSteps.tapChild(login, 1, child);
            page = (BaseActivity) DrawerSteps.opened(login, pages[child]);
        }
        DrawerSteps.openDrawer(login);
        // About's child 4 opens a video page as a VIEW intent rather than an app screen.
        DrawerSteps.tapChild(login, 1, 4);
        assertEquals("http://www.youtube.com/vendorvideos", shadowOf(login).getNextStartedActivity().getDataString());
        DrawerSteps.openDrawer(login);
        DrawerSteps.tapGroup(login, 2);
        assertEquals("http://store.vendor.example", shadowOf(login).getNextStartedActivity().getDataString());

        // an About page has the same drawer
        DrawerSteps.openDrawer(page);
        // Each activity has its own drawer list, so group 1 has to be expanded again on the About
        // page before its child is tapped.
        DrawerSteps.tapGroup(page, 1);
        DrawerSteps.tapChild(page, 1, 0);
        DrawerSteps.opened(page, GeneralInfo.class);
    }

    @Test
    public void unregisteredDrawerOpensRegistration() throws Exception {
        Flows.startDevice();
        BaseActivity form = (BaseActivity) LaunchApp.open(null);
        assertEquals(RegistrationActivity.class, form.getClass());
        DrawerSteps.openDrawer(form);
        DrawerSteps.tapGroup(form, 0);
        DrawerSteps.opened(form, RegistrationActivity.class);
    }
}
