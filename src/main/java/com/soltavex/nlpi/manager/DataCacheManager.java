/*
 * Keeps the app's building and floor catalogue and its map-drawing state in one process-wide
 * object. Building, floor, exhibit-floor and exhibit-theme data arrive through LocationApi
 * callbacks and are stored as JSON strings in preferences. The lookup methods parse that JSON
 * again on every call. Separate in-memory maps hold map objects (route polylines, arrow markers,
 * cluster items, per-building marker lists) and the user's current floor, heading and last indoor
 * fix; these live only while the singleton does. initAllBuildingsData must finish first, because
 * every floor lookup depends on the stored buildings and the per-building floor JSON it triggers.
 */
package com.soltavex.nlpi.manager;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltavex.nlpi.module.navi.Building;
import com.soltavex.nlpi.module.navi.BuildingExhibitFloor;
import com.soltavex.nlpi.module.navi.BuildingExhibitTheme;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.OmniFloor;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.view.items.OmniClusterItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field starts as null. Each collection field is created lazily by the first setter or
 * getter that needs it, so getters without lazy creation can return null before anything has been
 * stored.
 */
public class DataCacheManager {
    /**
     * Created lazily by getInstance with no locking, so the single instance is only guaranteed
     * when callers reach it from one thread.
     */
    private static DataCacheManager mDataCacheManager;

    /**
     * One shared Gson parser, created on first use by getGson and reused by every JSON read and
     * write below.
     */
    private Gson mGson;

    /**
     * The floor the map is showing. getCurrentShowFloor replaces a null value with an "outdoor"
     * placeholder, so that getter never returns null.
     */
    private OmniFloor mCurrentShowFloor;
    /**
     * A second displayed-floor slot with a plain getter and setter. Unlike mCurrentShowFloor it
     * gets no default and may be null.
     */
    private OmniFloor mGuideCurrentShowFloor;
    /**
     * Last value passed to setUserHeading, returned unchanged by getUserHeading; it stays 0 until
     * the first call.
     */
    private float azimuth = 0;

    /**
     * Read by getUserCurrentFloorLevel(), which reports "1" while this is null.
     * getCurrentFloorArrowMarkerList also uses it as a key into the arrow-marker map.
     */
    private String mUserCurrentFloorLevel;
    /**
     * getUserCurrentFloorPlanId replaces a null or empty value with "outdoor" and writes that back
     * here.
     */
    private String mUserCurrentFloorPlanId;
    /**
     * Held only for callers of the setter and getter below; no method in this class reads it.
     */
    private Location mLastIndoorLocation;

    /**
     * The active route's points. getCurrentRoutePointList creates it empty on demand, and
     * clearAllArrowMarkers empties it in place.
     */
    private List<LatLng> mRoutePointList;
    /**
     * Map polylines keyed by string. clearAllPolyline removes every one from the map view before
     * emptying this map.
     */
    private Map<String, Polyline> mFloorPolylineMap;

    /**
     * Arrow markers per key, filled by setFloorArrowMarkersMap and removed from the map view by
     * clearAllArrowMarkers.
     */
    private Map<String, List<Marker>> mFloorArrowMarkersMap;
    /**
     * Defensive copies of route point lists made by setFloorRoutePointsMap, keyed by the floor
     * plan id the caller passes.
     */
    private Map<String, List<LatLng>> mFloorRoutePointsMap;

    /**
     * Cluster items per building id, replaced whole on each setBuildingClusterItems call.
     */
    private Map<String, List<OmniClusterItem>> mBuildingClusterItemsMap;

    /**
     * A single cluster item per POI id. A later put for the same id replaces the earlier item.
     */
    private Map<String, OmniClusterItem> mPOIClusterItemMap;

    /**
     * Marker lists per building id. Unlike the other maps it is created as an androidx ArrayMap.
     */
    private Map<String, List<Marker>> mZMarkerMap;
    private List<Marker> mZMarkerList;

    /**
     * Lazy singleton: the first call builds the instance, and every later call returns that same
     * object with its cached maps.
     */
    public static DataCacheManager getInstance() {
        if (mDataCacheManager == null) {
            mDataCacheManager = new DataCacheManager();
        }

        return mDataCacheManager;
    }

    /**
     * Lazily builds the shared Gson, so a parser is only made once JSON is first read or written.
     */
    private Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    public void setUserHeading(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getUserHeading() {
        return azimuth;
    }

    /**
     * Starts the cache load. When the buildings request succeeds, the array is saved first and
     * initBuildingList then reads it back from preferences to fetch each building's floors. If it
     * fails, only the no-network dialog is shown and nothing is stored.
     */
    public void initAllBuildingsData(Activity activity) {
        LocationApi.getInstance().getBuildings(activity, new NetworkManager.NetworkManagerListener<Building[]>() {
            @Override
            public void onSucceed(Building[] buildingArr) {
                // Must run before initBuildingList, which takes its building list from the stored
                // preference rather than from buildingArr.
                DataCacheManager.this.setAllBuildings(activity, buildingArr);
                DataCacheManager.this.initBuildingList(activity);
            }

            @Override
            public void onFail(String response, boolean isJSONException) {
                // Stored building data is left untouched on failure, so any earlier saved list
                // stays in use.
                DialogTools.getInstance().showNoNetworkMessage(activity);
            }
        });
    }

    /**
     * For every building whose enabled flag is exactly "Y", starts three independent requests:
     * floors, exhibit floors and exhibit themes. Each success merges its result into the matching
     * JSON map under the building id, so buildings finishing in any order all accumulate.
     */
    private void initBuildingList(Activity activity) {
        // all buildings floor list
        for (Building building : getAllBuildings(activity)) {
            // Buildings with any other flag value, such as "N", are skipped entirely and never get
            // floor entries, so floor lookups for them return null.
            if (building.getEnabled().equals("Y")) {
                LocationApi.getInstance().getFloors(activity, building.getId(), new NetworkManager.NetworkManagerListener<BuildingFloor[]>() {
                    @Override
                    public void onSucceed(BuildingFloor[] buildingFloorArr) {
                        DataCacheManager.this.setBuildingFloors(activity, building.getId(), buildingFloorArr);
                    }

                    @Override
                    public void onFail(String response, boolean isJSONException) {
                        DialogTools.getInstance().showNoNetworkMessage(activity);
                    }
                });

                // Exhibit floors are requested in parallel with floors. Neither request waits for
                // the other, and each writes its own preference key.
                LocationApi.getInstance().getExhibitFloors(activity, building.getId(), new NetworkManager.NetworkManagerListener<BuildingExhibitFloor[]>() {
                    @Override
                    public void onSucceed(BuildingExhibitFloor[] buildingEXhibitFloorArr) {
                        DataCacheManager.this.setBuildingExhibitFloors(activity, building.getId(), buildingEXhibitFloorArr);
                    }

                    @Override
                    public void onFail(String response, boolean isJSONException) {
                        DialogTools.getInstance().showNoNetworkMessage(activity);
                    }
                });

                // Exhibit themes get a special failure path below, unlike the floor requests,
                // which only show the network dialog.
                LocationApi.getInstance().getExhibitThemes(activity, building.getId(), new NetworkManager.NetworkManagerListener<BuildingExhibitTheme[]>() {
                    @Override
                    public void onSucceed(BuildingExhibitTheme[] buildingExhibitThemeArr) {
                        DataCacheManager.this.setBuildingExhibitTheme(activity, building.getId(), buildingExhibitThemeArr);
                    }

                    @Override
                    public void onFail(String response, boolean isJSONException) {
                        // The rejection response "INVALID THEME OR EXH" is stored as an empty
                        // theme array for the building. The building then has an entry instead of
                        // a missing key. Any other failure stores nothing and shows no dialog.
                        if (response.equals("INVALID THEME OR EXH")) {
                            BuildingExhibitTheme[] buildingExhibitThemeArr = new BuildingExhibitTheme[0];
                            DataCacheManager.this.setBuildingExhibitTheme(activity, building.getId(), buildingExhibitThemeArr);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hands the raw array to PreferencesTools under the all-buildings key; getAllBuildings later
     * reads that key back as a JSON string.
     */
    public void setAllBuildings(Context context, Building[] buildingArr) {
        PreferencesTools.getInstance().saveProperty(context, "key_preferences_all_buildings", buildingArr);

    }

    /**
     * Parses the stored building JSON afresh on every call, so each caller receives new Building
     * objects. Returns null when nothing has been stored yet.
     */
    public Building[] getAllBuildings(Context context) {
        String allBuildingsJsonString = PreferencesTools.getInstance().getProperty(context, "key_preferences_all_buildings");
        return allBuildingsJsonString == null ? null : getGson().fromJson(allBuildingsJsonString, Building[].class);
    }

    /**
     * Finds the first building whose description contains the literal 總館 and returns its floor
     * whose number is exactly "1". Returns null when no buildings are stored, no description
     * matches, or that building has no floor "1".
     */
    public BuildingFloor getMainLibraryGroundFloorPlanId(Context context) {
        Building[] buildingArr = getAllBuildings(context);
        if (buildingArr != null) {
            for (Building anAllBuildingsArr : buildingArr) {
                // A substring match: the first building in stored order whose description includes
                // this text wins, even if several do.
                if (anAllBuildingsArr.getDesc().contains("總館")) {
                    BuildingFloor[] buildingFloorArr = getFloorsByBuildingId(context, anAllBuildingsArr.getId());
                    if (buildingFloorArr == null) {
                        continue;
                    }
                    for (BuildingFloor buildingFloor : buildingFloorArr) {
                        // Compares floor numbers as strings, so only "1" matches; "01" or "1F"
                        // would not.
                        if (buildingFloor.getNumber().equals("1")) {
                            return buildingFloor;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first POI on the floor whose entrance flag equals "Y", or null for a null floor
     * or when no POI is flagged.
     */
    public POI getLibraryEntrancePOI(BuildingFloor buildingFloor) {
        if (buildingFloor == null) {
            return null;
        }
        POI[] arrPOI = buildingFloor.getPois();
        for (POI poi : arrPOI) {
            if (poi.getIsEntrance().equals("Y")) {
                return poi;
            }
        }
        return null;
    }

    /**
     * Chains the two lookups above. It yields null if either the floor-"1" search or the entrance
     * search finds nothing.
     */
    public POI getMainLibraryEntrancePOI(Context context) {
        BuildingFloor buildingFloor = getMainLibraryGroundFloorPlanId(context);
        if (buildingFloor != null) {
            return getLibraryEntrancePOI(buildingFloor);
        } else {
            return null;
        }
    }

    /**
     * Read-modify-write on one shared JSON map: it loads every building's floors, replaces this
     * building's entry and saves the whole map again. For example, if {A:[...]} is stored and this
     * is called for B, {A,B} is saved; calling again for A replaces only A's array.
     */
    public void setBuildingFloors(Context context, String buildingId, BuildingFloor[] buildingFloorArr) {
        String allBuildingFloorsJsonString = PreferencesTools.getInstance().getProperty(context, "key_preferences_floors");
        Map<String, BuildingFloor[]> allBuildingFloorsMap;
        if (allBuildingFloorsJsonString == null) {
            allBuildingFloorsMap = new HashMap<>();
        } else {
            // The TypeToken keeps the generic HashMap<String, BuildingFloor[]> type so Gson can
            // rebuild typed arrays instead of generic maps.
            Type type = new TypeToken<HashMap<String, BuildingFloor[]>>() {
            }.getType();
            allBuildingFloorsMap = getGson().fromJson(allBuildingFloorsJsonString, type);
        }
        // put overwrites an existing entry, so repeated fetches for the same building keep only
        // the latest array.
        allBuildingFloorsMap.put(buildingId, buildingFloorArr);
        allBuildingFloorsJsonString = getGson().toJson(allBuildingFloorsMap);

        PreferencesTools.getInstance().saveProperty(context, "key_preferences_floors", allBuildingFloorsJsonString);
    }

    /**
     * Same merge as setBuildingFloors, but for exhibit floors under their own preference key, so
     * the two caches never overwrite each other.
     */
    public void setBuildingExhibitFloors(Context context, String buildingId, BuildingExhibitFloor[] buildingExhibitFloorArr) {
        String allBuildingExhibitFloorsJsonString = PreferencesTools.getInstance().getProperty(context, "key_preferences_exhibit_floors");
        Map<String, BuildingExhibitFloor[]> allBuildingExhibitFloorsMap;
        if (allBuildingExhibitFloorsJsonString == null) {
            allBuildingExhibitFloorsMap = new HashMap<>();
        } else {
            Type type = new TypeToken<HashMap<String, BuildingExhibitFloor[]>>() {
            }.getType();
            allBuildingExhibitFloorsMap = getGson().fromJson(allBuildingExhibitFloorsJsonString, type);
        }
        allBuildingExhibitFloorsMap.put(buildingId, buildingExhibitFloorArr);
        allBuildingExhibitFloorsJsonString = getGson().toJson(allBuildingExhibitFloorsMap);

        PreferencesTools.getInstance().saveProperty(context, "key_preferences_exhibit_floors", allBuildingExhibitFloorsJsonString);
    }

    /**
     * Same merge for exhibit themes. An empty array stored here marks a building that the theme
     * request rejected.
     */
    public void setBuildingExhibitTheme(Context context, String buildingId, BuildingExhibitTheme[] buildingExhibitThemeArr) {
        String allBuildingExhibitThemesJsonString = PreferencesTools.getInstance().getProperty(context, "key_preferences_exhibit_themes");
        Map<String, BuildingExhibitTheme[]> allBuildingExhibitThemesMap;
        if (allBuildingExhibitThemesJsonString == null) {
            allBuildingExhibitThemesMap = new HashMap<>();
        } else {
            Type type = new TypeToken<HashMap<String, BuildingExhibitTheme[]>>() {
            }.getType();
            allBuildingExhibitThemesMap = getGson().fromJson(allBuildingExhibitThemesJsonString, type);
        }
        allBuildingExhibitThemesMap.put(buildingId, buildingExhibitThemeArr);
        allBuildingExhibitThemesJsonString = getGson().toJson(allBuildingExhibitThemesMap);

        PreferencesTools.getInstance().saveProperty(context, "key_preferences_exhibit_themes", allBuildingExhibitThemesJsonString);
    }

    /**
     * Returns the whole floor map parsed again from JSON, or null before any floors have been
     * saved. Edits to the returned map are not persisted.
     */
    public Map<String, BuildingFloor[]> getAllBuildingFloorsMap(Activity activity) {
        String allBuildingFloorsJsonString = PreferencesTools.getInstance().getProperty(activity, "key_preferences_floors");
        if (allBuildingFloorsJsonString == null) {
            return null;
        }
        Type type = new TypeToken<HashMap<String, BuildingFloor[]>>() {
        }.getType();
        return getGson().fromJson(allBuildingFloorsJsonString, type);
    }

    /**
     * Exhibit-floor counterpart of getAllBuildingFloorsMap, with the same null result before the
     * first save.
     */
    public Map<String, BuildingExhibitFloor[]> getAllBuildingExhibitFloorsMap(Activity activity) {
        String allBuildingExhibitFloorsJsonString = PreferencesTools.getInstance().getProperty(activity, "key_preferences_exhibit_floors");
        if (allBuildingExhibitFloorsJsonString == null) {
            return null;
        }
        Type type = new TypeToken<HashMap<String, BuildingExhibitFloor[]>>() {
        }.getType();
        return getGson().fromJson(allBuildingExhibitFloorsJsonString, type);
    }

    /**
     * Exhibit-theme counterpart; it returns null, not an empty map, when no theme has been stored.
     */
    public Map<String, BuildingExhibitTheme[]> getAllBuildingExhibitThemesMap(Activity activity) {
        String allBuildingExhibitThemesJsonString = PreferencesTools.getInstance().getProperty(activity, "key_preferences_exhibit_themes");
        if (allBuildingExhibitThemesJsonString == null) {
            return null;
        }
        Type type = new TypeToken<HashMap<String, BuildingExhibitTheme[]>>() {
        }.getType();
        return getGson().fromJson(allBuildingExhibitThemesJsonString, type);
    }

    /**
     * Searches every building's floors for the plan id and returns that floor's number. Iteration
     * order follows the parsed HashMap, so if two buildings shared a plan id either could win.
     */
    public String getFloorNumberByPlanId(Activity activity, String floorPlanId) {
        Map<String, BuildingFloor[]> allBuildingFloorsMap = getAllBuildingFloorsMap(activity);
        if (allBuildingFloorsMap != null) {
            for (String building : allBuildingFloorsMap.keySet()) {
                BuildingFloor[] buildingFloorsArr = allBuildingFloorsMap.get(building);
                for (BuildingFloor buildingFloor : buildingFloorsArr) {
                    if (buildingFloor.getFloorPlanId().equals(floorPlanId)) {
                        return buildingFloor.getNumber();
                    }
                }
            }
        }
        // A miss yields the empty string rather than null, so callers test with isEmpty rather
        // than a null check.
        return "";
    }

    /**
     * Returns the floor with the given number in the given building, or null if the map, building
     * or number is missing. buildingID must be non-null because equals is called on it.
     */
    public BuildingFloor getFloorByNumber(Activity activity, String number, String buildingID) {
        Map<String, BuildingFloor[]> allBuildingFloorsMap = getAllBuildingFloorsMap(activity);
        if (allBuildingFloorsMap != null) {
            for (String buildingKey : allBuildingFloorsMap.keySet()) {
                // Matches the key by equality while scanning all keys, so each map entry is
                // compared once.
                if (buildingID.equals(buildingKey)) {
                    BuildingFloor[] buildingFloorsArr = allBuildingFloorsMap.get(buildingKey);
                    for (BuildingFloor buildingFloor : buildingFloorsArr) {
                        if (buildingFloor.getNumber().equals(number)) {
                            return buildingFloor;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True as soon as any building has a floor with this plan id; false when nothing has been
     * stored or no floor matches.
     */
    public boolean containsFloor(Activity activity, String floorPlanId) {
        Map<String, BuildingFloor[]> allBuildingFloorsMap = getAllBuildingFloorsMap(activity);
        if (allBuildingFloorsMap != null) {
            for (BuildingFloor[] buildingFloorsArr : allBuildingFloorsMap.values()) {
                for (BuildingFloor buildingFloor : buildingFloorsArr) {
                    if (buildingFloor.getFloorPlanId().equals(floorPlanId))
                        return true;
                }
            }
        }

        return false;
    }

    // by buildingFloor id
    public String getBuildingIdByFloorPlanId(Activity activity, String floorPlanId) {
        // Returns the key of the first building whose floor list contains the plan id. A plan id
        // such as "outdoor" that no stored floor uses gives null, and callers such as isInBuilding
        // treat that as being outside.
        String buildingId = null;
        Map<String, BuildingFloor[]> allBuildingFloorsMap = getAllBuildingFloorsMap(activity);
        if (allBuildingFloorsMap != null) {
            for (String building : allBuildingFloorsMap.keySet()) {
                if (!TextUtils.isEmpty(buildingId)) {
                    return null;
                }

                BuildingFloor[] buildingFloorsArr = allBuildingFloorsMap.get(building);
                for (BuildingFloor buildingFloor : buildingFloorsArr) {
                    if (buildingFloor.getFloorPlanId().equals(floorPlanId)) {
                        return building;
                    }
                }
            }
        }

        return buildingId;
    }

    /**
     * Maps a buid value to the building's id by scanning stored buildings. Returns null when
     * nothing is stored or nothing matches.
     */
    public String getBuildingIdByBuId(Activity activity, String buid) {
        Building[] buildingArr = getAllBuildings(activity);
        if (buildingArr != null) {
            for (Building building : buildingArr) {
                if (building.getBuid().equals(buid)) {
                    return building.getId();
                }
            }
        }

        return null;
    }

    /**
     * Two steps: find the building id from the floor cache, then find that building in the stored
     * building list. Both caches must be filled for a non-null result.
     */
    public Building getBuildingByFloorPlanId(Activity activity, String floorPlanId) {
        String buildingId = getBuildingIdByFloorPlanId(activity, floorPlanId);
        if (buildingId != null) {
            Building[] buildingArr = getAllBuildings(activity);
            if (buildingArr != null) {
                for (Building item : buildingArr) {
                    if (item.getId().equals(buildingId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses the full floor JSON and picks one building's entry. Returns null either when nothing
     * is stored or when that building has no entry, for example because it was disabled or its
     * request failed.
     */
    public BuildingFloor[] getFloorsByBuildingId(Context context, String buildingId) {
        BuildingFloor[] buildingFloorArr = null;
        String allBuildingFloorsJsonString = PreferencesTools.getInstance().getProperty(context, "key_preferences_floors");
        if (allBuildingFloorsJsonString != null) {
            Map<String, BuildingFloor[]> allBuildingFloorsMap;
            Type type = new TypeToken<HashMap<String, BuildingFloor[]>>() {
            }.getType();
            allBuildingFloorsMap = getGson().fromJson(allBuildingFloorsJsonString, type);
            buildingFloorArr = allBuildingFloorsMap.get(buildingId);
        }
        return buildingFloorArr;
    }

    /**
     * Linear search of one building's floors. It stops at the first plan id match and returns null
     * if the building or floor is missing.
     */
    public BuildingFloor getBuildingFloor(Activity activity, String buildingId, String floorPlanId) {
        BuildingFloor floor = null;
        BuildingFloor[] buildingFloorArr = getFloorsByBuildingId(activity, buildingId);
        if (buildingFloorArr != null) {
            for (BuildingFloor buildingFloor : buildingFloorArr) {
                if (buildingFloor.getFloorPlanId().equals(floorPlanId)) {
                    floor = buildingFloor;
                    break;
                }
            }
        }
        return floor;
    }

    /**
     * Never returns null: a missing value becomes an outdoor placeholder that is kept in the
     * field, so later calls return the same object.
     */
    public OmniFloor getCurrentShowFloor() {
        if (mCurrentShowFloor == null) {
            // Both constructor arguments are "outdoor", matching the plan id default used by
            // getUserCurrentFloorPlanId.
            mCurrentShowFloor = new OmniFloor("outdoor", "outdoor");
        }
        return mCurrentShowFloor;
    }

    /**
     * Passing null is allowed; the next getCurrentShowFloor call then creates a fresh outdoor
     * placeholder.
     */
    public void setCurrentShowFloor(OmniFloor currentShowFloor) {
        this.mCurrentShowFloor = currentShowFloor;
    }

    /**
     * Resolves the building through the displayed floor's plan id, not through
     * mUserCurrentFloorPlanId, so it follows what the map shows.
     */
    public String getUserCurrentBuildingId(Activity activity) {
        OmniFloor currentShowFloor = getCurrentShowFloor();
        if (currentShowFloor == null) {
            return null;
        } else {
            return getBuildingIdByFloorPlanId(activity, currentShowFloor.getFloorPlanId());
        }

    }

    /**
     * Derives the level from the user's plan id and the cached floor data, ignoring
     * mUserCurrentFloorLevel. It falls back to "1" when the plan id belongs to no cached building.
     */
    public String getUserCurrentFloorLevel(Activity activity) {
        String floorPlanId = getUserCurrentFloorPlanId();
        // With the default plan id "outdoor" this normally finds no building, so the method
        // returns "1".
        String buildingId = getBuildingIdByFloorPlanId(activity, floorPlanId);
        if (!TextUtils.isEmpty(buildingId)) {
            BuildingFloor floor = getBuildingFloor(activity, buildingId, floorPlanId);
            return floor.getNumber();
        }
        return "1";
    }

    /**
     * Returns the level last set by setUserCurrentFloorLevel. It does not consult the floor cache,
     * and "1" stands in until a level is set.
     */
    public String getUserCurrentFloorLevel() {
        if (mUserCurrentFloorLevel == null) {
            return "1";
        }
        return mUserCurrentFloorLevel;
    }

    public void setUserCurrentFloorLevel(String userCurrentFloorLevel) {
        this.mUserCurrentFloorLevel = userCurrentFloorLevel;
    }

    /**
     * null or "" is accepted here; the getter turns either into "outdoor" on its next call.
     */
    public void setUserCurrentFloorPlanId(String userCurrentFloorPlanId) {
        this.mUserCurrentFloorPlanId = userCurrentFloorPlanId;
    }

    /**
     * Normalises an empty value to "outdoor" and stores it, so this getter never returns null or
     * empty.
     */
    public String getUserCurrentFloorPlanId() {
        if (TextUtils.isEmpty(mUserCurrentFloorPlanId)) {
            mUserCurrentFloorPlanId = "outdoor";
        }
        return mUserCurrentFloorPlanId;
    }

    /**
     * Stores a new ArrayList built from pointList, so later changes to the caller's list do not
     * alter the cache. The LatLng elements themselves are shared, not copied.
     */
    public void setFloorRoutePointsMap(String floorPlanId, List<LatLng> pointList) {
        if (mFloorRoutePointsMap == null) {
            mFloorRoutePointsMap = new HashMap<>();
        }

        List<LatLng> cachedPointList = new ArrayList<>(pointList);
        mFloorRoutePointsMap.put(floorPlanId, cachedPointList);
    }

    /**
     * Returns null both before any route has been cached and when the given plan id has no entry.
     */
    public List<LatLng> getFloorRoutePointList(String floorPlanId) {
        return mFloorRoutePointsMap == null ? null : mFloorRoutePointsMap.get(floorPlanId);
    }

    public Map<String, List<LatLng>> getFloorRoutePointsMap() {
        return mFloorRoutePointsMap;
    }

    /**
     * Looks up the route map with the value from getUserCurrentFloorLevel(activity), a floor
     * number such as "1", rather than a plan id.
     */
    public List<LatLng> getUserCurrentFloorRoutePointList(Activity activity) {
        return mFloorRoutePointsMap == null ? null : mFloorRoutePointsMap.get(getUserCurrentFloorLevel(activity));
    }

    /**
     * Replaces the whole list for the building; nothing is merged with an earlier list.
     */
    public void setBuildingClusterItems(String buildingID, List<OmniClusterItem> clusterItemList) {
        if (mBuildingClusterItemsMap == null) {
            mBuildingClusterItemsMap = new HashMap<>();
        }

        mBuildingClusterItemsMap.put(buildingID, clusterItemList);
    }

    public List<OmniClusterItem> getClusterListByBuildingId(String buildingId) {
        return mBuildingClusterItemsMap == null ? null : mBuildingClusterItemsMap.get(buildingId);
    }

    /**
     * One cluster item per POI id; storing a second item for the same id replaces the first.
     */
    public void setPOIClusterItemMap(String poiId, OmniClusterItem clusterItem) {
        if (mPOIClusterItemMap == null) {
            mPOIClusterItemMap = new HashMap<>();
        }

        mPOIClusterItemMap.put(poiId, clusterItem);
    }

    public OmniClusterItem getClusterItemByPOIId(String poiId) {
        return mPOIClusterItemMap == null ? null : mPOIClusterItemMap.get(poiId);
    }

    /**
     * Creates the polyline map on demand, so callers can put polylines straight into the returned
     * live map.
     */
    public Map<String, Polyline> getFloorPolylineMap() {
        if (mFloorPolylineMap == null) {
            mFloorPolylineMap = new HashMap<>();
        }
        return mFloorPolylineMap;
    }

    /**
     * Never null: it creates an empty list on first use, and callers may add points to it
     * directly.
     */
    public List<LatLng> getCurrentRoutePointList() {
        if (mRoutePointList == null) {
            mRoutePointList = new ArrayList<>();
        }
        return mRoutePointList;
    }

    /**
     * Stores the caller's list without copying, so changes the caller makes later show up here
     * too. Passing null makes the getter create a new empty list.
     */
    public void setCurrentRoutePointList(List<LatLng> routePointList) {
        mRoutePointList = routePointList;
    }

    /**
     * Calls remove on each polyline before clearing the map. Clearing alone would drop the
     * references while the lines stayed on the map.
     */
    public void clearAllPolyline() {
        Log.e("NLPI_LOG", "clearAllPolyline mFloorPolylineMap == null ? " + (mFloorPolylineMap == null));
        if (mFloorPolylineMap != null) {
            for (Polyline polyline : mFloorPolylineMap.values()) {
                polyline.remove();
            }
            mFloorPolylineMap.clear();
        }
    }

    /**
     * Besides removing every arrow marker from the map, it also empties the current route point
     * list and the per-floor route point cache. After this call, route lookups return empty or
     * null.
     */
    public void clearAllArrowMarkers() {
        if (mRoutePointList != null) {
            mRoutePointList.clear();
        }
        if (mFloorArrowMarkersMap != null) {
            for (List<Marker> markers : mFloorArrowMarkersMap.values()) {
                for (Marker marker : markers) {
                    marker.remove();
                }
            }
            mFloorArrowMarkersMap.clear();
        }

        if (mFloorRoutePointsMap != null) {
            mFloorRoutePointsMap.clear();
        }

    }

    /**
     * Returns null before any arrow markers are stored or when the key has no entry.
     */
    public List<Marker> getFloorArrowMarkerList(String floorPlanId) {
        return mFloorArrowMarkersMap == null ? null : mFloorArrowMarkersMap.get(floorPlanId);
    }

    /**
     * Uses mUserCurrentFloorLevel as the key; when that level was never set, the key is null and
     * HashMap looks up its null-key entry.
     */
    public List<Marker> getCurrentFloorArrowMarkerList() {
        return mFloorArrowMarkersMap == null ? null : mFloorArrowMarkersMap.get(mUserCurrentFloorLevel);
    }

    public Map<String, List<Marker>> getFloorArrowMarkersMap() {
        if (mFloorArrowMarkersMap == null) {
            mFloorArrowMarkersMap = new HashMap<>();
        }
        return mFloorArrowMarkersMap;
    }

    /**
     * Replaces any earlier list for the key without removing those markers from the map view.
     */
    public void setFloorArrowMarkersMap(String floorPlanId, List<Marker> markerList) {
        if (mFloorArrowMarkersMap == null) {
            mFloorArrowMarkersMap = new HashMap<>();
        }

        mFloorArrowMarkersMap.put(floorPlanId, markerList);
    }

    /**
     * May return null: no default is ever assigned, unlike getCurrentShowFloor.
     */
    public OmniFloor getGuideCurrentShowFloor() {
        return mGuideCurrentShowFloor;
    }

    public void setGuideCurrentShowFloor(OmniFloor guideCurrentShowFloor) {
        this.mGuideCurrentShowFloor = guideCurrentShowFloor;
    }

    /**
     * True only when the user's plan id belongs to a cached building. The default "outdoor" plan
     * id gives false unless some stored floor uses that id.
     */
    public boolean isInBuilding(Activity activity) {
        String userCurrentFloorPlanId = getUserCurrentFloorPlanId();
        if (TextUtils.isEmpty(userCurrentFloorPlanId)) {
            return false;
        } else {
            String buildingId = getBuildingIdByFloorPlanId(activity, userCurrentFloorPlanId);
            return !TextUtils.isEmpty(buildingId);
        }
    }

    /**
     * False when the user is in no known building. Otherwise it compares the resolved building id
     * with the argument, so a null buildingId always gives false.
     */
    public boolean isInSameBuilding(Activity activity, String buildingId) {
        String userCurrentFloorPlanId = getUserCurrentFloorPlanId();
        if (TextUtils.isEmpty(userCurrentFloorPlanId)) {
            return false;
        } else {
            String userCurrentBuildingId = getBuildingIdByFloorPlanId(activity, userCurrentFloorPlanId);
            if (!TextUtils.isEmpty(userCurrentBuildingId) && userCurrentBuildingId.equals(buildingId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the live list, so callers that add to it change the stored list directly.
     */
    public List<Marker> getZMarkerListByBuildingId(String buildingId) {
        return mZMarkerMap == null ? null : mZMarkerMap.get(buildingId);
    }

    /**
     * Appends one marker. If the building has a list, the marker goes into that same list object;
     * otherwise a new list is created and stored.
     */
    public void setZMarkerByBuildingId(String buildingId, Marker marker) {
        List<Marker> tmpMarkerList = getZMarkerListByBuildingId(buildingId);
        if (tmpMarkerList == null) {
            tmpMarkerList = new ArrayList<>();
        }
        tmpMarkerList.add(marker);

        if (mZMarkerMap == null) {
            mZMarkerMap = new ArrayMap<>();
        }
        mZMarkerMap.put(buildingId, tmpMarkerList);
    }

    /**
     * Replaces the building's whole list without removing the old markers from the map view.
     */
    public void setZMarkerListByBuildingId(String buildingId, List<Marker> markerList) {
        if (mZMarkerMap == null) {
            mZMarkerMap = new ArrayMap<>();
        }

        mZMarkerMap.put(buildingId, markerList);
    }

    /**
     * Returns the first floor, across buildings in stored order, whose POIs include the numeric id
     * (compared with ==). Returns null when buildings are unstored or no POI matches.
     */
    public BuildingFloor getSearchFloorPlanId(Context context, int poiId) {
        Building[] buildings = getAllBuildings(context);
        if (buildings != null) {
            for (Building building : buildings) {
                BuildingFloor[] floors = getFloorsByBuildingId(context, building.getId());
                if (floors == null) {
                    continue;
                }
                for (BuildingFloor fl : floors) {
                    POI[] pois = fl.getPois();
                    for (POI p : pois) {
                        if (p.getId() == poiId) {
                            return fl;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getSearchFloorPlanId, but it returns the matching POI itself. A building
     * without a floor entry gives a null array here and is skipped.
     */
    public POI getPoiById(Context context, int poiId) {
        Building[] buildings = getAllBuildings(context);
        if (buildings != null) {
            for (Building building : buildings) {
                BuildingFloor[] floors = getFloorsByBuildingId(context, building.getId());
                if (floors == null) {
                    continue;
                }
                for (BuildingFloor fl : floors) {
                    POI[] pois = fl.getPois();
                    for (POI p : pois) {
                        if (p.getId() == poiId) {
                            return p;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds the reference as given; the getter returns that same Location object.
     */
    public void setmLastIndoorLocation(Location location) {
        this.mLastIndoorLocation = location;
    }

    public Location getmLastIndoorLocation() {
        return mLastIndoorLocation;
    }
}
