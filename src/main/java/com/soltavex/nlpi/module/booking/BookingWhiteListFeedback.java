/*
 * Carries a Gson-parsed reply with the keys ErrorMessage, Status and result, all kept as Strings.
 * The setters let code fill in or change the reply after parsing.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 白名單回應
 * */
public class BookingWhiteListFeedback implements Serializable {
    @SerializedName("ErrorMessage")
    private String ErrorMessage;
    @SerializedName("Status")
    private String Status;
    @SerializedName("result")
    private String result;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Reads the ErrorMessage key. The getter name differs from the key, but Gson binds the field,
     * not this method.
     */
    public String getError_message() {
        return ErrorMessage;
    }

    public void setError_message(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
