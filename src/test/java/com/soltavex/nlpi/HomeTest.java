/*
 * Checks what MainActivity does on start and from its home page against the test server. One test
 * compares the home counters and the static caches with the fixture JSON the server serves; two
 * drive the permission, GPS and Bluetooth prompts through Robolectric shadows and check that a
 * simulated fix reaches OGService.mLocation; one taps every home tile, logged out and then logged
 * in; one switches the language through settings and reads the shown texts back. The helpers tile
 * and home move between pages, and home asserts the back stack is empty after each return, so
 * later steps always start from the home page.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.service.OGService;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start against the stand-in, the first-run checks, every home tile, and the language setting. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void startFillsTheHomeCountersAndTheCaches() throws Exception {
        // Resets the server and nulls MainActivity's static caches first, so the counts checked
        // below can only come from this start and not from an earlier test in the same process.
        resetServer();
        MainActivity.allErrorListData = null;
        MainActivity.allAnnounceInfo = MainActivity.allActivityInfo = null;
        MainActivity.allLibrariesInfo = null;
        MainActivity.NLPILinks = null;
        MainActivity a = startMain();
        JsonObject fx = fixtures(), p = fx.getAsJsonObject("pavilion");
        LocalDateTime now = LocalDateTime.now();
        // Derives open the same way the counters are checked: the hour must lie in [open_hour,
        // close_hour) and the weekday, Monday 1 to Sunday 7, must differ from closed_weekday. With
        // hours 9 and 21, 20:59 is open and 21:00 is closed.
        boolean open = now.getHour() >= p.get("open_hour").getAsInt() && now.getHour() < p.get("close_hour").getAsInt()
                && now.getDayOfWeek().getValue() != p.get("closed_weekday").getAsInt();
        TextView total = a.findViewById(R.id.activity_main_total_people);
        // Waiting for the total counter to end in digits ensures the counter answers have arrived
        // before any counter text is compared.
        assertTrue(waitFor(() -> total.getText().toString().matches(".*\\d+"), 5000));
        assertEquals(a.getText(R.string.home_main_pavilion_open) + p.get(open ? "open_text" : "closed_text").getAsString(),
                text(a, R.id.activity_main_pavilion_open));
        // While open, people now are the base count plus the bookings in use (status U/L).
        int inUse = 0;
        for (com.google.gson.JsonElement b : fx.getAsJsonArray("bookings")) {
            if (b.getAsJsonObject().get("status").getAsString().matches("[UL]")) inUse++;
        }
        // Example: now_base 10 with bookings in statuses U, L and C gives 10 + 2 = 12 while open;
        // when closed the expected count is 0 whatever the bookings.
        assertEquals(a.getText(R.string.home_main_now_people) + String.valueOf(open ? p.get("now_base").getAsInt() + inUse : 0),
                text(a, R.id.activity_main_now_people));
        // The total adds today's app starts; this start's own log may reach the server first.
        int base = p.get("total_base").getAsInt();
        String label = a.getText(R.string.home_main_total_people).toString();
        // Accepts either total_base or total_base + 1, because this start's own log may or may not
        // have reached the server before the total was read.
        assertTrue(total.getText().toString(), total.getText().toString().equals(label + base)
                || total.getText().toString().equals(label + (base + 1)));

        // Each cached array must hold exactly as many entries as the matching fixture array, so
        // nothing was dropped or doubled while parsing.
        assertEquals(fx.getAsJsonArray("errors").size(), MainActivity.allErrorListData.length);
        assertEquals(fx.getAsJsonArray("news").size(), MainActivity.allAnnounceInfo.getChannel().getItem().length);
        assertEquals(fx.getAsJsonArray("activities").size(), MainActivity.allActivityInfo.getChannel().getItem().length);
        assertEquals(fx.getAsJsonObject("info").getAsJsonArray("hall_info").size(), MainActivity.allLibrariesInfo.getLibraryHallInfos().length);
        assertEquals(fx.getAsJsonArray("links").size(), MainActivity.NLPILinks.length);

        DataCacheManager cache = DataCacheManager.getInstance();
        int buildings = fx.getAsJsonArray("buildings").size();
        assertEquals(buildings, cache.getAllBuildings(a).length);
        // The building list is checked at once, but the three per-building maps are filled later,
        // so the test polls until each is non-null and has one entry per building.
        assertTrue(waitFor(() -> cache.getAllBuildingFloorsMap(a) != null && cache.getAllBuildingFloorsMap(a).size() == buildings
                && cache.getAllBuildingExhibitFloorsMap(a) != null && cache.getAllBuildingExhibitFloorsMap(a).size() == buildings
                && cache.getAllBuildingExhibitThemesMap(a) != null && cache.getAllBuildingExhibitThemesMap(a).size() == buildings, 5000));
        // The test expects building id "4" to have as many floors as the first building in the
        // fixtures.
        assertEquals(fx.getAsJsonArray("buildings").get(0).getAsJsonObject().getAsJsonArray("floors").size(), cache.getFloorsByBuildingId(a, "4").length);
    }

    @Test
    public void firstRunAsksForPermissionsThenStartsThePositionSource() {
        // Cleared so that the final equality proves the simulated fix, and no earlier one, reached
        // OGService.
        OGService.mLocation = null;
        MainActivity a = startMain();
        // The host has granted location and camera only: the Android 12+ list is asked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // On start the activity asks for the not-yet-granted permissions with request code 88; the
        // same code must be passed back below.
        assertEquals(88, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];   // all PERMISSION_GRANTED
        a.onRequestPermissionsResult(88, asked.requestedPermissions, granted);
        Location fix = fix(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // After the result comes back and the looper runs, a GPS fix fed to the shadow
        // LocationManager must appear as OGService.mLocation.
        assertEquals(fix, OGService.mLocation);
    }

    @Test
    public void gpsOffOffersTheSettingsAndBluetoothOffAsksToSwitchItOn() {
        OGService.mLocation = null;
        // The controller is built without setup so the providers, the Bluetooth state and the
        // permissions can be set before onCreate reads them.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        ShadowLocationManager location = shadowOf((LocationManager) start.get().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the Bluetooth permissions granted, switched-off Bluetooth leads to the enable
        // request instead of a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        MainActivity a = start.setup().get();
        idle();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(a).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        // Once the enable request returns RESULT_OK with Bluetooth on, exactly one BLE scan
        // callback must be registered.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());

        // The GPS prompt is found among all dialogs shown by its exact message, because other
        // dialogs may have been shown after it.
        AlertDialog gps = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "位置服務尚未開啟，請設定".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().get();
        // Clicking the negative button and idling lets the start go on without GPS, which is why
        // the later fix comes from the network provider.
        gps.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Location fix = fix(LocationManager.NETWORK_PROVIDER);   // the position now comes without GPS
        location.simulateLocation(fix);
        idle();
        assertEquals(fix, OGService.mLocation);
    }

    @Test
    public void everyTileOpensItsPageAndAsksForLoginWhereNeeded() {
        MainActivity a = startMain();
        tile(a, R.id.activity_main_fl_menu, "fragment_tag_settings_main");
        tile(a, R.id.activity_main_ll_user_info, "fragment_tag_user_info_main");
        tile(a, R.id.activity_main_ll_search, "fragment_tag_search_main");
        tile(a, R.id.activity_main_ll_notifications, "fragment_tag_notification_center");
        tile(a, R.id.activity_main_ll_book_fairs, "fragment_tag_book_fairs");
        tile(a, R.id.activity_main_ll_vr, "fragment_tag_ar");
        tile(a, R.id.activity_main_ll_navigation, "fragment_tag_theme_guide_main");
        // Logged out, this click happens before the monster intro control is tried in the loop
        // below.
        a.findViewById(R.id.activity_main_ms_math).performClick();
        // Each of these five controls needs a login: the test expects the no-login dialog, then
        // the login page after dismissing it, then a return home before the next control.
        for (int id : new int[]{R.id.activity_main_action_bar_barcode, R.id.activity_main_ll_booking,
                R.id.activity_main_ll_space_manage, R.id.activity_main_ll_mission, R.id.activity_main_monster_fl_intro_tv}) {
            a.findViewById(id).performClick();
            idle();
            assertEquals(a.getString(R.string.dialog_message_no_login),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            dismissDialog();
            page(a, "fragment_tag_login");
            home(a);
        }

        // After login, the same controls are tried again and must open their own pages or
        // activities.
        loginAs(a, "reader01", "Passw0rd!");
        home(a);
        tile(a, R.id.activity_main_ll_space_manage, "fragment_tag_space_main");
        tile(a, R.id.activity_main_ll_mission, "fragment_tag_mission");
        a.findViewById(R.id.activity_main_ms_math).performClick();
        a.findViewById(R.id.activity_main_monster_fl_intro_tv).performClick();
        page(a, "fragment_tag_treasure_main");
        a.onBackPressed();   // Home keeps the treasure hunt's bottom page; Back leaves it
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        a.findViewById(R.id.activity_main_action_bar_barcode).performClick();
        assertEquals(UserBarcodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Pops every recorded start from the shadow's queue until it is empty, so the peek below
        // can only see a start made by the booking tile.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // the host also lists plain starts here; only the scanner's start is wanted below
        }
        a.findViewById(R.id.activity_main_ll_booking).performClick();
        // The scanner is started only after the patron check answers, so the test waits for the
        // start to be recorded.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000));
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("barcode", scan.getStringExtra("ScanType"));
    }

    @Test
    public void languageSettingShowsTheTextsInEnglishAndBackInChinese() throws Exception {
        resetServer();
        // setup runs create, start and resume, so the activity is live before the settings page is
        // opened.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Settings|Library|My Account|Catalog Search|Self-checkout|Notifications|Book Fairs|AR Tour"
                + "|Space Booking|Missions|Indoor Navigation|Settings|Language: English|Search"
                + "|Please enter some text.|Title: 好餓的毛毛蟲|Add to favorites|Checked-out|Available", shownIn(c, "English"));
        // Both strings list the texts in the order shownIn collects them: action bar, tiles,
        // settings, search, book page.
        assertEquals("設定|圖書館|個人資訊|館藏查詢|自助借書|通知|書展|AR導覽|空間預約|任務|館內導覽|設定|語言: 繁體中文|查詢"
                + "|請輸入內容|書名：好餓的毛毛蟲|加入收藏|借閱中|在架", shownIn(c, "繁體中文"));
        // Closes the activity's lifecycle at the end of the test.
        c.pause().stop().destroy();
    }

    // ---- helpers ----

    /**
     * Settings → language → {@code language}: the page rebuilds the activity in it. Returns the texts then shown by
     * the home's action bar and tiles, the settings page, the search page (its search button, then a search without
     * words) and a book's page.
     */
    static String shownIn(ActivityController<MainActivity> c, String language) {
        // Opens settings and taps the language row, found by its label in the current language.
        c.get().findViewById(R.id.activity_main_fl_menu).performClick();
        InfoPagesTest.tap(page(c.get(), "fragment_tag_settings_main").getView(), c.get().getString(R.string.settings_main_page_option_locale));
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the item whose label equals the language name; a name missing from the list gives
        // index -1.
        choice.clickOnItem(Arrays.asList(choice.getItems()).indexOf(language));
        idle();
        // Read after idle, so the views below come from the activity as rebuilt in the chosen
        // language.
        MainActivity a = c.get();
        List<String> t = new ArrayList<>();
        // The action bar is reached as the menu button's parent, and its first two children are
        // assumed to be TextViews.
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.activity_main_fl_menu).getParent();
        t.add(((TextView) bar.getChildAt(0)).getText() + "|" + ((TextView) bar.getChildAt(1)).getText());
        for (int id : new int[]{R.id.activity_main_ll_user_info, R.id.activity_main_ll_search, R.id.activity_main_ll_booking,
                R.id.activity_main_ll_notifications, R.id.activity_main_ll_book_fairs, R.id.activity_main_ll_vr,
                R.id.activity_main_ll_space_manage, R.id.activity_main_ll_mission, R.id.activity_main_ll_navigation}) {
            // Each tile's label is its second child; a change in tile layout breaks this cast.
            t.add(((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(1)).getText().toString());
        }
        View settings = page(a, "fragment_tag_settings_main").getView();
        t.add(text(settings, R.id.fragment_settings_main_tv_action_bar_title));
        View locale = InfoPagesTest.findText(settings, a.getString(R.string.settings_main_page_option_locale));
        t.add(((TextView) locale).getText() + ": " + text((View) locale.getParent(), R.id.item_with_subtitle_tv_subtitle));
        home(a);
        a.findViewById(R.id.activity_main_ll_search).performClick();
        View search = page(a, "fragment_tag_search_main").getView();
        t.add(text(search, R.id.fragment_search_main_tv_search));
        search.findViewById(R.id.fragment_search_main_tv_search).performClick();
        // Searching with no words sets an error on the input; String.valueOf turns a missing error
        // into the text "null".
        t.add(String.valueOf(((TextView) search.findViewById(R.id.fragment_search_main_oet_search)).getError()));
        home(a);
        View book = SearchTest.detail(a, "好餓的毛毛蟲");
        t.add(text(book, R.id.fragment_book_detail_info_tv_book_title));
        t.add(text(book, R.id.fragment_book_detail_info_tv_favorite));
        RecyclerView copies = SearchTest.copies(book);
        // Only the copy rows the RecyclerView has laid out count as children, so copies off screen
        // are not read.
        for (int i = 0; i < copies.getChildCount(); i++) t.add(text(copies.getChildAt(i), R.id.item_book_located_info_tv_borrowed_status));
        home(a);
        return String.join("|", t);
    }

    /** Taps a home tile, checks the page it opened and goes back home with that page's Home icon. */
    static void tile(MainActivity a, int id, String tag) {
        // Any dialog the tile raises is dismissed before the page is looked up.
        a.findViewById(id).performClick();
        dismissDialog();
        assertNotNull(page(a, tag).getView());
        home(a);
    }

    /** Every page's Home icon posts event 19, which empties the page stack. */
    static void home(MainActivity a) {
        // Posting OmniEvent 19 on the default EventBus is how the test presses Home; the activity
        // must empty its back stack, which the assertion checks after idling.
        EventBus.getDefault().post(new OmniEvent(19, ""));
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fix at fixed coordinates timed now, for whichever provider the test simulates.
     */
    static Location fix(String provider) {
        Location l = new Location(provider);
        l.setLatitude(24.1271);
        l.setLongitude(120.6706);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static JsonObject fixtures() throws Exception {
        // Reads the fixtures resource as UTF-8 on each call; if the resource is missing,
        // getResourceAsStream returns null and building the reader fails.
        try (InputStreamReader in = new InputStreamReader(HomeTest.class.getResourceAsStream("/standin/fixtures.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}
