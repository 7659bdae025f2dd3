/*
 * Mutable record of one money-send transaction that joins the sender's registration details
 * (contact, personal and identity-document fields, option flags) with the transaction's amount,
 * fee, identifiers, response code and description, submission status, provider and dates. Values
 * pass straight through paired getters and setters with no validation, conversion or cross-field
 * checks.
 */
package za.co.rallator.renvivo.dto;

import java.util.Date;

import app.model.SubmissionStatus;

public class MoneySendTransaction {

    /**
     * The constructor leaves both dates and status null, so callers reading them must handle null
     * until they are set.
     */
    private Date transactionCreatedDate;
    private Date transactionStatusDate;
    private SubmissionStatus status;
    private int channelId;
    private String msisdn;
    private String pin;
    private String title;
    private String firstName;
    private String middleName;
    private String surname;
    /**
     * txnAmount and fee are separate doubles; this class computes no total from them.
     */
    private double txnAmount;
    private double fee;
    /**
     * transactionId is a long but transactionRefNo and transactionResponseCode are ints, so
     * transactionRefNo cannot hold a reference above 2147483647.
     */
    private long transactionId;
    private int transactionRefNo;
    private int transactionResponseCode;
    private String transactionDescription;
    private String idNumber;
    private String gender;
    private String passportCountryCode;
    private int idType;
    private String dateOfBirth;
    private boolean isCashout;
    private boolean isLotto;
    /**
     * The field is isLottoTsCsViewed but its accessors are isLottoTsCsViewed() and
     * setLottoTsCsViewed, so bean-style tools see the property "lottoTsCsViewed"; likewise
     * isCashout and isLotto appear as "cashout" and "lotto".
     */
    private boolean isLottoTsCsViewed;
    private int providerId;
    private String passportExpiryDate;

    /**
     * Identifiers and codes start at -1 except providerId, which starts at 0; amounts start at
     * 0.00, Strings at "" and flags at false. Note that channelId defaults to -1 here, whereas
     * DealerRegistrationRequest starts it at 19.
     */
    public MoneySendTransaction() {

        this.channelId = -1;
        this.msisdn = "";
        this.pin = "";
        this.title = "";
        this.firstName = "";
        this.middleName = "";
        this.surname = "";
        this.txnAmount = 0.00;
        this.fee = 0.00;
        this.transactionId = -1;
        this.transactionRefNo = -1;
        this.transactionResponseCode = -1;
        this.transactionDescription = "";
        this.idNumber = "";
        this.gender = "";
        this.passportCountryCode = "";
        this.idType = -1;
        this.dateOfBirth = "";
        this.isCashout = false;
        this.isLotto = false;
        this.isLottoTsCsViewed = false;
        this.providerId = 0;
        this.passportExpiryDate = "";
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

    public String getPassportExpiryDate() {
        return passportExpiryDate;
    }

    public String getPin() {
        return pin;
    }

    /**
     * Returns 0 until setProviderId is called.
     */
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

    public boolean isCashout() {
        return isCashout;
    }

    public boolean isLotto() {
        return isLotto;
    }

    public boolean isLottoTsCsViewed() {
        return isLottoTsCsViewed;
    }

    public void setCashout(boolean cashout) {
        isCashout = cashout;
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

    public void setLotto(boolean lotto) {
        isLotto = lotto;
    }

    public void setLottoTsCsViewed(boolean lottoTsCsViewed) {
        isLottoTsCsViewed = lottoTsCsViewed;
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

    public void setPassportExpiryDate(String passportExpiryDate) {
        this.passportExpiryDate = passportExpiryDate;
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

    /**
     * Stores the Date reference as given, so a caller that later mutates that same Date object
     * also changes what this transaction holds.
     */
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

    /**
     * Accepts any double, including negative values or NaN, since no range check is made.
     */
    public void setTxnAmount(double txnAmount) {
        this.txnAmount = txnAmount;
    }

}
