/*
 * Map of display values that orders itself by the String stored under sortKey, descending unless
 * setAscending is called.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class CashoutDisplayTransaction extends HashMap<String, Object> implements
        Comparable<CashoutDisplayTransaction>{

    private boolean         ascending = false;
    private String          sortKey   = "transactioncreateddate";

    public CashoutDisplayTransaction() {

    }

    public void setAscending() {
        ascending = true;
    }

    public void setDescending() {
        ascending = false;
    }

    public void setOrderingKey(String key) {
        this.sortKey = key;
    }

    @Override
    public int compareTo(CashoutDisplayTransaction transaction) {
        // Both values are cast to String and looked up with this object's sortKey, so a missing
        // key gives a NullPointerException and a non-String value a ClassCastException. For strA
        // "b" and strB "a", descending returns -1, putting "b" first.
        String strA = (String) get(sortKey);
        String strB = (String) transaction.get(sortKey);
        if (ascending)
            return strA.compareTo(strB);
        else
            return -strA.compareTo(strB);
    }
}
