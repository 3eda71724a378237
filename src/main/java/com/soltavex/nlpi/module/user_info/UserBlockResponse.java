/*
 * Gson target for a reply carrying result, error_message and a data string; the fields have only
 * getters, so values come from parsing alone and stay as received.
 */
package com.soltavex.nlpi.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBlockResponse implements Serializable {

    @SerializedName("result")
    private String result;

    @SerializedName("error_message")
    private String errorMsg;

    @SerializedName("data")
    private String data;

    public String getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getData() {
        return data;
    }
}
