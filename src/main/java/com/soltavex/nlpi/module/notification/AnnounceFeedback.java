/*
 * Gson model pairing an AnnounceData channel with an fid string, read from the "channel" and "fid"
 * keys; the setters let callers fill one in before it is serialized.
 */
package com.soltavex.nlpi.module.notification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnnounceFeedback implements Serializable {
    @SerializedName("channel")
    private AnnounceData channel;
    @SerializedName("fid")
    private String fid;

    public AnnounceData getChannel() {
        return channel;
    }

    public void setChannel( AnnounceData channel ) {
        this.channel = channel;
    }

    public String getFid() {
        return fid;
    }

    public void setFid( String fid ) {
        this.fid = fid;
    }
}
