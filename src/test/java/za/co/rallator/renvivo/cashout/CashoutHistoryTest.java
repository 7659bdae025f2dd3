/*
 * Checks the cash-out history screen against three stored cash-outs built in setup: a submitted
 * R100 one, an R50 one captured while the device had no network, and a voucher cash-out written
 * straight into the app's secondary store. Setup drives the real screens through CashoutSteps,
 * keeps the R100 cash-out's reference for the search test and ends with the history screen open.
 * Both tests then read the screen's list row by row. Each row is a map, so rows are found by their
 * "DESCRIPTION" value rather than by list position.
 */
package za.co.rallator.renvivo.cashout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutDashboardActivity;
import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.dto.VodapayCashOutTransaction;

@RunWith(RobolectricTestRunner.class)
public class CashoutHistoryTest {

    /**
     * History screen opened last in setup; each test reads its list and its action bar's custom
     * view.
     */
    private CashoutTransactionsActivity history;
    /**
     * Reference number the detail screen showed for the R100 cash-out; the search test types it to
     * narrow the list to that single row.
     */
    private String reference;

    /** A registered dealer's R100 cash-out (submitted), R50 one (captured offline) and a Vodapay cash-out; the history. */
    @Before
    public void cashOuts() throws Exception {
        // Clears Standin's state so each test starts with a new dealer and no cash-outs.
        Standin.reset();
        CashoutDashboardActivity hub = CashoutSteps.registeredHub();
        CashOutActivity paid = CashoutSteps.capture(hub, "100");
        reference = ((CashoutIndividualTransactionActivity) Flows.next(paid)).refNumberView.getText().toString();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline capture.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the R50 request can't be sent, so it stays with status Captured.
        shadowOf(cm).setActiveNetworkInfo(null);
        CashoutSteps.capture(hub, "50");
        // Network restored before the history is opened, so later steps run online.
        shadowOf(cm).setActiveNetworkInfo(online);
        // a Vodapay voucher cashed out, as the payments screen stores it
        VodapayCashOutTransaction vodapay = new VodapayCashOutTransaction();
        vodapay.setVodapayCashoutTransactionId(7);
        // The amount is in cents: 50000 shows as R500.00 in the row's description.
        vodapay.setVoucherAmount(50000);
        vodapay.setVoucherCashoutDate(System.currentTimeMillis());
        vodapay.setVoucherNumber("1234567890");
        // For this kind of row the list puts the customer number in the cashoutFullName column, as
        // the first test asserts.
        vodapay.setCustomerMsisdn("0821112222");
        vodapay.setVoucherStatus("CONFIRMED");
        // Stored through the request screen's app2, so the history reads it from the same local
        // store as the other two cash-outs.
        paid.app2.getSecondaryApi().insertVodapayTransaction(vodapay);
        // Opened last so that the list already holds all three cash-outs.
        history = (CashoutTransactionsActivity) CashoutSteps.open(hub, R.id.cashoutHistory);
    }

    @Test
    public void cashOutsAndVodapayCashOutsAreListedWithTheirStatus() throws Exception {
        // Keyed by description; the three descriptions differ, so no row overwrites another.
        Map<Object, Map> rows = new HashMap<>();
        ListView list = history.findViewById(R.id.listTransaction);
        for (int i = 0; i < list.getCount(); i++) {
            Map row = (Map) list.getItemAtPosition(i);
            rows.put(row.get("DESCRIPTION"), row);
        }
        // Submitted rows show the registered dealer's title and name, upper-cased, in
        // cashoutFullName.
        assertEquals("Successfully submitted", rows.get("FNB e-wallet of R100.00").get("transactionStatus"));
        assertEquals("Ms NALEDI DUBE", rows.get("FNB e-wallet of R100.00").get("cashoutFullName"));
        assertEquals("Captured", rows.get("FNB e-wallet of R50.00").get("transactionStatus"));
        // The voucher row shows its stored status unchanged, not one of the app's own status
        // texts.
        assertEquals("CONFIRMED", rows.get("Vodapay Cash-Out of R500.00").get("transactionStatus"));
        assertEquals("0821112222", rows.get("Vodapay Cash-Out of R500.00").get("cashoutFullName"));
    }

    /** The search menu item is hidden by the screen; its handler is reached as the action bar would call it. */
    @Test
    public void searchFiltersByReferenceStatusAndAll() throws Exception {
        assertNotNull(history.searchMenuItem);
        // Choice 0 of the search dialog searches by reference: the text goes into the action bar's
        // search field, and the search item is pressed again to run it.
        searchBy(0);
        EditText field = history.actionBar.getCustomView().findViewById(R.id.etSearch);
        field.setText(reference);
        history.onOptionsItemSelected(history.searchMenuItem);
        // Only the R100 row matches its own reference.
        assertEquals(Collections.singletonList("FNB e-wallet of R100.00"), descriptions());

        // Choice 1 searches by status through a spinner; picking a value filters at once, with no
        // second press.
        searchBy(1);
        Flows.pick((Spinner) history.actionBar.getCustomView().findViewById(R.id.spinnerSearch), "Captured");
        assertEquals(Collections.singletonList("FNB e-wallet of R50.00"), descriptions());
        Flows.pick((Spinner) history.actionBar.getCustomView().findViewById(R.id.spinnerSearch), "Cancelled");
        // No row is Cancelled, so the empty-list message shows instead of rows.
        assertEquals(View.VISIBLE, history.findViewById(R.id.noTransactionsMessage).getVisibility());

        searchBy(2);
        // Choice 2 lists everything again; containsAll is used, so order and any extra rows don't
        // matter.
        assertTrue(descriptions().containsAll(List.of("FNB e-wallet of R100.00", "FNB e-wallet of R50.00", "Vodapay Cash-Out of R500.00")));
    }

    /**
     * Opens the search dialog through the menu handler and clicks the item at that position;
     * idling before and after lets the dialog appear and the choice take effect.
     */
    private void searchBy(int choice) {
        history.onOptionsItemSelected(history.searchMenuItem);
        Flows.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Flows.idle();
    }

    /** The descriptions of the rows the list shows. */
    private List<String> descriptions() {
        ListView list = history.findViewById(R.id.listTransaction);
        List<String> shown = new ArrayList<>();
        // A hidden list counts as showing nothing: the loop ends at once when the list isn't
        // visible, so callers get an empty list for an empty result.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            shown.add(String.valueOf(((Map) list.getItemAtPosition(i)).get("DESCRIPTION")));
        }
        return shown;
    }
}
