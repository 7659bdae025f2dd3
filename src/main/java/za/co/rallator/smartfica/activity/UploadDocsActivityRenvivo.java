/*
 * Runs a screen where the user photographs two identity documents, keeps each capture as stored
 * bitmap bytes, and uploads them in the background. onCreate builds one DocumentDetail per slot (1
 * and 2) in the shared map from BaseActivity.getDocDetails() and links each to a database record;
 * setupDisplay then binds the views and setButtons decides what each slot shows. A capture runs
 * selectImage, callCamera, onRequestPermissionsResult, the camera intent, onActivityResult and
 * finally setImageView, which stores the photo's bytes and deletes the file. An upload runs
 * confirmUploadOrRecapture, performUploadButtonClicked and doPictureUploadTask, whose result is
 * shown against the slot. Static fields such as docType, imageFile, fileName and preinsertedUri
 * carry the current slot and capture target between these callbacks, so docType must be set before
 * a capture or upload starts.
 */
package za.co.rallator.smartfica.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;



import formatting.ReceiptFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.rallator.smartfica.R;
import za.co.rallator.smartfica.dto.DocumentDetail;
import za.co.rallator.smartfica.dto.UploadAgentDocumentResponse;
import za.co.rallator.smartfica.network.DocumentQuerier;
import za.co.rallator.smartfica.types.DocumentTypes;

public class UploadDocsActivityRenvivo extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UploadDocsActivityRenvivo.class.getSimpleName();

    /**
     * Request code for callCamera's permission request. It is kept separate from code 200, which
     * requestUserPermission uses, so onRequestPermissionsResult can tell the two apart and open
     * the camera only for this one.
     */
    private final int MY_CAMERA_REQUEST_CODE = 100;

    private Button btnAddID, btnAddIDFace;
    private Button btnDone;
    private Button btnUploadIDPassport, btnUploadIDFace;

    private ImageView imvID, imvIDFace, imvUpload;
    private TextView tvIDUploadMessage, tvIDFaceUploadMessage;
    private RelativeLayout rlPOA;
    private ProgressDialog pd;

    /**
     * Request code passed to startActivityForResult with the camera intent. onActivityResult
     * returns early for any other code.
     */
    private int REQUEST_CAMERA = 1;
    /**
     * Absolute path of the last captured file for slot 2, or empty when none. Because it is static
     * it outlives an instance; onCreate clears it only on a fresh start, not on a restore.
     */
    private static String IDFACE_IMAGE_URI = "";
    /**
     * Same as the slot 2 path, but for slot 1. selectImage deletes the file at this path before a
     * retake.
     */
    private static String ID_IMAGE_URI = "";

    /**
     * Taken from the intent extras. When true, setButtons hides the capture and upload controls
     * for that slot and shows an "already received" text instead.
     */
    private boolean idReceived = false;
    private boolean idFaceReceived = false;
    /**
     * Before Android Q the camera writes straight into this file. From Q on it stays null until
     * onActivityResult copies the MediaStore entry into the cache, and that null is what triggers
     * the copy.
     */
    private static File imageFile;
    /**
     * Set fresh for each capture by createImageUriForCameraIntent. The same name is reused for the
     * cache copy in getAppCacheFileImageUri.
     */
    private static String fileName = "";
    /**
     * Written by doUpload on the background thread and read by onPostExecute on the UI thread.
     * setupDisplay clears it.
     */
    private static UploadAgentDocumentResponse uploadResponse;
    /**
     * Progress dialog text. performUploadButtonClicked chooses it before the task's onPreExecute
     * reads it.
     */
    private static String pdMessage = "";
    /**
     * Staging map for saving and restoring state. onSaveInstanceState fills it from the shared
     * map, and the restore branch of onCreate rebuilds it from the bundle.
     */
    private static HashMap<Integer, DocumentDetail> docs = new HashMap();
    private String agentId = "";
    private String requestId = "";
    private String udid = "";
    private String tokenId = "";
    private String latitude = "";
    private String longitude = "";
    private String agentIdNumber = "";
    private String creatingMsisdn = "";
    /**
     * Slot currently being captured or uploaded. onClick sets it, and cameraIntent,
     * onActivityResult, doUpload and onPostExecute all read it. The switches in this class treat 1
     * as ID/passport and 2 as ID/passport with face.
     */
    private static int docType;
    /**
     * Empty after an upload means success; onPostExecute fills it only with the failure text.
     */
    private String returnMessage = "";
    private int layoutRes = -1;
    /**
     * Set in onCreate and cleared in onDestroy. Dialogs, the querier and the cache copy use it as
     * their context.
     */
    private static Context mContext;
    /**
     * Output URI handed to the camera: a MediaStore row from Q on, a file URI before that.
     * getAppCacheFileImageUri reads from it after the capture.
     */
    private static Uri preinsertedUri;
    /**
     * Permissions still outstanding after requestUserPermission. Both rationale dialogs re-request
     * exactly this array, and grants received under code 200 shrink it.
     */
    private String[] permissions;
    private List<String> permissionsList = new ArrayList<>();

    /**
     * Uploads the slot named by docType. A progress dialog that cannot be cancelled blocks the
     * screen while the upload runs off the UI thread, and onPostExecute writes the outcome to that
     * slot's message view.
     */
    public class doPictureUploadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            UploadDocsActivityRenvivo.this.pd = ProgressDialog.show(UploadDocsActivityRenvivo.this.mContext, "", UploadDocsActivityRenvivo.pdMessage, false, false);
            UploadDocsActivityRenvivo.this.pd.show();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            try {
                // The upload begins only after a ten-second pause. An interrupt during the pause
                // skips doUpload entirely.
                Thread.sleep(10000);
                doUpload();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // doUpload clears this field before checking the network, so with no network it stays
            // null. This branch then shows a toast and rebuilds the screen through setupDisplay.
            if (UploadDocsActivityRenvivo.uploadResponse != null) {
                UploadDocsActivityRenvivo.this.returnMessage = "";
                // Success is judged only by the message containing "SUCCESS"; any other message
                // loads the failure text from resources.
                if (!UploadDocsActivityRenvivo.uploadResponse.getResponse().getMessage().contains("SUCCESS")) {
                    UploadDocsActivityRenvivo.this.returnMessage = UploadDocsActivityRenvivo.this.getResources().getString(R.string.DocUploadFailMessage);
                }

                // Only slots 1 and 2 update a message view. Any other docType, such as the value
                // set by the proof-of-address button, changes no text, though the dialog is still
                // dismissed below.
                int i = UploadDocsActivityRenvivo.docType;
                if (i != 1) {
                    if (i == 2) {
                        // A non-empty returnMessage means failure: the text takes the failure
                        // color and the upload button stays enabled for a retry. On success the
                        // success text and color are shown and the button is disabled, so this
                        // button cannot send the slot a second time.
                        if (UploadDocsActivityRenvivo.this.returnMessage != "") {
                            UploadDocsActivityRenvivo.this.tvIDFaceUploadMessage.setText(UploadDocsActivityRenvivo.this.returnMessage);
                            UploadDocsActivityRenvivo.this.tvIDFaceUploadMessage.setTextColor(Color.parseColor("#ec5a5a"));
                        } else {
                            UploadDocsActivityRenvivo.this.tvIDFaceUploadMessage.setText(UploadDocsActivityRenvivo.this.getResources().getString(R.string.IDFaceUploadSuccessMessage));
                            UploadDocsActivityRenvivo.this.tvIDFaceUploadMessage.setTextColor(Color.parseColor("#098658"));
                            UploadDocsActivityRenvivo.this.btnUploadIDFace.setEnabled(false);
                        }
                        UploadDocsActivityRenvivo.this.tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (UploadDocsActivityRenvivo.this.returnMessage != "") {
                        UploadDocsActivityRenvivo.this.tvIDUploadMessage.setText(UploadDocsActivityRenvivo.this.returnMessage);
                        UploadDocsActivityRenvivo.this.tvIDUploadMessage.setTextColor(Color.parseColor("#ec5a5a"));
                    } else {
                        UploadDocsActivityRenvivo.this.tvIDUploadMessage.setText(UploadDocsActivityRenvivo.this.getResources().getString(R.string.IDUploadSuccessMessage));
                        UploadDocsActivityRenvivo.this.tvIDUploadMessage.setTextColor(Color.parseColor("#098658"));
                        UploadDocsActivityRenvivo.this.btnUploadIDPassport.setEnabled(false);
                    }
                    UploadDocsActivityRenvivo.this.tvIDUploadMessage.setVisibility(View.VISIBLE);
                }
            } else {
                UploadDocsActivityRenvivo.this.createToast("Could not submit request. Please check your mobile data or wifi settings and then retry.");
                UploadDocsActivityRenvivo.this.setupDisplay();
            }
            // Runs on every path, including the no-response toast path, so the blocking dialog
            // never stays up.
            UploadDocsActivityRenvivo.this.pd.dismiss();
        }

        /**
         * Takes the slot's DocumentDetail from the shared map, forces lob system id "2" and sends
         * it through DocumentQuerier. Only when the response code is 0 is the outcome written to
         * the database record. A "SUCCESS" message marks the detail uploaded in both the record
         * and the map; other messages store "false". A nonzero code leaves the record untouched.
         * Exceptions are only logged.
         */
        private void doUpload() {
            UploadDocsActivityRenvivo.uploadResponse = null;
            if (UploadDocsActivityRenvivo.this.isNetworkAvailable()) {
                try {
                    UploadDocsActivityRenvivo.uploadResponse = new UploadAgentDocumentResponse();
                    DocumentDetail docDetail = (DocumentDetail) BaseActivity.getDocDetails().get(Integer.valueOf(UploadDocsActivityRenvivo.docType));
                    docDetail.setLobSystemId("2");
                    UploadDocsActivityRenvivo.uploadResponse = DocumentQuerier.returnQuerier(UploadDocsActivityRenvivo.mContext, UploadDocsActivityRenvivo.this.getKeyStore()).uploadAgentDocuments(docDetail);
                    if (Integer.valueOf(UploadDocsActivityRenvivo.uploadResponse.getResponse().getCode()).intValue() == 0) {
                        if (UploadDocsActivityRenvivo.uploadResponse.getResponse().getMessage().contains("SUCCESS")) {
                            UploadDocsActivityRenvivo.this.getGeneralData().updateDocUploadResponse(docDetail.getDocumentDbRef(), "true");
                            docDetail.setUploaded(true);
                            // Writes the updated detail back under its slot key, so setButtons and
                            // confirmLeaveUploadDocuments see the uploaded flag.
                            BaseActivity.getDocDetails().put(Integer.valueOf(UploadDocsActivityRenvivo.docType), docDetail);
                            return;
                        }
                        UploadDocsActivityRenvivo.this.getGeneralData().updateDocUploadResponse(docDetail.getDocumentDbRef(), "false");
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e, TAG);
                }
            }
        }
    }

    public UploadDocsActivityRenvivo() {
    }

    /**
     * Builds an IMAGE_CAPTURE intent that asks for portrait orientation. The "output" extra makes
     * the camera write the full image to a fresh URI rather than return a thumbnail, and the
     * DOCTYPE extra carries the current slot.
     */
    private Intent cameraIntent() {
        // Resetting both targets lets onActivityResult tell the paths apart: on Q and above
        // imageFile stays null, which triggers the copy from preinsertedUri.
        preinsertedUri = null;
        imageFile = null;
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preinsertedUri = createImageUriForCameraIntent();
        takePictureIntent.putExtra("output", preinsertedUri);
        takePictureIntent.putExtra("DOCTYPE", docType);
        return takePictureIntent;
    }

    private void callCamera(DialogInterface dialog) {
        // Asks for the camera, both storage permissions and media location on every capture. The
        // result handler blocks the camera only when CAMERA itself is refused.
        String[] myPermissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
        // Request code 100 is answered in onRequestPermissionsResult, which opens the camera once
        // the camera permission is granted.
        ActivityCompat.requestPermissions(this, myPermissions, MY_CAMERA_REQUEST_CODE);
        dialog.dismiss();
    }

    /**
     * Shows a two-item dialog. Choosing the capture item deletes the slot's previous file, if any,
     * and then starts the permission and camera flow; "Cancel" only closes the dialog. image_uri
     * is the path value at the moment the dialog was built.
     */
    private void selectImage(String photoDialogMessage, String image_uri) {
        final CharSequence[] items = new CharSequence[]{photoDialogMessage, "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their text, so photoDialogMessage must differ from
                // "Cancel".
                if (items[item].equals(photoDialogMessage)) {
                    String str = image_uri;
                    if (str != "") {
                        UploadDocsActivityRenvivo.this.deleteImage(str);
                    }
                    UploadDocsActivityRenvivo.this.callCamera(dialog);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Counts the slots not yet uploaded to choose the warning text. "Yes" is wired to the negative
     * button and "No" to the positive one. Yes deletes every slot's file at its document URL and
     * returns the details through closeScreen; No rebuilds the screen.
     */
    private void confirmLeaveUploadDocuments() {
        String message;
        int docCount = 0;
        // For example, with slot 1 uploaded and slot 2 not, docCount becomes 1 and the "documents
        // outstanding" text is shown.
        for (Integer i : BaseActivity.getDocDetails().keySet()) {
            if (!((DocumentDetail) BaseActivity.getDocDetails().get(i)).isUploaded()) {
                docCount++;
            }
        }
        if (docCount > 0) {
            message = "Are you sure you want to exit document upload - there are documents outstanding?";
        } else {
            message = "Are you sure you want to exit document upload?";
        }
        Builder builder = new Builder(this);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Yes", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                for (Integer i : BaseActivity.getDocDetails().keySet()) {
                    DocumentDetail doc = (DocumentDetail) BaseActivity.getDocDetails().get(i);
                    UploadDocsActivityRenvivo.this.deleteImage(doc.getDocumentURL());
                }
                UploadDocsActivityRenvivo.this.closeScreen();
            }
        });
        builder.setPositiveButton("No", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                UploadDocsActivityRenvivo.this.setupDisplay();
            }
        });
        builder.create().show();
    }

    /**
     * Upload starts performUploadButtonClicked for dt, Recapture reopens the capture dialog for
     * dt, and Cancel does nothing. The dialog is built on mContext, so onCreate must already have
     * set it.
     */
    private void confirmUploadOrRecapture(int dt) {
        Builder builder = new Builder(mContext);
        builder.setMessage("Are you sure you want to continue with this upload or would you like to recapture the image?").setCancelable(false).setNegativeButton("Upload", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                UploadDocsActivityRenvivo.this.performUploadButtonClicked(dt);
            }
        });
        builder.setPositiveButton("Recapture", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                UploadDocsActivityRenvivo.this.performCaptureButtonClicked(dt);
            }
        });
        builder.setNeutralButton("Cancel", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks against the application context and returns true only for PERMISSION_GRANTED.
     */
    private boolean checkPermissionStatus(String permission) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates a timestamped file name and an output target for the camera. From Q on, it inserts a
     * MediaStore row under Pictures/FICA/images and opens and closes an output stream on it.
     * Before Q, it creates DATA_PATH if needed and returns a file URI, also setting imageFile. If
     * anything throws, the URI built so far is returned, which may be null.
     */
    private Uri createImageUriForCameraIntent() {

        fileName = "";
        // The current time in milliseconds makes each capture's name unique, e.g. smartricadocs
        // followed by the millisecond count and ".jpg".
        fileName = "smartricadocs" + System.currentTimeMillis() + ".jpg";
        Uri uri = null;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = UploadDocsActivityRenvivo.this.getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "FICA" + File.separator + "images");

                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                OutputStream outImage = resolver.openOutputStream(uri);
                outImage.close();
            } else {
                File direct = new File(DATA_PATH);
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                imageFile = new File(direct, fileName);
                uri = Uri.fromFile(imageFile);
            }
            return uri;
        } catch (Exception e) {
            return uri;
        }
    }

    /**
     * Skips an empty path. Otherwise it deletes the file and broadcasts a media scanner scan for
     * the same path, so the media index picks up the removal. Failures are only logged.
     */
    private void deleteImage(String filePath) {
        if (filePath != "") {
            try {
                File f = new File(filePath);
                f.delete();
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(filePath))));
            } catch (Exception e) {
                Log.d(TAG, "Exception deleting unsubmitted ID photo: " + e.getMessage().toString());
            }
        }
    }

    /**
     * OK ends the screen through closeScreen, which returns the current details. The later
     * setCancelable(true) overrides the earlier false, so the dialog can also be dismissed without
     * closing the screen.
     */
    private void exitAppIfPermissionsDenied() {
        Builder builder = new Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Can't continue if permissions aren't granted - exiting document upload").setCancelable(true).setPositiveButton("Ok", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                UploadDocsActivityRenvivo.this.closeScreen();
            }
        });
        builder.create().show();
    }

    /**
     * Returns the whole shared detail map under "result" with RESULT_OK (-1). If adding the extra
     * throws, it returns RESULT_CANCELED (0) instead. Bitmaps are released before finishing.
     */
    private void closeScreen() {
        Intent resultIntent = new Intent();
        try {
            resultIntent.putExtra("result", BaseActivity.getDocDetails());
            setResult(-1, resultIntent);
        } catch (Exception e) {
            setResult(0, resultIntent);
        }
        BitMapCleanup();
        finish();
    }

    /**
     * Always finishes with RESULT_CANCELED and no data. The failed-restore dialog uses it.
     */
    private void exitUploadDocs() {
        setResult(0, new Intent());
        finish();
    }

    /**
     * From Android Q on, copies the content behind uri into the cache directory under fileName,
     * then removes the MediaStore row. Before Q it returns imageFile unchanged. On any exception
     * it logs and returns imageFile, which may be null or a partial copy.
     */
    private File getAppCacheFileImageUri(Uri uri) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Copy file in internal in cache library
                try (ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "r");
                     FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                    imageFile = new File(mContext.getCacheDir(), fileName);
                    try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                        android.os.FileUtils.copy(fileInputStream, fileOutputStream);
                    }
                }
                // The shared MediaStore entry is removed once the cache copy exists.
                mContext.getContentResolver().delete(uri, null, null);
            }
            return imageFile;
        } catch (Exception e) {
            ExceptionLogger.logException(e, TAG);
        }
        return imageFile;
    }

    /**
     * Reopens the capture dialog with the slot's previous path, so that file is deleted before the
     * retake. docType is not changed here; onClick already set it to dt.
     */
    private void performCaptureButtonClicked(int dt) {
        switch (dt) {
            case 1:
                selectImage("Capture ID/Passport Photo", ID_IMAGE_URI);
                return;
            case 2:
                selectImage("Capture ID/Passport and Face Photo", IDFACE_IMAGE_URI);
                return;
            default:
                return;
        }
    }

    /**
     * Picks the progress text for dt and starts the background upload. The task reads docType
     * rather than dt, so the two must match; onClick sets both from the same value. For any other
     * dt the previous progress text is kept.
     */
    private void performUploadButtonClicked(int dt) {
        DocumentDetail d = (DocumentDetail) BaseActivity.getDocDetails().get(dt);
        switch (dt) {
            case 1:
                pdMessage = "Attempting ID/Passport Upload. Please wait...";
                break;
            case 2:
                pdMessage = "Attempting ID/Passport and Face Upload. Please wait...";
                break;
        }

        // Writes back the same detail read above, keeping the slot entry in the shared map.
        BaseActivity.getDocDetails().put(dt, d);
        Log.d("Starting pic upload", "AsyncTask starting...");
        try {
            new doPictureUploadTask().execute(new Void[0]);
        } catch (Exception e) {
            Log.d("asyncTaskException", e.getMessage());
        }
    }

    /**
     * Always includes CAMERA. On Q and above it adds ACCESS_MEDIA_LOCATION, plus READ_MEDIA_IMAGES
     * from Tiramisu on or WRITE_EXTERNAL_STORAGE below it. Permissions already granted are
     * dropped, and the rest are requested under code 200. For example, on Tiramisu with the camera
     * already granted, only media location and READ_MEDIA_IMAGES are requested.
     */
    private void requestUserPermission() {

        permissionsList = new ArrayList<String>();
        permissionsList.add(android.Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionsList.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionsList.add(android.Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                permissionsList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // After a removal, a-- makes the element that shifted into index a get checked. For
        // example, with [CAMERA, LOCATION, WRITE] and the camera granted, index 0 is removed and
        // LOCATION is checked next at index 0.
        for (int a = 0; a < permissionsList.size(); a++) {
            if (checkPermissionStatus(permissionsList.get(a))) {
                permissionsList.remove(a);
                a--;
            }
        }

        permissions = new String[permissionsList.size()];
        permissions = permissionsList.toArray(permissions);
        // When everything is already granted, no request is made and no result callback arrives.
        if (permissions.length > 0) {

            ActivityCompat.requestPermissions(this, permissions, 200);
        }
    }

    /**
     * Chooses one of four states for each slot. A "received" flag hides the controls. A captured
     * bitmap in the database shows a preview with the upload button. A non-empty document URL
     * shows a placeholder image, with upload enabled unless already uploaded. Otherwise the add
     * button shows and setImageView tries any just-captured file. Slot 2 follows the same rules
     * and returns early when received.
     */
    private void setButtons() {
        if (idReceived) {
            btnAddID.setVisibility(View.GONE);
            btnUploadIDPassport.setVisibility(View.GONE);
            tvIDUploadMessage.setVisibility(View.VISIBLE);
            tvIDUploadMessage.setText("ID/Passport already received");
            imvID.setVisibility(View.GONE);
        } else {
            // Requires an ID_PASSPORT entry in the shared map; onCreate or the restore path puts
            // one there before setupDisplay runs.
            long pk = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, BaseActivity.getDocDetails())).getDocumentDbRef();

            if (getGeneralData().isDocumentCaptured(pk)) {
                btnAddID.setVisibility(View.GONE);
                btnUploadIDPassport.setVisibility(View.VISIBLE);
                idbm = getGeneralData().getBitmapFromReference(pk);
                imvID.setImageBitmap(idbm);
                imvID.setTag(1);
            } else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, BaseActivity.getDocDetails())).getDocumentURL().equals("")) {
                btnAddID.setVisibility(View.GONE);
                if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, BaseActivity.getDocDetails())).isUploaded()) {
                    btnUploadIDPassport.setEnabled(false);
                    tvIDUploadMessage.setVisibility(View.VISIBLE);
                } else {
                    btnUploadIDPassport.setEnabled(true);
                    tvIDUploadMessage.setVisibility(View.INVISIBLE);
                }
                imvID.setBackgroundResource(R.drawable.photo);
            } else {
                btnAddID.setVisibility(View.VISIBLE);
                btnUploadIDPassport.setVisibility(View.GONE);
                setImageView(1);
            }
            imvID.setVisibility(View.VISIBLE);
        }
        if (this.idFaceReceived) {
            this.btnAddIDFace.setVisibility(View.GONE);
            this.btnUploadIDFace.setVisibility(View.GONE);
            this.tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
            this.tvIDFaceUploadMessage.setText("ID/Passport and face already received");
            this.imvIDFace.setVisibility(View.GONE);
            return;
        }
        long pk = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, BaseActivity.getDocDetails())).getDocumentDbRef();
        if (getGeneralData().isDocumentCaptured(pk)) {
            this.btnAddIDFace.setVisibility(View.GONE);
            this.btnUploadIDFace.setVisibility(View.VISIBLE);
            idfacebm = getGeneralData().getBitmapFromReference(pk);
            this.imvIDFace.setImageBitmap(idfacebm);
            this.imvIDFace.setTag(1);
        } else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, BaseActivity.getDocDetails())).getDocumentURL().equals("")) {
            this.btnAddIDFace.setVisibility(View.GONE);
            if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, BaseActivity.getDocDetails())).isUploaded()) {
                this.btnUploadIDFace.setEnabled(false);
                this.tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
            } else {
                this.btnUploadIDFace.setEnabled(true);
                this.tvIDFaceUploadMessage.setVisibility(View.INVISIBLE);
            }
            this.imvIDFace.setBackgroundResource(R.drawable.photo);
        } else {
            this.btnAddIDFace.setVisibility(View.VISIBLE);
            this.btnUploadIDFace.setVisibility(View.GONE);
            setImageView(2);
        }
        this.imvIDFace.setVisibility(View.VISIBLE);
    }

    /**
     * When the slot's path is set, decodes it into a bitmap, shows it, swaps the add button for
     * the upload button and deletes the file. The compressed bytes are then stored against the
     * slot's database record, so setButtons can later reload the preview from the database. Any
     * other dt, or an empty path, leaves bm null and stores nothing.
     */
    private void setImageView(int dt) {
        DocumentDetail doc = (DocumentDetail) BaseActivity.getDocDetails().get(dt);
        Bitmap bm = null;
        switch (dt) {
            case 1:
                if (ID_IMAGE_URI != "") {
                    bm = createBitMap(ID_IMAGE_URI, dt);
                    imvID.setImageBitmap(bm);
                    imvID.setTag(1);
                    imvID.setOnClickListener(this);
                    btnAddID.setVisibility(View.GONE);
                    btnUploadIDPassport.setVisibility(View.VISIBLE);
                    BaseActivity.getDocDetails().put(dt, doc);
                    // From here on only the stored bytes remain. The path field still holds the
                    // deleted file's path, and a later retake tries to delete it again.
                    deleteImage(ID_IMAGE_URI);
                    break;
                }
                break;
            case 2:
                if (IDFACE_IMAGE_URI != "") {
                    bm = createBitMap(IDFACE_IMAGE_URI, dt);
                    imvIDFace.setImageBitmap(bm);
                    imvIDFace.setTag(1);
                    imvIDFace.setOnClickListener(this);
                    btnAddIDFace.setVisibility(View.GONE);
                    btnUploadIDFace.setVisibility(View.VISIBLE);
                    BaseActivity.getDocDetails().put(dt, doc);
                    deleteImage(IDFACE_IMAGE_URI);
                    break;
                }
                break;
        }
        // bm is null when no path was set or createBitMap returned null; in either case nothing is
        // written to the database.
        if (bm != null) {
            byte[] byteArray = bitmapToByte(bm);
            getGeneralData().storeDocumentCaptured(doc.getDocumentDbRef(), byteArray);
            BaseActivity.getDocDetails().put(dt, doc);
        }
    }

    /**
     * OK runs the caller's listener, which re-requests permissions; Cancel leads to
     * exitAppIfPermissionsDenied.
     */
    private void showMessageOKCancel(String message, OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton("OK", okListener).setNegativeButton("Cancel", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UploadDocsActivityRenvivo.this.exitAppIfPermissionsDenied();
            }
        }).create().show();
    }

    /**
     * Turns a permission into the word used in the rationale text: the camera maps to "CAMERA",
     * the three media and storage permissions map to "STORAGE", and anything else maps to an empty
     * string.
     */
    public String getLaymansPermission(String permission) {
        if (permission.equalsIgnoreCase(android.Manifest.permission.CAMERA)) {
            return "CAMERA";
        }
        if (permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_IMAGES)) {
            return "STORAGE";
        }
        if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "STORAGE";
        }
        if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_MEDIA_LOCATION)) {
            return "STORAGE";
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            try {
                if (requestCode != this.REQUEST_CAMERA) {
                    return;
                }
                try {
                    if (imageFile == null) {
                        // Transform Uri in File
                        imageFile = getAppCacheFileImageUri(preinsertedUri);
                    }
                    // A docType other than 1 or 2 leaves both paths unchanged, and setImageView
                    // then does nothing for it.
                    switch (docType) {
                        case 1:
                            ID_IMAGE_URI = imageFile.getAbsolutePath().toString();
                            break;
                        case 2:
                            IDFACE_IMAGE_URI = imageFile.getAbsolutePath().toString();
                            break;
                    }
                    setImageView(docType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                Log.d(TAG, "Exception in Activity Result after camera" + e2.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            confirmLeaveUploadDocuments();
        } catch (Exception eis) {
            Log.d(TAG, eis.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddID) {
            docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT.name());
            selectImage("Capture ID/Passport Photo", ID_IMAGE_URI);
        }
        if (v.getId() == R.id.btnAddIDFace) {
            docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT_FACE.name());
            selectImage("Capture ID/Passport and Face Photo", IDFACE_IMAGE_URI);
        }
        if (v.getId() == R.id.btnUploadID) {
            docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT.name());
            confirmUploadOrRecapture(docType);
        }
        if (v.getId() == R.id.btnUploadIDFace) {
            docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT_FACE.name());
            confirmUploadOrRecapture(docType);
        }
        if (v.getId() == R.id.btnUploadPOA) {
            docType = DocumentTypes.getValueForName(DocumentTypes.PROOF_OF_ADDRESS.name());
            confirmUploadOrRecapture(docType);
        }
        if (v.getId() == R.id.btnDone) {
            confirmLeaveUploadDocuments();
        }
        if (v.getId() == R.id.ivIDImage) {
            Intent docIntent = new Intent(mContext, ViewFullImageActivity.class);
            docIntent.putExtra("docType", 1);
            startActivity(docIntent);
        }
        if (v.getId() == R.id.ivIDFace) {
            Intent docIntent = new Intent(mContext, ViewFullImageActivity.class);
            docIntent.putExtra("docType", 2);
            startActivity(docIntent);
        }
        if (v.getId() == R.id.ivPOA) {
            Intent docIntent = new Intent(mContext, ViewFullImageActivity.class);
            docIntent.putExtra("docType", 3);
            startActivity(docIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutRes = R.layout.upload_docs_and_ocr;
        enableEdgeToEdge();
        setContentView(layoutRes);
        mContext = UploadDocsActivityRenvivo.this;
        BitMapCleanup();
        if (savedInstanceState == null) {

            ID_IMAGE_URI = "";
            IDFACE_IMAGE_URI = "";
            setContentView(layoutRes);
            creatingMsisdn = getIntent().getStringExtra("creatingMsisdn");
            agentId = getIntent().getStringExtra("agentId");
            tokenId = getIntent().getStringExtra("tokenId");
            udid = getIntent().getStringExtra("uuid");
            requestId = getIntent().getStringExtra("requestId");
            idReceived = getIntent().getBooleanExtra("idReceived", false);
            idFaceReceived = getIntent().getBooleanExtra("idFaceReceived", false);
            longitude = getIntent().getStringExtra("longitude");
            latitude = getIntent().getStringExtra("latitude");
            agentIdNumber = getIntent().getStringExtra("agentIdNumber");
            // i takes only the values 1 and 2, one DocumentDetail per slot.
            for (int i = 1; i < 3; i++) {
                DocumentDetail d = new DocumentDetail();
                d.setCreatingMsisdn(creatingMsisdn);
                d.setAgentId(agentId);
                d.setTokenId(tokenId);
                d.setUuid(udid);
                d.setRequestId(requestId);
                d.setAgentIdNumber(agentIdNumber);
                d.setLatitude(latitude);
                d.setLongitude(longitude);
                d.setChannelId(11);
                d.setDocumentType(i);
                d.setLobSystemId("2");


                String typeString = Integer.valueOf(i).toString();
                // The lookup uses the slot number as a string plus agentIdNumber. -1 means no
                // record, so a new one is created; any other id is used as the record key.
                long id = getGeneralData().getDocumentId(typeString, agentIdNumber);
                if (id == -1) {
                    id = getGeneralData().createDocumentRecord(d);
                }
                d.setDocumentDbRef(id);

                switch (i) {
                    case 1:
                        d.setUploaded(idReceived);
                        // The database flag is overwritten from the extra on every fresh start and
                        // stored as "true" or "false".
                        getGeneralData().updateDocUploadResponse(id, String.valueOf(idReceived));
                        break;

                    case 2:
                        d.setUploaded(idFaceReceived);
                        getGeneralData().updateDocUploadResponse(id, String.valueOf(idFaceReceived));
                        break;
                }
                BaseActivity.getDocDetails().put(i, d);
            }
            setupDisplay();
        } else {
            // Saved keys are slot numbers as strings (e.g. "1"), so they are converted back to
            // Integer keys.
            try {
                Log.d(TAG, "In upload docs...got here because camera did not return to onactivityresult");
                docs = new HashMap();
                Bundle ds = savedInstanceState.getBundle("docs");
                for (String key : ds.keySet()) {
                    Integer i = Integer.valueOf(key);
                    DocumentDetail docDetail = (DocumentDetail) ds.getSerializable(key);
                    docs.put(i, docDetail);
                }
                BaseActivity.getDocDetails().putAll(docs);
                idReceived = savedInstanceState.getBoolean("idReceived");
                idFaceReceived = savedInstanceState.getBoolean("idFaceReceived");
                // The restored screen is only built when the user taps OK, because that handler
                // calls setupDisplay.
                returnFromCameraMessage("Problem returning from camera - Please retry picture capture");
            } catch (Exception rfcae) {
                Log.d("RFCAfterException", rfcae.getMessage());
                // Any failure here, such as a missing "docs" bundle, ends the screen with
                // RESULT_CANCELED once OK is tapped.
                returnFromCameraAndExit("Problem returning from camera - exiting Document Upload");
            }
        }
        // Runs on both branches, even while a restore dialog is showing.
        requestUserPermission();

    }

    @Override
    public void onDestroy() {
        BitMapCleanup();
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == -1) {
                    String str = permissions[i].toString();
                    String laymansPermission = getLaymansPermission(str);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, str)) {
                        showMessageOKCancel(ReceiptFormatter.join("Please allow access to the device's ", laymansPermission, " in order for this app to function correctly"), new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(UploadDocsActivityRenvivo.this, UploadDocsActivityRenvivo.this.permissions, 200);
                            }
                        });
                        return;
                    }
                    // There is no return here, so later denied permissions in the same result are
                    // still examined.
                    exitAppIfPermissionsDenied();
                } else if (grantResults[i] == 0) {
                    permissionsList.remove(permissions[i]);
                    // convert array list to string array
                    String[] items = permissionsList.toArray(new String[permissionsList.size()]);
                    this.permissions = items;
                }
            }
        }

        // Response for callCamera's request. The camera starts once the camera permission is
        // granted; the storage permissions are not granted on newer Android versions.
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, leaves this false, so the
            // camera does not open. Only a CAMERA entry can turn it false: with the camera granted
            // and storage denied the camera still opens.
            boolean allGranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] != 0) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                startActivityForResult(cameraIntent(), this.REQUEST_CAMERA);
                return;
            }
            // The rationale dialog appears only if Android reports a rationale for the camera,
            // write storage and read storage, and also media location on Q and above. Any false
            // leads to the exit dialog. OK re-requests the array left by requestUserPermission,
            // not callCamera's list.
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA);
            if (shouldShowRequestPermissionRationale) {
                shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (shouldShowRequestPermissionRationale) {
                shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // The Q-and-above branch differs from the older one only in also checking media
            // location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (shouldShowRequestPermissionRationale) {
                    shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_MEDIA_LOCATION);
                }

                if (shouldShowRequestPermissionRationale) {
                    showMessageOKCancel("Please allow access to the device's storage and camera in order for this app to function correctly", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UploadDocsActivityRenvivo.this, UploadDocsActivityRenvivo.this.permissions, MY_CAMERA_REQUEST_CODE);
                        }
                    });
                } else {
                    exitAppIfPermissionsDenied();
                }
            } else {
                if (shouldShowRequestPermissionRationale) {
                    showMessageOKCancel("Please allow access to the device's storage and camera in order for this app to function correctly", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UploadDocsActivityRenvivo.this, UploadDocsActivityRenvivo.this.permissions, MY_CAMERA_REQUEST_CODE);
                        }
                    });
                } else {
                    exitAppIfPermissionsDenied();
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        docs.putAll(BaseActivity.getDocDetails());
        Bundle bd = new Bundle();
        for (Integer i : docs.keySet()) {
            bd.putSerializable(i.toString(), (DocumentDetail) docs.get(i));
        }
        out.putBundle("docs", bd);
        out.putBoolean("idReceived", idReceived);
        out.putBoolean("idFaceReceived", idFaceReceived);
        super.onSaveInstanceState(out);
    }

    /**
     * The exit-only dialog for a failed restore; OK finishes through exitUploadDocs with
     * RESULT_CANCELED.
     */
    public void returnFromCameraAndExit(String message) {
        Builder builder = new Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(true).setPositiveButton("Ok", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                UploadDocsActivityRenvivo.this.exitUploadDocs();
            }
        });
        builder.create().show();
    }

    /**
     * Used after a successful restore; OK rebuilds the screen through setupDisplay.
     */
    public void returnFromCameraMessage(String message) {
        Builder builder = new Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(true).setPositiveButton("Ok", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                UploadDocsActivityRenvivo.this.setupDisplay();
            }
        });
        builder.create().show();
    }

    /**
     * Clears any previous upload response, looks up every view and registers this activity as the
     * click listener, hides the proof-of-address section and both message texts, and then lets
     * setButtons decide each slot. setContentView must come first. Calling it again after a dialog
     * hides both messages before setButtons re-decides them.
     */
    public void setupDisplay() {
        uploadResponse = null;
        this.rlPOA = findViewById(R.id.rlPOA);
        this.rlPOA.setVisibility(View.GONE);
        this.btnAddID = findViewById(R.id.btnAddID);
        this.btnAddID.setOnClickListener(this);
        this.btnAddIDFace = findViewById(R.id.btnAddIDFace);
        this.btnAddIDFace.setOnClickListener(this);
        this.imvID = findViewById(R.id.ivIDImage);
        this.imvID.setOnClickListener(this);
        this.imvIDFace = findViewById(R.id.ivIDFace);
        this.imvIDFace.setOnClickListener(this);
        this.tvIDUploadMessage = findViewById(R.id.tvIDUploadResultMessage);
        this.tvIDUploadMessage.setVisibility(View.INVISIBLE);
        this.tvIDFaceUploadMessage = findViewById(R.id.tvIDFaceUploadResultMessage);
        this.tvIDFaceUploadMessage.setVisibility(View.INVISIBLE);
        this.btnDone = findViewById(R.id.btnDone);
        this.btnDone.setOnClickListener(this);
        this.btnUploadIDPassport = findViewById(R.id.btnUploadID);
        this.btnUploadIDPassport.setOnClickListener(this);
        this.btnUploadIDFace = findViewById(R.id.btnUploadIDFace);
        this.btnUploadIDFace.setOnClickListener(this);
        setButtons();

    }


}
