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
    public static final LatLng START_LOCATION = new LatLng(24.127153682922, 120.67067900835);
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
    private int mNavigationMode = 2;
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
                                                        .zoom(21f)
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

}
