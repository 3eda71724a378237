/*
 * Runs an indoor map screen. When the Google map is ready it sets up the map, clusters POI
 * markers, and then chooses one launch case from the fragment arguments: book route, emergency
 * type, car routes, exhibit guide, mission, notification POI, bookshelf POI, or the default. Each
 * case places the user marker, loads a floor plan or route, and moves the camera. Tapping a titled
 * cluster item highlights its POI icon and fills a bottom sheet. Closing the info window restores
 * the normal icon and collapses the sheet. mNavigationMode and the exhibit-guide argument switch
 * that tap handling off.
 */
package com.soltavex.nlpi.view.navi;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.NavigationType;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.soltavex.nlpi.view.OmniClusterRender;
import com.soltavex.nlpi.view.items.OmniClusterItem;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;

/**
 * Must be passed to the map as its OnMapReadyCallback, because onMapReady assigns mMap and sets
 * every listener. The fields that hold POI data and the bottom-sheet views must be set before the
 * first marker tap.
 */
public class NaviFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {

    /**
     * Defaults to "4". The notification case overwrites it before the floor lookups at the end of
     * onMapReady, so the ground floor is then taken from the notification's building.
     */
    public String BUILDING_ID = "4";
    private GoogleMap mMap;
    private Marker mUserMarker;
    private Circle mUserAccuracyCircle;
    private Marker mOriginalPOIMarker;
    /**
     * The default launch case places the user and loads their floor only when this holds a
     * location.
     */
    private Location mLastLocation;
    private POI mCurrentSelectedPOI;
    private NavigationType mNavigationType;
    private Context mContext;
    private Exhibit mExhibit;
    private POI exhibitPOI;
    private String exhibitFloorPlanId;
    /**
     * The exhibit case first sets this to the exhibit's floor. The loop at the end of onMapReady
     * then replaces it with the floor numbered "1".
     */
    private BuildingFloor groundFloor;
    private NineGrid mNineGrid;

    private ClusterManager<OmniClusterItem> mClusterManager;
    private OmniClusterRender mOmniClusterRender;
    /**
     * Starts at 2. A value of 0 makes cluster item taps do nothing and stops collapseBottomSheet
     * from running.
     */
    private int mNavigationMode = 2;

    private String emergencyType;
    private TextView mNaviInfoTitleTV;
    private CircleNetworkImageView mNaviInfoIconCNIV;
    /**
     * Holds a string resource id for the emergency title. It is reset to -1 before the type is
     * matched.
     */
    private int displayString;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnInfoWindowCloseListener(this);
        // Recomputes the clusters after every camera move and refreshes the text markers for the
        // new zoom.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mClusterManager != null)
                    mClusterManager.cluster();
                // The cast drops the fraction, so zoom 21.7 is passed as 21.
                refreshMapTextMarkers((int) mMap.getCameraPosition().zoom);
            }
        });

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));
        // Read once here and used only by the car-routes case and the default case.
        String currentFloorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();

        // Needs mMap, so it must come after the assignment above.
        setupClusterManager();

        // The keys are tested in order and only the first one present is used. A bundle with both
        // a book route and an emergency type follows the book route.
        if (null != getArguments()) {
            if (getArguments().containsKey("arg_key_book_navigation_route")) {
                BookNavigationRoute route = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                // The user marker and its 10 metre accuracy circle are created only once. The
                // centred anchor and z-index 150 keep them above the floor overlays.
                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(150.0f));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                // The route ends at its last POI, so the route needs at least one POI. Its
                // coordinates are strings, and Double.parseDouble throws NumberFormatException on
                // text that isn't a number.
                NavigationRoutePOI destinationPOI = route.getRoutePOIs()[route.getRoutePOIs().length - 1];
                showFloorTileByBuildingIdAndFloorLevel(route.getBuildingId() + "", destinationPOI.getFloorNumber(), true);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(destinationPOI.getLatitude()), Double.parseDouble(destinationPOI.getLongitude())), 21.0f));
            } else if (getArguments().containsKey("arg_key_emergency_type")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(150.0f));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                emergencyType = getArguments().getString("arg_key_emergency_type");

                displayString = -1;

                // Maps the six known emergency types to their labels. The match is on exact,
                // case-sensitive text.
                switch (emergencyType) {
                    case "Self borrow":
                        displayString = R.string.emergency_main_page_option_self_borrow;
                        break;
                    case "Emergency exit":
                        displayString = R.string.emergency_main_page_option_emergency_exit;
                        break;
                    case "Search area":
                        displayString = R.string.emergency_main_page_option_search_area;
                        break;
                    case "AED":
                        displayString = R.string.emergency_main_page_option_aed;
                        break;
                    case "Extinguisher":
                        displayString = R.string.emergency_main_page_option_fire_extinguisher;
                        break;
                    case "Reception desk":
                        displayString = R.string.emergency_main_page_option_info_desk;
                        break;
                }

                // For emergency routes the header shows only the title text, with the round icon
                // hidden.
                mNaviInfoIconCNIV.setVisibility(View.GONE);
                mNaviInfoTitleTV.setText(getString(displayString));
                getEmergencyRoute(emergencyType);

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, 21.0f));
            } else if (getArguments().containsKey("arg_key_car_routes")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(150.0f));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                // Uses the main library ground floor when no floor plan id is cached or the user
                // is outside the building. Otherwise it uses the user's cached current floor.
                if (TextUtils.isEmpty(currentFloorPlanId) || (!TextUtils.isEmpty(currentFloorPlanId) && !DataCacheManager.getInstance().isInBuilding(getActivity()))) {
                    BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
                    fetchFloorPlan(mainLibraryGroundFloor.getFloorPlanId(), false, true, mainLibraryGroundFloor.getNumber());
                } else
                    fetchFloorPlan(currentFloorPlanId, false, true, DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), currentFloorPlanId));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, 21.0f));
            } else if (getArguments().containsKey("arg_key_guide_exhibit")) {
                // Finds the first floor whose number equals the exhibit's floor number. On it,
                // finds the POI whose id equals the exhibit's ap_id; the inner loop has no break,
                // so the last match wins. mExhibit must already be set.
                BuildingFloor[] floors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID);
                if (null != floors) {
                    for (BuildingFloor floor : floors) {
                        if (floor.getNumber().equals(mExhibit.getFloor_number())) {
                            for (POI poi : floor.getPois()) {
                                if (poi.getId() == mExhibit.getAp_id()) {
                                    exhibitPOI = poi;
                                }
                            }

                            groundFloor = floor;
                            break;
                        }
                    }
                }

                if (null != groundFloor) {
                    exhibitFloorPlanId = groundFloor.getFloorPlanId();
                    // Records the exhibit's plan id before loading it. This fetchFloorPlan call
                    // takes three arguments, while the car-routes case uses a four-argument form.
                    fetchFloorPlan(groundFloor.getFloorPlanId(), false, mExhibit.getFloor_number());
                }

                LatLng exhibitLocation = new LatLng(exhibitPOI.getLatitude(), exhibitPOI.getLongitude());
                // Zooms in to 22, one level closer than the other cases, to frame a single
                // exhibit.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(exhibitLocation, 22.0f));

                DialogTools.getInstance().dismissProgress(getActivity());
            } else if (getArguments().containsKey("arg_key_mission_id")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(150.0f));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                // The mission route is requested only when the nine grid's p_id is not "-1".
                // Otherwise only the user marker and camera are set.
                if (!mNineGrid.getP_id().equals("-1"))
                    getMissionRoute();

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, 21.0f));
            } else if (getArguments().containsKey("arg_key_notification_poi_id")) {
                // Takes the building from the arguments. This changes both the lookup below and
                // the final lookup at the end of onMapReady.
                BUILDING_ID = getArguments().getString("arg_key_notification_building_id");
                BuildingFloor[] floors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID);
                if (null != floors) {
                    for (BuildingFloor floor : floors) {
                        if (floor.getNumber().equals("1")) {
                            groundFloor = floor;
                            break;
                        }
                    }
                }

                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(150.0f));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                getNotificationRoute();

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, 21.0f));
            } else if (getArguments().containsKey("arg_key_bookshelf_poi_id")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(150.0f));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                getBookShelfRoute();

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, 21.0f));
            } else {
                // In effect this requires a cached plan id and that the user is inside the
                // building. If either is missing, the camera goes to the main library entrance
                // instead.
                if (!TextUtils.isEmpty(currentFloorPlanId) && (TextUtils.isEmpty(currentFloorPlanId) || DataCacheManager.getInstance().isInBuilding(getActivity()))) {
                    // Without a last known location this case loads nothing and leaves the camera
                    // where it is.
                    if (null != mLastLocation) {
                        fetchFloorPlan(currentFloorPlanId, true, DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), currentFloorPlanId));
                        LatLng currentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                        addUserMarker(currentLocation, mLastLocation);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 21.0f));
                    }
                } else {
                    BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
                    POI entrancePOI = DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryGroundFloor);
                    fetchFloorPlan(mainLibraryGroundFloor.getFloorPlanId(), false, mainLibraryGroundFloor.getNumber());
                    // Builds on the current camera so its tilt is kept, then faces bearing 180 at
                    // the entrance POI at zoom 21.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition()).bearing(180).target(new LatLng(entrancePOI.getLatitude(), entrancePOI.getLongitude())).zoom(21.0f).build()));
                }
            }
        }

        // Only the NORMAL and ACCESSIBLE navigation types dismiss the progress dialog at this
        // point.
        if (mNavigationType == NavigationType.NORMAL || mNavigationType == NavigationType.ACCESSIBLE) {
            DialogTools.getInstance().dismissProgress(getActivity());
        }

        // Runs after whichever case was chosen and sets groundFloor to the first floor numbered
        // "1" in BUILDING_ID.
        BuildingFloor[] floors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID);
        for (BuildingFloor floor : floors) {
            if (floor.getNumber().equals("1")) {
                groundFloor = floor;
                break;
            }
        }
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        // Markers without a tag are ignored. Cluster markers only get their POI tag on the first
        // tap, and the user marker is added without one.
        if (null == marker.getTag())
            return;

        // In exhibit-guide mode the icon and bottom sheet are left as they are.
        if (getArguments().containsKey("arg_key_guide_exhibit"))
            return;

        POI closePOI = (POI) marker.getTag();
        // Switches back to the unselected icon, the counterpart of getPOIIconRes(true) in the tap
        // handler.
        marker.setIcon(fromResource((((POI) marker.getTag())).getPOIIconRes(false)));
        collapseBottomSheet();
    }

    /**
     * A peek height of 0 hides the sheet header. This is skipped when mNavigationMode is 0,
     * matching the tap handler.
     */
    private void collapseBottomSheet() {
        if (mNavigationMode == 0)
            return;

        mBottomSheetBehavior.setPeekHeight(0);
        if (null != mOriginalPOIMarker) {
            mOriginalPOIMarker = null;
        }
    }

    /**
     * Marker clustering
     */
    private void setupClusterManager() {
        Log.e("NLPI_LOG", "setupClusterManager");
        // Created only once, so repeated map-ready calls reuse the manager and renderer built for
        // the first map.
        if (mClusterManager == null)
            mClusterManager = new ClusterManager<OmniClusterItem>(getActivity(), mMap);

        if (mOmniClusterRender == null)
            mOmniClusterRender = new OmniClusterRender(getActivity(), mMap, mClusterManager);

        mClusterManager.setRenderer(mOmniClusterRender);
        // Returning true consumes the tap, so the map skips its default info window and centring.
        // Returning false lets both happen.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<OmniClusterItem>() {
            @Override
            public boolean onClusterItemClick(OmniClusterItem omniClusterItem) {
                if (mNavigationMode == 0)
                    return true;

                if (getArguments().containsKey("arg_key_guide_exhibit"))
                    return true;

                Marker marker = mOmniClusterRender.getMarker(omniClusterItem);
                // The POI is attached lazily so that onInfoWindowClose and showPOIInfo can read it
                // from the marker.
                if (null == marker.getTag())
                    marker.setTag(omniClusterItem.getPOI());
                // Only titled markers whose POI type does not contain "Z" are selected. A type
                // such as "Z1" is consumed without opening any info.
                if (!TextUtils.isEmpty(marker.getTitle()) && !omniClusterItem.getPOI().getType().contains("Z")) {
                    marker.setIcon(fromResource(omniClusterItem.getPOI().getPOIIconRes(true)));
                    showPOIInfo(marker);
                    return false;
                }
                return true;
            }
        });

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<OmniClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<OmniClusterItem> cluster) {
                // Zooms one whole level in on the cluster. For example, zoom 18.4 becomes
                // floor(19.4) = 19.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(mMap.getCameraPosition().zoom + 1)));
                return true;
            }
        });

        // Point the map's listeners at the listeners implemented by the cluster manager.
        mMap.setOnMarkerClickListener(mClusterManager);
    }

    /**
     * Bottom-sheet state and views shared by showPOIInfo and collapseBottomSheet. They must be set
     * before the first marker tap.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private RelativeLayout mPOIInfoHeaderLayout;
    private TextView mPOIInfoTitleTV;
    private CircleNetworkImageView mPOIInfoIconCNIV;
    private NetworkImageView mPOIInfoPicNIV;
    private TextView mPOIInfoContentTV;

    /**
     * Does nothing for untitled markers. Otherwise it records the tapped POI as the current
     * selection and fills the sheet header from it.
     */
    private void showPOIInfo(Marker marker) {
        Log.e("NLPI_LOG", "marker getTitle : " + marker.getTitle());
        if (!TextUtils.isEmpty(marker.getTitle())) {
            POI markerPOI = (POI) marker.getTag();
            mCurrentSelectedPOI = markerPOI;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, Tools.getInstance().dpToIntPx(getContext(), 16));
            params.gravity = Gravity.CENTER;

            // Sets the peek height to the header's measured height so exactly the header shows. If
            // the header has not been laid out yet, its height is 0.
            mBottomSheetBehavior.setPeekHeight(mPOIInfoHeaderLayout.getHeight());
            mPOIInfoHeaderLayout.requestLayout();
            // In exhibit-guide mode the sheet opens fully and shows the exhibit's image and text.
            if (getArguments().containsKey("arg_key_guide_exhibit")) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                NetworkManager.getInstance().setNetworkImage(mContext, mPOIInfoPicNIV, mExhibit.getImage());
                mPOIInfoContentTV.setText(mExhibit.getContent());
            }

            // Loads the POI's image from its URL, with the unselected icon resource used both as
            // the default and as the error image.
            NetworkManager.getInstance().setNetworkImage(getActivity(), mPOIInfoIconCNIV, markerPOI.getUrlToPoisImage(), markerPOI.getPOIIconRes(false), markerPOI.getPOIIconRes(false));
            mPOIInfoTitleTV.setText(markerPOI.getName());
        }
    }
}
