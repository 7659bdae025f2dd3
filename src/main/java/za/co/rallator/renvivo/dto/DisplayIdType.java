/*
 * Map of display values for an ID type that orders itself by the String under a chosen key,
 * descending on "description" by default.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class DisplayIdType extends HashMap<String,Object> implements Comparable<DisplayIdType> {

    private boolean ascending;
    private String sortKey;

    public DisplayIdType() {
        this.ascending = false;
        this.sortKey = "description";
    }

    public void setAscending() {
        this.ascending = true;
    }

    public void setDescending() {
        this.ascending = false;
    }

    public void setOrderingKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compareTo(DisplayIdType otherIdType) {
        // Only this map's key and direction are applied to both sides, so a sort is consistent
        // only when all elements share the same settings; a missing or non-String value throws.
        int networkComparison = ((String)get(sortKey)).compareTo(((String)otherIdType.get(sortKey)));
        if (ascending) {
            return networkComparison;
        } else {
            return -networkComparison;
        }
    }
}
