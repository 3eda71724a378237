/*
 * Gson target for a logout reply: result and the error_message key are read into fields with no
 * setters, so a parsed reply stays as received.
 */
package com.soltavex.nlpi.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogoutResponse implements Serializable {
    @SerializedName("result")
    private String result;

    @SerializedName("error_message")
    private String errorMsg;

    public String getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }


}
