/*
 * Exercises login and its side paths through the real screens against the Standin server, which is
 * reset before each test. Flows.register() leaves the login screen open. Each test types a
 * password, clicks, and waits for the task's progress dialog to close. It then checks the screen
 * the app opened, the application's fields, the database, or the server's recorded state.
 * deactivateDevice reads the device id from the local registration table and marks that device
 * inactive on the server, which makes login ask for the PIN again.
 */
package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.DatabaseHelper;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.MainActivity;

/** Login, the new-PIN dialog, forgot password and the login entry, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void loginWithThePasswordFetchesTheDealersDataAndOpensTheDashboard() throws Exception {
        Activity shown = Flows.login(false);

        assertEquals(DashboardActivity.class, shown.getClass());
        RenvivoApplication app = (RenvivoApplication) shown.getApplication();
        assertTrue(app.loggedIn);
        assertFalse(app.usePrinter);
        // Read from the server's state with -1 as the default, so a missing path fails the
        // comparison instead of throwing.
        double standinBalance = new ObjectMapper().readTree(Standin.get("/standin/state?msisdn=" + Flows.msisdn))
                .path("dealers").path(0).path("account").path("balance").asDouble(-1);
        // The 0.001 delta allows for floating-point rounding of the amount.
        assertEquals(standinBalance, app.balance.getBalance(), 0.001);
        SQLiteDatabase db = DatabaseHelper.instance.database;
        // The logged-in user must be the dealer in the local registration table.
        assertEquals(DatabaseUtils.stringForQuery(db, "select msisdn from registration", null), app.user.getMsisdn());
        RegistrationTest.assertCatalogueStored();
        assertTrue(DatabaseUtils.queryNumEntries(db, "titles") > 0);
        assertTrue(DatabaseUtils.queryNumEntries(db, "cashoutProviders") > 0);
        // Exactly one dealer_detail row, keyed by the international number (leading 0 replaced by
        // 27).
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "dealer_detail", "dealerMsisdn=?",
                new String[]{"27" + Flows.msisdn.substring(1)}));
    }

    @Test
    public void withThePrinterBoxCheckedLoginConnectsThePrinterFirst() throws Exception {
        Activity shown = Flows.login(true);

        assertEquals(DashboardActivity.class, shown.getClass());
        assertTrue(((RenvivoApplication) shown.getApplication()).usePrinter);
        // No printer answers in the test, so connecting fails with this toast, yet login still
        // reaches the dashboard with usePrinter set.
        assertEquals("Could not connect to printer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decliningToTurnBluetoothOnOpensTheDashboardWithoutThePrinter() throws Exception {
        Activity login = Flows.register();
        // With the permissions already granted, the first request the app makes is to turn
        // Bluetooth on, which is checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Flows.type(login, R.id.loginPassword1, Flows.PASSWORD);
        ((CheckBox) login.findViewById(R.id.cbUseWithPrinter)).setChecked(true);
        Flows.clickAndWait(login, R.id.loginButton);
        ShadowActivity.IntentForResult enable = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        // RESULT_CANCELED is the user declining; the screen must still move on.
        shadowOf(login).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        Activity shown = Flows.next(login);
        assertEquals(DashboardActivity.class, shown.getClass());
        assertFalse(((RenvivoApplication) shown.getApplication()).usePrinter);
    }

    @Test
    public void aWrongOrShortPasswordIsRefused() throws Exception {
        Activity login = Flows.register();

        Flows.type(login, R.id.loginPassword1, "wrong-password");
        Flows.clickAndWait(login, R.id.loginButton);
        TextView error = login.findViewById(R.id.loginErrorMessage);
        assertEquals("Your password was incorrect.Please try again carefully", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // A second attempt on the same screen: three characters is below the four-character
        // minimum, and the same error view shows the new message.
        Flows.type(login, R.id.loginPassword1, "abc");
        Flows.clickAndWait(login, R.id.loginButton);
        assertEquals("Your password should be at least 4 characters", error.getText().toString());
        // Neither refusal opened another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anInactiveDeviceAsksForTheNewPinAndGoesOnWhenItIsValid() throws Exception {
        Activity login = Flows.register();
        // The device is deactivated after registering, so only the login call sees it as inactive.
        deactivateDevice();

        Flows.type(login, R.id.loginPassword1, Flows.PASSWORD);
        Flows.clickAndWait(login, R.id.loginButton);
        assertEquals("Confirm New Renvivo Pin", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Flows.answerDialog(Flows.PIN);

        assertEquals(DashboardActivity.class, Flows.next(login).getClass());
        assertTrue(Standin.get("/standin/state?msisdn=" + Flows.msisdn).contains("\"active\":true"));
    }

    @Test
    public void threeFailedNewPinsLockLoginForADay() throws Exception {
        Activity login = Flows.register();
        deactivateDevice();
        Flows.type(login, R.id.loginPassword1, Flows.PASSWORD);
        Flows.clickAndWait(login, R.id.loginButton);

        // The first of three failures: too short, rejected with a toast. The two wrong five-digit
        // PINs that follow are the second and third, and the dialog is still shown afterwards.
        Flows.answerDialog("12");
        assertEquals("Your Acme pin should be four characters long, please re-enter", ShadowToast.getTextOfLatestToast());
        Flows.answerDialog("99999");
        Flows.answerDialog("99999");
        assertEquals("Confirm New Renvivo Pin", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Once three attempts have failed, even the right PIN is answered with the lock.
        Flows.answerDialog(Flows.PIN);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App login disabled for 24hrs."));
        // checkLoginTime is stored as a string of epoch milliseconds; being more than 23 h ahead
        // (23 × 3600000 = 82,800,000 ms) confirms a lock of about a day.
        long until = Long.parseLong(((RenvivoApplication) login.getApplication()).preferences.getString("checkLoginTime", "0"));
        assertTrue(until > System.currentTimeMillis() + 23 * 3600000L);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Opening the launcher again shows the lock persists: login is refused with the full
        // message and no screen opens.
        Activity again = LaunchApp.open(null);
        Flows.type(again, R.id.loginPassword1, Flows.PASSWORD);
        Flows.clickAndWait(again, R.id.loginButton);
        assertEquals("App login disabled for 24hrs. Please contact Vendor Customer Care on 0105550100 if you have forgotten your pin.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheStoredPasswordByOtpForTheRightPin() throws Exception {
        Activity login = Flows.register();
        // The OTP record before the attempts, so that a wrong PIN can be shown to send nothing.
        String before = Standin.get("/standin/otp?msisdn=" + Flows.msisdn);

        Flows.clickAndWait(login, R.id.forgotPasswordButton);
        assertEquals("Enter Renvivo Pin", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A wrong PIN leaves the server's OTP record unchanged.
        Flows.answerDialog("13579");
        assertEquals(before, Standin.get("/standin/otp?msisdn=" + Flows.msisdn));

        Flows.clickAndWait(login, R.id.forgotPasswordButton);
        Flows.answerDialog(Flows.PIN);
        // The right PIN sends the stored password within the OTP message's text.
        assertTrue(Standin.get("/standin/otp?msisdn=" + Flows.msisdn).contains("Your Acme App password is: " + Flows.PASSWORD));
    }

    private static void deactivateDevice() throws Exception {
        String udid;
        // The uuid column of the registration table is the udid the server knows the device by;
        // try-with-resources closes the cursor.
        try (Cursor row = DatabaseHelper.instance.database.rawQuery("select uuid from registration", null)) {
            row.moveToFirst();
            udid = row.getString(0);
        }
        // Tells the Standin server that the device with that udid is no longer active.
        Standin.post("/standin/device", "{\"udid\":\"" + udid + "\",\"active\":false}");
    }
}
