/*
 * Handles the confirm dialog on the transfer screen. Mode 0 stores the static rechargeRequest
 * through the secondary API and keeps the returned value in transferTime. Any other mode reuses
 * the transferTime already stored. In both modes, a non-zero transferTime starts
 * TransactionUpdaterService and an AsyncActionTask in mode 5.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import renvivo.jobs.AsyncActionTask;
import za.co.rallator.renvivo.activity.TransferActivity;
import za.co.rallator.renvivo.service.TransactionUpdaterService;

public final class TransferDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final TransferActivity activity;

    public TransferDialogClickListener(TransferActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // The dialog is cancelled before the insert and before anything is started.
                dialog.cancel();
                TransferActivity a = activity;
                TransferActivity.transferTime = a.app7.getSecondaryApi().insertRechargeRequest(TransferActivity.rechargeRequest);
                // A zero result starts neither the service nor the task.
                if (TransferActivity.transferTime != 0) {
                    Context ctx = a.getApplicationContext();
                    Intent svc = new Intent(ctx, TransactionUpdaterService.class);
                    a.startService(svc);
                    new AsyncActionTask(a, 5).execute(new Void[0]);
                }
                break;
            }
            default: {
                dialog.cancel();
                // Depends only on the static value left by an earlier insert.
                if (TransferActivity.transferTime != 0) {
                    TransferActivity a2 = activity;
                    Context ctx2 = a2.getApplicationContext();
                    Intent svc2 = new Intent(ctx2, TransactionUpdaterService.class);
                    a2.startService(svc2);
                    // Mode 5 is the same follow-up task that mode 0 starts.
                    new AsyncActionTask(a2, 5).execute(new Void[0]);
                }
                break;
            }
        }
    }
}
