/*
 * Opens and upgrades the SQLite database that holds document rows, and keeps one shared writable
 * connection. getDbHelper hands out a single process-wide instance and reopens the connection if
 * cleanup closed it. GeneralData reads and writes through the db field. onCreate builds the
 * current schema, while onUpgrade recreates the table for versions below 1 and adds lob_system_id
 * for versions below 2.
 */
package za.co.rallator.smartfica.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper implements DataInterface {
	private static final String TAG = "DbHelper";

	private static DbHelper helper;

	/**
	 * Writable connection shared with GeneralData; it is null after cleanup until establishDb runs
	 * again.
	 */
	protected SQLiteDatabase db;

	/**
	 * getWritableDatabase runs onCreate or onUpgrade here, before the constructor returns.
	 */
	public DbHelper(Context ctx) {
		super(ctx, DATABASE, null, VERSION);
		establishDb();
	}

	private void establishDb() {
		if (db == null) {
			db = getWritableDatabase();
		}
	}

	/**
	 * Synchronized so concurrent first callers still share one instance; ctx is used only when
	 * that instance is created.
	 */
	public static synchronized DbHelper getDbHelper(Context ctx) {
		if (helper == null) {
			helper = new DbHelper(ctx);
		}
		helper.establishDb();

		return helper;
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Returns the new row id, or -1 when SQLite ignores the row or reports an error, or 0 when the
	 * call throws.
	 */
	public long insertOrIgnore(ContentValues values, String table) {

		try {
			return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return 0;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		final String create_document = "create table "+DOCUMENT_TABLE+" (doc_id integer primary key AUTOINCREMENT, agent_id_number text, lob_system_id text, doc_type_id text, agent_msisdn text, is_uploaded text,agent_id text,document_image blob )";

		//Create the table now
		Log.i(TAG, "Creating table: "+create_document);
		db.execSQL(create_document);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion < 1) {

		//DROP
		String drop_document = "drop table "+DOCUMENT_TABLE;
		Log.i(TAG, "dropping table: "+drop_document);
		db.execSQL(drop_document);

		final String create_document = "create table "+DOCUMENT_TABLE+" (doc_id integer primary key AUTOINCREMENT, agent_id_number text, doc_type_id text, agent_msisdn text, is_uploaded text,agent_id text,document_image blob )";



		Log.i(TAG, "Creating table: "+create_document);
		db.execSQL(create_document);

		}

		// The ALTER adds a nullable text column, so existing rows read null for lob_system_id.
		if (oldVersion < 2) {

			try{// the column may already exist, so a failure is ignored
				final String update_document = "ALTER TABLE "+DOCUMENT_TABLE+" ADD COLUMN  "+ DOCUMENT_LOB_SYSTEM_ID+" text";
				db.execSQL(update_document);
			}
				catch (SQLiteException ex){}

		}
	}


}
