/*
 * Checks how transaction statuses move from pending to final, both through
 * TransactionUpdaterService polling and through direct queries to the Standin server. The first
 * test submits a transfer, starts the service with the intent the app used, and waits until the
 * open detail screen and the history list both show the states the service fetched; the service is
 * destroyed in a finally block. The second test submits two recharges straight to the Standin
 * server's recharge endpoint and maps the status id of each query through
 * ColourResolver.toSubmissionStatus, including a request id that was never submitted.
 */
package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.service.TransactionUpdaterService;

import api.TransactionQuery;
import app.model.SubmissionStatus;
import app.util.ColourResolver;

@RunWith(RobolectricTestRunner.class)
public class StatusUpdatesTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void theUpdaterPollsPendingTransactionsAndTheOpenScreensRefresh() throws Exception {
        Activity dashboard = Flows.login(false);
        IndividualTransactionActivity shown = Steps.transfer(dashboard, "50", "0837654321");
        assertEquals("Successfully submitted", shown.statusView.getText().toString());

        // Steps.startedService fails when the transfer started no updater, so this also checks
        // that the app started one.
        Intent started = Steps.startedService(TransactionUpdaterService.class);
        // The service is built from the app's own intent and then created and given one start
        // command.
        ServiceController<TransactionUpdaterService> updater =
                Robolectric.buildService(TransactionUpdaterService.class, started).create().startCommand(0, 1);
        // Destroying the service in finally stops the polling even when an assertion fails.
        try {
            // first poll: the stand-in still answers "pending"
            Flows.waitFor(() -> shown.statusView.getText().toString().equals("Submitted pending"), "the pending status");
            // The history is opened while the updater is still running, so it must take the next
            // update without being reopened.
            TransactionsActivity history = (TransactionsActivity) Steps.open(dashboard, R.id.transactions);
            assertEquals("Submitted pending", statusOfFirstRow(history));
            // next poll (10 s on): the final state, broadcast to both open screens
            Flows.waitFor(() -> statusOfFirstRow(history).equals("Perform success"), "the history to refresh");
            assertEquals("Perform success", shown.statusView.getText().toString());
        } finally {
            updater.destroy();
        }
    }

    /** The server's status ids (2 pending, then 3 performed or 4 failed) as the app reads them through its query client. */
    @Test
    public void theServersStatusIdsMapToTheAppsStatuses() throws Exception {
        String udid = "standin0device0000000000000001";
        String auth = "udid=" + udid + "&tokenId=standin-token-0001&providerId=1&productId=1&offeringId=101"
                + "&amount=20&isPinned=false&sendSMS=false&printReceipt=false";
        // The recharges are submitted straight to the Standin server's endpoint, without the app,
        // under request ids 501 and 502.
        Standin.get("/SmartMobiRestService/renvivo/recharge_json?" + auth + "&requestId=501&deviceId=0821112222");
        // This recipient is the one the Standin server fails.
        Standin.get("/SmartMobiRestService/renvivo/recharge_json?" + auth + "&requestId=502&deviceId=0820000999");
        TransactionQuery query = TransactionQuery.getInstance((RenvivoApplication) RuntimeEnvironment.getApplication());

        // Two queries of the same request show pending and then success, so the Standin server
        // advances the state on each query.
        assertEquals(SubmissionStatus.SUBMITTED_PENDING, status(query, "501", udid));
        assertEquals(SubmissionStatus.PERFORM_SUCCESS, status(query, "501", udid));
        assertEquals(SubmissionStatus.PERFORM_FAILURE, status(query, "502", udid));
        // A request id that was never submitted also maps to PERFORM_FAILURE.
        assertEquals(SubmissionStatus.PERFORM_FAILURE, status(query, "503", udid));
    }

    /**
     * Queries a request id through the app's query client and turns the status id of the reply
     * into the app's SubmissionStatus.
     */
    private static SubmissionStatus status(TransactionQuery query, String requestId, String udid) {
        return ColourResolver.toSubmissionStatus(query.queryTransaction(requestId, false, "0821234567", udid, false).getStatusId());
    }

    private static String statusOfFirstRow(TransactionsActivity history) {
        ListView list = history.findViewById(R.id.listTransaction);
        // Builds the first row straight from the adapter, so its text reflects the adapter's data
        // even when the ListView has not laid out any children.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.transactionStatus)).getText().toString();
    }
}
