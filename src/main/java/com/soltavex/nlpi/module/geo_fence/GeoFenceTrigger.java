/*
 * One notification of a geofence: its texts and image, whether it leads to a POI (is_poi "Y"),
 * and the local push state (info key, push time, unread) set by GeoFenceInfo.initPushDate.
 */
package com.soltavex.nlpi.module.geo_fence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoFenceTrigger implements Serializable {
    private int id;
    private String title;
    private String desc;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("is_poi")
    private String isPoi;
    @SerializedName("poi_id")
    private String poiId;
    String infoKey;
    Long lastPushTimeInMillis;
    boolean unread;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsPoi() {
        return isPoi;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getInfoKey() {
        return infoKey;
    }

    public Long getLastPushTimeInMillis() {
        return lastPushTimeInMillis;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
