/*
 * Handles button presses on the cash-out screen's dialogs, choosing the action by the mode fixed
 * at construction. Modes 0 and 1 cancel the dialog and open the dashboard or the dealer
 * registration screen, and mode 2 resets the cash-out form. Any other mode builds a CashOutRequest
 * from the activity's fields, stores it as a "Captured" row in the cashout_transactions table, and
 * starts AsyncActionTask with action 1. The request and the new row id are written back onto the
 * activity and its app2 object before that task starts.
 */
package app.ui.handlers;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import app.data.RenvivoRepository;
import renvivo.jobs.AsyncActionTask;
import app.util.PhoneNumberFormatter;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.renvivo.dto.CashOutRequest;
import za.co.rallator.renvivo.dto.DealerDetails;

/**
 * Dialog click listener for the cash-out screen. Each {@link #mode}
 * drives a different part of the flow.
 */
public final class CashOutDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; every value other than 0, 1 and 2 falls to the
     * capture-and-submit path.
     */
    public final int mode;
    public final CashOutActivity activity;

    public CashOutDialogListener(CashOutActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CashOutActivity a = activity;
        switch (mode) {
            case 0:{
                dialog.cancel();
                a.startActivity(new Intent(a.activityRef, DashboardActivity.class));
                break;
            }
            case 1:{
                dialog.cancel();
                a.startActivity(new Intent(a.activityRef, DealerRegistrationActivity.class));
                break;
            }
            case 2:{
                dialog.cancel();
                a.initCashOutForm();
                break;
            }
            default:{
        dialog.cancel();
        DealerDetails dealer = a.dealerDetails;
        // A fresh CashOutRequest replaces any earlier one on the activity, so each confirm press
        // builds the request from the current form values.
        a.cashOutRequest = new CashOutRequest();
        a.cashOutRequest.setProviderId(a.cashOutProvider.getProviderId());
        a.cashOutRequest.setTitle(a.title2.toString());
        a.cashOutRequest.setFirstName(a.firstName);
        a.cashOutRequest.setMiddleName(a.middleName);
        a.cashOutRequest.setSurname(a.surname);
        a.cashOutRequest.setChannelId(11);
        a.cashOutRequest.setMsisdn(PhoneNumberFormatter.format(a.app2.getMsisdn()));
        a.cashOutRequest.setPin(a.app2.getPin());
        // Double.parseDouble throws NumberFormatException on a non-numeric amount and
        // NullPointerException on null; nothing here catches either, so in that case no row is
        // inserted and no task starts.
        a.cashOutRequest.setTxnAmount(Double.parseDouble(a.amount));
        // An unregistered dealer's date of birth and ID number come from the form fields. The ID
        // type is fixed at -1 and the country code comes from the repository. Gender comes from
        // the dealer's stored details on both branches.
        if(!(a.isRegistered)) {
            a.cashOutRequest.setGender(dealer.getGender());
            String dob = BaseActivity.convertDateFormat(a.dobField.getText().toString());
            a.cashOutRequest.setDateOfBirth(dob);
            a.cashOutRequest.setIdNumber(a.idNumberField.getText().toString());
            a.cashOutRequest.setIdType(-1);
            String passportCountryCode = a.repository.getCountryCode(null);
            a.cashOutRequest.setPassportCountryCode(passportCountryCode);
        } else {
            a.cashOutRequest.setGender(dealer.getGender());
            a.cashOutRequest.setDateOfBirth(dealer.getDateOfBirth());
            a.cashOutRequest.setIdNumber(dealer.getIdNumber());
            a.cashOutRequest.setIdType(dealer.getIdTypeId());
            a.cashOutRequest.setPassportCountryCode(dealer.getIdNationalityCode());
        }
        RenvivoRepository store = a.app2.getSecondaryApi();
        CashOutRequest request = a.cashOutRequest;
        Log.i("c", "Insert cashout request " + request.toString() + " " + request.getTitle() + " " + request.getFirstName() + " " + request.getSurname() + " R" + request.getTxnAmount());
        // Each column is copied from the finished request rather than from the activity, so the
        // stored row matches the request object, including the identity fields chosen by the
        // branch above.
        ContentValues values = new ContentValues();
        // The creation time is stored as epoch milliseconds from the device clock.
        values.put("transactioncreateddate", Long.valueOf(System.currentTimeMillis()));
        values.put("channelId", Integer.valueOf(request.getChannelId()));
        values.put("dealerMsisdn", request.getMsisdn());
        values.put("dealerPin", request.getPin());
        values.put("dealerTitle", request.getTitle());
        values.put("dealerName", request.getFirstName());
        values.put("dealerMiddlename", request.getMiddleName());
        values.put("dealerSurname", request.getSurname());
        values.put("cashoutAmount", Double.valueOf(request.getTxnAmount()));
        values.put("transactionStatus", "Captured");
        values.put("dob", request.getDateOfBirth());
        values.put("genderCode", request.getGender());
        values.put("idNumber", request.getIdNumber());
        values.put("idTypeId", Integer.valueOf(request.getIdType()));
        values.put("passportCountryCode", request.getPassportCountryCode());
        values.put("providerId", Integer.valueOf(request.getProviderId()));
        // The returned row id becomes the transaction id on the activity, on the request, and
        // through app2 on the shared request.
        long id = store.dbHelper.insertRow(values, "cashout_transactions");
        Log.i("c", "Inserted cashout request " + id);
        a.transactionId = id;
        a.cashOutRequest.setTransactionId(id);
        a.app2.cashOutRequest = a.cashOutRequest;
        // Started only after the id has been set, so the task sees a request that already carries
        // its stored row id.
        new AsyncActionTask(a, 1).execute(new Void[0]);
        break;
            }
        }
    }
}
