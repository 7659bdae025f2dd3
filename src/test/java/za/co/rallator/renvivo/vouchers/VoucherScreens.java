package za.co.rallator.renvivo.vouchers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import app.worker.BluetoothPrinter;
import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BuyVouchersActivity;
import za.co.rallator.renvivo.activity.ConfirmVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.VoucherStoreActivity;

/**
 * Steps through the voucher sales screens that several voucher tests take, the paired receipt
 * printer (Robolectric's Bluetooth shadows) and what the printer, the app's database and the
 * stand-in hold afterwards.
 */
final class VoucherScreens {

    private VoucherScreens() {
    }

    /**
     * The step the voucher tests share, as a rule: the stand-in reset before each test, a login with
     * the paired printer whose socket is tapped, and the tap closed after the test.
     */
    static final class Session extends ExternalResource {
        private PrinterTap tap;

        @Override
        protected void before() throws Exception {
            Standin.reset();
        }

        @Override
        protected void after() {
            if (tap != null) {
                tap.close();
            }
        }

        /** Pairs the printer, logs in with it and taps its socket; returns the dashboard. */
        Activity loginWithPrinter() throws Exception {
            pairPrinter();
            Activity dashboard = Flows.login(true);
            tap = PrinterTap.onConnectedPrinter();
            return dashboard;
        }

        /** What the app has printed since the login. */
        String printed() throws Exception {
            return tap.printed();
        }
    }

    /** Pairs an "MPT-58" receipt printer with the phone; the app connects to it when logging in with printer. */
    static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-58");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
    }

    /** Dashboard → Voucher Sales → the menu button → the screen it opens. */
    static Activity open(Activity dashboard, int menuButton) throws Exception {
        dashboard.findViewById(R.id.voucherSales).performClick();
        Activity menu = Flows.next(dashboard);
        menu.findViewById(menuButton).performClick();
        return Flows.next(menu);
    }

    /** The row view the list shows at position (laid out, or built by its adapter). */
    static View row(ListView list, int position) {
        Flows.idle();
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        Flows.idle();
    }

    static int indexOf(List<?> rows, String key, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(((Map<?, ?>) rows.get(i)).get(key))) {
                return i;
            }
        }
        throw new AssertionError("no row with " + key + " = " + value + " in " + rows);
    }

    /** Buy Vouchers: the network, each offering ticked, Add to cart, Check out → the cart screen. */
    static ConfirmVoucherPurchaseActivity checkOut(BuyVouchersActivity buy, String network, int... offeringIds)
            throws Exception {
        tapRow((ListView) buy.findViewById(R.id.listVoucherTypes), indexOf(buy.networkList, "name", network));
        ListView offerings = buy.findViewById(R.id.listvoucherOfferings);
        for (int id : offeringIds) {
            View row = row(offerings, indexOf(buy.offeringList, "_id", Integer.toString(id)));
            ((CheckBox) row.findViewById(R.id.cbSelectVoucher)).performClick();
        }
        buy.findViewById(R.id.btnAddVoucherToCart).performClick();
        buy.findViewById(R.id.btnCheckOut).performClick();
        return (ConfirmVoucherPurchaseActivity) Flows.next(buy);
    }

    /** Types the quantity into the cart row's field and leaves the field. */
    static void setQuantity(ConfirmVoucherPurchaseActivity cart, int position, int quantity) {
        EditText field = row(cart.cartList, position).findViewById(R.id.vouchersToPurchase);
        field.requestFocus();
        field.setText(Integer.toString(quantity));
        field.clearFocus();
        Flows.idle();
    }

    /** Buy Vouchers → one offering at the quantity → Buy for my store → the store once its vouchers are bought. */
    static VoucherStoreActivity buyForStore(Activity dashboard, String network, int offeringId, int quantity)
            throws Exception {
        ConfirmVoucherPurchaseActivity cart = checkOut((BuyVouchersActivity) open(dashboard, R.id.buyVouchers),
                network, offeringId);
        setQuantity(cart, 0, quantity);
        cart.findViewById(R.id.buyForMyStoreButton).performClick();
        VoucherStoreActivity store = (VoucherStoreActivity) Flows.next(cart);
        Flows.waitFor(() -> store.progressDialog != null && !store.progressDialog.isShowing(), "the store's vouchers");
        return store;
    }

    /** The latest dialog shown, as an AlertDialog that is still showing. */
    static AlertDialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        if (!dialog.isShowing()) {
            throw new AssertionError("the latest dialog is closed");
        }
        return (AlertDialog) dialog;
    }

    static String message(AlertDialog dialog) {
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    /** The text of a receipt shown on screen (the dialog's EditText). */
    static String receiptOnScreen(AlertDialog dialog) {
        return ((EditText) shadowOf(dialog).getView()).getText().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Flows.idle();
    }

    /** The app's own database. */
    static SQLiteDatabase database(Activity screen) {
        return ((RenvivoApplication) screen.getApplication()).getDefaultApi().dbHelper.database;
    }

    /** Rows of the app's vouchers table as "pin is_printed reprint_retries". */
    static List<String> vouchers(Activity screen) {
        List<String> rows = new ArrayList<>();
        Cursor c = database(screen).rawQuery("select voucher_pin, is_printed, reprint_retries from vouchers order by _id", null);
        try {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /** The stand-in's recharges of the dealer logged in by Flows, oldest first. */
    static List<JSONObject> recharges() throws Exception {
        JSONObject state = new JSONObject(Standin.get("/standin/state?msisdn=" + Flows.msisdn));
        JSONArray txns = state.getJSONArray("dealers").getJSONObject(0).getJSONArray("transactions");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < txns.length(); i++) {
            if ("recharge".equals(txns.getJSONObject(i).getString("kind"))) {
                list.add(txns.getJSONObject(i));
            }
        }
        return list;
    }

    /** The PINs of the dealer's successful recharges at the stand-in. */
    static List<String> pinsSold() throws Exception {
        List<String> pins = new ArrayList<>();
        for (JSONObject t : recharges()) {
            if (t.getInt("code") == 0) {
                pins.add(t.getString("pin"));
            }
        }
        return pins;
    }

    /**
     * Reads what the app sends to the printer it connected to: a thread drains the socket (whose
     * pipe would otherwise fill up and block the app) into a buffer.
     */
    static final class PrinterTap extends Thread {
        private final PipedInputStream sink;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private volatile boolean done;
        /** How many times the thread found the socket empty; it reads on only after writing what it read. */
        private volatile long emptyChecks;

        private PrinterTap(PipedInputStream sink) {
            this.sink = sink;
            setDaemon(true);
        }

        /** Taps the socket of the printer the app is connected to (failing when it is not). */
        static PrinterTap onConnectedPrinter() {
            BluetoothPrinter printer = BluetoothPrinter.instance;
            if (printer == null || printer.printer == null || printer.printer.getStatus() != 0) {
                throw new AssertionError("the app is not connected to the printer");
            }
            PrinterTap tap = new PrinterTap(shadowOf((BluetoothSocket) printer.printer.operations.socket).getOutputStreamSink());
            tap.start();
            return tap;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            while (!done) {
                try {
                    int n = sink.available();
                    if (n > 0) {
                        n = sink.read(buffer, 0, Math.min(n, buffer.length));
                        synchronized (bytes) {
                            bytes.write(buffer, 0, n);
                        }
                    } else {
                        emptyChecks++;
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }

        /** Everything printed so far, as the printer reads it (GB2312), once the socket is drained. */
        String printed() throws Exception {
            long seen = emptyChecks;
            long end = System.currentTimeMillis() + 5000;
            while (emptyChecks < seen + 2 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            synchronized (bytes) {
                return new String(bytes.toByteArray(), "GB2312");
            }
        }

        void close() {
            done = true;
        }
    }
}
