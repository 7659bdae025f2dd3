/*
 * Lets the user pick a phone number from the device contacts and returns it to the calling
 * activity. On API 23 and later, onCreate requests READ_CONTACTS if it is not yet granted, and
 * onRequestPermissionsResult then either loads the contacts or shows a denial dialog; when the
 * permission is already there, the list loads at once. loadContacts fills a list of "name -
 * number" entries and sortedMap, and a tap stores the number on the application, puts the contact
 * id in the result intent and finishes.
 */
package za.co.rallator.renvivo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui.SpinnerImageAdapter;
import app.ui.handlers.ContactDialogClickListener;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;

public class SelectContactActivity extends BaseActivity {

	//Local properties
	public String[] contactNames;
    public ArrayList contactItems;
    public RenvivoApplication app6;
	/**
	 * Permissions still needed; onCreate removes those already granted and
	 * onRequestPermissionsResult removes those granted at request time.
	 */
	public ArrayList missingPermissions = new ArrayList();
	/**
	 * Array copy of missingPermissions passed to requestPermissions; grantResults is matched to it
	 * by index.
	 */
	public String[] pendingPermissions;
	public ListView contactListView;

	/**
	 * Returns RESULT_OK with an empty intent, to the parent activity when there is one, so the
	 * caller sees RESULT_OK even when no contact was chosen.
	 */
	@Override
	public void onBackPressed() {
	        Intent resultIntent = new Intent();

	        // Finish
	        if (this.getParent() == null) {
	            setResult(Activity.RESULT_OK, resultIntent);
	        } else {
	            this.getParent().setResult(Activity.RESULT_OK, resultIntent);
	        }
	        super.onBackPressed();
	        this.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEdgeToEdge();
		setContentView(R.layout.activity_select_contact);
		setActionBarTitle(getString(R.string.select_contact));
		app6 = ((RenvivoApplication) getApplication());
		 contactItems = new ArrayList();
			
			if (app6.usePrinter) {
				contactItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
			} else {
				contactItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
			}
			this.setupDrawer(contactItems);
		getIntent().getStringExtra("ActivityName");
		/*
		If device has marshmallow or later, check if read contact permission exist
		 */
		if(Build.VERSION.SDK_INT >= 23)
		{
			missingPermissions = new ArrayList();
			missingPermissions.add(Manifest.permission.READ_CONTACTS);

			// Granted permissions are taken out so that only missing ones are requested.
			for(int i=0;i<missingPermissions.size();i++)
			{
				if (ContextCompat.checkSelfPermission(getApplicationContext(),(String)missingPermissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
					missingPermissions.remove(i);
				}
			}

			pendingPermissions = new String[missingPermissions.size()];
			pendingPermissions = (String[]) missingPermissions.toArray(pendingPermissions);

			if(pendingPermissions.length>0)
			{
				// Request code 200 is the value onRequestPermissionsResult checks for.
				ActivityCompat.requestPermissions(this, pendingPermissions, 200);
			}
			else
			{
				loadContacts();
			}

		}
		else
		{
			loadContacts();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The first denied permission shows a dialog and ends the handling. The dialog has OK and
		// Cancel or OK only, depending on whether a rationale may be shown.
		if (requestCode == 200) {
			// Bounded by both arrays so that a shorter grantResults, such as the empty array
			// returned when the request is cancelled, is never indexed past its end.
			for(int i=0;i<pendingPermissions.length && i<grantResults.length;i++)
			{
				if(grantResults[i]==PackageManager.PERMISSION_DENIED)
				{
					String permission = pendingPermissions[i].toString();
					String laymanPermission = getLaymansPermission(permission);
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
					{
						String message = "Please allow access to the device's " + laymanPermission + " in order to select a contact from your phone.";
						ContactDialogClickListener dialogClickListener = new ContactDialogClickListener(this, 0);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(message).setPositiveButton("OK", dialogClickListener).setNegativeButton("Cancel", new ContactDialogClickListener(this, 2)).create().show();
					}
					else
					{
						ContactDialogClickListener dialogClickListener = new ContactDialogClickListener(this, 1);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("Can't select contact from phone because you've denied permission to use the phone's contact list").setPositiveButton("OK", dialogClickListener).create().show();
					}
					return;
				}
				else if(grantResults[i]==PackageManager.PERMISSION_GRANTED)
				{
					// A grant removes the permission at index i and rebuilds pendingPermissions
					// from what is left.
					missingPermissions.remove(i);
					pendingPermissions = new String[missingPermissions.size()];
					pendingPermissions = (String[]) missingPermissions.toArray(pendingPermissions);
				}
			}
			// Anything still missing, such as after a cancelled request with empty results, closes
			// the screen through onBackPressed, which reports RESULT_OK with no contact.
			if(missingPermissions.size()==0)
			{
				loadContacts();
			}
			else
			{
				this.onBackPressed();
			}
		}
	}
	// loads the phone's contacts into the list

    public void loadContacts() {
    	  contactListView = (ListView) findViewById(R.id.selectContact);
		List contactList = new ArrayList();
		ContentResolver cr = this.getContentResolver();
		// Each Phone row is one number, so a contact with two numbers appears twice, once per
		// number.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
            	String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            	String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            	String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            	// Strips separators such as spaces and dashes, so both the listed entry and the
            	// number handed back contain only dialable characters.
            	number = PhoneNumberUtils.stripSeparators(number);
            	contactList.add(name+" - "+number);
            	// The list is re-sorted after every row, case-insensitively through toUpperCase,
            	// so it ends in the same order a single sort after the loop would give.
            	Collections.sort(contactList, new Comparator<String>(){
				     public int compare(String a, String b)
				     {
					    	  a=a.toUpperCase();
					    	  b=b.toUpperCase();
				    	     return a.compareTo(b);
				      }
				    }); 
            	// Maps the displayed entry text to its contact id; two rows with the same name and
            	// number share one key, and the later id replaces the earlier one.
            	sortedMap.put(name+" - "+number, contactID);
            	
            }
        }

        cursor.close();
        // An empty cursor still yields an empty array and an adapter, so the list simply shows
        // nothing.
        contactNames = (String[]) contactList.toArray(new String[0]);
        Integer[] images = {R.mipmap.ic_contact};
        SpinnerImageAdapter arrayAdapterContacts = new SpinnerImageAdapter(this, contactNames,images);
        contactListView.setAdapter(arrayAdapterContacts);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The number is the text after the last " - ", with +3 skipping the separator: the
				// entry "A - 123" gives "123". Taking the last occurrence keeps names that contain
				// " - " from being cut into the number.
				String selectedName = (String) arg0.getItemAtPosition(arg2);
				String contactID = (String) sortedMap.get(selectedName);
				// The caller reads the chosen number from the application in onActivityResult.
				app6.pendingValue = selectedName.substring(selectedName.lastIndexOf(" - ") + 3);
				Intent resultIntent = getIntent();
		        // The contact id, not the name, goes under the NAME extra, set on the intent that
		        // started this activity.
		        resultIntent.putExtra("NAME", contactID);
		        
		        setResult(Activity.RESULT_OK, resultIntent);
		        finish();
		        
			}
		});
	}
   
}
