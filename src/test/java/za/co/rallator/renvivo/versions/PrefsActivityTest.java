/*
 * Builds the settings screen with Robolectric and reads its top-level preference keys in order.
 * After registration the screen lists the version and the fault logging location. Setting the
 * location's text must change what the application returns for it. Before registration only the
 * version is listed.
 */
package za.co.rallator.renvivo.versions;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.PrefsActivity;

/** The settings screen, started directly (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void aRegisteredDeviceSeesItsVersionAndTheFaultLoggingLocationWhoseChangeTheAppUses() throws Exception {
        Flows.register();
        // setup() takes the activity through create, start and resume, so the preference screen is
        // filled in before it is read.
        PreferenceScreen screen = Robolectric.buildActivity(PrefsActivity.class).setup().get().getPreferenceScreen();

        assertEquals(Arrays.asList("versionNumber", "faultLoggingLocation"), keys(screen));
        assertEquals("The version of the application " + RenvivoApplication.appVersion,
                screen.findPreference("versionNumber").getSummary());
        ((EditTextPreference) screen.findPreference("faultLoggingLocation")).setText("https://faults.example/log");
        assertEquals("https://faults.example/log", VersionSteps.app().getFaultLoggingLocation());
    }

    @Test
    public void beforeRegistrationOnlyTheVersionShows() {
        PreferenceScreen screen = Robolectric.buildActivity(PrefsActivity.class).setup().get().getPreferenceScreen();
        assertEquals(Arrays.asList("versionNumber"), keys(screen));
    }

    /**
     * Collects only the screen's direct children, in display order, so the comparison also checks
     * their order.
     */
    private static List<String> keys(PreferenceScreen screen) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        return keys;
    }
}
