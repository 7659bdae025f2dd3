/*
 * Downloads the catalogue of recharge providers, products, offerings and hot keys in one request
 * and flattens it into a CompleteOffering. Products are parsed with
 * RenvivoClient.parseRechargeProduct and offerings with parseRechargeOffering, each linked to its
 * parent, and all go into flat provider, product and bundle lists. getInstance must run first
 * because fetchOfferings reads AppContextHolder.app. An error that escapes the nested handlers is
 * logged, and the partly filled CompleteOffering is returned.
 */
package api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import app.context.AppContextHolder;

import renvivo.RenvivoClient;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CompleteOffering;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeProduct;
import za.co.rallator.renvivo.dto.RechargeProvider;
import za.co.rallator.renvivo.dto.ShortcutKey;

public final class OfferingClient extends AppContextHolder
{
    public static OfferingClient OFFERING_CLIENT_INSTANCE;
    public final String allOfferingsPath           = "/SmartMobiRestService/list/all_json";
    public final String countriesPath              = "/SmartMobiRestService/list/countries_json";

    public OfferingClient(){}

    public static synchronized OfferingClient getInstance(RenvivoApplication app)
    {
        AppContextHolder.app = app;

        if(OFFERING_CLIENT_INSTANCE == null)
        {
            OFFERING_CLIENT_INSTANCE = new OfferingClient();        
        }
        
        return OFFERING_CLIENT_INSTANCE;
    }    

    //Init providers, products and offerings
    public CompleteOffering fetchOfferings()
    {
        String url = "https://api.service.example:443" + allOfferingsPath;
        RenvivoClient c = new RenvivoClient(url, "", AppContextHolder.app);
        AppContextHolder.app.getApplicationContext();
        CompleteOffering offerings = new CompleteOffering();

        try
        {
            JSONObject jsonObject = c.fetchJson(true, "offering", false);

            JSONObject response = jsonObject.getJSONObject("collection");

            JSONArray providersArray = response.getJSONArray("Provider");
            JSONArray productsArray;
            JSONObject jsonObject2;

            // HotKeys is read up front, so a reply without it fails before any provider is added.
            JSONObject hotKeys = response.getJSONObject("HotKeys");

            // The version is stored before any provider is read, so it survives a later failure.
            String version = response.getJSONObject("version").getString("currentVersion");

            offerings.setVersionOffering(version);

            for (int i = 0; i < providersArray.length(); i++) 
            {
                jsonObject2 = providersArray.getJSONObject(i);

                int id = jsonObject2.getInt("id");
                String name = jsonObject2.getString("name");
                String description = jsonObject2.getString("description");

                // Two short description codes are swapped for longer labels. The comparison
                // ignores case, so "EL" matches as well.
                if(description.equalsIgnoreCase("El"))
                    description = "Electricity-Eskom";

                if(description.equalsIgnoreCase("Electricity-Oth"))
                    description = "Electricity-Municipalities";

                RechargeProvider provider = new RechargeProvider();

                provider.setId(id);
                provider.setName(name);
                provider.setDescription(description);

                // The provider is added before its products are parsed, so it stays in the list
                // even if parsing them fails.
                offerings.getProviders().add(provider);

                RechargeProduct product;

                // "Product" and "Offering" may each be an array or a single object
                try
                {
                    // When Product is a single object, getJSONArray throws and the catch below
                    // handles it as one product.
                    productsArray = jsonObject2.getJSONArray("Product");

                    for (int m = 0; m < productsArray.length(); m++) 
                    {
                        JSONObject jsonObject3 = productsArray.getJSONObject(m);

                        product = RenvivoClient.parseRechargeProduct(jsonObject3, provider);

                        try
                        {
                            JSONArray jsonAmount = jsonObject3.getJSONArray("Offering");
                            RechargeOffering offering;

                            for (int j = 0; j < jsonAmount.length(); j++) 
                            {
                                offering = RenvivoClient.parseRechargeOffering(jsonAmount.getJSONObject(j), product);
                                offerings.getBundles().add(offering);
                            }
                        }
                        catch(Exception ex)
                        {
                            // A single-object Offering is parsed as one bundle. If Offering was an
                            // array, the failure came from one of its elements, and the bundles
                            // added before it are kept. A product with no Offering key makes
                            // getJSONObject throw out to the provider-level catch.
                            if(!(jsonObject3.opt("Offering") instanceof JSONArray))
                            {
                                RechargeOffering offering = RenvivoClient.parseRechargeOffering(jsonObject3.getJSONObject("Offering"), product);
                                offerings.getBundles().add(offering);
                            }
                        }

                        // The product is added after its offerings, even when none of them parsed.
                        offerings.getProducts().add(product);
                    }  
                }
                catch(Exception ex)
                {
                    // An array here means the error arose inside the array loop rather than from a
                    // single-object Product, so the rest of this provider's products are skipped.
                    if(jsonObject2.opt("Product") instanceof JSONArray)
                        continue;

                    // A single-object Product follows the same offering handling as each element
                    // of the array form.
                    JSONObject jsonObject3 = jsonObject2.getJSONObject("Product");

                    product = RenvivoClient.parseRechargeProduct(jsonObject3, provider);
                    
                    try
                    {
                        JSONArray jsonAmount = jsonObject3.getJSONArray("Offering");
                        RechargeOffering offering;

                        for (int j = 0; j < jsonAmount.length(); j++) 
                        {
                            offering = RenvivoClient.parseRechargeOffering(jsonAmount.getJSONObject(j), product);
                            offerings.getBundles().add(offering);
                        }
                    }
                    catch(Exception ex2)
                    {
                        // Here a missing Offering key escapes to the outermost catch, which stops
                        // parsing of all later providers and every hot key.
                        if(!(jsonObject3.opt("Offering") instanceof JSONArray))
                        {
                            RechargeOffering offering = RenvivoClient.parseRechargeOffering(jsonObject3.getJSONObject("Offering"), product);
                            offerings.getBundles().add(offering);
                        }
                    }

                    offerings.getProducts().add(product);

                }
            }  

            // Hot keys are read only after every provider, so any earlier escaped failure leaves
            // the hot key list empty.
            JSONArray keys = hotKeys.getJSONArray("HotKey");

            JSONObject jsonObject4;


             for(int k = 0; k < keys.length(); k++)
             {
                jsonObject4 = keys.getJSONObject(k);

                int id = jsonObject4.getInt("id");
                int offId = jsonObject4.getInt("offeringId");
                String txt = jsonObject4.getString("shortDescription");

                ShortcutKey key = new ShortcutKey();

                // Each key stores only the id of its offering, not the RechargeOffering itself, so
                // callers must match it against the bundle list.
                key.setId(id);
                key.setOfferingId(offId);
                key.setText(txt);

                offerings.getHotkeyOfferings().add(key);

             }
        }
        catch(Exception e)
        {Log.d(RenvivoClient.LOG_TAG, "Could not get offerings" +e.getMessage()); 
        }

        return offerings;
    }
}
