/*
 * Holds constants and a few mutable flags shared across the app. They cover a logging tag, error
 * message strings, map zoom limits, tile sizes, drawing order for overlays, route-type labels,
 * keys for passing extras and notification data, default start coordinates and a beacon layout
 * string. The non-final flags are global state, so any code that changes them changes them for
 * every reader.
 */
package com.soltavex.nlpi.tool;

public class NLPIText {

    /**
     * Tag used when writing to the log.
     */
    public static final String LOG_TAG = "NLPI_LOG";

    public static final String ERROR_MESSAGE_INTERNAL_SERVER_ERROR =  "Internal Server Error";

    /**
     * Error codes in upper case, as opposed to the readable server-error text above.
     */
    public static final String ERROR_MESSAGE_INVALID_USER           =  "INVALID_USER";
    public static final String ERROR_MESSAGE_INVALID_PARAMETER      =  "INVALID_PARAMETER";
    public static final String ERROR_MESSAGE_ACCESS_DENY            =  "ACCESS_DENY";
    public static final String ERROR_MESSAGE_INCORRECT_ACCOUNT      =  "INCORRECT ACCOUNT OR PASSWORD";
    public static final String ERROR_MESSAGE_BOOKSHELF_NOT_FOUND               =  "BOOKSHELF NOT FOUND";
    public static final String ERROR_MESSAGE_BOOKSHELF_ROUTE_NOT_FOUND         =  "BUILDING ENTRANCE NOT FOUND";

    /**
     * Not final, so it can be switched at runtime; every reader sees the same value.
     */
    public static boolean rssiLocation = false;

    /**
     * Also mutable and shared globally, like rssiLocation.
     */
    public static boolean staffClassify = false;

    /**
     * Final and false, so branches testing it are fixed at compile time.
     */
    public static final boolean simuLocation = false;
    public static final String USER_OUTDOOR = "outdoor";

    public static final String NLPI_1F_FLOOR_PLAN_ID =  "d9124475-d2bb-42fb-9489-b9ad34746032";


    /**
     * The zoom range is 16 to 22, and the default of 21 lies inside it.
     */
    public static final int MAP_MIN_ZOOM_LEVEL = 16;
    public static final int MAP_MAX_ZOOM_LEVEL = 22;
    public static final int MAP_ZOOM_LEVEL = 21;
    /**
     * Reuses the default zoom, so changing MAP_ZOOM_LEVEL moves this too.
     */
    public static final int MAP_ZOOM_LEVEL_TREASURE = MAP_ZOOM_LEVEL;

    /* settings policy */
    public static final float POLYLINE_WIDTH = 20.0f;
    /**
     * Tiles are square, 256 by 256 pixels.
     */
    public static final int TILE_WIDTH = 256;
    public static final int TILE_HEIGHT = 256;
    /**
     * Mutable, unlike the other settings here.
     */
    public static int ROTATION_SENSOR_RATE = 1;
    /**
     * The z-indexes rise from polyline to marker to navigation marker, so that the navigation
     * marker is stacked above ordinary markers and both sit above route lines.
     */
    public static final int POLYLINE_Z_INDEX = 100;
    public static final int MARKER_Z_INDEX = 150;
    public static final int NAVIMARKER_Z_INDEX = 200;

    /**
     * Key names used to pass values between components through extras and arguments.
     */
    public static final String INTENT_EXTRAS_SELECTED_POI = "selectedPOI";

    public static final String ARG_KEY_MAP_EMERGENCY_TYPE = "arg_key_map_emergency_type";

    /*  emergency type  */
    public static final String EMERGENCY_TYPE_FIRE_EXTINGUISHER_ROUTE = "Extinguisher";
    /**
     * Labels that distinguish the kinds of route or search shown on the map.
     */
    public static final String EMERGENCY_TYPE_ENTRANCE_ROUTE = "Emergency exit";
    public static final String EMERGENCY_TYPE_AED_ROUTE = "AED";
    public static final String EMERGENCY_TYPE_INFO_DESK_ROUTE = "Reception desk";
    public static final String EMERGENCY_TYPE_SEARCH_AREA = "Search area";
    public static final String EMERGENCY_TYPE_SELF_BORROW = "Self borrow";

    public static final String KEY_FIREBASE_DATA_TYPE ="type";
    public static final String SEARCH_KEYWORD = "keyword";

    /**
     * Longitude is declared before latitude; keep the two paired correctly when passing them to
     * APIs that take latitude first.
     */
    public static final double START_LOCATION_LNG = 120.67067900835;
    public static final double START_LOCATION_LAT = 24.127153682922;

    /**
     * Keys for beacon identifiers and notification payloads.
     */
    public static final String KEY_MAJOR = "key_major";
    public static final String KEY_MINOR = "key_minor";
    public static final String KEY_NOTIFICATION_BEACON_INFO = "key_notification_beacon_info";
    public static final String VALUE_NOTIFICATION_BEACON = "value_notification_beacon";
    public static final String KEY_NOTIFICATION_PUSH_CONTENT = "key_notification_push_content";
    public static final String KEY_NOTIFICATION = "key_notification";
    public static final String KEY_NOTIFICATION_GEOFENCE_CONTENT = "key_notification_geofence_content";

    public static final boolean isTestMode = false;
    public static final String BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

}
