/*
 * Robolectric tests that drive MainActivity through catalogue search, result filters, the book
 * detail page, holds, closed-stack retrievals, favourites and route preview, all against the
 * shared test server. The static helpers chain together: search opens the search page, types and
 * taps, and resultList then waits for the result fragment. laidOut measures the window at a fixed
 * phone size so RecyclerViews create their rows, and row, copies and detail read those rows. Tests
 * check what is on screen and also read server tables back as JSON, matching them with regular
 * expressions. Before each test the server is reset and a static token on MainActivity is emptied,
 * so no test depends on another's state.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Predicate;

/** Catalogue search and the book detail page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    @Before
    public void freshServer() throws Exception {
        resetServer();
        // The field is static, so a value left by an earlier test's login would otherwise carry
        // into this one.
        MainActivity.hylibToken = "";
    }

    /** Home tile → search page: types the words, switches to author search if asked, taps search. */
    static RecyclerView search(MainActivity a, String words, boolean byAuthor) {
        a.findViewById(R.id.activity_main_ll_search).performClick();
        View p = page(a, "fragment_tag_search_main").getView();
        // A single click on the switch changes the page from keyword mode to author mode, so it is
        // only clicked when author search is asked for.
        if (byAuthor) p.findViewById(R.id.search_main_page_switch).performClick();
        ((EditText) p.findViewById(R.id.fragment_search_main_oet_search)).setText(words);
        // The result page opens after the server answers, so the caller must not read it yet;
        // resultList does the waiting.
        p.findViewById(R.id.fragment_search_main_tv_search).performClick();
        return resultList(a);
    }

    static RecyclerView resultList(MainActivity a) {
        // Waits, up to the 5000 limit passed, for the result fragment to be added by tag, because
        // the search reply comes in asynchronously.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_search_result_list") != null, 5000);
        // Without layout the RecyclerView has no child views, so getChildCount would be 0 and
        // getChildAt(0) null.
        return laidOut(page(a, "fragment_tag_search_result_list").getView().findViewById(R.id.fragment_search_result_list_rv));
    }

    static <T extends View> T laidOut(T v) {
        // Measures from the root, because a nested view's size depends on its parents' specs.
        View root = v.getRootView();
        // The window is given an exact 720 by 1280 pixels. Rows that fall below that height are
        // never created, so helpers that walk the children only see the rows that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Runs any work posted during layout, such as adapter updates, before the caller reads the
        // children.
        idle();
        return v;
    }

    /** The first row of a list whose view {@code id} shows a text that passes {@code p}. */
    static View row(RecyclerView rv, int id, Predicate<String> p) {
        // Lays the list out first so its rows exist as children.
        laidOut(rv);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (p.test(text(rv.getChildAt(i), id))) return rv.getChildAt(i);
            // Collects each row's text so a failure can list what was seen, for example "no such
            // row among 2: 借閱中|在架|".
            seen.append(text(rv.getChildAt(i), id)).append('|');
        }
        throw new AssertionError("no such row among " + rv.getChildCount() + ": " + seen);
    }

    /** Searches by keyword, taps the first result and returns the detail page's view. */
    static View detail(MainActivity a, String words) {
        // The first result is tapped blindly. If the search finds nothing, getChildAt(0) is null
        // and this throws a NullPointerException.
        search(a, words, false).getChildAt(0).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info") != null, 5000);
        return page(a, "fragment_tag_book_detail_info").getView();
    }

    /**
     * The detail page's list of physical copies, laid out so its rows can be read.
     */
    static RecyclerView copies(View detail) {
        return laidOut(detail.findViewById(R.id.fragment_book_detail_info_rv));
    }

    /** The message of the newest note still on screen. */
    static String lastMessage() {
        // Lets dialogs that were posted but not yet shown appear first.
        idle();
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and skips dismissed ones. An androidx AlertDialog is
        // not an android.app.AlertDialog, so those are passed over here.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
        // An empty string when nothing matches, so an equality assertion then fails and shows an
        // empty actual message.
        return "";
    }

    static MainActivity open() {
        return startMain();
    }

    static String table(String name) {
        return server.tableJson(name);
    }

    static MainActivity loggedIn(String account, String password) {
        // Logs in on a first activity so the login is saved, then starts a second one.
        loginAs(open(), account, password);
        // The app as reopened with a saved login: its start fetches the favourites token too.
        return open();
    }

    @Test
    public void searchByKeywordAndByAuthor() {
        MainActivity a = startMain();
        // "老人" is expected to match exactly one record. Its title is read from the first laid-out
        // row.
        RecyclerView rv = search(a, "老人", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("老人與海", text(rv.getChildAt(0), R.id.item_search_result_tv_book_title));
        // The count label uses the form "共 N 筆", here with N = 1.
        assertEquals("共 1 筆", text(page(a, "fragment_tag_search_result_list").getView(), R.id.fragment_search_result_list_tv_note_title));

        // A second, fresh activity is used so the author search starts from a new search page
        // instead of the result list that is open on a.
        MainActivity b = startMain();
        rv = search(b, "Hemingway", true);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("The Old Man and the Sea", text(rv.getChildAt(0), R.id.item_search_result_tv_book_title));
    }

    @Test
    public void blankInputSendsNoSearch() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_ll_search).performClick();
        View p = page(a, "fragment_tag_search_main").getView();
        ((EditText) p.findViewById(R.id.fragment_search_main_oet_search)).setText("   ");
        p.findViewById(R.id.fragment_search_main_tv_search).performClick();
        idle();
        // The blank input is rejected with an error on the field itself.
        assertNotNull(((EditText) p.findViewById(R.id.fragment_search_main_oet_search)).getError());
        // Checked right after idle, with no wait, because no request should have been sent at all.
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("fragment_tag_search_result_list"));
    }

    @Test
    public void isbnScanSearchesTheScannedCode() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_ll_search).performClick();
        // The ISBN button starts the scanner activity for a result.
        page(a, "fragment_tag_search_main").getView().findViewById(R.id.fragment_search_main_tv_isbn_search).performClick();
        ShadowActivity.IntentForResult scan = scanner(a);
        // The page tells the scanner which kind of code to read through the "ScanType" extra.
        assertEquals("isbn", scan.intent.getStringExtra("ScanType"));
        // What the scanner hands back after reading the book's ISBN (no camera image here).
        shadowOf(a).receiveResult(scan.intent, 0, new Intent().putExtra("Barcode", "9789573321415"));
        // The scanned code leads straight to the result list, with no further tap.
        RecyclerView rv = resultList(a);
        assertEquals("老人與海", text(rv.getChildAt(0), R.id.item_search_result_tv_book_title));
    }

    @Test
    public void filterResultsByYear() {
        MainActivity a = startMain();
        RecyclerView rv = search(a, "三民", false);
        // Two records match before the filter is applied.
        assertEquals(2, rv.getAdapter().getItemCount());
        page(a, "fragment_tag_search_result_list").getView().findViewById(R.id.fragment_search_result_list_fl_filter_iv).performClick();
        View f = page(a, "fragment_tag_search_filter").getView();
        f.findViewById(R.id.yearLayout).performClick();
        idle();
        // The year picker is an androidx AlertDialog, which is why it is cast to that class and
        // not to the framework one.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The spinner is found by walking the dialog's view tree rather than by an id.
        Spinner years = findSpinner(d.getWindow().getDecorView());
        laidOut(years);
        years.setSelection(1, false); // 2018, 2016, … : the second year
        // Laid out again after the selection, so the spinner shows the newly chosen item before
        // the dialog is confirmed.
        laidOut(years);
        idle();
        // The positive button only stores the year on the filter page; the list does not change
        // until send is tapped.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        f.findViewById(R.id.send).performClick();
        idle();
        // The adapter's contents have changed, so the list is laid out again to rebuild its rows.
        laidOut(rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("三國演義", text(rv.getChildAt(0), R.id.item_search_result_tv_book_title));
        assertEquals("共 1 筆", text(page(a, "fragment_tag_search_result_list").getView(), R.id.fragment_search_result_list_tv_note_title));
    }

    /** The scanner the page started (skipping the permission requests of the start), or null. */
    static ShadowActivity.IntentForResult scanner(Activity a) {
        idle();
        ShadowActivity.IntentForResult r;
        // Each call takes one entry off Robolectric's queue of started-for-result intents, so the
        // entries this loop reads are consumed. Intents without a component are passed over, as
        // are those for any other class.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(BarcodeCaptureActivity.class.getName())) return r;
        // Null when the scanner was never started; the caller then fails on the null.
        return null;
    }

    static Spinner findSpinner(View v) {
        // Searches the tree depth first, parents before their children, and returns the first
        // Spinner it reaches. It returns null if the tree holds none.
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Spinner s = findSpinner(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    @Test
    public void detailShowsTheRecordAndItsCopies() {
        MainActivity a = startMain();
        View d = detail(a, "好餓的毛毛蟲");
        assertEquals("書名：好餓的毛毛蟲", text(d, R.id.fragment_book_detail_info_tv_book_title));
        assertEquals("加入收藏", text(d, R.id.fragment_book_detail_info_tv_favorite));
        RecyclerView copies = copies(d);
        assertEquals(2, copies.getAdapter().getItemCount());
        // row throws when no row matches, so these three calls act as assertions, and their return
        // values are not needed.
        row(copies, R.id.item_book_located_info_tv_borrowed_status, s -> s.equals("借閱中"));
        row(copies, R.id.item_book_located_info_tv_borrowed_status, s -> s.equals("在架"));
        row(copies, R.id.item_book_located_info_tv_hold, s -> s.equals("預約(0)"));
        // The location filter, confirmed on its first location.
        d.findViewById(R.id.locationLayout).performClick();
        idle();
        androidx.appcompat.app.AlertDialog f = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The spinner is laid out but left on its default choice, so confirming applies the first
        // location.
        laidOut(findSpinner(f.getWindow().getDecorView()));
        f.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is fetched and laid out again after the filter, because its contents have
        // changed.
        copies = copies(d);
        assertEquals(1, copies.getAdapter().getItemCount());
        // Library and area come from two separate views and are joined with a space, giving "總館 2F
        // 兒童室".
        assertEquals("總館 2F 兒童室", text(copies.getChildAt(0), R.id.item_book_located_info_tv_library) + " " + text(copies.getChildAt(0), R.id.item_book_located_info_tv_area));
    }

    @Test
    public void eResourceOpensTheExceptionPage() {
        MainActivity a = startMain();
        // The first result for this title is an electronic resource, and it opens the exception
        // page instead of the detail page.
        search(a, "數位典藏", false).getChildAt(0).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_bookshelf_exception") != null, 5000));
        // The same book in a fair.
        MainActivity b = startMain();
        b.findViewById(R.id.activity_main_ll_book_fairs).performClick();
        InfoPagesTest.tap(page(b, "fragment_tag_book_fairs").getView(), "經典文學書展");
        // The fair's book list is laid out before it is tapped, so its rows exist.
        InfoPagesTest.tap(laidOut(page(b, "fragment_tag_book_fairs_list").getView()), "國家圖書館數位典藏導論");
        assertTrue(waitFor(() -> b.getSupportFragmentManager().findFragmentByTag("fragment_tag_bookshelf_exception") != null, 5000));
    }

    @Test
    public void staleLoginIsLoggedOutWithTheServersMessage() throws Exception {
        MainActivity a = loggedIn("reader01", "Passw0rd!");
        RecyclerView rv = search(a, "老人", false);
        resetServer(); // the server forgets the session
        // This tap needs the server, whose session is now gone.
        rv.getChildAt(0).performClick();
        // Waits until the app itself has dropped the login.
        assertTrue(waitFor(() -> !UserInfoManager.getInstance().isLoggedIn(a), 5000));
        assertEquals("使用者無效，請重新登入", lastMessage());
    }

    @Test
    public void saveIntoAFavouriteTag() {
        // Logged in from the detail page itself: the login fetches the favourites token.
        MainActivity a = startMain();
        View d = detail(a, "西遊記");
        d.findViewById(R.id.fragment_book_detail_info_tv_favorite).performClick();
        // Closes the sign-in prompt that the first tap brought up while signed out.
        dismissDialog();
        logIn(a, "reader01", "Passw0rd!");
        // The same tap, now signed in, opens the dialog for choosing a tag.
        d.findViewById(R.id.fragment_book_detail_info_tv_favorite).performClick();
        idle();
        Dialog tags = ShadowDialog.getLatestDialog();
        ListView list = tags.findViewById(R.id.menu_list);
        laidOut(list);
        // performItemClick takes the row view, its position and its id. Position 1 is the second
        // entry.
        list.performItemClick(list.getChildAt(1), 1, 1); // 經典文學
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> text(d, R.id.fragment_book_detail_info_tv_favorite).equals("已收藏"), 5000));
        assertEquals("收藏成功", lastMessage());
        // [^}]* lets other keys lie between irn and tags but no closing brace, so both must be in
        // the same JSON object. The tags must be exactly ["702"].
        assertTrue(table("collections").matches(".*\"irn\":\"1002\"[^}]*\"tags\":\\[\"702\"\\].*"));
    }

    @Test
    public void placeAHoldAndOpenTheHoldList() {
        MainActivity a = loggedIn("reader01", "Passw0rd!");
        View d = detail(a, "好餓的毛毛蟲");
        // Picks the first copy whose hold label begins with "預約", for example "預約(0)", and taps
        // that label.
        row(copies(d), R.id.item_book_located_info_tv_hold, s -> s.startsWith("預約")).findViewById(R.id.item_book_located_info_tv_hold).performClick();
        // Waits for the confirmation panel, which shows the queue length before the hold is
        // placed.
        waitFor(() -> d.findViewById(R.id.fragment_book_detail_info_hold_rl).getVisibility() == View.VISIBLE, 5000);
        assertEquals("0人", text(d, R.id.fragment_book_detail_info_queue_content));
        d.findViewById(R.id.fragment_book_detail_info_checkout_yes).performClick();
        assertTrue(waitFor(() -> d.findViewById(R.id.fragment_book_detail_info_reserve_success_rl).getVisibility() == View.VISIBLE, 5000));
        // The holds row must have u_id and barcode next to each other, in that order.
        assertTrue(table("holds").matches(".*\"u_id\":\"1\",\"barcode\":\"31120010011\".*"));
        d.findViewById(R.id.fragment_book_detail_info_reserve_list_title).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_reserved_books") != null, 5000));
    }

    @Test
    public void signedOutHoldAndFavouriteLeadToLogin() {
        MainActivity a = startMain();
        View d = detail(a, "好餓的毛毛蟲");
        row(copies(d), R.id.item_book_located_info_tv_hold, s -> s.startsWith("預約")).findViewById(R.id.item_book_located_info_tv_hold).performClick();
        assertEquals("請先登入", lastMessage());
        dismissDialog();
        // Each signed-out tap adds a login page. The first one stays in the fragment manager, so
        // the count rises from 1 to 2.
        assertEquals(1, count(a, "fragment_tag_login"));
        d.findViewById(R.id.fragment_book_detail_info_tv_favorite).performClick();
        assertEquals("請先登入", lastMessage());
        dismissDialog();
        assertEquals(2, count(a, "fragment_tag_login"));
    }

    static long count(MainActivity a, String tag) {
        idle();
        // Calling tag.equals rather than f.getTag().equals keeps fragments without a tag from
        // throwing.
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> tag.equals(f.getTag())).count();
    }

    @Test
    public void refusedHoldAndRetrievalShowTheServersReason() {
        MainActivity a = loggedIn("reader01", "Passw0rd!");
        View d = detail(a, "紅樓夢"); // reader01 already holds it
        row(copies(d), R.id.item_book_located_info_tv_hold, s -> s.startsWith("預約")).findViewById(R.id.item_book_located_info_tv_hold).performClick();
        waitFor(() -> d.findViewById(R.id.fragment_book_detail_info_hold_rl).getVisibility() == View.VISIBLE, 5000);
        d.findViewById(R.id.fragment_book_detail_info_checkout_yes).performClick();
        // Waits for the booking error page, which carries the server's reason for the refusal.
        assertTrue(waitFor(() -> count(a, "fragment_tag_booking_error") == 1, 5000));
        assertEquals("您已預約過此書", lastMessage());

        View d2 = detail(a, "資料結構與演算法"); // reader01 already asked for it
        // The exact label "調閱" marks a copy that is asked for from the closed stacks instead of
        // held.
        row(copies(d2), R.id.item_book_located_info_tv_hold, s -> s.equals("調閱")).findViewById(R.id.item_book_located_info_tv_hold).performClick();
        waitFor(() -> d2.findViewById(R.id.fragment_book_detail_info_hold_rl).getVisibility() == View.VISIBLE, 5000);
        d2.findViewById(R.id.fragment_book_detail_info_checkout_yes).performClick();
        // The first error page is still there, so two are expected now.
        assertTrue(waitFor(() -> count(a, "fragment_tag_booking_error") == 2, 5000));
        assertEquals("您已申請調閱此書", lastMessage());
    }

    @Test
    public void requestAClosedStackRetrievalAndOpenTheList() {
        MainActivity a = loggedIn("reader01", "Passw0rd!");
        View d = detail(a, "Java");
        row(copies(d), R.id.item_book_located_info_tv_hold, s -> s.equals("調閱")).findViewById(R.id.item_book_located_info_tv_hold).performClick();
        waitFor(() -> d.findViewById(R.id.fragment_book_detail_info_hold_rl).getVisibility() == View.VISIBLE, 5000);
        d.findViewById(R.id.fragment_book_detail_info_checkout_yes).performClick();
        assertTrue(waitFor(() -> d.findViewById(R.id.fragment_book_detail_info_reserve_success_rl).getVisibility() == View.VISIBLE, 5000));
        // Three adjacent keys in order: the user, the copy's barcode and the pickup value sent
        // with the request.
        assertTrue(table("retrievals").matches(".*\"u_id\":\"1\",\"barcode\":\"31110090012\",\"pickup\":\"50640\".*"));
        d.findViewById(R.id.fragment_book_detail_info_reserve_list_title).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_retrieval_books") != null, 5000));
    }

    @Test
    public void routePreviewToACopy() {
        MainActivity a = startMain();
        View d = detail(a, "西遊記");
        // Picks an on-shelf copy and taps that row's navigate control, not the row itself.
        row(copies(d), R.id.item_book_located_info_tv_borrowed_status, s -> s.equals("在架")).findViewById(R.id.item_book_located_info_tv_navigate).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment") != null, 5000));
        idle();
        // The route preview has put at least one marker on the map it drew.
        assertFalse(mapstandin.MapsStandIn.lastMap().markers.isEmpty());
        // Guide: the navigation page towards the shelf.
        ((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NaviDialogFragment")).getDialog().findViewById(R.id.guide).performClick();
        // Reaches the navigation page by its tag; nothing further is asserted about it.
        page(a, "fragment_tag_navi");
    }

    @Test
    public void filterOfASearchWithoutResultsAddsNothing() {
        MainActivity a = startMain();
        // This search returns no records at all.
        search(a, "查無此書", false);
        View list = page(a, "fragment_tag_search_result_list").getView();
        list.findViewById(R.id.fragment_search_result_list_fl_filter_iv).performClick();
        View f = page(a, "fragment_tag_search_filter").getView();
        f.findViewById(R.id.yearLayout).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The filter page shows its empty view when there are no results to filter.
        assertEquals(View.VISIBLE, f.findViewById(R.id.empty).getVisibility());
        f.findViewById(R.id.send).performClick();
        idle();
        // Sending the filter leaves the count at "共 0 筆" and adds no rows.
        assertEquals("共 0 筆", text(list, R.id.fragment_search_result_list_tv_note_title));
    }
}
