/*
 * Tests the IndividualTransactionActivity buttons: retry and expire for a transaction captured
 * while offline, and print with and without the printer option. Robolectric's ConnectivityManager
 * shadow toggles the network, and setUp saves the original network info so a test can go offline
 * after logging in and then restore it. Balances on the Standin server show whether anything was
 * actually sent. The print test rewrites the stored receipt in the database and refreshes the
 * screen, so that both receipt shapes go through the print path.
 */
package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;

@RunWith(RobolectricTestRunner.class)
public class IndividualTransactionTest {
    /**
     * The shadowed system connectivity service that the tests switch the network off and on
     * through.
     */
    private ConnectivityManager connectivity;
    /**
     * The network info that was active at setup, kept so that restoring it brings the app back
     * online.
     */
    private NetworkInfo online;

    @Before
    public void seed() throws Exception {
        Standin.reset();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = connectivity.getActiveNetworkInfo();
    }

    @Test
    public void anOfflineRechargeIsCapturedAndRetrySendsIt() throws Exception {
        Activity dashboard = Flows.login(false);
        // The network is dropped only after login, which runs online, so the recharge itself is
        // captured without being sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IndividualTransactionActivity shown = Steps.recharge(dashboard, "Electricity-Municipalities", "Electricity",
                "100", "12345678901", "0821112222");
        assertEquals("Captured", shown.statusView.getText().toString());
        assertEquals(View.VISIBLE, shown.resetButton.getVisibility());
        assertEquals(View.VISIBLE, shown.expireButton.getVisibility());
        // A captured transaction has nothing on the server to query yet, so only retry and expire
        // are offered.
        assertEquals(View.GONE, shown.queryButton.getVisibility());

        // Retrying while still offline shows the connectivity message and sends nothing, so the
        // balance stays at 500.
        Steps.click(shown, R.id.resetButton);
        assertEquals("Could not submit request. Please check your mobile data or wifi settings and then retry.",
                shown.additionalMessageView.getText().toString());
        assertEquals(500.0, Steps.balanceOnStandin(Flows.msisdn), 0.001);

        // Once online, the retry submits the transaction: 100 × 0.985 = 98.5 comes off, leaving
        // 500 − 98.5 = 401.5.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Steps.click(shown, R.id.resetButton);
        assertEquals("Successfully submitted", shown.statusView.getText().toString());
        assertEquals(View.GONE, shown.resetButton.getVisibility());
        // R100 less the municipal offering's 1.5 % discount
        assertEquals(401.5, Steps.balanceOnStandin(Flows.msisdn), 0.001);
    }

    @Test
    public void expireCancelsACapturedTransactionLocally() throws Exception {
        Activity dashboard = Flows.login(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IndividualTransactionActivity shown = Steps.recharge(dashboard, "Vodacom", "Airtime", "20", null, "0821112222");
        // The network comes back before expire, yet the balance staying at 500 shows that
        // cancelling still sent no recharge.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        shown.expireButton.performClick();
        assertEquals("Cancelled", shown.statusView.getText().toString());
        // The status must change both on screen and in the stored transaction that the repository
        // loads by id.
        assertEquals("Cancelled", shown.transactionRepository.getTransactionById(shown.transactionId).getStatus().label);
        assertEquals(View.GONE, shown.expireButton.getVisibility());
        assertEquals(View.GONE, shown.resetButton.getVisibility());
        assertEquals(View.GONE, shown.queryButton.getVisibility());
        assertEquals(500.0, Steps.balanceOnStandin(Flows.msisdn), 0.001);
    }

    /** The electricity receipt (cut at the server receipt's markers, or whole without them) is built, but no printer is paired. */
    @Test
    public void printWithoutAPairedPrinterSaysSo() throws Exception {
        // login(true) turns on the printer option that makes the print button appear; login(false)
        // leaves it hidden.
        IndividualTransactionActivity shown = Steps.recharge(Flows.login(true), "Electricity-Municipalities",
                "Electricity", "100", "12345678901", "0821112222");
        // The first query returns pending and the second returns the final state, and print is
        // offered only after that state.
        Steps.click(shown, R.id.queryButton);
        Steps.click(shown, R.id.queryButton);
        assertEquals("Perform success", shown.statusView.getText().toString());
        assertEquals(View.VISIBLE, shown.printButton.getVisibility());
        Steps.click(shown, R.id.print);
        assertEquals("Problem printing. Is Bluetooth up and is a printer paired with the device?",
                ShadowToast.getTextOfLatestToast());

        // a stored receipt without the sections the print cuts out is still built, not a crash
        android.content.ContentValues receipt = new android.content.ContentValues();
        // This receipt text has none of the section markers the print step cuts at, so it
        // exercises the whole-receipt branch.
        receipt.put("electricity_receipt", "Electricity\nToken: 1234 5678\nThank you");
        // The stored receipt is overwritten in the database directly, matched by the row's _id.
        shown.transactionRepository.dbHelper.database.update("transactions", receipt, "_id=" + shown.transactionId, null);
        // refreshDisplay reloads the transaction so that the next print uses the new receipt.
        shown.refreshDisplay();
        // Clearing the toasts makes sure the next assertion sees a toast from the second print and
        // not the first one.
        ShadowToast.reset();
        Steps.click(shown, R.id.print);
        assertEquals("Problem printing. Is Bluetooth up and is a printer paired with the device?",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePrinterOptionThereIsNoPrint() throws Exception {
        IndividualTransactionActivity shown = Steps.recharge(Flows.login(false), "Vodacom", "Airtime", "20", null,
                "0821112222");
        assertEquals(View.GONE, shown.printButton.getVisibility());
    }
}
