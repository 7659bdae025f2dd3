/*
 * Mutable holder for one customer transaction. It groups customer identity details, account
 * choices, the agent pin, the server response and two timestamps, all exposed through plain
 * getters and setters. Strings default to empty and the transaction id to -1, while the status and
 * both dates start as null. Unlike the other dto classes shown, it is neither Serializable nor
 * annotated for Jackson.
 */
package za.co.rallator.smartfica.dto;

import annotations.ActivityListener;

import java.util.Date;

import za.co.rallator.smartfica.types.TransactionStatus;

@ActivityListener
public class FicaDetail {

    /**
     * Stays -1 until setTransactionId stores another value.
     */
    private long transactionId = -1;
    private String customerName = "";
    private String customerMiddlename = "";
    private String customerSurname = "";
    private String customerMsisdn = "";
    private String customerIdNumber = "";
    private String customerIdDocument = "";
    private int idDocumentSighted = 0;
    private String accountTier = "";
    private String accountType = "";
    /**
     * Left null at construction; getStatus supplies CAPTURED the first time it is read.
     */
    private TransactionStatus status;
    private String responseCode = "";
    private String responseDescription = "";
    /**
     * Both dates stay null until they are set, and their getters return null rather than a
     * default.
     */
    private Date ficatransactioncreated;
    private Date ficatransactionresponsedate;
    private String transactionType = "";
    private String agentPin = "";




    /**
     * Leaves every field at its declared default.
     */
    public FicaDetail() {
        super();
    }


    public String getAccountTier() {
        return accountTier;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAgentPin() {
        return agentPin;
    }

    public String getCustomerIdDocument() {
        return customerIdDocument;
    }

    public String getCustomerIdNumber() {
        return customerIdNumber;
    }

    public String getCustomerMiddlename() {
        return customerMiddlename;
    }

    public String getCustomerMsisdn() {
        return customerMsisdn;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerSurname() {
        return customerSurname;
    }

    /**
     * Returns the stored Date object itself, so changes a caller makes to it also change this
     * object's value.
     */
    public Date getFicatransactioncreated() {
        return ficatransactioncreated;
    }

    public Date getFicatransactionresponsedate() {
        return ficatransactionresponsedate;
    }

    public int getIdDocumentSighted() {
        return idDocumentSighted;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    /**
     * Replaces a null status with TransactionStatus.CAPTURED and keeps that value, so a read after
     * construction or after setStatus(null) returns CAPTURED and not null.
     */
    public TransactionStatus getStatus() {
        if(status == null)
            status = TransactionStatus.CAPTURED;
        return status;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setAccountTier(String accountTier) {
        this.accountTier = accountTier;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAgentPin(String agentPin) {
        this.agentPin = agentPin;
    }

    public void setCustomerIdDocument(String customerIdDocument) {
        this.customerIdDocument = customerIdDocument;
    }

    public void setCustomerIdNumber(String customerIdNumber) {
        this.customerIdNumber = customerIdNumber;
    }

    public void setCustomerMiddlename(String customerMiddlename) {
        this.customerMiddlename = customerMiddlename;
    }

    public void setCustomerMsisdn(String customerMsisdn) {
        this.customerMsisdn = customerMsisdn;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerSurname(String customerSurname) {
        this.customerSurname = customerSurname;
    }

    /**
     * Keeps the caller's Date reference as given, without copying it.
     */
    public void setFicatransactioncreated(Date ficatransactioncreated) {
        this.ficatransactioncreated = ficatransactioncreated;
    }

    public void setFicatransactionresponsedate(Date ficatransactionresponsedate) {
        this.ficatransactionresponsedate = ficatransactionresponsedate;
    }

    public void setIdDocumentSighted(int idDocumentSighted) {
        this.idDocumentSighted = idDocumentSighted;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseDescription(String responseDescription) {
        this.responseDescription = responseDescription;
    }

    /**
     * Accepts null, which getStatus turns back into CAPTURED on the next read.
     */
    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public void setTransactionId(long id) {
        this.transactionId = id;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

}
