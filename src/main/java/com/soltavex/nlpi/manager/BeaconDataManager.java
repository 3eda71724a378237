/*
 * History of the beacon pushes this device received: every push is kept under its beacon key
 * (beacon and push id) with the time it arrived and whether it was read. The notification pages
 * list, read and delete it; a beacon that pushed within PUSH_INTERVAL is not pushed again.
 */
package com.soltavex.nlpi.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltavex.nlpi.module.beacon.BeaconInfo;
import com.soltavex.nlpi.tool.PreferencesTools;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps no state besides the Gson parser: every method reads the whole stored JSON map, changes
 * its copy and writes it back, so a change is only kept once save or removeAllBeaconData runs.
 */
public class BeaconDataManager {
    private static final String KEY_BEACON_DATA = "key_preferences_beacon_push_history";
    /**
     * 24 h in milliseconds: 24 * 60 * 60 = 86,400, times 1000L gives 86,400,000 as a long.
     */
    private static final long PUSH_INTERVAL = 24 * 60 * 60 * 1000L;
    private static BeaconDataManager sBeaconDataManager;
    private final Gson mGson = new Gson();

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static BeaconDataManager getInstance() {
        if (sBeaconDataManager == null) {
            sBeaconDataManager = new BeaconDataManager();
        }
        return sBeaconDataManager;
    }

    /**
     * Returns a fresh, mutable LinkedHashMap that keeps the stored order of entries, and an empty
     * one when nothing is stored, so callers can change it and pass it back through the other
     * methods.
     */
    public Map<String, BeaconInfo> getAllBeaconData(Context context) {
        String json = PreferencesTools.getInstance().getProperty(context, KEY_BEACON_DATA);
        Map<String, BeaconInfo> map = json == null ? null
                : mGson.<Map<String, BeaconInfo>>fromJson(json, new TypeToken<LinkedHashMap<String, BeaconInfo>>() {}.getType());
        // A null parse result also becomes an empty map, so callers never see null.
        return map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * Replaces the whole stored value under the key that getAllBeaconData reads.
     */
    private void save(Context context, Map<String, BeaconInfo> map) {
        PreferencesTools.getInstance().saveProperty(context, KEY_BEACON_DATA, map);
    }

    /**
     * Records received pushes, keyed by beacon key, as unread and pushed now.
     */
    public void addReceivedBeaconData(Context context, Map<String, BeaconInfo> received) {
        // A key already stored is overwritten, so a beacon pushed again becomes unread with the
        // new time.
        Map<String, BeaconInfo> map = getAllBeaconData(context);
        // One timestamp for the whole batch. The caller's BeaconInfo objects are changed in place
        // before they are stored.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, BeaconInfo> entry : received.entrySet()) {
            entry.getValue().setUnread(true);
            entry.getValue().setLastPushTimeInMillis(now);
            map.put(entry.getKey(), entry.getValue());
        }
        save(context, map);
    }

    /**
     * False while the beacon's last push is younger than PUSH_INTERVAL.
     */
    public boolean shouldPush(Context context, String major, String minor) {
        // Any stored push of the same major and minor counts. For example, a gap of 82,800,000 ms
        // (23 h) is below 86,400,000 and gives false, while a gap of exactly 86,400,000 ms gives
        // true.
        long now = System.currentTimeMillis();
        for (BeaconInfo info : getAllBeaconData(context).values()) {
            if (major.equals(info.getMajor()) && minor.equals(info.getMinor()) && now - info.getLastPushTimeInMillis() < PUSH_INTERVAL) {
                return false;
            }
        }
        // Also reached on an empty history.
        return true;
    }

    /**
     * Saves even when no entry matched.
     */
    public void readBeaconData(Context context, String major, String minor, int id, String pushId) {
        Map<String, BeaconInfo> map = getAllBeaconData(context);
        for (Map.Entry<String, BeaconInfo> entry : map.entrySet()) {
            if (entry.getValue().getId() == id && isPush(entry, major, minor, pushId)) {
                entry.getValue().setUnread(false);
            }
        }
        save(context, map);
    }

    public void removeBeaconData(Context context, String major, String minor, String pushId) {
        Map<String, BeaconInfo> map = getAllBeaconData(context);
        // Removing through the iterator lets entries be dropped while the loop is still running.
        for (Iterator<Map.Entry<String, BeaconInfo>> it = map.entrySet().iterator(); it.hasNext(); ) {
            if (isPush(it.next(), major, minor, pushId)) {
                it.remove();
            }
        }
        save(context, map);
    }

    /**
     * Drops the key entirely; the next getAllBeaconData returns an empty map.
     */
    public void removeAllBeaconData(Context context) {
        PreferencesTools.getInstance().removeProperty(context, KEY_BEACON_DATA);
    }

    /**
     * Rebuilds the key from the stored info with the given push id. For major "5101", minor "61"
     * and push id "12", only the key "5101,61,12" matches. major and minor must not be null.
     */
    private boolean isPush(Map.Entry<String, BeaconInfo> entry, String major, String minor, String pushId) {
        BeaconInfo info = entry.getValue();
        return major.equals(info.getMajor()) && minor.equals(info.getMinor()) && entry.getKey().equals(info.getBeaconKey(pushId));
    }
}
