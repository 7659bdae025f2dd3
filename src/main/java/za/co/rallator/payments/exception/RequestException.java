/*
 * A checked exception carrying a request error message and an integer code. PaymentsQuerier
 * declares it on each of its request methods.
 */
package za.co.rallator.payments.exception;

import annotations.ActivityListener;

@ActivityListener
public class RequestException extends Exception {

	private static final long serialVersionUID = -6529772330601484400L;

	private String requestError;

	private int errorCode;

	public RequestException(String inputRequestError, int inputErrorCode) {

		super(inputRequestError);

		requestError = inputRequestError;

		errorCode = inputErrorCode;

	}

	public int getErrorCode() {

		return errorCode;

	}

	@Override

	public String getMessage() {

		return requestError;

	}

}
