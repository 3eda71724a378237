/*
 * Shows a building's indoor floors on a GoogleMap, with POI markers, text-image markers, a floor
 * picker and navigation routes. addPOIMarkers rebuilds the clustered POI markers and the floor
 * selector for one floor, then calls addZPOIMarkers, whose text-image markers
 * refreshMapTextMarkers later shows or hides by zoom. getNavigationData chooses a route start,
 * asks LocationApi for a route and shows a floor plan, while leaveNavigation undoes the navigation
 * state and its overlays. Marker lists, polylines and arrow markers live in the DataCacheManager
 * singleton and are shared by all these methods. mNavigationMode 0 marks an active route and 2 the
 * normal mode.
 */
package com.soltavex.nlpi.view.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.NavigationType;
import com.soltavex.nlpi.module.navi.OmniFloor;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.OmniEditText;
import com.soltavex.nlpi.view.items.OmniClusterItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class NaviFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {

    /**
     * Fallback route origin, used when there is no user marker or no known library entrance.
     */
    public final static LatLng START_LOCATION = new LatLng(24.127153682922, 120.67067900835);

    // UI
    private OmniEditText mEditTextSearch;
    private ImageView pathIV;
    private ImageView accessibleIV;
    private LinearLayout mFloorsLayout;
    private ImageView backToCurrentIV;

    private Context mContext;
    // Map
    private GoogleMap mMap;
    /**
     * When set, getNavigationData routes from the user's indoor position to this marker's position
     * instead of to mEndPOI.
     */
    private Marker mOriginalPOIMarker;
    private Marker mUserMarker; // user current location
    private Circle mUserAccuracyCircle; // user current accuracy circle
    private List<OmniClusterItem> itemList;
    private ClusterManager<OmniClusterItem> mClusterManager;
    private Marker mNavigationMarker;
    private Marker mNavigationMarkerForce;
    // Data
    private boolean mIsIndoor = false;
    /**
     * leaveNavigation acts only while this is 0 and then resets it through setNavigationMode(2).
     */
    private int mNavigationMode = 2;
    private boolean levelChangeConfirm = false;
    /**
     * Floor whose plan getNavigationData shows, as floor "1", when the user is not indoors or is
     * on one of the excluded plans.
     */
    private BuildingFloor groundFloor;
    private POI mCurrentSelectedPOI;
    private List<NavigationRoutePOI> mCurrentRouteList;

    private Marker mCarLocationMarker;

    // Navi type
    private NavigationType mNavigationType;

    // Entity
    private BottomSheetBehavior mBottomSheetBehavior;
    private RelativeLayout mDirectionHintRL;
    private Marker mNaviStartMarker;
    private Marker mNaviEndMarker;
    /**
     * Set to true by leaveNavigation once a route is torn down.
     */
    private boolean reRoute;
    private Exhibit mExhibit;
    private boolean forceLockFloor;
    /**
     * Plan that leaveNavigation loads instead of moving the camera when the fragment was opened
     * with an exhibit to guide to.
     */
    private String exhibitFloorPlanId;

    /**
     * Route destination; null means none, and getNavigationData then takes mCurrentSelectedPOI,
     * while leaveNavigation resets it to null.
     */
    private POI mEndPOI;

    /**
     * Rebuilds one floor's POI cluster markers and the floor selector; if the floor isn't cached
     * nothing is drawn, but event 25 is still posted at the end.
     */
    private void addPOIMarkers(final String buildingId, String number) {
        BuildingFloor buildingFloor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), buildingId, number);
        if (buildingFloor != null) {
            // Clears the previous cluster items and text markers for this building so items from
            // two floors never mix.
            removePreviousMarkers(buildingId);

            // Reuses the cached list when one exists, otherwise starts a new one; either way it is
            // stored back in the cache after the loop.
            itemList = DataCacheManager.getInstance().getClusterListByBuildingId(buildingId);
            if (itemList == null) {
                itemList = new ArrayList<>();
            }

            // Skips POI types 4, 23 and 83, any type string containing "Z" (those are drawn by
            // addZPOIMarkers), and POIs whose show flag isn't exactly "Y"; each kept POI is also
            // cached by its id as a string.
            for (POI poi : buildingFloor.getPois()) {
                // Skip hidden POIs, map text POIs and some POI types
                if (poi.getPOIType() == 4 || poi.getPOIType() == 23
                        || poi.getType().contains("Z") || poi.getPOIType() == 83
                        || !poi.getIsShow().equals("Y")) {
                    continue;
                }

                OmniClusterItem item = new OmniClusterItem(poi);
                itemList.add(item);
                DataCacheManager.getInstance().setPOIClusterItemMap(poi.getId() + "",
                        item);
            }
            DataCacheManager.getInstance().setBuildingClusterItems(buildingId, itemList);
            // cluster() has to run after addItems so the manager recomputes the clusters and
            // redraws them.
            mClusterManager.addItems(itemList);
            mClusterManager.cluster();
            BuildingFloor[] buildingFloors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), buildingId);

            // Set floor selection
            mFloorsLayout.removeAllViews();

            // Floor buttons are 40dp squares, and the dividers between them are 40dp wide and 1dp
            // high.
            LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                    (int) Tools.getInstance().dpToIntPx(getActivity(), 40),
                    (int) Tools.getInstance().dpToIntPx(getActivity(), 40));

            LinearLayout.LayoutParams rootLayoutLineParams = new LinearLayout.LayoutParams(
                    (int) Tools.getInstance().dpToIntPx(getActivity(), 40),
                    (int) Tools.getInstance().dpToIntPx(getActivity(), 1));
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // Walks the array from last to first, so the last floor ends up at the top; with three
            // floors, indexes 2, 1, 0 are added in that order, with a divider before 1 and before
            // 0.
            for (int fi = buildingFloors.length - 1; fi >= 0; fi--) {

                final BuildingFloor f = buildingFloors[fi];
                String floorStr = f.getName();
                final TextView floorsItemTV = (TextView) inflater.inflate(R.layout.item_view_floor_selector_floor, null, false);
                floorsItemTV.setLines(2);
                floorsItemTV.setGravity(Gravity.CENTER);
                floorsItemTV.setText(floorStr);
                floorsItemTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only floors with a floor plan id can be loaded; when the fragment has
                        // the book-navigation-route argument, the overload with the extra true
                        // flag is used.
                        if (!TextUtils.isEmpty(f.getFloorPlanId())) {
                            if (getArguments().containsKey("arg_key_book_navigation_route")) {
                                fetchFloorPlan(f.getFloorPlanId(), false, true, f.getNumber());
                            } else {
                                fetchFloorPlan(f.getFloorPlanId(), false, f.getNumber());
                            }
                            // Resets every child of the selector to white, highlights the tapped
                            // button, then hides the selector.
                            for (int i = 0; i < mFloorsLayout.getChildCount(); i++) {
                                mFloorsLayout.getChildAt(i).setBackgroundColor(Tools.getInstance().getColor(mContext, android.R.color.white));
                            }
                            view.setBackgroundColor(Tools.getInstance().getColor(mContext, R.color.olive_green));
                            mFloorsLayout.setVisibility(View.GONE);
                        } else {
                            // A floor without a floor plan id leaves the selector open and only
                            // shows an error naming the building and floor.
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal,
                                    "There's no building " + buildingId + "'s floor " + f.getName() + " map.");
                        }
                    }
                });
                // The first button added gets no divider, so lines sit only between buttons.
                if (fi != buildingFloors.length - 1) {
                    View lineView = new View(getActivity());
                    lineView.setBackgroundColor(Tools.getInstance().getColor(getActivity(), R.color.gray_e4));
                    mFloorsLayout.addView(lineView, rootLayoutLineParams);
                }

                mFloorsLayout.addView(floorsItemTV, rootLayoutParams);
            }

            // Text-image markers come after the clusters and use the same floor key.
            addZPOIMarkers(buildingId, number);
        }
        // Posted on every call, including when the floor was not found.
        EventBus.getDefault().post(new OmniEvent(25, ""));
    }

    /**
     * Sends one Volley image request per map-text POI; markers appear in the response callbacks,
     * so they arrive after this returns and in no fixed order.
     */
    private void addZPOIMarkers(final String buildingId, String name) {
        BuildingFloor buildingFloor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), buildingId, name);
        if (buildingFloor == null) return;
        RequestQueue textImageMarkerQueue = NetworkManager.getInstance().getRequestQueue(getActivity());
        for (final POI zPoi : buildingFloor.getZPois()) {
            final Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // Centered on the POI, drawn at z-index 150 and tagged with the POI so
                    // refreshMapTextMarkers can read its zoom range; caching it per building lets
                    // removePreviousMarkers remove it.
                    Marker zPOIMarker = mMap.addMarker(new MarkerOptions()
                            .flat(false)
                            .anchor(0.5f, 0.5f)
                            .position(new LatLng(zPoi.getLatitude(), zPoi.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromBitmap(response))
                            .zIndex(150));
                    zPOIMarker.setTag(zPoi);
                    DataCacheManager.getInstance().setZMarkerByBuildingId(buildingId, zPOIMarker);
                }
            };

            // Max width and height of 0 make Volley keep the image at its decoded size, and
            // RGB_565 keeps no alpha channel.
            ImageRequest imageRequest = new ImageRequest(
                    zPoi.getMapTextImageUrl(),
                    listener,
                    0,
                    0,
                    ImageView.ScaleType.CENTER,
                    Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed image is only logged, so that POI gets no marker.
                            Log.e("NLPI_LOG", "onErrorResponse url : " + zPoi.getMapTextImageUrl());
                        }
                    });
            textImageMarkerQueue.add(imageRequest);
        }
    }

    /**
     * Shows a text marker only when zoom lies in its inclusive range; with min 18 and max 20, zoom
     * 18 and 20 show it and 21 hides it. Markers with no POI tag or no zoom data keep their
     * current visibility.
     */
    private void refreshMapTextMarkers(int zoom) {
        OmniFloor currentShowFloor = DataCacheManager.getInstance().getCurrentShowFloor();
        if (currentShowFloor == null) return;

        // The building is found from the plan of the floor now on screen, so only that building's
        // text markers change.
        String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), currentShowFloor.getFloorPlanId());

        List<Marker> zMarkerList = DataCacheManager.getInstance().getZMarkerListByBuildingId(buildingId);

        if (zMarkerList != null) {
            for (Marker marker : zMarkerList) {
                POI poi = (POI) marker.getTag();
                if (poi == null)
                    continue;
                if (poi.getZoomLevelData() == null)
                    continue;
                int minLevelInt = poi.getZoomLevelData().getMinLevelInt();
                int maxLevelInt = poi.getZoomLevelData().getMaxLevelInt();

                marker.setVisible(zoom >= minLevelInt && zoom <= maxLevelInt);
            }
        }

    }

    /**
     * Called before a floor is redrawn; clearItems empties the whole cluster manager, and only
     * when this building has a cached list, which is then emptied too.
     */
    private void removePreviousMarkers(String buildingId) {
        if (mClusterManager != null) {
            List<OmniClusterItem> clusterItems = DataCacheManager.getInstance().getClusterListByBuildingId(buildingId);

            if (clusterItems != null) {
                mClusterManager.clearItems();
                clusterItems.clear();
            }
            // Re-clusters even when nothing was cleared, so the map matches the manager's
            // contents.
            mClusterManager.cluster();
        }

        // zMarker
        List<Marker> zMarkerList = DataCacheManager.getInstance().getZMarkerListByBuildingId(buildingId);
        // Text markers are removed from the map and the cached list is emptied so the next floor
        // starts empty.
        if (zMarkerList != null) {
            for (Marker marker : zMarkerList) {
                marker.remove();
            }
            zMarkerList.clear();
        }
    }

    /**
     * Route polylines are keyed by floor number, and only the polyline for floorNumber stays
     * visible.
     */
    private void showPolylineByFloorNumber(String floorNumber) {
        Log.e("NLPI_LOG", "showPolylineByFloorNumber");
        // show route
        Map<String, Polyline> floorPolylineMap = DataCacheManager.getInstance().getFloorPolylineMap();
        Set<String> floorPolylineKeys = floorPolylineMap.keySet();
        for (String number : floorPolylineKeys) {
            Polyline polyline = floorPolylineMap.get(number);
            polyline.setVisible(number.equals(floorNumber));
            floorPolylineMap.get(number).setVisible(number.equals(floorNumber));
        }

        // Arrow markers follow the same rule, and that call goes on to update the navigation
        // marker.
        showArrowMarkersByFloorNumber(floorNumber);

        // navi start marker
        if (mNaviStartMarker != null) {
            // Start and end markers carry their NavigationRoutePOI as tag and are shown only on
            // the floor of that point.
            NavigationRoutePOI naviRoutePOI = (NavigationRoutePOI) mNaviStartMarker.getTag();
            mNaviStartMarker.setVisible(floorNumber.equals(naviRoutePOI.getFloorNumber()));
        }
        // navi end marker
        if (mNaviEndMarker != null) {
            NavigationRoutePOI naviRoutePOI = (NavigationRoutePOI) mNaviEndMarker.getTag();
            mNaviEndMarker.setVisible(floorNumber.equals(naviRoutePOI.getFloorNumber()));
        }
    }

    /**
     * Arrow markers are grouped per floor number; each group is shown only when its key equals
     * floorNumber.
     */
    private void showArrowMarkersByFloorNumber(String floorNumber) {
        Map<String, List<Marker>> floorArrowMarkersMap = DataCacheManager.getInstance().getFloorArrowMarkersMap();
        Set<String> floorArrowMarkerKeys = floorArrowMarkersMap.keySet();
        for (String number : floorArrowMarkerKeys) {
            List<Marker> arrowMarkerList = floorArrowMarkersMap.get(number);
            for (Marker arrowMarker : arrowMarkerList) {
                arrowMarker.setVisible(number.equals(floorNumber));
            }
        }

        showNavigationMarkerByFloorNumber(floorNumber);
    }

    /**
     * Picks a route origin, requests a route through LocationApi and then shows the user's floor
     * or the ground floor.
     */
    private void getNavigationData() {
        // An active route is torn down first; leaveNavigation nulls mEndPOI, so the next step
        // takes the currently selected POI as destination.
        if (mNavigationMode == 0 && mEndPOI != null) {
            leaveNavigation();
        }
        if (mEndPOI == null) {
            mEndPOI = mCurrentSelectedPOI;
        }

        // Route from the user's indoor location to the clicked POI
        if (mOriginalPOIMarker != null) {
            Log.e("NLPI_LOG", "mIsIndoor : " + mIsIndoor);
            // In this branch only an indoor user gets a route request, from the user marker to the
            // POI marker.
            if (mIsIndoor) {
                getUserIndoorLocationToOutdoorPRoute(mUserMarker.getPosition().latitude, mUserMarker.getPosition().longitude,
                        mOriginalPOIMarker.getPosition().latitude, mOriginalPOIMarker.getPosition().longitude);
            }
        }
        else {
            // No user location: start from the default location
            if (mUserMarker == null) {
                Log.e("NLPI_LOG", "#1 TODOHere");
                getLocationToPRoute(START_LOCATION.latitude, START_LOCATION.longitude);
            } else {
                // Outside the building: start from the library entrance if known
                if (!DataCacheManager.getInstance().isInBuilding(getActivity())) {
                    BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
                    if (mainLibraryGroundFloor != null && DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryGroundFloor) != null) {
                        POI libraryPOI = DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryGroundFloor);
                        getLocationToPRoute(libraryPOI.getLatitude(), libraryPOI.getLongitude());
                    } else {
                        getLocationToPRoute(START_LOCATION.latitude, START_LOCATION.longitude);
                    }

                } else { // I am in indoor
                    // Inside the building the route starts at the user marker.
                    getLocationToPRoute(mUserMarker.getPosition().latitude, mUserMarker.getPosition().longitude);
                }
            }
        }
        // Show the user's current floor, or the ground floor
        String planId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
        // An indoor user's own floor is shown unless the plan is one of these two ids; the
        // ground-floor branch passes floor number "1".
        if (mIsIndoor && !planId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                && !planId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
            fetchFloorPlan(planId, false, DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), planId));
        } else {
            fetchFloorPlan(groundFloor.getFloorPlanId(), false, "1");
        }
    }

    /**
     * Only acts while a route is active: resets flags, returns the UI to search mode, removes
     * route markers and overlays, then moves the camera.
     */
    private void leaveNavigation() {
        Log.e("NLPI_LOG", "leaveNavigation");
        if (mNavigationMode == 0) {

            levelChangeConfirm = false;
            forceLockFloor = false;
            mEndPOI = null;
            reRoute = true;
            backToCurrentIV.setVisibility(View.GONE);
            pathIV.setVisibility(View.GONE);
            accessibleIV.setVisibility(View.GONE);
            mDirectionHintRL.setVisibility(View.GONE);
            mEditTextSearch.setVisibility(View.VISIBLE);
            // Both the behavior and collapseBottomSheet are collapsed so every bottom sheet leaves
            // the navigation layout.
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // collapsed outdoor bottom sheet
            collapseBottomSheet();
            // Normal mode, not navi mode
            setNavigationMode(2);
            // Navigation markers are hidden and the references dropped; they are not removed from
            // the map here.
            if (mNavigationMarker != null) {
                mNavigationMarker.setVisible(false);
                mNavigationMarker = null;
            }
            if (mNavigationMarkerForce != null) {
                mNavigationMarkerForce.setVisible(false);
                mNavigationMarkerForce = null;
            }
            mCurrentRouteList = null;
            // Remove car location marker
            if (mCarLocationMarker != null) {
                // Car, start and end markers are removed from the map, not just hidden.
                mCarLocationMarker.remove();
                mCarLocationMarker = null;
            }
            if (mNaviStartMarker != null) {
                mNaviStartMarker.remove();
                mNaviStartMarker = null;
            }
            if (mNaviEndMarker != null) {
                mNaviEndMarker.remove();
                mNaviEndMarker = null;
            }

            // Show origin marker
            if (mUserMarker != null) {
                // The user marker and its accuracy circle were hidden during navigation and come
                // back here.
                mUserMarker.setVisible(true);
                mUserAccuracyCircle.setVisible(true);
            }
            // Remove route polylines and arrow markers
            DataCacheManager.getInstance().clearAllPolyline();
            DataCacheManager.getInstance().clearAllArrowMarkers();
            Map<String, List<LatLng>> floorRoutePointsMap = DataCacheManager.getInstance().getFloorRoutePointsMap();
            if (floorRoutePointsMap != null) {
                floorRoutePointsMap.clear();
            }

            Log.e("NLPI_LOG", "mUserMarker == null ? " + (mUserMarker == null));
            // Move camera to userMarker, or show default floor map
            String buildingId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            CameraPosition cameraPosition = null;
            if (!TextUtils.isEmpty(buildingId) && DataCacheManager.getInstance().isInBuilding(getActivity())) {
                cameraPosition = new CameraPosition.Builder()
                        .target(mUserMarker.getPosition())
                        .zoom(21f)
                        .bearing(mUserMarker.getRotation())
                        .tilt(0f)
                        .build();
            } else {
                // Otherwise the main library ground floor is loaded and the camera keeps its tilt
                // from the current position but faces bearing 180 at the entrance, zoom 21.
                BuildingFloor mainLibraryFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
                POI libraryPOI = DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryFloor);
                fetchFloorPlan(mainLibraryFloor.getFloorPlanId(), false, mainLibraryFloor.getNumber());
                cameraPosition = new CameraPosition.Builder(mMap.getCameraPosition())
                        .bearing(180f)
                        .target(new LatLng(libraryPOI.getLatitude(), libraryPOI.getLongitude()))
                        .zoom(21f)
                        .build();
            }
            // With an exhibit to guide to, the exhibit's floor plan is loaded behind a progress
            // dialog and the computed camera position is not applied.
            if (getArguments().containsKey("arg_key_guide_exhibit")) {
                DialogTools.getInstance().showProgress(getActivity());
                fetchFloorPlan(exhibitFloorPlanId, false, mExhibit.getFloor_number());
            } else {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Asks for a route from an indoor point to an outdoor point, using the user's current building
     * and floor level; accessible mode requests "elevator" routing, every other type "normal".
     */
    private void getUserIndoorLocationToOutdoorPRoute(double startLat, double startLng, double endLat, double endLng) {
        LocationApi.getInstance().getUserIndoorLocationToOutdoorPRoute(getActivity(),
                DataCacheManager.getInstance().getUserCurrentBuildingId(getActivity()),
                DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()),
                startLat, startLng, endLat, endLng,
                mNavigationType == NavigationType.ACCESSIBLE ? "elevator" : "normal",
                new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                    @Override
                    public void onSucceed(NavigationRoutePOI[] pois) {
                        // An empty array gets a route-empty message, and only a non-empty one
                        // starts navigation.
                        if (pois.length != 0) {
                            startNavigation(Arrays.asList(pois));
                        } else {
                            DialogTools.getInstance().showErrorMessage(getActivity(),
                                    R.string.error_dialog_title_text_normal,
                                    R.string.dialog_message_route_empty);
                        }
                    }

                    @Override
                    public void onFail(String errMsg, boolean isError) {
                        // Every failure shows the same JSON-parse error text, and errMsg is not
                        // shown.
                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                R.string.error_dialog_title_text_normal,
                                R.string.error_dialog_title_text_json_parse_error);
                    }
                });
    }

    /**
     * Destination id is the exhibit's ap_id when a guide exhibit argument exists (left empty if
     * that exhibit is null), otherwise mEndPOI's id, so mEndPOI must be set in that case.
     */
    private void getLocationToPRoute(double startLat, double startLng) {
        String buildId = "";
        if (getArguments().containsKey("arg_key_guide_exhibit")) {
            Exhibit exhibit = (Exhibit) getArguments().getSerializable("arg_key_guide_exhibit");
            if (exhibit != null)
                buildId = String.valueOf(exhibit.getAp_id());
        } else {
            buildId = String.valueOf(mEndPOI.getId());
        }
        String indoorId = buildId;
        LocationApi.getInstance().getUserLocationToIndoorPRoute(getActivity(),
                indoorId, startLat, startLng,
                DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()),
                mNavigationType == NavigationType.ACCESSIBLE ? "elevator" : "normal",
                new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                    @Override
                    public void onSucceed(NavigationRoutePOI[] pois) {
                        // Same empty-route handling as the indoor-to-outdoor request.
                        if (pois.length != 0) {
                            startNavigation(Arrays.asList(pois));
                        } else {
                            DialogTools.getInstance().showErrorMessage(getActivity(),
                                    R.string.error_dialog_title_text_normal,
                                    R.string.dialog_message_route_empty);
                        }
                    }

                    @Override
                    public void onFail(String errMsg, boolean isError) {
                        Log.e("NLPI_LOG", "#3");
                        // Unlike the other route request, the server's error message is shown as
                        // is.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errMsg);
                    }
                });
    }
}
