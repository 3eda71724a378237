/*
 * Hosts the home screen and acts as the hub for every feature page: home tiles open fragments into
 * one container, and an EventBus subscriber pops the back stack or launches scanners on numbered
 * events. Alongside, it scans Bluetooth LE in a 10 s on, 2 s off cycle. The readings feed a
 * one-minute record of seen beacons, RSSI rounds that mTimeRunner turns into a position by
 * trilateration, and AltBeacon ranging that produces server-driven push notifications. Location
 * events drive geofence notifications, and scanner results drive book search and bookshelf
 * recording. Much of the shared state is held in public static fields that other screens read.
 */
package com.soltavex.nlpi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.THLight.USBeacon.App.Lib.BatteryPowerData;
import com.THLight.USBeacon.App.Lib.iBeaconData;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.android.SphericalUtil;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.BeaconDataManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.manager.GeoFenceManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.SendAppLogData;
import com.soltavex.nlpi.module.ar.SimpleArActivity;
import com.soltavex.nlpi.module.ar.util.PermissionUtil;
import com.soltavex.nlpi.module.ar.util.SampleCategory;
import com.soltavex.nlpi.module.ar.util.SampleData;
import com.soltavex.nlpi.module.ar.util.SampleJsonParser;
import com.soltavex.nlpi.module.beacon.BeaconInfo;
import com.soltavex.nlpi.module.beacon.BeaconPushContent;
import com.soltavex.nlpi.module.beacon.BeaconResponse;
import com.soltavex.nlpi.module.beacon.SetBeaconBatteryResponse;
import com.soltavex.nlpi.module.book_fairs.Fair;
import com.soltavex.nlpi.module.booking.BookRecommendData;
import com.soltavex.nlpi.module.booking.BookingBookStatusFeedback;
import com.soltavex.nlpi.module.booking.BookingReserveListFeedback;
import com.soltavex.nlpi.module.booking.BookingUserStatusFeedback;
import com.soltavex.nlpi.module.geo_fence.GeoFenceInfo;
import com.soltavex.nlpi.module.geo_fence.GeoFenceTrigger;
import com.soltavex.nlpi.module.hylib.HylibLoginData;
import com.soltavex.nlpi.module.library_info.AllLibrariesInfo;
import com.soltavex.nlpi.module.library_info.PavilionInfoFeedback;
import com.soltavex.nlpi.module.link.NLPILink;
import com.soltavex.nlpi.module.notification.AnnounceFeedback;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.module.search.SearchByBarcodeResult;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.module.space.BookingResult;
import com.soltavex.nlpi.module.space.ErrorListData;
import com.soltavex.nlpi.module.space.ResourceCategory;
import com.soltavex.nlpi.module.treasure.RecordBookshelfData;
import com.soltavex.nlpi.module.user_info.CheckUserLoginData;
import com.soltavex.nlpi.module.user_info.UserBlockResponse;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.module.user_info.borrow.BorrowData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.service.OGService;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;
import com.soltavex.nlpi.view.ar.ArFragment;
import com.soltavex.nlpi.view.book_fairs.BookFairsMainFragment;
import com.soltavex.nlpi.view.booking.BookingErrorFragment;
import com.soltavex.nlpi.view.booking.BookingInfoFragment;
import com.soltavex.nlpi.view.mission.MissionCompleteFragment;
import com.soltavex.nlpi.view.mission.MissionEnterFragment;
import com.soltavex.nlpi.view.mission.MissionFragment;
import com.soltavex.nlpi.view.notifications.BeaconNotificationInfoFragment;
import com.soltavex.nlpi.view.notifications.GeoFenceNotificationInfoFragment;
import com.soltavex.nlpi.view.notifications.NotificationCenterFragment;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;
import com.soltavex.nlpi.view.search.SearchMainFragment;
import com.soltavex.nlpi.view.settings.SettingsMainFragment;
import com.soltavex.nlpi.view.space.RegisterFragment;
import com.soltavex.nlpi.view.space.ReserveRecordFragment;
import com.soltavex.nlpi.view.space.ReserveTimeFragment;
import com.soltavex.nlpi.view.space.SpaceMainFragment;
import com.soltavex.nlpi.view.theme_guide.ThemeGuideMainFragment;
import com.soltavex.nlpi.view.treasure.BookStudyFragment;
import com.soltavex.nlpi.view.treasure.TreasureInfoFragment;
import com.soltavex.nlpi.view.treasure.TreasureMainFragment;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeFragment;
import com.soltavex.nlpi.view.user_info.UserInfoMainFragment;
import com.soltavex.nlpi.view.user_info.borrow.BorrowedBooksFragment;
import com.soltavex.nlpi.view.user_info.borrow.ReservedBooksFragment;
import com.soltavex.nlpi.view.user_info.login.LoginFragment;
import com.opencsv.CSVWriter;
import com.evvivo.architect.ArchitectView;
import com.evvivo.common.permission.PermissionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BeaconConsumer, BluetoothAdapter.LeScanCallback {

    /**
     * Extra key under which the action-bar barcode button passes the logged-in user's barcode to
     * UserBarcodeActivity.
     */
    private static final String ARG_KEY_USER_BARCODE = "arg_key_user_barcode";
    private static final String ARG_KEY_VR_URL = "arg_key_vr_url";

    /**
     * AltBeacon manager, bound in onCreate and unbound in onDestroy. Its ranging results reach
     * receiveBeacon through the notifiers that onBeaconServiceConnect installs.
     */
    private BeaconManager mBeaconManager;

    private EventBus mEventBus;

    private TextView nowPeopleTV, totalPeopleTV;
    private TextView pavilionOpenTV;

    /**
     * Created on first use by registerService. onDestroy sends the user location through it and
     * then tears it down. recordTraceId only writes a CSV while this is non-null.
     */
    private OGService mOGService;
    /**
     * True between onResume and onPause. Network callbacks check it so that pages are only opened
     * while the activity is in the foreground.
     */
    private boolean mIsActive;

    /**
     * Reservation mode shared with the space-booking screens. The space tile sets it to "on-line",
     * event 66 sets "on-site", and the action-bar barcode button sets an empty string.
     */
    public static String reserveType = "on-line";

    /**
     * Raw major and minor values appended by onScanResult next to the comma-joined Major/Minor
     * strings. majorRecordTimeRunner clears all four together every 60 s.
     */
    public static ArrayList MajorArray = new ArrayList();
    public static ArrayList MinorArray = new ArrayList();

    // for bluetooth scan
    public static String Major = "";
    public static String Minor = "";
    /**
     * These results and the error list below are filled by initData's callbacks. They stay null
     * until the matching response arrives, so readers must allow for null.
     */
    public static AnnounceFeedback allActivityInfo;
    public static AnnounceFeedback allAnnounceInfo;
    public static PavilionInfoFeedback mPavilionInfo;
    public static ErrorListData[] allErrorListData;
    /**
     * Defaults to true until getPavilionInfo succeeds and overwrites it with the server's flag.
     */
    public static boolean ispaceReservation = true;
    public static BookLocationInfo bookLocationInfo = new BookLocationInfo();
    /**
     * Indexed by ShadowTransformer.currentPosition in onScanResult and onActivityResult. With the
     * one-slot default, only position 0 is valid until the array is replaced.
     */
    public static BookRecommendData[] bookRecommendData = new BookRecommendData[1];
    /**
     * Set once in onCreate from the device sensor list, and never set back to false in this class.
     */
    public static boolean withAccelerometer = false;
    public static boolean withGyroscope = false;

    private static final double triThreshold = 0.1;

    /**
     * Last accepted RSSI position. The first successful fix seeds it. After that it is replaced
     * only by a fix within distanceThreshold, or by any fix once three fixes in a row have been
     * rejected.
     */
    public static LatLng lastLatLng;

    /**
     * Set true whenever an RSSI-positioning reading is collected; this class never clears it.
     */
    public static boolean receiveBeacon;
    /**
     * Majors treated as library beacons. They arm the 60 s scanBeacon window, gate the AR shelf
     * match in onScanResult, and decide which ranged beacons may lead to push notifications.
     * Comparisons use the decimal string of the major.
     */
    final List<String> NLPI_BEACON_MAJOR_LIST = new ArrayList<String>() {
        {
            add("5101");
            add("5102");
            add("5103");
            add("5104");
            add("5105");
            add("5111");
            add("5112");
            add("5201");
            add("5202");
            add("5203");
            add("5204");
            add("5211");
            add("5301");
            add("5302");
            add("5303");
            add("5304");
            add("5311");
        }
    };

    /**
     * Only readings with this major and one of the minors below feed RSSI positioning. Every such
     * minor has coordinates in setBeaconMap, and getTrianglePoint relies on that when it unboxes
     * the latMap/lngMap lookups.
     */
    final List<String> NLPI_RSSI_BEACON_MAJOR_LIST = new ArrayList<String>() {
        {
            add("5101");
        }
    };

    /**
     * Minors 61 to 94 as strings, the same keys used by latMap and lngMap.
     */
    final List<String> NLPI_RSSI_BEACON_MINOR_LIST = new ArrayList<String>() {
        {
            add("61");
            add("62");
            add("63");
            add("64");
            add("65");
            add("66");
            add("67");
            add("68");
            add("69");
            add("70");
            add("71");
            add("72");
            add("73");
            add("74");
            add("75");
            add("76");
            add("77");
            add("78");
            add("79");
            add("80");
            add("81");
            add("82");
            add("83");
            add("84");
            add("85");
            add("86");
            add("87");
            add("88");
            add("89");
            add("90");
            add("91");
            add("92");
            add("93");
            add("94");
        }
    };

    /**
     * Message codes for mBBHandler. START and STOP alternate to form the scan cycle. MSG_STOP_SCAN
     * removes both pending messages and stops scanning. MSG_GET_DATA is accepted but does nothing.
     */
    final int MSG_LE_START_SCAN = 1000;
    final int MSG_LE_STOP_SCAN = 1001;
    final int MSG_GET_DATA = 1002;
    final int MSG_STOP_SCAN = 1003;

    /**
     * Thread and handler created by startScanBeacon, so the scan start/stop messages run on this
     * background thread rather than the UI thread.
     */
    private HandlerThread mBBHandlerThread;
    private Handler mBBHandler;
    /**
     * Address of the last beacon whose battery report the server accepted. Only a repeat of that
     * same address is skipped. For example, the sequence A, B, A reports all three, because B
     * replaces A here.
     */
    private String mLastSendBatteryMac;

    /**
     * Debug view hidden in onCreate. mTimeRunner still writes the collected minors and accepted
     * fixes to it each round.
     */
    private TextView mLogTV;
    private String lastMajor = "";
    /**
     * mCurrentTime records when the RSSI filter last rejected an iBeacon reading.
     * treasureBeaconTime records when it last accepted one.
     */
    private long mCurrentTime = -1;
    private long treasureBeaconTime = -1;
    String tempMinor;

    /**
     * Adapter and LE scanner captured at construction. The scanner can be null while Bluetooth is
     * off, so onActivityResult fetches both again after the user enables Bluetooth (request 77).
     */
    private BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothLeScanner bluetoothLeScanner = mBTAdapter.getBluetoothLeScanner();
    /**
     * Next TraceID file number that recordTraceId tries. It only grows, so later exports skip
     * names already found to be taken.
     */
    private int traceIdCSVIndex = 0;

    /**
     * Request codes for BarcodeCaptureActivity. In onActivityResult, RC_BOOKSHELF_BARCODE_CAPTURE
     * leads into RC_BOOKSHELF_QRCODE_CAPTURE, and RC_BARCODE_CAPTURE results go to
     * searchByBarcode.
     */
    public static int RC_BARCODE_CAPTURE = 9001;
    public static int RC_BOOKSHELF_BARCODE_CAPTURE = 9002;
    public static int RC_BOOKSHELF_QRCODE_CAPTURE = 9003;

    /**
     * These three carry state between the two bookshelf scans: the book barcode from the first
     * scan, and bn_id/no from the second scan's QR JSON. If that JSON fails to parse, bn_id and no
     * keep their earlier values.
     */
    private String bookBarcode;
    private String bookshelfBnId;
    private String bookshelfNo;

    /**
     * User age, clamped to 7..12 in onCreate and on event 40. Once computed, the clamp makes the
     * treasure intro's 7..12 check always pass; the check fails only while age is still 0.
     */
    public static int age = 0;

    /**
     * Cross-screen navigation flags. Here isFromUserInfo is cleared before opening treasure pages,
     * isFromTreasure is cleared by the VR tile, and treasureNow decides how far event 19 pops.
     */
    public static boolean isFromMagazine = false;
    public static String magazinePoiTitle = "";
    public static boolean isFromUserInfo = false;
    public static boolean isFromTreasure = false;
    public static boolean treasureNow = false;

    public static boolean isArchitectDestroy = true;
    public static boolean isArGuide = false;

    /**
     * Distance estimate from the most recent iBeacon scan result, overwritten on every result
     * whatever its major.
     */
    public static Double distance;

    /**
     * How many metres a new RSSI fix may move from lastLatLng and still be accepted at once.
     * Larger jumps are accepted only after three rejected rounds.
     */
    private static final double distanceThreshold = 3.0;

    /**
     * Minimum number of distinct minors in one collection window before a position is attempted.
     */
    private static final int beaconCandiNum = 2;

    private static final double beaconScale = 3.0;

    /**
     * Parallel lists: the i-th reading and its calDistance estimate. Scan callbacks fill them
     * while timeout is false, and every round clears them when it ends.
     */
    private List<iBeaconData> rssiBeacon = new ArrayList<>();
    private List<Double> rssiBeaconDistance = new ArrayList<>();
    /**
     * Scratch list of distinct minors for one round. mTimeRunner seeds it with 0 and subtracts one
     * from its size to get the count.
     */
    private List<Integer> nonRepeatBeaconMinor = new ArrayList<>();
    public static int nonrepeat;
    /**
     * pointDistance holds the three distance estimates of the triangle chosen by getTrianglePoint.
     * It is public so other screens can read it.
     */
    public static List<Integer> pointMinor = new ArrayList<>();
    public static List<Double> pointDistance = new ArrayList<>();
    /**
     * True while mTimeRunner processes a window. Scan callbacks stop adding RSSI readings until
     * the round resets it.
     */
    private boolean timeout = false;
    /**
     * Beacon minor (as decimal text) mapped to latitude and longitude. setBeaconMap fills both
     * maps at the end of onCreate.
     */
    private HashMap<String, Double> latMap = new HashMap<>();
    private HashMap<String, Double> lngMap = new HashMap<>();
    /**
     * beaconLatLng mirrors rssiBeacon with coordinates. pointLatLng keeps the three corners of the
     * best triangle and is replaced only when getTrianglePoint keeps a new triple.
     */
    private List<LatLng> beaconLatLng = new ArrayList<>();
    private List<LatLng> pointLatLng = new ArrayList<>();
    /**
     * Ensures lastLatLng is seeded only once, from the first fix.
     */
    private boolean setLastLatLng = false;
    /**
     * Distance between lastLatLng and the newest fix, as returned by getDistance.
     */
    public static double dis;
    /**
     * Number of consecutive rounds whose fix was rejected for moving more than distanceThreshold.
     */
    private int count = 0;
    public static boolean ring = false;
    /**
     * True for 60 s after the first library-major beacon is seen. While it is true, further
     * sightings do not re-arm the timer.
     */
    public static boolean scanBeacon = false;
    private Handler scanBeaconTimeHandler = new Handler();
    private final Runnable scanBeaconTimeRunner = new Runnable() {

        @Override
        public void run() {
            scanBeacon = false;
            Log.e("NLPI_LOG", "scanBeacon" + scanBeacon);
        }
    };
    private Handler majorRecordTimeHandler = new Handler();
    /**
     * Clears the one-minute record of seen majors and minors and reposts itself. Once
     * startScanBeacon has started it, the record never covers more than the last 60 s.
     */
    private final Runnable majorRecordTimeRunner = new Runnable() {

        @Override
        public void run() {
            Log.e("NLPI_LOG", "MajorIn1m" + Major);
            Log.e("NLPI_LOG", "MinorIn1m" + Minor);
            Major = "";
            Minor = "";
            MajorArray.clear();
            MinorArray.clear();
            majorRecordTimeHandler.postDelayed(majorRecordTimeRunner, 60000);
        }
    };
    /**
     * Token sent with the booking-record requests in openSpaceReserveRecord; this class only reads
     * it.
     */
    public static String authToken = "";
    public static String uuid = "";
    public static String dispenserRid = "";
    /**
     * Minors of the chosen triangle's corners, written by getTrianglePoint. The pointDistance
     * AA/BB/CC fields hold their averaged distances from getRssiLocation.
     */
    public static int pointA, pointB, pointC;
    public static Double pointDistanceAA, pointDistanceBB, pointDistanceCC;

    /**
     * Geofences checked by detectGeoFenceTrigger. While the list is empty, no geofence
     * notification can fire.
     */
    public static List<GeoFenceInfo> geofenceList = new ArrayList<>();

    private Location mLastLocation;

    /**
     * Recreated whenever a detection finds candidate fences. sendNotification adds each trigger it
     * shows, and the whole map is then saved through GeoFenceManager as push history.
     */
    private Map<String, GeoFenceTrigger> geoFenceTriggerMap;

    /**
     * Main-thread handler for mTimeRunner, created by the first onResume that runs with RSSI
     * positioning enabled.
     */
    private Handler mTimeHandler;
    /**
     * One positioning round. It stops collection, counts distinct minors, and with at least
     * beaconCandiNum of them computes a fix and filters it against lastLatLng. Rounds with too few
     * beacons reset the lists and retry in 2 s. Rounds that reach getRssiLocation are rescheduled
     * inside that method.
     */
    private final Runnable mTimeRunner = new Runnable() {

        @Override
        public void run() {
            mTimeHandler.removeCallbacks(this);
            timeout = true;
            // Sentinel so the inner loop below runs at least once. For readings with minors 61,
            // 61, 62 the list becomes [0, 61, 62] and nonrepeat is 2.
            nonRepeatBeaconMinor.add(0);
            Log.e("NLPI_LOG", "rssiBeacon.size" + rssiBeacon.size());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < rssiBeacon.size(); i++) {
                sb.append(rssiBeacon.get(i).minor + ", ");
                for (int j = 0; j < nonRepeatBeaconMinor.size(); j++) {
                    if (rssiBeacon.get(i).minor == nonRepeatBeaconMinor.get(j)) {
                        break;
                    }
                    // The scan reached the last entry without a match, so this minor is new. The
                    // list grows by one, and the next pass compares against the entry just added
                    // and breaks.
                    if (j == nonRepeatBeaconMinor.size() - 1) {
                        nonRepeatBeaconMinor.add(rssiBeacon.get(i).minor);
                    }
                }
            }
            Log.e("NLPI_LOG", "nonRepeatBeaconMinor.size" + (nonRepeatBeaconMinor.size() - 1));
            nonrepeat = nonRepeatBeaconMinor.size() - 1;
            // With beaconCandiNum at 2, two distinct minors are enough to try. getTrianglePoint
            // still needs at least three readings to form any triangle.
            if (nonrepeat >= beaconCandiNum) {
                LatLng centerLatLng = getRssiLocation(rssiBeacon);
                // The first fix becomes the reference point. Its distance to itself is 0, so it is
                // also accepted below.
                if (centerLatLng != null && lastLatLng == null && !setLastLatLng) {
                    lastLatLng = centerLatLng;
                    setLastLatLng = true;
                }
                if (centerLatLng != null) {
                    dis = getDistance(lastLatLng.latitude,
                            lastLatLng.longitude, centerLatLng.latitude, centerLatLng.longitude);
                    Log.e("NLPI_LOG", "getDistance" + getDistance(lastLatLng.latitude,
                            lastLatLng.longitude, centerLatLng.latitude, centerLatLng.longitude));
                    // Jump filter. A fix within 3 m of lastLatLng replaces it. Otherwise count
                    // grows, and once three fixes have been rejected (count is 3) the next fix is
                    // accepted whatever its distance, and count resets to 0.
                    if (getDistance(lastLatLng.latitude,
                            lastLatLng.longitude, centerLatLng.latitude, centerLatLng.longitude) < distanceThreshold || count >= 3) {
                        lastLatLng = centerLatLng;
                        sb.append("\n" + centerLatLng);
                        count = 0;
                    } else {
                        count++;
                    }
                }
            } else {
                // Too few distinct beacons: discard the window and collect for another 2 s.
                timeout = false;
                rssiBeacon.clear();
                rssiBeaconDistance.clear();
                mTimeHandler.postDelayed(mTimeRunner, 2000);
            }
            nonRepeatBeaconMinor.clear();
            // The view shows this round's reading minors, plus the accepted fix when there is one.
            mLogTV.setText("beacons：" + sb.toString());
        }
    };


    /**
     * Chooses the three readings whose estimated distances add up to the least. It stores their
     * coordinates, distances and minors in pointLatLng, pointDistance and pointA/B/C. Readings
     * rather than distinct beacons are combined, so a beacon read twice can fill two corners.
     */
    private void getTrianglePoint(List<iBeaconData> rssiBeacon) {
        double a, b, c;
        Double min = 0.0;
        Double rssiSum = 0.0;
        Double area;
        Double temp;
        int size = rssiBeacon.size();
        for (int i = 0; i < size; i++) {
            // Every reading's minor must be a key in latMap and lngMap. A missing key unboxes null
            // and throws.
            LatLng beaconLL = new LatLng(latMap.get(String.valueOf(rssiBeacon.get(i).minor)), lngMap.get(String.valueOf(rssiBeacon.get(i).minor)));
            beaconLatLng.add(beaconLL);
        }
        // Every triple i<j<k of readings is tried: n readings give n(n-1)(n-2)/6 triples, for
        // example 20 for six readings. Fewer than three readings give none, and the fields keep
        // their previous contents.
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                for (int k = j + 1; k < size; k++) {
                    a = getDistance(beaconLatLng.get(i).latitude, beaconLatLng.get(i).longitude, beaconLatLng.get(j).latitude, beaconLatLng.get(j).longitude);
                    b = getDistance(beaconLatLng.get(j).latitude, beaconLatLng.get(j).longitude, beaconLatLng.get(k).latitude, beaconLatLng.get(k).longitude);
                    c = getDistance(beaconLatLng.get(k).latitude, beaconLatLng.get(k).longitude, beaconLatLng.get(i).latitude, beaconLatLng.get(i).longitude);
                    area = heron(a, b, c);
                    if ((rssiBeacon.get(i).minor != rssiBeacon.get(j).minor)
                            || (rssiBeacon.get(i).minor != rssiBeacon.get(k).minor)
                            || (rssiBeacon.get(j).minor != rssiBeacon.get(k).minor)) {
                        rssiSum = rssiBeaconDistance.get(i) + rssiBeaconDistance.get(j) + rssiBeaconDistance.get(k);
                    }
                    temp = 1.0;
                    if (a > b) {
                        temp *= b / a;
                    } else {
                        temp *= a / b;
                    }
                    if (b > c) {
                        temp *= c / b;
                    } else {
                        temp *= b / c;
                    }
                    if (a > c) {
                        temp *= c / a;
                    } else {
                        temp *= a / c;
                    }
                    // min == 0 means no triple has been kept yet, so the first triple is always
                    // taken. Later triples replace it only with a strictly smaller sum; sums of
                    // 6.0, 4.5 and 5.0 leave the 4.5 triple.
                    if (rssiSum < min || min == 0) {
                        pointLatLng.clear();
                        pointDistance.clear();
                        pointLatLng.add(beaconLatLng.get(i));
                        pointLatLng.add(beaconLatLng.get(j));
                        pointLatLng.add(beaconLatLng.get(k));
                        pointDistance.add(rssiBeaconDistance.get(i));
                        pointDistance.add(rssiBeaconDistance.get(j));
                        pointDistance.add(rssiBeaconDistance.get(k));
                        min = rssiSum;
                        pointA = rssiBeacon.get(i).minor;
                        pointB = rssiBeacon.get(j).minor;
                        pointC = rssiBeacon.get(k).minor;
                        Log.e("NLPI_LOG", "pointA" + pointA + "pointB" + pointB + "pointC" + pointC);
                    }
                }
            }
        }
    }

    /**
     * Turns the collected readings into one position. It picks a triangle, averages each corner
     * beacon's distance over all of its readings, then trilaterates. It also ends the round: the
     * lists are cleared, timeout is reset and mTimeRunner is scheduled again in 2 s.
     */
    private LatLng getRssiLocation(List<iBeaconData> rssiBeacon) {
        Double pointDistanceA = 0.0, pointDistanceB = 0.0, pointDistanceC = 0.0, pointAA, pointBB, pointCC;
        int countA = 0, countB = 0, countC = 0;
        LatLng centerLL;
        getTrianglePoint(rssiBeacon);
        // No triangle is available but an earlier fix exists, so this round reuses lastLatLng as
        // its position.
        if (pointLatLng.size() == 0 && lastLatLng != null) {
            Log.e("NLPI_LOG", "pointLatLng.size() == 0");
            timeout = false;
            rssiBeacon.clear();
            beaconLatLng.clear();
            rssiBeaconDistance.clear();
            mTimeHandler.postDelayed(mTimeRunner, 2000);
            return lastLatLng;
        }
        // A reading counts toward every corner that shares its minor, so two corners with the same
        // minor both receive it.
        for (int i = 0; i < rssiBeacon.size(); i++) {
            if (rssiBeacon.get(i).minor == pointA) {
                pointDistanceA += rssiBeaconDistance.get(i);
                countA++;
            }
            if (rssiBeacon.get(i).minor == pointB) {
                pointDistanceB += rssiBeaconDistance.get(i);
                countB++;
            }
            if (rssiBeacon.get(i).minor == pointC) {
                pointDistanceC += rssiBeaconDistance.get(i);
                countC++;
            }
        }
        // Average distance per corner; minor 61 read at 2.0 m and 3.0 m gives 2.5 m.
        pointAA = pointDistanceA / countA;
        pointBB = pointDistanceB / countB;
        pointCC = pointDistanceC / countC;
        pointDistanceAA = pointAA;
        pointDistanceBB = pointBB;
        pointDistanceCC = pointCC;
        if (pointLatLng.size() != 0) {
            // The corners and averaged distances go to the three-anchor trilateration, which
            // expects distances in metres and converts them itself.
            centerLL = getLocationByTrilateration(pointLatLng.get(0), pointAA, pointLatLng.get(1), pointBB, pointLatLng.get(2), pointCC);
            timeout = false;
            rssiBeacon.clear();
            beaconLatLng.clear();
            rssiBeaconDistance.clear();
            mTimeHandler.postDelayed(mTimeRunner, 2000);
            Log.e("NLPI_LOG", "centerLatLng.latitude" + centerLL.latitude);
            Log.e("NLPI_LOG", "centerLatLng.longitude" + centerLL.longitude);
            return centerLL;
        }
        timeout = false;
        rssiBeacon.clear();
        beaconLatLng.clear();
        rssiBeaconDistance.clear();
        mTimeHandler.postDelayed(mTimeRunner, 2000);
        return null;
    }

    /**
     * Trilateration for any number of anchors. Radii start at the measured distances converted to
     * degrees and grow until enough pairwise circle intersections fall inside enough circles, or
     * 50 rounds pass. The result is the mean of the accepted points, or (0, 0) when too few were
     * accepted.
     */
    public LatLng getLocationByTrilateration(List<LatLng> pointLatLng, List<Double> pointDistance) {
        List<double[][]> ptList = new ArrayList<>();
        List<double[]> consensusPt = new ArrayList<>();
        double[] consensusRadii = new double[pointDistance.size()];
        double[] Pt = new double[2];
        for (int i = 0; i < pointDistance.size(); i++) {
            // Metres to degrees; 2 m becomes about 1.965e-05.
            consensusRadii[i] = pointDistance.get(i) * M2GPS;
        }
        // Iterate at most 50 times, growing the radii by 10% each round
        for (int iter = 0; (consensusPt.size()) < pointDistance.size() * 2 && iter < 50; iter++) {
            // Intersections are recomputed from scratch each round using the enlarged radii.
            ptList.clear();
            for (int j = 0; j < pointDistance.size(); j++) {
                consensusRadii[j] *= 1.1;
            }
            // Each unordered pair of anchors is intersected once; pairs that do not meet
            // contribute nothing.
            for (int h = 0; h < pointDistance.size(); h++) {
                for (int g = h + 1; g < pointDistance.size(); g++) {
                    double[][] tempPts = circleIntersections(pointLatLng.get(h).latitude, pointLatLng.get(h).longitude, consensusRadii[h], pointLatLng.get(g).latitude, pointLatLng.get(g).longitude, consensusRadii[g]);
                    if (tempPts != null) {
                        ptList.add(tempPts);
                    }
                }
            }

            for (int h = 0; h < ptList.size(); h++) {
                int CountPtInCircleP1 = 0, CountPtInCircleP2 = 0;
                for (int g = 0; g < pointDistance.size(); g++) {
                    if (ptIsInCircle(ptList.get(h)[0][0], ptList.get(h)[0][1], pointLatLng.get(g).latitude, pointLatLng.get(g).longitude, consensusRadii[g])) {
                        CountPtInCircleP1 += 1;
                    }
                    if (ptIsInCircle(ptList.get(h)[1][0], ptList.get(h)[1][1], pointLatLng.get(g).latitude, pointLatLng.get(g).longitude, consensusRadii[g])) {
                        CountPtInCircleP2 += 1;
                    }
                }
                Log.e("NLPI_LOG", "CountPtInCircleP1：" + CountPtInCircleP1);
                Log.e("NLPI_LOG", "CountPtInCircleP2：" + CountPtInCircleP2);
                // The threshold is size/1.6. With three anchors a point needs at least 1.875 hits,
                // so two of the three circles.
                if (CountPtInCircleP1 >= (pointDistance.size() / 1.6)) {
                    consensusPt.add(new double[]{ptList.get(h)[0][0], ptList.get(h)[0][1]});
                }
                if (CountPtInCircleP2 >= (pointDistance.size() / 1.6)) {
                    consensusPt.add(new double[]{ptList.get(h)[1][0], ptList.get(h)[1][1]});
                }
            }

        }
        // Accepted points must number more than size/2, so at least two with three anchors;
        // otherwise Pt stays at (0, 0).
        if (consensusPt.size() > (pointDistance.size() / 2)) {
            double sumI = 0, sumJ = 0;
            for (int i = 0; i < consensusPt.size(); i++) {
                sumI += consensusPt.get(i)[0];
                sumJ += consensusPt.get(i)[1];
            }
            Pt[0] = sumI / consensusPt.size();
            Pt[1] = sumJ / consensusPt.size();
        }
        return new LatLng(Pt[0], Pt[1]);
    }

    /**
     * Returns the two intersection points of two circles as {{x, y}, {x', y'}}, or null when the
     * circles are apart or one lies inside the other. With centres (0,0) and (8,0), both of radius
     * 5: d = 8, a = 4, h = 3, giving (4, 3) and (4, -3). Tangent circles return the same point
     * twice. Identical circles (d = 0) pass both checks and divide by zero, giving NaN
     * coordinates.
     */
    public static double[][] circleIntersections(double x0, double y0, double r0, double x1, double y1, double r1) {
        // dx and dy are the vertical and horizontal distances between
        // the circle centers.
        double dx = x1 - x0;
        double dy = y1 - y0;
        // Determine the straight-line distance between the centers.
        double d = Math.sqrt((dy * dy) + (dx * dx));
        // Check for non-intersection(non-overlap) cases.
        if (d > (r0 + r1)) {
            return null;
        }
        // Check for non-intersection(non-overlap) cases.
        if (d < Math.abs(r0 - r1)) {
            return null;
        }
        // 'point 2' is the point where the line through the circle
        // intersection points crosses the line between
        // the circle centers.
        // Determine the distance from point 0 to point 2.
        double a = ((r0 * r0) - (r1 * r1) + (d * d)) / (2.0 * d);
        // Determine the coordinates of point 2.
        double x2 = x0 + (dx * a / d);
        double y2 = y0 + (dy * a / d);
        // Determine the distance from point 2 to either of the
        // intersection points.
        double h = Math.sqrt((r0 * r0) - (a * a));
        // Now determine the offsets of the intersection points from
        // point 2.
        double rx = -dy * (h / d);
        double ry = dx * (h / d);
        // Determine the absolute intersection points.
        double xi = x2 + rx;
        double xi_prime = x2 - rx;
        double yi = y2 + ry;
        double yi_prime = y2 - ry;
        double[][] dd = new double[2][2];
        dd[0][0] = xi;
        dd[0][1] = yi;
        dd[1][0] = xi_prime;
        dd[1][1] = yi_prime;
        return dd;
    }

    /**
     * Trilateration for exactly three anchors. Distances become degrees through M2GPS, and all
     * three radii grow 10% per round until at least two intersection points lie inside all three
     * circles (within the 1e-05 tolerance). The result is the mean of those points. ptList is not
     * cleared between rounds, so intersections found at smaller radii are tested again against the
     * grown circles.
     */
    public LatLng getLocationByTrilateration(LatLng pA, double dA, LatLng pB, double dB, LatLng pC, double dC) {
        double P1x = pA.latitude;
        double P1y = pA.longitude;
        double P2x = pB.latitude;
        double P2y = pB.longitude;
        double P3x = pC.latitude;
        double P3y = pC.longitude;
        List<double[]> consensusPt = new ArrayList<>();
        List<double[][]> ptList = new ArrayList<>();
        double dP1, dP2, dP3;
        double[] Pt = new double[2];
        // For example, 2.0 m becomes 1.96511e-05 degrees, and about 2.16e-05 after the first
        // round's 10% growth.
        dP1 = dA * M2GPS;
        dP2 = dB * M2GPS;
        dP3 = dC * M2GPS;
        // Iterate at most 50 times, growing the radii by 10% each round
        for (int iter = 0; (consensusPt.size()) < 2 && iter < 50; iter++) {
            dP1 *= 1.1;
            dP2 *= 1.1;
            dP3 *= 1.1;
            double[][] tempPts1 = circleIntersections(P1x, P1y, dP1, P2x, P2y, dP2);
            double[][] tempPts2 = circleIntersections(P1x, P1y, dP1, P3x, P3y, dP3);
            double[][] tempPts3 = circleIntersections(P3x, P3y, dP3, P2x, P2y, dP2);
            if (tempPts1 != null) {
                ptList.add(tempPts1);
            }
            if (tempPts2 != null) {
                ptList.add(tempPts2);
            }

            if (tempPts3 != null) {
                ptList.add(tempPts3);
            }
            for (int h = 0; h < ptList.size(); h++) {
                if (ptIsInCircle(ptList.get(h)[0][0], ptList.get(h)[0][1], P1x, P1y, dP1)
                        && ptIsInCircle(ptList.get(h)[0][0], ptList.get(h)[0][1], P2x, P2y, dP2)
                        && ptIsInCircle(ptList.get(h)[0][0], ptList.get(h)[0][1], P3x, P3y, dP3)) {
                    consensusPt.add(new double[]{ptList.get(h)[0][0], ptList.get(h)[0][1]});
                }
                if (ptIsInCircle(ptList.get(h)[1][0], ptList.get(h)[1][1], P1x, P1y, dP1)
                        && ptIsInCircle(ptList.get(h)[1][0], ptList.get(h)[1][1], P2x, P2y, dP2)
                        && ptIsInCircle(ptList.get(h)[1][0], ptList.get(h)[1][1], P3x, P3y, dP3)) {
                    consensusPt.add(new double[]{ptList.get(h)[1][0], ptList.get(h)[1][1]});
                }
            }
        }
        // If no point qualifies within 50 rounds, both means divide by zero and the returned
        // coordinates are NaN.
        double sumI = 0, sumJ = 0;
        for (int i = 0; i < consensusPt.size(); i++) {
            sumI += consensusPt.get(i)[0];
            sumJ += consensusPt.get(i)[1];
        }
        Pt[0] = sumI / consensusPt.size();
        Pt[1] = sumJ / consensusPt.size();
        return new LatLng(Pt[0], Pt[1]);
    }

    /**
     * Triangle area from its side lengths by Heron's formula. For sides 3, 4, 5 the semi-perimeter
     * is 6 and the area is sqrt(6·3·2·1) = 6. Sides that cannot form a triangle make the product
     * negative, so the result is NaN.
     */
    public static double heron(Double a, Double b, Double c) {
        Double temp;
        double p;
        temp = a + b + c;
        p = temp / 2;
        double area = Math.sqrt(p * (p - a) * (p - b) * (p - c));
        return area;
    }

    /**
     * Estimates metres from a received RSSI and the beacon's calibrated one-metre RSSI, using
     * their ratio. With a one-metre RSSI of -59: RSSI -50 gives ratio 0.847, and 0.847^10 ≈ 0.19
     * m. RSSI -70 gives ratio 1.186, and 0.54992 + 0.42093·1.186^6.9476 ≈ 1.93 m. An RSSI of
     * exactly 0 returns -1.
     */
    public double calDistance(double one_meter_rssi, int rssi) {
        if (rssi == 0) {
            return -1.0;
        }
        double coe = rssi * 1.0 / one_meter_rssi;
        if (coe < 1.0) {
            return Math.pow(coe, 10);
        }
        double dis = (0.54992) + (0.42093) * Math.pow(coe, 6.9476);
        return dis;
    }

    /**
     * Ground distance in metres via Location.distanceTo.
     */
    private double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        Location Location1 = new Location("One");
        Location1.setLatitude(latitude1);
        Location1.setLongitude(longitude1);
        Location Location2 = new Location("Two");
        Location2.setLatitude(latitude2);
        Location2.setLongitude(longitude2);
        float distance = Location1.distanceTo(Location2);
        return distance;
    }

    /**
     * Appends one line to the file at the relative path sdcard/log.txt, creating the file first if
     * it is absent. IO errors are printed and swallowed, so callers never see a failure.
     */
    public void appendLog(String text) {
        File logFile = new File("sdcard/log.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives BluetoothLeScanner results, which are started in ensurePermissions,
     * onRequestPermissionsResult, onActivityResult and the mBBHandler cycle. Each record is parsed
     * twice. As an iBeacon it feeds the seen-beacon record, RSSI positioning, the scanBeacon
     * window and the AR shelf match. As a battery beacon it feeds the server battery report. Batch
     * results and scan failures only reach the base class.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            final byte[] bytes = result.getScanRecord().getBytes();
            final int rssi = result.getRssi();
            final BluetoothDevice device = result.getDevice();

            iBeaconData d = iBeaconData.generateiBeacon(bytes);
            if (d != null) {
                // Appends only when the major or the minor text is not already in the comma-joined
                // record, so a pair is normally recorded once per 60 s window.
                if (!Major.contains(String.valueOf(d.major)) || !Minor.contains(String.valueOf(d.minor))) {
                    Major += "," + d.major;
                    Minor += "," + d.minor;
                    MajorArray.add(d.major);
                    MinorArray.add(d.minor);
                }
                // RSSI readings come only from the designated major/minor set, and only while no
                // round is being processed.
                if (NLPIText.rssiLocation) {
                    if (NLPI_RSSI_BEACON_MAJOR_LIST.contains(String.valueOf(d.major)) && !timeout && NLPI_RSSI_BEACON_MINOR_LIST.contains(String.valueOf(d.minor))) {
                        rssiBeacon.add(d);
                        rssiBeaconDistance.add(calDistance(d.oneMeterRssi, rssi));
                        receiveBeacon = true;
                        treasureBeaconTime = Calendar.getInstance().getTimeInMillis();
                    } else {
                        mCurrentTime = Calendar.getInstance().getTimeInMillis();
                    }
                }
                // The first library beacon arms a 60 s window; later sightings inside the window
                // do not extend it.
                if (NLPI_BEACON_MAJOR_LIST.contains(String.valueOf(d.major)) && !scanBeacon) {
                    scanBeacon = true;
                    scanBeaconTimeHandler.postDelayed(scanBeaconTimeRunner, 60000);
                }

                distance = calDistance(d.oneMeterRssi, rssi);
                // Only library beacons within the user's configured detection distance can trigger
                // the AR shelf match.
                if (calDistance(d.oneMeterRssi, rssi) <= SettingsMainFragment.detectDistance && NLPI_BEACON_MAJOR_LIST.contains(String.valueOf(d.major))) {

                    //判斷是否為 MONSTER
                    if (SimpleArActivity.architectView != null && bookRecommendData != null && bookRecommendData[ShadowTransformer.currentPosition] != null) {
                        // The shelf number is parsed from the current recommendation's shelf
                        // description. If "架" is present, the digits between "第" and the first "架"
                        // are used, so "第3架" gives 3. Otherwise the text before "書" is handled the
                        // same way, or the whole text is used when there is no "書". Non-numeric
                        // text throws NumberFormatException.
                        int MsId;
                        if (bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getDesc().contains("架")) {
                            MsId = Integer.parseInt(bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getDesc().split("架")[0].split("第")[1]);
                        } else {
                            String strArray[] = bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getDesc().split("書");
                            if (strArray.length != 1) {
                                MsId = Integer.parseInt(strArray[0].split("第")[1]);
                            } else {
                                MsId = Integer.parseInt(strArray[0]);
                            }

                        }
                        // 判斷該書是否為該書架編號，呼叫monster
                        if (d.minor == MsId + 60) {
                            // A shelf matches when the beacon minor equals the shelf number plus
                            // 60, so shelf 3 matches minor 63. On a match the AR world shows the
                            // find-book view, and the map and monster overlays are hidden.
                            SimpleArActivity.architectView.callJavascript("World.showFindBookInfo()");
                            if (SimpleArActivity.mMapFragment.getView() != null && SimpleArActivity.monster_giv != null) {
                                SimpleArActivity.mMapFragment.getView().setVisibility(View.GONE);
                                SimpleArActivity.monster_giv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // Independent of the iBeacon branch: the same record may also parse as a battery
            // beacon. Only those whose UUID starts with the fixed prefix are reported.
            BatteryPowerData bb = BatteryPowerData.generateBatteryBeacon(bytes);
            if (bb != null && bb.BatteryUuid.toUpperCase().startsWith("00112233-4455-6677-8899-AABBCCDDEEFF")) {
                mBBHandler.obtainMessage(MSG_GET_DATA).sendToTarget();
                // Reported only when the address differs from the last accepted one. A failed
                // request leaves mLastSendBatteryMac unchanged, so the next sighting tries again.
                if (!device.getAddress().equals(mLastSendBatteryMac)) {
                    NLPIApi.getInstance().setBeaconBattery(MainActivity.this, device.getAddress(),
                            bb.batteryPower + "", new NetworkManager.NetworkManagerListener<SetBeaconBatteryResponse>() {
                                @Override
                                public void onSucceed(SetBeaconBatteryResponse setBeaconBatteryResponse) {
                                    if (setBeaconBatteryResponse.isSuccess()) {
                                        mLastSendBatteryMac = device.getAddress();
                                    }
                                }

                                @Override
                                public void onFail(String s, boolean b) {

                                }
                            });
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    // meters to degrees
    private static final double M2GPS = 9.82555e-06;

    /**
     * Main-thread EventBus handler that dispatches on the event's numeric type: back-stack pops,
     * scanner launches, token refresh, trace export, age refresh and geofence checks. popBackStack
     * is asynchronous, so the loops that test getBackStackEntryCount() see the same count on every
     * pass and simply queue that many pops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            case 19:
                Log.e("NLPI_LOG", "back stack count : " + getSupportFragmentManager().getBackStackEntryCount());
                // While a treasure flow is active the bottom entry is kept; otherwise the whole
                // stack is cleared. With 4 entries, 3 or 4 pops are queued.
                if (treasureNow) {
                    for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount() - 1; i++) {
                        getSupportFragmentManager().popBackStack();
                    }
                } else {
                    for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
                break;

            case 22:
            case 23:
                mLastLocation = (Location) event.getObj();
                // Geofence detection from location events runs only on Android 11 (API 30) and
                // later.
                if (mLastLocation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    double nowLat = mLastLocation.getLatitude();
                    double nowLng = mLastLocation.getLongitude();
                    LatLng nowLoc = new LatLng(nowLat, nowLng);
                    detectGeoFenceTrigger(nowLoc);
                }
                break;

            case 29:
                getToken();
                break;

            case 37:
                recordTraceId();
                break;

            case 38:
                // Queues three pops whatever the stack depth; pops beyond the last entry have
                // nothing to remove.
                for (int i = 0; i < 3; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            case 39:
                for (int i = 0; i < 4; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            case 40: {
                UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getServerLoginToken())) {
                    // The birthday is expected as year, month and day separated by '-', and a
                    // missing part throws. The age is clamped, so 5 becomes 7 and 15 becomes 12.
                    String[] mBirth = userInfo.getBirthday().split("-");
                    age = Tools.getInstance().getAge(Integer.parseInt(mBirth[0]),
                            Integer.parseInt(mBirth[1]), Integer.parseInt(mBirth[2]));
                    if (age > 12)
                        age = 12;
                    if (age < 7)
                        age = 7;
                }
                break;
            }

            case 43: {
                // The stack is cleared before scanning, so the search result opens over the home
                // screen. The result returns through onActivityResult as RC_BARCODE_CAPTURE.
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    getSupportFragmentManager().popBackStack();
                }
                Intent intent = new Intent(this, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", true);
                intent.putExtra("ScanType", "barcode");
                intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
            }

            case 46:
                for (int i = 0; i < 2; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            case 47:
                Log.e("NLPI_LOG", "back stack count : " + getSupportFragmentManager().getBackStackEntryCount());
                // Pops all but the bottom four entries: 6 entries queue 2 pops, and 4 or fewer
                // queue none.
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount() - 4; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            case 48:
                Log.e("NLPI_LOG", "back stack count : " + getSupportFragmentManager().getBackStackEntryCount());
                // Same as above but keeps the bottom three entries.
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount() - 3; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            case 55:
                // Leaves only the bottom entry, then stacks the book-study page on it.
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount() - 1; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                openFragmentPage(BookStudyFragment.newInstance(), "fragment_tag_book_study");
                break;

            case 58: {
                // The bookshelf scan starts the two-step barcode-then-QR chain handled in
                // onActivityResult.
                Intent bookshelf_barcode_intent = new Intent(this, BarcodeCaptureActivity.class);
                bookshelf_barcode_intent.putExtra("AutoFocus", true);
                bookshelf_barcode_intent.putExtra("UseFlash", true);
                bookshelf_barcode_intent.putExtra("ScanType", "bookshelf");
                bookshelf_barcode_intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
                startActivityForResult(bookshelf_barcode_intent, RC_BOOKSHELF_BARCODE_CAPTURE);
                break;
            }

            case 65: {
                String content = event.getContent();
                Log.e("LOG", "message" + event.getObj());
                DialogTools.getInstance().showErrorMessage(this, content, "");
                break;
            }

            case 66: {
                // Switches to on-site reservation, trims the stack to its bottom entry and opens
                // the time picker. The picker is titled with the category's English or native name
                // depending on the locale.
                reserveType = "on-site";
                ResourceCategory resourceCategory = (ResourceCategory) event.getObj();
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount() - 1; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                if (LocaleManager.getLanguage(this).contains("en")) {
                    openFragmentPage(ReserveTimeFragment.newInstance(resourceCategory.getEngName(),
                            resourceCategory.getCateId(), resourceCategory), "fragment_tag_reserve_time");
                } else {
                    openFragmentPage(ReserveTimeFragment.newInstance(resourceCategory.getName(),
                            resourceCategory.getCateId(), resourceCategory), "fragment_tag_reserve_time");
                }
                break;
            }

            case 67: {
                Intent barcode_intent = new Intent(this, BarcodeCaptureActivity.class);
                barcode_intent.putExtra("AutoFocus", true);
                barcode_intent.putExtra("UseFlash", true);
                barcode_intent.putExtra("ScanType", "barcode");
                barcode_intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
                startActivityForResult(barcode_intent, RC_BARCODE_CAPTURE);
                break;
            }

            case 71:
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount() - 1; i++) {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Records which sensors exist, applies the orientation preference, publishes the QR-login
     * shortcut, loads caches, binds the beacon manager, registers for events, checks location and
     * Bluetooth, and starts the startup requests. Only then does it inflate the layout and wire
     * the home tiles. setBeaconMap runs last, and the early return for a malformed birthday calls
     * it before returning.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of each sensor is recorded; a device that lists both sets both flags.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> st = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s : st) {
            switch (s.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    withAccelerometer = true;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    withGyroscope = true;
                    break;
                default:
                    break;
            }
        }

        // Portrait is forced only when the preference exists and is false. When it was never
        // stored, the system orientation applies.
        if (PreferencesTools.getInstance().getProperty(this, getString(R.string.preference_key_screenOrientation)) != null) {
            if (!PreferencesTools.getInstance().getProperty(this, getString(R.string.preference_key_screenOrientation), Boolean.class)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Builds a dynamic launcher shortcut that opens the scanner in QR-login mode. The intent
        // gets an action because shortcut intents must carry one.
        Intent barcode_intent = new Intent(this, BarcodeCaptureActivity.class);
        barcode_intent.putExtra("AutoFocus", true);
        barcode_intent.putExtra("UseFlash", true);
        barcode_intent.putExtra("ScanType", "qrcode_login");
        barcode_intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
        barcode_intent.setAction(Intent.ACTION_VIEW);
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        shortcutManager.setDynamicShortcuts(Arrays.asList(
                new ShortcutInfo.Builder(this, "qrcode_login")
                        .setShortLabel(getResources().getString(R.string.login_page_qrcode_login))
                        .setLongLabel(getResources().getString(R.string.login_page_qrcode_login))
                        .setDisabledMessage(getResources().getString(R.string.error_dialog_title_text_json_parse_error))
                        .setIcon(Icon.createWithResource(this, R.mipmap.icon_q_rcode_login))
                        .setIntent(barcode_intent)
                        .build()
        ));

        DataCacheManager.getInstance().initAllBuildingsData(this);
        getToken();
        mBeaconManager = BeaconManager.getInstanceForApplication(this);
        // Adds a parser layout so AltBeacon recognises the frames ranged in receiveBeacon, where
        // id1, id2 and id3 are read as uuid, major and minor.
        mBeaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Binding leads to onBeaconServiceConnect once the beacon service is ready.
        mBeaconManager.bind(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        registerEventBus();
        checkLocationService();
        checkBluetoothOn();
        initData();

        setContentView(R.layout.activity_main);

        mLogTV = (TextView) findViewById(R.id.location_log);
        // Hidden by default; mTimeRunner still writes to it.
        mLogTV.setVisibility(View.GONE);

        findViewById(R.id.activity_main_fl_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragmentPage(SettingsMainFragment.newInstance(), "fragment_tag_settings_main");
            }
        });

        findViewById(R.id.activity_main_action_bar_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a logged-in user gets the barcode page. Otherwise a note is shown, and
                // dismissing it opens the login page.
                if (UserInfoManager.getInstance().isLoggedIn(MainActivity.this)) {
                    reserveType = "";
                    Intent intent = new Intent(MainActivity.this, UserBarcodeActivity.class);
                    intent.putExtra(ARG_KEY_USER_BARCODE, UserInfoManager.getInstance().getUserInfo(MainActivity.this).getBarcode());
                    intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
                    startActivity(intent);
                } else {
                    DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.dialog_title_text_note,
                            R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                }
                            });

                }
            }
        });

        final ImageView userInfoImage = (ImageView) findViewById(R.id.activity_main_iv_user_info);
        setHomeMainBtnSquare(userInfoImage);
        findViewById(R.id.activity_main_ll_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragmentPage(UserInfoMainFragment.newInstance(), "fragment_tag_user_info_main");
            }
        });

        final ImageView searchImage = (ImageView) findViewById(R.id.activity_main_iv_search);
        setHomeMainBtnSquare(searchImage);
        findViewById(R.id.activity_main_ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragmentPage(SearchMainFragment.newInstance(), "fragment_tag_search_main");
            }
        });

        final ImageView borrowImage = (ImageView) findViewById(R.id.activity_main_iv_booking);
        setHomeMainBtnSquare(borrowImage);
        findViewById(R.id.activity_main_ll_booking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInfoManager.getInstance().isLoggedIn(MainActivity.this)) {
                    NLPIApi.getInstance().getHywebUserStatusV2(MainActivity.this, UserInfoManager.getInstance().getUserInfo(MainActivity.this).getAccountEncrypt(), UserInfoManager.getInstance().getUserInfo(MainActivity.this).getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<BookingUserStatusFeedback>() {
                        @Override
                        public void onSucceed(BookingUserStatusFeedback bookingUserStatusFeedback) {
                            DialogTools.getInstance().dismissProgress(MainActivity.this);

                            // A patron status of exactly "" opens the barcode scanner. Any other
                            // non-null status shows the server's AF message and the booking error
                            // page.
                            if (bookingUserStatusFeedback.getPatron_status() != null && bookingUserStatusFeedback.getPatron_status().equals("")) {
                                Intent intent = new Intent(MainActivity.this, BarcodeCaptureActivity.class);
                                intent.putExtra("AutoFocus", true);
                                intent.putExtra("UseFlash", true);
                                intent.putExtra("ScanType", "barcode");
                                intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
                                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                            } else {
                                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, bookingUserStatusFeedback.getAF());
                                openFragmentPage(BookingErrorFragment.newInstance("borrow"), "fragment_tag_booking_error");
                            }
                        }

                        @Override
                        public void onFail(String s, boolean b) {

                        }
                    });
                } else {
                    DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.dialog_title_text_note,
                            R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                }
                            });

                }
            }
        });

        final ImageView notificationImage = (ImageView) findViewById(R.id.activity_main_iv_notifications);
        setHomeMainBtnSquare(notificationImage);
        findViewById(R.id.activity_main_ll_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragmentPage(NotificationCenterFragment.newInstance(), "fragment_tag_notification_center");
            }
        });

        final ImageView fairImage = (ImageView) findViewById(R.id.activity_main_iv_book_fairs);
        setHomeMainBtnSquare(fairImage);
        findViewById(R.id.activity_main_ll_book_fairs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NLPIApi.getInstance().getBookFairsData(MainActivity.this,
                        new NetworkManager.NetworkManagerListener<Fair[]>() {
                            @Override
                            public void onSucceed(Fair[] fairs) {
                                // Nothing is opened if the activity left the foreground before the
                                // response arrived.
                                if (MainActivity.this.mIsActive) {
                                    openFragmentPage(BookFairsMainFragment.newInstance(fairs), "fragment_tag_book_fairs");
                                }
                            }

                            @Override
                            public void onFail(String message, boolean isJSONParseError) {
                                DialogTools.getInstance().showErrorMessage(MainActivity.this,
                                        R.string.error_dialog_title_text_normal, message);
                            }
                        });
            }
        });

        final ImageView vrImage = (ImageView) findViewById(R.id.activity_main_iv_vr);
        setHomeMainBtnSquare(vrImage);
        findViewById(R.id.activity_main_ll_vr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromTreasure = false;
                // The AR-open log is fire-and-forget; the page opens whether or not it succeeds.
                NLPIApi.getInstance().sendAppLog(MainActivity.this, "ar_open", "", new NetworkManager.NetworkManagerListener<SendAppLogData[]>() {
                    @Override
                    public void onFail(String s, boolean b) {

                    }

                    @Override
                    public void onSucceed(SendAppLogData[] sendAppLogData) {

                    }
                });
                openFragmentPage(ArFragment.newInstance(), "fragment_tag_ar");
            }
        });

        final ImageView spaceImage = (ImageView) findViewById(R.id.activity_main_iv_space_manage);
        setHomeMainBtnSquare(spaceImage);
        findViewById(R.id.activity_main_ll_space_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInfoManager.getInstance().isLoggedIn(MainActivity.this)) {
                    NLPIApi.getInstance().getUserBlock(MainActivity.this, UserInfoManager.getInstance().getUserInfo(MainActivity.this).getAccountEncrypt(), UserInfoManager.getInstance().getUserInfo(MainActivity.this).getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<UserBlockResponse>() {
                        @Override
                        public void onSucceed(UserBlockResponse userBlockResponse) {
                            // The text "true" admits the user to space booking. Any other value
                            // shows the server's error message, and a failed request does nothing.
                            if (userBlockResponse.getResult().equals("true")) {
                                NLPIApi.getInstance().sendAppLog(MainActivity.this, "app_ispace", "", new NetworkManager.NetworkManagerListener<SendAppLogData[]>() {
                                    @Override
                                    public void onFail(String s, boolean b) {

                                    }

                                    @Override
                                    public void onSucceed(SendAppLogData[] sendAppLogData) {

                                    }
                                });
                                reserveType = "on-line";
                                NLPIApi.getInstance().getHywebUserStatusV2(MainActivity.this, UserInfoManager.getInstance().getUserInfo(MainActivity.this).getAccountEncrypt(),
                                        UserInfoManager.getInstance().getUserInfo(MainActivity.this).getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<BookingUserStatusFeedback>() {
                                            @Override
                                            public void onSucceed(BookingUserStatusFeedback bookingUserStatusFeedback) {
                                                openFragmentPage(SpaceMainFragment.newInstance(), "fragment_tag_space_main");
                                            }

                                            @Override
                                            public void onFail(String s, boolean b) {

                                            }
                                        });

                            } else {
                                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, userBlockResponse.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFail(String s, boolean b) {

                        }
                    });

                } else {
                    DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.dialog_title_text_note,
                            R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                }
                            });

                }
            }
        });

        final ImageView missionImage = (ImageView) findViewById(R.id.activity_main_iv_mission);
        setHomeMainBtnSquare(missionImage);
        findViewById(R.id.activity_main_ll_mission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check  Login
                UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(MainActivity.this);
                // Missions need a stored server login token, not just a saved user.
                if (info == null || TextUtils.isEmpty(info.getServerLoginToken())) {
                    DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.dialog_title_text_note,
                            R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                }
                            });
                } else {
                    openFragmentPage(MissionFragment.newInstance(), "fragment_tag_mission");
                }
            }
        });

        final ImageView navigationImage = (ImageView) findViewById(R.id.activity_main_iv_navigation);
        setHomeMainBtnSquare(navigationImage);
        findViewById(R.id.activity_main_ll_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragmentPage(ThemeGuideMainFragment.newInstance(), "fragment_tag_theme_guide_main");
            }
        });

        pavilionOpenTV = (TextView) findViewById(R.id.activity_main_pavilion_open);
        nowPeopleTV = (TextView) findViewById(R.id.activity_main_now_people);
        totalPeopleTV = (TextView) findViewById(R.id.activity_main_total_people);

        // With a saved login, the hylib app token is refreshed into hylibToken and the clamped age
        // is computed from the stored birthday.
        if (UserInfoManager.getInstance().isLoggedIn(this)) {
            UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
            NLPIApi.getInstance().hylibLogin(this, userInfo.getAccountEncrypt(), userInfo.getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<HylibLoginData>() {
                @Override
                public void onSucceed(HylibLoginData hylibLoginData) {
                    MainActivity.hylibToken = hylibLoginData.getAppToken();
                }

                @Override
                public void onFail(String s, boolean b) {

                }
            });
            String[] mBirth = UserInfoManager.getInstance().getUserInfo(this).getBirthday().split("-");
            // A first birthday segment longer than five characters logs the user out and returns
            // here. For this instance that leaves the monster panel unwired; setBeaconMap is
            // still called.
            if (mBirth[0].length() > 5) {
                UserInfoManager.getInstance().userLoggedout(this);
                setBeaconMap();
                return;
            }
            age = Tools.getInstance().getAge(Integer.parseInt(mBirth[0]),
                    Integer.parseInt(mBirth[1]), Integer.parseInt(mBirth[2]));

            if (age > 12) {
                age = 12;
            }

            if (age < 7) {
                age = 7;
            }
        }

        final FrameLayout monsterFL = (FrameLayout) findViewById(R.id.activity_main_monster_fl);
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/hei01bz.ttc");
        final TextView introTV = (TextView) findViewById(R.id.activity_main_monster_fl_intro_tv);
        introTV.setTypeface(tf);
        TextView exitTV = (TextView) findViewById(R.id.activity_main_monster_fl_exit_tv);
        exitTV.setTypeface(tf);

        TextView dataExitTV = (TextView) findViewById(R.id.activity_main_monster_fl_data_exit_tv);
        dataExitTV.setTypeface(tf);
        final TextView descTV = (TextView) findViewById(R.id.activity_main_monster_fl_desc_tv);
        descTV.setTypeface(tf);

        TextView dataIntroTV = (TextView) findViewById(R.id.activity_main_monster_fl_data_intro_tv);
        dataIntroTV.setTypeface(tf);
        final LinearLayout buttonLL = (LinearLayout) findViewById(R.id.activity_main_monster_fl_ll);
        final LinearLayout buttonDataLL = (LinearLayout) findViewById(R.id.activity_main_monster_fl_data_ll);
        introTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NLPI_LOG", "age" + age);
                if (UserInfoManager.getInstance().isLoggedIn(MainActivity.this)) {
                    // age is clamped to 7..12 whenever it is computed, so the else branch is
                    // reached only while age is still 0.
                    if (age >= 7 && age <= 12) {
                        monsterFL.setVisibility(View.GONE);
                        isFromUserInfo = false;
                        openFragmentPage(TreasureMainFragment.newInstance(), "fragment_tag_treasure_main");
                    } else {
                        descTV.setText(R.string.home_main_find_book_out_of_range_hint);
                        introTV.setVisibility(View.GONE);
                    }
                } else {
                    DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.dialog_title_text_note,
                            R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                }
                            });
                }
            }
        });
        exitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing restores introTV, which the out-of-range branch hides.
                monsterFL.setVisibility(View.GONE);
                introTV.setVisibility(View.VISIBLE);
            }
        });

        dataIntroTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monsterFL.setVisibility(View.GONE);
                isFromUserInfo = false;
                openFragmentPage(TreasureInfoFragment.newInstance(), "fragment_tag_treasure_info");
            }
        });
        dataExitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the panel to its intro state before hiding it, so the next open starts
                // from the description view.
                descTV.setText(R.string.home_main_find_book_desc);
                descTV.setTextSize(18);
                buttonLL.setVisibility(View.VISIBLE);
                buttonDataLL.setVisibility(View.GONE);
                monsterFL.setVisibility(View.GONE);
            }
        });

        ImageView msMathIV = findViewById(R.id.activity_main_ms_math);
        // Plays the bundled GIF; tapping it opens the monster panel in its intro state.
        Glide.with(this).asGif().load(R.raw.ms_math).into(msMathIV);
        msMathIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monsterFL.setVisibility(View.VISIBLE);
                descTV.setText(R.string.home_main_find_book_desc);
                descTV.setTextSize(18);
                buttonLL.setVisibility(View.VISIBLE);
                buttonDataLL.setVisibility(View.GONE);
            }
        });

        ImageView treasureHintIV = (ImageView) findViewById(R.id.activity_main_treasure_hint);

        // The English locale hides both treasure-hunt entry points.
        if (LocaleManager.getLanguage(MainActivity.this).contains("en")) {
            msMathIV.setVisibility(View.GONE);
            treasureHintIV.setVisibility(View.GONE);
        }

        // Endless fade-in on the treasure hint, each pass taking 2 s.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(2000); //You can manage the blinking time with this parameter
        anim.setRepeatCount(Animation.INFINITE);
        if (treasureHintIV != null) {
            treasureHintIV.setAnimation(anim);
        }

        // Must run before mTimeRunner's first round reads the maps. onResume schedules that round
        // 1 s later.
        setBeaconMap();
    }

    /**
     * Fills latMap and lngMap with fixed coordinates keyed by beacon minor. Keys must be the
     * minor's decimal text because lookups use String.valueOf(minor). Minors 61 to 94 cover every
     * RSSI-positioning minor.
     */
    private void setBeaconMap() {
        latMap.put("61", 24.127166228371884);
        latMap.put("62", 24.12719193124047);
        latMap.put("63", 24.127239053152845);
        latMap.put("64", 24.127278219404445);
        latMap.put("65", 24.127134405765553);
        latMap.put("66", 24.12715215298931);
        latMap.put("67", 24.127176019941523);
        latMap.put("68", 24.127208454510452);
        latMap.put("69", 24.127248232744147);
        latMap.put("70", 24.1272867870204);
        latMap.put("71", 24.127108702885437);
        latMap.put("72", 24.127120942352832);
        latMap.put("73", 24.12715704877478);
        latMap.put("74", 24.127188259402494);
        latMap.put("75", 24.127244560907744);
        latMap.put("76", 24.12728066729482);
        latMap.put("77", 24.127144809310884);
        latMap.put("78", 24.12717724388774);
        latMap.put("79", 24.127229261588152);
        latMap.put("80", 24.12724945668968);
        latMap.put("81", 24.127152764962595);
        latMap.put("82", 24.12717601994161);
        latMap.put("83", 24.127215186212503);
        latMap.put("84", 24.127235381316236);
        latMap.put("85", 24.127181527699175);
        latMap.put("86", 24.127201722808227);
        latMap.put("87", 24.127207446365315);
        latMap.put("88", 24.127256098203684);
        latMap.put("89", 24.127167668118965);
        latMap.put("90", 24.12708199185399);
        latMap.put("91", 24.127136853658598);
        latMap.put("92", 24.12718275164515);
        latMap.put("93", 24.12723844118004);
        latMap.put("94", 24.127275771514043);

        latMap.put("7", 24.126951641426526);
        latMap.put("8", 24.126952865374818);
        latMap.put("9", 24.126951641426526);
        latMap.put("10", 24.126956537219627);
        latMap.put("11", 24.126985911974323);
        latMap.put("12", 24.12703486988382);
        latMap.put("13", 24.127058124884275);
        latMap.put("14", 24.127012838826865);
        latMap.put("15", 24.127092395403572);
        latMap.put("16", 24.127094843297456);
        latMap.put("17", 24.127103410925677);
        latMap.put("18", 24.12706057277886);
        latMap.put("19", 24.127208670311333);
        latMap.put("20", 24.127212342148784);
        latMap.put("21", 24.12712666591367);
        latMap.put("22", 24.127048333305662);
        latMap.put("23", 24.12709361935051);
        latMap.put("24", 24.126956537219627);
        latMap.put("25", 24.127085051721636);
        latMap.put("27", 24.127072812250795);

        lngMap.put("61", 120.67116247652984);
        lngMap.put("62", 120.67113632499195);
        lngMap.put("63", 120.67111017345405);
        lngMap.put("64", 120.67111285566307);
        lngMap.put("65", 120.67117052315689);
        lngMap.put("66", 120.67114101885772);
        lngMap.put("67", 120.67111486731983);
        lngMap.put("68", 120.67109340964771);
        lngMap.put("69", 120.67108402191616);
        lngMap.put("70", 120.67108737467743);
        lngMap.put("71", 120.67116180597759);
        lngMap.put("72", 120.6711356544397);
        lngMap.put("73", 120.67109139799095);
        lngMap.put("74", 120.67107195197559);
        lngMap.put("75", 120.67105116485573);
        lngMap.put("76", 120.67105518816925);
        lngMap.put("77", 120.67102434276558);
        lngMap.put("78", 120.67101763724304);
        lngMap.put("79", 120.67098612128711);
        lngMap.put("80", 120.67095929919697);
        lngMap.put("81", 120.67099886177994);
        lngMap.put("82", 120.67099148570514);
        lngMap.put("83", 120.6709660047195);
        lngMap.put("84", 120.67093582986809);
        lngMap.put("85", 120.67096265195823);
        lngMap.put("86", 120.67094588815189);
        lngMap.put("87", 120.67117374390591);
        lngMap.put("88", 120.67115530371893);
        lngMap.put("89", 120.67090719938506);
        lngMap.put("90", 120.67103091627587);
        lngMap.put("91", 120.67106189369179);
        lngMap.put("92", 120.67104378878093);
        lngMap.put("93", 120.67102166055656);
        lngMap.put("94", 120.6710022145412);

        lngMap.put("7", 120.6709950417303);
        lngMap.put("8", 120.67105405032862);
        lngMap.put("9", 120.67093737423647);
        lngMap.put("10", 120.67086227238406);
        lngMap.put("11", 120.6706731766485);
        lngMap.put("12", 120.67053906619776);
        lngMap.put("13", 120.67041702568758);
        lngMap.put("14", 120.67061416805018);
        lngMap.put("15", 120.6706731766485);
        lngMap.put("16", 120.6705457717203);
        lngMap.put("17", 120.67042775452364);
        lngMap.put("18", 120.67027889192332);
        lngMap.put("19", 120.67023463547457);
        lngMap.put("20", 120.67032583058108);
        lngMap.put("21", 120.67026950419177);
        lngMap.put("22", 120.67089714110125);
        lngMap.put("23", 120.67080460489024);
        lngMap.put("24", 120.67078180611361);
        lngMap.put("25", 120.67089848220576);
        lngMap.put("27", 120.67094944417704);
    }

    /**
     * Marks the activity active, handles notification payloads from the launching intent, and
     * restarts RSSI rounds. Handled extras are overwritten with empty values so a later resume
     * does not reopen the same page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mIsActive = true;

        Intent intent = getIntent();
        String name = null;
        GeoFenceTrigger geofence = null;

        // Beacon notifications carry this name plus the serialized BeaconInfo and
        // BeaconPushContent that sendNotification put in.
        if (!TextUtils.isEmpty(name = intent.getStringExtra("key_notification"))) {
            BeaconInfo beaconInfo = (BeaconInfo) intent.getSerializableExtra("key_notification_beacon_info");
            BeaconPushContent pushContent = (BeaconPushContent) intent.getSerializableExtra("key_notification_push_content");
            switch (name) {
                case "value_notification_beacon":
                    openFragmentPage(BeaconNotificationInfoFragment.newInstance(getSupportFragmentManager(), beaconInfo, pushContent),
                            "fragment_tag_beacon_push_info_fragment");
                    intent.putExtra("key_notification", "");
                    break;
            }
        }

        // The instanceof test also rejects the empty string written back after handling, so a
        // geofence page opens only once per intent.
        if ((intent.getSerializableExtra("key_notification_geofence_content")) instanceof GeoFenceTrigger) {
            Log.e("NLPI_LOG", "onResume KEY_NOTIFICATION_GEOFENCE_CONTENT");
            geofence = (GeoFenceTrigger) intent.getSerializableExtra("key_notification_geofence_content");
            if (geofence != null) {
                openFragmentPage(GeoFenceNotificationInfoFragment.newInstance(getSupportFragmentManager(), geofence),
                        "fragment_tag_geo_fence_notification_info_fragment");
                intent.putExtra("key_notification_geofence_content", "");
            }
        }

        Log.e("NLPI_LOG", "onResume getExtra == null ? " + !(intent.getExtras() != null));
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
            }
        }
        // "borrowed" opens the borrowed list and "user_book_arrive" the reserved list, both only
        // for logged-in users. Either way type is blanked afterwards.
        if (intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            String type = intent.getExtras().getString("type");
            if (!TextUtils.isEmpty(type)) {
                if (type.contains("borrowed")) {
                    if (UserInfoManager.getInstance().isLoggedIn(this)) {
                        UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(this);
                        NLPIApi.getInstance().getUserBorrowedV2(this, info.getAccountEncrypt(), info.getPasswordEncrypt(),
                                new NetworkManager.NetworkManagerListener<BorrowData[]>() {
                                    @Override
                                    public void onSucceed(BorrowData[] borrowData) {
                                        if (MainActivity.this.mIsActive) {
                                            openFragmentPage(BorrowedBooksFragment.Companion.newInstance(borrowData), BorrowedBooksFragment.Companion.getTAG());
                                        }
                                    }

                                    @Override
                                    public void onFail(String s, boolean b) {
                                        DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
                                    }
                                });
                    }
                    intent.putExtra("type", "");
                } else if (type.contains("user_book_arrive")) {
                    if (UserInfoManager.getInstance().isLoggedIn(this)) {
                        final UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(this);
                        NLPIApi.getInstance().hylibLogin(this, info.getAccountEncrypt(), info.getPasswordEncrypt(),
                                new NetworkManager.NetworkManagerListener<HylibLoginData>() {
                                    @Override
                                    public void onSucceed(HylibLoginData hylibLoginData) {
                                        final ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);
                                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        mProgressDialog.setCanceledOnTouchOutside(false);
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.setMessage(null);
                                        mProgressDialog.show();
                                        NLPIApi.getInstance().getHywebHoldListV4(MainActivity.this, info.getAccountEncrypt(), info.getPasswordEncrypt(), hylibLoginData.getAppToken(),
                                                new NetworkManager.NetworkManagerListener<BookingReserveListFeedback>() {
                                                    @Override
                                                    public void onSucceed(BookingReserveListFeedback bookingReserveListFeedback) {
                                                        mProgressDialog.dismiss();
                                                        DialogTools.getInstance().dismissProgress(MainActivity.this);
                                                        // An unsuccessful status is shown as a 'no history'
                                                        // note rather than as an error.
                                                        if (MainActivity.this.mIsActive && bookingReserveListFeedback.getStatus()) {
                                                            openFragmentPage(ReservedBooksFragment.Companion.newInstance(bookingReserveListFeedback.getResult()), ReservedBooksFragment.Companion.getTAG());
                                                        } else {
                                                            DialogTools.getInstance().createErrorMessageDialog(MainActivity.this,
                                                                    R.string.dialog_title_text_note, getString(R.string.reserved_history_page_dialog_message_no_history)).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(String s, boolean b) {
                                                        DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
                                                        // The server's invalid-user message forces a local
                                                        // logout.
                                                        if (s.equals(getString(R.string.dialog_message_invalid_user))) {
                                                            UserInfoManager.getInstance().userLoggedout(MainActivity.this);
                                                        }
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFail(String s, boolean b) {

                                    }
                                });
                    }
                    intent.putExtra("type", "");
                }
            }
        }
        // Posts another RSSI round 1 s after every resume while positioning is enabled; the
        // handler is created on first use.
        if (NLPIText.rssiLocation) {
            if (mTimeHandler == null) {
                mTimeHandler = new Handler();
                mTimeHandler.postDelayed(mTimeRunner, 1000);
            } else {
                mTimeHandler.postDelayed(mTimeRunner, 1000);
            }
        }
    }

    /**
     * Handles notifications delivered while the activity already exists. It mirrors onResume and
     * also routes the space-reservation types. setIntent is not called, so getIntent() in onResume
     * still returns the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String name = null;
        GeoFenceTrigger geofence = null;

        if (!TextUtils.isEmpty(name = intent.getStringExtra("key_notification"))) {
            BeaconInfo beaconInfo = (BeaconInfo) intent.getSerializableExtra("key_notification_beacon_info");
            BeaconPushContent pushContent = (BeaconPushContent) intent.getSerializableExtra("key_notification_push_content");
            switch (name) {
                case "value_notification_beacon":
                    openFragmentPage(BeaconNotificationInfoFragment.newInstance(getSupportFragmentManager(), beaconInfo, pushContent),
                            "fragment_tag_beacon_push_info_fragment");
                    break;
            }
        }

        if ((intent.getSerializableExtra("key_notification_geofence_content")) instanceof GeoFenceTrigger) {
            Log.e("NLPI_LOG", "onNewIntent KEY_NOTIFICATION_GEOFENCE_CONTENT");
            geofence = (GeoFenceTrigger) intent.getSerializableExtra("key_notification_geofence_content");
            if (geofence != null) {
                openFragmentPage(GeoFenceNotificationInfoFragment.newInstance(getSupportFragmentManager(), geofence),
                        "fragment_tag_geo_fence_notification_info_fragment");
                intent.putExtra("key_notification_geofence_content", "");
            }
        }

        Log.e("NLPI_LOG", "onNewIntent getExtra == null ? " + (intent.getExtras() == null));
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                // Logs every extra; getString yields null for values that are not strings.
                Log.e("NLPI_LOG", "onNewIntent extra key : " + key + ", value : " + intent.getExtras().getString(key));
            }
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            String type = intent.getExtras().getString("type");
            if (!TextUtils.isEmpty(type)) {
                if (type.contains("borrowed")) {
                    if (UserInfoManager.getInstance().isLoggedIn(this)) {
                        UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(this);
                        NLPIApi.getInstance().getUserBorrowedV2(this, info.getAccountEncrypt(), info.getPasswordEncrypt(),
                                new NetworkManager.NetworkManagerListener<BorrowData[]>() {
                                    @Override
                                    public void onSucceed(BorrowData[] borrowData) {
                                        if (MainActivity.this.mIsActive) {
                                            openFragmentPage(BorrowedBooksFragment.Companion.newInstance(borrowData), BorrowedBooksFragment.Companion.getTAG());
                                        }
                                    }

                                    @Override
                                    public void onFail(String s, boolean b) {
                                        DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
                                    }
                                });
                    }
                    intent.putExtra("type", "");
                } else if (type.contains("user_book_arrive")) {
                    if (UserInfoManager.getInstance().isLoggedIn(this)) {
                        final UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(this);
                        NLPIApi.getInstance().hylibLogin(this, info.getAccountEncrypt(), info.getPasswordEncrypt(),
                                new NetworkManager.NetworkManagerListener<HylibLoginData>() {
                                    @Override
                                    public void onSucceed(HylibLoginData hylibLoginData) {
                                        final ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);
                                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        mProgressDialog.setCanceledOnTouchOutside(false);
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.setMessage(null);
                                        mProgressDialog.show();
                                        NLPIApi.getInstance().getHywebHoldListV4(MainActivity.this, info.getAccountEncrypt(), info.getPasswordEncrypt(), hylibLoginData.getAppToken(),
                                                new NetworkManager.NetworkManagerListener<BookingReserveListFeedback>() {
                                                    @Override
                                                    public void onSucceed(BookingReserveListFeedback bookingReserveListFeedback) {
                                                        mProgressDialog.dismiss();
                                                        DialogTools.getInstance().dismissProgress(MainActivity.this);
                                                        if (MainActivity.this.mIsActive && bookingReserveListFeedback.getStatus()) {
                                                            openFragmentPage(ReservedBooksFragment.Companion.newInstance(bookingReserveListFeedback.getResult()), ReservedBooksFragment.Companion.getTAG());
                                                        } else {
                                                            DialogTools.getInstance().createErrorMessageDialog(MainActivity.this,
                                                                    R.string.dialog_title_text_note, getString(R.string.reserved_history_page_dialog_message_no_history)).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(String s, boolean b) {
                                                        DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
                                                        if (s.equals(getString(R.string.dialog_message_invalid_user))) {
                                                            UserInfoManager.getInstance().userLoggedout(MainActivity.this);
                                                        }
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFail(String s, boolean b) {

                                    }
                                });
                    }
                    intent.putExtra("type", "");
                } else if (type.contains("user_ispace1") || type.contains("user_ispace2") || type.contains("user_ispace4") || type.contains("user_ispace5")) {
                    openSpaceReserveRecord();
                } else if (type.contains("user_ispace3")) {
                    openFragmentPage(RegisterFragment.Companion.newInstance(), RegisterFragment.Companion.getTAG());
                } else if (type.contains("user_ispace6")) {
                    if (UserInfoManager.getInstance().isLoggedIn(this)) {
                        NLPIApi.getInstance().getHywebUserStatusV2(MainActivity.this, UserInfoManager.getInstance().getUserInfo(MainActivity.this).getAccountEncrypt(),
                                UserInfoManager.getInstance().getUserInfo(MainActivity.this).getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<BookingUserStatusFeedback>() {
                                    @Override
                                    public void onSucceed(BookingUserStatusFeedback bookingUserStatusFeedback) {
                                        openFragmentPage(SpaceMainFragment.newInstance(), "fragment_tag_space_main");
                                    }

                                    @Override
                                    public void onFail(String s, boolean b) {

                                    }
                                });

                    } else {
                        DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.dialog_title_text_note,
                                R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                    }
                                });

                    }

                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so network callbacks arriving in the background skip opening pages.
        mIsActive = false;
    }

    /**
     * Releases what onCreate and registerService acquired; the user location is sent before the
     * service is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBBHandler != null) {
            mBBHandler.removeCallbacksAndMessages(null);
            if (mBTAdapter.isEnabled() && bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(mScanCallback);
            }
            mBBHandlerThread.quitSafely();
        }
        majorRecordTimeHandler.removeCallbacks(majorRecordTimeRunner);
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacks(mTimeRunner);
        }

        if (mBeaconManager != null) {
            mBeaconManager.unbind(this);
        }

        if (mEventBus != null) {
            mEventBus.unregister(this);
        }

        if (mOGService != null) {
            mOGService.sendUserLocationToServer();
            mOGService.stopService();
            mOGService.destroy();
        }
    }

    /**
     * Registers with the default bus. A second call on the same instance would make EventBus
     * throw, because the subscriber is already registered.
     */
    private void registerEventBus() {
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }

        mEventBus.register(this);
    }

    /**
     * Starts OGService, creating it on first use, and registers geofence notifications once its
     * GoogleApiClient connects. It can be reached from the location dialog's cancel, the granted
     * path and every permission result.
     */
    private void registerService() {
        Log.e("NLPI_LOG", "registerService");
        if (mOGService == null) {
            mOGService = new OGService(this);
        }
        mOGService.startService(new OGService.GoogleApiClientConnectCallBack() {
            @Override
            public void onGoogleApiClientConnected() {
                registerGeoFenceNotification(mOGService.getGoogleApiClient());
            }
        });
    }

    /**
     * Sizes a home tile image as a square one third of the screen width, minus margins. The margin
     * is 15 units per 1080 px of width, converted by dpToIntPx, and the icon padding is 18 units
     * per 270 px of tile width. On a 1080 px screen the margin input is 15; if that converts to 45
     * px, the tile is 360 − 90 = 270 px and the padding input is 18.
     */
    private void setHomeMainBtnSquare(ImageView image) {
        float padding = 15;
        padding = Tools.getInstance().getScreenWidth() * padding / 1080;
        int playMargin = Tools.getInstance().dpToIntPx(this, (int) padding);
        int playWidth = Tools.getInstance().getScreenWidth() / 3 - (playMargin * 2);

        float size = 18;
        size = playWidth * size / 270;
        int iconPadding = Tools.getInstance().dpToIntPx(this, (int) size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(playWidth, playWidth);
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.setMargins(0, Tools.getInstance().dpToIntPx(this, 10), 0, 0);

        image.setLayoutParams(layoutParams);
        image.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }

    /**
     * GeoFenceManager fetches the fence data and registers it with the connected client.
     */
    private void registerGeoFenceNotification(GoogleApiClient client) {
        GeoFenceManager.getInstance().getGeoFenceDataAndRegister(MainActivity.this, client);
    }

    /**
     * Every page is added into the activity_main_fl container through AnimationFragmentManager.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(this, R.id.activity_main_fl, fragment, tag);
    }

    /**
     * With GPS on, permissions are checked next. With it off, a dialog offers the settings screen,
     * or on cancel starts OGService without requesting permissions or starting scans.
     */
    private void checkLocationService() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (enabled) {
            ensurePermissions();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("位置服務尚未開啟，請設定");
            builder.setPositiveButton("open settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    ensurePermissions();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    registerService();
                }
            });
            builder.show();
        }
    }

    /**
     * On Android 12 and later the Bluetooth scan/connect and notification permissions are part of
     * the check (request code 88); older versions check the shorter list (request code 99). If any
     * permission is missing, all are requested and onRequestPermissionsResult continues. Otherwise
     * OGService starts and LE scanning begins at once.
     */
    private void ensurePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED))) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS}, 88);
            } else {
                registerService();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // Starts a scan now and also the 10 s/2 s cycle, whose first message starts the
                // scan again.
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.startScan(mScanCallback);
                    startScanBeacon();
                }
            }
        } else {
            if (!((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED))) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.CAMERA}, 99);
            } else {
                registerService();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.startScan(mScanCallback);
                    startScanBeacon();
                }
            }
        }
    }

    /**
     * Fires the startup requests; each success stores its result in a static field for other
     * pages, and each failure shows an error dialog. The pavilion response also fills the three
     * counters on the home screen.
     */
    private void initData() {
        NLPIApi.getInstance().getErrorList(this, new NetworkManager.NetworkManagerListener<ErrorListData[]>() {
            @Override
            public void onSucceed(ErrorListData[] errorListData) {
                allErrorListData = errorListData;
            }

            @Override
            public void onFail(String s, boolean b) {
                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
            }
        });
        NLPIApi.getInstance().getHywebActivityinforss(this, new NetworkManager.NetworkManagerListener<AnnounceFeedback>() {
            @Override
            public void onSucceed(AnnounceFeedback announceFeedback) {
                allActivityInfo = announceFeedback;
            }

            @Override
            public void onFail(String s, boolean b) {
                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
            }
        });
        NLPIApi.getInstance().getHywebNewsrss(this, new NetworkManager.NetworkManagerListener<AnnounceFeedback>() {
            @Override
            public void onSucceed(AnnounceFeedback announceFeedback) {
                allAnnounceInfo = announceFeedback;
            }

            @Override
            public void onFail(String s, boolean b) {
                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
            }
        });
        NLPIApi.getInstance().getAllLibrariesHallInfo(this, new NetworkManager.NetworkManagerListener<AllLibrariesInfo>() {
            @Override
            public void onSucceed(AllLibrariesInfo allLibrariesInfo1) {
                allLibrariesInfo = allLibrariesInfo1;
            }

            @Override
            public void onFail(String s, boolean b) {
                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
            }
        });
        NLPIApi.getInstance().getLinksData(this, new NetworkManager.NetworkManagerListener<NLPILink[]>() {
            @Override
            public void onSucceed(NLPILink[] nlpiLinks) {
                NLPILinks = nlpiLinks;
            }

            @Override
            public void onFail(String s, boolean b) {
                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
            }
        });
        NLPIApi.getInstance().getPavilionInfo(this, new NetworkManager.NetworkManagerListener<PavilionInfoFeedback>() {
            @Override
            public void onSucceed(PavilionInfoFeedback pavilionInfoFeedback) {
                // NLPIApi.getPavilionInfo is reset on both success and failure.
                NLPIApi.getPavilionInfo = false;
                ispaceReservation = pavilionInfoFeedback.getIspace_reservation();
                mPavilionInfo = pavilionInfoFeedback;
                // Each counter is its label resource followed by the server value.
                pavilionOpenTV.setText(getText(R.string.home_main_pavilion_open) + mPavilionInfo.getPavilionOpen());
                nowPeopleTV.setText(getText(R.string.home_main_now_people) + mPavilionInfo.getNowPeople());
                totalPeopleTV.setText(getText(R.string.home_main_total_people) + mPavilionInfo.getTotalPeople());
            }

            @Override
            public void onFail(String s, boolean b) {
                NLPIApi.getPavilionInfo = false;
                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
            }
        });
        NLPIApi.getInstance().sendAppLog(this, "app_open", "", new NetworkManager.NetworkManagerListener<SendAppLogData[]>() {
            @Override
            public void onFail(String s, boolean b) {

            }

            @Override
            public void onSucceed(SendAppLogData[] sendAppLogData) {

            }
        });
    }

    /**
     * Asks the user to enable Bluetooth when the adapter exists but is off. The answer returns as
     * request code 77 in onActivityResult, which rebuilds the scanner. On Android 12 and later
     * without BLUETOOTH_CONNECT the prompt is skipped.
     */
    private void checkBluetoothOn() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                startActivityForResult(enableBTIntent, 77);
            }
        }
    }

    /**
     * Runs after any permission dialog, whatever was granted. OGService starts, but on Android 12
     * and later LE scanning starts only if BLUETOOTH_SCAN was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        registerService();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.startScan(mScanCallback);
            startScanBeacon();
        }
    }

    /**
     * Monitors a region whose identifiers are all null, which matches any beacon the parser
     * recognises. Entering it starts ranging over that region. Each state determination replaces
     * the range notifiers with one that forwards ranged beacons to receiveBeacon.
     */
    @Override
    public void onBeaconServiceConnect() {
        mBeaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {

                try {
                    mBeaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
                } catch (RemoteException e) {
                    Log.e("NLPI_LOG", "RemoteException #999 ");
                }
            }

            @Override
            public void didExitRegion(Region region) {
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                mBeaconManager.removeAllRangeNotifiers();
                mBeaconManager.addRangeNotifier(new RangeNotifier() {
                    @Override
                    public void didRangeBeaconsInRegion(final Collection<Beacon> list, Region region) {
                        // Hops to the UI thread before touching activity state and preferences.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                receiveBeacon(list);
                            }
                        });
                    }
                });

            }
        });
        try {
            mBeaconManager.startMonitoringBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag lets only one push-info request run at a time. The send time and cooldown (seconds,
     * replaced by the server's value) hold back new requests shortly after a notification.
     */
    private boolean isGettingAllBeaconInfo = false;
    private long mNotificationSendTime = -1;
    private int mBeaconCooldownTime = 1;// seconds

    /**
     * Turns ranged beacons into push notifications when the borrow-notification preference allows.
     * Library-major beacons within the trigger distance are collected once per minor. Those
     * BeaconDataManager says should be pushed go to getAllBeaconInfo as comma-joined major and
     * minor lists.
     */
    private void receiveBeacon(Collection<Beacon> list) {
        Boolean isPushNotification = PreferencesTools.getInstance().getProperty(this,
                getString(R.string.preference_key_borrow_notification), Boolean.class);

        // A missing preference is saved as true, so notifications are on by default.
        if (isPushNotification == null) {
            PreferencesTools.getInstance().saveProperty(this, getString(R.string.preference_key_borrow_notification), true);
            isPushNotification = true;
        }

        if (!isPushNotification) return;

        long currentTime = Calendar.getInstance().getTimeInMillis();

        if (list.size() > 0) {
            List<String> alBeaconMajor = new ArrayList<>();
            List<String> alBeaconMinor = new ArrayList<>();
            for (Beacon beacon : list) {
                String uuid = beacon.getId1().toString();
                String major = beacon.getId2().toString();
                String minor = beacon.getId3().toString();

                if (beacon.getDistance() <= Tools.getInstance().getBeaconTrigger()) {
                    if (NLPI_BEACON_MAJOR_LIST.contains(major)) {
                        if (!alBeaconMinor.contains(minor)) {
                            alBeaconMajor.add(major);
                            alBeaconMinor.add(minor);
                        }
                    }
                }
            }

            // Cooldown: within mBeaconCooldownTime seconds of the last notification (1000 ms
            // for the default of 1) no request is made. The check runs once, after the
            // loop.
            if (mNotificationSendTime != -1 && ((currentTime - mNotificationSendTime) <= (mBeaconCooldownTime * 1000))) {
                return;
            }

            // noti collects majors and fail collects the matching minors in the same order,
            // for example "5101,5102" and "61,7".
            if (!alBeaconMinor.isEmpty()) {
                String noti = "";
                String fail = "";
                if (!alBeaconMajor.isEmpty()) {
                    for (int i = 0; i < alBeaconMajor.size(); i++) {
                        String m = alBeaconMajor.get(i);
                        String n = alBeaconMinor.get(i);

                        if (BeaconDataManager.getInstance().shouldPush(this, m, n)) {
                            if (!noti.isEmpty()) {
                                noti += ",";
                            }
                            noti += m;
                            if (!fail.isEmpty()) {
                                fail += ",";
                            }
                            fail += n;
                        }
                    }
                }
                // If a request is already in flight, this batch is dropped rather than queued.
                if (!fail.isEmpty() && !isGettingAllBeaconInfo) {
                    isGettingAllBeaconInfo = true;
                    getAllBeaconInfo(noti, fail);
                }
            }
        }
    }

    /**
     * Requests push content for the given beacons, adding the server login token when logged in.
     * Only the first response element is used. Its beacon list is recorded through
     * BeaconDataManager, its cooldown replaces mBeaconCooldownTime, and every push entry becomes a
     * notification. The in-flight flag is cleared on every outcome.
     */
    private void getAllBeaconInfo(String major, String minor) {
        String loginToken = "";
        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getServerLoginToken())) {
            loginToken = userInfo.getServerLoginToken();
        }
        NLPIApi.getInstance().getBeaconsPushInfo(MainActivity.this, major, minor, loginToken, new NetworkManager.NetworkManagerListener<BeaconResponse[]>() {
            @Override
            public void onSucceed(BeaconResponse[] beaconResponse) {
                isGettingAllBeaconInfo = false;
                if (beaconResponse == null || beaconResponse.length == 0) {
                    return;
                }

                BeaconResponse response = beaconResponse[0];
                BeaconInfo[] infos = response.getBeaconInfos();
                if (infos == null || infos.length == 0) {
                    return;
                }

                BeaconDataManager.getInstance().addReceivedBeaconData(MainActivity.this, response.getAllBeaconInfo());
                mBeaconCooldownTime = response.getCooldown();

                for (BeaconInfo info : infos) {
                    BeaconPushContent[] pushList = info.getBeaconPushContents();

                    if (pushList == null || pushList.length == 0) {
                        continue;
                    }

                    for (BeaconPushContent push : pushList) {
                        sendNotification(info.getMajor(), info.getMinor(), info, push);
                    }
                    // Event type 27 is posted once per beacon that produced notifications, and
                    // also after geofence notifications.
                    EventBus.getDefault().post(new OmniEvent(27, ""));
                }
            }

            @Override
            public void onFail(String message, boolean isJSONParseError) {
                isGettingAllBeaconInfo = false;
            }
        });
    }

    /**
     * Shows one high-importance notification on channel "nlpi". Tapping it reopens MainActivity
     * with the beacon payload that onResume and onNewIntent read.
     */
    private void sendNotification(String major, String minor, BeaconInfo beaconInfo, BeaconPushContent beaconPush) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "nlpi";
        NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("key_notification", "value_notification_beacon");
        intent.putExtra("key_notification_beacon_info", beaconInfo);
        intent.putExtra("key_notification_push_content", beaconPush);
        intent.putExtra("key_major", major);
        intent.putExtra("key_minor", minor);

        // A unique action keeps each PendingIntent distinct, because extras are not part of intent
        // equality. Without it, request code 0 would reuse the first PendingIntent and its old
        // extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap notificationBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.nlpi_logo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(Tools.getInstance().getNotificationSmallIcon())
                .setLargeIcon(notificationBitmap)
                .setContentTitle(beaconPush.getTitle())
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 1000})
                .setAutoCancel(true)
                .setChannelId(channelId);
        // The push id must be numeric. It doubles as the notification id, so a later push with the
        // same id replaces the earlier notification.
        notificationManager.notify(Integer.parseInt(beaconPush.getPushId()), builder.build());
        notificationBitmap.recycle();
        // Starts the cooldown that receiveBeacon checks.
        mNotificationSendTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Starts the 60 s seen-beacon reset and a dedicated HandlerThread that alternates
     * MSG_LE_START_SCAN and MSG_LE_STOP_SCAN. Each call creates a new thread and handler and
     * replaces mBBHandler.
     */
    public void startScanBeacon() {
        Log.e("NLPI_LOG", "startScanBeacon mBTAdapter" + mBTAdapter.isEnabled());
        majorRecordTimeHandler.removeCallbacks(majorRecordTimeRunner);
        majorRecordTimeHandler.postDelayed(majorRecordTimeRunner, 60000);
        if (mBBHandlerThread != null) {
            mBBHandler.removeCallbacksAndMessages(null);
            mBBHandlerThread.quitSafely();
        }
        mBBHandlerThread = new HandlerThread("HandlerThread");
        mBBHandlerThread.start();
        // Scans for 10 seconds, pauses for 2 seconds, and repeats
        mBBHandler = new Handler(mBBHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LE_START_SCAN:
                        if (mBTAdapter.isEnabled() && bluetoothLeScanner != null) {
                            // On Android 12 and later, without BLUETOOTH_SCAN the handler returns
                            // here without queuing a stop, which ends the cycle.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            if (bluetoothLeScanner != null) {
                                bluetoothLeScanner.startScan(mScanCallback);
                            }
                        }
                        // Scan for 10 s, then stop.
                        mBBHandler.sendEmptyMessageDelayed(MSG_LE_STOP_SCAN, 10000);
                        break;
                    case MSG_LE_STOP_SCAN:
                        if (mBTAdapter.isEnabled() && bluetoothLeScanner != null) {
                            bluetoothLeScanner.stopScan(mScanCallback);
                        }
                        // Pause 2 s, then start again.
                        mBBHandler.sendEmptyMessageDelayed(MSG_LE_START_SCAN, 2000);
                        break;
                    case MSG_STOP_SCAN:
                        mBBHandler.removeMessages(MSG_LE_START_SCAN);
                        // Both pending cycle messages are removed first so the loop cannot restart
                        // itself after this stop.
                        mBBHandler.removeMessages(MSG_LE_STOP_SCAN);
                        if (mBTAdapter.isEnabled() && bluetoothLeScanner != null) {
                            bluetoothLeScanner.stopScan(mScanCallback);
                        }
                        break;
                    case MSG_GET_DATA:
                        break;
                }

                super.handleMessage(msg);
            }
        };

        mBBHandler.sendEmptyMessage(MSG_LE_START_SCAN);
    }

    /**
     * Legacy LE callback with the same RSSI collection and battery reporting as mScanCallback,
     * plus debug logging. It needs BLUETOOTH_CONNECT before reading the device name.
     */
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        iBeaconData d = iBeaconData.generateiBeacon(scanRecord);
        if (d != null) {
            Log.e("NLPI_LOG", "Major : " + d.major + "\n" + "Minor : " + d.minor + "\n" + "rssi : " + rssi + "\n" + "oneMeterRssi : " + (int) d.oneMeterRssi + "\n" + "calDistance : " + calDistance(d.oneMeterRssi, rssi));
            if (NLPIText.rssiLocation) {
                if (NLPI_RSSI_BEACON_MAJOR_LIST.contains(String.valueOf(d.major)) && !timeout && NLPI_RSSI_BEACON_MINOR_LIST.contains(String.valueOf(d.minor))) {
                    Log.e("NLPI_LOG", "minor" + d.minor);
                    Log.e("NLPI_LOG", "distance" + calDistance(d.oneMeterRssi, rssi));
                    rssiBeacon.add(d);
                    rssiBeaconDistance.add(calDistance(d.oneMeterRssi, rssi));
                    receiveBeacon = true;
                    treasureBeaconTime = Calendar.getInstance().getTimeInMillis();
                } else {
                    mCurrentTime = Calendar.getInstance().getTimeInMillis();
                }
            }
            if (NLPI_BEACON_MAJOR_LIST.contains(String.valueOf(d.major))) {

            }
        }
        BatteryPowerData bb = BatteryPowerData.generateBatteryBeacon(scanRecord);
        if (bb != null && bb.BatteryUuid.toUpperCase().startsWith("00112233-4455-6677-8899-AABBCCDDEEFF")) {
            mBBHandler.obtainMessage(MSG_GET_DATA).sendToTarget();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Log.e("NLPI_LOG", "BatteryPower:" + bb.batteryPower + "\n" + "BatteryUuid : " + bb.BatteryUuid + "\n" + "address : " + bluetoothDevice.getAddress() + "\n"
                    + "device name : " + bluetoothDevice.getName() + "\n" + "rssi : " + rssi);
            if (!bluetoothDevice.getAddress().equals(mLastSendBatteryMac)) {
                NLPIApi.getInstance().setBeaconBattery(this, bluetoothDevice.getAddress(),
                        bb.batteryPower + "", new NetworkManager.NetworkManagerListener<SetBeaconBatteryResponse>() {
                            @Override
                            public void onSucceed(SetBeaconBatteryResponse setBeaconBatteryResponse) {
                                if (setBeaconBatteryResponse.isSuccess()) {
                                    mLastSendBatteryMac = bluetoothDevice.getAddress();
                                }
                            }

                            @Override
                            public void onFail(String s, boolean b) {

                            }
                        });
            }

        }
    }

    /**
     * Exports OGService's trace-id records to TraceID<n>.csv in external storage, on the UI
     * thread. The index advances past existing files: with TraceID0 and TraceID1 present it writes
     * TraceID2. The index is kept for the next export.
     */
    private void recordTraceId() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOGService != null) {
                    try {
                        String csvName = "TraceID" + traceIdCSVIndex + ".csv";
                        String baseDir1 = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String csv1 = baseDir1 + File.separator + csvName;
                        File file1 = new File(csv1);
                        while (file1.exists() && !file1.isDirectory()) {
                            traceIdCSVIndex++;
                            csvName = "TraceID" + traceIdCSVIndex + ".csv";
                            csv1 = baseDir1 + File.separator + csvName;
                            file1 = new File(csv1);
                        }

                        CSVWriter writer;
                        if (file1.exists() && !file1.isDirectory()) {
                            // 如果CSV已存在，就繼續加資料
                            FileWriter mFileWriter = new FileWriter(csv1, true);
                            writer = new CSVWriter(mFileWriter);
                        } else {
                            // 建立新CSV
                            writer = new CSVWriter(new FileWriter(csv1));
                        }
                        writer.writeAll(mOGService.getTraceIdRecordList());
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Validates the stored login token with the server, saves the refreshed token and shows the
     * user's barcode page. On failure the message is shown, and the user is logged out when it is
     * dismissed.
     */
    private void openUserBarcodeFragment() {
        NLPIApi.getInstance().checkLogin(MainActivity.this, UserInfoManager.getInstance().getUserLoginToekn(MainActivity.this), new NetworkManager.NetworkManagerListener<CheckUserLoginData[]>() {
            @Override
            public void onSucceed(CheckUserLoginData[] checkUserLoginData) {
                if (MainActivity.this.mIsActive) {
                    CheckUserLoginData data = checkUserLoginData[0];
                    UserInfoManager.getInstance().updateUserLoginToken(MainActivity.this, data.getLoginToken());
                    String barcode = UserInfoManager.getInstance().getUserInfo(MainActivity.this).getBarcode();
                    openFragmentPage(UserBarcodeFragment.newInstance(barcode), "fragment_tag_user_barcode");
                }
            }

            @Override
            public void onFail(String s, boolean b) {
                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        UserInfoManager.getInstance().userLoggedout(MainActivity.this);
                    }
                });
            }
        });
    }

    /**
     * After normal back handling, mission pages need extra pops. Inside an unfinished mission one
     * more entry is popped; after completion two are popped, and both flags are reset.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("NLPI_LOG", "MissionEnterFragment.isEnterMission" + MissionEnterFragment.isEnterMission + " MissionCompleteFragment.isCompleteMission" + MissionCompleteFragment.isCompleteMission);
        if (MissionEnterFragment.isEnterMission && !MissionCompleteFragment.isCompleteMission) {
            MissionEnterFragment.isEnterMission = false;
            getSupportFragmentManager().popBackStack();
        } else if (MissionCompleteFragment.isCompleteMission) {
            MissionEnterFragment.isEnterMission = false;
            MissionCompleteFragment.isCompleteMission = false;
            for (int i = 0; i < 2; i++) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Handles the scanner chain and Bluetooth enabling. A bookshelf barcode launches the QR scan.
     * The QR result, JSON with bn_id and no, records the book on that shelf and shows the new
     * location with an option to roll back. A plain barcode runs searchByBarcode, and request 77
     * restarts LE scanning.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("NLPI_LOG", "requestCode : " + requestCode);
        Log.e("NLPI_LOG", "resultCode : " + resultCode);
        // getExtras() is dereferenced directly, so the scanner must return a bundle whenever it
        // returns data.
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BOOKSHELF_BARCODE_CAPTURE && data != null && data.getExtras().keySet().contains("Barcode")) {
            String barcode = data.getStringExtra("Barcode");
            Log.e("NLPI_LOG", "barcode : " + barcode);
            bookBarcode = barcode;
            //開啟QR code
            Intent bookshelf_qrcode_intent = new Intent(this, BarcodeCaptureActivity.class);
            bookshelf_qrcode_intent.putExtra("AutoFocus", true);
            bookshelf_qrcode_intent.putExtra("UseFlash", true);
            bookshelf_qrcode_intent.putExtra("ScanType", "bookshelf_qrcode");
            bookshelf_qrcode_intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
            startActivityForResult(bookshelf_qrcode_intent, RC_BOOKSHELF_QRCODE_CAPTURE);
        }
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BOOKSHELF_QRCODE_CAPTURE && data != null && data.getExtras().keySet().contains("Barcode")) {
            String barcode = data.getStringExtra("Barcode");
            Log.e("NLPI_LOG", "qrcode : " + barcode);
            try {
                JSONObject jsonObject = new JSONObject(barcode);
                bookshelfBnId = jsonObject.getString("bn_id");
                bookshelfNo = jsonObject.getString("no");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Log.e("NLPI_LOG", "bookshelfBnId : " + bookshelfBnId);
            Log.e("NLPI_LOG", "bookshelfNo : " + bookshelfNo);
            NLPIApi.getInstance().recordBookshelf(this, bookBarcode, bookshelfBnId, bookshelfNo, new NetworkManager.NetworkManagerListener<RecordBookshelfData>() {
                @Override
                public void onSucceed(RecordBookshelfData data) {
                    // The previous description is kept so that rollback can restore it locally
                    // once the server accepts the old shelf.
                    String tempDes = bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getDesc();
                    bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().setDesc(data.getDesc());
                    LayoutInflater inflater = (LayoutInflater) MainActivity.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.dialog_change_book_location, null);
                    Typeface tf = Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/hei01bz.ttc");
                    ((TextView) layout.findViewById(R.id.dialog_change_book_location_title_tv)).setTypeface(tf);
                    ((TextView) layout.findViewById(R.id.dialog_change_book_location_tv_current_loc)).setTypeface(tf);
                    ((TextView) layout.findViewById(R.id.dialog_change_book_location_tv_sure)).setTypeface(tf);

                    TextView side = (TextView) layout.findViewById(R.id.dialog_change_book_location_tv_bookshelf_side);
                    TextView shelfNo = (TextView) layout.findViewById(R.id.dialog_change_book_location_tv_bookshelf_number);
                    NetworkImageView shelfImage = (NetworkImageView) layout.findViewById(R.id.dialog_change_book_location_niv);
                    TextView update = (TextView) layout.findViewById(R.id.dialog_change_book_location_confirm);
                    TextView rollback = (TextView) layout.findViewById(R.id.dialog_change_book_location_cancel);

                    update.setTypeface(tf);
                    rollback.setTypeface(tf);

                    side.setTypeface(tf);
                    shelfNo.setTypeface(tf);

                    side.setText(data.getDesc());
                    shelfNo.setText(getString(R.string.bookshelf_page_bookshelf_number, data.getShelf_number()));
                    NetworkManager.getInstance().setNetworkImage(MainActivity.this, shelfImage, data.getImage());

                    final Dialog changeLocDialog = new Dialog(MainActivity.this);
                    changeLocDialog.setContentView(layout);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;
                    Window window = changeLocDialog.getWindow();
                    // The dialog takes 80% of the screen width and 70% of its height; on 1080×1920
                    // that is 864×1344.
                    window.setLayout((int) (width * 0.8),
                            (int) (height * 0.7));
                    window.setBackgroundDrawableResource(android.R.color.transparent);

                    changeLocDialog.show();
                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeLocDialog.dismiss();
                        }
                    });
                    rollback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeLocDialog.dismiss();
                            // Rollback records the book back at the history shelf returned by the
                            // first call.
                            NLPIApi.getInstance().recordBookshelf(MainActivity.this, bookBarcode, data.getHistory_bn_id(), data.getHistory_bnr_no(), new NetworkManager.NetworkManagerListener<RecordBookshelfData>() {
                                @Override
                                public void onSucceed(RecordBookshelfData recordBookshelfData) {
                                    bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().setDesc(tempDes);
                                }

                                @Override
                                public void onFail(String s, boolean b) {

                                }
                            });
                        }
                    });

                }

                @Override
                public void onFail(String errMsg, boolean isJSONParseError) {
                    // OUT_OF_RANGE gets its own dialog; any other error uses the standard error
                    // dialog.
                    if (errMsg.equals("OUT_OF_RANGE")) {
                        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.dialog_change_feeling_success, null);
                        Typeface tf = Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/hei01bz.ttc");
                        ((TextView) layout.findViewById(R.id.dialog_change_feeling_success_title_tv)).setTypeface(tf);
                        ((TextView) layout.findViewById(R.id.dialog_change_feeling_success_hint_tv)).setTypeface(tf);
                        ((TextView) layout.findViewById(R.id.dialog_change_feeling_success_yes_tv)).setTypeface(tf);

                        ((TextView) layout.findViewById(R.id.dialog_change_feeling_success_title_tv)).setText(R.string.error_dialog_title_text_normal);
                        ((TextView) layout.findViewById(R.id.dialog_change_feeling_success_hint_tv)).setText(R.string.dialog_change_location_fail_hint);

                        final Dialog clFailDialog = new Dialog(MainActivity.this);
                        clFailDialog.setContentView(layout);

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        int width = displayMetrics.widthPixels;
                        int height = displayMetrics.heightPixels;
                        Window window = clFailDialog.getWindow();
                        // Same width rule as the location dialog but 30% of the height; on
                        // 1080×1920 that is 864×576.
                        window.setLayout((int) (width * 0.8),
                                (int) (height * 0.3));
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        clFailDialog.show();
                        layout.findViewById(R.id.dialog_change_feeling_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clFailDialog.dismiss();
                            }
                        });
                    } else {
                        DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, errMsg);
                    }
                }
            });
        }
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BARCODE_CAPTURE && data != null && data.getExtras().keySet().contains("Barcode")) {
            String barcode = data.getStringExtra("Barcode");
            Log.e("NLPI_LOG", "barcode : " + barcode);
            searchByBarcode(barcode);
        }
        // The scanner captured at construction may be null if Bluetooth was off, so both are
        // fetched again.
        if (resultCode == RESULT_OK && requestCode == 77) {
            mBTAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothLeScanner = mBTAdapter.getBluetoothLeScanner();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(mScanCallback);
                startScanBeacon();
            }
        }

    }

    /**
     * True only for non-empty strings made of ASCII letters and digits. "A12b" passes, while
     * "AB-1", "" and null fail; full-width and accented letters fail too.
     */
    public static boolean isEnglishAndNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }

        for (char ch : str.toCharArray()) {
            if (!(('a' <= ch && ch <= 'z') ||
                    ('A' <= ch && ch <= 'Z') ||
                    ('0' <= ch && ch <= '9')
            )) return false;
        }

        return true;
    }

    /**
     * Looks up a scanned book barcode. The circulation status comes first; with an IRN the
     * catalogue record is fetched by IRN, otherwise by barcode, and the detail page replaces the
     * current page. Barcodes with other characters are ignored without feedback.
     */
    private void searchByBarcode(final String barcode) {
        if (isEnglishAndNumeric(barcode)) {
            Log.e("NLPI_LOG", "searchByBarcode" + barcode);
            String deviceId = NetworkManager.getInstance().getDeviceId(this);
            // Logged-out users send an empty login token.
            String finalLoginToken = UserInfoManager.getInstance().isLoggedIn(this) ? UserInfoManager.getInstance().getUserInfo(this).getServerLoginToken() : "";
            NLPIApi.getInstance().getHywebBookStatus(this, barcode, new NetworkManager.NetworkManagerListener<BookingBookStatusFeedback>() {
                @Override
                public void onSucceed(BookingBookStatusFeedback bookingBookStatusFeedback) {
                    DialogTools.getInstance().dismissProgress(MainActivity.this);
                    if (bookingBookStatusFeedback.getIrn() != null) {
                        NLPIApi.getInstance().searchByIRN(MainActivity.this, bookingBookStatusFeedback.getIrn(), finalLoginToken, deviceId, new NetworkManager.NetworkManagerListener<SearchResultData>() {
                            @Override
                            public void onSucceed(SearchResultData searchResultData) {
                                DialogTools.getInstance().dismissProgress(MainActivity.this);
                                AnimationFragmentManager.getInstance().replaceFragmentPage(MainActivity.this, R.id.activity_main_fl, BookingInfoFragment.newInstance(searchResultData, bookingBookStatusFeedback), "fragment_tag_book_detail_info");
                            }

                            @Override
                            public void onFail(String s, boolean b) {
                                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
                                if (s.equals(getString(R.string.dialog_message_invalid_user))) {
                                    UserInfoManager.getInstance().userLoggedout(MainActivity.this);
                                }
                            }
                        });
                    } else {
                        NLPIApi.getInstance().searchByBarcode(MainActivity.this, barcode, finalLoginToken, deviceId, new NetworkManager.NetworkManagerListener<SearchByBarcodeResult>() {
                            @Override
                            public void onSucceed(SearchByBarcodeResult searchByBarcodeResult) {
                                DialogTools.getInstance().dismissProgress(MainActivity.this);
                                // Barcode results are copied into a SearchResultData so the same
                                // detail page can show them; the author goes into the text field.
                                SearchResultData searchResultData = new SearchResultData();
                                searchResultData.setIsbn(searchByBarcodeResult.getIsbn());
                                searchResultData.setHead(searchByBarcodeResult.getHead());
                                searchResultData.setText(searchByBarcodeResult.getAuthor());
                                searchResultData.setImprint(searchByBarcodeResult.getImprint());
                                searchResultData.setImageUrl(searchByBarcodeResult.getImageUrl());
                                if (searchByBarcodeResult.getHead() != null) {
                                    AnimationFragmentManager.getInstance().replaceFragmentPage(MainActivity.this, R.id.activity_main_fl, BookingInfoFragment.newInstance(searchResultData, bookingBookStatusFeedback), "fragment_tag_book_detail_info");
                                } else {
                                    DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.dialog_title_text_note, "查無結果");
                                }
                            }

                            @Override
                            public void onFail(String s, boolean b) {
                                DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
                                if (s.equals(getString(R.string.dialog_message_invalid_user))) {
                                    UserInfoManager.getInstance().userLoggedout(MainActivity.this);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(String s, boolean b) {
                    DialogTools.getInstance().showErrorMessage(MainActivity.this, R.string.error_dialog_title_text_normal, s);
                    if (s.equals(getString(R.string.dialog_message_invalid_user))) {
                        UserInfoManager.getInstance().userLoggedout(MainActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Launches the AR sample at category 6, entry 0, of assets samples/samples.json once the AR
     * permissions it needs are granted. The JSON must have at least seven categories. A denial
     * shows a toast; a rationale shows a dialog whose OK asks again.
     */
    private void goARNavigation() {
        final PermissionManager permissionManager = ArchitectView.getPermissionManager();
        final String samplePath = "samples/samples.json";
        String samplesJSONConfigString = SampleJsonParser.loadStringFromAssets(this, samplePath);
        final List<SampleCategory> samplesCategories = SampleJsonParser.getCategoriesFromJsonString(samplesJSONConfigString);
        final SampleData sampleData = samplesCategories.get(6).getSamples().get(0);
        final String[] permissions = PermissionUtil.getPermissionsForArFeatures(sampleData.getArFeatures());
        permissionManager.checkPermissions(this, permissions, 46281, new PermissionManager.PermissionManagerCallback() {
            @Override
            public void permissionsGranted(int requestCode) {
                final Intent intent = new Intent(MainActivity.this, sampleData.getActivityClass());
                intent.putExtra("sampleData", sampleData);
                intent.putExtra("Language", LocaleManager.getLanguage(MainActivity.this));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void permissionsDenied(String[] deniedPermissions) {
                Toast.makeText(MainActivity.this, getString(R.string.permissions_denied) + Arrays.toString(deniedPermissions), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showPermissionRationale(final int requestCode, final String[] rationalePermissions) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(true);
                builder.setTitle(R.string.permission_rationale_title);
                builder.setMessage(getString(R.string.permission_rationale_text) + Arrays.toString(permissions));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        permissionManager.positiveRationaleResult(requestCode, permissions);
                    }
                });

                final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Every registered listener sees each touch before normal dispatch. Their return values are
     * ignored, so they cannot consume the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Listeners registered by fragments. The activity keeps a reference to each one until it is
     * unregistered.
     */
    private ArrayList<MainActivity.MyOnTouchListener> onTouchListeners = new ArrayList<MainActivity.MyOnTouchListener>();

    public interface MyOnTouchListener {
        public boolean onTouch(MotionEvent ev);
    }

    /**
     * 提供給Fragment通過getActivity()方法來註冊自己的觸摸事件的方法
     *
     * @param listener
     */
    public void registerMyOnTouchListener(MainActivity.MyOnTouchListener listener) {
        // The list allows duplicates, so registering the same listener twice delivers each event
        // twice.
        onTouchListeners.add(listener);
    }

    /**
     * 提供給Fragment通過getActivity()方法來解除註冊自己的觸摸事件的方法
     *
     * @param listener
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.remove(listener);
    }

    /**
     * allLibrariesInfo and NLPILinks are set by initData and stay null until their responses
     * arrive.
     */
    public static AllLibrariesInfo allLibrariesInfo;

    public static NLPILink[] NLPILinks;

    /**
     * App token from hylibLogin in onCreate; it stays empty until that login succeeds.
     */
    public static String hylibToken = "";

    public static boolean isGetCollectionList = false;

    /**
     * Loads the user's own bookings, then the bookings they take part in, appends the second list
     * to the first and opens the record page filtered as "available". Either failure only logs, so
     * nothing opens.
     */
    private void openSpaceReserveRecord() {
        NLPIApi.getInstance().getBookingRecord(this, authToken,
                new NetworkManager.NetworkManagerListener<BookingResult[]>() {
                    @Override
                    public void onSucceed(BookingResult[] bookingResults) {
                        Log.e("NLPI_LOG", "bookingResults" + bookingResults.length);
                        bookingResultsList = new ArrayList<>(Arrays.asList(bookingResults));
                        NLPIApi.getInstance().getBookingRecordParticipant(MainActivity.this, authToken,
                                new NetworkManager.NetworkManagerListener<BookingResult[]>() {
                                    @Override
                                    public void onSucceed(BookingResult[] bookingResults) {
                                        Log.e("NLPI_LOG", "bookingResultsP" + bookingResults.length);
                                        ArrayList<BookingResult> bookingResultsListP = new ArrayList<>(Arrays.asList(bookingResults));
                                        bookingResultsList.addAll(bookingResultsListP);
                                        openFragmentPage(ReserveRecordFragment.Companion.newInstance(bookingResultsList, "available"), ReserveRecordFragment.Companion.getTAG());
                                    }

                                    @Override
                                    public void onFail(String s, boolean b) {
                                        Log.e("NLPI_LOG", "onFail" + s);

                                    }
                                });

                    }

                    @Override
                    public void onFail(String s, boolean b) {
                        Log.e("NLPI_LOG", "onFail" + s);

                    }
                });
    }

    /**
     * Created fresh by each openSpaceReserveRecord call before the participant list is appended.
     */
    private ArrayList<BookingResult> bookingResultsList;

    /**
     * Fetches the Firebase instance token asynchronously and hands it to UserInfoManager. It runs
     * at startup and on event 29.
     */
    private void getToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    Log.e("NLPI_LOG", "firebase token received");
                    UserInfoManager.getInstance().addFirebaseToken(this, token);
                });
    }

    /**
     * Finds geofences whose centre lies within their range of the given position, measured as
     * spherical distance in metres. Fences whose trigger ids already appear in the saved push
     * history are skipped; the rest are notified, and the triggers just shown are saved.
     * Synchronised on the activity so overlapping location events cannot interleave.
     */
    private void detectGeoFenceTrigger(LatLng now) {
        Log.e("NLPI_LOG", "detectGeoFenceTrigger userPos:" + now + " geofenceList:" + geofenceList.size());
        synchronized (this) {
            ArrayList<GeoFenceInfo> shouldPush = new ArrayList<>();
            for (GeoFenceInfo geoFence : geofenceList) {
                double dis = SphericalUtil.computeDistanceBetween(now, geoFence.getPosition());
                // Strictly inside: with range 50, a distance of 49.9 pushes and 50.0 does not.
                if (dis < geoFence.getRange()) {
                    shouldPush.add(geoFence);
                }
                Log.e("NLPI_LOG", "detectGeoFenceTrigger title:" + geoFence.getTitle() + " dis:" + dis + " range:" + geoFence.getRange());
            }

            Log.e("NLPI_LOG", "shouldPush :" + shouldPush.size());
            if (shouldPush.size() > 0) {
                geoFenceTriggerMap = new ArrayMap<>();
                Map<String, GeoFenceTrigger> historyMap = GeoFenceManager.getInstance().getAllGeoFenceInfoAll(getApplicationContext());
                Log.e("NLPI_LOG", "historyMap.size() : " + historyMap.size());
                boolean pushAlready = false;
                for (GeoFenceInfo item : shouldPush) {
                    if (item != null) {
                        pushAlready = false;
                        Log.e("NLPI_LOG", "nmpGeoFence id : " + item.getId() + ", title : " + item.getTitle() + ", range : " + item.getRange());
                        Collection<GeoFenceTrigger> value = historyMap.values();
                        for (GeoFenceTrigger geoHistory : value) {
                            for (GeoFenceTrigger geoFenceTrigger : item.getTriggers()) {
                                Log.e("NLPI_LOG", "geoFenceTrigger.getId() : " + geoFenceTrigger.getId());
                                Log.e("NLPI_LOG", "info.getId() : " + geoHistory.getId());
                                // A trigger id already present in the history marks this fence as
                                // pushed before.
                                if (geoFenceTrigger.getId() == geoHistory.getId()) {
                                    pushAlready = true;
                                    break;
                                }
                            }
                        }
                        Log.e("NLPI_LOG", "pushAlready : " + pushAlready);
                        if (!pushAlready) {
                            sendNotification(item);
                        }
                    }
                }
                // Only triggers that sendNotification actually showed are in the map, so only they
                // join the history.
                GeoFenceManager.getInstance().addGeoFenceToPreference(getApplicationContext(), geoFenceTriggerMap);
            }
        }
    }

    /**
     * Posts one notification per trigger of the fence. Each has a back stack rooted at
     * MainActivity whose top intent carries the trigger. The trigger id is both the PendingIntent
     * request code and the notification id, so a later push of the same trigger replaces its
     * earlier notification.
     */
    private void sendNotification(GeoFenceInfo geoFence) {
        Log.e("NLPI_LOG", "sendNotification" + geoFence.getId());
        for (int i = 0; i < geoFence.getTriggers().length; i++) {
            Intent notiIntent = makeNotificationIntent(getApplicationContext(), geoFence.getTriggers()[i]);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notiIntent);

            PendingIntent pendingIntent = stackBuilder.getPendingIntent(geoFence.getTriggers()[i].getId(), PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    new NotificationChannel("nlpi", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notiMgr.createNotificationChannel(notificationChannel);
            Notification noti = createNotification("Entering", geoFence, pendingIntent, i);
            if (noti != null) {
                // The push date is stamped before the trigger is recorded and shown.
                geoFence.initPushDate();
                geoFenceTriggerMap.put(geoFence.getTriggers()[i].getInfoKey(), geoFence.getTriggers()[i]);
                Log.e("NLPI_LOG", "Entering" + " : " + geoFence.getTitle() + ", " + geoFence.getLastPushDate());
                notiMgr.notify(geoFence.getTriggers()[i].getId(), noti);

                EventBus.getDefault().post(new OmniEvent(27, ""));
            }
        }
    }

    /**
     * Builds a trigger's notification from its title and description, with default sound,
     * vibration and lights. Returns null when the fence has no triggers, and sendNotification then
     * neither records nor shows anything.
     */
    private Notification createNotification(String transition, GeoFenceInfo geoFence, PendingIntent pendingIntent, int index) {
        if (geoFence.getTriggers() == null || geoFence.getTriggers().length == 0) {
            return null;
        }

        String msg = geoFence.getTriggers()[index].getDesc();
        Log.e("NLPI_LOG", "createNotification : " + msg);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.nlpi_logo)
                .setColor(Color.RED)
                .setContentTitle(geoFence.getTriggers()[index].getTitle())
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND
                        | NotificationCompat.DEFAULT_VIBRATE
                        | NotificationCompat.DEFAULT_LIGHTS).setAutoCancel(true).setChannelId("nlpi");

        return builder.build();
    }

    /**
     * Static so the trigger intent can be built from any context. The extra key matches the one
     * read in onResume and onNewIntent.
     */
    public static Intent makeNotificationIntent(Context context, GeoFenceTrigger geoDataList) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_notification_geofence_content", geoDataList);
        return intent;
    }


    /**
     * Point-in-circle test on squared distances, with the radius widened by 1e-05 to absorb
     * rounding. For centre (0,0) and r = 5, both (3,4) and (3.00001,4) count as inside.
     */
    private boolean ptIsInCircle(double x, double y, double cx, double cy, double r) {
        return ((r + 1e-05) * (r + 1e-05)) >= (x - cx) * (x - cx) + (y - cy) * (y - cy);
    }

}
