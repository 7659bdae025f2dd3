/*
 * Holds the app's shared state for the whole process and prepares it at start-up. onCreate opens
 * the "prefs" preferences and drops the stored "otp" and "checkTime" entries. It then creates the
 * default and secondary repositories and schedules CRUpdateService on a half-hourly repeating
 * alarm. It also reports the installed version name through the default repository and loads a BKS
 * keystore from a raw resource to build the static OkHttpClient. Repositories are created lazily
 * by their getters and shared through public fields, and registration, PIN, UDID and token lookups
 * go through getApi(). ensureProviderRow gathers those values into a MyProvider row, inserting or
 * updating it, while background services publish their running state through the flag setters.
 */
package za.co.rallator.renvivo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyStore;
import java.util.Map;
import java.util.Random;

import common.Constants;
import app.data.DataInitializer;
import app.data.RenvivoRepository;
import za.co.rallator.smartfica.ssl.MyOkHttpClient;

import za.co.rallator.smartfica.activity.ExceptionLogger;
import za.co.rallator.renvivo.contentprovider.MyProvider;
import za.co.rallator.renvivo.dto.Balance;
import za.co.rallator.renvivo.dto.CashOutRequest;
import za.co.rallator.renvivo.dto.RegistrationStatus;
import za.co.rallator.renvivo.dto.User;
import za.co.rallator.renvivo.service.CRUpdateService;
import za.co.rallator.renvivo.storage.ScheduleStore;

public class RenvivoApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final String tag = "R";
    /**
     * Set in onCreate. Methods that read it directly, such as getResubmitIntervalMinutes and
     * setUsePrinter, throw NullPointerException if called before then.
     */
    public SharedPreferences preferences;

    /**
     * A stored "faultLoggingLocation" preference overrides the built-in address. If preferences is
     * still null or the key holds a non-string value, the exception is caught and the built-in
     * address is returned.
     */
    public final String getFaultLoggingLocation() {
        try {
            return preferences.getString("faultLoggingLocation", faultLoggingLocation);
        } catch (Exception e) {
            return faultLoggingLocation;
        }
    }

    private static final String faultLoggingLocation = "https://api1.contoso.example:8180/LoggingRestService/logging/log";


    public RenvivoRepository secondaryApi;
    public RenvivoRepository defaultApi;
    /**
     * Created lazily by getApi() with the argument 1; getSessionToken also stores it here.
     */
    public RenvivoRepository api;

    /**
     * Static, so it is shared across the process; assigned at the end of onCreate from the loaded
     * keyStore.
     */
    public static OkHttpClient httpClient;
    public DataInitializer syncManager;
    public User user;
    public boolean loggedIn = false;

    public static String appVersion = "";
    public String pendingValue = "";
    public boolean loginPending = false;

    public RenvivoApplication instance;
    public static KeyStore keyStore;
    public CashOutRequest cashOutRequest;

    public boolean initialized = false;
    public boolean usePrinter = true;

    public Balance balance = new Balance();

    /**
     * Session token cached by getSessionToken; the empty string means none has been fetched yet.
     */
    public String token = "";

    public boolean ready = true;
    public int counter = 0;

    public static String savedPassword1 = "";
    public static String savedPassword2 = "";
    public static String savedMsisdn = "";
    public static String savedPin = "";


    public boolean transactionUpdaterRunning = false;
    public boolean registrationPending = false;

    public boolean unusedFlagX = false;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp,
                                          String key) {

    }

    public final void incrementCounter()
    {
        counter++;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.i("RenvivoApplication", "onCreated");
        instance = this;

        // Mode 0 is MODE_PRIVATE. The "otp" and "checkTime" entries are removed on every start, so
        // neither survives a process restart. commit writes synchronously, before any later step
        // reads preferences.
        preferences = getSharedPreferences("prefs", 0);
        SharedPreferences.Editor startupEditor = preferences.edit();
        startupEditor.remove("otp");
        startupEditor.remove("checkTime");

        startupEditor.commit();

        // Both getters create a repository only when its field is null, so these calls make sure
        // both fields are filled before defaultApi is used below.
        secondaryApi = getSecondaryApi();
        defaultApi = getDefaultApi();

        if (syncManager == null) syncManager = new DataInitializer(this);
        syncManager = syncManager;

        // schedule the CRUpdateService to run repeatedly
        Intent i = new Intent(this, CRUpdateService.class);

        // From API level 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there. FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and
        // refreshes its extras.
        PendingIntent scheduledIntent = null;
        if (Build.VERSION.SDK_INT >= 31) {
            // Use the new flag
            scheduledIntent = PendingIntent.getService(
                    this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Fallback for lower versions
            scheduledIntent = PendingIntent.getService(
                    this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        long firstTime = System.currentTimeMillis();
        // alarm manager
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first removes any alarm already tied to this same service intent before it is
        // scheduled again. The first run is due now, then roughly every 30 * 60000 = 1,800,000 ms
        // (30 minutes). Because the alarm is inexact, the system may shift and batch deliveries,
        // and RTC_WAKEUP wakes the device for them.
        alarmManager.cancel(scheduledIntent);
        // every half hour
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTime, (30 * 60000), scheduledIntent);

        //get app version
        try {
            // If the lookup fails, the exception is swallowed and appVersion stays "", which is
            // still passed to updateLatestAppVersion below.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        defaultApi.updateLatestAppVersion(appVersion);

        //loading keystore
        try {
            // Any failure to create or load the keystore becomes an AssertionError, which ends
            // start-up. The stream is closed in finally whether or not load succeeds.
            final KeyStore keystore = KeyStore.getInstance("BKS");

            //  Initialize and load key store from raw store
            final InputStream in = this.getResources().openRawResource(R.raw.mystore);
            try {
                keystore.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                in.close();
            }

            // keyStore must be set before the next step, because MyOkHttpClient builds its key
            // managers from it.
            keyStore = keystore;

        } catch (Exception e) {

            throw new AssertionError(e);

        }
        httpClient =  (new MyOkHttpClient(this, keyStore)).getTrustedOkClient();

        getOsVersion();
    }

    /**
     * Returns "Android" followed by a space and Build.VERSION.RELEASE. If reading the release
     * throws, the exception is logged and plain "Android" is returned.
     */
    public static String getOsVersion()
    {
        String osVer = "Android";
        try	{
            osVer += " " + Build.VERSION.RELEASE;
        } catch (Exception e) {
            ExceptionLogger.logException(e, "RenvivoApplication");
        }
        return osVer;
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        Log.i("RenvivoApplication", "Application terminated" );
    }

    /**
     * Lazy creation: the first call builds the repository and later calls return the same
     * instance. The three getters differ only in the constructor argument: none, 2 or 1.
     */
    public final RenvivoRepository getDefaultApi()
    {
        if (defaultApi == null) defaultApi =  new RenvivoRepository(this);
        return defaultApi;
    }

    public final RenvivoRepository getSecondaryApi()
    {
        if (secondaryApi == null) secondaryApi =  new RenvivoRepository(this,2);
        return secondaryApi;
    }

    public final RenvivoRepository getApi()
    {
        if (api == null) api =  new RenvivoRepository(this,1);
        return api;
    }

    /**
     * State of the submit, resubmit and schedule services: whether each runs, and whether they
     * changed transactions.
     */
    public boolean submitServiceRunning = false;
    public boolean resubmitServiceRunning = false;
    public boolean scheduleServiceRunning = false;
    public boolean transactionsUpdated = false;
    public ScheduleStore scheduleStore;

    public final void setSubmitServiceRunning(boolean running) { submitServiceRunning = running; }

    public final void setResubmitServiceRunning(boolean running) { resubmitServiceRunning = running; }

    public final void setScheduleServiceRunning(boolean running) { scheduleServiceRunning = running; }

    public final void setTransactionsUpdated(boolean updated) { transactionsUpdated = updated; }

    /**
     * Minutes between resubmission rounds, from the "resubmitInterval" preference (default 5).
     */
    public final String getResubmitIntervalMinutes() {
        // The value comes back as text, so callers must parse it; a non-numeric stored value is
        // returned as it is.
        return preferences.getString("resubmitInterval", "5");
    }

    /**
     * Minutes after which an unfinished transaction expires, from the "transactionExpiry"
     * preference (default 30; "0" turns expiry off).
     */
    public final String getTransactionExpiryMinutes() {
        return preferences.getString("transactionExpiry", "30");
    }

    /**
     * How often the schedule alarm fires: every hour, as schedules are due by the hour.
     */
    public final long getSchedule() {
        return AlarmManager.INTERVAL_HOUR;
    }

    public final ScheduleStore getScheduleStore() {
        if (scheduleStore == null) scheduleStore = new ScheduleStore(this);
        return scheduleStore;
    }

    public final void setUsePrinter(boolean enabled) {
        // Persists the choice under "usePrinter" with a synchronous commit, then mirrors it in the
        // usePrinter field.
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("usePrinter", enabled);
        ed.commit();
        usePrinter = enabled;
    }

    /**
     * Asks the repository from getApi() for the registered number; if that call throws, "" is
     * returned instead.
     */
    public final String getMsisdn() {
        String msisdn = "";
        try {
            msisdn = getApi().getRegisteredMsisdn();
        } catch (Exception e) {
            return msisdn;
        }
        return msisdn;
    }

    /**
     * Writes the stack trace of ex to its own file under Constants.EXCEPTION_DIR and also logs it
     * at debug level.
     */
    public static void logUnhandledException(Exception ex)
    {
        // catch-all for any unhandled exceptions
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw); // stack trace as a string
        try {
            // nextInt(99999) gives 0 to 99998, so with 42 the file name is Constants.DATE_FORMAT
            // followed by "-42.stacktrace". FileWriter opens without append, so a file of the same
            // name is overwritten.
            int rand = new Random().nextInt(99999);
            String fileName = Constants.DATE_FORMAT+"-"+Integer.toString(rand);
            Log.d("RenvivoApplication", "Writing unhandled exception to: "+
                    Constants.EXCEPTION_DIR+"/"+fileName+".stacktrace");
            BufferedWriter bw =  new BufferedWriter(new FileWriter(Constants.EXCEPTION_DIR+"/"+
                        fileName+".stacktrace"));
            try {
                // The file starts with Constants.MSISDN and Constants.OS_VERSION, one per line,
                // then the trace.
                bw.write(Constants.MSISDN + "\n");
                bw.write(Constants.OS_VERSION+"\n");
                bw.write(sw.toString());
                bw.flush();
            } finally {
                bw.close();
            }
        } catch (Exception e2) {
            // log exception writing exception to disk, oh the irony
            e2.printStackTrace();
        }
        // Runs even when writing the file failed, so the trace always reaches the log.
        Log.d("RenvivoApplication", sw.toString());
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case. A missing "registered" entry
     * or any other text gives false, while a non-string value throws ClassCastException.
     */
    public final boolean isRegistered() {
        Map regDetails = getApi().getRegistrationDetail(getMsisdn());
        return Boolean.valueOf((String) regDetails.get("registered"));
    }

    /**
     * Reads the "uuid" entry of the registration details for the current number; any exception
     * from the lookups yields "".
     */
    public final String getUdid() {
        try {
            return (String) api.getRegistrationDetail(getMsisdn()).get("uuid");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" instead of propagating any exception from the repository.
     */
    public final String getPin() {
        try {
            return api.getRegisteredPin();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Tries three readings in turn: "checkLoginTime" as a numeric string, then "checkTime" as a
     * long, then "checkTime" as a numeric string. For example, "checkLoginTime" = "abc" makes
     * Long.valueOf throw NumberFormatException, and a "checkTime" saved with putLong is then
     * returned by the second attempt. A missing "checkLoginTime" yields 0 at the first step. Since
     * onCreate removes "checkTime", the fallbacks find it only if it is written after start-up.
     */
    public final long getLoginCheckTime()
    {
        try {
            return Long.valueOf(preferences.getString("checkLoginTime","0"));
        }
        catch (Exception e)
        {
            try
            {
                return preferences.getLong("checkTime", 0);
            }
            catch (Exception ex)
            {
                return Long.valueOf(preferences.getString("checkTime","0"));
            }
        }
    }

    /**
     * While token is empty, each call sets the api field, asks getRegistrationStatus and, if
     * registered, caches reg.getToken(). If the user is not registered, token stays "" and the
     * next call repeats the lookup.
     */
    public final String getSessionToken()
    {
        if (token.equals("")) {
            api = getApi();
            String udid = getUdid();

            RegistrationStatus reg = api.getRegistrationStatus();
            if (reg.isRegistered()) {
                String pin = api.getRegisteredPin();
                String msisdn = api.getRegisteredMsisdn();
                token = reg.getToken();
            }
        }
        return token;
    }

    /**
     * Inserts the credentials row when the query returns no cursor or zero rows, and otherwise
     * updates the existing row.
     */
    public final void ensureProviderRow()
    {
        MyProvider mp = new MyProvider();
        String[] projection = new String[]{"msisdn", "pin", "token", "udid", "password", "is_fsa"};
        Cursor cursor = mp.query(MyProvider.contentUri, projection, null, null, null);

        if (cursor == null)
        {
            insertProviderRow();
        }
        else {
            int count = cursor.getCount();
            Log.d("RenvivoApplication", "rowcount: " + Integer.valueOf(count).toString());
            if (count < 1) {
                insertProviderRow();
                cursor.close();
            } else {
                updateProviderRow();
            }
            cursor.close();
        }
    }


    /**
     * Each column comes from a fresh repository lookup, and getMsisdn() is called several times,
     * so every call repeats those reads. is_fsa is stored as the text "true" or "false", and the
     * password comes from the "password" entry of the registration details.
     */
    public final void insertProviderRow()
    {
        MyProvider mp = new MyProvider();
        boolean isFsa = getDefaultApi().isFieldMarketer(Constants.formatMsisdn(getMsisdn()));
        ContentValues content3Values = new ContentValues();
        content3Values.put("msisdn", Constants.formatMsisdn(getMsisdn()));
        content3Values.put("pin", getPin());
        content3Values.put("token", getSessionToken());
        content3Values.put("is_fsa", Boolean.valueOf(isFsa).toString());
        content3Values.put("udid",getUdid());
        content3Values.put("password", (String) getApi().getRegistrationDetail(getMsisdn()).get("password"));
        mp.insert(MyProvider.contentUri, content3Values);
    }

    public final void updateProviderRow()
    {
        Log.d("RenvivoApplication", "updating content for content resolver");
        MyProvider mp = new MyProvider();
        boolean isFsa = getDefaultApi().isFieldMarketer(Constants.formatMsisdn(getMsisdn()));
        ContentValues content3Values = new ContentValues();
        content3Values.put("msisdn", Constants.formatMsisdn(getMsisdn()));
        content3Values.put("pin", getPin());
        content3Values.put("token", getSessionToken());
        content3Values.put("is_fsa", Boolean.valueOf(isFsa).toString());
        content3Values.put("udid",getUdid());
        content3Values.put("password", (String) getApi().getRegistrationDetail(getMsisdn()).get("password"));
        // Passes the selection "msisdn" with the formatted number as its argument; how these pick
        // rows is up to MyProvider.update.
        mp.update(MyProvider.contentUri, content3Values, "msisdn", new String[]{Constants.formatMsisdn(getMsisdn())});
    }


    /**
     * True when an active network exists and is connected or connecting. With no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return connected;
    }

}
