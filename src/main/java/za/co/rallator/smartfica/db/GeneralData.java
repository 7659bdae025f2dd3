/*
 * Stores and queries document rows through the shared DbHelper connection. createDocumentRecord
 * makes a row from a DocumentDetail without an image. storeDocumentCaptured later writes the image
 * blob, and updateDocUploadResponse records the upload flag, clearing the blob when that flag
 * parses as true. The read methods look a row up by doc_id, or find the newest doc_id for an id
 * number and document type, and report the image, the raw bytes, or the captured and uploaded
 * states.
 */
package za.co.rallator.smartfica.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import za.co.rallator.smartfica.dto.DocumentDetail;

public class GeneralData implements DataInterface {
	private static final String TAG = "GeneralData";
	final DbHelper dbHelper;

	public GeneralData(Context context) {
		this.dbHelper = DbHelper.getDbHelper(context);

		Log.i(TAG,"Initialized data");
	}


	/**
	 * Returns the id given by insertOrIgnore. The image column is left null here. The int document
	 * type is stored as its decimal string, so 3 becomes "3", which getDocumentId later compares
	 * against.
	 */
	public long createDocumentRecord(DocumentDetail documentDetail) {
		Log.i(TAG, "Insert document captured ");

		ContentValues initialValues = new ContentValues();

		initialValues.put(DOCUMENT_ID_NUMBER, documentDetail.getAgentIdNumber().toString());
		initialValues.put(DOCUMENT_AGENT_ID, documentDetail.getAgentId().toString());
		initialValues.put(DOCUMENT_CREATING_MSISDN, documentDetail.getCreatingMsisdn().toString());
		initialValues.put(DOCUMENT_TYPE_ID, (Integer.valueOf(documentDetail.getDocumentType())).toString());
		initialValues.put(DOCUMENT_UPLOADED, documentDetail.isUploaded());
		initialValues.put(DOCUMENT_LOB_SYSTEM_ID, documentDetail.getLobSystemId());

		long val = dbHelper.insertOrIgnore(initialValues, DOCUMENT_TABLE);
		Log.i(TAG, "Inserted document captured "+val);

		return val;
	}


	/**
	 * Returns null when no row matches, when the blob is null, or when BitmapFactory cannot decode
	 * the bytes. An exception inside the try also returns the image decoded so far.
	 */
	public Bitmap getBitmapFromReference(long doc_id) {

		String query = "select "+DOCUMENT+", "+DOCUMENT_UPLOADED+" from "+DOCUMENT_TABLE
				+" where "+DOCUMENT_ID+" = "+doc_id;

		Log.d(TAG, query);

		Bitmap image = null;
		Cursor cursor = null;

		try {

			cursor = dbHelper.db.rawQuery(query, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex(DOCUMENT));

				String uploaded = cursor.getString(cursor.getColumnIndex(DOCUMENT_UPLOADED));

				if (imageBytes != null)
					image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);


				cursor.move(1);
			}

		} catch(Exception e){
			return image;
		} finally {
			cursor.close();
		}

		return image;

	}

	/**
	 * Returns the stored blob, or null when no row matches or no image has been stored.
	 */
	public byte[] getByteArrayFromReference(long doc_id) {

		String query = "select "+DOCUMENT+" from "+DOCUMENT_TABLE
				+" where "+DOCUMENT_ID+" = "+doc_id;

		Log.d(TAG, query);

		byte[] imageBytes = null;
		Cursor cursor = null;

		try {

			cursor = dbHelper.db.rawQuery(query, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				imageBytes = null;

				 imageBytes = cursor.getBlob(cursor.getColumnIndex(DOCUMENT));

				cursor.move(1);
			}

		} finally {
			cursor.close();
		}

		return imageBytes;

	}

	/**
	 * Ordering by doc_id descending with LIMIT 1 picks the most recently inserted matching row; -1
	 * is returned when there is none. identificationNumber binds to the first placeholder and
	 * documentType to the second.
	 */
	public long getDocumentId(String documentType, String identificationNumber) {
		String query = "select "+DOCUMENT_ID+" from "+DOCUMENT_TABLE+" where "+DOCUMENT_ID_NUMBER+" = ? and "+DOCUMENT_TYPE_ID+" = ?"+" order by doc_id desc LIMIT 1" ;
		long documentId = -1;
		Log.d(TAG, query);
		Cursor doc_ids = null;
		try {

			doc_ids = dbHelper.db.rawQuery(query, new String[] { String.valueOf(identificationNumber), String.valueOf(documentType) });
			doc_ids.moveToFirst();

			while (!doc_ids.isAfterLast()) {

				documentId = doc_ids.getLong(doc_ids.getColumnIndex(DOCUMENT_ID));
				doc_ids.move(1);
			}

		}

		finally {
			doc_ids.close();
		}

		return documentId;
	}


	/**
	 * A row counts as captured when it still holds image bytes, or when its upload flag reads
	 * "true" (in any case) after updateDocUploadResponse cleared the blob.
	 */
	public boolean isDocumentCaptured(long doc_id) {

		String query = "select "+DOCUMENT+", "+DOCUMENT_UPLOADED+" from "+DOCUMENT_TABLE
				+" where "+DOCUMENT_ID+" = "+doc_id;

		Log.d(TAG, query);

		byte[] imageBytes = null;
		Cursor cursor = null;
		boolean isCaptured = false;

		try {

			cursor = dbHelper.db.rawQuery(query, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				imageBytes = null;

				imageBytes = cursor.getBlob(cursor.getColumnIndex(DOCUMENT));
				boolean uploaded = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(DOCUMENT_UPLOADED)));

				if(imageBytes != null || (imageBytes == null && uploaded)) {
					isCaptured = true;
				}

				cursor.move(1);
			}

		} catch (Exception e){
			return isCaptured;
		}

		finally {
			cursor.close();
		}

		return isCaptured;

	}


	/**
	 * Overwrites the image of the row with this doc_id; no row changes when none matches.
	 */
	public void storeDocumentCaptured(long doc_id, byte[] blob) {


		Log.i(TAG, "store document captured ");
		ContentValues initialValues = new ContentValues();
		initialValues.put(DOCUMENT, blob);
		dbHelper.db.update(DOCUMENT_TABLE, initialValues, DOCUMENT_ID+"="+doc_id, null);

	}


	public void updateDocUploadResponse(long doc_id, String isUploaded) {

		ContentValues updateValues = new ContentValues();

		updateValues.put(DOCUMENT_UPLOADED, isUploaded);

		// Boolean.valueOf is true only for "true" in any case, so any other string leaves the
		// stored image in place.
		if(Boolean.valueOf(isUploaded))
			updateValues.put(DOCUMENT, (byte[])null);

		dbHelper.db.update(DOCUMENT_TABLE, updateValues, DOCUMENT_ID+"="+doc_id, null);

	}


	/**
	 * Returns false when no row matches or when the stored flag is anything other than "true",
	 * ignoring case.
	 */
	public boolean isDocumentUploaded(long doc_id) {

		String query = "select "+DOCUMENT_UPLOADED+" from "+DOCUMENT_TABLE
				+" where "+DOCUMENT_ID+" = "+doc_id;

		Log.d(TAG, query);

		Cursor cursor = null;
		boolean isUploaded = false;



		try {

			cursor = dbHelper.db.rawQuery(query, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				isUploaded = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(DOCUMENT_UPLOADED)));

				cursor.move(1);
			}

		}finally {
			cursor.close();
		}

		return isUploaded;

	}
}
