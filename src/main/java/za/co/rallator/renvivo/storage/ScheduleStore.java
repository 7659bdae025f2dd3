package za.co.rallator.renvivo.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.DatabaseHelper;
import app.model.Frequency;

import za.co.rallator.renvivo.constants.ScheduleStatus;
import za.co.rallator.renvivo.dto.Schedule;

/**
 * The recharge schedules kept in the schedules table: one schedule, the ones due at an hour,
 * their run count, pausing and deleting. lastrun holds the time of the last run in milliseconds
 * and total the number of runs, both as text.
 */
public final class ScheduleStore {

    public final DatabaseHelper dbHelper;

    public ScheduleStore(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Active schedules set for this hour: daily ones, weekly ones whose interval is this day of
     * the week (WeekDay numbering) and monthly ones whose interval is this day of the month. A
     * schedule that already ran in the current hour is not due again.
     */
    public List<Schedule> getSchedulesDue(int hour, int dayOfWeek, int dayOfMonth) {
        Calendar hourStart = Calendar.getInstance();
        hourStart.set(Calendar.MINUTE, 0);
        hourStart.set(Calendar.SECOND, 0);
        hourStart.set(Calendar.MILLISECOND, 0);
        return findSchedules("status = ? AND hour = ? AND (period = ? OR (period = ? AND interval = ?)"
                        + " OR (period = ? AND interval = ?)) AND (lastrun IS NULL OR CAST(lastrun AS INTEGER) < ?)",
                new String[] { ScheduleStatus.ACTIVE.getValue(), Integer.toString(hour), Frequency.Daily.code,
                        Frequency.Weekly.code, Integer.toString(dayOfWeek), Frequency.Monthly.code,
                        Integer.toString(dayOfMonth), Long.toString(hourStart.getTimeInMillis()) });
    }

    /**
     * Records one more run: total becomes timesRun + 1 and lastrun now.
     */
    public void updateTimesRun(int scheduleId, int timesRun) {
        ContentValues values = new ContentValues();
        values.put("total", Integer.toString(timesRun + 1));
        values.put("lastrun", Long.toString(System.currentTimeMillis()));
        dbHelper.database.update("schedules", values, "_id = ?", new String[] { Integer.toString(scheduleId) });
    }

    /**
     * The schedule with this id, or null when there is none.
     */
    public Schedule getSchedule(int scheduleId) {
        List<Schedule> schedules = findSchedules("_id = ?", new String[] { Integer.toString(scheduleId) });
        return schedules.isEmpty() ? null : schedules.get(0);
    }

    public void setStatus(int scheduleId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        dbHelper.database.update("schedules", values, "_id = ?", new String[] { Integer.toString(scheduleId) });
    }

    public void deleteSchedule(int scheduleId) {
        dbHelper.database.delete("schedules", "_id = ?", new String[] { Integer.toString(scheduleId) });
    }

    private List<Schedule> findSchedules(String selection, String[] selectionArgs) {
        List<Schedule> schedules = new ArrayList<Schedule>();
        Cursor cursor = dbHelper.database.query("schedules", null, selection, selectionArgs, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                schedules.add(cursorToSchedule(cursor));
            }
        } finally {
            cursor.close();
        }
        return schedules;
    }

    /**
     * Maps one schedules row; an empty lastrun or total reads as 0.
     */
    public static Schedule cursorToSchedule(Cursor cursor) {
        Schedule schedule = new Schedule();
        schedule.setScheduleId(cursor.getInt(cursor.getColumnIndex("_id")));
        schedule.setDateCreated(cursor.getLong(cursor.getColumnIndex("created_at")));
        schedule.setOffering(cursor.getInt(cursor.getColumnIndex("offering")));
        schedule.setProductId(cursor.getInt(cursor.getColumnIndex("product")));
        schedule.setMsisdn(cursor.getString(cursor.getColumnIndex("recipient")));
        schedule.setSmsMsisdn(cursor.getString(cursor.getColumnIndex("smsMsisdn")));
        schedule.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
        schedule.setNetwork(cursor.getInt(cursor.getColumnIndex("network")));
        String lastRun = cursor.getString(cursor.getColumnIndex("lastrun"));
        schedule.setDateLastRun(lastRun == null || lastRun.equals("") ? 0L : Long.parseLong(lastRun));
        schedule.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        schedule.setPeriod(Frequency.byCode.get(Integer.toString(cursor.getInt(cursor.getColumnIndex("period")))));
        schedule.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
        schedule.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
        String total = cursor.getString(cursor.getColumnIndex("total"));
        schedule.setTimesRun(total == null || total.equals("") ? 0 : Integer.parseInt(total));
        schedule.setUser(cursor.getInt(cursor.getColumnIndex("user")));
        return schedule;
    }
}
