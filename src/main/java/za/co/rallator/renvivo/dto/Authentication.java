/*
 * Holds a udid and a tokenId as public fields that are also reachable through plain getters and
 * setters; both start null.
 */
package za.co.rallator.renvivo.dto;

public class Authentication{
    public String udid;
    public String tokenId;

    public Authentication() {

    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUdid() {
        return udid;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
