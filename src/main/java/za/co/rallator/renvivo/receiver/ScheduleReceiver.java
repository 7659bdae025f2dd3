/*
 * When a schedule broadcast arrives, turns the recharge schedules due at the current hour, weekday
 * and day of month into recharge requests. The ids of the inserted requests then go to
 * TransactionSubmitScheduleService in one intent. Each due schedule comes from ScheduleStore and
 * is filled out with network, product and offering details from the default repository. It is then
 * inserted through the secondary API, and updateTimesRun is called for it.
 */
package za.co.rallator.renvivo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.RenvivoRepository;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.storage.ScheduleStore;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeRequest;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.Schedule;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.model.WeekDay;
import za.co.rallator.renvivo.service.TransactionSubmitScheduleService;

public class ScheduleReceiver extends BroadcastReceiver {
	
	private String logTag = ScheduleReceiver.class.getSimpleName();
	private List<Schedule> schedules;
	private List<Long> submittedIds = new ArrayList<Long>();
	private static long lastRequestId;
	private static RechargeRequestResponse rechargeResponse = new RechargeRequestResponse();
	private static Transaction transaction = new Transaction();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reset on every broadcast; it holds only the id of the latest inserted request.
		lastRequestId = 0L;

		Log.d(logTag, "Received a schedule broadcast " + intent.getAction());
		Log.d(logTag, "Context "+context.getPackageCodePath()+context.getPackageName() + context.getApplicationContext().toString());
		RenvivoApplication renvivoApplication = (RenvivoApplication) context.getApplicationContext();
		Context applicationContext = renvivoApplication.getApplicationContext();
		RenvivoRepository rs = renvivoApplication.getDefaultApi();
		ScheduleStore store = renvivoApplication.getScheduleStore();
		String sHour = "H";
		String sDayOfWeek = "E";
		String sDayOfMonth = "d";
		SimpleDateFormat dateFormat;
		
		// The three patterns give the current hour (0-23), the short weekday name and the day of
		// month (1-31); at 14:05, "H" formats to "14", so hour becomes 14. The weekday text
		// follows the default locale, so WeekDay.fromShortName must recognise that locale's short
		// names.
		dateFormat = new SimpleDateFormat(sHour);
		Date date = new Date(System.currentTimeMillis());

		int hour = Integer.parseInt(dateFormat.format(date));
		
		dateFormat = new SimpleDateFormat(sDayOfWeek);
		int dayOfWeek = WeekDay.fromShortName(dateFormat.format(date)).getDayNumber();

		dateFormat = new SimpleDateFormat(sDayOfMonth);
		int dayOfMonth = Integer.parseInt(dateFormat.format(date));
		
		schedules = new ArrayList<Schedule>();
		schedules = store.getSchedulesDue(hour, dayOfWeek, dayOfMonth);
		
		// The service starts only when at least one schedule is due, and it starts even if every
		// insert failed, with whatever ids submittedIds holds.
		if (schedules.size() > 0) {
			for (Schedule schedule : schedules) {
				// Errors are caught and logged per schedule, so one failing schedule does not stop
				// the rest. A failed schedule adds no id, because the add comes after the insert.
				try{
					RechargeRequest request = new RechargeRequest();
					request.setAmount(schedule.getAmount());
					request.setDescription("Scheduled recharge");
					request.setMsisdn(schedule.getMsisdn());
					request.setSmsMsisdn(schedule.getSmsMsisdn());
					request.setNetwork(schedule.getNetwork());
					request.setNetworkText(rs.getNetworkName(schedule.getNetwork()));
					request.setOffering(schedule.getOffering());
					request.setSchedule(schedule.getScheduleId());
					request.setProductId(schedule.getProductId());
					request.setProductText(rs.getRechargeTypeDescription(schedule.getProductId()));
					request.setDiscount(Double.toString(rs.getOffering(schedule.getOffering()).getDiscount()));
					request.setUserId(schedule.getUser());
					RechargeOffering offering = renvivoApplication.getDefaultApi().getOffering(schedule.getOffering());
					// A pinless offering gives an unpinned request; every other offering is
					// pinned.
					request.setPinned(!offering.isPinless());
					request.setSendSms(offering.isToBeSmsed());
					// The id returned by the insert is what the service receives in its intent.
					lastRequestId = renvivoApplication.getSecondaryApi().insertRechargeRequest(request);
	
					submittedIds.add(lastRequestId);
	
					store.updateTimesRun(request.getSchedule(),
							schedule.getTimesRun());
				} catch (Exception e) {
					Log.d(logTag, String.valueOf(e.getMessage()));
				}
			}
			Intent recharge = new Intent(applicationContext, TransactionSubmitScheduleService.class);
			// The cast to ArrayList makes putExtra store the ids as a serializable list.
			recharge.putExtra("transactionIds", (ArrayList<Long>)submittedIds);
			applicationContext.startService(recharge);		

		}
	}
}
