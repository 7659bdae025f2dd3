/*
 * Keeps the app's local SQLite store in step with the server and maps its rows to and from the dto
 * classes. Catalogue data (networks, recharge types, offerings and hot keys) is either wiped and
 * reloaded by the save methods or reloaded by the refresh methods only when the stored row count
 * for a version differs from the incoming set. Hot keys are only stored when their offering
 * already exists, so offerings have to be written first. Recharge and payment transactions,
 * vouchers, cash-out records, registration and dealer details go through insert and update
 * methods, and the static cursorTo methods turn query rows back into dtos. Every method works
 * through the one shared DatabaseHelper, and column-name arrays come from DbColumns.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.model.SubmissionStatus;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CashOutProvider;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.CashOutTransaction;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.MoneySendTransaction;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeProduct;
import za.co.rallator.renvivo.dto.RechargeProvider;
import za.co.rallator.renvivo.dto.RechargeRequest;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.RegistrationStatus;
import za.co.rallator.renvivo.dto.RicaFieldMarketers;
import za.co.rallator.renvivo.dto.ShortcutKey;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.dto.VodapayCashOutTransaction;
import za.co.rallator.renvivo.dto.Voucher;

/**
 * All reads and writes go through dbHelper. Unprinted vouchers are found by the text "false" in
 * is_printed, so saveVouchers and markVoucherPrinted must keep writing "false" and "true" as text.
 */
public final class RenvivoRepository implements DbColumns {

	/**
	 * Shared helper taken from DatabaseHelper.getInstance. It is public, so callers can also reach
	 * its database directly.
	 */
	public final DatabaseHelper dbHelper;

	public RenvivoRepository(Context ctx) {
		dbHelper = DatabaseHelper.getInstance(ctx);
		Log.i("c", "Initialized data");
	}

	/**
	 * Every mode gets the same helper instance from the application. The mode value only changes
	 * which line is logged.
	 */
	public RenvivoRepository(RenvivoApplication application1, int mode) {
		switch (mode) {
			case 2:
				dbHelper = DatabaseHelper.getInstance(application1);
				Log.i("c", "Initialized data");
				return;
			default:
				dbHelper = DatabaseHelper.getInstance(application1);
				Log.i("c", "Initialized dbHelper");
				return;
		}
	}

	/**
	 * Wipes the whole offerings table, whatever its version, and then inserts one row per
	 * RechargeOffering. Each row is stamped with the given version and the current time. Hot keys
	 * that point at offerings missing from the new set are not removed here.
	 */
	public void saveOfferings(Set options, int version) {
		DatabaseHelper databaseHelper = dbHelper;

		databaseHelper.deleteFromTable("offerings");
		Log.i("c", "Updating types for offerings " + options.size());

		ContentValues contentvalues;
		for (Iterator iterator = options.iterator(); iterator.hasNext();) {
			RechargeOffering gdto = (RechargeOffering) iterator.next();
			contentvalues = new ContentValues();

			contentvalues.put("_id", gdto.getId());
			// Each row takes its own System.currentTimeMillis() reading, so rows saved in one call
			// can differ by a few milliseconds.
			contentvalues.put("transaction_at", System.currentTimeMillis());
			contentvalues.put("description", gdto.getDescription());
			contentvalues.put("name", gdto.getName());
			// Booleans are stored as 1 or 0. getOffering later treats only the string "1" as true.
			contentvalues.put("pinless", gdto.isPinless() ? 1 : 0);
			contentvalues.put("smsed", gdto.isToBeSmsed() ? 1 : 0);
			contentvalues.put("version", version);

			contentvalues.put("network", gdto.getNetwork());
			contentvalues.put("network_name", gdto.getNetwork_name());
			contentvalues.put("type", gdto.getRechargeType());
			contentvalues.put("product", gdto.getProductId());
			contentvalues.put("retail", gdto.getRetail());

			contentvalues.put("max", gdto.getMax());
			contentvalues.put("min", gdto.getMin());
			contentvalues.put("discount", gdto.getDiscount());

			Log.d("c", "Network " + gdto.getNetwork() + " Product "
					+ gdto.getProductId() + " " + gdto.getId());
			databaseHelper.insertRow(contentvalues, "offerings");
		}
	}

	/**
	 * Clears every recharge type and reloads the table from the set, stamping each row with the
	 * version. refreshRechargeTypes is the variant that only touches rows of one version.
	 */
	public void saveRechargeTypes(Set options, int version) {
		DatabaseHelper databaseHelper = dbHelper;
		databaseHelper.deleteFromTable("rechargetypes");
		Log.i("c", "Updating types for network " + options.size());

		ContentValues contentvalues;
		for (Iterator iterator = options.iterator(); iterator.hasNext();) {
			RechargeProduct dto = (RechargeProduct) iterator.next();
			contentvalues = new ContentValues();
			contentvalues.put("version", version);
			
			contentvalues.put("id", dto.getId());
			contentvalues.put("updated", System.currentTimeMillis());
			contentvalues.put("description", dto.getDescription());
			contentvalues.put("name", dto.getName());
			contentvalues.put("network", dto.getNetwork());
			// variable is stored as 1 or 0, in the same way as pinless and smsed on offerings.
			contentvalues.put("variable", dto.isVariable() ? 1 : 0);

			Log.d("c", "Network " + dto.getNetwork() + " " + dto.getId() + " "
					+ dto.isVariable() + " " + dto.getName());
			databaseHelper.insertRow(contentvalues, "rechargetypes");
		}
	}

	/**
	 * Replaces every hot key with the incoming set (the HOTKEY table has no version column). A key is kept
	 * only when getOffering finds its offering id, so offerings must be saved before hot keys.
	 */
	public void saveHotKeys(Set options, int version) {
		// getOffering runs one query for each key, so a set of n keys costs n offering lookups,
		// plus one recharge-type lookup for each offering that is found.
		DatabaseHelper databaseHelper = dbHelper;
		// Clears every hot key, not only those for this version, because the table has no version
		// column to filter on.
		databaseHelper.database.delete("HOTKEY", null, null);
		Log.i("c", "Inserting new hot keys " + options.size());

		// This ContentValues is reused for every row. All three keys are put again before each
		// insert, so no value leaks from one key to the next.
		ContentValues contentvalues = new ContentValues();
		for (Iterator iterator = options.iterator(); iterator.hasNext();) {
			ShortcutKey khot = (ShortcutKey) iterator.next();
			int offering = khot.getOfferingId();
			RechargeOffering o2dto = new RechargeOffering();
			o2dto = this.getOffering(offering);

			// getOffering returns a blank RechargeOffering when no row matches, so this check
			// fails and the key is skipped. The exception is an offering id equal to the blank
			// object's default id.
			if (o2dto.getId() == offering) {

				contentvalues.put("id", khot.getId());
				contentvalues.put("description", khot.getText());
				contentvalues.put("offeringid", khot.getOfferingId());
				
				databaseHelper.insertRow(contentvalues, "HOTKEY");

			}

		}
	}

	/**
	 * Replaces all networks with the incoming providers. The provider name is stored in
	 * description_s, and getNetworkName and getNetworkId read the description column.
	 */
	public void saveNetworks(Set set2, int version) {
		DatabaseHelper databaseHelper = dbHelper;
		databaseHelper.deleteFromTable("networks");

		for (Iterator iterator = set2.iterator(); iterator.hasNext();) {
			RechargeProvider dto = (RechargeProvider) iterator.next();
			ContentValues contentvalues = new ContentValues();

			contentvalues.put("version", version);
			contentvalues.put("id", dto.getId());
			contentvalues.put("updated", System.currentTimeMillis());
			contentvalues.put("description", dto.getDescription());
			contentvalues.put("description_s", dto.getName());

			databaseHelper.insertRow(contentvalues, "networks");
		}

	}

	/**
	 * Returns the offering_versions id for a version string, inserting a row stamped with the
	 * upload time if the string is new. Calling it twice with the same string gives the same id
	 * and does not add a second row.
	 */
	public long ensureOfferingVersion(String version) {

		int existingVersion = getVersionId(version);
		Log.i("c", "Current version " + existingVersion + " for " + version);
		// getVersionId returns -1 when no row matches, so any value of 0 or above counts as
		// already recorded.
		if (existingVersion > -1)
			return existingVersion;

		Log.i("c", "Updating new offering Version " + version);
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("uploaded_date", System.currentTimeMillis());
		contentvalues.put("version", version);

		// The returned value is whatever insertRow gives for the new offering_versions row.
		return dbHelper.insertRow(contentvalues, "offering_versions");

	}

	/**
	 * Rewrites the offerings of one version only when the stored count for that version differs
	 * from the incoming set. For example, 12 stored and 12 incoming leaves the table untouched
	 * even if the contents differ, while 12 stored and 15 incoming deletes those 12 rows and
	 * inserts the 15.
	 */
	public void refreshOfferings(Set set, int version) {
		DatabaseHelper databaseHelper = dbHelper;

		int existingSize = 0;

		// check if we are overwriting
		Cursor cursor = null;
		try {

			// The version is an int and is concatenated straight into the SQL. The count comes
			// back under the alias size.
			StringBuilder stringbuilder = new StringBuilder(
					"select count(")
					.append("_id")
					.append(")as ")
					.append("'size'")
					.append(" from ")
					.append("offerings").append(" where version=")
					.append(version);
			String str = stringbuilder.toString();
			cursor = databaseHelper.database.rawQuery(str, null);
			cursor.moveToFirst();

			// An aggregate query yields a single row, so this loop runs once and existingSize
			// takes that count.
			while (!cursor.isAfterLast()) {

				int size = cursor
						.getInt(cursor.getColumnIndex("size"));

				existingSize = size;

				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		// An empty incoming set never clears existing offerings. The count query still runs before
		// this return.
		if (set.size() == 0)
			return;

		if (existingSize != set.size()) {
			
			if (existingSize == set.size())
				return;
			
			// Only rows of this version are deleted, unlike saveOfferings, which clears the whole
			// table. Offerings of other versions stay.
			databaseHelper.database.delete("offerings", "version" + "="
					+ version, null);
			Log.i("c", "Updating types for offerings " + set.size());

			ContentValues contentvalues;
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				RechargeOffering gdto = (RechargeOffering) iterator.next();
				contentvalues = new ContentValues();

				contentvalues.put("_id", gdto.getId());
				contentvalues.put("transaction_at", System.currentTimeMillis());
				contentvalues.put("description", gdto.getDescription());
				contentvalues.put("name", gdto.getName());
				contentvalues.put("pinless", gdto.isPinless() ? 1 : 0);
				contentvalues.put("smsed", gdto.isToBeSmsed() ? 1 : 0);
				contentvalues.put("version", version);

				contentvalues.put("network", gdto.getNetwork());
				contentvalues.put("network_name", gdto.getNetwork_name());
				contentvalues.put("type", gdto.getRechargeType());
				contentvalues.put("product", gdto.getProductId());
				contentvalues.put("retail", gdto.getRetail());

				contentvalues.put("max", gdto.getMax());
				contentvalues.put("min", gdto.getMin());
				contentvalues.put("discount", gdto.getDiscount());

				Log.d("c", "Network " + gdto.getNetwork() + " Product "
						+ gdto.getProductId() + " " + gdto.getId());
				databaseHelper.insertRow(contentvalues, "offerings");
			}

		}

		return;
	}

	/**
	 * The version value only filters the count query. When the count differs, the whole HOTKEY
	 * table is replaced, as in saveHotKeys.
	 */
	public void refreshHotKeys(Set set, int version) {
		DatabaseHelper databaseHelper = dbHelper;

		// check if we are overwriting
		Cursor cursor = null;
		int amountOfExistingOptions = 0;
		try {

			// Counts the distinct offering ids that hot keys point to among offerings of this
			// version. Three keys all pointing at one offering count as 1, so the value is
			// compared with the number of incoming keys, not with the stored key rows.
			StringBuilder stringbuilder = new StringBuilder(
					"select count(distinct(h.").append("offeringid")
					.append("))as ").append("'size'").append(" from ")
					.append("HOTKEY h inner join offerings o").append(" on ")
					.append("o").append(".").append("_id").append(" = ")
					.append("h").append(".").append("offeringid")
					.append(" where o.version=").append(version);
			String str = stringbuilder.toString();
			cursor = databaseHelper.database.rawQuery(str, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				int size = cursor
						.getInt(cursor.getColumnIndex("size"));

				amountOfExistingOptions = size;

				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		if (set.size() == 0)
			return;

		// A difference between the distinct-offering count and the incoming key count triggers the
		// rewrite. An equal count leaves the stored keys in place.
		if (amountOfExistingOptions != set.size()) {
			databaseHelper.database.delete("HOTKEY", null, null);
			Log.i("c", "Inserting new hot keys " + set.size());

			// This ContentValues is shared across iterations. Every key puts id, description and
			// offeringid again before inserting, so nothing carries over between rows.
			ContentValues contentvalues = new ContentValues();
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				ShortcutKey khot = (ShortcutKey) iterator.next();
				int offering = khot.getOfferingId();
				RechargeOffering o2dto = new RechargeOffering();
				o2dto = this.getOffering(offering);

				if (o2dto.getId() == offering) {

					contentvalues.put("id", khot.getId());
					contentvalues.put("description", khot.getText());
					contentvalues.put("offeringid", khot.getOfferingId());

					databaseHelper.insertRow(contentvalues, "HOTKEY");
				}

			}
		}

		return;
	}

	/**
	 * Unlike the other refresh methods, the empty-set check comes before the count query, so an
	 * empty set does no database work at all.
	 */
	public void refreshNetworks(Set set, int version) {
		DatabaseHelper databaseHelper = dbHelper;

		if (set.size() == 0)
			return;

		// check if we are overwriting
		Cursor cursor = null;
		int amountOfExistingOptions = 0;
		try {

			// Counts only network rows carrying this version. The rewrite below still deletes
			// every network row.
			StringBuilder stringbuilder = new StringBuilder(
					"select count(").append("id").append(")as ")
					.append("'size'").append(" from ")
					.append("networks").append(" where version=")
					.append(version);
			String str = stringbuilder.toString();
			cursor = databaseHelper.database.rawQuery(str, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				int size = cursor
						.getInt(cursor.getColumnIndex("size"));

				amountOfExistingOptions = size;

				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		if (amountOfExistingOptions != set.size()) {
			// deleteFromTable clears all networks, including rows of other versions, before the
			// incoming set is inserted.
			databaseHelper.deleteFromTable("networks");

			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				RechargeProvider dto = (RechargeProvider) iterator.next();
				ContentValues contentvalues = new ContentValues();

				contentvalues.put("version", version);
				contentvalues.put("id", dto.getId());
				contentvalues.put("updated", System.currentTimeMillis());
				contentvalues.put("description", dto.getDescription());
				contentvalues.put("description_s", dto.getName());

				databaseHelper.insertRow(contentvalues, "networks");
			}

		}
	}

	/**
	 * Same count-then-rewrite rule as refreshOfferings, applied to recharge types. For example, 4
	 * stored and 6 incoming for version 2 deletes the version 2 rows and inserts the 6.
	 */
	public void refreshRechargeTypes(Set set, int version) {
		DatabaseHelper databaseHelper = dbHelper;

		// check if we are overwriting
		Cursor cursor = null;
		int amountOfExistingOptions = 0;
		try {

			StringBuilder stringbuilder = new StringBuilder(
					"select count(").append("id").append(")as ")
					.append("'size'").append(" from ")
					.append("rechargetypes").append(" where version=")
					.append(version);
			String str = stringbuilder.toString();
			cursor = databaseHelper.database.rawQuery(str, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				int size = cursor
						.getInt(cursor.getColumnIndex("size"));

				amountOfExistingOptions = size;

				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		if (set.size() == 0)
			return;
		
		if (amountOfExistingOptions != set.size()) {
			// The version is passed as a bound argument, so the delete is limited to rows whose
			// version column equals its string form.
			databaseHelper.database.delete("rechargetypes",
					"version=?", new String[]{String.valueOf(version)});
			Log.i("c", "Updating types for network " + set.size());

			ContentValues contentvalues;
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				RechargeProduct dto = (RechargeProduct) iterator.next();
				contentvalues = new ContentValues();
				contentvalues.put("version", version);
				
				contentvalues.put("id", dto.getId());
				contentvalues.put("updated", System.currentTimeMillis());
				contentvalues.put("description", dto.getDescription());
				contentvalues.put("name", dto.getName());
				contentvalues.put("network", dto.getNetwork());
				contentvalues.put("variable", dto.isVariable() ? 1 : 0);

				Log.d("c",
						"Network " + dto.getNetwork() + " " + dto.getId()
								+ " " + dto.isVariable() + " "
								+ dto.getName());
				databaseHelper.insertRow(contentvalues, "rechargetypes");
			}
		}

	}

	/**
	 * Stores a new recharge request as a transactions row in the Captured state with a zero
	 * pending-check counter, and returns insertRow's result for the caller to use as the request
	 * id. The _id column is not set here, so the database assigns it.
	 */
	public long insertRechargeRequest(
			RechargeRequest requestdto) {

		Log.d("c", "Insert recharge request " + requestdto.toString() + " "
				+ requestdto.getProductText());

		ContentValues contentvalues = new ContentValues();
		contentvalues.put("transaction_at", System.currentTimeMillis());
		contentvalues.put("description", requestdto.getDescription());
		// Trims the number and removes the two-character text "/n" (a slash and the letter n, not
		// a newline). For example " 123/n " becomes "123".
		contentvalues.put("recipient", requestdto.getMsisdn().trim().replace("/n", ""));
		contentvalues.put("amount", requestdto.getAmount());

		contentvalues.put("discount", requestdto.getDiscount());
		contentvalues.put("network", requestdto.getNetwork());
		contentvalues.put("network_text", requestdto.getNetworkText());

		contentvalues.put("offering", requestdto.getOffering());
		contentvalues.put("offering_text", requestdto.getOfferingText());

		contentvalues.put("product_text", requestdto.getProductText());
		contentvalues.put("product", requestdto.getProductId());

		contentvalues.put("sendsms", requestdto.isSendSms());
		contentvalues.put("is_pinned", requestdto.isPinned());
		contentvalues.put("schedule", requestdto.getSchedule());
		contentvalues.put("sms_msisdn", requestdto.getSmsMsisdn());

		contentvalues.put("previous_id", requestdto.getPreviousId());
		contentvalues.put("is_print_receipt", requestdto.isPrintReceipt());

		// Captured is the starting state. getTransactionsToExpire selects this label, so rows left
		// here can later be expired.
		contentvalues.put("status", "Captured");
		contentvalues.put("is_bulk_voucher", requestdto.isBulkVoucher());
		contentvalues.put("is_transfer_request", requestdto.isTransferRequest());

		// pending_check counts status checks. updateTransaction raises it and
		// getPendingTransactions stops selecting a row once it reaches 50.
		contentvalues.put("pending_check", 0);

		contentvalues.put("user", requestdto.getUserId());

		long rowId = dbHelper.insertRow(contentvalues, "transactions");

		Log.i("c", "Inserted recharge request " + rowId);

		return rowId;
	}

	/**
	 * Records a payment that already has a server transaction id. Unlike insertRechargeRequest, it
	 * writes that id into _id and fills the request-only columns with fixed values.
	 */
	public long insertPaymentTransaction(Transaction transaction) {

		Log.d("c", "Insert payment transaction " + transaction.toString() + " "
				+ transaction.getDescription());

		ContentValues contentvalues;

		contentvalues = new ContentValues();
		long transactionAt = System.currentTimeMillis();

		// The dto's transaction id goes straight into _id. If that id is already in the table, the
		// outcome depends on insertRow's conflict handling.
		contentvalues.put("_id", Long.valueOf(transaction.getTransactionId()));
		contentvalues.put("transaction_at", transactionAt);
		contentvalues.put("description", transaction.getDescription());
		contentvalues.put("recipient", transaction.getRecipient().trim().replace("/n", ""));
		contentvalues.put("amount", transaction.getAmount());

		contentvalues.put("discount", "");
		contentvalues.put("network", transaction.getNetworkId());
		contentvalues.put("network_text", transaction.getNetwork());

		contentvalues.put("offering", transaction.getOfferingId());
		contentvalues.put("offering_text", transaction.getOffering());

		contentvalues.put("product_text", transaction.getProduct());
		contentvalues.put("product", transaction.getProductId());

		contentvalues.put("sendsms", false);
		contentvalues.put("is_pinned", false);
		// schedule -1 and previous_id -1 keep these rows out of getTransactionsForSchedule for any
		// real schedule id and mark them as having no earlier transaction.
		contentvalues.put("schedule", -1);
		contentvalues.put("sms_msisdn", "");

		contentvalues.put("previous_id", -1);
		contentvalues.put("is_print_receipt", true);

		// The status label is stored as text. cursorToTransaction maps it back with
		// SubmissionStatus.fromLabel.
		contentvalues.put("status", transaction.getStatus().label);

		contentvalues.put("is_bulk_voucher", false);
		contentvalues.put("is_transfer_request", false);

		contentvalues.put("pending_check", 0);

		contentvalues.put("ref", transaction.getReference());
		contentvalues.put("error_mess", transaction.getErrorMessage());

		long rowId = dbHelper.insertRow(contentvalues, "transactions");

		Log.i("c", "Inserted payment transaction " + rowId);

		return rowId;
	}

	/**
	 * Copies a cash-out voucher transaction field for field into vodapay_cashout_transactions and
	 * returns the result of insertRow. No values are derived or defaulted here.
	 */
	public long insertVodapayTransaction(VodapayCashOutTransaction transaction) {

		Log.d("c", "Insert vodapay transaction");

		ContentValues contentvalues;

		contentvalues = new ContentValues();

		contentvalues.put("vodapayTransactionId",
				transaction.getVodapayCashoutTransactionId());
		contentvalues.put("voucherAmount", transaction.getVoucherAmount());
		contentvalues.put("transactioncreateddate",
				transaction.getVoucherCashoutDate());
		contentvalues.put("voucherNumber", transaction.getVoucherNumber());
		contentvalues.put("voucherPin", transaction.getVoucherPin());
		contentvalues.put("customerMsisdn",
				transaction.getCustomerMsisdn());
		contentvalues.put("voucherRef", transaction.getVoucherReference());
		contentvalues.put("voucherOrderRedeemRef",
				transaction.getVoucherOrderRedeemReference());
		contentvalues.put("voucherConfirmRef",
				transaction.getVoucherConfirmRef());
		contentvalues
				.put("voucherReversalRef", transaction.getVoucherReversalRef());
		contentvalues.put("errorMessage", transaction.getErrorMessage());
		contentvalues.put("errorType", transaction.getErrorType());
		contentvalues.put("voucherStatus", transaction.getVoucherStatus());

		long rowId = dbHelper.insertRow(contentvalues,
				"vodapay_cashout_transactions");

		Log.i("c", "Inserted vodapay cashout transaction " + rowId);

		return rowId;
	}

	/**
	 * Stores one vouchers row per PIN in a purchase response. Network and offering are taken from
	 * the transactions row whose _id equals the response's clean request id, and the receipt text
	 * is rewritten for two network codes. Every row starts with is_printed set to "false", so the
	 * getVoucherBy lookups can find it.
	 */
	public void saveVouchers(RechargeRequestResponse requestDTO) {
		DatabaseHelper databaseHelper = dbHelper;

		ContentValues contentvalues;
		
		Log.i("c", "Inserting vouchers purchased " + requestDTO.getPins().size());
		
		// This id links each voucher to its transaction. getVoucherByRequestId and
		// markVoucherPrinted both match on it through the request_id column.
		long requestId = requestDTO.getCleanRequestId();
		Transaction history = new Transaction();
		
		Cursor cursor = null;
		try {

			// Look up network and offering of the originating transaction
			cursor = databaseHelper.database.query("transactions",
					NETWORK_OFFERING_KEYS, "_id=" + requestId, null,
					null, null, null);

			cursor.moveToFirst();

			// If several rows matched, the last one would win, but _id normally matches at most
			// one. history keeps these two values for every PIN below.
			while (!cursor.isAfterLast()) {

				try {
					String networkName = cursor.getString(cursor.getColumnIndex("network"));
					String voucherType = cursor.getString(cursor.getColumnIndex("offering"));
					history.setNetwork(networkName);
					history.setOffering(voucherType);
					
					cursor.move(1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		
		// Each PIN becomes its own row with the same order-item id, request id, serial and
		// network. A response with 3 PINs inserts 3 rows.
		for(String pin : requestDTO.getPins()){
			contentvalues = new ContentValues();
			contentvalues.put("bought_at", System.currentTimeMillis());
			contentvalues.put("direct_topup_order_item_id", requestDTO.getId());
			contentvalues.put("request_id", requestDTO.getCleanRequestId());
			
			// voucher_network holds the transactions network id as text, and voucher_type holds
			// the offering id. The voucher queries join voucher_type to offerings._id.
			contentvalues.put("voucher_network", history.getNetwork());
			contentvalues.put("voucher_type", history.getOffering());
			// Stored as the string "false", not 0. The unprinted queries compare against the
			// literal 'false'.
			contentvalues.put("is_printed", "false");
			contentvalues.put("voucher_pin", pin);
			// The receipt is fetched again for every PIN because the network 23 branch puts the
			// current PIN into its replacements.
			String receiptText = requestDTO.getReceipt_text();
			
			// For network code 21 the receipt's dial line is reworded and extra lines are inserted
			// before the closing thank-you text. Each replace does nothing when its text is not in
			// the receipt.
			if(history.getNetwork().equalsIgnoreCase("21")) {
				receiptText = receiptText.replace("To recharge dial:", "To redeem dial:");
				receiptText = receiptText.replace("Thank you for using RENVIVO", "or visit www.voucher-partner.example\nHelpline Number 000 000 0000\n\nThank you for using RENVIVO");
			}
			
			// For network code 23 the order of the replacements matters. "Pin: " plus the PIN is
			// removed first, and then any remaining PIN followed by "#" loses the "#". With PIN
			// 1234, "Pin: 1234" disappears and a later "1234#" becomes "1234".
			if(history.getNetwork().equalsIgnoreCase("23")) {
				receiptText = receiptText.replace("Customer Care: ", "");
				receiptText = receiptText.replace("Pin: "+pin, "");
				receiptText = receiptText.replace("To recharge dial:", "Present below voucher to the teller:");
				receiptText = receiptText.replace(pin+"#", pin);
			}
			
			contentvalues.put("receipt_text", receiptText);
			contentvalues.put("voucher_serial", requestDTO.getVoucherSerial());
			
			databaseHelper.insertRow(contentvalues, "vouchers");
		}
		
	}

	/**
	 * Writes a status result onto an existing transactions row identified by the dto's transaction
	 * id. Status and cost are always written, while electricity fields, the error message and the
	 * pending counter only change under the conditions below.
	 */
	public void updateTransaction(Transaction dto) {

		ContentValues contentvalues = new ContentValues();
		contentvalues.put("status", dto.getStatus().label);
		contentvalues.put("cost", Double.valueOf(dto.getCost()));
		// Electricity fields are written only when the trimmed pin is not the literal text
		// "voucherPin". Otherwise the stored electricity values are left unchanged.
		if (!dto.getVoucherPin().trim().equals("voucherPin")) {
			contentvalues.put("electricity_pin", dto.getVoucherPin());
			contentvalues.put("electricity_receipt", dto.getVoucherReceipt());
			contentvalues.put("electricity_kcpin1", dto.getElectricityKCPin1());
			contentvalues.put("electricity_kcpin2", dto.getElectricityKCPin2());
			contentvalues.put("electricity_freepin",
					dto.getElectricityFreePin());
		}
		// A null or empty error message leaves any earlier error_mess in place instead of clearing
		// it.
		String errorMsg = dto.getErrorMessage();
		if ((errorMsg != null) && (!errorMsg.equals("")))
			contentvalues.put("error_mess", errorMsg);

		// The counter is the dto's count plus one, so a row loaded with 3 checks is saved with 4.
		// Once it reaches 50, getPendingTransactions no longer returns it.
		if (dto.getStatus().equals(SubmissionStatus.SUBMITTED_PENDING)) {
			contentvalues.put("pending_check", dto.getNoOfPendingChecks() + 1);
		}

		dbHelper.database.update(
				"transactions",
				contentvalues,
				"_id=" + dto.getTransactionId(), null);
	}

	/**
	 * Creates a registration row stamped with the current time. The registration getters read the
	 * row with the latest registered_date, so a newer row replaces older ones in their view
	 * without deleting them.
	 */
	public long insertRegistrationRequest(String msisdn, String pin,
			String password, String deviceId, String name, String registered,
			String verified) {
		Log.i("c", "Create registration request " + msisdn + " " + deviceId);
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("registered_date", System.currentTimeMillis());
		contentvalues.put("msisdn", msisdn);
		contentvalues.put("password", password);
		contentvalues.put("pin", pin);
		contentvalues.put("verified", verified);
		contentvalues.put("registered", registered);
		contentvalues.put("uuid", deviceId);
		contentvalues.put("name", name);
		return dbHelper.insertRow(
				contentvalues, "registration");
	}

	/**
	 * Marks one registration as registered and verified, storing the token and uuid and updating
	 * registered_date. That makes this row the latest one the getters read. Any exception is
	 * swallowed, so a failed update leaves no trace for the caller.
	 */
	public void updateRegistration(long reg_id, String token, String uuid) {
		try {
			Log.i("c", "Updating successful registration request " + reg_id);
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("registered", "true");
			contentvalues.put("registered_date", System.currentTimeMillis());
			contentvalues.put("token", token);
			contentvalues.put("verified", "true");
			contentvalues.put("uuid", uuid);

			String id = Long.toString(reg_id);
			// "true" is stored as text. getRegistrationStatus turns it back into a boolean with
			// Boolean.parseBoolean.
			dbHelper.database.update("registration", contentvalues, "id" + "=?",
					new String[] { id });
		} catch (Exception e) {

		}
	}

	/**
	 * Applies a submission response to a transactions row: the status label, the response id as
	 * ref and the response message as error_mess. Unlike updateTransaction, a null or empty
	 * message is written as well.
	 */
	public void updateTransactionFromResponse(long reqId,
			RechargeRequestResponse dto) {

		ContentValues contentvalues = new ContentValues();
		contentvalues.put("status", dto.getStatus().label);
		contentvalues.put("ref", dto.getId());
		contentvalues.put("error_mess", dto.getMessage());

		dbHelper.database.update("transactions", contentvalues,
				"_id=" + reqId, null);
	}

	/**
	 * Returns the first unprinted voucher for a request id, joined to its offering for network
	 * name and description, or null when none is found. LIMIT 1 means at most one row is read.
	 */
	public Voucher getVoucherByRequestId(long request_id) {
		Voucher vdto = null;
		Cursor cursor = null;
		try {

			// distinct applies to the whole selected row, not only to the pin. The inner join
			// drops vouchers whose voucher_type has no matching offering.
			StringBuilder stringbuilder = new StringBuilder(
					"select distinct(v.voucher_pin),o.network_name,o.description,v.request_id,v._id, v.receipt_text, v.voucher_serial")
					.append(" from ").append("vouchers").append(" v ")
					.append("inner join offerings").append(" o ")
					.append("on").append(" o.").append("_id")
					.append(" = ").append("v").append(".")
					.append("voucher_type").append(" where v.")
					.append("is_printed").append("=").append("'false'");

			stringbuilder.append(" and v.").append("request_id")
					.append(" = ").append(request_id);

			stringbuilder.append(" order by ");
			stringbuilder.append("v.").append("request_id");

			stringbuilder.append(" LIMIT 1");
			String str = stringbuilder.toString();
			cursor = dbHelper.database.rawQuery(str, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				vdto = new Voucher();

				String netName = cursor
						.getString(cursor
								.getColumnIndex("network_name"));
				String type = cursor.getString(cursor
						.getColumnIndex("description"));
				String pin = cursor.getString(cursor
						.getColumnIndex("voucher_pin"));
				String rid = cursor.getString(cursor
						.getColumnIndex("request_id"));
				String vid = cursor.getString(cursor
						.getColumnIndex("_id"));
				String receipt = cursor.getString(cursor
						.getColumnIndex("receipt_text"));
				String voucherSerial = cursor.getString(cursor
						.getColumnIndex("voucher_serial"));

				vdto.setNetwork(netName);
				vdto.setVoucherType(type);
				// Only this method and getVoucherByOfferingId trim the PIN. The set-returning
				// voucher queries keep it as stored.
				vdto.setVoucherPin(pin.trim());
				vdto.setVoucherRequestId(Integer.valueOf(rid));
				vdto.setVoucherId(Integer.valueOf(vid));
				vdto.setReceipt(receipt);
				vdto.setVoucherSerial(voucherSerial);
				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		return vdto;
	}

	/**
	 * Same lookup as getVoucherByRequestId, but it filters on the offering id and returns the
	 * unprinted voucher with the lowest request_id, or null.
	 */
	public Voucher getVoucherByOfferingId(long offering_id) {
		Voucher vdto = null;
		Cursor cursor = null;
		try {

			StringBuilder stringbuilder = new StringBuilder(
					"select distinct(v.voucher_pin),o.network_name,o.description,v.request_id,v._id, v.receipt_text, v.voucher_serial")
					.append(" from ").append("vouchers").append(" v ")
					.append("inner join offerings").append(" o ")
					.append("on").append(" o.").append("_id")
					.append(" = ").append("v").append(".")
					.append("voucher_type").append(" where v.")
					.append("is_printed").append("=").append("'false'");

			stringbuilder.append(" and o.").append("_id")
					.append(" = ").append(offering_id);

			// Offering id 47 is always excluded, so asking for 47 returns null even if unprinted
			// vouchers exist for it.
			stringbuilder.append(" and o.").append("_id")
					.append(" != ").append("47");

			stringbuilder.append(" order by ");
			stringbuilder.append("v.").append("request_id");

			stringbuilder.append(" LIMIT 1");
			String str = stringbuilder.toString();
			cursor = dbHelper.database.rawQuery(str, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				vdto = new Voucher();

				String netName = cursor
						.getString(cursor
								.getColumnIndex("network_name"));
				String type = cursor.getString(cursor
						.getColumnIndex("description"));
				String pin = cursor.getString(cursor
						.getColumnIndex("voucher_pin"));
				String rid = cursor.getString(cursor
						.getColumnIndex("request_id"));
				String vid = cursor.getString(cursor
						.getColumnIndex("_id"));
				String receipt = cursor.getString(cursor
						.getColumnIndex("receipt_text"));
				String voucherSerial = cursor.getString(cursor
						.getColumnIndex("voucher_serial"));

				vdto.setNetwork(netName);
				vdto.setVoucherType(type);
				vdto.setVoucherPin(pin.trim());
				vdto.setVoucherRequestId(Integer.valueOf(rid));
				vdto.setVoucherId(Integer.valueOf(vid));
				vdto.setReceipt(receipt);
				vdto.setVoucherSerial(voucherSerial);
				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		return vdto;
	}

	/**
	 * Updates every voucher row of a request. A reprint count of 0 marks them printed and sets
	 * sold_date, while any other count only records the retry number, so a reprint keeps the
	 * original sale time.
	 */
	public void markVoucherPrinted(int reprintCount,
			long request_id) {
		ContentValues contentvalues = new ContentValues();
		if (reprintCount == 0) {

			contentvalues.put("is_printed", "true");
			contentvalues.put("sold_date",
					System.currentTimeMillis());
		}

		// reprint_retries is written in both cases. A first print stores 0.
		contentvalues.put("reprint_retries", reprintCount);

		String id = Long.valueOf(request_id).toString();
		String where = "request_id=?";
		String[] whereArgs = { id };
		int rowId = dbHelper.database.update("vouchers",
				contentvalues, where, whereArgs);

		Log.d("Printed status updated:", String.valueOf(rowId));
	}

	/**
	 * Returns submitted transactions whose status still has to be checked, newest first. Rows
	 * leave the result once pending_check reaches 50, the limit that updateTransaction's counter
	 * moves toward.
	 */
	public ArrayList getPendingTransactions() {

		ArrayList transactions = new ArrayList();
		Cursor cursor = null;
		try {

			// The status labels are written here as literal text. They must match the labels that
			// SubmissionStatus stores, or rows are silently missed.
			cursor = dbHelper.database.query("transactions",
					null,
					"(status='Successfully submitted' OR status='Submitted pending') AND pending_check < 50",
					null, null, null, "transaction_at DESC");
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Transaction dto = cursorToTransaction(cursor);
				transactions.add(dto);
				cursor.move(1);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return transactions;
	}

	/**
	 * Transactions never brought to an end (captured, in error or waiting to be resubmitted)
	 * made at or before the cutoff time in milliseconds, oldest first.
	 */
	public ArrayList<Transaction> getTransactionsToExpire(long cutoffMillis) {
		return findTransactions("status IN (?, ?, ?) AND transaction_at <= ?",
				new String[] { SubmissionStatus.CAPTURED.label, SubmissionStatus.SUBMITTED_ERROR.label,
						SubmissionStatus.RESUBMITTED.label, Long.toString(cutoffMillis) });
	}

	/**
	 * Transactions whose submission ended in an error, to be sent again.
	 */
	public ArrayList<Transaction> getTransactionsToResubmit() {
		return findTransactions("status = ?", new String[] { SubmissionStatus.SUBMITTED_ERROR.label });
	}

	/**
	 * Transactions marked for resubmission, waiting for the submit service to send them.
	 */
	public ArrayList<Transaction> getTransactionsToSubmit() {
		return findTransactions("status = ?", new String[] { SubmissionStatus.RESUBMITTED.label });
	}

	/**
	 * The transactions a schedule has made, oldest first.
	 */
	public ArrayList<Transaction> getTransactionsForSchedule(long scheduleId) {
		return findTransactions("schedule = ?", new String[] { Long.toString(scheduleId) });
	}

	/**
	 * Shared by the status and schedule finders. The cursor starts before the first row, so
	 * moveToNext visits every row, oldest first, and an empty result gives an empty list rather
	 * than null.
	 */
	private ArrayList<Transaction> findTransactions(String selection, String[] selectionArgs) {
		ArrayList<Transaction> transactions = new ArrayList<Transaction>();
		Cursor cursor = dbHelper.database.query("transactions", null, selection, selectionArgs,
				null, null, "transaction_at ASC");
		try {
			while (cursor.moveToNext()) {
				transactions.add(cursorToTransaction(cursor));
			}
		} finally {
			cursor.close();
		}
		return transactions;
	}

	/**
	 * Reads the dealer row for a number into a new DealerDetails. With no match it returns an
	 * empty object, not null. Integer flags become true for any value other than 0.
	 */
	public DealerDetails getDealerDetails(String msisdn) {
		DealerDetails dd = new DealerDetails();
		Cursor cursor = null;
		try {

			StringBuilder stringbuilder = new StringBuilder("select * from ")
					.append("dealer_detail").append(" where ")
					.append("dealerMsisdn").append(" = ?");
			String str = stringbuilder.toString();
			cursor = dbHelper.database.rawQuery(str, new String[] { String.valueOf(msisdn) });

			cursor.moveToFirst();

			// saveDealerDetails keeps only one row, so this loop normally runs once. If there were
			// more rows, the last one's values would win.
			while (!cursor.isAfterLast()) {

				String title = cursor.getString(cursor
						.getColumnIndex("dealerTitle"));
				String firstname = cursor.getString(cursor
						.getColumnIndex("dealerName"));
				String middlename = cursor.getString(cursor
						.getColumnIndex("dealerMiddlename"));
				String surname = cursor.getString(cursor
						.getColumnIndex("dealerSurname"));
				String idnumber = cursor.getString(cursor
						.getColumnIndex("idNumber"));
				String gender = cursor.getString(cursor
						.getColumnIndex("genderCode"));
				String nationality = cursor.getString(cursor
						.getColumnIndex("passportCountryCode"));// Nationality
				int idtypeid = cursor.getInt(cursor
						.getColumnIndex("idTypeId"));
				String dob = cursor.getString(cursor
						.getColumnIndex("dob"));

				boolean lottoTCsViewed = cursor.getInt(cursor.getColumnIndex("lotto_tscs_viewed")) != 0;
				boolean is_lotto = cursor.getInt(cursor.getColumnIndex("is_lotto")) != 0;
				boolean is_cashout = cursor.getInt(cursor.getColumnIndex("is_cashout")) != 0;
				boolean isEcocash = cursor.getInt(cursor.getColumnIndex("is_ecocash")) != 0;
				boolean isEWalletRegistered = cursor.getInt(cursor.getColumnIndex("ewallet_registered")) != 0;

				int passportExpiryIdx = cursor.getColumnIndex("passportExpiryDate");
				// A null passport expiry date becomes an empty string. The other text columns are
				// passed on as stored, including null.
				String expiryDate = cursor.getString(passportExpiryIdx) == null ? "" : cursor.getString(passportExpiryIdx);
				dd.getDocResponse().setIdReceived(cursor.getInt(cursor.getColumnIndex("is_idreceived")) != 0);
				dd.getDocResponse().setIdFaceReceived(cursor.getInt(cursor.getColumnIndex("is_idfacereceived")) != 0);
				String cashOutStatus = cursor.getString(cursor.getColumnIndex("cashout_status"));
				String documentValidatedDate = cursor.getString(cursor.getColumnIndex("document_validated_date"));

				dd.setTitle(title);
				dd.setFirstName(firstname);
				dd.setMiddleName(middlename);
				dd.setSurname(surname);
				dd.setIdNumber(idnumber);
				dd.setGender(gender);
				dd.setIdNationalityCode(nationality);
				dd.setIdTypeId(idtypeid);
				dd.setDateOfBirth(dob);

				dd.setLottoTCsViewed(lottoTCsViewed);
				dd.setLotto(is_lotto);
				dd.setCashout(is_cashout);
				dd.setEcocash(isEcocash);
				dd.setEWalletRegistered(isEWalletRegistered);
				dd.setPassportExpiryDate(expiryDate);
				dd.setCashoutStatus(cashOutStatus);
				dd.setDocumentValidatedDate(documentValidatedDate);

				cursor.move(1);
			}

		} finally {
			cursor.close();
		}

		return dd;
	}

	/**
	 * Returns the description of the network with this id, or "Unknown" when none exists. The
	 * first column of DESCRIPTION_ONLY_KEYS is read by position.
	 */
	public String getNetworkName(int networkId) {
		Cursor cursor = null;
		try {
			cursor = dbHelper.database.query("networks",
					DESCRIPTION_ONLY_KEYS, "id" + "=" + networkId,
					null, null, null, null);
			if (cursor.moveToNext())
				return cursor.getString(0);
			else
				return "Unknown";
		} finally {
			cursor.close();
		}
	}

	/**
	 * Looks up a recharge type's description by id and defaults to "Unknown". getOffering uses it
	 * to fill the product text.
	 */
	public String getRechargeTypeDescription(int prodId) {

		Cursor cursor = null;
		String desc = "Unknown";
		try {

			cursor = dbHelper.database.query("rechargetypes",
					DESCRIPTION_KEYS, "id" + "=" + prodId, null,
					null, null, null);

			cursor.moveToFirst();

			// If getString throws, move(1) is skipped while the exception is printed, so the loop
			// stays on the same row.
			while (!cursor.isAfterLast()) {

				try {

					desc = cursor.getString(cursor
							.getColumnIndex("description"));

					cursor.move(1);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		} finally {
			cursor.close();
		}

		return desc;
	}

	/**
	 * Returns the version string of the most recently uploaded offering_versions row, or an empty
	 * string when the table is empty.
	 */
	public String getLatestOfferingVersion() {
		Cursor cursor = null;
		String version = "";
		try {
			// The LIMIT is appended to the orderBy argument, so SQLite sorts by uploaded_date
			// descending and keeps one row.
			cursor = dbHelper.database.query("offering_versions",
					new String[] { "version" }, null, null, null, null,
					"uploaded_date DESC LIMIT 1");
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				version = cursor.getString(cursor
						.getColumnIndex("version"));
				cursor.move(1);
			}
		} finally {
			cursor.close();
		}
		Log.i("c", "Current latest version is " + version);
		return version;
	}

	/**
	 * Reads the number from the latest registration row. It returns an empty string when there is
	 * none and "unknown" if the query throws.
	 */
	public String getRegisteredMsisdn() {
		Cursor cursor = null;
		String msisdn = "";
		try {
			cursor = dbHelper.database.query("registration",
					new String[] { "msisdn" }, null, null, null, null,
					"registered_date DESC LIMIT 1");
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				msisdn = cursor.getString(cursor
						.getColumnIndex("msisdn"));
				cursor.move(1);
			}
		} catch (Exception e) {
			msisdn = "unknown";
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msisdn;
	}

	/**
	 * Same pattern as getRegisteredMsisdn for the name column: empty when there is no row,
	 * "unknown" on an exception.
	 */
	public String getRegisteredName() {
		Cursor cursor = null;
		String msisdn = "";
		try {
			cursor = dbHelper.database.query("registration",
					new String[] { "name" }, null, null, null, null,
					"registered_date DESC LIMIT 1");
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				msisdn = cursor.getString(cursor.getColumnIndex("name"));
				cursor.move(1);
			}
		} catch (Exception e) {
			msisdn = "unknown";
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msisdn;
	}

	/**
	 * Returns the latest registration's pin. Unlike the number and name getters, an exception
	 * yields an empty string rather than "unknown".
	 */
	public String getRegisteredPin() {
		Cursor cursor = null;
		String pin = "";
		try {
			cursor = dbHelper.database.query("registration", new String[] { "pin" },
					null, null, null, null,
					"registered_date DESC LIMIT 1");
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				pin = cursor.getString(cursor.getColumnIndex("pin"));
				cursor.move(1);
			}
		} catch (Exception e) {
			return "";
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pin;
	}

	/**
	 * Builds the registration state from the latest registration row. No row, a null cursor or any
	 * exception leaves registered false and the token empty.
	 */
	public RegistrationStatus getRegistrationStatus() {
		Cursor cursor = null;
		String s = "";
		String token = "";
		RegistrationStatus status = new RegistrationStatus();
		try {
			cursor = dbHelper.database.query("registration",
					new String[] { "registered", "token" }, null, null, null, null,
					"registered_date DESC LIMIT 1");
			if (cursor == null) {
				status.setRegistered(false);
				return status;
			}
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				token = cursor
						.getString(cursor
								.getColumnIndex("token"));
				s = cursor
						.getString(cursor
								.getColumnIndex("registered"));
				cursor.move(1);
			}

		} catch (Exception e) {

		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Boolean.parseBoolean is true only for "true" in any letter case. Null, an empty string
		// and other text all give false.
		boolean flag = Boolean.parseBoolean(s);
		Log.i("c", "Checking if the application is registered for terminal "
				+ flag);
		status.setRegistered(flag);
		status.setToken(token);

		return status;
	}

	/**
	 * Returns the latest registration for one number as a map of eight text values, with nulls
	 * turned into empty strings. With no matching row the map is empty, and on an exception the
	 * method returns null.
	 */
	public HashMap getRegistrationDetail(String msisdn) {
		Log.d("c","Getting the registration detail");
		String columns[] = { "pin","msisdn","password", "uuid","name", "token", "registered_date", "registered" };
		Cursor cursor = null;
		HashMap registrationDetail = new HashMap();
		String pin,msisdn_reg,password,uuid,name,token,registered_date,registered, whereClause;

		try{

			whereClause = "msisdn=?";
			String[] whereArgs = { msisdn };

			cursor = dbHelper.database.query("registration", columns, whereClause, whereArgs, null, null,
					"registered_date DESC LIMIT 1");


			cursor.moveToFirst();

			// LIMIT 1 means the loop runs once at most. The values are put into the map after the
			// cursor moves on, so moving first has no effect on them.
			while (!cursor.isAfterLast()) {
				pin = cursor
						.getString(cursor
								.getColumnIndex("pin")) == null ? "" : cursor
								.getString(cursor
										.getColumnIndex("pin"));

				msisdn_reg = cursor
						.getString(cursor
								.getColumnIndex("msisdn")) == null ? "" : cursor
								.getString(cursor
										.getColumnIndex("msisdn"));

				password = cursor
						.getString(cursor
								.getColumnIndex("password")) == null? "" : cursor
								.getString(cursor
										.getColumnIndex("password"));

				uuid = cursor
						.getString(cursor
								.getColumnIndex("uuid")) == null ? "" : cursor
								.getString(cursor
										.getColumnIndex("uuid"));

				name = cursor
						.getString(cursor
								.getColumnIndex("name")) == null ? "" : cursor
								.getString(cursor
										.getColumnIndex("name"));

				token = cursor
						.getString(cursor
								.getColumnIndex("token")) == null ? "" : cursor
								.getString(cursor
										.getColumnIndex("token"));

				registered_date = cursor
						.getString(cursor
								.getColumnIndex("registered_date")) == null ? "" : cursor
								.getString(cursor
										.getColumnIndex("registered_date"));

				registered = cursor
						.getString(cursor
								.getColumnIndex("registered")) == null ? "" : cursor
								.getString(cursor
										.getColumnIndex("registered"));

				cursor.move(1);

				registrationDetail.put("pin", pin);
				registrationDetail.put("msisdn", msisdn_reg);
				registrationDetail.put("password", password);
				registrationDetail.put("uuid", uuid);
				registrationDetail.put("name", name);
				registrationDetail.put("token", token);
				registrationDetail.put("registered_date", registered_date);
				registrationDetail.put("registered", registered);
			}

			Log.d("c", "Got regdetail from the database");

			// This return runs before the finally block, so the cursor is still closed.
			return registrationDetail;

		}
		catch(Exception exception){
			return null;
		}
		finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns up to requestId unprinted vouchers whose offering description matches, newest sale
	 * first. Despite its name, requestId is used only as the row limit, so 5 returns at most five
	 * vouchers.
	 */
	public HashSet getUnprintedVouchersByDescription(int requestId, String description) {
		Cursor cursor = null;
		HashSet vouchers = new HashSet();
		try {
			StringBuilder stringbuilder = new StringBuilder("select distinct(v.voucher_pin),o.network_name,o.description,v.request_id,v._id, v.receipt_text, v.sold_date, v.reprint_retries, v.voucher_serial")
					.append(" from ")
					.append("vouchers")
					.append(" v ")
					.append("inner  join offerings")
					.append(" o ")
					.append("on o.")
					.append("_id")
					.append(" = v.")
					.append("voucher_type")
					.append(" where v.")
					.append("is_printed").append("=").append("'false'");

			stringbuilder.append(" and o.").append("description").append(" =")
					.append("?");
			stringbuilder.append(" order by");
			stringbuilder.append(" v.").append("sold_date").append(" desc");

			// The limit is concatenated into the SQL. A value of 0 returns no rows.
			stringbuilder.append(" LIMIT ").append(requestId);

			String str = stringbuilder.toString();
			cursor = dbHelper.database.rawQuery(str, new String[] { String.valueOf(description) });
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {


				String netName = cursor
						.getString(cursor.getColumnIndex("network_name"));
				String type = cursor.getString(cursor
						.getColumnIndex("description"));
				String pin = cursor.getString(cursor
						.getColumnIndex("voucher_pin"));
				String rid = cursor.getString(cursor
						.getColumnIndex("request_id"));
				String vid = cursor.getString(cursor.getColumnIndex("_id"));
				String receipt = cursor.getString(cursor
						.getColumnIndex("receipt_text"));

				long solddate = cursor.getLong(cursor
						.getColumnIndex("sold_date"));

				int reprintCount = cursor.getInt(cursor
						.getColumnIndex("reprint_retries"));

				String voucherSerial = cursor.getString(cursor
						.getColumnIndex("voucher_serial"));



				Voucher vdto = new Voucher();
				vdto.setNetwork(netName);
				vdto.setVoucherType(type);
				vdto.setVoucherPin(pin);
				vdto.setVoucherRequestId(Integer.valueOf(rid));
				vdto.setVoucherId(Integer.valueOf(vid));
				vdto.setReceipt(receipt);
				vdto.setSoldAt(solddate);
				vdto.setReprintAttempts(reprintCount);
				vdto.setVoucherSerial(voucherSerial);


				vouchers.add(vdto);
				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		return vouchers;
	}

	/**
	 * Like getUnprintedVouchersByDescription, but for vouchers already printed, limited to
	 * offerings with smsed 0, and it also maps the order-item id. requestId is again the row
	 * limit.
	 */
	public HashSet getPrintedVouchers(int requestId, String description) {
		Cursor cursor = null;
		HashSet vouchers = new HashSet();
		try {
			StringBuilder stringbuilder = new StringBuilder("select distinct(v.voucher_pin),o.network_name,o.description,v.request_id,v._id, v.receipt_text, v.sold_date, v.reprint_retries, v.direct_topup_order_item_id, v.voucher_serial")
					.append(" from ")
					.append("vouchers")
					.append(" v ")
					.append("inner  join offerings")
					.append(" o ")
					.append("on o.")
					.append("_id")
					.append(" = v.")
					.append("voucher_type")
					.append(" where v.")
					.append("is_printed").append("=").append("'true'");

			// smsed is stored as the integer 0. The comparison with the text '0' relies on SQLite
			// converting the text to the column's type.
			stringbuilder.append(" and o.").append("smsed").append(" = ")
					.append("'0'");

			stringbuilder.append(" and o.").append("description").append(" =")
					.append("?");
			stringbuilder.append(" order by");
			stringbuilder.append(" v.").append("sold_date").append(" desc");

			stringbuilder.append(" LIMIT ").append(requestId);

			String str = stringbuilder.toString();
			cursor = dbHelper.database.rawQuery(str, new String[] { String.valueOf(description) });
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {


				String netName = cursor
						.getString(cursor.getColumnIndex("network_name"));
				String type = cursor.getString(cursor
						.getColumnIndex("description"));
				String pin = cursor.getString(cursor
						.getColumnIndex("voucher_pin"));
				String rid = cursor.getString(cursor
						.getColumnIndex("request_id"));
				String vid = cursor.getString(cursor.getColumnIndex("_id"));
				String receipt = cursor.getString(cursor
						.getColumnIndex("receipt_text"));

				long solddate = cursor.getLong(cursor
						.getColumnIndex("sold_date"));

				int reprintCount = cursor.getInt(cursor
						.getColumnIndex("reprint_retries"));

				int DTOIId = cursor.getInt(cursor
						.getColumnIndex("direct_topup_order_item_id"));

				String voucherSerial = cursor.getString(cursor
						.getColumnIndex("voucher_serial"));



				Voucher vdto = new Voucher();
				vdto.setNetwork(netName);
				vdto.setVoucherType(type);
				vdto.setVoucherPin(pin);
				vdto.setVoucherRequestId(Integer.valueOf(rid));
				vdto.setVoucherId(Integer.valueOf(vid));
				vdto.setReceipt(receipt);
				vdto.setSoldAt(solddate);
				vdto.setReprintAttempts(reprintCount);
				vdto.setVoucherDTOIId(DTOIId);
				vdto.setVoucherSerial(voucherSerial);


				vouchers.add(vdto);
				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		return vouchers;
	}

	/**
	 * Sets the id of every latestappversion row that differs from the given version. Rows already
	 * equal are left as they are, and an empty table stays empty because nothing is inserted.
	 */
	public void updateLatestAppVersion(String version) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("id", version);
		dbHelper.database.update("latestappversion",
				contentvalues, "id<>?",
				new String[] { version });
	}

	/**
	 * Returns the id of the network whose description matches, or 0 when none does. If several
	 * rows match, the last one read wins.
	 */
	public int getNetworkId(String description) {

		Cursor cursor = null;
		int networkId = 0;

		try {

			String sql = "select id from " + "networks"
					+ " where description=?";
			Log.d("c", sql);
			cursor = dbHelper.database.rawQuery(sql, new String[] { String.valueOf(description) });

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				networkId = cursor.getInt(cursor
						.getColumnIndex("id"));

				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		return networkId;
	}

	/**
	 * Returns an offering id for a network name, or 0. With several offerings on one network, the
	 * last row read wins, and no order is specified.
	 */
	public int getOfferingIdByNetworkName(String networkName) {

		Cursor cursor = null;
		int offeringId = 0;

		try {

			String sql = "select _id from " + "offerings"
					+ " where network_name=?";
			Log.d("c", sql);
			cursor = dbHelper.database.rawQuery(sql, new String[] { String.valueOf(networkName) });

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				offeringId = cursor.getInt(cursor
						.getColumnIndex("_id"));

				cursor.move(1);
			}

		} finally {
			cursor.close();
		}

		return offeringId;
	}

	/**
	 * Finds the offering_versions id for a version string. It returns the first positive id at
	 * once and -1 when no row exists.
	 */
	public int getVersionId(String version) {
		
		Cursor cursor = null;
		int idVersion = -1;
		try{
			cursor = dbHelper.database.query(
					"offering_versions", new String[] { "id" },
					"version" + "=?", new String[] { String.valueOf(version) }, null, null, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				idVersion = cursor.getInt(cursor.getColumnIndex("id"));
				// An id of 0 is not returned here. The loop goes on, and if only such rows exist
				// the final value is 0 rather than -1.
				if(idVersion > 0)
					return idVersion;
				cursor.move(1);
			}
		}
		finally{
			cursor.close();
		}
		
		Log.i("c", "Current version id " + idVersion + " for " + version);
		return idVersion;
	}

	/**
	 * Loads one offering by id, adding its recharge-type description. With no match it returns a
	 * RechargeOffering that was never filled in, which saveHotKeys and refreshHotKeys detect by
	 * comparing ids.
	 */
	public RechargeOffering getOffering(int offeringId) {
		RechargeOffering offering = new RechargeOffering();
		// The id is quoted as text. SQLite's type affinity lets '5' match an integer _id of 5.
		String selection = "_id = '" + offeringId + "'";
		Cursor cursor = null;
		try {
			cursor = dbHelper.database.query("offerings", OFFERING_COLUMNS,
					selection, null, null, null, "network ASC");
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				String networkName = cursor.getString(cursor
						.getColumnIndex("network_name"));
				String retail = cursor.getString(cursor
						.getColumnIndex("retail"));
				String network = cursor.getString(cursor
						.getColumnIndex("network"));
				String product = cursor.getString(cursor
						.getColumnIndex("product"));
				String discount = cursor.getString(cursor
						.getColumnIndex("discount"));
				String id = cursor.getString(cursor
						.getColumnIndex("_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String pinless = cursor.getString(cursor
						.getColumnIndex("pinless"));
				String smsed = cursor.getString(cursor
						.getColumnIndex("smsed"));

				offering.setDescription(description);
				offering.setNetwork_name(networkName);
				offering.setName(name);
				offering.setNetwork(Integer.valueOf(network));
				offering.setProductId(Integer.valueOf(product));
				// A second query runs for every offering row to resolve the product's description,
				// and it gives "Unknown" when the type is missing.
				offering.setProductText(getRechargeTypeDescription(Integer.valueOf(product)));
				offering.setRetail(Double.valueOf(retail));
				offering.setDiscount(Double.valueOf(discount));
				offering.setId(Integer.valueOf(id));
				// Only the exact string "1" counts as true, matching the 1 or 0 written by
				// saveOfferings.
				offering.setPinless(pinless.equals("1"));
				offering.setToBeSmsed(smsed.equals("1"));
				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		return offering;
	}

	/**
	 * Writes a status result onto the cash_out row with the dto's transaction id. A missing status
	 * date makes getTime throw, which is caught, so 0 is stored. cursorToCashOutTransaction then
	 * leaves the status date unset.
	 */
	public void updateCashOutTransaction(CashOutTransaction cashOutTransactionDTO) {
		ContentValues contentvalues = new ContentValues();
		long transactionsTime = 0;
		try {
			transactionsTime = cashOutTransactionDTO.getTransactionStatusDate()
					.getTime();
		} catch (Exception e) {
			Log.d("c", "transactionstatusdate empty");
		}
		contentvalues.put("transactionStatus", cashOutTransactionDTO.getStatus()
				.label);
		contentvalues.put("transactionresponsedate", transactionsTime);
		// The fee is stored as text, so 12.5 is written as "12.5". The readers parse it back with
		// Double.parseDouble or getDouble.
		contentvalues.put("cashoutFee", Double.valueOf(cashOutTransactionDTO.getFee())
				.toString());
		contentvalues.put("cashoutRefNo",
				cashOutTransactionDTO.getTransactionRefNo());
		contentvalues.put("responseCode",
				cashOutTransactionDTO.getTransactionResponseCode());
		contentvalues.put("responseDescription",
				cashOutTransactionDTO.getTransactionDescription());

		dbHelper.database.update(
				"cashout_transactions", contentvalues,
				"transactionId=" + cashOutTransactionDTO.getTransactionId(), null);
	}

	/**
	 * Applies a cash-out response to its transaction row. The request date goes into
	 * transactionresponsedate exactly as the response gives it.
	 */
	public void updateCashOutResponse(long transactionId, CashOutResponse data) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("transactionStatus", data.getStatus()
				.label);
		contentvalues.put("cashoutRefNo",
				data.getReferenceNumber());
		contentvalues.put("responseCode",
				data.getReturnCode());
		contentvalues.put("responseDescription",
				data.getReturnMsg());
		contentvalues.put("transactionresponsedate",
				data.getRequestDate());

		dbHelper.database.update(
				"cashout_transactions", contentvalues, "transactionId=" + transactionId, null);
	}

	/**
	 * Loads a cash-out provider by id and parses its stored text amounts. When no row sets a
	 * non-zero id, fixed defaults are returned: id 1, fee 10, minimum 20 and maximum 3000.
	 */
	public CashOutProvider getCashOutProvider(int providerId) {
		CashOutProvider data = new CashOutProvider();
		Cursor cursor = null;
		try {

			StringBuilder stringbuilder = new StringBuilder(
					"select ")
					.append("providerId")
					.append(",")
					.append("providerDesc")
					.append(",")
					.append("defaultFee")
					.append(",")
					.append("minAmount")
					.append(",")
					.append("maxAmount")
					.append(" from ")
					.append("cashoutProviders")
					.append(" where ")
					.append("providerId")
					.append("=")
					.append(providerId)
					.append(" order by ")
					.append("providerId")
					.append("  LIMIT 1");
			String str = stringbuilder.toString();
			cursor = dbHelper.database.rawQuery(str, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				int cashOutProviderId = cursor
						.getInt(cursor
								.getColumnIndex("providerId"));
				String providerDescription = cursor
						.getString(cursor
								.getColumnIndex("providerDesc"));
				String defaultFee = cursor
						.getString(cursor
								.getColumnIndex("defaultFee"));
				String minAmount = cursor
						.getString(cursor
								.getColumnIndex("minAmount"));
				String maxAmount = cursor
						.getString(cursor
								.getColumnIndex("maxAmount"));


				data.setProviderId(cashOutProviderId);
				data.setProviderDescription(providerDescription);
				data.setDefaultFee(Double.valueOf(defaultFee));
				data.setMinAmount(Double.valueOf(minAmount));
				data.setMaxAmount(Double.valueOf(maxAmount));

				cursor.move(1);
			}
		} finally {
			cursor.close();
		}


		// A provider id of 0 stands for both "no row" and a stored id of 0. Either way the
		// defaults replace whatever was read.
		if(data.getProviderId() == 0){
			data.setProviderId(1);
			data.setProviderDescription("FNB e-wallet");
			data.setDefaultFee(10.00);
			data.setMinAmount(20.00);
			data.setMaxAmount(3000.00);
		}

		return data;
	}

	/**
	 * Maps the cash-out row with this transaction id using cursorToCashOutTransaction, and returns
	 * null when there is none.
	 */
	public CashOutTransaction getCashOutTransactionById(long transactionId) {
		CashOutTransaction cashOutTransactionDTO = null;
		Cursor cursor = null;
		try {

			cursor = dbHelper.database.query("cashout_transactions",
					null, "transactionId=" + transactionId, null,
					null, null, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				cashOutTransactionDTO = cursorToCashOutTransaction(cursor);

				cursor.move(1);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cashOutTransactionDTO;
	}
	
	/**
	 * Loads a transactions row by _id through cursorToTransaction, and returns null when no row
	 * matches.
	 */
	public Transaction getTransactionById(long ref){
		Transaction transaction = null;
		Cursor cursor = null;
		try {

			cursor = dbHelper.database.query("transactions",
					null, "_id=" + ref, null, null, null,
					null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				transaction = cursorToTransaction(cursor);

				cursor.move(1);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return transaction;
	}

	/**
	 * Reads the same cashout_transactions table as getCashOutTransactionById, but maps it through
	 * the null-tolerant cursorToMoneySendTransaction into a MoneySendTransaction.
	 */
	public MoneySendTransaction getMoneySendTransactionById(long transactionId) {
		MoneySendTransaction cashOutTransactionDTO = null;
		Cursor cursor = null;
		try {

			cursor = dbHelper.database.query("cashout_transactions",
					null, "transactionId=" + transactionId, null,
					null, null, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				cashOutTransactionDTO = cursorToMoneySendTransaction(cursor);

				cursor.move(1);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cashOutTransactionDTO;
	}

	/**
	 * Replaces all cash-out providers. The loop checks hasNext before each item, so an empty list
	 * just leaves the table empty.
	 */
	public void saveCashOutProviders(ArrayList providers) {
		DatabaseHelper db = dbHelper;
		db.deleteFromTable("cashoutProviders");
		Iterator iterator = providers.iterator();
		do {
			if (!iterator.hasNext())
				break;
			CashOutProvider cashOutProvider = (CashOutProvider) iterator.next();

			ContentValues contentvalues = new ContentValues();
			contentvalues.put("providerId",
					cashOutProvider.getProviderId());
			contentvalues.put("providerDesc",
					cashOutProvider.getProviderDescription());
			// Amounts are stored as text from Double.toString. getCashOutProvider parses
			// minAmount, maxAmount and defaultFee back with Double.valueOf.
			contentvalues.put("dailyLimit", Double.valueOf(cashOutProvider
					.getDailyLimit()).toString());
			contentvalues.put("defaultFee",
					Double.valueOf(cashOutProvider.getDefaultFee()).toString());
			contentvalues.put("maxAmount",
					Double.valueOf(cashOutProvider.getMaxAmount()).toString());
			contentvalues.put("minAmount",
					Double.valueOf(cashOutProvider.getMinAmount()).toString());
			db.insertRow(contentvalues, "cashoutProviders");
		} while (true);
	}

	/**
	 * Returns the code for a country name, or an empty string when the name is not found. The last
	 * matching row wins.
	 */
	public String getCountryCode(String countryName){
		Cursor cursor = null;
		String countryCode = "";
		try {
			StringBuilder stringbuilder = new StringBuilder("select ")
					.append("country_code")
					.append(" from ")
					.append("countries")
					.append(" where ")
					.append("country_name")
					.append(" = ?");

			String str = stringbuilder.toString();
			cursor = dbHelper.database.rawQuery(str, new String[] { String.valueOf(countryName) });
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
				cursor.move(1);
			}

		} finally {
			cursor.close();
		}

		return countryCode;
	}

	/**
	 * Returns the min and max of offerings for a product and network. With no row the list is
	 * empty, so callers must check its size before reading index 0 or 1.
	 */
	public ArrayList getOfferingMinMax(int rechargeType, int network){
		ArrayList minMax = new ArrayList();
		Cursor cursor = null;
		try {

			String sql = "select min, max from " + "offerings"
					+ " where product = '" + rechargeType + "' and network='"
					+ network + "'";
			Log.d("c", sql);
			cursor = dbHelper.database.rawQuery(sql, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				double min = cursor.getDouble(cursor.getColumnIndex("min"));
				double max = cursor.getDouble(cursor.getColumnIndex("max"));

				// Each row inserts min at index 0 and max at index 1, pushing earlier values back.
				// With two rows, the first two entries come from the second row.
				minMax.add(0, min);
				minMax.add(1, max);

				cursor.move(1);
			}
		} finally {
			cursor.close();
		}

		return minMax;
	}

	/**
	 * Keeps a single dealer_detail row. The table is cleared and one row is inserted using the
	 * number and pin from the application, not from dealerDetails. The eligibility flags are
	 * derived, not copied.
	 */
	public void saveDealerDetails(DealerDetails dealerDetails, RenvivoApplication application){
		DatabaseHelper databaseHelper = dbHelper;

		databaseHelper.deleteFromTable("dealer_detail");

		ContentValues dealerValues = new ContentValues();
		dealerValues.put("dealerMsisdn", application.getMsisdn());
		dealerValues.put("dealerPin", application.getPin());
		dealerValues.put("dealerTitle", dealerDetails.getTitle());
		dealerValues.put("dealerName", dealerDetails.getFirstName());
		dealerValues.put("dealerMiddlename", dealerDetails.getMiddleName());
		dealerValues.put("dealerSurname", dealerDetails.getSurname());
		dealerValues.put("idNumber", dealerDetails.getIdNumber());
		dealerValues.put("genderCode", dealerDetails.getGender());
		dealerValues.put("passportCountryCode", dealerDetails.getIdNationalityCode());
		dealerValues.put("idTypeId", dealerDetails.getIdTypeId());
		dealerValues.put("dob", dealerDetails.getDateOfBirth());
		dealerValues.put("passportExpiryDate", dealerDetails.getPassportExpiryDate());
		dealerValues.put("document_validated_date", dealerDetails.getDocumentValidatedDate());
		dealerValues.put("cashout_status", dealerDetails.getCashoutStatus());
		dealerValues.put("lotto_tscs_viewed", dealerDetails.isLottoTCsViewed() ? 1 : 0);
		// is_lotto is 1 only when an id number is present and idTypeId is 1. Type 2 with a number
		// gives 0, and an empty number always gives 0.
		dealerValues.put("is_lotto", dealerDetails.getIdNumber().equals("") || dealerDetails.getIdTypeId() != 1 ? 0 : 1);
		// is_cashout and is_ecocash both depend only on whether the id number is non-empty.
		dealerValues.put("is_cashout", dealerDetails.getIdNumber().equals("") ? 0 : 1);
		dealerValues.put("ewallet_registered", dealerDetails.isEWalletRegistered() ? 1 : 0);
		dealerValues.put("is_ecocash", dealerDetails.getIdNumber().equals("") ? 0 : 1);

		long dealerDetailsCommitted = databaseHelper.insertRow(dealerValues, "dealer_detail");

		Log.d("c", "Insert into dealer detail successful: "+Long.valueOf(dealerDetailsCommitted).toString());
	}

	/**
	 * Replaces all field marketers with the set, stamping every row with today's date as an
	 * eight-digit integer.
	 */
	public void saveFieldMarketers(HashSet marketers){
		DatabaseHelper databaseHelper = dbHelper;

		databaseHelper.deleteFromTable("field_marketer");

		ContentValues contentValues;
		for(Iterator iterator_ = marketers.iterator(); iterator_.hasNext(); ){
			RicaFieldMarketers ricaFieldMarketers = (RicaFieldMarketers) iterator_.next();
			contentValues = new ContentValues();
			contentValues.put("msisdn", ricaFieldMarketers.getFieldMarketerMsisdn());
			contentValues.put("version", ricaFieldMarketers.getVersion());
			// The yyyyMMdd form turns the date into a number that fits in an int and sorts in date
			// order.
			contentValues.put("date_created", Integer.valueOf(
					new SimpleDateFormat("yyyyMMdd").format(new Date())
			));

			databaseHelper.insertRow(contentValues, "field_marketer");
			Log.d("c", "Inserted into field marketer table successfully");
		}
	}

	/**
	 * True when at least one field_marketer row has this number and a non-empty value. If closing
	 * the cursor throws, the value found so far is returned.
	 */
	public boolean isFieldMarketer(String msisdn){
		Cursor cursor = null;
		boolean fieldMarketer = false;
		Log.d("c", "querying field marketer table with msisdn: "+msisdn);
		try{
			String sql = "select msisdn from "+"field_marketer"+" where msisdn = ? limit 1";
			cursor = dbHelper.database.rawQuery(sql, new String[] { String.valueOf(msisdn) });
			cursor.moveToFirst();

			while(!cursor.isAfterLast()){
				String mSisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
				if(!"".equals(mSisdn)){
					fieldMarketer = true;
				}
				cursor.move(1);
			}
		}
		finally {
			try{
				cursor.close();
			}
			catch (Exception e){
				return fieldMarketer;
			}
		}

		return fieldMarketer;
	}

	/**
	 * Stores the balance after purchase on the transactions row with that _id. The id is passed as
	 * a bound argument.
	 */
	public void updateBalanceAfterPurchase(Double balanceAfterPurchase, long transactionId){
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("balance_after_purchase", balanceAfterPurchase);
		String id = Long.valueOf(transactionId).toString();
		dbHelper.database.update("transactions", contentvalues, "_id" + "=?",
				new String[] { id });
	}

	/**
	 * Stores the latest balance and the time it was set. delete followed by replace leaves exactly
	 * one row, whatever the table's keys are.
	 */
	public void updateBalance(Double balance){
		Log.i("c", "Updating balance of renvivo "+balance);
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("amount",balance);
		contentvalues.put("lastset",System.currentTimeMillis());
		DatabaseHelper databaseHelper = dbHelper;
		// keep a single balance row
		Log.d("b", "insertOrIgnore on " + contentvalues);
		databaseHelper.database.delete("balance", null, null);
		databaseHelper.database.replace("balance", null, contentvalues);
	}

	/**
	 * Predicts the next transactions id as the highest _id plus one, so a table whose highest id
	 * is 41 gives 42. The value is only computed here and nothing is reserved.
	 */
	public long getNextTransactionId() {
		Cursor cursor = null;

		String sql = "select max(_id)as '_id' from " + "transactions";
		Log.d("c", sql);

		long maxId = 0l;

		try {

			cursor = dbHelper.database.rawQuery(sql, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				maxId = cursor.getLong(cursor.getColumnIndex("_id"));
				maxId = maxId + 1;
				cursor.move(1);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return maxId;
	}

	/**
	 * Maps a cashout_transactions row. Unlike cursorToMoneySendTransaction it assumes the core
	 * columns exist, and cashoutAmount must not be null because parseDouble is given the raw
	 * string.
	 */
	public static CashOutTransaction cursorToCashOutTransaction(Cursor cursor) {
		CashOutTransaction transaction = new CashOutTransaction();
		transaction.setTransactionId(cursor.getInt(cursor.getColumnIndex("transactionId")));
		transaction.setTxnAmount(Double.parseDouble(cursor.getString(cursor.getColumnIndex("cashoutAmount"))));
		int createdIdx = cursor.getColumnIndex("transactioncreateddate");
		transaction.setTransactionCreatedDate(new Date(cursor.getLong(createdIdx)));
		String fee = cursor.getString(cursor.getColumnIndex("cashoutFee"));
		// A null fee becomes 0.0. The fee is stored as text by updateCashOutTransaction.
		transaction.setFee(fee != null ? Double.parseDouble(fee) : 0.0);
		transaction.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
		transaction.setMsisdn(cursor.getString(cursor.getColumnIndex("dealerMsisdn")));
		transaction.setPin(cursor.getString(cursor.getColumnIndex("dealerPin")));
		transaction.setTitle(cursor.getString(cursor.getColumnIndex("dealerTitle")));
		transaction.setFirstName(cursor.getString(cursor.getColumnIndex("dealerName")));
		transaction.setMiddleName(cursor.getString(cursor.getColumnIndex("dealerMiddlename")));
		transaction.setSurname(cursor.getString(cursor.getColumnIndex("dealerSurname")));
		transaction.setStatus(SubmissionStatus.fromLabel(cursor.getString(cursor.getColumnIndex("transactionStatus"))));
		transaction.setTransactionDescription(cursor.getString(cursor.getColumnIndex("responseDescription")));
		transaction.setTransactionResponseCode(cursor.getInt(cursor.getColumnIndex("responseCode")));
		transaction.setTransactionRefNo(cursor.getInt(cursor.getColumnIndex("cashoutRefNo")));
		int responseDateIdx = cursor.getColumnIndex("transactionresponsedate");
		// 0 is what updateCashOutTransaction stores when there was no status date, so a 0 here
		// leaves the status date unset.
		if (cursor.getLong(responseDateIdx) != 0L) {
			transaction.setTransactionStatusDate(new Date(cursor.getLong(responseDateIdx)));
		}
		transaction.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dob")));
		transaction.setGender(cursor.getString(cursor.getColumnIndex("genderCode")));
		transaction.setIdNumber(cursor.getString(cursor.getColumnIndex("idNumber")));
		int idTypeIdx = cursor.getColumnIndex("idTypeId");
		// An idTypeId of 0 or null leaves the transaction's id type unset.
		if (cursor.getInt(idTypeIdx) != 0) {
			transaction.setIdType(cursor.getInt(idTypeIdx));
		}
		transaction.setPassportCountryCode(cursor.getString(cursor.getColumnIndex("passportCountryCode")));
		int providerIdx = cursor.getColumnIndex("providerId");
		// A null providerId defaults to 1 here, while cursorToMoneySendTransaction defaults it to
		// 0.
		transaction.setProviderId(cursor.getString(providerIdx) == null ? 1 : cursor.getInt(providerIdx));
		return transaction;
	}

	/**
	 * Null-tolerant mapping of a cashout_transactions row. Nulls become -1 for ids and codes, ""
	 * for text, 0.0 for amounts, false for flags and "Unknown" for status.
	 */
	public static MoneySendTransaction cursorToMoneySendTransaction(Cursor cursor) {
		MoneySendTransaction transaction = new MoneySendTransaction();
		int idIdx = cursor.getColumnIndex("transactionId");
		// Each column is tested through getString first, because getInt alone cannot tell a null
		// from 0.
		transaction.setTransactionId(cursor.getString(idIdx) == null ? -1 : cursor.getInt(idIdx));
		int amountIdx = cursor.getColumnIndex("cashoutAmount");
		transaction.setTxnAmount(cursor.getString(amountIdx) == null ? 0.0 : cursor.getDouble(amountIdx));
		int createdIdx = cursor.getColumnIndex("transactioncreateddate");
		long createdAt;
		// A missing created date becomes the epoch, 0. That same value is the fallback for the
		// status date below.
		if (cursor.getString(createdIdx) == null) {
			createdAt = 0L;
		} else {
			createdAt = cursor.getLong(createdIdx);
		}
		transaction.setTransactionCreatedDate(new Date(createdAt));
		int feeIdx = cursor.getColumnIndex("cashoutFee");
		transaction.setFee(cursor.getString(feeIdx) != null ? cursor.getDouble(feeIdx) : 0.0);
		int channelIdx = cursor.getColumnIndex("channelId");
		transaction.setChannelId(cursor.getString(channelIdx) == null ? -1 : cursor.getInt(channelIdx));
		int msisdnIdx = cursor.getColumnIndex("dealerMsisdn");
		transaction.setMsisdn(cursor.getString(msisdnIdx) == null ? "" : cursor.getString(msisdnIdx));
		int pinIdx = cursor.getColumnIndex("dealerPin");
		transaction.setPin(cursor.getString(pinIdx) == null ? "" : cursor.getString(pinIdx));
		int titleIdx = cursor.getColumnIndex("dealerTitle");
		transaction.setTitle(cursor.getString(titleIdx) == null ? "" : cursor.getString(titleIdx));
		int nameIdx = cursor.getColumnIndex("dealerName");
		transaction.setFirstName(cursor.getString(nameIdx) == null ? "" : cursor.getString(nameIdx));
		int middleNameIdx = cursor.getColumnIndex("dealerMiddlename");
		transaction.setMiddleName(cursor.getString(middleNameIdx) == null ? "" : cursor.getString(middleNameIdx));
		int surnameIdx = cursor.getColumnIndex("dealerSurname");
		transaction.setSurname(cursor.getString(surnameIdx) == null ? "" : cursor.getString(surnameIdx));
		int statusIdx = cursor.getColumnIndex("transactionStatus");
		transaction.setStatus(SubmissionStatus.fromLabel(cursor.getString(statusIdx) == null ? "Unknown"
				: cursor.getString(statusIdx)));
		int descriptionIdx = cursor.getColumnIndex("responseDescription");
		transaction.setTransactionDescription(cursor.getString(descriptionIdx) == null ? ""
				: cursor.getString(descriptionIdx));
		int responseCodeIdx = cursor.getColumnIndex("responseCode");
		transaction.setTransactionResponseCode(cursor.getString(responseCodeIdx) == null ? -1
				: cursor.getInt(responseCodeIdx));
		int refNoIdx = cursor.getColumnIndex("cashoutRefNo");
		transaction.setTransactionRefNo(cursor.getString(refNoIdx) == null ? -1 : cursor.getInt(refNoIdx));
		// falls back to the created date when no response date is stored
		int responseDateIdx = cursor.getColumnIndex("transactionresponsedate");
		// An empty string and "0" count as missing, as well as null.
		long responseDate = cursor.getString(responseDateIdx) != null && !cursor.getString(responseDateIdx).equals("")
				&& !cursor.getString(responseDateIdx).equals("0") ? cursor.getLong(responseDateIdx) : createdAt;
		transaction.setTransactionStatusDate(new Date(responseDate));
		int dobIdx = cursor.getColumnIndex("dob");
		transaction.setDateOfBirth(cursor.getString(dobIdx) == null ? "" : cursor.getString(dobIdx));
		int genderIdx = cursor.getColumnIndex("genderCode");
		transaction.setGender(cursor.getString(genderIdx) == null ? "" : cursor.getString(genderIdx));
		int idNumberIdx = cursor.getColumnIndex("idNumber");
		transaction.setIdNumber(cursor.getString(idNumberIdx) == null ? "" : cursor.getString(idNumberIdx));
		int idTypeIdx = cursor.getColumnIndex("idTypeId");
		transaction.setIdType(cursor.getString(idTypeIdx) != null ? cursor.getInt(idTypeIdx) : -1);
		int countryCodeIdx = cursor.getColumnIndex("passportCountryCode");
		transaction.setPassportCountryCode(cursor.getString(countryCodeIdx) == null ? ""
				: cursor.getString(countryCodeIdx));
		int lottoIdx = cursor.getColumnIndex("is_lotto");
		// Any stored value other than "0" is true, so "1", "2" or "true" all set the flag.
		transaction.setLotto(!(cursor.getString(lottoIdx) == null ? "0" : cursor.getString(lottoIdx))
				.equals("0"));
		int lottoTsCsIdx = cursor.getColumnIndex("lotto_tscs_viewed");
		transaction.setLottoTsCsViewed(!(cursor.getString(lottoTsCsIdx) == null ? "0" : cursor.getString(lottoTsCsIdx))
				.equals("0"));
		int cashoutIdx = cursor.getColumnIndex("is_cashout");
		transaction.setCashout(!(cursor.getString(cashoutIdx) == null ? "0" : cursor.getString(cashoutIdx))
				.equals("0"));
		int providerIdx = cursor.getColumnIndex("providerId");
		transaction.setProviderId(cursor.getString(providerIdx) == null ? 0 : cursor.getInt(providerIdx));
		int expiryIdx = cursor.getColumnIndex("ped");
		// The passport expiry date is read from a column named ped. A null value becomes an empty
		// string.
		transaction.setPassportExpiryDate(cursor.getString(expiryIdx) != null ? cursor.getString(expiryIdx) : "");
		return transaction;
	}

	/**
	 * Maps a transactions row back into a Transaction. Status goes through
	 * SubmissionStatus.fromLabel, integer flags are true only when they equal 1, and nulls in ref,
	 * product_text and the key-change pins become empty strings.
	 */
	public static Transaction cursorToTransaction(Cursor cursor) {
		Transaction transaction = new Transaction();
		transaction.setTransactionId(cursor.getInt(cursor.getColumnIndex("_id")));
		transaction.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
		int createdIdx = cursor.getColumnIndex("transaction_at");
		transaction.setCreatedAt(new Date(cursor.getLong(createdIdx)));
		transaction.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
		transaction.setNetworkId(cursor.getInt(cursor.getColumnIndex("network")));
		transaction.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
		int refIdx = cursor.getColumnIndex("ref");
		transaction.setReference(cursor.getString(refIdx) == null ? "" : cursor.getString(refIdx));
		transaction.setSchedule(cursor.getInt(cursor.getColumnIndex("schedule")));
		transaction.setStatus(SubmissionStatus.fromLabel(cursor.getString(cursor.getColumnIndex("status"))));
		transaction.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		transaction.setOfferingId(cursor.getInt(cursor.getColumnIndex("offering")));
		transaction.setProductId(cursor.getInt(cursor.getColumnIndex("product")));
		// Flags are written as booleans by the insert methods and read back here as integers, so
		// only 1 counts as true.
		transaction.setPinned(cursor.getInt(cursor.getColumnIndex("is_pinned")) == 1);
		transaction.setSendMsisdn(cursor.getString(cursor.getColumnIndex("sms_msisdn")));
		transaction.setErrorMessage(cursor.getString(cursor.getColumnIndex("error_mess")));
		transaction.setNetwork(cursor.getString(cursor.getColumnIndex("network_text")));
		transaction.setOffering(cursor.getString(cursor.getColumnIndex("offering_text")));
		int productTextIdx = cursor.getColumnIndex("product_text");
		transaction.setProduct(cursor.getString(productTextIdx) == null ? "" : cursor.getString(productTextIdx));
		transaction.setPrintReceipt(cursor.getInt(cursor.getColumnIndex("is_print_receipt")) == 1);
		transaction.setBulkVoucher(cursor.getInt(cursor.getColumnIndex("is_bulk_voucher")) == 1);
		transaction.setTransferRequest(cursor.getInt(cursor.getColumnIndex("is_transfer_request")) == 1);
		transaction.setPreviousId(cursor.getInt(cursor.getColumnIndex("previous_id")));
		transaction.setSendSms(cursor.getInt(cursor.getColumnIndex("sendsms")) == 1);
		transaction.setNoOfPendingChecks(cursor.getInt(cursor.getColumnIndex("pending_check")));
		// cost is read as a float, even though updateTransaction writes it as a Double.
		transaction.setCost(cursor.getFloat(cursor.getColumnIndex("cost")));
		String voucherPin = cursor.getString(cursor.getColumnIndex("electricity_pin"));
		// A null electricity_pin leaves the Transaction's initial pin in place. updateTransaction
		// compares that pin against the literal "voucherPin" before it writes electricity fields.
		if (voucherPin != null) {
			transaction.setVoucherPin(voucherPin);
		}
		transaction.setVoucherReceipt(cursor.getString(cursor.getColumnIndex("electricity_receipt")));
		int kcPin1Idx = cursor.getColumnIndex("electricity_kcpin1");
		transaction.setElectricityKCPin1(cursor.getString(kcPin1Idx) == null ? "" : cursor.getString(kcPin1Idx));
		int kcPin2Idx = cursor.getColumnIndex("electricity_kcpin2");
		transaction.setElectricityKCPin2(cursor.getString(kcPin2Idx) == null ? "" : cursor.getString(kcPin2Idx));
		int freePinIdx = cursor.getColumnIndex("electricity_freepin");
		transaction.setElectricityFreePin(cursor.getString(freePinIdx) != null ? cursor.getString(freePinIdx) : "");
		return transaction;
	}

}
