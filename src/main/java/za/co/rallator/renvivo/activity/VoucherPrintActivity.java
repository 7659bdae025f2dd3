/*
 * Prints vouchers through a Bluetooth printer, or shows the receipt text in a dialog when no
 * printer is used, and marks each one printed in the repository. printVouchers fetches vouchers
 * from getUnprintedVouchersByDescription and passes each to printVoucher. printVoucher builds the
 * text with buildReceiptText and marks a voucher only when sending or showing it succeeded.
 * Receipt templates carry $date, $deviceName, $vatNo and PIN placeholders that buildReceiptText
 * fills.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.ScreenClickListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import app.util.DismissClickListener;

import app.data.RenvivoRepository;

import app.worker.BluetoothPrinter;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.dto.Voucher;

public class VoucherPrintActivity extends BaseActivity {

	public RenvivoRepository database;
	public BluetoothPrinter printer;
	public final String[] tableNames = new String[] { "vouchers" };
	public final int[] viewIds = new int[] { R.id.spnTextView };
	public final ArrayList receipts = new ArrayList();
	/**
	 * Static counters reset by every onCreate, so they are shared across instances.
	 */
	public static int receiptCount, attemptCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.enableEdgeToEdge();

		database = this.app.getDefaultApi();
		this.printer = BluetoothPrinter.getInstance();
		VoucherPrintActivity.receiptCount = 0;
		VoucherPrintActivity.attemptCount = 0;
	}

	/**
	 * A reprint starts from the stored receipt, drops two sections, adds a REPRINT header with the
	 * attempt number and dates it with the sale time. A first print dates it now, puts the voucher
	 * pin in place of PIN and appends two blank lines. Both then fill the device name (default
	 * Rallator) and the VAT number (default empty).
	 */
	public final String buildReceiptText(Voucher voucher, boolean reprint)
	{
		String voucherPin = voucher.getVoucherPin();
		String receipt;
		String deviceName = this.app.preferences.getString("deviceName", "Rallator");
		String vatNo = "";
		try {
			vatNo = this.app.preferences.getString("vatNo", "");
		} catch (Exception ex) {
		}

		if (reprint) {
			// A reprint count of 0 is raised to 1; any other count is kept as it is, not
			// incremented.
			int reprintAttemptCount = voucher.getReprintAttempts();
			if (reprintAttemptCount == 0) {
				reprintAttemptCount++;
				voucher.setReprintAttempts(reprintAttemptCount);
			}

			receipt = voucher.getReceipt();

			// line breaks bounding the receipt sections left out of a reprint
			int firstCutPos = 0;
			int secondCutPos = 0;
			int thirdCutPos = 0;
			int fourthCutPos = 0;
			// Records the offsets of the 9th, 10th, 13th and 16th line breaks, counting lines from
			// 1 by the break that ends them.
			int index = receipt.indexOf("\n");
			int lineNo = 0;
			while (index >= 0) {
				lineNo++;
				switch (lineNo) {
					case 9:
						thirdCutPos = index;
						break;
					case 10:
						fourthCutPos = index;
						break;
					case 13:
						firstCutPos = index;
						break;
					case 16:
						secondCutPos = index;
						break;
				}
				System.out.println(index);
				index++;
				index = receipt.indexOf("\n", index);
			}

			String cutPortion = receipt.substring(firstCutPos,
					secondCutPos);
			receipt = receipt.replace(cutPortion.toString(), "");
			cutPortion = receipt.substring(thirdCutPos,
					fourthCutPos);
			receipt = receipt.replace(cutPortion.toString(), "");

			long createdAt = voucher.getSoldAt();
			int attempts = voucher.getReprintAttempts();

			Date dateAfterFormat = new Date(createdAt);
			DateFormat df3 = DateFormat.getDateTimeInstance();
			receipt = "**********REPRINT*********\nReprint number: "
					+ attempts + "\n\n"
					+ receipt.replace("$date", df3
					.format(dateAfterFormat));
		}
		else {
			Date dateAfterFormat = new Date(System.currentTimeMillis());
			DateFormat df3 = DateFormat.getDateTimeInstance();
			receipt = voucher.getReceipt();
			receipt = receipt.replace("$date", df3
					.format(dateAfterFormat));
			receipt = receipt.replace("PIN", voucher.getVoucherPin().toString())
					+ "\n\n";
		}

		receipt = receipt.replace("$deviceName", deviceName);
		receipt = receipt.replace("$vatNo", vatNo);

		return receipt;
	}

	public final boolean printVoucher(Voucher voucher, boolean usePrinter, boolean reprint)
	{
		// When the printer is requested but cannot connect, nothing is sent or shown, printed
		// stays false and the voucher is not marked.
		boolean printed = false;

		if(usePrinter)
			printed = printer.connectPrinter();

		String receipt = buildReceiptText(voucher, reprint);

		if(usePrinter && printed) {
			printer.sendString(receipt);
			printed = true;
		}
		else if(!usePrinter){
			Log.d("VoucherPrintActivity", "Printing message to screen");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			EditText inputObj = new EditText(this);
			inputObj.setText(receipt);
			inputObj.setOnClickListener(new ScreenClickListener(this, 8));
			builder.setView(inputObj);
			builder.setNeutralButton("Ok",
					new DismissClickListener(11));
			builder.show();
			printed = true;
		}
		if(printed) {
			// The flag passed is 1 for a reprint and 0 for a first print.
			database.markVoucherPrinted(reprint ? 1 : 0, voucher.getVoucherRequestId());
		}

		return printed;
	}

	/**
	 * Each voucher is printed as a first print, and only successes are counted, so the result can
	 * be less than the number fetched.
	 */
	public final int printVouchers(String description, int quantity, boolean usePrinter)
	{
		int printed = 0;
		HashSet<Voucher> vouchers = database.getUnprintedVouchersByDescription(quantity, description);
		Iterator<Voucher> voucherIterator;
		Voucher voucher;
		Log.d("VoucherPrintActivity", "vouchers " + description.length() + " " + quantity);

		voucherIterator = vouchers.iterator();
		while(voucherIterator.hasNext()) {
			voucher = (Voucher)voucherIterator.next();
			if(printVoucher(voucher, usePrinter, false))
				printed++;
		}

		return printed;
	}
}
