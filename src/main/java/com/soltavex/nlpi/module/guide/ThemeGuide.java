/*
 * Represents one themed guide parsed by Gson: its id, title, description and image address, plus
 * the navigation data under the result key. Every nested type it holds is Serializable, so the
 * whole guide can go through Java serialization.
 */
package com.soltavex.nlpi.module.guide;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 主題導覽 - ThemeGuide
 * */
public class ThemeGuide implements Serializable {

    @SerializedName("theme_id")
    private int themeId;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("result")
    private ThemeGuideNaviInfo naviInfo;

    public int getThemeId() {
        return themeId;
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

    public ThemeGuideNaviInfo getNaviInfo() {
        return naviInfo;
    }

}
