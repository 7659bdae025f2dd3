/*
 * Fetches the account balance from the server and turns the JSON reply into a Balance. getInstance
 * stores the given application in the static AppContextHolder.app field and lazily creates the one
 * shared client. fetchBalance reads that field to build its RenvivoClient, so getInstance must run
 * before fetchBalance.
 */
package api;

import android.util.Log;

import org.json.JSONObject;

import app.context.AppContextHolder;

import renvivo.RenvivoClient;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.Balance;

/**
 * Account balance interactions with server
 */
public final class AccountBalanceClient extends AppContextHolder
{
    public static AccountBalanceClient BALANCE_CLIENT_INSTANCE;
    public final String balancePath                    = "/SmartMobiRestService/renvivo/accountBalance_json?";

    public AccountBalanceClient(){}

    /**
     * Synchronized so two first callers cannot each create an instance. The app reference is
     * replaced on every call, even when the instance already exists.
     */
    public static synchronized AccountBalanceClient getInstance(RenvivoApplication app)
    {
        AppContextHolder.app = app;

        if(BALANCE_CLIENT_INSTANCE == null)
        {
            BALANCE_CLIENT_INSTANCE = new AccountBalanceClient();       
        }
        
        return BALANCE_CLIENT_INSTANCE;
    }    

    public Balance fetchBalance(String udid, String tokenId)
    {
        // Token and udid are appended as given after the trailing '?' of balancePath, producing a
        // query of the form tokenId=...&udid=....
        String url = "https://api.service.example:443" + balancePath + "tokenId=" + tokenId +"&udid=" + udid;
        RenvivoClient c = new RenvivoClient(url, "", AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        Balance b = new Balance();

        // Any failure is thrown on, so a caller can tell a failed check from a zero balance.
        try 
        {
            JSONObject jsonObject = c.fetchJson(true, "balance", false).getJSONObject("Account");

            // The date is the device clock when the reply is parsed, not a value from the server.
            long balanceDate = System.currentTimeMillis();

            // Each amount arrives as a JSON string and goes through Double.parseDouble, so a
            // non-numeric value throws NumberFormatException and reaches the catch.
            b.setBalance(Double.parseDouble(jsonObject.getString("balance")));
            b.setDate(balanceDate);
            b.setPaymentBalance(Double.parseDouble(jsonObject.getString("paymentBalance")));
            b.setCashoutBalance(Double.parseDouble(jsonObject.getString("cashoutBalance")));

            b.setAvailableFunds(Double.parseDouble(jsonObject.getString("availableFunds")));
        } 
        catch (Exception ex) 
        { 
            Log.d(RenvivoClient.LOG_TAG, "Could not perform balance check");
            throw new IllegalStateException("Could not perform balance check", ex);
        }

        return b;
    }    
}
