/*
 * Follows one dealer end to end: register from the cash-out hub, upload the ID document, capture a
 * R100 cash-out, find it in the history and cancel it. At each step the test checks both the
 * screens and the dealer's balance and cash-out record on the Standin server. The money traced
 * through the test is R500 at the start, R390 after R100 plus its R10 fee, and R500 again after
 * the cancel. The hub stays open throughout, and CashoutSteps.open starts the request and history
 * screens from it.
 */
package za.co.rallator.renvivo.cashout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutDashboardActivity;
import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;

/** A new dealer registers, cashes out, finds it in the history and cancels it. */
@RunWith(RobolectricTestRunner.class)
public class CashOutJourneyTest {

    @Before
    public void seed() throws Exception {
        // Each run starts from the server's seed state, where this dealer has a balance of R500.
        Standin.reset();
    }

    @Test
    public void aNewDealerRegistersCashesOutFindsItInTheHistoryAndCancelsIt() throws Exception {
        CashoutDashboardActivity hub = CashoutSteps.cashoutHub();
        DealerRegistrationActivity form = CashoutSteps.registeredDealer(hub);
        // The ID document has to be on file before the request screen is opened.
        CashoutSteps.idDocumentUploaded(form.app4);

        CashOutActivity request = (CashOutActivity) CashoutSteps.open(hub, R.id.cashoutRequest);
        // Before any entry the balance and the available funds both show R500, with R0 running
        // total.
        assertEquals("R500.0", request.balanceValueView.getText().toString());
        assertEquals("R0.0", request.runningTotalView.getText().toString());
        assertEquals("R500.0", request.availableFundsView.getText().toString());
        // The expected text includes the two spaces between the names exactly as the screen builds
        // it.
        assertEquals("Cashout for:\nMs NALEDI  DUBE", request.surnameField.getText().toString());
        Flows.type(request, R.id.cashoutAmount, "100");
        request.captureButton.performClick();
        Flows.idle();
        // The confirmation text must match word for word, and the neutral button is the one that
        // submits.
        CashoutSteps.press(CashoutSteps.alert("Capture cashout request for dealer: Ms NALEDI  DUBE and amount of R100?"),
                AlertDialog.BUTTON_NEUTRAL);

        CashoutIndividualTransactionActivity result = (CashoutIndividualTransactionActivity) Flows.next(request);
        String reference = result.refNumberView.getText().toString();
        // The server records the reference shown on screen with provider 1, amount 100, fee 10 and
        // status Captured; the state dump is the failure message.
        assertTrue(CashoutSteps.standinState(Flows.msisdn), CashoutSteps.standinState(Flows.msisdn)
                .contains("\"referenceNumber\":" + reference + ",\"providerId\":1,\"amount\":100.0,\"fee\":10.0,\"status\":\"Captured\""));
        assertEquals("Successfully submitted", result.statusView.getText().toString());
        // 500 − 100 − 10 = 390, so the fee is charged at capture time along with the amount.
        assertEquals(390.0, CashoutSteps.onStandin(Flows.msisdn, "balance"), 0.001);

        CashoutTransactionsActivity history = (CashoutTransactionsActivity) CashoutSteps.open(hub, R.id.cashoutHistory);
        ListView list = history.findViewById(R.id.listTransaction);
        // Scans the history for the row whose cashoutRefNo equals the new reference; row stays −1
        // if none matches.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(((Map) list.getItemAtPosition(i)).get("cashoutRefNo")).equals(reference)) {
                row = i;
            }
        }
        assertTrue("the history lists cash-out " + reference, row >= 0);
        assertEquals("Successfully submitted", ((Map) list.getItemAtPosition(row)).get("transactionStatus"));
        // Clicking the row opens its detail screen, which must show the same reference.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Flows.idle();
        CashoutIndividualTransactionActivity shown = (CashoutIndividualTransactionActivity) Flows.next(history);
        assertEquals(reference, shown.refNumberView.getText().toString());

        Flows.clickAndWait(shown, R.id.cancelCashoutButton);
        assertEquals("Cancelled", shown.statusView.getText().toString());
        assertEquals(View.GONE, shown.cancelButton.getVisibility());
        // After the cancel the balance is back to 500, so the R10 fee is refunded as well as the
        // amount.
        assertEquals(500.0, CashoutSteps.onStandin(Flows.msisdn, "balance"), 0.001);
        assertTrue(CashoutSteps.standinState(Flows.msisdn).contains("\"referenceNumber\":" + reference + ",\"providerId\":1,\"amount\":100.0,\"fee\":10.0,\"status\":\"Cancelled\""));
    }
}
