/*
 * Plain holder for one cash-out transaction, covering the customer's identity details, the
 * amounts, the status and the dates, with a getter and setter for each field and no validation.
 * Some fields have defaults other than Java's, so reading them before any set gives these values
 * instead of null or 0: idNumber, gender, passportCountryCode and dateOfBirth start as empty
 * strings, and idType and cashoutDate start at -1.
 */
package za.co.rallator.payments.dto;

import java.util.Date;

public class CashOutTransaction {
	
	private String msisdn;
	/**
	 * Starts as "" so a reader that never set it gets an empty string, not null; setting null
	 * still replaces it.
	 */
	private String idNumber = "";
	private String title;
	private String firstName;
	private String middleName;
	private String surname;
	private String gender = "";
	private String passportCountryCode = "";
	/**
	 * Starts at -1, which keeps it apart from an explicit 0 set by a caller.
	 */
	private int idType = -1;
	/**
	 * Date fields keep the reference they are given, and their getters hand back that same object,
	 * so changing a returned Date changes this transaction.
	 */
	private Date transactionCreatedDate;
	private long transactionId;
	/**
	 * Amount and fee are doubles, so they carry floating-point rounding.
	 */
	private double txnAmount;
	private int transactionRefNo;
	private double fee;
	private String transactionDescription;
	private Date transactionStatusDate;
	private String status;
	/**
	 * Held as a plain string like the other fields and returned unchanged by getPin.
	 */
	private String pin;
	private String dateOfBirth = "";
	private int channelId;
	private int transactionResponseCode;
	/**
	 * Unlike the two Date fields, this is a long and starts at -1 until setCashoutDate is called.
	 */
	private long cashoutDate = -1;
	
	public long getCashoutDate() {
		return cashoutDate;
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
	/**
	 * Returns -1 when setIdType was never called.
	 */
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
	
	public String getStatus() {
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
	
	public void setCashoutDate(long cashoutDate) {
		this.cashoutDate = cashoutDate;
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
	
	/**
	 * Accepts null, which replaces the "" default.
	 */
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
	
	public void setStatus(String status) {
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
}
