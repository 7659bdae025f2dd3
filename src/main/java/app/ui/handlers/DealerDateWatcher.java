package app.ui.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Calendar;
import java.util.Date;

import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;

/**
 * DealerDateWatcher — DD/MM/YYYY input watcher for the dealer
 * registration date fields.
 *
 * It appends the "/" separators after a valid day and month and
 * sets or clears the field's error. MODE_DOB checks the date of
 * birth field (dealer at least 16 years old); any other mode checks
 * the passport expiry field (date must lie in the future).
 */
public final class DealerDateWatcher implements TextWatcher {

    static final int MODE_DOB = 0;
    static final int MODE_PASSPORT_EXPIRY = 1;

    public final int mode;
    public final DealerRegistrationActivity activity;

    /**
     * onTextChanged checks the date of birth field only for MODE_DOB. Any other mode works on
     * passportExpiryField.
     */
    public DealerDateWatcher(final DealerRegistrationActivity ctxRef, final int mode) {
	this.mode = mode;
	switch (mode) {
	case MODE_PASSPORT_EXPIRY:
	    this.activity = ctxRef;
	    Calendar.getInstance();
	    break;
	default:
	    this.activity = ctxRef;
	    Calendar.getInstance();
	    break;
	}
    }

    /**
     * Checks fire only when typing brings the text to 2, 5 or 10 characters. Any other length, or
     * any edit that removed characters, clears the error.
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	// True once the text entered so far passes its check.
	boolean isValid = false;
	final String day_error_val = "Enter a valid day: 1-31";
	final String month_error_val = "Enter a valid month: 1-12";

	switch (mode) {
	case MODE_DOB: {
	    final String str = s.toString();
	    String error_message = day_error_val;

	    // before == 0 means nothing was deleted. Backspacing from "12/" to "12" therefore does not
	    // append the slash again.
	    if (str.length() == 2 && before == 0) {
		try {
		    final int day = Integer.parseInt(str);
		    if (day >= 1 && day <= 31) {
			final String d = str + "/";
			// setText calls this watcher again with "12/". Length 3 falls into the last branch and
			// clears the error.
			DealerDateWatcher.this.activity.dobField.setText(d);
			DealerDateWatcher.this.activity.dobField.setSelection(d.length());
			isValid = true;
		    }
		} catch (Exception e) {
		    // We can't do anything if the user enters some crap...
		}
	    } else if (str.length() == 5 && before == 0) {
		isValid = false;
		error_message = month_error_val;
		// Characters 3–4 of "DD/MM" are the month, e.g. "12/07" gives 7. Non-digits make parseInt
		// throw, which leaves the month error in place.
		final String month_str = str.substring(3, 5);
		try {
		    final int month = Integer.parseInt(month_str);
		    if (month >= 1 && month <= 12) {
			final String m = str + "/";
			DealerDateWatcher.this.activity.dobField.setText(m);
			DealerDateWatcher.this.activity.dobField.setSelection(m.length());
			isValid = true;
		    }
		} catch (Exception e) {
		    // We can't do anything if the user enters some crap...
		}

	    } else if (str.length() == 10 && before == 0) {
		isValid = false;
		final Calendar cal = Calendar.getInstance();
		final Date today = cal.getTime();
		// Date.getYear counts from 1900, so subtracting two values gives whole years. One year is
		// taken off when the birthday has not yet come this year, so the result is the full age.
		final int currentYear = today.getYear();
		// A null result keeps the generic DD/MM/YYYY error.
		final Date selected_date = BaseActivity.parseDate(DealerDateWatcher.this.activity.dobField.getText().toString());
		int selectedYear = 0;
		if (selected_date != null) {
		    selectedYear = currentYear - selected_date.getYear();
		    if (today.getMonth() < selected_date.getMonth()
			    || (today.getMonth() == selected_date.getMonth() && today.getDate() < selected_date.getDate())) {
			selectedYear--;
		    }
		}

		error_message = "Enter a valid date: DD/MM/YYYY";
		if (selected_date != null && selectedYear < 16) {
		    error_message = "Dealer must be 16 years or older ";
		} else if (selected_date != null && str.length() == 10) {
		    isValid = true;
		}
	    } else {
		isValid = true;
	    }

	    if (!isValid) {
		DealerDateWatcher.this.activity.dobField.setError(error_message);
	    } else {
		DealerDateWatcher.this.activity.dobField.setError(null);
	    }
	    break;
	}

	default: {
	    final String str = s.toString();
	    String error_message = day_error_val;

	    if (str.length() == 2 && before == 0) {
		try {
		    final int day = Integer.parseInt(str);
		    if (day >= 1 && day <= 31) {
			final String d = str + "/";
			DealerDateWatcher.this.activity.passportExpiryField.setText(d);
			DealerDateWatcher.this.activity.passportExpiryField.setSelection(d.length());
			isValid = true;
		    }
		} catch (Exception e) {
		    // We can't do anything if the user enters some crap...
		}
	    } else if (str.length() == 5 && before == 0) {
		isValid = false;
		error_message = month_error_val;
		final String month_str = str.substring(3, 5);
		try {
		    final int month = Integer.parseInt(month_str);
		    if (month >= 1 && month <= 12) {
			final String m = str + "/";
			DealerDateWatcher.this.activity.passportExpiryField.setText(m);
			DealerDateWatcher.this.activity.passportExpiryField.setSelection(m.length());
			isValid = true;
		    }
		} catch (Exception e) {
		    // We can't do anything if the user enters some crap...
		}

	    } else if (str.length() == 10 && before == 0) {
		isValid = false;
		final String year_str = str.substring(6);
		final Calendar cal = Calendar.getInstance();
		final Date today = cal.getTime();

		error_message = "Enter a valid date: DD/MM/YYYY";
		final Date selected_date = BaseActivity.parseDate(DealerDateWatcher.this.activity.passportExpiryField.getText().toString());
		if (selected_date != null) {
		    // An expiry earlier than the current moment is rejected.
		    if (selected_date.getTime() < today.getTime()) {
			error_message = "Enter a valid future date";
		    } else if (str.length() == 10) {
			isValid = true;
		    }
		}
	    } else {
		isValid = true;
	    }

	    if (!isValid) {
		DealerDateWatcher.this.activity.passportExpiryField.setError(error_message);
	    } else {
		DealerDateWatcher.this.activity.passportExpiryField.setError(null);
	    }
	    break;
	}
	}
    }

    /* Interface methods */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
