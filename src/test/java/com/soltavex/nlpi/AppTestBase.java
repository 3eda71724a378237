package com.soltavex.nlpi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.manager.UserInfoManager;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * The host set-up that Android would give the app: a zh-TW device (the app's own language), the
 * stand-in back-end on a loopback port (the nlpi.server setting points at it), Firebase's default
 * app, granted permissions and the map renderer stand-in.
 */
@Config(qualifiers = "zh-rTW-w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        // There are no Google services here: their https calls go to a closed loopback port, not out.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        server = BackendServer.start(0);
        System.setProperty("nlpi.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpHost() {
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:0:android:0").setApiKey("AIza" + "0".repeat(35)).setProjectId("none").build());
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        mapstandin.MapsStandIn.install();
        // A fresh process has a fresh EventBus: pages of an earlier test's activities must not get this test's events.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // ... and has seen no beacon yet
        MainActivity.Major = "";
        MainActivity.Minor = "";
        MainActivity.MajorArray.clear();
        MainActivity.MinorArray.clear();
        // ... and has fed no AR view yet
        com.soltavex.nlpi.module.ar.PoiDataFromApplicationModelExtension.injectedPois = false;
        // ... and has not entered the reading game
        MainActivity.isFromTreasure = false;
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    static MainActivity startMain() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Ends the activities a test started, so that none stays subscribed to the shared EventBus. */
    @org.junit.After
    public void endActivities() {
        for (org.robolectric.android.controller.ActivityController<MainActivity> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        started.clear();
    }

    /** Logs in the way a user does: the barcode button's note leads to the login page. */
    static void loginAs(MainActivity a, String account, String password) {
        a.findViewById(R.id.activity_main_action_bar_barcode).performClick();
        dismissDialog();
        logIn(a, account, password);
    }

    /** Fills the login page on screen and logs in; the success note's dismissal closes the page. */
    static void logIn(MainActivity a, String account, String password) {
        View login = page(a, "fragment_tag_login").getView();
        ((EditText) login.findViewById(R.id.fragment_login_et_account)).setText(account);
        ((EditText) login.findViewById(R.id.fragment_login_et_password)).setText(password);
        login.findViewById(R.id.fragment_login_tv_login).performClick();
        if (!waitFor(() -> UserInfoManager.getInstance().isLoggedIn(a), 5000)) throw new AssertionError("login failed");
        dismissDialog();
    }

    /** Puts the stand-in back to its fixtures, so each test starts from the same server state. */
    static void resetServer() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "__reset").openConnection();
        c.setRequestMethod("POST");
        org.junit.Assert.assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Hands the scanner's answer back to the page that started it. */
    static void scanned(MainActivity a, String code) {
        android.content.Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(com.soltavex.nlpi.view.search.BarcodeCaptureActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(a).receiveResult(request, 0, new android.content.Intent().putExtra("Barcode", code));
        idle();
    }

    static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    static Fragment page(MainActivity a, String tag) {
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) throw new AssertionError("page not open: " + tag);
        return f;
    }

    /** The open page of class c, also as a tab page of another page. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity a, Class<T> c) {
        idle();
        java.util.ArrayDeque<Fragment> open = new java.util.ArrayDeque<>(a.getSupportFragmentManager().getFragments());
        while (!open.isEmpty()) {
            Fragment f = open.poll();
            if (c.isInstance(f)) return (T) f;
            open.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("page not open: " + c.getSimpleName());
    }

    /** Dismisses the dialog on top, as a user's tap would. */
    static void dismissDialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
        idle();
    }

    /** Runs the main looper until the server's answers have arrived and been handled. */
    static void idle() {
        waitFor(() -> false, 300);
    }

    static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
