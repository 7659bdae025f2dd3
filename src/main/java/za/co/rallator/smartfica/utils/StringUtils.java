/*
 * Static helpers for cellphone numbers written with +27, 27 or a leading 0, and for amounts, PINs
 * and streams. The number helpers trim input, drop newlines and convert between those forms.
 * Validators return a boolean or, for amounts, an error message where "" means valid. addCurrency
 * adds the currency only when the value looks numeric, and the alert helper shows a modal message
 * dialog.
 */
package za.co.rallator.smartfica.utils;

import formatting.ReceiptFormatter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static String cleanUpMsisdn(String msisdn) {
        // replace swaps every "+27", not just a leading one, and a null argument throws
        // NullPointerException; "+27123456789" becomes "0123456789".
        return msisdn.trim().replace("\n","").replace("+27","0");
    }

    /**
     * Clearing HOUR_OF_DAY, HOUR and AM_PM together, plus minute, second and millisecond, leaves
     * hour 0. The result is therefore the epoch millis of midnight at the start of today in the
     * default time zone.
     */
    public static long getCurrentDateWithOutSeconds() {
        Calendar date = Calendar.getInstance();
        date.clear(Calendar.HOUR_OF_DAY);
        date.clear(Calendar.HOUR);
        date.clear(Calendar.AM_PM);
        date.clear(Calendar.MINUTE);
        date.clear(Calendar.SECOND);
        date.clear(Calendar.MILLISECOND);
        return date.getTime().getTime();
    }

    public static String addCurrency(String currency, String value) {
        if (value == null) {
            return value;
        }
        if (value.length() == 0) {
            return value;
        }

        Pattern p;

        // With a "." present, an integer part of exactly "00" cuts the value back to "00" and then
        // requires digits only, so "00.50" is passed on as "00". Any other value with a "." needs
        // digits plus one or two decimals: "12.5" passes, while "12.505" and ".5" are returned
        // unchanged. Without a ".", only digits pass.
        if (value.contains(".")) {
            String substr = value.substring(0, value.indexOf("."));
            if (substr.equals("00")) {
                value = value.substring(0, value.indexOf("."));
                p = Pattern.compile("\\d*");
            } else p = Pattern.compile("\\d+(\\.\\d{1,2})?");
        } else p = Pattern.compile("\\d*");

        Matcher m = p.matcher(value);

        // Only a matching value goes to ReceiptFormatter.concat with the currency; anything else
        // comes back as given.
        if (m.matches()) {
            return ReceiptFormatter.concat(currency, value);
        }
        return value;
    }

    /**
     * A leading 0 becomes 27, so "0123456789" gives "27123456789". A value already starting with
     * 27 is returned trimmed, and "+27..." or any other start throws IllegalArgumentException.
     */
    public static String internatinalise(String msisdn) {
        msisdn = msisdn.trim().replace("\n","");
        if (msisdn.startsWith("0")) {
            return msisdn.replaceFirst("0", "27");
        } else if (msisdn.startsWith("27")) {
            return msisdn;
        }
        throw new IllegalArgumentException("Msisdn is not in a correct format");
    }

    public static boolean isNumeric(String str)
    {
        // Accepts "-12" and "3.5" but rejects "1.", ".5", "+1" and ""; a null argument throws
        // NullPointerException.
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * readLine drops line endings and each line gets "\n" back, so "\r\n" becomes "\n" and the
     * result ends with "\n" unless the stream is empty. Closing the reader also closes is, and the
     * bytes are decoded with the default charset.
     */
    public static String inputStreamToString(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

        StringBuilder stringBuilder = new StringBuilder();

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line + "\n");
        }

        bufferedReader.close();

        return stringBuilder.toString();
    }

    public static void peformMsisdnValidationAlert(String msisdn, Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String msg = "Please enter a valid msisdn (cell no.)";
        // A null or empty number gives the generic message; otherwise the number is joined into
        // the text. setCancelable(false) keeps the back key from dismissing the dialog, so it
        // closes through its Ok button.
        if (msisdn!= null && !msisdn.equals("")) msg = ReceiptFormatter.join("The cellphone number (",msisdn,") you have provided is not valid");
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns "" when the amount is valid, or else a message. Checks run in order: null or empty,
     * then a leading "0" (so "0" and "0.50" are refused), then the format. MTN and both
     * electricity types accept whole numbers only, while other types allow up to two decimals, so
     * "10.5" passes for other types but not for MTN. rechargeType must be non-null and is compared
     * ignoring case.
     */
    public static String validateAmount(String amount, String rechargeType)
    {

        if (amount == null)
            return "Please enter an amount to recharge";

        if (amount.length() == 0)
            return "Please enter an amount to recharge";


        if (amount.startsWith("0"))
            return "Please a valid amount to recharge";

        Pattern p;
        if (rechargeType.equalsIgnoreCase("MTN") || (rechargeType.equalsIgnoreCase("Electricity-Eskom") ||  rechargeType.equalsIgnoreCase("Electricity-Municipalities")))
            p = Pattern.compile("\\d*");
        else
            p = Pattern.compile("\\d+(\\.\\d{1,2})?");
        Matcher m = p.matcher(amount);

        if (!m.matches()) {
            return "Please enter a numerical amount to recharge";
        }

        return "";
    }

    /**
     * After trimming and turning "+27" into "0", the number must be all digits and at least 10
     * characters long, with no upper limit. "+27123456789" becomes "0123456789" and passes, while
     * "012345678" fails on length.
     */
    public static boolean validateMsisdn(String msisdn) {
        msisdn = msisdn.trim().replace("\n","").trim();
        msisdn = msisdn.replace("+27","0");
        if (msisdn.length() < 10) {
            return false;
        }

        Pattern p = Pattern.compile("\\d*");

        Matcher m = p.matcher(msisdn);

        if (m.matches()) {
            return true;
        }

        return false;
    }

    /**
     * Needs exactly four digits after trimming and removing newlines: "1234" passes, while "123"
     * and "12a4" fail. A null argument throws NullPointerException.
     */
    public static boolean validatePin(String pin) {
        pin = pin.trim().replace("\n","");
        if (pin.length() != 4) {
            return false;
        }

        Pattern p = Pattern.compile("\\d*");

        Matcher m = p.matcher(pin);

        if (m.matches()) {
            return true;
        }

        return false;
    }
}
