/*
 * Wraps the server's location and navigation endpoints and the Google Directions endpoint behind
 * one lazily created instance. Each public method builds a Retrofit call from one of the two
 * service interfaces. Most methods first show a progress dialog. Each then hands the call, the
 * expected result type and the caller's listener to NetworkManager, which runs the call and
 * reports the outcome. Signed requests pair a timestamp in seconds with a mac string built from
 * that same timestamp. The indoor-to-outdoor method chains two requests: a Google route is fetched
 * first, and its first point becomes the exit target of a second server call.
 */
package com.soltavex.nlpi.network.api;

import android.app.Activity;
import android.util.Log;

import com.soltavex.nlpi.module.CommonArrayResponse;
import com.soltavex.nlpi.module.CommonResponse;
import com.soltavex.nlpi.module.SendUserLocationResponse;
import com.soltavex.nlpi.module.UserCurrentLocation;
import com.soltavex.nlpi.module.navi.Building;
import com.soltavex.nlpi.module.navi.BuildingExhibitFloor;
import com.soltavex.nlpi.module.navi.BuildingExhibitTheme;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.navi.google_navigation.GoogleNavigationRoute;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 地點相關
 */
public class LocationApi {
    /**
     * Holds the single instance; it is created on the first getInstance call and reused after
     * that.
     */
    private static LocationApi sLocationApi;
    /**
     * Retrofit interface for the server's locapi and api paths. Each GET method maps its arguments
     * to query parameters, and each FormUrlEncoded POST method maps them to form fields. Every
     * result is parsed into a CommonArrayResponse, a SendUserLocationResponse or a
     * BookNavigationRoute.
     */
    interface LocationService {
        @GET("locapi/get_building")
        Call<CommonArrayResponse> getBuildings();

        /**
         * Plain floor lookup by building. The overload below adds a keyword parameter to the same
         * path, and doSearch uses that overload.
         */
        @GET("locapi/get_floor")
        Call<CommonArrayResponse> getFloors(@Query("b") String buildingNumber);

        @GET("locapi/get_floor")
        Call<CommonArrayResponse> getFloors(@Query("b") String buildingNumber, @Query("keyword") String keyword);

        @GET("locapi/get_exh_floor")
        Call<CommonArrayResponse> getExhibitFloors(@Query("b") String buildingNumber);

        /**
         * Uses the same path as getExhibitFloors; only the extra type parameter sets the two calls
         * apart.
         */
        @GET("locapi/get_exh_floor")
        Call<CommonArrayResponse> getExhibitThemes(@Query("b") String buildingNumber, @Query("type") String type);

        @GET("locapi/get_navi_route_xy")
        Call<CommonArrayResponse> getUserLocationToIndoorPRoute(@Query("p") String destLatAndLng, @Query("lat") double userLat, @Query("lng") double userLng, @Query("priority") String priority, @Query("f") String floor, @Query("platform") String platform);

        @GET("locapi/get_navi_xytopoi")
        Call<CommonArrayResponse> getUserLocationToExit(@Query("b") String buildingId, @Query("f") String floor, @Query("a_lat") double userLat, @Query("a_lng") double userLng, @Query("b_lat") String destLat, @Query("b_lng") String destLng, @Query("priority") String priority, @Query("platform") String platform);

        /**
         * Unlike the GET routes, this request and the other signed requests send a timestamp and a
         * mac field with the form.
         */
        @FormUrlEncoded
        @POST("locapi/guide_to_xy")
        Call<CommonArrayResponse> getUserLocationToXY(@Field("b") String buildingId, @Field("a_lat") double userLat, @Field("a_lng") double userLng, @Field("a_f") String userFloor, @Field("b_lat") String destLat, @Field("b_lng") String destLng, @Field("b_f") String destFloor, @Field("priority") String priority, @Field("timestamp") String timestamp, @Field("mac") String mac);

        @GET("locapi/get_navi_nearby_type")
        Call<CommonArrayResponse> getEmergencyRoute(@Query("b") String buildingId, @Query("f") String floor, @Query("lat") double userLat, @Query("lng") double userLng, @Query("type") String type, @Query("priority") String priority, @Query("platform") String platform);

        @FormUrlEncoded
        @POST("api/send_user_location")
        Call<SendUserLocationResponse> sendUserLocation(@Field("jsondata") String jsondata, @Field("device_id") String deviceId, @Field("login_token") String loginToken, @Field("timestamp") String timestamp, @Field("mac") String mac);

        @FormUrlEncoded
        @POST("locapi/guide_to_book")
        Call<BookNavigationRoute> getBookNavigationRoute(@Field("loc_code") String locCode, @Field("subloc_code") String subLocCode, @Field("class") String classStr, @Field("lat") double lat, @Field("lng") double lng, @Field("sfx") String sfx, @Field("col") String col, @Field("f") String floor, @Field("reserved") String reserved, @Field("platform") String platform, @Field("priority") String priority, @Field("timestamp") String timestamp, @Field("mac") String mac);

        @FormUrlEncoded
        @POST("locapi/guide_to_parkinglot")
        Call<CommonArrayResponse> getRouteToCar(@Field("user_lat") double userLat, @Field("user_lng") double userLng, @Field("user_floor") String userFloor, @Field("parking_floor") String parkingFloor, @Field("parking_number") int parkingNumber, @Field("platform") String platform, @Field("priority") String priority, @Field("timestamp") String timestamp, @Field("mac") String mac);
    }

    /**
     * Retrofit interface for the Google Directions JSON endpoint. It is created from the separate
     * Google Retrofit instance held by NetworkManager, not from the server one.
     */
    interface GoogleApiService {
        @GET("maps/api/directions/json")
        Call<CommonResponse> getGoogleRoute(@Query("origin") String userLatAndLng, @Query("destination") String destLatAndLng, @Query("sensor") String sensor);
    }

    /**
     * Sent as the platform value on every endpoint that takes one.
     */
    private static String platform = "android";

    public static LocationApi getInstance() {
        if (sLocationApi == null) {
            sLocationApi = new LocationApi();
        }
        return sLocationApi;
    }

    /**
     * Builds a LocationService proxy from NetworkManager's Retrofit instance each time it is
     * called. No proxy is kept in a field.
     */
    private LocationService getLocationService() {
        return NetworkManager.getInstance().getRetrofit().create(LocationService.class);
    }

    private GoogleApiService getGoogleApiService() {
        return NetworkManager.getInstance().getGoogleApiRetrofit().create(GoogleApiService.class);
    }

    /**
     * Calls the server's GET building endpoint but passes the call to NetworkManager's post-style
     * array handler, which unpacks the response into Building[].
     */
    public void getBuildings(final Activity activity, NetworkManager.NetworkManagerListener<Building[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> getBuildingsCall = getLocationService().getBuildings();
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, getBuildingsCall, Building[].class, networkManagerListener);
    }

    public void getFloors(final Activity activity, String buildingId, NetworkManager.NetworkManagerListener<BuildingFloor[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> getFloorsCall = getLocationService().getFloors(buildingId);
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, getFloorsCall, BuildingFloor[].class, networkManagerListener);
    }


    public void getExhibitFloors(final Activity activity, String buildingId, NetworkManager.NetworkManagerListener<BuildingExhibitFloor[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> getExhibitFloorsCall = getLocationService().getExhibitFloors(buildingId);
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, getExhibitFloorsCall, BuildingExhibitFloor[].class, networkManagerListener);
    }

    /**
     * Passes the fixed type "theme" so the shared exhibit-floor path returns theme entries, which
     * are parsed as BuildingExhibitTheme[].
     */
    public void getExhibitThemes(final Activity activity, String buildingId, NetworkManager.NetworkManagerListener<BuildingExhibitTheme[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> getExhibitFloorsCall = getLocationService().getExhibitThemes(buildingId, "theme");
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, getExhibitFloorsCall, BuildingExhibitTheme[].class, networkManagerListener);
    }

    /**
     * Runs two requests in a chain. First it asks Google for a route from the user to the outdoor
     * destination. If the status is OK and the route has at least one point, the first point is
     * passed as the destination of getUserLocationToExit, and that call alone reports to
     * networkManagerListener. If the status is not OK or the point list is null or empty, no
     * second request is made and networkManagerListener fails with the status; a failed Google
     * request fails it with that request's message.
     */
    public void getUserIndoorLocationToOutdoorPRoute(Activity activity, String latestBuilding, String latestFloor, double userLat, double userLng, double destLat, double destLng, String priority, NetworkManager.NetworkManagerListener<NavigationRoutePOI[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);

        // Origin and destination are "lat,lng" strings built by concatenating doubles. For
        // example, userLat 25.03 and userLng 121.56 give "25.03,121.56".
        Call<CommonResponse> getExitNavigationRouteCall = getGoogleApiService().getGoogleRoute(userLat + "," + userLng, destLat + "," + destLng, "false");
        NetworkManager.getInstance().addGetRequestToCommonObj(activity, getExitNavigationRouteCall, GoogleNavigationRoute.class,
            new NetworkManager.NetworkManagerListener<GoogleNavigationRoute>() {
                @Override
                public void onSucceed(GoogleNavigationRoute res) {
                    if (res.getStatus().equals(GoogleNavigationRoute.GET_ROUTE_STATUS_OK)) {
                        List<NavigationRoutePOI> navigationRoutePOIList = res.getNavigationRoute();
                        if (navigationRoutePOIList != null && !navigationRoutePOIList.isEmpty()) {
                            // Only the first point of the Google route is used as the target
                            // inside the building.
                            NavigationRoutePOI destRoutePOI = navigationRoutePOIList.get(0);
                            getUserLocationToExit(activity, latestBuilding, latestFloor, userLat, userLng, destRoutePOI.getLatitude(), destRoutePOI.getLongitude(), priority, networkManagerListener);
                            return;
                        }
                    }
                    networkManagerListener.onFail(res.getStatus(), false);
                }

                @Override
                public void onFail(String message, boolean canRetry) {
                    networkManagerListener.onFail(message, canRetry);
                }
            });
    }

    public void getUserLocationToIndoorPRoute(Activity activity, String destLatAndLng, double userLat, double userLng, String floor, String priority, NetworkManager.NetworkManagerListener<NavigationRoutePOI[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> getExitNavigationRouteCall = getLocationService().getUserLocationToIndoorPRoute(destLatAndLng, userLat, userLng, priority, floor, platform);
        // Logs the full request URL, query string included, before the call is queued.
        Log.e("NLPI_LOG", "call" + getExitNavigationRouteCall.request().url().toString());
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, getExitNavigationRouteCall, NavigationRoutePOI[].class, networkManagerListener);
    }

    /**
     * The destination coordinates arrive as strings and go into the b_lat and b_lng query
     * parameters unchanged.
     */
    public void getUserLocationToExit(Activity activity, String buildingId, String floor, double userLat, double userLng, String destLat, String destLng, String priority, NetworkManager.NetworkManagerListener<NavigationRoutePOI[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> getExitNavigationRouteCall = getLocationService().getUserLocationToExit(buildingId, floor, userLat, userLng, destLat, destLng, priority, platform);
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, getExitNavigationRouteCall, NavigationRoutePOI[].class, networkManagerListener);
    }

    /**
     * Although the endpoint is a form POST, the call is handed to the GET-style array handler,
     * just like the plain GET routes.
     */
    public void getUserLocationToXY(final Activity activity, String buildingNumber, String userFloor, double userLat, double userLng, String destLat, String destLng, String destFloor, String priority, NetworkManager.NetworkManagerListener<NavigationRoutePOI[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        // The timestamp is in seconds, so 12345678 ms becomes 12345. The same value is given to
        // getMacStr and sent as the timestamp field, so both fields always describe the same
        // second.
        long timeStamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(timeStamp);
        Call<CommonArrayResponse> getIndoorNavigationRouteCall = getLocationService().getUserLocationToXY(buildingNumber, userLat, userLng, userFloor, destLat, destLng, destFloor, priority, timeStamp+"", mac);
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, getIndoorNavigationRouteCall, NavigationRoutePOI[].class, networkManagerListener);
    }

    /**
     * The type argument chooses which kind of nearby target the server routes to. It is passed
     * through unchanged, together with the fixed platform value.
     */
    public void getEmergencyRoute(Activity activity, String buildingId, String floor, double lat, double lng, String type, String priority, NetworkManager.NetworkManagerListener<NavigationRoutePOI[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> callback = getLocationService().getEmergencyRoute(buildingId, floor, lat, lng, type, priority, platform);
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, callback, NavigationRoutePOI[].class, networkManagerListener);
    }

    /**
     * Does not show a progress dialog, and it passes false to addPostRequest. The floor argument
     * must not be null, because equals is called on it before the request is built.
     */
    public void getBookNavigationRoute(Activity activity, String locCode, String subLocCode, String classStr, double lat, double lng, String sfx, String col, String floor, String isReserved, String priority, NetworkManager.NetworkManagerListener<BookNavigationRoute> networkManagerListener) {

        Log.d("LOG", "locCode " + locCode);
        Log.d("LOG", "subLocCode " + subLocCode);
        Log.d("LOG", "classStr " + classStr);
        Log.d("LOG", "lat " + lat);
        Log.d("LOG", "lng " + lng);
        Log.d("LOG", "sfx " + sfx);
        Log.d("LOG", "col " + col);
        Log.d("LOG", "f " + floor);
        Log.d("LOG", "isReserved " + isReserved);
        Log.d("LOG", "priority " + priority);

        // 樓層 "11" 以 "1" 送出
        floor = floor.equals("11") ? "1" : floor;

        // Computes the seconds timestamp and its mac after the floor is remapped, just before the
        // call is created, in the same way as the other signed requests.
        long timeStamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(timeStamp);
        Call<BookNavigationRoute> getIndoorNavigationRouteCall = getLocationService().
            getBookNavigationRoute(locCode, subLocCode, classStr, lat, lng, sfx, col, floor, isReserved, platform, priority, timeStamp+"", mac);
        // The response is parsed directly as BookNavigationRoute rather than through the
        // CommonArrayResponse wrapper.
        NetworkManager.getInstance().addPostRequest(activity, false, getIndoorNavigationRouteCall, BookNavigationRoute.class, networkManagerListener);
    }

    /**
     * Builds a signed form POST to the parking lot route endpoint without showing a progress
     * dialog. The int parkingNumber is sent as a form field, and the result is unpacked into
     * NavigationRoutePOI[].
     */
    public void getRouteToCar(Activity activity, double userLat, double userLng, String userFloor, String parkingFloor, int parkingNumber, String priority, NetworkManager.NetworkManagerListener<NavigationRoutePOI[]> networkManagerListener) {
        long timeStamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(timeStamp);
        Call<CommonArrayResponse> getIndoorNavigationRouteCall = getLocationService().getRouteToCar(userLat, userLng, userFloor, parkingFloor, parkingNumber, platform, priority, timeStamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, false, getIndoorNavigationRouteCall, NavigationRoutePOI[].class, networkManagerListener);
    }

    /**
     * Serializes the whole list to one JSON string with NetworkManager's Gson and sends it as the
     * jsondata field. The device id comes from NetworkManager for the given activity, and the
     * request is signed with a timestamp and mac. No progress dialog is shown.
     */
    public void sendUserLocation(final Activity activity, List<UserCurrentLocation> userCurrentLocationList, String loginToken, NetworkManager.NetworkManagerListener<SendUserLocationResponse> networkManagerListener) {
        long timeStamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(timeStamp);
        Call<SendUserLocationResponse> call = getLocationService().sendUserLocation(NetworkManager.getInstance().getGson().toJson(userCurrentLocationList), NetworkManager.getInstance().getDeviceId(activity), loginToken, timeStamp+"", mac);
        NetworkManager.getInstance().addPostRequest(activity, false, call, SendUserLocationResponse.class, networkManagerListener);
    }

    /**
     * Performs the same floor lookup as getFloors but uses the keyword overload, so the server
     * filters the returned BuildingFloor[] by the search text.
     */
    public void doSearch(Activity activity, String buildingId, String keyword, NetworkManager.NetworkManagerListener<BuildingFloor[]> networkManagerListener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> getFloorsCall = getLocationService().getFloors(buildingId, keyword);
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, getFloorsCall, BuildingFloor[].class, networkManagerListener);

    }
}
