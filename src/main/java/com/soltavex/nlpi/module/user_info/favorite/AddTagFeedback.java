/*
 * Wraps the object found under the result key of a JSON reply; getResult returns null when that
 * key is missing.
 */
package com.soltavex.nlpi.module.user_info.favorite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddTagFeedback implements Serializable {

    @SerializedName("result")
    private AddTagData result;

    public AddTagData getResult() {
        return result;
    }
}
