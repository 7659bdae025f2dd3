/*
 * Groups the vouchers of one network and amount under a description, and orders groups by that
 * description.
 */
package za.co.rallator.renvivo.dto;

import java.util.ArrayList;

public class PinnedVoucherType implements Comparable<PinnedVoucherType> {

    private String network;
    private int amount;
    private String description;
    private ArrayList<Voucher> voucherList;

    /**
     * Starts with an empty list, so getVoucherList returns null only after setVoucherList(null).
     */
    public PinnedVoucherType() {
        this.voucherList = new ArrayList<>();
    }

    public int getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * Returns the live list, so adding to it changes this object's contents.
     */
    public ArrayList<Voucher> getVoucherList() {
        return voucherList;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setVoucherList(ArrayList<Voucher> voucherList) {
        this.voucherList = voucherList;
    }

    @Override
    public int compareTo(PinnedVoucherType oType) {
        // Natural order is ascending by description with case-sensitive String.compareTo, so
        // "Zebra" sorts before "apple"; a null description throws NullPointerException.
        return this.description.compareTo(oType.description);
    }

}
