/*
 * Runs on-device checks on a captured document image and reports pass/fail flags back to the
 * calling activity. onCreate reads the document type and ID number, then setupDisplay picks one of
 * BaseActivity's shared bitmaps and starts loadActivityTask. That task's onPostExecute scales the
 * image to the view and launches doTestTask. For types 1 and 2, doTestTask runs ML Kit face
 * contour detection, whose listeners both continue into text recognition; type 3 goes straight to
 * text recognition. The text listeners end the chain through finishValidation, which cuts short
 * doTestTask's 45-second wait, dismisses the shared progress dialog and shows the Done button,
 * whose click returns the flags through close.
 */
package za.co.rallator.smartfica.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import za.co.rallator.smartfica.R;
import za.co.rallator.smartfica.mlkit.FaceContourGraphic;
import za.co.rallator.smartfica.mlkit.GraphicOverlay;
import za.co.rallator.smartfica.mlkit.TextGraphic;

public class RecognitionTestActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private static final int RESULTS_TO_SHOW = 3;
    /**
     * Min-heap of label/score entries: the comparator orders by ascending score, so the head is
     * the lowest score; RESULTS_TO_SHOW is only the initial capacity, not a size limit.
     */
    private final PriorityQueue<Map.Entry<String, Float>> sortedLabels =
            new PriorityQueue<>(
                    RESULTS_TO_SHOW,
                    new Comparator<Map.Entry<String, Float>>() {
                        @Override
                        public int compare(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
                            return (o1.getValue()).compareTo(o2.getValue());
                        }
                    });
    /**
     * Batch, channel and 224 x 224 size constants; the two size values also set the length of
     * intValues.
     */
    private static final int DIM_BATCH_SIZE = 1;
    private static final int DIM_PIXEL_SIZE = 3;
    private static final int DIM_IMG_SIZE_X = 224;
    private static final int DIM_IMG_SIZE_Y = 224;
    /**
     * Shared progress dialog; each AsyncTask's onPreExecute replaces it, so finishValidation and
     * onPostExecute dismiss whichever dialog was shown last.
     */
    private ProgressDialog pd;
    /**
     * Set in loadActivityTask.onPostExecute before doTestTask runs; the text-recognition listeners
     * cancel it, so they rely on it having been set by then.
     */
    private doTestTask validationTask;
    /**
     * 1 and 2 select the face check followed by the text check, and 3 selects the text check
     * alone; 0, the default when the extra is missing, selects no bitmap and runs no check.
     */
    private int docType;
    private String idNumber;
    /**
     * The four flags close sends back; each starts false and is changed only by the recognition
     * listeners.
     */
    private boolean isFaceTestPassed = false;
    private boolean isIDTestPassed = false;
    private boolean isRefugee = false;
    private boolean isTextTestPassed = false;
    /**
     * Every recognised element's text joined with no separators, rebuilt on each text run.
     */
    private String textInImage = "";
    private String sysproCode = "";
    /**
     * Holds the first five characters of the lower-cased ID number (substring(0, 5)); stays null
     * when the number is missing or has five characters or fewer.
     */
    private String firstFourCharactersOfId;
    private TextView tvFrTestResult;
    private TextView tvTrTestResult;
    private Button btnDone;
    private ImageView imvFrTestImageResult;
    private ImageView imvTrTestImageResult;
    private RelativeLayout rlFrTestResults;
    private RelativeLayout rlTrTestResults;
    /**
     * Pixel buffer of 224 * 224 = 50176 ints, one per pixel.
     */
    private final int[] intValues = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];

    private Context mContext;
    private GraphicOverlay fGraphicOverlay;
    private GraphicOverlay tGraphicOverlay;
    private ImageView mImageView;
    private ImageView rImageView;
    /**
     * The image both detectors read; resizeImage replaces it with the scaled copy, so detection
     * runs on the on-screen size rather than the captured size.
     */
    private Bitmap mSelectedImage;

    // Max width (portrait mode)
    private Integer mImageMaxWidth;
    // Max height (portrait mode)
    private Integer mImageMaxHeight;

    /**
     * Decodes an asset file into a bitmap; returns null when opening fails (the IOException is
     * printed), and also passes on the null BitmapFactory gives for data it cannot decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the four flags as extras with RESULT_OK; if adding the extras throws, the result is
     * RESULT_CANCELED with whatever was already added, and the activity finishes either way.
     */
    private void close() {
        // Get back to calling activity
        Intent returnIntent = new Intent();
        try {
            returnIntent.putExtra("isIDTestPassed", isIDTestPassed);
            returnIntent.putExtra("isRefugee", isRefugee);
            returnIntent.putExtra("isTextTestPassed", isTextTestPassed);
            returnIntent.putExtra("isFaceTestPassed", isFaceTestPassed);
            setResult(Activity.RESULT_OK, returnIntent);
        } catch (Exception e) {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    /**
     * cancel(true) interrupts doTestTask's sleep, and a cancelled AsyncTask skips onPostExecute,
     * so this method dismisses the dialog and shows and enables Done itself.
     */
    private void finishValidation() {
        validationTask.cancel(true);
        pd.dismiss();
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setEnabled(true);
    }

    private Bitmap getSampleImage(Integer resId) {
        return BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    /**
     * Gets the targeted width / height.
     */
    private Pair<Integer, Integer> getTargetedWidthHeight() {
        // Both values come from the cached view sizes, so the target is the image view's first
        // measured size.
        int targetWidth;
        int targetHeight;

        targetWidth = getImageMaxWidth();
        targetHeight = getImageMaxHeight();
        return new Pair<>(targetWidth, targetHeight);
    }

    /**
     * Gets the max width of an image.
     */
    private Integer getImageMaxWidth() {
        if (mImageMaxWidth == null) {
            // Calculate the max width in portrait mode. This is done lazily since we need to
            // wait for
            // a UI layout pass to get the right values. So delay it to first time image
            // rendering time.
            mImageMaxWidth = mImageView.getWidth();
        }

        // Once cached, the width is never measured again, so a later layout change is not picked
        // up.
        return mImageMaxWidth;
    }

    /**
     * Gets the max height of an image.
     */
    private Integer getImageMaxHeight() {
        if (mImageMaxHeight == null) {
            // Calculate the max height in portrait mode. This is done lazily since we need to
            // wait for
            // a UI layout pass to get the right values. So delay it to first time image
            // rendering time.
            mImageMaxHeight = mImageView.getHeight();
        }

        return mImageMaxHeight;
    }

    /**
     * Returns false on an empty list without clearing the overlay, so earlier drawings stay;
     * otherwise clears it and adds one contour graphic per detected face.
     */
    private boolean processFaceContourDetectionResult(List<Face> faces) {
        // Task completed successfully
        if (faces.size() == 0) {
            return false;
        }
        fGraphicOverlay.clear();
        for (int i = 0; i < faces.size(); ++i) {
            Face face = faces.get(i);
            FaceContourGraphic faceGraphic = new FaceContourGraphic(fGraphicOverlay);
            fGraphicOverlay.add(faceGraphic);
            faceGraphic.updateFace(face);
        }
        return true;
    }

    /**
     * Reads only the first text block: every element in it is drawn, and the first element of its
     * second line is stored in sysproCode. Example: lines "INVOICE" and "AB123 Ltd" give
     * sysproCode "AB123"; with a single line, sysproCode keeps its previous value.
     */
    private boolean processSysproCodeTextRecognitionResult(Text texts) {
        List<Text.TextBlock> blocks = texts.getTextBlocks();
        if (blocks.size() == 0) {
            return false;
        }
        tGraphicOverlay.clear();
        List<Text.Line> lines = blocks.get(0).getLines();
        for (int i = 0; i < lines.size(); i++) {
            List<Text.Element> elements = lines.get(i).getElements();
            for (int j = 0; j < elements.size(); j++) {
                if (i == 1 && j == 0) {
                    sysproCode = elements.get(j).getText().toString();
                }
                TextGraphic textGraphic = new TextGraphic(tGraphicOverlay, elements.get(j));
                tGraphicOverlay.add(textGraphic);
            }
        }
        return true;
    }

    /**
     * Walks every block, line and element, drawing each element and appending its text to
     * textInImage with no spaces, so elements "ID" and "AB12345678" add "IDAB12345678"; returns
     * false only when no block was found.
     */
    private boolean processTextRecognitionResult(Text texts) {
        List<Text.TextBlock> blocks = texts.getTextBlocks();
        if (blocks.size() == 0) {
            return false;
        }
        tGraphicOverlay.clear();
        for (int i = 0; i < blocks.size(); i++) {
            List<Text.Line> lines = blocks.get(i).getLines();
            for (int j = 0; j < lines.size(); j++) {
                List<Text.Element> elements = lines.get(j).getElements();
                for (int k = 0; k < elements.size(); k++) {
                    textInImage = textInImage + elements.get(k).getText().toString();
                    TextGraphic textGraphic = new TextGraphic(tGraphicOverlay, elements.get(k));
                    tGraphicOverlay.add(textGraphic);
                }
            }
        }
        return true;
    }

    /**
     * Scales mSelectedImage to fit inside the image view while keeping its aspect ratio, with the
     * larger of the two ratios deciding. Example: a 2000 x 1500 image in a 1000 x 1000 view gives
     * ratios 2.0 and 1.5, so factor 2.0 and a 1000 x 750 result; a 500 x 500 image gives factor
     * 0.5 and is scaled up to 1000 x 1000.
     */
    private void resizeImage() {
        // Clears both overlays so drawings from an earlier image are not left over the new one.
        fGraphicOverlay.clear();
        tGraphicOverlay.clear();
        // With no bitmap selected (docType outside 1 to 3), nothing is scaled.
        if (mSelectedImage != null) {
            // Get the dimensions of the View
            rImageView = findViewById(R.id.image_view);
            rImageView.setImageBitmap(mSelectedImage);

            Pair<Integer, Integer> targetedSize = getTargetedWidthHeight();

            int targetWidth = targetedSize.first;
            int maxHeight = targetedSize.second;

            // Determine how much to scale down the image
            float scaleFactor =
                    Math.max(
                            (float) mSelectedImage.getWidth() / (float) targetWidth,
                            (float) mSelectedImage.getHeight() / (float) maxHeight);

            Bitmap resizedBitmap =
                    Bitmap.createScaledBitmap(
                            mSelectedImage,
                            (int) (mSelectedImage.getWidth() / scaleFactor),
                            (int) (mSelectedImage.getHeight() / scaleFactor),
                            true);

            rImageView.setImageBitmap(resizedBitmap);
            // The scaled copy becomes the input for both detectors.
            mSelectedImage = resizedBitmap;
        }
    }

    /**
     * Starts asynchronous fast-mode face detection with all contours on mSelectedImage at rotation
     * 0; listeners added without an executor run on the main thread, so they can update the views.
     */
    private void runFaceContourDetection(int backTypeCheck) {
        InputImage inputImage = InputImage.fromBitmap(mSelectedImage, 0);
        FaceDetectorOptions fastContourOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .build();

        FaceDetector detector = FaceDetection.getClient(fastContourOpts);
        Task<List<Face>> result =
                detector
                        .process(inputImage)
                        .addOnSuccessListener(
                                new OnSuccessListener<List<Face>>() {
                                    @Override
                                    public void onSuccess(List<Face> faces) {
                                        // The detector is closed first in both listeners, so each
                                        // call creates and releases its own client.
                                        detector.close();
                                        // A non-empty face list passes; the failure listener
                                        // leaves isFaceTestPassed as it was.
                                        isFaceTestPassed = processFaceContourDetectionResult(faces);
                                        if (isFaceTestPassed) {
                                            tvFrTestResult.setText("Face found in image");
                                            imvFrTestImageResult.setImageResource(R.mipmap.green_tick);
                                        } else {
                                            tvFrTestResult.setText("No face could be picked up in image");
                                            imvFrTestImageResult.setImageResource(R.mipmap.red_cross);
                                        }
                                        rlFrTestResults.setVisibility(View.VISIBLE);
                                        // false keeps the face result row visible next to the text
                                        // result; both listeners continue to text recognition, so
                                        // the run still ends through finishValidation.
                                        runTextRecognition(false);
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        detector.close();
                                        tvFrTestResult.setText("No face found in image");
                                        imvFrTestImageResult.setImageResource(R.mipmap.red_cross);
                                        rlFrTestResults.setVisibility(View.VISIBLE);
                                        runTextRecognition(false);
                                        e.printStackTrace();
                                    }
                                });
    }

    /**
     * Starts asynchronous text recognition on mSelectedImage; ptValidaton is true only for the
     * text-only check, and then the face result row is hidden.
     */
    private void runTextRecognition(boolean ptValidaton) {
        // Reset before each run, because processTextRecognitionResult appends to textInImage and
        // the ID flag below is only ever set to true.
        textInImage = "";
        isIDTestPassed = false;
        InputImage inputImage = InputImage.fromBitmap(mSelectedImage, 0);
        TextRecognizer recognizer =
                TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        Task<com.google.mlkit.vision.text.Text> result =
                recognizer
                        .process(inputImage)
                        .addOnSuccessListener(
                                new OnSuccessListener<Text>() {
                                    @Override
                                    public void onSuccess(Text texts) {
                                        recognizer.close();
                                        String testResult = "";
                                        String noTextFound = "No text found in image";
                                        isTextTestPassed = processTextRecognitionResult(texts);
                                        if (isTextTestPassed) {
                                            // idNumber was lower-cased in onCreate, so with both
                                            // sides lower-case the matching ignores case.
                                            textInImage = textInImage.toLowerCase();
                                            // The keyword test runs first and overrides the ID
                                            // match. Because element texts are joined without
                                            // spaces, a word split across elements still matches.
                                            // isRefugee is set here and never reset.
                                            if (textInImage.contains("refugee") || textInImage.contains("asylum") || textInImage.contains("refuge")) {
                                                testResult = "Asylum seeker/Refugee documentation not allowed.Passport required";
                                                imvTrTestImageResult.setImageResource(R.mipmap.red_cross);
                                                isRefugee = true;
                                            } else if (docType != 3) {
                                                if (firstFourCharactersOfId != null && textInImage.contains(firstFourCharactersOfId)) {
                                                    testResult = "ID/Passport number found in image";
                                                    isIDTestPassed = true;
                                                    imvTrTestImageResult.setImageResource(R.mipmap.green_tick);
                                                } else {
                                                    testResult = "Text found but ID/Passport number not matched";
                                                    imvTrTestImageResult.setImageResource(R.mipmap.red_cross);
                                                }
                                            } else {
                                                // Type 3 passes on any recognised text.
                                                testResult = "Text found in image";
                                                imvTrTestImageResult.setImageResource(R.mipmap.green_tick);
                                            }
                                            tvTrTestResult.setText(testResult);
                                        } else {
                                            tvTrTestResult.setText(noTextFound);
                                            imvTrTestImageResult.setImageResource(R.mipmap.red_cross);
                                        }
                                        if (ptValidaton) {
                                            rlFrTestResults.setVisibility(View.GONE);
                                        }
                                        rlTrTestResults.setVisibility(View.VISIBLE);
                                        finishValidation();
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // isTextTestPassed is not updated on failure, so it keeps
                                        // its previous value.
                                        recognizer.close();
                                        validationTask.cancel(true);
                                        tvTrTestResult.setText("No text found in image");
                                        imvTrTestImageResult.setImageResource(R.mipmap.red_cross);
                                        if (ptValidaton) {
                                            rlFrTestResults.setVisibility(View.GONE);
                                        }
                                        rlTrTestResults.setVisibility(View.VISIBLE);
                                        finishValidation();
                                    }
                                });
    }

    /**
     * Binds the result views, picks the bitmap for docType from BaseActivity's shared fields and
     * starts loadActivityTask; the image must be set before that task's onPostExecute calls
     * resizeImage.
     */
    private void setupDisplay() {
        rlFrTestResults = findViewById(R.id.rl_frtest_results);
        rlTrTestResults = findViewById(R.id.rl_trtest_results);
        imvFrTestImageResult = findViewById(R.id.test_fr_image);
        tvFrTestResult = findViewById(R.id.tv_test_fr_result);
        imvTrTestImageResult = findViewById(R.id.test_tr_image);
        tvTrTestResult = findViewById(R.id.tv_test_tr_result);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });

        // Any other docType leaves mSelectedImage null, so resizeImage and doValidationCheck both
        // do nothing.
        switch (docType) {
            case 1:
                mSelectedImage = BaseActivity.idbm;
                break;
            case 2:
                mSelectedImage = BaseActivity.idfacebm;
                break;
            case 3:
                mSelectedImage = BaseActivity.poabm;
                break;
        }
        mImageView = findViewById(R.id.image_view);
        mImageView.setImageBitmap(mSelectedImage);

        loadActivityTask myTask = new loadActivityTask();
        myTask.execute();
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recognitiontest_layout);
        mContext = this;
        // Reads the intent and builds the ID prefix before setupDisplay starts the tasks that use
        // it.
        docType = getIntent().getIntExtra("docType", 0);
        idNumber = getIntent().getStringExtra("idNumber");
        if (idNumber != null) {
            idNumber = idNumber.toLowerCase();
        }
        // Only numbers longer than five characters give a prefix; otherwise the ID check for types
        // 1 and 2 cannot pass.
        if (idNumber != null && idNumber.length() > 5) {
            firstFourCharactersOfId = idNumber.substring(0, 5);
        }
        // Both overlays must be found before setupDisplay, because the task it starts clears them
        // in resizeImage.
        fGraphicOverlay = findViewById(R.id.face_graphic_overlay);
        tGraphicOverlay = findViewById(R.id.text_graphic_overlay);
        setupDisplay();
    }

    /**
     * Shows a loading dialog that cannot be cancelled, waits about 10 ms on a background thread,
     * then on the main thread scales the image and starts doTestTask.
     */
    public class loadActivityTask extends AsyncTask<Void, Void, Void> {
        private void sleep() {
        }

        @Override
        public void onPreExecute() {
            pd = ProgressDialog.show(mContext, "", "Loading document for validation", false, false);
            pd.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                Thread.sleep(10);
                sleep();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            pd.dismiss();
            resizeImage();
            doTestTask myTask = new doTestTask();
            // Stored before execute so the recognition listeners can cancel this task.
            validationTask = myTask;
            myTask.execute();
        }
    }

    /**
     * Starts the checks and then holds its background thread for up to 45 seconds as a timeout;
     * finishValidation usually cancels it sooner.
     */
    public class doTestTask extends AsyncTask<Void, Void, Void> {
        /**
         * Called from doInBackground, so the detections start off the main thread; only their
         * listeners touch the views.
         */
        private void doValidationCheck() {
            switch (docType) {
                case 1:
                    runFaceContourDetection(docType);
                    break;
                case 2:
                    runFaceContourDetection(docType);
                    break;
                case 3:
                    runTextRecognition(true);
                    break;
            }
        }

        @Override
        public void onPreExecute() {
            pd = ProgressDialog.show(mContext, "", "Validating document", false, false);
            pd.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                doValidationCheck();
                Thread.currentThread();
                // cancel(true) from finishValidation interrupts this sleep; the
                // InterruptedException is caught and printed.
                Thread.sleep(45000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            pd.dismiss();
            btnDone.setVisibility(View.VISIBLE);
        }
    }

}
