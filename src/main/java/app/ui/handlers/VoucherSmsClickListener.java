/*
 * Handles the two buttons of the voucher SMS screen. Mode 0 opens SelectContactActivity for a
 * result and retitles the action bar. Any other mode validates the entered number, asks the
 * database for noVouchersToSms unprinted vouchers of voucherType, and texts each pin to that
 * number. Each voucher whose send does not throw is marked printed, and the dashboard opens if any
 * were sent. Outcomes pass through the static BaseActivity.detailText and unusedFlag.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.HashSet;

import formatting.ReceiptFormatter;
import app.util.PhoneNumberFormatter;
import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.SelectContactActivity;
import za.co.rallator.renvivo.activity.VoucherSMSActivity;
import za.co.rallator.renvivo.dto.Voucher;

public final class VoucherSmsClickListener implements View.OnClickListener {

    public final int mode;
    public final VoucherSMSActivity activity;

    public VoucherSmsClickListener(VoucherSMSActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                VoucherSMSActivity a = activity;
                Context ctx = a.getApplicationContext();
                Intent i = new Intent(ctx, SelectContactActivity.class);
                // Request code 0 identifies the contact pick when the result returns to the
                // activity.
                a.startActivityForResult(i, 0);
                a.setActionBarTitle(a.getString(R.string.select_contact));
                break;
            }
            default: {
                VoucherSMSActivity a2 = activity;
                a2.recipientText = a2.recipientField.getText().toString();
                // An invalid number shows a message and stops before any voucher is read or sent.
                if (!PhoneNumberFormatter.isValidPhoneNumber(a2.recipientText)) {
                    PhoneNumberFormatter.showInvalidNumber(a2.recipientText, a2.activity);
                    break;
                }
                int totalVoucherCount = a2.noVouchersToSms;
                String type = a2.voucherType;
                String numberTo = a2.recipientText;
                HashSet<Voucher> vouchers = a2.database.getUnprintedVouchersByDescription(totalVoucherCount, type);
                // Logs the length of the type string and the requested count.
                Log.d("VoucherPrintActivity", "vouchers " + type.length() + " " + totalVoucherCount);
                int remainingCount = 0;
                for (Voucher v2 : vouchers) {
                    String text = ReceiptFormatter.join("Your voucher pin is: ", v2.getVoucherPin(), ". Thank you for using Renvivo.");
                    try {
                        // Each pin goes in its own SMS with no sent or delivery intents, so only
                        // an exception thrown by this call counts as a failure.
                        SmsManager.getDefault().sendTextMessage(numberTo, null, text, null, null);
                        BaseActivity.unusedFlag = true;
                        BaseActivity.detailText = "SMS Sent!";
                    } catch (Exception ex) {
                        BaseActivity.unusedFlag = false;
                        BaseActivity.detailText = "SMS failed!";
                        ExceptionLogger.logException(ex, BaseActivity.TAG);
                    }
                    // unusedFlag carries the send result out of the try block and is reset after
                    // marking, so each voucher starts from false.
                    if (BaseActivity.unusedFlag) {
                        // Counts vouchers sent; each one is marked printed by its request id.
                        remainingCount++;
                        a2.database.markVoucherPrinted(0, v2.getVoucherRequestId());
                        BaseActivity.unusedFlag = false;
                    }
                }
                // Each send overwrites detailText, so only the last voucher's outcome is shown.
                String statusMessage = BaseActivity.detailText;
                // The dashboard opens if at least one SMS went out, even when later sends failed.
                if (remainingCount > 0) {
                    Context ctx2 = a2.getApplicationContext();
                    Intent i2 = new Intent(ctx2, DashboardActivity.class);
                    a2.startActivity(i2);
                }
                // The toast shows the last status, and detailText is then cleared for the next
                // click.
                if (statusMessage != "") {
                    Toast.makeText(a2.activity, statusMessage, Toast.LENGTH_SHORT).show();
                    BaseActivity.detailText = "";
                }
                break;
            }
        }
    }
}
