/*
 * Serializable, Jackson-mapped carrier for one document that is captured and uploaded, with plain
 * getters and setters. Unknown JSON properties are ignored when it is read.
 * GeneralData.createDocumentRecord copies its agent id, id number, creating msisdn, type, upload
 * flag and lob system id into a new row.
 */
package za.co.rallator.smartfica.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import annotations.ActivityListener;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@ActivityListener
public class DocumentDetail implements Serializable {

    /**
     * Written by createDocumentRecord as a decimal string into doc_type_id.
     */
    private int documentType = 0;
    private String documentURL = "";
    private String uuid = "";
    private String tokenId = "";
    /**
     * String fields default to empty, so the toString calls in createDocumentRecord do not meet
     * null unless a setter stores null.
     */
    private String agentId = "";
    private String requestId = "";
    private boolean isUploaded = false;
    private String creatingMsisdn = "";
    private String agentIdNumber = "";
    private int channelId = 11;
    private String latitude = "";
    private String longitude = "";
    /**
     * Starts at -1, the same value getDocumentId returns when no row matches.
     */
    private long documentDbRef = -1;
    /**
     * Written to the lob_system_id column that schema version 2 adds.
     */
    private String lobSystemId = "";


    public DocumentDetail() {
        super();
    }


    public String getAgentId() {
        return agentId;
    }

    public String getAgentIdNumber() {
        return agentIdNumber;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getCreatingMsisdn() {
        return creatingMsisdn;
    }

    public long getDocumentDbRef() {
        return documentDbRef;
    }

    public int getDocumentType() {
        return documentType;
    }

    public String getDocumentURL() {
        return documentURL;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLobSystemId() {
        return lobSystemId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Jackson takes the JSON property name "uploaded" from this getter and from setUploaded.
     */
    public boolean isUploaded() {
        return isUploaded;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAgentIdNumber(String agentIdNumber) {
        this.agentIdNumber = agentIdNumber;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCreatingMsisdn(String creatingMsisdn) {
        this.creatingMsisdn = creatingMsisdn;
    }

    public void setDocumentDbRef(long documentDbRef) {
        this.documentDbRef = documentDbRef;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    public void setDocumentURL(String documentURL) {
        this.documentURL = documentURL;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLobSystemId(String lobSystemId) {
        this.lobSystemId = lobSystemId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
