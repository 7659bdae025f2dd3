/*
 * Models a shortcut entry with an id, text, a drawable id, a device-required flag and an offering,
 * and sorts entries by id.
 */
package za.co.rallator.renvivo.dto;

public class ShortcutKey implements Comparable<ShortcutKey> {

    private int drawableId;
    private boolean deviceRequired;
    private int id;
    /**
     * The RechargeOffering object and offeringId are set separately; nothing keeps them
     * consistent.
     */
    private RechargeOffering offering;
    private int offeringId;
    private String text;

    public int getDrawableId() {
        return drawableId;
    }

    public int getId() {
        return id;
    }

    public RechargeOffering getOffering() {
        return offering;
    }

    public int getOfferingId() {
        return offeringId;
    }

    public String getText() {
        return text;
    }

    public boolean isDeviceRequired() {
        return deviceRequired;
    }

    public void setDeviceRequired(boolean deviceRequired) {
        this.deviceRequired = deviceRequired;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOffering(RechargeOffering offering) {
        this.offering = offering;
    }

    public void setOfferingId(int offeringId) {
        this.offeringId = offeringId;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Orders by id ascending using explicit comparisons rather than subtraction, so extreme ids
     * cannot overflow; ids 2 and 5 give -1. Equal ids give 0 whatever the other fields hold, so a
     * sorted set such as TreeSet keeps only one of them.
     */
    @Override
    public int compareTo(ShortcutKey o) {
        if (this.id > o.id)
            return 1;
        else if (this.id < o.id)
            return -1;
        else
            return 0;
    }
}
