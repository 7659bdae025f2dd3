/*
 * Lets a logged-in user send a transfer of a whole amount to a cell phone number. onCreate wires
 * the Transfer and Cancel buttons to onClick, which tells buttons apart by their text, validates
 * amount and recipient, fills the static rechargeRequest and asks for confirmation before handing
 * off to TransferDialogClickListener. The contacts icon has its own click listener, and a result
 * carrying NAME comes back through onActivityResult, which copies the application's pendingValue
 * into the recipient field.
 */
package za.co.rallator.renvivo.activity;

import app.util.DismissClickListener;
import app.util.PhoneNumberFormatter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.handlers.TransferDialogClickListener;

import app.data.RenvivoRepository;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.RechargeRequest;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.dto.TransferRequestResponse;

public class TransferActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Static, so the request built in onClick stays reachable after it returns and is shared by
     * every instance of this screen; Retry relies on whatever it last held.
     */
    public static RechargeRequest rechargeRequest;
    public static Transaction lastTransaction = new Transaction();
    public static RenvivoRepository databaseHelper;
    public ArrayList menuItems;
    public static long transferTime;
    public RenvivoApplication app7;
    public RenvivoRepository database;
    public EditText amountField;
    public EditText recipientField;
    public TransferActivity activity7 = null;
    public ProgressDialog progressDialog6;

    static {
        new TransferRequestResponse();
    }

    /**
     * Returns an empty string when the amount is valid and an error message otherwise.
     * checkAmount's message wins; only when it passes is the parsed value checked against 5 to
     * 100000 inclusive. A value that does not parse as an Integer leaves intAmount at 0, so if
     * checkAmount accepts it, e.g. "10.50", the range message is returned; "4" and "100001" also
     * get that message.
     */
    public static String validateAmount(String amount) {
        Integer intAmount = 0;

        try {
            intAmount = Integer.valueOf(amount);
        } catch (Exception ex) {
        }

        String amountError = PhoneNumberFormatter.checkAmount(amount, "transfer");

        if (amountError.equals("")) {
            if (intAmount < 5 || intAmount > 100000) {
                amountError = "Please enter an amount between R5 and R100000";
            }
        }

        return amountError;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        String title = getString(R.string.navdrawer_transfer);
        setActionBarTitle(title);

        // Only a picked contact (its result carries NAME) fills the recipient field from
        // pendingValue; backing out of the picker keeps what was typed.
        if (intent != null && intent.hasExtra("NAME")) recipientField.setText(app7.pendingValue);
    }

    @Override
    public final void onClick(View v) {
        Button b = (Button) v;
        // Buttons are told apart by label, ignoring case, so changing a button's text changes
        // which branch runs.
        if (b.getText().toString().equalsIgnoreCase("Transfer")) {

            String amountError = validateAmount(amountField.getText().toString());

            // Checks run in order and stop at the first failure, focusing the field that failed.
            if (!amountError.equals("")) {
                showAlert(activity7, amountError);
                amountField.requestFocus();
                return;
            }

            if (!PhoneNumberFormatter.isValidPhoneNumber(recipientField.getText().toString())) {
                showAlert(activity7, "Please enter a valid cell phone number");
                recipientField.requestFocus();
                return;
            }
            String msisdn = recipientField.getText().toString();
            String amount = amountField.getText().toString();

            // Whitespace at the ends and line breaks are removed and every "+27" becomes "0", so
            // an international form such as "+2782..." is stored as "082...".
            msisdn = msisdn.trim().replace("\n", "").replace("+27", "0");

            // Transfers carry no network, product or offering: those ids are 0, their texts empty
            // and the discount "0.00"; an SMS is requested and no receipt is printed.
            rechargeRequest = new RechargeRequest();
            rechargeRequest.setSmsMsisdn(msisdn);
            rechargeRequest.setDescription("Transfer");

            rechargeRequest.setMsisdn(msisdn);
            rechargeRequest.setNetwork(0);
            rechargeRequest.setAmount(amount);
            rechargeRequest.setDateTime(System.currentTimeMillis());
            rechargeRequest.setTransferRequest(true);
            rechargeRequest.setProductId(0);
            rechargeRequest.setOffering(0);
            rechargeRequest.setDiscount("0.00");
            rechargeRequest.setNetworkText("");
            rechargeRequest.setOfferingText("");
            rechargeRequest.setSendSms(true);
            rechargeRequest.setProductText("Transfer");
            rechargeRequest.setPrintReceipt(false);

            rechargeRequest.setUserId(app7.user.getId());

            // Nothing more happens here: Yes hands over to TransferDialogClickListener, No to a
            // dismiss listener, and the dialog cannot be cancelled by tapping outside it.
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setMessage(
                    "Are you sure you want to continue with this transfer?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new TransferDialogClickListener(this, 0))
                    .setNegativeButton("No",
                            new DismissClickListener(9));
            AlertDialog alert12 = builder2.create();
            alert12.show();
        }
        // Retry validates the fields again but does not rebuild rechargeRequest, so it still holds
        // the request built by the last Transfer press.
        if (b.getText().toString().equalsIgnoreCase("Retry")) {
            String amountError = validateAmount(amountField.getText().toString());

            if (!amountError.equals("")) {
                showAlert(activity7, amountError);
                amountField.requestFocus();
                return;
            }

            if (!PhoneNumberFormatter.isValidPhoneNumber(recipientField.getText().toString())) {
                showAlert(activity7, "Please enter a valid cell phone number");
                recipientField.requestFocus();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Are you sure you want to retry this transfer?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new TransferDialogClickListener(this, 1))
                    .setNegativeButton("No",
                            new DismissClickListener(10));
            AlertDialog alert1 = builder.create();
            alert1.show();
        }
        if (b.getText().toString().equalsIgnoreCase("Cancel")) {
            startActivity(new Intent(activity7, DashboardActivity.class));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();

        setContentView(R.layout.activity_transfer);

        activity7 = this;
        String title = getString(R.string.navdrawer_transfer);
        setActionBarTitle(title);

        app7 = (RenvivoApplication) this.getApplication();
        database = app7.getDefaultApi();

        menuItems = new ArrayList();

        // The drawer entries depend on whether the app is set to use a printer.
        if (app7.usePrinter)
            menuItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
        else
            menuItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));

        setupDrawer(menuItems);

        amountField = (EditText) findViewById(R.id.transferAmount);
        TextView errorMessage = (TextView) findViewById(R.id.transferErrorMessage);
        TextView transferStatus = (TextView) findViewById(R.id.transferStatus);

        recipientField = (EditText) findViewById(R.id.transferRecipient);
        ImageView contacts = (ImageView) findViewById(R.id.contactsSelection);
        contacts.setOnClickListener(new androidx.appcompat.app.ScreenClickListener(this, 7));

        Button transfer = (Button) findViewById(R.id.transferButton);
        // Transfer and Cancel share onClick, which branches on the button text.
        transfer.setOnClickListener(this);

        Button cancel = (Button) findViewById(R.id.cancelButton);
        cancel.setOnClickListener(this);
    }

}
