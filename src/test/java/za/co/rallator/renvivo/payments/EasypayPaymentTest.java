/*
 * Drives the Easypay payment screen, reached through a nested list under drawer group 5 and
 * PaymentsActivity with request code 420, against the Standin backend reset before each test.
 * Payments go through pay, which fills in the account, amount and cell number and clicks Pay;
 * assertRefused adds the dialog check and dismisses it. The first test pays a TV licence and
 * checks the stored transaction. The second checks each payment type's account-number rule, a
 * successful fine payment, and a refusal above the dealer's funds.
 */
package za.co.rallator.renvivo.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.DatabaseHelper;
import za.co.rallator.payments.R;
import za.co.rallator.payments.activity.EasypayPaymentsActivity;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;

/** The drawer's Easypay payments (TV licence, municipal account, traffic fine, Mukuru). */
@RunWith(RobolectricTestRunner.class)
public class EasypayPaymentTest {

    /** The drawer's Pay group and its Easypay row (a nested list: municipal account, TV licence, traffic fine, Mukuru). */
    private static final int PAY = 5;
    /**
     * Index of the Easypay row among group 5's children; that row holds a nested list whose
     * children tapNestedDrawer indexes.
     */
    private static final int EASYPAY = 1;

    @Before
    public void seed() throws Exception {
        // The reset gives each test the R500 dealer balance that the amounts below are worked
        // from.
        Standin.reset();
    }

    @Test
    public void tvLicenceFromTheDrawerIsPaidAndStored() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        PaymentSteps.tapDrawer(dashboard, PAY, -1);
        // Nested child 1 is the TV licence, as the payment-type text below confirms; the fine-type
        // spinner stays hidden for it.
        PaymentSteps.tapNestedDrawer(dashboard, PAY, EASYPAY, 1);
        PaymentSteps.Opened<EasypayPaymentsActivity> easypay = PaymentSteps.open(PaymentSteps.paymentsIntent(dashboard), EasypayPaymentsActivity.class, 420);
        EasypayPaymentsActivity screen = easypay.screen;
        assertEquals("TV Licence Payment", PaymentSteps.text(screen, R.id.tvPaymentType));
        assertEquals(View.GONE, screen.findViewById(R.id.rlFinePaymentType).getVisibility());

        // this licence owes R265 and is paid in full only: the server names the amount
        pay(screen, "9000265000001", "200", "0831112222");
        // 200 is short of the R265 owed, so the server refuses and names the full amount.
        assertEquals("Payment not processed because Full payment of R265.0 required\nPlease try again", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);
        // A refusal clears the account field, so the retry types every field again.
        assertEquals("the form is emptied", "", PaymentSteps.text(screen, R.id.edAccountNumber));
        pay(screen, "9000265000001", "265", "0831112222");
        assertEquals("Request successfully processed\nPay another?", PaymentSteps.message());
        // 500 − 265 = 235 is left to the dealer, and paymentBalance holds the 265 paid.
        assertEquals(235.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);
        assertEquals(265.0, PaymentSteps.onStandin(Flows.msisdn, "paymentBalance"), 0.001);
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);   // NO: closes the screen with the payment

        Activity shown = PaymentSteps.returnResult(easypay);
        // A single payment opens that payment's own transaction screen, where two DSTV payments
        // opened the list.
        assertEquals(IndividualTransactionActivity.class, shown.getClass());
        try (Cursor c = DatabaseHelper.instance.database.rawQuery(
                "select amount, recipient, status, offering, network_text from transactions where _id = ?",
                new String[] {String.valueOf(shown.getIntent().getLongExtra("Transaction", -9))})) {
            // The row id comes from the Transaction extra; the default −9 matches no row, so a
            // missing extra fails moveToFirst.
            assertTrue(c.moveToFirst());
            // The stored row keeps the amount, the cell number and account on two lines, offering
            // 450 and network Easypay.
            assertEquals("265.0 | 0831112222\nEasypay Account No:9000265000001 | Perform success | 450 | Easypay",
                    c.getString(0) + " | " + c.getString(1) + " | " + c.getString(2) + " | " + c.getString(3) + " | " + c.getString(4));
        }
    }

    @Test
    public void accountNumbersFollowTheirPaymentsRules() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        // The group is expanded once here; each openNested then taps a different nested child.
        PaymentSteps.tapDrawer(dashboard, PAY, -1);

        // municipal account: an Easypay number, which starts with 9
        PaymentSteps.Opened<EasypayPaymentsActivity> opened = openNested(dashboard, 0);
        EasypayPaymentsActivity screen = opened.screen;
        assertEquals("Municipal Account Payment", PaymentSteps.text(screen, R.id.tvPaymentType));
        // Each call breaks exactly one rule, so the messages show the order of the checks: account
        // present, its leading 9, amount, cell number.
        assertRefused(screen, "", "100", "0831112222", "Please enter an account number");
        assertRefused(screen, "8123456789", "100", "0831112222", "An Easypay account number must begin with a 9. Please re-enter");
        assertRefused(screen, "9123456789", "", "0831112222", "Please enter a payment amount");
        assertRefused(screen, "9123456789", "100", "083111", "Please enter a valid cell phone number");
        // With nothing paid, back leads to the dashboard.
        assertEquals("nothing paid: back to the dashboard", DashboardActivity.class, PaymentSteps.back(opened).getClass());

        // traffic fine: no account number until a fine type is picked; a fine notice number needn't start with 9
        opened = openNested(dashboard, 2);
        screen = opened.screen;
        assertEquals("Traffic Fine Payment", PaymentSteps.text(screen, R.id.tvPaymentType));
        EditText account = screen.findViewById(R.id.edAccountNumber);
        // The account field stays hidden until a fine type is picked, and Pay is refused with its
        // own message until then.
        assertEquals(View.GONE, account.getVisibility());
        assertRefused(screen, "", "100", "0831112222", "Please select a fine payment type");
        PaymentSteps.pick(screen, R.id.spnFinePaymentType, "Easypay Number");
        assertEquals(View.VISIBLE, account.getVisibility());
        // With Easypay Number picked, the leading-9 rule also applies to fines.
        assertRefused(screen, "0212345678", "100", "0831112222", "An Easypay account number must begin with a 9. Please re-enter");
        PaymentSteps.pick(screen, R.id.spnFinePaymentType, "Fine Notice Number");
        assertEquals("Fine notice number", account.getHint().toString());
        // A Fine Notice Number skips that rule, so 0212345678 is accepted, and 100 is paid out of
        // the 500.
        pay(screen, "0212345678", "100", "0831112222");
        assertEquals("Request successfully processed\nPay another?", PaymentSteps.message());
        String state = Standin.get("/standin/state?msisdn=" + Flows.msisdn);
        // The Standin record of the fine holds product 451 and account type noticeNo.
        assertTrue(state, state.contains("\"productId\":451") && state.contains("\"accountType\":\"noticeNo\""));
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);   // YES: another payment, the form is empty again
        assertEquals("", account.getText().toString());
        // After one payment, back opens that payment's transaction screen instead of the
        // dashboard.
        assertEquals(IndividualTransactionActivity.class, PaymentSteps.back(opened).getClass());

        // Mukuru: an Easypay number; a payment above the dealer's funds is refused by the server
        opened = openNested(dashboard, 3);
        screen = opened.screen;
        assertEquals("Mukuru Money Send", PaymentSteps.text(screen, R.id.tvPaymentType));
        assertRefused(screen, "7123456789", "100", "0831112222", "An Easypay account number must begin with a 9. Please re-enter");
        // 450 is refused because the fine left 500 − 100 = 400.
        pay(screen, "9123456789", "450", "0831112222");
        assertEquals("Payment not processed because Insufficient dealer funds: balance R400.00\nPlease try again", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);
        // The failed payment leaves the balance at 400.
        assertEquals(400.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);
    }

    /** Taps the drawer's Easypay child (the Pay group is expanded) and opens the payment screen it leads to. */
    private static PaymentSteps.Opened<EasypayPaymentsActivity> openNested(DashboardActivity dashboard, int nestedChild) {
        // Expects group 5 to be expanded already; tapNestedDrawer expands the nested list itself
        // when needed.
        PaymentSteps.tapNestedDrawer(dashboard, PAY, EASYPAY, nestedChild);
        return PaymentSteps.open(PaymentSteps.paymentsIntent(dashboard), EasypayPaymentsActivity.class, 420);
    }

    private static void pay(EasypayPaymentsActivity screen, String account, String amount, String cell) throws Exception {
        // All three fields are typed on every call, and an empty string is how callers leave a
        // field blank.
        PaymentSteps.type(screen, R.id.edAccountNumber, account);
        PaymentSteps.type(screen, R.id.edPaymentAmount, amount);
        PaymentSteps.type(screen, R.id.edPaymentCellNo, cell);
        PaymentSteps.click(screen, R.id.btnPay);
    }

    private static void assertRefused(EasypayPaymentsActivity screen, String account, String amount, String cell, String message) throws Exception {
        // POSITIVE dismisses the validation dialog so the next call can type into the form again.
        pay(screen, account, amount, cell);
        assertEquals(message, PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);
    }
}
