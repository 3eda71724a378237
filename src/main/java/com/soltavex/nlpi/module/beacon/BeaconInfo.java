/*
 * One beacon of a beacon reply: its id, major and minor, and the pushes it carries. The unread flag
 * and last push time are kept locally (by BeaconDataManager) once the beacon has been pushed.
 */
package com.soltavex.nlpi.module.beacon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BeaconInfo implements Serializable {
    private int id;
    private String major;
    private String minor;
    @SerializedName("push")
    private BeaconPushContent[] beaconPushContents;
    private boolean unread;
    private Long lastPushTimeInMillis;

    public int getId() {
        return id;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public BeaconPushContent[] getBeaconPushContents() {
        return beaconPushContents;
    }

    /**
     * Key of one push of this beacon, "major,minor,pushId", e.g. "5101,61,12".
     */
    public String getBeaconKey(String pushId) {
        return major + "," + minor + "," + pushId;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Long getLastPushTimeInMillis() {
        return lastPushTimeInMillis;
    }

    public void setLastPushTimeInMillis(Long lastPushTimeInMillis) {
        this.lastPushTimeInMillis = lastPushTimeInMillis;
    }
}
