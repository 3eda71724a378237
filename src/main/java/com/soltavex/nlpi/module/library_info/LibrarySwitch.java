package com.soltavex.nlpi.module.library_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds the values of the switch object in AllLibrariesInfo, each kept as a String read straight
 * from JSON. Only findbook_switch has a getter, so it is the single value other code can read.
 */
public class LibrarySwitch implements Serializable {

    @SerializedName("findbook_switch")
    private String findbook_switch;
    @SerializedName("guidetoxy_switch")
    private String guidetoxy_switch;
    @SerializedName("priority_switch")
    private String priority_switch;
    @SerializedName("nearbytype_switch")
    private String nearbytype_switch;
    @SerializedName("navi_switch")
    private String navi_switch;

    public String getFindbook_switch() {
        return findbook_switch;
    }

}
