/*
 * Flat Gson holder for a bookshelf record with text fields, an image string, a position and two
 * history identifiers. All values are kept as strings and exposed through getters only.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordBookshelfData implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    @SerializedName("shelf_number")
    private String shelf_number;
    @SerializedName("side")
    private String side;
    @SerializedName("image")
    private String image;
    /**
     * Longitude and latitude arrive as strings. Callers convert them themselves, for example with
     * Double.parseDouble, and must handle null or non-numeric text.
     */
    @SerializedName("lng")
    private String lng;
    @SerializedName("lat")
    private String lat;
    /**
     * Both history identifiers are strings, null when their keys are missing.
     */
    @SerializedName("history_bn_id")
    private String history_bn_id;
    @SerializedName("history_bnr_no")
    private String history_bnr_no;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getShelf_number() {
        return shelf_number;
    }

    public String getSide() {
        return side;
    }

    public String getImage() {
        return image;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getHistory_bn_id() {
        return history_bn_id;
    }

    public String getHistory_bnr_no() {
        return history_bnr_no;
    }
}
