/*
 * Shows the vouchers of a confirmed purchase, passed in the launching intent under the confirmed
 * purchase extra, and delivers each voucher either to the printer or to an on-screen dialog.
 * onCreate starts a VoucherPurchaseTask with argument 1 when a cart arrived, and the print-all
 * button starts one with argument 0. processVouchers walks the cart, looks each voucher up by its
 * request id, and marks it printed. onResume registers a status receiver and rebuilds the cart
 * list, and onPause unregisters it, so the receiver is live only while the screen is in front.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ScreenClickListener;
import androidx.appcompat.app.StatusUpdateReceiver;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.data.RenvivoRepository;

import app.model.LoginState;

import app.ui.handlers.CartViewBinder;
import app.ui.handlers.DialogActionListener;
import app.ui.handlers.RowAdapter;
import app.ui.handlers.VoucherPurchaseTask;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.Voucher;

public class FinalVoucherPurchaseActivity extends VoucherPrintActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    public FinalVoucherPurchaseActivity thisActivity;
    public RenvivoRepository repository;
    /**
     * Static, so the cart outlives this instance; each entry must hold a Long under _id, which
     * both processVouchers and onItemClick cast.
     */
    public static ArrayList<HashMap<String, Object>> cartItems;
    /**
     * cartKeys and cartViewIds are parallel: the value under each key is bound to the view at the
     * same index.
     */
    public static final String[] cartKeys = {"name",
            "NetworkImage"};

    public static final int[] cartViewIds = {R.id.vTypeName,
            R.id.networkImage};

    public static boolean purchaseInProgress = false;
    public StatusUpdateReceiver statusReceiver;
    public boolean unusedFlag = false;
    public ProgressDialog progressDialog;
    public RenvivoRepository secondaryRepository;
    public ArrayList navItems;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();
        setContentView(R.layout.activity_final_voucher_purchase);

        thisActivity = this;
        setActionBarTitle(getString(R.string.navdrawer_voucherSalesBuyVouchers));

        app = (RenvivoApplication) getApplication();
        repository = app.getDefaultApi();
        //Set up navigation elements
        navItems = new ArrayList<>();
        if (app.usePrinter) {
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
        } else {
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
        }
        setupDrawer(navItems);
        secondaryRepository = app.getSecondaryApi();
        // This empty list is replaced by the intent extra; if the extra is absent, cartItems
        // becomes null and no purchase task starts.
        cartItems = new ArrayList<HashMap<String, Object>>();
        Button printButton = (Button) findViewById(R.id.printAll);
        printButton.setOnClickListener(this);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);


        Intent mIntent = getIntent();

        cartItems = (ArrayList<HashMap<String, Object>>) mIntent.getExtras().getSerializable("confirmed purchase");

        if (cartItems != null) {
            new VoucherPurchaseTask(this, 1).execute();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The counter is bumped for every key press, not only for back.
        app.incrementCounter();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back starts the voucher sales dashboard and still lets super handle the key.
            Intent myIntent = new Intent(this, VouchersalesDashboardActivity.class);
            startActivity(myIntent);
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void setupCartList() {
        RowAdapter vouchersTransactionList = new RowAdapter(this, this, cartItems,
                cartKeys, cartViewIds);

        vouchersTransactionList.setViewBinder(new CartViewBinder(3));
        vouchersTransactionList.notifyDataSetChanged();
        ListView listView = (ListView) findViewById(R.id.lvVoucherCartList);
        listView.setAdapter(vouchersTransactionList);
        listView.setOnItemClickListener(this);
    }

    /**
     * Returns true only when every item yields a voucher that is either sent to the printer or
     * shown in a dialog. For three items where one has no stored voucher, successCount is 2 and
     * the result is false; an empty list gives 0 of 0 and returns true.
     */
    public static boolean processVouchers(FinalVoucherPurchaseActivity thisA, List<HashMap<String, Object>> items, boolean isPrinted) {
        boolean success = false;
        // The item count is also stored in attemptCount.
        int itemCount = attemptCount = items.size();
        int successCount = 0;

        for (HashMap<String, Object> transelement : items) {
            long transId = ((Long) transelement.get("_id")).longValue();

            Voucher v = thisA.app.getDefaultApi().getVoucherByRequestId(transId);
            if (v != null) {
                if (isPrinted) {
                    String msg = thisA.buildReceiptText(v, false);
                    thisA.printer.sendString(msg);
                } else {
                    // Without a printer the receipt text goes into an editable view inside a
                    // dialog that cannot be cancelled, so it closes only through its Ok button.
                    FinalVoucherPurchaseActivity dialogOwner = thisA.thisActivity;
                    String msg = thisA.buildReceiptText(v, false);
                    Log.d("VoucherPrintActivity", "Printing message to screen");
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialogOwner);
                        builder.setCancelable(false);
                        EditText messageView = new EditText(thisA);
                        messageView.setText(msg);
                        messageView.setOnClickListener(new ScreenClickListener(thisA, 9));
                        builder.setView(messageView);
                        builder.setNeutralButton("Ok", new DialogActionListener(thisA, dialogOwner, 3));
                        builder.show();
                    } catch (Exception e) {
                        // a voucher whose dialog cannot be shown is not counted
                        continue;
                    }
                }
                // Marking happens only after the voucher was sent or its dialog shown; a voucher
                // that was skipped stays unmarked and uncounted.
                thisA.database.markVoucherPrinted(0, v.getVoucherRequestId());
                successCount++;
            }
        }
        if (successCount == itemCount) {
            success = true;
        }
        return success;
    }

    @Override
    public final void onItemClick(AdapterView parentView, View childView, int position, long id) {
        HashMap<String, Object> o = cartItems.get(position);
        long item = ((Long) o.get("_id")).longValue();

        // Opens the detail screen for the tapped row, passing its _id as the Transaction extra.
        Intent intent = new Intent(this, IndividualTransactionActivity.class);
        intent.putExtra("Transaction", item);
        startActivity(intent);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.printAll) {
            new VoucherPurchaseTask(this, 0).execute();
        }
        if (id == R.id.cancelButton) {
            Intent intent = new Intent(this, VouchersalesDashboardActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public final void onResume() {
        // A new receiver is created on each resume and registered as not exported, so broadcasts
        // of the NEW_STATUS action from outside the app do not reach it.
        statusReceiver = new StatusUpdateReceiver(this, 3);
        IntentFilter m = new IntentFilter("za.co.rallator.renvivo.NEW_STATUS");
        ContextCompat.registerReceiver(this.thisActivity, statusReceiver, m, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The list is rebuilt on each resume so it reflects the current cartItems.
        setupCartList();
        super.onResume();
    }

    @Override
    public final void onPause() {
        try {
            // Unregistering a receiver that is not registered throws; catching and logging the
            // exception lets onPause still reach super.
            unregisterReceiver(statusReceiver);
        } catch (Exception ex) {
            Log.d("FinalVoucherPurchaseActivity", ex.getMessage());
        }
        super.onPause();
    }
}
