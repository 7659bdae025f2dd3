package za.co.rallator.renvivo.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BuyVouchersActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.PaymentsActivity;
import za.co.rallator.renvivo.activity.QuickPrintActivity;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;
import za.co.rallator.renvivo.activity.VouchersalesDashboardActivity;
import za.co.rallator.renvivo.activity.login.LoginActivity;

/** Issue 5, jobs 1 and 2 when logged in with a printer: the voucher sales button and the printer drawer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterDrawerTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void voucherSalesButtonAndPrinterDrawerItemsOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(true);
        Button voucherSales = dashboard.findViewById(R.id.voucherSales);
        assertEquals(View.VISIBLE, voucherSales.getVisibility());
        voucherSales.performClick();
        DrawerSteps.opened(dashboard, VouchersalesDashboardActivity.class);

        DrawerSteps.openDrawer(dashboard);
        assertEquals(12, dashboard.drawerList.getExpandableListAdapter().getGroupCount());
        Class<?>[] voucherScreens = {BuyVouchersActivity.class, VoucherStoreActivity.class,
                ReprintVouchersActivity.class, QuickPrintActivity.class};
        DrawerSteps.tapGroup(dashboard, 5);  // Voucher Sales
        for (int child = 0; child < voucherScreens.length; child++) {
            DrawerSteps.openDrawer(dashboard);
            DrawerSteps.tapChild(dashboard, 5, child);
            DrawerSteps.opened(dashboard, voucherScreens[child]);
        }

        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 6);  // Pay → DSTV, for a result
        DrawerSteps.tapChild(dashboard, 6, 0);
        assertEquals(410, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
        assertEquals(1, DrawerSteps.started(dashboard, PaymentsActivity.class).getIntExtra("paymentType", -1));

        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 8);
        DrawerSteps.opened(dashboard, DealerRegistrationActivity.class);
        DrawerSteps.tapGroup(dashboard, 10);
        assertEquals("http://store.vendor.example", shadowOf(dashboard).getNextStartedActivity().getDataString());

        DrawerSteps.tapGroup(dashboard, 11);  // Log Off
        assertFalse(dashboard.app.loggedIn);
        assertFalse(dashboard.app.usePrinter);
        DrawerSteps.opened(dashboard, LoginActivity.class);
    }

    @Test
    public void bettingAndCheckersAskWhetherToSendOrPrint() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(true);
        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 7);  // Digital Vouchers: Hollywood Bets (21), Checkers (23)
        int[] networks = {21, 23};
        for (int child = 0; child < networks.length; child++) {
            DrawerSteps.openDrawer(dashboard);
            DrawerSteps.tapChild(dashboard, 7, child);
            assertEquals("Send voucher to recipient or Print for a customer?", dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Flows.idle();
            Intent send = DrawerSteps.opened(dashboard, DirectRechargeActivity.class).getIntent();
            assertEquals(networks[child], send.getIntExtra("networkId", -1));

            DrawerSteps.openDrawer(dashboard);
            DrawerSteps.tapChild(dashboard, 7, child);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Flows.idle();
            Intent print = DrawerSteps.opened(dashboard, BuyVouchersActivity.class).getIntent();
            assertEquals(networks[child], print.getIntExtra("networkId", -1));
        }
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
