/*
 * Reads a device reply. The result flag defaults to false when absent, and the error_message key
 * is mapped onto the errorMsg field.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceAutoResponse implements Serializable {

    @SerializedName("result")
    private boolean result;

    @SerializedName("error_message")
    private String errorMsg;

    /**
     * data is kept as a single string and is not parsed any further here.
     */
    @SerializedName("data")
    private String data;

    public boolean getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getData() {
        return data;
    }

}
