/*
 * Sends requests to the payments, Vodapay and recharge web services for dealer auth, token
 * flushes, DStv and Easypay payments, recharges and voucher cashouts. Each method joins a
 * BaseQuerier base URL with a fixed path, adding an argument where the path ends in "/" or needs
 * segments. It then builds any JSON body, creates a fresh PaymentsJSONParser and returns that
 * parser's result. All requests use the static context and key store, which the last returnQuerier
 * call set. doVodapayCashout returns the response whose order redeem reference the confirm,
 * reverse and status calls append to their URLs.
 */
package za.co.rallator.payments.network;

import formatting.ReceiptFormatter;

import android.content.Context;
import android.util.Log;

import annotations.ActivityListener;

import java.io.IOException;
import java.security.KeyStore;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.rallator.payments.db.DataInterface;
import za.co.rallator.payments.dto.AuthResponse;
import za.co.rallator.payments.dto.DstvPaymentResponse;
import za.co.rallator.payments.dto.DstvSubscriberInfo;
import za.co.rallator.payments.dto.EasypayPaymentResponse;
import za.co.rallator.payments.dto.PaymentRequest;
import za.co.rallator.payments.dto.RechargeRequest;
import za.co.rallator.payments.dto.RechargeResponse;
import za.co.rallator.payments.dto.VodapayCashoutResponse;
import za.co.rallator.payments.dto.VodapayVoucherInfo;
import za.co.rallator.payments.exception.RequestException;

@ActivityListener
public class PaymentsQuerier extends BaseQuerier implements DataInterface {
	
	private static PaymentsQuerier querier;
	/**
	 * Static and shared by every request on the single instance.
	 */
	private static KeyStore keyStore;
	private static Context mContext;
	
	private static final String TAG = PaymentsQuerier.class.getSimpleName();
			
	private String dealerAuthentication = "/webservice/auth";
	private String dealerVodapayAuthentication = "/vodapay/auth";
	private String dstvTokenFlush = "/webservice/auth/token";
	private String vodapayTokenFlush = "/vodapay/auth/token";
	/**
	 * Paths ending in "/" get an argument appended, such as an order redeem reference, a voucher
	 * number or an account type.
	 */
	private String dstvSubscriberInfo = "/webservice/payments/dstv/";
	private String vodapayVoucherInfo = "/vodapay/cashout/enquiry/";
	private String vodapayCashoutStatus = "/vodapay/cashout/status/";
	private String vodapayCashout = "/vodapay/cashout/transaction";
	private String vodapayConfirmCashout = "/vodapay/cashout/confirm/";
	private String vodapayReverseCashout = "/vodapay/cashout/reverse/";
	private String dstvMakePayment = "/webservice/payments/dstv";
	private String easypayMakePayment = "/webservice/payments/easypay";
	private String webserviceRenvivoRecharge = "/webservice/renvivo/v2/recharges";
	
	/* Context and key store are replaced on every call; the instance itself is shared */
	public static synchronized PaymentsQuerier returnQuerier(Context mContext,KeyStore keyStore) {
		PaymentsQuerier.mContext = mContext;
		PaymentsQuerier.keyStore = keyStore;
		// The instance is created on the first call only. Later calls just replace the context and
		// key store.
		if (querier == null) {
			querier = new PaymentsQuerier();
		}
		return querier;
	}
	
	/**
	 * Builds the URL as the Vodapay base, the status path and the order redeem reference. It
	 * passes the incoming response to the parser's getVodapayCashoutStatus and returns what that
	 * gives back.
	 */
	public VodapayCashoutResponse checkVodapayCashoutStatus(VodapayCashoutResponse voucherCashoutResponse) throws JSONException, RequestException, IOException{
		
		String urlString = vodapayBaseWebservice+vodapayCashoutStatus;
		
		urlString = new StringBuilder(urlString).append(voucherCashoutResponse.getOrderRedeemRef()).toString();

		// The empty string fills the parser's second constructor argument, the same slot that
		// doVodapayCashout fills with its JSON body.
		String tagToParseFor = ""; 
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, tagToParseFor, mContext, keyStore);
		
		return webserviceQuerier.getVodapayCashoutStatus(voucherCashoutResponse);
		
	}

	/**
	 * The "AuthResponse" tag goes to the parser method, not to the constructor, which gets "".
	 */
	public AuthResponse dealerAuthentication() throws JSONException, RequestException, IOException {
		String urlString = paymentsBaseWebservice+dealerAuthentication;
		String tagToParseFor = "AuthResponse";
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, "", mContext, keyStore);
		
		return webserviceQuerier.dealerAuthentication(tagToParseFor);
	}
	
	/**
	 * Works like dealerAuthentication, but against the Vodapay base URL, which uses the renvivo
	 * port.
	 */
	public AuthResponse dealerVodapayAuthentication() throws JSONException, RequestException, IOException {
		String urlString = vodapayBaseWebservice + dealerVodapayAuthentication;
		String tagToParseFor = "AuthResponse";
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, "", mContext, keyStore);
		
		return webserviceQuerier.dealerVodapayAuthentication(tagToParseFor);
	}
	
	/**
	 * Builds a body with voucherReference, pin and clientMsisdn and sends it to the Vodapay base
	 * plus "/vodapay/cashout/transaction".
	 */
	public VodapayCashoutResponse doVodapayCashout(VodapayVoucherInfo voucherInfo) throws JSONException, RequestException, IOException {
		
		String urlString = vodapayBaseWebservice + vodapayCashout;
		
		JSONObject rootObject = new JSONObject();
		rootObject.put("voucherReference", voucherInfo.getVoucherReference());
		rootObject.put("pin", voucherInfo.getVoucherPin());
		rootObject.put("clientMsisdn", voucherInfo.getCustomerMsisdn());
		
		// The request carries the voucher PIN, so only the reference is logged
		Log.d(TAG, "Sending through cashout for voucher " + voucherInfo.getVoucherReference());
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, rootObject.toString(), mContext, keyStore);
		
		return webserviceQuerier.doVodapayCashout();
		
	}
	
	/**
	 * Confirms a redeemed voucher by appending its order redeem reference to the confirm path.
	 */
	public VodapayCashoutResponse doVodapayConfirmCashout(VodapayCashoutResponse voucherRedeemResponse) throws JSONException, RequestException, IOException{
		
		String urlString = vodapayBaseWebservice + vodapayConfirmCashout;
		
		urlString = new StringBuilder(urlString).append(voucherRedeemResponse.getOrderRedeemRef()).toString();

		String tagToParseFor = ""; 
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, tagToParseFor, mContext, keyStore);
		
		VodapayCashoutResponse voucherConfirmResponse = webserviceQuerier.doVodapayConfirmCashout(voucherRedeemResponse);
		
		// The status check runs only when the confirm status equals "Successful" in any case. It
		// is passed the confirm response, not the original. Any other status returns the confirm
		// response unchanged.
		if(voucherConfirmResponse.getConfirmStatus().equalsIgnoreCase("Successful")){
			return checkVodapayCashoutStatus(voucherConfirmResponse);
	 	}else{
	 		return voucherConfirmResponse;
		}
		
	}
	
	/**
	 * Reverses a redeemed voucher by appending its order redeem reference to the reverse path.
	 */
	public VodapayCashoutResponse doVodapayReverseCashout(VodapayCashoutResponse voucherRedeemResponse) throws JSONException, RequestException, IOException{
		
		String urlString = vodapayBaseWebservice + vodapayReverseCashout;
		
		urlString = new StringBuilder(urlString).append(voucherRedeemResponse.getOrderRedeemRef()).toString();

		String tagToParseFor = ""; 
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, tagToParseFor, mContext, keyStore);
		
		VodapayCashoutResponse voucherReverseResponse = webserviceQuerier.doVodapayReverseCashout(voucherRedeemResponse);
		
		// The status check runs only when the reversal status equals "Successful" in any case.
		// Otherwise the reversal response is returned as it came back.
		if(voucherReverseResponse.getReversalStatus().equalsIgnoreCase("Successful")){
			return checkVodapayCashoutStatus(voucherReverseResponse);
	 	}else{
	 		return voucherReverseResponse;
		}
		
	}
	
	public RechargeResponse doWebserviceRecharge(RechargeRequest loadRequest) throws JSONException, RequestException, IOException {
		
		String urlString = paymentsBaseWebservice+webserviceRenvivoRecharge;
		
		// The body fixes sendSms to true, the SMS provider identifier and network auto-correct to
		// false. Only the IDs, references, MSISDN and amount come from the request.
		JSONObject rootObject = new JSONObject();
		rootObject.put("renvivoId", loadRequest.getRenvivoId());
		rootObject.put("clientReference", loadRequest.getClientReference());
		rootObject.put("productId", loadRequest.getProductId());
		rootObject.put("smsRecipientMsisdn", loadRequest.getSmsRecipientMsisdn());
		rootObject.put("productId", loadRequest.getProductId());
		// Wrapped in Double so the amount is written as a JSON number.
		rootObject.put("amount", Double.valueOf(loadRequest.getAmount()));
		rootObject.put("sendSms", true);
		rootObject.put("smsProviderIdentifier", "Rallator");
		rootObject.put("airtimeNetworkAutoCorrect", false);
		
		Log.d(TAG, "Sending through " + rootObject.toString());
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, rootObject.toString(), mContext, keyStore);
		return webserviceQuerier.doWebserviceRecharge();
	}

	/**
	 * Returns the int that the parser's flushAllTokens produces, with "availableTokens" as its
	 * tag.
	 */
	public int flushAllBearerTokens() throws JSONException, RequestException, IOException {
		
		String urlString = paymentsBaseWebservice+dstvTokenFlush;
		String tagToParseFor = "availableTokens";
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, "", mContext, keyStore);
		
		return webserviceQuerier.flushAllTokens(tagToParseFor);

	}
	
	/**
	 * Like flushAllBearerTokens, but against the Vodapay token path, with tag
	 * "refreshMoneyTransferToken".
	 */
	public int flushVodapayBearerTokens() throws JSONException, RequestException, IOException {
		
		String urlString = vodapayBaseWebservice+vodapayTokenFlush;
		String tagToParseFor = "refreshMoneyTransferToken";
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, "", mContext, keyStore);
		
		return webserviceQuerier.flushVodapayTokens(tagToParseFor);

	}
	
	//*****Subscriber Info*****//

public DstvSubscriberInfo getSubscriberInfo(String accountNumber, String accountType) throws JSONException, RequestException, IOException {

		
		DstvSubscriberInfo toBeReturned = new DstvSubscriberInfo();
		
		
		String urlString = paymentsBaseWebservice+dstvSubscriberInfo;
		
		// Adds type and number as two path segments. For example, type "A" and number "123" give
		// the base plus "/webservice/payments/dstv/A/123".
		urlString = urlString + accountType + "/" + accountNumber;
		
		String tagToParseFor = "SubscriberInfoResponse";
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, "", mContext, keyStore);
			
		return webserviceQuerier.getSubscriberInfo(tagToParseFor);
	

	}

public VodapayVoucherInfo getVodapayVoucherInfo(String voucherNumber) throws JSONException, RequestException, IOException {

	
	VodapayVoucherInfo toBeReturned = new VodapayVoucherInfo();
	
	
	String urlString = vodapayBaseWebservice+vodapayVoucherInfo;
	
	// The voucher number is joined after the enquiry path by ReceiptFormatter.concat.
	urlString = ReceiptFormatter.concat(urlString,voucherNumber);
	
	String tagToParseFor = "";
	
	PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, tagToParseFor, mContext, keyStore);
		
	return webserviceQuerier.getVodapayVoucherInfo();
	

}
	
	/**
	 * Posts the payment fields to the DStv path. makeEasypayPayment builds the same body for the
	 * Easypay path.
	 */
	public DstvPaymentResponse makeDstvPayment(PaymentRequest paymentRequest) throws JSONException, RequestException, IOException {

		String urlString = paymentsBaseWebservice+dstvMakePayment;
		
		JSONObject rootObject = new JSONObject();
		rootObject.put("renvivoId", paymentRequest.getRenvivoId());
		rootObject.put("clientReference", paymentRequest.getClientReference());
		rootObject.put("productId", paymentRequest.getProductId());
		rootObject.put("accountType", paymentRequest.getAccountType());
		rootObject.put("accountReference", paymentRequest.getAccountReference());
		// Wrapped in Double so the payment amount is written as a JSON number.
		rootObject.put("paymentAmount", Double.valueOf(paymentRequest.getPaymentAmount()));
		rootObject.put("paymentCellNumber", paymentRequest.getPaymentCellNumber());
		
		Log.d(TAG, "Sending through " + rootObject.toString());
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, rootObject.toString(), mContext, keyStore);
		return webserviceQuerier.makeDstvPayment();
	}
	
	public EasypayPaymentResponse makeEasypayPayment(PaymentRequest paymentRequest) throws JSONException, RequestException, IOException {

		String urlString = paymentsBaseWebservice+easypayMakePayment;
		
		JSONObject rootObject = new JSONObject();
		rootObject.put("renvivoId", paymentRequest.getRenvivoId());
		rootObject.put("clientReference", paymentRequest.getClientReference());
		rootObject.put("productId", paymentRequest.getProductId());
		rootObject.put("accountType", paymentRequest.getAccountType());
		rootObject.put("accountReference", paymentRequest.getAccountReference());
		rootObject.put("paymentAmount", Double.valueOf(paymentRequest.getPaymentAmount()));
		rootObject.put("paymentCellNumber", paymentRequest.getPaymentCellNumber());
		
		// Logs the full body, which holds the account reference and cell number.
		Log.d(TAG, "Sending through " + rootObject.toString());
		
		PaymentsJSONParser webserviceQuerier = new PaymentsJSONParser(urlString, rootObject.toString(), mContext, keyStore);
		return webserviceQuerier.makeEasypayPayment();
	}
		
}
