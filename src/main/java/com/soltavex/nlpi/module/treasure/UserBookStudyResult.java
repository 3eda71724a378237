/*
 * Splits UserBookStudyData entries into unread and readed arrays under those exact keys. Either
 * array is null when its key is absent, and the getters return the arrays themselves.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBookStudyResult implements Serializable {
    @SerializedName("unread")
    private UserBookStudyData[] unread;
    @SerializedName("readed")
    private UserBookStudyData[] readed;

    public UserBookStudyData[] getUnread() {
        return unread;
    }

    public UserBookStudyData[] getReaded() {
        return readed;
    }
}
