/*
 * Robolectric tests for the screens reached after a login that chose a printer
 * (Flows.login(true)). They cover the dashboard's voucher sales button, the 12-group drawer with
 * its Voucher Sales group, the send-or-print dialog for digital vouchers, and the header button
 * that connects a paired Bluetooth printer. Drawer taps go through DrawerSteps and are checked by
 * the intent each one starts. Pairing is set up through Robolectric's Bluetooth adapter and device
 * shadows, and the connection is checked on the shared BluetoothPrinter.instance.
 */
package za.co.rallator.renvivo.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

import app.worker.BluetoothPrinter;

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

/** Logged in with a printer: the dashboard's voucher sales button, the printer drawer and the drawer header's printer button. */
@RunWith(RobolectricTestRunner.class)
public class PrinterDrawerTest {

    @Before
    public void seed() throws Exception {
        // This resets Standin before each test, so every printer login starts from the same seeded
        // dealer.
        Standin.reset();
    }

    @Test
    public void voucherSalesButtonAndPrinterDrawerItemsOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(true);
        Button voucherSales = dashboard.findViewById(R.id.voucherSales);
        assertEquals(View.VISIBLE, voucherSales.getVisibility());
        // With a printer, the dashboard shows the voucher sales button, and a click on it starts
        // VouchersalesDashboardActivity.
        voucherSales.performClick();
        DrawerSteps.opened(dashboard, VouchersalesDashboardActivity.class);

        DrawerSteps.openDrawer(dashboard);
        // The printer menu has 12 groups. Voucher Sales sits at 5, which moves Pay to 6, Digital
        // Vouchers to 7, Dealer Registration to 8, Store to 10 and Log Off to 11.
        assertEquals(12, dashboard.drawerList.getExpandableListAdapter().getGroupCount());
        Class<?>[] voucherScreens = {BuyVouchersActivity.class, VoucherStoreActivity.class,
                ReprintVouchersActivity.class, QuickPrintActivity.class};
        DrawerSteps.tapGroup(dashboard, 5);  // Voucher Sales
        for (int child = 0; child < voucherScreens.length; child++) {
            // A child tap closes the drawer, so each pass reopens it before tapping the next
            // Voucher Sales child.
            DrawerSteps.openDrawer(dashboard);
            DrawerSteps.tapChild(dashboard, 5, child);
            DrawerSteps.opened(dashboard, voucherScreens[child]);
        }

        DrawerSteps.openDrawer(dashboard);
        DrawerSteps.tapGroup(dashboard, 6);  // Pay → DSTV, for a result
        DrawerSteps.tapChild(dashboard, 6, 0);
        // In this menu the DSTV child is started for a result with request code 410. The same
        // start is then checked as an ordinary intent for its paymentType.
        assertEquals(410, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
        assertEquals(1, DrawerSteps.started(dashboard, PaymentsActivity.class).getIntExtra("paymentType", -1));

        DrawerSteps.openDrawer(dashboard);
        // Group 8 here is Dealer Registration, which sits at group 7 without a printer.
        DrawerSteps.tapGroup(dashboard, 8);
        DrawerSteps.opened(dashboard, DealerRegistrationActivity.class);
        DrawerSteps.tapGroup(dashboard, 10);
        assertEquals("http://store.vendor.example", shadowOf(dashboard).getNextStartedActivity().getDataString());

        DrawerSteps.tapGroup(dashboard, 11);  // Log Off
        // Log off clears usePrinter as well as loggedIn on the shared application object.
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
            // dialogMessage returns null unless the latest alert is still showing, so this also
            // proves the dialog is up now.
            assertEquals("Send voucher to recipient or Print for a customer?", dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Flows.idle after the click lets the button's handler run and start the activity
            // before opened looks for it.
            Flows.idle();
            Intent send = DrawerSteps.opened(dashboard, DirectRechargeActivity.class).getIntent();
            assertEquals(networks[child], send.getIntExtra("networkId", -1));

            // The first choice closed the drawer, so it is reopened to ask again and take the
            // print branch.
            DrawerSteps.openDrawer(dashboard);
            DrawerSteps.tapChild(dashboard, 7, child);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Flows.idle();
            Intent print = DrawerSteps.opened(dashboard, BuyVouchersActivity.class).getIntent();
            assertEquals(networks[child], print.getIntExtra("networkId", -1));
        }
    }

    /** Logged in with printer while none was paired; once the MPT-58 is paired, the header's printer button connects it. */
    @Test
    public void printerButtonConnectsThePrinter() throws Exception {
        // At this login no device is bonded, and unusedFlagX stays false. The printer is bonded
        // only afterwards, so only the header button's connect path can set the flag.
        DashboardActivity dashboard = (DashboardActivity) Flows.login(true);
        assertFalse("no printer was paired at login", dashboard.app.unusedFlagX);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device is named and made the only bonded device, so the connect path has exactly one
        // paired device to use.
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-58");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));

        DrawerSteps.openDrawer(dashboard);
        Button button = DrawerSteps.header(dashboard).findViewById(R.id.btnConnectPrinter);
        assertEquals(View.VISIBLE, button.getVisibility());
        // getCreatedFromResId tells which mipmap the left compound drawable came from, so the
        // icon's state is checked without comparing bitmaps.
        assertEquals(R.mipmap.printer_disconnected, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
        // The latest dialog is captured before the tap, so the dialog the tap shows can be told
        // apart from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        Flows.idle();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue("the tap shows a progress dialog", connecting != before && connecting instanceof ProgressDialog);
        // Flows.waitForTask lets the connect work started by the tap finish. The toast, flag and
        // icon below then show its outcome.
        Flows.waitForTask(before);  // connectPrinter waits 15 s for a first connection

        assertEquals("Printer connected", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.app.unusedFlagX);
        assertEquals(R.mipmap.connect_printer, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
        // The session left in BluetoothPrinter.instance holds a socket whose remote device is the
        // printer bonded above, which shows the connection went to that device.
        BluetoothPrinter session = BluetoothPrinter.instance;
        assertEquals(0, session.printer.getStatus());
        assertEquals(printer, ((BluetoothSocket) session.printer.operations.socket).getRemoteDevice());
    }

    /**
     * This returns null when no alert was shown or the latest one was dismissed, so a stale
     * dialog's message can never satisfy an assertion.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
