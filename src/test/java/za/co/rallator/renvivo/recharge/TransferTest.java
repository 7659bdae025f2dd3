/*
 * Checks the transfer flow against Standin, which is reset before each test. One test follows a
 * R50 transfer from a R500 balance through the detail screen and the balances on both sides. It
 * also checks that the transfer starts the status updater service. The others cover a recipient
 * the server refuses, a device marked inactive, and the form's validation messages in the order
 * the form checks them.
 */
package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.service.TransactionUpdaterService;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /** The seeded dealer who receives the transfers (R200). */
    private static final String OTHER_DEALER = "0837654321";

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void transferIsStoredSentAndShown() throws Exception {
        Activity dashboard = Flows.login(false);
        IndividualTransactionActivity shown = Steps.transfer(dashboard, "50", OTHER_DEALER);

        assertEquals("Transfer", shown.headerView4.getText().toString());
        assertEquals(OTHER_DEALER, shown.msisdnView.getText().toString());
        assertEquals("R50.00", shown.amountView.getText().toString());
        assertEquals("Successfully submitted", shown.statusView.getText().toString());
        // R500 less R50 gives 450 on Standin and in the app. The recipient goes from 200 to 250.
        assertEquals(450.0, Steps.balanceOnStandin(Flows.msisdn), 0.001);
        assertEquals(250.0, Steps.balanceOnStandin(OTHER_DEALER), 0.001);
        assertEquals(450.0, Steps.balanceInApp(shown.app), 0.001);
        // the transfer also starts the status updater
        Steps.startedService(TransactionUpdaterService.class);
    }

    @Test
    public void aTransferTheServerRefusesShowsItsError() throws Exception {
        // 0829999999 is not a seeded dealer. The server's refusal text appears in the extra
        // message view, and the sender's balance stays at 500.
        IndividualTransactionActivity shown = Steps.transfer(Flows.login(false), "50", "0829999999");
        assertEquals("Submission error", shown.statusView.getText().toString());
        assertEquals(View.VISIBLE, shown.additionalMessageView.getVisibility());
        assertEquals("Recipient 0829999999 is not a registered dealer", shown.additionalMessageView.getText().toString());
        assertEquals(500.0, Steps.balanceOnStandin(Flows.msisdn), 0.001);
    }

    /** A reply without a transfer receipt (here the server refusing the device) is a failure. */
    @Test
    public void anUnreadableReplyIsStoredAsASubmissionError() throws Exception {
        Activity dashboard = Flows.login(false);
        // Posting this device's udid with active false to Standin makes the server refuse the
        // device before the transfer is sent.
        Standin.post("/standin/device", "{\"udid\":\"" + ((za.co.rallator.renvivo.RenvivoApplication) dashboard.getApplication()).getUdid()
                + "\",\"active\":false}");
        IndividualTransactionActivity shown = Steps.transfer(dashboard, "50", OTHER_DEALER);
        assertEquals("Submission error", shown.statusView.getText().toString());
    }

    @Test
    public void eachInvalidEntryIsRefusedWithItsMessage() throws Exception {
        Activity form = Steps.open(Flows.login(false), R.id.renvivoTransfer);
        assertRefused(form, "Please enter an amount to recharge");
        // An amount of 4 is just below the R5 minimum, and 100001 is just above the R100000
        // maximum. Both get the same range message.
        Steps.type(form, R.id.transferAmount, "4");
        assertRefused(form, "Please enter an amount between R5 and R100000");
        Steps.type(form, R.id.transferAmount, "100001");
        assertRefused(form, "Please enter an amount between R5 and R100000");
        // 100000 is accepted as the upper bound, so the next refusal is for the recipient "0837
        // 65" alone.
        Steps.type(form, R.id.transferAmount, "100000");
        Steps.type(form, R.id.transferRecipient, "0837 65");
        assertRefused(form, "Please enter a valid cell phone number");
    }

    /**
     * Clicks submit, idles so the dialog shows, checks its message, then answers with the negative
     * button so the next entry starts with no dialog open.
     */
    private static void assertRefused(Activity form, String message) throws Exception {
        form.findViewById(R.id.transferButton).performClick();
        Flows.idle();
        assertEquals(message, Steps.alert());
        Steps.answer(DialogInterface.BUTTON_NEGATIVE);
    }
}
