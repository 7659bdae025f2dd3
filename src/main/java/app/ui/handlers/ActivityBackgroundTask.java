/*
 * Runs one of four jobs off the UI thread for a BaseActivity, chosen by the mode integer: a
 * printer session refresh, a balance refresh with or without a progress dialog, or an offerings
 * update. onPreExecute opens a ProgressDialog for every mode except 2, and clears the static
 * BaseActivity.infoText for every mode except 0. doInBackground waits half a second and then runs
 * the job. onPostExecute dismisses the dialog and reports the outcome. The background job and the
 * UI step share only static and application state: infoText, app.balance and
 * BaseActivity.balanceLoaded.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import api.AccountBalanceClient;
import api.FieldAgentClient;
import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.dto.Balance;
import za.co.rallator.renvivo.service.RicaUpdateListsService;
import za.co.rallator.renvivo.service.UpdaterService;

// Modes: 0 connects the printer, 1 refreshes the balance with a dialog,
// 2 refreshes the balance silently, any other value updates the offerings.
public final class ActivityBackgroundTask extends AsyncTask {

    /**
     * Set once at construction. onPreExecute, doInBackground and onPostExecute each switch on it,
     * so all three steps belong to the same job.
     */
    public final int mode;
    /**
     * Owns the dialogs, buttons and app object that every step reads and writes.
     */
    public final BaseActivity activity;

    public ActivityBackgroundTask(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Both branches differ only in the offline message wording. Every outcome is written to the
     * static infoText for onPostExecute to show. A failed fetch leaves app.balance unchanged.
     */
    public void refreshBalance() {
        // doInBackground calls this only for modes 1 and 2. Mode 1 takes the first case and mode 2
        // falls through to the default case.
        switch (mode) {
            case 1: {
                // The network is checked before any fetch, so an offline device gets the settings
                // hint and nothing is logged.
                if (activity.app.isNetworkAvailable()) {
                    try {
                        // The fetch is authenticated with the device id and the current session
                        // token from the application object.
                        Balance b = AccountBalanceClient.getInstance(activity.app)
                                .fetchBalance(activity.app.getUdid(), activity.app.getSessionToken());
                        // The assignment runs only after fetchBalance returns, so an exception
                        // skips it.
                        activity.app.balance = b;
                        BaseActivity.infoText = "Balanced Refreshed";
                    } catch (Exception ex) {
                        BaseActivity.infoText = "Balance not refreshed at this time. Please try again later.";
                        // Any exception type is caught here, including runtime ones, so a failed
                        // fetch does not propagate out of doInBackground.
                        ExceptionLogger.logException(ex, BaseActivity.TAG);
                    }
                } else {
                    BaseActivity.infoText = "Balance not refreshed at this time - Please check your mobile data or wifi settings and then retry.";
                }
                break;
            }
            default: {
                if (activity.app.isNetworkAvailable()) {
                    try {
                        Balance b2 = AccountBalanceClient.getInstance(activity.app)
                                .fetchBalance(activity.app.getUdid(), activity.app.getSessionToken());
                        activity.app.balance = b2;
                        BaseActivity.infoText = "Balanced Refreshed";
                    } catch (Exception ex2) {
                        BaseActivity.infoText = "Balance not refreshed at this time. Please try again later.";
                        ExceptionLogger.logException(ex2, BaseActivity.TAG);
                    }
                } else {
                    BaseActivity.infoText = "Balance not refreshed at this time. Please check your mobile data or wifi settings and then retry.";
                }
                break;
            }
        }
    }

    /**
     * Field agent sync failures are swallowed so the offerings update still runs. Only the
     * offerings step decides infoText.
     */
    public void updateOfferings() {
        // When offline, both steps are skipped and only the settings hint is set.
        if (activity.app.isNetworkAvailable()) {
            try {
                RicaUpdateListsService ricaService = new RicaUpdateListsService();
                RenvivoApplication a = activity.app;
                // The fetch and the save share one try block, so a save is attempted only when the
                // fetch returned.
                a.getDefaultApi().saveFieldMarketers(FieldAgentClient.getInstance(a).fetchFieldAgents());
            } catch (Exception ignored) {
            }
            try {
                UpdaterService updater = UpdaterService.getInstance();
                updater.updateOfferings(activity.app);
                // Set only after updateOfferings returns. onPostExecute matches this exact text,
                // ignoring case, to decide whether to rebuild the drawer menu.
                BaseActivity.infoText = "Offerings Updated";
            } catch (Exception ex) {
                BaseActivity.infoText = "Offerings could not be updated at this time. Please try again later.";
                ExceptionLogger.logException(ex, BaseActivity.TAG);
            }
        } else {
            BaseActivity.infoText = "Offerings could not be updated at this time - Please check your mobile data or wifi settings and then retry.";
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Every case casts params to Void[] and sleeps 500 ms before its job. An interrupt during
        // the sleep skips the job entirely and still returns null.
        switch (mode) {
            // Mode 0 only refreshes the activity's session state. onPostExecute then judges
            // printer success from BaseActivity.balanceLoaded.
            case 0: {
                Void[] args = (Void[]) params;
                try {
                    Thread.sleep(500L);
                    activity.refreshSessionState();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            case 1: {
                Void[] args = (Void[]) params;
                try {
                    Thread.sleep(500L);
                    refreshBalance();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            case 2: {
                Void[] args = (Void[]) params;
                try {
                    Thread.sleep(500L);
                    refreshBalance();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            // Any mode other than 0 to 2 runs the offerings update, for example the mode 3 used by
            // TaskStartClickListener.
            default: {
                Void[] args = (Void[]) params;
                try {
                    Thread.sleep(500L);
                    updateOfferings();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Runs on the UI thread after doInBackground, so infoText and app.balance written there
        // are read here.
        switch (mode) {
            case 0: {
                Void r = (Void) result;
                activity.progressDialog.dismiss();
                String toastMsg;
                Drawable drawable;
                // Success comes from the static balanceLoaded flag, not from result, because
                // doInBackground returns null in every case.
                if (BaseActivity.balanceLoaded) {
                    RenvivoApplication a = activity.app;
                    Resources resources = a.getResources();
                    drawable = resources.getDrawable(R.mipmap.connect_printer);
                    activity.btnConnectPrinter.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    a.unusedFlagX = true;
                    toastMsg = "Printer connected";
                    activity.showToast(toastMsg);
                    // The early return keeps the disconnected branch below from overwriting the
                    // icon, the flag and the toast.
                    return;
                }
                RenvivoApplication a2 = activity.app;
                Resources resources2 = a2.getResources();
                drawable = resources2.getDrawable(R.mipmap.printer_disconnected);
                activity.btnConnectPrinter.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                a2.unusedFlagX = false;
                toastMsg = "Could not connect to printer";
                activity.showToast(toastMsg);
                break;
            }
            case 1: {
                Void r2 = (Void) result;
                activity.loadingDialog.dismiss();
                // Formats to two decimals and then turns any comma into a dot, because
                // String.format uses the default locale's separator. For example, 12.5 gives
                // "Balance: R12.50" even where the locale produces "12,50". After a failed
                // refresh, the previously loaded balance is shown.
                String formatted = "Balance: R"
                        + String.format("%.2f", Double.valueOf(activity.app.balance.getBalance())).replace(",", ".");
                activity.btnBalance.setText(formatted);
                // Shows whichever message refreshBalance left in infoText.
                activity.createToast(BaseActivity.infoText);
                break;
            }
            // Mode 2 opened no dialog and shows no toast, so only the button text changes.
            case 2: {
                Void r3 = (Void) result;
                String formatted2 = "Balance: R"
                        + String.format("%.2f", Double.valueOf(activity.app.balance.getBalance())).replace(",", ".");
                activity.btnBalance.setText(formatted2);
                break;
            }
            default: {
                Void r4 = (Void) result;
                activity.loadingDialog.dismiss();
                // The menu rebuild and the provider row check run only after a successful update,
                // which is detected by the text updateOfferings wrote.
                if (BaseActivity.infoText.equalsIgnoreCase("Offerings Updated")) {
                    activity.buildDrawerMenu(BaseActivity.drawerGroups);
                    activity.app.ensureProviderRow();
                }
                activity.createToast(BaseActivity.infoText);
                break;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is up during the 500 ms wait.
        switch (mode) {
            case 0: {
                BaseActivity a = activity;
                // The dialog is non-cancelable and is stored as progressDialog, the field that
                // mode 0's onPostExecute dismisses.
                a.progressDialog = ProgressDialog.show(a.activity, "", "Connecting to printer", false, false);
                a.progressDialog.show();
                break;
            }
            case 1: {
                BaseActivity a2 = activity;
                a2.loadingDialog = ProgressDialog.show(a2.activity, "", "Refreshing balance...", false, false);
                a2.loadingDialog.show();
                // Cleared before the job so that a message left by an earlier task is not shown.
                BaseActivity.infoText = "";
                break;
            }
            case 2: {
                // Mode 2 opens no dialog, which matches its onPostExecute dismissing none.
                BaseActivity.infoText = "";
                break;
            }
            default: {
                BaseActivity a3 = activity;
                // Uses loadingDialog like mode 1, and the default branch of onPostExecute
                // dismisses it.
                a3.loadingDialog = ProgressDialog.show(a3.activity, "", "Updating Offerings", false, false);
                a3.loadingDialog.show();
                BaseActivity.infoText = "";
                break;
            }
        }
    }
}
