/*
 * Carries a channelId, msisdn, pin and the requestId being cancelled through getters and setters.
 */
package za.co.rallator.renvivo.dto;

public class CashOutCancellationRequest {
    /**
     * Unlike CashOutRequest and CashOutDealerDetailsRequest, channelId has no preset here, so it
     * and requestId stay 0 unless a caller sets them.
     */
    private int    channelId;
    private String msisdn;
    private String pin;
    private int    requestId;

    public CashOutCancellationRequest() {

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

    public int getRequestId() {
        return requestId;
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

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
