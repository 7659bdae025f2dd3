/*
 * Map of display values for a network that orders itself by the String under a chosen key,
 * ascending on "displayOrder" by default.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class DisplayNetwork extends HashMap<String,Object> implements Comparable<DisplayNetwork>{

    private boolean ascending;
    private String sortKey;

    public DisplayNetwork() {
        this.ascending = true;
        this.sortKey = "displayOrder";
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
    public int compareTo(DisplayNetwork otherNetwork) {
        // The value is compared as text, not as a number: "10".compareTo("2") is negative, so with
        // the default ascending order "10" sorts before "2".
        int networkComparison = ((String)get(sortKey)).compareTo(((String)otherNetwork.get(sortKey)));
        if (ascending) {
            return networkComparison;
        } else {
            return -networkComparison;
        }
    }
}
