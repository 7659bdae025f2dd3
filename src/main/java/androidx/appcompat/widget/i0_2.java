package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * The screens' list row click listeners, one case per id.
 */
public final class i0_2 implements AdapterView.OnItemClickListener {
    public final int id;
    public final Object host;

    public i0_2(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        switch (id) {
            case 3: {
                // CashoutTransactionsActivity row: opens that cash-out.
                za.co.rallator.renvivo.activity.CashoutTransactionsActivity a = (za.co.rallator.renvivo.activity.CashoutTransactionsActivity) host;
                java.util.Map row = (java.util.Map) parent.getItemAtPosition(position);
                android.content.Intent intent = new android.content.Intent(a, za.co.rallator.renvivo.activity.CashoutIndividualTransactionActivity.class);
                intent.putExtra("Transaction", ((Number) row.get("transactionId")).longValue());
                intent.putExtra("CASHOUTTYPE", ((Number) row.get("cashoutType")).intValue());
                a.startActivity(intent);
                break;
            }
            case 5: {
                // TransactionsActivity row: opens that transaction.
                za.co.rallator.renvivo.activity.TransactionsActivity a = (za.co.rallator.renvivo.activity.TransactionsActivity) host;
                java.util.Map row = (java.util.Map) a.displayTransactions.get(position);
                android.content.Intent intent = new android.content.Intent(a, za.co.rallator.renvivo.activity.IndividualTransactionActivity.class);
                intent.putExtra("Transaction", ((Long) row.get("_id")).longValue());
                a.startActivity(intent);
                break;
            }
            case 6: {
                // VoucherStoreActivity row: asks how many vouchers of that type to print (on the
                // printer or on screen) or to send by SMS; printing reloads the store's counts.
                final za.co.rallator.renvivo.activity.VoucherStoreActivity a = (za.co.rallator.renvivo.activity.VoucherStoreActivity) host;
                final java.util.Map row = (java.util.Map) a.receipts.get(position);
                final String description = (String) row.get("description");
                final android.widget.EditText quantity = new android.widget.EditText(a);
                quantity.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                quantity.setText("1");
                new android.app.AlertDialog.Builder(a)
                        .setTitle((String) row.get("vouchers"))
                        .setMessage("Number of vouchers")
                        .setView(quantity)
                        .setPositiveButton("Print", (dialog, which) -> printFromStore(a, description, quantity, true))
                        .setNeutralButton("To Screen", (dialog, which) -> printFromStore(a, description, quantity, false))
                        .setNegativeButton("SMS", (dialog, which) -> {
                            android.content.Intent intent = new android.content.Intent(a, za.co.rallator.renvivo.activity.VoucherSMSActivity.class);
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
    public static int quantityOf(android.widget.EditText quantity) {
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
    public static void printFromStore(za.co.rallator.renvivo.activity.VoucherStoreActivity a, String description,
                                      android.widget.EditText quantity, boolean usePrinter) {
        int printed = a.printVouchers(description, quantityOf(quantity), usePrinter);
        android.widget.Toast.makeText(a, printed + " voucher(s) printed", android.widget.Toast.LENGTH_SHORT).show();
        a.loadVouchers();
    }
}
