/*
 * Exercises the Quick Print screen's twelve hot keys in two ways. The first test logs in with the
 * paired printer and flings the grid into network mode. It then buys Vodacom's second key and
 * checks the Standin's single recharge against the printed bytes and against the app's vouchers
 * table. The second test uses the Eskom key and fills in the meter and amount the dialog asks for.
 * It checks the recorded sale and that the screen it opens carries that sale's request id. The
 * helpers read button labels and build a swipe whose points miss every button, so the grid handles
 * the gesture itself.
 */
package za.co.rallator.renvivo.vouchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.QuickPrintActivity;

/** Quick Print: the hot key grid, the fling to network mode, a voucher bought and printed, electricity. */
@RunWith(RobolectricTestRunner.class)
public class QuickPrintTest {
    /**
     * Resets the Standin before each test and closes the printer tap afterwards.
     */
    @Rule
    public final VoucherScreens.Session session = new VoucherScreens.Session();

    /** Twelve hot keys; a fling shows the networks; Vodacom's R29 key buys one voucher and prints it. */
    @Test
    public void quickPrintBuysOneVoucherAndPrintsIt() throws Exception {
        Activity dashboard = session.loginWithPrinter();
        QuickPrintActivity quickPrint = (QuickPrintActivity) VoucherScreens.open(dashboard, R.id.quickPrint);
        // The labels are read in hotkey1 to hotkey12 order, so the expected list also fixes each
        // key's position.
        assertEquals(Arrays.asList("VOD 12", "VOD 29", "VOD 55", "MTN 15", "MTN 30", "Cell C 10", "Cell C 25",
                "Virgin 10", "10", "20", "Eskom", "Municipalities"), hotKeys(quickPrint));

        fling(quickPrint.findViewById(R.id.shortcutlayout));
        // The first network key shows Vodacom's keys, as the next assertion checks.
        quickPrint.findViewById(R.id.hotkeyNetwork1).performClick();
        Flows.idle();
        ViewGroup vodacom = quickPrint.findViewById(R.id.shortcutsummarydetail);
        assertEquals(Arrays.asList("VOD 12", "VOD 29", "VOD 55"), texts(vodacom));
        // Child 1 is "VOD 29", which must be sold as offering 103.
        vodacom.getChildAt(1).performClick();
        Flows.waitFor(() -> !quickPrint.progressDialog.isShowing(), "the quick print");

        List<JSONObject> sold = VoucherScreens.recharges();
        assertEquals(1, sold.size());
        assertEquals(103, sold.get(0).getInt("offeringId"));
        String pin = sold.get(0).getString("pin");
        String printed = session.printed();
        assertTrue(printed, printed.contains("Pin: " + pin));
        // The voucher row reads "pin true 0": the voucher is stored as printed, with no reprints.
        assertEquals(Arrays.asList(pin + " true 0"), VoucherScreens.vouchers(quickPrint));
        assertEquals(QuickPrintActivity.class.getName(),
                shadowOf(quickPrint).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Eskom key asks for the meter and the amount, buys that electricity and opens its transaction. */
    @Test
    public void quickPrintElectricityAsksMeterAndAmount() throws Exception {
        Activity dashboard = Flows.login(true);
        QuickPrintActivity quickPrint = (QuickPrintActivity) VoucherScreens.open(dashboard, R.id.quickPrint);
        // hotkey11 is the "Eskom" key in the label list checked by the other test.
        quickPrint.findViewById(R.id.hotkey11).performClick();
        Flows.idle();
        AlertDialog askMeter = VoucherScreens.shownAlert();
        // The dialog's custom view holds the meter field first and the amount field second.
        LinearLayout fields = (LinearLayout) shadowOf(askMeter).getView();
        ((EditText) fields.getChildAt(0)).setText("12345678901");
        ((EditText) fields.getChildAt(1)).setText("50");
        VoucherScreens.press(askMeter, AlertDialog.BUTTON_POSITIVE);
        Flows.waitFor(() -> !quickPrint.progressDialog.isShowing(), "the electricity purchase");

        JSONObject sale = VoucherScreens.recharges().get(0);
        assertEquals(801, sale.getInt("offeringId"));
        assertEquals("12345678901", sale.getString("recipient"));
        assertEquals(50.0, sale.getDouble("amount"), 0.001);
        // Code 0 marks a successful sale, the same test that pinsSold applies.
        assertEquals(0, sale.getInt("code"));
        Intent opened = shadowOf(quickPrint).getNextStartedActivity();
        assertEquals(IndividualTransactionActivity.class.getName(), opened.getComponent().getClassName());
        // The "Transaction" extra must equal the sale's requestId. -1 is returned when the extra
        // is missing.
        assertEquals(sale.getLong("requestId"), opened.getLongExtra("Transaction", -1));
    }

    private static List<String> hotKeys(QuickPrintActivity quickPrint) {
        List<String> texts = new ArrayList<>();
        int[] ids = {R.id.hotkey1, R.id.hotkey2, R.id.hotkey3, R.id.hotkey4, R.id.hotkey5, R.id.hotkey6,
                R.id.hotkey7, R.id.hotkey8, R.id.hotkey9, R.id.hotkey10, R.id.hotkey11, R.id.hotkey12};
        for (int id : ids) {
            texts.add(((Button) quickPrint.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Every child must be a Button. Any other view type makes the cast fail.
     */
    private static List<String> texts(ViewGroup buttons) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            texts.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** A quick right-to-left swipe across the grid, started between its buttons. */
    private static void fling(View grid) {
        // Idling first lets the grid lay out. Without that its height is 0, gapRow scans nothing
        // and the test fails.
        Flows.idle();
        float y = gapRow((ViewGroup) grid);
        long t = SystemClock.uptimeMillis();
        // The swipe runs from x 400 through 300 to 100 in 20 ms, moving 300 pixels leftward along
        // one height.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        Flows.idle();
    }

    /** A height at which the swipe's points touch none of the grid's buttons. */
    private static float gapRow(ViewGroup grid) {
        // Heights are tried from the top down, and the first clear one is used.
        for (int y = 0; y < grid.getHeight(); y++) {
            boolean clear = true;
            for (int i = 0; i < grid.getChildCount() && clear; i++) {
                View child = grid.getChildAt(i);
                Rect r = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                // Rect.contains excludes the right and bottom edges. A key spanning 0 to 100
                // therefore leaves y 100 clear.
                clear = !(r.contains(400, y) || r.contains(300, y) || r.contains(100, y));
            }
            if (clear) {
                return y;
            }
        }
        // The error message gives the grid's size, to show whether layout had happened.
        throw new AssertionError("no gap between the hot keys (grid " + grid.getWidth() + "x" + grid.getHeight() + ")");
    }
}
