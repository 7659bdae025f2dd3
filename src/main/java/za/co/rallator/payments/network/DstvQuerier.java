/*
 * Covers four remote calls: dealer authentication, flushing bearer tokens, looking up a
 * subscriber, and posting a payment. Each call turns its path into a full URL and returns the
 * parser's result cast to the type the DataInterface method declares. The context and key store
 * are static and are set by returnQuerier, so that call must come before any request. Every caller
 * shares whichever pair was passed most recently.
 */
package za.co.rallator.payments.network;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.security.KeyStore;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.rallator.payments.db.DataInterface;
import za.co.rallator.payments.dto.AuthResponse;
import za.co.rallator.payments.dto.DstvPaymentRequest;
import za.co.rallator.payments.dto.DstvPaymentResponse;
import za.co.rallator.payments.dto.DstvSubscriberInfo;
import za.co.rallator.payments.exception.RequestException;

/**
 * Shared single instance from returnQuerier. Each call appends a fixed path to the inherited
 * paymentsBaseWebservice and hands the request to a new PaymentsJSONParser.
 */
public class DstvQuerier extends BaseQuerier implements DataInterface {

	private static final String TAG = DstvQuerier.class.getSimpleName();

	/**
	 * Replaced on every returnQuerier call, even when the instance already exists.
	 */
	private static Context mContext;

	private static KeyStore keyStore;

	private String dstvDealerAuthentication = "/dstv/auth";
	
	private String dstvTokenFlush = "/dstv/auth/token";
	
	private String dstvSubscriberInfo = "/dstv/info/";
	
	private String dstvMakePayment = "/dstv/payment";
	
	private static DstvQuerier querier = null;

	public DstvQuerier() {

	}

	/**
	 * Synchronized so that two threads cannot both see null and create two instances. The context
	 * and key store are still overwritten for every caller.
	 */
	public synchronized static DstvQuerier returnQuerier(Context c, KeyStore k) {
		mContext = c;
		keyStore = k;
		if (querier == null) {
			querier = new DstvQuerier();
		}
		return querier;
	}

	/**
	 * 
	 * Dealer Authentication
	 * 
	 * **/
	@Override
	public AuthResponse dstvDealerAuthentication() throws JSONException,
			RequestException, IOException {
		// For example, a base of B gives the URL B + "/dstv/auth".
		String dstv = paymentsBaseWebservice + dstvDealerAuthentication;
		// The parser takes no transaction id, so none is passed on any call.
		PaymentsJSONParser parser = new PaymentsJSONParser(dstv, "", mContext,
				keyStore);
		return (AuthResponse) parser.dealerAuthentication("AuthResponse");
	}
	
	@Override
	public int flushAllBearerTokens() throws JSONException,
			RequestException, IOException {
		String dstv = paymentsBaseWebservice + dstvTokenFlush;
		PaymentsJSONParser parser = new PaymentsJSONParser(dstv, "", mContext,
				keyStore);
		return (int) parser.flushAllTokens("availableTokens");
	}

	@Override
	public DstvSubscriberInfo getSubscriberInfo(String cellNo, String segment)
			throws JSONException, RequestException, IOException {
		
		DstvSubscriberInfo subscriberInfo = new DstvSubscriberInfo();
		String dstv = paymentsBaseWebservice + dstvSubscriberInfo;
		// With segment S and cellNo C the URL becomes base + "/dstv/info/S/C". Both values are
		// inserted as given, with no URL encoding.
		String dstv2 = dstv+segment+"/"+cellNo;
		PaymentsJSONParser parser = new PaymentsJSONParser(dstv2, "", mContext,
				keyStore);
		return (DstvSubscriberInfo) parser.getSubscriberInfo("SubscriberInfoResponse");
	}

	@Override
	public DstvPaymentResponse makePayment(DstvPaymentRequest request) throws JSONException, RequestException, IOException {
		
		String dstv = paymentsBaseWebservice + dstvMakePayment;
		
		// Only the String fields go into the body; the transaction id is not sent.
		JSONObject jsonFormatRequest = new JSONObject();
		// In org.json, putting a null value removes the key, so any getter that returns null
		// leaves that field out of the body rather than sending it as null.
		jsonFormatRequest.put("paymentCellNo", request.getPaymentCellNo());
		jsonFormatRequest.put("customerNumber", request.getCustomerNumber());
		jsonFormatRequest.put("customerCellNo", request.getCustomerCellNo());
		jsonFormatRequest.put("accountNumber", request.getAccountNumber());
		jsonFormatRequest.put("accountStatus", request.getAccountStatus());
		jsonFormatRequest.put("paymentType", request.getPaymentType());
		jsonFormatRequest.put("amountPaid", request.getAmountPaid());
		jsonFormatRequest.put("paymentAmount", request.getPaymentAmount());
		
		Log.d(TAG, "Sending through "+jsonFormatRequest.toString());

		// The only call here that passes a request body; the others pass an empty string.
		PaymentsJSONParser parser = new PaymentsJSONParser(dstv, jsonFormatRequest.toString(), mContext,
				keyStore);
		return (DstvPaymentResponse) parser.makeDstvPayment();
	}

	
}
