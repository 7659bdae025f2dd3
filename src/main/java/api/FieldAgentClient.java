/*
 * Loads the set of active field agents from the server by delegating to
 * RenvivoClient.fetchRicaFieldMarketers. getInstance stores the application in
 * AppContextHolder.app, which fetchFieldAgents passes to RenvivoClient, so getInstance must be
 * called first.
 */
package api;

import android.util.Log;

import java.util.HashSet;

import app.context.AppContextHolder;

import renvivo.RenvivoClient;
import za.co.rallator.renvivo.RenvivoApplication;

public final class FieldAgentClient extends AppContextHolder
{
    public static FieldAgentClient FIELD_AGENT_CLIENT_INSTANCE;
    public final String activeFieldAgentsPath           = "/SmartMobiRestService/smartSales/getAllActiveRicaFieldAgents";

    public FieldAgentClient(){}

    public static synchronized FieldAgentClient getInstance(RenvivoApplication app)
    {
        AppContextHolder.app = app;

        if(FIELD_AGENT_CLIENT_INSTANCE == null)
        {
            FIELD_AGENT_CLIENT_INSTANCE = new FieldAgentClient();      
        }
        
        return FIELD_AGENT_CLIENT_INSTANCE;
    }   

    /**
     * Returns a raw HashSet, so repeated entries collapse into one. Any exception is logged and
     * the set comes back with nothing added.
     */
    public HashSet fetchFieldAgents()
    { 
        String url = "";
        HashSet agents = new HashSet();

        app.getClass();
        url = "https://api.service.example:443" + activeFieldAgentsPath;

        try 
        {
            RenvivoClient c = new RenvivoClient(url, "", AppContextHolder.app);
            AppContextHolder.app.getApplicationContext();
            agents.addAll(c.fetchRicaFieldMarketers());
        } 
        catch (Exception e) 
        {
            String msg = "";

            // The message may be null, in which case the log line carries only the exception class
            // name.
            if(e.getMessage() != null)
            {
                msg = e.getMessage().toString();
            } 

            Log.d("e", "Exception thrown in update Field marketer list "+ e.getClass().getSimpleName() + msg);
        }

        return agents;
    }
}
