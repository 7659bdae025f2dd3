/*
 * Map of display values for an error that orders itself by the String under a chosen key,
 * descending on "date" by default.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class DisplayError extends HashMap<String,Object> implements Comparable<DisplayError>{

    private static final long serialVersionUID = 3194540812269196371L;
    private boolean ascending = false;
    private String sortKey = "date";

    public void setAscending() {
        ascending = true;
    }

    public void setDescending() {
        ascending = false;
    }

    public void setOrderingKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compareTo(DisplayError otherVoucher) {
        // The comparison is on text, so it is lexicographic: "10".compareTo("9") is negative, and
        // the default descending order puts "10" after "9".
        int v = ((String)get(sortKey)).compareTo(((String)otherVoucher.get(sortKey)));
        if (ascending) {
            return v;
        } else {
            return -v;
        }
    }

}
