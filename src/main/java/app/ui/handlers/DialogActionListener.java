/*
 * One dialog click handler whose behavior is chosen by action, with payload read as a different
 * type for each action: an Intent for 0 and 1, an EditText for 2 and a Context for any other
 * value. Action 2 checks a typed PIN against the stored one. When they match, it builds a
 * registration request from fields of DealerRegistrationActivity, saves it as a database row and
 * starts a background task. The default action counts receipts and opens the sales dashboard once
 * the count reaches attemptCount.
 */
package app.ui.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import app.data.RenvivoRepository;
import app.model.Gender;
import app.model.SubmissionStatus;
import app.util.PhoneNumberFormatter;

import renvivo.jobs.AsyncActionTask;

import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;
import za.co.rallator.renvivo.activity.FinalVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.VoucherPrintActivity;
import za.co.rallator.renvivo.activity.VouchersalesDashboardActivity;
import za.co.rallator.renvivo.dto.DealerRegistrationRequest;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Host activity; actions 0 and 2 cast it to DealerRegistrationActivity and the default action
     * casts it to FinalVoucherPurchaseActivity, so any other host type throws ClassCastException
     * there.
     */
    public final BaseActivity activity;
    public final Object payload;
    public final int action;

    public DialogActionListener(BaseActivity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (action) {

            case 0:
                ((DealerRegistrationActivity) activity).startActivity((Intent) payload);
                dialog.cancel();
                break;
            case 1:
                // Request code 500 identifies this launch when its result comes back to the
                // activity's onActivityResult.
                activity.startActivityForResult((Intent) payload, 500);
                dialog.cancel();
                break;
            case 2:

                dialog.cancel();
                DealerRegistrationActivity dra = ((DealerRegistrationActivity) activity);
                EditText pinView = (EditText) payload;
                // The typed value is stored on the activity before it is checked, so it stays
                // there even when it is rejected.
                dra.pendingValue = pinView.getText().toString();

                // Only values shorter than 4 are rejected here; longer ones go on to the
                // comparison.
                if (dra.pendingValue.length() < 4) {

                    dialog.cancel();
                    Toast errorToast = Toast.makeText(
                            dra.hostActivity,
                            "Your Renvivo pin should be four characters long, please re-enter",
                            Toast.LENGTH_LONG
                    );
                    errorToast.setGravity(Gravity.TOP, 0, 0);
                    errorToast.show();

                } else {

                    dialog.cancel();
                    // The comparison ignores case; a mismatch cancels the request without saving
                    // anything.
                    if (dra.pendingValue.equalsIgnoreCase(dra.app4.getPin())) {

                        dra.registrationRequest = new DealerRegistrationRequest();
                        dra.registrationRequest.setTitle(dra.title3.toString());
                        dra.registrationRequest.setFirstName(dra.firstName);
                        dra.registrationRequest.setMiddleName(dra.middleName);
                        dra.registrationRequest.setSurname(dra.surname);
                        // The channel id is fixed at 19 for every request built here.
                        dra.registrationRequest.setChannelId(19);
                        dra.registrationRequest.setMsisdn(PhoneNumberFormatter.format(dra.app4.getMsisdn()));
                        dra.registrationRequest.setPin(dra.app4.getPin());
                        dra.registrationRequest.setGender(Gender.byName.get(dra.gender).code);
                        // Both dates pass through BaseActivity.convertDateFormat before they are
                        // stored on the request.
                        String dob = BaseActivity.convertDateFormat(dra.dobField.getText().toString());
                        dra.registrationRequest.setDateOfBirth(dob);
                        String ped = BaseActivity.convertDateFormat(dra.passportExpiryField.getText().toString());
                        dra.registrationRequest.setPassportExpiryDate(ped);
                        String idNumber = dra.idNumberField.getText().toString();
                        dra.registrationRequest.setIdNumber(idNumber);
                        dra.registrationRequest.setIdType(dra.idTypeId);
                        String countryCode = dra.localDatabase.getCountryCode(dra.passportCountry);
                        dra.registrationRequest.setPassportCountryCode(countryCode);
                        RenvivoRepository renvivoRepository = dra.app4.getSecondaryApi();
                        DealerRegistrationRequest request = dra.registrationRequest;
                        renvivoRepository.getClass();
                        Log.i("c", "Insert cashout request");
                        // Each request field becomes a column of the new row; the stored PIN is
                        // the app's own value, not the typed text.
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("transactioncreateddate", System.currentTimeMillis());
                        initialValues.put("channelId", request.getChannelId());
                        initialValues.put("dealerMsisdn", request.getMsisdn());
                        initialValues.put("dealerPin", request.getPin());
                        initialValues.put("dealerTitle", request.getTitle());
                        initialValues.put("dealerName", request.getFirstName());
                        initialValues.put("dealerMiddlename", request.getMiddleName());
                        initialValues.put("dealerSurname", request.getSurname());
                        SubmissionStatus status = SubmissionStatus.CAPTURED;
                        // transactionStatus is written as the text Captured.
                        initialValues.put("transactionStatus", "Captured");
                        initialValues.put("dob", request.getDateOfBirth());
                        initialValues.put("ped", request.getPassportExpiryDate());
                        initialValues.put("genderCode", request.getGender());
                        // The amount is stored as 0 for this request, and the three flags below
                        // are stored as 1 or 0.
                        initialValues.put("cashoutAmount", 0.00);
                        initialValues.put("idNumber", request.getIdNumber());
                        initialValues.put("idTypeId", request.getIdType());
                        initialValues.put("passportCountryCode", request.getPassportCountryCode());
                        int lotto_viewed = request.isLottoTsCsViewed() ? 1 : 0;
                        initialValues.put("lotto_tscs_viewed", lotto_viewed);
                        int islotto = request.isLotto() ? 1 : 0;
                        initialValues.put("is_lotto", islotto);
                        int iscashout = request.isCashout() ? 1 : 0;
                        initialValues.put("is_cashout", iscashout);
                        // The returned row id becomes both registrationId and the request's
                        // transaction id, so both are set before the background task starts.
                        long l = renvivoRepository.dbHelper.insertRow(initialValues, "cashout_transactions");
                        Log.i("c", "Inserted dealer registration request " + l);
                        dra.registrationId = l;
                        dra.registrationRequest.setTransactionId(l);
                        dra.app4.getClass();
                        // The task starts only after the row exists and its id is on the request.
                        new AsyncActionTask(dra, 2).execute(new Void[0]);


                    } else {

                        dialog.cancel();
                        Toast cancelToast = Toast.makeText(
                                dra.hostActivity,
                                "Incorrect Renvivo pin - registration request cancelled",
                                Toast.LENGTH_LONG
                        );
                        cancelToast.setGravity(Gravity.CENTER, 0, 0);
                        cancelToast.show();
                    }
                }
                break;
            default:
                dialog.cancel();
                // receiptCount is static, so every listener and activity instance shares it; only
                // the click that makes it exactly equal to attemptCount opens the dashboard, so
                // with attemptCount 3 the third click opens it and a fourth does not.
                VoucherPrintActivity.receiptCount += 1;
                if (VoucherPrintActivity.receiptCount == VoucherPrintActivity.attemptCount) {
                    // payload must be a Context here; it is the starting context of the dashboard
                    // intent.
                    Context context = (Context) payload;
                    Intent intent = new Intent(context, VouchersalesDashboardActivity.class);
                    ((FinalVoucherPurchaseActivity) activity).startActivity(intent);
                }
                break;

        }
    }
}
