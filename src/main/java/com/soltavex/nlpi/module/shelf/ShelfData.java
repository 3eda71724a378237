/*
 * Carries one shelf item that Gson parses from JSON. Each field is tied to a key through
 * @SerializedName and stays null when that key is absent.
 */
package com.soltavex.nlpi.module.shelf;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShelfData implements Serializable {
    @SerializedName("ap_id")
    private String ap_id;

    @SerializedName("location")
    private String location;

    @SerializedName("title")
    private String title;

    @SerializedName("barcode")
    private String barcode;

    @SerializedName("holdno")
    private String holdno;

    @SerializedName("img")
    private String img;

    public String getAp_id() {
        return ap_id;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getHoldno() {
        return holdno;
    }

    public String getImg() {
        return img;
    }

    /**
     * img is the only field with a setter, so it can be replaced after parsing while every other
     * value stays as received.
     */
    public void setImg(String img) {
        this.img = img;
    }
}
