/*
 * Sells a betting voucher from a small form and reports the result back to whichever activity
 * started this one. onCreate reads the keystore, calling app and betting ids from the base
 * activity, starts the balance service if needed and builds the form through setupDisplay. The buy
 * button validates the amount and cell number, builds a RechargeRequest and runs doRechargeTask,
 * which authenticates the dealer and sends the recharge off the UI thread. onPostExecute turns the
 * response into dialogs and stores each success in rechargesDone, which closeApp returns in the
 * result Intent. A broadcast receiver, registered in onResume and removed in onPause, keeps the
 * toolbar balance current.
 */
package za.co.rallator.payments.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.rallator.payments.R;
import za.co.rallator.payments.db.DataInterface;
import za.co.rallator.payments.db.GeneralData;
import za.co.rallator.payments.dto.AuthResponse;
import za.co.rallator.payments.dto.RechargeRequest;
import za.co.rallator.payments.dto.RechargeResponse;
import za.co.rallator.payments.network.PaymentsQuerier;
import za.co.rallator.payments.service.PaymentsToolbarBalanceUpdaterService;
import za.co.rallator.payments.types.TransactionStatus;
import za.co.rallator.payments.utils.PaymentStringUtils;

public class BettingActivity extends PaymentsBaseActivity implements DataInterface {
	/**
	 * Keyed by transaction id; each value is a one-entry HashMap from the request to its response,
	 * and only successful purchases are added.
	 */
	private SparseArray rechargesDone;
	private TextView tvHeader,tvRedemptionNote,tvBalanceText;
	private EditText etRechargeRecipient,etRechargeAmount;
	private ImageView imvToolBarLogo,ivContactSelection;
	private Button btnBuy;

	private ProgressDialog pd;
	private Toolbar tb;

	private Context mContext;
	private SharedPreferences paymentsSharedpreferences;
	private KeyStore keystore;
	private RechargeRequest rechargeRequest;
	private RechargeResponse rechargeResponse;
	private AuthResponse authResponse;

	private GeneralData generalData;

	private IntentFilter paymentsToolbarBalanceIntentFilter;

	private String callingApp;
	/**
	 * A network id of 24 selects the Betway header and redemption note; any other value selects
	 * the World Sports Bets texts.
	 */
	private int bettingNetworkId,bettingProductId;

	List<String> paymentTypeList = new ArrayList<>();

	/**
	 * The balance extra defaults to -1.0 when absent, and only values above -1 are shown. The
	 * comma is replaced so a locale that formats 123.4 as "123,40" still shows "R123.40".
	 */
	private BroadcastReceiver paymentsToolbarBalanceUpdateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			double balance = intent.getDoubleExtra("PaymentsBalance",-1.0d);
			String balanceText = String.format("%.2f", balance).replace(",", ".");
			if (balance > -1.0d){
				tvBalanceText.setText("R" + balanceText);
			}
		}
	};

	@Override
	public void onPause(){
		// Any exception from unregistering is swallowed, so the pause always reaches
		// super.onPause.
		try{
		this.unregisterReceiver(this.paymentsToolbarBalanceUpdateReceiver);
		}catch(Exception e){/**/}
		super.onPause();
	}

	@Override
	public void onResume(){
		// Registers against mContext, which onCreate sets to this activity. RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out, and the toolbar is rebuilt so each resume shows
		// the stored dealer balance again.
		ContextCompat.registerReceiver(mContext, this.paymentsToolbarBalanceUpdateReceiver, this.paymentsToolbarBalanceIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		setupToolbarAndNavigation();
		super.onResume();
	}

	/**
	 * Called from onCreate and again after result dialogs to reset the form. It rebinds the views,
	 * clears both fields and re-attaches the listeners.
	 */
	private void setupDisplay(){
		String headerText = (this.bettingNetworkId == 24)?"Betway voucher purchase":"World Sports Bets voucher purchase";
		tvHeader = findViewById(R.id.tvHeader);
		tvHeader.setText(headerText);

		String redemptionNote = (this.bettingNetworkId == 24)?this.getString(R.string.betwayRedemptionInfo):this.getString(R.string.wsbRedemptionInfo);
		tvRedemptionNote = findViewById(R.id.tvRedemptionNote);
		tvRedemptionNote.setText(redemptionNote);

		etRechargeAmount = findViewById(R.id.rechargeAmount);
		etRechargeAmount.setText("");

		etRechargeRecipient = findViewById(R.id.rechargeRecipient);
		etRechargeRecipient.setText("");

		ivContactSelection = findViewById(R.id.contactsSelection);
		ivContactSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		btnBuy = findViewById(R.id.buyVoucher);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A blank or non-numeric amount stays 0, which validatePaymentDetail rejects.
				double purchaseAmount = 0;
				try{
					purchaseAmount = Double.parseDouble(etRechargeAmount.getText().toString());
				}catch(Exception e){
				}

				String recipientNumber = etRechargeRecipient.getText().toString();
				String validationText = validatePaymentDetail(purchaseAmount,recipientNumber);
				// An empty string from validation means both checks passed; any other text is
				// shown as an error.
				if (validationText.equals("")){
					// The stored transaction id serves as both the client reference and the
					// transaction id. It is written back before the task starts.
					int lastTransactionId = generalData.getLastRenvivoTransactionId();
					System.currentTimeMillis();
					rechargeRequest = new RechargeRequest();
					rechargeRequest.setSendSms(true);
					rechargeRequest.setSmsRecipientMsisdn(etRechargeRecipient.getText().toString());
					rechargeRequest.setAmount(String.valueOf(purchaseAmount));
					int productId = getBettingProductId();
					rechargeRequest.setProductId(productId);
					rechargeRequest.setRenvivoId(getDealerMsisdn());
					rechargeRequest.setClientReference(String.valueOf(lastTransactionId));
					rechargeRequest.setTransactionId(lastTransactionId);

					generalData.updateRenvivoTransactionPaymentId(lastTransactionId);
					// The task does the network work off the UI thread and reports back through
					// onPostExecute.
					new doRechargeTask().execute();
				}else{
					buildErrorMessage(validationText);
				}
			}
		});
	}

	private void setupToolbarAndNavigation(){
		tb = findViewById(R.id.toolbar);

		imvToolBarLogo = findViewById(R.id.toolbarLogo);
		// The null check comes first, so a missing calling app keeps the default logo.
		if (callingApp != null && callingApp.equals("renvivo")){
			imvToolBarLogo.setBackgroundResource(R.mipmap.ic_actionbar);
		}

		// The balance view is looked up inside the toolbar. It shows the stored dealer balance
		// until the receiver overwrites it.
		tvBalanceText = (TextView) tb.findViewById(R.id.tvBalanceText);
		tvBalanceText.setText("R" + getDealerBalance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEdgeToEdge();
		// The content view must be set before setupDisplay looks up views from it.
		setContentView(R.layout.betting_main);

		mContext = this;
		generalData = new GeneralData(this);
		this.keystore = super.getKeystore();
		this.callingApp = super.getCallingApp();
		this.bettingNetworkId = super.getBettingNetworkId();
		this.bettingProductId = super.getBettingProductId();

		rechargesDone = new SparseArray();

		paymentsToolbarBalanceIntentFilter = new IntentFilter();
		paymentsToolbarBalanceIntentFilter.addAction("za.co.rallator.payments.balance");

		setSharedPrefsForContext(mContext);

		// Starts the updater only when it is not already running, so re-creating the activity does
		// not start it twice.
		if (!isBalanceUpdaterServiceRunning()){
			startService(new Intent(mContext, PaymentsToolbarBalanceUpdaterService.class));
		}

		setupDisplay();
	}

	/**
	 * Returns every recorded purchase under "paymentsMade"/"paymentsMadeKey". If packing the
	 * bundle throws, the caller gets RESULT_CANCELED with an empty Intent instead.
	 */
	private void closeApp(){
		Intent returnIntent = new Intent();
		try{
			Bundle paymentsData = new Bundle();
			paymentsData.putSparseParcelableArray("paymentsMadeKey",rechargesDone);
			returnIntent.putExtra("paymentsMade",paymentsData);
			this.setResult(Activity.RESULT_OK,returnIntent);
		}catch(Exception e){
			this.setResult(Activity.RESULT_CANCELED,returnIntent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes, then the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeApp();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void buildErrorMessage(String errorMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		// The later setCancelable(true) is the one that takes effect, so this dialog can be
		// dismissed without pressing OK.
		builder.setMessage(errorMessage)
				.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void displayDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void displayDialogAndResetDisplay(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						setupDisplay();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * YES is the neutral button and resets the form for another purchase; NO is the positive
	 * button and closes with the result.
	 */
	public void displaySuccessfulDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message)
				.setCancelable(true).setNeutralButton("YES", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				setupDisplay();
			}
		}).setPositiveButton("NO", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				closeApp();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String validatePaymentDetail(double purchaseAmount, String msisdn){
		String retVal = "";
		// Amounts from 10 to 1000 inclusive pass; 5 or 1500 fail. The number check runs
		// afterwards, so when both checks fail the cell number message is returned.
		if (purchaseAmount == 0 || purchaseAmount < 10 || purchaseAmount > 1000){
			retVal = "Please enter an amount between R10-1000";
		}
		if (!PaymentStringUtils.validateMsisdn(msisdn)){
			retVal = "Please enter a valid cell phone number";
		}
		return retVal;
	}

	public class doRechargeTask extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute(){
			// Both responses are cleared before each run, so a null rechargeResponse afterwards
			// means no recharge response was produced this time.
			pd = ProgressDialog.show(mContext, "","Purchasing voucher", false, false);
			pd.show();
			authResponse = null;
			rechargeResponse = null;
		}

		@Override
		public Void doInBackground(Void... args0){
			try{
				// If the one-second wait is interrupted, no request is made and the responses stay
				// null.
				Thread.sleep(1000);
				doAuthorizationRequest();
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			return null;
		}

		private void doAuthorizationRequest(){
			// Without a network, with no tokens flushed, or with a null access token,
			// rechargeResponse stays null and onPostExecute shows the no-internet message.
			if (isNetworkAvailable()){
				authResponse = new AuthResponse();
				int numTokensFlushed;
				// An exception is recorded as status code 1 with its message only when
				// rechargeResponse was already created. A failure before that point leaves it
				// null.
				try{
					numTokensFlushed = PaymentsQuerier.returnQuerier(mContext, keystore).flushAllBearerTokens();
					// Authentication and the recharge happen only when flushAllBearerTokens
					// reports more than zero tokens.
					if (numTokensFlushed > 0){
						authResponse = PaymentsQuerier.returnQuerier(mContext, keystore).dealerAuthentication();
						if (authResponse.getAccessToken() != null){
							// The new access token is stored before doWebserviceRecharge runs.
							setBearerToken(authResponse.getAccessToken());
							rechargeResponse = new RechargeResponse();
							rechargeResponse = PaymentsQuerier.returnQuerier(mContext, keystore).doWebserviceRecharge(rechargeRequest);
						}
					}
				}catch(Exception e){ if (rechargeResponse != null) { rechargeResponse.setStatusCode(1); rechargeResponse.setErrorMessage(String.valueOf(e.getMessage())); } }
			}
		}

		@Override
		public void onPostExecute(Void asd){
			// The progress dialog is dismissed first, whatever the outcome.
			pd.dismiss();
			if (rechargeResponse != null){
				// The transaction id advances whenever any response came back, whether the
				// purchase succeeded or failed.
				incrementRenvivoTransactionId(rechargeRequest,mContext);
				// Status code 0 means the service answered. The status message is lowercased, so
				// "Transaction OK" or "SUCCESS" both count as success and are recorded in
				// rechargesDone under the request's transaction id.
				if (rechargeResponse.getStatusCode() == 0){
					String transactionStatus = rechargeResponse.getStatusMessage().toLowerCase();
					if (transactionStatus.contains("success")){
						rechargeResponse.setStatus(TransactionStatus.PERFORM_SUCCESS.getCode());
						HashMap<RechargeRequest,RechargeResponse> hm = new HashMap<RechargeRequest,RechargeResponse>();
						hm.put(rechargeRequest,rechargeResponse);
						rechargesDone.put(rechargeRequest.getTransactionId(),hm);
						rechargeResponse.setStatus(TransactionStatus.PERFORM_SUCCESS.getCode());
						displaySuccessfulDialog("Voucher purchase SUCCESSFUL \n" + "Buy another?");
					}
					if (transactionStatus.contains("ok")){
						rechargeResponse.setStatus(TransactionStatus.PERFORM_SUCCESS.getCode());
						HashMap<RechargeRequest,RechargeResponse> hm = new HashMap<RechargeRequest,RechargeResponse>();
						hm.put(rechargeRequest,rechargeResponse);
						rechargesDone.put(rechargeRequest.getTransactionId(),hm);
						rechargeResponse.setStatus(TransactionStatus.PERFORM_SUCCESS.getCode());
						displaySuccessfulDialog("Voucher purchase SUCCESSFUL \n" + "Buy another?");
					}
					// Any status message that contains neither "success" nor "ok" is shown as a
					// failure, and the form is reset.
					if (!transactionStatus.contains("success") && !transactionStatus.contains("ok")){
						displayDialogAndResetDisplay("Voucher purchase failed-\n" + rechargeResponse.getStatusMessage());
					}
				}else{
					// A non-zero code marks the response as failed, and its error text is copied
					// into the status message before it is shown.
					rechargeResponse.setStatus(TransactionStatus.PERFORM_FAILURE.getCode());
					String error = rechargeResponse.getErrorMessage();
					rechargeResponse.setStatusMessage(error);
					displayDialogAndResetDisplay("Voucher purchase failed-\n" + error);
				}
			}else{
				displayDialogAndResetDisplay("Unable to process voucher purchase - no internet connection\nPlease try again later");
			}
		}
	}

}
