/*
 * Serializable request for a recharge, with amount, references, device id, product, SMS options
 * and transaction id, each with a getter and setter. The amount is kept as text. The two flags
 * default to false, and the number fields default to 0.
 */
package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

@ActivityListener
public class RechargeRequest implements Serializable {
	
	/**
	 * A String, so any numeric check on the amount happens outside this class.
	 */
	private String amount;
	private String clientReference;
	private String deviceId;
	/**
	 * False unless setPinless(true) is called.
	 */
	private boolean pinless;
	private int productId;
	/**
	 * False by default; smsRecipientMsisdn is stored regardless of this flag.
	 */
	private boolean sendSms;
	private String renvivoId;
	private String smsRecipientMsisdn;
	/**
	 * An int and 0 until setTransactionId is called.
	 */
	private int transactionId;
	
	public String getAmount() {
		return amount;
	}
	
	public String getClientReference() {
		return clientReference;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public int getProductId() {
		return productId;
	}
	
	public String getRenvivoId() {
		return renvivoId;
	}
	
	public String getSmsRecipientMsisdn() {
		return smsRecipientMsisdn;
	}
	
	public int getTransactionId() {
		return transactionId;
	}
	
	public boolean isPinless() {
		return pinless;
	}
	
	public boolean isSendSms() {
		return sendSms;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setClientReference(String clientReference) {
		this.clientReference = clientReference;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPinless(boolean pinless) {
		this.pinless = pinless;
	}
	
	public void setProductId(int productId) {
		this.productId = productId;
	}
	
	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}
	
	public void setRenvivoId(String renvivoId) {
		this.renvivoId = renvivoId;
	}
	
	public void setSmsRecipientMsisdn(String smsRecipientMsisdn) {
		this.smsRecipientMsisdn = smsRecipientMsisdn;
	}
	
	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}
}
