/*
 * Map of display values for a product that orders itself by the String under a chosen key,
 * descending on "name" by default.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class DisplayProduct extends HashMap<String,Object> implements Comparable<DisplayProduct> {

    private boolean ascending;
    private String sortKey;

    public DisplayProduct() {
        this.ascending = false;
        this.sortKey = "name";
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
    public int compareTo(DisplayProduct otherProduct) {
        // Negation reverses the order: "Apple".compareTo("Bread") is -1, which is returned as 1
        // when descending, so "Bread" comes first.
        int productComparison = ((String)get(sortKey)).compareTo(((String)otherProduct.get(sortKey)));
        if (ascending) {
            return productComparison;
        } else {
            return -productComparison;
        }
    }
}
