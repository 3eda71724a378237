/*
 * Shows an indoor map on a Google Map: it keeps a user position marker with an accuracy circle up
 * to date and loads one floor at a time as a tile overlay. fetchFloorPlan records the shown floor
 * in DataCacheManager, clears the map, re-adds the user marker through addUserMarker, replaces the
 * building's tile overlay, restarts any route taken from the fragment arguments and schedules
 * delayed POI lookups. Both methods share the marker fields and read mNavigationMode,
 * mCurrentRouteList and forceLockFloor. Whether the user and navigation markers are shown depends
 * on comparing the user's recorded floor level with the level on screen.
 */
package com.soltavex.nlpi.view.navi;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.OmniFloor;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.soltavex.nlpi.view.items.OmniClusterItem;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {
    /**
     * Scanned by the guide-exhibit task in fetchFloorPlan for the POI matching the exhibit, so it
     * must be filled before that task runs.
     */
    private List<OmniClusterItem> itemList;
    private GoogleMap mMap;
    private Location mLastLocation;
    /**
     * One overlay per building id; created on the first floor load and replaced each time another
     * floor of the same building is loaded.
     */
    private Map<String, TileOverlay> mTileOverlayMap;
    /**
     * The start and end markers carry their NavigationRoutePOI as the tag; fetchFloorPlan saves
     * the tags before clearing the map and writes them back afterwards.
     */
    private Marker mNaviStartMarker;
    private Marker mNaviEndMarker;
    private Marker mUserMarker;
    private Circle mUserAccuracyCircle;
    private Exhibit mExhibit;
    private Marker mNavigationMarker;
    private Marker mNavigationMarkerForce;
    private List<NavigationRoutePOI> mCurrentRouteList;
    /**
     * Building whose floors are searched by the notification and bookshelf POI lookups.
     */
    public String BUILDING_ID = "4";
    private boolean mIsIndoor = false;
    private boolean mIsInSameBuilding = true;
    /**
     * Mode 0 lets addUserMarker move the camera and leaves user marker visibility alone in
     * fetchFloorPlan; mode 2 skips polyline drawing.
     */
    private int mNavigationMode = 2;
    private boolean isSearchPOI = false;
    /**
     * When true, addUserMarker does not move the camera and fetchFloorPlan shows
     * mNavigationMarkerForce.
     */
    private boolean forceLockFloor;

    private TextView mFloorLevelTV;

    private CircleNetworkImageView mNaviInfoIconCNIV;

    private TextView mNaviInfoTitleTV;
    private int listSegmentPosition;
    /**
     * Both floor numbers come from Integer.parseInt on level strings, so levels must be plain
     * integers such as "-1" or "3".
     */
    private int userFloorNumber;
    private int currentFloorNumber;

    /**
     * Set only when a navigation marker and route points exist; true when the user's level equals
     * the shown level.
     */
    private boolean isSameFloor;

    private TextView logTV;

    /**
     * Creates the user marker and accuracy circle on the first call and moves them on later calls;
     * in mode 0, indoors, it may also steer the camera along the current floor's route.
     */
    private void addUserMarker(LatLng latLng, Location location) {
        if (mMap == null) {
            return;
        }

        boolean rssiLocation = NLPIText.rssiLocation;

        // A null marker means none exists yet, either on the first fix or because fetchFloorPlan
        // removed it after clearing the map.
        if (mUserMarker == null) {
            Log.e("NLPI_LOG", "addUserMarker mUserMarker");
            // A flat marker lies on the map and turns with it, so the bearing rotation points
            // along the user's heading; zIndex 150 puts it above drawings with a lower z-index.
            mUserMarker = mMap.addMarker(new MarkerOptions()
                    .flat(true)
                    .rotation(location.getBearing())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location)).anchor(0.5f, 0.5f)
                    .position(latLng).zIndex(150.0f));
            // The radius is half the reported accuracy: an accuracy of 10 m draws a 5 m circle.
            mUserAccuracyCircle = mMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(location.getAccuracy() / 2)
                    .strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color))
                    .fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color))
                    .strokeWidth(5)
                    .zIndex(150.0f));
        } else {

            // Updates in place instead of adding a new marker, so repeated location fixes never
            // stack markers.
            mUserMarker.setPosition(latLng);
            mUserMarker.setRotation(location.getBearing());
            mUserAccuracyCircle.setCenter(latLng);
            mUserAccuracyCircle.setRadius(location.getAccuracy() / 2);

        }

        // Camera following applies only in mode 0 and only while DataCacheManager reports the user
        // inside a building.
        if (mNavigationMode == 0) {
            //是否顯示在室內
            if (DataCacheManager.getInstance().isInBuilding(getActivity())) {
                // check is user in same building with target
                if (getArguments().containsKey("arg_key_book_navigation_route")
                        && !getArguments().getBoolean("arg_key_navigation_is_user_in_building")) {
                } else {

                    List<LatLng> pointList = DataCacheManager.getInstance().getUserCurrentFloorRoutePointList(getActivity());
                    Log.e("NLPI_LOG", "pointList == null ? " + (pointList == null));
                    if (pointList == null) {

                    } else {

                        // For book routes, mIsInSameBuilding is refreshed from the route's
                        // building id as a string; a different building returns before any camera
                        // work.
                        if (getArguments().containsKey("arg_key_book_navigation_route")) {
                            BookNavigationRoute bookNavigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                            mIsInSameBuilding = DataCacheManager.getInstance().isInSameBuilding(getActivity(), bookNavigationRoute.getBuildingId() + "");
                            Log.e("NLPI_LOG", "isInSameBuilding : " + DataCacheManager.getInstance().isInSameBuilding(getActivity(), bookNavigationRoute.getBuildingId() + ""));
                            if (!DataCacheManager.getInstance().isInSameBuilding(getActivity(), bookNavigationRoute.getBuildingId() + "")) {
                                return;
                            }
                        }

                        String userCurrentFloorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
                        // The camera follows only when the user is indoors in the target building
                        // and the user's floor plan is neither of the two listed ids.
                        if (mIsInSameBuilding && mIsIndoor
                                && !userCurrentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                                && !userCurrentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {

                            if (forceLockFloor) { // do not resume position
                            } else {
                                // Recomputes listSegmentPosition from the floor's route points,
                                // then passes the same list to moveCameraByUserLocation.
                                listSegmentPosition = getListSegmentPosition(pointList);
                                LatLng target = mUserMarker.getPosition();
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(target).
                                        zoom(21.0f).bearing(mUserMarker.getRotation()).build();

                                moveCameraByUserLocation(pointList);
                            }

                        }

                    }

                }
            }
        }
    }

    /**
     * Convenience form for loads that are not navigation loads; isNavi is false.
     */
    private void fetchFloorPlan(String floorPlanId, boolean isShowReset, String level) {
        fetchFloorPlan(floorPlanId, isShowReset, false, level);
    }

    /**
     * Loads one floor: records it as the shown floor, redraws the map for it, restarts any route
     * and moves the camera. The level string must parse as an integer.
     */
    private void fetchFloorPlan(String floorPlanId, boolean isShowReset, boolean isNavi, String level) {
        Log.e("NLPI_LOG", "fetchFloorPlan id : " + floorPlanId + ", floorLevel : " + level);
        // Checked first so a pending progress dialog is dismissed before the no-network message
        // appears and nothing is changed.
        if (!NetworkManager.getInstance().isNetworkAvailable(getActivity())) {
            DialogTools.getInstance().dismissProgress(getActivity());
            Log.e("NLPI_LOG", "--- fetchFloorPlan show no network");
            DialogTools.getInstance().showNoNetworkMessage(getActivity());
            return;
        }
        // An empty id shows an error and returns before any cached floor state is touched.
        if (TextUtils.isEmpty(floorPlanId)) {
            DialogTools.getInstance().showErrorMessage(getActivity(), "Loading building map error", "There's no floor plan id !");
            return;
        }

        // set show on which floor
        DataCacheManager.getInstance().setCurrentShowFloor(new OmniFloor(level, floorPlanId));

        Log.e("NLPI_LOG", "fetchFloorPlan floorLevel : " + DataCacheManager.getInstance().getCurrentShowFloor().getFloorLevel()
                + ", floorPlanId : " + DataCacheManager.getInstance().getCurrentShowFloor().getFloorPlanId());

        currentFloorNumber = Integer.parseInt(DataCacheManager.getInstance().getCurrentShowFloor().getFloorLevel());

        // Basement levels use B and others F: "-1" becomes "B1", "3" becomes "3F".
        mFloorLevelTV.setText(level.contains("-") ? level.replace("-", "B") : (level + "F"));
        mFloorLevelTV.setVisibility(View.VISIBLE);

        // With isShowReset the user's recorded floor becomes this floor, so the later level
        // comparisons match and the user marker stays visible.
        if (isShowReset) {
            // set userFloor Level
            DataCacheManager.getInstance().setUserCurrentFloorLevel(String.valueOf(level));
            DataCacheManager.getInstance().setUserCurrentFloorPlanId(floorPlanId);
        }

        // Read after the optional reset so it reflects this load when isShowReset is true.
        userFloorNumber = Integer.parseInt(DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()));

        // Without a ready map the floor state above is still recorded, but nothing is drawn and
        // the camera does not move.
        if (mMap != null) {
            Log.e("NLPI_LOG", "mNaviStartMarker == null : " + (mNaviStartMarker == null) + ", mNaviEndMarker == null : " + (mNaviEndMarker == null));

            // save the tags of startMarker and endMarker before the map is cleared
            NavigationRoutePOI startPOI = null;
            // GoogleMap.clear removes every marker, circle and overlay, so the route endpoint tags
            // are copied out first.
            if (mNaviStartMarker != null) {
                startPOI = (NavigationRoutePOI) mNaviStartMarker.getTag();
            }

            NavigationRoutePOI endPOI = null;
            if (mNaviEndMarker != null) {
                endPOI = (NavigationRoutePOI) mNaviEndMarker.getTag();
            }

            // clear everything drawn on the map

            mMap.clear();

            // remove the old user marker
            if (mUserMarker != null) {
                // Nulled so addUserMarker builds a new marker and circle instead of moving objects
                // the clear has already removed.
                mUserMarker.remove();
                mUserMarker = null;
            }

            //打開 user marker
            if (mLastLocation != null) {
                // Re-adds the user marker from the last known fix; in mode 0 this can also move
                // the camera.
                addUserMarker(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), mLastLocation);
            }

            // restore the saved tags
            if (startPOI != null && mNaviStartMarker != null) {
                // Writes the saved POI back onto the same marker reference.
                mNaviStartMarker.setTag(startPOI);
            }

            if (endPOI != null && mNaviEndMarker != null) {
                mNaviEndMarker.setTag(endPOI);
                // The end marker is shown only when start and end lie on the same floor number.
                mNaviEndMarker.setVisible(startPOI.getFloorNumber().equals(endPOI.getFloorNumber()));
            }

            // Tiles are 256 by 256 pixels, and the path is built from floorPlanId, zoom, x and y
            // in that order; zoom 20, x 5, y 7 ends in /20/5/7.png.
            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {

                    // use HTTPS
                    String tileUrl = String.format("https://map-tiles.example/map/tile/%s/%d/%d/%d.png", floorPlanId, zoom, x, y);

                    // Returning null tells the Maps SDK there is no tile at this position, so none
                    // is requested.
                    if (!checkTileExists(x, y, zoom)) {
                        return null;
                    }

                    try {
                        return new URL(tileUrl);
                    } catch (MalformedURLException e) {
                        Log.e("NLPI_LOG", "getTileUrl get exception message === " + e.getMessage() + "\ncause === " + e.getCause()
                                + "\nlocalizedMessage === " + e.getLocalizedMessage());
                        // A malformed URL is treated as impossible and ends the app rather than
                        // leaving a gap in the map.
                        throw new AssertionError(e);
                    }
                }

            };
            // Overlays are keyed by building, so loading another floor of the same building
            // removes that building's previous overlay before the new one is added.
            String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), floorPlanId);
            // replace the building's previous tile overlay
            TileOverlay overlay;
            if (mTileOverlayMap == null) {
                mTileOverlayMap = new HashMap<>();
            } else {
                overlay = mTileOverlayMap.get(buildingId);
                if (overlay != null) {
                    overlay.remove();
                }
            }
            overlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
            mTileOverlayMap.put(buildingId, overlay);

            Log.e("NLPI_LOG", "hasNavi : " + isNavi + ", mCurrentRouteList = null : " + (mCurrentRouteList == null));

            // A route is redrawn when this is a navigation load or a route is already stored.
            if (isNavi || mCurrentRouteList != null) {

                // Route source precedence: book navigation argument first, then car routes, then
                // the stored mCurrentRouteList.
                if (getArguments().containsKey("arg_key_book_navigation_route")) {

                    BookNavigationRoute bookNavigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");

                    if (bookNavigationRoute.getRoutePOIs().length != 0) {

                        // A stored, non-empty route wins over the one in the arguments, so
                        // switching floors keeps the current route.
                        if (mCurrentRouteList != null && mCurrentRouteList.size() != 0) {
                            startNavigation(mCurrentRouteList);
                        } else {
                            startNavigation(Arrays.asList(bookNavigationRoute.getRoutePOIs()));
                        }
                    } else {
                        // route not found show dialog

                        DialogTools.getInstance().dismissProgress(getActivity());
                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                getString(R.string.error_dialog_title_text_normal),
                                getString(R.string.dialog_message_bookshelf_route_not_found));

                    }

                } else if (getArguments().containsKey("arg_key_car_routes")) {
                    NavigationRoutePOI[] navigationRoutePOIS = (NavigationRoutePOI[]) getArguments().getSerializable("arg_key_car_routes");

                    // An empty car route shows the same not-found message as an empty book route.
                    if (navigationRoutePOIS.length != 0) {
                        startNavigation(Arrays.asList(navigationRoutePOIS));
                    } else {
                        // route not found show dialog

                        DialogTools.getInstance().dismissProgress(getActivity());
                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                getString(R.string.error_dialog_title_text_normal),
                                getString(R.string.dialog_message_bookshelf_route_not_found));

                    }

                } else {

                    startNavigation(mCurrentRouteList);

                }

            }

            // POI markers are added after the clear and the tile swap, so they appear on the
            // freshly loaded floor.
            addPOIMarkers(buildingId, floorPlanId);

            // if open indoor map by guide map
            if (getArguments().containsKey("arg_key_guide_exhibit") && mNavigationMode != 0
                    && !floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9") && !floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {

                // Runs after 3000 ms, selects the first item whose POI id equals the exhibit's ap
                // id, and stops at that match.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (OmniClusterItem item : itemList) {

                            if (item.getPOI().getId() == mExhibit.getAp_id()) {
                                selectPOI(item);
                                break;
                            }
                        }
                    }
                }, 3000);
            }

            // from notification poi intent
            if (getArguments().containsKey("arg_key_notification_poi_id")) {
                // After one second, looks through every floor of BUILDING_ID for the POI id from
                // the notification, compared as a string, and fills the info icon and title; the
                // break leaves only the inner POI loop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<BuildingFloor> buildingFloors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID);
                        for (BuildingFloor buildingFloor : buildingFloors) {
                            if (buildingFloor != null) {
                                for (POI poi : buildingFloor.getPois()) {
                                    if (String.valueOf(poi.getId()).equals(getArguments().getString("arg_key_notification_poi_id"))) {

                                        NetworkManager.getInstance().setNetworkImage(getActivity(), mNaviInfoIconCNIV, poi.getUrlToPoisImage(), poi.getPOIIconRes(false), poi.getPOIIconRes(false));


                                        // Magazine launches show the title held by MainActivity
                                        // instead of the POI name.
                                        if (MainActivity.isFromMagazine) {
                                            mNaviInfoTitleTV.setText(MainActivity.magazinePoiTitle);
                                        } else {
                                            mNaviInfoTitleTV.setText(poi.getName());
                                        }


                                        break;
                                    }
                                }
                            }
                        }
                    }
                }, 1 * 1000);
            }

            if (getArguments().containsKey("arg_key_bookshelf_poi_id")) {
                // Same one-second lookup as the notification case, keyed by the bookshelf POI id
                // argument.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<BuildingFloor> buildingFloors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID);
                        for (BuildingFloor buildingFloor : buildingFloors) {
                            if (buildingFloor != null) {
                                for (POI poi : buildingFloor.getPois()) {
                                    if (String.valueOf(poi.getId()).equals(getArguments().getString("arg_key_bookshelf_poi_id"))) {
                                        NetworkManager.getInstance().setNetworkImage(getActivity(), mNaviInfoIconCNIV, poi.getUrlToPoisImage(), poi.getPOIIconRes(false), poi.getPOIIconRes(false));
                                        // The English title change applies whenever the language
                                        // code contains "en"; any other language shows the POI
                                        // name unchanged.
                                        if (LocaleManager.getLanguage(getActivity()).contains("en")) {
                                            // TC; 總館1F預約取書區智慧書架
                                            // EN; 1F designated area.
                                            // remove 櫃
                                            mNaviInfoTitleTV.setText(poi.getName().replace("\u7e3d\u99281F\u9810\u7d04\u53d6\u66f8\u5340\u667a\u6167\u66f8\u67b6", "1F designated area.")
                                                    .replace("\u6ac3", ""));
                                        } else {
                                            mNaviInfoTitleTV.setText(poi.getName());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }, 1 * 1000);
            }

            // Route polylines for this level are drawn in every mode except 2.
            if (mNavigationMode != 2) {
                showPolylineByFloorNumber(String.valueOf(level));
            }

            String currentLevel = DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // Shows the user's recorded level and the level on screen, for example "User floor
            // level : 2F, show : 3F".
            logTV.setText("User floor level : " + currentLevel + "F, show : " + level + "F");

            // show user/accuracy marker only on the user's floor, except in navigation mode 0
            if (mUserMarker != null && mNavigationMode != 0) {

                mUserMarker.setVisible(currentLevel.equals(String.valueOf(level)));
            }
            if (mUserAccuracyCircle != null && mNavigationMode != 0) {

                mUserAccuracyCircle.setVisible(currentLevel.equals(String.valueOf(level)));
            }
            List<LatLng> pointList = DataCacheManager.getInstance().getUserCurrentFloorRoutePointList(getActivity());
            // Navigation marker visibility is updated only when the marker exists and the user's
            // floor has route points.
            if (mNavigationMarker != null && pointList != null && !pointList.isEmpty()) {
                Log.e("NLPI_LOG", "userCurrentFloorLevel.equals(String.valueOf(floorLevel))" + currentLevel.equals(String.valueOf(level)));

                isSameFloor = currentLevel.equals(String.valueOf(level));
                mNavigationMarker.setVisible(isSameFloor);

                if (mNavigationMarkerForce != null) {
                    // The forced marker is visible exactly while forceLockFloor is true.
                    if (forceLockFloor) {
                        mNavigationMarkerForce.setVisible(true);
                    } else {
                        mNavigationMarkerForce.setVisible(false);
                    }
                }

            }

            // The progress dialog is dismissed here only for book or car route launches; other
            // launches leave it alone.
            if (getArguments().containsKey("arg_key_book_navigation_route")) {
                DialogTools.getInstance().dismissProgress(getActivity());
            } else if (getArguments().containsKey("arg_key_car_routes")) {

                DialogTools.getInstance().dismissProgress(getActivity());
            }

            // camera movement
            BookLocationInfo bookLocationInfo = (BookLocationInfo) getArguments().getSerializable("arg_key_book_location_info");

            // Default camera target; in mode 0 it is replaced by the coordinates of whichever
            // located value matches, and an unmatched value keeps the default.
            LatLng location = new LatLng(24.12714939911, 120.6706769967);

            if (bookLocationInfo != null && (mNavigationMode == 0)) {

                switch (bookLocationInfo.getLocated()) {
                    case "\u4e2d\u8208\u5206\u9928\u5357\u6295":
                        location = new LatLng(23.949856512739, 120.69392026008);
                        break;
                    case "\u7e3d\u7ba1":
                        location = new LatLng(24.12714939911, 120.6706769967);
                        break;
                    case "\u9ece\u660e\u5206\u9928":
                        location = new LatLng(24.153193106096, 120.63202807023);
                        break;
                }
            }

            // Zoom 21 by default, or 22 once after a POI search; the flag is cleared so the next
            // load uses 21 again.
            int zoom = 21;

            if (isSearchPOI) {
                isSearchPOI = false;
                zoom = 22;
            }

            // The camera jumps unless this is a navigation load with a stored route, and starts
            // from the current position so values other than target, zoom and bearing are kept.
            if (!isNavi || mCurrentRouteList == null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition())
                        .bearing(0)
                        .target(location)
                        .zoom(zoom)
                        .build()));

            }
        }

    }
}
