package app.util;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.smartfica.utils.StringUtils;

/**
 * Cell number, amount and date helpers shared by the screens and tasks.
 */
public final class PhoneNumberFormatter {
    private PhoneNumberFormatter() {
    }

    /**
     * A South African cell number in the international form the servers use: "0821234567"
     * becomes "27821234567"; "+27..." loses the plus; other input comes back trimmed.
     */
    public static String format(String msisdn) {
        String number = msisdn.trim().replace("\n", "").replace(" ", "");
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (number.startsWith("0")) {
            return "27" + number.substring(1);
        }
        return number;
    }

    /**
     * An amount with its currency tag and two decimals: ("R", "150.0") gives "R150.00". Text that
     * is not a number is only prefixed.
     */
    public static String format(String tag, String amount) {
        try {
            return tag + String.format(Locale.US, "%.2f", Double.parseDouble(amount.trim()));
        } catch (Exception e) {
            return tag + amount;
        }
    }

    /**
     * "" when the amount text is acceptable for the network or type, else the message to show
     * (empty, leading zero, not numeric; whole rands only for MTN and electricity).
     */
    public static String checkAmount(String amount, String type) {
        return StringUtils.validateAmount(amount, type);
    }

    /** A cell number of at least 10 digits once "+27" is read as "0". */
    public static boolean isValidPhoneNumber(String msisdn) {
        return StringUtils.validateMsisdn(msisdn);
    }

    /** Tells the user the number typed is not a valid cell number. */
    public static void showInvalidNumber(String msisdn, Context context) {
        Toast.makeText(context, "\"" + msisdn + "\" is not a valid cell phone number", Toast.LENGTH_LONG).show();
    }

    /**
     * The electricity pins of a transaction as the text shown and stored as its message:
     * "Pin: 1234" and, when present, the free pin and the two key change pins on their own lines.
     */
    public static String formatPins(Transaction transaction) {
        StringBuilder pins = new StringBuilder("Pin: ").append(transaction.getVoucherPin());
        if (transaction.getElectricityFreePin() != null && !transaction.getElectricityFreePin().trim().equals("")) {
            pins.append("\nFree Pin: ").append(transaction.getElectricityFreePin());
        }
        if (transaction.getElectricityKCPin1() != null && !transaction.getElectricityKCPin1().trim().equals("")) {
            pins.append("\nKey Change Pin 1: ").append(transaction.getElectricityKCPin1());
        }
        if (transaction.getElectricityKCPin2() != null && !transaction.getElectricityKCPin2().trim().equals("")) {
            pins.append("\nKey Change Pin 2: ").append(transaction.getElectricityKCPin2());
        }
        return pins.toString();
    }

    /**
     * A server date "yyyy-MM-dd" as the screens' "dd/MM/yyyy"; empty or unreadable text comes
     * back unchanged.
     */
    public static String formatDate(String date) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
            input.setLenient(false);
            return new SimpleDateFormat("dd/MM/yyyy").format(input.parse(date));
        } catch (Exception e) {
            return date;
        }
    }
}
