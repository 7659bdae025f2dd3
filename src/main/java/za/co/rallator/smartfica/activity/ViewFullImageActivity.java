/*
 * Shows one of BaseActivity's shared document bitmaps full screen, chosen by the docType extra,
 * with a button that closes the activity.
 */
package za.co.rallator.smartfica.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import za.co.rallator.smartfica.R;

public class ViewFullImageActivity extends BaseActivity {

    private static final String TAG = "ViewFullImageActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableEdgeToEdge();
        setContentView(R.layout.layout_full);
        // A missing extra gives 0, which matches no case, so the ImageView keeps whatever the
        // layout gives it.
        int docType = getIntent().getIntExtra("docType", 0);
        ImageView displayImage = findViewById(R.id.imgDisplay);

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Types 1, 2 and 3 map to the same shared bitmaps that RecognitionTestActivity validates.
        switch (docType) {
            case 1:
                displayImage.setImageBitmap(BaseActivity.idbm);
                break;
            case 2:
                displayImage.setImageBitmap(BaseActivity.idfacebm);
                break;
            case 3:
                displayImage.setImageBitmap(BaseActivity.poabm);
                break;
        }

    }
}
