/*
 * Holds one transfer: the target, an amount, a reference number, the submission time, status text,
 * an error message and a flag for SMS notification.
 */
package za.co.rallator.renvivo.dto;

import java.util.Date;

public class TransferRequest {

    private String errorMessage;
    /**
     * A java.util.Date that stays null until setSubmitted is called.
     */
    private Date submitted;
    private int id;
    private String referenceNumber;
    /**
     * Spelled subitSms, but reached through isSubmitSms and setSubmitSms, so the bean-style
     * property name is submitSms.
     */
    private boolean subitSms;
    private String status;
    private String transferTo;
    /**
     * An int, so only whole amounts fit, unlike the string amounts in RechargeRequest and
     * Transaction.
     */
    private int amount;

    public int getAmount() {
        return amount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getId() {
        return id;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getStatus() {
        return status;
    }

    public Date getSubmitted() {
        return submitted;
    }

    public String getTransferTo() {
        return transferTo;
    }

    public boolean isSubmitSms() {
        return subitSms;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubmitSms(boolean submitSms) {
        this.subitSms = submitSms;
    }

    public void setSubmitted(Date submitted) {
        this.submitted = submitted;
    }

    public void setTransferTo(String transferTo) {
        this.transferTo = transferTo;
    }
}
