package za.co.rallator.smartfica.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import annotations.ActivityListener;

import java.io.Serializable;

/**
 * The "response" part of an upload reply: a code ("0" on success) and a message ("SUCCESS").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ActivityListener
public class Response implements Serializable {

    /**
     * Both start empty rather than null: an empty code fails Integer.valueOf, and an empty message
     * contains no "SUCCESS", so an unanswered upload reads as a failure.
     */
    private String code = "";
    private String message = "";

    public Response() {
        super();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
