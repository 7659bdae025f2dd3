/*
 * Serializable response for one account payment, holding status and error details, dealer figures,
 * transaction numbers and a response date. Fields are package-private and have no validation.
 * errorMessage and responseMessage start as empty strings, responseCode starts at -1, and
 * errorCode starts at 0.
 */
package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

@ActivityListener
public class EasypayPaymentResponse implements Serializable {

	/**
	 * Starts as "" so readers get an empty string rather than null when no error text was set.
	 */
	String errorMessage = "";
	String status;
	/**
	 * A double, while retailPrice, dealerDiscount and dealerCost below are kept as text.
	 */
	double dealerBalance;
	String retailPrice;
	String dealerDiscount;
	String dealerCost;
	String description;
	String easyPayTransactionId;
	String easyPayNumber;
	/**
	 * Defaults to 0.0 when never set.
	 */
	double responseCorrectAmount;
	/**
	 * A long, not a Date, and 0 until setResponseDate is called.
	 */
	long responseDate;
	/**
	 * Defaults to 0, while responseCode below starts at -1, so the two unset values differ.
	 */
	int errorCode;
	/**
	 * -1 until setResponseCode runs, which keeps an unset code apart from a code of 0.
	 */
	int responseCode = -1;
	/**
	 * Starts as "", like errorMessage.
	 */
	String responseMessage = "";
	String renvivoReferenceNo;
	
	public double getDealerBalance() {
		return dealerBalance;
	}
	
	public String getDealerCost() {
		return dealerCost;
	}

	public String getDealerDiscount() {
		return dealerDiscount;
	}

	public String getDescription() {
		return description;
	}

	public String getEasyPayNumber() {
		return easyPayNumber;
	}

	public String getEasyPayTransactionId() {
		return easyPayTransactionId;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getResponseCode() {
		return responseCode;
	}

	public double getResponseCorrectAmount() {
		return responseCorrectAmount;
	}

	public long getResponseDate() {
		return responseDate;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getRetailPrice() {
		return retailPrice;
	}

	public String getRenvivoReferenceNo() {
		return renvivoReferenceNo;
	}
	
	public String getStatus() {
		return status;
	}

	public void setDealerBalance(double dealerBalance) {
		this.dealerBalance = dealerBalance;
	}

	public void setDealerCost(String dealerCost) {
		this.dealerCost = dealerCost;
	}
	
	public void setDealerDiscount(String dealerDiscount) {
		this.dealerDiscount = dealerDiscount;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setEasyPayNumber(String easyPayNumber) {
		this.easyPayNumber = easyPayNumber;
	}
	
	public void setEasyPayTransactionId(String easyPayTransactionId) {
		this.easyPayTransactionId = easyPayTransactionId;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public void setResponseCorrectAmount(double responseCorrectAmount) {
		this.responseCorrectAmount = responseCorrectAmount;
	}
	
	public void setResponseDate(long responseDate) {
		this.responseDate = responseDate;
	}
	
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public void setRetailPrice(String retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setRenvivoReferenceNo(String renvivoReferenceNo) {
		this.renvivoReferenceNo = renvivoReferenceNo;
	}

	public void setStatus(String status) {
		this.status = status;
	}	
}
