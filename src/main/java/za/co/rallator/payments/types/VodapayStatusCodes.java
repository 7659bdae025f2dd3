/*
 * Models the states a cash-out can be in, each with a numeric code, a short status and a longer
 * description. Three maps built at class load return the status by constant name, the status by
 * code and the description by code; each getter returns null when the key is not listed.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@ActivityListener
public enum VodapayStatusCodes {
    VP_STATUS_UNKNOWN(-1, "Unknown","Status unknown"),
    VP_STATUS_CREATED(0, "Created","Cash-Out created"),
    VP_STATUS_AUTHORISED(1, "Authorised","Cash-Out redeemed"),
    VP_STATUS_DECLINED(2, "Declined","Cash-Out declined"),
    VP_STATUS_CONFIRMED(3, "Confirmed","Cash-Out finalized"),
    VP_STATUS_REVERSED(4, "Reversed","Cash-Out reversed"),
    /**
     * Code 5 carries the same status and description as code 4, so getStatusForCode(5) and
     * getStatusForCode(4) both give "Reversed" and the text cannot tell them apart.
     */
    VP_STATUS_REVERSE_CONFIRM_ERROR(5, "Reversed","Cash-Out reversed");


    private static final Map<String, String> lookup = new HashMap<>();
    private static final Map<Integer, String> lookup1 = new HashMap<>();
    private static final Map<Integer, String> lookup2 = new HashMap<>();


    static {
        // Codes run from -1 to 5 without repeats, so neither code-keyed map loses an entry.
        for (VodapayStatusCodes s : EnumSet.allOf(VodapayStatusCodes.class))
            lookup.put(s.name(), s.getStatus());
        for (VodapayStatusCodes s : EnumSet.allOf(VodapayStatusCodes.class))
            lookup1.put(s.getCode(), s.getStatus());
        for (VodapayStatusCodes s : EnumSet.allOf(VodapayStatusCodes.class))
            lookup2.put(s.getCode(), s.getDescription());
    }

    private String status;
    private int code;
    private String description;
    VodapayStatusCodes(int code,String status,String description) {
        this.status = status;
        this.code=code;
        this.description=description;
    }

    /**
     * Takes the constant name, not the code: get("VP_STATUS_AUTHORISED") returns "Authorised".
     */
    public static String get(String name)
    {
        return lookup.get(name);
    }
    public static String getDescriptionForCode(int code)
    {
        return lookup2.get(code);
    }

    public static String getStatusForCode(int code)
    {
        return lookup1.get(code);
    }

    public int getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }
    public String getStatus()
    {
        return status;
    }
}
