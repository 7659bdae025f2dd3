/*
 * Checks the cash-out request screen for a registered dealer with R500 and the ID on file,
 * starting each test from the server's seed state. Amounts are first checked against the selected
 * provider's limits on the device: R20 to R3000 by default and R50 to R2500 for Instant Money. An
 * amount inside those limits can still be refused by the server when the amount plus fee exceeds
 * the balance. Offline, a confirmed request stays on the screen as a retry and reaches the server
 * only once the network is back.
 */
package za.co.rallator.renvivo.cashout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;
import za.co.rallator.renvivo.activity.RenvivoCashOutTermsAndConditionsActivity;

/**
 * Two tests share the helpers below: one on refused amounts, one on going offline and retrying.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutRequestTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    /** A registered dealer (R500, ID on file) on the cash-out request screen. */
    private static CashOutActivity requestScreen() throws Exception {
        return (CashOutActivity) CashoutSteps.open(CashoutSteps.registeredHub(), R.id.cashoutRequest);
    }

    /**
     * Types the amount, presses capture and lets the looper run, so the alert or next screen it
     * causes is ready to be checked.
     */
    private static void capture(CashOutActivity request, String amount) {
        Flows.type(request, R.id.cashoutAmount, amount);
        request.captureButton.performClick();
        Flows.idle();
    }

    @Test
    public void amountsOutsideTheProvidersLimitsOrAboveTheFundsAreRefused() throws Exception {
        CashOutActivity request = requestScreen();
        // "." is not a number and gets the same range message as an amount below the minimum.
        capture(request, ".");
        CashoutSteps.press(CashoutSteps.alert("Amount must be between R20 and R3000"), AlertDialog.BUTTON_POSITIVE);
        capture(request, "10");
        CashoutSteps.press(CashoutSteps.alert("Amount must be between R20 and R3000"), AlertDialog.BUTTON_POSITIVE);

        // Picking Instant Money changes the limits to R50–R2500, so 40 and 2600 are refused with
        // the new range.
        Flows.pick((android.widget.Spinner) request.findViewById(R.id.provider), "Instant Money");
        capture(request, "40");
        CashoutSteps.press(CashoutSteps.alert("Amount must be between R50 and R2500"), AlertDialog.BUTTON_POSITIVE);
        capture(request, "2600");
        CashoutSteps.press(CashoutSteps.alert("Amount must be between R50 and R2500"), AlertDialog.BUTTON_POSITIVE);

        // within Instant Money's limits, but R495 and its R12.50 fee are more than the R500 there is
        capture(request, "495");
        CashoutSteps.press(CashoutSteps.alert("Capture cashout request for dealer: Ms NALEDI  DUBE and amount of R495?"),
                AlertDialog.BUTTON_NEUTRAL);
        CashoutIndividualTransactionActivity result = (CashoutIndividualTransactionActivity) Flows.next(request);
        // The server's refusal reaches the result screen as a status, a visible reason and the
        // provider's name in the header.
        assertEquals("Submission error", result.statusView.getText().toString());
        assertEquals("Insufficient funds: balance R500.00", result.additionalMessageView.getText().toString());
        assertEquals(View.VISIBLE, result.additionalMessageView.getVisibility());
        assertEquals("Instant Money", result.headerView2.getText().toString());
        // The refused request leaves the balance at 500 and records no cash-out.
        assertEquals(500.0, CashoutSteps.onStandin(Flows.msisdn, "balance"), 0.001);
        assertTrue(CashoutSteps.standinState(Flows.msisdn).contains("\"cashOuts\":[]"));
    }

    @Test
    public void offlineTheRequestWaitsForRetryAndTheTermsAreAtHand() throws Exception {
        CashOutActivity request = requestScreen();
        // The terms screen opens straight from the request screen.
        request.termsButton.performClick();
        assertTrue(Flows.next(request) instanceof RenvivoCashOutTermsAndConditionsActivity);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        capture(request, "100");
        CashoutSteps.press(CashoutSteps.alert("Capture cashout request for dealer: Ms NALEDI  DUBE and amount of R100?"),
                AlertDialog.BUTTON_NEUTRAL);
        // Offline, the capture button turns into Retry with the connection message, no screen is
        // started and the server records no cash-out.
        assertEquals("Retry", request.captureButton.getText().toString());
        assertEquals("Could not submit request. Please check your mobile data or wifi settings and then retry.",
                request.errorMessageView.getText().toString());
        assertNull(shadowOf(request).getNextStartedActivity());
        assertTrue(CashoutSteps.standinState(Flows.msisdn).contains("\"cashOuts\":[]"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network restored, one click on the same button submits the request.
        Flows.clickAndWait(request, R.id.capture);
        CashoutIndividualTransactionActivity result = (CashoutIndividualTransactionActivity) Flows.next(request);
        assertEquals("Successfully submitted", result.statusView.getText().toString());
        // A reference other than "-" shows the server accepted the request and assigned one.
        assertFalse("-".equals(result.refNumberView.getText().toString()));
        // 500 − 100 − 10 = 390, the same charge as an online capture.
        assertEquals(390.0, CashoutSteps.onStandin(Flows.msisdn, "balance"), 0.001);
    }
}
