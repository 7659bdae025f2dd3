/*
 * Fetches an account balance through one lazily created shared instance. It appends smsPin as
 * tokenId and pin as udid to the renvivo balance path. Then it hands the URL, with an empty second
 * argument, to a new PaymentsJSONParser and returns that parser's performBalanceCheck result.
 */
package za.co.rallator.payments.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.KeyStore;

import za.co.rallator.payments.dto.PaymentsBalance;

public class PaymentsBalanceQuerier extends PaymentsQuerier {

	private static final String TAG = PaymentsBalanceQuerier.class.getSimpleName();
	private static PaymentsBalanceQuerier querier;
    private String fullPathAccount = "/SmartMobiRestService/renvivo/accountBalance_json?";

    private PaymentsBalanceQuerier() { }
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized PaymentsBalanceQuerier returnQuerier() {
		if (querier == null) {
			querier = new PaymentsBalanceQuerier();
		}
		return querier;
	}
	
	public PaymentsBalance parseAndRetrieveBalance(String pin, String smsPin, KeyStore keyStore, SharedPreferences pref, Context mContext) {
		String url = paymentsRenvivoBaseWebserviceLocation+fullPathAccount+"tokenId="+smsPin+"&udid="+pin;
		return new PaymentsJSONParser(url, "", mContext, keyStore)
				.performBalanceCheck(mContext, "Balance");
	
	}
}
