/*
 * Refreshes the stored product catalogue and country list from remote services. updateOfferings
 * fetches the full offering set and writes its providers, products, bundles and hotkeys under the
 * offering version's id. It then calls updateCountries, which downloads the country list and
 * replaces the countries table. The two methods share the app and database fields, so
 * updateCountries relies on one of them having been set first. The lifecycle methods separately
 * start a ServiceWorkerThread once per instance and interrupt it on destroy.
 */
package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.DatabaseHelper;
import app.data.RenvivoRepository;

import api.OfferingClient;

import app.worker.ServiceWorkerThread;

import renvivo.RenvivoClient;

import app.context.AppContextHolder;

import util.AtomicHelper;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CompleteOffering;
import za.co.rallator.renvivo.dto.Country;

public class UpdaterService extends Service {

	/**
	 * getInstance is synchronized, so concurrent callers get one shared object. That object is
	 * built with new rather than by the platform, so onCreate never runs for it, and app and
	 * database stay unset until updateOfferings sets them.
	 */
	public static UpdaterService instance;

	public static synchronized UpdaterService getInstance() {
		if (instance == null) {
			instance = new UpdaterService();
		}
		return instance;
	}

	public ServiceWorkerThread updateThread;
	public final long updateInterval = 60 * 60 * 24;

	public boolean started = false;

	public RenvivoApplication app;
	public RenvivoRepository database;

	public final void updateOfferings(final RenvivoApplication application) {
		app = application;
		// Each call opens a new repository over the application context, replacing any repository
		// set by onCreate.
		database = new RenvivoRepository(app.getApplicationContext());
		try {
			final OfferingClient client = OfferingClient.getInstance(app);
			final CompleteOffering offeringSet = client.fetchOfferings();
			final String offeringVersion = offeringSet.getVersionOffering();
			// A version id of -1 means this version is not stored yet, so its data is saved fresh;
			// otherwise that version's rows are refreshed. Both branches get from
			// ensureOfferingVersion the id that the rows are tied to.
			if (database.getVersionId(offeringVersion) == -1) {
				// No exisiting offering
				final int offeringId = (int) database.ensureOfferingVersion(offeringVersion);
				database.saveNetworks(offeringSet.getProviders(), offeringId);
				database.saveRechargeTypes(offeringSet.getProducts(), offeringId);
				database.saveOfferings(offeringSet.getBundles(), offeringId);
				database.saveHotKeys(offeringSet.getHotkeyOfferings(), offeringId);
			} else {
				final int offeringId = (int) database.ensureOfferingVersion(offeringVersion);
				database.refreshNetworks(offeringSet.getProviders(), offeringId);
				database.refreshRechargeTypes(offeringSet.getProducts(), offeringId);
				database.refreshOfferings(offeringSet.getBundles(), offeringId);
				database.refreshHotKeys(offeringSet.getHotkeyOfferings(), offeringId);
			}
			Log.i("UpdaterService", "Finished parsing and update");
			// Countries update only after the offering writes succeed; an exception anywhere above
			// skips this step and is logged below.
			updateCountries();
		} catch (final Exception e) {
			// String.valueOf turns a null message into the text "null".
			Log.e("UpdaterService", String.valueOf(e.getMessage()));
			RenvivoApplication.logUnhandledException(e);
		}
	}

	public final void updateCountries() {
		final OfferingClient client = OfferingClient.getInstance(app);
		final String url = "https://api.provider.example:443" + client.countriesPath;
		// The client takes the application from AppContextHolder rather than from the app field.
		final RenvivoApplication application = AppContextHolder.app;
		final RenvivoClient cl = new RenvivoClient(url, "", application);
		application.getApplicationContext();
		final HashSet<Country> countries = new HashSet<>();
		try {
			// Expects a JSON object whose "collection" object holds a "Country" array; each entry
			// needs id, code, name and shortList fields, and id must parse as an integer, or
			// parsing stops with an exception.
			final JSONArray countryArray = cl.fetchJson(true, "countries", false).getJSONObject("collection").getJSONArray("Country");
			for (int i = 0; i < countryArray.length(); i++) {
				final JSONObject countryJson = countryArray.getJSONObject(i);
				final String id = countryJson.getString("id");
				final String code = countryJson.getString("code");
				final String name = countryJson.getString("name");
				final String shortList = countryJson.getString("shortList");
				final Country country = new Country();
				country.setCountryId(Integer.valueOf(id));
				country.setCountryCode(code);
				country.setCountryName(name);
				// Boolean.parseBoolean gives true only for the text "true" in any letter case;
				// anything else gives false.
				country.setisForShortList(Boolean.parseBoolean(shortList));
				// The HashSet drops any entry equal to one already added, as Country's equals and
				// hashCode decide.
				countries.add(country);
			}
		} catch (final Exception e) {
			Log.d(RenvivoClient.LOG_TAG, "Could not get countries" + e.getMessage());
			// A failure before any country is parsed returns without touching the table; a failure
			// after some are parsed still goes on to replace the table with those parsed so far.
			if (countries.isEmpty()) {
				return;
			}
		}
		final DatabaseHelper helper = database.dbHelper;
		// The table is emptied before the insert loop, so afterwards it holds exactly the
		// collected countries.
		helper.deleteFromTable("countries");
		for (final Country country : countries) {
			final ContentValues row = new ContentValues();
			row.put("id", country.getCountryId());
			row.put("country_code", country.getCountryCode());
			row.put("country_name", country.getCountryName());
			row.put("is_shortlist", country.isForShortList() ? 1 : 0);
			// The date is stored as an int of year, month and day digits, so int order matches
			// date order.
			final Integer dateNow = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			row.put("date_inserted", dateNow.intValue());
			helper.insertRow(row, "countries");
		}
	}

	@Override
	public final IBinder onBind(final Intent arg0) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		updateThread = new ServiceWorkerThread(this);
		app = (RenvivoApplication) getApplication();
		database = app.getDefaultApi();
		AtomicHelper.setupFaultLogging(this, app.getFaultLoggingLocation());
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		started = false;
		updateThread.interrupt();
		updateThread = null;
		Log.d("UpdaterService", "onDestroyed");
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Only the first start command on an instance starts the thread; later ones only return
		// START_STICKY.
		if (!started) {
			started = true;
			updateThread.start();
			Log.d("UpdaterService", "onStarted");
		}
		return START_STICKY;
	}
}
