/*
 * The bookshelf of a recommended book: its number, description, image and map position.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills the fields; shelf_number and image map to shelfNumber and imageUrl.
 */
public class BookRecommendShelfInfo implements Serializable {
    @SerializedName("shelf_number")
    private String shelfNumber;
    private String desc;
    @SerializedName("image")
    private String imageUrl;
    /**
     * Latitude and longitude stay as text exactly as sent, so any numeric use has to parse them.
     */
    private String lat;
    private String lng;

    public String getShelfNumber() {
        return shelfNumber;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The only setter, which lets the description be replaced after parsing.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
