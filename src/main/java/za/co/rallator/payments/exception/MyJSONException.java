/*
 * A JSONException that also carries an integer error code. Its message is the text given to the
 * constructor.
 */
package za.co.rallator.payments.exception;

import annotations.ActivityListener;

import org.json.JSONException;

@ActivityListener
public class MyJSONException extends JSONException{

	private static final long serialVersionUID = -6529772330601484400L;

	private String requestError;

	private int errorCode;



	public MyJSONException(String requestError, int errorCode) {

		super(requestError);

		this.requestError=requestError;

		this.errorCode=errorCode;

	}



	public int getErrorCode() {

		return errorCode;

	}



	/**
	 * Returns the stored requestError, which is also passed to super.
	 */
	@Override

	public String getMessage() {

		return requestError;

	}

}
