/*
 * Fetches a balance document with an HTTPS GET to the configured web-service location and parses
 * it with SAX into a PaymentsBalance. getRenvivoBalance drives the flow: it builds a fresh parser
 * and handler, then calls returnRequest, which calls doGetRequest. Status 200 or 202 yields the
 * open body stream. A 204, or a ProtocolException from the call, becomes ItemNotFoundException;
 * anything else becomes IOException. The client, response and parser are kept in fields that every
 * call overwrites, and an X-Channel header is added only when the stored calling app is
 * "smartterminal".
 */
package za.co.rallator.payments.service;

import android.content.SharedPreferences;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import za.co.rallator.payments.dto.PaymentsBalance;
import za.co.rallator.smartfica.ssl.MyOkHttpClient;

public class PaymentsParseXMLHelper {
	private final static String TAG = PaymentsParseXMLHelper.class
			.getSimpleName();
	private static final MediaType TEXT = MediaType
			.parse("text/plain; charset=utf-8");
	// MediaType request
	private static final MediaType XML = MediaType
			.parse("application/xml; charset=utf-8");

	/**
	 * Read only for the "callingApp" key.
	 */
	private SharedPreferences sharedpreferences;

	/**
	 * Used both as the GET target and to build the URL in getRenvivoBalance.
	 */
	private String webServiceLocation;

	OkHttpClient client;
	/**
	 * Assigned on each successful doGetRequest and read back by returnRequest to get the status
	 * and body.
	 */
	Response response;
	SAXParserFactory factory;
	SAXParser sp;
	URL input;
	/**
	 * Passed to MyOkHttpClient on every request to build the client.
	 */
	KeyStore keystore;

	// *****************************************************************
	// PaymentsParseXMLHelper
	// *****************************************************************
	public PaymentsParseXMLHelper(String webServiceLocation,
			KeyStore keyStore, SharedPreferences sharedpreferences) {
		this.webServiceLocation = webServiceLocation;
		keystore = keyStore;
		this.sharedpreferences = sharedpreferences;
	}

	// *****************************************************************
	// returnRequest
	// *****************************************************************
	// A "no contents" response (204) is reported as ItemNotFoundException
	private InputStream returnRequest(boolean noContentIssueOk)
			throws IOException, ItemNotFoundException {
		// returns the inputstream , given a successful request.

		InputStream is = null;

		// Stays -1 when the request throws anything other than ProtocolException, which leads to
		// the IOException branch with an empty message.
		int code = -1;
		String message = "";

		long startTime = System.currentTimeMillis(), endTime;

		try {

			response = doGetRequest(webServiceLocation);
			code = response.code();
			message = response.message();

		} catch (Exception e) {
			// A ProtocolException is treated like a 204, so the caller sees ItemNotFoundException
			// rather than IOException.
			if (e instanceof ProtocolException) {
				code = 204;
			}
		}

		endTime = System.currentTimeMillis();

		// The elapsed milliseconds include failed attempts, since endTime is taken after the
		// catch.
		Log.d(TAG, "Time taken " + (endTime - startTime));
		// On success the body stream is returned open, and the caller must close it;
		// getRenvivoBalance does this in its finally block.
		if (code == 200 || code == 202) {
			is = response.body().byteStream();
		} else if (code == 204) {
			// Closing the body before throwing releases the response. The null check covers the
			// case where no response was ever assigned.
			if (response != null) {
				response.body().close();
			}
			Log.d(TAG, "Item not found");
			throw new ItemNotFoundException();
		} else {
			if (response != null) {
				response.body().close();
			}
			throw new IOException("Invalid response from server: " + message);
		}

		return is;
	}

	/**
	 * Builds a new client from the keystore on every call and executes synchronously, so it blocks
	 * the calling thread. The Response is returned whatever its status.
	 */
	public Response doGetRequest(String url) throws IOException {

		client = new MyOkHttpClient(null, keystore).getTrustedOkClient();
		String headerKey = "";
		String headerValue = "";

		Request request;

		// getCallingApp returns "" when the key is unset, so no header is added in that case.
		if (getCallingApp().equals("smartterminal")) {
			// smartterminal requests carry the X-Channel header
			headerKey = "X-Channel";
			headerValue = "19";

			request = new Request.Builder().url(url)
					.header(headerKey, headerValue).build();
		} else {
			request = new Request.Builder().url(url).build();
		}

		return client.newCall(request).execute();
	}

	/**
	 * Returns "" when the key is missing or the read throws, including when sharedpreferences is
	 * null.
	 */
	public String getCallingApp() {

		String retCallingApp = "";
		try {
			retCallingApp = sharedpreferences.getString("callingApp", "");
		} catch (Exception e) {
		}
		return retCallingApp;
	}

	public PaymentsBalance getRenvivoBalance() throws SAXException,
			IOException, ParserConfigurationException, ItemNotFoundException {
		PaymentsBalance renvivoBalance = new PaymentsBalance();
		factory = SAXParserFactory.newInstance();
		sp = factory.newSAXParser();
		// Building the URL first makes a malformed location fail with MalformedURLException, an
		// IOException, before any request is sent.
		input = new URL(webServiceLocation);
		PaymentsRenvivoBalanceHandler paymentsRenvivoBalanceHandler = new PaymentsRenvivoBalanceHandler();
		paymentsRenvivoBalanceHandler
				.setPaymentsBalanceHolder(renvivoBalance);
		// Get the response code first
		InputStream inputStream = returnRequest(true);

		// returnRequest throws before parsing on any reply other than 200 or 202. The handler
		// fills renvivoBalance in place, so the same object is returned.
		try {
			sp.parse(inputStream, paymentsRenvivoBalanceHandler);
		} finally {
			inputStream.close();
		}
		return paymentsRenvivoBalanceHandler.getPaymentsBalanceHolder();

	}

}
