package app.ui.handlers;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.RadioGroup;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;

/**
 * DealerIdTypeListener — ID-type RadioGroup listener for
 * DealerRegistrationActivity.
 *
 * The SA ID choice (rdSAID) and the passport choice (rdPassport)
 * set the ID type, the ID number field's text, hint, input type
 * and length, the passport country spinner and the expiry row;
 * afterwards the country spinner is set up again.
 */
public final class DealerIdTypeListener implements RadioGroup.OnCheckedChangeListener {

    public final DealerRegistrationActivity activity;

    public DealerIdTypeListener(final DealerRegistrationActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	final DealerRegistrationActivity host = activity;
	// Any other checked id skips both branches but still sets up the country spinner again.
	if (checkedId == R.id.rdSAID) {
	    /* SA ID */
	    host.idTypeIndex = getIdx(1);
	    // idTypeIndex prefers the type stored in dealerDetails; idTypeId always follows the chosen
	    // button.
	    host.idTypeId = 1;
	    // This reads the idTypeIndex just set. The stored number is restored only when the stored
	    // type matches, e.g. stored type 2 with SA ID picked gives an empty field.
	    host.idNumberField.setText(getIdNumberText(1));
	    host.idNumberField.setHint("Dealer ID No");
	    host.idNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
	    // SA ID numbers are held to 13 digits, passport numbers to 100 characters.
	    host.idNumberField.setFilters(new InputFilter[] {
		    new InputFilter.LengthFilter(13)
	    });
	    host.passportCountrySpinner.setVisibility(View.VISIBLE);
	    // For SA ID the country spinner stays visible but cannot be changed.
	    host.passportCountrySpinner.setEnabled(false);
	    host.passportExpiryRow.setVisibility(View.GONE);
	    // The expiry text is cleared on every switch of ID type.
	    host.passportExpiryField.setText("");
	} else if (checkedId == R.id.rdPassport) {
	    /* Passport */
	    host.idTypeIndex = getIdx(2);
	    host.idTypeId = 2;
	    host.idNumberField.setText(getIdNumberText(2));
	    host.idNumberField.setHint("Dealer Passport No");
	    host.idNumberField.setInputType(InputType.TYPE_CLASS_TEXT);
	    host.idNumberField.setFilters(new InputFilter[] {
		    new InputFilter.LengthFilter(100)
	    });
	    host.passportCountrySpinner.setVisibility(View.VISIBLE);
	    host.passportCountrySpinner.setEnabled(true);
	    host.passportExpiryRow.setVisibility(View.VISIBLE);
	    host.passportExpiryField.setText("");
	}

	host.setupSpinner(host.countryOptions, R.id.passportCountry,     "SOUTH AFRICA",     "No countries to select!");
	// With no country options there is no selected item to read.
	if (host.countryOptions.length != 0) {
	    host.passportCountry = host.passportCountrySpinner.getSelectedItem().toString();
	}
    }

    /**
     * ID type stored in the dealer details, or the given default
     * when none is stored (-1).
     */
    private int getIdx(final int defaultValue) {
	// -1 means no ID type is stored.
	return activity.dealerDetails.getIdTypeId() == -1 ? defaultValue : activity.dealerDetails.getIdTypeId();
    }

    /**
     * The dealer's stored ID number when the current ID type index
     * matches the expected one, otherwise an empty string.
     */
    private String getIdNumberText(final int expectedIndex) {
	return activity.idTypeIndex == expectedIndex ? activity.dealerDetails.getIdNumber() : "";
    }
}
