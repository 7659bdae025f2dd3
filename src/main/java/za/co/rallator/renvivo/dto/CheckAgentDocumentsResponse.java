/*
 * Serializable result of a check on an agent's documents. It records whether an ID and an ID face
 * were received, a derived all-received flag, a nested Response and a requestId. The constructor
 * fills every field, so none starts null.
 */
package za.co.rallator.renvivo.dto;

import java.io.Serializable;

public class CheckAgentDocumentsResponse implements Serializable {
    private boolean        idReceived;
    private boolean        idFaceReceived;
    private boolean        allReceived;

    private za.co.rallator.smartfica.dto.Response response;
    private String         requestId;

    public CheckAgentDocumentsResponse() {
        requestId     = "";
        response      = new za.co.rallator.smartfica.dto.Response();
        idReceived    = false;
        idFaceReceived = false;
        allReceived  = false;
    }

    public String getRequestId() {
        return requestId;
    }

    public za.co.rallator.smartfica.dto.Response getResponse() {
        return response;
    }

    /**
     * Derived rather than stored: returns true only when idReceived and isIdFaceReceived() are
     * both true. Otherwise it resets allReceived to false and returns it, so the field never holds
     * true and has no setter.
     */
    public boolean isAllReceived() {
        allReceived = false;
        if (idReceived && isIdFaceReceived()){
        	return true;
        }else return allReceived;
    }

    public boolean isIdFaceReceived() {
        return idFaceReceived;
    }

    public boolean isIdReceived() {
        return idReceived;
    }

    public void setIdFaceReceived(boolean idFaceReceived) {
        this.idFaceReceived = idFaceReceived;
    }

    public void setIdReceived(boolean idReceived) {
        this.idReceived = idReceived;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResponse(za.co.rallator.smartfica.dto.Response response) {
        this.response = response;
    }
}
