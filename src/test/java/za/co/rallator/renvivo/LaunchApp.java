package za.co.rallator.renvivo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.rallator.renvivo.contentprovider.MyProvider;

/**
 * "Starts the app" (see README): with the stand-in server running, opens the manifest's launcher activity,
 * or the one named by -Dactivity=..., follows the screens it starts, and prints what the last one shows.
 * Its name keeps it out of the plain test run: mvn -q test -Dtest=LaunchApp [-Dactivity=fully.qualified.Name]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity shown = open(System.getProperty("activity"));
        System.out.println("== " + shown.getClass().getName() + " (title: " + shown.getTitle() + ")");
        print(shown.getWindow().getDecorView(), "");
    }

    /**
     * Opens the launcher (or the named activity) as a user who allows the phone permission would, on a device
     * with an Android id, after creating the manifest's content provider as the system does at process start.
     */
    public static Activity open(String activityName) throws Exception {
        Standin.start();
        Application app = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0android0id");
        }
        Robolectric.setupContentProvider(MyProvider.class, "za.co.rallator.renvivo.contentprovider.MyProvider");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = activityName == null || activityName.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activityName);
        return follow(intent);
    }

    /** Builds the activity of the intent and every activity it starts in turn; returns the last. */
    public static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        if (view instanceof Toolbar) {
            System.out.println(indent + "Toolbar" + id + " title=" + ((Toolbar) view).getTitle());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " hint=" + text.getHint();
            System.out.println(indent + view.getClass().getSimpleName() + id + " text=" + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
