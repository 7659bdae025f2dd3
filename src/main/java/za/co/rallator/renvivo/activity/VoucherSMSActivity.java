/*
 * Screen for sending vouchers by SMS. It builds the navigation drawer, and on API 23 and later it
 * checks the SEND_SMS runtime permission before building any input views. Building the inputs is
 * deferred to onRequestPermissionsResult when the permission is still missing. That callback
 * either shows a dialog handled by VoucherSmsDialogListener, builds the views, or returns to
 * VoucherStoreActivity. setupViews reads the voucher count and type from the launching intent,
 * wires the contact picker and submit button to VoucherSmsClickListener, and shows a disclaimer
 * the user must answer. onActivityResult then fills the recipient from app.pendingValue.
 */
package za.co.rallator.renvivo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.util.DismissClickListener;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.ui.handlers.VoucherSmsClickListener;
import app.ui.handlers.VoucherSmsDialogListener;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;

public class VoucherSMSActivity extends VoucherPrintActivity {


   /**
    * Read from the "NoVouchersToSms" intent extra in setupViews; it is 0 when the extra is absent.
    */
   public int noVouchersToSms;
   /**
    * Read from the "VoucherType" extra; it is null when the launching intent lacks it.
    */
   public String voucherType;
   public EditText recipientField;
   public String recipientText = "";
   /**
    * Self reference handed to the dialog listeners built inside onRequestPermissionsResult.
    */
   public VoucherSMSActivity activity;
   /**
    * Permissions still missing, in the same order as the request, so index i lines up with
    * grantResults[i] in the result callback.
    */
   public String[] pendingPermissions;
   public ArrayList navItems;
   /**
    * Replaced with a fresh list in onCreate on API 23 and later; it shrinks as permissions are
    * found granted.
    */
   public ArrayList permissionsToRequest =  new ArrayList();

   @Override
   public final void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      enableEdgeToEdge();
      setContentView(R.layout.activity_sms_vouchers);
      setActionBarTitle("SMS Vouchers");

      app = (RenvivoApplication) this.getApplication();
      activity = this;

      navItems = new ArrayList();
      // The drawer entries depend on whether the app is running in printer mode.
      if (app.usePrinter)
         navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
      else
         navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));

      setupDrawer(navItems);

      // Below API 23 permissions are granted at install time, so setupViews runs straight away.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
         permissionsToRequest =  new ArrayList();
         permissionsToRequest.add(Manifest.permission.SEND_SMS);

         // Drops permissions already granted, so only missing ones are requested from the user.
         for(int i = 0; i < permissionsToRequest.size(); i++)
            if (ContextCompat.checkSelfPermission(getApplicationContext(), (String) permissionsToRequest.get(i)) == PackageManager.PERMISSION_GRANTED)
               permissionsToRequest.remove(i);


         // The request uses code 200, which is the only code onRequestPermissionsResult acts on.
         pendingPermissions = (String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
         // When nothing is pending the views are built now; otherwise setupViews waits for the
         // permission callback.
         if(pendingPermissions.length > 0)
            ActivityCompat.requestPermissions(this, pendingPermissions, 200 );
         else
            setupViews();

      }
      else
         setupViews();

   }

   /**
    * Any request code other than 200 falls through the switch and does nothing beyond the
    * superclass call.
    */
   @Override
   public final void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      switch (requestCode) {
         case 200:
            // Bounded by both arrays, so a shorter grantResults (such as an interrupted request)
            // cannot index past its end.
            for(int i = 0; i < pendingPermissions.length && i < grantResults.length; i++)
            {
               if(grantResults[i] == PackageManager.PERMISSION_DENIED)
               {
                  // The human-readable permission name is inserted into the dialog text below.
                  String description = getLaymansPermission(pendingPermissions[i].toString());
                  // Rationale is true when the user can still be asked again; OK uses listener
                  // code 1 and Cancel uses code 3.
                  if(ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermissions[i].toString()))
                  {     // Denied, but the user can still be asked again
                     new AlertDialog.Builder(this)
                        .setMessage("Please allow access to the device's " + description + " in order to send the SMS")
                        .setPositiveButton("OK", new VoucherSmsDialogListener(activity, 1))
                        .setNegativeButton("Cancel", new VoucherSmsDialogListener(activity, 3))
                        .create().show();


                     // Returning here skips both setupViews and the redirect; the dialog listener
                     // decides what follows.
                     return;
                  }
                  else
                  {
                     // No rationale means further prompts are suppressed, so only an explanatory
                     // dialog with listener code 2 is offered.
                     new AlertDialog.Builder(this)
                        .setMessage("Can't send SMS because you've denied permission to use this functionality")
                        .setPositiveButton("OK", new VoucherSmsDialogListener(activity, 2))
                        .create().show();

                     return;
                  }
               }
               else
                  if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                  {   // User selected Allow option
                     // Removes the granted permission and rebuilds the array. For example, with
                     // only SEND_SMS pending and granted, the list becomes empty and setupViews
                     // runs.
                     permissionsToRequest.remove(i);
                     pendingPermissions = (String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                  }

            }

            // An empty list means every requested permission was granted; otherwise the user is
            // sent back to the voucher store.
            if(permissionsToRequest.size() == 0)
               setupViews();
            else
               startActivity(new Intent(getApplicationContext(), VoucherStoreActivity.class));
      }

   }

   /**
    * Must run only once SEND_SMS is held or not needed, because it is reached only from those
    * paths.
    */
   public final void setupViews()
   {
      Intent intent = getIntent();
      noVouchersToSms = intent.getIntExtra("NoVouchersToSms",0);
      voucherType = intent.getStringExtra("VoucherType");

      recipientField = (EditText) findViewById(R.id.rechargeRecipient);
      // Shows a phone-number keypad while still accepting raw text.
      recipientField.setRawInputType(InputType.TYPE_CLASS_PHONE);

      ImageView contacts = (ImageView) findViewById(R.id.contactsSelection);
      // Listener code 0 is the contact picker and code 1 (below) is the submit button.
      contacts.setOnClickListener(new VoucherSmsClickListener(this, 0));

      Button recipientButton = (Button) findViewById(R.id.submitRecipientButton);
      recipientButton.setOnClickListener(new VoucherSmsClickListener(this, 1));

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The dialog is not cancelable, so the user must choose Cancel (listener code 0) or Ok
      // (DismissClickListener 13).
      builder.setCancelable(false);
      builder.setTitle("Disclaimer");
      builder.setMessage("Please note that an sms is sent per voucher and you will be billed for the SMS by your network provider.");


      builder.setNeutralButton("Cancel", new VoucherSmsDialogListener(this, 0));
      builder.setPositiveButton("Ok", new DismissClickListener(13));

      builder.show();


   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Reapplies the SMS title whenever a launched activity returns here.
      setActionBarTitle("SMS Vouchers");
      // Only a picked contact (its result carries NAME) refills the recipient from
      // app.pendingValue; backing out of the picker keeps what was typed.
      if (data != null && data.hasExtra("NAME")) recipientField.setText(app.pendingValue);


   }
}
