/*
 * Holds the result of a transfer: a SubmissionStatus with a numeric code and message, an id, and
 * the account balance before and after.
 */
package za.co.rallator.renvivo.dto;

import app.model.SubmissionStatus;

public class TransferRequestResponse {

    private int code;
    private long id;
    private String message;
    /**
     * Both balances are stored as given, and unset values read as 0.0; the difference is not
     * computed here.
     */
    private double newAccountBalance;
    private double oldAccountBalance;
    /**
     * Matches the code, id, message, status and balance fields of RechargeRequestResponse, without
     * its request ids, receipt, voucher serial or pins.
     */
    private SubmissionStatus status;

    public int getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public double getNewAccountBalance() {
        return newAccountBalance;
    }

    public double getOldAccountBalance() {
        return oldAccountBalance;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewAccountBalance(double newAccountBalance) {
        this.newAccountBalance = newAccountBalance;
    }

    public void setOldAccountBalance(double oldAccountBalance) {
        this.oldAccountBalance = oldAccountBalance;
    }

    public void setStatus(SubmissionStatus status) {
        this.status = status;
    }
}
