/*
 * Drives single cash-outs through the detail screen's action buttons and checks both the status
 * shown and what Standin recorded. One test captures two cash-outs offline, then expires one and
 * retries the other once online. The other test submits one cash-out and queries it twice until it
 * is paid. The buttons helper reduces the four action buttons to their visible captions in a fixed
 * order, so each state is asserted as one string.
 */
package za.co.rallator.renvivo.cashout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutDashboardActivity;
import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;

@RunWith(RobolectricTestRunner.class)
public class CashoutIndividualTransactionTest {

    @Before
    public void seed() throws Exception {
        // Resets Standin before every test so that dealer and cash-out state don't carry over
        // between tests.
        Standin.reset();
    }

    /** Which of Retry, Cancel, Query and Expire the screen shows, e.g. "Retry Expire". */
    private static String buttons(CashoutIndividualTransactionActivity shown) {
        StringBuilder b = new StringBuilder();
        // The order is fixed, so the expected string depends only on which buttons are visible.
        for (View v : new View[] {shown.resetButton, shown.cancelButton, shown.queryButton, shown.expireButton}) {
            if (v.getVisibility() == View.VISIBLE) {
                // A space goes only between captions, so one visible button gives just its caption
                // and none gives an empty string.
                b.append(b.length() == 0 ? "" : " ").append(((android.widget.Button) v).getText());
            }
        }
        return b.toString();
    }

    @Test
    public void aCapturedCashOutIsExpiredOrRetried() throws Exception {
        CashoutDashboardActivity hub = CashoutSteps.registeredHub();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Both captures run offline, so each request screen's button reads Retry and both
        // cash-outs stay Captured.
        shadowOf(cm).setActiveNetworkInfo(null);
        CashOutActivity first = CashoutSteps.capture(hub, "100");
        CashOutActivity second = CashoutSteps.capture(hub, "50");
        assertEquals("Retry", first.captureButton.getText().toString());
        assertEquals("Retry", second.captureButton.getText().toString());
        // Back online before the detail screens open, so the retry can reach Standin.
        shadowOf(cm).setActiveNetworkInfo(online);

        CashoutIndividualTransactionActivity expired = CashoutSteps.openFromHistory(hub, "FNB e-wallet of R100.00");
        assertEquals("Captured", expired.statusView.getText().toString());
        assertEquals("Retry Expire", buttons(expired));
        // Expiring a captured cash-out leaves no action, so the button string becomes empty.
        expired.expireButton.performClick();
        assertEquals("Expired", expired.statusView.getText().toString());
        assertEquals("", buttons(expired));

        CashoutIndividualTransactionActivity retried = CashoutSteps.openFromHistory(hub, "FNB e-wallet of R50.00");
        // Retry waits for its task; the cash-out is then submitted and offers Cancel and Query.
        Flows.clickAndWait(retried, R.id.resetButton);
        assertEquals("Successfully submitted", retried.statusView.getText().toString());
        assertEquals("Cancel Query", buttons(retried));
        String state = CashoutSteps.standinState(Flows.msisdn);
        // The sent record must carry the retried reference, providerId 1 and the R50 amount; the
        // expired R100 cash-out must never have been sent.
        assertTrue(state, state.contains("\"referenceNumber\":" + retried.refNumberView.getText() + ",\"providerId\":1,\"amount\":50.0"));
        assertTrue(state, !state.contains("\"amount\":100.0"));
    }

    @Test
    public void aSubmittedCashOutIsQueriedUntilItIsPaid() throws Exception {
        CashOutActivity request = CashoutSteps.capture(CashoutSteps.registeredHub(), "100");
        // A capture made online goes straight to the detail screen with its status submitted.
        CashoutIndividualTransactionActivity shown = (CashoutIndividualTransactionActivity) Flows.next(request);
        assertEquals("Cancel Query", buttons(shown));

        // the stand-in pays a cash-out out at its second status query
        Flows.clickAndWait(shown, R.id.queryButton);
        assertEquals("Successfully submitted", shown.statusView.getText().toString());
        // After the second query the status is Perform success, no actions are left and the fee
        // shows as R10.00.
        Flows.clickAndWait(shown, R.id.queryButton);
        assertEquals("Perform success", shown.statusView.getText().toString());
        assertEquals("", buttons(shown));
        assertEquals("R10.00", shown.feeView.getText().toString());
        // Standin's record must agree with the final status on screen.
        assertTrue(CashoutSteps.standinState(Flows.msisdn).contains("\"status\":\"Perform success\""));
    }
}
