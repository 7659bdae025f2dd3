/*
 * Carries one Vodapay voucher's details from the enquiry into the cashout request, along with the
 * enquiry's error fields. doVodapayCashout reads only the reference, PIN and customer MSISDN to
 * build its request body. The outcome of the cashout can be attached as cashoutResponse. String
 * fields default to "", and numeric identifiers and codes default to -1, except voucherAmount,
 * which defaults to 0.
 */
package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

@ActivityListener
public class VodapayVoucherInfo implements Serializable{
	
	String voucherNumber = "";
	/**
	 * Sent as "pin" in the cashout body. doVodapayCashout keeps it out of its log line.
	 */
	String voucherPin = "";
	/**
	 * Sent as "voucherReference" in the cashout body and written to the cashout log line.
	 */
	String voucherReference = "";
	String voucherOrderRedeemReference = "";
	String voucherConfirmRef = "";
	String voucherReversalRef = "";
	String voucherStatus = "";
	/**
	 * Sent as "clientMsisdn" in the cashout body.
	 */
	String customerMsisdn = "";
	int voucherAmount = 0;
	
	/**
	 * -1 until a response code is stored.
	 */
	int responseCode = -1;
	String errorMessage = "";
	String displayAmount = "";
	String errorType = "";
	
	/**
	 * Has no default, so it stays null until setCashoutResponse is called. Callers must check for
	 * null before using it.
	 */
	VodapayCashoutResponse cashoutResponse;
	
	int renvivoCashoutTransactionId = -1;
	/**
	 * A long, with -1 meaning no cashout date has been stored.
	 */
	long voucherCashoutDate = -1;
	
	public VodapayCashoutResponse getCashoutResponse() {
		return cashoutResponse;
	}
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
	public int getResponseCode() {
		return responseCode;
	}
	public int getRenvivoCashoutTransactionId() {
		return renvivoCashoutTransactionId;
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
	public void setCashoutResponse(VodapayCashoutResponse cashoutResponse) {
		this.cashoutResponse = cashoutResponse;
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
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public void setRenvivoCashoutTransactionId(int renvivoCashoutTransactionId) {
		this.renvivoCashoutTransactionId = renvivoCashoutTransactionId;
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
