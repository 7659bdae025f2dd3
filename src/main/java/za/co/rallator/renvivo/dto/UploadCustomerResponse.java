/*
 * Holds a response code, description, transaction reference and transaction type as read from
 * JSON.
 */
package za.co.rallator.renvivo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * With ignoreUnknown set, Jackson drops unrecognised JSON properties rather than throwing during
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadCustomerResponse implements Serializable {

    /**
     * Code, description and reference start as empty strings and stay that way if the JSON omits
     * them, while transactionType stays null.
     */
    private String responseCode = "";
    private String responseDesc = "";

    private String transactionReference = "";
    private String transactionType;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
