/*
 * Gathers the switch values, privacy data and hall list from one Gson-parsed reply into a single
 * object.
 */
package com.soltavex.nlpi.module.library_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AllLibrariesInfo implements Serializable {

    /**
     * The JSON key switch is a Java keyword, so the field takes another name and SerializedName
     * maps the key. The hall_info array is null if that key is absent.
     */
    @SerializedName("switch")
    private LibrarySwitch librarySwitch;
    @SerializedName("privacy")
    private LibraryPrivacy libraryPrivacy;
    @SerializedName("hall_info")
    private LibraryHallInfo[] libraryHallInfos;

    public LibraryHallInfo[] getLibraryHallInfos() {
        return libraryHallInfos;
    }

    public LibraryPrivacy getLibraryPrivacy() {
        return libraryPrivacy;
    }

    public LibrarySwitch getLibrarySwitch() {
        return librarySwitch;
    }

}
