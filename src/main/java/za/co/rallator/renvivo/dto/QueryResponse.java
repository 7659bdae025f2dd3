/*
 * Mutable result of a query, holding cost, id, status text and code, a map of PIN entries and an
 * electricity receipt.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashMap;

public class QueryResponse {

    private String cost;
    private String id;
    private String status;
    private int statusId;
    private HashMap<String, String> pins;
    private String electricityReceipt;

    /**
     * pins starts as an empty map and electricityReceipt as ""; cost, id and status stay null and
     * statusId stays 0 until set.
     */
    public QueryResponse() {
        this.pins = new HashMap<>();
        this.electricityReceipt = "";
    }

    public String getCost() {
        return cost;
    }

    public String getElectricityReceipt() {
        return electricityReceipt;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live map, so entries a caller adds appear in this response; setPins replaces the
     * map outright, null included.
     */
    public HashMap<String, String> getPins() {
        return pins;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setElectricityReceipt(String electricityReceipt) {
        this.electricityReceipt = electricityReceipt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPins(HashMap<String, String> pins) {
        this.pins = pins;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

}
