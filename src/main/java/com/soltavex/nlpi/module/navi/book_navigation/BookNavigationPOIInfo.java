/*
 * Gson-filled holder for a point of interest's display name and subtitle, read from the poi_name
 * and sub_title keys; each is null when its key is absent.
 */
package com.soltavex.nlpi.module.navi.book_navigation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookNavigationPOIInfo implements Serializable {
    @SerializedName("poi_name")
    private String poiName;
    @SerializedName("sub_title")
    private String subTitle;

    public String getSubTitle() {
        return subTitle;
    }

    public String getPoiName() {
        return poiName;
    }
}
