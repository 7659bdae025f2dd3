/*
 * Covers the Reprint Vouchers screen using vouchers that were first bought for My Store and then
 * sold from it on screen, with no printer paired. printedFromStore produces those vouchers. The
 * tests then open Reprint and compare listed(), a sorted list of "type: pin" strings, against the
 * PINs the Standin recorded. The search test drives the action bar menu through searchFor,
 * tapSearch and pickDate. A search that matches nothing hides the list, so listed() is empty.
 */
package za.co.rallator.renvivo.vouchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.view.menu.MenuItemImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BuyVouchersActivity;
import za.co.rallator.renvivo.activity.ConfirmVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.ReprintVouchersActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;
import za.co.rallator.renvivo.dto.PinnedVoucherType;
import za.co.rallator.renvivo.dto.Voucher;

/** Reprint Vouchers: printed vouchers by type, shown again and marked; the searches. */
@RunWith(RobolectricTestRunner.class)
public class ReprintVouchersTest {

    @Before
    public void seed() throws Exception {
        // There is no Session rule here, so the Standin is reset directly. Its recharges then hold
        // only this test's sales.
        Standin.reset();
    }

    /** A voucher sold from the store is listed under its type; To Screen shows it again as a reprint, marked reprinted. */
    @Test
    public void reprintShowsAPrintedVoucherAgainAndMarksIt() throws Exception {
        Activity dashboard = Flows.login(true);
        // Offering 102 is the R12 voucher.
        printedFromStore(dashboard, 102);
        String pin = VoucherScreens.pinsSold().get(0);
        ReprintVouchersActivity reprint = (ReprintVouchersActivity) VoucherScreens.open(dashboard, R.id.reprint);
        assertEquals(Arrays.asList("Vodacom R12 voucher: " + pin), listed(reprint));

        ExpandableListView list = reprint.findViewById(R.id.myList);
        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // voucher.
        VoucherScreens.tapRow(list, 1);
        AlertDialog how = VoucherScreens.shownAlert();
        assertEquals("Select how you wish to reprint this voucher", VoucherScreens.message(how));
        // The negative button chooses to reprint to the screen.
        VoucherScreens.press(how, AlertDialog.BUTTON_NEGATIVE);

        String receipt = VoucherScreens.receiptOnScreen(VoucherScreens.shownAlert());
        // The receipt starts with a reprint banner and "Reprint number: 1", because this is the
        // first reprint.
        assertTrue(receipt, receipt.startsWith("**********REPRINT*********\nReprint number: 1\n\nRallator\n"));
        assertTrue(receipt, receipt.contains("Pin: " + pin + "\nTo recharge dial:\n*100*01*" + pin + "#\n"));
        assertFalse(receipt, receipt.contains("Balance:") || receipt.contains("Dealer") || receipt.contains("$date"));
        // The row now shows reprint_retries 1, and the voucher stays marked printed.
        assertEquals(Arrays.asList(pin + " true 1"), VoucherScreens.vouchers(reprint));
    }

    /** Search by PIN, by reference, by sold date (today, a past range, an inverted range) and all. */
    @Test
    public void reprintSearchesByPinReferenceAndSoldDate() throws Exception {
        Activity dashboard = Flows.login(true);
        // Offerings 102 and 103 give one R12 voucher and one R29 voucher. Recharges come oldest
        // first, so index 0 is the R12.
        printedFromStore(dashboard, 102, 103);
        List<JSONObject> sold = VoucherScreens.recharges();
        String r12 = "Vodacom R12 voucher: " + sold.get(0).getString("pin");
        String r29 = "Vodacom R29 voucher: " + sold.get(1).getString("pin");
        ReprintVouchersActivity reprint = (ReprintVouchersActivity) VoucherScreens.open(dashboard, R.id.reprint);
        assertEquals(Arrays.asList(r12, r29), listed(reprint));

        // Choice 1 searches by PIN. The text is typed and the search runs at once.
        searchFor(reprint, 1, sold.get(1).getString("pin"));
        assertEquals(Arrays.asList(r29), listed(reprint));

        // Choice 0 searches by reference, matched here against the sale's "id".
        searchFor(reprint, 0, sold.get(0).getString("id"));
        assertEquals(Arrays.asList(r12), listed(reprint));

        // Choice 2 searches by sold date. Running it with no dates picked still finds both of
        // today's vouchers.
        searchFor(reprint, 2, null);
        tapSearch(reprint);
        assertEquals(Arrays.asList(r12, r29), listed(reprint));

        searchFor(reprint, 2, null);
        // The picker's months count from 0, so this range covers January 2020, before anything was
        // sold.
        pickDate(reprint, R.id.StartDate, 2020, 0, 1);
        pickDate(reprint, R.id.EndDate, 2020, 0, 31);
        tapSearch(reprint);
        assertEquals(Arrays.asList(), listed(reprint));
        assertEquals("No printed vouchers matching your search criteria were returned",
                ((TextView) reprint.findViewById(R.id.header)).getText().toString());

        searchFor(reprint, 2, null);
        // The start date, February 1, comes after the end date, January 31, so the range is
        // inverted.
        pickDate(reprint, R.id.StartDate, 2020, 1, 1);
        pickDate(reprint, R.id.EndDate, 2020, 0, 31);
        tapSearch(reprint);
        AlertDialog invalid = VoucherScreens.shownAlert();
        assertEquals("The specified date range is invalid!", VoucherScreens.message(invalid));

        VoucherScreens.press(invalid, AlertDialog.BUTTON_NEUTRAL);
        // Choice 3 lists every printed voucher again without any text.
        searchFor(reprint, 3, null);
        assertEquals(Arrays.asList(r12, r29), listed(reprint));
    }

    /** Buys one voucher of each offering for the store, then shows each on screen from its store row (selling it). */
    private static void printedFromStore(Activity dashboard, int... offeringIds) throws Exception {
        // Both offerings are ticked on the one checkout, each at the cart's own quantity.
        ConfirmVoucherPurchaseActivity cart = VoucherScreens.checkOut(
                (BuyVouchersActivity) VoucherScreens.open(dashboard, R.id.buyVouchers), "Vodacom", offeringIds);
        cart.findViewById(R.id.buyForMyStoreButton).performClick();
        VoucherStoreActivity store = (VoucherStoreActivity) Flows.next(cart);
        Flows.waitFor(() -> !store.progressDialog.isShowing(), "the store's vouchers");
        // Dismisses the dialog the store shows once its vouchers have loaded.
        VoucherScreens.press(VoucherScreens.shownAlert(), AlertDialog.BUTTON_NEGATIVE);
        for (int i = 0; i < offeringIds.length; i++) {
            // Row 0 is tapped on every pass, on the premise that the voucher just sold is no
            // longer listed.
            VoucherScreens.tapRow((ListView) store.findViewById(R.id.lvVoucherSellList), 0);
            // The two neutral presses answer the dialogs that follow the tap.
            VoucherScreens.press(VoucherScreens.shownAlert(), AlertDialog.BUTTON_NEUTRAL);
            VoucherScreens.press(VoucherScreens.shownAlert(), AlertDialog.BUTTON_NEUTRAL);
        }
    }

    /** "type: pin" of every voucher the list shows (none when it is hidden), sorted. */
    static List<String> listed(ReprintVouchersActivity reprint) {
        List<String> shown = new ArrayList<>();
        ExpandableListView list = reprint.findViewById(R.id.myList);
        // A search with no match hides the list, and that case reads as no vouchers.
        if (list.getVisibility() != View.VISIBLE) {
            return shown;
        }
        for (Object type : reprint.pinnedVoucherTypes) {
            for (Object voucher : ((PinnedVoucherType) type).getVoucherList()) {
                shown.add(((PinnedVoucherType) type).getDescription() + ": " + ((Voucher) voucher).getVoucherPin());
            }
        }
        // Sorting makes the result independent of group and child order.
        shown.sort(null);
        return shown;
    }

    /** The search icon, then the "Search by" row; a text given is typed and the search run. */
    private static void searchFor(ReprintVouchersActivity reprint, int choice, String text) {
        tapSearch(reprint);
        // The first tap opened the "Search by" dialog, and the choice is its item index.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
        Flows.idle();
        // The date and all choices pass null, leaving dates to pickDate and the search to
        // tapSearch.
        if (text != null) {
            ((EditText) reprint.getSupportActionBar().getCustomView().findViewById(R.id.etSearch)).setText(text);
            tapSearch(reprint);
        }
    }

    /** Taps the menu's search item (its icon tells the screen whether to ask "Search by" or to run the search). */
    private static void tapSearch(ReprintVouchersActivity reprint) {
        Flows.idle();
        // searchMenuItem is set only once the menu is prepared. instanceof is false on null, so
        // the assertion also catches an unprepared menu.
        assertTrue("the screen's menu was not prepared", reprint.searchMenuItem instanceof MenuItemImpl);
        ((MenuItemImpl) reprint.searchMenuItem).invoke();
        Flows.idle();
    }

    private static void pickDate(ReprintVouchersActivity reprint, int field, int year, int month, int day) {
        reprint.getSupportActionBar().getCustomView().findViewById(field).performClick();
        Flows.idle();
        // The latest dialog is the picker that the date field's click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The date is applied by pressing the picker's positive button, as a user would.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Flows.idle();
    }
}
