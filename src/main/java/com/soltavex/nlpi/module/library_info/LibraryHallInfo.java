/*
 * Describes one hall from the hall_info array of AllLibrariesInfo: title, introduction, address,
 * phone, opening time and traffic information, each a String as received. The open_time and
 * traffic_info keys map to camelCase fields through SerializedName, and there are no setters.
 */
package com.soltavex.nlpi.module.library_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LibraryHallInfo implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("intro")
    private String intro;
    @SerializedName("address")
    private String address;
    @SerializedName("tel")
    private String tel;
    @SerializedName("open_time")
    private String openTime;
    @SerializedName("traffic_info")
    private String trafficInfo;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getTrafficInfo() {
        return trafficInfo;
    }

}
