/*
 * Drives the app's launch routing, registration form and database upgrade through real screens
 * under Robolectric, with the separate Standin server playing the backend. Each test begins from
 * the server's seed state, and a test that registers uses a fresh number from Flows. Results are
 * checked in two places: the app's SQLite database, reached through DatabaseHelper, and the
 * server's control paths, where /standin/otp lists the texts sent to a number and /standin/state
 * shows what the server holds for it. assertCatalogueStored is package-visible so other tests can
 * reuse its count comparison.
 */
package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.DatabaseHelper;
import za.co.rallator.renvivo.activity.MainActivity;
import za.co.rallator.renvivo.activity.login.LoginActivity;
import za.co.rallator.renvivo.activity.login.RegistrationActivity;
import za.co.rallator.renvivo.service.TransactionUpdaterService;

/** Launch routing and registration with the stand-in's OTP, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void seed() throws Exception {
        // Reset also starts the server process on first use, and it clears dealers and OTPs left
        // by earlier tests so each assertion sees only this test's data.
        Standin.reset();
    }

    @Test
    public void launchRoutesAFreshInstallToRegistrationAndARegisteredDeviceToLogin() throws Exception {
        Flows.startDevice();
        // On a fresh device the first screen is registration, and the empty service queue shows
        // the transaction updater is not started before registering.
        assertEquals(RegistrationActivity.class, LaunchApp.open(null).getClass());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Registering in the same test turns the same launch into a different route.
        Flows.register();
        Activity again = LaunchApp.open(null);

        assertEquals(LoginActivity.class, again.getClass());
        // getNextStartedService removes the entry it returns from the queue, so this is the first
        // service started after the earlier check emptied it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TransactionUpdaterService.class.getName(), service.getComponent().getClassName());
    }

    /** A database from version 17, before the dealer tables, is upgraded and keeps its cash-outs. */
    @Test
    public void anOlderDatabaseIsUpgradedKeepingItsCashouts() {
        Context context = RuntimeEnvironment.getApplication();
        // The database file is deleted first so the helper opens the hand-built version-17 file
        // and never one created earlier in the sandbox.
        context.deleteDatabase("renvivo.db");
        SQLiteDatabase old = context.openOrCreateDatabase("renvivo.db", 0, null);
        // This is the version-17 schema: the cash-out table in full, while schedules and
        // transactions only need to exist for the upgrade steps to run.
        old.execSQL("create table cashout_transactions (transactionId integer primary key AUTOINCREMENT, "
                + "dealerTitle text, dealerName text, dealerMiddlename text, dealerSurname text, dealerMsisdn text, "
                + "dealerPin text, responseCode text, cashoutRefNo text, responseDescription text, transactionStatus text, "
                + "cashoutFee text, cashoutAmount text, transactioncreateddate int, transactionresponsedate int, "
                + "idNumber text, genderCode text, passportCountryCode text, dob text, idTypeId int)");
        old.execSQL("create table schedules (scheduleId integer primary key)");
        old.execSQL("create table transactions (transactionId integer primary key)");
        // Row 7 with amount '200' is the data that must come through the upgrade unchanged.
        old.execSQL("insert into cashout_transactions (transactionId, cashoutAmount) values (7, '200')");
        // Setting user_version to 17 makes DatabaseHelper run every upgrade step from 17 up to its
        // current version when it opens the file.
        old.setVersion(17);
        old.close();

        SQLiteDatabase upgraded = new DatabaseHelper(context).database;
        assertEquals(30, upgraded.getVersion());
        assertEquals("200", DatabaseUtils.stringForQuery(upgraded,
                "select cashoutAmount from cashout_transactions where transactionId = ?", new String[] {"7"}));
        // queryNumEntries fails on a table that doesn't exist, so these two lines prove the
        // upgrade created the dealer tables, and that they start empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "dealer_detail"));
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "vodapay_cashout_transactions"));
    }

    @Test
    public void aDeniedPhonePermissionShowsTheRationaleThenTheExitDialog() throws Exception {
        Flows.startDevice();
        Standin.start();
        // A true rationale flag makes the denial lead to the explanatory dialog asserted below
        // rather than straight to exit.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // setup() runs the activity to resumed, by which point it has already asked for
        // READ_PHONE_STATE.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);

        // The denial is fed back through the activity's own result callback with request code 200
        // and a single DENIED grant.
        main.onRequestPermissionsResult(200, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow access to the device's TELEPHONY SERVICES in order for this app to function correctly",
                shadowOf(rationale).getMessage().toString());
        // Declining the rationale is what brings up the exit dialog.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle runs the work posted to the main looper so the next dialog exists before it is
        // read.
        Flows.idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can't continue if permissions aren't granted - exiting Renvivo app", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flows.idle();

        assertTrue(main.isFinishing());
        // Any intent the activity started on its way out must be implicit (no component), so no
        // app screen such as registration or login was opened.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void registeringWithTheStandinsOtpStoresTheRegistrationAndOpensLogin() throws Exception {
        // Flows.register returns whichever screen is showing once registration is done, which must
        // be login.
        Activity shown = Flows.register();

        assertEquals(LoginActivity.class, shown.getClass());
        String sent = Standin.get("/standin/otp?msisdn=" + Flows.msisdn);
        assertTrue(sent, sent.contains("Your One Time Pin for the Renvivo application is: " + Flows.otpSentTo(Flows.msisdn)));
        SQLiteDatabase db = DatabaseHelper.instance.database;
        try (Cursor row = db.rawQuery("select msisdn, pin, password, registered, token from registration", null)) {
            assertTrue(row.moveToFirst());
            // The stored number is in international form, with the leading 0 replaced by 27:
            // 0821234567 is stored as 27821234567.
            assertEquals("27" + Flows.msisdn.substring(1), row.getString(0));
            assertEquals(Flows.PIN, row.getString(1));
            assertEquals(Flows.PASSWORD, row.getString(2));
            // The registered flag is kept as the text "true", not as a number.
            assertEquals("true", row.getString(3));
            String state = Standin.get("/standin/state?msisdn=" + Flows.msisdn);
            // The token saved on the device must appear in the server's state for this number,
            // tying the local row to the server's record.
            assertTrue(state, state.contains(row.getString(4)));
        }
        // A completed registration leaves exactly one row in transactions.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "transactions"));
        assertCatalogueStored();
        assertTrue(DatabaseUtils.queryNumEntries(db, "field_marketer") > 0);
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        Flows.startDevice();
        String msisdn = Flows.newMsisdn();
        Activity form = fillForm(msisdn, Flows.PASSWORD, Flows.PASSWORD);
        Flows.clickAndWait(form, R.id.getOTP);
        String otp = Flows.otpSentTo(msisdn);

        // The wrong code is any six digits other than the real OTP: 654321 when the real one
        // happens to be 123456, otherwise 123456.
        Flows.type(form, R.id.oneTimePin, otp.equals("123456") ? "654321" : "123456");
        Flows.clickAndWait(form, R.id.registerButton);

        // A refused OTP starts no screen, keeps the register button for another try, writes no
        // registration row and adds no dealer on the server.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(View.VISIBLE, form.findViewById(R.id.registerButton).getVisibility());
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.instance.database, "registration"));
        assertTrue(Standin.get("/standin/state?msisdn=" + msisdn).contains("\"dealers\":[]"));
    }

    @Test
    public void theFormChecksTheNumberAndThePasswordsBeforeSendingAnOtp() throws Exception {
        Flows.startDevice();
        // Each case is number, password, confirmation and expected error; "08212" is too short,
        // the ten-digit "1234567890" is still refused, and "abc" is one character under the
        // minimum of four.
        String[][] cases = {
                {"08212", Flows.PASSWORD, Flows.PASSWORD, "Cellphone number is incorrect"},
                {"1234567890", Flows.PASSWORD, Flows.PASSWORD, "Cellphone number is incorrect"},
                {"0835550001", Flows.PASSWORD, "other1", "Your passwords do not match"},
                {"0835550002", "abc", "abc", "Your password should be at least 4 characters"},
        };
        for (String[] c : cases) {
            // Each case opens a new form, so one case's error text cannot carry over to the next.
            Activity form = fillForm(c[0], c[1], c[2]);
            Flows.clickAndWait(form, R.id.getOTP);

            TextView error = form.findViewById(R.id.errorMessageRenvivo2);
            // The number is the assertion message so a failure names its case.
            assertEquals(c[0], c[3], error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("Get OTP", ((TextView) form.findViewById(R.id.getOTP)).getText().toString());
            assertTrue(form.findViewById(R.id.renvivoMsisdn).isEnabled());
            // Spaces are removed before comparing, so the check holds however the server formats
            // its reply, and it proves no OTP went out for a refused form.
            assertEquals("{\"messages\":[]}", Standin.get("/standin/otp?msisdn=" + c[0]).replace(" ", ""));
        }
    }

    @Test
    public void leavingTheFormHalfFilledAndComingBackRestoresIt() throws Exception {
        Flows.startDevice();
        String msisdn = Flows.newMsisdn();
        Activity form = fillForm(msisdn, Flows.PASSWORD, Flows.PASSWORD);
        Flows.clickAndWait(form, R.id.getOTP);
        // Back is pressed after the OTP was requested, leaving the form half done.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Launching again must come back to registration with the earlier entries restored.
        Activity back = LaunchApp.open(null);

        assertEquals(RegistrationActivity.class, back.getClass());
        assertField(back, R.id.renvivoMsisdn, msisdn);
        assertField(back, R.id.renvivoPin, Flows.PIN);
        assertField(back, R.id.password1, Flows.PASSWORD);
        assertField(back, R.id.password2, Flows.PASSWORD);
        // The restored form resumes at the OTP step: Get OTP is hidden and the OTP field is shown.
        assertEquals(View.GONE, back.findViewById(R.id.getOTP).getVisibility());
        assertEquals(View.VISIBLE, back.findViewById(R.id.oneTimePin).getVisibility());
        // The OTP sent before leaving is still accepted after coming back.
        Flows.type(back, R.id.oneTimePin, Flows.otpSentTo(msisdn));
        Flows.clickAndWait(back, R.id.registerButton);
        assertEquals(LoginActivity.class, Flows.next(back).getClass());
    }

    /**
     * The PIN is always Flows.PIN; only the number and the two passwords vary between callers.
     */
    private static Activity fillForm(String msisdn, String password1, String password2) throws Exception {
        Activity form = LaunchApp.open(null);
        Flows.type(form, R.id.renvivoMsisdn, msisdn);
        Flows.type(form, R.id.renvivoPin, Flows.PIN);
        Flows.type(form, R.id.password1, password1);
        Flows.type(form, R.id.password2, password2);
        return form;
    }

    private static void assertField(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        assertEquals(text, field.getText().toString());
        // Restored fields are also locked, so the number the OTP was sent to cannot change before
        // it is checked.
        assertFalse(field.isEnabled());
    }

    /** The database holds as many networks, products, offerings, hot keys and countries as the stand-in serves. */
    static void assertCatalogueStored() throws Exception {
        ObjectMapper json = new ObjectMapper();
        // path() returns a missing node with size 0 instead of throwing, so an absent collection
        // counts as zero.
        JsonNode catalogue = json.readTree(Standin.get("/SmartMobiRestService/list/all_json")).path("collection");
        int products = 0;
        int offerings = 0;
        // Each Provider maps to one network, and products and offerings are summed across all
        // networks: two providers with three and one products, each product with two offerings,
        // give 4 products and 8 offerings.
        for (JsonNode network : catalogue.path("Provider")) {
            for (JsonNode product : network.path("Product")) {
                products++;
                offerings += product.path("Offering").size();
            }
        }
        int countries = json.readTree(Standin.get("/SmartMobiRestService/list/countries_json")).path("collection").path("Country").size();
        SQLiteDatabase db = DatabaseHelper.instance.database;
        // Server lists map to tables: Provider to networks, Product to rechargetypes, Offering to
        // offerings, HotKey to HOTKEY, Country to countries.
        assertEquals(catalogue.path("Provider").size(), DatabaseUtils.queryNumEntries(db, "networks"));
        assertEquals(products, DatabaseUtils.queryNumEntries(db, "rechargetypes"));
        assertEquals(offerings, DatabaseUtils.queryNumEntries(db, "offerings"));
        assertEquals(catalogue.path("HotKeys").path("HotKey").size(), DatabaseUtils.queryNumEntries(db, "HOTKEY"));
        assertEquals(countries, DatabaseUtils.queryNumEntries(db, "countries"));
        // Without this, a reply missing its collections would match an empty database at 0 = 0.
        assertTrue(offerings > 0 && countries > 0);
    }
}
