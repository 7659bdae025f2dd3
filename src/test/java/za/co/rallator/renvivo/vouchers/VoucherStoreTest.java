/*
 * Drives the voucher screens under Robolectric, from the checkout cart through the store screen to
 * printing and SMS. Each test logs in, buys vouchers for the store, and waits until the store's
 * progress dialog has closed. It then checks the load alert, the PINs sold, the store's rows and,
 * where relevant, the printed text or the SMS sent. The load alert must be dismissed before a
 * store row is tapped, so the later tests press its negative button first.
 */
package za.co.rallator.renvivo.vouchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BuyVouchersActivity;
import za.co.rallator.renvivo.activity.ConfirmVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.VoucherSMSActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;

/** Buy for my store, My Store (counts, print a chosen quantity, SMS) and SMS Vouchers. */
@RunWith(RobolectricTestRunner.class)
public class VoucherStoreTest {
    /**
     * As a JUnit rule the session wraps each test; the printing test uses its loginWithPrinter and
     * printed.
     */
    @Rule
    public final VoucherScreens.Session session = new VoucherScreens.Session();

    /** Vodacom R12 ×2 and R29 ×1 bought for the store: all three bought, the store counts them by type. */
    @Test
    public void buyForMyStoreStocksTheStoreByType() throws Exception {
        Activity dashboard = Flows.login(true);
        ConfirmVoucherPurchaseActivity cart = VoucherScreens.checkOut(
                (BuyVouchersActivity) VoucherScreens.open(dashboard, R.id.buyVouchers), "Vodacom", 102, 103);
        // Row 0 goes to two while the other row stays at one, which gives the three vouchers
        // asserted below.
        VoucherScreens.setQuantity(cart, 0, 2);
        cart.findViewById(R.id.buyForMyStoreButton).performClick();
        VoucherStoreActivity store = (VoucherStoreActivity) Flows.next(cart);
        // Loading runs while the progress dialog shows; asserting before it closes would read a
        // partly filled list.
        Flows.waitFor(() -> !store.progressDialog.isShowing(), "the store's vouchers");

        assertEquals("3 out of 3 voucher(s) loaded successfully.", VoucherScreens.message(VoucherScreens.shownAlert()));
        assertEquals(3, VoucherScreens.pinsSold().size());
        // The rows come back sorted, so the adapter's order does not matter.
        assertEquals(Arrays.asList("VODACOM VODACOM R12 VOUCHER Available: 2", "VODACOM VODACOM R29 VOUCHER Available: 1"),
                rows(store));
    }

    /** Ten R55 vouchers on a R500 float: the server sells nine, the store says so and holds nine. */
    @Test
    public void storeLoadCountsOnlyTheVouchersTheServerSold() throws Exception {
        Activity dashboard = Flows.login(true);
        // Per the description, ten R55 vouchers cost 550 against a 500 float; nine cost 495 and
        // fit, so one fails.
        VoucherStoreActivity store = VoucherScreens.buyForStore(dashboard, "Vodacom", 104, 10);

        assertEquals("9 out of 10 voucher(s) loaded successfully. Please check the individual transactions for more"
                + " information on failed items", VoucherScreens.message(VoucherScreens.shownAlert()));
        assertEquals(9, VoucherScreens.pinsSold().size());
        assertEquals(Arrays.asList("VODACOM VODACOM R55 VOUCHER Available: 9"), rows(store));
    }

    /** A purchase the server refuses (its reply has no receipt) is stored as a submission error, not polled as pending. */
    @Test
    public void aRefusedStorePurchaseIsStoredAsASubmissionError() throws Exception {
        Activity dashboard = Flows.login(true);
        za.co.rallator.renvivo.RenvivoApplication app = (za.co.rallator.renvivo.RenvivoApplication) dashboard.getApplication();
        // a pending purchase is waited on for twice this many seconds
        app.preferences.edit().putString("connTimeout", "1").commit();
        // Marks this device inactive, so the server refuses the purchase.
        za.co.rallator.renvivo.Standin.post("/standin/device", "{\"udid\":\"" + app.getUdid() + "\",\"active\":false}");
        VoucherStoreActivity store = VoucherScreens.buyForStore(dashboard, "Vodacom", 102, 1);

        assertEquals("0 out of 1 voucher(s) loaded successfully. Please check the individual transactions for more"
                + " information on failed items", VoucherScreens.message(VoucherScreens.shownAlert()));
        // Only rows with a non-null status are read, and the single one must be the submission
        // error.
        assertEquals(Arrays.asList("Submission error"), statuses(store));
    }

    /** A store row prints the chosen number of its vouchers on the printer, and offers them by SMS. */
    @Test
    public void myStorePrintsTheChosenQuantityAndOffersSms() throws Exception {
        Activity dashboard = session.loginWithPrinter();
        VoucherStoreActivity store = VoucherScreens.buyForStore(dashboard, "Vodacom", 102, 2);
        // The negative button closes the load alert so that the list can be tapped.
        VoucherScreens.press(VoucherScreens.shownAlert(), AlertDialog.BUTTON_NEGATIVE);

        chooseQuantity(store, "1", AlertDialog.BUTTON_POSITIVE);

        assertEquals("1 voucher(s) printed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("VODACOM VODACOM R12 VOUCHER Available: 1"), rows(store));
        List<String> pins = VoucherScreens.pinsSold();
        String printed = session.printed();
        // Which of the two PINs gets printed is not fixed, so the test uses whichever appears in
        // the printed text.
        String printedPin = printed.contains("Pin: " + pins.get(0)) ? pins.get(0) : pins.get(1);
        // The absence of "$date" shows that the receipt's date placeholder was filled in.
        assertTrue(printed, printed.contains("Pin: " + printedPin) && !printed.contains("$date"));
        // The printed voucher's entry reads "<pin> true 0", the same form the SMS test expects for
        // sold vouchers.
        assertTrue(VoucherScreens.vouchers(store).contains(printedPin + " true 0"));

        // The negative button on the quantity dialog starts the SMS screen instead of printing.
        chooseQuantity(store, "1", AlertDialog.BUTTON_NEGATIVE);
        Intent sms = shadowOf(store).getNextStartedActivity();
        assertEquals(VoucherSMSActivity.class.getName(), sms.getComponent().getClassName());
        // The default of 0 means a missing extra fails this check rather than passing by chance.
        assertEquals(1, sms.getIntExtra("NoVouchersToSms", 0));
        assertEquals("Vodacom R12 voucher", sms.getStringExtra("VoucherType"));
    }

    /** SMS two stored vouchers: a bad number sends nothing; a good one gets each PIN and the vouchers are sold. */
    @Test
    public void smsVouchersSendsEachPinAndMarksThemSold() throws Exception {
        // The SMS permission is granted before any screen opens so that the send path can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        Activity dashboard = Flows.login(true);
        VoucherStoreActivity store = VoucherScreens.buyForStore(dashboard, "Vodacom", 102, 2);
        VoucherScreens.press(VoucherScreens.shownAlert(), AlertDialog.BUTTON_NEGATIVE);
        // Choosing two with the negative button hands both vouchers to the SMS screen.
        chooseQuantity(store, "2", AlertDialog.BUTTON_NEGATIVE);
        VoucherSMSActivity smsScreen = (VoucherSMSActivity) Flows.next(store);
        AlertDialog disclaimer = VoucherScreens.shownAlert();
        assertTrue(VoucherScreens.message(disclaimer).contains("an sms is sent per voucher"));
        // The disclaimer is accepted first; it covers the recipient form.
        VoucherScreens.press(disclaimer, AlertDialog.BUTTON_POSITIVE);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        Flows.type(smsScreen, R.id.rechargeRecipient, "12345");
        smsScreen.findViewById(R.id.submitRecipientButton).performClick();
        // Lets queued main-thread work run before the results are checked.
        Flows.idle();
        // No message parameters means nothing was sent for the invalid number.
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("\"12345\" is not a valid cell phone number", ShadowToast.getTextOfLatestToast());

        Flows.type(smsScreen, R.id.rechargeRecipient, "0821234567");
        smsScreen.findViewById(R.id.submitRecipientButton).performClick();
        Flows.idle();
        List<String> pins = VoucherScreens.pinsSold();
        assertEquals("0821234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        String text = sms.getLastSentTextMessageParams().getText();
        // Only the last message is checked, and either PIN may have been sent last.
        assertTrue(text, text.equals("Your voucher pin is: " + pins.get(0) + ". Thank you for using Renvivo.")
                || text.equals("Your voucher pin is: " + pins.get(1) + ". Thank you for using Renvivo."));
        List<String> vouchers = VoucherScreens.vouchers(smsScreen);
        // After sending, both PINs show the sold form "<pin> true 0".
        assertTrue(vouchers.toString(), vouchers.contains(pins.get(0) + " true 0") && vouchers.contains(pins.get(1) + " true 0"));
        assertEquals("SMS Sent!", ShadowToast.getTextOfLatestToast());
        // Once sending finishes, the SMS screen starts the dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(smsScreen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the store's first row, types the number of vouchers and presses the dialog's button. */
    private static void chooseQuantity(VoucherStoreActivity store, String quantity, int button) {
        // Always taps row 0, so callers must make sure the voucher they want is first.
        VoucherScreens.tapRow((ListView) store.findViewById(R.id.lvVoucherSellList), 0);
        // The dialog's view is its quantity EditText, which is filled in before a button is
        // pressed.
        AlertDialog dialog = VoucherScreens.shownAlert();
        ((EditText) shadowOf(dialog).getView()).setText(quantity);
        VoucherScreens.press(dialog, button);
    }

    private static List<String> rows(VoucherStoreActivity store) {
        ListView list = store.findViewById(R.id.lvVoucherSellList);
        // The count comes from the adapter, so every row is read, not just the rows on screen.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row is expected to be a TextView; any other view type fails the cast.
            rows[i] = ((TextView) VoucherScreens.row(list, i)).getText().toString();
        }
        // Sorting makes the comparison independent of the order the store lists its types in.
        Arrays.sort(rows);
        return Arrays.asList(rows);
    }

    private static List<String> statuses(VoucherStoreActivity store) {
        List<String> statuses = new java.util.ArrayList<>();
        // Try-with-resources closes the cursor; transactions with no status are left out.
        try (android.database.Cursor row = VoucherScreens.database(store).rawQuery("select status from transactions where status is not null", null)) {
            while (row.moveToNext()) {
                statuses.add(row.getString(0));
            }
        }
        return statuses;
    }
}
