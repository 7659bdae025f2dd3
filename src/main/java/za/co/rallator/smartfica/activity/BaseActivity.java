/*
 * Base class for the app's activities. onCreate turns on edge-to-edge drawing, locks the screen to
 * portrait, installs a StrictMode VM policy with no checks set and makes sure generalData exists.
 * Static fields hold the three decoded bitmaps and the document-detail map, so every subclass
 * instance sees and replaces the same objects. createBitMap decodes an image file at reduced size,
 * rotates it to match its EXIF orientation and stores it in the matching static bitmap, and
 * BitMapCleanup later recycles those bitmaps.
 */
package za.co.rallator.smartfica.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.HashMap;

import za.co.rallator.smartfica.db.GeneralData;
import za.co.rallator.smartfica.dto.DocumentDetail;

/**
 * Base activity with shared helpers for bitmaps, network checks,
 * the trust store and document details.
 */
public class BaseActivity extends AppCompatActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	public static final String PASS_AGENTMSISDN_INTENT = "agentMsisdn";
	public static final String PASS_AGENTID_INTENT = "agentId";
	public static final String PASS_FIRSTNAME_INTENT = "firstName";
	public static final String PASS_LASTNAME_INTENT = "lastName";
	public static final String PASS_IDNUMBER_INTENT = "agentIdNumber";

	public static final String PASS_CREATING_MSISDN = "creatingMsisdn";
	public static final String PASS_ISIDRECEIVED = "idReceived";
	public static final String PASS_ISIDFACERECEIVED = "idFaceReceived";
	public static final String PASS_ISPOARECEIVED = "poaReceived";
	public static final String PASS_REQUESTID = "requestId";
	public static final String PASS_UUID = "uuid";
	public static final String PASS_TOKENID = "tokenId";
	public static final String PASS_LATITUDE = "latitude";
	public static final String PASS_LONGITUDE = "longitude";
	/**
	 * Computed once, when the class loads, from the external storage directory.
	 */
	public static final String DATA_PATH = Environment.getExternalStorageDirectory() + "/FICA/images";
	public static final String NETWORK_ERROR_2 = "Could not submit request. Please check your mobile data or wifi settings and then retry.";

	public static final String CALLING_APP = "callingApp";
	
	/**
	 * Written only by createBitMap, by type 1, 2 and 3 in turn. BitMapCleanup recycles them but
	 * leaves the references set.
	 */
	public static Bitmap idbm;
	public static Bitmap poabm;
	public static Bitmap idfacebm;
	
	public GeneralData generalData;  
    
	/**
	 * Static, so shared by all activities. setDocDetails swaps in a whole new map rather than
	 * copying entries into it.
	 */
	private static HashMap<Integer , DocumentDetail> docDetails = new HashMap<Integer, DocumentDetail>();
	
	/**
	 * Per instance, unlike the static docDetails map.
	 */
	private DocumentDetail docDetail = new DocumentDetail();
	
	private static final String DEFAULT_LANGUAGE = "eng";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableEdgeToEdge();
		// A builder with no detections set builds a policy that enables no checks, and it replaces
		// whatever VM policy was in force before.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		// Must come after the other setup steps, since getGeneralData builds the GeneralData with
		// this activity as its context.
		generalData = getGeneralData();
	}
	 
	/**
	 * Each non-null bitmap is recycled and a garbage collection is requested; System.gc and
	 * Runtime.gc ask for the same thing.
	 */
	public void BitMapCleanup(){
		if(idbm != null){
			idbm.recycle();
			System.gc();
            Runtime.getRuntime().gc();
		}
		if(poabm != null){
			poabm.recycle();
			System.gc();
            Runtime.getRuntime().gc();
		}
		if(idfacebm != null){
			idfacebm.recycle();
			System.gc();
            Runtime.getRuntime().gc();
		}
	}
	 
	 private void copyInputStreamToFile(InputStream in, File file) {
	        try {
	            OutputStream out = new FileOutputStream(file);
	            byte[] buf = new byte[1024];
	            int len;
	            // read returns -1 at end of stream, which ends the loop because it only continues
	            // while the count is above 0.
	            while((len=in.read(buf))>0){
	                out.write(buf,0,len);
	            }
	            out.close();
	            in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	
	
	/**
	 * Throws NullPointerException for a null bitmap. PNG is lossless, so the quality argument of
	 * 100 does not affect the output.
	 */
	public byte[] bitmapToByte(Bitmap bmp)
	{
	byte[] image = null;
	//declare a stream with all byte of the bitmap
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	//write all bmp byte in the stream
	bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
	image = stream.toByteArray();
	//return the byte 
	return image;
	}
	
	public Bitmap createBitMap(String path, int type){
		
		Matrix matrix = rotateBitMap(path);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Decodes at one eighth of the width and height, so a 4000x3000 photo becomes 500x375.
		options.inSampleSize = 8;
		
		switch (type) {
        case 1:
        	// decodeFile returns null for a file it cannot read; the field is then left null
        	// and null is returned.
        	idbm = BitmapFactory.decodeFile(path, options);
        	if (idbm == null) return null;
        	// Applies the EXIF rotation with filtering; with a 90 degree turn the 500x375 bitmap
        	// comes out 375x500.
        	idbm = Bitmap.createBitmap(idbm, 0, 0, idbm.getWidth(), idbm.getHeight(), matrix, true);
        	return idbm;
        case 2: 
        	idfacebm = BitmapFactory.decodeFile(path, options);        	
        	if (idfacebm == null) return null;
        	idfacebm = Bitmap.createBitmap(idfacebm, 0, 0, idfacebm.getWidth(), idfacebm.getHeight(), matrix, true);
        	return idfacebm;
        case 3: 
        	poabm = BitmapFactory.decodeFile(path, options);        	
        	if (poabm == null) return null;
        	poabm = Bitmap.createBitmap(poabm, 0, 0, poabm.getWidth(), poabm.getHeight(), matrix, true);
        	return poabm;
		}
		// Any type other than 1, 2 or 3 decodes nothing and returns null.
		return null;
	}
	
	public Matrix rotateBitMap(String path){
		Matrix matrix = new Matrix();     

		try{
			ExifInterface exif = new ExifInterface(path);
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			int rotationInDegrees = 0;
			// Only the three plain rotations are mapped. Every other orientation value, including
			// flipped ones, leaves 0 degrees and an identity matrix.
			switch (rotation) {
				case ExifInterface.ORIENTATION_ROTATE_90: rotationInDegrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotationInDegrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotationInDegrees = 270;
					break;
			}
			if(rotationInDegrees != 0){
				matrix.postRotate(rotationInDegrees);
			}
		}catch(Exception ex){
			// On a read failure the identity matrix is still returned, so the image is left
			// unrotated.
			Log.d("Cannot rotate bitmap",ex.getMessage());
		}
		
		return matrix;
	}
	
	/**
	 * Same EXIF mapping as rotateBitMap, but it logs the angle, uses preRotate and ignores
	 * failures silently. On a fresh identity matrix, preRotate and postRotate give the same
	 * result.
	 */
	public Matrix rotateTessBitMap(String path){
		
		Matrix matrix = new Matrix();     

		try{
			ExifInterface exif = new ExifInterface(path);
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			int rotationInDegrees = 0;
			switch (rotation) {
				case ExifInterface.ORIENTATION_ROTATE_90: rotationInDegrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotationInDegrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotationInDegrees = 270;
					break;
			}
			Log.v(TAG, "Rotation: " + rotationInDegrees);
			if (rotationInDegrees != 0){
				matrix.preRotate(rotationInDegrees);
			}
		}catch(Exception ex){
			
		}
		return matrix;
		
	}
	
	public boolean isNetworkAvailable() {
		boolean check = true; 
		ConnectivityManager cm = (ConnectivityManager)
		this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports false only when there is no active network at all; it does not check whether
		// that network is connected.
		if (cm.getActiveNetworkInfo() == null) 
			{check = false;}
		return check;
	}
	
	public static HashMap<Integer , DocumentDetail> getDocDetails() {
		return docDetails;
	}
	public static void setDocDetails(HashMap<Integer , DocumentDetail> doc) {
		docDetails = doc;
	}
	
	/**
	 * Loads the BKS trust store bundled in the assets as "mystore.bks".
	 * 
	 * @return the loaded key store
	 */
	public KeyStore getKeyStore() {

		try {
			KeyStore keyStore = KeyStore.getInstance("BKS");
			InputStream in = this.getAssets().open("mystore.bks");
			try {
				keyStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
			}  finally {
				// The finally block closes the asset stream even when load throws.
				in.close();
			}
			return keyStore;
		}
		catch (Exception e) {
			// AssertionError is an Error, not an Exception, so callers that catch Exception will
			// not catch a failed load.
			throw new AssertionError(e);
		}
	
	}
	
	public void enableEdgeToEdge() {
		EdgeToEdge.enable(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void createToast(String toastText){
		int duration = Toast.LENGTH_LONG;

		// build and show the toast
		Toast toast = Toast.makeText(this, toastText, duration);
		toast.setGravity(Gravity.CENTER, 0,0);
		toast.show();
	}

	public DocumentDetail getDocDetail() {
		return docDetail;
	}

	public void setDocDetail(DocumentDetail docDetail) {
		this.docDetail = docDetail;
	}

	/**
	 * Lazily creates the GeneralData on first use; after onCreate the field is already set.
	 */
	public GeneralData getGeneralData() {
		if(generalData == null)
			generalData = new GeneralData(this); 
		return generalData;
	}
	
}
