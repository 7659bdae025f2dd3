/*
 * Serializable, Jackson-mapped reply to an agent document upload that pairs a request id with a
 * Response object. Unknown JSON properties are ignored when it is read.
 */
package za.co.rallator.smartfica.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import annotations.ActivityListener;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@ActivityListener
public class UploadAgentDocumentResponse implements Serializable {

    /**
     * Starts as a new Response, so getResponse returns non-null unless setResponse stores null.
     */
    private Response response = new Response();
    private String requestId = "";

    public UploadAgentDocumentResponse() {
        super();
    }


    public String getRequestId() {
        return requestId;
    }

    public Response getResponse() {
        return response;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

}
