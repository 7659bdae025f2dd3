/*
 * Maps the two pay-TV payment kinds, TVOD and SUBS, to their display labels and back. Both static
 * lookups are filled once when the enum class loads, in declaration order, so a constant name can
 * be turned into a label and a label back into a name.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@ActivityListener
public enum DSTVPaymentTypes {
    TVOD( "Box Office Payment"),SUBS( "DSTV Payment");
    private static final Map<String, String> lookup = new HashMap<String, String>();
    private static final Map<Integer, String> lookup1 = new HashMap<Integer, String>();
    private static final Map<String, String> lookup2 = new HashMap<String, String>();
    static {
        // Keyed by name(), so getDescriptionFromName("TVOD") returns "Box Office Payment" and any
        // name not listed returns null.
        for (DSTVPaymentTypes s : EnumSet.allOf(DSTVPaymentTypes.class))
            lookup.put(s.name(), s.description);
        for (DSTVPaymentTypes s : EnumSet.allOf(DSTVPaymentTypes.class))
            lookup1.put(s.code, s.description);
        // Reverse map from label to constant name; matching is exact and case-sensitive, and a
        // label not listed yields null rather than an exception.
        for (DSTVPaymentTypes s : EnumSet.allOf(DSTVPaymentTypes.class))
            lookup2.put(s.description, s.name());
    }

    private int code;
    private String description;
    DSTVPaymentTypes(String description) {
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
