/*
 * One push message of a beacon: its id, texts and image, whether it leads to a POI (is_poi "Y")
 * and whether it belongs to a book exhibition.
 */
package com.soltavex.nlpi.module.beacon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BeaconPushContent implements Serializable {
    @SerializedName("push_id")
    private String pushId;
    private String title;
    private String desc;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("is_poi")
    private String isPoi;
    @SerializedName("poi_id")
    private String poiId;
    @SerializedName("is_book_exh")
    private String isBookExh;
    @SerializedName("be_id")
    private String beId;
    @SerializedName("be_title")
    private String beTitle;

    public String getPushId() {
        return pushId;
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

    public String getIsBookExh() {
        return isBookExh;
    }

    public String getBeId() {
        return beId;
    }

    public String getBeTitle() {
        return beTitle;
    }
}
