/*
 * Sends a GET or JSON POST to one URL through the application's shared OkHttp client and turns the
 * reply into JSON or into recharge and marketer objects. sendRequest executes the call and maps
 * some error status codes to exceptions. fetchJson and fetchLastTransactions read that stream as
 * text into the static lastResponseBody and parse it. fetchRicaFieldMarketers and
 * getLastTransactionId build on these, catching failures and returning null or -1. The two static
 * parse methods copy fields from a JSON object and a parent product or provider onto a new DTO.
 */
package renvivo;

import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4.ClientException;

import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeProduct;
import za.co.rallator.renvivo.dto.RechargeProvider;
import za.co.rallator.renvivo.dto.RicaFieldMarketers;

public final class RenvivoClient {
	
	/**
	 * Replaced with RenvivoApplication.httpClient on every sendRequest call, so any value set
	 * earlier is overwritten.
	 */
	public OkHttpClient httpClient;

	public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

	public static final String LOG_TAG = RenvivoClient.class.getSimpleName();

	/**
	 * Static, so every client instance shares it. Requests read through their own local stream.
	 * lastResponseBody is shared too, and each request overwrites it.
	 */
	public static InputStream responseStream;

	public final String url;

	public final String requestBody;

	public final RenvivoApplication app;

	/**
	 * Holds the latest call's response; its body stream is handed to the caller, who must close
	 * it.
	 */
	public Response response;

	public static String lastResponseBody = "";

	/**
	 * url is the endpoint for every request made by this instance; requestBody is sent only when
	 * sendRequest posts.
	 */
	public RenvivoClient(String url, String requestBody, RenvivoApplication Xapp) {
		this.url = url;
		this.requestBody = requestBody;
		this.app = Xapp;
	}


	/**
	 * All keys are read before any setter runs, so a missing key gives back an offering with
	 * nothing set. A retail, min, max or discount string that is not numeric throws an uncaught
	 * NumberFormatException. productId and rechargeType both take the product's id. The pinless
	 * and toBeSmsed flags are true only for "true" in any case, so "TRUE" gives true and "yes"
	 * gives false.
	 */
	public static RechargeOffering parseRechargeOffering(JSONObject mOffering, RechargeProduct product) {
		RechargeOffering re = new  RechargeOffering();
		try {
			int mbId = mOffering.getInt("id");
			String name =  mOffering.getString("name");
			String description = mOffering.getString("description");
			String currency = mOffering.getString("currency");
			String retail = mOffering.getString("retail");
			String i_min = mOffering.getString("min");
			String i_max = mOffering.getString("max");
			String pinless = mOffering.getString("pinless");
			String discount = mOffering.getString("discountPercentage");
			String toBeSmsed = mOffering.getString("toBeSmsed");

			re.setNetwork(product.getNetwork());
			re.setNetwork_name(product.getNetworkName());
			re.setProductId(product.getId());
			re.setRechargeType(product.getId());
			re.setId(mbId);
			re.setName(name);
			re.setDescription(description);
			re.setPinless(pinless.equalsIgnoreCase("true"));
			re.setMax(Double.parseDouble(i_max));
			re.setMin(Double.parseDouble(i_min));
			re.setRetail(Double.parseDouble(retail));
			re.setDiscount(Double.parseDouble(discount));
			re.setCurrency(currency);
			re.setToBeSmsed(toBeSmsed.equalsIgnoreCase("true"));

		} catch (JSONException e) {
		}
		return re;

	}

	/**
	 * Follows the same pattern: a JSONException from any read returns an empty product. The
	 * "fixed" string sets the variable flag, which is true only when the string reads "true",
	 * ignoring case.
	 */
	public static RechargeProduct parseRechargeProduct(JSONObject oproduct, RechargeProvider provider) {
		RechargeProduct re =new  RechargeProduct();
		try {
			int mbId = oproduct.getInt("id");
			String cprovider =  oproduct.getString("code");
			String name =  oproduct.getString("name");
			String description = oproduct.getString("description");
			String variable = oproduct.getString("fixed");
			re.setNetwork(provider.getId());
			re.setNetworkName(provider.getName());
			re.setId(mbId);
			re.setCode(cprovider);
			re.setName(name);
			re.setDescription(description);
			re.setVariable(variable.equalsIgnoreCase("true"));

		} catch (JSONException e) {
		}

		return re;
	}


	/**
	 * GETs this client's url and expects an object whose GetAllRicaFieldAgentsResponseCache holds
	 * a version and a GetAllRicaFieldAgentsResponse with a ricaFieldAgents array. Each agent
	 * becomes one entry carrying its msisdn and that shared version. An empty array gives an empty
	 * set, but any exception is logged and returns null.
	 */
	public final HashSet fetchRicaFieldMarketers() {

		HashSet set = new HashSet<RicaFieldMarketers>();

		try {

			JSONObject o = fetchJson(true, "rica",false).getJSONObject("GetAllRicaFieldAgentsResponseCache");
			JSONObject ob = o.getJSONObject("GetAllRicaFieldAgentsResponse");
			String AVersion = o.getString("version");
			JSONArray mids = ob.getJSONArray("ricaFieldAgents");
			RicaFieldMarketers marketers;
			for (int i = 0; i < mids.length(); i += 1) {

				JSONObject m = mids.getJSONObject(i);
				marketers = new RicaFieldMarketers();
				marketers.setFieldMarketerMsisdn(m.getString("msisdn"));
				marketers.setVersion(AVersion);
				set.add(marketers);
			}

			return set;

		} catch (Exception e) {
			Log.d(LOG_TAG,
					"Exception getting field marketers list: "+e.getMessage());
		}

		return null;
	}

	public final JSONArray fetchLastTransactions()
			throws IOException, JSONException, ClientException {

		// Sent as a GET. A failing status other than 401 or 423 does not throw for this type, so
		// the error body is read and parsed like a normal reply.
		InputStream responseStream = sendRequest("lasttransactionquerier", false);
		StringBuilder responseStrBuilder = new StringBuilder();
		try {
			// Decoded as UTF-8, and every line gets "\n" appended, so "\r\n" endings become "\n".
			BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader (responseStream, "UTF-8"), 8);

			for (String line; (line = responseStreamReader.readLine()) != null;) {
				responseStrBuilder.append(line + "\n");
			}
		} finally {
			// Closing in finally releases the response body even when reading throws.
			responseStream.close();
		}

		lastResponseBody = responseStrBuilder.toString();

		Log.d(LOG_TAG, "Returned " + lastResponseBody);

		// Throws JSONException unless the whole body is a JSON array.
		return new JSONArray(lastResponseBody);
	}
	/**
	 * isJson chooses POST with requestBody (true) or GET (false). resource is only used as the
	 * type that sendRequest checks for "logon". With expectMeaningfulResponse false, the body is
	 * still read, stored and logged, but null is returned.
	 */
	public final JSONObject fetchJson(boolean expectMeaningfulResponse, String resource,boolean isJson)
			throws IOException, JSONException, ClientException {

		JSONObject result = null;

		InputStream responseStream = sendRequest(resource,isJson);
		StringBuilder responseStrBuilder = new StringBuilder();
		try {
			BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader (responseStream, "UTF-8"), 8);

			for (String line; (line = responseStreamReader.readLine()) != null;) {
				responseStrBuilder.append(line + "\n");
			}
		} finally {
			responseStream.close();
		}

		lastResponseBody = responseStrBuilder.toString();

		Log.d(LOG_TAG, "Returned " + lastResponseBody);

		if (expectMeaningfulResponse) {
			result = new JSONObject(lastResponseBody);
		}

		return result;
	}

	/**
	 * Keeps the largest requestId among the array's Transaction objects; for example, 5, 9 and 7
	 * give 9. An empty array, or a failure before any id is read, returns -1. A failure part-way
	 * through returns the largest id read so far, so 5 followed by a malformed element gives 5.
	 */
	public final long getLastTransactionId(){
		long lastId = -1;
		try {
			JSONArray trans = fetchLastTransactions();
			for (int i = 0; i < trans.length(); i++) {

				JSONObject m = trans.getJSONObject(i).getJSONObject("Transaction");
				long ir = m.getLong("requestId");

				if (ir >= lastId) {
					lastId = ir;
				}
			}

		} catch (Exception e) {
			Log.d(LOG_TAG,"Could not retrieve last transaction for UDID" + e.getMessage());
		}

		return lastId;

	}


	public final InputStream sendRequest(final String type, boolean ispost)
			throws IOException, ClientException {
		// Holds milliseconds, and the logged time covers building and executing the call.
		long nano0 = System.currentTimeMillis();
		// Both branches hit the same url with the same headers; only the POST branch sends
		// requestBody as JSON.
		if(ispost) {
			httpClient = RenvivoApplication.httpClient;
			RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, this.requestBody);
			Request request = new Request.Builder()
					.url(this.url)
					.post(body)
					.header("Accept", "application/json")
					.header("Content-Type", "application/json")
					.build();
			this.response = this.httpClient.newCall(request).execute();
		}else {
			httpClient = RenvivoApplication.httpClient;
			Request request = new Request.Builder()
					.url(this.url)
					.header("Accept", "application/json")
					.header("Content-Type", "application/json")
					.build();
			this.response = this.httpClient.newCall(request).execute();
		}
		Log.d(LOG_TAG, "Time taken " + (System.currentTimeMillis()-nano0));
		int responseCode = response.code();

		// Only 200 and 202 count as success. 423 and 401 throw for every type, and other codes
		// throw only for "logon". Otherwise the error body is returned to the caller.
		if (responseCode != 200 && responseCode != 202) {
			if (responseCode == 423) {
				// Each throwing branch closes the body first, because no stream reaches the caller
				// to close it.
				response.body().close();
				throw new ClientException(
						"Too many invalid registration attempts: Account locked for this device");
			}

			if (responseCode == 401) {
				response.body().close();
				throw new IOException("Unauthorized");

			}


			// For logon, 402 means not registered, 403 asks for a PIN update, and any other
			// failing code reports an invalid response.
			if (type.equals("logon")) {
				response.body().close();
				if (responseCode == 402) {
					throw new ClientException("You have not registered with renvivo yet!");
				} else if (responseCode == 403) {
					throw new ClientException(
							"To secure your Renvivo account you need to update your PIN by dialling *130*678# or log in at www.portal.example");
				} else {
					throw new ClientException("Invalid response from server: " + responseCode + ". Correct user/password? ");
				}
			}

		}
		// The stream stays open until the caller closes it; fetchJson and fetchLastTransactions do
		// so in finally.
		return response.body().byteStream();
	}




}
