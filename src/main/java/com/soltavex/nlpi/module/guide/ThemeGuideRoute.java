/*
 * Represents one point of a theme guide route, parsed by Gson with coordinates, puid, buid, floor
 * number and a point type, all kept as Strings.
 */
package com.soltavex.nlpi.module.guide;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThemeGuideRoute implements Serializable {

    @SerializedName("lat")
    private String lat;
    /**
     * The JSON key is lon while the field and getter use lng, matching the naming in
     * ThemeGuideExhibit.
     */
    @SerializedName("lon")
    private String lng;
    @SerializedName("puid")
    private String puid;
    @SerializedName("buid")
    private String buid;
    @SerializedName("floor_number")
    private String floorNumber;
    @SerializedName("pois_type")
    private String poiType;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPuid() {
        return puid;
    }

    public String getBuid() {
        return buid;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public String getPoiType() {
        return poiType;
    }

}
