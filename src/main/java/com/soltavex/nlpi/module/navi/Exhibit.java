/*
 * Describes an exhibit point read from JSON: an access point id, coordinates and name, plus the
 * exhibit's id, title, floor, content, image, link and VR link. Every field has only a getter, so
 * values stay as parsed.
 */
package com.soltavex.nlpi.module.navi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Exhibit implements Serializable {

    //ap_id
    @SerializedName("ap_id")
    private int ap_id;

    //ap_lat
    @SerializedName("ap_lat")
    private double ap_lat;

    //ap_lng
    @SerializedName("ap_lng")
    private double ap_lng;

    //e_id
    @SerializedName("e_id")
    private int e_id;

    //ap_name
    @SerializedName("ap_name")
    private String ap_name;

    //title
    @SerializedName("title")
    private String title;

    //floor_number
    @SerializedName("floor_number")
    private String floor_number;

    //content
    @SerializedName("content")
    private String content;

    //image
    @SerializedName("image")
    private String image;

    //url
    @SerializedName("url")
    private String url;

    //vr_url
    @SerializedName("vr_url")
    private String vr_url;


    /**
     * Latitude and longitude are primitive doubles, so a missing key leaves 0.0 rather than null,
     * and that cannot be told apart from a real zero coordinate.
     */
    public double getAp_lat() {
        return ap_lat;
    }

    public double getAp_lng() {
        return ap_lng;
    }
    /**
     * The ids are primitive ints, so an absent id reads as 0.
     */
    public int getE_id() {
        return e_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The floor number is text, so a numeric floor must be parsed before it is compared.
     */
    public String getFloor_number() {
        return floor_number;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getVr_url() {
        return vr_url;
    }

    public int getAp_id() {
        return ap_id;
    }

    public String getAp_name() {
        return ap_name;
    }

}
