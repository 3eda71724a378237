package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.ar.SimpleArActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The AR menu, its AR camera and AR navigation, and an exhibit's VR view. No AR device here: the stand-ins track nothing. */
@RunWith(RobolectricTestRunner.class)
public class ArTest extends AppTestBase {

    /**
     * Opens the AR menu, checks its title and its logging, and then opens the AR camera from it.
     */
    @Test
    public void arMenuOpensTheArCamera() {
        MainActivity a = startMain();
        View menu = openArMenu(a);
        assertEquals(a.getString(R.string.fragment_ar_title), ((TextView) menu.findViewById(R.id.fragment_ar_tv_action_bar_title)).getText().toString());
        // The menu's opening is logged to the back-end's app_logs table as an ar_open item. The
        // log arrives asynchronously, so the check polls for up to 5 s.
        assertTrue(waitFor(() -> server.tableJson("app_logs").contains("\"item\":\"ar_open\""), 5000));
        menu.findViewById(R.id.fragment_ar_camera).performClick();
        // started also checks that the intent the app fired names ArCameraActivity before running
        // it.
        Activity camera = started(a, ArCameraActivity.class);
        assertFalse(camera.isFinishing());
        // The owl models to place once an owl image is tracked (never, here).
        assertTrue(texts(camera.getWindow().getDecorView()).startsWith("模型一 | 模型二 | "));
    }

    @Test
    public void arMenuOpensArNavigation() {
        // AR navigation follows the user's indoor position, so the indoor map is opened and the
        // user is placed in the lobby on 1F first.
        MainActivity a = NavigationTest.startWithLocation();
        NavigationTest.openNaviMenu(a).findViewById(R.id.fragment_navi_main_iwrav_museum_navi).performClick();
        page(a, "fragment_tag_navi").getView().findViewById(R.id.map_content_view_iv_indoor).performClick();
        NavigationTest.standAt(a, NavigationTest.LOBBY, "1");
        openArMenu(a).findViewById(R.id.fragment_ar_navigation).performClick();
        Activity ar = started(a, SimpleArActivity.class);
        assertFalse(ar.isFinishing());
        // Until the camera finds a target image (never, here), the AR view asks for one.
        assertTrue(texts(ar.getWindow().getDecorView()).contains("AR導航 | 請將畫面對準標的圖像"));
        // The fix in the lobby on 1F: the exhibits of 1F go to the AR view; the model buttons send their stored paths.
        java.util.List<String> scripts = SimpleArActivity.architectView.getCalledScripts();
        // The floor data reaches the AR view as a script call, and the call runs asynchronously,
        // so the check polls for it.
        assertTrue(waitFor(() -> scripts.toString().contains("World.loadFloorPoisFromJsonData([{") && scripts.toString().contains("光之穹頂"), 5000));
        assertFalse(scripts.toString().contains("閱讀之樹"));
        ar.findViewById(R.id.model_one_btn).performClick();
        ar.findViewById(R.id.model_two_btn).performClick();
        // Each of the two model buttons runs exactly one recognise-hint script, which gives a
        // count of 2.
        assertEquals(2, scripts.stream().filter(s -> s.startsWith("World.callPattenRecognizeHint(")).count());
    }

    @Test
    public void routePreviewOffersArGuidanceToTheShelf() {
        MainActivity a = startMain();
        askArGuidanceToTheShelf(a);
        Activity ar = started(a, SimpleArActivity.class);
        // The route reaches the AR screen as a serialised array, and a route needs more than one
        // point.
        assertTrue(((Object[]) ar.getIntent().getSerializableExtra("route")).length > 1);
        assertFalse(ar.isFinishing());
        // The guide's first hint along the route, and the way out of it.
        assertTrue(texts(ar.getWindow().getDecorView()).contains("沿路線前進 |  | 結束導航"));
    }

    @Test
    public void closingArGuidanceStopsItsGuideModel() {
        MainActivity a = NavigationTest.startWithLocation();
        NavigationTest.standAt(a, NavigationTest.LOBBY, "1");
        askArGuidanceToTheShelf(a);
        idle();
        // Built by hand instead of through started(), so the controller is kept and the test can
        // pause, stop and destroy the screen itself.
        ActivityController<SimpleArActivity> ar = Robolectric.buildActivity(SimpleArActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        idle();
        // Before arrival the guide model is placed ahead of the user again every second; closing the screen ends that.
        java.util.List<String> scripts = SimpleArActivity.architectView.getCalledScripts();
        NavigationTest.aSecondLater();
        // After one more second there is more than one placement call, so the placement repeats.
        assertTrue(scripts.stream().filter(s -> s.startsWith("World.createModelAtLocation(")).count() > 1);
        // The leave button is tapped and then the whole lifecycle is ended, as when the user
        // leaves the screen.
        ar.get().findViewById(R.id.map_content_view_tv_navi_leave).performClick();
        ar.pause().stop().destroy();
        // The script count is recorded here; two more seconds later it must be unchanged, so no
        // placement ran after closing.
        int guided = scripts.size();
        NavigationTest.aSecondLater();
        NavigationTest.aSecondLater();
        assertEquals(guided, scripts.size());
    }

    @Test
    public void exhibitWithAVrViewOpensIt() {
        MainActivity a = startMain();
        // Waits up to 10 s for the exhibit floor map to be cached before the guide is opened.
        assertTrue(waitFor(() -> DataCacheManager.getInstance().getAllBuildingExhibitFloorsMap(a) != null, 10000));
        a.findViewById(R.id.activity_main_ll_navigation).performClick();
        View guide = page(a, "fragment_tag_theme_guide_main").getView();
        ((TabLayout) guide.findViewById(R.id.fragment_theme_guide_main_tl)).getTabAt(1).select();
        idle();
        ViewGroup floors = guide.findViewById(R.id.fragment_guide_floor_list_ll_contents);
        floors.getChildAt(floors.getChildCount() - 1).performClick(); // 1F, listed last
        RecyclerView exhibits = page(a, "fragment_tag_guide_detail").getView().findViewById(R.id.fragment_guide_detail_rv);
        // Gives the list a fixed 720×2000 size and lays it out. A RecyclerView that was never laid
        // out has no view holders, so the lookup of position 0 would return null.
        exhibits.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        exhibits.layout(0, 0, 720, 2000);
        exhibits.findViewHolderForAdapterPosition(0).itemView.performClick();
        View vr = page(a, "fragment_tag_navi").getView().findViewById(R.id.poi_info_header_view_tv_vr);
        // isShown is true only if the VR button and all of its ancestors are visible.
        assertTrue(vr.isShown());
        vr.performClick();
        Activity page = started(a, VRGuideActivity.class);
        assertEquals(server.baseUrl() + "pages/vr-1.html", shadowOf((WebView) page.findViewById(R.id.activity_vr_guide_wv)).getLastLoadedUrl());
    }

    private static View openArMenu(MainActivity a) {
        a.findViewById(R.id.activity_main_ll_vr).performClick();
        return page(a, "fragment_tag_ar").getView();
    }

    /** The activity the app started, run as Android would run it. */
    private static Activity started(Activity from, Class<? extends Activity> cls) {
        // Idles first so that a start the app has queued is recorded before the next started
        // activity is read.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, as Android would.
        Activity next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    /**
     * Measures and lays out the whole window at 720×1280 so that the RecyclerViews in it bind
     * their rows, which getChildAt then returns.
     */
    private static <T extends View> T laidOut(T v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle();
        return v;
    }

    /**
     * Depth-first over the view tree: each shown TextView adds its text and " | ", and hidden ones
     * add nothing. For example, a shown "A", a hidden "B", a shown empty text and a shown "C" give
     * "A |  | C | ".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + " | " : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Searches 西遊記, opens its copy on the shelf, asks for the route there and taps AR guidance. */
    private static void askArGuidanceToTheShelf(MainActivity a) {
        a.findViewById(R.id.activity_main_ll_search).performClick();
        View search = page(a, "fragment_tag_search_main").getView();
        ((EditText) search.findViewById(R.id.fragment_search_main_oet_search)).setText("西遊記");
        search.findViewById(R.id.fragment_search_main_tv_search).performClick();
        // This wait's result is not checked; page() below fails if the result list is still not
        // open.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_search_result_list") != null, 5000);
        RecyclerView results = laidOut(page(a, "fragment_tag_search_result_list").getView().findViewById(R.id.fragment_search_result_list_rv));
        // Taps the first result row.
        results.getChildAt(0).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info") != null, 5000);
        RecyclerView copies = laidOut(page(a, "fragment_tag_book_detail_info").getView().findViewById(R.id.fragment_book_detail_info_rv));
        // Taps navigate on the first copy whose status is on the shelf. If no copy has that
        // status, nothing is tapped and the wait for the navigation dialog fails.
        for (int i = 0; i < copies.getChildCount(); i++) {
            View copy = copies.getChildAt(i);
            if (((TextView) copy.findViewById(R.id.item_book_located_info_tv_borrowed_status)).getText().toString().equals("在架")) {
                copy.findViewById(R.id.item_book_located_info_tv_navigate).performClick();
                break;
            }
        }
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment") != null, 5000));
        // Idles once more so the dialog is shown before its AR guidance button is looked up.
        idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment")).getDialog().findViewById(R.id.ar_guide).performClick();
    }
}
