/*
 * Keeps one shared SQLite helper over "payments.db" at schema version 3, and holds an open
 * writable handle in db that other classes in this package read directly. getDbHelper builds the
 * single instance on its first call and reopens the handle on every call, so it restores a handle
 * that cleanup closed. onCreate builds both mapping tables on a fresh install, and onUpgrade adds
 * whichever table an older install lacks. The delete and insert helpers use db without checking
 * it, so they must run after getDbHelper and not between cleanup and the next getDbHelper.
 */
package za.co.rallator.payments.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import annotations.ActivityListener;

@ActivityListener
public class DbHelper extends SQLiteOpenHelper implements DataInterface {

	private static final String TAG = DbHelper.class.getSimpleName();
	
	/**
	 * Protected, so GeneralData in the same package can run SQL on it directly; it is null from
	 * cleanup until establishDb runs again.
	 */
	protected SQLiteDatabase db;
	
	/**
	 * The single shared instance; only the synchronized getDbHelper creates it.
	 */
	private static DbHelper helper;

	public DbHelper(Context context) {

		// Version 3 must match the highest branch in onUpgrade, which creates tables for versions
		// below 2 and below 3.
		super(context, "payments.db", null, 3);

		establishDb();
	}

	private void establishDb() {

		// Opens only when no handle is held, so repeated calls keep the same connection instead of
		// opening another.
		if (this.db == null) {

			this.db = this.getWritableDatabase(); // opens database for writing
		}
	}

	/**
	 * Synchronized so two threads cannot each build an instance; the context is used only on the
	 * first call, and later calls reuse the existing instance.
	 */
	public static synchronized DbHelper getDbHelper(Context context) {

		if (helper == null) {
			helper = new DbHelper(context);
		}

		helper.establishDb();

		return helper;

	}

	/**
	 * After this, db is null until getDbHelper is called again, which reopens it on this same
	 * instance.
	 */
	public void cleanup() {

		if (this.db != null) {

			this.db.close();

			this.db = null;
		}
	}

	/**
	 * Deletes every row and then inserts values, so on success the table holds exactly that one
	 * row.
	 */
	public void clearAndReplace(ContentValues values, String table) {

		Log.d(TAG, "insertOrIgnore on " + values);

		db.delete(table, null, null);

		db.replace(table, null, values);
	}

	/**
	 * A null where clause removes all rows in the table.
	 */
	public void delete(String table) {

		db.delete(table, null, null);
	}

	/**
	 * The where clause is raw SQL with no bound arguments.
	 */
	public void delete(String table, String whereClause) {

		db.delete(table, whereClause, null);
	}

	/**
	 * Returns 0 if the insert throws, because the exception is logged and swallowed; otherwise it
	 * returns what insertWithOnConflict reports, which is -1 when the row is ignored or fails.
	 */
	public long insertOrIgnore(ContentValues values, String table) {

		long rowId = 0;

		try {
			rowId = db.insertWithOnConflict(table, null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		return rowId;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "create table renvivoLottoIdMap (renvivoTransactionId int, transactionId int)";

		Log.i(TAG, "Creating table: " + sql);
		db.execSQL(sql);

		sql = "create table cashoutMap (cashoutTransactionId int, transactionId int)";

		Log.i(TAG, "Creating table: " + sql);
		db.execSQL(sql);
		
	}

	/**
	 * Starting from version 1 both tables are created; starting from version 2 only cashoutMap is
	 * created, because renvivoLottoIdMap already exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		
		if (oldVer < 2) {
			String sql = "create table renvivoLottoIdMap (renvivoTransactionId int, transactionId int)";

			Log.i(TAG, "Creating table: " + sql);
			db.execSQL(sql);
		}
		
		if (oldVer < 3) {
			String sql = "create table cashoutMap (cashoutTransactionId int, transactionId int)";

			Log.i(TAG, "Creating table: " + sql);
			db.execSQL(sql);
		}
	}
}
