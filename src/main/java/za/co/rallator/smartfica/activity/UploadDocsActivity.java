/*
 * Runs the capture, validation and upload of three customer documents: ID/passport, ID/passport
 * with face, and proof of address, numbered 1, 2 and 3 in the switches below. onCreate seeds one
 * DocumentDetail per type from the launching intent and a local record store, and setButtons shows
 * each slot as received, captured or waiting for a photo. A capture runs from the Add button
 * through selectImage, a permission request, the camera, onActivityResult, setImageView and
 * RecognitionTestActivity, then back to onActivityResult, where a passing check stores the bitmap
 * and reveals Upload, which runs doPictureUploadTask. The static docType, image paths, camera Uri
 * and upload reply carry state between these callbacks, so docType must be set by a button press
 * before any camera, validation or upload step reads it.
 */
package za.co.rallator.smartfica.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import za.co.rallator.smartfica.R;
import za.co.rallator.smartfica.dto.DocumentDetail;
import za.co.rallator.smartfica.dto.UploadAgentDocumentResponse;
import za.co.rallator.smartfica.network.DocumentQuerier;
import za.co.rallator.smartfica.types.DocumentTypes;

/**
 * Much of the state below is static, so it survives activity recreation within the same process
 * and is shared by every instance.
 */
public class UploadDocsActivity extends BaseActivity implements  View.OnClickListener {
	private Button btnDone;
	private Button btnAddID;
	private Button btnAddPOA;
	private Button btnAddIDFace;
	private Button btnUploadIDPassport;
	private Button btnUploadPOA;
	private Button btnUploadIDFace;
	private ProgressDialog pd;
	private static final String TAG = "UploadDocsActivity";
	/**
	 * Request codes for the camera and for RecognitionTestActivity; onActivityResult tells the two
	 * results apart by these values.
	 */
	private int REQUEST_CAMERA = 1;
	private int REQUEST_DOC_VALIDATION = 2;
	private TextView tvIDUploadMessage;
	private TextView tvPOAUploadMessage;
	private TextView tvIDFaceUploadMessage;
	/**
	 * Absolute paths of the last captured image per type, empty meaning none; setImageView decodes
	 * from them and then deletes the file, and a fresh onCreate resets all three.
	 */
	private static String ID_IMAGE_URI="";
	private static String POA_IMAGE_URI="";
	private static String IDFACE_IMAGE_URI="";
	private ImageView imvID;
	private ImageView imvPOA;
	private ImageView imvIDFace;
	private ImageView imvUpload;
	/**
	 * Received flags come from the launching intent or the saved state and, when true, hide that
	 * slot's capture and upload controls in setButtons.
	 */
	private boolean idReceived = false;
	private boolean idFaceReceived = false;
	private boolean poaReceived = false;
	private String agentId = "";
	private String requestId = "";
	private String udid = "";
	private String tokenId = "";
	private static Context mContext;
	private String latitude = "";
	private String longitude = "";
	private String agentIdNumber = "";
	private String creatingMsisdn = "";
	private int layoutId = -1;
    private String[] permissions;
    /**
     * Request code for the permission request made just before opening the camera; the start-up
     * request in requestUserPermission uses 200 instead.
     */
    private final int MY_CAMERA_REQUEST_CODE = 100;
    private List<String> permissionsList = new ArrayList<String>();
	/**
	 * Type of the document being worked on, set by each Add or Upload press in onClick and read
	 * later by the camera result, the validation result and the upload task.
	 */
	private static int docType;
	/**
	 * Camera output target: preinsertedUri is the Uri handed to the camera, imageFile is set
	 * directly below Android Q and otherwise filled by copying from the Uri, and fileName names
	 * both.
	 */
	private static Uri preinsertedUri;
	private static File imageFile;
	private static String fileName="";

	private static String pdMessage = "";

	/**
	 * Last server reply; null tells onPostExecute that nothing came back.
	 */
	private static UploadAgentDocumentResponse uploadResponse;
	/**
	 * Scratch map used to save and restore document details across instance state, keyed by
	 * document type.
	 */
	private static HashMap<Integer,DocumentDetail> docs = new HashMap<Integer,DocumentDetail>();
	private static String returnMessage = "";

	private int testType = 0;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.enableEdgeToEdge();

		// layoutId is kept so the fresh-start branch can set the same layout again.
		setContentView(layoutId = R.layout.upload_docs_and_ocr);

		mContext = this;

		BitMapCleanup();

		// A null bundle means a fresh launch built from the intent extras; otherwise the details
		// saved in onSaveInstanceState are restored.
		if (bundle == null) {
			// Image paths are static, so leftovers from an earlier instance are cleared here.
			ID_IMAGE_URI="";
			POA_IMAGE_URI="";
			IDFACE_IMAGE_URI="";

			this.enableEdgeToEdge();
			setContentView(layoutId);

			creatingMsisdn = getIntent().getStringExtra("creatingMsisdn");
			agentId = getIntent().getStringExtra("agentId");
			tokenId = getIntent().getStringExtra("tokenId");
			udid = getIntent().getStringExtra("uuid");
			requestId = getIntent().getStringExtra("requestId");

			idReceived = getIntent().getBooleanExtra("idReceived", false);
			idFaceReceived = getIntent().getBooleanExtra("idFaceReceived", false);
			poaReceived = getIntent().getBooleanExtra("poaReceived", false);
			longitude = getIntent().getStringExtra("longitude");
			latitude = getIntent().getStringExtra("latitude");
			agentIdNumber = getIntent().getStringExtra("agentIdNumber");

			// Builds one detail per document type 1 to 3, each carrying the same agent, request
			// and location values taken from the intent.
			for(int i=1; i<4; i++) {

				DocumentDetail dd = new DocumentDetail();
				dd.setCreatingMsisdn(creatingMsisdn);
				dd.setAgentId(agentId);
				dd.setTokenId(tokenId);
				dd.setUuid(udid);
				dd.setRequestId(requestId);
				dd.setAgentIdNumber(agentIdNumber);
				dd.setLatitude(latitude);
				dd.setLongitude(longitude);
				dd.setChannelId(11);
				dd.setDocumentType(i);
				dd.setLobSystemId("1");

				long docDbRef = 0;
				// A result of -1 is treated as no stored record for this type and agent ID number,
				// so a new one is created; otherwise the existing reference is reused rather than
				// adding a second record.
				long recordFound = getGeneralData().getDocumentId(Integer.valueOf(i).toString(), agentIdNumber);
				if (recordFound == -1) {
					docDbRef = getGeneralData().createDocumentRecord(dd);
				} else {
					docDbRef = recordFound;
				}
				dd.setDocumentDbRef(docDbRef);

				// Copies each received flag onto its detail and writes it to the record as the
				// text "true" or "false"; for example idReceived true marks type 1 as uploaded,
				// which confirmLeaveUploadDocuments later counts as done.
				switch (i) {
					case 1:
						dd.setUploaded(idReceived);
						getGeneralData().updateDocUploadResponse(docDbRef, Boolean.valueOf(idReceived).toString());
						break;
					case 2:
						dd.setUploaded(idFaceReceived);
						getGeneralData().updateDocUploadResponse(docDbRef, Boolean.valueOf(idFaceReceived).toString());
						break;
					case 3:
						dd.setUploaded(poaReceived);
						getGeneralData().updateDocUploadResponse(docDbRef, Boolean.valueOf(poaReceived).toString());
						break;
				}
				getDocDetails().put(i, dd);
			}

			setupDisplay();
		} else {
			try {
				Log.d(TAG, "In upload docs...got here because camera did not return to onactivityresult");
				// Keys were written as strings in onSaveInstanceState, so each is parsed back to
				// its integer type, e.g. "2" becomes 2; a non-numeric key throws and leads to the
				// exit dialog.
				docs = new HashMap<Integer, DocumentDetail>();
				Bundle b = (Bundle) bundle.getBundle("docs");
				Set<String> keySet = b.keySet();
				for (String s : keySet) {
					Integer docType = Integer.valueOf(s);
					DocumentDetail dd = (DocumentDetail) b.getSerializable(s);
					docs.put(docType, dd);
				}
				getDocDetails().putAll(docs);

				idReceived = (boolean) bundle.getBoolean("idReceived");
				idFaceReceived = (boolean) bundle.getBoolean("idFaceReceived");
				poaReceived = (boolean) bundle.getBoolean("poaReceived");
				// The display is not built here; the views are bound only when the user taps Ok
				// and setupDisplay runs.
				returnFromCameraMessage("Problem returning from camera - Please retry picture capture");
			}
			catch(Exception ex){
				// Any failure while restoring, such as a missing docs bundle, ends in a dialog
				// that finishes the activity with RESULT_CANCELED.
				Log.d("RFCAfterException",ex.getMessage());
				returnFromCameraAndExit("Problem returning from camera - exiting Document Upload");
			}
		}

		// Runs on both paths, so missing permissions are asked for on every creation.
		requestUserPermission();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Merges the current details into the static map, then stores each DocumentDetail as a
		// Serializable under its type as a string key, the form onCreate parses back.
		docs.putAll(getDocDetails());
		Bundle b = new Bundle();
		Set<Integer> keySet = docs.keySet();
		for (Integer i : keySet) {
			b.putSerializable(i.toString(), docs.get(i));
		}
		bundle.putBundle("docs", b);
		bundle.putBoolean("idReceived", idReceived);
		bundle.putBoolean("idFaceReceived", idFaceReceived);
		bundle.putBoolean("poaReceived", poaReceived);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onDestroy() {
		BitMapCleanup();
		// Clears the static context only when it still points at this instance, so destroying an
		// older instance does not wipe the context a newer one has set.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setupDisplay() {
		// Resets the last upload reply, then binds every button and image to this listener;
		// setButtons reads these fields, so it must run last.
		uploadResponse = null;
		btnAddID = (Button) findViewById(R.id.btnAddID);
		btnAddID.setOnClickListener(this);
		btnAddPOA = (Button) findViewById(R.id.btnAddPOA);
		btnAddPOA.setOnClickListener(this);
		btnAddIDFace = (Button) findViewById(R.id.btnAddIDFace);
		btnAddIDFace.setOnClickListener(this);
		imvID= (ImageView) findViewById(R.id.ivIDImage);
		imvID.setOnClickListener(this);
		imvPOA= (ImageView) findViewById(R.id.ivPOA);
		imvPOA.setOnClickListener(this);
		imvIDFace = (ImageView) findViewById(R.id.ivIDFace);
		imvIDFace.setOnClickListener(this);
		tvIDUploadMessage = (TextView) findViewById(R.id.tvIDUploadResultMessage);
		// Result messages start hidden; setButtons and the result handlers show them when there is
		// something to say.
		tvIDUploadMessage.setVisibility(View.INVISIBLE);
		tvPOAUploadMessage = (TextView) findViewById(R.id.tvPOAUploadResultMessage);
		tvPOAUploadMessage.setVisibility(View.INVISIBLE);
		tvIDFaceUploadMessage = (TextView) findViewById(R.id.tvIDFaceUploadResultMessage);
		tvIDFaceUploadMessage.setVisibility(View.INVISIBLE);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
		btnUploadIDPassport = (Button) findViewById(R.id.btnUploadID);
		btnUploadIDPassport.setOnClickListener(this);
		btnUploadPOA = (Button) findViewById(R.id.btnUploadPOA);
		btnUploadPOA.setOnClickListener(this);
		btnUploadIDFace = (Button) findViewById(R.id.btnUploadIDFace);
		btnUploadIDFace.setOnClickListener(this);
		setButtons();
	}

	private void setButtons() {
		// Each of the three blocks below picks one of four states for its slot, checked in order:
		// received per the flag, captured in the local store, a non-empty document URL, or nothing
		// yet.
		Integer docType = null;
		if (idReceived) {// already received -> no upload needed
			btnAddID.setVisibility(View.GONE);
			btnUploadIDPassport.setVisibility(View.GONE);
			tvIDUploadMessage.setVisibility(View.VISIBLE);
			tvIDUploadMessage.setText("ID/Passport already received");
			imvID.setVisibility(View.GONE);
		} else {
			// The lookup result is cast to DocumentDetail; the ID/passport detail must already be
			// in getDocDetails, as onCreate or the restored state puts it there.
			long docDbRefId = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, getDocDetails())).getDocumentDbRef();
			// A captured image is reloaded from the store into idbm and shown, with Upload offered
			// instead of Add.
			if (getGeneralData().isDocumentCaptured(docDbRefId)) { // document already captured
				btnAddID.setVisibility(View.GONE);
				btnUploadIDPassport.setVisibility(View.VISIBLE);
				idbm = getGeneralData().getBitmapFromReference(docDbRefId);
				imvID.setImageBitmap(idbm);
				docType = 1;
				imvID.setTag(docType);
			} else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, getDocDetails())).getDocumentURL().equals("")) {
				// A non-empty URL hides Add, and Upload stays enabled only if that document is not
				// yet marked uploaded; getDocumentURL must not return null here.
				btnAddID.setVisibility(View.GONE);
				if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, getDocDetails())).isUploaded()) {
					btnUploadIDPassport.setEnabled(false); //no need to retry
					tvIDUploadMessage.setVisibility(View.VISIBLE);
				} else {
					btnUploadIDPassport.setEnabled(true);
					tvIDUploadMessage.setVisibility(View.INVISIBLE);
				}
				imvID.setBackgroundResource(R.drawable.photo);
			} else {
				// Nothing captured: offer Add and redisplay any image still named by ID_IMAGE_URI,
				// without starting validation since recognized is true.
				btnAddID.setVisibility(View.VISIBLE);
				btnUploadIDPassport.setVisibility(View.GONE);
				setImageView(1, true);
			}
			imvID.setVisibility(View.VISIBLE);
		}

		// Same four-state choice for the ID/passport-with-face slot, with idfacebm holding a
		// stored image.
		if (idFaceReceived) {// already received -> no upload needed
			btnAddIDFace.setVisibility(View.GONE);
			btnUploadIDFace.setVisibility(View.GONE);
			tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
			tvIDFaceUploadMessage.setText("ID/Passport and face already received");
			imvIDFace.setVisibility(View.GONE);
		} else {
			long docDbRefId = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, getDocDetails())).getDocumentDbRef();
			if (getGeneralData().isDocumentCaptured(docDbRefId)) { // document already captured
				btnAddIDFace.setVisibility(View.GONE);
				btnUploadIDFace.setVisibility(View.VISIBLE);
				idfacebm = getGeneralData().getBitmapFromReference(docDbRefId);
				imvIDFace.setImageBitmap(idfacebm);
				docType = 1;
				imvIDFace.setTag(docType);
			} else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, getDocDetails())).getDocumentURL().equals("")) {
				btnAddIDFace.setVisibility(View.GONE);
				if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, getDocDetails())).isUploaded()) {
					btnUploadIDFace.setEnabled(false); //no need to retry
					tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
				} else {
					btnUploadIDFace.setEnabled(true);
					tvIDFaceUploadMessage.setVisibility(View.INVISIBLE);
				}
				imvIDFace.setBackgroundResource(R.drawable.photo);
			} else {
				btnAddIDFace.setVisibility(View.VISIBLE);
				btnUploadIDFace.setVisibility(View.GONE);
				setImageView(2, true);
			}
			imvIDFace.setVisibility(View.VISIBLE);
		}

		// Same four-state choice for the proof of address slot, with poabm holding a stored image.
		if (poaReceived) {// already received -> no upload needed
			btnAddPOA.setVisibility(View.GONE);
			btnUploadPOA.setVisibility(View.GONE);
			tvPOAUploadMessage.setVisibility(View.VISIBLE);
			tvPOAUploadMessage.setText("Proof of Address already received");
			imvPOA.setVisibility(View.GONE);
		} else {
			long docDbRefId = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.PROOF_OF_ADDRESS, getDocDetails())).getDocumentDbRef();
			if (getGeneralData().isDocumentCaptured(docDbRefId)) { // document already captured
				btnAddPOA.setVisibility(View.GONE);
				btnUploadPOA.setVisibility(View.VISIBLE);
				poabm = getGeneralData().getBitmapFromReference(docDbRefId);
				imvPOA.setImageBitmap(poabm);
				docType = 1;
				imvPOA.setTag(docType);
			} else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.PROOF_OF_ADDRESS, getDocDetails())).getDocumentURL().equals("")) {
				btnAddPOA.setVisibility(View.GONE);
				if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.PROOF_OF_ADDRESS, getDocDetails())).isUploaded()) {
					btnUploadPOA.setEnabled(false); //no need to retry
					tvPOAUploadMessage.setVisibility(View.VISIBLE);
				} else {
					btnUploadPOA.setEnabled(true);
					tvPOAUploadMessage.setVisibility(View.INVISIBLE);
				}
				imvPOA.setBackgroundResource(R.drawable.photo);
			} else {
				btnAddPOA.setVisibility(View.VISIBLE);
				btnUploadPOA.setVisibility(View.GONE);
				setImageView(3, true);
			}
			imvPOA.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a two-item chooser; picking the capture item first deletes the previous image at uri
	 * when one is named, then starts the permission check that leads to the camera, while Cancel
	 * just closes.
	 */
	private void selectImage(final String value, final String uri) {
		final CharSequence[] items = { value, "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(UploadDocsActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(value)) {
					if (uri != "") {
						invokeDeleteImage(UploadDocsActivity.this, uri);
					}
					invokeCallCamera(UploadDocsActivity.this, dialog);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});

		builder.show();
	}

	/**
	 * Requests the camera and storage permissions with MY_CAMERA_REQUEST_CODE; the camera itself
	 * is opened only from onRequestPermissionsResult once CAMERA is granted.
	 */
	private void callCamera(DialogInterface dialog) {
		String[] requestpermissionsList = new String[]{
				Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_MEDIA_LOCATION
		};
		ActivityCompat.requestPermissions(UploadDocsActivity.this, requestpermissionsList, MY_CAMERA_REQUEST_CODE);
		dialog.dismiss();
	}

	/**
	 * Clears the previous target, asks for portrait capture and points the camera at a freshly
	 * created Uri, which is null if creation failed; DOCTYPE carries the static docType along.
	 */
	private Intent cameraIntent() {
		Intent takePictureIntent = null;
		preinsertedUri = null;
		imageFile = null;
		takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		preinsertedUri = createImageUriForCameraIntent();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, preinsertedUri);
		takePictureIntent.putExtra("DOCTYPE", docType);
		return takePictureIntent;
	}

	/**
	 * Builds a unique name from the clock, e.g. 123 ms gives smartricadocs123.jpg. On Android Q
	 * and later it inserts a MediaStore image entry under Pictures/FICA/images and returns its
	 * content Uri, leaving imageFile null; earlier it returns a file Uri in DATA_PATH and sets
	 * imageFile. An exception returns what was built so far, null if the Uri was never obtained.
	 */
	private Uri createImageUriForCameraIntent() {
		Uri contentUri = null;
		fileName = "";
		fileName = "smartricadocs" + System.currentTimeMillis() + ".jpg";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver cr = getContentResolver();
				final ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,fileName);
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
				String path = Environment.DIRECTORY_PICTURES+ File.separator + "FICA" + File.separator + "images";
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,path);
				contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				FileOutputStream imageOutStream = (FileOutputStream) cr.openOutputStream(contentUri);
				imageOutStream.close();
				return contentUri;
			} else {
				File appDir = new File(DATA_PATH);
				// Creates the folder tree on first use so the camera has somewhere to write.
				if (!appDir.exists()) {
					appDir.mkdirs();
				}
				imageFile = new File(appDir, fileName);
				contentUri = Uri.fromFile(imageFile);
				return contentUri;
			}
		} catch (Exception e) {
			return contentUri;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// A cancelled or failed camera result does nothing, leaving the slot as it was.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				try {
					// imageFile is null only on the MediaStore path, where the picture is first
					// copied into the app cache.
					if (imageFile == null) {
						imageFile = getAppCacheFileImageUri(preinsertedUri);
					}
					// Reads the static docType chosen before the camera opened; a type outside 1
					// to 3 sets no path.
					int docType = getDocType();
					switch(docType){
						case 1:
							UploadDocsActivity.ID_IMAGE_URI = imageFile.getAbsolutePath().toString();
							break;
						case 2:
							UploadDocsActivity.IDFACE_IMAGE_URI = imageFile.getAbsolutePath().toString();
							break;
						case 3:
							UploadDocsActivity.POA_IMAGE_URI = imageFile.getAbsolutePath().toString();
					}
					// recognized false makes setImageView start RecognitionTestActivity, whose
					// reply is handled below.
					setImageView(docType, false);
				} catch (Exception ex) {
					try {
						ex.printStackTrace();
					} catch (Exception e) {
						Log.d(TAG,"Exception in Activity Result after camera" + e.getMessage());
					}
				}
			}
		}

		// All four extras must be present as booleans, since each is unboxed directly.
		if (requestCode == REQUEST_DOC_VALIDATION && resultCode == RESULT_OK) {
			// extras: isRefugee, isIDTestPassed, isTextTestPassed, isFaceTestPassed
			Bundle extras = imageReturnedIntent.getExtras();
			if (extras != null) {
				boolean isRefugee = (boolean) extras.get("isRefugee");
				boolean isIDTestPassed = (boolean) extras.get("isIDTestPassed");
				boolean isTextTestPassed = (boolean) extras.get("isTextTestPassed");
				boolean isFaceTestPassed = (boolean) extras.get("isFaceTestPassed");
				String message = "Document either unclear or invalid. Please retry capturing";
				// Switches on the static docType field, the type chosen by the last button press.
				switch (docType) {
					case 1:
						// ID/passport: a refugee result or a failed ID or face check sends the
						// user back to Add; all three checks passing stores idbm and enables
						// Upload; ID and face passing with text failing blanks the message and
						// leaves the buttons as setImageView set them.
						if (isRefugee) {
							btnUploadIDPassport.setEnabled(false);// disable upload
							btnUploadIDPassport.setVisibility(View.GONE);
							btnAddID.setEnabled(true);// enable Add
							btnAddID.setVisibility(View.VISIBLE);
							message = getResources().getString(R.string.RefugeeMessage);
						} else if ((isIDTestPassed == true) && (isTextTestPassed == true) && (isFaceTestPassed == true)) {
							storeDocument(idbm, 1);
							btnUploadIDPassport.setEnabled(true);
							btnUploadIDPassport.setVisibility(View.VISIBLE);
							message = "Validation passed";
						} else if ((isIDTestPassed == true) && (isFaceTestPassed == true)) {
							message = "";
						} else { // try again
							btnUploadIDPassport.setEnabled(false);// disable upload
							btnUploadIDPassport.setVisibility(View.GONE);
							btnAddID.setEnabled(true);// enable Add
							btnAddID.setVisibility(View.VISIBLE);
						}
						tvIDUploadMessage.setText(message);
						tvIDUploadMessage.setVisibility(View.VISIBLE);
						break;
					case 2:
						// ID/passport with face needs the text and face checks and ignores the ID
						// check; a face without readable text gets its own message asking for the
						// document in the picture.
						if (isRefugee) {
							btnUploadIDFace.setEnabled(false);// disable upload
							btnUploadIDFace.setVisibility(View.GONE);
							btnAddIDFace.setEnabled(true);// enable Add
							btnAddIDFace.setVisibility(View.VISIBLE);
							message = getResources().getString(R.string.RefugeeMessage);
						} else if ((isTextTestPassed == true) && (isFaceTestPassed == true)) {
							storeDocument(idfacebm, 2);
							btnUploadIDFace.setEnabled(true);
							btnUploadIDFace.setVisibility(View.VISIBLE);
							message = "Validation passed";
						} else if ((isFaceTestPassed == true) && (isTextTestPassed == false)) {
							btnUploadIDFace.setEnabled(false);// disable upload
							btnUploadIDFace.setVisibility(View.GONE);
							btnAddIDFace.setEnabled(true);// enable Add
							btnAddIDFace.setVisibility(View.VISIBLE);
							message = "Document must include the customer's ID/Passport. Please retry capturing";
						} else if ((isFaceTestPassed == true) && (isTextTestPassed == true)) {
							message = "";
						} else { // try again
							btnUploadIDFace.setEnabled(false);// disable upload
							btnUploadIDFace.setVisibility(View.GONE);
							btnAddIDFace.setEnabled(true);// enable Add
							btnAddIDFace.setVisibility(View.VISIBLE);
						}
						tvIDFaceUploadMessage.setText(message);
						tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
						break;
					case 3:
						// Proof of address only needs the text check; a failure keeps the default
						// retry message.
						if ((isTextTestPassed == true)) {
							storeDocument(poabm, 3);
							btnUploadPOA.setEnabled(true);
							btnUploadPOA.setVisibility(View.VISIBLE);
							message = "Validation passed";
						} else {
							btnUploadPOA.setEnabled(false);// disable upload
							btnUploadPOA.setVisibility(View.GONE);
							btnAddPOA.setEnabled(true);// enable Add
							btnAddPOA.setVisibility(View.VISIBLE);
						}
						tvPOAUploadMessage.setText(message);
						tvPOAUploadMessage.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
	}

	/**
	 * On Android Q and later copies the camera's MediaStore entry into a cache file named fileName
	 * and then deletes the entry, so only the app copy remains. Below Q nothing is done and null
	 * is returned. Errors are logged, and whatever File was created, or null, is returned.
	 */
	private File getAppCacheFileImageUri(Uri cameraUri) {
		File cacheFileImage = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver cr = mContext.getContentResolver();
				try (ParcelFileDescriptor parcelFileDescriptor = cr.openFileDescriptor(cameraUri, "r");
					 FileInputStream in = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
					cacheFileImage = new File(mContext.getCacheDir(), fileName);
					try (FileOutputStream fos = new FileOutputStream(cacheFileImage)) {
						android.os.FileUtils.copy(in, fos);
					}
				}
				cr.delete(cameraUri, null, null);
			}
		} catch (Exception ex) {
			ExceptionLogger.logException(ex, TAG);
		}
		return cacheFileImage;
	}

	/**
	 * Decodes the saved path for the given type into its image view, swaps Add for Upload and
	 * deletes the camera file, so afterwards the picture exists only in memory and, once
	 * validated, in the store. Every view gets tag 1. With recognized false it then starts
	 * RecognitionTestActivity with the type and agent ID number.
	 */
	private void setImageView(int docType, boolean recognized) {
		Bitmap myBitmap;
		Integer docTypeValue = 1;
		switch (docType) {
			case 3:
				if (POA_IMAGE_URI != "") {
					myBitmap = createBitMap(POA_IMAGE_URI, docType);
					// an unreadable capture leaves the Add button and starts no check
					if (myBitmap == null) return;
					imvPOA.setImageBitmap(myBitmap);
					imvPOA.setTag(docTypeValue);
					imvPOA.setOnClickListener(this);
					btnAddPOA.setVisibility(View.GONE);
					btnUploadPOA.setVisibility(View.VISIBLE);
					// delete the camera image file
					deleteImage(POA_IMAGE_URI);
				}
				break;
			case 2:
				if (IDFACE_IMAGE_URI != "") {
					myBitmap = createBitMap(IDFACE_IMAGE_URI, docType);
					// an unreadable capture leaves the Add button and starts no check
					if (myBitmap == null) return;
					imvIDFace.setImageBitmap(myBitmap);
					imvIDFace.setTag(docTypeValue);
					imvIDFace.setOnClickListener(this);
					btnAddIDFace.setVisibility(View.GONE);
					btnUploadIDFace.setVisibility(View.VISIBLE);
					// delete the camera image file
					deleteImage(IDFACE_IMAGE_URI);
				}
				break;
			case 1:
				if (ID_IMAGE_URI != "") {
					myBitmap = createBitMap(ID_IMAGE_URI, docType);
					// an unreadable capture leaves the Add button and starts no check
					if (myBitmap == null) return;
					imvID.setImageBitmap(myBitmap);
					imvID.setTag(docTypeValue);
					imvID.setOnClickListener(this);
					btnAddID.setVisibility(View.GONE);
					btnUploadIDPassport.setVisibility(View.VISIBLE);
					// delete the camera image file
					deleteImage(ID_IMAGE_URI);
				}
				break;
		}
		if (!recognized) {
			Intent i = new Intent(mContext,RecognitionTestActivity.class);
			i.putExtra("docType",docType);
			i.putExtra("idNumber", agentIdNumber);
			startActivityForResult(i, REQUEST_DOC_VALIDATION);
		}
	}

	/**
	 * Deletes the file at the given path and broadcasts a media scan of it so the gallery drops
	 * the entry; an empty path is skipped and failures are only logged.
	 */
	private void deleteImage(String doctype) {
		try {
			if (doctype != "") {
				File fdelete = new File(doctype);
				fdelete.delete();
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(new File(doctype));
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception deleting unsubmitted ID photo: " + ex.getMessage().toString());
		}
	}

	/**
	 * Ok rebuilds the display through setupDisplay, which is how the restored branch of onCreate
	 * finally binds its views; the later setCancelable(true) replaces the earlier false.
	 */
	public void returnFromCameraMessage(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,final int id) {
						dialog.cancel();
						dialog.dismiss();
						setupDisplay();
					}
				});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	/**
	 * Same dialog, but Ok ends the activity with RESULT_CANCELED through exitUploadDocs.
	 */
	public void returnFromCameraAndExit(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,final int id) {
						dialog.cancel();
						dialog.dismiss();
						exitUploadDocs();
					}
				});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	private void exitUploadDocs() {
		Intent intent = new Intent();
		this.setResult(Activity.RESULT_CANCELED, intent);
		this.finish();
	}

	/**
	 * Counts details not marked uploaded to choose the warning; with three details and one
	 * uploaded the count is 2 and the outstanding wording is used.
	 */
	private void confirmLeaveUploadDocuments() {
		int incompleteDocCount = 0;
		for (Integer i : getDocDetails().keySet()) {
			if (!getDocDetails().get(i).isUploaded()) {
				incompleteDocCount++;
			}
		}
		String message = "Are you sure you want to exit document upload?";
		if (incompleteDocCount > 0) {
			message = "Are you sure you want to exit document upload - there are documents outstanding?";
		}
		AlertDialog.Builder confirmExitDocuments = new AlertDialog.Builder(UploadDocsActivity.this);
		// Yes sits on the negative button and No on the positive one; Yes deletes the image named
		// by every detail's document URL, then closes with the details as the result.
		confirmExitDocuments.setMessage(message).setCancelable(false).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int id) {
				dialog.cancel();
				dialog.dismiss();
				for (Integer i : getDocDetails().keySet()) {
					DocumentDetail dd = getDocDetails().get(i);
					invokeDeleteImage(UploadDocsActivity.this, dd.getDocumentURL());
				}
				invokeClose(UploadDocsActivity.this);
			}
		});

		confirmExitDocuments.setPositiveButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int id) {
				dialog.cancel();
				dialog.dismiss();
				// No keeps the user here and rebuilds the display.
				setupDisplay();
			}
		});
		AlertDialog alert11 = confirmExitDocuments.create();
		alert11.show();
	}

	/**
	 * Upload goes to performUploadButtonClicked and Recapture to performCaptureButtonClicked, both
	 * for type dt; Cancel leaves everything as is.
	 */
	private void confirmUploadOrRecapture(final int dt) {
		AlertDialog.Builder  adb = new AlertDialog.Builder(mContext);
		adb.setMessage("Are you sure you want to continue with this upload or would you like to recapture the image?")
				.setCancelable(false)
				.setNegativeButton("Upload", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
						dialog.dismiss();
						invokePerformUploadButtonClicked(UploadDocsActivity.this, dt);
					}
				});
		adb.setPositiveButton("Recapture", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
						dialog.dismiss();
						invokePerformCaptureButtonClicked(UploadDocsActivity.this, dt);
					}
				});
		adb.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		AlertDialog box = adb.create();
		box.show();
	}

	/**
	 * Writes the bitmap as bytes against the detail's record reference, and a null bitmap stores
	 * nothing; the detail must already be in getDocDetails.
	 */
	private void storeDocument(Bitmap bm, int docType) {
		DocumentDetail dd = getDocDetails().get(docType);
		getDocDetails().put(docType, dd);
		if (bm != null) {
			getGeneralData().storeDocumentCaptured((long) dd.getDocumentDbRef(),bitmapToByte(bm));
			getDocDetails().put(docType, dd);
		}
	}

	/**
	 * Add and Upload presses set the static docType first because the camera, validation and
	 * upload steps all read it later; image taps open the full view for types 1, 2 and 3.
	 */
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
		if (v.getId() == R.id.btnAddPOA) {
			docType = DocumentTypes.getValueForName(DocumentTypes.PROOF_OF_ADDRESS.name());
			selectImage("Capture Proof of Address Photo", POA_IMAGE_URI);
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
			Intent viewFullImageIntent = new Intent(mContext, ViewFullImageActivity.class);
			viewFullImageIntent.putExtra("docType",1);
			startActivity(viewFullImageIntent);
		}
		if (v.getId() == R.id.ivIDFace) {
			Intent viewFullImageIntent = new Intent(mContext, ViewFullImageActivity.class);
			viewFullImageIntent.putExtra("docType",2);
			startActivity(viewFullImageIntent);
		}
		if (v.getId() == R.id.ivPOA) {
			Intent viewFullImageIntent = new Intent(mContext, ViewFullImageActivity.class);
			viewFullImageIntent.putExtra("docType",3);
			startActivity(viewFullImageIntent);
		}
	}

	/**
	 * Reopens the chooser for a recapture, passing the current path so selectImage deletes the old
	 * file first; other types do nothing.
	 */
	private void performCaptureButtonClicked(int docType) {
		switch(docType){
			case 1:
				selectImage("Capture ID/Passport Photo",ID_IMAGE_URI);
				break;
			case 2:
				selectImage("Capture ID/Passport and Face Photo",IDFACE_IMAGE_URI);
				break;
			case 3:
				selectImage("Capture Proof of Address Photo",POA_IMAGE_URI);
				break;
		}
	}

	/**
	 * Picks the progress text for the type and starts the upload task, which sends the detail for
	 * the static docType that onClick set to this same type.
	 */
	private void performUploadButtonClicked(int docType) {
		DocumentDetail dd = getDocDetails().get(docType);
		switch(docType){
			case 1:
				pdMessage = "Attempting ID/Passport Upload. Please wait...";
				break;
			case 2:
				pdMessage = "Attempting ID/Passport and Face Upload. Please wait...";
				break;
			case 3:
				pdMessage = "Attempting Proof of Address Upload. Please wait...";
				break;
		}
		getDocDetails().put(docType, dd);
		new doPictureUploadTask().execute();
	}

	/**
	 * Non-cancelable; OK runs the given listener and Cancel shows the exit-on-denied dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
	      .setMessage(message)
	      .setCancelable(false)
	      .setPositiveButton("OK", okListener)
	      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						invokeExitIfPermissionsDenied(UploadDocsActivity.this);
					}
				})
	      .create()
	      .show();
	}

	/**
	 * Back asks for confirmation instead of finishing, so the activity only closes through that
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
	    try {
	    	confirmLeaveUploadDocuments();
	    } catch (Exception ex) {
	    	Log.d(TAG, ex.getMessage());
	    }
	}

	/**
	 * CAMERA is always asked for; from Android Q, ACCESS_MEDIA_LOCATION too, plus
	 * READ_MEDIA_IMAGES from API 33 or WRITE_EXTERNAL_STORAGE below it.
	 */
	private void requestUserPermission(){
		permissionsList = new ArrayList<String>();
		permissionsList.add(Manifest.permission.CAMERA);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			permissionsList.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
			if (Build.VERSION.SDK_INT >= 33) {
				permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
			} else {
				permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		// Drops granted entries, and i-- re-checks the slot the removal shifted into: for [CAMERA,
		// ACCESS_MEDIA_LOCATION] with CAMERA granted, index 0 is removed and index 0, now
		// ACCESS_MEDIA_LOCATION, is checked again.
		for (int i=0; i<permissionsList.size(); i++) {
			if (checkPermissionStatus((String) permissionsList.get(i))) {
				permissionsList.remove(i);
				i--;
			}
		}

		// The remaining list is kept in the permissions field, which the rationale dialogs later
		// reuse; nothing is asked when it is empty.
		permissions = permissionsList.toArray(new String[permissionsList.size()]);
		if (permissions.length > 0) {
			ActivityCompat.requestPermissions(UploadDocsActivity.this, permissions, 200);
		}
	}

	/**
	 * True only when the permission is already granted.
	 */
	private boolean checkPermissionStatus(String permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission)==PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Camera request from callCamera: an empty result counts as not granted, and only a CAMERA
		// denial blocks, so storage denials still open the camera.
		if (requestCode == MY_CAMERA_REQUEST_CODE) {
			boolean hasPermissions = grantResults.length > 0;
			for (int i=0; i<grantResults.length; i++) {
				if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i]!=PackageManager.PERMISSION_GRANTED) {
					hasPermissions = false;
				}
			}
			if (hasPermissions) {
				startActivityForResult(cameraIntent(), REQUEST_CAMERA);
			} else {
				boolean permissionsGranted = true;
				// Rationale is checked for each permission in turn and stops at the first false;
				// only when every one would show a rationale is the user asked again, otherwise
				// the exit dialog appears.
				permissionsGranted = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
				if (permissionsGranted) {
					permissionsGranted = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (permissionsGranted) {
					permissionsGranted = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
				}
				if  ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && permissionsGranted) {
					permissionsGranted = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_MEDIA_LOCATION);
				}
				if (permissionsGranted) {
						showMessageOKCancel("Please allow access to the device's storage and camera in order for this app to function correctly",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-requests the permissions field built in
								// requestUserPermission, not the list built in callCamera.
								ActivityCompat.requestPermissions(UploadDocsActivity.this, UploadDocsActivity.this.permissions,MY_CAMERA_REQUEST_CODE);
							}
						});
				} else {//permissions turned off
					exitAppIfPermissionsDenied();
				}
			}
		}
		// Start-up request: the first denial with a rationale shows the explanation and returns,
		// leaving later results unread, while a denial without one shows the exit dialog and the
		// loop goes on.
		if (requestCode == 200) {
			// granted permissions are dropped from the pending list as they are processed
			for(int i=0;i<grantResults.length;i++) {
				int grantResult = grantResults[i];
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					String permission = permissions[i].toString();
					String item = getLaymansPermission(permission);
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,permission);
					if (showRationale) {
						showMessageOKCancel("Please allow access to the device's " + item + " in order for this app to function correctly",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(UploadDocsActivity.this, UploadDocsActivity.this.permissions,200);
									}
								});
						return;
					} else {
						exitAppIfPermissionsDenied();
					}
				} else if (grantResult == PackageManager.PERMISSION_GRANTED) { //is granted
					// A later re-request from the rationale dialog therefore asks only for what is
					// still missing.
					permissionsList.remove(permissions[i]);
					this.permissions = permissionsList.toArray(new String[permissionsList.size()]);
				}
			}
		}
	}

	/**
	 * Ok closes through close(), so the caller gets RESULT_OK with the current details unless
	 * building that result throws.
	 */
	private void exitAppIfPermissionsDenied(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("Can't continue if permissions aren't granted - exiting document upload")
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,final int id) {
						dialog.cancel();
						dialog.dismiss();
						invokeClose(UploadDocsActivity.this);
					}
				});

		AlertDialog  alert11 = builder.create();
		alert11.show();
	}
	/**
	 * Maps a permission name, ignoring case, to the word used in the rationale; the three
	 * storage-related permissions all read STORAGE and any other yields an empty string.
	 */
	public String getLaymansPermission(String permission){
		if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
			return "CAMERA";
		}else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return "STORAGE";
		} else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return "STORAGE";
		} else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_MEDIA_LOCATION)) {
			return "STORAGE";
		}
		return "";
	}

	/**
	 * Returns the details map as the result extra with RESULT_OK, or RESULT_CANCELED if adding it
	 * throws; bitmaps are cleaned up before finishing.
	 */
	private void close() {
		Intent i = new Intent();
		try{
			i.putExtra("result", getDocDetails());
			this.setResult(Activity.RESULT_OK, i);
		}catch(Exception ex){
			this.setResult(Activity.RESULT_CANCELED, i);
		}
		BitMapCleanup();
		finish();
	}

	/**
	 * Runs one upload off the main thread behind a blocking progress dialog, then reports the
	 * outcome in the slot for the static docType.
	 */
	public class doPictureUploadTask extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			// Uses the static context and the text chosen in performUploadButtonClicked; the
			// dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
			pd = ProgressDialog.show(mContext, "", pdMessage, false, false);
			pd.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// Waits 10000 ms before uploading; an interrupt skips the upload.
				Thread.sleep(10000);
				doPictureUpload();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Success is judged by the reply message containing SUCCESS; any other message shows
			// the failure text in the failure colour, while success disables that type's Upload
			// button.
			if (uploadResponse != null) {
				returnMessage = "";
				if(!uploadResponse.getResponse().getMessage().contains("SUCCESS")) {
					returnMessage = getResources().getString(R.string.DocUploadFailMessage);
				}

				switch (docType) {
					case 1:
						if(returnMessage != ""){
							tvIDUploadMessage.setText(returnMessage);
							tvIDUploadMessage.setTextColor(Color.parseColor("#ec5a5a"));
						}else {
							tvIDUploadMessage.setText(getResources().getString(R.string.IDUploadSuccessMessage));
							tvIDUploadMessage.setTextColor(Color.parseColor("#098658"));
							btnUploadIDPassport.setEnabled(false);
						}
						tvIDUploadMessage.setVisibility(View.VISIBLE);
						break;
					case 2:
						if(returnMessage != ""){
							tvIDFaceUploadMessage.setText(returnMessage);
							tvIDFaceUploadMessage.setTextColor(Color.parseColor("#ec5a5a"));
						}else {
							tvIDFaceUploadMessage.setText(getResources().getString(R.string.IDFaceUploadSuccessMessage));
							tvIDFaceUploadMessage.setTextColor(Color.parseColor("#098658"));
							btnUploadIDFace.setEnabled(false);
						}
						tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
						break;
					case 3:
						if(returnMessage != ""){
							tvPOAUploadMessage.setText(returnMessage);
							tvPOAUploadMessage.setTextColor(Color.parseColor("#ec5a5a"));
						}else {
							tvPOAUploadMessage.setText(getResources().getString(R.string.POAUploadSuccessMessage));
							tvPOAUploadMessage.setTextColor(Color.parseColor("#098658"));
							btnUploadPOA.setEnabled(false);
						}
						tvPOAUploadMessage.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				// No reply, as when no network was found, shows a toast and rebuilds the display.
				createToast("Could not submit request. Please check your mobile data or wifi settings and then retry.");
				setupDisplay();
			}
			// Dismissed on both paths.
			pd.dismiss();
		}

		/**
		 * Clears the previous reply and, with a network, sends the detail for the static docType.
		 * The store changes only when the reply code parses to 0: a SUCCESS message marks the
		 * record and detail uploaded, any other marks the record "false", and a non-zero code
		 * leaves it untouched. Exceptions are logged.
		 */
		private void doPictureUpload() {
			uploadResponse = null;
			if (isNetworkAvailable()) {
				try {
					uploadResponse = new UploadAgentDocumentResponse();
					DocumentDetail dd = getDocDetails().get(docType);
					dd.setLobSystemId("1");
					DocumentQuerier dq = DocumentQuerier.returnQuerier(mContext,getKeyStore());
					uploadResponse = dq.uploadAgentDocuments(dd);
					if(Integer.valueOf(uploadResponse.getResponse().getCode()) == 0) {
						if (getUploadResponse().getResponse().getMessage().contains("SUCCESS")) {
							getGeneralData().updateDocUploadResponse(dd.getDocumentDbRef(), "true");
							dd.setUploaded(true);
							getDocDetails().put(docType, dd);
						} else {
							getGeneralData().updateDocUploadResponse(dd.getDocumentDbRef(), "false");
						}
					}
				} catch (Exception ex) {
					ExceptionLogger.logException(ex,getLogTag());
				}
			}
		}
	}

	/**
	 * Public static accessors expose members of this class or of a given instance; they hold no
	 * logic of their own.
	 */
	public static String getLogTag() {
		return TAG;
	}
	public static int getDocType() {
		return docType;
	}
	public static Context getHostContext() {
		return mContext;
	}
	public static String getPdMessage() {
		return pdMessage;
	}
	/**
	 * Set or read the progress dialog of the given instance, the one onPreExecute creates.
	 */
	public static void setPd(UploadDocsActivity u,ProgressDialog pd) {
		u.pd = pd;
	}
	public static ProgressDialog getPd(UploadDocsActivity u) {
		return u.pd;
	}
	/**
	 * Wrappers that call the matching private method on the given instance; most are used by the
	 * dialog listeners above.
	 */
	public static void invokeCallCamera(UploadDocsActivity u,DialogInterface dialog){
		u.callCamera(dialog);
	}
	public static void invokeClose(UploadDocsActivity u){
		u.close();
	}
	public static void invokeDeleteImage(UploadDocsActivity u,String path){
		u.deleteImage(path);
	}
	public static void invokePerformCaptureButtonClicked(UploadDocsActivity u,int docType){
		u.performCaptureButtonClicked(docType);
	}
	public static void invokePerformUploadButtonClicked(UploadDocsActivity u,int docType){
		u.performUploadButtonClicked(docType);
	}
	public static void invokeExitIfPermissionsDenied(UploadDocsActivity u){
		u.exitAppIfPermissionsDenied();
	}
	public static void invokeExitUploadDocs(UploadDocsActivity u){
		u.exitUploadDocs();
	}
	/**
	 * returnMessage is overwritten by onPostExecute on each reply, where empty means success.
	 */
	public static void setReturnMessage(String returmnMsg) {
		returnMessage = returmnMsg;
	}
	public static String getReturnMessage() {
		return returnMessage;
	}
	/**
	 * Also replaced by setupDisplay and by each upload, which set it to null first.
	 */
	public static void setUploadResponse(UploadAgentDocumentResponse response) {
		uploadResponse = response;
	}
	public static UploadAgentDocumentResponse getUploadResponse() {
		return uploadResponse;
	}
	/**
	 * Give access to the result texts and Upload buttons, which stay null until setupDisplay has
	 * run.
	 */
	public static TextView getTvIDUploadMessage(UploadDocsActivity u) {
		return u.tvIDUploadMessage;
	}
	public static Button getBtnUploadIDPassport(UploadDocsActivity u) {
		return u.btnUploadIDPassport;
	}
	public static TextView getTvPOAUploadMessage(UploadDocsActivity u) {
		return u.tvPOAUploadMessage;
	}
	public static Button getBtnUploadPOA(UploadDocsActivity u) {
		return u.btnUploadPOA;
	}
	/**
	 * Returns the pending permission list as last rebuilt in requestUserPermission or
	 * onRequestPermissionsResult.
	 */
	public static String[] getPermissions(UploadDocsActivity u) {
		return u.permissions;
	}
	public static TextView getTvIDFaceUploadMessage(UploadDocsActivity u) {
		return u.tvIDFaceUploadMessage;
	}
	public static Button getBtnUploadIDFace(UploadDocsActivity u) {
		return u.btnUploadIDFace;
	}


}
