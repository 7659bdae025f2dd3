/*
 * Provides a shared base activity for the app's screens: a navigation drawer, common dialogs and
 * toasts, and helpers for dates, recharge amount limits, permission labels and the soft keyboard.
 * A subclass calls setupDrawer with a group list from getNavDrawerItems. That stores the groups,
 * inflates the drawer header, builds the child lists in buildDrawerMenu and fills the header in
 * updateDrawerHeader. onDrawerItemSelected maps the same group positions to screens. Static fields
 * share the printer session, the selected drawer index and the account details across all
 * instances. drawerToggle and header stay null until setupDrawer runs, so setupDrawer must be
 * called before the drawer callbacks run.
 */
package za.co.rallator.renvivo.activity;

import app.util.DismissClickListener;
import app.util.PhoneNumberFormatter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.ProductListAdapter;
import app.ui.handlers.ActivityBackgroundTask;
import app.ui.handlers.BuyVouchersClickListener;
import app.ui.handlers.DirectRechargeClickListener;
import app.ui.handlers.DrawerToggleHelper;
import app.ui.handlers.ExpandableChildClickListener;
import app.ui.handlers.ExpandableGroupClickListener;
import app.ui.handlers.TaskStartClickListener;
import app.worker.BluetoothPrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.about.BankingDetails;
import za.co.rallator.renvivo.activity.about.ContactDetails;
import za.co.rallator.renvivo.activity.about.GeneralInfo;
import za.co.rallator.renvivo.activity.about.GetStarted;
import za.co.rallator.renvivo.activity.login.LoginActivity;
import za.co.rallator.renvivo.activity.login.RegistrationActivity;

/**
 * Declares ActionBarDrawerToggle.DelegateProvider, and setupDrawer passes this activity into
 * DrawerToggleHelper. The drawer layout, header buttons and action bar titles are all held as
 * instance fields and rebuilt per activity, while the static fields below survive switching
 * between screens.
 */
public class BaseActivity extends AppCompatActivity implements ActionBarDrawerToggle.DelegateProvider {

    /**
     * Holds the group list last passed to setupDrawer; being static, it is replaced each time any
     * subclass sets up its drawer.
     */
    public static List drawerGroups;
    public final TreeMap sortedMap = new TreeMap();
    /**
     * Printer session shared by all screens; onCreate fetches it from
     * BluetoothPrinter.getInstance(), and releaseSession reads it without a null check, so it must
     * be set before a logout path runs.
     */
    public static BluetoothPrinter session = null;

    public ProgressDialog progressDialog;
    /**
     * Stores the result of the last connectPrinter call made by refreshSessionState.
     */
    public static boolean balanceLoaded = false;
    public DrawerLayout drawerLayout;
    //the list view in the drawer
    public ExpandableListView drawerList;
    /**
     * Drawer position kept across screens; every log-off path resets it to 0.
     */
    public static int selectedIndex = 0;
    //toggle switch for the drawer layout
    public DrawerToggleHelper drawerToggle;
    //title of the activity
    public CharSequence title;

    public ProgressDialog loadingDialog;
    public static final String TAG = "BaseActivity";
    public RenvivoApplication app;
    /**
     * Self reference used as the Context for the voucher dialogs built inside the drawer switch.
     */
    public BaseActivity activity;

    public android.widget.Button btnBalance;
    public View header;
    public static boolean unusedFlag = false;
    public TextView name;
    public ImageView profilePic;
    /**
     * Eight account values in a fixed order, filled by loadAccountDetails and passed to other apps
     * as an extra, so the order is part of the contract with the receiving app.
     */
    public static ArrayList userDetails;
    public android.widget.Button btnOfferingUpdate;
    public android.widget.Button btnConnectPrinter;
    public static String infoText = "";
    public static String detailText = "";

    static {
        new Hashtable();
    }

    /**
     * Sets the shared layout, which must contain the drawer_layout and left_drawer views that
     * setupDrawer later looks up, and caches the application and printer singletons before any
     * subclass code uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // Locks the screen to portrait, so the rotation branch of onConfigurationChanged is not
        // hit by a normal device turn.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = (RenvivoApplication) getApplication();
        session = BluetoothPrinter.getInstance();
        activity = this;
    }

    /**
     * Shows a long toast centred on screen; showToast below gives the same message at the default
     * position.
     */
    public final void createToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Tries to connect the shared printer and records the outcome in the static balanceLoaded
     * flag.
     */
    public void refreshSessionState() {
        balanceLoaded = session.connectPrinter();
    }

    /**
     * Stops and then closes the printer held by the shared session; called from every log-off path
     * before loggedIn is cleared.
     */
    public static void releaseSession() {
        // With no printer attached there is nothing to stop or close, so the method returns at
        // once.
        if (session.printer == null) {
            return;
        }

        // stop runs before close so the printer is halted before its connection is shut.
        session.printer.stop();
        session.printer.close();
    }

    /**
     * Rewrites a dd/MM/yyyy date as yyyy-MM-dd, e.g. "25/12/2023" becomes "2023-12-25". The input
     * format is lenient, so an out-of-range day rolls over: "32/01/2020" gives "2020-02-01".
     */
    public static String convertDateFormat(String date) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");

            Date convertedDate = input.parse(date);
            return output.format(convertedDate);
        } catch (ParseException e) {
            // Text that cannot be parsed yields an empty string rather than an exception, so
            // callers must test for "".
            return "";
        }
    }

    //returns null when the date is not a valid dd/MM/yyyy date
    public static Date parseDate(String date) {

        // Stays null unless the parse succeeds, which makes null the failure signal to callers.
        Date formattedDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Strict parsing rejects impossible dates such as "31/02/2020" instead of rolling them
        // into March, unlike convertDateFormat.
        sdf.setLenient(false);
        Date requestDate = new Date();
        try {
            // Any exception, not only ParseException, is swallowed, so bad input of any kind leads
            // to the null return below.
            requestDate = sdf.parse(date);
            formattedDate = requestDate;
        } catch (Exception e) {
        }

        return formattedDate;

    }

    /**
     * Checks an amount against the offering limits for a network and recharge type, returning an
     * empty string when it is allowed and a user message otherwise.
     */
    public final String validateAmount(int amount, int recipientNetworkId, int rechargeType) {
        String message = "";

        // The API list holds the minimum at index 0 and the maximum at index 1, both as Double
        // values.
        ArrayList limits = app.getDefaultApi().getOfferingMinMax(recipientNetworkId, rechargeType);
        // intValue truncates the limits, so a minimum of 5.99 becomes 5 and a maximum of 1000.50
        // becomes 1000.
        int minimum = ((Double) limits.get(0)).intValue();
        int maximum = ((Double) limits.get(1)).intValue();

        // Both bounds are inclusive: with limits 5 and 1000, an amount of 5 or 1000 passes, while
        // 2 returns "Please enter an amount between R5 - R1000".
        if ((amount < minimum) || (amount > maximum)) {
            message = "Please enter an amount between R"
                    + Integer.valueOf(minimum).toString() + " - R"
                    + Integer.valueOf(maximum).toString();
        }

        // An empty result means the amount is valid; callers test emptiness rather than null.
        return message;
    }

    /**
     * Builds the amount field hint from the same limit lookup as validateAmount, so the hint and
     * the validation always show the same truncated range.
     */
    public final String getRechargeAmountHint(int recipientNetworkId, int rechargeType) {
        ArrayList limits = app.getDefaultApi().getOfferingMinMax(recipientNetworkId, rechargeType);
        int minimum = ((Double) limits.get(0)).intValue();
        int maximum = ((Double) limits.get(1)).intValue();

        // The format resource receives the minimum first and the maximum second, so its
        // placeholders must follow that order.
        String hintText = String.format(getString(R.string.rechargeAmountHintText), minimum, maximum);

        return hintText;
    }

    //enables edge-to-edge display for this activity
    public final void enableEdgeToEdge() {
        // Lets the content draw behind the system bars; layouts must handle insets themselves.
        EdgeToEdge.enable(this);

        //locks the activity to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Turns an Android permission name into a short label for messages; related permissions share
     * a label, e.g. every Bluetooth permission maps to "BLUETOOTH".
     */
    public final String getLaymansPermission(String permission) {
        String laymansPermission = "";

        // Matching ignores case, and each branch compares the full permission string.
        if (permission.equalsIgnoreCase("android.permission.CAMERA")) {
            laymansPermission = "CAMERA";
        } else if (permission.equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE")) {
            laymansPermission = "STORAGE";
        } else if (permission.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {
            laymansPermission = "STORAGE";
        } else if (permission.equalsIgnoreCase("android.permission.READ_PHONE_STATE")) {
            laymansPermission = "TELEPHONY SERVICES";
        } else if (permission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
            laymansPermission = "GPS";
        } else if (permission.equalsIgnoreCase("android.permission.BLUETOOTH")) {
            laymansPermission = "BLUETOOTH";
        } else if (permission.equalsIgnoreCase("android.permission.BLUETOOTH_SCAN")) {
            laymansPermission = "BLUETOOTH";
        } else if (permission.equalsIgnoreCase("android.permission.BLUETOOTH_ADVERTISE")) {
            laymansPermission = "BLUETOOTH";
        } else if (permission.equalsIgnoreCase("android.permission.BLUETOOTH_CONNECT")) {
            laymansPermission = "BLUETOOTH";
        } else if (permission.equalsIgnoreCase("android.permission.SEND_SMS")) {
            laymansPermission = "TELEPHONY SERVICES";
        } else if (permission.equalsIgnoreCase("android.permission.READ_CONTACTS")) {
            laymansPermission = "TELEPHONY SERVICES";
        }

        // An unknown permission returns an empty string, so a message built from it has a blank
        // label.
        return laymansPermission;
    }

    /**
     * Shows a modal message with a single Ok button.
     */
    public final void buildErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // This later setCancelable(true) overrides the false set on the line above, so the dialog
        // can be dismissed with back or an outside tap.
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", new DismissClickListener(1));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike buildErrorMessage, this takes the context from the caller and cannot be cancelled, so
     * Ok is the only way to close it.
     */
    public void showAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DismissClickListener(2));
        builder.create().show();
    }

    /**
     * Fetches the registration record for the current number and copies eight of its values into
     * the static userDetails list, which the drawer hands to the companion apps.
     */
    public final void loadAccountDetails() {

        // A fresh list replaces any earlier contents, so repeated calls never append duplicates.
        userDetails = new ArrayList();
        userDetails.clear();
        HashMap profileData = new HashMap();

        // The stored MSISDN is passed through PhoneNumberFormatter first, so the lookup uses the
        // formatted number.
        profileData.putAll(app.getApi().getRegistrationDetail(PhoneNumberFormatter.format(app.getMsisdn())));

        // Values are added as pin, msisdn, password, uuid, name, token, registered_date and
        // registered; a key missing from the record adds null in its slot, keeping each later
        // value at its fixed position.
        userDetails.add((String) profileData.get("pin"));
        userDetails.add((String) profileData.get("msisdn"));
        userDetails.add((String) profileData.get("password"));
        userDetails.add((String) profileData.get("uuid"));
        userDetails.add((String) profileData.get("name"));
        userDetails.add((String) profileData.get("token"));
        userDetails.add((String) profileData.get("registered_date"));
        userDetails.add((String) profileData.get("registered"));

    }

    /**
     * Starts the screen for a drawer click. Group positions mean different things in each layout
     * built by getNavDrawerItems, and the printer layout inserts a voucher sales group at 5 that
     * shifts every later group down by one, which is why cases 5 to 10 branch on usePrinter.
     */
    public final void onDrawerItemSelected(int childPosition, int groupPosition) {

        // Becomes the action bar title at the end; branches that open a web link, show a toast or
        // match no child leave it empty, so the title is cleared.
        String resource = "";

        // Logged-out layout: group 0 is Login or Register, group 1 is About with five children,
        // and group 2 is the store.
        if (!app.loggedIn) {
            switch (groupPosition) {
                case 0:
                    // The same group 0 opens registration for a new user and login for a
                    // registered one, matching the label chosen by getNavDrawerItems(1) or (2).
                    if (!app.isRegistered()) {
                        startActivity(new Intent(this, RegistrationActivity.class));

                        resource = "Register";
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));

                        resource = "Login";
                    }
                    // Hides the balance, offering update and printer buttons so the header shows
                    // no account actions while the user is not logged in.
                    btnBalance.setVisibility(View.GONE);
                    btnOfferingUpdate.setVisibility(View.GONE);
                    btnConnectPrinter.setVisibility(View.GONE);

                    break;
                case 1:
                    switch (childPosition) {
                        case 0:
                            startActivity(new Intent(BaseActivity.this, GeneralInfo.class));
                            resource = "General Info";
                            break;
                        case 1:
                            startActivity(new Intent(BaseActivity.this, GetStarted.class));
                            resource = "Get Started";
                            break;
                        case 2:
                            startActivity(new Intent(BaseActivity.this, BankingDetails.class));
                            resource = "Banking Details";
                            break;
                        case 3:
                            startActivity(new Intent(BaseActivity.this, ContactDetails.class));
                            resource = "Contact Details";
                            break;
                        case 4:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/vendorvideos")));
                            break;
                    }
                    break;
                case 2:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.vendor.example")));
                    break;
            }
        } else {

            // Logged-in layout; groups 0 to 4 are the same with or without a printer.
            switch (groupPosition) {

                case 0:
                    startActivity(new Intent(this, DashboardActivity.class));
                    resource = getString(R.string.navdrawer_home);
                    break;
                case 1:
                    startActivity(new Intent(this, TransferActivity.class));
                    resource = getString(R.string.navdrawer_transfer);
                    break;
                case 2:
                    startActivity(new Intent(this, DirectRechargeActivity.class));
                    resource = getString(R.string.navdrawer_directRecharge);
                    break;
                case 3:
                    startActivity(new Intent(this, TransactionsActivity.class));
                    resource = getString(R.string.navdrawer_transactions);
                    break;
                case 4:
                    switch (childPosition) {
                        case 0:
                            startActivity(new Intent(BaseActivity.this, CashOutActivity.class));
                            resource = getString(R.string.navdrawer_cashoutRequest);
                            break;
                        case 1:
                            startActivity(new Intent(BaseActivity.this, CashoutTransactionsActivity.class));
                            resource = getString(R.string.navdrawer_cashoutHistory);
                            break;
                    }
                    break;

                // Group 5 is Pay without a printer, where only child 0 is handled, and Voucher
                // Sales with one, where children 0 to 3 open the four voucher screens.
                case 5:

                    // The usePrinter flag decides which of the two menu layouts is showing, so it
                    // must not change while the drawer is open.
                    if (!app.usePrinter) {
                        switch (childPosition) {
                            case 0:
                                Intent intent = new Intent(this, PaymentsActivity.class);
                                intent.putExtra("paymentType", 1);
                                startActivity(intent);
                                resource = getString(R.string.navdrawer_dstv);
                                break;
                        }
                    } else {

                        switch (childPosition) {

                            case 0:
                                startActivity(new Intent(BaseActivity.this, BuyVouchersActivity.class));
                                resource = getString(R.string.navdrawer_voucherSalesBuyVouchers);
                                break;
                            case 1:
                                startActivity(new Intent(BaseActivity.this, VoucherStoreActivity.class));
                                resource = getString(R.string.navdrawer_voucherSalesStore);
                                break;
                            case 2:
                                startActivity(new Intent(BaseActivity.this, ReprintVouchersActivity.class));
                                resource = getString(R.string.navdrawer_voucherSalesReprint);
                                break;
                            case 3:
                                startActivity(new Intent(BaseActivity.this, QuickPrintActivity.class));
                                resource = getString(R.string.navdrawer_voucherSalesQuickPrint);
                                break;

                        } //end switch for printer
                    }

                    break;

                // Group 6 is Digital Vouchers without a printer and Pay with one.
                case 6:

                    if (!app.usePrinter) {
                        switch (childPosition) {
                            case 1://checkers

                                int networkId;
                                // A network id of 0 or below means the offering is not configured,
                                // and the user only gets a toast.
                                networkId = app.getDefaultApi().getNetworkId("Checkers");

                                // With a valid id, direct recharge opens preselected to that
                                // network through the networkId extra.
                                if (networkId > 0) {
                                    Intent intent = new Intent(this, DirectRechargeActivity.class);
                                    intent.putExtra("networkId", networkId);
                                    startActivity(intent);
                                    resource = getString(R.string.navdrawer_directRecharge);
                                } else {
                                    // tell user the feature is currently unavailable
                                    createToast("Shoprite Checkers coming soon!");
                                }

                                break;

                        }
                    } else {

                        switch (childPosition) {
                            case 0:
                                Intent intent = new Intent(this, PaymentsActivity.class);
                                intent.putExtra("paymentType", 1);
                                // Started for a result with request code 410, unlike the
                                // non-printer Pay entry at group 5, which uses plain
                                // startActivity.
                                startActivityForResult(intent, 410);
                                resource = getString(R.string.navdrawer_dstv);
                                break;

                        }

                    }

                    break;

                // Group 7 is Dealer Registration without a printer and Digital Vouchers with one.
                case 7:

                    if (!app.usePrinter) {
                        // launch the Dealer Registration Activity
                        startActivity(new Intent(this, DealerRegistrationActivity.class));
                        resource = getString(R.string.navdrawer_dealerRegistration);
                    } else {

                        switch (childPosition) {
                            case 1://checkers

                                int networkId;
                                networkId = app.getDefaultApi().getNetworkId("Checkers");

                                if (networkId > 0) {

                                    // Offers Send, which recharges the recipient directly for the
                                    // looked-up network, or Print, which goes to voucher buying;
                                    // child 1 passes 1 to both listeners and child 0 passes 0.
                                    AlertDialog.Builder clickBuilder = new AlertDialog.Builder(activity);
                                    clickBuilder.setCancelable(false);
                                    clickBuilder.setMessage("Send voucher to recipient or Print for a customer?")
                                            .setCancelable(true)
                                            .setNeutralButton("Send", new DirectRechargeClickListener(this, networkId, 1))
                                            .setPositiveButton("Print", new BuyVouchersClickListener(this, 1));
                                    AlertDialog clickAlert = clickBuilder.create();
                                    clickAlert.show();

                                } else {
                                    // tell user the feature is currently unavailable
                                    createToast("Shoprite Checkers coming soon!");
                                }

                                break;

                            case 0: //Hollywood Bets

                                int betId;
                                betId = app.getDefaultApi().getNetworkId("Hollywood Bets");

                                if (betId > 0) {

                                    AlertDialog.Builder clickBuilder = new AlertDialog.Builder(activity);
                                    clickBuilder.setCancelable(false);
                                    clickBuilder.setMessage("Send voucher to recipient or Print for a customer?")
                                            .setCancelable(true)
                                            .setNeutralButton("Send", new DirectRechargeClickListener(this, betId, 0))
                                            .setPositiveButton("Print", new BuyVouchersClickListener(this, 0));
                                    AlertDialog clickAlert = clickBuilder.create();
                                    clickAlert.show();

                                } else {
                                    // tell user the feature is currently unavailable
                                    createToast("Hollywood Bets coming soon!");
                                }

                                break;

                        }
                    }

                    break;

                case 8:
                    if (!app.usePrinter) {
                        // Group 8 is Smart Apps without a printer and Dealer Registration with
                        // one.
                        final PackageManager packageManager = getApplicationContext().getPackageManager();

                        // Account details are refreshed before launching a companion app, so the
                        // extra carries the current record.
                        loadAccountDetails();

                        switch (childPosition) {
                            case 0://Smart Rica
                                String packageName = "za.co.rallator.smartrica";
                                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                                // A null launch intent means the package is not installed, which
                                // leads to the store fallback below.
                                if (launchIntent != null) {

                                    // The launcher intent is repurposed as a multi-send of plain
                                    // text, with the account list carried in EXTRA_STREAM.
                                    launchIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    launchIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, userDetails);
                                    launchIntent.setType("text/plain");
                                    // Started from the application context rather than this
                                    // activity.
                                    getApplicationContext().startActivity(launchIntent);
                                    // After handing off, this app moves to the background,
                                    // finishes its whole task stack and ends its process, so
                                    // nothing runs after this line; the printer branch at group 9
                                    // hands off without exiting.
                                    BaseActivity.this.moveTaskToBack(true);
                                    finishAffinity();
                                    System.exit(0);

                                } else {

                                    // Tries the store app through the market: scheme first.
                                    try {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                        startActivity(intent2);
                                    } catch (ActivityNotFoundException anfe) {
                                        // With no store app to handle market: links,
                                        // ActivityNotFoundException sends the user to the store's
                                        // web page for the same package.
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                        startActivity(intent2);
                                    }
                                } // end launchIntent null

                                break;

                            case 1://Smart Sales
                                packageName = "za.co.rallator.smartsales";
                                launchIntent = packageManager.getLaunchIntentForPackage(packageName);

                                if (launchIntent != null) {

                                    launchIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    launchIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, userDetails);
                                    launchIntent.setType("text/plain");
                                    getApplicationContext().startActivity(launchIntent);
                                    BaseActivity.this.moveTaskToBack(true);
                                    finishAffinity();
                                    System.exit(0);

                                } else {
                                    try {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                        startActivity(intent2);
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                        startActivity(intent2);
                                    }

                                }

                                break;

                        }
                    } else {

                        // launch the Dealer Registration Activity
                        startActivity(new Intent(this, DealerRegistrationActivity.class));
                        resource = getString(R.string.navdrawer_dealerRegistration);

                    }

                    break;
                case 9:
                    // Group 9 is the store link without a printer and Smart Apps with one.
                    if (!app.usePrinter) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.vendor.example")));

                    } else {
                        final PackageManager packageManager = getApplicationContext().getPackageManager();

                        loadAccountDetails();

                        switch (childPosition) {
                            case 0://Smart Rica
                                String packageName = "za.co.rallator.smartrica";
                                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                                if (launchIntent != null) {

                                    launchIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    launchIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, userDetails);
                                    launchIntent.setType("text/plain");
                                    // In the printer layout the app stays running after the
                                    // hand-off, so the user can come back to it.
                                    getApplicationContext().startActivity(launchIntent);

                                } else {

                                    try {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                        startActivity(intent2);
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                        startActivity(intent2);
                                    }
                                } // end launchIntent null

                                break;

                            case 1://Smart Sales
                                packageName = "za.co.rallator.smartsales";
                                launchIntent = packageManager.getLaunchIntentForPackage(packageName);

                                if (launchIntent != null) {

                                    launchIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    launchIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, userDetails);
                                    launchIntent.setType("text/plain");
                                    getApplicationContext().startActivity(launchIntent);

                                } else {
                                    try {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                        startActivity(intent2);
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                        startActivity(intent2);
                                    }

                                }

                                break;

                        }
                    }

                    break;
                // In the printer layout group 10 is the store and log-off moves to group 11.
                case 10://log off, or store when printing is used
                    if (!app.usePrinter) {

                        // Login starts first; the state resets below run in the same call, before
                        // the new screen is shown.
                        startActivity(new Intent(this, LoginActivity.class));
                        resource = getString(R.string.navdrawer_login);

                        // reset the selected index
                        selectedIndex = 0;

                        // release printer session
                        releaseSession();
                        // Clearing loggedIn and usePrinter before updateDrawerHeader makes the
                        // header switch to its logged-out look, hiding the balance and printer
                        // buttons.
                        app.loggedIn = false;
                        app.setUsePrinter(false);

                        updateDrawerHeader();

                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.vendor.example")));

                    }

                    break;
                // Log-off in the printer layout, repeating the steps of the non-printer branch at
                // group 10.
                case 11:
                    // launch the Login Activity
                    startActivity(new Intent(this, LoginActivity.class));
                    resource = getString(R.string.navdrawer_login);

                    // reset the selected index
                    selectedIndex = 0;

                    // release printer session
                    releaseSession();

                    app.loggedIn = false;
                    app.setUsePrinter(false);

                    updateDrawerHeader();
                    break;
            }
        }

        // Applies the chosen title, or an empty one, after every click in either layout.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(resource);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayUseLogoEnabled(false);
    }

    //populate the drawer with the groups and children values
    public final ArrayList getNavDrawerItems(int what) {

        ArrayList items = new ArrayList();

        // Returns the group labels for one of four layouts: 1 login, 2 register, 3 logged in
        // without a printer (11 groups), 4 logged in with a printer (12 groups, Voucher Sales at
        // index 5); any other value gives an empty list. The order must match the positions used
        // by onDrawerItemSelected and buildDrawerMenu.
        switch (what) {
            case 1:
                items.add(getString(R.string.navdrawer_login));
                items.add(getString(R.string.navdrawer_about));
                items.add(getString(R.string.navdrawer_store));
                break;
            case 2:
                items.add(getString(R.string.navdrawer_register));
                items.add(getString(R.string.navdrawer_about));
                items.add(getString(R.string.navdrawer_store));
                break;
            case 3:
                items.add(getString(R.string.navdrawer_home));
                items.add(getString(R.string.navdrawer_transfer));
                items.add(getString(R.string.navdrawer_directRecharge));
                items.add(getString(R.string.navdrawer_transactions));
                items.add(getString(R.string.navdrawer_cashout));
                items.add(getString(R.string.navdrawer_pay));
                items.add(getString(R.string.navdrawer_digitalVouchers));
                items.add(getString(R.string.navdrawer_dealerRegistration));
                items.add(getString(R.string.navdrawer_smartapps));
                items.add(getString(R.string.navdrawer_store));
                items.add(getString(R.string.navdrawer_logoff));
                break;
            case 4:
                items.add(getString(R.string.navdrawer_home));
                items.add(getString(R.string.navdrawer_transfer));
                items.add(getString(R.string.navdrawer_directRecharge));
                items.add(getString(R.string.navdrawer_transactions));
                items.add(getString(R.string.navdrawer_cashout));
                items.add(getString(R.string.navdrawer_voucherSales));
                items.add(getString(R.string.navdrawer_pay));
                items.add(getString(R.string.navdrawer_digitalVouchers));
                items.add(getString(R.string.navdrawer_dealerRegistration));
                items.add(getString(R.string.navdrawer_smartapps));
                items.add(getString(R.string.navdrawer_store));
                items.add(getString(R.string.navdrawer_logoff));
                break;
        }

        return items;
    }

    //saves the title and shows it in the action bar
    @Override
    public final void setTitle(CharSequence title) {
        // The title is also kept in the field, so setupDrawer and later code can read what is
        // shown.
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }

    //pass any configuration changes to the drawer toggle to adjust UI
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is created in setupDrawer, so a configuration change before that call would
        // find it null.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.toggleDelegate.getThemeUpIndicator();
        // syncState redraws the toggle icon to match whether the drawer is open after the change.
        drawerToggle.syncState();
    }

    //call after onRestoreInstanceState syncs states
    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so a subclass must have called setupDrawer in its onCreate for
        // drawerToggle to exist here.
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    //applies the global.xml menu to activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Re-reads the header views and rebinds their click listeners on each call, then shows or
     * hides them by login and printer state. Requires header from setupDrawer, and is called again
     * on log-off so the header matches the new state.
     */
    public final void updateDrawerHeader() {

        name = (TextView) header.findViewById(R.id.name);
        // The name line shows the app version with a v prefix rather than the user's name.
        String version = "v" + RenvivoApplication.appVersion;
        name.setText(version);
        name.setVisibility(View.VISIBLE);

        profilePic = (ImageView) header.findViewById(R.id.headerView);
        profilePic.setVisibility(View.VISIBLE);

        btnBalance = (android.widget.Button) header.findViewById(R.id.btnBalance);
        btnBalance.setTextAppearance(this, android.R.style.TextAppearance_Small);
        btnBalance.setTextColor(Color.WHITE);
        // The three header buttons share TaskStartClickListener and differ only in the code
        // passed: 0 for balance, 1 for offering update, 2 for printer connect.
        btnBalance.setOnClickListener(new TaskStartClickListener(this, 0));

        btnOfferingUpdate = (android.widget.Button) header.findViewById(R.id.btnOfferingUpdate);
        btnOfferingUpdate.setTextAppearance(this, android.R.style.TextAppearance_Small);
        btnOfferingUpdate.setTextColor(Color.WHITE);
        btnOfferingUpdate.setOnClickListener(new TaskStartClickListener(this, 1));

        btnConnectPrinter = (android.widget.Button) header.findViewById(R.id.btnConnectPrinter);
        btnConnectPrinter.setTextAppearance(this, android.R.style.TextAppearance_Small);
        btnConnectPrinter.setTextColor(Color.WHITE);
        btnConnectPrinter.setOnClickListener(new TaskStartClickListener(this, 2));

        // With no application reference the buttons keep whatever visibility the layout gave them.
        if (app != null) {
            if (app.loggedIn) {

                profilePic.setBackgroundResource(R.drawable.renvivo_header);

                profilePic.setVisibility(View.VISIBLE);
                // %.2f formats with the device locale, which can produce a decimal comma; the
                // replace turns "12,50" into "12.50". %.2f adds no grouping separators, so the
                // decimal separator is the only comma replaced.
                String balance = "Balance: R" + String.format("%.2f", app.balance.getBalance()).replace(",", ".");
                btnBalance.setText(balance);

                // The printer button shows only in printer mode, and its icon is picked from
                // app.unusedFlagX.
                if (app.usePrinter) {
                    btnConnectPrinter.setVisibility(View.VISIBLE);
                    //shows whether the printer is connected
                    if (app.unusedFlagX) {

                        Drawable d = app.getResources().getDrawable(R.mipmap.connect_printer);

                        btnConnectPrinter.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    } else {

                        Drawable d = app.getResources().getDrawable(R.mipmap.printer_disconnected);
                        btnConnectPrinter.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    }
                } else {
                    btnConnectPrinter.setVisibility(View.GONE);
                }

                btnOfferingUpdate.setVisibility(View.VISIBLE);
                btnBalance.setVisibility(View.VISIBLE);
            } else {
                profilePic.setVisibility(View.VISIBLE);
                btnBalance.setVisibility(View.GONE);
                btnConnectPrinter.setVisibility(View.GONE);
                btnOfferingUpdate.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Ends the session and returns to MainActivity. Unlike the drawer log-off branches, it leaves
     * usePrinter as it is and does not refresh the drawer header.
     */
    public final void logout() {

        Intent i;
        selectedIndex = 0;
        // release printer session
        releaseSession();
        i = new Intent(getApplicationContext(), MainActivity.class);

        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task
        // instead of stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        finish();

        // loggedIn is cleared after finish but before the new screen starts, so MainActivity
        // starts in the logged-out state.
        app.loggedIn = false;

        //launch main screen
        startActivity(i);
    }

    //adds actions to the action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //check if drawer toggle button was pressed (i.e. clicked the app icon in action bar)
        if (item.getItemId() == android.R.id.home) {
            // The home button acts as a drawer toggle: it closes an open drawer and opens a closed
            // one.
            boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
            if (drawerOpen) {
                //close drawer
                drawerLayout.closeDrawer(drawerList);
            } else {
                //open drawer
                drawerLayout.openDrawer(drawerList);

                // Opening the drawer while logged in starts ActivityBackgroundTask with code 2;
                // closing it starts nothing.
                if (app.loggedIn) {
                    (new ActivityBackgroundTask(this, 2)).execute(new Void[0]);
                }
            }
            return true;
        }
        // Other menu items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //shows the given balance on the drawer header; callers run off the main thread
    public final void setBalanceText(final String balance) {
        // View updates must run on the UI thread, so the change is posted through runOnUiThread.
        // The text is used as given, with none of the %.2f formatting that updateDrawerHeader
        // applies.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is looked up again from header, so header must already exist from
                // setupDrawer.
                btnBalance = (android.widget.Button) header.findViewById(R.id.btnBalance);
                btnBalance.setText("Balance: R" + balance);
            }
        });
    }

    /**
     * Same long toast as createToast but at the default position.
     */
    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the soft keyboard for each given field in turn; with no arguments the loop does
     * nothing.
     */
    public final void hideKeyboardForAll(EditText... editTexts) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < editTexts.length; i++) {
            imm.hideSoftInputFromWindow(editTexts[i].getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard attached to one view's window.
     */
    public final void hideKeyboardFrom(TextView editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    //sets up the drawer and action bar layout
    public final void setupDrawer(List drawerItems) {

        // The call order below matters: the header must exist before buildDrawerMenu sets the
        // adapter and before updateDrawerHeader reads it, and the toggle is created last, once the
        // layout it controls is known.
        drawerGroups = drawerItems;

        //set main title of this activity
        title = getTitle();

        // The application context is used for this inflater, so the header is not styled with this
        // activity's theme.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        //sets up the navigation drawer view
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);

        //adds a header to the top
        header = inflater.inflate(R.layout.drawer_header_view, null, false);
        // The header is added to the list before buildDrawerMenu attaches the adapter.
        drawerList.addHeaderView(header);

        //adds the list of items to the drawer
        buildDrawerMenu(drawerItems);

        // Fills the header for the current login and printer state right after it is inflated.
        updateDrawerHeader();

        //sets up the back button and assigns title to the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //checks and sets up the drawer layout
        drawerToggle = new DrawerToggleHelper(this, this, drawerLayout);
        // Tints the drawer arrow white with SRC_IN, which keeps its shape and replaces its colour.
        drawerToggle.arrowDrawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        //sets the drawer toggle as the listener of the drawer layout
        drawerLayout.setDrawerListener(drawerToggle);

    }

    //set the custom title for the action bar
    public final void setActionBarTitle(String title) {
        // Replaces the standard title with a custom layout, so the usual title and logo are turned
        // off first.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Inflates the custom layout, which must contain a TextView with id title for the lookup
        // below.
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);

        titleView.setText(title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    //builds the drawer menu
    public final void buildDrawerMenu(List<String> groupList) {

        new HashMap();
        new HashMap();

        // Left empty when the number cannot be read, and used unformatted if formatting is
        // skipped.
        String msisdn = "";

        // get the list of child items
        Map<String, List<String>> childCollection = new HashMap<String, List<String>>();

        List<String> login = new ArrayList<String>();
        List<String> reg = new ArrayList<String>();
        List<String> general = new ArrayList<String>();
        List<String> navItems_Store = new ArrayList<String>();
        List<String> navItems = new ArrayList<String>();
        List<String> navItems_Data = new ArrayList<String>();
        List<String> tempList = new ArrayList<String>();
        new ArrayList();
        List<String> navItems_VoucherSales = new ArrayList<String>();
        List<String> groupnavItems = new ArrayList<String>();
        List<String> navItems_Cashout = new ArrayList<String>();
        List<String> rewards = new ArrayList<String>();
        List<String> navItems_Pay = new ArrayList<String>();
        List<String> navItems_Betting = new ArrayList<String>();
        List<String> navItems_Digital = new ArrayList<String>();
        List<String> navItems_Dealer_NoPrinter = new ArrayList<String>();

        // Smart Rica is always the first child of the companion apps group; the second entry
        // depends on the field marketer check below.
        navItems_Dealer_NoPrinter.add("Smart Rica");

        // Any exception while reading or formatting the number is swallowed, so the field marketer
        // check still runs with whatever value msisdn holds.
        try {
            msisdn = app.getMsisdn();
            if ((msisdn != null) && (!msisdn.equals(""))) {
                msisdn = PhoneNumberFormatter.format(app.getMsisdn());
            }
        } catch (Exception ex) {
        }

        // Only a number the API reports as a field marketer gets the second companion app entry,
        // so child 1 in onDrawerItemSelected exists only for those users.
        if (app.getDefaultApi().isFieldMarketer(msisdn)) {

            navItems_Dealer_NoPrinter.add("Smart Sales Service");
        }

        // The About children in this order match children 0 to 4 handled in the logged-out branch
        // of onDrawerItemSelected.
        general.add(getString(R.string.navdrawer_generalInfo));
        general.add(getString(R.string.navdrawer_getStarted));
        general.add(getString(R.string.navdrawer_bankingDetails));
        general.add(getString(R.string.navdrawer_contactDetails));
        general.add(getString(R.string.navdrawer_trainingVideo));

        //determines which assets to display
        if (!app.isRegistered()) {

            // Children are keyed by group label, so each index read here must exist in groupList:
            // at least 3 groups when logged out, 11 when logged in, and 12 with a printer,
            // otherwise get throws IndexOutOfBoundsException.
            childCollection.put(groupList.get(0), reg);
            childCollection.put(groupList.get(1), general);
            childCollection.put(groupList.get(2), rewards);

        } else if (!app.loggedIn) {

            // A registered user who is not logged in sees the same About and store groups, with
            // the login group having no children.
            childCollection.put(groupList.get(0), login);
            childCollection.put(groupList.get(1), general);
            childCollection.put(groupList.get(2), rewards);

        } else {

            // Groups 0 to 3 get empty lists and open directly when clicked rather than expanding.
            childCollection.put(groupList.get(0), navItems);
            childCollection.put(groupList.get(1), navItems_Data);
            childCollection.put(groupList.get(2), tempList);
            childCollection.put(groupList.get(3), groupnavItems);

            navItems_Cashout.add(getString(R.string.navdrawer_smartloadcashout));
            navItems_Cashout.add(getString(R.string.navdrawer_cashoutHistory));
            childCollection.put(groupList.get(4), navItems_Cashout);

            navItems_Pay.add(getString(R.string.navdrawer_dstv));
            navItems_Pay.add(getString(R.string.navdrawer_easypay));
            childCollection.put(groupList.get(5), navItems_Pay);

            navItems_Betting.add(getString(R.string.navdrawer_betting));
            navItems_Betting.add(getString(R.string.navdrawer_checkers));
            childCollection.put(groupList.get(6), navItems_Betting);

            childCollection.put(groupList.get(7), navItems_Digital);
            childCollection.put(groupList.get(8), navItems_Dealer_NoPrinter);
            childCollection.put(groupList.get(9), rewards);
            childCollection.put(groupList.get(10), navItems_Store);

            //the printer menu has an extra voucher sales group, shifting the later groups down
            if (app.usePrinter) {
                // In printer mode, keys 5 to 10 are written again with the shifted lists and key
                // 11 is added, matching the extra Voucher Sales group that getNavDrawerItems(4)
                // inserts at index 5.
                navItems_VoucherSales.add(getString(R.string.navdrawer_voucherSalesBuyVouchers));
                navItems_VoucherSales.add(getString(R.string.navdrawer_voucherSalesStore));
                navItems_VoucherSales.add(getString(R.string.navdrawer_voucherSalesReprint));
                navItems_VoucherSales.add(getString(R.string.navdrawer_voucherSalesQuickPrint));
                childCollection.put(groupList.get(5), navItems_VoucherSales);
                childCollection.put(groupList.get(6), navItems_Pay);
                childCollection.put(groupList.get(7), navItems_Betting);
                childCollection.put(groupList.get(8), navItems_Digital);
                childCollection.put(groupList.get(9), navItems_Dealer_NoPrinter);
                childCollection.put(groupList.get(10), rewards);
                childCollection.put(groupList.get(11), navItems_Store);
            }
        }

        // Scans every child label for the two entries that carry a third level, building those
        // sub-lists into childMap keyed by child label.
        Iterator<String> it = childCollection.keySet().iterator();
        String group = "";
        String childName = null;
        List tmpData;
        Map childMap = new HashMap();

        while (it.hasNext()) {

            group = (String) it.next();

            tmpData = childCollection.get(group);

            for (int i = 0; i < tmpData.size(); i++) {

                childName = (String) tmpData.get(i);

                // The match is on the displayed text ignoring case, so the string resources for
                // these children must read exactly as the literals here for their sub-lists to
                // appear.
                if (childName.equalsIgnoreCase("Easypay")) {
                    List easypay = new ArrayList();
                    easypay.add(getString(R.string.navdrawer_municipalAccount));
                    easypay.add(getString(R.string.navdrawer_tvLicence));
                    easypay.add(getString(R.string.navdrawer_trafficFine));
                    easypay.add(getString(R.string.navdrawer_mukuru));

                    childMap.put(childName, easypay);
                }

                // The second label that gets sub-items; all other children have no third level.
                if (childName.equalsIgnoreCase("Betting Vouchers")) {

                    List digiVoucher = new ArrayList();

                    digiVoucher.add(getString(R.string.navdrawer_hollywoodBets));
                    digiVoucher.add(getString(R.string.navdrawer_betway));
                    digiVoucher.add(getString(R.string.navdrawer_wsb));

                    childMap.put(childName, digiVoucher);
                }
            }
        }

        //create our custom adapter
        final ProductListAdapter adapter = new ProductListAdapter(getSupportActionBar().getThemedContext(), groupList, (HashMap) childCollection, (HashMap) childMap);
        // The adapter uses the action bar's themed context, so drawer rows follow the action bar
        // theme, and the two maps are cast to HashMap because both are built as HashMap instances
        // above.
        drawerList.setAdapter(adapter);

        // Both listeners receive this activity and code 0; they are set on every rebuild,
        // replacing any listener set earlier.
        drawerList.setOnChildClickListener(new ExpandableChildClickListener(this, 0));

        //set group click listener
        drawerList.setOnGroupClickListener(new ExpandableGroupClickListener(this, 0));

    }
}
