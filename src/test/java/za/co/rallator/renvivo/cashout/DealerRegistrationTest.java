/*
 * Covers the dealer registration screen reached from a cash-out request. The tests cover a full
 * registration and what the form shows afterwards, the hand-off to the document upload screen and
 * back, an edit that switches the ID to a passport, and the checks made before anything is sent.
 * Registration and update both run confirm dialog → PIN dialog → task → result dialog;
 * CashoutSteps.registeredDealer runs that whole chain. Results are checked on the form and in the
 * dealer record read from Standin, and the upload test also reads the local dealer_detail table.
 */
package za.co.rallator.renvivo.cashout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.smartfica.activity.UploadDocsActivityRenvivo;
import za.co.rallator.smartfica.dto.DocumentDetail;

@RunWith(RobolectricTestRunner.class)
public class DealerRegistrationTest {

    @Before
    public void seed() throws Exception {
        // Fresh Standin state, so the logged-in dealer starts unregistered.
        Standin.reset();
    }

    @Test
    public void aNewDealerRegistersIsShownAndUploadsTheIdDocuments() throws Exception {
        DealerRegistrationActivity form = CashoutSteps.registeredDealer(CashoutSteps.cashoutHub());

        String state = CashoutSteps.standinState(Flows.msisdn);
        // Names are sent upper-cased and followed directly by the ID number, so they appear as one
        // run of the record's JSON.
        assertTrue(state, state.contains("\"firstName\":\"NALEDI\",\"surname\":\"DUBE\",\"idNumber\":\"" + CashoutSteps.SA_ID + "\""));
        // Once registered, the button reads Edit and the fields show the record, locked against
        // typing.
        assertEquals("Edit", form.registerButton.getText().toString());
        assertEquals("NALEDI", form.firstNameField.getText().toString());
        assertEquals(CashoutSteps.SA_ID, form.idNumberField.getText().toString());
        // The eight digits typed during registration come back formatted with slashes.
        assertEquals("15/06/1990", form.dobField.getText().toString());
        assertEquals("FEMALE", form.genderSpinner.getSelectedItem());
        assertFalse(form.firstNameField.isEnabled());
        assertEquals(View.VISIBLE, form.uploadDocsButton.getVisibility());

        // the registration's "Please upload documents" → the upload screen, nothing on file yet
        CashoutSteps.press(CashoutSteps.alert("Please upload documents for ID verification"), AlertDialog.BUTTON_NEGATIVE);
        // The upload screen is started for a result, so its answer reaches this form through
        // receiveResult below.
        Intent upload = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(UploadDocsActivityRenvivo.class.getName(), upload.getComponent().getClassName());
        assertEquals(CashoutSteps.SA_ID, upload.getStringExtra("agentIdNumber"));
        // The default of true would fail this check if the extra were missing, so the extra must
        // be present and false.
        assertFalse(upload.getBooleanExtra("idReceived", true));

        // the upload screen answers: ID document sent, ID photo (face) not
        DocumentDetail id = new DocumentDetail();
        id.setDocumentType(1);
        id.setUploaded(true);
        // The result map is keyed by the same number as the document's type.
        HashMap<Integer, DocumentDetail> sent = new HashMap<>();
        sent.put(1, id);
        // Delivered as an OK result carrying the map under "result"; idling lets the form store
        // it.
        shadowOf(form).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("result", sent));
        Flows.idle();
        // Read straight from the app's database: the ID flag is set to 1 while the face flag stays
        // 0.
        try (Cursor row = form.app4.getSecondaryApi().dbHelper.database.rawQuery(
                "select is_idreceived, is_idfacereceived from dealer_detail where dealerMsisdn = ?", new String[] {form.app4.getMsisdn()})) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertEquals(0, row.getInt(1));
        }
        // With the face photo outstanding, a second prompt appears; its positive button opens the
        // upload screen again.
        CashoutSteps.press(CashoutSteps.alert(form.getString(R.string.documentsOutstandingMessage)), AlertDialog.BUTTON_POSITIVE);
        Intent again = shadowOf(form).getNextStartedActivityForResult().intent;
        // This time idReceived is passed as true, and idFaceReceived is present and false.
        assertTrue("the ID document is known to be in", again.getBooleanExtra("idReceived", false));
        assertFalse(again.getBooleanExtra("idFaceReceived", true));
    }

    @Test
    public void editThenUpdateSendsAPassportWithItsCountryAndExpiry() throws Exception {
        DealerRegistrationActivity form = CashoutSteps.registeredDealer(CashoutSteps.cashoutHub());
        // The first press of Edit unlocks the fields and renames the button; a second press sends
        // the update.
        form.registerButton.performClick();
        assertEquals("UPDATE DETAILS", form.registerButton.getText().toString());
        assertTrue(form.firstNameField.isEnabled());

        // Choosing passport shows the expiry row and enables the country spinner.
        form.idTypeGroup.check(R.id.rdPassport);
        assertEquals(View.VISIBLE, form.passportExpiryRow.getVisibility());
        assertTrue(form.passportCountrySpinner.isEnabled());
        Flows.type(form, R.id.middleName, "");
        Flows.type(form, R.id.IdNumber, "ZW123456");
        Flows.pick(form.passportCountrySpinner, "Zimbabwe");
        // Keys are formatted as they arrive, so eight digits end up as a slashed day/month/year
        // date.
        CashoutSteps.keys(form.passportExpiryField, "31122035");
        assertEquals("31/12/2035", form.passportExpiryField.getText().toString());
        form.registerButton.performClick();
        Flows.idle();
        // The update dialog still names the dealer, and the same PIN as at registration authorises
        // it.
        CashoutSteps.press(CashoutSteps.alert("Update dealer details for\nMs NALEDI DUBE"), AlertDialog.BUTTON_POSITIVE);
        Flows.answerDialog(Flows.PIN);

        CashoutSteps.press(CashoutSteps.alert("Dealer details update successful"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Edit", form.registerButton.getText().toString());
        String state = CashoutSteps.standinState(Flows.msisdn);
        // Standin now holds the passport number, and the form reloaded after the update keeps the
        // number, country and expiry.
        assertTrue(state, state.contains("\"idNumber\":\"ZW123456\""));
        assertEquals("ZW123456", form.idNumberField.getText().toString());
        assertEquals("Zimbabwe", form.passportCountrySpinner.getSelectedItem());
        assertEquals("31/12/2035", form.passportExpiryField.getText().toString());
    }

    @Test
    public void theFormAndThePinAreCheckedBeforeAnythingIsSent() throws Exception {
        // Opened before registering, so the request screen first asks the dealer to register.
        CashOutActivity request = (CashOutActivity) CashoutSteps.open(CashoutSteps.cashoutHub(), R.id.cashoutRequest);
        CashoutSteps.press(CashoutSteps.alert("You need to register in order to do a Renvivo Cashout - would you like to register now?"),
                AlertDialog.BUTTON_NEUTRAL);
        DealerRegistrationActivity form = (DealerRegistrationActivity) Flows.next(request);
        assertEquals("REGISTER DEALER", form.registerButton.getText().toString());

        // With an empty form, the first-name check is the first to fail.
        refused(form, "First Name cannot be blank");
        Flows.type(form, R.id.firstName, "Naledi");
        Flows.type(form, R.id.surname, "Dube");
        // A recent birth date gives the age error on the field as soon as the date is complete,
        // without pressing register.
        CashoutSteps.keys(form.dobField, "01012020");
        assertEquals("Dealer must be 16 years or older ", String.valueOf(form.dobField.getError()));
        // sixteen only tomorrow is still too young
        Calendar sixteenTomorrow = Calendar.getInstance();
        sixteenTomorrow.add(Calendar.YEAR, -16);
        sixteenTomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Cleared before typing again, since keys appends to the existing text.
        form.dobField.setText("");
        // A fixed US locale keeps the digits plain day, month and year, as the field expects them
        // key by key.
        CashoutSteps.keys(form.dobField, new SimpleDateFormat("ddMMyyyy", Locale.US).format(sixteenTomorrow.getTime()));
        assertEquals("Dealer must be 16 years or older ", String.valueOf(form.dobField.getError()));
        form.dobField.setText("");
        CashoutSteps.keys(form.dobField, "15061990");
        // A valid date clears the field's error to null.
        assertEquals(null, form.dobField.getError());
        // Twelve digits, one short of the thirteen an SA ID needs.
        Flows.type(form, R.id.IdNumber, "900615080008");
        refused(form, "SA ID number must be 13 characters long");

        // Passport mode applies its own rules: at least five characters, then a required expiry.
        form.idTypeGroup.check(R.id.rdPassport);
        Flows.type(form, R.id.IdNumber, "ZW12");
        refused(form, "Passport number must be at least 5 characters long");
        Flows.type(form, R.id.IdNumber, "ZW123456");
        refused(form, "Please enter a valid passport expiry date");
        CashoutSteps.keys(form.passportExpiryField, "01012001");
        // A past expiry is flagged on the field itself as soon as it is typed.
        assertEquals("Enter a valid future date", String.valueOf(form.passportExpiryField.getError()));

        // Back to SA ID with a valid number; the passport fields no longer block sending.
        form.idTypeGroup.check(R.id.rdSAID);
        Flows.type(form, R.id.IdNumber, CashoutSteps.SA_ID);
        form.registerButton.performClick();
        Flows.idle();
        // No title was picked, so the confirm dialog shows the title spinner's default, Mr.
        CashoutSteps.press(CashoutSteps.alert("Register dealer\nMr NALEDI DUBE"), AlertDialog.BUTTON_POSITIVE);
        // A three-digit PIN is refused for its length before anything is sent.
        Flows.answerDialog("123");
        assertEquals("Your Renvivo pin should be four characters long, please re-enter", ShadowToast.getTextOfLatestToast());
        form.registerButton.performClick();
        Flows.idle();
        CashoutSteps.press(CashoutSteps.alert("Register dealer\nMr NALEDI DUBE"), AlertDialog.BUTTON_POSITIVE);
        // This PIN draws the incorrect-PIN message rather than the length message, and the
        // registration is cancelled.
        Flows.answerDialog("13579");
        assertEquals("Incorrect Renvivo pin - registration request cancelled", ShadowToast.getTextOfLatestToast());
        // Standin's record still has no ID number, so no registration reached it.
        assertTrue(CashoutSteps.standinState(Flows.msisdn).contains("\"idNumber\":\"\""));
    }

    /** REGISTER DEALER refused with that message (answered Ok). */
    private static void refused(DealerRegistrationActivity form, String message) throws Exception {
        // Each refusal is a dialog answered with its positive button, which leaves the form as it
        // was for the next check.
        form.registerButton.performClick();
        Flows.idle();
        CashoutSteps.press(CashoutSteps.alert(message), AlertDialog.BUTTON_POSITIVE);
    }
}
