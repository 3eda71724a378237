package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.view.navi.BookshelfExceptionFragment;
import com.soltavex.nlpi.view.navi.NaviFragment;
import com.soltavex.nlpi.view.navi.NaviMainFragment;
import com.soltavex.nlpi.view.navi.PoiSearchActivity;
import com.soltavex.nlpi.view.theme_guide.GuideFloorListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import mapstandin.FakeGoogleMap;
import mapstandin.FakeShape;
import mapstandin.MapsStandIn;

/** The map pages run on the maps stand-in with positions from OGService. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {
    static final LatLng LOBBY = new LatLng(24.12716, 120.67066), ELEVATOR = new LatLng(24.1273, 120.6708);
    /** Maps made by earlier tests in this sandbox are not this test's. */
    static int mapsBefore;

    @Before
    public void forgetEarlierMaps() {
        mapsBefore = MapsStandIn.maps().size();
    }

    /** The latest map this test's pages made, or null. */
    static FakeGoogleMap map() {
        return MapsStandIn.maps().size() > mapsBefore ? MapsStandIn.lastMap() : null;
    }

    /** Starts the app and answers its permission request with "allow", as a user does; OGService then starts. */
    static MainActivity startWithLocation() {
        MainActivity a = startMain();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r != null) {
            shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        }
        idle();
        return a;
    }

    /** A fix from the device's location service, as OGService receives it. */
    static void standAt(MainActivity a, LatLng at) {
        standAt(a, at, null);
    }

    /** A fix a second after the last one that names its floor ("floor" extra, as an indoor positioning provider gives it), or none when null. */
    static void standAt(MainActivity a, LatLng at, String floor) {
        aSecondLater();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (floor != null) {
            Bundle extras = new Bundle();
            extras.putString("floor", floor);
            l.setExtras(extras);
        }
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** One fix a second at each point, on the given floor. */
    static void walk(MainActivity a, List<LatLng> points, String floor) {
        for (LatLng p : points) standAt(a, p, floor);
    }

    /** Home tile "navigation": the map and guide page; returns its navigation menu tab. */
    static View openNaviMenu(MainActivity a) {
        a.findViewById(R.id.activity_main_ll_navigation).performClick();
        page(a, "fragment_tag_theme_guide_main");
        return tab(a, NaviMainFragment.class).getView();
    }

    /** Lets a second of the app's clock pass (a map page asks for the position a second after it opens). */
    static void aSecondLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static FakeGoogleMap mapWith(String title) {
        aSecondLater();
        waitFor(() -> map() != null && map().marker(title) != null, 5000);
        assertNotNull("no marker " + title, map() == null ? null : map().marker(title));
        return map();
    }

    /** A map page opened from the navigation menu's option, with the user in the lobby and 1F's places drawn. */
    static View mapInTheLobby(MainActivity a, int option) {
        openNaviMenu(a).findViewById(option).performClick();
        View page = page(a, "fragment_tag_navi").getView();
        standAt(a, LOBBY);
        mapWith("服務台");
        return page;
    }

    /** The map page's floor selector: opens it and taps the floor of that name. */
    static void pickFloor(View page, String name) {
        page.findViewById(R.id.map_content_view_fab_floors_selector).performClick();
        LinearLayout floors = page.findViewById(R.id.map_content_view_ll_floors);
        for (int i = 0; i < floors.getChildCount(); i++)
            if (floors.getChildAt(i) instanceof TextView && name.equals(((TextView) floors.getChildAt(i)).getText().toString())) floors.getChildAt(i).performClick();
    }

    /** The map once a route is drawn; returns the end of the last polyline. */
    static LatLng routeEnd() {
        aSecondLater();
        assertTrue("no route drawn", waitFor(() -> map() != null && !map().polylines.isEmpty(), 5000));
        List<FakeShape> lines = map().polylines;
        List<LatLng> p = lines.get(lines.size() - 1).points();
        return p.get(p.size() - 1);
    }

    static void assertNear(LatLng want, LatLng got) {
        assertTrue(want + " != " + got, Math.abs(want.latitude - got.latitude) < 1e-6 && Math.abs(want.longitude - got.longitude) < 1e-6);
    }

    static String dialogMessage() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle();
    }

    @Test
    public void mapAndGuideMenu() {
        MainActivity a = startMain();
        View menu = openNaviMenu(a);
        View tg = page(a, "fragment_tag_theme_guide_main").getView();
        assertEquals(3, ((TabLayout) tg.findViewById(R.id.fragment_theme_guide_main_tl)).getTabCount());
        LinearLayout guides = tg.findViewById(R.id.fragment_theme_guide_main_ll_guides);
        assertTrue(waitFor(() -> guides.getChildCount() == 2, 5000));
        for (int id : new int[]{R.id.fragment_navi_main_iwrav_museum_navi, R.id.fragment_navi_main_iwrav_museum_accessible_navi,
                R.id.fragment_navi_main_iwrav_museum_emergency_navi, R.id.fragment_navi_main_iwrav_find_car_navi})
            assertTrue(menu.findViewById(id).isShown());
    }

    /** Floor tiles from the server, its POIs as markers, a tapped marker's sheet, the route to it. */
    @Test
    public void browseMapAndNavigateToAPoi() throws Exception {
        View nv = mapInTheLobby(startWithLocation(), R.id.fragment_navi_main_iwrav_museum_navi);
        FakeGoogleMap m = map();
        tiles(m);
        LatLng desk = m.marker("服務台").position();
        m.clickMarker(m.marker("服務台"));
        idle();
        assertEquals("服務台", text(nv, R.id.poi_info_header_view_tv_title));
        nv.findViewById(R.id.poi_info_header_view_tv_navi).performClick();
        assertNear(desk, routeEnd());
    }

    /** The map's search offers the places the map draws (no shelves, no parking spaces); the one picked is selected and routed to. */
    @Test
    public void searchAPlaceAndNavigateToIt() {
        MainActivity a = startWithLocation();
        View nv = mapInTheLobby(a, R.id.fragment_navi_main_iwrav_museum_navi);
        ((EditText) nv.findViewById(R.id.map_content_view_tv_search)).setText("停車");
        nv.findViewById(R.id.search_quest_btn).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, search.intent).setup().get();
        ListView found = s.findViewById(R.id.activity_search_lv);
        assertEquals(List.of("停車場入口"), names(found));
        EditText keyword = s.findViewById(R.id.activity_search_oet);
        keyword.setText("書");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("密集書庫", "預約取書區", "自助借書機"), names(found));
        found.performItemClick(null, 2, 0);
        shadowOf(a).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        LatLng place = mapWith("自助借書機").marker("自助借書機").position();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("自助借書機", text(nv, R.id.poi_info_header_view_tv_title));
        nv.findViewById(R.id.poi_info_header_view_tv_navi).performClick();
        assertNear(place, routeEnd());
    }

    /** The names a search list shows once the server's answers are in. */
    static List<String> names(ListView list) {
        waitFor(() -> list.getCount() > 0, 5000);
        idle();
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(String.valueOf(list.getItemAtPosition(i)));
        return out;
    }

    /** To a POI on 2F the step-free route leaves 1F by the lift. */
    @Test
    public void accessibleRouteTakesTheLift() {
        View nv = mapInTheLobby(startWithLocation(), R.id.fragment_navi_main_iwrav_museum_accessible_navi);
        pickFloor(nv, "2F");
        FakeGoogleMap m = mapWith("兒童室");
        m.clickMarker(m.marker("兒童室"));
        idle();
        nv.findViewById(R.id.poi_info_header_view_tv_navi).performClick();
        routeEnd();
        boolean viaLift = false;
        for (FakeShape p : m.polylines) viaLift |= Math.abs(p.points().get(p.points().size() - 1).latitude - ELEVATOR.latitude) < 1e-6;
        assertTrue(viaLift);
    }

    @Test
    public void emergencyRouteToTheNearestAed() {
        MainActivity a = startWithLocation();
        standAt(a, new LatLng(24.12722, 120.67078));
        openNaviMenu(a).findViewById(R.id.fragment_navi_main_iwrav_museum_emergency_navi).performClick();
        page(a, "fragment_tag_emergency_main").getView().findViewById(R.id.fragment_emergency_main_tv_aed).performClick();
        page(a, "fragment_tag_navi");
        assertNear(LOBBY, routeEnd());
    }

    static View carPage(MainActivity a) {
        openNaviMenu(a).findViewById(R.id.fragment_navi_main_iwrav_find_car_navi).performClick();
        return page(a, "fragment_tag_car_finding_main").getView();
    }

    static View recordCar(MainActivity a, View car, boolean b2, String number) {
        car.findViewById(R.id.fragment_car_finding_main_tv_record).performClick();
        View set = page(a, "fragment_tag_car_location_setting").getView();
        set.findViewById(b2 ? R.id.fragment_parking_space_setting_tv_b2 : R.id.fragment_parking_space_setting_tv_b1).performClick();
        ((EditText) set.findViewById(R.id.fragment_parking_space_setting_oet_park_number)).setText(number);
        set.findViewById(R.id.fragment_parking_space_setting_tv_confirm).performClick();
        idle();
        return set;
    }

    /** A number outside the floor's range is refused; a good one is shown on the car page until cancelled. */
    @Test
    public void recordAndCancelParkingSpace() {
        MainActivity a = startMain();
        View car = carPage(a);
        View set = recordCar(a, car, true, "200");
        assertEquals(View.VISIBLE, set.findViewById(R.id.fragment_parking_space_setting_tv_error_msg).getVisibility());
        ((EditText) set.findViewById(R.id.fragment_parking_space_setting_oet_park_number)).setText("12");
        set.findViewById(R.id.fragment_parking_space_setting_tv_confirm).performClick();
        idle();
        TextView info = car.findViewById(R.id.fragment_car_finding_main_tv_info);
        assertTrue(info.isShown());
        assertEquals("您的車停在 B2 12 號車位", info.getText().toString());
        car.findViewById(R.id.fragment_car_finding_main_tv_cancel_record).performClick();
        assertTrue(car.findViewById(R.id.fragment_car_finding_main_tv_record).isShown());
        assertEquals(View.INVISIBLE, info.getVisibility());
    }

    @Test
    public void navigateBackToTheCar() {
        MainActivity a = startWithLocation();
        standAt(a, LOBBY);
        View car = carPage(a);
        recordCar(a, car, false, "5");
        car.findViewById(R.id.fragment_car_finding_main_tv_start_navi).performClick();
        page(a, "fragment_tag_navi");
        assertNear(new LatLng(24.1269, 120.6703 + 4 * 3e-5), routeEnd());
    }

    /** A space the car park does not have (the app allows 1–71 on B1): the server's refusal is shown. */
    @Test
    public void unknownSpaceShowsTheServersMessage() {
        MainActivity a = startWithLocation();
        standAt(a, LOBBY);
        View car = carPage(a);
        recordCar(a, car, false, "65");
        car.findViewById(R.id.fragment_car_finding_main_tv_start_navi).performClick();
        assertTrue(waitFor(() -> "查無此車位".equals(dialogMessage()), 5000));
        dismissDialog();
        // Asked again, then left before the server has answered: the refusal comes to no page.
        synchronized (server) {
            car.findViewById(R.id.fragment_car_finding_main_tv_start_navi).performClick();
            dismissDialog();
            car.findViewById(R.id.fragment_car_finding_main_fl_back).performClick();
            idle();
        }
        waitFor(() -> false, 1000);
        assertNull(dialogMessage());
    }

    /** No fix comes after start navigation and the user leaves the page: the wait ends without a word. */
    @Test
    public void carPageLeftWhileWaitingForAFix() {
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        MainActivity a = startMain();
        View car = carPage(a);
        recordCar(a, car, false, "5");
        car.findViewById(R.id.fragment_car_finding_main_tv_start_navi).performClick();
        dismissDialog();
        car.findViewById(R.id.fragment_car_finding_main_fl_back).performClick();
        for (int tick = 0; tick < 3; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            idle();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
        assertNull(dialogMessage());
    }

    /** Search → book detail → a copy's navigate button. */
    static void navigateToCopy(MainActivity a, String words) {
        a.findViewById(R.id.activity_main_ll_search).performClick();
        View p = page(a, "fragment_tag_search_main").getView();
        ((EditText) p.findViewById(R.id.fragment_search_main_oet_search)).setText(words);
        p.findViewById(R.id.fragment_search_main_tv_search).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_search_result_list") != null, 5000);
        RecyclerView rv = page(a, "fragment_tag_search_result_list").getView().findViewById(R.id.fragment_search_result_list_rv);
        layout(rv);
        rv.getChildAt(0).performClick();
        RecyclerView copies = page(a, "fragment_tag_book_detail_info").getView().findViewById(R.id.fragment_book_detail_info_rv);
        layout(copies);
        copies.getChildAt(0).findViewById(R.id.item_book_located_info_tv_navigate).performClick();
    }

    /** Indoors on 1F (chosen on the map page), then a copy's route preview → guide; returns the route's map page. */
    static View guideIndoorsTo(MainActivity a, String words) {
        openNaviMenu(a).findViewById(R.id.fragment_navi_main_iwrav_museum_navi).performClick();
        View browse = page(a, "fragment_tag_navi").getView();
        browse.findViewById(R.id.map_content_view_iv_indoor).performClick();
        standAt(a, NaviFragment.START_LOCATION, "1");
        browse.findViewById(R.id.map_content_view_fl_action_bar_home).performClick();
        navigateToCopy(a, words);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment") != null, 5000);
        standAt(a, NaviFragment.START_LOCATION, "1");
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment")).getDialog().findViewById(R.id.guide).performClick();
        View nv = page(a, "fragment_tag_navi").getView();
        routeEnd();
        return nv;
    }

    /**
     * Across floors: at the end of the 1F leg the prompt "請前往2F" is answered; a fix on 2F releases the floor
     * lock and redraws 2F; walking the 2F leg to the shelf opens the shelf page in "navigation" mode.
     */
    @Test
    public void routeUpToA2FShelf() {
        MainActivity a = startWithLocation();
        View nv = guideIndoorsTo(a, "恐龍");
        FakeGoogleMap m = map();
        List<LatLng> onFirst = m.polylines.get(0).points(), onSecond = m.polylines.get(m.polylines.size() - 1).points();
        nv.findViewById(R.id.map_content_view_fab_current_position).performClick();
        walk(a, onFirst, "1");
        assertEquals("請前往2F", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int redraws = java.util.Collections.frequency(m.calls, "clear");
        walk(a, onSecond.subList(0, 1), "2");
        assertTrue(java.util.Collections.frequency(m.calls, "clear") > redraws);
        assertEquals("2F", text(nv, R.id.map_content_view_tv_floor_level));
        walk(a, onSecond, "2");
        View shelf = page(a, "fragment_tag_bookshelf").getView();
        assertTrue(shelf.findViewById(R.id.fragment_bookshelf_tv_find_book_report).isShown());
        assertEquals("書架編號：3", text(shelf, R.id.fragment_bookshelf_tv_bookshelf_number));
    }

    /** Route preview (map dialog) → guide → the route to the shelf → the bookshelf page. */
    @Test
    public void routeToABookAndItsShelf() {
        MainActivity a = startWithLocation();
        standAt(a, LOBBY);
        navigateToCopy(a, "西遊");
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment") != null, 5000);
        DialogFragment preview = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment");
        idle();
        assertEquals(1, map().tileOverlays.size());
        preview.getDialog().findViewById(R.id.guide).performClick();
        View nv = page(a, "fragment_tag_navi").getView();
        assertNear(new LatLng(24.1272, 120.67064), routeEnd());
        nv.findViewById(R.id.map_content_view_fl_action_bar_home).performClick();
        View shelf = page(a, "fragment_tag_bookshelf").getView();
        assertEquals("《西遊記》在 中文書架 800-999", text(shelf, R.id.fragment_bookshelf_tv_desc));
        assertEquals("書架編號：18", text(shelf, R.id.fragment_bookshelf_tv_bookshelf_number));
        assertEquals("B面", text(shelf, R.id.fragment_bookshelf_tv_bookshelf_side));
    }

    /** A copy whose location has no shelf: the server's text is shown on the bookshelf error page. */
    @Test
    public void unroutableCopyShowsTheServersText() {
        MainActivity a = startWithLocation();
        navigateToCopy(a, "資料結構");
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_bookshelf_exception") != null, 5000);
        assertEquals("此館藏位置目前無法導航，請洽服務台。",
                text(page(a, "fragment_tag_bookshelf_exception").getView(), R.id.fragment_bookshelf_exception_tv_content));
        // An error the app has no words of its own for: the route's text is shown too.
        Fragment other = BookshelfExceptionFragment.newInstance(new Gson().fromJson(
                "{\"result\":\"true\",\"error_message\":\"FLOOR CLOSED\",\"text\":\"此樓層暫停開放\"}", BookNavigationRoute.class));
        AnimationFragmentManager.getInstance().addFragmentPage(a, R.id.activity_main_fl, other, "fragment_tag_bookshelf_exception");
        idle();
        assertEquals("此樓層暫停開放", text(other.getView(), R.id.fragment_bookshelf_exception_tv_content));
    }

    /** Floor tab → 1F's exhibits → an exhibit → its map, its sheet, the route to it. */
    @Test
    public void exhibitsByFloor() {
        MainActivity a = startWithLocation();
        standAt(a, LOBBY);
        openNaviMenu(a);
        LinearLayout floors = tab(a, GuideFloorListFragment.class).getView().findViewById(R.id.fragment_guide_floor_list_ll_contents);
        floors.getChildAt(floors.getChildCount() - 1).performClick();
        View d = page(a, "fragment_tag_guide_detail").getView();
        assertEquals("1F", text(d, R.id.fragment_guide_detail_tv_action_bar_title));
        RecyclerView rv = d.findViewById(R.id.fragment_guide_detail_rv);
        layout(rv);
        rv.getChildAt(0).performClick();
        View nv = page(a, "fragment_tag_navi").getView();
        LatLng exhibit = mapWith("光之穹頂").marker("光之穹頂").position();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("光之穹頂", text(nv, R.id.poi_info_header_view_tv_title));
        nv.findViewById(R.id.poi_info_header_view_tv_navi).performClick();
        assertNear(exhibit, routeEnd());
    }

    /** The map's one tile overlay, once it has given a tile from the server. */
    static FakeShape tiles(FakeGoogleMap m) {
        assertEquals(1, m.tileOverlays.size());
        Tile tile = ((TileProvider) m.tileOverlays.get(0).get("tileProvider")).getTile(877600, 448000, 21);
        assertTrue(tile.data != null && tile.data.length > 0);
        return m.tileOverlays.get(0);
    }

    /** The end of the map's one visible polyline. */
    static LatLng visibleRouteEnd(FakeGoogleMap m) {
        List<LatLng> end = null;
        for (FakeShape p : m.polylines) if (Boolean.TRUE.equals(p.get("visible"))) { assertNull("two routes shown", end); end = p.points(); }
        assertNotNull("no route shown", end);
        return end.get(end.size() - 1);
    }

    /** Guide list → a guide → 1F's tiles, numbered exhibit and route → 2F's, labelled 2F → an exhibit's sheet. */
    @Test
    public void themeGuideMap() {
        MainActivity a = startMain();
        openNaviMenu(a);
        LinearLayout guides = page(a, "fragment_tag_theme_guide_main").getView().findViewById(R.id.fragment_theme_guide_main_ll_guides);
        assertTrue(waitFor(() -> guides.getChildCount() == 2, 5000));
        guides.getChildAt(0).performClick();
        View gv = page(a, "fragment_tag_guide_map").getView();
        FakeGoogleMap m = mapWith("光之穹頂");
        FakeShape tiles1F = tiles(m);
        assertEquals(1, ((POI) m.marker("光之穹頂").tag()).getGuideOrder());
        assertNull(m.marker("閱讀之樹"));
        assertNear(ELEVATOR, visibleRouteEnd(m));
        pickFloor(gv, "2F");
        mapWith("閱讀之樹");
        assertEquals("2F", text(gv, R.id.map_content_view_tv_floor_level));
        assertTrue(gv.findViewById(R.id.map_content_view_tv_floor_level).isShown());
        assertNotSame(tiles1F, tiles(m));
        assertNull(m.marker("光之穹頂"));
        FakeShape tree = m.marker("閱讀之樹");
        assertEquals(2, ((POI) tree.tag()).getGuideOrder());
        assertNear(tree.position(), visibleRouteEnd(m));
        m.clickMarker(tree);
        idle();
        assertEquals("閱讀之樹", text(gv, R.id.poi_info_header_view_tv_title));
        assertEquals("兒童室中央的大型木雕作品。", text(gv, R.id.poi_info_view_desc));
    }
}
