/*
 * Mutable data holder for one recharge offering; every field has a plain getter and setter that
 * store and return the value unchanged, with no validation. A new offering has 0 for every number,
 * false for both flags and null for every text, so one read before it is filled shows a retail of
 * 0.0 and no currency.
 */
package za.co.rallator.renvivo.dto;

/**
 * One amount or bundle of a product, as listed by the catalogue and kept in the offerings table.
 * network and productId tie it to its provider and product; retail, min and max are in rand.
 */
public class RechargeOffering {

    private int id;
    private String name;
    private String description;
    /**
     * network holds the provider's id and network_name its display text; they are set separately,
     * so nothing here keeps the two consistent.
     */
    private int network;
    /**
     * The underscore is part of the name, so the accessors are getNetwork_name and
     * setNetwork_name, and any mapping by property name must use that spelling.
     */
    private String network_name;
    /**
     * productId and productText split the product the same way, an id plus its text.
     */
    private int productId;
    private String productText;
    private int rechargeType;
    /**
     * retail, min and max are each set on their own; nothing here checks that min is not above max
     * or that retail lies between them.
     */
    private double retail;
    private double min;
    private double max;
    private double discount;
    private String currency;
    /**
     * Both flags use the is prefix for their getters, isPinless and isToBeSmsed.
     */
    private boolean pinless;
    private boolean toBeSmsed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getNetwork() {
        return network;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductText() {
        return productText;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public double getRetail() {
        return retail;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getDiscount() {
        return discount;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isPinless() {
        return pinless;
    }

    public boolean isToBeSmsed() {
        return toBeSmsed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setNetwork_name(String network_name) {
        this.network_name = network_name;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductText(String productText) {
        this.productText = productText;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public void setRetail(double retail) {
        this.retail = retail;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPinless(boolean pinless) {
        this.pinless = pinless;
    }

    public void setToBeSmsed(boolean toBeSmsed) {
        this.toBeSmsed = toBeSmsed;
    }
}
