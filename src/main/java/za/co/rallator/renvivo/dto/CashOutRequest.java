/*
 * Request payload for a cash-out, carrying an msisdn and pin, personal and identity details, an
 * amount, a transaction id and a provider id. Every field has an initializer. Until a setter
 * stores null, each String getter returns at least an empty string, and each number returns a
 * fixed starting value.
 */
package za.co.rallator.renvivo.dto;

public class CashOutRequest {
    /**
     * Preset to 11, the same as CashOutDealerDetailsRequest.
     */
    private int     channelId          = 11;
    private String  msisdn             = "";
    private String  pin                = "";
    private String  title              = "";
    private String  firstName          = "";
    private String  middleName         = "";
    private String  surname            = "";
    /**
     * A double amount, so values such as 0.1 are held only approximately.
     */
    private double  txnAmount          = 0.0;
    /**
     * idNumber, gender, passportCountryCode, idType and dateOfBirth start with the same values as
     * the same-named fields in CashOutTransaction.
     */
    private String  idNumber           = "";
    private String  gender             = "";
    private String  passportCountryCode     = "";
    /**
     * Starts at -1 rather than 0, so a request whose id type was never set can be told apart from
     * one set to type 0.
     */
    private int     idType             = -1;
    private String  dateOfBirth        = "";
    /**
     * Also starts at -1, whereas CashOutTransaction's transactionId starts at 0.
     */
    private long    transactionId      = -1;
    /**
     * Starts at 0, as does providerId in CashOutTransaction and CashOutProvider.
     */
    private int providerId = 0;

    public CashOutRequest() {
    }

    public int getChannelId() {
        return channelId;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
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

    public String getSurname() {
        return surname;
    }

    public String getTitle() {
        return title;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public double getTxnAmount() {
        return txnAmount;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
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

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setTxnAmount(double txnAmount) {
        this.txnAmount = txnAmount;

    }
}
