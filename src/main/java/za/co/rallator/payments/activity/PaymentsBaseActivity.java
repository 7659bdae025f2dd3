package za.co.rallator.payments.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.security.KeyStore;

import za.co.rallator.payments.R;
import za.co.rallator.payments.db.GeneralData;
import za.co.rallator.payments.dto.PaymentRequest;
import za.co.rallator.payments.dto.RechargeRequest;
import za.co.rallator.payments.dto.VodapayVoucherInfo;

/**
 * Base of the payment screens. It reads what the caller sent (dealer, balance, calling app and the
 * first transaction id), keeps the "MyPrefs" values the parser and the balance service read, and
 * moves the payments.db transaction ids on after each answered request.
 */
public class PaymentsBaseActivity extends AppCompatActivity {

	private static final String PREFS = "MyPrefs";

	/** paymentType of the Vodapay cash-out screen; its ids live in cashoutMap. */
	private static final int PAYMENT_TYPE_VODAPAY = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screens take the next id from the rows still holding transactionId -1, so the id
		// the caller reserved is put there (left-over open ids of an earlier visit are dropped).
		if (savedInstanceState == null) {
			long renvivoTransactionId = getIntent().getLongExtra("renvivoTransactionId", -1);
			if (renvivoTransactionId > -1) {
				GeneralData generalData = new GeneralData(this);
				if (getPaymentType() == PAYMENT_TYPE_VODAPAY) {
					generalData.deleteFromCashoutMapTable();
					generalData.insertRenvivoCashoutTransactionId(renvivoTransactionId, -1);
				} else {
					generalData.deleteFromPaymentsMapTable();
					generalData.insertRenvivoTransactionPaymentId(renvivoTransactionId, -1);
				}
			}
		}
	}

	public void enableEdgeToEdge() {
		EdgeToEdge.enable(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Loads the BKS key store shipped as raw/paymentsstore.
	 */
	public KeyStore getKeystore() {
		try {
			KeyStore ks = KeyStore.getInstance("BKS");
			InputStream in = getResources().openRawResource(R.raw.paymentsstore);
			try {
				ks.load(in, "renvivo".toCharArray());
			} finally {
				in.close();
			}
			return ks;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public String getCallingApp() {
		return getIntent().getStringExtra("callingApp");
	}

	public int getPaymentType() {
		return getIntent().getIntExtra("paymentType", -1);
	}

	public int getBettingNetworkId() {
		return getIntent().getIntExtra("bettingNetworkId", 0);
	}

	public int getBettingProductId() {
		return getIntent().getIntExtra("bettingProductId", 0);
	}

	public String getDealerMsisdn() {
		return getIntent().getStringExtra("dealerMsisdn");
	}

	private String getDealerPin() {
		return getIntent().getStringExtra("dealerPin");
	}

	/**
	 * The balance sent by the caller, with two decimals and a dot (e.g. "1234.50").
	 */
	public String getDealerBalance() {
		double balance = getIntent().getDoubleExtra("dealerBalance", 0.0d);
		return String.format("%.2f", balance).replace(",", ".");
	}

	/**
	 * Stores the dealer's credentials for the requests: authToken is the Basic credential
	 * base64("msisdn:pin"), and udid, token and callingApp are copied from the caller.
	 */
	public void setSharedPrefsForContext(Context context) {
		String credentials = getDealerMsisdn() + ":" + getDealerPin();
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("authToken", Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
		editor.putString("udid", getIntent().getStringExtra("udid"));
		editor.putString("token", getIntent().getStringExtra("token"));
		editor.putString("callingApp", getCallingApp());
		editor.commit();
	}

	public boolean isBalanceUpdaterServiceRunning() {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("isBalanceUpdaterServiceRunning", false);
	}

	/**
	 * Kept for the next request: every parser reads the bearer token when it is built.
	 */
	public void setBearerToken(String bearerToken) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("bearerToken", bearerToken);
		editor.commit();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * The request's id is used up; the next one is opened with transactionId -1.
	 */
	public void incrementRenvivoTransactionId(PaymentRequest request, Context context) {
		openNextRenvivoTransactionId(request.getPaymentTransactionId(), context);
	}

	public void incrementRenvivoTransactionId(RechargeRequest request, Context context) {
		openNextRenvivoTransactionId(request.getTransactionId(), context);
	}

	private void openNextRenvivoTransactionId(long transactionId, Context context) {
		GeneralData generalData = new GeneralData(context);
		generalData.updateRenvivoTransactionPaymentId(transactionId);
		generalData.insertRenvivoTransactionPaymentId(transactionId + 1, -1);
	}

	/**
	 * Marks the voucher's cash-out id used and opens the next one.
	 */
	public void incrementCashoutTransactionId(VodapayVoucherInfo voucherInfo, Context context) {
		long cashoutTransactionId = voucherInfo.getRenvivoCashoutTransactionId();
		GeneralData generalData = new GeneralData(context);
		generalData.updateRenvivoCashoutTransactionId(cashoutTransactionId);
		generalData.insertRenvivoCashoutTransactionId(cashoutTransactionId + 1, -1);
	}
}
