package za.co.rallator.payments.dto;

import annotations.ActivityListener;

import java.io.Serializable;

/**
 * Reply of the dealer authentication calls. accessToken stays null until a token is read, and
 * the screens go on only when it is not null.
 */
@ActivityListener
public class AuthResponse implements Serializable {

	int responseCode = -1;
	String responseDescription = "";
	String accessToken;
	String tokenType;
	long expiresAt;

	public AuthResponse() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseDescription(String responseDescription) {
		this.responseDescription = responseDescription;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}
