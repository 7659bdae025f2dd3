package za.co.rallator.renvivo.versions;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.model.Frequency;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.RechargeRequest;

/** Rows the schedule screens and the transaction services work on, written and read as the app does. */
final class VersionSteps {
    private VersionSteps() {
    }

    static RenvivoApplication app() {
        return (RenvivoApplication) RuntimeEnvironment.getApplication();
    }

    /** A stored request for R20 Vodacom airtime (offering 101) to the recipient, made by the schedule (-1: none). */
    static long request(String recipient, int schedule) {
        RechargeRequest request = new RechargeRequest();
        request.setDescription("SELL");
        request.setMsisdn(recipient);
        request.setAmount("20");
        request.setDiscount("0");
        request.setNetwork(1);
        request.setNetworkText("Vodacom");
        request.setProductId(1);
        request.setProductText("Airtime");
        request.setOffering(101);
        request.setOfferingText("Vodacom Airtime");
        request.setSchedule(schedule);
        return app().getSecondaryApi().insertRechargeRequest(request);
    }

    /** Gives the transaction the status label and makes it the given number of minutes older. */
    static void set(long id, String status, int minutesOlder) {
        SQLiteDatabase db = app().getSecondaryApi().dbHelper.database;
        db.execSQL("update transactions set status = ?, transaction_at = transaction_at - ? where _id = ?",
                new Object[] {status, minutesOlder * 60000L, id});
    }

    static String status(long id) {
        return app().getSecondaryApi().getTransactionById(id).getStatus().label;
    }

    /** A stored schedule of R20 Vodacom airtime (offering 101) to the recipient. */
    static int schedule(String recipient, Frequency period, int interval, int hour, String status) {
        ContentValues values = new ContentValues();
        values.put("created_at", System.currentTimeMillis());
        values.put("offering", 101);
        values.put("product", 1);
        values.put("network", 1);
        values.put("recipient", recipient);
        values.put("amount", "20");
        values.put("status", status);
        values.put("period", Integer.parseInt(period.code));
        values.put("hour", hour);
        values.put("interval", interval);
        values.put("user", 1);
        return (int) app().getDefaultApi().dbHelper.database.insert("schedules", null, values);
    }
}
