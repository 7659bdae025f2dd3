/*
 * Carries a channelId, msisdn and pin through getters and setters.
 */
package za.co.rallator.renvivo.dto;

public class CashOutDealerDetailsRequest {
    /**
     * Preset to 11, the same channel CashOutRequest uses, so a caller that sets only msisdn and
     * pin still sends channel 11.
     */
    private int channelId = 11;
    private String msisdn;
    private String pin;

    public CashOutDealerDetailsRequest() {
    }

    public int getChannelId() {
        return channelId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPin() {
        return pin;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
