/*
 * Map of display values for a SIM identifier that orders itself by the String under a chosen key,
 * descending on "sim_identifier" by default.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class DisplaySimIdentifier extends HashMap<String, Object> implements Comparable<DisplaySimIdentifier> {

    private boolean ascending;
    private String sortKey;

    public DisplaySimIdentifier() {
        this.ascending = false;
        this.sortKey = "sim_identifier";
    }

    public void setAscending() {
        this.ascending = true;
    }

    public void setDescending() {
        this.ascending = false;

    }

    /**
     * The key change affects only this instance; every element of a list needs the same key before
     * sorting, because compareTo reads the receiver's key for both sides.
     */
    public void setOrderingKey(String s) {
        this.sortKey = s;
    }

    @Override
    public int compareTo(DisplaySimIdentifier otherSimIdentifier) {
        int simIdentifierComparison = ((String)get(sortKey)).compareTo(((String)otherSimIdentifier.get(sortKey)));
        if (this.ascending) {
            return simIdentifierComparison;
        } else {
            return -simIdentifierComparison;
        }
    }

}
