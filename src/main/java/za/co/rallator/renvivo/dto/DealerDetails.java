/*
 * Profile of a dealer: name and identity details, balance and cash-out totals, a return code and
 * message, service flags, status and document dates, and a lazily created
 * CheckAgentDocumentsResponse. Apart from getDocResponse, every method is a plain getter or
 * setter. Most fields start at Java defaults, so Strings are null and flags false until set.
 */
package za.co.rallator.renvivo.dto;

public class DealerDetails{
    private String      title;
    private String      firstName;
    private String      surname;
    private double      dealerBalance;
    /**
     * returnCode and returnMsg mirror the same pair in CashOutResponse.
     */
    private int         returnCode;
    private String      returnMsg;
    /**
     * idNumber starts as an empty string, unlike the other Strings here, which start null.
     */
    private String      idNumber = "";
    private String      gender;
    /**
     * Starts at -1, the same starting value as idType in CashOutRequest and CashOutTransaction.
     */
    private int         idTypeId = -1;
    private String      dateOfBirth;
    /**
     * The monthly and daily cash-out totals are stored as given; nothing here checks that the
     * daily total stays within the monthly one.
     */
    private double      cashOutMonthlyTotal;
    private double      cashOutDailyTotal;
    /**
     * These flags default to false, and the setters drop the is prefix, so isCashout pairs with
     * setCashout.
     */
    private boolean     isCashout;
    private boolean     isEcocash;
    private boolean     isEWalletRegistered;
    private boolean     isLotto;
    private boolean     isVodapay;
    private boolean     isLottoTCsViewed;
    /**
     * A plain String, whereas CashOutResponse and CashOutTransaction carry status as
     * SubmissionStatus.
     */
    private String      cashoutStatus;
    private String      middleName;
    private String      idNationalityCode;
    /**
     * Both dates are kept as Strings; this class neither parses nor checks their format.
     */
    private String      documentValidatedDate;
    private String      passportExpiryDate;

    /**
     * Null until first read, when getDocResponse creates it.
     */
    private CheckAgentDocumentsResponse docResponse;

    public DealerDetails() {

    }

    /**
     * Returns the same field as getCashOutMonthlyTotal, so both names give identical results.
     */
    public double geCashOutMonthlyTotal() {
        return cashOutMonthlyTotal;
    }

    public double getCashOutDailyTotal() {
        return cashOutDailyTotal;
    }

    public double getCashOutMonthlyTotal() {
        return cashOutMonthlyTotal;
    }

    public String getCashoutStatus() {
        return cashoutStatus;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public double getDealerBalance() {
        return dealerBalance;
    }

    public CheckAgentDocumentsResponse getDocResponse() {
        // Creating the default on first access means callers never get null, even after
        // setDocResponse(null), whose next read installs a fresh CheckAgentDocumentsResponse.
        if (docResponse == null) {
            docResponse = new CheckAgentDocumentsResponse();
        }
        return docResponse;
    }

    public String getDocumentValidatedDate() {
        return documentValidatedDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getIdNationalityCode() {
        return idNationalityCode;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public int getIdTypeId() {
        return idTypeId;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getPassportExpiryDate() {
        return passportExpiryDate;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getSurname() {
        return surname;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCashout() {
        return isCashout;
    }

    public boolean isEWalletRegistered() {
        return isEWalletRegistered;
    }

    public boolean isEcocash() {
        return isEcocash;
    }

    public boolean isLotto() {
        return isLotto;
    }

    public boolean isLottoTCsViewed() {
        return isLottoTCsViewed;
    }

    public void setCashOutDailyTotal(double cashOutDailyTotal) {
        this.cashOutDailyTotal = cashOutDailyTotal;
    }

    public void setCashOutMonthlyTotal(double cashOutMonthlyTotal) {
        this.cashOutMonthlyTotal = cashOutMonthlyTotal;
    }

    public void setCashout(boolean isCashout) {
        this.isCashout = isCashout;
    }

    public void setCashoutStatus(String cashoutStatus) {
        this.cashoutStatus = cashoutStatus;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDealerBalance(double dealerBalance) {
        this.dealerBalance = dealerBalance;
    }

    public void setDocResponse(CheckAgentDocumentsResponse docResponse) {
        this.docResponse = docResponse;
    }

    public void setDocumentValidatedDate(String documentValidatedDate) {
        this.documentValidatedDate = documentValidatedDate;
    }

    public void setEWalletRegistered(boolean isEWalletRegistered) {
        this.isEWalletRegistered = isEWalletRegistered;
    }

    public void setEcocash(boolean isEcocash) {
        this.isEcocash = isEcocash;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdNationalityCode(String idNationalityCode) {
        this.idNationalityCode = idNationalityCode;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setIdTypeId(int idTypeId) {
        this.idTypeId = idTypeId;
    }

    public void setLotto(boolean isLotto) {
        this.isLotto = isLotto;
    }

    public void setLottoTCsViewed(boolean isLottoTCsViewed) {
        this.isLottoTCsViewed = isLottoTCsViewed;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setPassportExpiryDate(String passportExpiryDate) {
        this.passportExpiryDate = passportExpiryDate;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
