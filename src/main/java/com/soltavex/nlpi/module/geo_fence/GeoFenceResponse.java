/*
 * One element of the get_geofence reply: the geofences to watch.
 */
package com.soltavex.nlpi.module.geo_fence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoFenceResponse implements Serializable {
    @SerializedName("geofences")
    private GeoFenceInfo[] geoFenceInfos;

    public GeoFenceInfo[] getGeoFenceInfos() {
        return geoFenceInfos;
    }
}
