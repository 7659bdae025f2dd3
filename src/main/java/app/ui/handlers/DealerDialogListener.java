package app.ui.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.DismissClickListener;
import za.co.rallator.renvivo.activity.DashboardActivity;
import za.co.rallator.renvivo.activity.DealerRegistrationActivity;

/**
 * DealerDialogListener — dialog button handler for
 * DealerRegistrationActivity.
 *
 * The action value picks what happens after the dialog closes:
 * refresh the form, start the document upload, return to the
 * dashboard, or (for any other value) ask for the Renvivo pin.
 */
public final class DealerDialogListener implements DialogInterface.OnClickListener {

    static final int ACTION_ADD_PHOTO_TERMS = 0;
    static final int ACTION_ADD_DOCS_TERMS  = 1;
    static final int ACTION_SHOW_DASHBOARD  = 2;
    static final int ACTION_ADD_DOCS        = 3;

    /**
     * One of the ACTION_ constants; any other value opens the Renvivo pin prompt.
     */
    public final int action;
    public final DealerRegistrationActivity activity;

    public DealerDialogListener(final DealerRegistrationActivity activity, final int action) {
	this.action = action;
	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	final DealerRegistrationActivity host = activity;
	switch (action) {
	case ACTION_ADD_PHOTO_TERMS:
	    dialog.cancel();
	    host.refreshForm();
	    break;
	case ACTION_ADD_DOCS_TERMS:
	    dialog.cancel();
	    host.launchDocumentUpload();
	    break;
	case ACTION_SHOW_DASHBOARD:
	    dialog.cancel();
	    dialog.dismiss();
	    // The intent is built from hostActivity but started by the registration activity.
	    final Intent dashboard = new Intent(host.hostActivity, DashboardActivity.class);
	    host.startActivity(dashboard);
	    break;
	case ACTION_ADD_DOCS:
	    dialog.cancel();
	    dialog.dismiss();
	    host.launchDocumentUpload();
	    break;
	default:
	    dialog.cancel();

	    // Ask for the Renvivo pin in a masked input field.
	    final AlertDialog.Builder alert = new AlertDialog.Builder(host.hostActivity);
	    // Back and outside taps do not close the prompt; only OK or Cancel do.
	    alert.setCancelable(false);
	    final LinearLayout llPin = new LinearLayout(host.hostActivity);
	    llPin.setOrientation(LinearLayout.VERTICAL);
	    final EditText pInput;
	    pInput = new EditText(host.hostActivity);
	    // NO_EXTRACT_UI stops the full-screen landscape editor from covering the dialog.
	    // ACTION_DONE shows a Done key.
	    pInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
	    pInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    pInput.setHint("Enter Renvivo pin");
	    // The pin is limited to 13 characters.
	    pInput.setFilters( new InputFilter[]{new InputFilter.LengthFilter(13)});
	    llPin.addView(pInput);
	    alert.setView(llPin);

	    // The OK listener gets pInput so it can read the typed pin.
	    alert.setPositiveButton("OK", new DialogActionListener(host, pInput, 2));
	    alert.setNegativeButton("Cancel", new DismissClickListener(4));
	    final AlertDialog al = alert.create();
	    al.show();
	    break;
	}
    }
}
