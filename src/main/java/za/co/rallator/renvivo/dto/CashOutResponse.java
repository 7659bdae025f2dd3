/*
 * Result of a cash-out call: the request date as a long, a return code and message, the dealer's
 * balance, a reference number and a SubmissionStatus, each read and written through getters and
 * setters.
 */
package za.co.rallator.renvivo.dto;

import app.model.SubmissionStatus;

public class CashOutResponse  {
    /**
     * A raw long, while CashOutTransaction keeps its dates as java.util.Date objects.
     */
    private long requestDate;
    private int returnCode;
    private String returnMsg;
    private double dealerBalance;
    private double dealerAvailableFunds;
    /**
     * An int, the same type as transactionRefNo in CashOutTransaction.
     */
    private int referenceNumber;
    /**
     * Null until setStatus is called; nothing here derives it from returnCode.
     */
    private SubmissionStatus status;

    public CashOutResponse() {

    }

    public double getDealerBalance() {
        return dealerBalance;
    }

    public int getReferenceNumber() {
        return referenceNumber;
    }

    public long getRequestDate() {
        return requestDate;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public void setDealerBalance(double dealerBalance) {
        this.dealerBalance = dealerBalance;
    }

    public void setReferenceNumber(int referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setRequestDate(long requestDate) {
        this.requestDate = requestDate;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public void setStatus(SubmissionStatus status) {
        this.status = status;
    }


}
