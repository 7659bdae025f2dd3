/*
 * Map of display values for an offering that orders itself by the value under a chosen key, either
 * as text or, when the key type is "double", as parsed numbers.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class DisplayOffering extends HashMap<String,Object> implements Comparable<DisplayOffering> {

    /**
     * Passing this constant to setOrderingKeyType selects the numeric branch of compareTo, which
     * tests for the same literal.
     */
    public static final String KEY_TYPE_DOUBLE = "double";

    private boolean ascending = true;
    private String sortKey = "_id";
    private String type = "";

    public void setAscending() {
        ascending = true;
    }

    public void setDescending() {
        ascending = false;
    }

    public void setOrderingKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setOrderingKeyType(String type) {
        this.type = type;
    }

    @Override
    public int compareTo(DisplayOffering otherOffering) {
        int offeringComparison = 0;
        // Example: the values "10" and "9" compare as 10.0 against 9.0 and give 1 here, but as
        // text "10".compareTo("9") gives -8; non-numeric text throws NumberFormatException.
        if (type.equals("double")) {
            double thisValue = Double.valueOf((String)get(sortKey));
            double thatValue = Double.valueOf(((String)otherOffering.get(sortKey)));
            offeringComparison = Double.valueOf(thisValue).compareTo(Double.valueOf(thatValue));
        } else {
            offeringComparison = ((String)get(sortKey)).compareTo(((String)otherOffering.get(sortKey)));
        }

        if (ascending) {
            return offeringComparison;
        } else {
            return -offeringComparison;
        }
    }

}
