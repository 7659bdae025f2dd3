/*
 * Defines the three identifiers a customer search can use, each with a numeric code, a display
 * label and an allowed input length range. Static maps index labels by name and by code, and the
 * length limits by label, so the labels can be listed and each label's min and max length looked
 * up.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ActivityListener
public enum SearchTypes {
    /**
     * Codes are declared out of order but together cover 0, 1 and 2 with no gaps, which
     * getSearchTypeList relies on.
     */
    IDNUMBER( 2, "SA ID Number",13,13),CUSTOMERNUMBER( 0, "Customer Number",1,9),SMARTCARDNUMBER( 1, "Smart Card Number",10,11);
    private static final Map<String, String> lookup = new HashMap<>();
    private static final Map<Integer, String> lookup1 = new HashMap<>();
    private static final Map<String, Integer> lookup2 = new HashMap<>();
    private static final Map<String, Integer> lookup3 = new HashMap<>();
    static {
        for (SearchTypes s : EnumSet.allOf(SearchTypes.class))
            lookup.put(s.name(), s.description);
        for (SearchTypes s : EnumSet.allOf(SearchTypes.class))
            lookup1.put(s.code, s.description);
        for (SearchTypes s : EnumSet.allOf(SearchTypes.class))
            lookup2.put(s.description, s.min);
        // For example, "Smart Card Number" maps to min 10 and max 11, and "SA ID Number" to 13 and
        // 13.
        for (SearchTypes s : EnumSet.allOf(SearchTypes.class))
            lookup3.put(s.description, s.max);
    }

    private int code;
    private String description;
    private int min;
    private int max;
    SearchTypes(int code, String description,int min, int max) {
        this.code = code;
        this.description = description;
        this.min = min;
        this.max = max;
    }

    public static String getDescriptionFromCode(int code)
    {
        return lookup1.get(code);
    }

    public static String getDescriptionFromName(String name)
    {
        return lookup.get(name);
    }

    /**
     * The map holds Integer; a label not listed returns null, and unboxing that to int throws
     * NullPointerException. The same applies to getMinForDescription.
     */
    public static int getMaxForDescription(String description)
    {
        return lookup3.get(description);
    }

    public static int getMinForDescription(String description)
    {
        return lookup2.get(description);
    }

    public static List<String> getSearchTypeList()
    {
        List<String> searchTypesList= new ArrayList<>();

        // Reads codes 0 up to size minus one, so every code must stay in that contiguous range; a
        // gap would add null, and Collections.sort would then throw.
        for(int i=0;i<lookup1.size();i++)
        {
            searchTypesList.add(lookup1.get(i));
        }
        // Sorting alphabetically gives Customer Number, SA ID Number, Smart Card Number regardless
        // of code order.
        Collections.sort(searchTypesList);
        return searchTypesList;
    }

    public String getDescription()
    {
        return description;
    }
}
