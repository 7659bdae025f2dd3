/*
 * Map of display values for a transaction that orders itself by a Long stored under a chosen key,
 * ascending on "_id" by default.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class DisplayTransaction extends HashMap<String,Object> implements Comparable<DisplayTransaction> {

    private boolean ascending = true;
    private String sortKey = "_id";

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
    public int compareTo(DisplayTransaction otherTransaction) {
        // Unlike the other display maps, the values must be Long objects; an Integer or String
        // under the key throws ClassCastException.
        int transactionComparison = ((Long)get(sortKey)).compareTo(((Long)otherTransaction.get(sortKey)));
        if (ascending) {
            return transactionComparison;
        } else {
            return -transactionComparison;
        }
    }
}
