/*
 * Holds one voucher cash-out transaction as plain mutable fields with a getter and setter for
 * each, and no logic or checks. It carries the voucher's number, PIN and reference, the references
 * of the order-redeem, confirm and reversal steps, a status, the customer number, the amount in
 * two forms, error details, and a record id and cash-out date.
 */
package za.co.rallator.renvivo.dto;

public class VodapayCashOutTransaction {
	/**
	 * Every string field starts empty rather than null, so a getter returns null only after its
	 * setter was given null.
	 */
	String voucherNumber = "";
	String voucherPin = "";
	String voucherReference = "";
	String voucherOrderRedeemReference = "";
	String voucherConfirmRef = "";
	String voucherReversalRef = "";
	String voucherStatus = "";
	String customerMsisdn = "";
	/**
	 * The amount is an int while displayAmount is a separate string; no setter derives one from
	 * the other, so whoever sets them keeps them in step.
	 */
	int voucherAmount = 0;
	String errorMessage = "";
	String displayAmount = "";
	String errorType = "";
	/**
	 * Starts at -1 and keeps that value until setVodapayCashoutTransactionId is called.
	 */
	int vodapayCashoutTransactionId = -1;

	/**
	 * Also starts at -1; its setter stores whatever long it is given, unchanged.
	 */
	long voucherCashoutDate = -1;

	public String getCustomerMsisdn() {
		return customerMsisdn;
	}

	public String getDisplayAmount() {
		return displayAmount;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorType() {
		return errorType;
	}

	public int getVodapayCashoutTransactionId() {
		return vodapayCashoutTransactionId;
	}

	public int getVoucherAmount() {
		return voucherAmount;
	}

	public long getVoucherCashoutDate() {
		return voucherCashoutDate;
	}

	public String getVoucherConfirmRef() {
		return voucherConfirmRef;
	}

	public String getVoucherNumber() {
		return voucherNumber;
	}

	public String getVoucherOrderRedeemReference() {
		return voucherOrderRedeemReference;
	}

	public String getVoucherPin() {
		return voucherPin;
	}

	public String getVoucherReference() {
		return voucherReference;
	}

	public String getVoucherReversalRef() {
		return voucherReversalRef;
	}

	public String getVoucherStatus() {
		return voucherStatus;
	}

	public void setCustomerMsisdn(String customerMsisdn) {
		this.customerMsisdn = customerMsisdn;
	}

	public void setDisplayAmount(String displayAmount) {
		this.displayAmount = displayAmount;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public void setVodapayCashoutTransactionId(int vodapayCashoutTransactionId) {
		this.vodapayCashoutTransactionId = vodapayCashoutTransactionId;
	}

	public void setVoucherAmount(int voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	public void setVoucherCashoutDate(long voucherCashoutDate) {
		this.voucherCashoutDate = voucherCashoutDate;
	}

	public void setVoucherConfirmRef(String voucherConfirmRef) {
		this.voucherConfirmRef = voucherConfirmRef;
	}

	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}

	public void setVoucherOrderRedeemReference(String voucherOrderRedeemReference) {
		this.voucherOrderRedeemReference = voucherOrderRedeemReference;
	}

	public void setVoucherPin(String voucherPin) {
		this.voucherPin = voucherPin;
	}

	public void setVoucherReference(String voucherReference) {
		this.voucherReference = voucherReference;
	}

	public void setVoucherReversalRef(String voucherReversalRef) {
		this.voucherReversalRef = voucherReversalRef;
	}

	public void setVoucherStatus(String voucherStatus) {
		this.voucherStatus = voucherStatus;
	}

}
