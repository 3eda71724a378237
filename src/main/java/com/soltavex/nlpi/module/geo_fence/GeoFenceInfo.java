/*
 * One geofence: a circle (centre lat/lng, range in metres) and the notifications (triggers) shown
 * on entering it. initPushDate stamps a push of the fence on the fence and its triggers.
 */
package com.soltavex.nlpi.module.geo_fence;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class GeoFenceInfo implements Serializable {
    private String id;
    private String title;
    private double lat;
    private double lng;
    private double range;
    private GeoFenceTrigger[] triggers;
    private Long lastPushDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public double getRange() {
        return range;
    }

    public GeoFenceTrigger[] getTriggers() {
        return triggers;
    }

    public Long getLastPushDate() {
        return lastPushDate;
    }

    /**
     * Marks the fence as pushed now; each trigger becomes unread, with this push time and the
     * info key "fenceId,triggerId" under which it is stored.
     */
    public void initPushDate() {
        lastPushDate = System.currentTimeMillis();
        if (triggers == null) return;
        for (GeoFenceTrigger trigger : triggers) {
            trigger.infoKey = id + "," + trigger.getId();
            trigger.lastPushTimeInMillis = lastPushDate;
            trigger.unread = true;
        }
    }
}
