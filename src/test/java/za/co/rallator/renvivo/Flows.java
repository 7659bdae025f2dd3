package za.co.rallator.renvivo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.login.LoginActivity;
import za.co.rallator.renvivo.activity.login.RegistrationActivity;
import za.co.rallator.renvivo.contentprovider.MyProvider;

/**
 * Shared steps through the real screens: register a new dealer with the stand-in's OTP, then log in.
 * The stand-in must be running (LaunchApp.open starts it); the AsyncTasks run on real threads and
 * each step waits (bounded) for the task's progress dialog to close.
 */
public final class Flows {
    /** The PIN and password every dealer registered here uses. */
    public static final String PIN = "24680";
    public static final String PASSWORD = "secret1";

    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    /** The cell number of the dealer last registered by register(). */
    public static String msisdn;

    private Flows() {
    }

    /** A cell number the stand-in doesn't know yet. */
    public static String newMsisdn() {
        return "083555" + NEXT.getAndIncrement();
    }

    /**
     * What a fresh install's new process has and Robolectric doesn't give (it keeps one class loader for all
     * tests; FreshProcess clears the app's singletons): the login/registration statics at their start values,
     * an Android id, and the manifest's content provider created (the app writes through its static database).
     */
    public static void startDevice() {
        RegistrationActivity.registeredToken = "";
        RegistrationActivity.registrationDone = false;
        RegistrationActivity.registerButtonText = "";
        LoginActivity.loginFlagPending = false;
        LoginActivity.printerEnabled = false;
        LoginActivity.lastLoginMessage = "";
        BaseActivity.selectedIndex = 0;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric0android0id");
        Robolectric.setupContentProvider(MyProvider.class, "za.co.rallator.renvivo.contentprovider.MyProvider");
    }

    /** Fresh install → registration form filled and sent with the stand-in's OTP → the login screen it opens. */
    public static Activity register() throws Exception {
        startDevice();
        Activity form = LaunchApp.open(null);
        msisdn = newMsisdn();
        type(form, R.id.renvivoMsisdn, msisdn);
        type(form, R.id.renvivoPin, PIN);
        type(form, R.id.password1, PASSWORD);
        type(form, R.id.password2, PASSWORD);
        clickAndWait(form, R.id.getOTP);
        type(form, R.id.oneTimePin, otpSentTo(msisdn));
        clickAndWait(form, R.id.registerButton);
        return next(form);
    }

    /**
     * register(), then the password typed on the login screen, "Use with printer" checked as asked (the user
     * allowing Bluetooth and turning it on when the app asks) → the screen login opens (the dashboard).
     */
    public static Activity login(boolean withPrinter) throws Exception {
        Activity login = register();
        if (withPrinter) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        }
        type(login, R.id.loginPassword1, PASSWORD);
        ((CheckBox) login.findViewById(R.id.cbUseWithPrinter)).setChecked(withPrinter);
        clickAndWait(login, R.id.loginButton);
        if (withPrinter) {
            allowBluetooth(login);
        }
        return next(login);
    }

    /** Answers the screen's Bluetooth permission and "turn Bluetooth on" requests as a user allowing them, then waits for the printer task. */
    public static void allowBluetooth(Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
            idle();
        }
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        Dialog before = ShadowDialog.getLatestDialog();
        if (enable != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable.intent.getAction())) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadow.receiveResult(enable.intent, Activity.RESULT_OK, null);
        }
        waitForTask(before);
    }

    /** The positive button of the dialog now showing, after typing the text into its input (if it has one); waits for a task it starts. */
    public static void answerDialog(String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
            input.setText(text);
        }
        Dialog before = dialog;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitForTask(before);
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The OTP the stand-in recorded as last sent to the number. */
    public static String otpSentTo(String number) throws Exception {
        Matcher m = Pattern.compile("\"otp\"\\s*:\\s*\"([0-9]*)\"").matcher(Standin.get("/standin/otp?msisdn=" + number));
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        if (otp == null) {
            throw new AssertionError("the stand-in recorded no OTP for " + number);
        }
        return otp;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view; if that shows a progress dialog, waits until the task behind it closes it. */
    public static void clickAndWait(Activity activity, int id) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        ((Button) activity.findViewById(id)).performClick();
        idle();
        waitForTask(before);
    }

    /** If a progress dialog opened since the dialog given, waits until its task closes it. */
    public static void waitForTask(Dialog before) throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress instanceof ProgressDialog && progress != before) {
            waitFor(() -> !progress.isShowing(), "the task's progress dialog to close");
        }
    }

    /** Idles the main looper until the condition holds; fails after 40 s. */
    public static void waitFor(BooleanSupplier done, String what) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Follows the app screen last started (failing if none); the intents for other apps (permission and
     * Bluetooth requests, already answered) are dropped so that LaunchApp.follow doesn't meet them.
     */
    public static Activity next(Activity from) throws Exception {
        Intent intent = null;
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent == null && started.getComponent() != null) {
                intent = started;
            }
        }
        if (intent == null) {
            LaunchApp.print(from.getWindow().getDecorView(), "");
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return LaunchApp.follow(intent);
    }

    /** Picks the spinner row with that text. */
    public static void pick(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                spinner.setSelection(i);
                Flows.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in the spinner");
    }
}
