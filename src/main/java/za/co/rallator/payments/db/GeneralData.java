/*
 * Records and resolves pairs of ids in the two mapping tables through the shared DbHelper's open
 * handle. A row whose transactionId is -1 is treated as pending. The getLast methods return the
 * highest id among pending rows. The update methods set transactionId on the rows whose id column
 * equals the given value. The delete methods drop the pending rows. Both tables follow the same
 * pattern, one method of each kind per table.
 */
package za.co.rallator.payments.db;

import formatting.ReceiptFormatter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import annotations.ActivityListener;

@ActivityListener
public class GeneralData implements DataInterface {

	private static final String TAG = GeneralData.class.getSimpleName();

	/**
	 * Shared instance from getDbHelper; the methods below use dbHelper.db directly, so they need
	 * the handle open and not closed by cleanup.
	 */
	final DbHelper dbHelper;

	public GeneralData(Context context) {

		this.dbHelper = DbHelper.getDbHelper(context);

		Log.i(TAG, "Initialized data");
	}

	/**
	 * Removes only pending rows, those with transactionId -1, and keeps rows that already have an
	 * id assigned.
	 */
	public void deleteFromCashoutMapTable() {
		dbHelper.db.execSQL("delete from cashoutMap where transactionId=-1");

	}

	public void deleteFromPaymentsMapTable() {
		dbHelper.db.execSQL("delete from renvivoLottoIdMap where transactionId=-1");

	}

	/**
	 * The max aggregate always returns exactly one row, so the loop runs once. For example,
	 * pending ids 5 and 9 give 9. With no pending rows, max is NULL and the method returns -1.
	 */
	public int getLastCashoutTransactionId() {

        Cursor cursor = null;
        int transactionId = -1;
        String sql = "select max(cashoutTransactionId)as 'cashoutTransactionId' from cashoutMap where transactionId=-1";

        Log.d(TAG, sql);

        try {
                cursor = dbHelper.db.rawQuery(sql, null);

                cursor.moveToFirst();

                while (!(cursor.isAfterLast())) {

                        int coulumnIndex = cursor
                                        .getColumnIndex("cashoutTransactionId");

                        // Checks for SQL NULL through getString before calling getInt, so an empty
                        // result gives -1 rather than whatever getInt would make of NULL.
                        if (cursor.getString(coulumnIndex) == null) {

                                transactionId = -1;

                        } else {

                                transactionId = cursor.getInt(coulumnIndex);
                        }

                        cursor.move(1);
                }

        } finally {
                // Runs in finally, so the cursor is closed even when the query or a read throws.
                if (cursor != null) {
                        cursor.close();
                }
        }

        return transactionId;
	}
	
	/**
	 * Same as getLastCashoutTransactionId, but over renvivoLottoIdMap.
	 */
	public int getLastRenvivoTransactionId() {

        Cursor cursor = null;
        int transactionId = -1;
        String sql = "select max(renvivoTransactionId)as 'renvivoTransactionId' from renvivoLottoIdMap where transactionId=-1";

        Log.d(TAG, sql);

        try {
                cursor = dbHelper.db.rawQuery(sql, null);

                cursor.moveToFirst();

                while (!(cursor.isAfterLast())) {

                        int coulumnIndex = cursor
                                        .getColumnIndex("renvivoTransactionId");

                        if (cursor.getString(coulumnIndex) == null) {

                                transactionId = -1;

                        } else {

                                transactionId = cursor.getInt(coulumnIndex);
                        }

                        cursor.move(1);
                }

        } finally {
                if (cursor != null) {
                        cursor.close();
                }
        }

        return transactionId;
	}

	/**
	 * Any failure is logged inside insertOrIgnore, and the returned row id is discarded, so the
	 * caller gets no signal.
	 */
	public void insertRenvivoCashoutTransactionId(long cashoutTransactionId,
			long transactionId) {

		ContentValues values = new ContentValues();
		values.put("cashoutTransactionId", cashoutTransactionId);
		values.put("transactionId", transactionId);

		dbHelper.insertOrIgnore(values, "cashoutMap");

	}

	public void insertRenvivoTransactionPaymentId(long renviVoRtId,
			long transactionId) {

		ContentValues values = new ContentValues();
		values.put("renvivoTransactionId", renviVoRtId);
		values.put("transactionId", transactionId);

		dbHelper.insertOrIgnore(values, "renvivoLottoIdMap");

	}

	/**
	 * The one argument serves both as the new transactionId and as the value matched against
	 * cashoutTransactionId; for example, 7 sets transactionId to 7 on rows whose
	 * cashoutTransactionId is 7.
	 */
	public void updateRenvivoCashoutTransactionId(long transactionId) {

		ContentValues values = new ContentValues();
		values.put("transactionId", transactionId);

        dbHelper.db.update("cashoutMap", values, ReceiptFormatter
                        .appendLong("cashoutTransactionId=", transactionId), null);

	}

	/**
	 * Same pattern as updateRenvivoCashoutTransactionId, but over renvivoLottoIdMap, matching on
	 * renvivoTransactionId.
	 */
	public void updateRenvivoTransactionPaymentId(long transactionId) {

		ContentValues values = new ContentValues();
		values.put("transactionId", transactionId);

        dbHelper.db.update("renvivoLottoIdMap", values, ReceiptFormatter
                        .appendLong("renvivoTransactionId=", transactionId), null);

	}


}
