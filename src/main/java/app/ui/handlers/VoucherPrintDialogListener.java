/*
 * Handles dialog buttons on voucher printing screens, with first and second holding arguments
 * whose meaning depends on mode. Mode 0 prints the voucher in first and toasts the outcome using
 * second as the context. Mode 1 shows the voucher on screen and toasts only on failure. Any other
 * mode assumes a QuickPrintActivity, copies the text of two EditText fields into it and starts
 * AsyncActionTask mode 4.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import renvivo.jobs.AsyncActionTask;
import za.co.rallator.renvivo.activity.QuickPrintActivity;
import za.co.rallator.renvivo.activity.VoucherPrintActivity;
import za.co.rallator.renvivo.dto.Voucher;

public final class VoucherPrintDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final VoucherPrintActivity activity;
    /**
     * Typed as Object because its type depends on mode: a Voucher in modes 0 and 1, an EditText
     * otherwise. second is likewise a Context or an EditText.
     */
    public final Object first;
    public final Object second;

    public VoucherPrintDialogListener(VoucherPrintActivity activity, Object first, Object second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                Voucher voucher = (Voucher) first;
                String msg;
                // The true second argument sends the voucher to the printer, while mode 1 passes
                // false to show it on screen. A false return selects the Bluetooth message.
                if (activity.printVoucher(voucher, true, true)) {
                    msg = "Printing voucher..";
                } else {
                    msg = "Printer/Bluetooth Unavailable! Wait for the Bluetooth to connect before attempting to print.";
                }
                Context ctx = (Context) second;
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                Voucher voucher2 = (Voucher) first;
                if (!activity.printVoucher(voucher2, false, true)) {
                    Toast.makeText((Context) second, "Problem printing selected voucher to screen!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                QuickPrintActivity a = (QuickPrintActivity) activity;
                a.msisdn = ((EditText) first).getText().toString();
                a.amountOverride = ((EditText) second).getText().toString();
                new AsyncActionTask(a, 4).execute(new Void[0]);
                break;
            }
        }
    }
}
