/*
 * Lets a user photograph up to three documents (ID/Passport, ID/Passport with face, proof of
 * address), preview each one, upload it, and hand the document map back to the caller. onCreate
 * builds one DocumentDetail per type 1 to 3 from intent extras and the local store. setupDisplay
 * binds the views, and setButtons picks a state for each slot. Taps go through onClick to
 * selectImage for capture or to confirmUploadOrRecapture for upload. Capture runs selectImage,
 * callCamera, onRequestPermissionsResult, cameraIntent, onActivityResult and then setImageView,
 * while uploads run in doPictureUploadTask. The static docType, image paths, output Uri and upload
 * response carry state between these callbacks and the task, so docType must be set before any
 * capture or upload starts.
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



import formatting.ReceiptFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.rallator.smartfica.R;
import za.co.rallator.smartfica.dto.DocumentDetail;
import za.co.rallator.smartfica.dto.UploadAgentDocumentResponse;
import za.co.rallator.smartfica.network.DocumentQuerier;
import za.co.rallator.smartfica.types.DocumentTypes;

	/**
	 * The static helpers that take an instance only read or write that instance's private fields
	 * or call its private methods. The inner task and the dialog listeners use them.
	 */
	public class UploadDocsActivityRica extends BaseActivity implements View.OnClickListener {
		private static final String TAG = "UploadDocsActivityRica";
	    /**
	     * Request code passed to startActivityForResult when the camera launches. onActivityResult
	     * accepts camera results only under this code.
	     */
	    private int REQUEST_CAMERA = 1;
		/**
		 * Before Android Q this holds the camera's output file, set before launch. On Q and later
		 * it stays null until onActivityResult copies the MediaStore image into the cache. Being
		 * static, it lives as long as the process rather than the activity instance.
		 */
		private static File imageFile;
		private Button btnAddID, btnAddIDFace, btnAddPOA, btnDone, btnUploadIDPassport, btnUploadIDFace, btnUploadPOA;
		/**
		 * Active slot, 1 to 3. onClick sets it before a capture or upload dialog opens, and later
		 * cameraIntent, onActivityResult and the upload task (via getDocType) read it.
		 */
		private static int docType;
		/**
		 * Staging map used only to move document details into and out of the saved-instance
		 * Bundle.
		 */
		private static HashMap<Integer, DocumentDetail> docs = new HashMap<Integer, DocumentDetail>();
		private boolean idReceived = false, poaReceived = false, idFaceReceived = false;
		/**
		 * An empty string means no capture for that slot. onActivityResult fills these with the
		 * captured file's absolute path, and a fresh onCreate clears them.
		 */
		private static String IDFACE_IMAGE_URI = "", ID_IMAGE_URI = "", POA_IMAGE_URI = "";
		private ImageView imvID, imvIDFace, imvPOA, imvUpload;
		private TextView tvIDUploadMessage, tvPOAUploadMessage, tvIDFaceUploadMessage;
		/**
		 * Values copied from the launching intent into every DocumentDetail created in onCreate.
		 */
		private String agentId = "", requestId = "", udid = "", tokenId = "", latitude = "", longitude = "", agentIdNumber = "", creatingMsisdn = "";
		/**
		 * Static reference to the live instance, set in onCreate. onDestroy clears it only if it
		 * still points to that instance, so a newer instance's value survives an older one's
		 * teardown.
		 */
		private static Context mContext;
		/**
		 * Generated for each capture by createImageUriForCameraIntent. getAppCacheFileImageUri
		 * reuses it as the name of the cache copy.
		 */
		private static String fileName = "";
		/**
		 * Camera output target produced by cameraIntent. onActivityResult reads it back to locate
		 * the photo on Android Q and later.
		 */
		private static Uri preinsertedUri;
		/**
		 * Null means no server reply. Network unavailable, a cleared display, or the start of
		 * doUpload all leave it null. doUpload sets it and onPostExecute reads it.
		 */
		private static UploadAgentDocumentResponse uploadResponse;
		/**
		 * Progress-dialog text, chosen in performUploadButtonClicked before the task starts.
		 */
		private static String pdMessage = "";
		private ProgressDialog progressDialog;
		/**
		 * An empty value means the last upload is shown as successful. onPostExecute sets the
		 * failure text here.
		 */
		private String returnMessage = "";
		/**
		 * Kept distinct from the code 200 used by requestUserPermission, so
		 * onRequestPermissionsResult can tell the camera request apart from the startup request.
		 */
		private final int MY_CAMERA_REQUEST_CODE = 100;
		/**
		 * Permissions still missing. Entries are removed as grants arrive, and the array form is
		 * what the retry dialogs request again.
		 */
		private List<String> permissionsList = new ArrayList<>();
		private String[] permissions;
		private int layout = R.layout.upload_docs_and_ocr;

		public static UploadAgentDocumentResponse getUploadResponse() {
			return uploadResponse;
		}

		public static void setUploadResponse(UploadAgentDocumentResponse uploadResponse) {
			UploadDocsActivityRica.uploadResponse = uploadResponse;
		}

		/**
		 * Only asks for the permissions; the camera is not started here. It launches from
		 * onRequestPermissionsResult under MY_CAMERA_REQUEST_CODE once CAMERA is granted.
		 */
		private void callCamera(DialogInterface dialog) {
			String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
			ActivityCompat.requestPermissions(this, perms, MY_CAMERA_REQUEST_CODE);
			dialog.dismiss();
		}
		
		/**
		 * Clears the previous capture's Uri and file first. That way imageFile being null in
		 * onActivityResult reliably marks the Android Q path that needs a cache copy.
		 */
		private Intent cameraIntent() {
			preinsertedUri = null;
			imageFile = null;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			preinsertedUri = createImageUriForCameraIntent();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, preinsertedUri);
			intent.putExtra("DOCTYPE",docType);
			return intent;
		}
		
		  /**
		   * True only when the permission is currently granted to the app.
		   */
		  private boolean checkPermissionStatus(String permission){
		         return ContextCompat.checkSelfPermission(this.getApplicationContext(),permission) == PackageManager.PERMISSION_GRANTED;
		  }

		/**
		 * Returns the document map under "result" with RESULT_OK. If adding it to the intent
		 * throws, it returns RESULT_CANCELED with an empty intent instead. Bitmaps are released
		 * before finish in either case.
		 */
		private void close(){
			Intent resultIntent = new Intent();
			try {
				resultIntent.putExtra("result",getDocDetails());
				setResult(Activity.RESULT_OK,resultIntent);
			} catch (Exception e) {
				setResult(Activity.RESULT_CANCELED,resultIntent);
			}
			BitMapCleanup();
			finish();
		}
		
		/**
		 * Counts documents not yet uploaded to choose the warning text. "Yes" deletes the file at
		 * every document's URL and then closes with the map, while "No" redraws the screen. "Yes"
		 * is wired as the negative button and "No" as the positive one.
		 */
		private void confirmLeaveUploadDocuments() {
			int counter = 0;
				
			for (Integer value: getDocDetails().keySet()) {
				DocumentDetail doc = getDocDetails().get(value);
				if (!doc.isUploaded()) counter++;
			}
			String mainMessage = "";
			if (counter>0) {
				mainMessage = "Are you sure you want to exit document upload - there are documents outstanding?";
			} else {
				mainMessage = "Are you sure you want to exit document upload?";
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(mainMessage).setCancelable(false)
					.setNegativeButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialog.dismiss();
									for (Integer value: getDocDetails().keySet()) {
										DocumentDetail doc = getDocDetails().get(value);
										deleteImage(doc.getDocumentURL());
									}	
									close();
								}
							});

			builder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							dialog.dismiss();
							setupDisplay();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
		
	    /**
	     * Upload starts the background upload, Recapture reopens the capture prompt for the same
	     * slot, and Cancel only closes the dialog. The builder uses the static mContext as its
	     * context.
	     */
	    private void confirmUploadOrRecapture(final int type) {
	    	AlertDialog.Builder builder;
	    	builder = new AlertDialog.Builder(mContext);
	    	String message = "Are you sure you want to continue with this upload or would you like to recapture the image?";
			builder.setMessage(message)
			.setCancelable(false)
			.setNegativeButton("Upload", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
					performUploadButtonClicked(type);
				}
			});

			builder.setPositiveButton("Recapture", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
					performCaptureButtonClicked(type);
				}
			});
			
			builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
		
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	
	    }

		/**
		 * Names each photo "smartricadocs" plus the current milliseconds plus ".jpg". On Android Q
		 * and later it inserts a MediaStore row under Pictures/FICA/images and returns that
		 * content Uri, leaving imageFile null. Earlier versions create the DATA_PATH directory if
		 * it is missing, set imageFile and return a file Uri. Any exception yields the Uri built
		 * so far, which may be null.
		 */
		private Uri createImageUriForCameraIntent() {
			ContentResolver resolver;
			Uri imageUri = null;
			fileName = "";
			fileName = "smartricadocs" + System.currentTimeMillis() + ".jpg";
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					resolver = getContentResolver();
					ContentValues newImageDetail = new ContentValues();
					newImageDetail.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
					newImageDetail.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					newImageDetail.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "FICA" + File.separator + "images");
					imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImageDetail);
					// create the empty image file so the camera can write into it
					try (OutputStream outputStream = resolver.openOutputStream(imageUri)) {
						outputStream.close();
					} catch (IOException e) {
					}
					return imageUri;
				} else {
					File zddhDirectory = new File(DATA_PATH);
					if (!zddhDirectory.exists()) {
						zddhDirectory.mkdirs();
					}
					imageFile = new File(zddhDirectory, fileName);
					return Uri.fromFile(imageFile);
				}
			} catch (Exception e) {
			}
			return imageUri;
		}

		/**
		 * After deleting the file it broadcasts a media-scan request for the same path, so the
		 * media index drops the entry. Exceptions are only logged.
		 */
		private void deleteImage(String filePath) {
			if (filePath != "") {
				try {
					File file = new File(filePath);
					file.delete();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				} catch (Exception e) {
					Log.d(TAG, "Exception deleting unsubmitted ID photo: " + e.getMessage().toString());
				}
			}
		}

		public static Button getBtnUploadIDFace(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.btnUploadIDFace;
		}

		/**
		 * The single "Ok" button calls close(), so the caller still receives the current document
		 * map with RESULT_OK.
		 */
		private void exitAppIfPermissionsDenied() {
			// show a dialog explaining why permissions are required and that this is a show-stopper..not allowed to proceed
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);

			builder.setMessage("Can't continue if permissions aren't granted - exiting document upload")
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialog.dismiss();
									close();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Unlike close(), this returns RESULT_CANCELED with no document map and does not release
		 * bitmaps.
		 */
		private void exitUploadDocs() {
			Intent locationIntent = new Intent();
			setResult(Activity.RESULT_CANCELED,locationIntent);
			finish();
		}
		
		public static Button getBtnUploadIDPassport(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.btnUploadIDPassport;
		}

		public static Button getBtnUploadPOA(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.btnUploadPOA;
		}

		/**
		 * On Android Q and later it copies the content behind the Uri into the app cache under
		 * fileName and then deletes the MediaStore row. The copy must finish before the delete,
		 * since the row is the only source. Below Q it does nothing and returns imageFile as it
		 * stands. Exceptions are logged, and the return value may then be null.
		 */
		private File getAppCacheFileImageUri(final Uri uri) {
		     try {
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					 try (ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
					      FileInputStream fdin = new FileInputStream(pfd.getFileDescriptor())) {
						 imageFile = new File(mContext.getCacheDir(),fileName);
						 try (FileOutputStream out = new FileOutputStream(imageFile)) {
							 android.os.FileUtils.copy(fdin,out);
						 }
					 }
					 // The shared MediaStore entry is removed once the cache copy exists.
					 mContext.getContentResolver().delete(uri, null, null);
		    	}	
		    } catch (Exception e) {
		    	ExceptionLogger.logException(e, TAG);
		    }
		    return imageFile;
		}

		public static ProgressDialog getProgressDialog(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.progressDialog;
		}
		
		public static String[] getPermissionsOf(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.permissions;
		}

		public static String getReturnMessageOf(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.returnMessage;
		}

		public static TextView getTvIDFaceUploadMessage(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.tvIDFaceUploadMessage;
		}

		public static TextView getTvIDUploadMessage(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.tvIDUploadMessage;
		}
		
		public static TextView getTvPOAUploadMessage(final UploadDocsActivityRica uploadDocsActivity) {
			return uploadDocsActivity.tvPOAUploadMessage;
		}
		
		public static void setProgressDialogOf(final UploadDocsActivityRica uploadDocsActivity, final ProgressDialog pd) {
			uploadDocsActivity.progressDialog = pd;
		}
		
		public static void setReturnMessageOf(final UploadDocsActivityRica uploadDocsActivity, final String returnMessage) {
			uploadDocsActivity.returnMessage = returnMessage;
		}

		public static void callCameraFrom(final UploadDocsActivityRica context, final DialogInterface dialog) {
			context.callCamera(dialog);
		}

		/**
		 * Passes the slot's current path so that choosing capture deletes the earlier file first.
		 * Values other than 1 to 3 do nothing.
		 */
		private void performCaptureButtonClicked(final int docType) {
			switch(docType) {
				case 1: selectImage("Capture ID/Passport Photo", ID_IMAGE_URI); break;
				case 2: selectImage("Capture ID/Passport and Face Photo", IDFACE_IMAGE_URI); break;
				case 3: selectImage("Capture Proof of Address Photo", POA_IMAGE_URI); break;
			}			
		}
		
		/**
		 * The argument only picks the progress message. The task uploads the document for the
		 * static docType, which onClick has already set to the same value.
		 */
		private void performUploadButtonClicked(final int docType) {
			DocumentDetail docDetail = getDocDetails().get(docType);

			switch(docType) {
			case 1: pdMessage = "Attempting ID/Passport Upload. Please wait..."; break;
			case 2: pdMessage = "Attempting ID/Passport and Face Upload. Please wait..."; break;
			case 3: pdMessage = "Attempting Proof of Address Upload. Please wait..."; break;
			}
			getDocDetails().put(docType, docDetail);

			Log.d("Starting pic upload", "AsyncTask starting...");

			
			
			try {
				doPictureUploadTask uploadTask = new doPictureUploadTask();

				try {
					uploadTask.execute();
				} catch (Exception e) {
					Log.d("asyncTaskException",e.getMessage());
				}
			} catch (Exception e) {
				Log.d("asyncTaskException",e.getMessage());
			}
		}

		public static void closeActivityOf(final UploadDocsActivityRica uploadDocsActivity) {
			uploadDocsActivity.close();	
		}

		public static void deleteImageOf(final UploadDocsActivityRica uploadDocsActivity, final String filePath) {
			uploadDocsActivity.deleteImage(filePath);
		}

		/**
		 * Always asks for CAMERA. On Android Q and later it adds ACCESS_MEDIA_LOCATION, plus
		 * READ_MEDIA_IMAGES from Tiramisu onward or WRITE_EXTERNAL_STORAGE before it. Granted
		 * entries are then dropped.
		 */
		private void requestUserPermission() {
			permissionsList =  new ArrayList<>();
					permissionsList.add(Manifest.permission.CAMERA);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				permissionsList.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
				}
				else
				{
					permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
			}

			for (int i = 0; i< permissionsList.size(); i++)
			{
				if (checkPermissionStatus(permissionsList.get(i)))
				{
					permissionsList.remove(i);
					// Stepping back after a removal re-checks the element that shifted into this
					// index. For example, with [CAMERA, LOCATION] and CAMERA granted, i goes 0 to
					// -1 to 0 and LOCATION is checked next.
					i--;
				}
			}

			permissions = permissionsList.toArray(new String[permissionsList.size()]);

			// Requests under code 200 only if something is still missing; otherwise no permission
			// callback follows.
			if (permissions.length > 0) {
				ActivityCompat.requestPermissions(this, permissions, 200);
			}
		}

		public static void exitIfPermissionsDenied(final UploadDocsActivityRica uploadDocsActivity) {
			uploadDocsActivity.exitAppIfPermissionsDenied();
		}

		/**
		 * Offers capture or cancel. Capture deletes the slot's previous photo, if any, and then
		 * enters the permission-then-camera flow through callCameraFrom.
		 */
		private void selectImage(final String photoDialogMessage, final String documentURI) {
			final CharSequence[] items = { photoDialogMessage, "Cancel" };
			AlertDialog.Builder builder = new AlertDialog.Builder(UploadDocsActivityRica.this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equals(photoDialogMessage)) {
						if (documentURI != "") {
							deleteImage(documentURI);
						}
						callCameraFrom(UploadDocsActivityRica.this, dialog);
					} else if (items[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}

		/**
		 * Each slot is checked in a fixed priority order. If it was already received per the
		 * intent extras, its controls are hidden and a message is shown. Otherwise a bitmap stored
		 * under its db reference is shown with the upload button. Otherwise a non-empty document
		 * URL shows a placeholder. Otherwise the add button shows and setImageView tries the
		 * slot's path.
		 */
		private void setButtons() {
		    if (idReceived) {
		    	btnAddID.setVisibility(View.GONE);
		    	btnUploadIDPassport.setVisibility(View.GONE);
		    	tvIDUploadMessage.setVisibility(View.VISIBLE);
		    	tvIDUploadMessage.setText("ID/Passport already received");
		    	imvID.setVisibility(View.GONE);
		    } else {
		    	// The ID/Passport detail's db reference keys the local store. A stored capture
		    	// there wins over the URL-based and path-based states.
		    	long docDbRef = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, getDocDetails())).getDocumentDbRef();
				if (getGeneralData().isDocumentCaptured(docDbRef)) {
					btnAddID.setVisibility(View.GONE);
					btnUploadIDPassport.setVisibility(View.VISIBLE);
					idbm = getGeneralData().getBitmapFromReference(docDbRef);
					imvID.setImageBitmap(idbm);
					imvID.setTag(1);
			    } else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, getDocDetails())).getDocumentURL().equals("")) {
		    		btnAddID.setVisibility(View.GONE);
		    		if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT, getDocDetails())).isUploaded()) {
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
		    		// setImageView acts only if a path was captured for this slot in this process;
		    		// otherwise the add button stays the only control.
		    		setImageView(1);	
		    	}
		    	imvID.setVisibility(View.VISIBLE);
		    }

		    // Same four-state order as the ID/Passport slot, applied to the ID/Passport-and-face
		    // document.
		    if (idFaceReceived) {
		    	btnAddIDFace.setVisibility(View.GONE);
		    	btnUploadIDFace.setVisibility(View.GONE);
		    	tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
		    	tvIDFaceUploadMessage.setText("ID/Passport and face already received");
		    	imvIDFace.setVisibility(View.GONE);
		    } else {
		    	long docDbRef = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, getDocDetails())).getDocumentDbRef();
				if (getGeneralData().isDocumentCaptured(docDbRef)) {
					btnAddIDFace.setVisibility(View.GONE);
					btnUploadIDFace.setVisibility(View.VISIBLE);
					idfacebm = getGeneralData().getBitmapFromReference(docDbRef);
					imvIDFace.setImageBitmap(idfacebm);
					imvIDFace.setTag(1);
			    } else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, getDocDetails())).getDocumentURL().equals("")) {
		    		btnAddIDFace.setVisibility(View.GONE);
		    		if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.ID_PASSPORT_FACE, getDocDetails())).isUploaded()) {
		    			btnUploadIDFace.setEnabled(false);
		    			tvIDFaceUploadMessage.setVisibility(View.VISIBLE);
		    		} else {
		    			btnUploadIDFace.setEnabled(true);
		    			tvIDFaceUploadMessage.setVisibility(View.INVISIBLE);
		    		}
		    		imvIDFace.setBackgroundResource(R.drawable.photo);
		    	} else {
		    		btnAddIDFace.setVisibility(View.VISIBLE);
		    		btnUploadIDFace.setVisibility(View.GONE);
		    		setImageView(2);
		    	}
		    	imvIDFace.setVisibility(View.VISIBLE);
		    }

		    // Same four-state order again, for the proof-of-address document.
		    if (poaReceived) {
		    	btnAddPOA.setVisibility(View.GONE);
		    	btnUploadPOA.setVisibility(View.GONE);
		    	tvPOAUploadMessage.setVisibility(View.VISIBLE);
		    	tvPOAUploadMessage.setText("Proof of Address already received");
		    	imvPOA.setVisibility(View.GONE);
		    } else {
		    	long docDbRef = ((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.PROOF_OF_ADDRESS, getDocDetails())).getDocumentDbRef();
				if (getGeneralData().isDocumentCaptured(docDbRef)) {
					btnAddPOA.setVisibility(View.GONE);
					btnUploadPOA.setVisibility(View.VISIBLE);
					poabm = getGeneralData().getBitmapFromReference(docDbRef);
					imvPOA.setImageBitmap(poabm);
					imvPOA.setTag(1);
			    } else if (!((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.PROOF_OF_ADDRESS, getDocDetails())).getDocumentURL().equals("")) {
		    		btnAddPOA.setVisibility(View.GONE);
		    		if (((DocumentDetail) DocumentTypeLookup.lookupByDocumentType(DocumentTypes.PROOF_OF_ADDRESS, getDocDetails())).isUploaded()) {
		    			btnUploadPOA.setEnabled(false);
		    			tvPOAUploadMessage.setVisibility(View.VISIBLE);
		    		} else {
		    			btnUploadPOA.setEnabled(true);
		    			tvPOAUploadMessage.setVisibility(View.INVISIBLE);
		    		}
		    		imvPOA.setBackgroundResource(R.drawable.photo);
		    	} else {
		    		btnAddPOA.setVisibility(View.VISIBLE);
		    		btnUploadPOA.setVisibility(View.GONE);
		    		setImageView(3);	
		    	}
		    	imvPOA.setVisibility(View.VISIBLE);
		    }
		}

		/**
		 * For a slot with a captured path, it decodes the bitmap, shows it and swaps the add
		 * button for the upload button. Only then does it delete the source file, so decoding must
		 * come first. A slot with an empty path leaves bm null and stores nothing.
		 */
		private void setImageView(int type) {
			DocumentDetail docDetail = getDocDetails().get(type);

			Bitmap bm = null;
			
			switch (type) {
				case 1: 
					if (ID_IMAGE_URI != "") {
						bm = createBitMap(ID_IMAGE_URI, type);
						imvID.setImageBitmap(bm);
						imvID.setTag(1);
						imvID.setOnClickListener(this);
						btnAddID.setVisibility(View.GONE);
						btnUploadIDPassport.setVisibility(View.VISIBLE);
						getDocDetails().put(type, docDetail);
						deleteImageOf(UploadDocsActivityRica.this, ID_IMAGE_URI);
					}
				break;
				case 2: 
					if (IDFACE_IMAGE_URI != "") {
						bm = createBitMap(IDFACE_IMAGE_URI, type);
						imvIDFace.setImageBitmap(bm);
						imvIDFace.setTag(1);
						imvIDFace.setOnClickListener(this);
						btnAddIDFace.setVisibility(View.GONE);
						btnUploadIDFace.setVisibility(View.VISIBLE);
						getDocDetails().put(type, docDetail);
						deleteImageOf(UploadDocsActivityRica.this, IDFACE_IMAGE_URI);
					}
				break;
				case 3: 
					if (POA_IMAGE_URI != "") {
						bm = createBitMap(POA_IMAGE_URI, type);
						imvPOA.setImageBitmap(bm);
						imvPOA.setTag(1);
						imvPOA.setOnClickListener(this);
						btnAddPOA.setVisibility(View.GONE);
						btnUploadPOA.setVisibility(View.VISIBLE);
						getDocDetails().put(type, docDetail);
						deleteImageOf(UploadDocsActivityRica.this, POA_IMAGE_URI);
					}
				break;	
			}
			// Persisting the bitmap under the document's db reference is what lets setButtons
			// later find it through isDocumentCaptured, even though the file is gone.
			if (bm != null) {
				getGeneralData().storeDocumentCaptured(docDetail.getDocumentDbRef(), bitmapToByte(bm));
				getDocDetails().put(type, docDetail);
			}
		}

		/**
		 * "OK" runs the caller's listener, while "Cancel" always leads to the
		 * exit-on-denied-permissions dialog.
		 */
		private void showMessageOKCancel(String message,
				DialogInterface.OnClickListener listener) {
			new AlertDialog.Builder(this).setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", listener)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							exitIfPermissionsDenied(UploadDocsActivityRica.this);
						}
					})
					.create().show();
		}

		public static void exitUploadDocsFrom(final UploadDocsActivityRica uploadDocsActivity) {
			uploadDocsActivity.exitUploadDocs();
		}

		public static void performCaptureFrom(final UploadDocsActivityRica uploadDocsActivity, final int docType) {
			uploadDocsActivity.performCaptureButtonClicked(docType);
		}

		public static void performUploadFrom(final UploadDocsActivityRica uploadDocsActivity, final int docType) {
			uploadDocsActivity.performUploadButtonClicked(docType);
		}
		/**
		 * onPreExecute shows a non-cancelable progress dialog, doInBackground uploads off the UI
		 * thread, and onPostExecute updates the slot's message and dismisses the dialog.
		 */
		public class doPictureUploadTask extends AsyncTask<Void, Void, Void> {

		    @Override
		    public void onPreExecute() {
		    	setProgressDialogOf(UploadDocsActivityRica.this, ProgressDialog.show(getAppContext(), "", getPdMessage(), false, false));
		    	getProgressDialog(UploadDocsActivityRica.this).show();
		    }

		    @Override
			public Void doInBackground(Void... uniqueIdentifiers) {
		    	try {
			         Thread.sleep(10000);
			         doUpload();
			    } catch(InterruptedException ex) {
			         ex.printStackTrace();
			    }
		    	
		    	return null;
			}

		    /**
		     * The response is cleared first, so onPostExecute sees null when no network is
		     * available. On success (code 0 and a message containing "SUCCESS") the store gets
		     * "true" and the map entry is marked uploaded. Code 0 without "SUCCESS" stores
		     * "false", and a non-zero code stores nothing.
		     */
		    private void doUpload() {
		    	setUploadResponse(null);

				if (isNetworkAvailable()) {
		    		
					try {
						// Placeholder so the response is non-null if the query throws before
						// returning.
						setUploadResponse(new UploadAgentDocumentResponse());
						DocumentDetail doc = getDocDetails().get(getDocType());
						doc.setLobSystemId("1");

						setUploadResponse(DocumentQuerier.returnQuerier(getAppContext(), getKeyStore()).uploadAgentDocuments(doc));

						// Integer.valueOf throws NumberFormatException for a non-numeric code,
						// which lands in the catch below and is logged.
						if (Integer.valueOf(getUploadResponse().getResponse().getCode()).intValue() == 0) {
	    					if (getUploadResponse().getResponse().getMessage().contains("SUCCESS")) {
	    						getGeneralData().updateDocUploadResponse(doc.getDocumentDbRef(), "true");
	    						doc.setUploaded(true);
	    						getDocDetails().put(getDocType(), doc);
	    					} else {
	    						getGeneralData().updateDocUploadResponse(doc.getDocumentDbRef(), "false");
							}
	    				}
					} catch (Exception e) {
						ExceptionLogger.logException(e, getLogTag());
					}
				}
			}

		    @Override
			public void onPostExecute(Void result) {
		    	UploadAgentDocumentResponse uploadResponse = getUploadResponse();
		    	
		    	if (uploadResponse != null) {
		    		setReturnMessageOf(UploadDocsActivityRica.this, "");
		    		String responseMessage = uploadResponse.getResponse().getMessage();

					if (!responseMessage.contains("SUCCESS")) {
						String docDetails = getResources().getString(R.string.DocUploadFailMessage);
						setReturnMessageOf(UploadDocsActivityRica.this, docDetails);
					}
	
	    			switch(getDocType()) {
	    			case 1: 
	    				String message1 = getReturnMessageOf(UploadDocsActivityRica.this);
	    				if (message1 != "") {
	    					getTvIDUploadMessage(UploadDocsActivityRica.this).setText(message1);
	    					getTvIDUploadMessage(UploadDocsActivityRica.this).setTextColor(Color.parseColor("#ec5a5a"));
	    				} else {
	    					getTvIDUploadMessage(UploadDocsActivityRica.this).setText(getResources().getString(R.string.IDUploadSuccessMessage));
	    					getTvIDUploadMessage(UploadDocsActivityRica.this).setTextColor(Color.parseColor("#098658"));
	    					getBtnUploadIDPassport(UploadDocsActivityRica.this).setEnabled(false);
	    				}
	    				getTvIDUploadMessage(UploadDocsActivityRica.this).setVisibility(View.VISIBLE);
	    			break;
	    			case 2: 
	    				String message2 = getReturnMessageOf(UploadDocsActivityRica.this);
	    				if (message2 != "") {
	    					getTvIDFaceUploadMessage(UploadDocsActivityRica.this).setText(message2);
	    					getTvIDFaceUploadMessage(UploadDocsActivityRica.this).setTextColor(Color.parseColor("#ec5a5a"));
	    				} else {
	    					getTvIDFaceUploadMessage(UploadDocsActivityRica.this).setText(getResources().getString(R.string.IDFaceUploadSuccessMessage));
	    					getTvIDFaceUploadMessage(UploadDocsActivityRica.this).setTextColor(Color.parseColor("#098658"));
	    					getBtnUploadIDFace(UploadDocsActivityRica.this).setEnabled(false);
	    				}
	    				getTvIDFaceUploadMessage(UploadDocsActivityRica.this).setVisibility(View.VISIBLE);
	    			break;
	    			case 3: 
	    				String message3 = getReturnMessageOf(UploadDocsActivityRica.this);
	    				if (message3 != "") {
	    					getTvPOAUploadMessage(UploadDocsActivityRica.this).setText(message3);
	    					getTvPOAUploadMessage(UploadDocsActivityRica.this).setTextColor(Color.parseColor("#ec5a5a"));
	    				} else {
	    					getTvPOAUploadMessage(UploadDocsActivityRica.this).setText(getResources().getString(R.string.POAUploadSuccessMessage));
	    					getTvPOAUploadMessage(UploadDocsActivityRica.this).setTextColor(Color.parseColor("#098658"));
	    					getBtnUploadPOA(UploadDocsActivityRica.this).setEnabled(false);
	    				}
	    				getTvPOAUploadMessage(UploadDocsActivityRica.this).setVisibility(View.VISIBLE);
	    			break;	
	    			}
		    	} else {
	    			// setupDisplay also clears the upload response and rebinds every view before
	    			// redrawing the slots.
	    			createToast("Could not submit request. Please check your mobile data or wifi settings and then retry.");
					setupDisplay();
				}

		    	// Dismissed on both branches, so the dialog opened in onPreExecute never stays up.
		    	getProgressDialog(UploadDocsActivityRica.this).dismiss();
		    	
		    
		    }
		}
		
		public static String getLogTag() {
			return TAG;
		}
		
		public static int getDocType() {
			return docType;
		}

		/**
		 * Null after the owning instance is destroyed.
		 */
		public static Context getAppContext() {
			return mContext;
		}
		
		public static String getPdMessage() {
			return pdMessage;
		}

		/**
		 * Turns a permission into the word shown in the rationale text. CAMERA maps to "CAMERA",
		 * the three storage and media permissions map to "STORAGE", and anything else maps to an
		 * empty string.
		 */
		public String getLaymansPermission(String permission)
		{
			if (permission.equalsIgnoreCase(Manifest.permission.CAMERA))
			{
				return "CAMERA";
			}
			else if (permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_IMAGES))
			{
				return "STORAGE";
			}
			else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				return "STORAGE";
			}
			else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_MEDIA_LOCATION))
			{
				return "STORAGE";
			}

			return "";
		}

		/**
		 * Acts only on RESULT_OK for REQUEST_CAMERA; a cancelled camera leaves every path and view
		 * unchanged.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if (resultCode == RESULT_OK) {
				try {
					if (requestCode == REQUEST_CAMERA) {
						try {
							// A null file means the Android Q MediaStore path, so the photo is
							// first copied from preinsertedUri into the cache.
							if (imageFile == null) {
								imageFile = getAppCacheFileImageUri(preinsertedUri);
							}
							// The path is stored in the slot picked by the static docType, which
							// was set before the camera launched. setImageView then reads that
							// path.
							switch(docType) {
							case 1: ID_IMAGE_URI = imageFile.getAbsolutePath().toString(); break;
							case 2: IDFACE_IMAGE_URI = imageFile.getAbsolutePath().toString(); break;
							case 3: POA_IMAGE_URI = imageFile.getAbsolutePath().toString(); break;
							}
							setImageView(docType);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					Log.d(TAG,"Exception in Activity Result after camera" + e.getMessage());
				}
			}
		}

		  @Override
		    public void onBackPressed() {
		        try {
		        	confirmLeaveUploadDocuments();
		        } catch (Exception e) {
		        	Log.d(TAG,e.getMessage());
		        }
		    }
		
		/**
		 * The add and upload buttons set the static docType before opening a dialog, because the
		 * later camera and upload callbacks read that field rather than any argument.
		 */
		public void onClick(View view) {
			if (view.getId() == R.id.btnAddID) {
		    	docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT.name());
		    	selectImage("Capture ID/Passport Photo", ID_IMAGE_URI);
			}

			if (view.getId() == R.id.btnAddIDFace) {
		    	docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT_FACE.name());
		    	selectImage("Capture ID/Passport and Face Photo", IDFACE_IMAGE_URI);
			}

			if (view.getId() == R.id.btnAddPOA) {
		    	docType = DocumentTypes.getValueForName(DocumentTypes.PROOF_OF_ADDRESS.name());
		    	selectImage("Capture Proof of Address Photo", POA_IMAGE_URI);
			}

		    // Each upload button goes through the upload-or-recapture choice instead of uploading
		    // immediately.
		    if (view.getId() == R.id.btnUploadID) {
		    	docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT.name());
		    	confirmUploadOrRecapture(docType);
		    }
		    if (view.getId() == R.id.btnUploadIDFace) {
		    	docType = DocumentTypes.getValueForName(DocumentTypes.ID_PASSPORT_FACE.name());
		    	confirmUploadOrRecapture(docType);
		    }
		    if (view.getId() == R.id.btnUploadPOA) {
		    	docType = DocumentTypes.getValueForName(DocumentTypes.PROOF_OF_ADDRESS.name());
		    	confirmUploadOrRecapture(docType);
		    }
		    if (view.getId() == R.id.btnDone) {
		    	confirmLeaveUploadDocuments();
		    }
		    // Tapping a preview opens ViewFullImageActivity with slot number 1, 2 or 3 as
		    // "docType".
		    if (view.getId() == R.id.ivIDImage) {
		    	Intent intent = new Intent(mContext, ViewFullImageActivity.class);
		    	intent.putExtra("docType", 1);
		    	startActivity(intent);
		    }
		    if (view.getId() == R.id.ivIDFace) {
		    	Intent intent = new Intent(mContext, ViewFullImageActivity.class);
		    	intent.putExtra("docType", 2);
		    	startActivity(intent);
		    }
		    if (view.getId() == R.id.ivPOA) {
		    	Intent intent = new Intent(mContext, ViewFullImageActivity.class);
		    	intent.putExtra("docType", 3);
		    	startActivity(intent);
		    }
		   
		}

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			enableEdgeToEdge();
			setContentView(layout);
			mContext = this;
			BitMapCleanup();
	        if (savedInstanceState == null) {
				ID_IMAGE_URI = "";
		    	POA_IMAGE_URI = "";
		    	IDFACE_IMAGE_URI = "";
		    	setContentView(layout);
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

		        // One detail per document type 1, 2 and 3, keyed by that number in the shared map.
		        for (int i = 1; i < 4; i++) {
		        	DocumentDetail doc = new DocumentDetail();
		        	doc.setCreatingMsisdn(creatingMsisdn);
		        	doc.setAgentId(agentId);
		        	doc.setTokenId(tokenId);
		        	doc.setUuid(udid);
		        	doc.setRequestId(requestId);
		        	doc.setAgentIdNumber(agentIdNumber);
		        	doc.setLatitude(latitude);
		        	doc.setLongitude(longitude);
		        	doc.setChannelId(11);
		        	doc.setDocumentType(i);
		        	doc.setLobSystemId("1");
		        	
		        	// Looks up an existing record by type string and agentIdNumber. -1 means none
		        	// exists, so a record is created and its id becomes the db reference.
		        	long docId = getGeneralData().getDocumentId(Integer.valueOf(i).toString(), agentIdNumber);
		        	
		        	if (docId == -1) {
		        		docId = getGeneralData().createDocumentRecord(doc);
		        	}
		        	
		        	doc.setDocumentDbRef(docId);
		        	
		        	
		        	switch(i) {
					    case 1:
					    	doc.setUploaded(idReceived);
					    	// Boolean.valueOf(...).toString() yields "true" or "false", the same
					    	// strings doUpload writes.
					    	getGeneralData().updateDocUploadResponse(docId, Boolean.valueOf(idReceived).toString());
					    break;
					    case 2:
					    	doc.setUploaded(idFaceReceived);
					    	getGeneralData().updateDocUploadResponse(docId, Boolean.valueOf(idFaceReceived).toString());
					    break;
					    case 3:
					    	doc.setUploaded(poaReceived);
					    	getGeneralData().updateDocUploadResponse(docId, Boolean.valueOf(poaReceived).toString());
					    break;
					}
		        	
					getDocDetails().put(i, doc);
				}

		        setupDisplay();

			} else {
		        // Restore path: the map and received flags come back from onSaveInstanceState, but
		        // image paths do not.
		        try {
		        	Log.d(TAG,"In upload docs...got here because camera did not return to onactivityresult");
	
		        	docs = new HashMap<Integer, DocumentDetail>();
		        	Bundle bundle = savedInstanceState.getBundle("docs");
				    // Keys are the Integer keys written as strings by onSaveInstanceState, so
				    // Integer.valueOf parses them back. A missing "docs" bundle throws and falls
				    // to the exit dialog below.
				    for (String key: bundle.keySet()){
		        	    Integer docType = Integer.valueOf(key);
				        DocumentDetail doc = (DocumentDetail) bundle.getSerializable(key);
				        docs.put(docType, doc);
				    }
		        	getDocDetails().putAll(docs);
		        	
			        idReceived = savedInstanceState.getBoolean("idReceived");
			        idFaceReceived = savedInstanceState.getBoolean("idFaceReceived");
			        poaReceived = savedInstanceState.getBoolean("poaReceived");
					
			        // The view fields are bound only when the user taps Ok, since that is when
			        // setupDisplay runs.
			        returnFromCameraMessage("Problem returning from camera - Please retry picture capture");
				    
		        } catch (Exception e) {
		        	Log.d("RFCAfterException",e.getMessage());
		        	returnFromCameraAndExit("Problem returning from camera - exiting Document Upload");
		        }
	        }

			// Runs after either branch, so the startup permission request is made even while a
			// restore dialog is showing.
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

			if (requestCode == 200)
			{
				{
					// grantResults is read against the requested permissions by index, in the
					// order sent by requestUserPermission.
					for (int i = 0; i < permissions.length; i++) {
						// The first denial that has a rationale shows a retry dialog and returns,
						// leaving later results unread. A denial without a rationale shows the
						// exit dialog, and the loop goes on.
						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							final String per = permissions[i].toString();
							String laymansPermission = getLaymansPermission(per);
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
								showMessageOKCancel(ReceiptFormatter.join("Please allow access to the device's ", laymansPermission, " in order for this app to function correctly"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												ActivityCompat.requestPermissions(UploadDocsActivityRica.this, getPermissionsOf(UploadDocsActivityRica.this), 200);
											}
										});
								return;
							} else {
								exitAppIfPermissionsDenied();
							}
						} else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							// Granted permissions leave the list, so a retry asks only for the
							// ones still missing.
							this.permissionsList.remove(permissions[i]);
							this.permissions = permissionsList.toArray(new String[permissionsList.size()]);
						}
					}

				}
			}

			if (requestCode == MY_CAMERA_REQUEST_CODE)
			{
				// An empty result array, which happens when the request is interrupted, counts as
				// not granted. Otherwise only CAMERA entries can make this false.
				boolean allGranted = grantResults.length > 0;

				// Only the camera permission decides; the storage permissions are not granted on
				// newer Android versions.
				for (int i =0 ; i<grantResults.length; i++)
				{
					if ( permissions[ i ].equals(Manifest.permission.CAMERA) && grantResults[ i ] != PackageManager.PERMISSION_GRANTED )
					{
						allGranted = false;

					}
				}

				if ( allGranted )
				{
					startActivityForResult(cameraIntent(), REQUEST_CAMERA);
				}
				else
				{
					// Each later check runs only while the flag is still true. The net effect is
					// an AND: a retry is offered only if a rationale may be shown for CAMERA,
					// WRITE and READ storage, and ACCESS_MEDIA_LOCATION on Android Q and later.
					boolean mustRequest = true;

					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
						mustRequest = true;
					} else {
						mustRequest = false;
					}

					if (mustRequest) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							mustRequest = true;
						} else {
							mustRequest = false;
						}
					}

					if (mustRequest) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							mustRequest = true;
						} else {
							mustRequest = false;
						}
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (mustRequest) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
								mustRequest = true;
							} else {
								mustRequest = false;
							}
						}
					}

					if (mustRequest ){
						{
							showMessageOKCancel("Please allow access to the device's storage and camera in order for this app to function correctly",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Re-requests the list built by requestUserPermission,
											// but under the camera code, so granting CAMERA here
											// goes on to launch the camera.
											ActivityCompat.requestPermissions(UploadDocsActivityRica.this, getPermissionsOf(UploadDocsActivityRica.this), MY_CAMERA_REQUEST_CODE);
										}
									});
							return;
						}
					}
					else
					{
						// With no retry offered, the user can only acknowledge, and the screen
						// then closes through close().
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
        public void onSaveInstanceState(Bundle bundle) {
        	docs.putAll(getDocDetails());
        	
        	Bundle bundle2 = new Bundle();
        	  
        	  for (Integer k : docs.keySet()){
        	      bundle2.putSerializable(k.toString(), docs.get(k));
        	  }
        	
        	bundle.putBundle("docs", bundle2);
        	bundle.putBoolean("idReceived", idReceived);
        	bundle.putBoolean("idFaceReceived", idFaceReceived);
            bundle.putBoolean("poaReceived", poaReceived);
            
            super.onSaveInstanceState(bundle);
        }
	    		
		/**
		 * Ok leaves the screen with RESULT_CANCELED through exitUploadDocs, so no document map is
		 * returned.
		 */
		public void returnFromCameraAndExit(String message) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);

			builder.setMessage(message)
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialog.dismiss();
									exitUploadDocsFrom(UploadDocsActivityRica.this);
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Ok calls setupDisplay, which binds the views and lets the user retry the capture.
		 */
		public void returnFromCameraMessage(String message) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);

			builder.setMessage(message)
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialog.dismiss();
									setupDisplay();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Must run after setContentView, and before setButtons, which uses every field bound here.
		 * Each call rebinds all views and listeners, hides the three result messages and clears
		 * any previous upload response.
		 */
		public void setupDisplay() {
			setUploadResponse(null);
			
			btnAddID = (Button) findViewById(R.id.btnAddID);
			btnAddID.setOnClickListener(this);

			btnAddPOA = (Button) findViewById(R.id.btnAddPOA);
			btnAddPOA.setOnClickListener(this);

			btnAddIDFace = (Button) findViewById(R.id.btnAddIDFace);
			btnAddIDFace.setOnClickListener(this);

			imvID = (ImageView) findViewById(R.id.ivIDImage);
		    imvID.setOnClickListener(this);
		    
		    imvPOA = (ImageView) findViewById(R.id.ivPOA);
		    imvPOA.setOnClickListener(this);
		    
		    imvIDFace = (ImageView) findViewById(R.id.ivIDFace);
		    imvIDFace.setOnClickListener(this);
		    
		    tvIDUploadMessage = (TextView) findViewById(R.id.tvIDUploadResultMessage);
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

	}
