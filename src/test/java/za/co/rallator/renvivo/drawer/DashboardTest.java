/*
 * Checks the dashboard reached by logging in: the voucher sales button stays hidden, each of four
 * buttons starts its own screen, and a first back press shows a toast while the dashboard stays
 * open.
 */
package za.co.rallator.renvivo.drawer;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.CashoutDashboardActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.activity.TransferActivity;

/** The dashboard's buttons and its back key. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void seed() throws Exception {
        // Fresh Standin state for each test.
        Standin.reset();
    }

    @Test
    public void buttonsOpenTheirScreensAndVoucherSalesNeedsThePrinter() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        // After this login, the voucher sales button is gone, not merely invisible.
        assertEquals(View.GONE, dashboard.findViewById(R.id.voucherSales).getVisibility());

        // The two arrays are paired by index: pressing a button must start the screen at the same
        // position.
        int[] buttons = {R.id.directRecharge, R.id.renvivoTransfer, R.id.transactions, R.id.renvivoCashout};
        Class<?>[] screens = {DirectRechargeActivity.class, TransferActivity.class, TransactionsActivity.class,
                CashoutDashboardActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            ((Button) dashboard.findViewById(buttons[i])).performClick();
            DrawerSteps.opened(dashboard, screens[i]);
        }
    }

    @Test
    public void firstBackPressStaysOnTheDashboard() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        // The key event goes straight to onKeyDown, as it would on a hardware back press.
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Flows.idle();
        assertEquals("Press back key again to exit", ShadowToast.getTextOfLatestToast());
        DrawerSteps.opened(dashboard, DashboardActivity.class);
        // The application's counter records the single press.
        assertEquals(1, dashboard.application.counter);
    }
}
