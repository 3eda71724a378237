/*
 * Holds the sessionKey and Msg strings that Gson reads from a JSON object.
 */
package com.soltavex.nlpi.module.user_info.favorite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RemoveTagData implements Serializable {

    @SerializedName("sessionKey")
    private String sessionKey;

    /**
     * The capitalized field matches the JSON key Msg. Gson matches keys case-sensitively, so a
     * lowercase msg key would leave this field null.
     */
    @SerializedName("Msg")
    private String Msg;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getMsg() {
        return Msg;
    }
}
