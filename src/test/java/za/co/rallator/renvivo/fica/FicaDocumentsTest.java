/*
 * Tests FICA document capture and upload on three screens. UploadDocsActivityRenvivo is reached
 * through dealer registration, while UploadDocsActivity and UploadDocsActivityRica are built from
 * the extras a sibling app passes. FicaSteps drives capture with pictures of a given colour, reads
 * the bytes a screen kept per document type and the document records it returns, and answers
 * alerts. The colours let a test tell which capture was stored and uploaded. Before every test
 * Standin is reset and a fresh device is set up, and the dealer test draws its ID number from a
 * running serial.
 */
package za.co.rallator.renvivo.fica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.rallator.renvivo.fica.FicaSteps.BLUE;
import static za.co.rallator.renvivo.fica.FicaSteps.GREEN;
import static za.co.rallator.renvivo.fica.FicaSteps.RED;
import static za.co.rallator.renvivo.fica.FicaSteps.alert;
import static za.co.rallator.renvivo.fica.FicaSteps.assertPicture;
import static za.co.rallator.renvivo.fica.FicaSteps.press;
import static za.co.rallator.renvivo.fica.FicaSteps.shown;
import static za.co.rallator.renvivo.fica.FicaSteps.text;
import static za.co.rallator.renvivo.fica.FicaSteps.visibility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.text.TextRecognition;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.smartfica.R;
import za.co.rallator.smartfica.activity.RecognitionTestActivity;
import za.co.rallator.smartfica.activity.UploadDocsActivity;
import za.co.rallator.smartfica.activity.UploadDocsActivityRenvivo;
import za.co.rallator.smartfica.activity.UploadDocsActivityRica;
import za.co.rallator.smartfica.activity.ViewFullImageActivity;
import za.co.rallator.smartfica.dto.DocumentDetail;

/**
 * FICA documents: the dealer's ID and ID-with-face from dealer registration, and the sibling apps'
 * screens (UploadDocsActivity with its document check, UploadDocsActivityRica with proof of address).
 */
@RunWith(RobolectricTestRunner.class)
public class FicaDocumentsTest {
    /** The stand-in's seeded device and its dealer (seed.json), as a sibling app passes them. */
    private static final String SEED_UDID = "standin0device0000000000000001";
    /**
     * This is the seeded device's session token. Uploads with it are accepted, while the Rica test
     * passes "expired-token" to get a refusal.
     */
    private static final String SEED_TOKEN = "standin-token-0001";
    /**
     * This is the seeded dealer's ID number, passed as agentIdNumber. The ID check also accepts
     * the same digits written with dots and spaces in the recognised text.
     */
    private static final String SEED_ID = "8001015009087";

    /**
     * Seeded from System.nanoTime() % 5000, so its start lies in -4999..4999 and varies between
     * runs. It grows by one each time an ID number is made from it.
     */
    private static int serial = (int) (System.nanoTime() % 5000);

    /**
     * Runs before every test. The first and last tests expect the fresh device to have none of the
     * camera and media permissions granted, so the screens ask for them.
     */
    @Before
    public void fresh() throws Exception {
        Standin.reset();
        FicaSteps.freshDevice();
    }

    @Test
    public void dealerCapturesViewsAndUploadsIdAndIdWithFaceFromDealerRegistration() throws Exception {
        // Follows a dealer registration to its document prompt. The test then captures the ID
        // (type 1) and the ID with face (type 2), recaptures the second, uploads both, and checks
        // the records and the dealer's document status.
        DealerRegistrationActivity form = dealerRegistration((BaseActivity) Flows.login(false));
        String idNumber = FicaSteps.saId(serial++);
        registerDealer(form, idNumber);
        press(alert("Dealer registration successful"), AlertDialog.BUTTON_NEGATIVE, "Ok");
        // After the second alert the form starts the upload screen for a result.
        press(alert("Please upload documents for ID verification"), AlertDialog.BUTTON_NEGATIVE, "Ok");
        // The screen is built from the exact intent the form started, and the same intent is used
        // at the end to hand the screen's result back to the form.
        Intent asked = FicaSteps.nextForResult(form, UploadDocsActivityRenvivo.class.getName()).intent;
        UploadDocsActivityRenvivo screen = Robolectric.buildActivity(UploadDocsActivityRenvivo.class, asked).setup().get();
        Flows.idle();

        // With nothing granted, the screen asks for camera, media location and image-reading
        // permissions in that order. allowPermissions grants them and returns the names that were
        // asked for.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(FicaSteps.allowPermissions(screen)));
        assertEquals("no proof of address here", View.GONE, visibility(screen, R.id.rlPOA));

        // capture taps the add button, picks the named menu item and supplies a RED picture. The
        // screen then swaps the add button for the upload button.
        FicaSteps.capture(screen, R.id.btnAddID, "Capture ID/Passport Photo", RED);
        Bitmap id = shown(screen, R.id.ivIDImage);
        assertPicture(id, RED);
        assertEquals(View.GONE, visibility(screen, R.id.btnAddID));
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnUploadID));

        // The thumbnail opens the full-image viewer with docType 1. assertSame shows the viewer
        // displays the same Bitmap object, not a reloaded copy.
        screen.findViewById(R.id.ivIDImage).performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, full.getIntExtra("docType", 0));
        ViewFullImageActivity view = Robolectric.buildActivity(ViewFullImageActivity.class, full).setup().get();
        assertSame(id, shown(view, R.id.imgDisplay));
        view.findViewById(R.id.btnClose).performClick();
        assertTrue(view.isFinishing());

        FicaSteps.capture(screen, R.id.btnAddIDFace, "Capture ID/Passport and Face Photo", BLUE);
        assertPicture(shown(screen, R.id.ivIDFace), BLUE);
        // Uploading first asks for confirmation. Recapture, the positive button, goes back to the
        // capture menu instead of uploading.
        screen.findViewById(R.id.btnUploadIDFace).performClick();
        Flows.idle();
        press(alert("Are you sure you want to continue with this upload or would you like to recapture the image?"),
                AlertDialog.BUTTON_POSITIVE, "Recapture");
        // The recapture repeats the capture steps by hand: choose the face item, grant the
        // permissions asked again, and take a GREEN picture.
        FicaSteps.chooseItem("Capture ID/Passport and Face Photo");
        FicaSteps.allowPermissions(screen);
        FicaSteps.takePicture(screen, GREEN);
        assertPicture(shown(screen, R.id.ivIDFace), GREEN);
        // stored reads the bytes kept for types 1 and 2. The recapture replaced BLUE with GREEN
        // while the ID stayed RED, and these bytes are what the sha256 checks compare.
        byte[][] kept = {FicaSteps.stored(screen, 1), FicaSteps.stored(screen, 2)};
        assertPicture(FicaSteps.decode(kept[0]), RED);
        assertPicture(FicaSteps.decode(kept[1]), GREEN);

        // A successful upload disables that upload button and sets the result message.
        FicaSteps.upload(screen, R.id.btnUploadID);
        assertEquals("ID/Passport uploaded successfully", text(screen, R.id.tvIDUploadResultMessage));
        assertFalse(screen.findViewById(R.id.btnUploadID).isEnabled());
        FicaSteps.upload(screen, R.id.btnUploadIDFace);
        assertEquals("ID/Passport and face uploaded successfully", text(screen, R.id.tvIDFaceUploadResultMessage));

        RenvivoApplication app = (RenvivoApplication) RuntimeEnvironment.getApplication();
        // There are two records in upload order, ID first. Record i therefore has documentType i+1
        // and is compared with kept[i].
        JSONArray docs = FicaSteps.documents();
        assertEquals(2, docs.length());
        for (int i = 0; i < 2; i++) {
            JSONObject doc = docs.getJSONObject(i);
            assertEquals(String.valueOf(i + 1), doc.getString("documentType"));
            // udid, tokenId and msisdn come from the logged-in application, while idNumber comes
            // from the form.
            assertEquals(app.getUdid(), doc.getString("udid"));
            assertEquals(app.getSessionToken(), doc.getString("tokenId"));
            assertEquals(app.getMsisdn(), doc.getString("msisdn"));
            assertEquals(idNumber, doc.getString("idNumber"));
            // The fixed fields are joined with "|" so a single assertion reports all of them at
            // once.
            assertEquals("0|1|11|2|0.0|0.0", doc.getString("createId") + "|" + doc.getString("requestId") + "|"
                    + doc.getString("channelId") + "|" + doc.getString("lobSystemId") + "|" + doc.getString("latitude")
                    + "|" + doc.getString("longitude"));
            assertEquals("PNG", doc.getString("format"));
            // The record's sha256 equals the kept bytes, so for type 2 the GREEN recapture was
            // uploaded, not the first BLUE picture.
            assertEquals(FicaSteps.sha256(kept[i]), doc.getString("sha256"));
            assertEquals(doc.getString("filename"), doc.getString("documentName"));
            assertEquals("0", doc.getString("code"));
        }

        // Done asks for confirmation, and Yes is the negative button. The screen then finishes
        // with RESULT_OK and a result intent.
        screen.findViewById(R.id.btnDone).performClick();
        Flows.idle();
        press(alert("Are you sure you want to exit document upload?"), AlertDialog.BUTTON_NEGATIVE, "Yes");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric records the result but does not pass it between separately built activities,
        // so receiveResult hands it to the form. The form then shows the completion alert.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Flows.idle();
        alert("Documents upload complete - All documents received");
        // The app's own API reports both documents as received for this dealer.
        assertTrue(app.getDefaultApi().getDealerDetails(app.getMsisdn()).getDocResponse().isIdReceived());
        assertTrue(app.getDefaultApi().getDealerDetails(app.getMsisdn()).getDocResponse().isIdFaceReceived());
    }

    @Test
    public void siblingAppsIdCheckRefusesRefugeePapersAndKeepsAndUploadsAMatchingId() throws Exception {
        // Granting at install means the screen asks for nothing when it starts, which the
        // assertNull below checks.
        allowAllAtInstall();
        UploadDocsActivity screen = Robolectric.buildActivity(UploadDocsActivity.class, sibling(UploadDocsActivity.class, SEED_TOKEN))
                .setup().get();
        Flows.idle();
        assertNull("nothing is asked when all is allowed", shadowOf(screen).getLastRequestedPermission());

        FaceDetection.setFacesShown(1);
        TextRecognition.setTextShown("REPUBLIC OF SOUTH AFRICA\nREFUGEE IDENTITY DOCUMENT\n\n" + SEED_ID);
        FicaSteps.capture(screen, R.id.btnAddID, "Capture ID/Passport Photo", RED);
        // check builds the RecognitionTestActivity the capture started. Its two result fields give
        // the face and text outcomes, and done returns its result to the upload screen.
        RecognitionTestActivity check = FicaSteps.check(screen);
        assertEquals("Face found in image", text(check, R.id.tv_test_fr_result));
        assertEquals("Asylum seeker/Refugee documentation not allowed.Passport required", text(check, R.id.tv_test_tr_result));
        FicaSteps.done(screen, check);
        assertEquals("Asylum seeker/Refugee documentation not allowed. Passport required",
                text(screen, R.id.tvIDUploadResultMessage));
        assertEquals(View.GONE, visibility(screen, R.id.btnUploadID));
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnAddID));
        // The refused picture is dropped, so the add button is back and nothing is stored for type
        // 1.
        assertFalse("a refused document is not kept", FicaSteps.captured(screen, 1));

        TextRecognition.setTextShown("REPUBLIC OF SOUTH AFRICA\nIDENTITY DOCUMENT\n\nI.D.No. 800101 5009 08 7");
        FicaSteps.capture(screen, R.id.btnAddID, "Capture ID/Passport Photo", GREEN);
        check = FicaSteps.check(screen);
        assertEquals("Face found in image", text(check, R.id.tv_test_fr_result));
        assertEquals("ID/Passport number found in image", text(check, R.id.tv_test_tr_result));
        FicaSteps.done(screen, check);
        assertEquals("Validation passed", text(screen, R.id.tvIDUploadResultMessage));
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnUploadID));
        // Only the GREEN picture that passed the check is kept for type 1.
        byte[] kept = FicaSteps.stored(screen, 1);
        assertPicture(FicaSteps.decode(kept), GREEN);

        FicaSteps.upload(screen, R.id.btnUploadID);
        assertEquals("ID/Passport uploaded successfully", text(screen, R.id.tvIDUploadResultMessage));
        JSONArray docs = FicaSteps.documents();
        assertEquals(1, docs.length());
        JSONObject doc = docs.getJSONObject(0);
        // The sibling's extras end up in the record: agentId as createId, creatingMsisdn as
        // msisdn, plus requestId, agentIdNumber as idNumber, uuid as udid, and the location.
        // documentType and lobSystemId are both 1, and code 0 goes with the success message.
        assertEquals("1|1|77|0821234567|REQ42|" + SEED_ID + "|" + SEED_UDID + "|-26.2041|28.0473|0",
                doc.getString("documentType") + "|" + doc.getString("lobSystemId") + "|" + doc.getString("createId") + "|"
                        + doc.getString("msisdn") + "|" + doc.getString("requestId") + "|" + doc.getString("idNumber") + "|"
                        + doc.getString("udid") + "|" + doc.getString("latitude") + "|" + doc.getString("longitude") + "|"
                        + doc.getString("code"));
        assertEquals(FicaSteps.sha256(kept), doc.getString("sha256"));
    }

    @Test
    public void ricaProofOfAddressRefusedByTheServerShowsTheFailureText() throws Exception {
        allowAllAtInstall();
        UploadDocsActivityRica screen = Robolectric.buildActivity(UploadDocsActivityRica.class,
                sibling(UploadDocsActivityRica.class, "expired-token")).setup().get();
        Flows.idle();

        FicaSteps.capture(screen, R.id.btnAddPOA, "Capture Proof of Address Photo", BLUE);
        Bitmap poa = shown(screen, R.id.ivPOA);
        assertPicture(poa, BLUE);
        screen.findViewById(R.id.ivPOA).performClick();
        ViewFullImageActivity view = Robolectric.buildActivity(ViewFullImageActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertSame(poa, shown(view, R.id.imgDisplay));
        // The type 3 bytes are read before the upload so the refused record's sha256 can be
        // compared with them.
        byte[] kept = FicaSteps.stored(screen, 3);

        FicaSteps.upload(screen, R.id.btnUploadPOA);
        assertEquals("Document upload failed - please try again", text(screen, R.id.tvPOAUploadResultMessage));
        assertTrue("the user may retry", screen.findViewById(R.id.btnUploadPOA).isEnabled());
        JSONObject doc = FicaSteps.documents().getJSONObject(0);
        assertEquals("3|1|1|INVALID_TOKEN", doc.getString("documentType") + "|" + doc.getString("lobSystemId") + "|"
                + doc.getString("code") + "|" + doc.getString("message"));
        assertEquals(FicaSteps.sha256(kept), doc.getString("sha256"));
        // A failed upload keeps both the picture and an enabled upload button, so the same capture
        // can be sent again.
        assertTrue("the picture is kept for a retry", FicaSteps.captured(screen, 3));

        screen.findViewById(R.id.btnDone).performClick();
        Flows.idle();
        // With a document still not uploaded, the exit prompt warns that documents are
        // outstanding. Yes still returns RESULT_OK.
        press(alert("Are you sure you want to exit document upload - there are documents outstanding?"),
                AlertDialog.BUTTON_NEGATIVE, "Yes");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        HashMap<Integer, DocumentDetail> result =
                (HashMap<Integer, DocumentDetail>) shadowOf(screen).getResultIntent().getSerializableExtra("result");
        assertEquals(3, result.size());
        assertFalse(result.get(3).isUploaded());
    }

    @Test
    public void aUserRefusingTheCameraIsToldTheScreenCannotGoOn() throws Exception {
        UploadDocsActivity screen = Robolectric.buildActivity(UploadDocsActivity.class, sibling(UploadDocsActivity.class, SEED_TOKEN))
                .setup().get();
        Flows.idle();
        ShadowActivity.IntentForResult asked = FicaSteps.nextForResult(screen, PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] names = asked.intent.getStringArrayExtra(FicaSteps.NAMES);
        int[] refused = new int[names.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The answer is built the way the platform returns it: the names that were asked for and a
        // result array of the same length, here all PERMISSION_DENIED.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(FicaSteps.NAMES, names).putExtra(FicaSteps.RESULTS, refused));
        Flows.idle();

        // After the alert the screen finishes, and its result code is still RESULT_OK.
        press(alert("Can't continue if permissions aren't granted - exiting document upload"), AlertDialog.BUTTON_POSITIVE, "Ok");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The permissions the screens ask for at start-up, allowed before they open. */
    private static void allowAllAtInstall() {
        // Grants the three permissions the Renvivo screen was seen asking for, so screens built
        // afterwards find them granted and skip the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The intent a sibling app starts the screen with. */
    private static Intent sibling(Class<? extends Activity> screen, String token) {
        // All values are put as strings, as a sibling app passes them. The device id goes under
        // "uuid", and the token is a parameter so a test can make the server refuse the upload.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("creatingMsisdn", "0821234567").putExtra("agentId", "77").putExtra("tokenId", token)
                .putExtra("uuid", SEED_UDID).putExtra("requestId", "REQ42").putExtra("agentIdNumber", SEED_ID)
                .putExtra("latitude", "-26.2041").putExtra("longitude", "28.0473");
    }

    /** The drawer's "Dealer Registration" (group 7 when logged in without a printer) → that screen. */
    private static DealerRegistrationActivity dealerRegistration(BaseActivity dashboard) {
        // Opens the drawer through drawerLayout instead of the home icon, lets the slide settle,
        // then clicks group 7's row by its flat position, as DrawerSteps.tapRow does.
        dashboard.drawerLayout.openDrawer(dashboard.drawerList);
        settle(dashboard);
        ExpandableListView list = dashboard.drawerList;
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(7));
        // getChildAt takes an index among the laid-out rows, hence the position minus the first
        // visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        Flows.idle();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DealerRegistrationActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the start, so the screen is built from the recorded intent.
        return Robolectric.buildActivity(DealerRegistrationActivity.class, opened).setup().get();
    }

    private static void settle(BaseActivity screen) {
        // Runs 60 frames of 16 ms each, about 960 ms, on the main looper. computeScroll is called
        // each frame so the drawer's slide moves forward.
        for (int i = 0; i < 60; i++) {
            screen.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The registration form filled for an SA ID holder born 15/06/1990 and sent (YES, the dealer's PIN). */
    private static void registerDealer(DealerRegistrationActivity form, String idNumber) throws Exception {
        Flows.pick(form.titleSpinner, "Ms");
        Flows.type(form, za.co.rallator.renvivo.R.id.firstName, "Lindiwe");
        Flows.type(form, za.co.rallator.renvivo.R.id.surname, "Khumalo");
        Flows.pick(form.genderSpinner, "FEMALE");
        // The birth date is typed one character at a time with append, so any watcher on dobField
        // sees each keystroke as it would from a user.
        for (char c : "15061990".toCharArray()) {
            form.dobField.append(String.valueOf(c));
        }
        Flows.type(form, za.co.rallator.renvivo.R.id.IdNumber, idNumber);
        form.registerButton.performClick();
        Flows.idle();
        // The confirmation dialog shows the title and names in upper case. YES leads to the PIN
        // prompt that answerDialog fills.
        press(alert("Register dealer\nMs LINDIWE KHUMALO"), AlertDialog.BUTTON_POSITIVE, "YES");
        Flows.answerDialog(Flows.PIN);
    }

}
