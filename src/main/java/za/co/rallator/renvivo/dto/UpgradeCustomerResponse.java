/*
 * Holds a response code, description, transaction reference and transaction type as read from
 * JSON.
 */
package za.co.rallator.renvivo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * ignoreUnknown makes Jackson skip JSON properties that have no matching field or setter instead
 * of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeCustomerResponse implements Serializable {

    /**
     * Three fields default to empty strings, so they stay non-null when absent from the JSON, but
     * transactionType defaults to null.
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
