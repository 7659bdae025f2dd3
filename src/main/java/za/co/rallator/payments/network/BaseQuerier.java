/*
 * Chooses a web service host from a pair of port strings and stores three base URLs at
 * construction. Each base URL is that host, a colon and a port.
 */
package za.co.rallator.payments.network;

public abstract class BaseQuerier {
	private static final String WEBSERVICE_ADDRESS_TEST = "https://test.vendor.example";
	private static final String WEBSERVICE_ADDRESS_PROD = "https://api.vendor.example";

	protected String paymentsBaseWebservice;
	
	protected String vodapayBaseWebservice;
	
	protected String paymentsRenvivoBaseWebserviceLocation;

	
	public String getWebserviceAddress(){

		// Only the two exact pairs map to the test or production host; any other pair falls to the
		// final address. With the defaults "8100" and "443", the production host is chosen.
		if(getPaymentPort().equalsIgnoreCase("8101") && getRenvivoPort().equalsIgnoreCase("1443")){
			return WEBSERVICE_ADDRESS_TEST;
		}else if(getPaymentPort().equalsIgnoreCase("8100") && getRenvivoPort().equalsIgnoreCase("443")){
			return WEBSERVICE_ADDRESS_PROD;
		}else{
			return "https://api1.vendor.example";
		}
	}
	
	public String getPaymentPort(){
		return "8100";
	}
	
public String getPaymentsBaseWebservice(){
		
	return getWebserviceAddress()+":"+getPaymentPort();
		
	}

/**
 * The constructor calls overridable methods. Any subclass override of the port or address methods
 * runs before the subclass's own fields are initialised.
 */
public BaseQuerier() {
	super();
	paymentsBaseWebservice = getPaymentsBaseWebservice();
	vodapayBaseWebservice = getVodapayBaseWebservice();
	
	paymentsRenvivoBaseWebserviceLocation = getRenvivoBaseWebservice();
}

public String getRenvivoBaseWebservice(){
	
	return getWebserviceAddress()+":"+getRenvivoPort();
		
	}

public String getRenvivoPort(){
	return "443";
}

/**
 * Uses the renvivo port, so it yields the same string as getRenvivoBaseWebservice, for example the
 * production host plus ":443".
 */
public String getVodapayBaseWebservice() {
		
	return getWebserviceAddress()+":"+getRenvivoPort();
	

}
	


}
