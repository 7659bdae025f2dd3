package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.SelectContactActivity;
import za.co.rallator.renvivo.dto.SpinnerModel;

/** Steps the recharge, transfer and history tests share, all through the real screens. */
final class Steps {
    private Steps() {
    }

    /** The phone's address book as the fake contacts provider serves it: name, number. */
    static final String[][] CONTACTS = {{"Zanele", "083 555 0101"}, {"adam", "+27821112222"}};

    /** Clicks a dashboard (or other) button and follows the screen it starts. */
    static Activity open(Activity from, int buttonId) throws Exception {
        ((Button) from.findViewById(buttonId)).performClick();
        Flows.idle();
        return Flows.next(from);
    }

    /** Picks the spinner row whose text is the given one, as a user's tap would. */
    static void pick(Spinner spinner, String text) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            String shown = item instanceof SpinnerModel ? ((SpinnerModel) item).getSpinnerText() : String.valueOf(item);
            if (shown.equals(text)) {
                spinner.setSelection(i);
                Flows.idle();
                return;
            }
            rows.append(shown).append("; ");
        }
        throw new AssertionError("no row " + text + " in the spinner: " + rows);
    }

    /** Types into a field the screen shows (a user can't type into a hidden one). */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is shown", field.isShown());
        field.setText(text);
    }

    /** The message of the alert dialog shown last (null when none is showing). */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button of the alert dialog showing; when that starts a task with a progress dialog, waits for it. */
    static void answer(int which) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("an alert dialog is showing", dialog);
        dialog.getButton(which).performClick();
        Flows.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress != null && progress != dialog && progress.isShowing()) {
            Flows.waitFor(() -> !progress.isShowing(), "the task's progress dialog to close");
        }
    }

    /** Clicks a button; when that shows a progress dialog, waits until the task closes it. */
    static void click(Activity activity, int id) throws Exception {
        Flows.clickAndWait(activity, id);
    }

    /**
     * The contacts icon → SelectContactActivity (allowing READ_CONTACTS when it asks) → the contact's row tapped →
     * the result handed back to the asking screen.
     */
    static void pickContact(Activity asking, String name) throws Exception {
        shadowOf(asking).clearNextStartedActivities();
        asking.findViewById(R.id.contactsSelection).performClick();
        Flows.idle();
        ShadowActivity.IntentForResult request = shadowOf(asking).getNextStartedActivityForResult();
        assertNotNull("the contacts icon opens the contact list", request);
        SelectContactActivity contacts = Robolectric.buildActivity(SelectContactActivity.class, request.intent).setup().get();
        if (shadowOf(contacts).getLastRequestedPermission() != null) {
            allowContacts(contacts);
        }
        ListView list = contacts.findViewById(R.id.selectContact);
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(name + " - ")) {
                shadowOf(list).performItemClick(i);
                Flows.idle();
                shadowOf(asking).receiveResult(request.intent, shadowOf(contacts).getResultCode(),
                        shadowOf(contacts).getResultIntent());
                Flows.idle();
                // the permission request and the contact list are done with
                shadowOf(asking).clearNextStartedActivities();
                return;
            }
        }
        throw new AssertionError("no contact " + name + " listed");
    }

    /** What the system does when the user allows the permission SelectContactActivity asked for. */
    static void allowContacts(SelectContactActivity contacts) {
        answerPermission(contacts, true);
    }

    /**
     * The user's answer to the activity's last permission request, delivered as the system's permission screen
     * returns it (through the activity's result dispatch, which also ends the pending request).
     */
    static void answerPermission(Activity activity, boolean allow) {
        Intent request = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                request = i;
            }
        }
        assertNotNull("the screen asked for a permission", request);
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Flows.idle();
    }

    /** Registers the fake contacts provider (the phone's address book) with CONTACTS in it. */
    static void addressBook() {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * The dashboard's Direct Recharge → network, type, amount (null: a fixed offering), meter (null: none),
     * recipient typed → Recharge → Yes; returns the transaction screen the task opens.
     */
    static IndividualTransactionActivity recharge(Activity dashboard, String network, String type, String amount,
                                                  String meter, String recipient) throws Exception {
        DirectRechargeActivity form = (DirectRechargeActivity) open(dashboard, R.id.directRecharge);
        pick(form.networkSpinner, network);
        pick(form.rechargeTypeSpinner, type);
        if (amount != null) {
            type(form, R.id.rechargeAmount, amount);
        }
        if (meter != null) {
            type(form, R.id.meterNumber, meter);
        }
        type(form, R.id.rechargeRecipient, recipient);
        form.rechargeButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        return (IndividualTransactionActivity) Flows.next(form);
    }

    /** The dashboard's Transfer → amount and recipient typed → Transfer → Yes; returns the transaction screen. */
    static IndividualTransactionActivity transfer(Activity dashboard, String amount, String recipient) throws Exception {
        Activity form = open(dashboard, R.id.renvivoTransfer);
        type(form, R.id.transferAmount, amount);
        type(form, R.id.transferRecipient, recipient);
        form.findViewById(R.id.transferButton).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        return (IndividualTransactionActivity) Flows.next(form);
    }

    /** The intent with which the app started the service (failing when it started none). */
    static Intent startedService(Class<?> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        throw new AssertionError("the app did not start " + service.getSimpleName());
    }

    /** The stand-in's balance of a dealer. */
    static double balanceOnStandin(String msisdn) throws Exception {
        String state = Standin.get("/standin/state?msisdn=" + msisdn);
        Matcher m = Pattern.compile("\"balance\"\\s*:\\s*\"?([0-9.]+)").matcher(state);
        if (!m.find()) {
            throw new AssertionError("no balance in " + state);
        }
        return Double.parseDouble(m.group(1));
    }

    /** The app's stored balance (the single row of its balance table). */
    static double balanceInApp(za.co.rallator.renvivo.RenvivoApplication app) {
        try (Cursor c = app.getDefaultApi().dbHelper.database.rawQuery("select amount from balance", null)) {
            if (!c.moveToFirst()) {
                throw new AssertionError("the app stored no balance");
            }
            return c.getDouble(0);
        }
    }

    /** Stand-in for the phone's contacts provider: the Phone rows of CONTACTS. */
    public static final class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (int i = 0; i < CONTACTS.length; i++) {
                rows.addRow(new Object[] {String.valueOf(i + 1), CONTACTS[i][0], CONTACTS[i][1]});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
