/*
 * Mutable holder for a dealer registration: the constructor fills every field with a neutral
 * default, and callers then set the subscriber's contact, personal and identity-document fields
 * and the option flags through paired getters and setters, none of which validate or change the
 * value.
 */
package za.co.rallator.renvivo.dto;

public class DealerRegistrationRequest {

    private int channelId;
    private String msisdn;
    private String pin;
    private String title;
    private String firstName;
    private String middleName;
    private String surname;
    private String idNumber;
    private String gender;
    private String passportCountryCode;
    /**
     * idType is an int code while idNumber is text; they are stored separately and nothing here
     * checks that they agree.
     */
    private int idType;
    /**
     * dateOfBirth and passportExpiryDate are held as plain text; this class does no parsing or
     * format check, so any string, null included, is kept as given.
     */
    private String dateOfBirth;
    private long transactionId;
    private boolean lottoTsCsViewed;
    /**
     * The accessors are isLotto()/setLotto and isCashout()/setCashout, so bean-style tools see
     * properties named "lotto" and "cashout", not "isLotto" or "isCashout".
     */
    private boolean isLotto;
    private boolean isCashout;
    private String passportExpiryDate;

    /**
     * Every String starts as "" rather than null, idType and transactionId start at -1, the three
     * flags start false and channelId starts at 19. A field the caller never sets keeps these
     * values, so a fresh instance read through its getters never yields null.
     */
    public DealerRegistrationRequest(){
        this.channelId = 19;
        this.msisdn = "";
        this.pin = "";
        this.title = "";
        this.firstName = "";
        this.middleName = "";
        this.surname = "";
        this.idNumber = "";
        this.gender = "";
        this.passportCountryCode = "";
        this.idType = -1;
        this.dateOfBirth = "";
        this.transactionId = -1;
        this.lottoTsCsViewed = false;
        this.isLotto = false;
        this.isCashout = false;
        this.passportExpiryDate = "";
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

    public String getPassportExpiryDate() {
        return passportExpiryDate;
    }

    public String getPin() {
        return pin;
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

    public boolean isCashout() {
        return isCashout;
    }

    public boolean isLotto() {
        return isLotto;
    }

    public boolean isLottoTsCsViewed() {
        return lottoTsCsViewed;
    }

    /**
     * Setters accept null; passing null replaces the "" default, and the matching getter then
     * returns null.
     */
    public void setCashout(boolean cashout) {
        isCashout = cashout;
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

    public void setLotto(boolean lotto) {
        isLotto = lotto;
    }

    public void setLottoTsCsViewed(boolean lottoTsCsViewed) {
        this.lottoTsCsViewed = lottoTsCsViewed;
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

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

}
