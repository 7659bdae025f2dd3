package za.co.rallator.renvivo.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.LaunchApp;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.PaymentsActivity;

/** Steps the payment tests share: the drawer's payment rows, the router screen and its payment screen, dialogs. */
final class PaymentSteps {
    private PaymentSteps() {
    }

    /** PaymentsActivity built from the intent, and the payment screen it started for a result. */
    static final class Opened<T extends Activity> {
        final PaymentsActivity router;
        final ShadowActivity.IntentForResult request;
        final T screen;

        Opened(PaymentsActivity router, ShadowActivity.IntentForResult request, T screen) {
            this.router = router;
            this.request = request;
            this.screen = screen;
        }
    }

    /** Taps a drawer row as a finger would: a group (child < 0; left as it is when already expanded), or a child of an expanded group. */
    static void tapDrawer(BaseActivity screen, int group, int child) {
        ExpandableListView list = screen.drawerList;
        if (child < 0 && list.isGroupExpanded(group)) {
            return;   // already open: a tap would fold it
        }
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        tapRow(list, list.getFlatListPosition(packed));
    }

    /** Expands the nested list shown as a drawer child row and taps its child. */
    static void tapNestedDrawer(BaseActivity screen, int group, int child, int nestedChild) {
        ExpandableListView list = screen.drawerList;
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(position);
        Flows.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("the drawer row is a nested list", row instanceof ExpandableListView);
        ExpandableListView nested = (ExpandableListView) row;
        if (!nested.isGroupExpanded(0)) {
            tapRow(nested, 0);
        }
        tapRow(nested, nested.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, nestedChild)));
    }

    private static void tapRow(ExpandableListView list, int position) {
        list.setSelection(position);
        Flows.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("the list shows row " + position, row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Flows.idle();
    }

    /** The PaymentsActivity intent the screen started last. */
    static Intent paymentsIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(PaymentsActivity.class.getName(), intent.getComponent().getClassName());
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // the same start, in the list of starts for a result (request code -1)
        }
        return intent;
    }

    /** Builds PaymentsActivity from the intent and the payment screen it starts for a result. */
    static <T extends Activity> Opened<T> open(Intent paymentsIntent, Class<T> type, int requestCode) {
        PaymentsActivity router = Robolectric.buildActivity(PaymentsActivity.class, paymentsIntent).setup().get();
        Flows.idle();
        ShadowActivity.IntentForResult request = shadowOf(router).getNextStartedActivityForResult();
        assertNotNull("PaymentsActivity started a payment screen", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        shadowOf(router).getNextStartedActivity();   // the same start, in the plain list
        T screen = Robolectric.buildActivity(type, request.intent).setup().get();
        Flows.idle();
        return new Opened<>(router, request, screen);
    }

    /** The back key on the payment screen; its result goes to PaymentsActivity, and the screen that opens is followed. */
    static Activity back(Opened<?> opened) throws Exception {
        opened.screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Flows.idle();
        return returnResult(opened);
    }

    /** Hands the finished payment screen's result to PaymentsActivity and follows the screen it opens. */
    static Activity returnResult(Opened<?> opened) throws Exception {
        assertTrue("the payment screen finished", opened.screen.isFinishing());
        ShadowActivity shadow = shadowOf(opened.screen);
        shadowOf(opened.router).receiveResult(opened.request.intent, shadow.getResultCode(), shadow.getResultIntent());
        Flows.idle();
        Intent next = shadowOf(opened.router).getNextStartedActivity();
        assertNotNull("PaymentsActivity opened a screen", next);
        return LaunchApp.follow(next);
    }

    /** Clicks the view; if that starts a task with a progress dialog, waits until it closes. */
    static void click(Activity screen, int id) throws Exception {
        Flows.clickAndWait(screen, id);
    }

    static void type(Activity screen, int id, String text) {
        Flows.type(screen, id, text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the spinner row with that text. */
    static void pick(Activity screen, int spinnerId, String text) {
        Flows.pick(screen.findViewById(spinnerId), text);
    }

    /** The alert dialog now showing (the last one shown); fails when none shows. */
    static AlertDialog showing() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("an alert dialog shows", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    /** The message of the alert dialog now showing. */
    static String message() {
        return String.valueOf(shadowOf(showing()).getMessage());
    }

    /** Presses a button of the dialog now showing; when that starts a task with a progress dialog, waits for it. */
    static void press(int which) throws Exception {
        AlertDialog dialog = showing();
        dialog.getButton(which).performClick();
        Flows.idle();
        Flows.waitForTask(dialog);
    }

    /** A number field of the dealer's record on the stand-in (e.g. "balance", "paymentBalance"). */
    static double onStandin(String msisdn, String field) throws Exception {
        Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*\"?(-?[0-9.]+)").matcher(Standin.get("/standin/state?msisdn=" + msisdn));
        assertTrue("the stand-in knows " + msisdn + " with " + field, m.find());
        return Double.parseDouble(m.group(1));
    }
}
