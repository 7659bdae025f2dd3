/*
 * Sends cash-out, cancellation, dealer lookup and dealer registration requests to the server and
 * maps the JSON replies into transfer objects. getInstance writes the static AppContextHolder.app
 * and lazily builds one shared instance, and every method passes that field to RenvivoClient, so
 * getInstance must run first. Methods with a request body wrap their fields in a named top-level
 * object, call fetchJson and read a matching named response object. Reply failures are logged and
 * become return code 99 with a fixed message, or a short list for the list fetches. Cancel, submit
 * and registration then derive a SubmissionStatus from whether the code is 0.
 */
package api;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppContextHolder;

import renvivo.RenvivoClient;
import app.util.PhoneNumberFormatter;
import app.model.SubmissionStatus;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CashOutProvider;
import za.co.rallator.renvivo.dto.CashOutResponse;
import za.co.rallator.renvivo.dto.CashOutTransaction;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.DealerRegistrationResponse;
import za.co.rallator.renvivo.dto.MoneySendTransaction;

/**
 * Cash out interactions with server
 */
public final class CashOutClient extends AppContextHolder
{
    /**
     * Shared instance, created on the first getInstance call and returned on every later one.
     */
    public static CashOutClient CASHOUT_CLIENT_INSTANCE;
    public final String titlesPath                     = "/SmartMobiRestService/ewallet/getTitles";
    /**
     * The trailing '?' lets getCashOutProviders append its query string directly.
     */
    public final String cashOutProvidersPath           = "/SmartMobiRestService/ewallet/cashout_providers?";
    public final String cashOutRequestPath             = "/SmartMobiRestService/ewallet/cashOutRequest";
    public final String dealerDetailsPath              = "/SmartMobiRestService/ewallet/getDealerDetails";
    public final String getCashOutRequestPath          = "/SmartMobiRestService/ewallet/getCashOutRequest";
    public final String cashOutCancellationPath        = "/SmartMobiRestService/ewallet/cashOutCancellation";
    public final String dealerRegistrationPath         = "/SmartMobiRestService/ewallet/dealerRegistrationRequest";

    public CashOutClient(){}

    /**
     * Every call overwrites AppContextHolder.app, which all request methods here read, even if the
     * instance already exists.
     */
    public static synchronized CashOutClient getInstance(RenvivoApplication app)
    {
        AppContextHolder.app = app;

        if(CASHOUT_CLIENT_INSTANCE == null)
        {
            CASHOUT_CLIENT_INSTANCE = new CashOutClient();
        }
        
        return CASHOUT_CLIENT_INSTANCE;
    }    

    /**
     * Looks up the dealer behind the given app's own pin and msisdn, using a fixed channel id of
     * 11 rather than one taken from a transaction. JSONException can only come from building the
     * request, because the reply is parsed inside the try.
     */
    public DealerDetails getDealerDetails(RenvivoApplication app) throws JSONException
    {
        DealerDetails dd = new DealerDetails();
        String url = "https://api.service.example:443" + dealerDetailsPath;

        JSONObject topLevel = new JSONObject(); 
        JSONObject req = new JSONObject();
       
        req.put("channelId", 11);
        req.put("pin", app.getPin());
        // The msisdn goes through PhoneNumberFormatter before sending, whereas the cancel, submit
        // and lookup requests send txn.getMsisdn() unchanged.
        req.put("msisdn", PhoneNumberFormatter.format(app.getMsisdn()));
 
        topLevel.put("DealerDetailsRequest", req);

        // The serialised wrapper is the request body, shaped like
        // {"DealerDetailsRequest":{"channelId":11,"pin":...,"msisdn":...}}.
        RenvivoClient c = new RenvivoClient(url, topLevel.toString(), AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        DealerDetails dealer = new DealerDetails();

        try 
        {   
            JSONObject jsonObject = c.fetchJson(true, "cashOut", true).getJSONObject("DealerDetailsResponse");

            // getInt, getString and getDouble throw on a missing key. One absent field therefore
            // sends the reply to the catch, which keeps the fields already set and overwrites the
            // code and message.
            dealer.setReturnCode(jsonObject.getInt("returnCode"));
            dealer.setReturnMsg(jsonObject.getString("returnMsg"));
            dealer.setDealerBalance(jsonObject.getDouble("dealerBalance"));
            dealer.setTitle(jsonObject.getString("title"));
            dealer.setFirstName(jsonObject.getString("firstName"));
            dealer.setMiddleName(jsonObject.getString("middleName"));
            dealer.setSurname(jsonObject.getString("surname"));
            dealer.setCashOutDailyTotal(jsonObject.getDouble("cashOutDailyTotal"));
            dealer.setCashOutMonthlyTotal(jsonObject.getDouble("cashOutMonthlyTotal"));
            dealer.setIdNumber(jsonObject.getString("idNumber"));
            dealer.setIdTypeId(jsonObject.getInt("idType"));
            dealer.setIdNationalityCode(jsonObject.getString("idNationalityCode"));
            dealer.setDateOfBirth(jsonObject.getString("dateOfBirth"));
            dealer.setGender(jsonObject.getString("gender"));
            dealer.setPassportExpiryDate(jsonObject.getString("passportExpiryDate"));
            dealer.setDocumentValidatedDate(jsonObject.getString("documentValidatedDate"));
            dealer.setCashoutStatus(jsonObject.getString("cashoutStatus"));

            // Both flags start as "N", so they read as false unless the reply supplies a value.
            String ltv = "N";
            String rb = "N";

            try
            {
                ltv = jsonObject.getString("lottoTCsViewed") == null ? "N" : jsonObject.getString("lottoTCsViewed");
                rb  = jsonObject.getString("eWalletRegistered") == null ? "N" : jsonObject.getString("eWalletRegistered");
            }
            catch(Exception ex)
            {
                // Any missing flag leaves both flags unset
                ltv = "N";
            }

            // Any value other than "N", compared ignoring case, becomes true, so "Y" or "yes"
            // count as set and "n" does not.
            dealer.setLottoTCsViewed(!ltv.equalsIgnoreCase("N"));
            dealer.setEWalletRegistered(!rb.equalsIgnoreCase("N"));
        } 
        catch (Exception ex) 
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not perform dealer details request");

            // Return code 99 with this fixed message is what callers get for any transport or
            // parsing failure.
            dealer.setReturnCode(99);
            dealer.setReturnMsg("Error retrieving dealer details, try again later");
        }

        return dealer;
    }    

    /**
     * Reads the provider list with the session token and udid of the stored app. Providers are
     * collected in place, so a failure keeps those parsed before it: if the third entry lacks
     * maxAmount, the first two are returned.
     */
    public ArrayList<CashOutProvider> getCashOutProviders()
    {
        ArrayList<CashOutProvider> m = new ArrayList<CashOutProvider>();
        RenvivoApplication app = AppContextHolder.app;
        String url = "https://api.service.example:443" + cashOutProvidersPath + "tokenId=" + app.getSessionToken() +"&udid=" + app.getUdid();
        RenvivoClient c = new RenvivoClient(url, "", AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        ArrayList<CashOutProvider> providers = new ArrayList<CashOutProvider>();

        try 
        {
            // A reply without a cashoutProviders array throws here and yields an empty list.
            JSONArray jsonArray = c.fetchJson(true, "cashOut", false).getJSONArray("cashoutProviders");

            JSONObject jsonObject;
            CashOutProvider provider;

            for (int i = 0; i < jsonArray.length(); i++) 
            {
                provider = new CashOutProvider();

                jsonObject = jsonArray.getJSONObject(i);

                // All six fields are read before any setter runs, so an entry with a missing key
                // is never added half-filled.
                int providerId = jsonObject.getInt("providerId");
                double minAmount = jsonObject.getDouble("minAmount");
                double defaultFee = jsonObject.getDouble("defaultFee");
                double maxAmount = jsonObject.getDouble("maxAmount");
                double dailyLimit = jsonObject.getDouble("dailyLimit");
                String providerDesc = jsonObject.getString("providerDescription");
            
                provider.setProviderId(providerId);
                provider.setDailyLimit(dailyLimit);
                provider.setDefaultFee(defaultFee);
                provider.setMaxAmount(maxAmount);
                provider.setMinAmount(minAmount);
                provider.setProviderDescription(providerDesc);

                providers.add(provider);
            }
        } 
        catch (Exception ex) 
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not perform cashout providers request");
        }

        m.addAll(providers);

        return m;
    }    

    /**
     * Returns the strings under TitlesResponse.titles, or those read before a failure. Errors are
     * only logged, so an empty list may mean failure or no titles.
     */
    public ArrayList<String> getCashOutTitles()
    {
        ArrayList<String> m = new ArrayList<String>();
        String url = "https://api.service.example:443" + titlesPath;
        RenvivoClient c = new RenvivoClient(url, "", AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        ArrayList<String> titles = new ArrayList<String>();

        try 
        {
            // The titles array sits inside a TitlesResponse object, unlike the providers array,
            // which is read from the top level.
            JSONObject response = c.fetchJson(true, "cashOut", false).getJSONObject("TitlesResponse");

            JSONArray jsonArray = response.getJSONArray("titles");         

            for (int i = 0; i < jsonArray.length(); i++) 
            {
                titles.add(jsonArray.getString(i));
            }
        } 
        catch (Exception ex) 
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not perform cashout titles request");
        }

        m.addAll(titles);

        return m;
    }

    /**
     * Cancels the cash-out whose reference number is sent as requestId. JSONException can only
     * come from building the request body.
     */
    public CashOutResponse cancelCashOut(CashOutTransaction txn) throws JSONException
    { 
        CashOutResponse resp = new CashOutResponse();
        String url = "https://api.service.example:443" + cashOutCancellationPath;

        JSONObject topLevel = new JSONObject(); 
        JSONObject req = new JSONObject();
       
        req.put("channelId", txn.getChannelId());
        req.put("pin", txn.getPin());
        req.put("msisdn", txn.getMsisdn());
        req.put("requestId", txn.getTransactionRefNo());
 
        topLevel.put("CashOutCancellationRequest", req);

        RenvivoClient c = new RenvivoClient(url, topLevel.toString(), AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        CashOutResponse response = new CashOutResponse();

        try
        {
            // getJSONObject throws when the named response object is absent, which sends a reply
            // of the wrong shape to the catch.
            JSONObject jsonObject = c.fetchJson(true, "cashOut", true).getJSONObject("CashOutCancellationResponse");

            // The request date is the device time when the reply is parsed; on failure it stays
            // unset.
            long responseDate = System.currentTimeMillis();

            response.setReturnCode(jsonObject.getInt("returnCode"));
            response.setReturnMsg(jsonObject.getString("returnMsg"));
            response.setDealerBalance(jsonObject.getDouble("dealerBalance"));
            response.setRequestDate(responseDate);      
        }
        catch (Exception ex) 
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not perform cashout cancellation");

            response.setReturnCode(99);
            response.setReturnMsg("Error submitting cashout cancellation, try again later");
        }  

        // The reference is copied from the input after the try, so the response carries it on
        // success and on failure alike.
        response.setReferenceNumber(txn.getTransactionRefNo());

        // Only code 0 counts as cancelled. Server error codes and the local 99 both become
        // SUBMITTED_ERROR.
        if(response.getReturnCode() == 0)
        {
            response.setStatus(SubmissionStatus.CANCELLED);
        }
        else
        {
            response.setStatus(SubmissionStatus.SUBMITTED_ERROR);
        }

        return response;    
    }

    /**
     * Submits a new cash-out with the dealer's identity, amount and provider.
     */
    public CashOutResponse submitCashOut(CashOutTransaction txn) throws JSONException
    { 
        CashOutResponse resp = new CashOutResponse();
        String url = "https://api.service.example:443" + cashOutRequestPath;

        JSONObject topLevel = new JSONObject(); 
        JSONObject req = new JSONObject();
       
        req.put("channelId", txn.getChannelId());
        req.put("pin", txn.getPin());
        req.put("msisdn", txn.getMsisdn());
        req.put("title", txn.getTitle());
        req.put("firstName", txn.getFirstName());
        req.put("surname", txn.getSurname());
        req.put("middleName", txn.getMiddleName());
        req.put("txnAmount", txn.getTxnAmount());
        req.put("dealerIdNumber", txn.getIdNumber());
        req.put("dealerIdType", txn.getIdType());
        req.put("dealerIdNatCode", txn.getPassportCountryCode());
        req.put("dealerDateOfBirth", txn.getDateOfBirth());
        req.put("dealerGender", txn.getGender());
        req.put("providerId", txn.getProviderId());

        topLevel.put("CashOutRequest", req);

        RenvivoClient c = new RenvivoClient(url, topLevel.toString(), AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        CashOutResponse response = new CashOutResponse();

        // Taken before fetchJson so that both the success and the failure path record the same
        // request date.
        long responseDate = System.currentTimeMillis();

        try 
        {   
            // The reply is expected under a CashOutResponse key, the same name as the transfer
            // class it fills.
            JSONObject jsonObject = c.fetchJson(true, "cashOut", true).getJSONObject("CashOutResponse");

            response.setReturnCode(jsonObject.getInt("returnCode"));
            response.setReturnMsg(jsonObject.getString("returnMsg"));
            response.setDealerBalance(jsonObject.getDouble("dealerBalance"));
            // The server-issued reference is read with getInt, so a value that cannot be read as
            // an int sends the reply to the catch.
            response.setReferenceNumber(jsonObject.getInt("referenceNumber"));
            response.setRequestDate(responseDate);
        } 
        catch (Exception ex) 
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not perform cashout");
       
            response.setReturnCode(99);
            response.setReturnMsg("Error submitting cashout, try again later");
            response.setRequestDate(responseDate);
        }

        // Code 0 gives SUBMITTED_SUCCESSFUL. Any other value, including the local 99, gives
        // SUBMITTED_ERROR.
        if(response.getReturnCode() == 0)
        {
            response.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
        }
        else
        {
            response.setStatus(SubmissionStatus.SUBMITTED_ERROR);
        }

        return response;    
    }

    /**
     * Registers the dealer described by a MoneySendTransaction. It reuses the identity fields of
     * the cash-out request and adds the cashOut, lotto and terms flags and the passport expiry
     * date.
     */
    public DealerRegistrationResponse registerDealer(MoneySendTransaction txn) throws JSONException
    { 
        DealerRegistrationResponse resp = new DealerRegistrationResponse();
        String url = "https://api.service.example:443" + dealerRegistrationPath;

        JSONObject topLevel = new JSONObject(); 
        JSONObject req = new JSONObject();
       
        req.put("channelId", txn.getChannelId());
        req.put("pin", txn.getPin());
        req.put("msisdn", txn.getMsisdn());
        req.put("title", txn.getTitle());
        req.put("firstName", txn.getFirstName());
        req.put("surname", txn.getSurname());
        req.put("middleName", txn.getMiddleName());
        req.put("dealerIdNumber", txn.getIdNumber());
        req.put("dealerIdType", txn.getIdType());
        req.put("dealerIdNatCode", txn.getPassportCountryCode());
        req.put("dealerDateOfBirth", txn.getDateOfBirth());
        req.put("dealerGender", txn.getGender());
        req.put("cashOut", txn.isCashout());
        req.put("lotto", txn.isLotto());
        req.put("lottoTCsViewed", txn.isLottoTsCsViewed());
        // The provider id is fixed at 1 here instead of coming from the transaction, as it does in
        // submitCashOut.
        req.put("providerId", 1);
        req.put("passportExpiryDate", txn.getPassportExpiryDate());

        topLevel.put("DealerRegistrationRequest", req);

        RenvivoClient c = new RenvivoClient(url, topLevel.toString(), AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        DealerRegistrationResponse response = new DealerRegistrationResponse();        

        try 
        {   
            JSONObject jsonObject = c.fetchJson(true, "dealerRegistration", true).getJSONObject("DealerRegistrationResponse");

            response.setReturnCode(jsonObject.getInt("returnCode"));
            // A missing returnMsg throws before the null check can apply, so the reply goes to the
            // catch and its code is replaced by 99.
            response.setReturnMsg(jsonObject.getString("returnMsg") == null ? "" :jsonObject.getString("returnMsg"));
        } 
        catch (Exception ex)
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not perform dealer registration");
       
            response.setReturnCode(99);
            response.setReturnMsg("Error submitting dealer registration, try again later");
        }

        // Same rule as the other submissions: only code 0 counts as a successful submission.
        if(response.getReturnCode() == 0)
        {
            response.setStatus(SubmissionStatus.SUBMITTED_SUCCESSFUL);
        }
        else
        {
            response.setStatus(SubmissionStatus.SUBMITTED_ERROR);
        }

        return response;    
    }

    /**
     * Failures set return code 99 with a fixed message. Other fields keep CashOutTransaction
     * defaults plus whatever fields were set before the failing line.
     */
    public CashOutTransaction getCashOutRequest(CashOutTransaction txn) throws JSONException
    { 
        CashOutTransaction resp = new CashOutTransaction();
        String url = "https://api.service.example:443" + getCashOutRequestPath;

        JSONObject topLevel = new JSONObject();
        JSONObject req = new JSONObject();
       
        req.put("channelId", txn.getChannelId());
        req.put("pin", txn.getPin());
        req.put("msisdn", txn.getMsisdn());
        // requestId carries the transaction's reference number, as in cancelCashOut.
        req.put("requestId", txn.getTransactionRefNo());

        topLevel.put("GetCashOutRequest", req);

        RenvivoClient c = new RenvivoClient(url, topLevel.toString(), AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        CashOutTransaction response = new CashOutTransaction();        

        try 
        {   
            JSONObject jsonObject = c.fetchJson(true, "cashOut", true).getJSONObject("GetCashOutResponse");

            // Reply fields fill the transaction's response code, description and reference fields,
            // so callers read the outcome from these rather than from a CashOutResponse.
            response.setTransactionResponseCode(jsonObject.getInt("returnCode"));
            response.setTransactionDescription(jsonObject.getString("returnMsg"));
            response.setTransactionRefNo(jsonObject.getInt("requestId"));

            String txnAmount = jsonObject.getString("amount");

            // The amount arrives as a string, so "150.00" becomes 150.0.
            response.setTxnAmount((txnAmount == null) ? 0.0 : Double.parseDouble(txnAmount));

            String txnStatus = jsonObject.getString("requestStatus");

            // The server label "Captured", matched ignoring case, is renamed to "Successfully
            // submitted" before the label lookup. Every other label is passed through unchanged.
            if(txnStatus.equalsIgnoreCase("Captured"))
            {
                txnStatus = "Successfully submitted";
            }

            response.setStatus(SubmissionStatus.fromLabel(txnStatus));
            String txnStat = jsonObject.getString("transactionStatusDate");

            // An empty string leaves the status date unset. Otherwise a string whose start does
            // not match the pattern makes parse throw ParseException and go to the catch.
            if(!txnStat.equals(""))
            {
                // No time zone is set, so the text is read in the device's default zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
                response.setTransactionStatusDate(format.parse(txnStat));   
            }

            String feeAmt = jsonObject.getString("feeAmount");

            response.setFee((feeAmt == null) ? 0.0 : Double.parseDouble(feeAmt));
            // msisdn is read last, so a reply without it still keeps the amount, status, date and
            // fee already set.
            response.setMsisdn(jsonObject.getString("msisdn"));
        } 
        catch (Exception ex) 
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not retrieve cashout request details");

            response.setTransactionResponseCode(99);
            response.setTransactionDescription("Error retrieving cashout request details, try again later");
        }

        return response;    
    }

    
}
