/*
 * Records one transaction for display and sorting: recipient, network, product and offering as
 * both names and ids, amount and cost, status, error message, scheduling and reference data, and
 * any voucher or electricity pins and receipt. Most string fields start with a placeholder equal
 * to their own name, and ids start at -1 or 0, so an unfilled object shows recognisable defaults
 * rather than null. Instances sort by creation time through compareTo, which needs createdAt set
 * on both sides.
 */
package za.co.rallator.renvivo.dto;

import java.util.Date;

import app.model.SubmissionStatus;

public class Transaction implements Comparable<Transaction> {

    /**
     * -1 marks a transaction whose id has not been set; schedule uses the same -1 default.
     */
    private long transactionId = -1;
    /**
     * Placeholder text such as "description" or "amount" is returned unchanged if the setter is
     * never called, so a blank check like isEmpty will not detect an unset field; recipient,
     * reference, network, product, offering, voucherPin and sendMsisdn behave the same way.
     */
    private String description = "description";
    private String offering = "offering";
    private String recipient = "recipient";
    private String amount = "amount";
    /**
     * Starts null; compareTo reads it directly, so it must be set before sorting.
     */
    private Date createdAt;
    /**
     * Discount, error message, receipt and the electricity pin fields start as empty strings
     * instead of placeholders.
     */
    private String discount = "";
    private int schedule = -1;
    private String electricityFreePin = "";
    /**
     * An int here, while RechargeRequest holds previousId as a long.
     */
    private int previousId;
    private String reference = "ref";
    private String network = "network";
    private String product = "product";
    private String errorMessage= "";

    /**
     * Accessed as isBulkVoucher/setBulkVoucher and isTransferRequest/setTransferRequest despite
     * the all-lower-case field names.
     */
    private boolean bulkvoucher = false;
    private boolean transferrequest = false;
    private boolean pinned = false;
    private boolean sendSms = false;
    private boolean printReceipt = false;

    private int noOfPendingChecks = 0;
    private int networkId = 0;
    private int productId = 0;
    private int offeringId = 0;
    private int userId;
    /**
     * cost is a double while amount is a string; neither is computed from the other.
     */
    private double cost = 0.0;
    /**
     * No default, so getStatus returns null until setStatus is called.
     */
    private SubmissionStatus status;
    private String voucherPin = "voucherPin";
    private String voucherReceipt = "";
    private String electricityKCPin1 = "";
    private String electricityKCPin2 = "";

    private String sendMsisdn = "sendMsisdn";

    public String getAmount() {
        return amount;
    }

    public double getCost() {
        return cost;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscount() {
        return discount;
    }

    public String getElectricityFreePin() {
        return electricityFreePin;
    }

    public String getElectricityKCPin1() {
        return electricityKCPin1;
    }

    public String getElectricityKCPin2() {
        return electricityKCPin2;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getNetwork() {
        return network;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getNoOfPendingChecks() {
        return noOfPendingChecks;
    }

    public String getOffering() {
        return offering;
    }

    public int getOfferingId() {
        return offeringId;
    }

    public int getPreviousId() {
        return previousId;
    }

    public String getProduct() {
        return product;
    }

    public int getProductId() {
        return productId;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getReference() {
        return reference;
    }

    public int getSchedule() {
        return schedule;
    }

    public String getSendMsisdn() {
        return sendMsisdn;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public int getUserId() {
        return userId;
    }

    public String getVoucherPin() {
        return voucherPin;
    }

    public String getVoucherReceipt() {
        return voucherReceipt;
    }

    public boolean isBulkVoucher() {
        return bulkvoucher;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isPrintReceipt() {
        return printReceipt;
    }

    public boolean isSendSms() {
        return sendSms;
    }

    public boolean isTransferRequest() {
        return transferrequest;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBulkVoucher(boolean bulkvoucher) {
        this.bulkvoucher = bulkvoucher;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setElectricityFreePin(String pin) {
        this.electricityFreePin = pin;
    }

    public void setElectricityKCPin1(String electricityKCPin1) {
        this.electricityKCPin1 = electricityKCPin1;
    }

    public void setElectricityKCPin2(String electricityKCPin2) {
        this.electricityKCPin2 = electricityKCPin2;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setNoOfPendingChecks(int noOfPendingChecks) {
        this.noOfPendingChecks = noOfPendingChecks;
    }

    public void setOffering(String offering) {
        this.offering = offering;
    }

    public void setOfferingId(int offeringId) {
        this.offeringId = offeringId;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setPreviousId(int previousId) {
        this.previousId = previousId;
    }

    public void setPrintReceipt(boolean printReceipt) {
        this.printReceipt = printReceipt;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public void setSendMsisdn(String sendMsisdn) {
        this.sendMsisdn = sendMsisdn;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }

    public void setStatus(SubmissionStatus status) {
        this.status = status;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransferRequest(boolean transferrequest) {
        this.transferrequest = transferrequest;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVoucherPin(String voucherPin) {
        this.voucherPin = voucherPin;
    }

    public void setVoucherReceipt(String voucherReceipt) {
        this.voucherReceipt = voucherReceipt;
    }

    /**
     * Compares creation times in milliseconds, oldest first: a createdAt of 1000 against 2000
     * gives -1, so ascending sorts put earlier transactions first. Equal times give 0 even when
     * the transactions differ in every other field.
     */
    @Override
    public int compareTo(Transaction o) {
        // A null createdAt on either side throws NullPointerException here.
        if (this.createdAt.getTime() > o.createdAt.getTime())
            return 1;
        else if (this.createdAt.getTime() < o.createdAt.getTime())
            return -1;
        return 0;
    }
}
