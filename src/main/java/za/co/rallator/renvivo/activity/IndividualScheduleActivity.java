/*
 * Shows the details of one saved schedule and wires its pause, delete and transaction buttons to
 * listeners that are handed this activity. onCreate only sets the layout, title and navigation
 * drawer. onResume does the real work: it takes the schedule from the application's store by the
 * index in the launching Intent and fills every view again. Because of this, coming back to the
 * screen shows the current state of the schedule.
 */
package za.co.rallator.renvivo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.Frequency;
import app.model.LoginState;
import app.util.PhoneNumberFormatter;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.constants.ScheduleStatus;
import za.co.rallator.renvivo.dto.Schedule;
import za.co.rallator.renvivo.model.WeekDay;
import za.co.rallator.renvivo.storage.ScheduleStore;

public class IndividualScheduleActivity extends BaseActivity {
	
	private static final String TAG = IndividualScheduleActivity.class
			.getSimpleName();

	private List<String> navItems;
	String status;
	Context context = null;
	/**
	 * Read from the "Schedule" Intent extra in onResume; it falls back to 1 when the extra is
	 * missing.
	 */
	int scheduleIndex;
	ScheduleStore scheduleStore;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_schedule);
		context = this;
		setActionBarTitle(getString(R.string.navdrawer_schedule));
		// app is not declared in this class, so the field assigned here is inherited. onResume
		// relies on it being set first.
		app = ((RenvivoApplication)getApplication());
		navItems = new ArrayList<String>();
		// The printer variant of the logged-in state is used when app.usePrinter is true.
		// Otherwise the plain logged-in state decides which drawer items appear.
		navItems = getNavDrawerItems(LoginState.codeOf(app.usePrinter? LoginState.LOGGEDINWITHPRINTER.name(): LoginState.LOGGEDIN.name()));
		setupDrawer(navItems);
		
		
	}
	
	@Override
	public void onResume() {
		// Fetched on every resume rather than once in onCreate, so changes made on other screens
		// are picked up.
		scheduleStore = app.getScheduleStore();
		Intent intent = getIntent();
		scheduleIndex = intent.getIntExtra("Schedule", 1);
        final Schedule schedule = scheduleStore.getSchedule(scheduleIndex);
        
        TextView scheduledCreatedTextView = (TextView) findViewById(R.id.scheduleCreatedDetails);
        scheduledCreatedTextView.setText("Created:"+ DateUtils.formatDateTime(context, schedule.getDateCreated(), 0));
        
        TextView scheduleStatusDetail = (TextView) findViewById(R.id.scheduleStatusDetail);
        status = schedule.getStatus();
        scheduleStatusDetail.setText(status);
        Button pauseButton = (Button) findViewById(R.id.buttonPauseSchedule);
        // getStatus must not return null, because equals is called on it. A paused schedule offers
        // "Activate"; any other status offers "Pause".
        pauseButton.setText(status.equals(ScheduleStatus.PAUSED.getValue())?"Activate":"Pause");
        
        
        TextView scheduleDescriptionDetail = (TextView) findViewById(R.id.scheduleDescriptionDetail);
        String description = "Load "+ PhoneNumberFormatter.format(app.tag, schedule.getAmount()) + " "+ app.getDefaultApi().getNetworkName(schedule.getNetwork())+" to "+ schedule.getMsisdn() + " "+  schedule.getPeriod().name();
        Frequency  frequency = schedule.getPeriod();
        int interval = schedule.getInterval();
        int hour = schedule.getHour();
        // For weekly schedules, interval is a day value passed to WeekDay.getDayName.
        if(frequency.equals(Frequency.Weekly))
        	description += " on "+ WeekDay.getDayName(interval);
        if(frequency.equals(Frequency.Monthly)){
        	// For monthly schedules, interval is the day of the month. Only 1, 21 and 31 get "st",
        	// 2 and 22 get "nd", and 3 and 23 get "rd". So 22 becomes "22nd", while 11, 12 and 13
        	// all fall through to "th".
        	description += " on the "+ interval;
        	if(interval == 1 || interval == 21 || interval == 31)
        		description += "st";
        	else if(interval == 2 || interval ==22)
        		description += "nd";
        	else if(interval == 3 || interval ==23)
        		description += "rd";
        	else
        		description += "th";
        }
        
        // The hour is not padded. A monthly schedule with interval 22 and hour 9 ends in " on the
        // 22nd at 9h".
        description += " at "+ hour+"h";
        
        scheduleDescriptionDetail.setText(description);
        
        TextView scheduleLast = (TextView) findViewById(R.id.scheduleLastDetail);
        // A last-run date of 0 means the schedule has never run. The run count is then left blank
        // as well.
        scheduleLast.setText(schedule.getDateLastRun() != 0? "Last ran :"+DateUtils.formatDateTime(context, schedule.getDateLastRun(), 0): "Not run yet" );
        
        TextView scheduleTotalsDetail = (TextView) findViewById(R.id.scheduleTotalsDetail);
        scheduleTotalsDetail.setText(schedule.getDateLastRun() != 0? "Times run:"+schedule.getTimesRun(): "" );
        
       
       // The same button found earlier is looked up again here; this time it gets its click
       // listener.
       Button pauseButton2 = (Button) findViewById(R.id.buttonPauseSchedule);
       pauseButton2.setOnClickListener(new SchedulePauseClickListener(this));
       
       Button deleteButton = (Button) findViewById(R.id.buttonDeleteSchedule);
       deleteButton.setOnClickListener(new ScheduleDeleteClickListener(this)); 
       
     Button transButton = (Button) findViewById(R.id.buttonViewScheduleTransactions);
     transButton.setOnClickListener(new ScheduleTransactionsClickListener(this));
		// Called last, after every view has been filled and every listener attached.
		super.onResume();
	}

}
