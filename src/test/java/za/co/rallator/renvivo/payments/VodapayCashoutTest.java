/*
 * Drives the Vodapay voucher cash-out screen, which PaymentsActivity starts with request code 430
 * when given paymentType 6, against the Standin backend reset before each test. A cash-out is a
 * chain of dialogs: check the voucher, confirm the amount, enter the PIN in a prompt, confirm
 * paying the customer, then choose to process another or leave. Tests check dialog and snackbar
 * messages, the Standin voucher state and dealer balance, and the rows in
 * vodapay_cashout_transactions through storedCashouts. They also check the history screen that
 * opens on leaving.
 */
package za.co.rallator.renvivo.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.DatabaseHelper;
import za.co.rallator.payments.R;
import za.co.rallator.payments.activity.VodapayActivity;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.PaymentsActivity;

/**
 * Vodapay voucher cash-out, on PaymentsActivity opened with paymentType 6 (nothing in the app
 * sends it; its intent allows it). Stand-in vouchers: 1234567890123456 (PIN 432198, R500), 2222333344445555
 * (PIN 111122, R120.50), 9999000011112222 (already redeemed), 5555666677778888 (PIN 246810, R1500, above the
 * stand-in's R1000 daily Vodapay cash-out limit, so its confirmation is declined).
 */
@RunWith(RobolectricTestRunner.class)
public class VodapayCashoutTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void voucherIsCashedOutAfterAWrongPinAndShowsInTheCashOutHistory() throws Exception {
        PaymentSteps.Opened<VodapayActivity> vodapay = openVodapay();
        VodapayActivity screen = vodapay.screen;

        // The 16-digit voucher and 10-digit cell number pass the local checks, so the server's
        // redeemable prompt shows the amount.
        check(screen, "1234567890123456", "0831112222");
        assertEquals("Voucher is redeemable - Continue to Cash out R500.00?", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);   // YES
        // 999999 has the right length, so the refusal comes from the server, not from the local
        // six-digit check.
        redeemWithPin("999999");
        assertEquals("Cash-Out not authorized: Incorrect PIN - unable to redeem", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);  // Ok: the PIN is asked again
        redeemWithPin("432198");
        assertEquals("Are you sure you are able to pay the customer R500.00?\nA successful transaction cannot be reversed.",
                PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);   // YES
        assertEquals("Cash-Out successful\nProcess another?", PaymentSteps.message());
        String state = Standin.get("/standin/state?msisdn=" + Flows.msisdn);
        // amountCents 50000 is R500.00 in cents, and statusId 3 comes with REDEEMED.
        assertTrue(state, state.contains("\"statusId\":3,\"amountCents\":50000,\"voucherStatus\":\"REDEEMED\""));
        // The dealer is credited with the cash-out: 500 + 500 = 1000.
        assertEquals("the dealer is credited", 1000.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);  // NO: back with the cash-out

        Activity shown = PaymentSteps.returnResult(vodapay);
        assertEquals(CashoutTransactionsActivity.class, shown.getClass());
        // One cash-out opens the history screen with a single row.
        assertEquals(List.of("Vodapay Cash-Out of R500.00 | Perform success | 1234567890123456"), historyRows(shown));
        // The stored row keeps id 1, the PIN and the voucher reference; only the first three
        // characters of the confirmation reference are compared.
        assertEquals("1 | 432198 | VPR100001 | VPC", storedCashouts("vodapayTransactionId, voucherPin, voucherRef, substr(voucherConfirmRef, 1, 3)"));
    }

    @Test
    public void reversedAndDeclinedCashOutsAreStoredWithTheirStatus() throws Exception {
        PaymentSteps.Opened<VodapayActivity> vodapay = openVodapay();
        VodapayActivity screen = vodapay.screen;

        // the dealer can't pay: NO, then the reversal
        check(screen, "2222333344445555", "");
        // The empty cell number passed the check: the server still offers the cash-out.
        assertEquals("Voucher is redeemable - Continue to Cash out R120.50?", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);
        redeemWithPin("111122");
        // NO to paying the customer leads to the reversal warning instead of ending the cash-out.
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);  // NO
        assertEquals("A Cash-Out Reversal requires a PIN reset by the person the voucher was purchased from", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);  // OK: the reversal runs
        assertEquals("Cash-Out Reversal successful\nProcess another?", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);   // YES: another voucher

        // above the daily limit: the confirmation is declined
        check(screen, "5555666677778888", "0831112222");
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);
        redeemWithPin("246810");
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);   // YES, pay the customer
        assertEquals("Cash-OutDeclined\nProcess another?", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);  // NO: back with both

        String state = Standin.get("/standin/state?msisdn=" + Flows.msisdn);
        // The reversed voucher is back to UNREDEEMED with statusId 4; 12050 cents is R120.50.
        assertTrue(state, state.contains("\"statusId\":4,\"amountCents\":12050,\"voucherStatus\":\"UNREDEEMED\""));
        // The declined R1500 voucher (150000 cents) is also UNREDEEMED, with statusId 2.
        assertTrue(state, state.contains("\"statusId\":2,\"amountCents\":150000,\"voucherStatus\":\"UNREDEEMED\""));
        // Neither the reversal nor the decline credits the dealer, so the balance stays at 500.
        assertEquals("nothing credited", 500.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);

        Activity shown = PaymentSteps.returnResult(vodapay);
        // Two stored cash-outs open the history list, whose CASHOUTTYPE extra is 2.
        assertEquals("two stored: the list opens", CashoutTransactionsActivity.class, shown.getClass());
        assertEquals(2, shown.getIntent().getIntExtra("CASHOUTTYPE", -1));
        // In SQLite a NULL operand makes the whole || result NULL, so the trailing space after
        // Declined means that row's reversal reference is an empty string, not NULL.
        assertEquals("2222333344445555 Reversed VPV; 5555666677778888 Declined ",
                storedCashouts("voucherNumber || ' ' || voucherStatus || ' ' || substr(voucherReversalRef, 1, 3)"));
    }

    @Test
    public void voucherNumberCellNumberAndPinRules() throws Exception {
        VodapayActivity screen = openVodapay().screen;

        // Thirteen digits are refused locally with a snackbar instead of a dialog; the voucher
        // needs 16.
        check(screen, "1234567890123", "");
        assertEquals("Voucher incorrect, please re-enter", snackbar(screen));
        // The snackbar's action makes the voucher field editable again for another try.
        snackbarAction(screen);
        assertTrue("the voucher number can be typed again", screen.findViewById(R.id.etVoucherNumber).isEnabled());

        // Nine digits are refused as a cell number; an empty cell number is accepted, as the other
        // tests show.
        check(screen, "1234567890123456", "083111222");
        assertEquals("Cell No incorrect, please re-enter", snackbar(screen));
        snackbarAction(screen);

        // A well-formed but unknown voucher is refused by the server in a dialog.
        check(screen, "1111222233334444", "");
        assertEquals("The voucher does not exist - check that you've entered the number correctly and retry", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);

        check(screen, "9999000011112222", "");
        assertEquals("Voucher already redeemed", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);

        check(screen, "1234567890123456", "");
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);
        // Five digits are refused locally with a snackbar, before the server is asked.
        redeemWithPin("43219");
        assertEquals("Pin incorrect, please re-enter", snackbar(screen));
        snackbarAction(screen);                           // OK: the PIN is asked again
        // The seven typed digits are cut to 432198, the correct PIN, so the flow reaches the final
        // pay-the-customer confirmation.
        redeemWithPin("4321987");                         // the field keeps 6 digits
        assertEquals("Are you sure you are able to pay the customer R500.00?\nA successful transaction cannot be reversed.",
                PaymentSteps.message());
    }

    /** Logged in; PaymentsActivity opened with paymentType 6 and the Vodapay screen it starts. */
    private static PaymentSteps.Opened<VodapayActivity> openVodapay() throws Exception {
        Activity dashboard = Flows.login(false);
        // The paymentType 6 extra makes PaymentsActivity start the Vodapay screen, and no drawer
        // row is tapped.
        Intent intent = new Intent(dashboard, PaymentsActivity.class).putExtra("paymentType", 6);
        return PaymentSteps.open(intent, VodapayActivity.class, 430);
    }

    private static void check(VodapayActivity screen, String voucher, String cell) throws Exception {
        // An empty cell string is how callers leave the customer number blank.
        PaymentSteps.type(screen, R.id.etVoucherNumber, voucher);
        PaymentSteps.type(screen, R.id.etCustomerMsisdn, cell);
        PaymentSteps.click(screen, R.id.btnCheckVoucher);
    }

    /** Types the PIN into the "Redeem Voucher" prompt now showing and presses Redeem. */
    private static void redeemWithPin(String pin) throws Exception {
        AlertDialog prompt = PaymentSteps.showing();
        // Searches the prompt's window views for its text field; the next assert fails the test
        // when none is found.
        EditText input = Flows.find(prompt.getWindow().getDecorView(), EditText.class);
        assertNotNull("the PIN prompt shows", input);
        input.setText(pin);
        // NEUTRAL is the prompt's Redeem button, and press waits for any task it starts.
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);
    }

    private static String snackbar(VodapayActivity screen) {
        // Idles first so that a snackbar posted by the last click is in the view tree before it is
        // looked up.
        Flows.idle();
        // The snackbar sits in the activity's decor view under the renvivo package's snackbar_text
        // id.
        TextView text = screen.getWindow().getDecorView().findViewById(za.co.rallator.renvivo.R.id.snackbar_text);
        assertNotNull("a snackbar shows", text);
        return text.getText().toString();
    }

    private static void snackbarAction(VodapayActivity screen) {
        View action = screen.getWindow().getDecorView().findViewById(za.co.rallator.renvivo.R.id.snackbar_action);
        // The action's click is what makes the field editable again, as the caller then checks.
        action.performClick();
        Flows.idle();
    }

    /** The stored Vodapay cash-outs, each row's columns joined with " | ", rows with "; ". */
    private static String storedCashouts(String columns) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = DatabaseHelper.instance.database.rawQuery(
                "select " + columns + " from vodapay_cashout_transactions order by vodapayTransactionId", null)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString reads every column as text, so the numeric id comes back as "1".
                    row.add(c.getString(i));
                }
                // The "; " separator goes only between rows, and no rows gives an empty string.
                out.append(out.length() == 0 ? "" : "; ").append(String.join(" | ", row));
            }
        }
        return out.toString();
    }

    /** The cash-out history rows: description | status | voucher number. */
    private static List<String> historyRows(Activity history) {
        ListView list = history.findViewById(za.co.rallator.renvivo.R.id.listTransaction);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            java.util.Map<?, ?> row = (java.util.Map<?, ?>) list.getAdapter().getItem(i);
            // This list uses different keys from the transaction list: DESCRIPTION,
            // transactionStatus and cashoutRefNo.
            rows.add(row.get("DESCRIPTION") + " | " + row.get("transactionStatus") + " | " + row.get("cashoutRefNo"));
        }
        return rows;
    }
}
