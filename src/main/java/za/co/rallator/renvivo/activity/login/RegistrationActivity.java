/*
 * Registers this device, either by importing an existing login from a content provider or through
 * an OTP-confirmed form. onCreate reads the provider's first loginTable row; when one is found it
 * is written into the local registration table and RegistrationTask runs in mode 0, otherwise
 * bindViews wires up the form. The Get OTP button validates the form, creates a six-digit code
 * kept in the static generatedOtp and in preferences, locks the inputs and runs RegistrationTask
 * in mode 2. The Register button compares the typed code with generatedOtp and, on a match, stores
 * a registration request and runs mode 1. onKeyDown saves the form to preferences and onResume
 * restores it locked, so an OTP step in progress survives leaving the screen.
 */
package za.co.rallator.renvivo.activity.login;

import app.util.PhoneNumberFormatter;

import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;

import api.SharedHolder;

import app.data.RenvivoRepository;
import app.model.LoginState;

import app.registration.RegistrationTask;

import renvivo.LastTransactionIdException;
import renvivo.RenvivoClient;

import app.context.AppContextHolder;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.smartfica.utils.StringUtils;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Static strings keep their values while the process lives, so they carry registration data
     * between instances of this activity.
     */
    public static String msisdnValue="";

    public static String registerButtonText="";
    public static String regPassword="";
    public static String registeredMsisdn = "";
    public static String registeredPin = "";
    public static String registeredUdid = "";
    public static String registeredPassword = "";
    public static String registeredToken = "";


    public Button registerButton, getOtpButton;
    public TextView errorMessageView;
    public static boolean registrationDone = false;
    public EditText msisdnField;
    public EditText pinField;
    public EditText password1Field;
    public EditText password2Field;
    public EditText oneTimePinField;
    public TextView otpMessageView;
    public String password1Text="";
    public String password2Text="";
    /**
     * Six-digit code from the last Get OTP press; static, so it outlives a recreated activity but
     * not the process.
     */
    public static int generatedOtp;
    public boolean otpRequested = false;
    /**
     * Text of the OTP message view, read in bindViews; its [msisdn] placeholder is filled on each
     * OTP request.
     */
    public String otpMessageTemplate = "";
    /**
     * Id from insertRegistrationRequest; it stays 0 when no existing login is imported, which
     * selects the form path in onCreate.
     */
    public long registrationId;
    public RegistrationActivity self;
    public EditText userNameField;
    public static String registeredUserName = "";
    public RenvivoApplication renvivoApp;
    /**
     * registrationDb from getApi holds registrations, while transactionDb from getSecondaryApi
     * receives the transaction seed row.
     */
    public RenvivoRepository registrationDb;
    public RenvivoRepository transactionDb;
    public ProgressDialog registrationProgressDialog;

    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        enableEdgeToEdge();

        setContentView(R.layout.activity_registration);
        setActionBarTitle(getString(R.string.navdrawer_register));
        this.self = this;
        this.renvivoApp = (RenvivoApplication)getApplication();
        this.registrationDb = this.renvivoApp.getApi();
        this.transactionDb = renvivoApp.getSecondaryApi();
        new ArrayList();
        ArrayList drawerItems = getNavDrawerItems(LoginState.codeOf("UNREGISTERED"));
        setupDrawer(drawerItems);

        Uri uri2 = Uri.parse("content://za.co.rallator.smartrica.contentprovider.SRContentProvider");
        Uri uri = Uri.withAppendedPath(uri2, "loginTable");
        // acquireContentProviderClient returns null when no provider answers for the authority,
        // which skips the import entirely.
        ContentProviderClient cpclient = this.getApplicationContext().getContentResolver().acquireContentProviderClient(uri2);
        if(cpclient != null){
            Cursor cursor = null;
            try{
                // Columns come back in projection order, so indexes 0 to 4 are msisdn, pin, token,
                // udid and password.
                cursor = cpclient.query(uri, new String[]{"msisdn","pin","token","udid","password"}, null, null, null);
                // Only the first row is imported; an empty cursor leaves registrationId at 0.
                if(cursor.moveToFirst()){
                    cursor.moveToFirst();
                    registeredMsisdn = cursor.getString(0);
                    registeredPin = cursor.getString(1);
                    registeredToken = cursor.getString(2);
                    registeredUdid = cursor.getString(3);
                    registeredPassword = cursor.getString(4);
                    // The imported login is stored with both trailing flags "true", where the form
                    // path in onClick passes "false"; the token and udid are then set on that row.
                    registrationId = registrationDb.insertRegistrationRequest(registeredMsisdn, registeredPin, registeredPassword, registeredUdid,"", "true", "true");
                    registrationDb.updateRegistration(registrationId, registeredToken, registeredUdid);
                    cursor.close();
                }
            }catch(Exception e){
                // Any failure, including a null cursor from the query, is logged and reported, and
                // registrationId keeps whatever was set before the failure.
                Log.d("RegistrationActivity", "Reading existing registration failed: " + e.getMessage());
                RenvivoApplication.logUnhandledException(e);
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
                // The provider client is released on every path once it was acquired.
                cpclient.release();
            }
        }
        // A positive id means a login was imported, so the form is never bound and its fields stay
        // null.
        if (registrationId > 0L) {
            new RegistrationTask(this, 0).execute(new Void[0]);
        } else {
            bindViews();
        }
    }

    /**
     * Gets the newest transaction id for this device from the remote service and seeds the local
     * transactions table with it. Any failure in the remote call is logged and rethrown as
     * LastTransactionIdException, so no row is inserted.
     */
    public static void fetchInitialTransactionCount(RegistrationActivity activity) throws LastTransactionIdException{
        long lastId = 1L;

        RenvivoApplication application = activity.renvivoApp;
        SharedHolder localSharedHolder;
        // lazily creates the shared instance and records the application for it
        synchronized (SharedHolder.class) {
            // The application is published to AppContextHolder before the client is built, and the
            // client below is given the value read back from there.
            AppContextHolder.app = application;
            if (SharedHolder.instance == null) {
                SharedHolder.instance = new SharedHolder();
            }
            localSharedHolder = SharedHolder.instance;
        }
        String localString1 = activity.renvivoApp.getUdid();
        String localString2 = activity.renvivoApp.getSessionToken();
        try{
            // The request carries the session token and udid as query parameters and asks for a
            // single record with size=1.
            String urlPart = "https://api.vendor.example:443/SmartMobiRestService/renvivo/transactionsForUdid_json?tokenId=" + localString2 + "&udid=" + localString1 + "&size=1";
            RenvivoApplication app = AppContextHolder.app;
            RenvivoClient renvivoClient = new RenvivoClient(urlPart, "", app);
            app.getApplicationContext();
            lastId = renvivoClient.getLastTransactionId();
        }catch (Exception e){
            Log.d("b", " " + e.getMessage());
            RenvivoApplication.logUnhandledException(e);
            throw new LastTransactionIdException();
        }
        RenvivoRepository db2 = activity.transactionDb;
        ContentValues initialValues = new ContentValues();
        // The seed row holds only _id, set to the id the service returned.
        initialValues.put("_id", Long.valueOf(lastId));
        db2.dbHelper.insertRow(initialValues, "transactions");
        Log.d("RegistrationActivity", "Set the initial value for the db at " + lastId);
    }

    public void onClick(View v)
    {
        // Buttons are told apart by id here; the OTP button's label then decides between a first
        // request and a resend.
        if (v.getId() == R.id.getOTP)
        {
            if (((Button)v).getText().toString().equalsIgnoreCase("Get OTP"))
            {
                password1Text=password1Field.getText().toString();
                password2Text=password2Field.getText().toString();
                hideKeyboardForAll(password1Field, password2Field);

                // Checks run in order: phone format, conversion to international form, matching
                // passwords, then length. The first failure shows its message and stops.
                if (!PhoneNumberFormatter.isValidPhoneNumber(this.msisdnField.getText().toString()))
                {
                    errorMessageView.setText("Cellphone number is incorrect");
                    errorMessageView.setVisibility(View.VISIBLE);
                    return;
                }

                try
                {
                    // internatinalise can throw IllegalArgumentException even after the format
                    // check passed; that case also moves focus to the number field.
                    registeredMsisdn = StringUtils.internatinalise(this.msisdnField.getText().toString());
                }
                catch (IllegalArgumentException localIllegalArgumentException)
                {
                    msisdnField.requestFocus();
                    errorMessageView.setText("Cellphone number is incorrect");
                    errorMessageView.setVisibility(View.VISIBLE);
                    return;
                }

                if(!(password1Text.equals(password2Text)))
                {
                    errorMessageView.setText("Your passwords do not match");
                    errorMessageView.setVisibility(View.VISIBLE);
                    return;
                }

                if (password1Text.length() < 4)
                {
                    errorMessageView.setText("Your password should be at least 4 characters");
                    errorMessageView.setVisibility(View.VISIBLE);
                    return;
                }

                this.errorMessageView.setVisibility(View.GONE);

                // nextInt(899999) gives 0 to 899998, so adding 100000 yields 100000 to 999998,
                // always six digits.
                SecureRandom random = new SecureRandom();
                int x = random.nextInt(899999);
                generatedOtp = x+100000;

                // The code is also written to preferences as text under oneTimePin, and commit
                // saves it before the task starts.
                SharedPreferences.Editor localEditor = this.renvivoApp.preferences.edit();
                localEditor.putString("oneTimePin", Integer.valueOf(generatedOtp).toString());
                localEditor.commit();

                // Inputs are locked so the values sent with the OTP request can't change before
                // Register is pressed.
                this.password1Field.setEnabled(false);
                this.password2Field.setEnabled(false);
                this.msisdnField.setEnabled(false);
                userNameField.setEnabled(false);
                this.pinField.setEnabled(false);
                // String.replace returns a new string; after the first substitution the
                // placeholder is gone, so later calls leave the template as it is.
                this.otpMessageTemplate = this.otpMessageTemplate.replace("[msisdn]", this.msisdnField.getText().toString());
                new RegistrationTask(this, 2).execute(new Void[0]);
            }
            else
            {
                // Any other label is a resend: the same generatedOtp is reused and no validation
                // runs again.
                this.otpMessageTemplate = this.otpMessageTemplate.replace("[msisdn]", this.msisdnField.getText().toString());

                new RegistrationTask(this, 2).execute(new Void[0]);
                return;
            }
        }

        // Not an else-if, but a view has one id, so only one branch applies.
        if (v.getId() == R.id.registerButton)
        {
            Log.d("RegistrationActivity", "Register button pressed");
            errorMessageView.setVisibility(View.GONE);
            registeredMsisdn = StringUtils.internatinalise(this.msisdnField.getText().toString());
            registeredPin = pinField.getText().toString();
            registeredPassword = password1Field.getText().toString();
            hideKeyboardForAll(oneTimePinField);
            // The typed code must equal generatedOtp written as decimal text; a mismatch does
            // nothing and shows no message.
            if (this.oneTimePinField.getText().toString().equals(Integer.valueOf(generatedOtp).toString()))
            {
                String tmpUdid;
                tmpUdid = this.renvivoApp.getUdid();
                registeredUserName = userNameField.getText().toString();
                // The request uses the device udid from the application and the trailing flags
                // "false"; RegistrationTask mode 1 then takes over.
                this.registrationId = this.registrationDb.insertRegistrationRequest(registeredMsisdn, registeredPin, registeredPassword, tmpUdid,  registeredUserName,"false", "false");
                new RegistrationTask(this, 1).execute(new Void[0]);
            }
        }
    }

    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // On any key while the Register button is showing (0 is View.VISIBLE), each form value is
        // copied to preferences, and some also to static fields on RenvivoApplication, so onResume
        // can rebuild the OTP step.
        if (registerButton.getVisibility() == 0) {
            String str = password1Field.getText().toString();
            RenvivoApplication.savedPassword1 = (str);
            SharedPreferences.Editor localEditor = renvivoApp.preferences.edit();
            localEditor.putString("regPassword1", str);
            localEditor.commit();
            String str2 = password2Field.getText().toString();
            RenvivoApplication.savedPassword2 = (str2);
            SharedPreferences.Editor localEditor2 = renvivoApp.preferences.edit();
            localEditor2.putString("regPassword2", str2);
            localEditor2.commit();
            String str3 = msisdnField.getText().toString();
            RenvivoApplication.savedMsisdn = (str3);
            SharedPreferences.Editor localEditor3 = renvivoApp.preferences.edit();
            localEditor3.putString("regMsisdn", str3);
            localEditor3.commit();

            SharedPreferences.Editor userNameEditor = renvivoApp.preferences.edit();
            String str4 = userNameField.getText().toString();
            userNameEditor.putString("regUserName", str4);
            userNameEditor.commit();

            String str5 = pinField.getText().toString();
            RenvivoApplication.savedPin = (str5);
            SharedPreferences.Editor localEditor5 = renvivoApp.preferences.edit();
            localEditor5.putString("regPin", str5);
            localEditor5.commit();

            // Saving the button label puts "Register" into the static registerButtonText, which is
            // the condition onResume checks before restoring the form.
            String str6 = registerButton.getText().toString();
            registerButtonText = str6;
            SharedPreferences.Editor localEditor4 = renvivoApp.preferences.edit();
            localEditor4.putString("regButtonText", registerButtonText);
            localEditor4.commit();
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    public void onResume()
    {
        // Restores only when the last saved label was "Register" and the views are bound. Fields
        // are refilled from preferences with an empty default and locked, and the screen is
        // switched to the OTP entry step.
        if (registerButtonText.equalsIgnoreCase("Register") && registerButton != null)
        {
            String str1 = RenvivoApplication.savedPassword1;
            String str1temp = renvivoApp.preferences.getString("regPassword1", str1);
            String str2 = renvivoApp.preferences.getString("regPassword1", "");
            password1Field.setText(str2);
            password1Field.setEnabled(false);
            String str3 = RenvivoApplication.savedPassword2;
            String str3temp = renvivoApp.preferences.getString("regPassword2", str3);
            String str4 = renvivoApp.preferences.getString("regPassword2", "");
            password2Field.setText(str4);
            password2Field.setEnabled(false);
            String str5 = RenvivoApplication.savedMsisdn;
            String str6 = renvivoApp.preferences.getString("regMsisdn", str5);
            String str7 = renvivoApp.preferences.getString("regMsisdn", "");
            msisdnField.setText(str7);
            msisdnField.setEnabled(false);

            String str8 = "";
            String str8temp = renvivoApp.preferences.getString("regUserName", str8);
            String str9 = renvivoApp.preferences.getString("regUserName", "");
            userNameField.setText(str9);
            userNameField.setEnabled(false);


            String str10 = RenvivoApplication.savedPin;
            String str11 = renvivoApp.preferences.getString("regPin", str10);
            String str12 = renvivoApp.preferences.getString("regPin", "");
            pinField.setText(str12);
            pinField.setEnabled(false);
            this.getOtpButton.setVisibility(View.GONE);
            this.registerButton.setVisibility(View.VISIBLE);
            this.oneTimePinField.setVisibility(View.VISIBLE);
            this.otpMessageView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Binds the manual registration form; it runs only when no login was imported, and onClick,
     * onKeyDown and onResume rely on the fields it sets.
     */
    public void bindViews(){
        userNameField = (EditText)this.findViewById(R.id.userName);
        // The user name field starts hidden, yet it is still read, locked and saved with the rest
        // of the form.
        userNameField.setVisibility(View.GONE);

        msisdnField = (EditText) this.findViewById(R.id.renvivoMsisdn);
        pinField = (EditText) this.findViewById(R.id.renvivoPin);
        errorMessageView = (TextView)findViewById(R.id.errorMessageRenvivo2);
        getOtpButton = (Button) this.findViewById(R.id.getOTP);
        getOtpButton.setOnClickListener(this);

        oneTimePinField = (EditText) this.findViewById(R.id.oneTimePin);
        otpMessageView = (TextView) this.findViewById(R.id.tvOTPMessage);
        // Captures the message text with its [msisdn] placeholder before any substitution.
        otpMessageTemplate = otpMessageView.getText().toString();

        password1Field = (EditText) this.findViewById(R.id.password1);
        password2Field = (EditText) this.findViewById(R.id.password2);

        registerButton = (Button) this.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(this);
    }
}
