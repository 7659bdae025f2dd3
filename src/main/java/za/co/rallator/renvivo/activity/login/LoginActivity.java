/*
 * Handles sign-in against the locally stored registration table and then routes to the dashboard,
 * optionally through Bluetooth printer setup. A Login tap checks the password length and looks up
 * the newest registration row whose password matches. It then blocks while a stored lockout time
 * is still in the future, and otherwise starts LoginTask in mode 2. proceedAfterLogin either opens
 * DashboardActivity directly or, when the printer box is ticked, runs the runtime permission
 * request (API above 30), the enable-Bluetooth prompt and finally LoginTask in mode 0.
 * onRequestPermissionsResult and onActivityResult resume that chain. Many fields are public or
 * static, and the listener and task classes are handed this activity.
 */
package za.co.rallator.renvivo.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import app.util.DismissClickListener;

import app.data.RenvivoRepository;

import app.model.LoginState;

import app.registration.LoginCheckedListener;
import app.registration.LoginDialogClickListener;
import app.registration.LoginTask;
import app.registration.PinDialogClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.User;

/**
 * The activity is its own click listener; both the login and forgot-password buttons arrive in
 * onClick, which tells them apart by label.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    public EditText loginPasswordField;
    public EditText confirmPasswordField;
    public Button loginButton;

    public TextView errorMessageView;
    public RenvivoApplication renvivoApp;
    public CheckBox useWithPrinterCheckBox;

    public ProgressDialog loginProgressDialog;
    public String enteredPassword;
    /**
     * Static fields belong to the class, not the instance, so their values survive the activity
     * being recreated and are shared with any other code that reads them.
     */
    public static String loginStatusText="";
    public static boolean loginFlagPending=false;
    public String emptyText = "";
    public static boolean printerSupported = false;
    public static boolean bluetoothRequired = false;
    public static boolean printerEnabled = false;
    public static String lastLoginMessage = "";
    public static String savedPassword = "";
    public static String pin = "";
    public LoginActivity self;
    public boolean loginInProgress = false;
    public static HashMap pendingValues;
    /**
     * Holds the part of versionName after the first dot as a number, or -1 when onCreate could not
     * parse it.
     */
    public static double appVersionNumber = -1;

    public DealerDetails dealerDetails = new DealerDetails();
    public final ArrayList accountList = new ArrayList();
    public final ArrayList statusList = new ArrayList();

    public ArrayList permissionList = new ArrayList();
    public ProgressDialog permissionProgressDialog;
    public String pendingPermissions[];
    public boolean permissionDenied = false;

    public LoginActivity() {
        new HashMap();
    }

    /**
     * Records whether the session from BaseActivity reports a printer connection; the result lands
     * in the static printerSupported.
     */
    @Override
    public void refreshSessionState(){ printerSupported = session.connectPrinter();}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();

        setContentView(R.layout.activity_logon);
        setActionBarTitle(getString(R.string.navdrawer_login));
        self = this;
        renvivoApp = (RenvivoApplication) getApplication();
        new ArrayList();
        ArrayList drawerItems = getNavDrawerItems(LoginState.codeOf("LOGGEDOFF"));
        setupDrawer(drawerItems);

        loginPasswordField = (EditText) this.findViewById(R.id.loginPassword1);
        confirmPasswordField = (EditText) this.findViewById(R.id.loginPassword2);
        // Only one password box is used for login; the second is hidden from the start.
        confirmPasswordField.setVisibility(View.GONE);

        loginButton = (Button) this.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        Button checkPasswordButton=(Button) this.findViewById(R.id.forgotPasswordButton);
        checkPasswordButton.setOnClickListener(this);

        errorMessageView=(TextView)findViewById(R.id.loginErrorMessage);
        useWithPrinterCheckBox = (CheckBox)findViewById(R.id.cbUseWithPrinter);
        // Changes to the printer box go to LoginCheckedListener, which gets this activity;
        // proceedAfterLogin later reads the checkbox state directly.
        useWithPrinterCheckBox.setOnCheckedChangeListener(new LoginCheckedListener(self));
        // Called for its effect; nothing it returns is kept here.
        renvivoApp.getApi().getRegistrationDetail(renvivoApp.getMsisdn());
        // Takes everything after the first dot of versionName: "2.15" gives 15.0 and "1.2.3" gives
        // 2.3. With no dot, indexOf is -1, so the whole string is parsed. Any failure is swallowed
        // and leaves appVersionNumber at -1.
        try{
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = pinfo.versionName;
            int index = versionName.indexOf(".");
            String releaseVersionString = versionName.substring(index+1, versionName.length());
            appVersionNumber = Double.valueOf(releaseVersionString);
        }catch(Exception e){

        }
    }

    /**
     * Final step after a successful login: marks the app logged in, resets the drawer selection,
     * then branches on the printer checkbox.
     */
    public void proceedAfterLogin()
    {
        BaseActivity.selectedIndex = 0;
        renvivoApp.loggedIn = true;
        renvivoApp.ensureProviderRow();
        if (useWithPrinterCheckBox.isChecked())
        {
            // API 31 and up needs the runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN grants.
            // Returning here hands control to requestBluetoothPermissions, whose callback
            // continues the chain, so setUsePrinter is not reached on this path.
            if (android.os.Build.VERSION.SDK_INT > 30) {
                requestBluetoothPermissions();
                return;
            }
            // On older versions no runtime grant is asked for, so printing is enabled and the
            // Bluetooth check runs at once.
            renvivoApp.setUsePrinter(true);
            enableBluetoothThenLogin();
        }
        else
        {
            renvivoApp.setUsePrinter(false);
            Intent dashboard = new Intent(this, DashboardActivity.class);
            startActivity(dashboard);
        }
    }

    /**
     * Builds the list of Bluetooth permissions not yet granted and asks for them with request code
     * 200, or goes straight to Bluetooth setup when none are missing.
     */
    public void requestBluetoothPermissions(){
        permissionList = new ArrayList();
        permissionList.add("android.permission.BLUETOOTH_CONNECT");
        permissionList.add("android.permission.BLUETOOTH_SCAN");
        // Walks backwards so removing index i never shifts an entry not yet checked; with both
        // already granted the list ends empty.
        for(int i=permissionList.size()-1; i>=0; i--){
            String permSymbol = (String)permissionList.get(i);
            if(ContextCompat.checkSelfPermission(getApplicationContext(), permSymbol) == PackageManager.PERMISSION_GRANTED){
                permissionList.remove(i);
            }
        }
        // toArray fills the presized array, whose length is the count of missing permissions, 0 to
        // 2.
        pendingPermissions = new String[permissionList.size()];
        pendingPermissions = (String[])permissionList.toArray(pendingPermissions);
        if(pendingPermissions.length > 0){
            ActivityCompat.requestPermissions(this, pendingPermissions, 200);
        }
        else{
            renvivoApp.setUsePrinter(true);
            enableBluetoothThenLogin();
        }
    }

    /**
     * Handles the answer to the code-200 request. The parameter array shadows the field of the
     * same name, so this.pendingPermissions is used where the field is meant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] pendingPermissions, int[] results){
        super.onRequestPermissionsResult(requestCode, pendingPermissions, results);
        if(requestCode == 200){
            for(int i = 0; i< results.length; i++){
                // Only the first denied permission is acted on: a dialog is shown and the method
                // returns, so later entries in results are not looked at.
                if(results[i] == PackageManager.PERMISSION_DENIED)
                {
                    String permToRequest = pendingPermissions[i].toString();
                    String permName = getLaymansPermission(permToRequest);
                    // shouldShowRequestPermissionRationale is true after a plain denial. False
                    // after a denial means the system will not show the request again, so only an
                    // OK button is offered.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, permToRequest)){
                        String message = "Please allow access to the device's " + permName + " in order to connect a bluetooth printer";
                        AlertDialog localDobAlert = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", new LoginDialogClickListener(this, 2)).setNegativeButton("Cancel", new LoginDialogClickListener(this, 1)).create();
                        localDobAlert.show();
                        return;
                    }
                    else
                    {
                        String message = "Can't connect to bluetooth because you've denied permission to use this functionality";
                        AlertDialog localDobAlert = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", new LoginDialogClickListener(this, 3)).create();
                        localDobAlert.show();
                        return;
                    }
                }
                else if(results[i] == PackageManager.PERMISSION_GRANTED) {
                    // Each granted name leaves permissionList, and the field array is rebuilt to
                    // match.
                    permissionList.remove(pendingPermissions[i]);
                    this.pendingPermissions = new String[permissionList.size()];
                    this.pendingPermissions = (String[])permissionList.toArray(this.pendingPermissions);
                }
            }
            // With nothing left, printing is switched on and Bluetooth setup runs; otherwise the
            // request is repeated for what remains. An empty results array, as when the request is
            // interrupted, changes nothing, so the request is made again.
            if(permissionList.size() == 0){
                renvivoApp.setUsePrinter(true);
                enableBluetoothThenLogin();
            }
            else{
                requestBluetoothPermissions();
            }
        }
    }

    /**
     * Three outcomes. An adapter that is off triggers the system enable prompt (request code 0,
     * answered in onActivityResult). An adapter that is on starts LoginTask in mode 0. No adapter
     * at all turns printing off and opens the dashboard.
     */
    public void enableBluetoothThenLogin(){
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter != null && bAdapter.isEnabled() == false) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            try{
                // If starting the prompt throws SecurityException it is only logged, and no
                // further step runs from here.
                startActivityForResult(enableBluetooth, 0);
            }
            catch(SecurityException e){
                Log.d("LoginActivity", e.getMessage());
            }
        }
        else if(bAdapter != null && bAdapter.isEnabled() == true)
        {
            new LoginTask(this, 0).execute(new Void[0]);
        }
        else
        {
            renvivoApp.setUsePrinter(false);
            startActivity(new Intent(this, DashboardActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("LoginActivity", "Result");

        // Request code 0 is the enable-Bluetooth prompt: RESULT_OK goes on to LoginTask mode 0,
        // and any other result drops printing and opens the dashboard. Results for any other
        // request code rerun proceedAfterLogin.
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK))
        {
            new LoginTask(this, 0).execute(new Void[0]);
        }
        else if (requestCode == 0)
        {
            renvivoApp.setUsePrinter(false);
            startActivity(new Intent(this, DashboardActivity.class));
        }
        else
        {
            proceedAfterLogin();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The counter is bumped on every key, not only Back.
        renvivoApp.incrementCounter();
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            // While the counter is below 2, a Back press reopens this screen and asks for a second
            // press. Once it reaches 2 the app logs out, leaves the task stack and ends the
            // process. The printer session is released only when both usePrinter and unusedFlagX
            // are true.
            if (renvivoApp.counter < 2)
            {
                Intent localIntent2 = new Intent(this, LoginActivity.class);
                startActivity(localIntent2);
                this.createToast("Press back key again to exit");

            }
            else
            {
                if ((renvivoApp.usePrinter == true) && (renvivoApp.unusedFlagX == true)) {
                    releaseSession();
                }
                renvivoApp.loggedIn = false;
                moveTaskToBack(true);
                this.finishAffinity();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onClick(View v)
    {
        // Buttons are told apart by their visible text, compared ignoring case, so changing a
        // label string changes which branch runs.
        if (((Button)v).getText().toString().equalsIgnoreCase("Login"))
        {
            this.enteredPassword =this.loginPasswordField.getText().toString() ;
            hideKeyboardForAll(loginPasswordField, confirmPasswordField);

            // A password of 0 to 3 characters is rejected before any database lookup.
            if (this.enteredPassword.length() < 4)
            {
                this.errorMessageView.setText("Your password should be at least 4 characters");
                this.errorMessageView.setVisibility(View.VISIBLE);
                return;
            }

            RenvivoRepository registrationDb = renvivoApp.getApi();
            String enteredPin = loginPasswordField.getEditableText().toString();
            String[] columns = {"msisdn", "name", "id", "role"};
            User user = null;
            boolean cursorReturned = true;
            Cursor cursor = null;
            try {
                // Matches on the password alone. The LIMIT clause rides inside the orderBy
                // argument, so only the newest matching row by registered_date comes back.
                cursor = registrationDb.dbHelper.database.query("registration", columns, "password=?",
                        new String[]{enteredPin}, null, null, "registered_date DESC LIMIT 1");
                if (cursor == null) {
                    cursorReturned = false;
                } else {
                    cursor.moveToFirst();
                    User found = null;
                    // The loop keeps the last row read; with LIMIT 1 that is the single match, and
                    // with no match found stays null, so user stays null.
                    while (!cursor.isAfterLast()) {
                        found = new User();
                        found.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
                        found.setName(cursor.getString(cursor.getColumnIndex("name")));
                        found.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        found.setRole(cursor.getString(cursor.getColumnIndex("role")));
                        cursor.move(1);
                    }
                    user = found;
                }
            } catch (Exception e) {
                // a failed lookup leaves the user unset
            } finally {
                // The close has its own try, so a failure while closing, including when cursor is
                // null, is printed and does not leave onClick.
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // cursorReturned only gates logging; it is false only when query returned null.
            if (cursorReturned) {
                if (user == null)
                {
                    Log.i("c", "Checking if the password doesnt exist");
                }else {
                    Log.i("c", "Checking if the password exists? " + user.getId() + " " + user.getMsisdn());
                }
            }

            if (user == null)
            {
                errorMessageView.setText("Your password was incorrect.Please try again carefully");
                errorMessageView.setVisibility(View.VISIBLE);
                return;
            }

            // The user is stored on the application before the lockout check, so it is set even
            // when login is then blocked.
            renvivoApp.user = user;
            errorMessageView.setVisibility(View.GONE);

            // getLoginCheckTime is compared with the current epoch milliseconds: a non-zero value
            // later than now blocks login with a toast. Otherwise the stored value is reset to "0"
            // and LoginTask runs in mode 2; commit writes synchronously, so the reset is saved
            // before the task starts.
            if ((System.currentTimeMillis() < renvivoApp.getLoginCheckTime()) && renvivoApp.getLoginCheckTime() != 0) {
                final Toast toast = Toast.makeText(this, "App login disabled for 24hrs. Please contact Vendor Customer Care on 0105550100 if you have forgotten your pin.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                return;
            }else {
                SharedPreferences.Editor localEditor1 = renvivoApp.preferences.edit();
                localEditor1.putString("checkLoginTime", Long.valueOf(0L).toString());
                localEditor1.commit();
                new LoginTask(this, 2).execute(new Void[0]);
                return;
            }

        }
        if (((Button)v).getText().toString().equalsIgnoreCase("Forgot Password"))
        {
            this.showForgotPinDialog();
        }
    }

    /**
     * Static, so the activity is passed in. The dialog cannot be cancelled by tapping outside. OK
     * hands the masked field to PinDialogClickListener in mode 0, and Cancel goes to
     * LoginDialogClickListener in mode 0.
     */
    public static void showConfirmNewPinDialog(LoginActivity activity){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Confirm New Renvivo Pin");

        LinearLayout newLayout = new LinearLayout(activity);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText pin = new EditText(activity);
        pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pin.setHint("Enter new Renvivo Pin");
        pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        newLayout.addView(pin);
        alertDialog.setView(newLayout);
        alertDialog.setPositiveButton("OK", new PinDialogClickListener(activity, pin, activity, 0));
        alertDialog.setNegativeButton("Cancel", new LoginDialogClickListener(activity, 0));
        alertDialog.create().show();
    }

    /**
     * Same layout as showConfirmNewPinDialog, but PinDialogClickListener runs in mode 1 and Cancel
     * uses DismissClickListener.
     */
    public void showForgotPinDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Enter Renvivo Pin");

        LinearLayout newLayout = new LinearLayout(this);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText pin = new EditText(this);
        pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pin.setHint("Enter Renvivo pin");
        // LengthFilter stops input beyond 13 characters, whether typed or pasted.
        int maxLength = 13;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        pin.setFilters(fArray);
        newLayout.addView(pin);
        alertDialog.setView(newLayout);
        alertDialog.setPositiveButton("OK", new PinDialogClickListener(this, pin, this, 1));
        DismissClickListener dcl = new DismissClickListener(16);
        alertDialog.setNegativeButton("Cancel", dcl);
        AlertDialog aDialog = alertDialog.create();
        aDialog.show();
    }
}
