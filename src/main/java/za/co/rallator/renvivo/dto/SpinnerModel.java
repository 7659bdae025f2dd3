/*
 * Holds one selectable list entry: display text, a separate sort text, an image resource id, two
 * numeric ids, and discount and retail amounts.
 */
package za.co.rallator.renvivo.dto;

public class SpinnerModel {

    /**
     * Every field starts as "" or 0, so a freshly built model never yields null; only an explicit
     * setter call with null can.
     */
    private String spinnerText = "";
    private int imageResourceId = 0;
    private int id = 0;
    /**
     * indexId and id are independent ints; neither is derived from the other or from list position
     * here.
     */
    private int indexId = 0;
    /**
     * Both amounts are stored as doubles exactly as set; no discount is applied to retailAmount
     * here.
     */
    private double discountAmount = 0;
    private String sortText = "";
    private double retailAmount = 0;

    public double getDiscountAmount() {
        return discountAmount;
    }

    public int getId() {
        return id;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public int getIndexId() {
        return indexId;
    }

    public double getRetailAmount() {
        return retailAmount;
    }

    public String getSortText() {
        return sortText;
    }

    public String getSpinnerText() {
        return spinnerText;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public void setRetailAmount(double retailAmount) {
        this.retailAmount = retailAmount;
    }

    public void setSortText(String sortText) {
        this.sortText = sortText;
    }

    public void setSpinnerText(String spinnerText) {
        this.spinnerText = spinnerText;
    }
}
