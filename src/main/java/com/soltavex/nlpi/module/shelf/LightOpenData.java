/*
 * Holds one shelf-light record that Gson reads from JSON. Each field is bound to its key by
 * @SerializedName and has only a getter, so values come from deserialization alone. Any key
 * missing from the JSON leaves its field null.
 */
package com.soltavex.nlpi.module.shelf;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LightOpenData implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("barcode")
    private String barcode;

    @SerializedName("location")
    private String location;

    @SerializedName("lightcolor")
    private String lightcolor;

    @SerializedName("holdno")
    private String holdno;

    public String getLightcolor() {
        return lightcolor;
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

}
