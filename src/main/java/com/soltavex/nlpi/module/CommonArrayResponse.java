/*
 * The server's reply envelope whose data is an array: result ("true"/"false"), error_message and
 * the data array that the caller parses into its own element type (a failed reply may carry "" there).
 */
package com.soltavex.nlpi.module;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonArrayResponse implements Serializable {
    private String result;
    @SerializedName("error_message")
    private String errorMessage;
    private JsonElement data;

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JsonElement getData() {
        return data;
    }
}
