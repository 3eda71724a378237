/*
 * One recorded user position, sent as part of the jsondata list of send_user_location.
 */
package com.soltavex.nlpi.module;

import java.io.Serializable;

public class UserCurrentLocation implements Serializable {
    private double lat;
    private double lng;
    private String floor;
    private long time;

    public UserCurrentLocation(double lat, double lng, String floor, long time) {
        this.lat = lat;
        this.lng = lng;
        this.floor = floor;
        this.time = time;
    }
}
