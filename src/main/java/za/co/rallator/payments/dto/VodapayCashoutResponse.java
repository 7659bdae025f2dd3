/*
 * Holds the result of a Vodapay voucher cashout as it moves through its stages: redemption,
 * confirmation, reversal and a final status check. PaymentsQuerier passes one instance along the
 * chain. The confirm, reverse and status calls each append its order redeem reference to their
 * URLs, and confirm and reverse test their own status field to decide whether to run the status
 * check. Every String field starts as "" and every code as -1, so a stage that never ran reads as
 * empty text and code -1. The setters store values as given, with no checks.
 */
package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

@ActivityListener
public class VodapayCashoutResponse implements Serializable{
	
	/**
	 * Starts at 0. Unlike the response codes, it has no -1 marker for "not set".
	 */
	int amount = 0;
	
	/**
	 * Redemption stage fields, from the first cashout call.
	 */
	String redemptionStatus = "";
	String redemptionStatusDescription = "";
	/**
	 * PaymentsQuerier appends this to the confirm, reverse and status paths, which each end in
	 * "/". If it is still "", those URLs end at the bare path.
	 */
	String orderRedeemRef = "";
	/**
	 * -1 means no redemption response code has been stored. The other response codes below use the
	 * same marker.
	 */
	int redemptionResponseCode = -1;
	String redemptionErrorType = "";
	String redemptionErrorMessage = "";
	
	/**
	 * Confirmation stage fields. doVodapayConfirmCashout compares confirmStatus to "Successful"
	 * (any case) before running the status check.
	 */
	String confirmStatus = "";
	String confirmRef = "";
	int confirmResponseCode = -1;
	String confirmErrorType = "";
	String confirmErrorMessage = "";
	
	/**
	 * Reversal stage fields. doVodapayReverseCashout compares reversalStatus to "Successful" in
	 * the same way.
	 */
	String reversalRef = "";
	String reversalStatus = "";
	int reversalResponseCode = -1;
	String reversalErrorType = "";
	String reversalErrorMessage = "";
	
	/**
	 * Fields from the final status check, which runs after a successful confirm or reversal.
	 */
	int finalVoucherStatusCode = -1;
	String finalVoucherStatus = "";
	int finalStatusCheckResponseCode = -1;
	String finalStatusCheckErrorType = "";
	String finalStatusCheckErrorMessage = "";

	public int getAmount() {
		return amount;
	}

	public String getConfirmErrorMessage() {
		return confirmErrorMessage;
	}

	public String getConfirmErrorType() {
		return confirmErrorType;
	}

	public String getConfirmRef() {
		return confirmRef;
	}

	public int getConfirmResponseCode() {
		return confirmResponseCode;
	}

	public String getConfirmStatus() {
		return confirmStatus;
	}

	public String getFinalStatusCheckErrorMessage() {
		return finalStatusCheckErrorMessage;
	}

	public String getFinalStatusCheckErrorType() {
		return finalStatusCheckErrorType;
	}

	public int getFinalStatusCheckResponseCode() {
		return finalStatusCheckResponseCode;
	}

	public String getFinalVoucherStatus() {
		return finalVoucherStatus;
	}

	public int getFinalVoucherStatusCode() {
		return finalVoucherStatusCode;
	}

	public String getOrderRedeemRef() {
		return orderRedeemRef;
	}

	public String getRedemptionErrorMessage() {
		return redemptionErrorMessage;
	}

	public String getRedemptionErrorType() {
		return redemptionErrorType;
	}

	public int getRedemptionResponseCode() {
		return redemptionResponseCode;
	}

	public String getRedemptionStatus() {
		return redemptionStatus;
	}

	public String getRedemptionStatusDescription() {
		return redemptionStatusDescription;
	}

	public String getReversalErrorMessage() {
		return reversalErrorMessage;
	}

	public String getReversalErrorType() {
		return reversalErrorType;
	}

	public String getReversalRef() {
		return reversalRef;
	}

	public int getReversalResponseCode() {
		return reversalResponseCode;
	}

	public String getReversalStatus() {
		return reversalStatus;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setConfirmErrorMessage(String confirmErrorMessage) {
		this.confirmErrorMessage = confirmErrorMessage;
	}

	public void setConfirmErrorType(String confirmErrorType) {
		this.confirmErrorType = confirmErrorType;
	}

	public void setConfirmRef(String confirmRef) {
		this.confirmRef = confirmRef;
	}

	public void setConfirmResponseCode(int confirmResponseCode) {
		this.confirmResponseCode = confirmResponseCode;
	}

	/**
	 * Must not be set to null on a response that reaches doVodapayConfirmCashout, since it calls
	 * equalsIgnoreCase on this value.
	 */
	public void setConfirmStatus(String confirmStatus) {
		this.confirmStatus = confirmStatus;
	}

	public void setFinalStatusCheckErrorMessage(String finalStatusCheckErrorMessage) {
		this.finalStatusCheckErrorMessage = finalStatusCheckErrorMessage;
	}

	public void setFinalStatusCheckErrorType(String finalStatusCheckErrorType) {
		this.finalStatusCheckErrorType = finalStatusCheckErrorType;
	}

	public void setFinalStatusCheckResponseCode(int finalStatusCheckResponseCode) {
		this.finalStatusCheckResponseCode = finalStatusCheckResponseCode;
	}

	public void setFinalVoucherStatus(String finalVoucherStatus) {
		this.finalVoucherStatus = finalVoucherStatus;
	}

	public void setFinalVoucherStatusCode(int finalVoucherStatusCode) {
		this.finalVoucherStatusCode = finalVoucherStatusCode;
	}

	public void setOrderRedeemRef(String orderRedeemRef) {
		this.orderRedeemRef = orderRedeemRef;
	}

	public void setRedemptionErrorMessage(String redemptionErrorMessage) {
		this.redemptionErrorMessage = redemptionErrorMessage;
	}

	public void setRedemptionErrorType(String redemptionErrorType) {
		this.redemptionErrorType = redemptionErrorType;
	}

	public void setRedemptionResponseCode(int redemptionResponseCode) {
		this.redemptionResponseCode = redemptionResponseCode;
	}

	public void setRedemptionStatus(String redemptionStatus) {
		this.redemptionStatus = redemptionStatus;
	}

	public void setRedemptionStatusDescription(String redemptionStatusDescription) {
		this.redemptionStatusDescription = redemptionStatusDescription;
	}

	public void setReversalErrorMessage(String reversalErrorMessage) {
		this.reversalErrorMessage = reversalErrorMessage;
	}

	public void setReversalErrorType(String reversalErrorType) {
		this.reversalErrorType = reversalErrorType;
	}

	public void setReversalRef(String reversalRef) {
		this.reversalRef = reversalRef;
	}

	public void setReversalResponseCode(int reversalResponseCode) {
		this.reversalResponseCode = reversalResponseCode;
	}

	/**
	 * The same non-null rule applies here for doVodapayReverseCashout.
	 */
	public void setReversalStatus(String reversalStatus) {
		this.reversalStatus = reversalStatus;
	}

	
	
}
