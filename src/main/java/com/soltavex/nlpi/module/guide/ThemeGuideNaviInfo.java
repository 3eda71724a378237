/*
 * Holds the navigation data for one theme guide: an int ab_id, a locid String, an array of
 * exhibits and an array of route points, each parsed by Gson from the key shown.
 */
package com.soltavex.nlpi.module.guide;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 主題導覽 - ThemeGuideNaviInfo
 * */
public class ThemeGuideNaviInfo implements Serializable {

    @SerializedName("ab_id")
    private int abId;
    @SerializedName("locid")
    private String locId;
    @SerializedName("exhibits")
    private ThemeGuideExhibit[] exhibits;
    @SerializedName("route")
    private ThemeGuideRoute[] routes;

    public int getAbId() {
        return abId;
    }

    public String getLocId() {
        return locId;
    }

    /**
     * Returns the parsed array itself, or null when the exhibits key is absent, so check for null
     * before iterating.
     */
    public ThemeGuideExhibit[] getExhibits() {
        return exhibits;
    }

    public ThemeGuideRoute[] getRoutes() {
        return routes;
    }

}
