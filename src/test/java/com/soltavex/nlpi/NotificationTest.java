/*
 * Robolectric tests that drive MainActivity with simulated beacon sightings, a raw BLE scan
 * result, location fixes, a geofence intent and Firebase pushes, then check the notifications
 * posted, the rows the test server records and the fragments that open. Before each test,
 * freshStart resets process-wide state. After each test, closeApp tears the activity down. Every
 * test goes through open, which stores the running activity's controller in the static ctl. Later
 * ctl.newIntent calls hand tapped-notification intents to that same activity, so open must come
 * first. Notification titles come from Robolectric's shadow NotificationManager, so assertions see
 * what was posted, not what is drawn.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.location.Geofence;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.Metadata;
import com.google.firebase.messaging.RemoteMessage;
import com.soltavex.nlpi.manager.GeoFenceManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.service.GeofenceTrasitionService;
import com.soltavex.nlpi.service.NLPIFirebaseMessagingService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The notification centre, its news, history and push detail pages, and the
 * background services behind them, driven through the host's radio, location, push and geofence hooks.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestBase {
    static final double LIB_LAT = 24.127153682922, LIB_LNG = 120.67067900835;
    /**
     * Set by open and cleared by closeApp. Tests that deliver push intents use it through
     * newIntent, so it must point at the live activity.
     */
    static ActivityController<MainActivity> ctl;

    /**
     * Statics such as the beacon manager and the fence list outlive one activity, so they are
     * reset before each test.
     */
    @Before
    public void freshProcess() {
        freshStart();
    }

    /**
     * JUnit runs this even when the test fails, so no activity is left running into the next test.
     */
    @After
    public void close() {
        closeApp();
    }

    @Test
    public void beaconNearTheLibraryPushesItsMessageOnce() {
        MainActivity a = open(null);
        beacons(a, "5101", "12", 0.5);
        assertTrue(waitFor(() -> titles().contains("歡迎來到預約取書區"), 5000));
        // Kept as history: a later start does not push the same beacon again within a day.
        close();
        // Clears the first start's notification, so the empty-list check below sees only new
        // posts.
        nm().cancelAll();
        // A real restart gets a new beacon manager, so the app cannot rely on in-memory state to
        // suppress the repeat.
        freshBeaconManager();
        a = open(null);
        beacons(a, "5101", "12", 0.5);
        idle();
        // Beacon 12 seen again on the same day is suppressed.
        assertEquals(Collections.emptyList(), titles());
        beacons(a, "5101", "20", 0.5);
        // Using equals, not contains, proves beacon 20 is posted and 12 is not reposted.
        assertTrue(waitFor(() -> titles().equals(Collections.singletonList("經典文學書展")), 5000));
    }

    @Test
    public void farOrForeignBeaconsPushNothing() {
        MainActivity a = open(null);
        // Beacon 20 at 25 m is too far to post. Major 9999 is ignored even at 0.5 m. Both are
        // checked before beacon 20 is accepted at 3 m.
        beacons(a, "5101", "20", 25);
        beacons(a, "9999", "20", 0.5);
        idle();
        assertEquals(Collections.emptyList(), titles());
        beacons(a, "5101", "20", 3);
        assertTrue(waitFor(() -> titles().contains("經典文學書展"), 5000));
    }

    @Test
    public void libraryBeaconsSeenInOneScanAreAllPushed() {
        MainActivity a = open(null);
        // Lets startup work settle before the two-beacon scan is delivered directly.
        idle();
        // Both beacons arrive in one list, as one scan cycle would report them.
        BeaconManager.getInstanceForApplication(a).deliverBeacons(Arrays.asList(beacon("5101", "12", 0.5), beacon("5101", "20", 0.5)));
        assertTrue(waitFor(() -> titles().containsAll(Arrays.asList("歡迎來到預約取書區", "經典文學書展")), 5000));
    }

    @Test
    public void scannerReportsBatteriesOfLibraryBeacons() {
        // Cleared first, so the contains check at the end can only pass through this scan's
        // result.
        MainActivity.Major = "";
        MainActivity a = open(null);
        // Copied from the shadow scanner. Exactly one callback must be registered by the activity.
        List<ScanCallback> cbs = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
        assertEquals(1, cbs.size());
        byte[] frame = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99,
                (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF, 0x13, (byte) 0xED, 0x00, 0x57, (byte) 0xC5};
        // Hands the frame to the app's callback as a result from a fixed device address with RSSI
        // -60. That address must reach the server as beacon_mac.
        cbs.get(0).onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(frame), -60, 0));
        // The voltage string "87" is what the app derives from this frame and uploads.
        assertTrue(waitFor(() -> server.tableJson("beacon_battery").contains("\"beacon_mac\":\"00:11:22:33:44:55\",\"voltage\":\"87\""), 5000));
        assertTrue(MainActivity.Major.contains("5101"));
    }

    @Test
    public void enteringAGeofencePostsItsTriggersOnce() throws Exception {
        MainActivity a = open(null);
        fences(a);
        // Android 11+: the activity checks every fix against the fences itself.
        move(a, LIB_LAT + 0.0005, LIB_LNG);
        assertTrue(waitFor(() -> titles().contains("歡迎光臨總館"), 5000));
        // Clears the enter notification, so the second move can show the fence does not fire again
        // while still inside.
        nm().cancelAll();
        move(a, LIB_LAT, LIB_LNG + 0.0005);
        // No waitFor is needed because move already idles the main looper.
        assertEquals(Collections.emptyList(), titles());

        // Older Androids: Play services' geofence intent reaches GeofenceTrasitionService.
        GeoFenceManager.getInstance().removeAllGeoFenceData(a);
        Geofence fence = new Geofence.Builder().setRequestId("g1").setCircularRegion(LIB_LAT, LIB_LNG, 150)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The fence is written to a Parcel and its raw bytes are put in a list extra, next to the
        // transition code. The service's geofence-event parsing reads that shape back.
        Parcel p = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(p, 0);
        Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Collections.singletonList(p.marshall())));
        // Creates the service with this intent and runs one start command (flags 0, start id 1).
        Robolectric.buildService(GeofenceTrasitionService.class, event).create().startCommand(0, 1);
        assertTrue(waitFor(() -> titles().contains("歡迎光臨總館"), 5000));
    }

    @Test
    public void positionSourceSendsTheUsersTraceOnExit() {
        MainActivity a = open(null);
        move(a, LIB_LAT, LIB_LNG);
        // Snapshot taken while the app still runs, so any change after closeApp comes from the
        // exit-time upload.
        String before = server.tableJson("user_locations");
        closeApp();
        assertTrue(waitFor(() -> !server.tableJson("user_locations").equals(before), 5000));
        // The table content is the failure message, so a mismatch shows what was stored.
        assertTrue(server.tableJson("user_locations"), server.tableJson("user_locations").contains("24.127153682922"));
    }

    @Test
    public void pushMessagesOpenTheBorrowedAndReservedLists() {
        MainActivity a = open(null);
        // Borrowed and reserved lists need a signed-in user. Without login the same push only asks
        // the user to sign in.
        loginAs(a, "reader01", "Passw0rd!");
        // fcm posts the notification and returns its tap intent. newIntent delivers it to the
        // running activity.
        ctl.newIntent(fcm("到期通知", "您借的書快到期了", "borrowed"));
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_borrowed_history") != null, 5000));
        assertTrue(texts(page(a, "fragment_tag_borrowed_history").getView()).contains("三國演義"));
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.soltavex.nlpi.module.OmniEvent(19, ""));
        idle();
        ctl.newIntent(fcm("預約到館", "您預約的書已到館", "user_book_arrive"));
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_reserved_books") != null, 5000));
    }

    @Test
    public void pushMessagesForAccountPagesAskSignedOutUsersToLogIn() {
        // A cold start from the notification: nothing opens for a signed-out user.
        MainActivity a = open(fcm("到期通知", "您借的書快到期了", "borrowed"));
        // A back-stack count of zero means no account page was pushed for the signed-out user.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        ctl.newIntent(fcm("空間停權", "您的空間使用權已停權", "user_ispace6"));
        idle();
        // The second push arrives while the activity is running and shows the sign-in prompt
        // instead of a page.
        assertEquals(a.getString(R.string.dialog_message_no_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        dismissDialog();
        page(a, "fragment_tag_login");
    }

    /** A push that carries data only, no notification part, is still shown and opens its page. */
    @Test
    public void dataOnlyPushIsShownAndOpensItsPage() {
        MainActivity a = open(null);
        loginAs(a, "reader01", "Passw0rd!");
        Bundle b = new Bundle();
        // Without the gcm.n.* keys that fcm adds, the message has no notification part, only the
        // type field.
        b.putString("type", "borrowed");
        Robolectric.buildService(NLPIFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        // Takes the first posted notification. The last saved intent is the one the app receives,
        // as in tap.
        Intent[] saved = shadowOf(shadowOf(nm()).getAllNotifications().get(0).contentIntent).getSavedIntents();
        ctl.newIntent(saved[saved.length - 1]);
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_borrowed_history") != null, 5000));
    }

    @Test
    public void newPushTokenIsRegisteredAndAnExpiredSessionLogsOut() throws Exception {
        MainActivity a = open(null);
        loginAs(a, "reader01", "Passw0rd!");
        // Firebase keeps a new token (no Google services here to issue one), then hands it to the messaging service.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "store"), "saveToken",
                from(String.class, ""), from(String.class, Metadata.getDefaultSenderId(FirebaseApp.getInstance())), from(String.class, "*"),
                from(String.class, "fcm-token-1"), from(String.class, new Metadata(a).getAppVersionCode()));
        Robolectric.buildService(NLPIFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        // The token reaches the server as the signed-in user's reg_id.
        assertTrue(waitFor(() -> server.tableJson("users").contains("\"reg_id\":\"fcm-token-1\""), 5000));
        assertTrue(UserInfoManager.getInstance().isLoggedIn(a));

        // The server forgets every session.
        resetServer();
        // The server rejects the token upload. The app must show the invalid-user dialog and sign
        // out.
        UserInfoManager.getInstance().addFirebaseToken(a, "fcm-token-2");
        assertTrue(waitFor(() -> a.getString(R.string.dialog_message_invalid_user).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
        dismissDialog();
        assertFalse(UserInfoManager.getInstance().isLoggedIn(a));
    }

    @Test
    public void centreOpensOnHistoryAndListsNewsAndActivities() {
        MainActivity a = open(null);
        a.findViewById(R.id.activity_main_ll_notifications).performClick();
        View centre = page(a, "fragment_tag_notification_center").getView();
        ViewPager pager = centre.findViewById(R.id.fragment_notification_center_view_ovp);
        TabLayout tabs = centre.findViewById(R.id.fragment_notification_center_view_tl);
        // The centre starts on the third page, index 2. The tab check below confirms it is the
        // notification history.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(a.getString(R.string.info_pager_title_notification), tabs.getTabAt(2).getText().toString());

        // Tab 1 holds news and tab 0 holds activities. Each loads from the server, so each is
        // waited on.
        tabs.getTabAt(1).select();
        idle();
        assertTrue(waitFor(() -> texts(centre).contains("總館三樓期刊區整修完成"), 3000));
        click(centre, "總館三樓期刊區整修完成");
        // The news row opens a web view whose arguments carry the server-relative page URL.
        assertTrue(page(a, "fragment_tag_web_view_fragment").getArguments().toString().contains(server.baseUrl() + "pages/news-2.html"));
        a.getSupportFragmentManager().popBackStack();
        tabs.getTabAt(0).select();
        assertTrue(waitFor(() -> texts(centre).contains("程式設計入門講座"), 3000));
    }

    @Test
    public void centreWarnsWhenBluetoothIsOff() {
        MainActivity a = open(null);
        // Turned off after open, so startup passes. The centre's own check must raise the dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        a.findViewById(R.id.activity_main_ll_notifications).performClick();
        idle();
        assertEquals(a.getString(R.string.dialog_message_without_bluetooth_service),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void historyListsPushesAndDeletesThem() {
        // The first start records push 11 from beacon 12 in history.
        beacons(open(null), "5101", "12", 0.5);
        assertTrue(waitFor(() -> titles().contains("歡迎來到預約取書區"), 5000));
        // A later start, at the fair's beacon.
        closeApp();
        freshBeaconManager();
        MainActivity a = open(null);
        beacons(a, "5101", "20", 0.5);
        fences(a);
        move(a, LIB_LAT, LIB_LNG);
        // Three notifications: beacon 12's from the first start, which closeApp does not cancel,
        // plus beacon 20's and the fence's.
        assertTrue(waitFor(() -> titles().size() == 3, 5000));
        a.findViewById(R.id.activity_main_ll_notifications).performClick();
        View centre = page(a, "fragment_tag_notification_center").getView();
        assertTrue(waitFor(() -> texts(centre).contains("歡迎來到預約取書區") && texts(centre).contains("歡迎光臨總館"), 3000));
        // One row a push (push 12's key "5101,20,12" and push 11's "5101,12,11").
        assertEquals(1, texts(centre).split("經典文學書展\n", -1).length - 1);

        // A long press opens the row menu dialog. The delete action removes only that row.
        row(centre, "歡迎來到預約取書區").performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_notification_history_menu_tv_delete).performClick();
        assertTrue(waitFor(() -> !texts(centre).contains("歡迎來到預約取書區"), 3000));
        assertTrue(texts(centre).contains("歡迎光臨總館"));

        // Delete-all must also empty the rows that are left.
        centre.findViewById(R.id.fragment_notification_history_tv_delete_all).performClick();
        assertTrue(waitFor(() -> !texts(centre).contains("歡迎光臨總館"), 3000));
    }

    @Test
    public void beaconPushOpensItsDetailAndTheBookFair() {
        MainActivity a = open(null);
        beacons(a, "5101", "20", 0.5);
        assertTrue(waitFor(() -> titles().contains("經典文學書展"), 5000));
        // The log table's length is compared later, so the open event must be a new entry and not
        // an older one.
        String logs = server.tableJson("app_logs");
        ctl.newIntent(tap("經典文學書展"));
        View detail = page(a, "fragment_tag_beacon_push_info_fragment").getView();
        assertTrue(texts(detail).contains("一樓大廳書展進行中。"));
        assertTrue(waitFor(() -> server.tableJson("app_logs").length() > logs.length()
                && server.tableJson("app_logs").contains("app_notification_open"), 5000));

        // The detail page's book-fair button leads to the fair list.
        detail.findViewById(R.id.button_push_book_exh).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_fairs_list") != null, 5000));
    }

    @Test
    public void placePushOpensItsDetailAndGuidesThere() {
        MainActivity a = open(null);
        fences(a);
        move(a, LIB_LAT, LIB_LNG);
        assertTrue(waitFor(() -> titles().contains("歡迎光臨總館"), 5000));
        ctl.newIntent(tap("歡迎光臨總館"));
        View detail = page(a, "fragment_tag_geo_fence_notification_info_fragment").getView();
        assertTrue(texts(detail).contains("今天的開館時間為 08:30-21:00。"));
        // The guide button opens navigation.
        detail.findViewById(R.id.button_push_guide).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_navi") != null, 5000));
    }

    // ---- helpers ----

    static TextView find(View v, String text) {
        // Depth-first search that returns the first TextView whose text exactly matches.
        // contentEquals also accepts styled text. Unlike texts, it does not check visibility.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        // null tells row to fail with the missing text.
        return null;
    }

    /** The tappable row that shows this text. */
    static View row(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    static void click(View root, String text) {
        row(root, text).performClick();
        // Idles so the work posted by the click runs before the caller checks the screen.
        idle();
    }

    /** A new app process: its AltBeacon stand-in, fence list and radio as a fresh start has them. */
    static void freshStart() {
        freshBeaconManager();
        // The static fence list would otherwise keep fences from an earlier test.
        MainActivity.geofenceList = new ArrayList<>();
        // A test that turns Bluetooth off would otherwise leave it off for the next test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static void closeApp() {
        // Lifecycle order is pause, then stop, then destroy. The null guard lets this run twice in
        // one test.
        if (ctl != null) ctl.pause().stop().destroy();
        ctl = null;
        // Lets exit-time work, such as the trace upload, run.
        idle();
    }

    /** A start as the user sees it: MainActivity, then the permission dialog answered with Allow. */
    static MainActivity open(Intent intent) {
        // With an intent, the activity is launched as if a notification was tapped while the app
        // was not running.
        ctl = intent == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
        // setup() takes the activity through create, start and resume, and makes it visible.
        MainActivity a = ctl.setup().get();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            // Grants exactly what was requested. The zero-filled array reports each request as
            // PERMISSION_GRANTED, which equals 0.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // Closes any dialog left from startup, so later checks on the latest dialog see only new
        // ones.
        dismissDialog();
        return a;
    }

    /** The AltBeacon stand-in is one per process: each start of the app gets a fresh one. */
    static void freshBeaconManager() {
        try {
            Field f = BeaconManager.class.getDeclaredField("instance");
            f.setAccessible(true);
            // Nulling the static singleton makes the next getInstanceForApplication build a new
            // manager.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Reflection failure fails the test instead of leaving the old manager in place.
            throw new AssertionError(e);
        }
    }

    /** One scan cycle of the beacon radio seeing one beacon at a distance in metres. */
    static void beacons(MainActivity a, String major, String minor, double metres) {
        // Idles first so the activity's ranging setup has run. Idles after so any resulting
        // notification work finishes.
        idle();
        BeaconManager.getInstanceForApplication(a).deliverBeacons(Collections.singletonList(beacon(major, minor, metres)));
        idle();
    }

    static Beacon beacon(String major, String minor, double metres) {
        // Every test beacon shares this UUID, so only major, minor and distance decide the
        // outcome.
        return new Beacon("a3c7d0e2-5b1f-4c6a-9e8d-1f2a3b4c5d6e", major, minor, metres);
    }

    /** Play services' client has connected (it cannot here): the fences are fetched and registered. */
    static void fences(MainActivity a) {
        // Called with a null second argument. The fetch is asynchronous, so readiness is judged by
        // the static list filling.
        GeoFenceManager.getInstance().getGeoFenceDataAndRegister(a, null);
        assertTrue(waitFor(() -> !MainActivity.geofenceList.isEmpty(), 5000));
    }

    static android.location.Location fix(double lat, double lng) {
        // A GPS fix time-stamped now.
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static void move(MainActivity a, double lat, double lng) {
        // simulateLocation feeds the fix to the activity's registered location listeners.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(lat, lng));
        idle();
    }

    /** A server push arrives; returns the intent its notification opens when tapped. */
    static Intent fcm(String title, String body, String type) {
        Bundle b = new Bundle();
        // The gcm.n.* keys give the message a notification part with this title and body, unlike
        // the data-only test.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        b.putString("type", type);
        Robolectric.buildService(NLPIFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        // Throws if the service did not post a notification under this exact title.
        return tap(title);
    }

    static NotificationManager nm() {
        // The application's manager, the same one the services post through.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<String> titles() {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a missing title into "null" rather than failing.
        for (Notification n : shadowOf(nm()).getAllNotifications()) out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        return out;
    }

    /** The intent a notification opens, as the system hands it to the app when the user taps it. */
    static Intent tap(String title) {
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                Intent[] saved = shadowOf(n.contentIntent).getSavedIntents();
                // A content intent can save several intents. The last is the one the app receives.
                return saved[saved.length - 1];
            }
        }
        // The message lists the current titles to show what was posted instead.
        throw new AssertionError("no notification " + title + " in " + titles());
    }

    /** Every text a view shows. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Only shown TextViews are added, each followed by a newline. isShown also requires the
        // ancestors to be visible.
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        // Recursion covers all children, so text in nested pager pages and list rows is included.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
