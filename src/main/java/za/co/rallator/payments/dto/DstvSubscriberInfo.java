/*
 * Carries one subscriber account lookup result, with customer details, the amount due, the limit,
 * the error code and message, and a list of policy numbers. The fields are package-private, so
 * code in this package can assign them without the setters. Unset fields take Java defaults: null
 * strings and list, 0 errorCode and 0.0 amounts. The list is stored and returned by reference, not
 * copied.
 */
package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.util.List;

@ActivityListener
public class DstvSubscriberInfo {

	/**
	 * Package-private, like the other fields here, so same-package code may write them directly.
	 */
	String accountNumber;
	String customerAccountStatus;
	String customerCellNo;
	String customerInitials;
	String customerNumber;
	String customerSurname;
	String dueDate;
	/**
	 * Defaults to 0 when never set.
	 */
	int errorCode;
	String errorMessage;
	double maxLimitAmount;
	double paymentAmount;
	/**
	 * Null until setPolicyNumber is called.
	 */
	List<Integer> policyNumber;
	
	public String getAccountNumber() {
		return accountNumber;
	}

	public String getCustomerAccountStatus() {
		return customerAccountStatus;
	}

	public String getCustomerCellNo() {
		return customerCellNo;
	}

	public String getCustomerInitials() {
		return customerInitials;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public String getCustomerSurname() {
		return customerSurname;
	}

	public String getDueDate() {
		return dueDate;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public double getMaxLimitAmount() {
		return maxLimitAmount;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this object.
	 */
	public List<Integer> getPolicyNumber() {
		return policyNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setCustomerAccountStatus(String customerAccountStatus) {
		this.customerAccountStatus = customerAccountStatus;
	}

	public void setCustomerCellNo(String customerCellNo) {
		this.customerCellNo = customerCellNo;
	}

	public void setCustomerInitials(String customerInitials) {
		this.customerInitials = customerInitials;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerSurname(String customerSurname) {
		this.customerSurname = customerSurname;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setMaxLimitAmount(double maxLimitAmount) {
		this.maxLimitAmount = maxLimitAmount;
	}

	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	
	/**
	 * Keeps the caller's list without copying it.
	 */
	public void setPolicyNumber(List<Integer> policyNumber) {
		this.policyNumber = policyNumber;
	}
}
