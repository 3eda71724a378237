/*
 * Runs an AR camera screen that pairs a Evvivo ArchitectView, driven through callJavascript
 * calls into its JavaScript World, with a small Google Map that guides the user along an indoor
 * route to a bookshelf or exhibit. Positions arrive as OmniEvent messages on EventBus: onEvent
 * stores them in mLastLocation, and addUserMarker moves the user marker. During navigation it also
 * calls moveCameraByUserLocation, which snaps the user onto the nearest route segment, then moves
 * the navigation arrow, the camera and the 3D guide model, and checks for arrival. Routes come
 * from the route intent extra, from LocationApi through getUserLocationToBookShelf, or from
 * JavaScript "showThemeInfo" and "startNavigation" messages. startNavigation draws a polyline for
 * each floor and works out a turn hint for each route point. onCreate needs the sample extra, and
 * all map drawing waits until onMapReady has set mMap.
 */
package com.soltavex.nlpi.module.ar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.SphericalUtil;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.ar.util.SampleData;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.service.OGService;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.ArchitectView;
import com.evvivo.common.permission.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own OnMapReadyCallback. onCreate and showUserPosition both hand it to
 * getMapAsync, so onMapReady can run more than once and must tolerate being repeated.
 */
public class SimpleArActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Required intent extra that holds a Serializable SampleData. onCreate throws
     * IllegalStateException when it is absent, and the SampleData path chooses the AR experience
     * that onPostCreate loads.
     */
    public static final String INTENT_EXTRAS_KEY_SAMPLE = "sampleData";
    /**
     * Prefix placed before the SampleData path to build the asset path passed to
     * architectView.load, e.g. path "x/index.html" loads "samples/x/index.html".
     */
    private static final String SAMPLES_ROOT = "samples/";
    private static final String TAG = SimpleArActivity.class.getSimpleName();
    /**
     * Optional intent extra holding a NavigationRoutePOI array. When it is present, onMapReady
     * starts navigation on it without calling the route API.
     */
    public static final String INTENT_EXTRAS_KEY_ROUTE = "route";
    /**
     * Intent key for the language string. onCreate calls contains("en") on the value, so the extra
     * must be present; a missing extra leaves language null and onCreate throws.
     */
    public static final String Language = "Language";

    /**
     * Static view shared with other classes. Every JavaScript call in this activity goes through
     * it, and each onCreate replaces it with the newest instance's view.
     */
    public static ArchitectView architectView;
    private String arExperience;
    private EventBus mEventBus;

    /**
     * Colours are picked with routePolylineIndex % length in startNavigation, so floor segments
     * cycle through these four entries; because all four are red, every floor's line is drawn in
     * the same colour.
     */
    private int[] mPolyLineColors = {
            Color.RED,
            Color.RED,
            Color.RED,
            Color.RED
    };

    /**
     * Makes showUserPosition request the map only the first time it runs; later calls only move
     * the marker.
     */
    private boolean mIsMapInited = false;
    private Toolbar toolbar;

    /**
     * Static so the treasure flow can hide the map view from onEvent and from the monster click
     * handler.
     */
    public static SupportMapFragment mMapFragment;

    /**
     * Latest user position, filled from OGService or built from a beacon LatLng; the rotation
     * sensor writes its bearing. It stays null until the first location event, and several paths
     * read it without checking.
     */
    public static Location mLastLocation;
    /**
     * Holds the floor-plan tile overlay; fetchFloorPlan keeps one entry under key "4" and removes
     * the old overlay before it adds a new one, so floors never stack.
     */
    private Map<String, TileOverlay> mTileOverlayMap;
    /**
     * Route from the last startNavigation call. Its last element is the destination for the 3 m
     * arrival check in moveCameraByUserLocation.
     */
    private List<NavigationRoutePOI> mCurrentRouteList;

    private HandlerThread mHeadingHandlerThread;
    /**
     * Passed to registerListener in onCreate while it is still null, so the platform delivers
     * rotation events on the main thread. onDestroy clears its queue if it is ever set.
     */
    private Handler mHeadingHandler;

    /**
     * Created and moved together with mUserMarker, so it is non-null whenever the marker is. Its
     * radius is half the reported location accuracy.
     */
    private Circle mUserAccuracyCircle;
    private Marker mUserMarker;
    /**
     * Destination marker. startNavigation recreates it and onMapReady places it in treasure mode;
     * its tag holds the end NavigationRoutePOI, which fetchFloorPlan reads back.
     */
    private Marker mNaviEndMarker;
    private Marker mNaviStartMarker;
    /**
     * Flat arrow placed on the snapped route point and rotated to the segment heading;
     * startNavigation removes it so each route starts with a fresh one.
     */
    private Marker mNavigationMarker;
    private TextView mTurnDistanceHintTV;
    private TextView mNaviLeaveTV;
    private TextView mBookshelfTV;

    private TextView mDirectionHintTV;
    private ImageView mDirectionHintIV;

    private GoogleMap mMap;
    /**
     * Set to true by indoor (23) and beacon (49) events and to false by type 22. Together with the
     * floor-plan id check, it decides whether a route starts at the user or at the library
     * entrance.
     */
    private boolean mIsIndoor = false;
    private TextView title;
    /** Feeds the AR view its exhibits or, in treasure mode, the monster and book card; gets each fix. */
    private PoiDataFromApplicationModelExtension mPoiDataExtension;

    /**
     * Static monster GIF shown only in treasure mode; a tap or coming within 3 m of the book hides
     * it together with the map.
     */
    public static GifImageView monster_giv;
    private boolean timeOut = false;
    private Handler mTimeHandler;
    /**
     * Posted once from onCreate with a 30000 ms delay. After 30 s it sets timeOut and, in treasure
     * mode, asks the World to show its dialog. onDestroy removes it if it has not fired yet.
     */
    private final Runnable mTimeRunner = new Runnable() {
        public void run() {
            timeOut = true;
            if (MainActivity.isFromTreasure) {
                architectView.callJavascript("World.showDialog()");
            }

        }
    };

    private ImageView target_hint;
    private FrameLayout focus_fl;
    private ImageView focus_hint1, focus_hint2, focus_hint3, focus_hint4;
    private FrameLayout mask_top;
    private FrameLayout mask_bottom;

    private ImageView interactive, rescan, rescanVideo, takePhoto, switch_cam, gallery;
    private ToggleButton move_3d_model, rotate_3d_model, model_one, model_two;
    private ImageView reset;
    private FrameLayout back_fl;
    private LinearLayout interactive_ll;
    private TextView interactive_text, interactive_url;
    private ImageView intro;
    private Handler mTimeHandlerAR;
    /**
     * Self-repeating guide refresher. It first removes any queued copies of itself, so even though
     * moveCameraByUserLocation posts it on every snap, only one chain stays pending. Until
     * isArrive becomes true it posts itself again after 1000 ms and recreates the guide model at
     * guider, using scale 0.05, a -2 argument and rotateY.
     */
    private Runnable mTimeRunnerAR = new Runnable() {
        public void run() {
            mTimeHandlerAR.removeCallbacks(mTimeRunnerAR);
            if (!isArrive) {
                mTimeHandlerAR.postDelayed(mTimeRunnerAR, 1000);
                architectView.callJavascript("World.createModelAtLocation(" + guider.latitude + "," + guider.longitude + "" + "," + "0.05,-2," + rotateY + ")");
            }

        }
    };
    /**
     * Never read in the code here; no branch depends on it.
     */
    private boolean isARMission = false;

    /**
     * Previous snapped point on the route. A new snap is drawn only if it lies within 10 (as
     * returned by getDistance) of this point, or if this is still null.
     */
    private LatLng lastPointOnRoute;
    /**
     * Bearing in degrees from SphericalUtil.computeHeading, between -180 and 180, of the route
     * segment closest to the user; it drives the arrow rotation, the guider offset and rotateY.
     */
    private double heading;
    /**
     * Static distance from the snapped point to the book in treasure mode; it sets the marker
     * height the same way onEvent does.
     */
    public static double currentDistance;

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Types 22 and 23 copy
     * OGService.mLocation, 49 builds a location from a beacon LatLng, and 61 shows a notice
     * dialog; any other type is ignored. Only 23 and 49 redraw the user marker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OmniEvent event) {
        switch (event.getType()) {
            case 22:
                // The log call dereferences mLastLocation right away, so OGService.mLocation must
                // be set before a 22 or 23 event is posted.
                mLastLocation = OGService.mLocation;
                Log.e("LOG_TAG", "mLastLocation outdoor" + mLastLocation.getLatitude() + mLastLocation.getLongitude());
                mIsIndoor = false;
                mPoiDataExtension.onLocationChanged(mLastLocation);
                break;

            case 23:
                mLastLocation = OGService.mLocation;
                Log.e("LOG_TAG", "mLastLocation indoor" + mLastLocation.getLatitude() + mLastLocation.getLongitude());
                mIsIndoor = true;
                mPoiDataExtension.onLocationChanged(mLastLocation);

                showUserPosition();
                Log.e("LOG_TAG", "mLastLocation" + mLastLocation.getLatitude() + mLastLocation.getLongitude());
                // Accuracy of 1000 is used when the location reports none; it is passed to
                // ArchitectView.setLocation along with latitude, longitude and altitude.
                float accuracy = 1000F;
                if (mLastLocation.hasAccuracy()) {
                    accuracy = mLastLocation.getAccuracy();
                }
                architectView.setLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), mLastLocation.getAltitude(), accuracy);
                if (PoiDataFromApplicationModelExtension.bookLat != null) {
                    // bookLat and bookLng are strings parsed on every event; a non-null bookLat
                    // with a null or malformed bookLng makes parseDouble throw here.
                    float distance = Tools.getInstance().getDistance(mLastLocation.getLatitude(), mLastLocation.getLongitude(), Double.parseDouble(PoiDataFromApplicationModelExtension.bookLat), Double.parseDouble(PoiDataFromApplicationModelExtension.bookLng));
                    Log.e("LOG_TAG", "distanceBetween" + distance);

                    // Marker height grows as the user approaches: beyond 15 m it stays 2; at 5 m
                    // it is 2 + (15 - 5) * 0.12 = 3.2; at 0 m it reaches 3.8.
                    if (MainActivity.isFromTreasure) {
                        if (distance > 15) {
                            architectView.callJavascript("World.setMarkerHeight(" + 2 + ")");
                        } else {
                            architectView.callJavascript("World.setMarkerHeight(" + (2 + (15 - distance) * 0.12) + ")");
                        }
                    }
                    // Within 3 m the monster and map are hidden and the World shows the book info;
                    // this runs again on every later event that stays under 3 m.
                    if (distance < 3) {
                        monster_giv.setVisibility(View.GONE);
                        mMapFragment.getView().setVisibility(View.GONE);
                        architectView.callJavascript("World.showFindBookInfo()");
                    }
                }
                break;
            case 49:
                LatLng latLng = (LatLng) event.getObj();
                if (latLng != null) {
                    Location mLocation = new Location("beacon");
                    mLocation.setLatitude(latLng.latitude);
                    mLocation.setLongitude(latLng.longitude);
                    mLastLocation = mLocation;
                    mIsIndoor = true;

                    // Debug text in log_tv, showing the beacon count from MainActivity and the
                    // beacon coordinates.
                    log_tv.setText("Non Repeat Beacon Num：" + MainActivity.nonrepeat + "\n" + "Beacon Lat：" + mLastLocation.getLatitude() + "\n" + "Beacon Lng：" + mLastLocation.getLongitude());
                    Log.e("LOG_TAG", "mLastLocation.getLatitude() beacon" + mLastLocation.getLatitude());
                    Log.e("LOG_TAG", "mLastLocation.getLongitude() beacon" + mLastLocation.getLongitude());

                    // The first beacon fix after MainActivity.receiveBeacon is set requests one
                    // route. startNavi blocks repeats for later fixes, and selectLat and selectLng
                    // must already hold the destination from onMapReady or a JavaScript message.
                    if (MainActivity.receiveBeacon) {
                        if (!startNavi) {
                            startNavi = true;
                            getUserLocationToBookShelf(mLastLocation.getLatitude(), mLastLocation.getLongitude(), selectLat, selectLng);
                        }
                    }

                    showUserPosition();
                }

                break;
            case 61:
                // Dialog width is 80% of the screen width, e.g. 1080 px gives (int)(1080 * 0.8) =
                // 864 px; height wraps content and the window background is transparent so the
                // layout's own shape shows.
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService("layout_inflater");
                View view = inflater.inflate(R.layout.dialog_change_monster_success, null);
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/hei01bz.ttc");
                ((TextView) view.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(typeface);
                ((TextView) view.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(typeface);
                ((TextView) view.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(typeface);
                ((TextView) view.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.error_dialog_title_text_normal));
                ((TextView) view.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_not_in_treasure_island));
                final Dialog changeSuccessDialog = new Dialog(this);
                changeSuccessDialog.setContentView(view);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int widthPixels = metrics.widthPixels;
                Window window = changeSuccessDialog.getWindow();
                window.setLayout((int) (widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                changeSuccessDialog.show();
                view.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeSuccessDialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * startNavigation appends one line per computed step, such as a straight or turn label with
     * the distance, and never clears it, so lines from earlier routes remain.
     */
    String directionHint = "route:\n ";

    //導航地圖模式
    private final int NAVIGATION_MODE_ONGOING = 0;
    //初始模式
    private final int NAVIGATION_MODE_INIT = 2;

    /**
     * startNavigation sets ONGOING and leaveNavigation sets INIT. addUserMarker snaps to the route
     * only in ONGOING, and fetchFloorPlan redraws the user marker only in INIT.
     */
    private int mNavigationMode = NAVIGATION_MODE_INIT;

    /**
     * Takes the default bus once and registers this activity; onDestroy unregisters it.
     * Registering the same subscriber twice makes EventBus throw, so this runs only once per
     * instance.
     */
    private void registerEventBus() {
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerEventBus();
        // Static switch that makes every WebView in the process debuggable in debuggable builds,
        // including the ArchitectView's web content.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        final Intent intent = getIntent();

        if (!intent.hasExtra(INTENT_EXTRAS_KEY_SAMPLE)) {
            throw new IllegalStateException(this.getClass().getSimpleName() + " can not be created without valid SampleData as intent extra for key " + INTENT_EXTRAS_KEY_SAMPLE + ".");
        }

        // The path chooses the AR experience. It is also checked for
        // "10_BrowsingPois_2_AddingRadar" to decide between the navigation layout and the plain
        // camera layout.
        final SampleData sampleData = (SampleData) intent.getSerializableExtra(INTENT_EXTRAS_KEY_SAMPLE);
        this.arExperience = sampleData.getPath();
        if (intent.hasExtra(INTENT_EXTRAS_KEY_ROUTE)) {
            bookNavigationRoute = (NavigationRoutePOI[]) getIntent().getSerializableExtra(INTENT_EXTRAS_KEY_ROUTE);
        }
        language = getIntent().getStringExtra(Language);
        Log.w("QAQ", "Simple AR onCreate: " + this.arExperience);

        // Built from SampleData and handed to architectView.onCreate below; that must happen
        // before onPostCreate calls architectView.load.
        final ArchitectStartupConfiguration architectStartupConfiguration = new ArchitectStartupConfiguration();
        architectStartupConfiguration.setLicenseKey(getString(R.string.evvivo_license_key));
        architectStartupConfiguration.setCameraPosition(sampleData.getCameraPosition());
        architectStartupConfiguration.setCameraResolution(sampleData.getCameraResolution());
        architectStartupConfiguration.setCameraFocusMode(sampleData.getCameraFocusMode());
        architectStartupConfiguration.setCamera2Enabled(sampleData.isCamera2Enabled());
        architectStartupConfiguration.setFeatures(sampleData.getArFeatures());

        setContentView(R.layout.activity_simple_ar);

        //位置 Log
        log_tv = (TextView) findViewById(R.id.activity_simple_ar_log_tv);

        //磁力計側向感測器註冊
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Rotation vector sensor at NLPIText.ROTATION_SENSOR_RATE; its listener keeps azimuth
        // current for the user marker and the cached user heading.
        Sensor rotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mSensorManager.registerListener(mSensorEventListener, rotationSensor,
                NLPIText.ROTATION_SENSOR_RATE, mHeadingHandler);

        architectView = (ArchitectView) this.findViewById(R.id.activity_simple_ar_atv);
        this.architectView.onCreate(architectStartupConfiguration);
        mPoiDataExtension = new PoiDataFromApplicationModelExtension(this, architectView);

        // JavaScript in the World sends JSON objects whose "action" field selects the handler.
        // Work moves to the UI thread because every branch touches views. A message without
        // "action" is dropped silently in the outer catch, and unknown actions do nothing.
        architectView.addArchitectJavaScriptInterfaceListener(new ArchitectJavaScriptInterfaceListener() {
            @Override
            public void onJSONObjectReceived(JSONObject jsonObject) {

                try {
                    final String info = jsonObject.getString("action");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (info) {
                                case "showThemeInfo":
                                    try {
                                        // The destination is kept as strings and only parsed by
                                        // the route API and marker code; these fields are
                                        // overwritten by each message.
                                        selectLat = jsonObject.getString("lat");
                                        selectLng = jsonObject.getString("lng");
                                        name = jsonObject.getString("name");
                                        Log.e("NLPI_LOG", "name" + name);
                                        // Looks up the tapped exhibit by exact title match and
                                        // opens a dialog for the first match only; no match shows
                                        // nothing. PoiDataFromApplicationModelExtension.exhibits
                                        // must be non-null.
                                        Exhibit[] exhibits = PoiDataFromApplicationModelExtension.exhibits;
                                        for (Exhibit exhibit : exhibits) {
                                            Log.e("NLPI_LOG", "exhibit.getTitle()" + exhibit.getTitle());
                                            if (exhibit.getTitle().equals(name)) {
                                                LayoutInflater layoutInflater = null;
                                                layoutInflater = (LayoutInflater) getBaseContext().getSystemService("layout_inflater");
                                                View view = layoutInflater.inflate(R.layout.dialog_theme_info, null);
                                                ((TextView) view.findViewById(R.id.dialog_theme_info_tv_title)).setText(exhibit.getTitle());
                                                NetworkManager.getInstance().setNetworkImage(SimpleArActivity.this, (CircleNetworkImageView) view.findViewById(R.id.dialog_theme_info_cniv), exhibit.getImage());
                                                NetworkManager.getInstance().setNetworkImage(SimpleArActivity.this, (NetworkImageView) view.findViewById(R.id.dialog_theme_info_niv), exhibit.getImage());
                                                ((TextView) view.findViewById(R.id.dialog_theme_info_desc)).setText(exhibit.getContent());
                                                view.findViewById(R.id.dialog_theme_info_tv_navi).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // A route starts at the user's position only when
                                                        // indoors and on a floor plan other than the two
                                                        // listed ids. Otherwise it starts at the entrance
                                                        // POI of the main library's ground floor.
                                                        String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
                                                        if (mIsIndoor && !floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9") && !floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                                                            getUserLocationToBookShelf(mLastLocation.getLatitude(), mLastLocation.getLongitude(), selectLat, selectLng);
                                                        } else {
                                                            // start the route at the library entrance
                                                            BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(SimpleArActivity.this);
                                                            POI poi = DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryGroundFloor);
                                                            getUserLocationToBookShelf(poi.getLatitude(), poi.getLongitude(), selectLat, selectLng);

                                                        }
                                                        // tagDialog is assigned below before show() is
                                                        // called, so it is set by the time this button can
                                                        // be clicked.
                                                        if (tagDialog.isShowing()) {
                                                            tagDialog.dismiss();
                                                        }

                                                    }
                                                });
                                                view.findViewById(R.id.dialog_theme_info_tv_close).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (tagDialog.isShowing()) {
                                                            tagDialog.dismiss();
                                                        }
                                                    }
                                                });
                                                // A new dialog is built for every message, and the
                                                // field always points to the latest one, which both
                                                // buttons dismiss.
                                                tagDialog = new Dialog(SimpleArActivity.this);
                                                tagDialog.setContentView(view);
                                                tagDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                tagDialog.show();
                                                break;
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "startNavigation":
                                    try {
                                        selectLat = jsonObject.getString("lat");
                                        selectLng = jsonObject.getString("lng");
                                        String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
                                        // Same start-point rule as the dialog's navigate button,
                                        // applied when the World asks for navigation directly.
                                        if (mIsIndoor && !floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9") && !floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                                            getUserLocationToBookShelf(mLastLocation.getLatitude(), mLastLocation.getLongitude(), selectLat, selectLng);
                                        } else {
                                            // start the route at the library entrance
                                            BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(SimpleArActivity.this);
                                            POI poi = DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryGroundFloor);
                                            getUserLocationToBookShelf(poi.getLatitude(), poi.getLongitude(), selectLat, selectLng);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // "everyIsReady" and "showPatternHint" both return the screen to
                                // the pattern-recognition hint state.
                                case "everyIsReady":
                                    showPatternHint();
                                    break;
                                case "showPatternHint":
                                    showPatternHint();
                                    break;
                                case "hidePatternHint":
                                    hidePatternHint();
                                    break;
                                case "showToolButtons":
                                    showToolButtons();
                                    break;
                                case "showRescanButton":
                                    showRescanButton();
                                    break;
                                case "hideToolButtons":
                                    hideToolButtons();
                                    break;
                            }

                        }
                    });
                } catch (JSONException e) {

                }
            }
        });

        // Direction-hint views that startNavigation and moveCameraByUserLocation fill with the
        // turn text and arrow for the current route point.
        mDirectionHintRL = (RelativeLayout) findViewById(R.id.map_content_view_rl_navi_direction);
        mDirectionHintIV = (ImageView) findViewById(R.id.map_content_view_iv_navi_direction);
        mDirectionHintTV = (TextView) findViewById(R.id.map_content_view_tv_navi_direction_hint);
        mTurnDistanceHintTV = (TextView) findViewById(R.id.map_content_view_tv_turn_distance_hint);
        mNaviLeaveTV = (TextView) findViewById(R.id.map_content_view_tv_navi_leave);
        mNaviLeaveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBookshelfTV = (TextView) findViewById(R.id.map_content_view_tv_bookshelf);
        mBookshelfTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The map fragment comes from the layout; mMap is always null this early, so the map is
        // requested here and drawing starts in onMapReady.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_simple_ar_map);
        if (mMap == null) {
            mMapFragment.getMapAsync(this);
        }

        title = (TextView) findViewById(R.id.title);
        if (language.contains("en")) {
            title.setText("AR NAVI");
        }

        // The radar experience outside treasure mode keeps the map and navigation UI and warns
        // when the orientation preference asks for rotation. Every other case hides the map, hint
        // and leave button and titles the screen as a camera.
        if (arExperience.contains("10_BrowsingPois_2_AddingRadar") && !MainActivity.isFromTreasure) {
            if (PreferencesTools.getInstance().getProperty(this, getString(R.string.preference_key_screenOrientation)) != null) {
                boolean needsScreenRotation = PreferencesTools.getInstance().getProperty(this, getString(R.string.preference_key_screenOrientation), Boolean.class);
                if (needsScreenRotation) {
                    DialogTools.getInstance().showErrorMessage(this, R.string.dialog_title_text_note, R.string.dialog_support_portrait_only);
                }
            }
        } else {
            mMapFragment.getView().setVisibility(View.GONE);
            mDirectionHintRL.setVisibility(View.GONE);
            mNaviLeaveTV.setVisibility(View.GONE);
            if (language.contains("en")) {
                title.setText("AR CAMERA");
                TextView scan_hint = (TextView) findViewById(R.id.scan_hint);
                scan_hint.setText("Let the iconic image in screen");
            } else {
                title.setText(R.string.simple_ar_activity_ar_camera);
            }
        }
        monster_giv = (GifImageView) findViewById(R.id.activity_simple_ar_giv);
        if (MainActivity.isFromTreasure) {
            toolbar.setVisibility(View.GONE);
            mMapFragment.getView().setVisibility(View.VISIBLE);
            monster_giv.setVisibility(View.VISIBLE);
            // The monster drawable is found by name at runtime from the card at
            // ShadowTransformer.currentPosition, e.g. value 3 looks up mipmap "monster_3".
            // getIdentifier returns 0 when no such resource exists.
            String imageName = "monster_" + MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster();
            int drawResourceId = getApplicationContext().getResources().getIdentifier(imageName, "mipmap", getPackageName());
            monster_giv.setImageResource(drawResourceId);
            monster_giv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    architectView.callJavascript("World.showFindBookInfo()");
                    mMapFragment.getView().setVisibility(View.GONE);
                    monster_giv.setVisibility(View.GONE);
                }
            });
        }

        if (arExperience.contains("10_BrowsingPois_2_AddingRadar")) {
            if (MainActivity.isFromTreasure) {
                architectView.callJavascript("World.showBackBtn()");
            }
        }

        // Posted at most once per instance, because mTimeHandler is only created when it is null.
        if (mTimeHandler == null) {
            mTimeHandler = new Handler();
            mTimeHandler.postDelayed(mTimeRunner, 30000);
        }
        // Handler on the main looper that runs mTimeRunnerAR; it must exist before
        // moveCameraByUserLocation posts to it.
        mTimeHandlerAR = new Handler();
        MainActivity.ring = false;

        back_fl = (FrameLayout) findViewById(R.id.back_fl);

        interactive_ll = (LinearLayout) findViewById(R.id.activity_simple_ar_interactive_ll);
        interactive_text = (TextView) findViewById(R.id.activity_simple_ar_interactive_text);
        interactive_url = (TextView) findViewById(R.id.activity_simple_ar_interactive_url);
        intro = (ImageView) findViewById(R.id.intro);

        target_hint = (ImageView) findViewById(R.id.target_img);
        mask_top = (FrameLayout) findViewById(R.id.activity_simple_ar_mask_top);
        mask_bottom = (FrameLayout) findViewById(R.id.activity_simple_ar_mask_bottom);

        focus_fl = (FrameLayout) findViewById(R.id.focus_fl);
        focus_hint1 = (ImageView) findViewById(R.id.focus_img1);
        focus_hint2 = (ImageView) findViewById(R.id.focus_img2);
        focus_hint3 = (ImageView) findViewById(R.id.focus_img3);
        focus_hint4 = (ImageView) findViewById(R.id.focus_img4);


        move_3d_model = (ToggleButton) findViewById(R.id.move_3d_model);
        rotate_3d_model = (ToggleButton) findViewById(R.id.rotate_3d_model);
        interactive = (ImageView) findViewById(R.id.interactive_3d_model);
        reset = (ImageView) findViewById(R.id.reset_3d_model);
        rescan = (ImageView) findViewById(R.id.rescan);
        rescanVideo = (ImageView) findViewById(R.id.rescan_video);
        takePhoto = (ImageView) findViewById(R.id.take_photo);
        switch_cam = (ImageView) findViewById(R.id.switch_cam);
        gallery = (ImageView) findViewById(R.id.gallery);

        back_fl.setOnClickListener(mOnClickListener);

        // The model picker buttons are live from the start; showToolButtons detaches them and
        // showPatternHint attaches them again.
        model_one = (ToggleButton)findViewById(R.id.model_one_btn);
        model_two = (ToggleButton)findViewById(R.id.model_two_btn);
        model_one.setOnClickListener(mOnClickListener);
        model_two.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves every button and dispatches on view id. The two model checks are
     * separate ifs, so they run before the else-if chain; a model click falls through the chain
     * without a match.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selecting model one swaps the two backgrounds and sends that model's stored path to
            // the World. If the preference is missing, string concatenation sends the text "null".
            if(v.getId() == model_one.getId()) {
                model_one.setBackground(getResources().getDrawable(R.mipmap.btn_mod_b_g));
                model_two.setBackground(getResources().getDrawable(R.mipmap.btn_mod_a_w));
                String model_one_path = PreferencesTools.getInstance().getProperty(ArchitectViewExtension.activity, "key_preferences_model_one_path");
                architectView.callJavascript("World.callPattenRecognizeHint('" + model_one_path + "','true');");
            }

            if(v.getId() == model_two.getId()) {
                model_one.setBackground(getResources().getDrawable(R.mipmap.btn_mod_b_w));
                model_two.setBackground(getResources().getDrawable(R.mipmap.btn_mod_a_g));
                String model_one_path = PreferencesTools.getInstance().getProperty(ArchitectViewExtension.activity, "key_preferences_model_two_path");
                architectView.callJavascript("World.callPattenRecognizeHint('" + model_one_path + "','true');");

            }

            if (v.getId() == back_fl.getId()) {
                finish();
            } else if (v.getId() == interactive.getId()) {
                // animationNow cycles through 0 to 3: from 3 the increment gives 4, which resets
                // to 0, so repeated taps send 1, 2, 3, 0, 1 and so on.
                animationNow++;
                if (animationNow == 4) {
                    animationNow = 0;
                }
                architectView.callJavascript("World.switchAnimation('" + animationNow + "');");
            } else if (v.getId() == rescan.getId()) {
                // Rescan restores the pattern hint, hides the tools, resets both model buttons to
                // their unselected backgrounds, and has the World switch to the back camera and
                // rebuild its overlays.
                showPatternHint();
                hideToolButtons();
                model_one.setBackground(getResources().getDrawable(R.mipmap.btn_mod_b_w));
                model_two.setBackground(getResources().getDrawable(R.mipmap.btn_mod_a_w));
                architectView.callJavascript("World.switchCamToBack();");
                architectView.callJavascript("World.createOverlays();");
            } else if (v.getId() == rescanVideo.getId()) {
                showPatternHint();
                hideRescanButton();
                architectView.callJavascript("World.switchCamToBack();");
                architectView.callJavascript("World.createOverlays();");
            } else if (v.getId() == takePhoto.getId()) {
                Log.e(TAG, "takePhoto was clicked");
                // Captures camera and web content together, then asks for write storage permission
                // with request code 123. The bitmap is saved only when permission is granted; a
                // denial or a rationale request does nothing.
                architectView.captureScreen(ArchitectView.CaptureScreenCallback.CAPTURE_MODE_CAM_AND_WEBVIEW, new ArchitectView.CaptureScreenCallback() {
                    @Override
                    public void onScreenCaptured(final Bitmap screenCapture) {
                        PermissionManager manager = ArchitectView.getPermissionManager();
                        manager.checkPermissions(SimpleArActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123, new PermissionManager.PermissionManagerCallback() {
                            @Override
                            public void permissionsGranted(int requestCode) {
                                saveScreenCaptureToExternalStorage(screenCapture);
                            }

                            @Override
                            public void permissionsDenied(String[] deniedPermissions) {

                            }

                            @Override
                            public void showPermissionRationale(int requestCode, final String[] permissions) {
                            }
                        });

                    }
                });
            } else if (v.getId() == switch_cam.getId()) {
                architectView.callJavascript("World.switchCam();");
            } else if (v.getId() == gallery.getId()) {
                // Opens any app that can view images; NEW_TASK starts it in its own task.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };

    /**
     * Tool buttons are shown by alpha only, so they keep their layout space and still take
     * touches. That is why listeners are attached here and removed in hideToolButtons together
     * with the alpha change. The model pickers are made transparent and detached at the same time.
     */
    public void showToolButtons() {
        move_3d_model.setOnCheckedChangeListener(mOnCheckedChangeListener);
        rotate_3d_model.setOnCheckedChangeListener(mOnCheckedChangeListener);
        interactive.setOnClickListener(mOnClickListener);
        rescan.setOnClickListener(mOnClickListener);
        takePhoto.setOnClickListener(mOnClickListener);
        switch_cam.setOnClickListener(mOnClickListener);
        gallery.setOnClickListener(mOnClickListener);

        move_3d_model.setAlpha(1f);
        rotate_3d_model.setAlpha(1f);
        interactive.setAlpha(1f);
        rescan.setAlpha(1f);
        takePhoto.setAlpha(1f);
        switch_cam.setAlpha(1f);
        gallery.setAlpha(1f);

        model_one.setAlpha(0f);
        model_two.setAlpha(0f);
        model_one.setOnClickListener(null);
        model_two.setOnClickListener(null);
    }

    /**
     * Reverses showToolButtons for the tool row and makes the model pickers visible again; the
     * pickers get their listeners back only in showPatternHint.
     */
    public void hideToolButtons() {
        move_3d_model.setOnCheckedChangeListener(null);
        rotate_3d_model.setOnCheckedChangeListener(null);
        interactive.setOnClickListener(null);
        rescan.setOnClickListener(null);
        takePhoto.setOnClickListener(null);
        switch_cam.setOnClickListener(null);
        gallery.setOnClickListener(null);

        move_3d_model.setAlpha(0f);
        rotate_3d_model.setAlpha(0f);
        interactive.setAlpha(0f);
        rescan.setAlpha(0f);
        takePhoto.setAlpha(0f);
        switch_cam.setAlpha(0f);
        gallery.setAlpha(0f);

        model_one.setAlpha(1f);
        model_two.setAlpha(1f);
    }

    public void showRescanButton() {
        rescanVideo.setOnClickListener(mOnClickListener);
        rescanVideo.setAlpha(1f);
    }

    public void hideRescanButton() {
        rescanVideo.setOnClickListener(null);
        rescanVideo.setAlpha(0f);
    }

    /**
     * Shows the target outline at 0.65 alpha, the four focus corners at full alpha and both masks,
     * and re-enables the model pickers.
     */
    public void showPatternHint() {
        target_hint.setAlpha(0.65F);
        focus_hint1.setAlpha(1f);
        focus_hint2.setAlpha(1f);
        focus_hint3.setAlpha(1f);
        focus_hint4.setAlpha(1f);
        mask_top.setVisibility(View.VISIBLE);
        mask_bottom.setVisibility(View.VISIBLE);
        model_one.setOnClickListener(mOnClickListener);
        model_two.setOnClickListener(mOnClickListener);
        model_one.setAlpha(1f);
        model_two.setAlpha(1f);
    }

    public void hidePatternHint() {
        target_hint.setAlpha(0f);
        focus_hint1.setAlpha(0f);
        focus_hint2.setAlpha(0f);
        focus_hint3.setAlpha(0f);
        focus_hint4.setAlpha(0f);
        mask_top.setVisibility(View.GONE);
        mask_bottom.setVisibility(View.GONE);
    }

    /**
     * Move and rotate act as a mutually exclusive pair: changing one sets the other to the
     * opposite state. That listener is detached during setChecked so the change does not call back
     * into this method, and each user change sends exactly one modeChange to the World.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == reset.getId()) {

            } else if (buttonView.getId() == move_3d_model.getId()) {
                rotate_3d_model.setOnCheckedChangeListener(null);
                rotate_3d_model.setChecked(!isChecked);
                rotate_3d_model.setOnCheckedChangeListener(this);
                architectView.callJavascript("World.modeChange();");
            } else if (buttonView.getId() == rotate_3d_model.getId()) {
                move_3d_model.setOnCheckedChangeListener(null);
                move_3d_model.setChecked(!isChecked);
                move_3d_model.setOnCheckedChangeListener(this);
                architectView.callJavascript("World.modeChange();");
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The view's onPostCreate must come before load. A missing or unreadable experience path
        // throws IOException, which is reported by toast and log while the activity stays open.
        this.architectView.onPostCreate();

        try {
            this.architectView.load(SAMPLES_ROOT + this.arExperience);
        } catch (IOException e) {
            Toast.makeText(this, "Could not load AR experience.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Exception while loading arExperience " + this.arExperience + ".", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.architectView.onResume();
        // Posts an OmniEvent of type 21 with an empty payload each time the screen resumes.
        mEventBus.post(new OmniEvent(21, ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.architectView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AR cache is cleared before the view is destroyed. After that, the pending timers, the
        // rotation listener, the bus registration and the heading handler are released, and
        // MainActivity.isArGuide is reset.
        this.architectView.clearCache();
        this.architectView.onDestroy();
        if (mTimeHandler != null && mTimeRunner != null) {
            mTimeHandler.removeCallbacks(mTimeRunner);
        }
        if (mTimeHandlerAR != null) {
            mTimeHandlerAR.removeCallbacks(mTimeRunnerAR);
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        if (mHeadingHandler != null) {
            mHeadingHandler.removeCallbacksAndMessages(null);
            mHeadingHandler = null;
        }

        if (mHeadingHandlerThread != null) {
            if (mHeadingHandlerThread.isAlive()) {
                mHeadingHandlerThread.quitSafely();
            }
        }
        MainActivity.isArGuide = false;
    }

    /**
     * Destination coordinates and exhibit name from the latest JavaScript message or treasure
     * card; language comes from the intent.
     */
    private String selectLat, selectLng, name, language;
    private NavigationRoutePOI[] bookNavigationRoute;
    private boolean startNavi = false;
    boolean initHeadingHandler = false;

    private SensorManager mSensorManager;

    /**
     * Heading in degrees from 0 to 360, computed by the sensor listener and used as the user
     * marker's rotation.
     */
    private float azimuth;
    /**
     * Y rotation sent to the World for the guide model, derived from heading in
     * moveCameraByUserLocation and turned by 180 on arrival.
     */
    private double rotateY;
    private Dialog tagDialog;

    private RelativeLayout mDirectionHintRL = null;
    List<NavigationRoutePOI> mCurrentNaviRoutes = null;

    private int animationNow = 0;

    /**
     * Cleared by startNavigation and set on the first arrival within 3 m; it stops mTimeRunnerAR
     * from rescheduling and keeps the arrival dialog from appearing twice.
     */
    private boolean isArrive = false;
    /**
     * Point 3 m ahead of the user's raw location along the route heading, where the guide model is
     * placed.
     */
    LatLng guider;
    /**
     * Sixteen entries hold the 4x4 rotation matrix form, which getRotationMatrixFromVector fills
     * and getOrientation reads.
     */
    private float[] mRotationMatrix = new float[16];
    /**
     * Added to azimuth before it is wrapped; it keeps its default of 0 unless assigned elsewhere.
     */
    private float mDeclination;


    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

                SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);

                float[] orientation = new float[4];
                float[] remapR = new float[3];
                SensorManager.getOrientation(mRotationMatrix, remapR);

                // Yaw is shifted into 0 to 360, roll is subtracted, and the result is wrapped and
                // truncated to an int. E.g. yaw -90° becomes 270; with roll 10° the value is (270
                // - 10 + 360) % 360 = 260.
                azimuth = (int) ((((Math.toDegrees(SensorManager.getOrientation(mRotationMatrix, orientation)[0]) + 360) % 360) - Math.toDegrees(SensorManager.getOrientation(mRotationMatrix, orientation)[2]) + 360) % 360);
                azimuth = azimuth + mDeclination;

                azimuth = (azimuth + 360) % 360;

                // The heading is cached in DataCacheManager before the null check, so it stays
                // current even before any location arrives.
                DataCacheManager.getInstance().setUserHeading(azimuth);

                if (mLastLocation == null) {
                    return;
                }

                mLastLocation.setBearing(azimuth);
            }
        }
    };


    private int lastDegree = 0;


    /**
     * Needs a network connection and a non-empty floor-plan id, and shows a dialog for each
     * failure. Once the map is ready it clears everything on the map, restores marker tags and the
     * user marker, and installs a tile overlay for the given floor plan.
     */
    private void fetchFloorPlan(String floorPlanId, boolean isShowUserMarker, boolean isOpenFloorMenu, String floorNumber) {
        if (!NetworkManager.getInstance().isNetworkAvailable(this)) {
            DialogTools.getInstance().dismissProgress(this);
            Log.e("NLPI_LOG", "--- fetchFloorPlan show no network");
            DialogTools.getInstance().showNoNetworkMessage(this);
            return;
        }

        if (TextUtils.isEmpty(floorPlanId)) {
            DialogTools.getInstance().showErrorMessage(this, "Loading building map error", "There's no floor plan id !");
            return;
        }
        cancelPendingNetworkCalls();

        Log.e("LOG_TAG", "fetchFloorPlan");

        if (mMap != null) {
            NavigationRoutePOI startPOI = null;
            // mMap.clear() removes every marker, circle, polyline and overlay, so the start and
            // end POIs are read from the marker tags first and written back afterwards.
            if (mNaviStartMarker != null) {
                startPOI = (NavigationRoutePOI) mNaviStartMarker.getTag();
            }

            NavigationRoutePOI endPOI = null;
            if (mNaviEndMarker != null) {
                endPOI = (NavigationRoutePOI) mNaviEndMarker.getTag();
            }

            mMap.clear();

            // The old user marker was removed by clear(), so the reference is dropped and
            // addUserMarker creates a new marker and accuracy circle.
            if (mUserMarker != null) {
                mUserMarker.remove();
                mUserMarker = null;
            }
            if (mLastLocation != null && mNavigationMode == NAVIGATION_MODE_INIT) {
                addUserMarker(new LatLng(mLastLocation.getLatitude(),
                        mLastLocation.getLongitude()), mLastLocation);
            }
            if (mNavigationMode == NAVIGATION_MODE_ONGOING && mCurrentRouteList != null) {
                startNavigation(mCurrentRouteList);
            }

            if (startPOI != null && mNaviStartMarker != null) {
                mNaviStartMarker.setTag(startPOI);
            }

            if (endPOI != null && mNaviEndMarker != null) {
                mNaviEndMarker.setTag(endPOI);
                // The end marker stays visible only when the start and end POIs share a floor
                // number; this reads startPOI, which is set only when the start marker exists.
                mNaviEndMarker.setVisible(startPOI.getFloorNumber().equals(endPOI.getFloorNumber()));
            }

            // Serves 256 x 256 tiles, with the URL built from the floor-plan id, zoom, x and y.
            // Outside zoom 21 to 22 it returns null, which UrlTileProvider treats as no tile; e.g.
            // zoom 20 draws nothing and zoom 21 fetches a tile.
            UrlTileProvider tileProvider = new UrlTileProvider(NLPIText.TILE_WIDTH, NLPIText.TILE_HEIGHT) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {
                    String url = String.format(NetworkManager.getBaseUrl() + "map/tile/%s/%d/%d/%d.png", floorPlanId, zoom, x, y);
                    if (!checkTileExists(x, y, zoom)) {
                        return null;
                    }

                    try {
                        return new URL(url);
                    } catch (MalformedURLException e) {
                        // A formatting mistake in the URL pattern surfaces as an AssertionError
                        // instead of a missing tile.
                        throw new AssertionError(e);
                    }
                }
            };

            DataCacheManager.getInstance().getBuildingIdByFloorPlanId(this, floorPlanId);
            // Only one floor overlay lives under key "4": the previous one is removed before the
            // new one is added and stored.
            if (mTileOverlayMap != null) {
                TileOverlay textOverlay = mTileOverlayMap.get("4");
                if (textOverlay != null) {
                    textOverlay.remove();
                }
            } else {
                mTileOverlayMap = new HashMap<>();
            }
            TileOverlay tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

            mTileOverlayMap.put("4", tileOverlay);
            String floorPlanIdNow = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String floorLevelNow = DataCacheManager.getInstance().getUserCurrentFloorLevel(this);
            Log.e("LOG_TAG", "floorPlanId" + floorPlanIdNow);
            Log.e("LOG_TAG", "userCurrentFloorLevel" + floorLevelNow);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        /**google map**/
        Log.e("LOG_TAG", "onMapReady");
        // Zoom controls and zoom gestures are off, so the camera is moved only by code, at zoom
        // 21; the compass stays enabled.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        // With a known location it draws the user and loads the main library ground floor when
        // outside a building, or the user's current floor when inside.
        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            addUserMarker(latLng, mLastLocation);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, NLPIText.MAP_ZOOM_LEVEL));

            Log.e("LOG_TAG", "getUserCurrentFloorLevel" + DataCacheManager.getInstance().getUserCurrentFloorLevel(this));
            BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(SimpleArActivity.this);
            if (!DataCacheManager.getInstance().isInBuilding(this)) {
                fetchFloorPlan(mainLibraryGroundFloor.getFloorPlanId(), true, false, DataCacheManager.getInstance().getFloorNumberByPlanId(this, mainLibraryGroundFloor.getFloorPlanId()));
            } else {
                fetchFloorPlan(DataCacheManager.getInstance().getUserCurrentFloorPlanId(), true, false, DataCacheManager.getInstance().getUserCurrentFloorLevel(this));
            }
        }
        // Treasure mode takes the bookshelf coordinates from the current recommendation card,
        // marks them, and requests a route. Indoors the route is requested only once a beacon has
        // been received; otherwise it starts from fixed entrance coordinates.
        if (MainActivity.isFromTreasure) {
            selectLat = MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getLat();
            selectLng = MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getLng();
            mNaviEndMarker = mMap.addMarker(new MarkerOptions()
                    .flat(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_point))
                    .position(new LatLng(Double.parseDouble(selectLat), Double.parseDouble(selectLng)))
                    .zIndex(NLPIText.MARKER_Z_INDEX));
            mNaviEndMarker.setVisible(true);

            String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            Log.e("NLPI_LOG", "mIsIndoor" + mIsIndoor);
            Log.e("NLPI_LOG", "receiveBeacon" + MainActivity.receiveBeacon);
            Log.e("NLPI_LOG", "floorPlanId" + floorPlanId);
            if (mIsIndoor && !floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9") && !floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                if (MainActivity.receiveBeacon) {
                    getUserLocationToBookShelf(mLastLocation.getLatitude(), mLastLocation.getLongitude(), selectLat, selectLng);
                }

            } else {
                // start the route at a fixed entrance position
                BuildingFloor mainLibraryGroundFloor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(SimpleArActivity.this);
                DataCacheManager.getInstance().getLibraryEntrancePOI(mainLibraryGroundFloor);
                // The route starts at fixed coordinates parsed from strings rather than from the
                // looked-up entrance POI.
                getUserLocationToBookShelf(Double.parseDouble("24.127198878744068"), Double.parseDouble("120.67103393376101"), selectLat, selectLng);
            }
        }
        // A route passed in the intent is drawn straight away; mMap is set above, so
        // startNavigation can draw it.
        if (getIntent().hasExtra(INTENT_EXTRAS_KEY_ROUTE)) {

            startNavigation(Arrays.asList(bookNavigationRoute));
        }


    }


    /**
     * Uses the user's current floor level as both the start and end floor and passes fixed
     * arguments "4" and "normal". A non-empty result starts navigation, an empty result is
     * ignored, and a failure shows an error dialog.
     */
    private void getUserLocationToBookShelf(double userLat, double userLng, String poiLat, String poiLng) {
        Log.e("LOG_TAG", "userLat" + userLat);
        Log.e("LOG_TAG", "userLng" + userLng);
        Log.e("LOG_TAG", "poiLat" + poiLat);
        Log.e("LOG_TAG", "poiLng" + poiLng);
        String floorNumber = DataCacheManager.getInstance().getUserCurrentFloorLevel(this);
        Log.e("LOG_TAG", "userCurrentFloorLevel" + floorNumber);
        LocationApi.getInstance().getUserLocationToXY(this, "4", floorNumber, userLat, userLng, poiLat, poiLng, floorNumber, "normal", new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
            @Override
            public void onSucceed(NavigationRoutePOI[] result) {


                if (result.length != 0) {
                    startNavigation(Arrays.asList(result));
                }
            }

            @Override
            public void onFail(String errorMessage, boolean isNotLogin) {
                DialogTools.getInstance().showErrorMessage(SimpleArActivity.this, R.string.error_dialog_title_text_normal, R.string.error_dialog_title_text_json_parse_error);
            }
        });
    }

    /**
     * Needs a non-empty route and a ready map because it reads get(0) and calls mMap directly. It
     * resets arrival state, clears cached polylines and removes all three navigation markers
     * before drawing.
     */
    private void startNavigation(List<NavigationRoutePOI> routePOIS) {
        mNavigationMode = NAVIGATION_MODE_ONGOING;
        isArrive = false;
        mCurrentRouteList = routePOIS;
        Log.e("LOG_TAG", "startNavigation" + routePOIS.size());
        DataCacheManager.getInstance().clearAllPolyline();

        if (mNaviStartMarker != null) {
            mNaviStartMarker.remove();
            mNaviStartMarker = null;
        }

        if (mNaviEndMarker != null) {
            mNaviEndMarker.remove();
            mNaviEndMarker = null;
        }

        if (mNavigationMarker != null) {
            mNavigationMarker.remove();
            mNavigationMarker = null;
        }

        List<LatLng> latLngs = new ArrayList<>();
        int routePolylineIndex = 0;
        NavigationRoutePOI previousRoutePOI = null;

        // Points are grouped by floor, and a group is drawn when the floor changes or at the last
        // point. E.g. floors 1,1,2,2: at index 2 the two floor-1 points are drawn with colour
        // index 0 and the list restarts with that point; at index 3 the two floor-2 points are
        // drawn with index 1.
        for (int i = 0; i < routePOIS.size(); i++) {
            NavigationRoutePOI routePOI = routePOIS.get(i);
            LatLng latLng = new LatLng(Double.valueOf(routePOI.getLatitude()), Double.valueOf(routePOI.getLongitude()));
            if (previousRoutePOI != null && !routePOI.getFloorNumber().equals(previousRoutePOI.getFloorNumber())) {
                drawPolyline(previousRoutePOI.getFloorNumber(), latLngs, routePolylineIndex % mPolyLineColors.length);
                latLngs.clear();
                routePolylineIndex++;
                latLngs.add(latLng);
            } else {
                latLngs.add(latLng);
                if (i == (routePOIS.size() - 1)) {
                    drawPolyline(routePOI.getFloorNumber(), latLngs, routePolylineIndex % mPolyLineColors.length);
                }
            }
            previousRoutePOI = routePOI;
        }

        NavigationRoutePOI startPOI = routePOIS.get(0);
        NavigationRoutePOI endPOI = routePOIS.get(routePOIS.size() - 1);

        POI libraryEntrancePOI = DataCacheManager.getInstance().getMainLibraryEntrancePOI(this);
        int bearing = 0;

        // The camera bearing is 180 when the start coordinate strings contain the entrance
        // coordinates written as text; otherwise it is 0. Only the bearing, target and zoom
        // replace the current camera's values.
        if (startPOI.getLatitude().contains(String.valueOf(libraryEntrancePOI.getLatitude()))
                && startPOI.getLongitude().contains(String.valueOf(libraryEntrancePOI.getLongitude()))) {
            bearing = 180;


        }
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder(mMap.getCameraPosition()).
                        bearing(bearing)
                        .target(startPOI.getLocation())
                        .zoom(NLPIText.MAP_ZOOM_LEVEL)
                        .build()));
        mNaviStartMarker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start_point))
                .position(startPOI.getLocation())
                .zIndex(NLPIText.MARKER_Z_INDEX));
        mNaviStartMarker.setTag(startPOI);

        // The end marker uses the default icon and is hidden when the destination is on another
        // floor than the start.
        mNaviEndMarker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .position(endPOI.getLocation())
                .zIndex(NLPIText.MARKER_Z_INDEX));
        mNaviEndMarker.setTag(endPOI);

        mNaviEndMarker.setVisible(startPOI.getFloorNumber().equals(endPOI.getFloorNumber()));

        // Same list object as mCurrentRouteList, so the turn hints and images set below are stored
        // on the route POIs themselves.
        mCurrentNaviRoutes = routePOIS;
        // For each point with two points after it, compares the bearing into the next point with
        // the bearing out of it. The second-to-last point gets the arrival hint, and the last
        // point gets no hint from this loop.
        for (int i = 0; i < mCurrentNaviRoutes.size(); i++) {
            int i1 = i + 2;
            if (i1 < mCurrentNaviRoutes.size()) {
                double Lat0 = Double.parseDouble(mCurrentNaviRoutes.get(i).getLatitude());
                double Lng0 = Double.parseDouble(mCurrentNaviRoutes.get(i).getLongitude());

                double Lat1 = Double.parseDouble(mCurrentNaviRoutes.get(i + 1).getLatitude());
                double Lng1 = Double.parseDouble(mCurrentNaviRoutes.get(i + 1).getLongitude());

                double Lat2 = Double.parseDouble(mCurrentNaviRoutes.get(i1).getLatitude());
                double Lng2 = Double.parseDouble(mCurrentNaviRoutes.get(i1).getLongitude());


                float courseToLatLng = Tools.getInstance().getBearing(Lat0, Lng0, Lat1, Lng1);
                float courseToLatLng1 = Tools.getInstance().getBearing(Lat1, Lng1, Lat2, Lng2);

                float distance = Tools.getInstance().getDistance(Lat0, Lng0, Lat1, Lng1);
                String distncen = String.format(getString(R.string.meter), distance);

                // angle is the incoming course minus the outgoing course. E.g. 0° then 90° gives
                // -90, a right turn; 90° then 75° gives 15, a slight left; 350° then 10° gives
                // 340, which passes 180 and counts as a right turn. Values of exactly 10, 20, 30
                // or 180, or between 20 and 30, reach the last branch and count as straight.
                float angle = courseToLatLng - courseToLatLng1;
                if (Math.abs(angle) < 10) {
                    directionHint += "直行:" + distncen + "\n ";


                    mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
                } else if (angle < 0 && Math.abs(angle) < 20 && Math.abs(angle) > 10) {
                    directionHint += "微向右:" + distncen + "\n ";

                    mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_right_front);
                } else if (angle > 0 && Math.abs(angle) < 20 && Math.abs(angle) > 10) {
                    directionHint += "微向左" + distncen + "\n ";


                    mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_left_front);
                } else if (angle < 0 && Math.abs(angle) > 30 && Math.abs(angle) < 180) {
                    directionHint += "右轉" + distncen + "\n ";


                    mCurrentNaviRoutes.get(i).setTurnHint(distncen + getString(R.string.string_turn_right));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_right);
                } else if (angle > 0 && Math.abs(angle) > 30 && Math.abs(angle) < 180) {
                    directionHint += "左轉" + distncen + "\n ";


                    mCurrentNaviRoutes.get(i).setTurnHint(distncen + getString(R.string.string_turn_left));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_left);
                } else if (angle < 0 && Math.abs(angle) > 180) {
                    directionHint += "左轉" + distncen + "\n ";


                    mCurrentNaviRoutes.get(i).setTurnHint(distncen + getString(R.string.string_turn_left));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_left);
                } else if (angle > 0 && Math.abs(angle) > 180) {
                    directionHint += "右轉" + distncen + "\n ";


                    mCurrentNaviRoutes.get(i).setTurnHint(distncen + getString(R.string.string_turn_right));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_right);
                } else {
                    directionHint += "直行:" + distncen + "\n ";


                    mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
                }

            }
            // The second-to-last point says how far the destination is, formatted to one decimal,
            // e.g. 12.34 m becomes "12.3 m".
            if (i1 == mCurrentNaviRoutes.size()) {
                double Lat0 = Double.parseDouble(mCurrentNaviRoutes.get(i).getLatitude());
                double Lng0 = Double.parseDouble(mCurrentNaviRoutes.get(i).getLongitude());

                double Lat1 = Double.parseDouble(mCurrentNaviRoutes.get(i + 1).getLatitude());
                double Lng1 = Double.parseDouble(mCurrentNaviRoutes.get(i + 1).getLongitude());

                float distncen = Tools.getInstance().getDistance(Lat0, Lng0, Lat1, Lng1);
                String distance = String.format("%.1f", distncen) + " m";

                mCurrentNaviRoutes.get(i).setTurnHint("沿著路線行走\n" + distance + "抵達終點");
                mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
            }
        }

        // Shows the first point's hint right away; currentHint tracks the hint shown so far.
        mDirectionHintTV.setText(mCurrentNaviRoutes.get(0).getTurnHint());
        mDirectionHintIV.setImageResource(mCurrentNaviRoutes.get(0).getTurnImg());
        currentHint = mCurrentNaviRoutes.get(0).getTurnHint();
        // Route points for the user's current floor come from the cache that drawPolyline fills,
        // so the user is snapped only to the floor they are on.
        List<LatLng> routePoints = DataCacheManager.getInstance().getUserCurrentFloorRoutePointList(this);
        DataCacheManager.getInstance().getUserCurrentFloorPlanId();
        if (routePoints != null) {
            moveCameraByUserLocation(routePoints);
        }
        // During navigation the arrow replaces the user marker; the accuracy circle is hidden with
        // it, and it is non-null whenever the marker is.
        if (mUserMarker != null) {
            mUserMarker.setVisible(false);
            mUserAccuracyCircle.setVisible(false);
        }

    }

    /**
     * Goes back to INIT mode so position updates stop snapping, and clears the hint text and
     * arrow; the route lines and markers stay on the map.
     */
    private void leaveNavigation() {
        mNavigationMode = NAVIGATION_MODE_INIT;
        mDirectionHintTV.setText("");
        mDirectionHintIV.setVisibility(View.GONE);
    }

    private TextView log_tv;
    private String currentHint;

    /**
     * Snaps the user to the nearest route segment using plain latitude and longitude arithmetic.
     * It then places the arrow, feeds the snapped point to the AR view, updates hints from nearby
     * route points, and checks for arrival. It does nothing until the user marker exists.
     */
    private void moveCameraByUserLocation(List<LatLng> pointList) {
        Log.e("LOG_TAG", "moveCameraByUserLocation");
        if (pointList == null) {
            return;
        }

        if (mUserMarker != null) {
            LatLng userLatLng = mUserMarker.getPosition();
            double minDis = -1;
            LatLng pointA = null;
            LatLng pointB = null;
            LatLng debugCalMinPointA = null;
            LatLng debugCalMinPointB = null;
            LatLng debugCalClosestPoint = null;

            int pointListCnt = 0;
            for (LatLng latLng : pointList) {
                Log.e("LOG_TAG", "point" + latLng.latitude + latLng.longitude);

                // The first point only seeds pointA; each later point closes a segment A-B, and B
                // becomes the next A.
                if (pointA == null) {
                    pointA = latLng;
                    pointListCnt++;
                    continue;
                }

                pointB = latLng;
                // areaABC is the cross product of A-to-user and A-to-B, and dis is |cross| / |AB|,
                // the distance to the line. E.g. A=(0,0), B=(0,2), user=(1,1): cross = -2,
                // squaredAB = 4, dis = 0.5 * 2 = 1.
                double areaABC = ((pointA.latitude - userLatLng.latitude) * (pointB.longitude - pointA.longitude) - (pointA.longitude - userLatLng.longitude) * (pointB.latitude - pointA.latitude));
                double squaredAB = (pointB.longitude - pointA.longitude) * (pointB.longitude - pointA.longitude) + (pointB.latitude - pointA.latitude) * (pointB.latitude - pointA.latitude);
                double dis = Math.abs(areaABC / squaredAB) * Math.sqrt(squaredAB);

                // r is where the user projects along AB, with 0 at A and 1 at B; for the example
                // above r = 2/4 = 0.5 and Q = (0,1). For a zero-length segment r is 0/0 = NaN,
                // which fails the range test below, so the endpoint distance is used.
                double r = ((userLatLng.latitude - pointA.latitude) * (pointB.latitude - pointA.latitude) + (userLatLng.longitude - pointA.longitude) * (pointB.longitude - pointA.longitude)) / squaredAB;
                double QLat = r * (pointB.latitude - pointA.latitude) + pointA.latitude; //Q點緯度
                double QLng = r * (pointB.longitude - pointA.longitude) + pointA.longitude;//Q點經度

                // projection outside segment AB: use the nearer end point
                if (!(r >= 0 && r <= 1)) {
                    double distanceAX = Math.sqrt((userLatLng.latitude - pointA.latitude) * (userLatLng.latitude - pointA.latitude) + (userLatLng.longitude - pointA.longitude) * (userLatLng.longitude - pointA.longitude));
                    double distanceBX = Math.sqrt((userLatLng.latitude - pointB.latitude) * (userLatLng.latitude - pointB.latitude) + (userLatLng.longitude - pointB.longitude) * (userLatLng.longitude - pointB.longitude));

                    if (distanceAX < distanceBX) {
                        dis = distanceAX;
                        QLat = pointA.latitude;
                        QLng = pointA.longitude;
                    } else {
                        dis = distanceBX;
                        QLat = pointB.latitude;
                        QLng = pointB.longitude;
                    }
                }
                // Keeps the first minimum, so a later segment wins only when it is strictly
                // closer. The heading always follows the winning segment from A to B.
                if (minDis == -1 || minDis > dis) {
                    minDis = dis;
                    Log.e("LOG_TAG", "pointListCnt" + pointListCnt);
                    debugCalMinPointA = pointA;
                    debugCalMinPointB = pointB;
                    debugCalClosestPoint = new LatLng(QLat, QLng);
                    Log.e("LOG_TAG", "closestPoint" + debugCalClosestPoint.latitude + debugCalClosestPoint.longitude);
                    heading = SphericalUtil.computeHeading(debugCalMinPointA, debugCalMinPointB);
                }
                pointA = pointB;
                pointListCnt++;
            }

            if (debugCalClosestPoint != null) {
                // computeOffset moves the closest point by minDis along heading; the result is the
                // position used for the arrow, the AR location and the arrival check.
                LatLng computeOffset = SphericalUtil.computeOffset(debugCalClosestPoint, minDis,
                        heading);

                // A snap is drawn only on the first call or when it lies within 10 of the previous
                // snapped point, which filters out sudden jumps.
                if (lastPointOnRoute == null || getDistance(lastPointOnRoute, computeOffset.latitude, computeOffset.longitude) < 10) {

                    if (mNavigationMarker == null) {
                        mNavigationMarker = mMap.addMarker(new MarkerOptions()
                                .position(computeOffset)
                                .rotation((float) heading)
                                .flat(true)
                                .zIndex(NLPIText.NAVIMARKER_Z_INDEX)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_navigation_start)));
                    } else {
                        mNavigationMarker.setPosition(computeOffset);
                        mNavigationMarker.setRotation((float) heading);

                    }


                    // Uses the raw mLastLocation rather than the snapped point, so the guide model
                    // sits 3 m ahead of where the user was last measured.
                    guider = SphericalUtil.computeOffset(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 3, heading);

                    // Maps the map heading to the model's Y rotation: 180 gives 0, -30 gives
                    // -(150) = -150, and 30 gives 180 - 30 = 150.
                    if (heading == 180) {
                        rotateY = 0;

                    } else if (heading < 0) {
                        rotateY = -(heading + 180);

                    } else {
                        rotateY = 180 - heading;
                    }

                    Log.e("LOG_TAG", "pointOnRoute.latitude" + computeOffset.latitude);
                    Log.e("LOG_TAG", "pointOnRoute.longitude" + computeOffset.longitude);
                    Log.e("LOG_TAG", "guider.latitude" + guider.latitude);
                    Log.e("LOG_TAG", "guider.longitude" + guider.longitude);
                    // Outside treasure mode the guide model is recreated ahead of the user and the
                    // refresh timer is started. In treasure mode the marker height follows the
                    // distance to the book, with the same formula as onEvent. Both set the AR
                    // location to the snapped point with altitude 1000.0.
                    if (MainActivity.isFromTreasure == false) {
                        Log.e("LOG_TAG", "World.model.crefate");
                        architectView.callJavascript("World.createModelAtLocation(" + guider.latitude + "," + guider.longitude + "" + "," + "0.05,-2," + rotateY + ")");

                        architectView.setLocation(computeOffset.latitude, computeOffset.longitude, 1000.0);
                        mTimeHandlerAR.postDelayed(mTimeRunnerAR, 1000);
                    } else {
                        architectView.setLocation(computeOffset.latitude, computeOffset.longitude, 1000.0);
                        if (PoiDataFromApplicationModelExtension.bookLat != null) {
                            currentDistance = getDistance(computeOffset.latitude, computeOffset.longitude, Double.valueOf(PoiDataFromApplicationModelExtension.bookLat), Double.valueOf(PoiDataFromApplicationModelExtension.bookLng));

                        }
                        Log.e("LOG_TAG", "currentDistance" + currentDistance);

                        if (currentDistance > 15) {
                            architectView.callJavascript("World.setMarkerHeight(" + 2 + ")");
                        } else {
                            architectView.callJavascript("World.setMarkerHeight(" + (2 + (15 - currentDistance) * 0.12) + ")");
                        }
                    }

                }

                // Updated even when the 10 gate rejected the snap, so a second far-off reading
                // close to the first one is accepted on the next call.
                lastPointOnRoute = computeOffset;
                Log.e("LOG_TAG", "lastPointOnRoute.latitude" + lastPointOnRoute.latitude);
                Log.e("LOG_TAG", "getDistance(lastPointOnRoute, pointOnRoute.latitude, pointOnRoute.longitude)" + getDistance(lastPointOnRoute, computeOffset.latitude, computeOffset.longitude));

                if (mNavigationMarker != null) {
                    // The camera follows the arrow, using its rotation as the map bearing at zoom
                    // 21.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(computeOffset.latitude, computeOffset.longitude)).zoom(NLPIText.MAP_ZOOM_LEVEL).
                                    bearing(mNavigationMarker.getRotation())
                            .build();

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }

                if (mCurrentNaviRoutes != null) {

                    // Any route point within 1 m of the snapped point makes its hint current; the
                    // arrow image is shown only when the hint text contains 右轉 or 左轉.
                    for (int i = 0; i < mCurrentNaviRoutes.size(); i++) {
                        double cLat = Double.parseDouble(mCurrentNaviRoutes.get(i).getLatitude());
                        double cLng = Double.parseDouble(mCurrentNaviRoutes.get(i).getLongitude());
                        double snappedLat = computeOffset.latitude;
                        double snappedLng = computeOffset.longitude;
                        if (Tools.getInstance().getDistance(snappedLat, snappedLng, cLat, cLng) < 1) {
                            currentHint = mCurrentNaviRoutes.get(i).getTurnHint();

                            mDirectionHintTV.setText(mCurrentNaviRoutes.get(i).getTurnHint());

                            mDirectionHintIV.setImageResource(mCurrentNaviRoutes.get(i).getTurnImg());


                            if (mCurrentNaviRoutes.get(i).getTurnHint() != null) {
                                if (mCurrentNaviRoutes.get(i).getTurnHint().contains("右轉") || mCurrentNaviRoutes.get(i).getTurnHint().contains("左轉")) {

                                    mDirectionHintIV.setVisibility(View.VISIBLE);

                                } else {
                                    mDirectionHintIV.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // The destination is the last point of the current route. The first time the
                    // snapped point comes within 3 m outside treasure mode, the model turns by
                    // 180, moves to the destination at scale 0.1, switches animation, and the
                    // arrival dialog appears; OK repeats the placement and leaves navigation.
                    int lastIndex = mCurrentRouteList.size() - 1;
                    NavigationRoutePOI navigationRoutePOI = mCurrentRouteList.get(lastIndex);
                    double poiLat = Double.parseDouble(navigationRoutePOI.getLatitude());
                    double poiLng = Double.parseDouble(navigationRoutePOI.getLongitude());
                    float distance = getDistance(computeOffset, poiLat, poiLng);
                    if (distance <= 3 && !isArrive && !MainActivity.isFromTreasure) {
                        isArrive = true;
                        rotateY = rotateY + 180;
                        architectView.callJavascript("World.createModelAtLocation(" + poiLat + "," + poiLng + "" + "," + "0.1,-2," + rotateY + ")");
                        architectView.callJavascript("World.switchAnimation();");

                        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_text_note)
                                .setMessage(R.string.dialog_message_arrive_destination)
                                .setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        leaveNavigation();
                                        architectView.callJavascript("World.createModelAtLocation(" + poiLat + "," + poiLng + "" + "," + "0.1,-2," + rotateY + ")");
                                        architectView.callJavascript("World.switchAnimation();");
                                        dialogInterface.dismiss();

                                    }
                                }).create().show();
                    }
                }

            }

        }

    }


    /**
     * Metres from Location.distanceTo.
     */
    private double getDistance(double startLat, double startLng, double endLat, double endLng) {
        Location startLoc = new Location("One");
        startLoc.setLatitude(startLat);
        startLoc.setLongitude(startLng);
        Location endLoc = new Location("Two");
        endLoc.setLatitude(endLat);
        endLoc.setLongitude(endLng);

        float distance = startLoc.distanceTo(endLoc);
        return distance;
    }

    /**
     * Same calculation as the overload above, starting from a LatLng and returning a float.
     */
    private float getDistance(LatLng beaconLatLng, double endLatitude, double endLongitude) {
        Location beaconLoc = new Location("One");
        beaconLoc.setLatitude(beaconLatLng.latitude);
        beaconLoc.setLongitude(beaconLatLng.longitude);
        Location endLoc = new Location("Two");
        endLoc.setLatitude(endLatitude);
        endLoc.setLongitude(endLongitude);

        float distance = beaconLoc.distanceTo(endLoc);
        return distance;
    }

    /**
     * Draws one floor's route at width 20 with z-index 100, below the markers at 150 and 200. It
     * stores the polyline and its points per floor in DataCacheManager, which supplies the current
     * floor's snap points later. An empty list shows an error dialog instead.
     */
    private void drawPolyline(String floorNumber, List<LatLng> latLngs, int colorIndex) {
        Log.e("NLPI_LOG", "drawPolyline" + floorNumber);
        PolylineOptions polylineOptions = null;
        if (!latLngs.isEmpty()) {
            polylineOptions = new PolylineOptions()
                    .addAll(latLngs)
                    .width(NLPIText.POLYLINE_WIDTH)
                    .color(mPolyLineColors[colorIndex]);
        }

        if (polylineOptions != null && mMap != null) {
            Polyline polyline = mMap.addPolyline(polylineOptions);
            polyline.setZIndex(NLPIText.POLYLINE_Z_INDEX);
            DataCacheManager.getInstance().getFloorPolylineMap().put(floorNumber, polyline);
            DataCacheManager.getInstance().setFloorRoutePointsMap(floorNumber, latLngs);
        } else {
            DialogTools.getInstance().showErrorMessage(this, R.string.error_dialog_title_text_normal, "There's no POI!");
        }
    }

    /**
     * Requests the map the first time it runs, then draws the user at mLastLocation, which must be
     * non-null here.
     */
    private void showUserPosition() {
        Log.e("NLPI_LOG", "showUserPosition");

        if (!mIsMapInited) {
            mIsMapInited = true;
            mMapFragment.getMapAsync(this);
        }
        //目前定位點

        addUserMarker(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), mLastLocation);
    }

    /**
     * Does nothing until the map is ready. It creates the marker and accuracy circle once and
     * moves them afterwards, rotating the marker to the current azimuth. During navigation it
     * snaps only indoors on an allowed floor plan, or in treasure mode after a beacon has been
     * received.
     */
    private void addUserMarker(LatLng latLng, Location l) {
        Log.e("NLPI_LOG", "addUserMarker");

        if (mMap == null) {
            return;
        }

        if (mUserMarker == null) {
            mUserMarker = mMap.addMarker(new MarkerOptions().flat(true)
                    .rotation(azimuth)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location))
                    .anchor(0.5f, 0.5f)
                    .position(latLng)
                    .zIndex(NLPIText.MARKER_Z_INDEX));

            mUserAccuracyCircle = mMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(l.getAccuracy() / 2)
                    .strokeColor(ContextCompat.getColor(this, R.color.map_circle_stroke_color))
                    .fillColor(ContextCompat.getColor(this, R.color.map_circle_fill_color))
                    .strokeWidth(5f)
                    .zIndex(150f));
        } else {
            mUserMarker.setPosition(latLng);
            mUserMarker.setRotation(azimuth);
            mUserAccuracyCircle.setCenter(latLng);
            mUserAccuracyCircle.setRadius(l.getAccuracy() / 2);
        }

        if (mNavigationMode == NAVIGATION_MODE_ONGOING) {
            List<LatLng> routePoints = DataCacheManager.getInstance().getUserCurrentFloorRoutePointList(this);
            if (routePoints != null) {
                String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
                if ((mIsIndoor && !floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9") && !floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) || (MainActivity.isFromTreasure && MainActivity.receiveBeacon)) {
                    moveCameraByUserLocation(routePoints);
                }
            }
        }
    }

    private void saveScreenCaptureToExternalStorage(final Bitmap screenCaptureBitmap) {
        if (screenCaptureBitmap != null) {

            // Names the file in DCIM by the current time in milliseconds, e.g.
            // screenCapture_1700000000000.jpg, so each capture gets a new file.
            final File f = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/", "screenCapture_" + System.currentTimeMillis() + ".jpg");
            try {
                final FileOutputStream fos = new FileOutputStream(f);
                // JPEG at quality 90. Errors during flush or close are printed and then reported
                // like any other error; otherwise the media scan broadcast lets galleries find the
                // file, and a note dialog confirms the save.
                screenCaptureBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                    throw e;
                }

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

                DialogTools.getInstance().showErrorMessage(ArchitectViewExtension.activity, R.string.dialog_title_text_note, R.string.simple_ar_activity_save_photo);

            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SimpleArActivity.this, "unexpected error" + String.valueOf(e), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Replaces the content of R.id.layout with the given fragment through
     * AnimationFragmentManager, under the given tag.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(this, R.id.layout, fragment, tag);
    }

    private void cancelPendingNetworkCalls() {
    }

    /**
     * Only zoom levels 21 and 22 count as having tiles; x and y are ignored, e.g. zoom 22 with any
     * x and y returns true and zoom 23 returns false.
     */
    private boolean checkTileExists(int x, int y, int zoom) {
        int minZoom = 21;
        int maxZoom = 22;

        if ((zoom < minZoom || zoom > maxZoom)) {
            return false;
        }

        return true;
    }

}
