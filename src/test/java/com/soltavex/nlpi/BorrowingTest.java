/*
 * Drives borrowing flows end to end through MainActivity against the test server: scanning a
 * barcode to check a copy out, renewing a loan from the account's borrowed list, reporting a book
 * missing from its shelf, and turning away a patron with overdue books. Each test logs in, clicks
 * through the pages, waits for fragments by tag, then checks both the shown views and the server's
 * tables ("loans", "holds", "findbook_reports"). The scanToBorrow and renewPage helpers reach the
 * book page each test works on, and freshServer runs before every test so each one starts from the
 * same data and logged out.
 */
package com.soltavex.nlpi;

import static com.soltavex.nlpi.SearchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;

/** Self-checkout, renewing, reporting a missing book. */
@RunWith(RobolectricTestRunner.class)
public class BorrowingTest extends AppTestBase {

    @Before
    public void freshServer() throws Exception {
        // Restores the server's tables, so a loan or renewal written by one test does not change
        // what the next one sees.
        resetServer();
        // Clears the static token kept on MainActivity, which outlives a single activity, so no
        // test inherits the previous test's login.
        MainActivity.hylibToken = "";
    }

    /** Home borrow tile → patron check → the scanner; hands back the barcode it would read (no camera here). */
    static View scanToBorrow(MainActivity a, String barcode) {
        a.findViewById(R.id.activity_main_ll_booking).performClick();
        // The condition never holds, so this only spends the full 1000 ms and lets the patron
        // check finish before the scanner request is looked up.
        waitFor(() -> false, 1000);
        // The test stands in for the camera: it takes the scanner request and answers it through
        // receiveResult with an Intent whose "Barcode" extra carries the given code.
        ShadowActivity.IntentForResult scan = scanner(a);
        assertEquals("barcode", scan.intent.getStringExtra("ScanType"));
        shadowOf(a).receiveResult(scan.intent, 0, new Intent().putExtra("Barcode", barcode));
        // The book page is added only after the scanned code has been looked up, so the helper
        // waits up to 5000 ms for its tag before returning that page's root view.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info") != null, 5000);
        return page(a, "fragment_tag_book_detail_info").getView();
    }

    /** Account tile → borrowed list → the row of the given title → its renew page. */
    static View renewPage(MainActivity a, String title) {
        a.findViewById(R.id.activity_main_ll_user_info).performClick();
        page(a, "fragment_tag_user_info_main").getView().findViewById(R.id.fragment_user_info_main_iwrav_borrowed_history).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_borrowed_history") != null, 5000);
        // The borrowed list loads asynchronously; row searches its RecyclerView for the first item
        // whose name text equals the title exactly.
        RecyclerView rv = page(a, "fragment_tag_borrowed_history").getView().findViewById(R.id.fragment_borrowed_history_rv);
        row(rv, R.id.item_borrowed_book_tv_book_name, title::equals).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info") != null, 5000);
        return page(a, "fragment_tag_book_detail_info").getView();
    }

    /**
     * Returns today plus n days in LocalDate's ISO form (yyyy-MM-dd), the same form the tests
     * expect on screen and in the loans rows; a negative n gives a past date.
     */
    static String days(int n) {
        return LocalDate.now().plusDays(n).toString();
    }

    @Test
    public void checkoutByScanning() {
        MainActivity a = loggedIn("reader01", "Passw0rd!");
        View p = scanToBorrow(a, "31110020011");
        assertEquals("31110020011", text(p, R.id.fragment_booking_info_barcode_content));
        assertEquals(View.VISIBLE, p.findViewById(R.id.fragment_booking_info_checkout_rl).getVisibility());
        p.findViewById(R.id.fragment_booking_info_checkout_yes).performClick();
        assertTrue(waitFor(() -> p.findViewById(R.id.fragment_booking_info_checkout_success_rl).getVisibility() == View.VISIBLE, 5000));
        // A fresh checkout is expected to fall due 28 days from today.
        assertEquals(days(28), text(p, R.id.fragment_booking_info_checkout_due_date_content));
        // The loans table is matched as raw JSON text, so the check depends on the key order, with
        // u_id written before barcode.
        assertTrue(table("loans").contains("{\"u_id\":\"1\",\"barcode\":\"31110020011\""));
        p.findViewById(R.id.fragment_booking_info_checkout_list).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_borrowed_history") != null, 5000));
    }

    @Test
    public void copyOnLoanCannotBeCheckedOut() {
        MainActivity a = loggedIn("reader01", "Passw0rd!");
        View p = scanToBorrow(a, "31110040011");
        // This barcode is already on loan in the server data, so the scan ends in the refusal
        // message, the checkout block stays hidden and the error icon shows.
        assertEquals("此書目前狀態為「借閱中」，無法借閱。", lastMessage());
        assertEquals(View.GONE, p.findViewById(R.id.fragment_booking_info_checkout_rl).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.fragment_booking_info_iv_error).getVisibility());
    }

    @Test
    public void renewFromTheBorrowedList() {
        MainActivity a = loggedIn("kid01", "Kid12345");
        View p = renewPage(a, "好餓的毛毛蟲");
        assertEquals("31120010011", text(p, R.id.fragment_booking_info_barcode_content_renew));
        p.findViewById(R.id.fragment_booking_info_renew_yes).performClick();
        assertTrue(waitFor(() -> p.findViewById(R.id.fragment_booking_info_renew_success_rl).getVisibility() == View.VISIBLE, 5000));
        // The renewed due date is expected 49 days from today, and the loan row below must keep
        // its loan date 7 days back while its due date moves to that same day.
        assertEquals(days(21 + 28), text(p, R.id.fragment_booking_info_barcode_content_renew_success));
        assertTrue(table("loans").contains("\"barcode\":\"31120010011\",\"l_date\":\"" + days(-7) + "\",\"d_date\":\"" + days(49) + "\""));
        // Back to the list, reloaded.
        p.findViewById(R.id.fragment_booking_info_borrowed_list).performClick();
        // Leaving the renew page is confirmed by the book page's tag disappearing; the borrowed
        // list underneath must still be there.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info") == null, 5000));
        assertNotNull(page(a, "fragment_tag_borrowed_history"));
    }

    @Test
    public void renewRefusedShowsTheServersReason() {
        MainActivity a = loggedIn("reader01", "Passw0rd!");
        View p = renewPage(a, "三國演義"); // another reader holds it
        p.findViewById(R.id.fragment_booking_info_renew_yes).performClick();
        // A refusal opens the booking error page; the renew block stays visible so the reader can
        // see which loan was refused.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_booking_error") != null, 5000));
        assertEquals("此書已有他人預約，無法續借", lastMessage());
        assertEquals(View.VISIBLE, p.findViewById(R.id.fragment_booking_info_renew_rl).getVisibility());
    }

    /** Walking the 4F leg of a book's route to its shelf opens the shelf page in "navigation" mode; its report reaches the server. */
    @Test
    public void reportABookMissingFromItsShelf() {
        // This test needs a location source before login, so it starts through NavigationTest
        // instead of loggedIn.
        MainActivity a = NavigationTest.startWithLocation();
        loginAs(a, "reader01", "Passw0rd!");
        // Records how many maps exist before the indoor route to the title is drawn.
        NavigationTest.mapsBefore = mapstandin.MapsStandIn.maps().size();
        NavigationTest.guideIndoorsTo(a, "西遊");
        java.util.List<mapstandin.FakeShape> lines = NavigationTest.map().polylines;
        // Walks the points of the last polyline drawn, which is the leg ending at the shelf, on
        // floor "4"; that leg opens the shelf page with its report link shown.
        NavigationTest.walk(a, lines.get(lines.size() - 1).points(), "4");
        View report = page(a, "fragment_tag_bookshelf").getView().findViewById(R.id.fragment_bookshelf_tv_find_book_report);
        assertTrue(report.isShown());
        report.performClick();
        page(a, "fragment_tag_booking_find").getView().findViewById(R.id.fragment_booking_find_yes).performClick();
        // The report is sent asynchronously, so the test polls the findbook_reports table until
        // the row for user 1 and this copy shows up.
        assertTrue(waitFor(() -> table("findbook_reports").contains("\"u_id\":\"1\",\"barcode\":\"31110020011\""), 5000));
        assertEquals("已通知館員協助尋找《西遊記》，找到後將以 email 通知您。", lastMessage());
    }

    @Test
    public void overduePatronIsTurnedAwayFromCheckoutAndHolds() {
        MainActivity a = loggedIn("reader02", "Reader02!");
        a.findViewById(R.id.activity_main_ll_booking).performClick();
        // The booking tile refuses an overdue patron before any scan: one error page opens and
        // scanner returns null, meaning no scanner start was requested.
        assertTrue(waitFor(() -> count(a, "fragment_tag_booking_error") == 1, 5000));
        assertEquals("您有逾期未還的圖書，請先歸還。", lastMessage());
        assertEquals(null, scanner(a));

        View d = detail(a, "好餓的毛毛蟲");
        // Picks the first copy row whose hold text starts with the hold label and taps that label.
        row(copies(d), R.id.item_book_located_info_tv_hold, s -> s.startsWith("預約")).findViewById(R.id.item_book_located_info_tv_hold).performClick();
        // A second refusal opens another error page, so the count goes from 1 to 2; the hold block
        // stays hidden and no hold row for user id 3 is written.
        assertTrue(waitFor(() -> count(a, "fragment_tag_booking_error") == 2, 5000));
        assertEquals(View.GONE, d.findViewById(R.id.fragment_book_detail_info_hold_rl).getVisibility());
        assertFalse(table("holds").contains("\"u_id\":\"3\""));
    }

}
