/*
 * Drives the Buy Vouchers screens from login to the printed result and checks what each step
 * leaves behind. Most tests go through buyAndPrint, which checks out Vodacom offering 102 at a
 * quantity, presses Buy & Print and waits for the purchase to finish. The results are then
 * compared across three places: the PINs the Standin server records as sold, the bytes or
 * on-screen receipt the app printed, and the My Store and Reprint screens reached through
 * assertPrintedNotInStock. The LTE test stays on the Buy Vouchers screen and checks that the cart
 * refuses an LTE offering until its coverage box is ticked.
 */
package za.co.rallator.renvivo.vouchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BuyVouchersActivity;
import za.co.rallator.renvivo.activity.ConfirmVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.FinalVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;
import za.co.rallator.renvivo.activity.VouchersalesDashboardActivity;

/** Buy Vouchers: the LTE coverage check, then the cart's Buy & Print with the paired printer and without one. */
@RunWith(RobolectricTestRunner.class)
public class BuyVouchersTest {
    /**
     * Resets the Standin before each test, so the recharges read afterwards come only from this
     * test. After the test it closes the printer tap, if one was opened.
     */
    @Rule
    public final VoucherScreens.Session session = new VoucherScreens.Session();

    /** Vodacom R12 voucher ×2 bought through the cart's Buy & Print: the server sells two PINs and both are printed. */
    @Test
    public void buyAndPrintBuysFromTheServerAndPrintsEachPin() throws Exception {
        // The printer is paired before the login so the app connects to it as it logs in. The tap
        // is attached only after that connection exists.
        Activity dashboard = session.loginWithPrinter();

        // The quantity goes into cart row 0, which is the only row because checkOut ticks just
        // offering 102.
        FinalVoucherPurchaseActivity bought = buyAndPrint(dashboard, 2);
        bought.findViewById(R.id.printAll).performClick();
        // Printing ends with the app starting the next screen, so the wait polls with peek until
        // an intent is queued. Peek leaves that intent in place for the assertion below.
        Flows.waitFor(() -> shadowOf(bought).peekNextStartedActivity() != null, "the printing to end");

        // pinsSold keeps only the recharges with code 0, so a quantity of 2 must give exactly two
        // successful sales.
        List<String> pins = VoucherScreens.pinsSold();
        assertEquals(2, pins.size());
        // printed() waits until the reader thread has found the socket empty twice, or until 5
        // seconds pass, before decoding the buffer.
        String printed = session.printed();
        for (String pin : pins) {
            assertTrue(printed, printed.contains("Pin: " + pin));
        }
        // The output must begin with the escape byte followed by '@'.
        assertTrue(printed, printed.startsWith("\u001b@"));
        assertEquals("All vouchers printed successfully", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the intent that the wait above only peeked at.
        assertEquals(VouchersalesDashboardActivity.class.getName(),
                shadowOf(bought).getNextStartedActivity().getComponent().getClassName());
        // Both PINs must have left the store stock and must be listed by Reprint under the
        // "Vodacom R12 voucher" type.
        assertPrintedNotInStock(dashboard, pins);
    }

    /** No printer paired: "print to screen?" → Yes shows the bought voucher's receipt with its PIN. */
    @Test
    public void buyAndPrintWithoutPrinterShowsTheReceiptOnScreen() throws Exception {
        // pairPrinter is not called, so no device is bonded. Buy & Print then asks whether to
        // print to the screen instead.
        Activity dashboard = Flows.login(true);
        FinalVoucherPurchaseActivity bought = buyAndPrint(dashboard, 1);
        bought.findViewById(R.id.printAll).performClick();
        Flows.waitFor(() -> VoucherScreens.message(VoucherScreens.shownAlert()).contains("print to screen"), "the printer check");

        // The neutral button gives the Yes answer, which opens the receipt dialog.
        VoucherScreens.press(VoucherScreens.shownAlert(), AlertDialog.BUTTON_NEUTRAL);

        String receipt = VoucherScreens.receiptOnScreen(VoucherScreens.shownAlert());
        assertTrue(receipt, receipt.contains("Pin: " + VoucherScreens.pinsSold().get(0)));
        // The receipt must open with the "Rallator" header line, and no literal "$date" token may
        // be left in its text.
        assertTrue(receipt, receipt.startsWith("Rallator\n") && !receipt.contains("$date"));
        assertPrintedNotInStock(dashboard, VoucherScreens.pinsSold());
    }

    /** A Vodacom LTE voucher goes into the cart only once its LTE coverage is confirmed. */
    @Test
    public void lteVoucherNeedsCoverageConfirmedForTheCart() throws Exception {
        Activity dashboard = Flows.login(true);
        BuyVouchersActivity buy = (BuyVouchersActivity) VoucherScreens.open(dashboard, R.id.buyVouchers);
        ListView networks = buy.findViewById(R.id.listVoucherTypes);
        ListView offerings = buy.findViewById(R.id.listvoucherOfferings);

        // Vodacom's row is found by its "name" field, so the order of the networks does not
        // matter.
        VoucherScreens.tapRow(networks, VoucherScreens.indexOf(buy.networkList, "name", "Vodacom"));
        // a tap on an offering's row, not its box, keeps Vodacom's offerings listed
        List<?> vodacom = new ArrayList<>(buy.offeringList);
        // The last offering row is tapped on the row itself. The list must be unchanged
        // afterwards.
        VoucherScreens.tapRow(offerings, offerings.getCount() - 1);
        assertEquals(vodacom, buy.offeringList);
        // The LTE offering is found by its _id "107", which is stored as a string.
        View lte = VoucherScreens.row(offerings, VoucherScreens.indexOf(buy.offeringList, "_id", "107"));
        CheckBox coverage = lte.findViewById(R.id.confirmLTECoverage);
        assertEquals(View.VISIBLE, coverage.getVisibility());
        assertEquals("I confirm Vodacom LTE coverage", coverage.getText().toString());
        ((CheckBox) lte.findViewById(R.id.cbSelectVoucher)).performClick();
        // Add to cart is pressed with the voucher ticked but its coverage box left unticked.
        buy.findViewById(R.id.btnAddVoucherToCart).performClick();
        AlertDialog refused = VoucherScreens.shownAlert();
        assertEquals("Please confirm LTE coverage to continue with the purchase", VoucherScreens.message(refused));
        // Check Out stays disabled because the refused voucher never entered the cart.
        assertFalse(buy.findViewById(R.id.btnCheckOut).isEnabled());
        VoucherScreens.press(refused, AlertDialog.BUTTON_NEGATIVE);

        // Vodacom is tapped again and the LTE row is looked up anew, so the ticks land on the row
        // the list currently shows.
        VoucherScreens.tapRow(networks, VoucherScreens.indexOf(buy.networkList, "name", "Vodacom"));
        lte = VoucherScreens.row(offerings, VoucherScreens.indexOf(buy.offeringList, "_id", "107"));
        ((CheckBox) lte.findViewById(R.id.cbSelectVoucher)).performClick();
        ((CheckBox) lte.findViewById(R.id.confirmLTECoverage)).performClick();
        buy.findViewById(R.id.btnAddVoucherToCart).performClick();
        // After both boxes are ticked, the same Add to cart is accepted and the counter shows one
        // item.
        assertEquals("1 item(s) in cart", ((TextView) buy.findViewById(R.id.tvVoucherCart)).getText().toString());
        assertTrue(buy.findViewById(R.id.btnCheckOut).isEnabled());
    }

    /** The printed vouchers are gone from My Store's stock and listed by Reprint. */
    private static void assertPrintedNotInStock(Activity dashboard, List<String> pins) throws Exception {
        // My Store must list no receipts, since every bought voucher has been printed. An empty
        // Arrays.asList() equals any empty list.
        assertEquals(Arrays.asList(), ((VoucherStoreActivity) VoucherScreens.open(dashboard, R.id.myStore)).receipts);
        List<String> listed = new ArrayList<>();
        for (String pin : pins) {
            listed.add("Vodacom R12 voucher: " + pin);
        }
        // The list is sorted in natural order to match ReprintVouchersTest.listed, which sorts the
        // same way.
        listed.sort(null);
        assertEquals(listed, ReprintVouchersTest.listed((ReprintVouchersActivity) VoucherScreens.open(dashboard, R.id.reprint)));
    }

    /**
     * Walks Buy Vouchers, then Vodacom offering 102, then sets the quantity on cart row 0 and
     * presses Buy & Print. It returns the purchase screen once the purchase has finished.
     */
    private static FinalVoucherPurchaseActivity buyAndPrint(Activity dashboard, int quantity) throws Exception {
        BuyVouchersActivity buy = (BuyVouchersActivity) VoucherScreens.open(dashboard, R.id.buyVouchers);
        ConfirmVoucherPurchaseActivity cart = VoucherScreens.checkOut(buy, "Vodacom", 102);
        VoucherScreens.setQuantity(cart, 0, quantity);
        cart.findViewById(R.id.buyAndPrintButton).performClick();
        FinalVoucherPurchaseActivity bought = (FinalVoucherPurchaseActivity) Flows.next(cart);
        // The purchase counts as finished when the screen's progress dialog is no longer showing.
        Flows.waitFor(() -> !bought.progressDialog.isShowing(), "the purchase");
        return bought;
    }
}
