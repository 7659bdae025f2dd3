package androidx.appcompat.app;

import android.view.View;

/**
 * The screens' click listeners, one case per id.
 */
public final class d_2 implements View.OnClickListener {
    public final int id;
    public final Object host;

    public d_2(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 6: {
                // CashOutActivity's terms button opens the cash-out terms and conditions.
                za.co.rallator.renvivo.activity.CashOutActivity a = (za.co.rallator.renvivo.activity.CashOutActivity) host;
                a.startActivity(new android.content.Intent(a.activityRef, za.co.rallator.renvivo.activity.RenvivoCashOutTermsAndConditionsActivity.class));
                break;
            }
            case 7: {
                // TransferActivity's contacts icon: picks the recipient from the phone's contacts;
                // onActivityResult copies the chosen number and resets the title.
                za.co.rallator.renvivo.activity.TransferActivity a = (za.co.rallator.renvivo.activity.TransferActivity) host;
                a.startActivityForResult(new android.content.Intent(a.getApplicationContext(), za.co.rallator.renvivo.activity.SelectContactActivity.class), 0);
                a.setActionBarTitle(a.getString(za.co.rallator.renvivo.R.string.select_contact));
                break;
            }
            case 8:
            case 9: {
                // The receipt shown on screen (VoucherPrintActivity 8, FinalVoucherPurchaseActivity
                // 9): a tap on it hides the keyboard, as the cart screen's background tap does.
                ((za.co.rallator.renvivo.activity.BaseActivity) host).hideKeyboardFrom((android.widget.TextView) v);
                break;
            }
            default:
                break;
        }
    }
}
