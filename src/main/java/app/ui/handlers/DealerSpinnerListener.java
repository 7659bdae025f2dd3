/*
 * Whenever the spinner selection changes, the selected item's text is copied onto one of three
 * fields of the registration activity. The action code fixed at construction picks the field, so
 * one listener instance serves one spinner.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import za.co.rallator.renvivo.activity.DealerRegistrationActivity;

/**
 * DealerSpinnerListener — stores the spinner's selected string on
 * DealerRegistrationActivity: the title, the gender, or (for any
 * other action value) the passport country.
 */
public final class DealerSpinnerListener implements AdapterView.OnItemSelectedListener  {

    static final int ACTION_SET_TITLE   = 0;
    static final int ACTION_SET_GENDER  = 1;

    public final int action;
    public final DealerRegistrationActivity activity;

    public DealerSpinnerListener(final DealerRegistrationActivity activity, final int action) {
	this.action = action;
	this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
	final DealerRegistrationActivity host = activity;
	switch (action) {
	case ACTION_SET_TITLE: {
	    // The value is taken from parent.getSelectedItem().toString() rather than from position.
	    // The stored text is therefore whatever the adapter item prints, for example "Mr" for a
	    // title item showing "Mr".
	    final String selectedTitle = parent.getSelectedItem().toString();
	    host.title3 = selectedTitle;
	    break;
	}
	case ACTION_SET_GENDER: {
	    final String selectedGender = parent.getSelectedItem().toString();
	    host.gender = selectedGender;
	    break;
	}
	default: {
	    final String selectedCountry = parent.getSelectedItem().toString();
	    host.passportCountry = selectedCountry;
	    break;
	}
	}
    }

    /**
     * When the selection is cleared, the last stored value stays on the activity.
     */
    @Override
    public void onNothingSelected(AdapterView arg0) {
	// noop
    }
}
