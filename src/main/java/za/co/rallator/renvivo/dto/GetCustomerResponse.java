/*
 * Mutable, serializable holder for a customer lookup result that Jackson can fill from JSON: name
 * and MSISDN, masked and unmasked identity numbers, account tier, status and activation type, two
 * validation statuses, and the response code, description and message references. Jackson builds
 * it with the no-arg constructor and then calls the matching setters, so a property absent from
 * the input keeps its constructor default.
 */
package za.co.rallator.renvivo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * With ignoreUnknown set, JSON properties that have no matching setter are skipped instead of
 * failing deserialization, so extra fields from the sender do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCustomerResponse implements Serializable {

    /**
     * consumerIdentifier, tokenId and udid are the only fields the constructor leaves alone, so
     * they stay null until set; the other sixteen Strings start as "".
     */
    private String consumerIdentifier;
    private String customerAccountStatus;
    private String customerAccountTier;
    private String customerActivationType;
    private String customerHanisValidationStatus;
    private String customerIDValidationStatus;
    private String customerMSISDN;
    /**
     * The masked number and unmaskedIdNumber are stored separately, and nothing here derives one
     * from the other.
     */
    private String customerMaskedIdentityNumber;
    private String customerMiddleName;
    private String customerName;
    private String customerSurname;
    private String messageID;
    /**
     * responseCode is a String, so compare it with equals rather than ==; it stays "" when the
     * input omits it.
     */
    private String responseCode;
    private String responseDesc;
    private String tokenId;
    private String transactionReference;
    private String transactionType;
    private String udid;
    private String unmaskedIdNumber;

    /**
     * Because of these "" defaults, getters return an empty string rather than null for a field
     * missing from the JSON, but a JSON null still arrives through the setter and replaces the
     * default with null.
     */
    public GetCustomerResponse() {
        this.transactionType = "";
        this.customerMSISDN = "";
        this.customerName = "";
        this.customerMiddleName = "";
        this.customerSurname = "";
        this.customerMaskedIdentityNumber = "";
        this.customerAccountTier = "";
        this.customerActivationType = "";
        this.customerAccountStatus = "";
        this.customerIDValidationStatus = "";
        this.customerHanisValidationStatus = "";
        this.transactionReference = "";
        this.responseCode = "";
        this.responseDesc = "";
        this.unmaskedIdNumber = "";
        this.messageID = "";
    }

    /**
     * Returns null unless a value was set, because the constructor does not initialise this field.
     */
    public String getConsumerIdentifier() {
        return consumerIdentifier;
    }

    public String getCustomerAccountStatus() {
        return customerAccountStatus;
    }

    public String getCustomerAccountTier() {
        return customerAccountTier;
    }

    public String getCustomerActivationType() {
        return customerActivationType;
    }

    public String getCustomerHanisValidationStatus() {
        return customerHanisValidationStatus;
    }

    public String getCustomerIDValidationStatus() {
        return customerIDValidationStatus;
    }

    public String getCustomerMSISDN() {
        return customerMSISDN;
    }

    public String getCustomerMaskedIdentityNumber() {
        return customerMaskedIdentityNumber;
    }

    public String getCustomerMiddleName() {
        return customerMiddleName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerSurname() {
        return customerSurname;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getUdid() {
        return udid;
    }

    public String getUnmaskedIdNumber() {
        return unmaskedIdNumber;
    }

    /**
     * Setters store the value as given, with no trimming or checks. Jackson uses them too, so a
     * property's JSON name follows the setter name; for example, setCustomerMSISDN maps to
     * "customerMSISDN".
     */
    public void setConsumerIdentifier(String consumerIdentifier) {
        this.consumerIdentifier = consumerIdentifier;
    }

    public void setCustomerAccountStatus(String customerAccountStatus) {
        this.customerAccountStatus = customerAccountStatus;
    }

    public void setCustomerAccountTier(String customerAccountTier) {
        this.customerAccountTier = customerAccountTier;
    }

    public void setCustomerActivationType(String customerActivationType) {
        this.customerActivationType = customerActivationType;
    }

    public void setCustomerHanisValidationStatus(String customerHanisValidationStatus) {
        this.customerHanisValidationStatus = customerHanisValidationStatus;
    }

    public void setCustomerIDValidationStatus(String customerIDValidationStatus) {
        this.customerIDValidationStatus = customerIDValidationStatus;
    }

    public void setCustomerMSISDN(String customerMSISDN) {
        this.customerMSISDN = customerMSISDN;
    }

    public void setCustomerMaskedIdentityNumber(String customerMaskedIdentityNumber) {
        this.customerMaskedIdentityNumber = customerMaskedIdentityNumber;
    }

    public void setCustomerMiddleName(String customerMiddleName) {
        this.customerMiddleName = customerMiddleName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerSurname(String customerSurname) {
        this.customerSurname = customerSurname;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUnmaskedIdNumber(String unmaskedIdNumber) {
        this.unmaskedIdNumber = unmaskedIdNumber;
    }


}
