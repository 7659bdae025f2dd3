package za.co.rallator.renvivo.cashout;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.CashoutDashboardActivity;
import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;

/** Steps the cash-out and dealer registration tests share, through the real screens. */
final class CashoutSteps {
    private CashoutSteps() {
    }

    /** A South African ID number whose check digit the stand-in accepts. */
    static final String SA_ID = "9006150800082";

    /** Clicks a button and follows the app screen it starts. */
    static Activity open(Activity from, int buttonId) throws Exception {
        ((Button) from.findViewById(buttonId)).performClick();
        Flows.idle();
        return Flows.next(from);
    }

    /** Logged in → dashboard's cash-out button → the cash-out dashboard. */
    static CashoutDashboardActivity cashoutHub() throws Exception {
        return (CashoutDashboardActivity) open(Flows.login(false), R.id.renvivoCashout);
    }

    /** The showing alert dialog with that message (failing if none). */
    static AlertDialog alert(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog showing \"" + message + "\"; last: " + lastMessage());
    }

    /** The message of the alert dialog shown last. */
    static String lastMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
    }

    /** Presses a button of the dialog; when that starts a task with a progress dialog, waits for it. */
    static void press(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        Flows.idle();
        Flows.waitForTask(dialog);
    }

    /** Types the text key by key (each key fires the field's watchers as typing does). */
    static void keys(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * Fills the registration form for an SA ID holder (Ms Naledi Dube, born 15/06/1990) and sends it:
     * REGISTER DEALER → YES → the dealer's PIN → the task. Leaves the result dialogs showing.
     */
    static void registerDealer(DealerRegistrationActivity form) throws Exception {
        Flows.pick(form.titleSpinner, "Ms");
        Flows.type(form, R.id.firstName, "Naledi");
        Flows.type(form, R.id.surname, "Dube");
        Flows.pick(form.genderSpinner, "FEMALE");
        keys(form.dobField, "15061990");
        Flows.type(form, R.id.IdNumber, SA_ID);
        form.registerButton.performClick();
        Flows.idle();
        press(alert("Register dealer\nMs NALEDI DUBE"), AlertDialog.BUTTON_POSITIVE);
        Flows.answerDialog(Flows.PIN);
    }

    /**
     * The cash-out dashboard's request button for a dealer not yet registered → "register now?" YES → the
     * dealer registration screen, filled and sent; returns that screen with the result dialog answered.
     */
    static DealerRegistrationActivity registeredDealer(CashoutDashboardActivity hub) throws Exception {
        CashOutActivity request = (CashOutActivity) open(hub, R.id.cashoutRequest);
        press(alert("You need to register in order to do a Renvivo Cashout - would you like to register now?"),
                AlertDialog.BUTTON_NEUTRAL);
        DealerRegistrationActivity form = (DealerRegistrationActivity) Flows.next(request);
        registerDealer(form);
        press(alert("Dealer registration successful"), AlertDialog.BUTTON_NEGATIVE);
        return form;
    }

    /** A new dealer logged in, registered for cash-out and with the ID on file: the cash-out dashboard. */
    static CashoutDashboardActivity registeredHub() throws Exception {
        CashoutDashboardActivity hub = cashoutHub();
        idDocumentUploaded(registeredDealer(hub).app4);
        return hub;
    }

    /** Request → the amount typed → Capture Details → Yes: returns the request screen (after its task). */
    static CashOutActivity capture(CashoutDashboardActivity hub, String amount) throws Exception {
        CashOutActivity request = (CashOutActivity) open(hub, R.id.cashoutRequest);
        Flows.type(request, R.id.cashoutAmount, amount);
        request.captureButton.performClick();
        Flows.idle();
        press(alert("Capture cashout request for dealer: Ms NALEDI  DUBE and amount of R" + amount + "?"),
                AlertDialog.BUTTON_NEUTRAL);
        return request;
    }

    /** The history (from the dashboard's history button) → the row of that description tapped: the cash-out shown. */
    static CashoutIndividualTransactionActivity openFromHistory(CashoutDashboardActivity hub, String description) throws Exception {
        CashoutTransactionsActivity history = (CashoutTransactionsActivity) open(hub, R.id.cashoutHistory);
        ListView list = history.findViewById(R.id.listTransaction);
        for (int i = 0; i < list.getCount(); i++) {
            if (description.equals(((Map) list.getItemAtPosition(i)).get("DESCRIPTION"))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                Flows.idle();
                return (CashoutIndividualTransactionActivity) Flows.next(history);
            }
        }
        throw new AssertionError("the history lists no " + description);
    }

    /**
     * The dealer's ID document reaching the stand-in, as the document upload screen sends it (that upload is
     * the documents job's, tested there): one multipart POST with the device's udid and token.
     */
    static void idDocumentUploaded(RenvivoApplication app) throws Exception {
        Standin.uploadIdDocument(app.getUdid(), app.getSessionToken());
    }

    /** A number field of the dealer's record on the stand-in (e.g. "balance", "availableFunds"). */
    static double onStandin(String msisdn, String field) throws Exception {
        Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*\"?(-?[0-9.]+)").matcher(Standin.get("/standin/state?msisdn=" + msisdn));
        assertNotNull("the stand-in knows " + msisdn, m.find() ? m.group(1) : null);
        return Double.parseDouble(m.group(1));
    }

    /** The state the stand-in keeps for the dealer (JSON text). */
    static String standinState(String msisdn) throws Exception {
        return Standin.get("/standin/state?msisdn=" + msisdn);
    }
}
