/*
 * Handles choices in several filter and confirmation dialogs, casting the shared BaseActivity to
 * the screen type each mode belongs to. Mode 0 sets the search column on the cash-out transaction
 * list, mode 2 does the same on the general transaction list, mode 1 stores a direct recharge
 * request and starts its background task, and any other mode reloads the voucher store. In both
 * search modes, choice 0 shows a text field for reference numbers, other choices show a spinner or
 * reset to "All", and the keyboard is hidden for every choice except 0.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.ScreenSpinnerListener;

import renvivo.jobs.AsyncActionTask;
import app.model.SubmissionStatus;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;

public final class SearchFilterDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity activity;

    public SearchFilterDialogListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:{
                // The cast throws ClassCastException if this mode is attached to a different
                // activity, so each mode must be paired with the activity type named in its case.
                CashoutTransactionsActivity a = (CashoutTransactionsActivity) activity;
                switch(which) {
                    case 0:{
                        a.defaultSearchColumn = "cashoutRefNo";
                        a.refNumberLabel = "Reference Number";
                        a.searchField = ((EditText) a.actionBar.getCustomView().findViewById(R.id.etSearch));
                        a.searchField.setText("");
                        a.searchField.setHint(a.refNumberLabel);
                        a.searchField.setRawInputType(InputType.TYPE_CLASS_PHONE);
                        a.searchField.setEnabled(true);
                        a.searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                        a.searchField.setVisibility(View.VISIBLE);
                        a.searchMenuItem.setIcon(a.findIcon);
                        break;
                }
                case 1:{
                    a.defaultSearchColumn = "transactionStatus";
                    a.refNumberLabel = "Transaction Status";
                    // The spinner lists SubmissionStatus.sortedLabels(), and its selection goes to
                    // a ScreenSpinnerListener with mode 3.
                    ArrayAdapter<String> sa = new ArrayAdapter<>(a, R.layout.spinner_custom_text_view, SubmissionStatus.sortedLabels());
                    a.searchTypeSpinner = (Spinner)a.actionBar.getCustomView().findViewById(R.id.spinnerSearch);
                    a.searchTypeSpinner.setAdapter(sa);
                    a.searchTypeSpinner.setEnabled(true);
                    a.searchTypeSpinner.setOnItemSelectedListener(new ScreenSpinnerListener(a, 3));
                    a.searchField = ((EditText) a.actionBar.getCustomView().findViewById(R.id.etSearch));
                    // Only one search control is shown for this choice: the text field is hidden
                    // while the status spinner is made visible.
                    a.searchField.setVisibility(View.GONE);
                    a.searchTypeSpinner.setVisibility(View.VISIBLE);
                    break;
                }
                default:{
                    // Both defaultSearchColumn and searchColumn are set to "All" before
                    // loadTransactions, and setupSearchBar then runs with the "All" label.
                    a.defaultSearchColumn = "All";
                    a.searchColumn = "All";
                    a.loadTransactions();
                    a.refNumberLabel = "All";
                    a.setupSearchBar();
                    break;
                }
            }
            // Choice 0 leaves the keyboard up for typing a reference number; every other choice
            // reads the etSearch view again from the action bar and hides the keyboard from it.
            if (which != 0) {
                a.searchField = ((EditText) a.actionBar.getCustomView().findViewById(R.id.etSearch));
                a.hideKeyboardFrom(a.searchField);
            }
            dialog.dismiss();
            break;
            }
            case 1:{
                dialog.cancel();
                DirectRechargeActivity a = (DirectRechargeActivity) activity;
                // The returned id decides the outcome: a non-zero id locks every input and the
                // button, then starts AsyncActionTask with action 3, while zero leaves the form
                // editable and starts nothing.
                a.transactionId = a.app.getSecondaryApi().insertRechargeRequest(a.rechargeRequest);
                if (a.transactionId != 0) {
                    a.rechargeButton.setEnabled(false);
                    a.recipientInput.setEnabled(false);
                    a.amountInput.setEnabled(false);
                    a.meterNumberInput.setEnabled(false);
                    a.networkSpinner.setEnabled(false);
                    a.rechargeTypeSpinner.setEnabled(false);
                    a.lteCoverageCheckBox.setEnabled(false);
                    a.contactsButton.setEnabled(false);
                    a.rechargeButton.setVisibility(View.GONE);
                    a.pinnedAmountSpinner.setEnabled(false);
                    // The inputs are disabled and the button hidden before the task starts, so
                    // this path cannot be triggered again from the form while the stored request
                    // is sent.
                    new AsyncActionTask(a, 3).execute(new Void[0]);
                    break;
                }
            break;
            }
            case 2:{
                TransactionsActivity a = (TransactionsActivity) activity;
                switch(which) {
                    // Although default is listed first, Java matches the numbered cases first, so
                    // only indexes outside 0 to 3 reach this reset to "All".
                    default:
                        a.searchColumn = "All";
                        a.searchFilter = "All";
                        a.loadTransactions();
                        a.searchLabel = "All";
                        a.setupSearchBar();
                        break;
                    case 0:{
                        a.searchColumn = "ref";
                        a.searchLabel = "Reference Number";
                        a.searchEditText = ((EditText) a.actionBar.getCustomView().findViewById(R.id.etSearch));
                        a.searchEditText.setText("");
                        a.searchEditText.setHint(a.searchLabel);
                        a.searchEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                        a.searchEditText.setEnabled(true);
                        a.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                        a.searchEditText.setVisibility(View.VISIBLE);
                        a.searchMenuItem.setIcon(a.findIcon);
                        break;
                    }
                    case 2:{
                        a.searchColumn = "product_text";
                        a.searchLabel = "Product Name";
                        // The product, network and status choices set only the column and label
                        // here and leave building the spinner to setupSearchSpinner.
                        TransactionsActivity.setupSearchSpinner(a);
                        break;
                    }
                    case 1:{
                        a.searchColumn = "network_text";
                        a.searchLabel = "Network Name";
                        TransactionsActivity.setupSearchSpinner(a);
                        break;
                    }
                    case 3:{
                        a.searchColumn = "status";
                        a.searchLabel = "Transaction Status";
                        TransactionsActivity.setupSearchSpinner(a);
                        break;
                    }
            }
            if (which != 0) {
                a.searchEditText = ((EditText) a.actionBar.getCustomView().findViewById(R.id.etSearch));
                a.hideKeyboardFrom(a.searchEditText);
            }
            dialog.dismiss();
            break;
            }
            default: {
                dialog.cancel();
                VoucherStoreActivity a = (VoucherStoreActivity) activity;
                // Any mode other than 0, 1 and 2 treats the activity as VoucherStoreActivity and
                // reloads its vouchers.
                a.loadVouchers();
                break;
            }
        }
    }
}
