/*
 * Drives the DSTV payment screen under Robolectric, reached from the dashboard drawer through
 * PaymentsActivity, against the Standin backend whose state is read over /standin/state. Each test
 * logs in, opens the screen with PaymentSteps, types into fields and clicks buttons. It then
 * checks the alert dialogs shown, the dealer figures read back from the Standin state, and the
 * rows written to the local transactions table. The first test pays twice and follows the result
 * to the transaction list, the second checks each search type's length and value rule, and the
 * third checks refused lookups and payments and that none is stored.
 */
package za.co.rallator.renvivo.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.DatabaseHelper;
import za.co.rallator.payments.R;
import za.co.rallator.payments.activity.DstvPaymentsActivity;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;

/** DSTV subscriber lookup and payment from the drawer, stored as a transaction. */
@RunWith(RobolectricTestRunner.class)
public class DstvPaymentTest {

    /**
     * Reseeds Standin before every test so each starts from the same dealer record; the figures
     * asserted below, such as the R500 balance before any payment, depend on it.
     */
    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void drawerDstvLooksUpPaysAndStoresThePayment() throws Exception {
        // Logs in and lands on the dashboard; the cast fails if login ends on another screen.
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        // A negative child taps group 5 itself, expanding it unless it is already open. Child 0
        // then starts PaymentsActivity, whose intent paymentsIntent takes and open turns into the
        // DSTV screen started with request code 400.
        PaymentSteps.tapDrawer(dashboard, 5, -1);
        PaymentSteps.tapDrawer(dashboard, 5, 0);
        PaymentSteps.Opened<DstvPaymentsActivity> dstv = PaymentSteps.open(PaymentSteps.paymentsIntent(dashboard), DstvPaymentsActivity.class, 400);
        DstvPaymentsActivity screen = dstv.screen;

        // Customer number is the default search type, so no spinner pick is needed before this
        // lookup.
        PaymentSteps.type(screen, R.id.searchText, "123456789");
        PaymentSteps.click(screen, R.id.btnSearch);
        // A found subscriber reveals the payment panel, filled from the lookup.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlPayment).getVisibility());
        assertEquals("T Mokoena", PaymentSteps.text(screen, R.id.tvFullname));
        assertEquals("R899.00", PaymentSteps.text(screen, R.id.tvBalance));
        assertEquals("2027-01-07", PaymentSteps.text(screen, R.id.tvDueDate));

        PaymentSteps.type(screen, R.id.edPaymentAmount, "150");
        PaymentSteps.type(screen, R.id.edPaymentCellNo, "0831112222");
        PaymentSteps.click(screen, R.id.btnPay);
        assertEquals("Payment Successful\nPay another?", PaymentSteps.message());
        // The dealer's balance drops by the amount paid (500 − 150 = 350), while paymentBalance
        // counts what has been paid so far.
        assertEquals(350.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);
        assertEquals(150.0, PaymentSteps.onStandin(Flows.msisdn, "paymentBalance"), 0.001);
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);   // YES: pay another
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlSearch).getVisibility());
        PaymentSteps.type(screen, R.id.searchText, "987654");
        PaymentSteps.click(screen, R.id.btnSearch);
        PaymentSteps.type(screen, R.id.edPaymentAmount, "59.90");
        PaymentSteps.type(screen, R.id.edPaymentCellNo, "0834445555");
        PaymentSteps.click(screen, R.id.btnPay);
        assertEquals("Payment Successful\nPay another?", PaymentSteps.message());
        // paymentBalance accumulates across both payments: 150 + 59.90 = 209.9.
        assertEquals(209.9, PaymentSteps.onStandin(Flows.msisdn, "paymentBalance"), 0.001);
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);  // NO: back with both payments

        // returnResult needs the screen finished, which the NO button did; it hands the result to
        // PaymentsActivity and follows the screen that opens.
        Activity shown = PaymentSteps.returnResult(dstv);
        assertEquals("two payments: the transaction list opens", TransactionsActivity.class, shown.getClass());
        ListView list = shown.findViewById(za.co.rallator.renvivo.R.id.listTransaction);
        List<String> rows = new ArrayList<>();
        // Each adapter item is a map keyed by column name; recipient holds the cell number and the
        // account number on two lines.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            rows.add(row.get("description") + " | " + row.get("recipient") + " | " + row.get("status") + " | " + row.get("network"));
        }
        // Sorting makes the check independent of the order the list shows its rows in.
        Collections.sort(rows);
        assertEquals(List.of("DSTV payment | 0831112222\nDSTV Account No:123456789 | Perform success | DSTV",
                "DSTV payment | 0834445555\nDSTV Account No:987654 | Perform success | DSTV"), rows);
        // Returns one value for all stored transactions that have a status, each as amount,
        // offering and reference, joined with ", " so it can be split back apart below.
        try (Cursor c = DatabaseHelper.instance.database.rawQuery(
                "select group_concat(amount || ' ' || offering || ' ' || ref, ', ') from transactions where status is not null", null)) {
            c.moveToFirst();
            String state = Standin.get("/standin/state?msisdn=" + Flows.msisdn);
            for (String stored : c.getString(0).split(", ")) {
                // Each stored amount is one of the two paid, with offering 298 and a reference of
                // DSTV followed by digits.
                assertTrue(stored, stored.matches("(150\\.0|59\\.9) 298 DSTV[0-9]+"));
                // The third space-separated field is the reference, which must also appear as
                // renvivoReference in the Standin state, so the local row and the server's record
                // agree.
                assertTrue("the server's reference " + stored, state.contains("\"renvivoReference\":\"" + stored.split(" ")[2] + "\""));
            }
        }
    }

    @Test
    public void eachSearchTypeKeepsItsLengthRule() throws Exception {
        // One intent serves all three sections: each open builds a new PaymentsActivity and DSTV
        // screen from it.
        android.content.Intent pay = payDstv();

        // Customer number: at most 9 digits, and a number above 0
        DstvPaymentsActivity screen = PaymentSteps.open(pay, DstvPaymentsActivity.class, 400).screen;
        // This refusal is about the value, not the length: a single 0 fits in nine digits but is
        // not above 0.
        assertSearchRefused(screen, "0", "0", "Customer number must be greater than 0");
        assertSearchFinds(screen, "1234567890", "123456789", "T Mokoena");

        // Smart card: 10 or 11 digits; an 11-digit number is looked up by its first 10
        screen = PaymentSteps.open(pay, DstvPaymentsActivity.class, 400).screen;
        // A new screen was opened for this section because the previous find left the payment
        // panel showing; picking the type also changes the search field's hint.
        PaymentSteps.pick(screen, R.id.spnSearchType, "Smart Card Number");
        assertEquals("Smart Card Number", ((android.widget.EditText) screen.findViewById(R.id.searchText)).getHint().toString());
        // Nine digits fit in the field but fall short of the 10-digit minimum.
        assertSearchRefused(screen, "419876543", "419876543", "Smart Card Number must be 10-11 digits long");
        // The field cuts the twelve typed digits to 11, the most a smart card number may have, and
        // that number is found.
        assertSearchFinds(screen, "412345678901", "41234567890", "T Mokoena");

        // SA ID number: exactly 13 digits
        screen = PaymentSteps.open(pay, DstvPaymentsActivity.class, 400).screen;
        PaymentSteps.pick(screen, R.id.spnSearchType, "SA ID Number");
        // Twelve digits are refused; in the next call fourteen are typed, the field keeps
        // thirteen, and that ID is found.
        assertSearchRefused(screen, "850505580008", "850505580008", "SA ID Number must be 13 digits long");
        assertSearchFinds(screen, "85050558000801", "8505055800080", "P Naidoo");
        // This subscriber has no due date, so the due-date view is hidden.
        assertEquals("no due date on record", View.GONE, screen.findViewById(R.id.tvDueDate).getVisibility());
    }

    @Test
    public void refusedLookupsAndPaymentsAreShownAndNothingIsStored() throws Exception {
        // The handle is kept because back() at the end needs the router and request it holds.
        PaymentSteps.Opened<DstvPaymentsActivity> dstv = PaymentSteps.open(payDstv(), DstvPaymentsActivity.class, 400);
        DstvPaymentsActivity screen = dstv.screen;

        PaymentSteps.type(screen, R.id.searchText, "111");
        PaymentSteps.click(screen, R.id.btnSearch);
        // For an unknown identifier, DSTV's own reason is appended after the app's message.
        assertEquals("Subscriber detail could not be found for identifier: 111\nResponse from DSTV: "
                + "Invalid Customer No./REF ID/ Smartcard No. Please enter Valid Customer Identifier", PaymentSteps.message());
        // NEGATIVE closes the dialog, and the search stays on screen for the next lookup.
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);

        // Box Office is only for subscribers who have it
        PaymentSteps.pick(screen, R.id.spnPaymentType, "Box Office Payment");
        // 987654 was found for a normal payment in the first test, yet with Box Office chosen the
        // lookup is refused for it.
        PaymentSteps.type(screen, R.id.searchText, "987654");
        PaymentSteps.click(screen, R.id.btnSearch);
        assertEquals("Subscriber detail could not be found for identifier: 987654\nResponse from DSTV: "
                + "Invalid Account Type or Account does not exist for the Customer", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);

        PaymentSteps.type(screen, R.id.searchText, "123456789");
        PaymentSteps.click(screen, R.id.btnSearch);
        // The payment panel carries the payment type picked before the search.
        assertEquals("Box Office Payment", PaymentSteps.text(screen, R.id.tvPaymentType));
        PaymentSteps.type(screen, R.id.edPaymentCellNo, "0831112222");
        PaymentSteps.click(screen, R.id.btnPay);
        // The amount is checked first: the cell number typed above is valid, so the blank amount
        // is what gets refused.
        assertEquals("Please enter a payment amount", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);
        PaymentSteps.type(screen, R.id.edPaymentAmount, "50");
        // Five digits are refused as a cell number, while ten, as in 0831112222, pass.
        PaymentSteps.type(screen, R.id.edPaymentCellNo, "08311");
        PaymentSteps.click(screen, R.id.btnPay);
        assertEquals("Please enter a valid cell phone number", PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);

        // more than the dealer's R500
        PaymentSteps.type(screen, R.id.edPaymentAmount, "600");
        PaymentSteps.type(screen, R.id.edPaymentCellNo, "0831112222");
        PaymentSteps.click(screen, R.id.btnPay);
        // 600 is above the R500 balance, so the server refuses, and its reason is shown after the
        // app's prefix.
        assertEquals("Payment not processed because Insufficient dealer funds: balance R500.00\nPlease try again", PaymentSteps.message());
        // Closing the failure dialog returns the screen to the search panel.
        PaymentSteps.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("the screen is back at the search", View.VISIBLE, screen.findViewById(R.id.rlSearch).getVisibility());
        // The Standin state holds the TVOD account type from the Box Office lookup even though the
        // payment failed, and the balance stays at 500.
        assertTrue(Standin.get("/standin/state?msisdn=" + Flows.msisdn).contains("\"accountType\":\"TVOD\""));
        assertEquals(500.0, PaymentSteps.onStandin(Flows.msisdn, "balance"), 0.001);

        // With no payment made, the back key's result sends PaymentsActivity to the dashboard.
        Activity shown = PaymentSteps.back(dstv);
        assertEquals("nothing paid: back to the dashboard", DashboardActivity.class, shown.getClass());
        // Offering 298 is the one the first test's DSTV rows carry; no such row was stored here.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.instance.database, "transactions", "offering = 298"));
    }

    /** Logged in; the intent the drawer's Pay → DSTV row sends. */
    private static android.content.Intent payDstv() throws Exception {
        // Same login and drawer taps as the first test, but it returns the PaymentsActivity intent
        // instead of an opened screen, so callers can open it more than once.
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        PaymentSteps.tapDrawer(dashboard, 5, -1);
        PaymentSteps.tapDrawer(dashboard, 5, 0);
        return PaymentSteps.paymentsIntent(dashboard);
    }

    /**
     * Types the value, checks what the field kept after its length limit, searches, expects the
     * refusal message and dismisses it with POSITIVE so the search can be retried.
     */
    private static void assertSearchRefused(DstvPaymentsActivity screen, String typed, String kept, String message) throws Exception {
        PaymentSteps.type(screen, R.id.searchText, typed);
        assertEquals(kept, PaymentSteps.text(screen, R.id.searchText));
        PaymentSteps.click(screen, R.id.btnSearch);
        assertEquals(message, PaymentSteps.message());
        PaymentSteps.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Types the number (the field keeps at most the type's length), searches, and checks the subscriber found; back to the search. */
    private static void assertSearchFinds(DstvPaymentsActivity screen, String typed, String kept, String name) throws Exception {
        PaymentSteps.type(screen, R.id.searchText, typed);
        assertEquals(kept, PaymentSteps.text(screen, R.id.searchText));
        PaymentSteps.click(screen, R.id.btnSearch);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlPayment).getVisibility());
        assertEquals(name, PaymentSteps.text(screen, R.id.tvFullname));
        // The found subscriber's identifier is shown exactly as the field kept it, e.g.
        // 41234567890 for a smart card.
        assertEquals(kept, PaymentSteps.text(screen, R.id.tvCustomerIdentifier));
    }
}
