/*
 * Describes a building read from JSON, with an id, name, description, buid, location id and
 * enabled state, all held as read-only strings.
 */
package com.soltavex.nlpi.module.navi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Building implements Serializable {

    //id
    @SerializedName("id")
    private String id;

    //name
    @SerializedName("name")
    private String name;

    //desc
    @SerializedName("desc")
    private String desc;

    //buid
    @SerializedName("buid")
    private String buid;

    //locid
    @SerializedName("locid")
    private String locId;

    //enabled
    @SerializedName("enabled")
    private String enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getBuid() {
        return buid;
    }

    /**
     * Returns the value read from the JSON key "locid"; the annotation maps that key onto the
     * differently cased field name.
     */
    public String getLocId() {
        return locId;
    }

    /**
     * The enabled state is text, not a boolean, so callers compare the string.
     */
    public String getEnabled() {
        return enabled;
    }
}
