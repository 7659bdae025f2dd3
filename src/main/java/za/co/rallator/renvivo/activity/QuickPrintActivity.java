/*
 * Shows a grid of product hotkeys read from the HOTKEY table and sells a voucher when one is
 * tapped. onCreate builds the drawer and fills twelve fixed buttons. toggleShortcutMode swaps that
 * grid for a flipper of network buttons, and a network tap turns that network's keys into
 * generated buttons. onClick sends any tagged button to promptForMeter, which either starts a
 * background task or asks for a meter number and amount. purchaseVoucher reuses a stored voucher
 * or records, submits and polls a recharge request through pollTransactionStatus, sharing
 * lastRequestId, msisdn, amountOverride and shortcutKeys with the rest of the class.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.ScreenTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.data.DbColumns;
import app.data.RenvivoRepository;

import app.ui.handlers.QuickPrintGestureListener;
import app.ui.handlers.VoucherPrintDialogListener;

import app.model.LoginState;
import app.model.SubmissionStatus;

import renvivo.jobs.AsyncActionTask;

import app.util.ColourResolver;
import app.util.DismissClickListener;
import app.util.PhoneNumberFormatter;

import api.RechargeClient;
import api.TransactionQuery;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.QueryResponse;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeRequest;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.ShortcutKey;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.dto.Voucher;
import za.co.rallator.renvivo.layout.DashboardLayout;

public class QuickPrintActivity extends VoucherPrintActivity implements View.OnClickListener {

    private static final String TAG = "QuickPrintActivity";
    /**
     * Base for ids of generated network buttons: button i gets hotkeyIdBase + i, and the single
     * empty-list button reuses the base itself.
     */
    public final int hotkeyIdBase = 654320;
    /**
     * Maps each generated button id to its ShortcutKey; cleared and refilled on every
     * showNetworkKeys call.
     */
    public final Hashtable hotkeyButtons = new Hashtable();
    /**
     * Destination number for the next purchase. When it is non-empty it becomes the request msisdn
     * and the app's own number goes to the SMS field; purchaseVoucher resets it at the end of its
     * try block, so an earlier exception leaves it set.
     */
    public String msisdn = "";
    /**
     * When non-empty, it replaces the offering's retail price as the request amount; reset
     * together with msisdn.
     */
    public String amountOverride = "";
    public ArrayList menuItems;
    /**
     * Array last built by loadShortcutKeys; onClick searches it by offering id, so it must be
     * loaded before any tagged button is tapped.
     */
    public ShortcutKey[] shortcutKeys;
    public ShortcutKey[] networkKeys;
    public ProgressDialog progressDialog;
    public ViewFlipper shortcutFlipper;
    public RenvivoRepository transactionDao;
    /**
     * Row id returned by insertRechargeRequest for the latest purchase; both the status poll and
     * the voucher lookup read it.
     */
    public long lastRequestId = 0;
    public boolean statusUnknown = false;
    public boolean printEnabled = false;
    public boolean refreshing = false;
    public ScreenTouchListener touchListener;

    public GestureDetector gestureDetector;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        enableEdgeToEdge();
        setContentView(R.layout.activity_quickprint);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setActionBarTitle(getString(R.string.navdrawer_voucherSalesQuickPrint));
        // app and database must be set before populateHotkeyButtons, because loadShortcutKeys
        // queries through database.
        app = (RenvivoApplication) getApplication();
        database = app.getDefaultApi();
        // Get List of Menu Items
        menuItems = new ArrayList<>();

        // The printer flag picks which login state's drawer items are shown.
        if (app.usePrinter) {
            menuItems = super.getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
        } else {
            menuItems = super.getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
        }

        super.setupDrawer(menuItems);
        transactionDao = app.getSecondaryApi();
        populateHotkeyButtons();

        gestureDetector = new GestureDetector(new QuickPrintGestureListener(this));
        touchListener = new ScreenTouchListener(this, 1);
        DashboardLayout ll = (DashboardLayout) this.findViewById(R.id.shortcutlayout);
        ll.setOnClickListener(this);
        ll.setOnTouchListener(touchListener);
        // The flag is set when flipper mode is entered, so a recreated activity switches straight
        // back to the flipper.
        if (app.initialized) {
            toggleShortcutMode();
        }

    }

    /**
     * Swaps the first child of home_root between the hotkey grid and the network flipper; whether
     * shortcutlayout is present decides the direction.
     */
    public final void toggleShortcutMode() {

        LinearLayout fl = (LinearLayout) this.findViewById(R.id.home_root);
        DashboardLayout dl = (DashboardLayout) this.findViewById(R.id.shortcutlayout);

        if (dl != null) {
            fl.removeView(dl);
            LayoutInflater inflater = LayoutInflater.from(this);
            View parentView = inflater.inflate(R.layout.shortcutmodeflipper, fl, false);
            // Index 0 keeps the swapped view above the rest of the root's children.
            fl.addView(parentView, 0);
            shortcutFlipper = (ViewFlipper) parentView.findViewById(R.id.shortcutmodeflipper);
            shortcutFlipper.setOnClickListener(this);
            shortcutFlipper.setOnTouchListener(touchListener);

            ((Button) this.findViewById(R.id.hotkeyNetwork1)).setOnClickListener(this);
            ((Button) this.findViewById(R.id.hotkeyNetwork2)).setOnClickListener(this);
            ((Button) this.findViewById(R.id.hotkeyNetwork3)).setOnClickListener(this);
            ((Button) this.findViewById(R.id.hotkeyNetwork4)).setOnClickListener(this);
            ((Button) this.findViewById(R.id.hotkeyNetwork5)).setOnClickListener(this);
            ((Button) this.findViewById(R.id.hotkeyNetwork6)).setOnClickListener(this);

            app.initialized = true;

        } else {
            fl.removeView((ViewFlipper) this.findViewById(R.id.shortcutmodeflipper));
            LayoutInflater inflater = LayoutInflater.from(this);
            View parentView = inflater.inflate(R.layout.shortcutmode, fl, false);
            fl.addView(parentView, 0);

            dl = (DashboardLayout) this.findViewById(R.id.shortcutlayout);
            dl.setOnClickListener(this);
            dl.setOnTouchListener(touchListener);

            // The grid is freshly inflated, so its twelve buttons have no text, tags or listeners
            // until refilled here.
            populateHotkeyButtons();

            app.initialized = false;
        }

    }

    /**
     * Fills hotkey1 to hotkey12 from the first twelve loaded keys in sorted order, so the HOTKEY
     * table must hold at least twelve rows.
     */
    public final void populateHotkeyButtons() {

        ShortcutKey[] keys = loadShortcutKeys();
        int index = 0;
        for (int i = 0; i < 12; i++) {
            Button b = null;
            int id = 0;
            index = i + 1;
            switch (index) {
                case 1:
                    id = R.id.hotkey1;
                    break;
                case 2:
                    id = R.id.hotkey2;
                    break;
                case 3:
                    id = R.id.hotkey3;
                    break;
                case 4:
                    id = R.id.hotkey4;
                    break;
                case 5:
                    id = R.id.hotkey5;
                    break;
                case 6:
                    id = R.id.hotkey6;
                    break;
                case 7:
                    id = R.id.hotkey7;
                    break;
                case 8:
                    id = R.id.hotkey8;
                    break;
                case 9:
                    id = R.id.hotkey9;
                    break;
                case 10:
                    id = R.id.hotkey10;
                    break;
                case 11:
                    id = R.id.hotkey11;
                    break;
                case 12:
                    id = R.id.hotkey12;
                    break;
            }
            b = (Button) findViewById(id);
            // Every ".00" is dropped, then the literal prefixes; for example "Electricity-Prepaid
            // 50.00" becomes "Electricity-Prepaid 50" and then "Prepaid 50".
            b.setText(keys[i].getText().replace(".00", "").replace("Telkom", "").trim().replace("Electricity-", "").trim());
            b.setTextSize(hotkeyTextSize());
            // The offering id tag is what makes onClick treat this as a product button rather than
            // a network button.
            b.setTag(keys[i].getOfferingId());
            b.setCompoundDrawablesWithIntrinsicBounds(0, keys[i].getDrawableId(), 0, 0);
            b.setOnClickListener(this);
        }
    }

    public static ShortcutKey selectedKey;

    /**
     * Maps the tapped network button to a network name; the final else covers hotkeyNetwork6 and
     * any other id, selects two electricity network names and sets the static electricitySelected
     * flag.
     */
    public final void showNetworkKeys(int buttonId) {
        String network = "";
        String secondaryNetwork = "";
        if (buttonId == R.id.hotkeyNetwork1) {
            network = "VOD";
        } else if (buttonId == R.id.hotkeyNetwork2) {
            network = "MTN";
        } else if (buttonId == R.id.hotkeyNetwork3) {
            network = "CELLC";
        } else if (buttonId == R.id.hotkeyNetwork4) {
            network = "Telkom Mobile";
        } else if (buttonId == R.id.hotkeyNetwork5) {
            network = "Virgin";
        } else {
            network = "Electricity-Eskom";
            secondaryNetwork = "Electricity-Municipalities";
            this.electricitySelected = true;
        }
        ShortcutKey[] keys = loadShortcutKeys();
        ShortcutKey shortcutKey = null;
        ArrayList list = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            shortcutKey = keys[i];
            String net = shortcutKey.getOffering().getNetwork_name();
            // Keys whose offering has a null or empty network name are never listed.
            if (net != null && !net.equals("")) {
                if (net.equals(network)) {
                    list.add(shortcutKey);
                }
                // secondaryNetwork is empty except in the electricity case, and empty names were
                // skipped above, so this match adds keys only for electricity.
                if (net.equals(secondaryNetwork)) {
                    list.add(shortcutKey);
                }
            }
        }
        networkKeys = new ShortcutKey[list.size()];
        // Sorted by ShortcutKey's own ordering before being copied into networkKeys.
        Collections.sort(list);
        list.toArray(networkKeys);
        keys = networkKeys;

        DashboardLayout ll = (DashboardLayout) findViewById(R.id.shortcutsummarydetail);
        // first clear the button list of any old buttons
        hotkeyButtons.clear();
        // For example nine keys give eight buttons, while five keys give all five.
        int buttonCount = 0;
        // an odd count above six loses its last button
        if (networkKeys.length % 2 != 0 && networkKeys.length > 6) {
            buttonCount = networkKeys.length - 1;
        } else {
            buttonCount = networkKeys.length;
        }
        for (int i = 0; i < buttonCount; i++) {
            Button b = (Button) getLayoutInflater().inflate(R.layout.shortcutbutton_template, null);
            b.setCompoundDrawablesWithIntrinsicBounds(0, keys[i].getDrawableId(), 0, 0);
            b.setText(keys[i].getText().replace(".00", ""));
            b.setTextSize(hotkeyTextSize());
            b.setOnClickListener(this);
            int thisButtonId = hotkeyIdBase + i;
            b.setId(thisButtonId);

            // Tagged with the offering id, so tapping a generated button goes to promptForMeter
            // like a grid button.
            b.setTag(keys[i].getOfferingId());
            hotkeyButtons.put(thisButtonId, keys[i]);
            ll.addView(b);
        }
        // The placeholder has no tag, so tapping it takes onClick's untagged branch with id
        // hotkeyIdBase.
        if (networkKeys.length == 0) {
            Button b = (Button) getLayoutInflater().inflate(R.layout.shortcutbutton_template, null);
            b.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.back_arrow, 0, 0);
            b.setText("No options currently available for network");
            b.setTextSize(hotkeyTextSize());
            b.setOnClickListener(this);
            b.setId(hotkeyIdBase);
            ll.addView(b);
        }
    }

    public Animation inAnimation;
    public Animation outAnimation;

    @Override
    public final void onClick(View v) {
        // Only Button clicks are handled; taps on the grid or flipper backgrounds do nothing here.
        if (v instanceof Button) {

            try {
                Button clickedButton = (Button) v;
                // A tag must be an Integer offering id; a tagged button selects a product, an
                // untagged one opens a network list.
                if (clickedButton.getTag() != null) {
                    int offeringId = (Integer) clickedButton.getTag();
                    // selectedKey is static and changes only on a match, so with no match the
                    // previous selection is the one prompted.
                    for (ShortcutKey shortcutKey : this.shortcutKeys) {
                        if (shortcutKey.getOfferingId() == offeringId) {
                            this.selectedKey = shortcutKey;
                            break;
                        }
                    }
                    promptForMeter(selectedKey);
                } else {

                    // The network list is built first so the flipper's next view already holds its
                    // buttons when it is shown.
                    showNetworkKeys(clickedButton.getId());
                    inAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_left);
                    outAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_right);

                    // set the animation type to ViewFlipper
                    shortcutFlipper.setInAnimation(outAnimation);
                    shortcutFlipper.setOutAnimation(outAnimation);
                    shortcutFlipper.showNext();
                }

            } catch (Exception e) {

            }

        }

    }

    /**
     * When isDeviceRequired is false for the offering, an AsyncActionTask is started with no
     * further input; otherwise a dialog collects a numeric meter number and amount.
     */
    public final void promptForMeter(ShortcutKey shortcutKey) {
        if (!ColourResolver.isDeviceRequired(shortcutKey.getOfferingId())) {
            AsyncActionTask pu = new AsyncActionTask(this, 4);
            pu.execute();
        } else {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText meter = new EditText(this);
            meter.setHint("Please enter your meter number here");
            meter.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            EditText amount = new EditText(this);
            amount.setHint("Please enter the amount in Rands");
            amount.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            layout.addView(meter);
            layout.addView(amount);
            // setCancelable(false) means the dialog closes only through Submit or Cancel; Submit
            // hands both fields to VoucherPrintDialogListener.
            new AlertDialog.Builder(this).setView(layout).setCancelable(false)
                    .setPositiveButton("Submit", new VoucherPrintDialogListener(this, meter, amount, 2)).
                    setNegativeButton("Cancel", new DismissClickListener(8))
                    .show();
        }
    }

    public static boolean electricitySelected;

    /**
     * Static, reading and writing the given activity's fields. Returns a stored voucher, a voucher
     * produced by a successful submission, or null when none was found or an exception was logged.
     */
    public static Voucher purchaseVoucher(QuickPrintActivity ctx, ShortcutKey shortcutKey) {
        Voucher v = null;
        try {
            // lookup Voucher
            RenvivoApplication app = ctx.app;
            // A missing or unreadable hotkeySource preference leaves the default true, so stored
            // vouchers are tried first.
            boolean preferHotkeysource = true;
            try {
                preferHotkeysource = app.preferences.getBoolean("hotkeySource", true);
            } catch (Exception e1) {
                // ignore
            }
            if (preferHotkeysource) {
                // When a stored voucher exists for this offering no request is created or sent.
                v = ctx.database.getVoucherByOfferingId(shortcutKey.getOffering().getId());
            }

            if (v == null) {
                RechargeOffering offering = shortcutKey.getOffering();
                String productText = "";
                String rechargePhoneNumber = PhoneNumberFormatter.format(ctx.app.getMsisdn());
                String offeringText = offering.getName();
                double discount = offering.getDiscount();
                int network = offering.getNetwork();
                int product = offering.getProductId();
                int offeringId = offering.getId();
                double retail = offering.getRetail();

                // do offline save
                RechargeRequest rechargeRequest = new RechargeRequest();
                // Amounts are strings; without an override the retail price is sent, for example
                // 10.0 becomes "10.0".
                if (!ctx.amountOverride.equals("")) {
                    rechargeRequest.setAmount(ctx.amountOverride);
                } else {
                    rechargeRequest.setAmount(Double.toString(retail));
                }
                if (!ctx.msisdn.equals("")) {
                    rechargeRequest.setMsisdn(ctx.msisdn);
                    rechargeRequest.setSmsMsisdn(rechargePhoneNumber);
                } else {
                    rechargeRequest.setMsisdn(rechargePhoneNumber);
                }
                rechargeRequest.setNetwork(network);
                productText = ctx.app.getDefaultApi().getRechargeTypeDescription(product);
                rechargeRequest.setProductText(productText);
                rechargeRequest.setDescription(productText);
                rechargeRequest.setOffering(offeringId);
                rechargeRequest.setDiscount(Double.toString(discount));
                rechargeRequest.setPinned(true);
                rechargeRequest.setPrintReceipt(true);
                rechargeRequest.setNetworkText(ctx.database.getNetworkName(network));
                rechargeRequest.setOfferingText(offeringText);
                rechargeRequest.setUserId(ctx.app.user.getId());
                rechargeRequest.setProductId(product);
                // Offerings that need no device are marked as bulk vouchers, which is also the
                // case that is polled below.
                if (!ColourResolver.isDeviceRequired(offeringId)) {
                    rechargeRequest.setBulkVoucher(true);
                } else {
                    rechargeRequest.setBulkVoucher(false);
                }
                Log.d(TAG, "Created request for voucher");

                // insert offline request

                ctx.lastRequestId = ctx.transactionDao.insertRechargeRequest(rechargeRequest);
                Log.d(TAG, "Inserted request for voucher " + ctx.lastRequestId);

                // update request
                Transaction transaction = ctx.app.getSecondaryApi().getTransactionById(ctx.lastRequestId);
                // Only plain signed decimals such as "12" or "-3.5" pass; anything else, such as
                // "R10" or "", is replaced with the offering's retail price.
                if (!transaction.getAmount().matches("-?\\d+(\\.\\d+)?")) {
                    RechargeOffering rechargeOffering = ctx.database.getOffering(transaction.getOfferingId());
                    transaction.setAmount(Double.toString(rechargeOffering.getRetail()));
                }
                transaction.setStatus(SubmissionStatus.SUBMITTED);
                ctx.app.getSecondaryApi().updateTransaction(transaction);
                RechargeRequestResponse response = null;
                String udid = ctx.app.getUdid();
                String token = ctx.app.getSessionToken();

                // Perform purchase request
                response = RechargeClient.getInstance(ctx.app).recharge(transaction, udid, token);

                // A response code of 0 is the only success path; it updates both balances and
                // stores the returned vouchers.
                if (response.getCode() == 0) {
                    // RenvivoCall was successful -> Update local DB
                    ctx.database.updateBalanceAfterPurchase(response.getNewAccountBalance(),
                            transaction.getTransactionId());
                    ctx.database.updateBalance(response.getNewAccountBalance());
                    response.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
                    Log.d(TAG, response.getMessage().toString());
                    // Insert vouchers in database
                    ctx.database.saveVouchers(response);
                    Log.d(TAG, "inserted vouchers successfully");
                } else {
                    Log.d(TAG, "Got unsuccessful response " + response.getCode());
                    response.setStatus(SubmissionStatus.SUBMITTED_ERROR);

                }

                // The stored transaction is updated from the response whatever its code.
                ctx.app.getSecondaryApi().updateTransactionFromResponse(transaction.getTransactionId(), response);

                SubmissionStatus latestStatus = null;

                Log.d(TAG, "Get transaction");

                // Only bulk offerings are polled; a success status then re-reads the voucher table
                // until a voucher for lastRequestId is found.
                if (!ColourResolver.isDeviceRequired(offeringId)) {
                    latestStatus = ctx.pollTransactionStatus();

                    Log.d(TAG, "Get latest refreshStatus " + latestStatus);

                    if (latestStatus.equals(SubmissionStatus.PERFORM_SUCCESS) || latestStatus
                            .equals(SubmissionStatus.SUBMITTED_SUCCESSFUL)) {

                        while (v == null) {

                            v = ctx.database.getVoucherByRequestId(ctx.lastRequestId);

                        }

                    } else {
                        ctx.statusUnknown = true;

                    }
                } else {
                    // Offerings that need a device set the static electricitySelected flag instead
                    // of polling.
                    ctx.electricitySelected = true;
                }
            }
            ctx.amountOverride = "";
            ctx.msisdn = "";
        } catch (Exception e) {

            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return v;
    }

    /**
     * Reads the stored transaction for lastRequestId and, with no network, returns its stored
     * status unchanged. With a network it first waits locally, then asks the server only if the
     * stored status is not already final.
     */
    public final SubmissionStatus pollTransactionStatus() {
        SubmissionStatus latestStatus = null;

        Transaction transaction = transactionDao.getTransactionById(lastRequestId);
        // do the actual refresh poll
        String item = Long.toString(transaction.getTransactionId());
        String msisdn = PhoneNumberFormatter.format(app.getMsisdn());
        String udid = app.getUdid();
        // True when the stored network name contains "Electricity"; it is passed twice to
        // queryTransaction.
        boolean elec = (transaction.getNetwork().contains("Electricity")) ? true : false;
        latestStatus = transaction.getStatus();
        if (app.isNetworkAvailable() == true) {
            int count = 0;
            // wait until the stored transaction leaves the captured/submitted state
            while (latestStatus.equals(SubmissionStatus.CAPTURED) || latestStatus.equals(SubmissionStatus.SUBMITTED)) {
                Log.d(TAG, "Status is " + transaction.getStatus().name());
                transaction = transactionDao.getTransactionById(lastRequestId);
                latestStatus = transaction.getStatus();
                RenvivoApplication app = this.app;
                int connTimeout = 100000;
                try {
                    // The timeout preference is a string; a non-numeric value keeps 100000.
                    connTimeout = Integer.valueOf(app.preferences.getString("connTimeout", "100000"));
                } catch (Exception e1) {
                    // ignore
                }
                // Each pass sleeps about one second, so a connTimeout of "30" allows 60 passes
                // before the still-pending status is returned; the default allows 200000.
                int retryCount = connTimeout * 2;
                if (++count > retryCount) {
                    return latestStatus;
                }
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                }
            }
            Log.d(TAG, "Status is " + transaction.getStatus().name() + " item " + item);
            // These three statuses are final, so they are returned without a server query.
            if (latestStatus.equals(SubmissionStatus.PERFORM_SUCCESS) || latestStatus.equals(SubmissionStatus.SUBMITTED_SUCCESSFUL)
            || latestStatus.equals(SubmissionStatus.SUBMITTED_ERROR)) {
                return latestStatus;
            }
            try {
                QueryResponse response = null;

                response = TransactionQuery.getInstance(app).queryTransaction(item, elec, msisdn, udid, elec);

                // status 2 means the query is still pending
                while (response.getStatusId() == 2) {

                    response = TransactionQuery.getInstance(app).queryTransaction(item, elec, msisdn, udid, elec);

                }

                // Any other server status id is converted by ColourResolver.
                latestStatus = ColourResolver.toSubmissionStatus(response.getStatusId());
            } catch (Exception e) {
                // A query failure marks the activity's status as unknown and returns UNKNOWN
                // rather than throwing.
                statusUnknown = true;
                latestStatus = SubmissionStatus.UNKNOWN;
                Log.e(TAG, "Could not retrieve and interpret transaction status " + e.getMessage());
            }
        }

        Log.d(TAG, "Latest transaction status was  " + latestStatus.name() + " for " + item);
        return latestStatus;

    }

    /**
     * Reads every HOTKEY row into keys, sorts them, attaches each key's offering, icon and device
     * flag, then stores the array in shortcutKeys and returns it.
     */
    public final ShortcutKey[] loadShortcutKeys() {

        RenvivoRepository dao = this.database;
        ArrayList shortcutKeysList = new ArrayList();
        ShortcutKey shortcutKey = null;
        int id, offeringid;
        String description;
        Cursor cursor = null;
        try {
            cursor = dao.dbHelper.database.query("HOTKEY", DbColumns.ID_OFFERING_DESCRIPTION_KEYS, null, null, null, null,
                    null);
            // On an empty table the cursor is already after last, so the loop does not run and an
            // empty array results.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                offeringid = cursor.getInt(cursor.getColumnIndex("offeringid"));
                description = cursor.getString(cursor.getColumnIndex("description"));
                id = cursor.getInt(cursor.getColumnIndex("id"));

                shortcutKey = new ShortcutKey();
                shortcutKey.setOfferingId(offeringid);
                shortcutKey.setId(id);
                shortcutKey.setText(description);
                shortcutKeysList.add(shortcutKey);
                cursor.move(1);
            }
        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            cursor.close();
        }
        // Sorting happens before offerings are attached, so the order rests only on fields filled
        // from the table row.
        Collections.sort(shortcutKeysList);
        shortcutKeys = new ShortcutKey[shortcutKeysList.size()];
        int i = 0;
        for (Iterator iterator = shortcutKeysList.iterator(); iterator.hasNext();) {
            ShortcutKey thisKey = (ShortcutKey) iterator.next();
            int offering = thisKey.getOfferingId();

            RechargeOffering rechargeOffering = dao.getOffering(offering);
            thisKey.setOffering(rechargeOffering);
            int resourceId = 0;
            try {
                // Any exception here, including a null offering, falls back to the generic
                // smartvoucher icon.
                resourceId = ColourResolver.getNetworkIcon(rechargeOffering.getNetwork_name());
                thisKey.setDrawableId(resourceId);
            } catch (Exception e) {
                thisKey.setDrawableId(R.drawable.smartvoucher);
            }
            thisKey.setDeviceRequired(ColourResolver.isDeviceRequired(offering));
            // The field is replaced on every call, so onClick always searches the most recently
            // loaded array.
            shortcutKeys[i++] = thisKey;
        }
        return shortcutKeys;
    }

    /**
     * Picks a text size from the screen size bucket: SMALL 12, NORMAL 16, LARGE 30, XLARGE 50. The
     * mask yields exactly one bucket, so at most one branch matches and an undefined bucket keeps
     * 40.
     */
    public final int hotkeyTextSize() {
        int fontSize = 40;

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            fontSize = 30;
        }
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            fontSize = 50;
        }
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            fontSize = 16;
        }
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            fontSize = 12;
        }
        return fontSize;
    }

}
