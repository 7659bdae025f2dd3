/*
 * Mutable result of a dealer registration, holding a numeric return code, a message, a submission
 * status and whether an e-wallet was registered.
 */
package za.co.rallator.renvivo.dto;

import app.model.SubmissionStatus;

public class DealerRegistrationResponse {

    private int returnCode;
    private String returnMsg;
    private SubmissionStatus status;
    private boolean ewalletRegistered;

    /**
     * returnCode starts at -1, returnMsg at "" and ewalletRegistered at false; status is not set
     * here and stays null until setStatus is called.
     */
    public DealerRegistrationResponse(){
        this.returnCode = -1;
        this.returnMsg = "";
        this.ewalletRegistered = false;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public boolean isEwalletRegistered() {
        return ewalletRegistered;
    }

    public void setEwalletRegistered(boolean ewalletRegistered) {
        this.ewalletRegistered = ewalletRegistered;

    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public void setStatus(SubmissionStatus status) {
        this.status = status;
    }

}
