package za.co.rallator.renvivo.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.DatabaseHelper;
import za.co.rallator.payments.R;
import za.co.rallator.payments.activity.BettingActivity;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.PaymentsActivity;

/** Betting vouchers from the drawer (Hollywood Bets as a direct recharge, Betway and WSB bought here). */
@RunWith(RobolectricTestRunner.class)
public class BettingVoucherTest {

    /** The drawer's Digital Vouchers group and its Betting Vouchers row (a nested list: Hollywood Bets, Betway, WSB). */
    private static final int DIGITAL = 6;
    /**
     * Child index of the Betting Vouchers row inside the DIGITAL group; the nested index passed to
     * tapNestedDrawer then picks 0 Hollywood Bets, 1 Betway or 2 WSB.
     */
    private static final int BETTING = 0;

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void betwayVoucherIsBoughtAndStoredAndHollywoodBetsIsADirectRecharge() throws Exception {
        DashboardActivity dashboard = loginWithIdOnFile();
        // The group is tapped first with child -1, then the nested row; only after both does
        // paymentsIntent carry the chosen voucher.
        PaymentSteps.tapDrawer(dashboard, DIGITAL, -1);
        PaymentSteps.tapNestedDrawer(dashboard, DIGITAL, BETTING, 1);
        PaymentSteps.Opened<BettingActivity> betting = PaymentSteps.open(PaymentSteps.paymentsIntent(dashboard), BettingActivity.class, 440);
        BettingActivity screen = betting.screen;
        assertEquals("Betway voucher purchase", PaymentSteps.text(screen, R.id.tvHeader));

        buy(screen, "100", "0831112222");
        assertEquals("Voucher purchase SUCCESSFUL \nBuy another?", PaymentSteps.message());
        // The dealer pays the amount less its discount: 500 - (100 - 3) = 403, while the payment
        // balance records the full 100.
        assertEquals(403.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);   // R100 less the 3 % discount
        assertEquals(100.0, PaymentSteps.onStandin(Flows.msisdn, "paymentBalance"), 0.001);
        // The positive button answers "Buy another?" with NO, which ends the purchase loop so the
        // result can be returned.
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);   // NO

        // Feeding the betting screen's result back to the dashboard opens the transaction view for
        // the purchase just made.
        Activity shown = PaymentSteps.returnResult(betting);
        assertEquals(IndividualTransactionActivity.class, shown.getClass());
        // The row id comes from the shown screen's "Transaction" extra; the -9 default matches no
        // row, so a missing extra fails moveToFirst.
        try (Cursor c = DatabaseHelper.instance.database.rawQuery(
                "select amount, recipient, status, offering, network_text, ref from transactions where _id = ?",
                new String[] {String.valueOf(shown.getIntent().getLongExtra("Transaction", -9))})) {
            assertTrue(c.moveToFirst());
            assertEquals("100.0 | 0831112222 | Perform success | 2401 | Betway",
                    c.getString(0) + " | " + c.getString(1) + " | " + c.getString(2) + " | " + c.getString(3) + " | " + c.getString(4));
            assertTrue("the server's order reference", Standin.get("/standin/state?msisdn=" + Flows.msisdn)
                    .contains("\"orderReferenceId\":" + c.getString(5)));
        }

        // Hollywood Bets is sold as a direct recharge of its network
        PaymentSteps.tapDrawer(dashboard, DIGITAL, -1);
        PaymentSteps.tapNestedDrawer(dashboard, DIGITAL, BETTING, 0);
        // PaymentsActivity only routes here, starting DirectRechargeActivity rather than a voucher
        // purchase screen.
        PaymentsActivity router = Robolectric.buildActivity(PaymentsActivity.class, PaymentSteps.paymentsIntent(dashboard)).setup().get();
        Intent recharge = shadowOf(router).getNextStartedActivity();
        assertEquals(DirectRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(21, recharge.getIntExtra("networkId", -1));
    }

    @Test
    public void amountAndRecipientRulesAndARefusedPurchase() throws Exception {
        DashboardActivity dashboard = loginWithIdOnFile();
        PaymentSteps.tapDrawer(dashboard, DIGITAL, -1);
        PaymentSteps.tapNestedDrawer(dashboard, DIGITAL, BETTING, 2);
        BettingActivity screen = PaymentSteps.open(PaymentSteps.paymentsIntent(dashboard), BettingActivity.class, 440).screen;
        assertEquals("World Sports Bets voucher purchase", PaymentSteps.text(screen, R.id.tvHeader));

        // Amounts just below R10, just above R1000, and empty all get the same range message; each
        // amount is the assertion's label, so a failure names the input.
        String[][] refused = {{"9.99", "0831112222"}, {"1000.01", "0831112222"}, {"", "0831112222"}};
        for (String[] input : refused) {
            buy(screen, input[0], input[1]);
            assertEquals(input[0], "Please enter an amount between R10-1000", PaymentSteps.message());
            PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);
        }
        // The amount is valid at the lower bound, so only the recipient number can cause this
        // refusal.
        buy(screen, "10", "+2783111222");
        assertEquals("Please enter a valid cell phone number", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);

        // R1000 is allowed here; the server refuses it for the dealer's R500
        buy(screen, "1000", "0831112222");
        // The client-side range allows R1000, so the refusal comes from the server, which checks
        // it against the dealer's R500.
        assertEquals("Voucher purchase failed-\nInsufficient dealer funds: balance R500.00", PaymentSteps.message());
        // Dismissing the failure clears the form, and the balance stays at 500 because nothing was
        // charged.
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("the form is cleared", "", PaymentSteps.text(screen, R.id.rechargeAmount));
        assertEquals(500.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);
    }

    @Test
    public void aDealerWithoutAnIdOnFileIsOfferedDealerRegistration() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        PaymentSteps.tapDrawer(dashboard, DIGITAL, -1);
        PaymentSteps.tapNestedDrawer(dashboard, DIGITAL, BETTING, 1);
        Intent betway = PaymentSteps.paymentsIntent(dashboard);

        PaymentsActivity router = Robolectric.buildActivity(PaymentsActivity.class, betway).setup().get();
        Flows.idle();
        assertEquals("Please upload your ID details under the registration functionality to purchase betting vouchers - go there now?",
                PaymentSteps.message());
        // The router must not start a voucher screen while the registration question is open.
        assertEquals("no voucher screen", null, shadowOf(router).getNextStartedActivityForResult());
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);   // YES
        assertEquals(DealerRegistrationActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());

        // A new router for the same intent shows the question again; this time the NO answer
        // returns the dealer to the dashboard.
        router = Robolectric.buildActivity(PaymentsActivity.class, betway).setup().get();
        Flows.idle();
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);  // NO
        assertEquals(DashboardActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills both fields, then presses Buy; any validation or server message is read by the caller.
     */
    private static void buy(BettingActivity screen, String amount, String recipient) throws Exception {
        PaymentSteps.type(screen, R.id.rechargeAmount, amount);
        PaymentSteps.type(screen, R.id.rechargeRecipient, recipient);
        PaymentSteps.click(screen, R.id.buyVoucher);
    }

    /**
     * A new dealer whose ID document reached the stand-in (as the document upload screen sends it; that upload
     * is the documents job's) before logging in, so the dealer details the login saves have it on file.
     */
    private static DashboardActivity loginWithIdOnFile() throws Exception {
        Activity login = Flows.register();
        Matcher device = Pattern.compile("\"udid\":\"([^\"]+)\",\"token\":\"([^\"]+)\"")
                .matcher(Standin.get("/standin/state?msisdn=" + Flows.msisdn));
        assertTrue("the stand-in holds the new device", device.find());
        Standin.uploadIdDocument(device.group(1), device.group(2));
        Flows.type(login, za.co.rallator.renvivo.R.id.loginPassword1, Flows.PASSWORD);
        // The password is typed only after the upload, so the login response already reports the
        // ID on file.
        Flows.clickAndWait(login, za.co.rallator.renvivo.R.id.loginButton);
        return (DashboardActivity) Flows.next(login);
    }
}
