/*
 * Checks that opening the DSTV payment screen starts PaymentsToolbarBalanceUpdaterService, and
 * that the toolbar balance changes only after that service runs and polls, not when a payment is
 * made. The test builds the service itself from the intent the screen started, because Robolectric
 * records a started service without running it.
 */
package za.co.rallator.renvivo.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import za.co.rallator.payments.R;
import za.co.rallator.payments.activity.DstvPaymentsActivity;
import za.co.rallator.payments.service.PaymentsToolbarBalanceUpdaterService;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.DashboardActivity;

/** The payment screen starts the balance service, whose polls of the server show in its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarBalanceTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void theOpenPaymentScreenShowsTheBalanceTheServicePolls() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) Flows.login(false);
        PaymentSteps.tapDrawer(dashboard, 5, -1);
        PaymentSteps.tapDrawer(dashboard, 5, 0);
        Intent dstv = PaymentSteps.paymentsIntent(dashboard);
        DstvPaymentsActivity screen = PaymentSteps.open(dstv, DstvPaymentsActivity.class, 400).screen;
        // Before any payment the toolbar shows R500.00.
        assertEquals("the balance the dashboard had", "R500.00", PaymentSteps.text(screen, R.id.tvBalanceText));

        Intent started = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(PaymentsToolbarBalanceUpdaterService.class.getName(), started.getComponent().getClassName());

        // a payment on this screen, then the service's first poll
        PaymentSteps.type(screen, R.id.searchText, "987654");
        PaymentSteps.click(screen, R.id.btnSearch);
        PaymentSteps.type(screen, R.id.edPaymentAmount, "120.50");
        PaymentSteps.type(screen, R.id.edPaymentCellNo, "0831112222");
        PaymentSteps.click(screen, R.id.btnPay);
        PaymentSteps.press(AlertDialog.BUTTON_NEUTRAL);
        // The 120.50 just paid is not shown yet; only a poll updates the toolbar.
        assertEquals("R500.00", PaymentSteps.text(screen, R.id.tvBalanceText));

        // create followed by startCommand, with flags 0 and start id 1, starts the polling.
        ServiceController<PaymentsToolbarBalanceUpdaterService> service =
                Robolectric.buildService(PaymentsToolbarBalanceUpdaterService.class, started).create().startCommand(0, 1);
        try {
            // 500 − 120.50 = 379.50 is expected once a poll arrives; waitFor retries the check
            // until then.
            Flows.waitFor(() -> "R379.50".equals(PaymentSteps.text(screen, R.id.tvBalanceText)), "the toolbar to show the polled balance");
            // the screen doesn't start the service again while it runs
            PaymentSteps.open(dstv, DstvPaymentsActivity.class, 400);
            // Reopening the screen while the service runs records no new service start.
            assertEquals(null, shadowOf(screen.getApplication()).getNextStartedService());
        } finally {
            // The service is destroyed in finally so polling stops even when an assertion fails.
            service.destroy();
        }
    }
}
