/*
 * Serializable recharge response with error and status codes, messages, a ticket number, a voucher
 * pin and two dates. All fields are private with plain accessors. Unset strings are null and unset
 * numbers are 0.
 */
package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

@ActivityListener
public class RechargeResponse implements Serializable {

	private int errorCode;
	/**
	 * Null when never set, unlike EasypayPaymentResponse, whose errorMessage starts as "".
	 */
	private String errorMessage;
	/**
	 * An int, as is statusDate, unlike the long dates used elsewhere in this package.
	 */
	private int expiryDate;
	private int orderReferenceId;
	private String status;
	/**
	 * Defaults to 0, so an unset code cannot be told apart from a code of 0.
	 */
	private int statusCode;
	private int statusDate;
	private String statusMessage;
	private String ticketNumber;
	/**
	 * Held and returned as a plain string.
	 */
	private String voucherPin;
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getExpiryDate() {
		return expiryDate;
	}

	public int getOrderReferenceId() {
		return orderReferenceId;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public int getStatusDate() {
		return statusDate;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public String getTicketNumber() {
		return ticketNumber;
	}
	
	public String getVoucherPin() {
		return voucherPin;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public void setExpiryDate(int expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public void setOrderReferenceId(int orderReferenceId) {
		this.orderReferenceId = orderReferenceId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setStatusDate(int statusDate) {
		this.statusDate = statusDate;
	}
	
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}
	
	public void setVoucherPin(String voucherPin) {
		this.voucherPin = voucherPin;
	}	
}
