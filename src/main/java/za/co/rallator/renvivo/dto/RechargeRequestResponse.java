/*
 * Holds the outcome returned for a recharge submission: identifiers, a SubmissionStatus with a
 * numeric code and message, the account balance before and after, and any receipt text, recharge
 * string, voucher serial and pins. Every field is filled through its setter with no checks or
 * derived values, so callers read back exactly what was stored.
 */
package za.co.rallator.renvivo.dto;

import java.util.Set;

import app.model.SubmissionStatus;

public class RechargeRequestResponse {

    /**
     * The request id is text, while id and cleanRequestId are separate long values; nothing here
     * keeps them in step.
     */
    private String requestId;
    private String message;
    private long date;
    private SubmissionStatus status;
    private int code;
    private long id;
    private long cleanRequestId;
    /**
     * Balances are doubles, so a value such as 0.1 is a binary approximation; the difference
     * between old and new is not computed here.
     */
    private double newAccountBalance;
    private double  oldAccountBalance;

    /**
     * Its accessors keep the underscore, getReceipt_text and setReceipt_text, so the bean-style
     * property name is receipt_text.
     */
    private String receipt_text;
    private String rechargeString;

    private Set<String> pins;
    private String voucherSerial;

    public double getNewAccountBalance() {
        return newAccountBalance;
    }

    public void setNewAccountBalance(double newAccountBalance) {
        this.newAccountBalance = newAccountBalance;
    }

    public double getOldAccountBalance() {
        return oldAccountBalance;
    }

    public void setOldAccountBalance(double oldAccountBalance) {
        this.oldAccountBalance = oldAccountBalance;
    }

    public String getRechargeString() {
        return rechargeString;
    }

    public void setRechargeString(String rechargeString) {
        this.rechargeString = rechargeString;
    }

    public String getVoucherSerial() {
        return voucherSerial;
    }

    public void setVoucherSerial(String voucherSerial) {
        this.voucherSerial = voucherSerial;
    }

    public Set<String> getPins() {
        return pins;
    }

    /**
     * Stores the caller's set reference without copying, so later changes to that set show through
     * getPins; passing null makes getPins return null.
     */
    public void setPins(Set<String> pins) {
        this.pins = pins;
    }

    public String getReceipt_text() {
        return receipt_text;
    }

    public void setReceipt_text(String receipt_text) {
        this.receipt_text = receipt_text;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setStatus(SubmissionStatus status) {
        this.status = status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCleanRequestId() {
        return cleanRequestId;
    }

    public void setCleanRequestId(long cleanRequestId) {
        this.cleanRequestId = cleanRequestId;
    }
}
