/*
 * Routes a list row tap to a screen chosen by the id given at construction, with host cast to the
 * activity that case belongs to. Cash-out rows read their row map from the adapter, transaction
 * rows read it from the host's displayTransactions at the same position, and voucher store rows
 * open a dialog whose three buttons print, show or send that voucher type. Any other id does
 * nothing.
 */
package androidx.appcompat.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

import za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.activity.VoucherSMSActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;

/**
 * The screens' list row click listeners, one case per id.
 */
public final class ListRowClickListener implements AdapterView.OnItemClickListener {
    /**
     * Selects the case: 3 cash-out transactions, 5 transactions, 6 voucher store.
     */
    public final int id;
    /**
     * Must be the activity type cast to in the case matching id.
     */
    public final Object host;

    public ListRowClickListener(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        switch (id) {
            case 3: {
                // CashoutTransactionsActivity row: opens that cash-out.
                CashoutTransactionsActivity a = (CashoutTransactionsActivity) host;
                // The adapter item must be a Map with numeric "transactionId" and "cashoutType"
                // values.
                Map row = (Map) parent.getItemAtPosition(position);
                Intent intent = new Intent(a, CashoutIndividualTransactionActivity.class);
                // Reading through Number accepts either an Integer or a Long in the row.
                intent.putExtra("Transaction", ((Number) row.get("transactionId")).longValue());
                intent.putExtra("CASHOUTTYPE", ((Number) row.get("cashoutType")).intValue());
                a.startActivity(intent);
                break;
            }
            case 5: {
                // TransactionsActivity row: opens that transaction.
                TransactionsActivity a = (TransactionsActivity) host;
                // The row comes from the activity's list rather than the adapter, so position must
                // index displayTransactions as the adapter does, and "_id" must hold a Long.
                Map row = (Map) a.displayTransactions.get(position);
                Intent intent = new Intent(a, IndividualTransactionActivity.class);
                intent.putExtra("Transaction", ((Long) row.get("_id")).longValue());
                a.startActivity(intent);
                break;
            }
            case 6: {
                // VoucherStoreActivity row: asks how many vouchers of that type to print (on the
                // printer or on screen) or to send by SMS; printing reloads the store's counts.
                final VoucherStoreActivity a = (VoucherStoreActivity) host;
                final Map row = (Map) a.receipts.get(position);
                final String description = (String) row.get("description");
                // A new numeric field per tap, starting at 1; it and the row values are final so
                // the button lambdas can read them.
                final EditText quantity = new EditText(a);
                quantity.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                quantity.setText("1");
                new AlertDialog.Builder(a)
                        .setTitle((String) row.get("vouchers"))
                        .setMessage("Number of vouchers")
                        .setView(quantity)
                        .setPositiveButton("Print", (dialog, which) -> printFromStore(a, description, quantity, true))
                        .setNeutralButton("To Screen", (dialog, which) -> printFromStore(a, description, quantity, false))
                        .setNegativeButton("SMS", (dialog, which) -> {
                            Intent intent = new Intent(a, VoucherSMSActivity.class);
                            // The quantity is read when the button is pressed, not when the dialog
                            // opened.
                            intent.putExtra("NoVouchersToSms", quantityOf(quantity));
                            intent.putExtra("VoucherType", description);
                            a.startActivity(intent);
                        })
                        .show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The quantity typed in the store dialog; text that is not a number counts as 0.
     */
    public static int quantityOf(EditText quantity) {
        try {
            return Integer.parseInt(quantity.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Prints (or shows) up to the typed number of the store's vouchers of that type, then reloads
     * the store.
     */
    public static void printFromStore(VoucherStoreActivity a, String description,
                                      EditText quantity, boolean usePrinter) {
        // The toast reports the count printVouchers returns, e.g. "2 voucher(s) printed";
        // loadVouchers then refreshes the store's counts.
        int printed = a.printVouchers(description, quantityOf(quantity), usePrinter);
        Toast.makeText(a, printed + " voucher(s) printed", Toast.LENGTH_SHORT).show();
        a.loadVouchers();
    }
}
