/*
 * Names the six payment categories with a numeric code and a display label, and converts between
 * constant names and labels through maps built once at class load. Codes 1 to 6 follow declaration
 * order.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@ActivityListener
public enum PaymentTypes {
    DSTV(1, "DSTV" ),TVLICENCE(2, "TV Licence" ),MACCOUNTS(3, "Municipal Accounts" ),TFINES(4, "Traffic fines"),
    MUKURU(5, "Mukuru" ), VODAPAY(6, "Vodapay");
    private static final Map<String, String> lookup = new HashMap<String, String>();
    private static final Map<Integer, String> lookup1 = new HashMap<Integer, String>();
    private static final Map<String, String> lookup2 = new HashMap<String, String>();
    static {
        // getDescriptionFromName("TFINES") returns "Traffic fines"; a name not listed gives null.
        for (PaymentTypes s : EnumSet.allOf(PaymentTypes.class))
            lookup.put(s.name(), s.description);
        for (PaymentTypes s : EnumSet.allOf(PaymentTypes.class))
            lookup1.put(s.code, s.description);
        // Labels are all distinct, so no entry is overwritten; matching is exact, so "Traffic
        // Fines" with a capital F returns null rather than "TFINES".
        for (PaymentTypes s : EnumSet.allOf(PaymentTypes.class))
            lookup2.put(s.description, s.name());
    }

    private int code;
    private String description;
    PaymentTypes(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public static String getDescriptionFromName(String name)
    {
        return lookup.get(name);
    }
    public static String getNameFromDescription(String description)
    {
        return lookup2.get(description);
    }

    public String getDescription()
    {
        return description;
    }

}
