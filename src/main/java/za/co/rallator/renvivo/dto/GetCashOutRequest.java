/*
 * Mutable holder for a cash-out request: amount and fee, the subscriber's msisdn, request and
 * transaction identifiers and statuses, a return code and message, and transaction feedback, each
 * reached through a plain getter and setter.
 */
package za.co.rallator.renvivo.dto;

/**
 * No constructor is declared, so Java defaults apply: all numeric fields start at 0 and every
 * String starts null, unlike the DTOs here that default their Strings to "".
 */
public class GetCashOutRequest {

    /**
     * amount and feeAmount are doubles, so decimal sums can carry binary rounding; nothing here
     * adds them or rounds them.
     */
    private double amount;
    private double feeAmount;
    private String msisdn;
    /**
     * requestId is an int while requestlong is a long; they are separate fields, and setting one
     * leaves the other unchanged.
     */
    private int requestId;
    /**
     * Each status is kept both as text and as a long in separate fields, and the class never keeps
     * the two in step.
     */
    private String requestStatus;
    private long requestStatuslong;
    private long requestlong;
    private int returnCode;
    private String returnMsg;
    private String transactionFeedback;
    private String transactionStatus;
    private long transactionStatuslong;

    public double getAmount() {
        return amount;
    }

    public double getFeeAmount() {
        return feeAmount;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public long getRequestStatuslong() {
        return requestStatuslong;
    }

    public long getRequestlong() {
        return requestlong;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getTransactionFeedback() {
        return transactionFeedback;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public long getTransactionStatuslong() {
        return transactionStatuslong;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setFeeAmount(double feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setRequestStatuslong(long requestStatuslong) {
        this.requestStatuslong = requestStatuslong;
    }

    public void setRequestlong(long requestlong) {
        this.requestlong = requestlong;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public void setTransactionFeedback(String transactionFeedback) {
        this.transactionFeedback = transactionFeedback;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setTransactionStatuslong(long transactionStatuslong) {
        this.transactionStatuslong = transactionStatuslong;
    }

}
