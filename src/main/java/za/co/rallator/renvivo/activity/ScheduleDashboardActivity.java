/*
 * Lists every schedule in the application's store, one row per schedule. Rows are rebuilt from
 * scratch on each onResume through loadSchedules. Each row is a map whose keys, in mapKeys, line
 * up by index with the views in rowViewIds. SimpleAdapter uses this pairing to fill the row
 * layout, and ScheduleRowViewBinder gets first chance at each view. An empty store hides the list
 * and shows a message instead. The back key opens DashboardActivity.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.Schedule;

public class ScheduleDashboardActivity extends BaseActivity {
	private Button createButton;

	private static final String TAG = ScheduleDashboardActivity.class
			.getSimpleName();
	private TextView emptyMessage;

	ListView scheduleList;

	private static int counter = 0;
	private List<Map<String, Object>> rows;

	RenvivoApplication application;
	private List<String> menuItems;
	Context context = null;

	/**
	 * The dialog cannot be cancelled, so the user must answer Yes or No. Yes hands the row index
	 * to DeleteScheduleConfirmListener.
	 */
	static void showDeleteDialog(ScheduleDashboardActivity activity, int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Are you sure you want to delete this schedule?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DeleteScheduleConfirmListener(activity, index))
				.setNegativeButton("No",
						new DeleteScheduleCancelListener(activity));
		builder.create().show();
	}

	/**
	 * Builds a fresh row list on every call, so repeated resumes never duplicate rows.
	 */
	final void loadSchedules() {

		emptyMessage = (TextView) findViewById(R.id.noScheduleMessage);
		scheduleList = (ListView) findViewById(R.id.scheduleList);
		List<Schedule> schedules = application.getScheduleStore().getSchedules();
		rows = new ArrayList<Map<String, Object>>();
		for (Schedule schedule : schedules) {
			Map<String, Object> item = new HashMap<String, Object>();
			// The currency symbol is joined directly to the amount. An amount of 10 with symbol R
			// shows as "Load R10 ...".
			item.put(ScheduleDashboardActivity.mapKeys[0], "Load "
					+ application.currencySymbol
					+ schedule.getAmount()
					+ " "
					+ application.getNetworkLookup().getNetworkName(schedule.getNetwork()) + " to "
					+ schedule.getMsisdn() + " " + schedule.getPeriod().name());
			item.put(ScheduleDashboardActivity.mapKeys[1],
					schedule.getDateCreated());
			item.put(ScheduleDashboardActivity.mapKeys[2], schedule.getStatus());
			item.put(ScheduleDashboardActivity.mapKeys[3],
					schedule.getDateLastRun());
			item.put(ScheduleDashboardActivity.mapKeys[4],
					schedule.getScheduleId());
			rows.add(item);

		}

		// Sorted before the adapter is created, so the list order on screen is the comparator's
		// order.
		Collections.sort(rows, new ScheduleRowComparator(this));

		// With no schedules, no adapter or click listeners are attached.
		if (rows.size() != 0) {

			emptyMessage.setVisibility(View.GONE);

			SimpleAdapter adapter = new SimpleAdapter(this, rows,
					R.layout.schedulerow, ScheduleDashboardActivity.mapKeys,
					ScheduleDashboardActivity.rowViewIds);

			// When the binder returns false for a view, SimpleAdapter falls back to its default
			// binding.
			adapter.setViewBinder(new ScheduleRowViewBinder(this));
			scheduleList.setAdapter(adapter);

			scheduleList = (ListView) findViewById(R.id.scheduleList);

			scheduleList.setOnItemClickListener(new ScheduleItemClickListener(this));

			scheduleList
					.setOnItemLongClickListener(new ScheduleItemLongClickListener(this));

			scheduleList.setVisibility(View.VISIBLE);
		} else {

			emptyMessage.setVisibility(View.VISIBLE);
			scheduleList.setVisibility(View.GONE);

		}

	}

	/**
	 * Must keep the same length and order as rowViewIds, because SimpleAdapter pairs the two
	 * arrays by position.
	 */
	final static String[] mapKeys = { "DESCRIPTION", "created_at", "status",
			"lastrun", "_id" };

	final static int[] rowViewIds = { R.id.scheduleDescription,
			R.id.scheduleCreated, R.id.scheduleStatus, R.id.scheduleLast,
			R.id.scheduleId };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_dashboard);
		setScreenTitle(getString(R.string.navdrawer_schedule));
		context = this;
		application = ((RenvivoApplication) getApplication());
		menuItems = new ArrayList<String>();
		// Four menu items are built when printing is enabled, three otherwise.
		menuItems = getMenuItems(application.printerEnabled ? 4 : 3);
		setupNavigationDrawer(menuItems);

		createButton = (Button) findViewById(R.id.create_schedule);
		createButton.setOnClickListener(new CreateScheduleClickListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if keyCode is 'back' go to the dashboard.

		application.onUserActivity();

		// super.onKeyDown still runs afterwards, so the default back handling also applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, DashboardActivity.class));
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloads after every return to this screen, so schedules created or deleted elsewhere are
		// shown.
		loadSchedules();
	}
}
