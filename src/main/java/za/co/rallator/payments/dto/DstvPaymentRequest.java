/*
 * Carries the fields of one payment as it is built up through setters and read back through
 * getters, and can be passed as a Serializable. Every value except the transaction id is kept as
 * an unparsed String, so nothing here checks number formats or amounts. The fields have package
 * access, so classes in this package can also read and write them directly.
 */
package za.co.rallator.payments.dto;

import java.io.Serializable;

public class DstvPaymentRequest implements Serializable{
	String paymentCellNo;
	String customerNumber;
	String customerCellNo;
	String accountNumber;
	String accountStatus;
	String paymentType;
	/**
	 * Kept separate from paymentAmount, and both are sent under their own JSON keys, so setting
	 * one does not fill the other.
	 */
	String amountPaid;
	String paymentAmount;
	/**
	 * Stays 0 until setPaymentTransactionId is called.
	 */
	int paymentTransactionId;
	
	public String getPaymentCellNo() {
		return paymentCellNo;
	}
	public String getCustomerNumber() {
		return customerNumber;
	}
	public String getCustomerCellNo() {
		return customerCellNo;
	}
	public String getAccountNumber() {
		return accountNumber;
	}
	public String getAccountStatus() {
		return accountStatus;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public String getAmountPaid() {
		return amountPaid;
	}
	public int getPaymentTransactionId() {
		return paymentTransactionId;
	}
	public void setPaymentCellNo(String paymentCellNo) {
		this.paymentCellNo = paymentCellNo;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	public void setCustomerCellNo(String customerCellNo) {
		this.customerCellNo = customerCellNo;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public void setAmountPaid(String amountPaid) {
		this.amountPaid = amountPaid;
	}
	public void setPaymentTransactionId(int paymentTransactionId) {
		this.paymentTransactionId = paymentTransactionId;
	}
	public String getPaymentAmount() {
		return paymentAmount;
	}
	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	
}
