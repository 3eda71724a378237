/*
 * Geofences ("places") that raise notifications. getGeoFenceDataAndRegister fetches the fences
 * from the server into MainActivity.geofenceList and registers them with Play services' geofencing
 * client, whose entry events reach GeofenceTrasitionService. Every trigger shown is kept as push
 * history: the notification pages list, read and delete the visible history, while the full
 * history (getAllGeoFenceInfoAll) also keeps deleted triggers so they are not pushed again.
 */
package com.soltavex.nlpi.manager;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.module.geo_fence.GeoFenceInfo;
import com.soltavex.nlpi.module.geo_fence.GeoFenceResponse;
import com.soltavex.nlpi.module.geo_fence.GeoFenceTrigger;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.service.GeofenceTrasitionService;
import com.soltavex.nlpi.tool.PreferencesTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Both histories are JSON maps keyed by info key "fenceId,triggerId". KEY_HISTORY holds what the
 * pages show, and KEY_HISTORY_ALL only grows through addGeoFenceToPreference.
 */
public class GeoFenceManager {
    private static final String KEY_HISTORY = "key_preferences_geofence_history";
    private static final String KEY_HISTORY_ALL = "key_preferences_geofence_history_all";
    private static GeoFenceManager sGeoFenceManager;
    private final Gson mGson = new Gson();

    /**
     * Created on the first call and shared afterwards.
     */
    public static GeoFenceManager getInstance() {
        if (sGeoFenceManager == null) {
            sGeoFenceManager = new GeoFenceManager();
        }
        return sGeoFenceManager;
    }

    /**
     * Called once the client is connected: fetches the fences and registers them for entry events.
     */
    public void getGeoFenceDataAndRegister(MainActivity activity, GoogleApiClient client) {
        // The request is asynchronous: the list and the registration are only set once onSucceed
        // runs.
        NLPIApi.getInstance().getGeoFenceData(activity, new NetworkManager.NetworkManagerListener<GeoFenceResponse[]>() {
            @Override
            public void onSucceed(GeoFenceResponse[] responses) {
                List<GeoFenceInfo> fences = new ArrayList<>();
                List<Geofence> geofences = new ArrayList<>();
                // Responses without fence infos are skipped, so the rest are still collected.
                for (GeoFenceResponse response : responses) {
                    if (response.getGeoFenceInfos() != null) {
                        Collections.addAll(fences, response.getGeoFenceInfos());
                    }
                }
                for (GeoFenceInfo fence : fences) {
                    // The request id is the fence id as a string, which getNMPGeoFenceById
                    // compares to map an event back to its fence. The radius is cast to float, and
                    // only entries are reported, with no expiry.
                    geofences.add(new Geofence.Builder().setRequestId(String.valueOf(fence.getId()))
                            .setCircularRegion(fence.getPosition().latitude, fence.getPosition().longitude, (float) fence.getRange())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build());
                }
                // Set before the permission check, so fence lookups still work when registration
                // is skipped. It replaces any earlier list.
                MainActivity.geofenceList = fences;
                // Without fences or fine location permission, nothing is registered and nothing is
                // logged.
                if (geofences.isEmpty() || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
                // It must be mutable so Play services can add the geofencing event to the intent.
                PendingIntent intent = PendingIntent.getService(activity, 0, new Intent(activity, GeofenceTrasitionService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // INITIAL_TRIGGER_ENTER also fires at once for fences the device is already
                // inside. A failure is only logged.
                LocationServices.getGeofencingClient(activity).addGeofences(new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofences).build(), intent)
                        .addOnFailureListener(e -> Log.e("NLPI_LOG", "addGeofences failed: " + e));
            }

            @Override
            public void onFail(String message, boolean isJSONParseError) {
                // On failure the previous geofenceList stays and no fences are registered.
                Log.e("NLPI_LOG", "getGeoFenceData failed: " + message);
            }
        });
    }

    /**
     * The fetched fence whose id is the geofence request id, or null.
     */
    public GeoFenceInfo getNMPGeoFenceById(String id) {
        // Linear search over the last fetched list, using the same String.valueOf form as
        // setRequestId.
        for (GeoFenceInfo fence : MainActivity.geofenceList) {
            if (String.valueOf(fence.getId()).equals(id)) {
                return fence;
            }
        }
        return null;
    }

    /**
     * Records the triggers just shown, keyed by info key (GeoFenceInfo.initPushDate has marked them
     * unread and stamped the push time).
     */
    public void addGeoFenceToPreference(Context context, Map<String, GeoFenceTrigger> triggers) {
        // Both maps take the same triggers. An existing key is overwritten, so a repeated trigger
        // becomes unread again with its new time.
        Map<String, GeoFenceTrigger> history = read(context, KEY_HISTORY);
        Map<String, GeoFenceTrigger> all = read(context, KEY_HISTORY_ALL);
        history.putAll(triggers);
        all.putAll(triggers);
        PreferencesTools.getInstance().saveProperty(context, KEY_HISTORY, history);
        PreferencesTools.getInstance().saveProperty(context, KEY_HISTORY_ALL, all);
    }

    public Map<String, GeoFenceTrigger> getAllGeoFenceInfo(Context context) {
        return read(context, KEY_HISTORY);
    }

    public Map<String, GeoFenceTrigger> getAllGeoFenceInfoAll(Context context) {
        return read(context, KEY_HISTORY_ALL);
    }

    /**
     * Only the visible history changes; the copy in the full history keeps its unread flag.
     * Nothing is written when the key is missing or the id differs.
     */
    public void readGeoFenceData(Context context, String infoKey, int id) {
        Map<String, GeoFenceTrigger> history = read(context, KEY_HISTORY);
        GeoFenceTrigger trigger = history.get(infoKey);
        if (trigger != null && trigger.getId() == id) {
            trigger.setUnread(false);
            PreferencesTools.getInstance().saveProperty(context, KEY_HISTORY, history);
        }
    }

    /**
     * The full history keeps the trigger, so it stays known as pushed. Writes even if the key was
     * absent.
     */
    public void removeGeoFenceData(Context context, String infoKey) {
        Map<String, GeoFenceTrigger> history = read(context, KEY_HISTORY);
        history.remove(infoKey);
        PreferencesTools.getInstance().saveProperty(context, KEY_HISTORY, history);
    }

    /**
     * Clears only the visible history; getAllGeoFenceInfoAll is unaffected.
     */
    public void removeAllGeoFenceData(Context context) {
        PreferencesTools.getInstance().removeProperty(context, KEY_HISTORY);
    }

    /**
     * A missing key or a null parse gives an empty LinkedHashMap, in stored order.
     */
    private Map<String, GeoFenceTrigger> read(Context context, String key) {
        String json = PreferencesTools.getInstance().getProperty(context, key);
        Map<String, GeoFenceTrigger> map = json == null ? null
                : mGson.<Map<String, GeoFenceTrigger>>fromJson(json, new TypeToken<LinkedHashMap<String, GeoFenceTrigger>>() {}.getType());
        return map == null ? new LinkedHashMap<>() : map;
    }
}
