/*
 * Launches an external payment, cash-out or betting screen chosen by the payment type in the
 * launch intent, then stores what that screen reports back. onCreate passes the dealer's
 * credentials, balance and a pre-allocated transaction id to the chosen screen and waits for its
 * result. The one exception is a direct recharge, which is started without waiting.
 * onActivityResult unpacks the returned SparseArray, writes one transaction row for each usable
 * request/response pair or voucher, and then opens a single transaction, a transaction list or the
 * dashboard. The field lastTransactionId decides which of those three screens opens and is shared
 * by every result branch. onCreate must run first, because it builds the application reference and
 * both repositories that the result branches use.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.ui.handlers.PaymentsClickListener;

import app.data.RenvivoRepository;

import app.model.LoginState;
import app.model.SubmissionStatus;

import za.co.rallator.payments.activity.BettingActivity;
import za.co.rallator.payments.activity.DstvPaymentsActivity;
import za.co.rallator.payments.activity.EasypayPaymentsActivity;
import za.co.rallator.payments.activity.VodapayActivity;
import za.co.rallator.payments.dto.DstvPaymentResponse;
import za.co.rallator.payments.dto.EasypayPaymentResponse;
import za.co.rallator.payments.dto.PaymentRequest;
import za.co.rallator.payments.dto.RechargeRequest;
import za.co.rallator.payments.dto.RechargeResponse;
import za.co.rallator.payments.dto.VodapayVoucherInfo;
import za.co.rallator.payments.types.EasypayPaymentTypes;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.dto.VodapayCashOutTransaction;

/**
 * Request codes pair launch paths with result branches: 400 for payment type 1, 430 for type 6,
 * 440 for betting type 7, and 420 for every other type except -1.
 */
public class PaymentsActivity extends BaseActivity {

	
	/*
	 * Class level variables
	 */

	public PaymentsActivity activity5 = null;
	/**
	 * Cast from getApplication() in onCreate; it supplies credentials, balance, the printer flag
	 * and the secondary repository.
	 */
	public RenvivoApplication application;
    /**
     * Comes from the "paymentType" extra, or -1 when absent; the 420 result branch reads it again
     * to choose an offering, so it must keep the launch value.
     */
    public int paymentType;
	/**
	 * A repository built on this activity and used only for getOffering lookups in the result
	 * branches.
	 */
	public RenvivoRepository rechargeOfferingDao;
	/**
	 * The application's secondary repository, into which the 400, 420 and 440 branches insert
	 * payment transactions.
	 */
	public RenvivoRepository repository;
	/**
	 * Comes from the "CHILDPOSITION" extra, or -1 when absent; it only matters for betting type 7,
	 * where it picks the provider.
	 */
	public int childPosition;
	
	
	/*
	 * Payments - DSTV
	 */
    public DstvPaymentResponse currentDstvResponse;
    /**
     * Holds the request/response pair being converted; it is overwritten for each map entry and
     * keeps the last pair afterwards.
     */
    public PaymentRequest currentPaymentRequest;
    /**
     * Reassigned from every result bundle; it maps an int key to a HashMap whose keys are requests
     * and whose values are responses, with types that depend on the request code.
     */
    public SparseArray paymentsMade;
    
	/*
	 * Payments - EASYPAY
	 */
    public EasypayPaymentResponse currentEasypayResponse;
    /**
     * Plays the same role as the fields above, but for the 420 branch.
     */
    public PaymentRequest currentEasypayRequest;
	
	/*
     * VODAPAY CASHOUT
     */
	public SparseArray cashoutsDone;
    /**
     * Holds the voucher being stored in the 430 branch; cashoutsDone maps each key to a voucher or
     * to a one-element list holding one.
     */
    public VodapayVoucherInfo currentVoucherInfo;

	/**
	 * Values above -1 are an inserted row id, -2 means several results were grouped, and -1 means
	 * nothing was stored; only onCreate resets it, so a result that stores nothing reuses the
	 * previous value.
	 */
	public long lastTransactionId = -1;

	/*
	 * RECHARGES
	 */
    public RechargeRequest currentRechargeRequest;
    /**
     * Holds the recharge pair being converted in the 440 branch.
     */
    public RechargeResponse currentRechargeResponse;

	/**
	 * Holds the navigation drawer entries built in onCreate for the current login state.
	 */
	public ArrayList loggedInItems;



	/**
	 * All four blocks follow one shape: unpack the result, insert a row for each usable entry,
	 * then route on lastTransactionId; resultCode is never consulted.
	 */
	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any exception in the try block, such as a null result Intent, is caught and logged, so
		// the routing below still runs with whatever lastTransactionId holds.
		if (requestCode == 400) {
			try {
				Bundle bundle = data.getExtras();
				Bundle bundle2 = null;
				if (bundle != null) {
					// The array sits two levels deep, under "paymentsMade" and then
					// "paymentsMadeKey"; the 420 and 440 branches read the same layout.
					bundle2 = bundle.getBundle("paymentsMade");
					paymentsMade = (SparseArray) bundle2.get("paymentsMadeKey");
					for (int j = 0; j < paymentsMade.size(); j++) {

						int key = paymentsMade.keyAt(j);
						HashMap paymentsMadeForKey = (HashMap) paymentsMade.get(key);
						Set<PaymentRequest> keys = paymentsMadeForKey.keySet();
						Iterator<PaymentRequest> iter = keys.iterator();

						while (iter.hasNext()) {
							// HashMap key order is unspecified, so when one key holds several
							// pairs, which inserted row ends up in lastTransactionId is not fixed.
							currentPaymentRequest = iter.next();
							currentDstvResponse = (DstvPaymentResponse) paymentsMadeForKey
									.get(currentPaymentRequest);
							// A pair with a null request or a null response is skipped, which
							// stores nothing and leaves lastTransactionId as it was.
							if (currentDstvResponse != null) {
								if (currentPaymentRequest != null) {

									Transaction transaction = new Transaction();
									// The fixed offering 298 supplies the network, description and
									// product fields for every row in this branch; amount,
									// recipient, status and references come from the pair.
									RechargeOffering ro = rechargeOfferingDao
											.getOffering(298);
									transaction.setNetwork(ro
											.getNetwork_name());
									transaction.setNetworkId(ro
											.getNetwork());
									transaction
											.setAmount(currentPaymentRequest
													.getPaymentAmount());
									transaction.setDescription(ro
											.getDescription());
									// The recipient is shown on two lines: the cell number, then
									// the label followed by the account reference.
									transaction
											.setRecipient(currentPaymentRequest
													.getPaymentCellNumber()
													+ "\nDSTV Account No:"
													+ currentPaymentRequest
															.getAccountReference());
									transaction.setOfferingId(ro.getId());
									transaction.setOffering(ro
											.getDescription());
									transaction.setProduct(ro.getProductText());
									transaction
											.setProductId(ro.getProductId());
									// fromLabel turns the response's status text into a
									// SubmissionStatus value.
									transaction
											.setStatus(SubmissionStatus
													.fromLabel(currentDstvResponse.getStatus()));
									transaction
											.setReference(currentDstvResponse.getRenvivoReference());
									transaction
											.setErrorMessage(currentDstvResponse
													.getResponseMessage());

									transaction
											.setTransactionId(currentPaymentRequest
													.getPaymentTransactionId());

									// The insert's return value replaces lastTransactionId, so
									// after several inserts only the last id remains.
									lastTransactionId = repository
											.insertPaymentTransaction(transaction);

								}

							}
						}

						// This check runs after every key. With two keys, the first sets -2, the
						// second key's insert overwrites it, and the check sets -2 again. With one
						// key holding several pairs, the last row id is kept.
						if (paymentsMade.size() > 1) {
							lastTransactionId = -2;
						}

					}
				}
			} catch (Exception e) {
				Log.e("PaymentsActivity", "Could not store DSTV payments", e);
			}

			// An id above -1 opens that single row, passed as "Transaction"; -2 opens the list; -1
			// falls through to the dashboard.
			if (lastTransactionId > -1) {

				Intent intent2 = new Intent(getApplicationContext(),
						IndividualTransactionActivity.class);
				intent2.putExtra("Transaction", lastTransactionId);
				startActivity(intent2);
			} else if (lastTransactionId == -2) {

				Intent intent2 = new Intent(getApplicationContext(),
						TransactionsActivity.class);
				startActivity(intent2);

			}

			else {

				Intent intent2 = new Intent(getApplicationContext(),
						DashboardActivity.class);
				// Only the dashboard route finishes this activity; finish() does not end the
				// method, so startActivity still runs. The other routes leave this activity
				// underneath the new one.
				finish();
				startActivity(intent2);
			}
		}
		
		if (requestCode == 420) {
			Bundle bundle;
			Bundle bundle2;
			try {
				bundle = data.getExtras();
				bundle2 = null;
				if (bundle != null) {
					bundle2 = bundle.getBundle("paymentsMade");
					paymentsMade = (SparseArray) bundle2.get("paymentsMadeKey");
					for (int j = 0; j < paymentsMade.size(); j++) {

						int key = paymentsMade.keyAt(j);
						HashMap paymentsMadeForKey = (HashMap) paymentsMade.get(key);
						Set<PaymentRequest> keys = paymentsMadeForKey.keySet();
						Iterator<PaymentRequest> iter = keys.iterator();

						while (iter.hasNext()) {
							currentEasypayRequest = iter.next();
							currentEasypayResponse = (EasypayPaymentResponse) paymentsMadeForKey
									.get(currentEasypayRequest);
							if (currentEasypayResponse != null) {
								if (currentEasypayRequest != null) {

									Transaction transaction = new Transaction();
									// Maps the paymentType saved in onCreate to an offering id, so
									// every row from one result shares that offering.
									int offeringIdForListItem = EasypayPaymentTypes
											.getOfferingIdForListItem(paymentType);
									RechargeOffering ro = rechargeOfferingDao
											.getOffering(offeringIdForListItem);
									transaction.setNetwork(ro
											.getNetwork_name());
									transaction.setNetworkId(ro
											.getNetwork());
									transaction
											.setAmount(currentEasypayRequest
													.getPaymentAmount());
									transaction.setDescription(ro
											.getDescription());
									transaction
											.setRecipient(currentEasypayRequest
													.getPaymentCellNumber()
													+ "\nEasypay Account No:"
													+ currentEasypayRequest
															.getAccountReference());
									transaction.setOfferingId(ro.getId());
									transaction.setOffering(ro
											.getDescription());
									transaction.setProduct(ro.getProductText());
									transaction
											.setProductId(ro.getProductId());
									transaction
											.setStatus(SubmissionStatus
													.fromLabel(currentEasypayResponse.getStatus()));
									transaction
											.setReference(currentEasypayResponse.getRenvivoReferenceNo());
									transaction
											.setErrorMessage(currentEasypayResponse
													.getResponseMessage());

									transaction
											.setTransactionId(currentEasypayRequest
													.getPaymentTransactionId());

									lastTransactionId = repository
											.insertPaymentTransaction(transaction);

								}

							}
						}

						if (paymentsMade.size() > 1) {
							lastTransactionId = -2;
						}

					}
				}
			} catch (Exception e) {
				Log.e("PaymentsActivity", "Could not store Easypay payments", e);
			}
			
			// Routes exactly as the 400 branch does.
			if (lastTransactionId > -1) {
				
				Intent intent2 = new Intent(getApplicationContext(),
						IndividualTransactionActivity.class);
				intent2.putExtra("Transaction", lastTransactionId);
				startActivity(intent2);
			}

			else if (lastTransactionId == -2) {

				Intent intent2 = new Intent(getApplicationContext(),
						TransactionsActivity.class);
				startActivity(intent2);

			}

			else {

				Intent intent2 = new Intent(getApplicationContext(),
						DashboardActivity.class);
				finish();
				startActivity(intent2);
			}
		}
		if (requestCode == 440) {

			// This local alias is set to repository just before each insert.
			RenvivoRepository renvivoDao;
			try {

				Bundle bundle = data.getExtras();
				Bundle bundle2 = null;
				if (bundle != null) {
					bundle2 = bundle.getBundle("paymentsMade");
					paymentsMade = (SparseArray) bundle2.get("paymentsMadeKey");
					for (int j = 0; j < paymentsMade.size(); j++) {

						int key = paymentsMade.keyAt(j);
						HashMap paymentsMadeForKey = (HashMap) paymentsMade
								.get(key);
						// Here the map keys are RechargeRequest objects and the values are
						// RechargeResponse objects.
						Set<RechargeRequest> keys = paymentsMadeForKey.keySet();
						Iterator<RechargeRequest> iter = keys.iterator();

						while (iter.hasNext()) {
							currentRechargeRequest = iter.next();
							currentRechargeResponse = (RechargeResponse) paymentsMadeForKey
									.get(currentRechargeRequest);
							if (currentRechargeRequest != null
									&& currentRechargeResponse != null) {

								Transaction transaction = new Transaction();
								// Unlike the fixed offering in the 400 branch, the offering is
								// looked up from each request's own product id.
								RechargeOffering ro = rechargeOfferingDao
										.getOffering(currentRechargeRequest
												.getProductId());
								transaction.setNetwork(ro.getNetwork_name());
								transaction.setNetworkId(ro.getNetwork());
								transaction.setAmount(currentRechargeRequest
										.getAmount());
								transaction.setDescription(ro.getDescription());
								// The recipient is only the SMS recipient number, with no account
								// line.
								transaction
										.setRecipient(currentRechargeRequest
												.getSmsRecipientMsisdn());
								transaction.setOfferingId(ro.getId());
								transaction.setOffering(ro.getDescription());
								transaction.setProduct(ro.getProductText());
								transaction.setProductId(ro.getProductId());

								transaction
										.setStatus(SubmissionStatus
												.fromLabel(currentRechargeResponse
														.getStatus()));
								// Integer.valueOf(...).toString() gives the text form of the order
								// reference that is stored as the reference.
								transaction.setReference(Integer.valueOf(
										currentRechargeResponse
												.getOrderReferenceId())
										.toString());
								transaction
										.setErrorMessage(currentRechargeResponse
												.getErrorMessage());

								transaction.setTransactionId(currentRechargeRequest
										.getTransactionId());
								renvivoDao = repository;

								lastTransactionId = renvivoDao
										.insertPaymentTransaction(transaction);

							}

						}

						// Applies the same per-key -2 rule as the 400 branch.
						if (paymentsMade.size() > 1) {
							lastTransactionId = -2;
						}

					}
				}
			} catch (Exception e) {
				Log.e("PaymentsActivity", "Could not store betting transactions", e);
			}

			if (lastTransactionId > -1) {

				Intent intent2 = new Intent(getApplicationContext(),
						IndividualTransactionActivity.class);
				intent2.putExtra("Transaction", lastTransactionId);
				startActivity(intent2);
			} else if (lastTransactionId == -2) {

				Intent intent2 = new Intent(getApplicationContext(),
						TransactionsActivity.class);
				startActivity(intent2);

			}

			else {

				Intent intent2 = new Intent(getApplicationContext(),
						DashboardActivity.class);
				finish();
				startActivity(intent2);
			}

		}

		if (requestCode == 430) {

			Bundle bundle;
			RenvivoRepository renvivoDao;
			try {
				bundle = data.getExtras();
				Bundle bundle2 = null;
				if (bundle != null) {
					// Cash-out results use their own keys, "cashoutsDone" and then
					// "cashoutsDoneKey", and each value is a voucher rather than a map of pairs.
					bundle2 = bundle.getBundle("cashoutsDone");
					cashoutsDone = (SparseArray) bundle2.get("cashoutsDoneKey");
					for (int j = 0; j < cashoutsDone.size(); j++) {

						int key = cashoutsDone.keyAt(j);
						// A finalised declined or other ended cash-out comes back as a one-element
						// list, the others as the voucher itself.
						Object cashoutDone = cashoutsDone.get(key);
						currentVoucherInfo = (VodapayVoucherInfo) (cashoutDone instanceof List
								? ((List) cashoutDone).get(0) : cashoutDone);
						if (currentVoucherInfo != null) {
							
							

							// Voucher amount, number, PIN, reference, customer number and date
							// copy straight across; the redeem, confirm and reversal references,
							// final status and error fields come from the voucher's cash-out
							// response.
							VodapayCashOutTransaction transaction = new VodapayCashOutTransaction();

							transaction
									.setVodapayCashoutTransactionId(currentVoucherInfo
											.getRenvivoCashoutTransactionId());
							transaction
									.setVoucherAmount(currentVoucherInfo
											.getVoucherAmount());
							transaction
									.setCustomerMsisdn(currentVoucherInfo
											.getCustomerMsisdn());
							transaction
									.setVoucherNumber(currentVoucherInfo
											.getVoucherNumber());
							transaction
									.setVoucherPin(currentVoucherInfo
											.getVoucherPin());
							transaction
									.setVoucherReference(currentVoucherInfo
											.getVoucherReference());
							transaction
									.setVoucherOrderRedeemReference(currentVoucherInfo
											.getCashoutResponse()
											.getOrderRedeemRef());
							transaction
									.setVoucherConfirmRef(currentVoucherInfo
											.getCashoutResponse()
											.getConfirmRef());
							
							transaction
							.setVoucherReversalRef(currentVoucherInfo
									.getCashoutResponse()
									.getReversalRef());
							
							transaction
							.setErrorMessage(currentVoucherInfo
									.getCashoutResponse()
									.getFinalStatusCheckErrorMessage());
							transaction
							.setErrorType(currentVoucherInfo
									.getCashoutResponse()
									.getFinalStatusCheckErrorType());

							
							transaction
							.setVoucherStatus(currentVoucherInfo
									.getCashoutResponse()
									.getFinalVoucherStatus());

							transaction
									.setVoucherCashoutDate(currentVoucherInfo
											.getVoucherCashoutDate());

							// Cash-out rows go through the secondary repository's cash-out insert
							// instead of insertPaymentTransaction.
							renvivoDao = application.getSecondaryApi();

							lastTransactionId = renvivoDao
									.insertVodapayTransaction(transaction);
						}

					}
					// This check sits after the loop and runs once. Two or more keys give -2; a
					// single key keeps that row's id.
					if (cashoutsDone.size() > 1) {
						lastTransactionId = -2;
					}
				}
			} catch (Exception e) {
				Log.e("PaymentsActivity", "Could not store cashouts", e);
			}

			// Routes to the cash-out views instead, and both views receive "CASHOUTTYPE" 2.
			if (lastTransactionId > -1) {

				Intent intent2 = new Intent(getApplicationContext(),
						CashoutIndividualTransactionActivity.class);
				intent2.putExtra("Transaction", lastTransactionId);
				intent2.putExtra("CASHOUTTYPE", 2);
				startActivity(intent2);
			} else if (lastTransactionId == -2) {

				Intent intent2 = new Intent(getApplicationContext(),
						CashoutTransactionsActivity.class);
				intent2.putExtra("CASHOUTTYPE", 2);
				startActivity(intent2);

			}

			else {

				Intent intent2 = new Intent(getApplicationContext(),
						DashboardActivity.class);
				finish();
				startActivity(intent2);
			}
		}


	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEdgeToEdge();
		// Set before the repository and intents below, since they use it as their Context.
		activity5 = this;
		setActionBarTitle(getString(R.string.navdrawer_pay));
		application = (RenvivoApplication) getApplication();
        rechargeOfferingDao = new RenvivoRepository(
				activity5);
        repository = application.getSecondaryApi();
		lastTransactionId = -1;
		loggedInItems = new ArrayList();
		// The drawer entries depend on the application's usePrinter flag through the matching
		// login-state code.
		if (application.usePrinter) {
			loggedInItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
		} else {
			loggedInItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
		}
		setupDrawer(loggedInItems);

		// A missing "paymentType" extra gives -1, which the switch sends straight to the
		// dashboard.
		paymentType = getIntent().getIntExtra("paymentType", -1);
		childPosition = getIntent().getIntExtra("CHILDPOSITION", -1);

		switch (paymentType) {

			case -1:
				// No payment type: this activity finishes and the dashboard opens, with no result
				// expected.
				finish();
				startActivity(new Intent(getApplicationContext(),
						DashboardActivity.class));
	    		break;

			case 1:
				//DSTV
				Intent intent = new Intent(activity5, DstvPaymentsActivity.class);
				// Every launched screen receives the same extras: type, dealer number, udid, PIN,
				// session token, balance, caller tag and a transaction id. Request code 400 brings
				// the result back to the first branch.
				intent.putExtra("paymentType", paymentType);
				intent.putExtra("dealerMsisdn", application.getMsisdn());
				intent.putExtra("udid", application.getUdid());
				intent.putExtra("dealerPin", application.getPin());
				intent.putExtra("token", application.getSessionToken());
				intent.putExtra("dealerBalance", application.balance.getBalance());
				intent.putExtra("callingApp", "renvivo");
				// The transaction id is reserved from the secondary repository before the screen
				// opens.
				intent.putExtra("renvivoTransactionId", application
						.getSecondaryApi().getNextTransactionId());
				startActivityForResult(intent, 400);
				break;


			case 6:
				//VODAPAY
				Intent intent2 = new Intent(activity5, VodapayActivity.class);
				intent2.putExtra("paymentType", paymentType);
				intent2.putExtra("dealerMsisdn", application.getMsisdn());
				intent2.putExtra("udid", application.getUdid());
				intent2.putExtra("dealerPin", application.getPin());
				intent2.putExtra("token", application.getSessionToken());
				intent2.putExtra("dealerBalance", application.balance.getBalance());
				intent2.putExtra("callingApp", "renvivo");
				// The cash-out id comes from the cash-out table itself rather than from
				// getNextTransactionId.
				RenvivoRepository cashoutDao = application.getSecondaryApi();
				Log.d("c",
						"select max(vodapayTransactionId)as 'vodapayTransactionId' from vodapay_cashout_transactions");
				// next cashout id is one above the highest stored id (1 when none is stored yet)
				long nextCashoutId;
				Cursor cursor = null;
				try {
					cursor = cashoutDao.dbHelper.database.rawQuery(
							"select max(vodapayTransactionId)as 'vodapayTransactionId' from vodapay_cashout_transactions",
							null);
					cursor.moveToFirst();
					nextCashoutId = 0;
					// A max() aggregate returns one row, so the loop body runs once; nextCashoutId
					// stays 0 only if no row comes back.
					while (!cursor.isAfterLast()) {
						int columnIndex = cursor.getColumnIndex("vodapayTransactionId");
						// Over an empty table max() is NULL, so the getString test yields 0 + 1 =
						// 1; a stored maximum of 41 gives 42.
						nextCashoutId = (cursor.getString(columnIndex) == null ? 0 : cursor.getLong(columnIndex)) + 1;
						cursor.move(1);
					}
				} finally {
					// The finally block closes the cursor even when the query or a read throws.
					if (cursor != null) {
						cursor.close();
					}
				}
				intent2.putExtra("renvivoTransactionId", nextCashoutId);
				startActivityForResult(intent2, 430);
				break;


				case 7:
				//BETTING
					DealerDetails dealerDetails = ((RenvivoApplication) getApplication()).getDefaultApi().getDealerDetails(application.getMsisdn());

					// Both conditions must hold for the prompt to appear: the cash-out status
					// equals that message, ignoring case, and the validated date is empty;
					// otherwise betting proceeds.
					if ((dealerDetails.getCashoutStatus().equalsIgnoreCase("We do not have a valid ID or passport on file for you, please upload your latest ID document.")) && (dealerDetails.getDocumentValidatedDate().equalsIgnoreCase(""))) {

						AlertDialog.Builder alertDialerBuilder = new AlertDialog.Builder(this);
						alertDialerBuilder.setCancelable(false);
						// The later setCancelable(true) in this chain overrides the earlier false,
						// so the dialog can be dismissed; the two buttons give the listener 1 and
						// 0 together with this activity.
						alertDialerBuilder.setMessage("Please upload your ID details under the registration functionality to purchase betting vouchers - " + "go there now?")
								.setCancelable(true)
								.setNeutralButton("YES", new PaymentsClickListener(this, 1))
								.setPositiveButton("NO", new PaymentsClickListener(this, 0));


						AlertDialog alert = alertDialerBuilder.create();
						alert.show();

						// Leaves the switch with the dialog showing and no screen launched.
						break;


					} else {

						RenvivoApplication renvivoApplication = (RenvivoApplication) getApplication();
						int networkId = 0;
						int productId = 0;
						switch (childPosition) {

							// Position 0 opens the direct recharge screen with only a network id
							// and uses startActivity, so no result comes back to onActivityResult.
							case 0: //HOLLYWOOD BETS - handled as a direct recharge
								networkId = renvivoApplication.getDefaultApi().getNetworkId("Hollywood Bets");
								Intent intent3 = new Intent(activity5, DirectRechargeActivity.class);
								intent3.putExtra("networkId", networkId);
								startActivity(intent3);
								break;
							case 1: //BETWAY
								networkId = renvivoApplication.getDefaultApi().getNetworkId("Betway");
								productId = renvivoApplication.getDefaultApi().getOfferingIdByNetworkName("Betway");
								break;
							case 2: //WSB
								networkId = renvivoApplication.getDefaultApi().getNetworkId("World Sports Betting");
								productId = renvivoApplication.getDefaultApi().getOfferingIdByNetworkName("WSB");
								break;
						}
						// Any position other than 0, including the -1 default or an unmatched
						// value, opens the betting screen; for an unmatched value both ids stay 0.
						if (childPosition != 0) {
							Intent intent4 = new Intent(activity5, BettingActivity.class);
							intent4.putExtra("paymentType", paymentType);
							intent4.putExtra("dealerMsisdn", application.getMsisdn());
							intent4.putExtra("udid", application.getUdid());
							intent4.putExtra("dealerPin", application.getPin());
							intent4.putExtra("token", application.getSessionToken());
							intent4.putExtra("dealerBalance", application.balance.getBalance());
							intent4.putExtra("callingApp", "renvivo");
							intent4.putExtra("renvivoTransactionId",
									application.getSecondaryApi().getNextTransactionId());
							intent4.putExtra("bettingNetworkId", networkId);
							intent4.putExtra("bettingProductId", productId);
							// Request code 440 sends the result to the recharge branch, which
							// looks up each offering from the request's product id.
							startActivityForResult(intent4, 440);
						}
					}
				break;




				default:
					// Any payment type not matched above, other than -1, opens this screen and
					// comes back through the 420 branch.
					Intent intent5 = new Intent(activity5, EasypayPaymentsActivity.class);
					// The same paymentType later picks the offering in the 420 branch, so the
					// screen and the stored rows agree on the type.
					intent5.putExtra("paymentType", paymentType);
					intent5.putExtra("dealerMsisdn", application.getMsisdn());
					intent5.putExtra("udid", application.getUdid());
					intent5.putExtra("dealerPin", application.getPin());
					intent5.putExtra("token", application.getSessionToken());
					intent5.putExtra("dealerBalance", application.balance.getBalance());
					intent5.putExtra("callingApp", "renvivo");
					intent5.putExtra("renvivoTransactionId", application
							.getSecondaryApi().getNextTransactionId());
					startActivityForResult(intent5, 420);
					break;
		}

	}
}
