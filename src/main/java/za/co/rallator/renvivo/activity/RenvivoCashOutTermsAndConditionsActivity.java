/*
 * Shows the cash-out terms and conditions screen: onCreate enables edge-to-edge drawing, locks the
 * screen to portrait and inflates the terms layout, with no further behaviour.
 */
package za.co.rallator.renvivo.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import za.co.rallator.renvivo.R;

public class RenvivoCashOutTermsAndConditionsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_terms_and_conditions);

    }
}
