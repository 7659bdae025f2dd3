package androidx.appcompat.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.CashOutActivity;
import za.co.rallator.renvivo.activity.RenvivoCashOutTermsAndConditionsActivity;
import za.co.rallator.renvivo.activity.SelectContactActivity;
import za.co.rallator.renvivo.activity.TransferActivity;

/**
 * The screens' click listeners, one case per id.
 */
public final class ScreenClickListener implements View.OnClickListener {
    public final int id;
    public final Object host;

    public ScreenClickListener(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 6: {
                // CashOutActivity's terms button opens the cash-out terms and conditions.
                CashOutActivity a = (CashOutActivity) host;
                a.startActivity(new Intent(a.activityRef, RenvivoCashOutTermsAndConditionsActivity.class));
                break;
            }
            case 7: {
                // TransferActivity's contacts icon: picks the recipient from the phone's contacts;
                // onActivityResult copies the chosen number and resets the title.
                TransferActivity a = (TransferActivity) host;
                a.startActivityForResult(new Intent(a.getApplicationContext(), SelectContactActivity.class), 0);
                a.setActionBarTitle(a.getString(R.string.select_contact));
                break;
            }
            case 8:
            case 9: {
                // The receipt shown on screen (VoucherPrintActivity 8, FinalVoucherPurchaseActivity
                // 9): a tap on it hides the keyboard, as the cart screen's background tap does.
                ((BaseActivity) host).hideKeyboardFrom((TextView) v);
                break;
            }
            default:
                break;
        }
    }
}
