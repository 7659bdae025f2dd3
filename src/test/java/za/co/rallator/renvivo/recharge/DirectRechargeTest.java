/*
 * Drives the Direct Recharge screen end to end under Robolectric against the Standin server, which
 * is reset before each test. Each test logs in, fills the form through the Steps helpers (spinner
 * picks, typed fields, a contact pick), confirms the dialog and follows the
 * IndividualTransactionActivity that opens. The assertions then compare that screen's fields with
 * the state the Standin server recorded and with the dealer balance, both on the server and in the
 * app's own database. The validation test works the other way: each bad entry must raise its own
 * alert, and the transactions table must keep its row count.
 */
package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;

@RunWith(RobolectricTestRunner.class)
public class DirectRechargeTest {

    @Before
    public void seed() throws Exception {
        // Each test expects the fresh Standin state, such as the R500 opening balance that the
        // balance checks subtract from.
        Standin.reset();
    }

    @Test
    public void airtimeForAContactIsSentStoredAndShown() throws Exception {
        // Steps.open clicks the dashboard button, lets the main looper idle and returns the screen
        // that click started.
        DirectRechargeActivity form = (DirectRechargeActivity) Steps.open(Flows.login(false), R.id.directRecharge);
        Steps.pick(form.networkSpinner, "Vodacom");
        Steps.pick(form.rechargeTypeSpinner, "Airtime");
        Steps.type(form, R.id.rechargeAmount, "20");
        // The fake contacts provider must be registered before the contact list queries it, or
        // pickContact finds no rows.
        Steps.addressBook();
        Steps.pickContact(form, "adam");
        // The picked contact's number is copied into the recipient field exactly as the address
        // book stores it, with the +27 prefix.
        assertEquals("+27821112222", form.recipientInput.getText().toString());

        form.rechargeButton.performClick();
        // The recharge runs only after this confirmation, and answer() waits for any progress
        // dialog the task shows to close.
        assertEquals("Are you sure you want to continue with this recharge?", Steps.alert());
        Steps.answer(DialogInterface.BUTTON_POSITIVE);

        IndividualTransactionActivity shown = (IndividualTransactionActivity) Flows.next(form);
        assertEquals("Successfully submitted", shown.statusView.getText().toString());
        // The transaction screen shows the recipient in local form, with the +27 of the contact's
        // number replaced by a leading 0.
        assertEquals("0821112222", shown.msisdnView.getText().toString());
        assertEquals("R20.00", shown.amountView.getText().toString());
        // R20 less Vodacom airtime's 5 % discount, from the new dealer's R500
        assertEquals(481.0, Steps.balanceOnStandin(Flows.msisdn), 0.001);
        // The arithmetic is 20 × 0.95 = 19 and 500 − 19 = 481, and the app's stored balance must
        // match the server's.
        assertEquals(481.0, Steps.balanceInApp(shown.app), 0.001);
        // Selecting the drawer's first row and idling makes its balance button render; its text
        // formats the same 481 without padding it to two decimals.
        form.drawerList.setSelection(0);
        Flows.idle();
        assertEquals("Balance: R481.0", ((Button) form.drawerList.getChildAt(0).findViewById(R.id.btnBalance)).getText().toString());
        // The Standin state for the dealer must contain the recipient, so the recharge reached the
        // server and was not only stored locally.
        assertTrue(Standin.get("/standin/state?msisdn=" + Flows.msisdn).contains("0821112222"));
    }

    @Test
    public void electricityTokenShowsOnceTheServerHasIt() throws Exception {
        // A null meter is left out for airtime, but electricity needs the meter number and also
        // shows it on the transaction screen.
        IndividualTransactionActivity shown = Steps.recharge(Flows.login(false), "Electricity-Municipalities", "Electricity",
                "100", "12345678901", "0821112222");
        assertEquals("Electricity Recharge", shown.headerView4.getText().toString());
        assertEquals("12345678901", shown.deviceNoView.getText().toString());
        assertEquals("0821112222", shown.msisdnView.getText().toString());
        assertEquals("Successfully submitted", shown.statusView.getText().toString());

        // the stand-in answers "pending" to the first query, then the final state with the token
        Steps.click(shown, R.id.queryButton);
        assertEquals("Submitted pending", shown.statusView.getText().toString());
        Steps.click(shown, R.id.queryButton);
        assertEquals("Perform success", shown.statusView.getText().toString());
        // With (?s) the dot also matches newlines, so the whole state reduces to the digits after
        // "pin". If no pin is present, replaceAll returns the state unchanged and the next
        // assertion fails.
        String token = Standin.get("/standin/state?msisdn=" + Flows.msisdn).replaceAll("(?s).*\"pin\":\"([0-9]+)\".*", "$1");
        assertEquals("Pin: " + token, shown.electricityPinsView.getText().toString());
        // The cost of R98.50 is 100 × 0.985, the R100 less the 1.5 % municipal discount.
        assertEquals("R98.50", shown.costView.getText().toString());
        // The query button hides once the final state has arrived, so no further polling is
        // offered.
        assertEquals(View.GONE, shown.queryButton.getVisibility());
    }

    @Test
    public void aRechargeTheServerFailsShowsItsError() throws Exception {
        IndividualTransactionActivity shown = Steps.recharge(Flows.login(false), "Vodacom", "Airtime", "20", null,
                "0820000999");
        assertEquals("Perform failure", shown.statusView.getText().toString());
        assertEquals(View.VISIBLE, shown.additionalMessageView.getVisibility());
        assertEquals("Network supplier unavailable, recharge not performed", shown.additionalMessageView.getText().toString());
        // A failed recharge leaves the dealer's R500 untouched.
        assertEquals(500.0, Steps.balanceOnStandin(Flows.msisdn), 0.001);
    }

    /** A reply without a recharge receipt (here the server refusing the device) is a failure, not a success. */
    @Test
    public void anUnreadableReplyIsStoredAsASubmissionError() throws Exception {
        android.app.Activity dashboard = Flows.login(false);
        za.co.rallator.renvivo.RenvivoApplication app = (za.co.rallator.renvivo.RenvivoApplication) dashboard.getApplication();
        // Marking this device's udid inactive on the Standin server makes it refuse the later
        // recharge.
        Standin.post("/standin/device", "{\"udid\":\"" + app.getUdid() + "\",\"active\":false}");
        IndividualTransactionActivity shown = Steps.recharge(dashboard, "Vodacom", "Airtime", "20", null, "0821112222");
        assertEquals("Submission error", shown.statusView.getText().toString());
    }

    @Test
    public void eachInvalidEntryIsRefusedWithItsMessage() throws Exception {
        DirectRechargeActivity form = (DirectRechargeActivity) Steps.open(Flows.login(false), R.id.directRecharge);
        // The row count taken before any attempt lets the last assertion prove that no refused
        // entry stored a transaction.
        int stored = count(form, "select count(*) from transactions");
        Steps.pick(form.networkSpinner, "Vodacom");
        Steps.pick(form.rechargeTypeSpinner, "Airtime");
        assertRefused(form, "Please enter an amount to recharge");
        Steps.type(form, R.id.rechargeAmount, "2");
        // "2" is below the R5 lower bound that applies to airtime.
        assertRefused(form, "Please enter an amount between R5 - R1000");
        Steps.type(form, R.id.rechargeAmount, "20.555");
        // An amount with three decimal places is refused as non-numerical rather than being
        // rounded.
        assertRefused(form, "Please enter a numerical amount to recharge");
        Steps.type(form, R.id.rechargeAmount, "20");
        Steps.type(form, R.id.rechargeRecipient, "08211");
        // A five-digit number is refused as a cell phone number.
        assertRefused(form, "Please enter a valid cell phone number");

        // The LTE Data type adds a coverage confirmation; the test never gives it, so even a valid
        // recipient is refused.
        Steps.pick(form.rechargeTypeSpinner, "LTE Data");
        Steps.type(form, R.id.rechargeRecipient, "0821112222");
        assertRefused(form, "Please confirm LTE coverage to continue with the recharge");

        // Electricity brings its own range of R20 to R3000, so the R10 entered next fails where
        // R10 would pass for airtime.
        Steps.pick(form.networkSpinner, "Electricity-Municipalities");
        Steps.type(form, R.id.rechargeAmount, "10");
        assertRefused(form, "Please enter an amount between R20 - R3000");
        Steps.type(form, R.id.rechargeAmount, "100");
        // The meter field is visible for electricity, and leaving it empty is the last refusal.
        assertEquals(View.VISIBLE, form.meterNumberInput.getVisibility());
        assertRefused(form, "Please enter the meter number you wish to recharge");

        assertEquals(stored, count(form, "select count(*) from transactions"));
    }

    /**
     * Clicks Recharge and expects the given alert. alert() returns null when no dialog is showing,
     * so a missing alert fails the comparison. The negative answer dismisses the dialog so that
     * the next attempt starts clean.
     */
    private static void assertRefused(DirectRechargeActivity form, String message) throws Exception {
        form.rechargeButton.performClick();
        Flows.idle();
        assertEquals(message, Steps.alert());
        Steps.answer(DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Runs a single-value query on the database of the app's secondary API; the try-with-resources
     * closes the cursor. A count(*) query always yields one row, so moveToFirst needs no check.
     */
    private static int count(DirectRechargeActivity form, String sql) {
        try (android.database.Cursor c = form.app.getSecondaryApi().dbHelper.database.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
