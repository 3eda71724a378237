/*
 * Drives the reading game end to end under Robolectric in a zh-TW, 360 by 640 dp screen. Each test
 * logs a user in through the home screen and taps through fragments found by tag. It checks both
 * the views and what the server stored, by posting to the server's API directly. Shared state
 * lives in statics: the activity controller ended after each test; the recommendation array, pager
 * position and user data reset before each; and the nlpi.server system property, which some tests
 * point at a closed port and restore in finally blocks. Tests that hold the server object's
 * monitor while tapping let the answers arrive only after the page is left, then assert the
 * expected page is still shown.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.module.ar.SimpleArActivity;
import com.soltavex.nlpi.module.booking.BookRecommendData;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;
import com.soltavex.nlpi.view.treasure.BookStudyContentFragment;
import com.soltavex.nlpi.view.treasure.FindBookLessonFragment;
import com.soltavex.nlpi.view.treasure.MonsterSettingFragment;
import com.soltavex.nlpi.view.treasure.StudyGroupCreateFragment;
import com.soltavex.nlpi.view.treasure.StudyGroupIntroFragment;
import com.soltavex.nlpi.view.treasure.StudyGroupInviteFragment;
import com.soltavex.nlpi.view.treasure.StudyGroupMainFragment;
import com.soltavex.nlpi.view.treasure.UserProfileFragment;
import com.soltavex.nlpi.view.treasure.BookContentFragment;
import com.soltavex.nlpi.view.treasure.BookStudyFragment;
import com.soltavex.nlpi.view.treasure.ClassDetailFragment;
import com.soltavex.nlpi.view.treasure.TreasureBooksFragment;
import com.soltavex.nlpi.view.treasure.TreasureClassFragment;
import com.soltavex.nlpi.view.treasure.TreasureInfoFragment;
import com.soltavex.nlpi.view.treasure.TreasureLessonFragment;
import com.soltavex.nlpi.view.treasure.TreasureMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The children's reading game as kid01 plays it, in the Chinese UI that shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW-w360dp-h640dp-xhdpi")
public class TreasureTest extends AppTestBase {

    /**
     * Controller of the activity the test built; it stays null when a test never built one, which
     * closeApp checks before ending it.
     */
    private ActivityController<MainActivity> app;

    /** Closing the app ends its pages, so none of them still answers the next test's events. */
    @After
    public void closeApp() {
        // Runs pause, stop and destroy in the order Android takes them, and idle then lets the
        // main looper run whatever those steps posted.
        if (app != null) app.pause().stop().destroy();
        idle();
    }

    @Before
    public void freshServer() throws Exception {
        // The server is reset before anything else, so each test's seeding calls and login act on
        // the starting data.
        resetServer();
        // A new process: nothing chosen, no cards yet.
        MainActivity.bookRecommendData = new BookRecommendData[1];
        // These fields are static and outlive the test that set them. The recommendation array
        // goes back to one empty slot, the card pager to its first card, and the game's age and
        // gender to null, which t1 and t9 wait to see filled again.
        ShadowTransformer.currentPosition = 0;
        TreasureMainFragment.userAge = TreasureMainFragment.userGender = null;
    }

    /** Starts the app, logs kid01 in and enters the game through the home monster. */
    MainActivity enter(String account, String password) {
        // setup() takes the activity through create, start, resume and visible; keeping the
        // controller in the field lets closeApp end it.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity a = app.get();
        loginAs(a, account, password);
        // The math monster on the home screen opens a panel, and its intro entry leads into the
        // game page checked by tag below.
        a.findViewById(R.id.activity_main_ms_math).performClick();
        a.findViewById(R.id.activity_main_monster_fl_intro_tv).performClick();
        page(a, TreasureMainFragment.TAG);
        return a;
    }

    /**
     * Clicks the view with that id inside the fragment's view, then idles so the click's posted
     * work has run before the caller checks anything; a fragment without a view or without that
     * child throws a NullPointerException.
     */
    static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    static String text(Fragment f, int id) {
        return text(f.getView().findViewById(id));
    }

    /**
     * A ClassCastException follows if the view is not a TextView.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A view in the dialogs on screen, the top one first. */
    static View inDialog(int id) {
        // Idling first lets a dialog posted by the last tap be shown before the list is read.
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from the most recently shown back to the oldest and skips those
        // no longer showing, so when two open dialogs hold the id, the top one wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        // No showing dialog holds the id, so the failure names the resource entry to help find the
        // missing view.
        throw new AssertionError("no dialog shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    static void tapInDialog(int id) {
        inDialog(id).performClick();
        idle();
    }

    static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        // A RecyclerView binds rows only during layout, so it is measured at exactly 720 by 4000
        // pixels and laid out to that size; the tall height gives rows further down a view holder
        // too. A row outside that area has no view holder, and reading its itemView then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view with that id in a list row. */
    static void tapRow(View list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        idle();
    }

    /**
     * Wraps api so a failed request becomes an AssertionError instead of a checked exception; the
     * tests use call inside waitFor conditions and api directly in bodies that declare throws
     * Exception.
     */
    static String call(String path, String... kv) {
        try {
            return api(path, kv);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Asks the stand-in server directly, to see what it stored. */
    static String api(String path, String... kv) throws Exception {
        // kv holds name and value in turn, so its length must be even or kv[i + 1] runs past the
        // end. Only values are URL-encoded; names go in as given. Example: ("u_id", "2", "irn",
        // "2004") gives u_id=2&irn=2004.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // Paths here have no leading slash and are appended to server.baseUrl() unchanged.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing and closing the body sends the POST before the response is read.
        try (OutputStream o = c.getOutputStream()) { o.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
        // getInputStream throws an IOException for an HTTP error status, so a refused request
        // fails the test instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The whole response is read and decoded as UTF-8, so the Chinese titles the tests
            // look for compare as text.
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    /** Lets the given seconds pass on the page's clock. */
    static void later(int seconds) {
        // idleFor moves Robolectric's main looper clock forward by that many seconds and runs each
        // task that falls due in that time; idle then runs what those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
        idle();
    }

    static void tapItem(AdapterView<?> list, int position) {
        // performItemClick needs a row view, so a fresh one is built from the adapter rather than
        // taken from the screen. The position is also passed as the id, so the listener sees the
        // two equal.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The titles on the book cards, once the pager has been built. */
    static List<String> cards(Fragment books) {
        ViewPager pager = books.getView().findViewById(R.id.viewPager);
        // Fails with "no cards" when, after 5000 ms, the pager still has no adapter or no child
        // page.
        assertTrue("no cards", waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 5000));
        List<String> titles = new ArrayList<>();
        // Only pages the ViewPager has built are its children, so the titles cover the current
        // card and its built neighbours in child order, not necessarily every card the adapter
        // holds.
        for (int i = 0; i < pager.getChildCount(); i++)
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.item_books_viewpager_tv)).getText().toString());
        return titles;
    }

    @Test
    public void t1EnterTheGameAndTheDataIntro() {
        // Within 5000 ms the stored gender must become "F", and the stored age must parse as an
        // integer from 7 to 12; parseInt throws on a non-number.
        MainActivity a = enter("kid01", "Kid12345");
        assertTrue(waitFor(() -> "F".equals(TreasureMainFragment.userGender), 5000));
        int age = Integer.parseInt(TreasureMainFragment.userAge);
        assertTrue(age >= 7 && age <= 12);
        // The panel's second way in: the child's data, the tutorial, then the search page.
        a.getSupportFragmentManager().popBackStack();
        // Popping the back stack leaves the game page, so the monster's panel can be opened again
        // and its data intro entry taken instead.
        a.findViewById(R.id.activity_main_ms_math).performClick();
        a.findViewById(R.id.activity_main_monster_fl_data_intro_tv).performClick();
        // Sent as it opens: the first options.
        tap(page(a, "fragment_tag_treasure_info"), R.id.fragment_treasure_info_send);
        // Sending the form untouched stores "M", the gender of its default options.
        assertEquals("M", TreasureInfoFragment.userGender);
        // Back to the info page to send it again, now with the girl option checked and the spinner
        // on its third entry, index 2.
        a.getSupportFragmentManager().popBackStack();
        Fragment info = page(a, "fragment_tag_treasure_info");
        ((RadioButton) info.getView().findViewById(R.id.fragment_treasure_info_rb_girl)).setChecked(true);
        ((Spinner) info.getView().findViewById(R.id.fragment_treasure_info_sp)).setSelection(2);
        tap(info, R.id.fragment_treasure_info_send);
        // That send stores "F" and opens the lesson, whose first text is checked.
        assertEquals("F", TreasureInfoFragment.userGender);
        Fragment lesson = page(a, TreasureLessonFragment.TAG);
        assertEquals("歡迎來到尋寶島", text(lesson, R.id.fragment_treasure_lesson));
        // Five taps on next lead from the lesson to the search page.
        for (int i = 0; i < 5; i++) tap(lesson, R.id.fragment_treasure_lesson_next);
        page(a, "fragment_tag_treasure_search");
    }

    @Test
    public void t2RecommendedCardsAndSavingABook() throws Exception {
        MainActivity a = enter("kid01", "Kid12345");
        // The search panel, then its suggestion entry, which opens the recommended book cards.
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_search_ll);
        tap(page(a, "fragment_tag_treasure_search"), R.id.fragment_treasure_search_suggest);
        Fragment books = page(a, TreasureBooksFragment.TAG);
        // Waits for the cards first, so the grid below is read after the recommendations have
        // arrived.
        List<String> first = cards(books);
        GridView grid = books.getView().findViewById(R.id.fragment_treasure_books_gv);
        // The grid shows the categories of the current card, card 0 at first, one cell per
        // category.
        assertEquals(MainActivity.bookRecommendData[0].getCategories().length, grid.getAdapter().getCount());
        // Swiping to the next card shows that book's categories.
        ((ViewPager) books.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // After the move to index 1, the grid's first cell is the first category of book 1.
        assertEquals(MainActivity.bookRecommendData[1].getCategories()[0], grid.getAdapter().getItem(0));
        // A category icon brings the books of that category.
        String category = MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCategories()[0];
        tapItem(grid, 0);
        // Done when slot 0 holds a titled book that carries the tapped category.
        assertTrue(waitFor(() -> MainActivity.bookRecommendData[0].getTitle() != null
                && Arrays.asList(MainActivity.bookRecommendData[0].getCategories()).contains(category), 5000));
        // The first card's title is kept to compare with the content page and with the server's
        // study list.
        String title = cards(books).get(0);
        tap(books, R.id.fragment_treasure_books_select);
        Fragment content = page(a, BookContentFragment.TAG);
        assertEquals(title, text(content, R.id.fragment_treasure_book_content_title));
        tap(content, R.id.fragment_treasure_book_content_save);
        // The condition never holds, so this wait only lets 500 ms pass for the save's answer
        // before the dialog is dismissed.
        waitFor(() -> false, 500);
        dismissDialog();
        page(a, BookStudyFragment.TAG);
        // The server's study list for u_id 2 must now name the saved book.
        assertTrue(api("wk9_api/user_book_study", "u_id", "2").contains(title));
    }

    @Test
    public void t3BooksByTopicMoodAndMoodRank() {
        MainActivity a = enter("kid01", "Kid12345");
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_search_ll);
        tap(page(a, "fragment_tag_treasure_search"), R.id.fragment_treasure_search_class);
        tap(page(a, "fragment_tag_treasure_class_main"), R.id.fragment_treasure_class_main_topic);
        // Cell 3 of the class grid, then cell 5 of its detail grid, give category "32", whose only
        // card for this user is checked below.
        tapItem(page(a, TreasureClassFragment.TAG).getView().findViewById(R.id.fragment_treasure_class_gv), 3);
        tapItem(page(a, "fragment_tag_class_detail").getView().findViewById(R.id.fragment_class_detail_gv), 5);
        assertEquals("32", ClassDetailFragment.category);
        assertEquals("[恐龍大百科]", cards(page(a, TreasureBooksFragment.TAG)).toString());
        // 交通 → 陸地 has no book for kid01's age (10 or more): the page stays, with no cards.
        a.getSupportFragmentManager().popBackStack();
        // Two pops go back from the cards and the detail page to the class grid.
        a.getSupportFragmentManager().popBackStack();
        // Cell 6 and its detail cell 0 choose category "4".
        tapItem(page(a, TreasureClassFragment.TAG).getView().findViewById(R.id.fragment_treasure_class_gv), 6);
        tapItem(page(a, "fragment_tag_class_detail").getView().findViewById(R.id.fragment_class_detail_gv), 0);
        assertEquals("4", ClassDetailFragment.category);
        // After 500 ms the pager must still have no adapter: with no book, no cards are ever set.
        waitFor(() -> false, 500);
        assertEquals(null, ((ViewPager) page(a, TreasureBooksFragment.TAG).getView().findViewById(R.id.viewPager)).getAdapter());
        // Three pops go back past the cards, the detail page and the class grid to the page
        // holding the topic and mood entries.
        a.getSupportFragmentManager().popBackStack();
        a.getSupportFragmentManager().popBackStack();
        a.getSupportFragmentManager().popBackStack();
        tap(page(a, "fragment_tag_treasure_class_main"), R.id.fragment_treasure_class_main_mood);
        // Mood cell 2 gives two cards, in the order checked.
        tapItem(page(a, "fragment_tag_treasure_mood").getView().findViewById(R.id.fragment_treasure_mood_gv), 2);
        assertEquals("[恐龍大百科, 科學實驗王 1：光的折射]", cards(page(a, TreasureBooksFragment.TAG)).toString());
        // Three more pops return to the search page, where the mood ranking starts.
        a.getSupportFragmentManager().popBackStack();
        a.getSupportFragmentManager().popBackStack();
        a.getSupportFragmentManager().popBackStack();
        tap(page(a, "fragment_tag_treasure_search"), R.id.fragment_treasure_mood_rank);
        // Ranking cell 2 opens the cards under the ranking title, and the first card carries the
        // rank label No.1.
        tapItem(page(a, "fragment_tag_mood_rank").getView().findViewById(R.id.fragment_mood_rank_gv), 2);
        Fragment rank = page(a, TreasureBooksFragment.TAG);
        assertEquals("驚訝排行", text(rank, R.id.fragment_treasure_books_tv_action_bar_title));
        assertEquals("恐龍大百科", cards(rank).get(0));
        assertEquals("No.1", text(rank, R.id.fragment_treasure_book_rank_tv));
    }

    @Test
    public void t4KeywordSearch() {
        MainActivity a = enter("kid01", "Kid12345");
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_search_ll);
        tap(page(a, "fragment_tag_treasure_search"), R.id.fragment_treasure_search_search);
        Fragment keyword = page(a, "fragment_tag_treasure_keyword");
        EditText words = keyword.getView().findViewById(R.id.fragment_search_main_oet_search);
        // Blanks are no words: the field says so and nothing is searched.
        words.setText("   ");
        // With only blanks, the field gets the error text and no result list page is added, as the
        // null lookup proves.
        tap(keyword, R.id.fragment_treasure_keyword_send);
        assertEquals("請輸入內容", String.valueOf(words.getError()));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_search_result_list") == null);
        words.setText("恐龍");
        tap(keyword, R.id.fragment_treasure_keyword_send);
        // Half a second for the search request before the result page is looked up.
        waitFor(() -> false, 500);
        RecyclerView list = page(a, "fragment_tag_search_result_list").getView().findViewById(R.id.fragment_search_result_list_rv);
        // Exactly one result row must arrive within 5000 ms.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives 720 by 1280 pixels, so row
        // 0 gets a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // Clicking the one result opens the cards for that book.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> false, 500);
        assertEquals("[恐龍大百科]", cards(page(a, TreasureBooksFragment.TAG)).toString());
    }

    @Test
    public void aKeywordSearchLeftBeforeItsAnswerComes() throws Exception {
        MainActivity a = enter("kid01", "Kid12345");
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_search_ll);
        // Two passes over the same path: the first with the server reachable, the second with
        // requests pointed at a port that nothing answers.
        for (boolean fails : new boolean[]{false, true}) {
            tap(page(a, "fragment_tag_treasure_search"), R.id.fragment_treasure_search_search);
            Fragment keyword = page(a, "fragment_tag_treasure_keyword");
            ((EditText) keyword.getView().findViewById(R.id.fragment_search_main_oet_search)).setText("恐龍");
            // The answer waits until the page is left; the second time the network drops.
            try (java.net.ServerSocket dead = new java.net.ServerSocket(0)) {
                // ServerSocket(0) binds a free local port held for the try block, and on the
                // second pass nlpi.server is pointed at it.
                if (fails) System.setProperty("nlpi.server", "http://127.0.0.1:" + dead.getLocalPort() + "/");
                // Send, back and one clock second all run while this thread holds the server
                // object's monitor, so any server thread that synchronizes on it waits until the
                // block ends, after the page has been left.
                synchronized (server) {
                    tap(keyword, R.id.fragment_treasure_keyword_send);
                    tap(keyword, R.id.fragment_treasure_keyword_fl_back);
                    later(1);
                }
            } finally {
                // Restored in finally, so a failed pass does not leave later requests and tests
                // aimed at the closed port.
                System.setProperty("nlpi.server", server.baseUrl());
            }
            // Once the monitor is released, another second lets the late answer reach the app, and
            // the search page must still be the one shown.
            later(1);
            page(a, "fragment_tag_treasure_search");
        }
    }

    @Test
    public void t5ScanABookIntoTheStudyList() throws Exception {
        MainActivity a = enter("kid01", "Kid12345");
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_search_ll);
        tap(page(a, "fragment_tag_treasure_search"), R.id.fragment_treasure_search_scan);
        scanned(a, "31120020011");
        // The success dialog's hint must mention 5 within 5000 ms.
        assertTrue(waitFor(() -> text(inDialog(R.id.dialog_change_monster_success_hint_tv)).contains("5"), 5000));
        // The yes button is tapped twice, each time in the top dialog that holds it, before the
        // study page is checked.
        tapInDialog(R.id.dialog_change_monster_success_yes_tv);
        tapInDialog(R.id.dialog_change_monster_success_yes_tv);
        Fragment study = page(a, BookStudyFragment.TAG);
        // The server's study list names the scanned book, and the unread grid must then show two
        // books.
        assertTrue(api("wk9_api/user_book_study", "u_id", "2").contains("恐龍大百科"));
        GridView unread = study.getView().findViewById(R.id.fragment_book_study_unread_gv);
        assertTrue(waitFor(() -> unread.getAdapter() != null && unread.getAdapter().getCount() == 2, 5000));
    }

    /** Opens kid01's study list and one book of it. */
    Fragment openStudyBook(MainActivity a, int grid, String title) {
        // grid picks which study grid is used; its first book is opened, and the title on its page
        // must become the given one within 5000 ms.
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_book_study_ll);
        GridView books = page(a, BookStudyFragment.TAG).getView().findViewById(grid);
        assertTrue(waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0, 5000));
        tapItem(books, 0);
        Fragment content = page(a, BookStudyContentFragment.TAG);
        assertTrue(waitFor(() -> title.equals(text(content, R.id.fragment_treasure_book_study_content_title)), 5000));
        return content;
    }

    @Test
    public void t6ReadRecategoriseAndRemoveAStudyBook() throws Exception {
        MainActivity a = enter("kid01", "Kid12345");
        Fragment content = openStudyBook(a, R.id.fragment_book_study_unread_gv, "數學真好玩");
        // Saving the book as read asks for a feeling, and row 0 of the feeling list is taken.
        tap(content, R.id.fragment_treasure_book_study_content_save);
        tapRow(inDialog(R.id.dialog_change_feeling_rv), 0, R.id.item_feeling_listview_ll);
        // The gear icon appears once the book is read, and the success hint must mention 20.
        assertTrue(waitFor(() -> content.getView().findViewById(R.id.fragment_treasure_book_gear_iv).getVisibility() == View.VISIBLE, 5000));
        assertTrue(text(inDialog(R.id.dialog_change_monster_success_hint_tv)).contains("20"));
        // The server record for u_id 2 must show, in this order, readed, the feeling 快樂 and the
        // title.
        assertTrue(api("wk9_api/user_book_study", "u_id", "2").matches(".*readed.*快樂.*數學真好玩.*"));
        tapInDialog(R.id.dialog_change_monster_success_yes_tv);
        // The gear: a new feeling (no more experience), a new category (the 數 group's 數數, code 17), then removal.
        tap(content, R.id.fragment_treasure_book_gear_iv);
        tapInDialog(R.id.dialog_book_study_content_change_feeling);
        // Row 1 is a different feeling from the first read's row 0.
        tapRow(inDialog(R.id.dialog_change_feeling_rv), 1, R.id.item_feeling_listview_ll);
        assertTrue(waitFor(() -> "心情修改成功".equals(text(inDialog(R.id.dialog_change_feeling_success_hint_tv))), 5000));
        tapInDialog(R.id.dialog_change_feeling_success_yes_tv);
        tapInDialog(R.id.dialog_book_study_content_change_classification);
        // Category cell 8 and detail cell 3; the stored record is then polled through call until
        // it holds that category id.
        tapItem((GridView) inDialog(R.id.dialog_change_category_gv), 8);
        tapItem((GridView) inDialog(R.id.dialog_change_category_detail_gv), 3);
        assertTrue(waitFor(() -> call("wk9_api/user_book_study", "u_id", "2").contains("\"category_id\":\"17\""), 5000));
        // Removal leads back to the study page, and the server list must no longer name the book.
        tapInDialog(R.id.dialog_book_study_content_remove_book_study);
        page(a, BookStudyFragment.TAG);
        assertFalse(api("wk9_api/user_book_study", "u_id", "2").contains("數學真好玩"));
    }

    @Test
    public void t7RecordABookOnAShelf() throws Exception {
        // reader02 has read 交通工具大集合, a book on no shelf yet.
        api("wk9_api/user_add_book_study", "u_id", "3", "irn", "2004");
        // Both seeding calls run before login: the book joins u_id 3's study list and is then
        // marked read, so it shows in the read grid.
        api("wk9_api/user_readed_book_by_name", "u_id", "3", "irn", "2004", "feeling_title", "快樂", "monster_title", "交通");
        MainActivity a = enter("reader02", "Reader02!");
        Fragment content = openStudyBook(a, R.id.fragment_book_study_gv, "交通工具大集合");
        tap(content, R.id.fragment_treasure_book_gear_iv);
        tapInDialog(R.id.dialog_book_study_content_change_location);
        // First the book's code, then a shelf code as JSON with bn_id and no; together they set
        // the location.
        scanned(a, "31120040011");
        scanned(a, "{\"bn_id\":\"KS2\",\"no\":\"3\"}");
        // The dialog and the server's barcode record must both show the new shelf text.
        assertTrue(waitFor(() -> "第2架 B面 第3層".equals(text(inDialog(R.id.dialog_change_book_location_tv_bookshelf_side))), 5000));
        assertTrue(api("nlpi_api/get_wk9_barcode", "barcode", "31120040011").contains("第2架 B面 第3層"));
        tapInDialog(R.id.dialog_change_book_location_confirm);
        // Then 恐龍大百科 (on 第1架 A面 第4層) with a code that is not a shelf's.
        tap(content, R.id.fragment_treasure_book_gear_iv);
        tapInDialog(R.id.dialog_book_study_content_change_location);
        // "KS2-3" is not in the JSON form, so the move is refused with a failure message and the
        // server keeps the book's old location.
        scanned(a, "31120020011");
        scanned(a, "KS2-3");
        assertEquals("位置修改失敗", text(inDialog(android.R.id.message)));
        assertTrue(api("nlpi_api/get_wk9_barcode", "barcode", "31120020011").contains("第1架 A面 第4層"));
    }

    @Test
    public void t8FindTheBookWithTheMonster() {
        MainActivity a = enter("kid01", "Kid12345");
        Fragment content = openStudyBook(a, R.id.fragment_book_study_unread_gv, "數學真好玩");
        tap(content, R.id.fragment_treasure_book_study_content_send);
        Fragment lesson = page(a, FindBookLessonFragment.TAG);
        // Four taps on next run through the hunt's lesson, and the last one starts the AR
        // activity.
        for (int i = 0; i < 4; i++) tap(lesson, R.id.fragment_find_book_lesson_next);
        // No camera or AR engine here: the hunt ends at the start of the AR activity.
        Intent ar = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity takes the next intent from Robolectric's record of started
        // activities without running it; its component must name SimpleArActivity.
        assertEquals(SimpleArActivity.class.getName(), ar.getComponent().getClassName());
    }

    @Test
    public void t9ProfileAndMonster() throws Exception {
        // kid01 reads 數學真好玩: 數學 has 2 books read, 動物 still 3.
        api("wk9_api/user_readed_book_by_name", "u_id", "2", "irn", "2003", "feeling_title", "快樂", "monster_title", "數學");
        MainActivity a = enter("kid01", "Kid12345");
        // Waits for the user data before opening the profile, so its fields are filled when read.
        assertTrue(waitFor(() -> TreasureMainFragment.userAge != null, 5000));
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_profile_ll);
        Fragment profile = page(a, UserProfileFragment.TAG);
        assertEquals("林小美", text(profile, R.id.fragment_user_profile_name_tv));
        // Experience 140 and two books read, counting the one seeded above.
        assertEquals("140", text(profile, R.id.fragment_user_profile_exp_tv));
        assertEquals("2", text(profile, R.id.fragment_user_profile_read_book_num_tv));
        tap(profile, R.id.fragment_user_monster_change_iv);
        Fragment monsters = page(a, MonsterSettingFragment.TAG);
        // Row 3 of the monster list is the math one; its level, experience and target read
        // together as "Lv.2 1 / 2", and row 4 is at Lv.3.
        View list = monsters.getView().findViewById(R.id.fragment_monster_setting_monster_rv), math = row(list, 3);
        assertEquals("Lv.2 1 / 2", text(math.findViewById(R.id.item_monster_listview_level_tv)) + " " + text(math.findViewById(R.id.item_monster_listview_exp_tv))
                + " / " + text(math.findViewById(R.id.item_monster_listview_target_exp_tv)));
        assertEquals("Lv.3", text(row(list, 4).findViewById(R.id.item_monster_listview_level_tv)));
        // Picking row 3 and confirming makes it the current partner, and the server status for
        // u_id 2 must then name 數學.
        tapRow(list, 3, R.id.item_monster_listview_ll);
        tapInDialog(R.id.dialog_change_monster_yes_tv);
        assertTrue(waitFor(() -> "數學博士".equals(text(monsters, R.id.fragment_monster_setting_current_monster_tv)), 5000));
        assertEquals("夥伴更換成功", text(inDialog(R.id.dialog_change_monster_success_hint_tv)));
        assertTrue(api("wk9_api/get_user_status", "u_id", "2").contains("\"u_monster_title\":\"數學\""));
    }

    /** Opens the study group page of the child logged in. */
    static Fragment openGroup(MainActivity a, String tag) {
        // The page the tap opens depends on whether the user is in a group, so the caller passes
        // the tag it expects; the test fails if that page is not there within 5000 ms.
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_study_group_ll);
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        return page(a, tag);
    }

    static RecyclerView sharedBooks(Fragment group) {
        // Waits until the shared book list has at least one row.
        RecyclerView list = group.getView().findViewById(R.id.fragment_study_group_main_share_book_rv);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000));
        return list;
    }

    @Test
    public void t10JoinQuitAndCreateAGroup() throws Exception {
        MainActivity a = enter("reader02", "Reader02!");
        Fragment intro = openGroup(a, StudyGroupIntroFragment.TAG);
        tap(intro, R.id.fragment_study_group_intro_join_tv);
        // Scanning a group code joins reader02 to that group; its title appears and the hint
        // mentions 10.
        scanned(a, "SG1101");
        Fragment group = page(a, StudyGroupMainFragment.TAG);
        assertTrue(waitFor(() -> "小美的讀書會".equals(text(group, R.id.fragment_study_group_main_tv_action_bar_title)), 5000));
        assertTrue(text(inDialog(R.id.dialog_change_monster_success_hint_tv)).contains("10"));
        tapInDialog(R.id.dialog_change_monster_success_yes_tv);
        // Quit, then found a group of one's own.
        tap(group, R.id.fragment_study_group_main_setting_fl);
        // Settings, quit and confirm; the server must then report u_id 3 as in no group.
        tapInDialog(R.id.dialog_study_group_setting_quit_tv);
        tapInDialog(R.id.dialog_quit_group_yes_tv);
        assertTrue(api("wk9_api/get_group_info", "u_id", "3").contains("尚未加入研讀會"));
        // The intro page shows again, now used to create a new group.
        intro = openGroup(a, StudyGroupIntroFragment.TAG);
        tap(intro, R.id.fragment_study_group_intro_create_tv);
        Fragment create = page(a, StudyGroupCreateFragment.TAG);
        ((EditText) create.getView().findViewById(R.id.fragment_study_group_create_oet)).setText("恐龍隊");
        tap(create, R.id.fragment_study_group_create_save);
        // The group page is awaited by tag before its title is read.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(StudyGroupMainFragment.TAG) != null, 5000));
        assertEquals("恐龍隊", text(page(a, StudyGroupMainFragment.TAG), R.id.fragment_study_group_main_tv_action_bar_title));
    }

    @Test
    public void t11ShareLikeAndReactInTheGroup() throws Exception {
        api("wk9_api/user_readed_book_by_name", "u_id", "2", "irn", "2003", "feeling_title", "快樂", "monster_title", "數學");
        MainActivity a = enter("kid01", "Kid12345");
        Fragment group = openGroup(a, StudyGroupMainFragment.TAG);
        RecyclerView list = sharedBooks(group);
        // Row 0 starts with one like, and tapping its like icon must raise the server's count to
        // 2.
        assertEquals("1", text(row(list, 0).findViewById(R.id.item_study_group_listview_like_num_tv)));
        tapRow(list, 0, R.id.item_study_group_listview_give_like_iv);
        assertTrue(waitFor(() -> call("wk9_api/get_group_recommand_book", "u_id", "2").contains("\"like_cnt\":\"2\""), 5000));
        tapRow(list, 0, R.id.item_study_group_listview_give_feeling_iv);
        // Feeling row 2 must be stored as have_feeling 3.
        tapRow(inDialog(R.id.dialog_study_group_change_feeling_rv), 2, R.id.item_feeling_listview_ll);
        assertTrue(waitFor(() -> call("wk9_api/get_group_recommand_book", "u_id", "2").contains("\"have_feeling\":\"3\""), 5000));
        // Share a book read: the second read book is 數學真好玩.
        tap(group, R.id.fragment_study_group_main_share_fl);
        // Share dialog row 1 adds a second shared book, so the list grows to two rows.
        tapRow(inDialog(R.id.dialog_study_group_share_rv), 1, R.id.item_share_listview_ll);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        // Row 0 then opens the content page of 好餓的毛毛蟲.
        tapRow(list, 0, R.id.item_study_group_listview_book_info_tv);
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(BookContentFragment.TAG) != null, 5000));
        assertEquals("好餓的毛毛蟲", text(page(a, BookContentFragment.TAG), R.id.fragment_treasure_book_content_title));
    }

    @Test
    public void unlikingOneOfSeveralSharedBooksTakesItsLikeBack() throws Exception {
        // kid01 likes 好餓的毛毛蟲 (2 likes) and has also shared 數學真好玩, which kid01 does not like.
        api("wk9_api/give_book_like", "u_id", "2", "irn", "2001", "like", "1");
        // Seeded: u_id 2 likes book 2001 and has shared book 2003, so the group list holds two
        // rows at login.
        api("wk9_api/recommand_book_to_group", "u_id", "2", "irn", "2003");
        MainActivity a = enter("kid01", "Kid12345");
        RecyclerView list = sharedBooks(openGroup(a, StudyGroupMainFragment.TAG));
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping like on the already liked row 0 takes the like back, so the count drops to 1 on
        // the server and in the row.
        tapRow(list, 0, R.id.item_study_group_listview_give_like_iv);
        assertTrue(waitFor(() -> call("wk9_api/get_group_recommand_book", "u_id", "2").contains("\"like_cnt\":\"1\""), 5000));
        assertEquals("1", text(row(list, 0).findViewById(R.id.item_study_group_listview_like_num_tv)));
    }

    @Test
    public void t12RenameAndInvite() throws Exception {
        MainActivity a = enter("kid01", "Kid12345");
        Fragment group = openGroup(a, StudyGroupMainFragment.TAG);
        tap(group, R.id.fragment_study_group_main_setting_fl);
        tapInDialog(R.id.dialog_study_group_setting_group_name_iv);
        ((EditText) inDialog(R.id.dialog_study_group_setting_group_title_oet)).setText("毛毛蟲讀書會");
        // The new name must show as the page title and be stored by the server.
        tapInDialog(R.id.dialog_study_group_setting_group_rename_done_iv);
        assertTrue(waitFor(() -> "毛毛蟲讀書會".equals(text(group, R.id.fragment_study_group_main_tv_action_bar_title)), 5000));
        assertTrue(api("wk9_api/get_group_info", "u_id", "2").contains("毛毛蟲讀書會"));
        // The invite entry opens a page whose QR image view must load a drawable within 5000 ms.
        tapInDialog(R.id.dialog_study_group_setting_invite_fl);
        NetworkImageView qr = page(a, StudyGroupInviteFragment.TAG).getView().findViewById(R.id.fragment_study_group_invite_qr_niv);
        assertTrue(waitFor(() -> qr.getDrawable() != null, 5000));
    }

    // ---- the rules and refusals the jobs rest on ----

    @Test
    public void withoutLoginTheMonsterAsksToLogIn() {
        // With no loginAs here, the monster's intro entry must show the login prompt instead of
        // the game.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = app.get();
        idle();
        a.findViewById(R.id.activity_main_ms_math).performClick();
        a.findViewById(R.id.activity_main_monster_fl_intro_tv).performClick();
        assertEquals("請先登入", text(inDialog(android.R.id.message)));
        // After the prompt is dismissed, the login page is shown and the game page was never
        // added.
        dismissDialog();
        page(a, "fragment_tag_login");
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(TreasureMainFragment.TAG) == null);
    }

    @Test
    public void aSharedBookIsNotSharedTwiceAndALentBookCannotBeHunted() {
        MainActivity a = enter("kid01", "Kid12345");
        Fragment group = openGroup(a, StudyGroupMainFragment.TAG);
        // Waits for the shared list before sharing, so the check runs against loaded data.
        sharedBooks(group);
        tap(group, R.id.fragment_study_group_main_share_fl);
        // Share row 0 is a book already in the group, so a hint dialog refuses it.
        tapRow(inDialog(R.id.dialog_study_group_share_rv), 0, R.id.item_share_listview_ll);
        assertTrue(waitFor(() -> "這本書已經有人分享過了喔".equals(text(inDialog(R.id.dialog_study_group_hint_hint_tv))), 5000));
        tapInDialog(R.id.dialog_study_group_hint_yes_tv);
        // 好餓的毛毛蟲 is on loan: its page offers no hunt.
        tapRow(sharedBooks(group), 0, R.id.item_study_group_listview_book_info_tv);
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(BookContentFragment.TAG) != null, 5000));
        // The send button on a lent book's page is disabled.
        assertFalse(page(a, BookContentFragment.TAG).getView().findViewById(R.id.fragment_treasure_book_content_send).isEnabled());
    }

    @Test
    public void aCategoryChangeTheServerRefusesIsShownAsFailed() throws Exception {
        MainActivity a = enter("kid01", "Kid12345");
        Fragment content = openStudyBook(a, R.id.fragment_book_study_gv, "好餓的毛毛蟲");
        // The book leaves the study list elsewhere while its page is open.
        api("wk9_api/user_remove_book_study", "u_id", "2", "irn", "2001");
        // The removal went straight to the server, so the open page still offers the gear. The
        // change is answered with a refusal message, and tempCategoryPosition is back at -1.
        tap(content, R.id.fragment_treasure_book_gear_iv);
        tapInDialog(R.id.dialog_book_study_content_change_classification);
        tapItem((GridView) inDialog(R.id.dialog_change_category_gv), 8);
        tapItem((GridView) inDialog(R.id.dialog_change_category_detail_gv), 3);
        assertEquals("此書不在研讀清單中", text(inDialog(android.R.id.message)));
        assertEquals(-1, BookStudyFragment.tempCategoryPosition);
    }

    @Test
    public void staffSendOnlyTheCategoriesTheyPick() throws Exception {
        // staffClassify is a static flag, so it is cleared in finally; without that, every later
        // test would run with the staff dialogs.
        NLPIText.staffClassify = true;
        try {
            MainActivity a = enter("kid01", "Kid12345");
            Fragment content = openStudyBook(a, R.id.fragment_book_study_gv, "好餓的毛毛蟲");
            // A sub category alone: 數數 (17).
            tap(content, R.id.fragment_treasure_book_gear_iv);
            tapInDialog(R.id.dialog_book_study_classification_change_sub);
            tapItem((GridView) inDialog(R.id.dialog_change_category_gv), 8);
            tapItem((GridView) inDialog(R.id.dialog_change_category_detail_gv), 3);
            tapInDialog(R.id.dialog_book_study_classification_change_confirm);
            // The barcode record's categories must then be exactly ["17"], the one sub category
            // picked.
            assertTrue(waitFor(() -> call("nlpi_api/get_wk9_barcode", "barcode", "31120010011").contains("\"categories\":[\"17\"]"), 5000));
        } finally {
            NLPIText.staffClassify = false;
        }
    }

    @Test
    public void aStudyBookLeftBeforeItsRecordComes() {
        MainActivity a = enter("kid01", "Kid12345");
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_book_study_ll);
        GridView books = page(a, BookStudyFragment.TAG).getView().findViewById(R.id.fragment_book_study_gv);
        assertTrue(waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0, 5000));
        // Opening the first book and leaving it both happen under the server's monitor, so the
        // book's record can only be answered after the page is gone. The second outside the block
        // lets that answer arrive, and the study page must still be shown.
        synchronized (server) {
            tapItem(books, 0);
            tap(page(a, BookStudyContentFragment.TAG), R.id.fragment_treasure_book_study_content_fl_back);
            later(1);
        }
        later(1);
        page(a, BookStudyFragment.TAG);
    }

    /** Opens the first book of that study grid, takes the steps and leaves the page before their answer comes. */
    static void leaveBeforeTheAnswer(MainActivity a, int grid, java.util.function.Consumer<Fragment> steps) {
        GridView books = page(a, BookStudyFragment.TAG).getView().findViewById(grid);
        assertTrue(waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0, 5000));
        tapItem(books, 0);
        Fragment content = page(a, BookStudyContentFragment.TAG);
        // Waits for the title, so the book's own record has come before the steps start and only
        // the steps' requests are held back.
        assertTrue(waitFor(() -> !text(content, R.id.fragment_treasure_book_study_content_title).isEmpty(), 5000));
        // Holding the server's monitor keeps any server thread that synchronizes on it waiting
        // while the steps run, back is tapped and a second passes.
        synchronized (server) {
            steps.accept(content);
            tap(content, R.id.fragment_treasure_book_study_content_fl_back);
            later(1);
        }
        // With the monitor released, one more second lets the held answers reach the app, which
        // must still show the study page.
        later(1);
        page(a, BookStudyFragment.TAG);
    }

    /** Lets the server answer the request that waits, and the page take that answer; its next request waits. */
    static void answerOne() {
        try {
            // Object.wait must be called while holding the server's monitor, as inside
            // leaveBeforeTheAnswer, or it throws IllegalMonitorStateException. It gives the
            // monitor up for at most 1000 ms and takes it back before returning, so a waiting
            // server thread gets that window and the caller still holds the monitor afterwards.
            server.wait(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    @Test
    public void aStudyBookLeftBeforeItsAnswersCome() throws Exception {
        MainActivity a = enter("kid01", "Kid12345");
        tap(page(a, TreasureMainFragment.TAG), R.id.fragment_treasure_main_book_study_ll);
        // Every step after the first opens the first book of this read grid.
        int read = R.id.fragment_book_study_gv;
        // 數學真好玩 read (with experience), then a new feeling for a read book (without).
        leaveBeforeTheAnswer(a, R.id.fragment_book_study_unread_gv, c -> {
            tap(c, R.id.fragment_treasure_book_study_content_save);
            tapRow(inDialog(R.id.dialog_change_feeling_rv), 0, R.id.item_feeling_listview_ll);
        });
        leaveBeforeTheAnswer(a, read, c -> {
            tap(c, R.id.fragment_treasure_book_gear_iv);
            tapInDialog(R.id.dialog_book_study_content_change_feeling);
            tapRow(inDialog(R.id.dialog_change_feeling_rv), 1, R.id.item_feeling_listview_ll);
        });
        // A shelf move, and one to a row the shelf has not.
        for (String shelf : new String[]{"3", "9"})
            leaveBeforeTheAnswer(a, read, c -> {
                // Run once with shelf row 3 and once with row 9; the JSON built below carries that
                // row in its no field.
                tap(c, R.id.fragment_treasure_book_gear_iv);
                tapInDialog(R.id.dialog_book_study_content_change_location);
                scanned(a, "31120010011");
                scanned(a, "{\"bn_id\":\"KS2\",\"no\":\"" + shelf + "\"}");
            });
        // A cover from the gallery: the upload goes on after the page is left.
        File cover = File.createTempFile("cover", ".png");
        // The temp file is deleted when the JVM exits, and the cursor below hands its path to the
        // app as the picked photo.
        cover.deleteOnExit();
        java.nio.file.Files.write(cover.toPath(), new byte[]{1, 2, 3});
        // A content URI with no provider behind it; the shadow content resolver is told which
        // cursor to return for it.
        Uri picked = Uri.parse("content://gallery/photo/7");
        // The cursor always has a first row, maps every column name to index 0 and returns the
        // temp file's path for any column; close does nothing.
        shadowOf(a.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return cover.getPath(); }
            @Override public void close() { }
        });
        leaveBeforeTheAnswer(a, read, c -> {
            tap(c, R.id.fragment_treasure_book_gear_iv);
            tapInDialog(R.id.dialog_book_study_content_upload_bookshelf);
            tapInDialog(R.id.dialog_upload_cover_image_gallery);
            // The gallery pick is completed by hand: the intent the page started for a result is
            // answered with RESULT_OK and the picked URI.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        });
        // Staff confirm a category, the second time as the network drops; the book leaves the
        // study list; a shelf move is answered on the page, but its page reload only after the
        // page is left, as the network is down.
        try (java.net.ServerSocket dead = new java.net.ServerSocket(0)) {
            // A URL on a port this test holds open but never accepts on.
            String down = "http://127.0.0.1:" + dead.getLocalPort() + "/";
            // Staff mode from here on; it is cleared before the removal step and again in finally.
            NLPIText.staffClassify = true;
            for (boolean drops : new boolean[]{false, true})
                leaveBeforeTheAnswer(a, read, c -> {
                    tap(c, R.id.fragment_treasure_book_gear_iv);
                    tapInDialog(R.id.dialog_book_study_classification_change_sub);
                    tapItem((GridView) inDialog(R.id.dialog_change_category_gv), 8);
                    tapItem((GridView) inDialog(R.id.dialog_change_category_detail_gv), 3);
                    // On the second pass only the confirm request goes to the held port, and the
                    // property is put back right after, inside the step.
                    if (drops) System.setProperty("nlpi.server", down);
                    tapInDialog(R.id.dialog_book_study_classification_change_confirm);
                    System.setProperty("nlpi.server", server.baseUrl());
                });
            NLPIText.staffClassify = false;
            // Removal of the read grid's first book, then a shelf move on the book that is first
            // after it.
            leaveBeforeTheAnswer(a, read, c -> {
                tap(c, R.id.fragment_treasure_book_gear_iv);
                tapInDialog(R.id.dialog_book_study_content_remove_book_study);
            });
            leaveBeforeTheAnswer(a, read, c -> {
                tap(c, R.id.fragment_treasure_book_gear_iv);
                tapInDialog(R.id.dialog_book_study_content_change_location);
                scanned(a, "31120010011");
                scanned(a, "{\"bn_id\":\"KS2\",\"no\":\"4\"}");
                // answerOne releases the server's monitor for at most a second so the move can be
                // answered on the page. Only then is nlpi.server pointed at the held port, so the
                // requests that follow go there.
                answerOne();
                System.setProperty("nlpi.server", down);
            });
        } finally {
            NLPIText.staffClassify = false;
            // Restores the flag and the server URL even if a step fails, so other tests are
            // unaffected.
            System.setProperty("nlpi.server", server.baseUrl());
        }
        // A last second outside the monitor, after which the study page must still be shown
        // despite all the late answers.
        later(1);
        page(a, BookStudyFragment.TAG);
    }
}
