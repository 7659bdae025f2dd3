/*
 * Carries the fields of one recharge purchase as plain mutable state: the recipient msisdn, the
 * network, product and offering both as int ids and as display text, the amount and discount as
 * unparsed strings, scheduling and reference data, and flags for bulk voucher, pinned, receipt
 * printing, transfer and SMS delivery. Nothing here validates or links the fields. Each setter
 * stores its argument as given, and unset fields keep Java defaults (null, 0 or false). toString
 * reports only a handful of identifying fields.
 */
package za.co.rallator.renvivo.dto;

public class RechargeRequest {

    /**
     * Held as text, so no parsing or rounding happens here; a value such as "10.50" is kept
     * exactly as set and printed verbatim by toString.
     */
    private String amount;
    private long dateTime;
    private String description;
    private String discount;
    /**
     * Under JavaBeans naming the accessor pair isBulkVoucher/setBulkVoucher names this property
     * bulkVoucher, without the is prefix; the same holds for the other three is-prefixed flags.
     */
    private boolean isBulkVoucher;
    private boolean isPinned;
    private boolean isPrintReceipt;
    private boolean isTransferRequest;

    /**
     * Each text field beside an int id (network, offering, product) is set on its own; changing
     * one does not update the other.
     */
    private String networkText;
    private String msisdn;
    private int network;
    private String offeringText;
    private int offering;
    private String productText;

    private String reference;
    private int schedule;

    private boolean sendSms;
    private String smsMsisdn;
    private long transactionId;
    /**
     * A plain counter; nothing in this class increments it.
     */
    private int noOfPendingChecks;

    /**
     * Exposed as getProductId/setProductId although the field is spelled productid.
     */
    private int productid;

    private int userId;

    /**
     * A long here, while Transaction keeps its previousId as an int, so copying from this class to
     * that one narrows the value.
     */
    private long previousId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean isBulkVoucher() {
        return isBulkVoucher;
    }

    public void setBulkVoucher(boolean bulkVoucher) {
        isBulkVoucher = bulkVoucher;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public String getNetworkText() {
        return networkText;
    }

    public void setNetworkText(String networkText) {
        this.networkText = networkText;
    }

    public int getNoOfPendingChecks() {
        return noOfPendingChecks;
    }

    public void setNoOfPendingChecks(int noOfPendingChecks) {
        this.noOfPendingChecks = noOfPendingChecks;
    }

    public int getOffering() {
        return offering;
    }

    public void setOffering(int offering) {
        this.offering = offering;
    }

    public String getOfferingText() {
        return offeringText;
    }

    public void setOfferingText(String offeringText) {
        this.offeringText = offeringText;
    }

    public long getPreviousId() {
        return previousId;
    }

    public void setPreviousId(long previousId) {
        this.previousId = previousId;
    }


    public int getProductId() {
        return productid;
    }

    public void setProductId(int productid) {
        this.productid = productid;
    }

    public String getProductText() {
        return productText;
    }

    public void setProductText(String productText) {
        this.productText = productText;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public String getSmsMsisdn() {
        return smsMsisdn;
    }

    public void setSmsMsisdn(String smsMsisdn) {
        this.smsMsisdn = smsMsisdn;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public boolean isPrintReceipt() {
        return isPrintReceipt;
    }

    public void setPrintReceipt(boolean printReceipt) {
        isPrintReceipt = printReceipt;
    }

    public boolean isSendSms() {
        return sendSms;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }

    public boolean isTransferRequest() {
        return isTransferRequest;
    }

    public void setTransferRequest(boolean transferRequest) {
        isTransferRequest = transferRequest;
    }

    /**
     * Builds a one-line summary from five fields only: for transactionId 42, network 1, productid
     * 3, offering 7 and amount "10.50" it yields "TransactionId 42 network 1 productId 3
     * offeringId 7 amount 10.50", and a null amount prints as "null".
     */
    @Override
    public String toString() {

        return "TransactionId " + transactionId + " network " + network + " productId " + productid + " offeringId " + offering + " amount " + amount;
    }
}
