/*
 * Runs the library's navigation map screen, in one of several modes such as book finding,
 * emergency, car finding, theme guide, mission, notification and bookshelf. Static factory methods
 * pack a NavigationType and mode-specific extras into the arguments Bundle. onCreate reads them
 * back, shows warning dialogs, registers with EventBus, schedules a one-second check that calls
 * checkMapInit, and starts a background HandlerThread. onEvent then reacts on the main thread to
 * location updates, floor-plan changes and location-provider changes, sharing mLastLocation,
 * mIsIndoor and the floor-lock flags with the drawing code. onDestroy undoes the timer,
 * orientation lock, EventBus registration and thread, in that order.
 */
package com.soltavex.nlpi.view.navi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.UserLocationRequestType;
import com.soltavex.nlpi.module.booking.BookingReserveData;
import com.soltavex.nlpi.module.car_finding.ParkingSpaceInfo;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.NavigationType;
import com.soltavex.nlpi.module.navi.NaviMode;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.module.shelf.ShelfData;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.soltavex.nlpi.view.OmniClusterRender;
import com.soltavex.nlpi.view.OmniEditText;
import com.soltavex.nlpi.view.items.OmniClusterItem;
import com.opencsv.CSVWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ToggleButton;
import com.soltavex.nlpi.module.navi.book_navigation.BookshelfInfo;
import com.soltavex.nlpi.tool.Tools;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import com.soltavex.nlpi.VRGuideActivity;
import android.view.Gravity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.soltavex.nlpi.network.NetworkManager;
import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.module.navi.OmniFloor;
import com.soltavex.nlpi.tool.NLPIText;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.maps.model.Polyline;
import com.soltavex.nlpi.network.api.LocationApi;
import java.util.Set;
import android.graphics.BitmapFactory;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import java.util.Calendar;
import androidx.fragment.app.FragmentTransaction;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.view.mission.MissionEnterFragment;

/**
 * Acts as the map-ready and info-window-close callback for the embedded map. Map-dependent fields
 * such as mMap and the markers start out null, and code that touches them assumes the map has
 * already been delivered.
 */
public class NaviFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {

    /**
     * This is the only public key string. The ARG_KEY_ constants below are private, so an
     * arguments Bundle this fragment understands can only be built through the newInstance
     * factories.
     */
    public static final String TAG = "fragment_tag_navi";
    /**
     * Every factory writes this key, but onCreate picks the mode by which other key is present
     * rather than by reading this value back.
     */
    private static final String ARG_KEY_NAVIGATION_TYPE = "arg_key_navigation_type";
    private static final String ARG_KEY_BOOK_NAME = "arg_key_book_name";
    private static final String ARG_KEY_BOOK_IMAGE = "arg_key_book_image";
    private static final String ARG_KEY_BOOK_NAVIGATION_ROUTE = "arg_key_book_navigation_route";
    private static final String ARG_KEY_BOOK_LOCATION_INFO = "arg_key_book_location_info";
    private static final String ARG_KEY_NAVIGATION_IS_USER_IN_BUILDING = "arg_key_navigation_is_user_in_building";
    private static final String ARG_KEY_NAVIGATION_USER_LOCATION = "arg_key_navigation_user_location";
    private static final String ARG_KEY_EMERGENCY_TYPE = "arg_key_emergency_type";
    private static final String ARG_KEY_CAR_ROUTES = "arg_key_car_routes";
    private static final String ARG_KEY_CAR_LOCATION_FIRST_POI_FLOOR_LEVEL = "arg_key_car_location_first_poi_floor_level";
    private static final String ARG_KEY_CAR_LOCATION_INFO = "arg_key_car_location_info";
    private static final String ARG_KEY_GUIDE_EXHIBIT = "arg_key_guide_exhibit";
    private static final String ARG_KEY_NINE_GRID = "arg_key_nine_grid";
    private static final String ARG_KEY_MISSION_ID = "arg_key_mission_id";
    private static final String ARG_KEY_ARR_POSITION = "arg_key_arr_position";
    private static final String ARG_KEY_BOOKSHELF_POI_ID = "arg_key_bookshelf_poi_id";
    private static final String ARG_KEY_NOTIFICATION_POI_ID = "arg_key_notification_poi_id";
    private static final String ARG_KEY_NOTIFICATION_BUILDING_ID = "arg_key_notification_building_id";
    private static final String ARG_KEY_NAVIGATION_IS_MAGAZINE = "arg_key_navigation_is_magazine";
    private static final String ARG_KEY_BOOKSHELF_DATA = "arg_key_bookshelf_data";
    private static final String ARG_KEY_RESERVE_DATA = "arg_key_reserve_data";
    private static final String ARG_KEY_VR_URL = "arg_key_vr_url";
    private static final String ARG_KEY_CAR_LOCATION_BUILDING_ID = "arg_key_car_location_building_id";
    /**
     * Public and non-final, so outside code can reassign it after construction; it starts as the
     * string "4".
     */
    public String BUILDING_ID = "4";
    /**
     * Fixed coordinates in degrees. Being static and final, they exist before any instance and
     * never change.
     */
    public static final LatLng START_LOCATION = new LatLng(NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG);
    static final LatLng NLPI_LOCATION = new LatLng(24.127453459245, 120.67094139755);
    private int REQUEST_CODE = 1;
    private MainActivity.MyOnTouchListener myOnTouchListener;
    private Context mContext;
    private EventBus mEventBus;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private View mView;
    private LinearLayout mFloorsLayout;
    private TextView mFloorLevelTV;
    private TextView mNaviInfoTitleTV;
    private CircleNetworkImageView mNaviInfoIconCNIV;
    private RelativeLayout mNaviInfoRL;
    private TextView mPOIInfoContentTV;
    private TextView mPOIInfoTitleTV;
    private CircleNetworkImageView mPOIInfoIconCNIV;
    private NetworkImageView mPOIInfoPicNIV;
    private RelativeLayout mPOIInfoHeaderLayout;
    private ImageView mPOIInfoHeaderArrowIV;
    private RelativeLayout mPOIInfoLayout;
    private TextView mDirectionHintTV;
    private ImageView mDirectionHintIV;
    private RelativeLayout mDirectionHintRL;
    private ImageView accessibleIV;
    private ImageView backToCurrentIV;
    private ImageView mFlyIV;
    private POI mCurrentSelectedPOI;
    private OmniClusterRender mOmniClusterRender;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ImageView mSearchBtn;
    private OmniEditText mEditTextSearch;
    private ImageView mUserLocationRequestOutdoorIV;
    private ImageView mUserLocationRequestIndoorIV;
    private GestureDetector mGestureDetector;
    /**
     * Built when the field is initialised, so the listener already exists before onCreate runs.
     */
    private SVCGestureListener mGestureListener = new SVCGestureListener();
    private List<OmniClusterItem> itemList;
    private NavigationType mNavigationType;
    private NineGrid mNineGrid;
    private POI exhibitPOI;
    private String exhibitFloorPlanId;
    private String emergencyType;
    /**
     * Stays null until a route list is assigned; code reading it must handle the empty state.
     */
    List<NavigationRoutePOI> mCurrentNaviRoutes = null;
    String directionHint = "route:\n ";
    private Map<String, TileOverlay> mTileOverlayMap;
    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;
    private Circle mUserAccuracyCircle;
    private Marker mUserMarker;
    private Marker mOriginalPOIMarker;
    private Marker mNavigationMarker;
    private Marker mNavigationMarkerForce;
    private ClusterManager<OmniClusterItem> mClusterManager;
    private Marker mCarLocationMarker;
    private Marker mNaviStartMarker;
    private Marker mNaviEndMarker;
    private String csv;
    private CSVWriter writer;

    //area of beacon
    private Double[] beaconLat = {25.080639866262537, 25.08075890235131, 25.08071821145644, 25.08080323719166, 25.080808095803324, 25.08067266193137, 25.080780766110305, 25.080759509678177, 25.080746148490395};
    /**
     * Parallel to beaconLat: both arrays hold nine entries, and index i of each forms one point,
     * so adding or removing a point means editing both at the same index.
     */
    private Double[] beaconLng = {121.56483784317697, 121.56487740575994, 121.56472988426412, 121.5648157149526, 121.56467154621805, 121.56477279960836, 121.56484656035627, 121.56480230390753, 121.56482577323641};
    private String currentHint;
    private int displayString;
    private TextView logTV;
    private TextView logV;
    /**
     * Four colours, all set to red.
     */
    private int[] mPolyLineColors = {Color.RED, Color.RED, Color.RED, Color.RED};

    private POI mEndPOI;
    private BuildingFloor groundFloor;
    /**
     * Starts false; checkMapInit, run by mTimeRunner, is the shown entry point that deals with map
     * setup.
     */
    private boolean mIsMapInited = false;
    /**
     * Set by onEvent: an outdoor update (22) clears it and an indoor update (23) sets it, always
     * before showUserPosition runs.
     */
    private boolean mIsIndoor = false;
    private boolean mIsInSameBuilding = true;
    private int mNavigationMode = NaviMode.NOT_NAVIGATION;
    private boolean mFABShouldSlide = true;
    /**
     * Cleared together with forceLockFloor once the user reaches the locked floor plan in onEvent.
     */
    private boolean levelChangeConfirm = false;
    private ImageView pathIV;
    private Exhibit mExhibit;
    private LatLng lastPointOnRoute;
    private List<NavigationRoutePOI> mCurrentRouteList;
    private boolean startRecordFlag = false;
    private List<String[]> recordData = new ArrayList<>();
    private int analysisDataIndex = 0;
    private boolean showBookShelf = true;
    private boolean notInBuilding = false;
    private boolean isSearchPOI = false;
    private Long currentTime = 0l;
    private Long startAwayTime = 0l;
    final int AWAY_ROUTE_TIME_OUT = 5000;
    /**
     * While true, floor-plan change events are dropped unless the user's current plan id equals
     * forceLockPlanId. Both fields must be set together, because the check calls equals on
     * forceLockPlanId.
     */
    private boolean forceLockFloor = false;
    private String forceLockPlanId;
    private int listSegmentPosition = 0;
    private int userFloorNumber = 1;
    private int currentFloorNumber = 1;
    private boolean isSameFloor = true;
    private boolean reRoute = true;
    private boolean autoCamera = true;
    private Location mLastLocation;

    private BookingReserveData reserveData;
    private ShelfData shelfData;
    private Handler mTimeHandler;
    /**
     * Runs once: it is posted a single time, 1000 ms after onCreate, and onDestroy removes it if
     * it has not yet run.
     */
    private final Runnable mTimeRunner = new Runnable() {
        @Override
        public void run() {
            // Removing this runnable first drops any other queued copy, so checkMapInit runs once
            // per posting even if it were posted twice.
            mTimeHandler.removeCallbacks(this);
            checkMapInit();
        }
    };
    private Bitmap mArrowBitmap = null;
    int cameraMoveTimes = 0;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them. All mode
     * data therefore travels in the arguments Bundle, not in constructor parameters.
     */
    public NaviFragment() {
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the view and map calls below need no
     * posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            case 22: // outdoor location update
                // mLastLocation and mIsIndoor are written before showUserPosition because that
                // method works from the stored fields, not from the event.
                mLastLocation = (Location) event.getObj();
                mIsIndoor = false;
                showUserPosition();
                break;
            case 23: // indoor location update
                mLastLocation = (Location) event.getObj();
                mIsIndoor = true;
                showUserPosition();
                break;
            case 24: // floor plan changed
                Log.e("NLPI_LOG", "TYPE_FLOOR_PLAN_CHANGED");
                // The event carries the new floor-plan id as its content string.
                String floorPlanId = event.getContent();
                // Plan ids not held by DataCacheManager are ignored entirely, so no floor is
                // fetched for an unknown plan.
                if (DataCacheManager.getInstance().containsFloor(getActivity(), floorPlanId)) {
                    Log.e("NLPI_LOG", "TYPE_FLOOR_PLAN_CHANGED id : " + floorPlanId);
                    if (forceLockFloor) {
                        // While locked, only an event that arrives when the cached user floor plan
                        // matches the locked id releases the lock. Any other change is dropped, so
                        // the map stays on the locked floor.
                        if (forceLockPlanId.equals(DataCacheManager.getInstance().getUserCurrentFloorPlanId())) {
                            forceLockFloor = false;
                            levelChangeConfirm = false;
                            // Book-navigation mode: after the lock releases, the floor is reloaded
                            // only when the user is in the route's building; otherwise nothing is
                            // redrawn.
                            if (getArguments().containsKey(ARG_KEY_BOOK_NAVIGATION_ROUTE)) {
                                BookNavigationRoute route = (BookNavigationRoute) getArguments().getSerializable(ARG_KEY_BOOK_NAVIGATION_ROUTE);
                                // The empty-string concatenation turns the route's building id
                                // into the String form that isInSameBuilding takes.
                                if (DataCacheManager.getInstance().isInSameBuilding(getActivity(), "" + route.getBuildingId())) {
                                    fetchFloorPlan(floorPlanId, true, DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), floorPlanId));
                                }
                            } else {
                                // move the camera to the library entrance of the new floor
                                String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), floorPlanId);
                                BuildingFloor buildingFloor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), buildingId, floorPlanId);
                                POI poi = DataCacheManager.getInstance().getLibraryEntrancePOI(buildingFloor);
                                // The floor plan is requested first so the camera move below lands
                                // on the newly selected floor.
                                fetchFloorPlan(floorPlanId, true, DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), floorPlanId));
                                // The builder starts from the current camera so tilt is kept,
                                // while bearing, target and zoom are replaced. Bearing 180 points
                                // the camera south, and zoom 21 is a close building-level view.
                                mMap.moveCamera(
                                        CameraUpdateFactory.newCameraPosition(
                                                new CameraPosition.Builder(mMap.getCameraPosition())
                                                        .bearing(180f)
                                                        .target(new LatLng(poi.getLatitude(), poi.getLongitude()))
                                                        .zoom(NLPIText.MAP_ZOOM_LEVEL)
                                                        .build()));
                            }
                        }
                    } else {
                        // With no lock active, every cached floor-plan change reloads that floor,
                        // using the floor number that DataCacheManager maps to the plan id.
                        fetchFloorPlan(floorPlanId, true, DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), floorPlanId));
                    }
                }
                break;
            case 34: { // user location provider changed
                // The event object is the newly chosen UserLocationRequestType.
                UserLocationRequestType type = (UserLocationRequestType) event.getObj();
                // The two buttons are updated on their own. A type that is neither OUTDOOR_ONLY
                // nor INDOOR_ONLY leaves both unselected with their unselected drawables.
                boolean outdoor = type == UserLocationRequestType.OUTDOOR_ONLY;
                mUserLocationRequestOutdoorIV.setSelected(outdoor);
                mUserLocationRequestOutdoorIV.setImageResource(outdoor ? R.drawable.ic_btn_outdoor_w : R.drawable.ic_btn_outdoor_g);
                boolean inside = type == UserLocationRequestType.INDOOR_ONLY;
                mUserLocationRequestIndoorIV.setSelected(inside);
                mUserLocationRequestIndoorIV.setImageResource(inside ? R.drawable.ic_btn_indoor_w : R.drawable.ic_btn_indoor_g);
                break;
            }
            // Every other event type posted on the bus is ignored here.
            default:
                break;
        }
    }

    /**
     * Carries only the navigation type. onCreate then finds none of the mode keys, so no extra
     * state is prepared.
     */
    public static NaviFragment newInstance(NavigationType type) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, type);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Book-finding mode. The route is what onCreate and the floor-change handler test for, so it
     * must be non-null for their reads of it to work.
     */
    public static NaviFragment newInstanceWithDestination(String bookName,
                                                          String bookImage,
                                                          BookLocationInfo bookLocationInfo,
                                                          BookNavigationRoute route,
                                                          LatLng userLocation,
                                                          boolean isUserInTargetBuilding) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_BOOK_NAME, bookName);
        bundle.putString(ARG_KEY_BOOK_IMAGE, bookImage);
        bundle.putSerializable(ARG_KEY_BOOK_LOCATION_INFO, bookLocationInfo);
        bundle.putSerializable(ARG_KEY_BOOK_NAVIGATION_ROUTE, route);
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, NavigationType.FINDING_BOOK);
        // LatLng is Parcelable, so the user location goes in with putParcelable while the model
        // objects use putSerializable.
        bundle.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION, userLocation);
        bundle.putBoolean(ARG_KEY_NAVIGATION_IS_USER_IN_BUILDING, isUserInTargetBuilding);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Emergency mode stores only the type string and user location; onCreate deliberately prepares
     * nothing for it.
     */
    public static NaviFragment newInstanceWithEmergencyType(String emergencyType, LatLng userLocation) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, NavigationType.EMERGENCY);
        bundle.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION, userLocation);
        bundle.putString(ARG_KEY_EMERGENCY_TYPE, emergencyType);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * The route array is stored as a Serializable, so its NavigationRoutePOI elements must be
     * serializable too.
     */
    public static NaviFragment newInstanceWithCarRoute(
            NavigationRoutePOI[] mRouteList, String first_location_floor_level, ParkingSpaceInfo spaceinfo, LatLng userLocation) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, NavigationType.FINDING_CAR);
        bundle.putSerializable(ARG_KEY_CAR_ROUTES, mRouteList);
        bundle.putString(ARG_KEY_CAR_LOCATION_FIRST_POI_FLOOR_LEVEL, first_location_floor_level);
        bundle.putSerializable(ARG_KEY_CAR_LOCATION_INFO, spaceinfo);
        bundle.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION, userLocation);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Theme-guide mode takes no user location; onCreate restores the exhibit into mExhibit.
     */
    public static NaviFragment newInstanceWithThemeGuide(Exhibit exhibit) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, NavigationType.THEME_GUIDE);
        bundle.putSerializable(ARG_KEY_GUIDE_EXHIBIT, exhibit);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * The mission id key is what onCreate tests for; the NineGrid and array position travel
     * alongside it.
     */
    public static NaviFragment newInstanceWithMission(NineGrid mNineGrid, String missionId, int arrPosition, LatLng userLocation) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, NavigationType.MISSION);
        bundle.putSerializable(ARG_KEY_NINE_GRID, mNineGrid);
        bundle.putString(ARG_KEY_MISSION_ID, missionId);
        bundle.putInt(ARG_KEY_ARR_POSITION, arrPosition);
        bundle.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION, userLocation);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Notification mode has no branch in onCreate; its poi id, building id and magazine flag are
     * read elsewhere.
     */
    public static NaviFragment newInstanceWithNotification(String poiId, String poiBuildId, boolean isMagazine, LatLng userLocation) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, NavigationType.NOTIFICATION_GUIDE);
        bundle.putString(ARG_KEY_NOTIFICATION_POI_ID, poiId);
        bundle.putString(ARG_KEY_NOTIFICATION_BUILDING_ID, poiBuildId);
        bundle.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION, userLocation);
        bundle.putBoolean(ARG_KEY_NAVIGATION_IS_MAGAZINE, isMagazine);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * shelfData must be non-null because getAp_id is called on it here; its id is stored both on
     * its own and inside the serialized object.
     */
    public static NaviFragment newInstanceWithBookShelf(ShelfData shelfData, BookingReserveData reserveData, LatLng userLocation) {
        NaviFragment instance = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_NAVIGATION_TYPE, NavigationType.BOOKSHELF);
        bundle.putString(ARG_KEY_BOOKSHELF_POI_ID, shelfData.getAp_id());
        bundle.putSerializable(ARG_KEY_BOOKSHELF_DATA, shelfData);
        bundle.putSerializable(ARG_KEY_RESERVE_DATA, reserveData);
        bundle.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION, userLocation);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check comes first so the Boolean read below is not unboxed from a missing
        // preference. When the stored value is true, the screen is locked to portrait and a note
        // dialog is shown; onDestroy releases the lock under the same test.
        if (PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation)) != null &&
                PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation), Boolean.class)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_support_portrait_only);
        }

        // Warns when either sensor flag on MainActivity is false. The screen still opens.
        if (!MainActivity.withAccelerometer || !MainActivity.withGyroscope) {
            DialogTools.getInstance().showErrorMessage(getContext(), getString(R.string.error_dialog_title_text_normal)
                    , getResources().getString(R.string.without_sensor_hint));
        }
        // Records that the user is outside the building, which also relaxes the Bluetooth check
        // below.
        if (!DataCacheManager.getInstance().isInBuilding(getActivity())) {
            DialogTools.getInstance().showErrorMessage(getContext(), getString(R.string.error_dialog_title_text_normal)
                    , getString(R.string.dialog_message_other_building));
            notInBuilding = true;
        }
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Warns if GPS is off, or if Bluetooth is off while the user is in the building. For
        // example, GPS on and Bluetooth off outside the building shows no dialog, but the same
        // state inside the building does.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || (!mBluetoothAdapter.isEnabled() && !notInBuilding)) {
            DialogTools.getInstance().showErrorMessage(getContext(), getString(R.string.error_dialog_title_text_normal)
                    , getString(R.string.dialog_message_without_location_service));
        }
        // The first key found decides the mode, so a Bundle holding several mode keys is handled
        // only as the earliest matching branch.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_KEY_BOOK_NAVIGATION_ROUTE)) {
                BookNavigationRoute mBookNavigationRoute = (BookNavigationRoute) getArguments().getSerializable(ARG_KEY_BOOK_NAVIGATION_ROUTE);
                // A route carrying an error message or text returns at once. EventBus
                // registration, the timer and the background thread are then never set up, and
                // onDestroy's null checks cover that case.
                if (!TextUtils.isEmpty(mBookNavigationRoute.getErrorMessage()) || !TextUtils.isEmpty(mBookNavigationRoute.getText())) {
                    return;
                }
            } else if (getArguments().containsKey(ARG_KEY_EMERGENCY_TYPE) || getArguments().containsKey(ARG_KEY_CAR_ROUTES)) {
                // nothing to prepare here for emergency or car routes
            } else if (getArguments().containsKey(ARG_KEY_GUIDE_EXHIBIT)) {
                mExhibit = (Exhibit) getArguments().getSerializable(ARG_KEY_GUIDE_EXHIBIT);
            } else if (getArguments().containsKey(ARG_KEY_MISSION_ID)) {
                mNineGrid = (NineGrid) getArguments().getSerializable(ARG_KEY_NINE_GRID);
                // A p_id equal to "-1" calls enterMissionArea straight away, before any event
                // registration.
                if (mNineGrid.getP_id().equals("-1")) {
                    enterMissionArea();
                }
            } else if (getArguments().containsKey(ARG_KEY_BOOKSHELF_DATA)) {
                shelfData = (ShelfData) getArguments().getSerializable(ARG_KEY_BOOKSHELF_DATA);
                reserveData = (BookingReserveData) getArguments().getSerializable(ARG_KEY_RESERVE_DATA);
            }
        }

        // Reuses the process-wide default bus. Registering after the arguments are read means
        // handlers see the prepared mode state.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);

        // The null test makes sure the timer handler is created, and the runnable posted, only
        // once.
        if (mTimeHandler == null) {
            mTimeHandler = new Handler();
            mTimeHandler.postDelayed(mTimeRunner, 1000);
        }

        // Dedicated background looper; work posted to mHandler runs off the main thread until
        // onDestroy quits it.
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mTimeHandler != null && mTimeRunner != null) {
            mTimeHandler.removeCallbacks(mTimeRunner);
        }

        // Resets the shared static magazine flag so the next screen does not inherit it.
        MainActivity.isFromMagazine = false;
        if (PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation)) != null &&
                PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation), Boolean.class)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Unregistering stops onEvent from touching views after the fragment is gone.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        // quit stops the looper and drops any messages still queued on mHandler.
        if (mHandlerThread != null)
            mHandlerThread.quit();

        ((MainActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
    }

    /*
     * Builds the navigation screen that sits over the map: it inflates the layout and wires the action
     * bar, help overlay, search box, indoor and outdoor location buttons and the two reroute dialogs.
     * What the action bar shows is chosen from the fragment arguments, one mode per call. Most user
     * actions become OmniEvent posts on an EventBus or open another fragment page, so the map and
     * routing react to those events rather than to this class. Touches reach the fragment through a
     * listener registered on MainActivity and are passed to a GestureDetector. A hidden toggle gathers
     * rows in recordData and writes them to a numbered CSV file on external storage when it is
     * switched off.
     */

    //mm life cycle callback -------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // initView runs on every resume, after onCreateView has built the views it relies on.
        super.onResume();
        NaviFragment.this.initView();
    }

    /**
     * Builds and wires the whole view; per-resume setup is left to initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must exist and hold a NavigationType under this key; search visibility and
        // both reroute dialogs compare against it later.
        mNavigationType = (NavigationType) getArguments().getSerializable("arg_key_navigation_type");
        mView = inflater.inflate(R.layout.fragment_navi, null);
        mDirectionHintRL = (RelativeLayout) mView.findViewById(R.id.map_content_view_rl_navi_direction);
        mDirectionHintIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_navi_direction);
        mDirectionHintTV = (TextView) mView.findViewById(R.id.map_content_view_tv_navi_direction_hint);

        // Long press stays enabled, and the double-tap listener is attached so double taps reach
        // the same SVCGestureListener.
        mGestureDetector = new GestureDetector(getActivity(), mGestureListener);
        mGestureDetector.setIsLongpressEnabled(true);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);

        if (myOnTouchListener != null) {
            ((MainActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
        }
        myOnTouchListener = new MainActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                // Returns whether the detector used the event, so MainActivity can tell if the
                // touch was consumed.
                return mGestureDetector.onTouchEvent(event);
            }
        };
        ((MainActivity)getActivity()).registerMyOnTouchListener(myOnTouchListener);

        final ToggleButton listenerToggle = (ToggleButton)mView.findViewById(R.id.toggleButton);
        // Hidden, so the recording path below runs only if the toggle is made visible.
        listenerToggle.setVisibility(View.GONE);
        listenerToggle.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(listenerToggle.isChecked()){
                    // Checking starts recording; unchecking saves the rows.
                    startRecordFlag = true;
                }else{
                    startRecordFlag = false;
                    try {
                        // Looks for a free name: if AnalysisData0.csv and AnalysisData1.csv
                        // already exist, the loop raises the index to 2 and AnalysisData2.csv is
                        // used.
                        String analysisDataName = "AnalysisData" + analysisDataIndex  + ".csv";
                        String fileDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String filePathString = fileDirectoryPath + File.separator + analysisDataName;
                        File file = new File(filePathString);
                        // The loop also stops when the path names a directory, not a file.
                        while (file.exists() && !file.isDirectory()) {
                            analysisDataIndex++;
                            analysisDataName = "AnalysisData" + analysisDataIndex + ".csv";
                            filePathString = fileDirectoryPath + File.separator + analysisDataName;
                            file = new File(filePathString);
                        }
                        if (file.exists() && !file.isDirectory()) {
                            FileWriter fileWriter = new FileWriter(filePathString , true);
                            writer = new CSVWriter(fileWriter);
                        } else {
                            // Opens the chosen path for writing, creating the file.
                            writer = new CSVWriter(new FileWriter(filePathString));
                        }
                        // Writes every collected row in one call; close flushes them to the file.
                        writer.writeAll(recordData);
                        writer.close();

                    } catch (IOException e) {
                        // Write failures are only logged; the recording flag is already false.
                        Log.e("@@@!", "erroe:" + e);
                        e.printStackTrace();
                    }
                }
            }
        });

        mView.findViewById(R.id.map_content_view_fl_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen by popping the fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //mm action bar ------------------------------------------------------------------------------------------------------------------
        mNaviInfoRL = (RelativeLayout) mView.findViewById(R.id.located_navi_fragment_view_navi_view);

        // Icon and title inside the navigation info bar.
        mNaviInfoIconCNIV = (CircleNetworkImageView) mNaviInfoRL.findViewById(R.id.navigation_info_view_cniv);
        mNaviInfoTitleTV = (TextView) mNaviInfoRL.findViewById(R.id.navigation_info_view_tv_title);

        // Leave navigation pops the back stack, the same as the back button.
        mNaviInfoRL.findViewById(R.id.navigation_info_view_tv_leave_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Whether this label is shown is decided per mode below.
        final TextView bookshelfTV = (TextView) mView.findViewById(R.id.map_content_view_tv_action_bar_bookshelf);
        ImageView homeIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_action_bar_home);
        homeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home posts OmniEvent 19; the home frame posts the same event in car mode and
                // when there are no arguments.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // The mode is the first key that matches, in this order: book route, car routes, mission
        // id, BOOKSHELF type, magazine notification; if none matches, the views keep their layout
        // defaults.
        if (getArguments() != null) {
            if (getArguments().containsKey("arg_key_book_navigation_route")) {
                homeIV.setVisibility(View.GONE);
                final String bookName = getArguments().getString("arg_key_book_name");
                final String bookImage = getArguments().getString("arg_key_book_image");
                final BookLocationInfo locationInfo = (BookLocationInfo) getArguments().getSerializable("arg_key_book_location_info");
                final BookNavigationRoute navigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                // May be null and is checked before each use below.
                BookshelfInfo bookshelfInfo = navigationRoute.getBookshelfInfo();
                // The guide type picks the title source: bookshelf uses the shelf title, poi uses
                // the POI name, and any other value leaves the title unset.
                if (navigationRoute.getGuideType() != null && navigationRoute.getGuideType().equals("bookshelf")) {
                    if (bookshelfInfo != null) mNaviInfoTitleTV.setText(bookshelfInfo.getTitle());
                }
                else if (navigationRoute.getGuideType() != null && navigationRoute.getGuideType().equals("poi")) {
                    mNaviInfoTitleTV.setText(navigationRoute.getPoiInfo().getPoiName());
                }

                // A route counts as found only when its error message and its text are both empty;
                // otherwise the exception page opens instead.
                if (TextUtils.isEmpty(navigationRoute.getErrorMessage()) && TextUtils.isEmpty(navigationRoute.getText())) {
                    // shouldShow decides whether the bookshelf shortcut appears; when it does, the
                    // home frame opens the shelf page.
                    if (bookshelfInfo != null && bookshelfInfo.shouldShow()) {
                        bookshelfTV.setVisibility(View.VISIBLE);
                        mNaviInfoIconCNIV.setVisibility(View.GONE);
                        mView.findViewById(R.id.map_content_view_fl_action_bar_home).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the book details and the route's bookshelf info and
                                // message, read from the route when clicked.
                                openFragmentPage(BookshelfFragment.newInstance(bookName, bookImage, locationInfo, navigationRoute.getBookshelfInfo(), navigationRoute.getBookshelfMsg(), "normal"), "fragment_tag_bookshelf");
                            }
                        });
                    }
                    else {
                        bookshelfTV.setVisibility(View.GONE);
                        mNaviInfoIconCNIV.setVisibility(View.GONE);
                    }
                }
                else {
                    bookshelfTV.setVisibility(View.GONE);
                    // The progress dialog is dismissed before the exception page opens, so it does
                    // not stay over it.
                    DialogTools.getInstance().dismissProgress(getActivity());
                    openFragmentPage(BookshelfExceptionFragment.newInstance(navigationRoute), "fragment_tag_bookshelf_exception");
                }
            }
            else if (getArguments().containsKey("arg_key_car_routes")) {
                // Car mode: no bookshelf label, and the title is built from the parking space.
                homeIV.setVisibility(View.VISIBLE);
                bookshelfTV.setVisibility(View.GONE);
                ParkingSpaceInfo parkingSpaceInfo = (ParkingSpaceInfo) getArguments().getSerializable("arg_key_car_location_info");
                mNaviInfoIconCNIV.setVisibility(View.GONE);
                // The title string is formatted with the floor level and then the space number.
                mNaviInfoTitleTV.setText(getString(R.string.car_finding_poi_info_text, parkingSpaceInfo.getFloorLevel(), parkingSpaceInfo.getNumber()));
                mView.findViewById(R.id.map_content_view_fl_action_bar_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new OmniEvent(19, ""));
                    }
                });
            }
            else if (getArguments().containsKey("arg_key_mission_id")) {
                ((TextView) mView.findViewById(R.id.map_content_view_tv_action_bar_title)).setText(mNineGrid.getNg_title());
                //select another level
                TextView otherLevelTV = ((TextView) mView.findViewById(R.id.button_select_other_level));
                // Mission mode shows the select-other-level button, which posts OmniEvent 46.
                otherLevelTV.setVisibility(View.VISIBLE);
                otherLevelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new OmniEvent(46, ""));
                    }
                });
            }
            else if (getArguments().getSerializable("arg_key_navigation_type").equals(NavigationType.BOOKSHELF)) {
                homeIV.setVisibility(View.GONE);
                bookshelfTV.setVisibility(View.VISIBLE);
                bookshelfTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the shelfData and reserveData values held when the label is
                        // clicked.
                        openFragmentPage(BookshelfFragment.newInstance(shelfData, reserveData, "normal"), "fragment_tag_bookshelf");
                    }
                });
            }
            else if (getArguments().containsKey("arg_key_notification_poi_id") &&
                    getArguments().getBoolean("arg_key_navigation_is_magazine")) {
                // Magazine notification mode: the label opens a shelf page built from a fresh
                // ShelfData.
                homeIV.setVisibility(View.GONE);
                bookshelfTV.setVisibility(View.VISIBLE);
                bookshelfTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShelfData data = new ShelfData();
                        // The shelf image is read from MainActivity.bookLocationInfo when clicked,
                        // not when the page is built.
                        data.setImg(MainActivity.bookLocationInfo.getShelf_image());
                        openFragmentPage(BookshelfFragment.newInstance(data, "normal"), "fragment_tag_bookshelf");
                    }
                });
            }
        }
        else {
            // No arguments: home is shown, the bookshelf label is hidden and the home frame posts
            // event 19.
            homeIV.setVisibility(View.VISIBLE);
            bookshelfTV.setVisibility(View.GONE);
            mView.findViewById(R.id.map_content_view_fl_action_bar_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OmniEvent(19, ""));
                }
            });
        }

        logTV = (TextView)mView.findViewById(R.id.map_content_view_tv_log);
        // Log views are kept but this one is hidden.
        logTV.setVisibility(View.GONE);
        logV = (TextView) mView.findViewById(R.id.map_content_view_tv_logV);
        mFloorLevelTV = (TextView) mView.findViewById(R.id.map_content_view_tv_floor_level);
        mUserLocationRequestIndoorIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_indoor);
        mUserLocationRequestIndoorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indoor posts 31 and then 35; outdoor below posts 32 and then 35, in the same
                // order.
                mEventBus.post(new OmniEvent(31, ""));
                mEventBus.post(new OmniEvent(35, ""));
            }
        });

        mUserLocationRequestOutdoorIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_outdoor);
        mUserLocationRequestOutdoorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mEventBus.post(new OmniEvent(32, ""));
                    mEventBus.post(new OmniEvent(35, ""));
                }
        });
        // One event 35 is posted at once and outdoor is marked selected, so the screen opens in
        // the outdoor state.
        EventBus.getDefault().post(new OmniEvent(35, ""));
        mUserLocationRequestOutdoorIV.setSelected(true);
        mUserLocationRequestOutdoorIV.setImageResource(R.drawable.ic_btn_outdoor_w);


        // Views of the help overlay; all are shown and hidden together by helpClickListener.
        final View maskV = mView.findViewById(R.id.map_content_view_v_mask);
        final TextView userLocationHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_current_location);
        final TextView floorSelectorHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_floor_selector);
        final TextView currentFloorHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_floor_level);
        final LinearLayout poisHelpLabelLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_help_poi_info);
        // Sample info row with a fixed icon and title, shown in the overlay as an example of the
        // navigation info bar.
        View poiInfoView = poisHelpLabelLL.findViewById(R.id.map_content_view_layout_help_poi_info);
        ((CircleNetworkImageView) poiInfoView.findViewById(R.id.navigation_info_view_cniv)).setImageResource(R.mipmap.poi_self_borrow);
        ((TextView) poiInfoView.findViewById(R.id.navigation_info_view_tv_title)).setText("總館1F兒童區自助借書機");
        final LinearLayout locationHelpLayout = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_buttons_help_location);
        final LinearLayout poisHelpLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_pois_icon_instruction);
        final LinearLayout bookshelfHelpLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_bookshelf_help);
        final TextView helpHelpLL = (TextView) mView.findViewById(R.id.map_content_view_tv_help_help);
        final ImageView helpIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_help);
        // The help icon shakes until its first tap clears the animation.
        helpIV.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        // Every overlay view is flipped on its own, so they stay in step only while they all share
        // the same visibility.
        final View.OnClickListener helpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpIV.clearAnimation();
                maskV.setVisibility(maskV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                userLocationHelpTV.setVisibility(userLocationHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                floorSelectorHelpTV.setVisibility(floorSelectorHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                currentFloorHelpTV.setVisibility(currentFloorHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                helpHelpLL.setVisibility(helpHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                poisHelpLL.setVisibility(poisHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                //bookshelf navigation
                if (getArguments() != null && getArguments().containsKey("arg_key_book_navigation_route")) {
                    BookNavigationRoute route = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                    if (route.getBookshelfInfo() != null && route.getBookshelfInfo().shouldShow())
                        bookshelfHelpLL.setVisibility(bookshelfHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        };
        helpIV.setOnClickListener(helpClickListener);
        maskV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mask closes the overlay through the same listener, as if the help
                // icon were tapped.
                helpClickListener.onClick(helpIV);
            }
        });

        // The root view must hold focus for its key listener to receive the back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        // back key closes the help overlay while it is shown
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only maskV, the two help labels and helpHelpLL are checked to decide whether the
                // overlay is open.
                if ((maskV.getVisibility() == View.VISIBLE || userLocationHelpTV.getVisibility() == View.VISIBLE || floorSelectorHelpTV.getVisibility() == View.VISIBLE || helpHelpLL.getVisibility() == View.VISIBLE) &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both the down and the up event are consumed so back does not also leave the
                    // screen, but the overlay toggles only on up, once per press.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        helpClickListener.onClick(helpIV);
                    // Consuming the key here stops back from closing the screen while the overlay
                    // is open.
                    return true;
                }
                return false;
            }
        });

        TextView traceIdTV = (TextView) mView.findViewById(R.id.map_content_view_tv_send_trace_id);
        traceIdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts OmniEvent 37; the button is hidden just below.
                mEventBus.post(new OmniEvent(37, ""));
            }
        });

        traceIdTV.setVisibility(View.GONE);

        mEditTextSearch = (OmniEditText) mView.findViewById(R.id.map_content_view_tv_search);
        // Both callbacks are left empty.
        mEditTextSearch.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {

            }
        });
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // hide keyboard
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Tools.getInstance().hideKeyboard(mContext, mView);
                    startSearchActivity();
                    return true;
                }
                return false;
            }
        });
        mSearchBtn = (ImageView) mView.findViewById(R.id.search_quest_btn);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button takes the same path as the keyboard's search action: hide the
                // keyboard, then start the search.
                Tools.getInstance().hideKeyboard(mContext, mView);
                startSearchActivity();
            }
        });
        // Search is shown only for NORMAL and ACCESSIBLE; other types leave these views at their
        // layout defaults.
        if (mNavigationType.equals(com.soltavex.nlpi.module.navi.NavigationType.NORMAL)
            || mNavigationType.equals(NavigationType.ACCESSIBLE)){
            mEditTextSearch.setVisibility(View.VISIBLE);
            mSearchBtn.setVisibility(View.VISIBLE);
        }

        backToCurrentIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_recenter);
        accessibleIV = (ImageView)mView.findViewById(R.id.map_content_view_accessible_iv);
        // Asks before switching between accessible and normal routing.
        accessibleIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_title_text_note)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The type and its icon change before leaveNavigation and
                                // getReRouteNavigationData run, so both calls see the new
                                // mNavigationType.
                                if (mNavigationType == NavigationType.ACCESSIBLE) {
                                    mNavigationType = NavigationType.NORMAL;
                                    accessibleIV.setImageResource(R.mipmap.button_accessible_w);
                                } else {
                                    mNavigationType = NavigationType.ACCESSIBLE;
                                    accessibleIV.setImageResource(R.mipmap.button_accessible_g);
                                }
                                leaveNavigation();
                                getReRouteNavigationData();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining clears reRoute and keeps the current type.
                                reRoute = false;
                                dialogInterface.dismiss();
                            }
                        });
                // The message describes the route being switched to: ACCESSIBLE now shows the
                // normal-route message, anything else the accessible one.
                if (mNavigationType.equals(com.soltavex.nlpi.module.navi.NavigationType.ACCESSIBLE)){
                    alertDialog.setMessage(R.string.dialog_message_navigate_route);
                }else{
                    alertDialog.setMessage(R.string.dialog_message_navigate_route_accessable);
                }
                alertDialog.create().show();
            }
        });

        pathIV = (ImageView)mView.findViewById(R.id.map_content_view_path_iv);
        // Asks before rerouting with the current type left unchanged.
        pathIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_title_text_note)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                leaveNavigation();
                                getReRouteNavigationData();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                reRoute = false;
                                dialogInterface.dismiss();
                            }
                        });
                // Unlike the accessible dialog, the message matches the current type, since the
                // type does not change here.
                if (mNavigationType.equals(com.soltavex.nlpi.module.navi.NavigationType.ACCESSIBLE)){
                    alertDialog.setMessage(R.string.dialog_message_navigate_route_accessable);
                }else{
                    alertDialog.setMessage(R.string.dialog_message_navigate_route);
                }
                alertDialog.create().show();
            }
        });

        // The view is returned after all wiring is done; initView runs later, in onResume.
        return mView;
    }

    /*
     * Drives a map screen: initView binds the map fragment, floating buttons and a bottom-sheet POI
     * panel, the map is requested asynchronously once, and floor plans are loaded by passing a floor
     * plan id and level to fetchFloorPlan from several entry points (current position, fly button,
     * search result, building floor lookup). Shared fields such as mMap, mLastLocation, groundFloor
     * and itemList are filled on one path and read on others, so handlers return early or rely on
     * those fields being set first. Delayed Handler posts give a floor plan load time before the
     * camera moves or a searched POI is selected.
     */

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // routing

  private void getReRouteNavigationData() {
    // Keys are checked in this fixed order, so when several are present only the first match is
    // routed; with none of them the default navigation data is fetched. The emergency branch
    // passes the emergencyType field, not the argument value.
    if (getArguments().containsKey("arg_key_emergency_type")) {
      getEmergencyRoute(emergencyType);
    } else if (getArguments().containsKey("arg_key_notification_poi_id")) {
      getNotificationRoute();
    } else if (getArguments().containsKey("arg_key_bookshelf_poi_id")) {
      getBookShelfRoute();
    } else if (getArguments().containsKey("arg_key_mission_id")) {
      getMissionRoute();
    } else if (getArguments().containsKey("arg_key_book_navigation_route")) {
      getBookNavigationRoute();
    } else if (getArguments().containsKey("arg_key_car_routes")) {
      getCarFindRoute();
    } else {
      getNavigationData();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // search

  private void startSearchActivity() {
    Intent intent = new Intent();
    // The trimmed search box text is handed to the search screen as the "keyword" extra.
    intent.putExtra("keyword", mEditTextSearch.getText().toString().trim());
    intent.setClass(getActivity(), PoiSearchActivity.class);
    startActivityForResult(intent, REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only confirmed results from this fragment's own search request are handled; a cancelled
    // search changes nothing.
    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      isSearchPOI = true;
      final POI poi = (POI) data.getExtras().get("selectedPOI");
      // The selected POI's floor is resolved from its id through the cache, and that floor's plan
      // and level are loaded.
      BuildingFloor buildingFloor = DataCacheManager.getInstance().getSearchFloorPlanId(getActivity(), poi.getId());
      fetchFloorPlan(buildingFloor.getFloorPlanId(), false, buildingFloor.getNumber());

      // select the searched POI once the floor plan items have been loaded
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The first item whose POI id matches wins and the loop stops; when nothing matches, no
          // POI is selected.
          for (OmniClusterItem item : itemList) {
            if (item.getPOI().getId() == poi.getId()) {
              updateSelectedPOI(item);
              break;
            }
          }
        }
      }, 3000);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // view

  private void initView() {

    // The map fragment comes from the child fragment manager; showUserPosition later calls
    // getMapAsync on it.
    mMapFragment = (SupportMapFragment) getChildFragmentManager()
        .findFragmentById(R.id.map_content_view_map);

    // current position
    mView.findViewById(R.id.map_content_view_fab_current_position).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The button does nothing until both a map and a location fix exist.
        if (mMap == null || mLastLocation == null) {
          return;
        }
        final LatLng current = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        addUserMarker(current, mLastLocation);
        String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();

        // Outdoors, or on either of the two listed floor plans, the ground floor is loaded at
        // level "1" instead of the user's floor plan.
        if (!mIsIndoor || floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
            || floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
          fetchFloorPlan(groundFloor.getFloorPlanId(), false, "1");
        } else {
          fetchFloorPlan(DataCacheManager.getInstance().getUserCurrentFloorPlanId(), false,
              DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()));
        }

        // The camera move is posted 1000 ms later instead of running at once, zooming to 21 on the
        // position captured in current.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, NLPIText.MAP_ZOOM_LEVEL));
          }
        }, 1000);
      }
    });

    // floor selector
    mFloorsLayout = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_floors);
    mView.findViewById(R.id.map_content_view_fab_floors_selector).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // isShown is also false when an ancestor is hidden, in which case a click makes the floor
        // list visible rather than hiding it.
        mFloorsLayout.setVisibility(mFloorsLayout.isShown() ? View.GONE : View.VISIBLE);
      }
    });

    // fly to NLPI
    mFlyIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_fly);
    mFlyIV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mMap == null) return;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NLPI_LOCATION, NLPIText.MAP_ZOOM_LEVEL));
        // Scans the floors of BUILDING_ID for number "1" and caches it; when none matches,
        // groundFloor keeps whatever value it had before.
        for (BuildingFloor buildingFloor : DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID)) {
          if (buildingFloor.getNumber().equals("1")) {
            groundFloor = buildingFloor;
            break;
          }
        }
        // Loads only when a ground floor is known; this is the one caller shown that passes true
        // as the second argument.
        if (groundFloor != null) {
          fetchFloorPlan(groundFloor.getFloorPlanId(), true, "1");
        }
      }
    });

    initPOIInfoView();
  }

  private void initPOIInfoView() {
    mPOIInfoLayout = (RelativeLayout) mView.findViewById(R.id.located_navi_fragment_view_poi_info);
    mPOIInfoPicNIV = (NetworkImageView) mPOIInfoLayout.findViewById(R.id.poi_info_view_niv);
    mPOIInfoContentTV = (TextView) mPOIInfoLayout.findViewById(R.id.poi_info_view_desc);

    mPOIInfoHeaderLayout = (RelativeLayout) mPOIInfoLayout.findViewById(R.id.poi_info_view_header);
    mPOIInfoHeaderArrowIV = (ImageView) mPOIInfoLayout.findViewById(R.id.item_poi_header_iv_arrow);
    mPOIInfoHeaderArrowIV.setVisibility(View.GONE);
    mPOIInfoIconCNIV = (CircleNetworkImageView) mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_cniv);
    mPOIInfoTitleTV = (TextView) mPOIInfoLayout.findViewById(R.id.poi_info_header_view_tv_title);
    TextView mPOIInfoNavigationTV = (TextView) mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_tv_navi);
    mPOIInfoNavigationTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Starts getNavigationData directly, bypassing the argument-based dispatch in
        // getReRouteNavigationData.
        getNavigationData();
      }
    });

    ImageView imageViewVR = (ImageView) mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_tv_vr);
    // The VR icon is made visible only when the guide exhibit argument is present and the
    // exhibit's VR url is non-empty; otherwise it keeps its layout visibility.
    if (getArguments().containsKey("arg_key_guide_exhibit")) {
      if (mExhibit.getVr_url().length() != 0) {
        imageViewVR.setVisibility(View.VISIBLE);
      }
    }

    // The click listener is attached whether or not the icon was made visible.
    imageViewVR.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), VRGuideActivity.class);
        intent.putExtra("arg_key_vr_url", mExhibit.getVr_url());
        startActivity(intent);
      }
    });

    // The bottom sheet behavior belongs to the info layout's parent, so that parent must be a
    // FrameLayout for the cast to succeed.
    mBottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) mPOIInfoLayout.getParent());
    if (getArguments().containsKey("arg_key_guide_exhibit")) {
      // In exhibit guide mode the sheet cannot be swiped away.
      mBottomSheetBehavior.setHideable(false);
    }
    mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Expanded and collapsed states both re-layout the info panel; other states are ignored.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          mPOIInfoLayout.requestLayout();
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
          mPOIInfoLayout.requestLayout();
        }
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {

      }
    });

  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // map

  private void showUserPosition() {
    // check google map
    if (!mIsMapInited) {
      // The flag is set before the asynchronous request, so repeated calls never request the map
      // again; onMapReady arrives later through this fragment.
      mIsMapInited = true;
      mMapFragment.getMapAsync(this);
    }

    // A marker is added on every call, even before the map is ready; mLastLocation must already be
    // set.
    LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
    addUserMarker(latLng, mLastLocation);
  }

  private void checkMapInit() {
    if (!mIsMapInited) {
      // Posts an OmniEvent with code 21 and an empty string when the map has not been requested
      // yet; nothing is posted afterwards.
      mEventBus.post(new OmniEvent(21, ""));
    }
  }

  /**
   * Shortcut for level "1" with isFirstFetch defaulting to false.
   */
  private void showFirstFloorLevelTileByBuildingId(String buildingId) {
    showFloorTileByBuildingIdAndFloorLevel(buildingId, "1");
  }

  private void showFirstFloorLevelTileByBuildingId(String buildingId, boolean isFirstFetch) {
    showFloorTileByBuildingIdAndFloorLevel(buildingId, "1", isFirstFetch);
  }

  private void showFloorTileByBuildingIdAndFloorLevel(String buildingId, String floorLevel) {
    showFloorTileByBuildingIdAndFloorLevel(buildingId, floorLevel, false);
  }

  private void showFloorTileByBuildingIdAndFloorLevel(String buildingId, String floorLevel, boolean isFirstFetch) {
    // Does nothing until the map is ready.
    if (mMap == null) return;
    BuildingFloor[] buildingFloors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), buildingId);
    BuildingFloor buildingFloor = null;
    // Matching is exact string equality on the floor number, so "1" does not match "01"; when no
    // floor matches, nothing is loaded.
    for (BuildingFloor temp : buildingFloors) {
      if (temp.getNumber().equals(floorLevel)) {
        buildingFloor = temp;
        break;
      }
    }
    if (buildingFloor != null) {
      // Forwards isFirstFetch through the four-argument fetchFloorPlan overload.
      fetchFloorPlan(buildingFloor.getFloorPlanId(), false, isFirstFetch, buildingFloor.getNumber());
    }
  }

    /*
     * Runs an indoor map screen. When the Google map is ready it sets up the map, clusters POI
     * markers, and then chooses one launch case from the fragment arguments: book route, emergency
     * type, car routes, exhibit guide, mission, notification POI, bookshelf POI, or the default. Each
     * case places the user marker, loads a floor plan or route, and moves the camera. Tapping a titled
     * cluster item highlights its POI icon and fills a bottom sheet. Closing the info window restores
     * the normal icon and collapses the sheet. mNavigationMode and the exhibit-guide argument switch
     * that tap handling off.
     *
     * Must be passed to the map as its OnMapReadyCallback, because onMapReady assigns mMap and sets
     * every listener. The fields that hold POI data and the bottom-sheet views must be set before the
     * first marker tap.
     */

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
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(NLPIText.MARKER_Z_INDEX));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                // The route ends at its last POI, so the route needs at least one POI. Its
                // coordinates are strings, and Double.parseDouble throws NumberFormatException on
                // text that isn't a number.
                NavigationRoutePOI destinationPOI = route.getRoutePOIs()[route.getRoutePOIs().length - 1];
                showFloorTileByBuildingIdAndFloorLevel(route.getBuildingId() + "", destinationPOI.getFloorNumber(), true);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(destinationPOI.getLatitude()), Double.parseDouble(destinationPOI.getLongitude())), NLPIText.MAP_ZOOM_LEVEL));
            } else if (getArguments().containsKey("arg_key_emergency_type")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(NLPIText.MARKER_Z_INDEX));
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

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, NLPIText.MAP_ZOOM_LEVEL));
            } else if (getArguments().containsKey("arg_key_car_routes")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(NLPIText.MARKER_Z_INDEX));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                // Uses the main library ground floor when no floor plan id is cached or the user
                // is outside the building. Otherwise it uses the user's cached current floor.
                if (TextUtils.isEmpty(currentFloorPlanId) || (!TextUtils.isEmpty(currentFloorPlanId) && !DataCacheManager.getInstance().isInBuilding(getActivity()))) {
                    BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
                    fetchFloorPlan(mainLibraryGroundFloor.getFloorPlanId(), false, true, mainLibraryGroundFloor.getNumber());
                } else
                    fetchFloorPlan(currentFloorPlanId, false, true, DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), currentFloorPlanId));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, NLPIText.MAP_ZOOM_LEVEL));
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
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(exhibitLocation, NLPIText.MAP_MAX_ZOOM_LEVEL));

                DialogTools.getInstance().dismissProgress(getActivity());
            } else if (getArguments().containsKey("arg_key_mission_id")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(NLPIText.MARKER_Z_INDEX));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                // The mission route is requested only when the nine grid's p_id is not "-1".
                // Otherwise only the user marker and camera are set.
                if (!mNineGrid.getP_id().equals("-1"))
                    getMissionRoute();

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, NLPIText.MAP_ZOOM_LEVEL));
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
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(NLPIText.MARKER_Z_INDEX));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                getNotificationRoute();

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, NLPIText.MAP_ZOOM_LEVEL));
            } else if (getArguments().containsKey("arg_key_bookshelf_poi_id")) {
                LatLng mUserLocation = getArguments().getParcelable("arg_key_navigation_user_location");

                if (mUserMarker == null) {
                    mUserMarker = mMap.addMarker(new MarkerOptions().flat(true).rotation(0).icon(fromResource(R.mipmap.location)).anchor(0.5f, 0.5f).position(mUserLocation).zIndex(NLPIText.MARKER_Z_INDEX));
                    mUserAccuracyCircle = mMap.addCircle(new CircleOptions().center(mUserLocation).radius(10).strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color)).fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color)).strokeWidth(5).zIndex(150.0f));
                }

                getBookShelfRoute();

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation, NLPIText.MAP_ZOOM_LEVEL));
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
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, NLPIText.MAP_ZOOM_LEVEL));
                    }
                } else {
                    BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
                    POI entrancePOI = DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryGroundFloor);
                    fetchFloorPlan(mainLibraryGroundFloor.getFloorPlanId(), false, mainLibraryGroundFloor.getNumber());
                    // Builds on the current camera so its tilt is kept, then faces bearing 180 at
                    // the entrance POI at zoom 21.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition()).bearing(180).target(new LatLng(entrancePOI.getLatitude(), entrancePOI.getLongitude())).zoom(NLPIText.MAP_ZOOM_LEVEL).build()));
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
        if (mNavigationMode == NaviMode.USER_IN_NAVIGATION)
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
                if (mNavigationMode == NaviMode.USER_IN_NAVIGATION)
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

    /*
     * Shows an indoor map on a Google Map: it keeps a user position marker with an accuracy circle up
     * to date and loads one floor at a time as a tile overlay. fetchFloorPlan records the shown floor
     * in DataCacheManager, clears the map, re-adds the user marker through addUserMarker, replaces the
     * building's tile overlay, restarts any route taken from the fragment arguments and schedules
     * delayed POI lookups. Both methods share the marker fields and read mNavigationMode,
     * mCurrentRouteList and forceLockFloor. Whether the user and navigation markers are shown depends
     * on comparing the user's recorded floor level with the level on screen.
     */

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
                    .position(latLng).zIndex(NLPIText.MARKER_Z_INDEX));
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
        if (mNavigationMode == NaviMode.USER_IN_NAVIGATION) {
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
                                        zoom(NLPIText.MAP_ZOOM_LEVEL).bearing(mUserMarker.getRotation()).build();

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
            // The arrow marker was removed by the clear, so it is added again on the next update.
            mNavigationMarker = null;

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
            UrlTileProvider tileProvider = new UrlTileProvider(NLPIText.TILE_WIDTH, NLPIText.TILE_HEIGHT) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {

                    // use HTTPS
                    String tileUrl = String.format(NetworkManager.getBaseUrl() + "map/tile/%s/%d/%d/%d.png", floorPlanId, zoom, x, y);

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
            if (getArguments().containsKey("arg_key_guide_exhibit") && mNavigationMode != NaviMode.USER_IN_NAVIGATION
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
                        BuildingFloor[] buildingFloors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID);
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
                        BuildingFloor[] buildingFloors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID);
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
            if (mNavigationMode != NaviMode.NOT_NAVIGATION) {
                showPolylineByFloorNumber(String.valueOf(level));
            }

            String currentLevel = DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // Shows the user's recorded level and the level on screen, for example "User floor
            // level : 2F, show : 3F".
            logTV.setText("User floor level : " + currentLevel + "F, show : " + level + "F");

            // show user/accuracy marker only on the user's floor, except in navigation mode 0
            if (mUserMarker != null && mNavigationMode != NaviMode.USER_IN_NAVIGATION) {

                mUserMarker.setVisible(currentLevel.equals(String.valueOf(level)));
            }
            if (mUserAccuracyCircle != null && mNavigationMode != NaviMode.USER_IN_NAVIGATION) {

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

            if (bookLocationInfo != null && (mNavigationMode == NaviMode.USER_IN_NAVIGATION)) {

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
            int zoom = NLPIText.MAP_ZOOM_LEVEL;

            if (isSearchPOI) {
                isSearchPOI = false;
                zoom = NLPIText.MAP_MAX_ZOOM_LEVEL;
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
                if (poi.getPOIType() == POI.TYPE_PARKING_SPACE || poi.getPOIType() == POI.TYPE_BOOKSELF
                        || poi.getType().contains("Z") || poi.getPOIType() == POI.TYPE_MAP_TEXT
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
                    Tools.getInstance().dpToIntPx(getActivity(), 40),
                    Tools.getInstance().dpToIntPx(getActivity(), 40));

            LinearLayout.LayoutParams rootLayoutLineParams = new LinearLayout.LayoutParams(
                    Tools.getInstance().dpToIntPx(getActivity(), 40),
                    Tools.getInstance().dpToIntPx(getActivity(), 1));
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
                            .zIndex(NLPIText.MARKER_Z_INDEX));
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
        if (mNavigationMode == NaviMode.USER_IN_NAVIGATION && mEndPOI != null) {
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
        if (mNavigationMode == NaviMode.USER_IN_NAVIGATION) {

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
            setNavigationMode(NaviMode.NOT_NAVIGATION);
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
                        .zoom(NLPIText.MAP_ZOOM_LEVEL)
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
                        .zoom(NLPIText.MAP_ZOOM_LEVEL)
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

    /*
     * Requests indoor routes to several kinds of destination (an emergency exit, a mission grid point,
     * a book location, a parked car, a notification POI and a bookshelf POI) and passes any non-empty
     * result to startNavigation. Each request method follows the same order. If mIsMapInited is false,
     * it posts an OmniEvent with code 21 and requests nothing. Otherwise it chooses a start point and
     * start level, calls fetchFloorPlan for the matching floor, then calls one LocationApi method with
     * a listener. mIsMapInited, mIsIndoor, mLastLocation and mNavigationType are read by every method
     * and must be set before any route is requested.
     *
     * A simple {@link Fragment} subclass.
     */

    /**
     * Get a specify route to emergency exit location (where user selected).
     * @param placeId The emergency exit placeId (a location like emergency exit).
     */
    private void getEmergencyRoute(String placeId) {
        // While the map flag is false, event code 21 is posted in place of a request and the
        // method returns without calling the server.
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            // Because of the && short-circuit, equals is only called on this id when mIsIndoor is
            // true, so it must be non-null only in that case.
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            // Building id derived from the current floor plan; the fallback branch replaces it
            // with "4".
            String currentBuildingId =
                    DataCacheManager.getInstance().getBuildingIdByFloorPlanId
                            (getActivity(), currentFloorPlanId);
            // Starts as the user's current level; the fallback branch overrides it with "1" to
            // match the ground floor plan loaded there.
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // Looked up on every call but dereferenced only in the fallback branch, where it must
            // be non-null.
            BuildingFloor libraryGroundFloor =
                    DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId
                            (getActivity());
            Double startLatitude, startLongitude;

            // Indoor start applies only when mIsIndoor is true and the current plan is neither of
            // the two listed ids. For example, being indoors on any other plan uses mLastLocation;
            // being outdoors, or on either listed plan, uses the library entrance.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                // Loads the current plan, passing the floor number that DataCacheManager maps from
                // that plan id.
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance().
                        getFloorNumberByPlanId(getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                // The fallback always loads the library ground floor as floor "1", so the floor
                // plan, the entrance start point and toFloorLevel all refer to floor 1.
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                // The entrance POI's coordinates replace the user's position as the route origin.
                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                toFloorLevel = "1";
                currentBuildingId = "4";
            }

            // The travel mode is "normal" only for NavigationType.NORMAL; every other type sends
            // "elevator".
            LocationApi.getInstance().getEmergencyRoute(getActivity(), currentBuildingId,
                    toFloorLevel, startLatitude, startLongitude, placeId, mNavigationType
                            == NavigationType.NORMAL ? "normal" : "elevator",
                    new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                @Override
                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                    // A non-empty array starts navigation and sets the title; an empty array shows
                    // the route-empty dialog instead.
                    if (navigationRoutePOIList.length != 0) {
                        startNavigation(Arrays.asList(navigationRoutePOIList));
                        // The title uses the floor of the last route POI. Every "-" becomes "B",
                        // otherwise "F" is appended: "-1" gives "B1", "3" gives "3F", followed by
                        // a space and the displayString text.
                        String floorNumber = navigationRoutePOIList[navigationRoutePOIList.length - 1].getFloorNumber();
                        mNaviInfoTitleTV.setText(((floorNumber.contains("-")) ?
                                floorNumber.replace("-", "B") : floorNumber + "F")
                                + " " + getString(displayString));
                    } else {
                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                R.string.error_dialog_title_text_normal,
                                R.string.dialog_message_route_empty);
                    }
                }

                @Override
                public void onFail(String errorMessage, boolean isException) {
                    // Every failure shows the same parse-error message; errorMessage and
                    // isException are not used.
                    DialogTools.getInstance().showErrorMessage(getActivity(),
                            R.string.error_dialog_title_text_normal,
                            R.string.error_dialog_title_text_json_parse_error);
                }
            });
        }
    }

    /**
     * Get a specify route to mission looking place (search result).
     */
    private void getMissionRoute() {
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // The destination id is read before the branch, so mNineGrid must be set even when the
            // fallback start is used.
            String pId = mNineGrid.getP_id();
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as getEmergencyRoute: indoor and not on either listed plan
            // uses mLastLocation; otherwise the library entrance.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                // No building id is overridden here, because this request identifies the
                // destination only by pId.
                toFloorLevel = "1";
            }

            // Here only ACCESSIBLE yields "elevator" and every other type yields "normal".
            // getEmergencyRoute instead tests for NORMAL, so the two forms agree only when
            // mNavigationType is NORMAL or ACCESSIBLE.
            LocationApi.getInstance()
                    .getUserLocationToIndoorPRoute(getActivity(), pId, startLatitude,
                            startLongitude, toFloorLevel, mNavigationType ==
                                    NavigationType.ACCESSIBLE?"elevator":"normal",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                                @Override
                                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                    // An empty route shows the route-empty dialog rather than
                                    // starting navigation.
                                    if (navigationRoutePOIList.length != 0) {
                                        startNavigation(Arrays.asList(navigationRoutePOIList));
                                    } else {
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.dialog_message_route_empty);
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // Failures show the fixed parse-error message and ignore the
                                    // server's errorMessage.
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            R.string.error_dialog_title_text_normal,
                                            R.string.error_dialog_title_text_json_parse_error);
                                }
                            });
        }
    }

    /**
     * Get book navigation route to book inside library
     */
    private void getBookNavigationRoute() {
        // Braced form of the same guard: no request is made until the map flag is set.
        if (!mIsMapInited) {
            mEventBus.post(new OmniEvent(21, ""));
        } else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as the other route methods, including toFloorLevel "1" in the
            // fallback.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance().
                        getFloorNumberByPlanId(getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                toFloorLevel = "1";
            }
            // The book location is read from the fragment arguments under
            // "arg_key_book_location_info"; the arguments must hold it, or the getters below fail.
            BookLocationInfo bookLocationInfo = (BookLocationInfo) getArguments().getSerializable
                    ("arg_key_book_location_info");
            // Logs every request parameter at error level under the NLPI_LOG tag, in the order
            // they are sent.
            Log.e("NLPI_LOG", "route" + bookLocationInfo.getLocatedCode() + ","
                    + bookLocationInfo.getSubLocatedCode() + "," + bookLocationInfo.getClassStr() + "," +
                    startLatitude + "," + startLongitude + "," + bookLocationInfo.getSfx() + "," +
                    bookLocationInfo.getCol() + "," + toFloorLevel + "," + bookLocationInfo.isReserved());
            // The reserved flag is sent as "Y" or "N". The mode follows the NORMAL test: NORMAL
            // sends "normal", anything else sends "elevator".
            LocationApi.getInstance()
                    .getBookNavigationRoute(getActivity(), bookLocationInfo.getLocatedCode(),
                            bookLocationInfo.getSubLocatedCode(), bookLocationInfo.getClassStr(),
                            startLatitude, startLongitude, bookLocationInfo.getSfx(),
                            bookLocationInfo.getCol(), toFloorLevel, bookLocationInfo.isReserved
                                    () ? "Y" : "N", mNavigationType ==
                                    NavigationType.NORMAL?"normal":"elevator",
                            new NetworkManager.NetworkManagerListener<BookNavigationRoute>() {
                                @Override
                                public void onSucceed(BookNavigationRoute bookNavigationRoute) {
                                    // Success requires getResult to equal "true" exactly. A null
                                    // result or any other value, such as "false", dismisses the
                                    // progress dialog and shows the parse-error message.
                                    if (bookNavigationRoute.getResult() == null ||
                                            !bookNavigationRoute.getResult().equals("true")) {
                                        DialogTools.getInstance().dismissProgress(getActivity());
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.error_dialog_title_text_json_parse_error);
                                    } else {//Start navigation
                                        // Logs the number of route POIs before handing them to
                                        // startNavigation.
                                        Log.e("NLPI_LOG", "route" + bookNavigationRoute.getRoutePOIs().length);
                                        startNavigation(Arrays.asList(bookNavigationRoute.getRoutePOIs()));
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // The progress dialog is dismissed first. The server's
                                    // errorMessage is shown when non-empty; otherwise the
                                    // parse-error text is shown, for example when errorMessage is
                                    // "" or null.
                                    DialogTools.getInstance().dismissProgress(getActivity());
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            getString(R.string.error_dialog_title_text_normal),
                                            TextUtils.isEmpty(errorMessage) ?
                                                    getString(R.string
                                                            .error_dialog_title_text_json_parse_error)
                                                    : errorMessage);
                                }
                            });
        }

    }

    /**
     * Get a specify route to the parked car location
     */
    private void getCarFindRoute() {
        if (!mIsMapInited) {
            mEventBus.post(new OmniEvent(21, ""));
        } else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule, with toFloorLevel forced to "1" when starting from the
            // library entrance.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                toFloorLevel = "1";
            }

            // The parked-car details come from the arguments under "arg_key_car_location_info" and
            // must be present.
            ParkingSpaceInfo parkingSpaceInfo =
                    (ParkingSpaceInfo) getArguments().getSerializable(
                            "arg_key_car_location_info");
            // Sends the start coordinates and level, then the car's integer floor level and space
            // number as the destination.
            LocationApi.getInstance()
                    .getRouteToCar(getActivity(), startLatitude, startLongitude,
                            toFloorLevel, parkingSpaceInfo.getIntFloorLevel(),
                            parkingSpaceInfo.getNumber(),
                            mNavigationType == NavigationType.NORMAL ? "normal" : "elevator",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                            @Override
                            public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                // Both null and empty results are checked; in either case nothing
                                // starts and no dialog is shown.
                                if (navigationRoutePOIList != null && navigationRoutePOIList.length != 0) {
                                    startNavigation(Arrays.asList(navigationRoutePOIList));
                                }
                            }

                            @Override
                            public void onFail(String errorMessage, boolean isException) {
                                // Failure handling matches getBookNavigationRoute: dismiss the
                                // progress dialog, then show the server message or the parse-error
                                // fallback.
                                DialogTools.getInstance().dismissProgress(getActivity());
                                DialogTools.getInstance().showErrorMessage(getActivity(),
                                        getString(R.string.error_dialog_title_text_normal),
                                        TextUtils.isEmpty(errorMessage) ?
                                                getString(R.string.error_dialog_title_text_json_parse_error)
                                                : errorMessage);
                            }
                        });
        }
    }

    /**
     * Get the route to the notification poi location
     */
    private void getNotificationRoute() {
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // The destination POI id comes from the arguments under "arg_key_notification_poi_id".
            String poiId = getArguments().getString("arg_key_notification_poi_id");
            DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as the other route methods.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                // This fallback uses the groundFloor field, which must be non-null here, and
                // leaves toFloorLevel at the user's current level instead of setting "1".
                fetchFloorPlan(groundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance().getLibraryEntrancePOI(groundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
            }

            // Uses the same endpoint as getMissionRoute, with the notification POI id as
            // destination and the ACCESSIBLE-based mode test.
            LocationApi.getInstance()
                    .getUserLocationToIndoorPRoute(getActivity(), poiId, startLatitude,
                            startLongitude, toFloorLevel, mNavigationType == NavigationType.ACCESSIBLE?"elevator":"normal",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                                @Override
                                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                    // An empty route shows the route-empty dialog; a non-empty
                                    // route starts navigation.
                                    if (navigationRoutePOIList.length != 0) {
                                        startNavigation(Arrays.asList(navigationRoutePOIList));
                                    } else {
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.dialog_message_route_empty);
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // Failures show the fixed parse-error message regardless of
                                    // errorMessage.
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            R.string.error_dialog_title_text_normal,
                                            R.string.error_dialog_title_text_json_parse_error);
                                }
                            });
        }
    }

    /**
     * Get the route to the bookshelf poi location
     */
    private void getBookShelfRoute() {
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // The destination POI id comes from the arguments under "arg_key_bookshelf_poi_id".
            String poiId = getArguments().getString("arg_key_bookshelf_poi_id");
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as the other route methods.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                // The fallback loads the library ground floor but keeps toFloorLevel at the user's
                // current level.
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
            }

            // Same endpoint and ACCESSIBLE-based mode test as getMissionRoute, with the bookshelf
            // POI as destination.
            LocationApi.getInstance()
                    .getUserLocationToIndoorPRoute(getActivity(), poiId, startLatitude,
                            startLongitude, toFloorLevel, mNavigationType == NavigationType.ACCESSIBLE?"elevator":"normal",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                                @Override
                                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                    // An empty route shows the route-empty dialog instead of
                                    // starting navigation.
                                    if (navigationRoutePOIList.length != 0) {
                                        startNavigation(Arrays.asList(navigationRoutePOIList));
                                    } else {
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.dialog_message_route_empty);
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // Failures show the fixed parse-error message and ignore
                                    // errorMessage and isException.
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            R.string.error_dialog_title_text_normal,
                                            R.string.error_dialog_title_text_json_parse_error);
                                }
                            });
        }
    }

    /*
     * Draws a navigation route on a Google map and prepares the turn-by-turn hints for it.
     * startNavigation takes a list of route points and splits it into one run per floor. Each run is
     * handed to drawPolyline, which stores the polyline and its points in the DataCacheManager
     * singleton, keyed by floor number. startNavigation then adds start and end markers and derives a
     * turn hint and icon for each point from the bearings of consecutive point triples. Finally it
     * places the camera and a heading marker, depending on whether the user is indoors in the
     * destination building. addArrowOnPolyline spaces arrow markers every 3 m along a floor's points,
     * using a bitmap that getArrowBitmap decodes once and then caches.
     *
     * Every drawing method below dereferences mMap, so the map must already be available before
     * startNavigation or any polyline or arrow method is called.
     */

    // -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_

    private void startNavigation(List<NavigationRoutePOI> mCurrentRouteList) {
        // The list must hold at least two points: index 0 and the last index are always read, and
        // the heading branches read index 1.
        Log.e("NLPI_LOG","startNavigation");
        this.autoCamera = true;
        this.mCurrentRouteList = mCurrentRouteList;
        backToCurrentIV.setVisibility(View.VISIBLE);
        pathIV.setVisibility(View.VISIBLE);
        accessibleIV.setVisibility(View.VISIBLE);
        mDirectionHintRL.setVisibility(View.VISIBLE);
        mEditTextSearch.setVisibility(View.GONE);

        // Both caches are cleared before any drawPolyline call for this route, because
        // drawPolyline puts the new floor entries into the same DataCacheManager maps.
        DataCacheManager.getInstance().clearAllPolyline();
        DataCacheManager.getInstance().clearAllArrowMarkers();
        List<LatLng> subFloorRoutePointList = new ArrayList<>();
        // Advanced once per floor change, so consecutive floor segments get consecutive color
        // slots.
        int polylineColorIndex = 0;
        NavigationRoutePOI routePOI = null;
        NavigationRoutePOI lastRoutePOI = null;
        for (int i = 0; i < mCurrentRouteList.size(); i++) {
            // 依樓層分段，每一樓層各畫一條polyline
            routePOI = mCurrentRouteList.get(i);

            // Coordinates arrive as strings, and Double.valueOf throws NumberFormatException if
            // one is not numeric.
            LatLng point = new LatLng(Double.valueOf(routePOI.getLatitude()), Double.valueOf(routePOI.getLongitude()));
            // Trace for floors 1,1,2,2: points 0 and 1 are collected; at index 2 the floor
            // differs, so floor "1" is drawn with two points and the list restarts as [p2]; index
            // 3 is the last, so floor "2" is drawn with [p2, p3]. A final point that itself starts
            // a new floor takes this branch and is only added to the list.
            if (lastRoutePOI != null && !routePOI.getFloorNumber().equals(lastRoutePOI.getFloorNumber())) {
                // 樓層改變，畫出上一樓層的polyline
                drawPolyline(lastRoutePOI.getFloorNumber(), subFloorRoutePointList, polylineColorIndex % mPolyLineColors.length);
                // 繪出完畢後，清空集合，準備放入下一樓層的點
                subFloorRoutePointList.clear();
                // 先把切換到下一樓層的點放入下一樓層的集合中
                subFloorRoutePointList.add(point);
                // 順便更新顏色Index紀錄
                polylineColorIndex++;
            } else {
                subFloorRoutePointList.add(point);
                if (i == mCurrentRouteList.size() - 1) {
                    // 最後一段沒有後續的樓層變化，需在此畫出
                    drawPolyline(routePOI.getFloorNumber(), subFloorRoutePointList, polylineColorIndex % mPolyLineColors.length);
                }
            }
            // After the loop, subFloorRoutePointList still holds the last floor's points, which
            // the forceLockFloor block reads.
            lastRoutePOI = routePOI;
        }
        setNavigationMode(NaviMode.USER_IN_NAVIGATION);


        // min and max are the first and last route points, not numeric extremes.
        NavigationRoutePOI min = mCurrentRouteList.get(0);
        NavigationRoutePOI max = mCurrentRouteList.get(mCurrentRouteList.size() - 1);

        POI mainLibraryEntrancePOI = DataCacheManager.getInstance().getMainLibraryEntrancePOI(getActivity());
        int bearing = 0;
        // The start point is matched to the entrance by substring containment on the string
        // coordinates. For example, an entrance latitude printed as "25.03" matches a route
        // latitude "25.0312", so any route coordinate that begins with the entrance value counts.
        if (min.getLatitude().contains(String.valueOf(mainLibraryEntrancePOI.getLatitude()))
                && min.getLongitude().contains(String.valueOf(mainLibraryEntrancePOI.getLongitude()))) {
            // 起點為總館入口時，畫面反轉180度
            bearing = 180;
        }
        // The builder starts from the current camera position so that its tilt is kept, while
        // bearing, target and zoom are overridden.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition())
                .bearing(bearing)
                .target(min.getLocation())
                .zoom(NLPIText.MAP_ZOOM_LEVEL)
                .build()));

        // Start and end markers sit at zIndex 150, above the polylines at 100 and below the
        // navigation markers at 200. The POI tag lets marker callbacks recover the route point.
        mNaviStartMarker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start_point))
                .position(min.getLocation())
                .zIndex(NLPIText.MARKER_Z_INDEX));
        Log.e("NLPI_LOG", "mNaviStartMarker set tag firstRoutePOI == null : " + (min == null));
        mNaviStartMarker.setTag(min);

        mNaviEndMarker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_point))
                .position(max.getLocation())
                .zIndex(NLPIText.MARKER_Z_INDEX));
        mNaviEndMarker.setTag(max);
        // The end marker is shown only when the route starts and ends on the same floor.
        mNaviEndMarker.setVisible(min.getFloorNumber().equals(max.getFloorNumber()));

        // 找轉彎點
        this.mCurrentNaviRoutes = mCurrentRouteList;

        // Each point i that has two successors gets a hint based on the bearing change at point
        // i+1. The hint text uses the distance from i to i+1.
        for (int i = 0; i < this.mCurrentNaviRoutes.size(); i++) {
            if (i + 2 < this.mCurrentNaviRoutes.size()) {

                double Alat = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLatitude());
                double Alng = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLongitude());

                double Blat = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLatitude());
                double Blng = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLongitude());

                double Clat = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 2).getLatitude());
                double Clng = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 2).getLongitude());

                //計算1->2方位角
                float da = Tools.getInstance().getBearing(Alat, Alng, Blat, Blng);
                //計算2->3方位角
                float dr = Tools.getInstance().getBearing(Blat, Blng, Clat, Clng);

                float distance = Tools.getInstance().getDistance(Alat, Alng, Blat, Blng);
                String dis = String.format(getString(R.string.meter), distance);

                // With angle = da - dr, the branches below give: |angle| < 10 means straight; 10
                // to 20 means a slight turn; 30 to 180 means a turn, with a negative angle turning
                // right; above 180 the sides swap to handle wrap-around. For example, da = 10 and
                // dr = 350 give -340, which is read as a left turn. Exactly 10, 20 to 30, and
                // exactly 180 fall through to the straight case.
                float angle = da - dr;
                float f = Math.abs(angle);

                if (f < 10) {
                    this.directionHint += "直行:" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
                } else if (angle < 0 && f < 20 && f > 10) {
                    this.directionHint += "微向右:" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_right_front);
                } else if (angle > 0 && f < 20 && f > 10) {
                    this.directionHint += "微向左" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_left_front);
                } else if (angle < 0 && f > 30 && f < 180) {
                    this.directionHint += "右轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_right));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_right);
                } else if (angle > 0 && f > 30 && f < 180) {
                    this.directionHint += "左轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_left));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_left);
                } else if (angle < 0 && f > 180) {
                    this.directionHint += "左轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_left));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_left);
                } else if (angle > 0 && f > 180) {
                    this.directionHint += "右轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_right));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_right);
                } else {
                    this.directionHint += "直行:" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
                }

            }
            // This runs for the second-to-last point and gives it the arrival hint with the
            // remaining distance. For a route of five points, points 0 to 2 get turn hints, point
            // 3 gets the arrival hint, and point 4 gets no hint. For a two-point route, only point
            // 0 is set.
            if (i + 2 == this.mCurrentNaviRoutes.size()) {
                double Alat1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLatitude());
                double Alng1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLongitude());
                double Blat1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLatitude());
                double Blng1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLongitude());
                float distance = Tools.getInstance().getDistance(Alat1, Alng1, Blat1, Blng1);
                String dis = String.format("%.1f", distance) + " m";

                this.mCurrentNaviRoutes.get(i).setTurnHint("沿著路線行走\n" + dis + "抵達終點");
                this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
            }
        }

        // The banner starts with point 0's hint. That hint is always set, because point 0 is
        // either a turn point or, on a two-point route, the arrival point.
        mDirectionHintTV.setText(this.mCurrentNaviRoutes.get(0).getTurnHint());
        mDirectionHintIV.setImageResource(this.mCurrentNaviRoutes.get(0).getTurnImg());
        currentHint = this.mCurrentNaviRoutes.get(0).getTurnHint();

        Log.e("NLPI_LOG", "forceLockFloor" + forceLockFloor);
        if (forceLockFloor) {
            // SphericalUtil.computeHeading returns degrees in [-180, 180), which the marker
            // rotation and camera bearing both accept. This needs at least two points in the last
            // floor segment.
            float  heading = (float) SphericalUtil.computeHeading(new LatLng(subFloorRoutePointList.get(0).latitude, subFloorRoutePointList.get(0).longitude), new LatLng(subFloorRoutePointList.get(1).latitude, subFloorRoutePointList.get(1).longitude));
            Log.e("NLPI_LOG", "heading" + heading);
            mNavigationMarkerForce = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(subFloorRoutePointList.get(0).latitude, subFloorRoutePointList.get(0).longitude))
                    .rotation(heading)
                    .flat(true)
                    .zIndex(NLPIText.NAVIMARKER_Z_INDEX)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_navigation_start)));
            mNavigationMarkerForce.setVisible(true);
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition())
                    .bearing(heading)
                    .target(new LatLng(subFloorRoutePointList.get(0).latitude, subFloorRoutePointList.get(0).longitude))
                    .zoom(NLPIText.MAP_ZOOM_LEVEL)
                    .build()));
        }

        // The building check, the camera placement and the heading-marker logic all run only when
        // the cache has a route point list for the user's current floor.
        List<LatLng> userCurrentFloorRoutePointList = DataCacheManager.getInstance().getUserCurrentFloorRoutePointList(getActivity());
        if (userCurrentFloorRoutePointList != null) {
            // 確認是否為同一棟建築物
            if(getArguments().containsKey("arg_key_book_navigation_route")){
                BookNavigationRoute navigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");

                String destBid = "" + navigationRoute.getBuildingId();
                mIsInSameBuilding = DataCacheManager.getInstance().isInSameBuilding(getActivity(), destBid);

                BuildingFloor[] floorList = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), destBid);

                for (BuildingFloor floor : floorList){
                    if (floor.getNumber().equals("1")){
                        groundFloor = floor;
                    }
                }
            }


            Log.e("NLPI_LOG", "mIsIndoor" + mIsIndoor);
            String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            // The camera follows the user only when the user is in the same building, indoors, not
            // on either of the two listed floor plan ids, and the floor is not force-locked.
            if (mIsInSameBuilding &&
                    mIsIndoor
                    && !floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2") && !forceLockFloor) {

                // The segment index is computed before the camera moves. The camera first centers
                // on the user marker, at that marker's rotation, and then moveCameraByUserLocation
                // runs with the same point list.
                listSegmentPosition = getListSegmentPosition(userCurrentFloorRoutePointList);
                LatLng latLng = mUserMarker.getPosition();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(NLPIText.MAP_ZOOM_LEVEL)
                        .bearing(mUserMarker.getRotation())
                        .build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                moveCameraByUserLocation(userCurrentFloorRoutePointList);

            } else {
                // Otherwise a heading marker is placed at the route start, rotated toward the
                // second point; an existing marker is moved and rotated instead of being added
                // again.
                float heading = (float) SphericalUtil.computeHeading(new LatLng(Double.valueOf(this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(0).getLongitude())), new LatLng(Double.valueOf(this.mCurrentRouteList.get(1).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(1).getLongitude())));
                Log.e("NLPI_LOG", "isSameFloor" + isSameFloor);
                if (mNavigationMarker == null) {
                    mNavigationMarker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.valueOf(this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(0).getLongitude())))
                            .rotation(heading)
                            .flat(true)
                            .zIndex(NLPIText.NAVIMARKER_Z_INDEX)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_navigation_start)));
                    mNavigationMarker.setVisible(isSameFloor);
                } else {
                    mNavigationMarker.setPosition(new LatLng(Double.valueOf(this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(0).getLongitude())));
                    mNavigationMarker.setRotation(heading);
                    mNavigationMarker.setVisible(isSameFloor);
                }
                // The listener reads groundFloor when it is clicked, not when it is set, so the
                // floor found in the argument branch must be non-null by then.
                backToCurrentIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        fetchFloorPlan(groundFloor.getFloorPlanId(), false, "1");

                        float heading = (float) SphericalUtil.computeHeading(new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLongitude())), new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(1).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(1).getLongitude())));
                        // A new navigation marker is added on every click, using the same start
                        // position and heading as the non-follow branch above.
                        mNavigationMarker = null;
                        mNavigationMarker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLongitude())))
                                .rotation(heading)
                                .flat(true)
                                .zIndex(NLPIText.NAVIMARKER_Z_INDEX)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_navigation_start)));
                        mNavigationMarker.setVisible(isSameFloor);
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLongitude())))
                                .zoom(NLPIText.MAP_ZOOM_LEVEL)
                                .bearing(0)
                                .build();
                        // The no-argument Handler posts to the looper of the click thread. The
                        // camera move therefore runs 1000 ms after fetchFloorPlan is called, not
                        // immediately. Its bearing is 0, unlike the marker's rotation.
                        Handler handler = new Handler();

                        //Handler.postDelayed()延遲一秒執行
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                //延遲的時間到了之後才執行
                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }, 1000);
                        // Camera following is turned back on after the user returns to the route
                        // start.
                        autoCamera = true;
                    }
                });
            }
        }
        // The user marker and accuracy circle are hidden while navigating; the circle is assumed
        // non-null whenever the marker is.
        if (mUserMarker != null) {
            mUserMarker.setVisible(false);
            mUserAccuracyCircle.setVisible(false);
        }
    }

    /**
     * Always uses the start-point icon at zIndex 150 and tags the marker with the given route
     * point, like the start marker in startNavigation.
     */
    private void addNaviStartOrEndMarker(Marker marker, NavigationRoutePOI min) {

        marker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start_point))
                .position(min.getLocation())
                .zIndex(NLPIText.MARKER_Z_INDEX));
        marker.setTag(min);
    }

    /**
     * key is a floor number; the polyline is shown only when it equals the level of the floor
     * currently displayed.
     */
    private void drawPolyline(String key, List<LatLng> linePoints, int polylineColorIndex) {
        Log.e("NLPI_LOG", "drawPolyline" + linePoints.size());
        PolylineOptions polylineOptions = null;
        // An empty point list builds no options, and the error dialog is shown instead of drawing
        // anything.
        if (!linePoints.isEmpty()) {
            polylineOptions = new PolylineOptions()
                    .addAll(linePoints)
                    .width(NLPIText.POLYLINE_WIDTH)
                    .color(mPolyLineColors[polylineColorIndex]);
        }

        if (polylineOptions != null) {
            Polyline polyline = mMap.addPolyline(polylineOptions);
            // zIndex 100 keeps the route line beneath the arrow, start, end and navigation
            // markers.
            polyline.setZIndex(NLPIText.POLYLINE_Z_INDEX);
            polyline.setVisible(DataCacheManager.getInstance().getCurrentShowFloor().getFloorLevel().equals(key));
            Log.e("NLPI_LOG", "drawPolyline floorNumber : " + key + ", polyline : " + polyline);
            // Entries are stored per floor key, so a second polyline drawn for the same floor
            // replaces the earlier entry in both maps.
            DataCacheManager.getInstance().getFloorPolylineMap().put(key, polyline);
            DataCacheManager.getInstance().setFloorRoutePointsMap(key, linePoints);
        } else {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, "There's no POI!");
        }
    }

    /**
     * Each leg between consecutive points gets round(distance / 3) arrows, starting at the leg's
     * start and spaced 3 m apart along its heading. A 10 m leg gives round(3.33) = 3 arrows, at 0,
     * 3 and 6 m; a leg under 1.5 m gets none.
     */
    private void addArrowOnPolyline(List<LatLng> polylineRoutePoints, String floorNumber) {
        List<Marker> arrowMarker = new ArrayList<>();
        LatLng preRoutePoint = null;
        for (LatLng latLng : polylineRoutePoints) {
            if (preRoutePoint != null) {
                double totalDistance = SphericalUtil.computeDistanceBetween(preRoutePoint, latLng);
                double interval = 3;
                final int arrowCount = (int) Math.round(totalDistance / interval);
                float heading = (float) SphericalUtil.computeHeading(preRoutePoint, latLng);
                for (int i = 0; i < arrowCount; i++) {
                    double intervalTimes = i * interval;
                    LatLng offsetPoint = SphericalUtil.computeOffset(preRoutePoint, intervalTimes, heading);
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .flat(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(getArrowBitmap()))
                            .position(offsetPoint)
                            .rotation(heading)
                            .zIndex(NLPIText.MARKER_Z_INDEX));
                    // Arrows follow the same visibility rule as the polylines: they are shown only
                    // when the displayed floor level equals floorNumber.
                    marker.setVisible(DataCacheManager.getInstance().getCurrentShowFloor().getFloorLevel().equals(floorNumber));
                    arrowMarker.add(marker);
                }
            }
            preRoutePoint = latLng;
        }
        // The whole list for the floor is stored at once, after all legs are processed.
        DataCacheManager.getInstance().setFloorArrowMarkersMap(floorNumber, arrowMarker);
    }

    /**
     * The first call decodes the bitmap and caches it in mArrowBitmap; later calls return the same
     * instance.
     */
    private Bitmap getArrowBitmap() {
        if (mArrowBitmap == null) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.mipmap.icon_arrow_black, options);

            // Calculate sample size
            final int inSampleSize = options.outWidth != 20 || options.outHeight != 20
                    ? (int) Math.ceil(options.outHeight / 20.0f)
                    : 1;
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = inSampleSize;

            mArrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_arrow_black, decodeOptions);
        }
        return mArrowBitmap;
    }

    // 從路線終點往回累加距離，回傳累計距離達 5 公尺時的點索引
    private int getListSegmentPosition(List<LatLng> routePoints) {
        // The walk starts at the last point. An empty list returns -1, and a single point returns
        // 0.
        int position = routePoints.size() - 1;
        float lastDistance = 0;
        for (; position > 0; position--) {
            double latitude = routePoints.get(position).latitude;
            double longitude = routePoints.get(position).longitude;
            int prePosition = position - 1;
            float distance = getDistance(latitude, longitude, routePoints.get(prePosition).latitude, routePoints.get(prePosition).longitude);
            // The check runs before the current leg is added. For example, with five points 3 m
            // apart, the accumulated distance is 3 and then 6, and the walk stops at index 2,
            // which lies 6 m from the end. A route shorter than 5 m returns 0.
            if (!(lastDistance < 5)) {
                break;
            }
            lastDistance += distance;
        }
        Log.e("NLPI_LOG", "lastDistance" + lastDistance);
        return position;
    }

    /*
     * Tracks the user's position against a navigation polyline on a Google Map and drives the
     * on-screen guidance from that position. moveCameraByUserLocation snaps the user marker to the
     * nearest point on the current floor's route and places or rotates a navigation arrow there. It
     * then updates the camera, records samples, shows turn hints and watches for leaving the route,
     * arriving, reaching a bookshelf or needing a floor change. The floor, route and flag fields are
     * shared state that this method reads and sets, so later calls behave differently once a prompt
     * has been shown. The two getDistance overloads return metres for points up to 1000 metres apart.
     */

    /**
     * Finds the point on the polyline nearest the user by testing each segment between consecutive
     * points, then uses it for marker, camera and guidance updates. With a null list or user
     * marker it does nothing; with fewer than two points no segment exists and it returns early.
     */
    private void moveCameraByUserLocation(List<LatLng> pointList) {
        Log.e("NLPI_LOG", "moveCameraByUserLocation");
        Log.e("NLPI_LOG", "listSegmentPosition" + listSegmentPosition);
        //取得最近的routePoint位置
        if (pointList != null && mUserMarker != null) {
            LatLng userLocation = mUserMarker.getPosition();
            // After the loop this equals pointList.size(), which is what the listSegmentPosition
            // check later compares.
            int pointListCnt = 0;
            LatLng p0 = null;
            LatLng closestPoint = null;
            // -1 marks that no segment has been measured yet; the closest distance is in raw
            // coordinate units, since longitude and latitude are used directly as x and y.
            double closestDistance = -1;
            double brng = -1;
            // Each pass pairs the previous point p0 with p, so the first point only seeds p0.
            for (LatLng p : pointList) {
                Log.e("NLPI_LOG", "point" + p.latitude + p.longitude);
                if (p0 != null) {
                    double x0 = userLocation.longitude, y0 = userLocation.latitude;
                    double x1 = p0.longitude, y1 = p0.latitude;
                    double x2 = p.longitude, y2 = p.latitude;
                    double A = x0 - x1;
                    double B = y0 - y1;
                    double C = x2 - x1;
                    double D = y2 - y1;

                    // param is where the user's projection falls along the segment: 0 at p0 and 1
                    // at p. Example: p0 (0,0), p (2,0), user (1,1) gives dot 2, len_sq 4 and param
                    // 0.5.
                    double dot = A * C + B * D;
                    double len_sq = C * C + D * D;
                    // Two identical consecutive points make len_sq zero and param NaN; both
                    // comparisons below are then false, so the end-point branch handles that case.
                    double param = dot / len_sq;

                    double xx, yy, distance;
                    // Projection lands on the segment, so the snapped point is the foot of the
                    // perpendicular. In the example, xx=1 and yy=0, and num=-2 gives |-2/4|*2 = 1.
                    if ((param >= 0 && param <= 1)) {
                        xx = x1 + param * C;
                        yy = y1 + param * D;
                        double num = ((y1 - y0) * (x2 - x1) - (x1 - x0) * (y2 - y1));
                        // Dividing the cross product by len_sq and multiplying by its root gives
                        // |cross| divided by the segment length, which is the perpendicular
                        // distance.
                        distance = Math.abs( num / len_sq);
                        distance = distance * Math.sqrt(len_sq);
                    } else {
                        // Projection falls outside the segment: use the nearer end point
                        double distSqToStart = A * A + B * B;
                        // Example: user (3,1) on segment (0,0) to (2,0) gives param 1.5, distance
                        // squared 10 to the start and 2 to the end, so it snaps to (2,0) at
                        // distance √2.
                        double distSqToEnd = (x0 - x2) * (x0 - x2) + (y0 - y2) * (y0 - y2);
                        // On a tie, including a zero-length segment, the end point p is chosen.
                        if (distSqToStart < distSqToEnd) {
                            xx = x1;
                            yy = y1;
                            distance = Math.sqrt(distSqToStart);
                        } else {
                            xx = x2;
                            yy = y2;
                            distance = Math.sqrt(distSqToEnd);
                        }
                    }

                    // Strict comparison keeps the earlier segment on ties; the heading is taken
                    // only from the winning segment, so the arrow points along the closest
                    // segment.
                    if (closestDistance == -1 || closestDistance > distance) {
                        Log.e("NLPI_LOG", "pointListCnt" + pointListCnt);
                        closestDistance = distance;
                        closestPoint = new LatLng(yy, xx);
                        Log.e("NLPI_LOG", "closestPoint" + closestPoint.latitude + closestPoint.longitude);
                        brng = SphericalUtil.computeHeading(p0, p);
                    }
                }
                pointListCnt++;
                p0 = p;
            }
            if (closestPoint == null) {
                return;
            }
            //以下只是多設定進入一個點地取得擺放位置
            double radius = closestDistance;
            // Shifts the snapped point along the winning segment's heading by closestDistance
            // before it is used for the marker and the later checks.
            closestPoint = SphericalUtil.computeOffset(closestPoint, radius, brng);

            // Copies captured by the click listener, so a click restores the position from the
            // update that registered it.
            LatLng finalCurrentPoint = closestPoint;
            double finalBrng = brng;
            // The arrow only moves on the first update or when the new snapped point is within 10
            // m of the previous one. lastPointOnRoute is updated either way, so a single jump
            // skips just one update.
            if (lastPointOnRoute == null
                    || getDistance(lastPointOnRoute, closestPoint.latitude, closestPoint.longitude) < 10) {
                // The arrow marker is created once and then moved and rotated in place.
                if (mNavigationMarker == null) {
                    mNavigationMarker = mMap.addMarker(new MarkerOptions()
                            .position(closestPoint)
                            .rotation((float) brng)
                            .flat(true)
                            .zIndex(NLPIText.NAVIMARKER_Z_INDEX)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.mipmap.icon_navigation_start)));
                    mNavigationMarker.setVisible(isSameFloor);
                } else {
                    mNavigationMarker.setPosition(closestPoint);
                    mNavigationMarker.setRotation((float) brng);
                    mNavigationMarker.setVisible(isSameFloor);
                }
                // A new listener replaces the previous one on every accepted update, so the button
                // always returns to the latest accepted position.
                backToCurrentIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            String currentFloorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
                            // These two floor plans fall back to the ground floor
                            if(mIsIndoor && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")  && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")){
                                // Reloads the user's current indoor floor using the cached floor
                                // plan id and level.
                                fetchFloorPlan(DataCacheManager.getInstance().getUserCurrentFloorPlanId(), false, DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()));
                            }else{
                                // Outdoors, or on either listed plan, the ground floor is loaded
                                // with level "1"; groundFloor must already be set.
                                fetchFloorPlan(groundFloor.getFloorPlanId(), false,"1");
                            }

                            mNavigationMarker = null;
                            // The arrow is created again after the floor reload so it appears on
                            // the refreshed map.
                            mNavigationMarker = mMap.addMarker(new MarkerOptions()
                                    .position(finalCurrentPoint)
                                    .rotation((float) finalBrng)
                                    .flat(true)
                                    .zIndex(NLPIText.NAVIMARKER_Z_INDEX)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.mipmap.icon_navigation_start)));
                            mNavigationMarker.setVisible(isSameFloor);

                            CameraPosition cameraPosition2 = new CameraPosition.Builder()
                                    .target(finalCurrentPoint)
                                    .zoom(NLPIText.MAP_ZOOM_LEVEL)                   // Sets the zoom
                                    .bearing(mNavigationMarker.getRotation())
                                    .build();                   // Creates a CameraPosition from the builder

                            // The camera move waits one second after the floor fetch is started.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition2));
                                }
                            }, 1000);

                    // Re-enables camera following so later updates recentre on the user again.
                    autoCamera = true;
                    }
                });
            }

            lastPointOnRoute = closestPoint;
            float zoom = mMap.getCameraPosition().zoom;
            // The camera targets the raw user position and the user marker's rotation, not the
            // snapped point; zoom is fixed at 21.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(userLocation)
                    .zoom(NLPIText.MAP_ZOOM_LEVEL)                   // Sets the zoom
                    .bearing(mUserMarker.getRotation())
                    .build();                   // Creates a CameraPosition from the builder
            Log.e("NLPI_LOG", "autoCamera" + autoCamera);
            if (autoCamera) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            cameraMoveTimes++;

            //紀錄路線移動點
            if(startRecordFlag){
                // A row is added for every update while recording is on, with no limit on the list
                // size.
                String distance = Tools.getInstance().getDistanceStr(closestPoint.latitude,closestPoint.longitude,userLocation.latitude,userLocation.longitude);
                recordData.add(new String[]{String.valueOf(closestPoint.latitude),String.valueOf(closestPoint.longitude), String.valueOf(userLocation.latitude),String.valueOf(userLocation.longitude),distance});

            }
            //若在導航路線上，顯示轉向路標
            if (mCurrentNaviRoutes != null) {
            // No break, so if several turn points lie within the threshold, the last one in list
            // order sets the hint text and icon.
            for(int i=0;i<mCurrentNaviRoutes.size();i++){
                double disRoutePointToTurnHint = Tools.getInstance().getDistance(closestPoint.latitude, closestPoint.longitude, Double.parseDouble(mCurrentNaviRoutes.get(i).getLatitude()), Double.parseDouble(mCurrentNaviRoutes.get(i).getLongitude()));
                if ( disRoutePointToTurnHint < 1) {

                    currentHint = mCurrentNaviRoutes.get(i).getTurnHint();
                    mDirectionHintTV.setText(mCurrentNaviRoutes.get(i).getTurnHint());

                    mDirectionHintIV.setImageResource(mCurrentNaviRoutes.get(i).getTurnImg());
                }
            }
            }

            if(mCurrentRouteList != null){
                int endPointIndex = mCurrentRouteList.size() - 1;
                // Last point of this floor's polyline, used to detect the end of the current
                // floor's leg as opposed to the whole route.
                int endPointIndexLevel = pointList.size() - 1;
                //判斷以下要加上回到主路線提示

                //取得使用者與路線的距離
                double endPointLatitude = Double.parseDouble(mCurrentRouteList.get(endPointIndex).getLatitude());
                double endPointLongitude = Double.parseDouble(mCurrentRouteList.get(endPointIndex).getLongitude());
                double endPointLatitudeLevel = Double.parseDouble(String.valueOf(pointList.get(endPointIndexLevel).latitude));
                double endPointLongitudeLevel = Double.parseDouble(String.valueOf(pointList.get(endPointIndexLevel).longitude));

                // Both distances are measured from the shifted snapped point, not from the user's
                // raw position.
                float userDisToTarget = getDistance(finalCurrentPoint,endPointLatitude,endPointLongitude);
                float userDisToTargetLevel = getDistance(finalCurrentPoint,endPointLatitudeLevel,endPointLongitudeLevel);
                // Off-route distance is from the raw user position to the shifted snapped point,
                // in metres.
                float userDisToRoute = getDistance(mUserMarker.getPosition(),closestPoint.latitude,closestPoint.longitude);
                Log.e("NLPI_LOG", "userDisToTarget" + userDisToTarget);
                Log.e("NLPI_LOG", "userDisToRoute" + userDisToRoute);
                Log.e("NLPI_LOG", "userDisToTargetLevel" + userDisToTargetLevel);

                //距離主路線超過5m離開路線
                if(userDisToRoute > 5){
                    currentTime = Calendar.getInstance().getTime().getTime();
                    // Marks the first off-route sample; later samples keep that start so the
                    // elapsed time covers the whole stretch off the route.
                    if(startAwayTime == 0L){
                        startAwayTime = currentTime;
                    }if(currentTime - startAwayTime > 5000 && reRoute){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_title_text_note)
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting ends the current navigation before requesting a
                                    // new route.
                                    leaveNavigation();
                                    getReRouteNavigationData();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reRoute = false;
                                    dialog.dismiss();
                                }
                            });
                        // Accessible navigation gets its own wording for the off-route message.
                        if(mNavigationType.equals(NavigationType.ACCESSIBLE)){
                            builder.setMessage(R.string.dialog_message_away_navigate_route_accessable);

                        }else{
                            builder.setMessage(R.string.dialog_message_away_navigate_route);
                        }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Cleared right after showing, so further off-route samples do not stack more
                    // dialogs.
                    reRoute = false;
                }
                }else{
                    // Coming back within 5 m restarts the off-route timer.
                    startAwayTime = 0L;
                }
                Log.e("NLPI_LOG", "currentTime" + currentTime);
                Log.e("NLPI_LOG", "startAwayTime" + startAwayTime);
                int targetFloorNumber = 0;
                if(mCurrentRouteList != null){
                    // The floor number must be a plain integer string, or parseInt throws
                    // NumberFormatException.
                    targetFloorNumber = Integer.parseInt(mCurrentRouteList.get(endPointIndex).getFloorNumber());
                }

                // Mission navigation triggers within 8 m of the destination, on every update that
                // meets the distance.
                if(getArguments().containsKey("arg_key_mission_id") && userDisToTarget <= 8){
                    enterMissionArea();
                } else if(getArguments().containsKey("arg_key_book_navigation_route") &&  userDisToTarget <= 3 && showBookShelf && targetFloorNumber == userFloorNumber){
                    showBookShelf = false;
                    String bookName = getArguments().getString("arg_key_book_name");
                    String bookImage = getArguments().getString("arg_key_book_image");
                    BookLocationInfo bookLocationInfo = (BookLocationInfo) getArguments().getSerializable("arg_key_book_location_info");
                    BookNavigationRoute bookNavigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                    Fragment bookshelfFrag = BookshelfFragment.newInstance(bookName, bookImage, bookLocationInfo, bookNavigationRoute.getBookshelfInfo(), bookNavigationRoute.getBookshelfMsg(),"navigation");
                    openFragmentPage(bookshelfFrag, "fragment_tag_bookshelf");
                }


                // Fires when the user nears the end of this floor's leg, the shown floor is the
                // user's floor, and no floor-change prompt has been raised yet.
                if(userDisToTargetLevel <= 5 && currentFloorNumber == userFloorNumber && pointListCnt >= listSegmentPosition && !levelChangeConfirm){
                    //取得使用者與目標路線位置的資料
                    int finalTargetFloorNumber = targetFloorNumber;
                    // Destination above: scan upward from the next floor to the destination and
                    // prompt for the first floor whose cached route has at least two points.
                    if(finalTargetFloorNumber > userFloorNumber){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = userFloorNumber + 1; i <= finalTargetFloorNumber; i++) {
                                    if(DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)) !=  null && DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)).size() > 1){
                                        // Set before the dialog so the check above does not prompt
                                        // again.
                                        levelChangeConfirm = true;
                                        String targetLevel = String.valueOf(i);
                                        String displayTargetLevel;
                                        // Floor labels: "-1" becomes "B1" and "3" becomes "3F".
                                        if(targetLevel.contains("-")){
                                            displayTargetLevel = targetLevel.replace("-","B");
                                        }else{
                                            displayTargetLevel = targetLevel + "F";
                                        }
                                        int finalI = i;
                                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(getResources().getString(R.string.dialog_title_text_note))
                                                .setMessage("請前往" + displayTargetLevel)
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Finds the target floor by number among the floors
                                                        // of the building that holds the floor currently
                                                        // shown; if none matches, nothing happens after
                                                        // dismissal.
                                                        String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), DataCacheManager.getInstance().getCurrentShowFloor().getFloorPlanId());
                                                        BuildingFloor targetFloor = null;
                                                        for(BuildingFloor floor : DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), buildingId)){
                                                            if(floor.getNumber().equals(String.valueOf(finalI))){
                                                                targetFloor = floor;
                                                                break;
                                                            }
                                                        }
                                                        if(targetFloor != null){
                                                            // Records the chosen floor plan before loading it on
                                                            // the UI thread.
                                                            forceLockFloor = true;
                                                            forceLockPlanId = targetFloor.getFloorPlanId();
                                                            BuildingFloor finalFloor = targetFloor;
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    fetchFloorPlan(finalFloor.getFloorPlanId(),false, true, finalFloor.getNumber());
                                                                }
                                                            });

                                                        }
                                                    }
                                                })
                                                .create();
                                        //设置在下方弹出
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
                                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//底部
                                        lp.y = 100;//距离底部的距离

                                        dialog.show();
                                        // The prompt cannot be cancelled by the user, so it closes
                                        // itself after 30 seconds if OK is not pressed.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        },30000);
                                        // Only the nearest floor with a usable route is prompted.
                                        break;

                                    }
                                }
                            }
                        });

                    }else if(finalTargetFloorNumber < userFloorNumber){
                        // Destination below: the same search runs downward, from the floor below
                        // the user to the destination floor.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loop counts down and stops at the destination floor,
                                // inclusive.
                                for (int i = userFloorNumber - 1; i >= finalTargetFloorNumber; i--) {
                                    if(DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)) !=  null && DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)).size() > 1){
                                        // Set before the dialog so later updates do not prompt
                                        // again.
                                        levelChangeConfirm = true;
                                        String targetLevel = String.valueOf(i);
                                        String displayTargetLevel;
                                        if(targetLevel.contains("-")){
                                            displayTargetLevel = targetLevel.replace("-","B");
                                        }else{
                                            displayTargetLevel = targetLevel + "F";
                                        }
                                        int finalI = i;
                                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(getResources().getString(R.string.dialog_title_text_note))
                                                .setMessage("請前往" + displayTargetLevel)
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Same floor lookup as the upward case, matching on
                                                        // finalI against the floor numbers of the current
                                                        // building.
                                                        String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), DataCacheManager.getInstance().getCurrentShowFloor().getFloorPlanId());
                                                        BuildingFloor targetFloor = null;
                                                        for(BuildingFloor floor : DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), buildingId)){
                                                            if(floor.getNumber().equals(String.valueOf(finalI))){
                                                                targetFloor = floor;
                                                                break;
                                                            }
                                                        }
                                                        if(targetFloor != null){
                                                            // Records the chosen floor plan before loading it on
                                                            // the UI thread.
                                                            forceLockFloor = true;
                                                            forceLockPlanId = targetFloor.getFloorPlanId();
                                                            BuildingFloor finalFloor = targetFloor;
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    fetchFloorPlan(finalFloor.getFloorPlanId(),false, true, finalFloor.getNumber());
                                                                }
                                                            });

                                                        }
                                                    }
                                                })
                                                .create();
                                        //设置在下方弹出
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
                                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//底部
                                        lp.y = 100;//距离底部的距离

                                        dialog.show();
                                        // Same 30-second auto-dismiss as the upward prompt.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        },30000);
                                        break;
                                    }
                                }
                            }
                        });

                    }else if(targetFloorNumber == currentFloorNumber && !getArguments().containsKey("arg_key_book_navigation_route")){
                        // 提示已到达目的地。
                        leaveNavigation();
                        // Arrival on the destination floor ends navigation before the message is
                        // shown; book navigation is excluded because it ends at the bookshelf
                        // page.
                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.dialog_title_text_note))
                                .setMessage(getResources().getString(R.string.dialog_message_arrive_destination))
                                .setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        //设置在下方弹出
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//底部
                        lp.y = 100;//距离底部的距离

                        dialog.show();
                    }
                }
            }
        }

    }

    /**
     * Straight-line distance from a LatLng to a coordinate via Location.distanceTo, in metres.
     */
    private float getDistance(LatLng point, double endPointLatitude, double endPointLongitude) {
        // The provider names only label the Location objects; only latitude and longitude are used
        // in the measurement.
        Location locationA = new Location("One");
        locationA.setLatitude(point.latitude);
        locationA.setLongitude(point.longitude);

        Location locationB = new Location("Two");
        locationB.setLatitude(endPointLatitude);
        locationB.setLongitude(endPointLongitude);

        return locationA.distanceTo(locationB);
    }

    /**
     * Same measurement as the LatLng overload, taking both points as raw latitude and longitude
     * values.
     */
    private float getDistance(double userLatitude, double userLongitude, double endPointLatitude, double endPointLongitude) {
        Location locationA = new Location("One");
        locationA.setLatitude(userLatitude);
        locationA.setLongitude(userLongitude);

        Location locationB = new Location("Two");
        locationB.setLatitude(endPointLatitude);
        locationB.setLongitude(endPointLongitude);

        return locationA.distanceTo(locationB);
    }

    /*
     * Hosts a Google map of points of interest and switches its panels between browsing and
     * turn-by-turn navigation, announcing each switch on the event bus. Tapping a clustered marker
     * goes through selectPOI or updateSelectedPOI, which look up the marker via the cluster renderer,
     * highlight it and move the camera. enterMissionArea hands the screen to a mission-entry page,
     * reading the mission id and user location from the fragment's arguments. The map, renderer, event
     * bus, layouts and arguments must all be set before these methods run, because only the renderer
     * and cluster item are null-checked.
     */

    /**
     * leaveNavigation runs before the transaction, so navigation ends before the mission page
     * replaces this one. The page is put on the back stack, so pressing back returns here.
     */
    private void enterMissionArea(){
        leaveNavigation();
        String mMissionId = getArguments().getString("arg_key_mission_id");
        LatLng currentUserLatLng = getArguments().getParcelable("arg_key_navigation_user_location");
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction
                .replace(R.id.located_navi_fragment_view_dl, MissionEnterFragment.newInstance(
                        mNineGrid,
                        mMissionId,
                        currentUserLatLng))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Only 0 means navigation; any other value, such as the default 2, selects browsing mode. Each
     * branch posts an event with code 26 and a different content string, so listeners learn of the
     * change.
     */
    private void setNavigationMode(int mode) {
        mNavigationMode = mode;
        if (mode == NaviMode.USER_IN_NAVIGATION){
            mPOIInfoLayout.setVisibility(View.GONE);
            // With a mission id in the arguments, the banner's visibility is left unchanged in
            // navigation mode, so only the POI panel is hidden.
            if(!getArguments().containsKey("arg_key_mission_id")){
                mNaviInfoRL.setVisibility(View.VISIBLE);
            }
            if(mEndPOI != null) {
                // Loads the destination's image URL and passes the unselected icon resource for
                // both fallback arguments.
                NetworkManager.getInstance().setNetworkImage(
                        getActivity(),
                        mNaviInfoIconCNIV,
                        mEndPOI.getUrlToPoisImage(),
                        mEndPOI.getPOIIconRes(false),
                        mEndPOI.getPOIIconRes(false));
                mNaviInfoTitleTV.setText(mEndPOI.getName());
            }
            mEventBus.post(new OmniEvent(26, "event_content_user_in_navigation"));
        } else {
            mPOIInfoLayout.setVisibility(View.VISIBLE);
            mNaviInfoRL.setVisibility(View.GONE);
            mEventBus.post(new OmniEvent(26, "event_content_not_navigation"));
        }
    }

    /**
     * Every page opened this way replaces the same container used by enterMissionArea.
     */
    private void openFragmentPage(Fragment fragment, String toTag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(
                getActivity(),
                R.id.located_navi_fragment_view_dl,
                fragment,
                toTag);
    }

    /**
     * Dismisses any progress dialog, keeps an existing marker tag, swaps in the selected icon and
     * zooms to 22 with north up. If the renderer has no marker for the item yet, nothing after the
     * lookup happens.
     */
    private void selectPOI(OmniClusterItem omniClusterItem) {
        if (omniClusterItem != null && mOmniClusterRender != null) {
            DialogTools.getInstance().dismissProgress(getActivity());
            Marker marker = mOmniClusterRender.getMarker(omniClusterItem);
            POI selectedPOI = omniClusterItem.getPOI();
            if (marker != null) {
                if(marker.getTag() == null){
                    marker.setTag(selectedPOI);
                }
                marker.showInfoWindow();
                marker.setIcon(BitmapDescriptorFactory.fromResource(selectedPOI.getPOIIconRes(true)));
                showPOIInfo(marker);
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(
                        mMap.getCameraPosition())
                        .bearing(0)
                        .target(new LatLng(selectedPOI.getLatitude() - 0.0001, selectedPOI.getLongitude()))   // manual adjust bottom
                        .zoom(NLPIText.MAP_MAX_ZOOM_LEVEL)
                        .build()));
            }
        }
    }

    /**
     * Same steps as selectPOI, but the current bearing is kept and the POI itself becomes the
     * exact camera centre.
     */
    private void updateSelectedPOI(OmniClusterItem omniClusterItem){
        Log.e("NLPI_LOG", "updateSelectedPOI");
        if (omniClusterItem != null && mOmniClusterRender != null) {
            DialogTools.getInstance().dismissProgress(getActivity());
            Marker marker = mOmniClusterRender.getMarker(omniClusterItem);
            POI selectedPOI = omniClusterItem.getPOI();
            if (marker != null) {
                if (marker.getTag() == null) {
                    marker.setTag(selectedPOI);
                }
                marker.showInfoWindow();
                marker.setIcon(BitmapDescriptorFactory.fromResource(selectedPOI.getPOIIconRes(true)));
                showPOIInfo(marker);
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(
                        mMap.getCameraPosition())
                        .target(new LatLng(selectedPOI.getLatitude(), selectedPOI.getLongitude())) // Sets the center of the map to the selected POI
                        .zoom(NLPIText.MAP_MAX_ZOOM_LEVEL)
                        .build()));
            }
        }
    }

    private void cancelPendingNetworkCalls() {
    }

    // Tiles exist only for zoom levels 16 to 22
    private boolean checkTileExists(int x, int y, int zoom) {
        // Only the zoom level matters here. For example, zoom 15 or 23 gives false and 22 gives
        // true.
        return zoom >= 16 && zoom <= 22;
    }

    private void showNavigationMarkerByFloorNumber(String floorNumber) {
    }

    /**
     * Of all these callbacks, only onSingleTapConfirmed returns true, consuming confirmed single
     * taps. The other callbacks return false and leave their events to other handlers.
     */
    public class SVCGestureListener implements GestureDetector.OnGestureListener,
                                                       GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Manual scrolling stops the camera from following automatically
            if (autoCamera) {
                autoCamera = false;
            }
            // Returning false means the scroll is not consumed, so the map still pans.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
