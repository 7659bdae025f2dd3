/*
 * Validates the direct recharge form, fills a new RechargeRequest on the activity and asks for
 * confirmation. The listener on the Yes button takes over from there. Checks run in a fixed order:
 * the fixed-amount rules, the meter number for electricity, the cell number, then LTE coverage.
 * The first failure shows an alert, focuses that input and breaks out of the switch, so the later
 * checks and the request are skipped. The contact action instead starts the contact picker for a
 * result with request code 0.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.util.DismissClickListener;
import app.util.PhoneNumberFormatter;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.SelectContactActivity;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeRequest;
import za.co.rallator.renvivo.dto.SpinnerModel;

/**
 * DirectRechargeFormClickListener — click handler for
 * {@link DirectRechargeActivity}.
 *
 * ACTION_OPEN_SELECT_CONTACT opens SelectContactActivity for a
 * result. Any other action validates the amount, meter number,
 * cell number and LTE confirmation, builds the RechargeRequest and
 * asks the user to confirm the recharge.
 */
public final class DirectRechargeFormClickListener implements View.OnClickListener {

    static final int ACTION_OPEN_SELECT_CONTACT = 0;

    public final int action;
    public final DirectRechargeActivity activity;

    public DirectRechargeFormClickListener(final DirectRechargeActivity activity, final int action) {
	this.action = action;
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	final DirectRechargeActivity activity = this.activity;
	switch (action) {
	case ACTION_OPEN_SELECT_CONTACT: {
		final Context dest = activity.getApplicationContext();
		final Intent i = new Intent(dest, SelectContactActivity.class);
		activity.startActivityForResult(i, 0);
		break;
	}

	default: {
		final EditText amountEdit = activity.amountInput;
		final String amountText = amountEdit.getText().toString();
		// An empty or non-numeric amount leaves amount at 0, and the amount checks below decide
		// whether 0 is acceptable.
		int amount = 0;
		try {
		    amount = Integer.valueOf(amountText.toString());
		} catch (Exception e) {

		}
		// When DirectRechargeActivity.isVariable is set, neither of the two amount checks in this
		// block runs.
		if (DirectRechargeActivity.isVariable) {
		    // no amount validation here
		} else {
		    final String validateNetworkNumberMsg = PhoneNumberFormatter.checkAmount(amountText, DirectRechargeActivity.networkName);

		    // An empty message means the check passed; any other text is shown to the user as it
		    // is.
		    if (!validateNetworkNumberMsg.equals("")) {
			activity.showAlert(activity.activity ,validateNetworkNumberMsg);
			activity.amountInput.requestFocus();
			break;
		    }
		    final String errorMessage = activity.validateAmount(amount, DirectRechargeActivity.productId, DirectRechargeActivity.networkId);

		    if (!errorMessage.equals("")) {
			activity.showAlert(activity.activity ,errorMessage);
			activity.amountInput.requestFocus();
			break;
		    }

		}

		if (DirectRechargeActivity.electricity) {
		    final EditText meterNumberEdit = activity.meterNumberInput;
		    final String meterNumber = meterNumberEdit.getText().toString();

		    if (meterNumber.equals("")) {
			activity.showAlert(activity.activity ,"Please enter the meter number you wish to recharge");
			activity.meterNumberInput.requestFocus();
			break;
		    }

		    // Electricity runs validateAmount here even when isVariable skipped it above, so
		    // electricity amounts are checked in every case.
		    final String errorMessageEle = activity.validateAmount(amount, DirectRechargeActivity.productId, DirectRechargeActivity.networkId);
		    if (!errorMessageEle.equals("")) {
			activity.amountInput.requestFocus();
			activity.showAlert(activity.activity ,errorMessageEle);
			break;
		    }
		}

		final EditText phoneNumberEdit = activity.recipientInput;
		final String rawCell = phoneNumberEdit.getText().toString();
		if (PhoneNumberFormatter.isValidPhoneNumber(rawCell) == false) {
		    activity.showAlert(activity.activity ,"Please enter a valid cell phone number");
		    activity.recipientInput.requestFocus();
		    break;
		}
		// The LTE checkbox is required only when the product name contains "LTE", matched
		// case-sensitively.
		if (DirectRechargeActivity.productName.contains("LTE")) {
		    if (!activity.lteCoverageCheckBox.isChecked()) {
			activity.showAlert(activity.activity, "Please confirm LTE coverage to continue with the recharge");
			activity.lteCoverageCheckBox.requestFocus();
			break;
		    }
		}

		// The amount is parsed again as a double so that a decimal entry keeps its cents. For
		// example, "12.50" becomes 12.5 here, while the integer parse above gave 0 for it. A blank
		// or invalid entry stays 0 and is later replaced by the retail price.
		double offeringDouble = 0;
		activity.rechargeRequest = new RechargeRequest();
		try {
		    offeringDouble = Double.valueOf(activity.amountInput.getText().toString());
		} catch (Exception e) {

		}
		// With no selected item, offering id 0 and discount 0 are used, and id 0 is then looked
		// up.
		final SpinnerModel amountSelectedObj = (SpinnerModel) activity.pinnedAmountSpinner.getSelectedItem();
		int offering = 0;
		double discount = 0;
		if (amountSelectedObj != null) {
		    offering = amountSelectedObj.getId();
		    discount = amountSelectedObj.getDiscountAmount();
		}
		activity.rechargeRequest.setDescription("SELL");
		activity.rechargeRequest.setNetwork(DirectRechargeActivity.networkId);
		activity.rechargeRequest.setProductId(DirectRechargeActivity.productId);
		activity.rechargeRequest.setOffering(offering);
		activity.rechargeRequest.setDiscount(Double.toString(discount));
		activity.rechargeRequest.setPrintReceipt(false);
		activity.rechargeRequest.setBulkVoucher(false);
		activity.rechargeRequest.setTransferRequest(false);
		activity.rechargeRequest.setNetworkText(DirectRechargeActivity.networkName);
		activity.rechargeRequest.setProductText(DirectRechargeActivity.productName);
		activity.rechargeRequest.setUserId(activity.app.user.getId());
		final RechargeOffering o = activity.app.getDefaultApi().getOffering(offering);
		// A pinless offering gives an unpinned request. The offering's SMS flag is then forced on
		// for products 51, 56 and 5.
		activity.rechargeRequest.setPinned(!o.isPinless());
		activity.rechargeRequest.setSendSms(o.isToBeSmsed());
		// these products always send an SMS
		if (DirectRechargeActivity.productId == 51 || DirectRechargeActivity.productId == 56 || DirectRechargeActivity.productId == 5) {
		    activity.rechargeRequest.setSendSms(true);
		}
		// For example, an empty amount on an offering that retails at 10.0 sends "10.0" as both
		// the amount and the offering text.
		if (offeringDouble == 0) {
		    offeringDouble = o.getRetail();
		}
		activity.rechargeRequest.setAmount(Double.toString(offeringDouble));
		activity.rechargeRequest.setOfferingText(Double.toString(offeringDouble));

		// The number is trimmed, its newlines are removed and every "+27" is replaced by "0", so a
		// number starting "+2782" becomes "082".
		final String msisdn = rawCell.trim().replace("\n", "").replace("+27", "0");
		final String MeterNumber = activity.meterNumberInput.getText().toString();
		// An empty meter field sends the cell number as the recharge target. Otherwise the meter
		// number is the target and the cell number only receives the SMS.
		if (MeterNumber.equals("")) {
		    activity.rechargeRequest.setMsisdn(msisdn);
		} else {
		    activity.rechargeRequest.setMsisdn(MeterNumber);
		    activity.rechargeRequest.setSmsMsisdn(msisdn);
		}
		// Because the dialog is not cancelable, back and outside touches do not close it; only Yes
		// or No do.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Are you sure you want to continue with this recharge?")
			.setCancelable(false)
		       .setPositiveButton("Yes", new SearchFilterDialogListener(activity, 1))
		       .setNegativeButton("No", new DismissClickListener(7));
		final AlertDialog alert = builder.create();
		alert.show();
		break;
	}
	}
    }
}
