/*
 * The app's position source. It takes fixes from Android's location service and posts them on the
 * EventBus: 22 with the Location when the user counts as outdoors, 23 when indoors, 24 with the
 * floor plan id when the user's floor plan changes, 34 with the location request type (indoor or
 * outdoor) when asked (35). Screens ask for the current position with 21 and choose indoor (31) or
 * outdoor (32). Indoors the fix is placed on the nearest building's floor from DataCacheManager's
 * floor data: the floor that the fix's extras name under "floor" ("1", "4", "-1"), or for a fix
 * without it the user's current floor level ("1" by default); that floor becomes the cached user
 * floor level and floor plan id, and a change of it is posted as 24 before the 23. Every fix is
 * kept as a trace record and sent to the server by sendUserLocationToServer. It also holds the
 * Play services client that the geofences are registered with.
 */
package com.soltavex.nlpi.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.SendUserLocationResponse;
import com.soltavex.nlpi.module.UserCurrentLocation;
import com.soltavex.nlpi.module.UserLocationRequestType;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.tool.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OGService implements LocationListener {
    /**
     * The latest fix, also read directly by the AR screen.
     */
    public static Location mLocation;

    private MainActivity mActivity;
    private GoogleApiClient mGoogleApiClient;
    private GoogleApiClientConnectCallBack mCallBack;
    private UserLocationRequestType mRequestType = UserLocationRequestType.OUTDOOR_ONLY;
    private final List<String[]> mTraceIdRecordList = new ArrayList<>();
    private final List<UserCurrentLocation> mUnsentLocations = new ArrayList<>();

    public interface GoogleApiClientConnectCallBack {
        void onGoogleApiClientConnected();
    }

    public OGService(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * Starts (or, after permissions were granted, restarts) the location updates and connects the
     * Play services client; callBack runs once it is connected.
     */
    public void startService(GoogleApiClientConnectCallBack callBack) {
        mCallBack = callBack;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            manager.removeUpdates(this);
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
                        mLocation = last;
                    }
                }
            }
        }
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            if (mCallBack != null) {
                                mCallBack.onGoogleApiClientConnected();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    }).build();
        }
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    public void stopService() {
        if (mActivity != null) {
            ((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
        EventBus.getDefault().unregister(this);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    public void destroy() {
        mActivity = null;
        mGoogleApiClient = null;
        mCallBack = null;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * One row per fix: trace id, time, provider, floor plan id, latitude, longitude, accuracy.
     */
    public List<String[]> getTraceIdRecordList() {
        return mTraceIdRecordList;
    }

    /**
     * Sends the fixes not yet sent; they are dropped from the queue once the server accepts them.
     */
    public void sendUserLocationToServer() {
        if (mActivity == null || mUnsentLocations.isEmpty()) {
            return;
        }
        final List<UserCurrentLocation> sending = new ArrayList<>(mUnsentLocations);
        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(mActivity);
        String loginToken = userInfo == null || userInfo.getServerLoginToken() == null ? "" : userInfo.getServerLoginToken();
        LocationApi.getInstance().sendUserLocation(mActivity, sending, loginToken, new NetworkManager.NetworkManagerListener<SendUserLocationResponse>() {
            @Override
            public void onSucceed(SendUserLocationResponse result) {
                mUnsentLocations.removeAll(sending);
            }

            @Override
            public void onFail(String message, boolean isJSONParseError) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            case 21: // location request: answer with the latest fix
                if (mLocation != null) {
                    publish(false);
                }
                break;
            case 31: // indoor requested
            case 32: // outdoor requested
                mRequestType = event.getType() == 31 ? UserLocationRequestType.INDOOR_ONLY : UserLocationRequestType.OUTDOOR_ONLY;
                if (mLocation != null) {
                    publish(false);
                }
                break;
            case 35: // which request type is in force
                EventBus.getDefault().post(new OmniEvent(34, mRequestType));
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        publish(true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Posts the latest fix as indoor or outdoor, with a floor plan change first when there is one.
     */
    private void publish(boolean record) {
        DataCacheManager cache = DataCacheManager.getInstance();
        BuildingFloor floor = mRequestType == UserLocationRequestType.INDOOR_ONLY ? nearestFloor() : null;
        String floorPlanId = floor == null ? "outdoor" : floor.getFloorPlanId();
        if (!floorPlanId.equals(cache.getUserCurrentFloorPlanId())) {
            cache.setUserCurrentFloorPlanId(floorPlanId);
            cache.setUserCurrentFloorLevel(floor == null ? null : floor.getNumber());
            EventBus.getDefault().post(new OmniEvent(24, floorPlanId));
        }
        if (floor != null) {
            cache.setmLastIndoorLocation(mLocation);
        }
        if (record) {
            mTraceIdRecordList.add(new String[]{String.valueOf(mTraceIdRecordList.size() + 1), String.valueOf(mLocation.getTime()),
                    mLocation.getProvider(), floorPlanId, String.valueOf(mLocation.getLatitude()),
                    String.valueOf(mLocation.getLongitude()), String.valueOf(mLocation.getAccuracy())});
            mUnsentLocations.add(new UserCurrentLocation(mLocation.getLatitude(), mLocation.getLongitude(),
                    floor == null ? "" : floor.getNumber(), mLocation.getTime()));
        }
        EventBus.getDefault().post(new OmniEvent(floor != null ? 23 : 22, mLocation));
    }

    /**
     * The floor that the fix names (else the one at the user's floor level, or the first floor) of
     * the building nearest to the fix, or null while no floor data is cached.
     */
    private BuildingFloor nearestFloor() {
        Map<String, BuildingFloor[]> allFloors = DataCacheManager.getInstance().getAllBuildingFloorsMap(mActivity);
        BuildingFloor[] nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        if (allFloors != null) {
            for (BuildingFloor[] floors : allFloors.values()) {
                if (floors == null || floors.length == 0) {
                    continue;
                }
                float distance = Tools.getInstance().getDistance(mLocation.getLatitude(), mLocation.getLongitude(),
                        floors[0].getLatitude(), floors[0].getLongitude());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = floors;
                }
            }
        }
        if (nearest == null) {
            return null;
        }
        Bundle extras = mLocation.getExtras();
        String level = extras != null && extras.containsKey("floor") ? extras.getString("floor") : DataCacheManager.getInstance().getUserCurrentFloorLevel();
        for (BuildingFloor floor : nearest) {
            if (floor.getNumber().equals(level)) {
                return floor;
            }
        }
        return nearest[0];
    }
}
