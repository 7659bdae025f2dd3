/*
 * Pairs a registration flag, which starts false, with a token.
 */
package za.co.rallator.renvivo.dto;

public class RegistrationStatus {

    private boolean isRegistered;
    /**
     * Starts as an empty string rather than null, so getToken returns non-null unless setToken is
     * given null.
     */
    private String token = "";

    public String getToken() {
        return token;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
