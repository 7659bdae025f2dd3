/*
 * Maps the results of a voucher check to user messages, keyed by constant name so a result name
 * can be translated with getMessageForName.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@ActivityListener
public enum VodapayVIResponseCodes
{

    UNREDEEMED("Voucher unredeemed"),
    REDEEMED("Voucher already redeemed"),
    FAILED("Voucher check failed"),
    ON_HOLD("Voucher on hold - PIN must be reset by person the voucher was purchased from in order to redeem"),
    INVALID_REDEEM_REF("The voucher does not exist");

    private static final Map<String, String> lookup = new HashMap<>();
    private String message;


    static {
        for (VodapayVIResponseCodes s : EnumSet.allOf(VodapayVIResponseCodes.class))
            lookup.put(s.name(), s.getMessage());
    }
    VodapayVIResponseCodes(String message) {
        this.message = message;
    }

    /**
     * Matching is exact on the constant name: "ON_HOLD" returns the PIN-reset message, while
     * "on_hold" or an unknown result gives null.
     */
    public static String getMessageForName(String name)
    {
        return lookup.get(name);
    }

    public String getMessage()
    {
        return message;
    }
}
