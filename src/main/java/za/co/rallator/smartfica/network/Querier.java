/*
 * Supplies the base web service address, built from getPort and the address that port selects.
 */
package za.co.rallator.smartfica.network;

import annotations.ActivityListener;

@ActivityListener
public abstract class Querier {

    /**
     * Set while a subclass is constructed; since getPort returns 443, this is the production
     * address constant followed by ":443".
     */
    protected String baseWebserviceLocation = getBaseWebService();

    private static final String WEBSERVICE_ADDRESS_PROD = "https://api.service.example";
    private static final String WEBSERVICE_ADDRESS_TEST = "https://test.service.example";

    public String getBaseWebService() {
        return getAddress() + ":" + getPort();
    }
    public  String getAddress(){
        if(getPort().equalsIgnoreCase("1443")){
            return WEBSERVICE_ADDRESS_TEST;
        }else if(getPort().equalsIgnoreCase("443")){
            return WEBSERVICE_ADDRESS_PROD;
        }else{
            return "";
        }
    }

    public String getPort() {
        return "443";
    }
}
