/*
 * Formats amounts held as whole cents into rand strings, and normalises and checks South African
 * phone numbers. All three are static helpers with no shared state. getDisplayAmount falls back to
 * "R0.00" on any exception, internationalise reports any bad or null input as
 * IllegalArgumentException, and validateMsisdn is a boolean check that throws only on null.
 */
package za.co.rallator.payments.utils;

import annotations.ActivityListener;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ActivityListener
public class PaymentStringUtils {
	public static String getDisplayAmount(int uAmount){
		try {
			DecimalFormat formatter = new DecimalFormat("0.00");
			// Dividing by 100.0 gives a fractional rand value, so 12345 becomes 123.45 and then
			// "R123.45", and -50 becomes "R-0.50".
			String fRZAR = "R" + formatter.format(uAmount/100.0).toString(); 
			
			try{
				// DecimalFormat uses the default locale's decimal separator, so a locale that
				// writes "R123,45" is turned back into "R123.45".
				fRZAR = fRZAR.replace(",", ".");
			}catch(Exception ex){}
			
			return fRZAR;
		} catch (Exception e) {
		}
		
		return "R0.00";
	}
	
    public static String internationalise(String phoneMSISDN) {
    	String international = "";
    	try{
    		phoneMSISDN = phoneMSISDN.trim();
    		phoneMSISDN = phoneMSISDN.replace("\n", "");
    		
            if (phoneMSISDN.startsWith("0")) {
            	// The string is known to start with "0", so replaceFirst swaps only that leading
            	// digit: "0821234567" becomes "27821234567".
            	international = phoneMSISDN.replaceFirst("0", "27");
            }
            else if (phoneMSISDN.startsWith("27")) {
            	international = phoneMSISDN;
            }
            else{
            	// Any other prefix is rejected, including "+27".
            	throw new IllegalArgumentException("Msisdn is not in a correct format"); 
            }
    	}
    	catch(Exception ex){
    		throw new IllegalArgumentException("Msisdn is not in a correct format"); 
    	}
        
        return international;
    }    
    
    public static boolean validateMsisdn(String msisdnStringNumber) {
        // Unlike internationalise, a null argument is not caught here and throws
        // NullPointerException.
        msisdnStringNumber = msisdnStringNumber.trim();
        msisdnStringNumber = msisdnStringNumber.replace("\n", "");
        msisdnStringNumber = msisdnStringNumber.trim();
        // Every "+27" in the string is replaced, so "+27821234567" becomes "0821234567", which is
        // 10 digits and passes.
        msisdnStringNumber = msisdnStringNumber.replace("+27", "0");

        if (msisdnStringNumber.length() < 10 || msisdnStringNumber.length() > 15) {
            return false;
        }

        Pattern pattern = Pattern.compile("\\d*");
        Matcher matcher = pattern.matcher(msisdnStringNumber);
        return matcher.matches();
	}
}
