/*
 * Launch screen that sends the user on to registration, login or the dashboard. onCreate marks the
 * app as logged out. On Android 6.0 and later it checks READ_PHONE_STATE and either requests it
 * with code 200 or routes straight away; older versions route at once. onRequestPermissionsResult
 * handles code 200: a denial shows a rationale or exit dialog, and once nothing is pending it
 * calls routeToNextScreen. Both paths share permissionsToRequest and pendingPermissions, whose
 * order must match because results are matched to them by index.
 */
package za.co.rallator.renvivo.activity;

import formatting.ReceiptFormatter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.ui.handlers.MainActivityClickListener;

import app.data.RenvivoRepository;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.activity.login.LoginActivity;
import za.co.rallator.renvivo.activity.login.RegistrationActivity;
import za.co.rallator.renvivo.dto.RegistrationStatus;
import za.co.rallator.renvivo.service.TransactionUpdaterService;

public class MainActivity extends Activity {

    public ArrayList permissionsToRequest = new ArrayList();
    public RenvivoApplication app;
    public String[] pendingPermissions;
    public RenvivoRepository dataStore;

    /**
     * An unregistered device goes to registration and returns before the updater service is
     * started. A registered one starts TransactionUpdaterService if the app flag says it isn't
     * running, sets loginPending, and then goes to login unless already logged in.
     */
    public final void routeToNextScreen() {
        app.getUdid();
        RegistrationStatus registrationStatus = dataStore.getRegistrationStatus();

        Intent intent;

        if (registrationStatus.isRegistered() == false) {
            //We are not registered yet, so do that.
            intent = new Intent(MainActivity.this, RegistrationActivity.class);
            startActivity(intent);
            return;
        }

        if (!app.transactionUpdaterRunning) {
            Intent updater = new Intent(MainActivity.this, TransactionUpdaterService.class);
            startService(updater);
        }

        app.loginPending = registrationStatus.isRegistered();

        if (!app.loggedIn) {
            app.ensureProviderRow();
            intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        intent = new Intent(MainActivity.this, DashboardActivity.class);
        startActivity(intent);
    }

    public final void showPermissionDeniedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Can't continue if permissions aren't granted - exiting Renvivo app")
                .setCancelable(true)
                .setPositiveButton("Ok", new MainActivityClickListener(MainActivity.this, 2));
        AlertDialog alertBox = alertDialogBuilder.create();
        alertBox.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (RenvivoApplication) getApplication();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        dataStore = app.getApi();
        // loggedIn is reset on every creation, so routeToNextScreen sends a registered device to
        // login rather than the dashboard.
        app.loggedIn = false;
        // Get the granted permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Runtime permission for Android 6.0 and more
            int permissionCheck = PackageManager.PERMISSION_GRANTED;
            permissionsToRequest = new ArrayList();
            permissionsToRequest.add("android.permission.READ_PHONE_STATE");

            // Permissions already granted are dropped from the list. With only READ_PHONE_STATE, a
            // granted check empties it, pendingPermissions gets length 0 and the app routes
            // directly.
            for (int i = 0; i < permissionsToRequest.size(); i++) {
                permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), (String) permissionsToRequest.get(i));
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.remove(i); // remove this from pending request, because already granted
                }
            }

            pendingPermissions = (String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            if (pendingPermissions.length > 0) {
                // 200 is the request code that onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, pendingPermissions, 200);
            }
            else {
                this.routeToNextScreen();
            }
        }
        else {
            this.routeToNextScreen();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // The loop stops at the shorter of the pending list and the results, since an
            // interrupted request can return empty results.
            for (int i = 0; i < pendingPermissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    String permissionName = pendingPermissions[i].toString();
                    // Maps the permission name to a readable label for the rationale text.
                    // READ_PHONE_STATE and SEND_SMS both map to "TELEPHONY SERVICES", and an
                    // unlisted name leaves the label empty.
                    String locationPermissionText = "";
                    if (permissionName.equalsIgnoreCase("android.permission.CAMERA"))
                        locationPermissionText = "CAMERA";
                    else if (permissionName.equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE") ||
                            permissionName.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))
                        locationPermissionText = "STORAGE";
                    else if (permissionName.equalsIgnoreCase("android.permission.READ_PHONE_STATE"))
                        locationPermissionText = "TELEPHONY SERVICES";
                    else if (permissionName.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION"))
                        locationPermissionText = "GPS";
                    else if (permissionName.equalsIgnoreCase("android.permission.BLUETOOTH_SCAN") ||
                            permissionName.equalsIgnoreCase("android.permission.BLUETOOTH_ADVERTISE") ||
                            permissionName.equalsIgnoreCase("android.permission.BLUETOOTH_CONNECT")
                            || permissionName.equalsIgnoreCase("android.permission.BLUETOOTH"))
                        locationPermissionText = "BLUETOOTH";
                    else if (permissionName.equalsIgnoreCase("android.permission.SEND_SMS"))
                        locationPermissionText = "TELEPHONY SERVICES";
                    // If the system says a rationale should be shown, a dialog offers OK (listener
                    // mode 0) and Cancel (mode 1); otherwise the exit dialog appears. Either way,
                    // handling stops at the first denied permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermissions[i])) {
                        String text = ReceiptFormatter.join("Please allow access to the device's ", locationPermissionText, " in order for this app to function correctly");
                        MainActivityClickListener positiveListener = new MainActivityClickListener(this, 0);
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(text);

                        alert.setPositiveButton("OK", positiveListener);
                        alert.setNegativeButton("Cancel", new MainActivityClickListener(this, 1));

                        alert.create().show();
                        return;
                    }
                    showPermissionDeniedDialog();
                    return;

                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Granted entries are removed from both lists so that, once all are granted,
                    // the size check below routes onward.
                    permissionsToRequest.remove(i);
                    pendingPermissions = (String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                }
            }

            // Any entry still pending leads to the exit dialog instead of routing.
            if (permissionsToRequest.size() == 0) {
                this.routeToNextScreen();
            }
            else {
                showPermissionDeniedDialog();
            }
        }
    }

    public static final int DEFAULT_CODE = 0;
}
