/*
 * Wraps a Gson-parsed reply: the result key becomes a RemoveTagData and the status key becomes a
 * boolean, which reads false when the key is missing.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;
import com.soltavex.nlpi.module.user_info.favorite.RemoveTagData;

import java.io.Serializable;

public class FindBookFeedback implements Serializable {
    @SerializedName("result")
    private RemoveTagData result;
    @SerializedName("status")
    private boolean status;

    public RemoveTagData getResult() {
        return result;
    }

    public boolean getStatus() {
        return status;
    }

}
