/*
 * Holds the success flag and message that Gson reads from a JSON object; each stays null when its
 * key is absent.
 */
package com.soltavex.nlpi.module.user_info.favorite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddTagData implements Serializable {

    /**
     * success is a string rather than a boolean, so callers compare text.
     */
    @SerializedName("success")
    private String success;

    @SerializedName("message")
    private String message;


    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
