/*
 * Describes one exhibit in a theme guide's navigation data, parsed by Gson from keys such as
 * floor_number and poi_lat. Coordinates arrive as Strings and must be parsed before any
 * arithmetic.
 */
package com.soltavex.nlpi.module.guide;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThemeGuideExhibit implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("floor_number")
    private String floorNumber;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("puid")
    private String puid;
    /**
     * Maps the keys poi_lat and poi_lng, unlike ThemeGuideRoute, which reads lat and lon.
     */
    @SerializedName("poi_lat")
    private String lat;
    @SerializedName("poi_lng")
    private String lng;
    /**
     *  Default value = -1
     * */
    private int guideOrder = -1;

    public int getId() {
        return id;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getPuid() {
        return puid;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public int getGuideOrder() {
        return guideOrder;
    }

    /**
     * This is the only setter here. guideOrder has no SerializedName, and its initializer gives -1
     * whenever the no-argument constructor runs. The value stays -1 until this method or
     * deserialization sets another.
     */
    public void setGuideOrder(int guideOrder) {
        this.guideOrder = guideOrder;
    }

}
