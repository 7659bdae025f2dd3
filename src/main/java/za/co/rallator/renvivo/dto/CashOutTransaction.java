/*
 * Full record of one cash-out transaction. It holds the request-side details (msisdn, pin,
 * personal and identity fields, amount and provider) and outcome data such as response code,
 * reference number, fee, SubmissionStatus, created and status dates, a description and a nested
 * transaction object. It is a plain bean with a getter and setter for every field and no logic.
 * Any consistency between fields, such as status against response code, is up to the code that
 * fills it.
 */
package za.co.rallator.renvivo.dto;

import java.util.Date;

import app.model.SubmissionStatus;

public class CashOutTransaction{
    /**
     * The amount and the fee in fee are separate values; this class never adds them.
     */
    private double                      txnAmount;
    private int                         transactionResponseCode;
    /**
     * getTransactionStatusDate and getTransactionCreatedDate return the stored Date objects
     * themselves, so a caller that mutates one changes this transaction too.
     */
    private Date                        transactionStatusDate;
    private int                         channelId;
    /**
     * msisdn, pin, title, firstName and surname have no initializer and are null until set, unlike
     * the empty-string defaults of the same fields in CashOutRequest.
     */
    private String                      msisdn;
    private String                      pin;
    private String                      title;
    private String                      firstName;
    private String                      surname;
    /**
     * These five identity fields start with the same values as in CashOutRequest: empty strings,
     * and -1 for idType.
     */
    private String                      idNumber           = "";
    private String                      gender             = "";
    private String                      passportCountryCode     = "";
    private int                         idType             = -1;
    private String                      dateOfBirth        = "";
    /**
     * An int, the same type as referenceNumber in CashOutResponse; 0 until set.
     */
    private int                         transactionRefNo;
    /**
     * Starts at 0 here, while CashOutRequest starts its transactionId at -1.
     */
    private long                        transactionId;
    private double                      fee;
    private SubmissionStatus            status;
    private Date                        transactionCreatedDate;
    /**
     * The nested transaction object; it is null until setVpTransaction is called, so callers of
     * getVpTransaction must handle null.
     */
    private VodapayCashOutTransaction   vpTransaction;
    /**
     * Null by default, unlike middleName in CashOutRequest, which starts empty.
     */
    private String                      middleName;
    /**
     * Empty rather than null until set.
     */
    private String                      transactionDescription = "";
    /**
     * Starts at 1, not 0, so an instance that never had setCashoutType called reports type 1.
     */
    private int                         cashoutType             = 1;
    /**
     * Starts at 0, like providerId in CashOutRequest.
     */
    private int                         providerId                 = 0;

    public CashOutTransaction() {
    }

    public int getCashoutType() {
        return cashoutType;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public double getFee() {
        return fee;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public int getIdType() {
        return idType;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPassportCountryCode() {
        return passportCountryCode;
    }

    public String getPin() {
        return pin;
    }

    public int getProviderId() {
        return providerId;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public String getSurname() {
        return surname;
    }

    public String getTitle() {
        return title;
    }

    public Date getTransactionCreatedDate() {
        return transactionCreatedDate;
    }

    public String getTransactionDescription() {
        return transactionDescription;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public int getTransactionRefNo() {
        return transactionRefNo;
    }

    public int getTransactionResponseCode() {
        return transactionResponseCode;
    }

    public Date getTransactionStatusDate() {
        return transactionStatusDate;
    }

    public double getTxnAmount() {
        return txnAmount;
    }

    public VodapayCashOutTransaction getVpTransaction() {
        return vpTransaction;
    }

    public void setCashoutType(int cashoutType) {
        this.cashoutType = cashoutType;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPassportCountryCode(String passportCountryCode) {
        this.passportCountryCode = passportCountryCode;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setStatus(SubmissionStatus status) {
        this.status = status;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionCreatedDate(Date transactionCreatedDate) {
        this.transactionCreatedDate = transactionCreatedDate;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionRefNo(int transactionRefNo) {
        this.transactionRefNo = transactionRefNo;
    }

    public void setTransactionResponseCode(int transactionResponseCode) {
        this.transactionResponseCode = transactionResponseCode;
    }

    public void setTransactionStatusDate(Date transactionStatusDate) {
        this.transactionStatusDate = transactionStatusDate;
    }

    public void setTxnAmount(double txnAmount) {
        this.txnAmount = txnAmount;
    }

    public void setVpTransaction(VodapayCashOutTransaction vpTransaction) {
        this.vpTransaction = vpTransaction;
    }
}
