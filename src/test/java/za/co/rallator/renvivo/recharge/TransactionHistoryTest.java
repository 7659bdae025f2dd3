/*
 * Drives the transaction history screen with Robolectric after three transactions are made through
 * the app: a Vodacom airtime recharge that succeeds, an MTN airtime recharge that ends in "Perform
 * failure", and a transfer. The first test reads rows back through the list adapter to check their
 * status text and icons. It then clicks the failed row and follows the started intent to the
 * detail screen. The second test works through the search dialog's choices 0 to 4 (reference,
 * network, product, status and all). After each choice it compares the sorted recipients the list
 * then shows.
 */
package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.LaunchApp;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {
    /**
     * The dashboard stays open so both tests can reach the history screen from it.
     */
    private Activity dashboard;
    /**
     * Kept so the search test can copy its reference number into the search box.
     */
    private IndividualTransactionActivity airtime;
    /**
     * Kept so the row click can be matched against its transaction id.
     */
    private IndividualTransactionActivity failed;

    /** A successful Vodacom airtime recharge, an MTN one the server fails, and a transfer. */
    @Before
    public void threeTransactions() throws Exception {
        // The count of three rows and the single-recipient search results both rely on this reset
        // leaving only the transactions made below.
        Standin.reset();
        dashboard = Flows.login(false);
        airtime = Steps.recharge(dashboard, "Vodacom", "Airtime", "20", null, "0821112222");
        // 0820000999 is the recipient the server fails. Its row must later show "Perform failure"
        // and the error icon.
        failed = Steps.recharge(dashboard, "MTN", "Airtime", "30", null, "0820000999");
        Steps.transfer(dashboard, "50", "0837654321");
    }

    @Test
    public void listShowsEachWithItsStatusIconAndARowOpensIt() throws Exception {
        TransactionsActivity history = (TransactionsActivity) Steps.open(dashboard, R.id.transactions);
        ListView list = history.findViewById(R.id.listTransaction);
        assertEquals(3, list.getCount());

        // Rows are found by recipient, so the test does not depend on the order the adapter lists
        // them in.
        int failedRow = row(list, "0820000999");
        // A null convertView makes the adapter build a fresh row, so each call reads the values
        // bound for that position alone.
        View view = list.getAdapter().getView(failedRow, null, list);
        assertEquals("Perform failure", ((TextView) view.findViewById(R.id.transactionStatus)).getText().toString());
        assertEquals(R.drawable.status_error, iconOf(view, R.id.statusIcon));
        assertEquals(R.drawable.network_mtn, iconOf(view, R.id.networkIcon2));
        View airtimeView = list.getAdapter().getView(row(list, "0821112222"), null, list);
        assertEquals(R.drawable.status_successful, iconOf(airtimeView, R.id.statusIcon));
        assertEquals(R.drawable.network_vodacom, iconOf(airtimeView, R.id.networkIcon2));

        // Clicking the row must start the detail screen with the row's transaction id as the long
        // extra "Transaction". The default of -1 makes a missing extra fail the comparison.
        shadowOf(list).performItemClick(failedRow);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(failed.transactionId.longValue(), opened.getLongExtra("Transaction", -1));
        // The intent is handed to LaunchApp.follow and the result is cast to the detail screen,
        // whose MSISDN field must show the failed recipient.
        IndividualTransactionActivity shown = (IndividualTransactionActivity) LaunchApp.follow(opened);
        assertEquals("0820000999", shown.msisdnView.getText().toString());
    }

    /** The search menu item is hidden by the screen; its handler is reached as the action bar would call it. */
    @Test
    public void searchFiltersByReferenceNetworkProductStatusAndAll() throws Exception {
        TransactionsActivity history = (TransactionsActivity) Steps.open(dashboard, R.id.transactions);
        // The handler is called with this item directly, so it must already be set once the screen
        // is open.
        assertNotNull(history.searchMenuItem);

        searchBy(history, 0);
        EditText reference = history.actionBar.getCustomView().findViewById(R.id.etSearch);
        // Choice 0 puts an EditText in the action bar's custom view. Selecting the menu item
        // again, on the next line, runs the search with this text.
        reference.setText(airtime.referenceView.getText());
        history.onOptionsItemSelected(history.searchMenuItem);
        assertEquals(Collections.singletonList("0821112222"), recipients(history));

        searchBy(history, 1);
        // For the spinner choices the pick alone filters the list, with no further menu call.
        Steps.pick(spinner(history), "MTN");
        assertEquals(Collections.singletonList("0820000999"), recipients(history));

        searchBy(history, 2);
        Steps.pick(spinner(history), "Transfer");
        assertEquals(Collections.singletonList("0837654321"), recipients(history));

        searchBy(history, 3);
        Steps.pick(spinner(history), "Perform failure");
        assertEquals(Collections.singletonList("0820000999"), recipients(history));
        // "Reversed" matches none of the three transactions, so the empty-list message must become
        // visible.
        Steps.pick(spinner(history), "Reversed");
        assertEquals(View.VISIBLE, history.findViewById(R.id.noTransactionsMessage).getVisibility());

        // Choice 4 takes no input and brings all three rows back.
        searchBy(history, 4);
        assertEquals(3, recipients(history).size());
    }

    /**
     * Selecting the menu item opens the choice dialog. Idling lets it show, and idling again after
     * the click lets the action bar's custom view change before the caller looks it up.
     */
    private static void searchBy(TransactionsActivity history, int choice) {
        history.onOptionsItemSelected(history.searchMenuItem);
        Flows.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Flows.idle();
    }

    private static Spinner spinner(TransactionsActivity history) {
        return history.actionBar.getCustomView().findViewById(R.id.spinnerSearch);
    }

    /** The recipients the list shows, sorted. */
    private static List<String> recipients(TransactionsActivity history) {
        ListView list = history.findViewById(R.id.listTransaction);
        List<String> shown = new ArrayList<>();
        // A hidden list counts as showing nothing, so an empty search result compares equal to an
        // empty list, whatever the adapter still holds.
        if (list.getVisibility() != View.VISIBLE) {
            return shown;
        }
        for (int i = 0; i < list.getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) view.findViewById(R.id.textRecipient)).getText().toString());
        }
        // Sorting makes the comparison independent of adapter order, for example the three
        // recipients in the final "all" search.
        Collections.sort(shown);
        return shown;
    }

    /**
     * Returns the first position whose recipient text matches. If none matches it throws
     * AssertionError naming the recipient, so the test fails there rather than reading the wrong
     * row.
     */
    private static int row(ListView list, String recipient) {
        for (int i = 0; i < list.getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (((TextView) view.findViewById(R.id.textRecipient)).getText().toString().equals(recipient)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + recipient);
    }

    /**
     * The Robolectric shadow of the drawable records the resource id it was inflated from, so the
     * result can be compared with R.drawable constants.
     */
    private static int iconOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
