package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

/**
 * Reply of the DSTV payment call. Like EasypayPaymentResponse, responseCode starts at -1 and the
 * messages start as "", so a request that never answered is not taken for a success.
 */
@ActivityListener
public class DstvPaymentResponse implements Serializable {

	int errorCode;
	String errorMessage = "";
	int responseCode = -1;
	String responseMessage = "";
	long responseDate;
	String renvivoReference;
	String status;
	String message = "";

	public DstvPaymentResponse() {
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Message shown when the reply carried an empty responseMessage.
	 */
	public String getMessage() {
		return message;
	}

	public String getRenvivoReference() {
		return renvivoReference;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getStatus() {
		return status;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setRenvivoReference(String renvivoReference) {
		this.renvivoReference = renvivoReference;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseDate(long responseDate) {
		this.responseDate = responseDate;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
