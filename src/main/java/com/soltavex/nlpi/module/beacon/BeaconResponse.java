/*
 * Holds a parsed beacon reply, a cooldown and an array of BeaconInfo entries, and can re-index
 * those beacons by their push entries.
 */
package com.soltavex.nlpi.module.beacon;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BeaconResponse implements Serializable {
    /**
     * Read from the cooldown_min key as given; it stays 0 when the key is absent.
     */
    @SerializedName("cooldown_min")
    private int cooldown;
    @SerializedName("beacons")
    private BeaconInfo[] beaconInfos;

    public int getCooldown() {
        return cooldown;
    }

    public BeaconInfo[] getBeaconInfos() {
        return beaconInfos;
    }

    /**
     * Builds a fresh map on each call. Beacons whose push array is null or empty add nothing, and
     * a key produced twice keeps the later beacon. For example, a beacon with two push ids yields
     * two keys that both map to that one beacon.
     */
    public ArrayMap<String, BeaconInfo> getAllBeaconInfo() {
        ArrayMap<String, BeaconInfo> map = new ArrayMap<>();
        if (getBeaconInfos() == null) {
            return map;
        }
        for (BeaconInfo beaconInfo : getBeaconInfos()) {
            BeaconPushContent[] beaconPushContents = beaconInfo.getBeaconPushContents();
            if (beaconPushContents != null && beaconPushContents.length != 0) {
                for (BeaconPushContent pushContent : beaconPushContents) {
                    map.put(beaconInfo.getBeaconKey(pushContent.getPushId()), beaconInfo);
                }
            }
        }
        return map;
    }
}
