/*
 * Gives the opening window for one date as read from JSON: the date and openStatus are strings,
 * and the start and end hours are doubles that default to 0.0 when absent.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpeningHours implements Serializable {

    @SerializedName("date")
    private String date;

    @SerializedName("openEndHour")
    private double openEndHour;

    @SerializedName("openStartHour")
    private double openStartHour;

    @SerializedName("openStatus")
    private String openStatus;

    public String getDate() {
        return date;
    }

    public double getOpenEndHour() {
        return openEndHour;
    }

    public double getOpenStartHour() {
        return openStartHour;
    }

    public String getOpenStatus() {
        return openStatus;
    }
}
