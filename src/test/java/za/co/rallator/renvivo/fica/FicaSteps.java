package za.co.rallator.renvivo.fica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.text.TextRecognition;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.smartfica.R;
import za.co.rallator.smartfica.activity.BaseActivity;
import za.co.rallator.smartfica.activity.RecognitionTestActivity;
import za.co.rallator.smartfica.db.DbHelper;
import za.co.rallator.smartfica.db.GeneralData;

/**
 * Steps of the FICA document screens: the user answering permission requests, the camera app returning a
 * picture (written where the screen asked it to be), the document check, uploads (each waits the screen's
 * own 10 s pause; a check's task holds the shared AsyncTask queue for its 45 s).
 */
final class FicaSteps {
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    static final int RED = Color.rgb(200, 30, 30);
    static final int BLUE = Color.rgb(30, 40, 200);
    static final int GREEN = Color.rgb(30, 180, 60);

    private FicaSteps() {
    }

    /**
     * What a new process has: the smartfica database helper and the shared document map at their start
     * values, the ML Kit stand-in told nothing, and a camera roll (MediaStore) the camera app writes into.
     */
    static void freshDevice() throws Exception {
        Field helper = DbHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        BaseActivity.setDocDetails(new HashMap<>());
        FaceDetection.setFacesShown(0);
        TextRecognition.setTextShown("");
        Robolectric.setupContentProvider(CameraRoll.class, "media");
    }

    /** The next request the screen made for a result whose action or screen is the one named (failing if none). */
    static ShadowActivity.IntentForResult nextForResult(Activity screen, String actionOrClass) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (actionOrClass.equals(r.intent.getAction())
                    || r.intent.getComponent() != null && actionOrClass.equals(r.intent.getComponent().getClassName())) {
                return r;
            }
        }
        throw new AssertionError(screen.getClass().getSimpleName() + " made no request for " + actionOrClass);
    }

    /** Answers the screen's pending permission request as a user allowing all; returns what was asked. */
    static String[] allowPermissions(Activity screen) {
        ShadowActivity.IntentForResult asked = nextForResult(screen, PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] names = asked.intent.getStringArrayExtra(NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra(NAMES, names).putExtra(RESULTS, new int[names.length]);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        Flows.idle();
        return names;
    }

    /** Add button → "Capture …" in the list → camera permissions allowed → the camera returns a picture. */
    static void capture(Activity screen, int addButton, String item, int colour) throws Exception {
        screen.findViewById(addButton).performClick();
        Flows.idle();
        chooseItem(item);
        allowPermissions(screen);
        takePicture(screen, colour);
    }

    /** Picks the row of the list dialog showing. */
    static void chooseItem(String item) {
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (item.equals(String.valueOf(rows.getItemAtPosition(i)))) {
                shadowOf(list).clickOnItem(i);
                Flows.idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + item + "\" in the list dialog");
    }

    /** The camera app: a 320x240 JPEG of one colour written to the screen's EXTRA_OUTPUT, then OK. */
    static void takePicture(Activity screen, int colour) throws Exception {
        ShadowActivity.IntentForResult camera = nextForResult(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the camera is told where to write", out);
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setRGB(x, y, colour & 0xffffff);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        try (FileOutputStream file = new FileOutputStream(CameraRoll.fileFor(out))) {
            file.write(jpeg.toByteArray());
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Flows.idle();
    }

    /** The screen's Upload button → "Upload" in its dialog → waits for the upload task to finish. */
    static void upload(Activity screen, int uploadButton) throws Exception {
        screen.findViewById(uploadButton).performClick();
        Flows.idle();
        press(alert("Are you sure you want to continue with this upload or would you like to recapture the image?"),
                AlertDialog.BUTTON_NEGATIVE, "Upload");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the upload shows its progress", progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> !progress.isShowing(), 75, "the upload to finish");
    }

    /**
     * Follows the document check the screen started after a capture and waits (behind any earlier check's
     * 45 s task) until it shows its Done button.
     */
    static RecognitionTestActivity check(Activity screen) throws Exception {
        Intent asked = nextForResult(screen, RecognitionTestActivity.class.getName()).intent;
        RecognitionTestActivity check = Robolectric.buildActivity(RecognitionTestActivity.class, asked).setup().get();
        View done = check.findViewById(R.id.btnDone);
        waitFor(() -> done.getVisibility() == View.VISIBLE && done.isEnabled(), 75, "the document check's results");
        return check;
    }

    /** Done on the check screen; its result goes back to the screen that started it. */
    static void done(Activity screen, RecognitionTestActivity check) {
        check.findViewById(R.id.btnDone).performClick();
        assertTrue(check.isFinishing());
        shadowOf(screen).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        Flows.idle();
    }

    /**
     * Idles the main looper until the condition holds; fails after the time given. The document check
     * interrupts the main (test) thread when it finishes, so the flag is cleared before each pause.
     */
    static void waitFor(BooleanSupplier done, int seconds, String what) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            Flows.idle();
            if (done.getAsBoolean()) {
                Flows.idle();
                Thread.interrupted();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.interrupted();
            Thread.sleep(50);
        }
    }

    /** The showing alert dialog with that message (failing if none). */
    static AlertDialog alert(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        Dialog last = ShadowDialog.getLatestDialog();
        throw new AssertionError("no dialog showing \"" + message + "\"; last: "
                + (last instanceof AlertDialog ? shadowOf((AlertDialog) last).getMessage() : last));
    }

    /** Presses a button of the dialog, checked to carry the label the user reads. */
    static void press(AlertDialog dialog, int which, String label) {
        TextView button = dialog.getButton(which);
        assertEquals(label, button.getText().toString());
        button.performClick();
        Flows.idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** The bitmap an image view shows. */
    static Bitmap shown(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The picture as the app keeps it for upload (PNG bytes in smartfica.db), for a document type. */
    static byte[] stored(Activity screen, int docType) {
        long ref = BaseActivity.getDocDetails().get(docType).getDocumentDbRef();
        return new GeneralData(screen).getByteArrayFromReference(ref);
    }

    static boolean captured(Activity screen, int docType) {
        return new GeneralData(screen).isDocumentCaptured(BaseActivity.getDocDetails().get(docType).getDocumentDbRef());
    }

    /** The bitmap is the camera's picture: one eighth of 320x240 (the app's sample size), of that colour. */
    static void assertPicture(Bitmap bitmap, int colour) {
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        int pixel = bitmap.getPixel(20, 15);
        String seen = Integer.toHexString(pixel) + " for " + Integer.toHexString(colour);
        assertTrue(seen, Math.abs(Color.red(pixel) - Color.red(colour)) < 16);
        assertTrue(seen, Math.abs(Color.green(pixel) - Color.green(colour)) < 16);
        assertTrue(seen, Math.abs(Color.blue(pixel) - Color.blue(colour)) < 16);
    }

    static Bitmap decode(byte[] png) {
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The documents the stand-in received, oldest first. */
    static JSONArray documents() throws Exception {
        return new JSONObject(Standin.get("/standin/documents")).getJSONArray("documents");
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A South African ID number (born 15 June 1990, female) with a valid check digit; the serial tells tests apart. */
    static String saId(int serial) {
        String digits = String.format("900615%04d08", serial % 5000);
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int d = digits.charAt(i) - '0';
            sum += i % 2 == 0 ? d : (2 * d) / 10 + (2 * d) % 10;
        }
        return digits + (10 - sum % 10) % 10;
    }

    /**
     * The phone's MediaStore as far as the camera path uses it: insert gives a new row whose file the
     * camera app writes; openFile opens that file.
     */
    public static class CameraRoll extends ContentProvider {
        private static final AtomicInteger NEXT = new AtomicInteger(1);

        static File fileFor(Uri uri) {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera-roll");
            dir.mkdirs();
            return new File(dir, uri.getLastPathSegment() + ".jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, NEXT.getAndIncrement());
            fileFor(row).delete();
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return fileFor(uri).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
