/*
 * Drives the home tiles that lead to information pages: book fairs and their book lists, library
 * halls and links, the settings switches and distance choice, and the library-card barcode
 * activity. The tests find controls by the text they show: tap climbs from the matching TextView
 * to the nearest clickable view, toggle climbs to the settings row to reach its Switch, and both
 * idle the main looper afterwards so the click's work runs before the next assertion. message
 * reads the latest alert dialog, skipping progress dialogs, to check what the user was told.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.view.items.ItemWithSwitchView;
import com.soltavex.nlpi.view.settings.SettingsMainFragment;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Book fairs, library info and links, settings, the library-card barcode. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest extends AppTestBase {

    @Test
    public void bookFairsListTheirBooksAndOpenADetail() {
        MainActivity a = startMain();
        // The fair's note text is checked on its list page before a book is opened from it.
        a.findViewById(R.id.activity_main_ll_book_fairs).performClick();
        View fairs = page(a, "fragment_tag_book_fairs").getView();
        tap(fairs, "兒童科學書展");
        View list = page(a, "fragment_tag_book_fairs_list").getView();
        assertEquals("跟著書本一起做實驗。", ((TextView) list.findViewById(R.id.fragment_book_fairs_list_tv_note_title)).getText().toString());
        tap(list, "數學真好玩");
        assertNotNull(page(a, "fragment_tag_book_detail_info").getView());
        HomeTest.home(a);
    }

    @Test
    public void aFairBookAnswerAfterTheListIsLeftIsDropped() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_ll_book_fairs).performClick();
        tap(page(a, "fragment_tag_book_fairs").getView(), "兒童科學書展");
        View list = page(a, "fragment_tag_book_fairs_list").getView();
        // The book tap, the dialog dismissal and the Back click all happen while this thread holds
        // the server object's monitor, so the page is left before the answer to the book request
        // is handled.
        synchronized (server) {
            tap(list, "數學真好玩");
            dismissDialog();
            list.findViewById(R.id.fragment_book_fairs_list_fl_back).performClick();
            idle();
        }
        // After the monitor is released, idling lets any late answer be delivered; the fairs page
        // must still be shown and no book page may have opened.
        idle();
        page(a, "fragment_tag_book_fairs");
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info"));
    }

    @Test
    public void aFairBookSearchWithAStaleLoginShowsTheMessageAndLogsOut() throws Exception {
        MainActivity a = startMain();
        loginAs(a, "reader01", "Passw0rd!");
        // The app still holds its login, but the reset server no longer knows that session, so the
        // next book search is refused.
        resetServer();   // the server forgets the session
        a.findViewById(R.id.activity_main_ll_book_fairs).performClick();
        tap(page(a, "fragment_tag_book_fairs").getView(), "經典文學書展");
        tap(page(a, "fragment_tag_book_fairs_list").getView(), "小王子");
        // The refusal must show the invalid-user message and log the user out locally.
        assertEquals(a.getString(R.string.dialog_message_invalid_user), message());
        assertFalse(UserInfoManager.getInstance().isLoggedIn(a));
    }

    @Test
    public void settingsLeadToTheBranchesAndTheLinks() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_fl_menu).performClick();
        tap(page(a, SettingsMainFragment.TAG).getView(), a.getString(R.string.info_pager_title_library));
        View halls = page(a, "fragment_tag_museum_info_main").getView();
        // The halls page loads its room page from the test server's base URL.
        assertTrue(shadowOf((WebView) halls.findViewById(R.id.fragment_libraries_info_main_room_wv)).getLastLoadedUrl().startsWith(server.baseUrl()));
        tap(halls, "中興分館");
        View hall = page(a, "fragment_tag_library_info").getView();
        assertEquals("臺中市南區中興街200號", ((TextView) hall.findViewById(R.id.fragment_library_info_tv_address_content)).getText().toString());
        assertEquals("04-2262-5101", ((TextView) hall.findViewById(R.id.fragment_library_info_tv_tel_content)).getText().toString());
        // The hall page's Home button must empty the back stack, just like the home helper.
        hall.findViewById(R.id.fragment_library_info_fl_home).performClick();
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        a.findViewById(R.id.activity_main_fl_menu).performClick();
        tap(page(a, SettingsMainFragment.TAG).getView(), a.getString(R.string.info_pager_title_links));
        View links = page(a, "fragment_tag_links_main").getView();
        tap(links, "電子書服務平台");
        // The WebView is found by type because the web page has no id for it checked here.
        WebView web = (WebView) find(page(a, "fragment_tag_web_view_fragment").getView(), WebView.class);
        assertEquals(server.baseUrl() + "pages/link-ebook.html", shadowOf(web).getLastLoadedUrl());
        a.onBackPressed();
        idle();
        links.findViewById(R.id.fragment_links_main_iwrav_ilib_reader).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("market://details"));
        links.findViewById(R.id.fragment_links_main_iwrav_line).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsKeepNotificationOrientationAndDistance() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_fl_menu).performClick();
        View settings = page(a, SettingsMainFragment.TAG).getView();
        String borrowKey = a.getString(R.string.preference_key_borrow_notification);
        // The borrow notification preference is expected to start as true, and one toggle must
        // store false.
        assertTrue(PreferencesTools.getInstance().getProperty(a, borrowKey, Boolean.class));
        toggle(settings, a.getString(R.string.notifications_main_page_borrow_notification));
        assertFalse(PreferencesTools.getInstance().getProperty(a, borrowKey, Boolean.class));
        toggle(settings, a.getString(R.string.settings_main_page_option_screenOrientation));
        // The orientation switch alternates: the first flip lets the screen rotate freely, the
        // second locks portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        toggle(settings, a.getString(R.string.settings_main_page_option_screenOrientation));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        tap(settings, "偵測距離");
        // The item at index 3 of the distance list is expected to set 5.0 metres, both in the
        // static field and in the row's formatted meter text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals(5.0, SettingsMainFragment.detectDistance, 0);
        assertNotNull(findText(settings, a.getString(R.string.meter, 5.0)));
    }

    @Test
    public void theBarcodePageShowsTheCardAndClosesAfterItsCountdown() throws Exception {
        resetServer();
        MainActivity a = startMain();
        loginAs(a, "reader01", "Passw0rd!");
        a.findViewById(R.id.activity_main_action_bar_barcode).performClick();
        // The barcode activity is built by hand from the recorded start intent, because a recorded
        // start does not launch anything.
        UserBarcodeActivity card = Robolectric.buildActivity(UserBarcodeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView uses = card.findViewById(R.id.fragment_user_barcode_tv_use_time_content);
        assertTrue(waitFor(() -> uses.getText().toString().equals("1"), 5000));
        assertEquals("90000001", ((TextView) card.findViewById(R.id.fragment_user_barcode_tv_barcode)).getText().toString());
        assertNotNull(((android.widget.ImageView) card.findViewById(R.id.fragment_user_barcode_iv_barcode)).getDrawable());
        // The card window must block screenshots through FLAG_SECURE and show at full brightness
        // 1.
        assertTrue((card.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(1f, card.getWindow().getAttributes().screenBrightness, 0);
        // Advancing the main looper by 181 seconds runs the countdown's posted tasks; the activity
        // is expected to be finishing once that time has passed.
        ShadowLooper.idleMainLooper(181, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(card.isFinishing());
    }

    // ---- helpers ----

    /** Taps the row or button that shows this text. */
    static void tap(View root, String text) {
        // Fails with the missing text in the message, instead of a NullPointerException further
        // on.
        View v = findText(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Flips the switch of the settings row with this title. */
    static void toggle(View root, String title) {
        View row = findText(root, title);
        while (!(row instanceof ItemWithSwitchView)) row = (View) row.getParent();
        find(row, android.widget.Switch.class).performClick();
        idle();
    }

    static View findText(View v, String text) {
        // Depth-first in child order, matching the whole text exactly, so the first match wins
        // when a text appears twice.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View find(View v, Class<?> type) {
        // Same depth-first walk as findText, returning the first view of the given type, or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The message of the last note shown (not the progress dialog). */
    static String message() {
        idle();
        String last = null;
        // ProgressDialog is itself an AlertDialog, so it must be excluded explicitly; the last
        // match in shown order wins, and null is returned if there is none.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) last = String.valueOf(shadowOf((AlertDialog) d).getMessage());
        return last;
    }
}
