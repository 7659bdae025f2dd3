/*
 * Shows a preference screen whose contents depend on whether the application is registered. A
 * registered app uses the "prefs" file and R.xml.prefs; an unregistered one uses "prefs2" and
 * R.xml.prefs2, with more entries hidden. Each onCreate empties the chosen file before loading the
 * XML. While the screen is resumed, any change on the screen's own shared preferences is copied,
 * by key, into the file chosen in onCreate.
 */
package za.co.rallator.renvivo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import app.util.PhoneNumberFormatter;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;

public class PrefsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = PrefsActivity.class.getSimpleName();

	/**
	 * Set in onCreate to "prefs" or "prefs2"; onSharedPreferenceChanged writes into it.
	 */
	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String versionSummary;
		RenvivoApplication app = (RenvivoApplication) getApplication();
		// Used as the version summary only when no "versionNumber" value is stored.
		versionSummary = "The version of the application "
				+ RenvivoApplication.appVersion;

		if(app.isRegistered()){
			// thePrefKey
			
			preferences = getSharedPreferences("prefs", 0);
			// Mode 0 is private mode. Clearing on every create drops anything copied into this
			// file in earlier visits. commit writes synchronously, so the file is empty before the
			// XML is loaded.
			editor = preferences.edit();
			editor.clear();
			editor.commit();
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.prefs);
	        // This is the preference manager's own file, which is not necessarily "prefs".
	        // Summaries read from it, and changes heard on it are copied into the file above.
	        SharedPreferences sharedPreferences = getPreferenceScreen()
					.getSharedPreferences();

			EditTextPreference dealerMsisdn = (EditTextPreference) findPreference("dealerMsisdn");
			// Shows the value stored under "thePrefKey". If there is none, it shows a sentence
			// built from the formatted number returned by app.getMsisdn().
			dealerMsisdn
					.setSummary(sharedPreferences
							.getString("thePrefKey",
									"This is your renvivo number that is registered to your device "+PhoneNumberFormatter.format(app.getMsisdn())));
			// versionNumber
			EditTextPreference version = (EditTextPreference) findPreference("versionNumber");
			version.setSummary(sharedPreferences.getString("versionNumber",
					versionSummary));

			// findPreference searches the whole screen, but removePreference on the screen only
			// detaches direct children. Each key removed here must therefore sit at the top level
			// of the XML.
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("dealerMsisdn"));
			
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("domain"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("domainPort"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("fieldAgentMSISDN"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("updates"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("connTimeout"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("oneTimePin"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("checkLoginTime"));
			
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("replyTimeout"));
			
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("ficaAgent"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("mpesaAgent"));
		
		}else{
			
			// The unregistered path has its own file and XML, so values seen on the registered
			// screen do not carry over.
			preferences = getSharedPreferences("prefs2", 0);
			editor = preferences.edit();
			editor.clear();
			editor.commit();
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.prefs2);
			SharedPreferences sharedPreferences = getPreferenceScreen()
					.getSharedPreferences();

			// versionNumber
			EditTextPreference version = (EditTextPreference) findPreference("versionNumber");
			version.setSummary(sharedPreferences.getString("versionNumber",
					versionSummary));
			
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("domain"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("domainPort"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("faultLoggingLocation"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("sendErrors"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("connTimeout"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("oneTimePin"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("checkLoginTime"));
			
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("replyTimeout"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("ficaAgent"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("mpesaAgent"));
			// Unlike the registered path, this branch also hides the user name, printer and
			// registration entries.
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("userName"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("usePrinter"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("regUserName"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("regPin"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("regPassword1"));
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("regPassword2"));
			
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("regMsisdn"));
			
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("regButtonText"));
			
			
		
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matched with the registration in onResume, so changes are copied only while the screen
		// is in front.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		Log.d(TAG, "key changed: " + key);
		// A new editor is opened for each change. getString throws ClassCastException when the key
		// holds a non-String value, so only String preferences can pass through here. A key that
		// has been removed is stored as "".
		editor = preferences.edit();

		editor.putString(key, prefs.getString(key, ""));

		// commit writes synchronously before the callback returns.
		editor.commit();
	}
}
