/*
 * Serializable request for one account payment, with an account reference and type, a client
 * reference, an amount, a cell number, an id, a transaction id and a product id. Each field has a
 * getter and setter with no checks. The payment amount is kept as text.
 */
package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

@ActivityListener
public class EasypayPaymentRequest implements Serializable {

	private String accountReference;
	private String accountType;
	private String clientReference;
	/**
	 * A String, so any formatting or parsing of the amount happens outside this class.
	 */
	private String paymentAmount;
	private String paymentCellNumber;
	private String renvivoId;
	/**
	 * Package-private, not private like its neighbours, so same-package code can assign it
	 * directly; it defaults to 0.
	 */
	int paymentTransactionId;
	/**
	 * Defaults to 0 until setProductId is called.
	 */
	private int productId;
	
	public String getAccountReference() {
		return accountReference;
	}
	
	public String getAccountType() {
		return accountType;
	}
	
	public String getClientReference() {
		return clientReference;
	}
	
	public String getPaymentAmount() {
		return paymentAmount;
	}

	public String getPaymentCellNumber() {
		return paymentCellNumber;
	}

	public int getPaymentTransactionId() {
		return paymentTransactionId;
	}

	public int getProductId() {
		return productId;
	}
	
	public String getRenvivoId() {
		return renvivoId;
	}
	
	public void setAccountReference(String accountReference) {
		this.accountReference = accountReference;
	}
	
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	
	public void setClientReference(String clientReference) {
		this.clientReference = clientReference;
	}
	
	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentCellNumber(String paymentCellNumber) {
		this.paymentCellNumber = paymentCellNumber;
	}

	public void setPaymentTransactionId(int paymentTransactionId) {
		this.paymentTransactionId = paymentTransactionId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setRenvivoId(String renvivoId) {
		this.renvivoId = renvivoId;
	}
}
