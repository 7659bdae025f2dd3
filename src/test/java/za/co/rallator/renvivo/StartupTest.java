package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.renvivo.activity.login.RegistrationActivity;

/** The start command on a fresh install: the launcher routes to the registration form. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void freshInstallShowsTheRegistrationForm() throws Exception {
        Activity shown = LaunchApp.open(null);

        assertEquals(RegistrationActivity.class, shown.getClass());
        assertTrue(shown.findViewById(R.id.renvivoMsisdn).isShown());
        assertTrue(shown.findViewById(R.id.password2).isShown());
        Button getOtp = shown.findViewById(R.id.getOTP);
        assertEquals(View.VISIBLE, getOtp.getVisibility());
        assertEquals("Get OTP", getOtp.getText().toString());
    }
}
