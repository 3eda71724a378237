/*
 * Robolectric tests covering login, the account page, the borrowed, reserved and retrieval lists,
 * favourites, tags and the smart-shelf screens, all on MainActivity under the Taiwanese phone
 * qualifiers. Each test drives the UI only through view ids and fragment tags. It reads results
 * from the latest dialog's message or from laid-out RecyclerView rows. Where the server's own
 * state matters, it checks it with a raw form POST to server.baseUrl(). Tests that must see
 * answers arriving after a page is left do their clicks while holding the server object's monitor,
 * then wait and assert that no dialog or page appeared. Static MainActivity fields (hylibToken,
 * MajorArray, MinorArray, age) are set or compared directly by the tests.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.booking.BookingReserveData;
import com.soltavex.nlpi.module.shelf.ShelfData;
import com.soltavex.nlpi.view.navi.BookshelfFragment;
import com.soltavex.nlpi.view.navi.ShelfDialogFragment;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Login, the account page, my lists, favourites and tags; a Taiwanese phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW-w360dp-h640dp-xhdpi")
public class UserInfoTest extends AppTestBase {

    /**
     * Runs before every test, so each test starts from the server's reset state whatever an
     * earlier test logged in, cancelled or retagged.
     */
    @Before
    public void freshServer() throws Exception {
        resetServer();
    }

    @Test
    public void logInShowsMyDetailsAndLogOutEndsTheSession() throws Exception {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        // The login token is captured before logout so the server can afterwards be asked directly
        // whether it still accepts it.
        String token = UserInfoManager.getInstance().getUserInfo(a).getServerLoginToken();
        tap(menu(a), R.id.fragment_user_info_main_iwrav_login);
        View login = page(a, "fragment_tag_login").getView();
        assertEquals("姓名 陳大文", text(login, R.id.fragment_login_tv_name));
        assertEquals("借閱證號 90000001", text(login, R.id.fragment_login_tv_barcode));
        tap(login, R.id.fragment_login_tv_logout);
        assertTrue(waitFor(() -> !UserInfoManager.getInstance().isLoggedIn(a), 5000));
        assertEquals(View.VISIBLE, login.findViewById(R.id.fragment_login_ll_login).getVisibility());
        // check_login is posted with the old token; an answer containing INVALID_USER shows that
        // logout ended the session on the server, not only in the app.
        assertTrue(post("api/check_login", "login_token=" + token).contains("INVALID_USER"));
        // the remembered account fills the form
        tap((ViewGroup) login.findViewById(R.id.account_list), R.id.item_account_list_title);
        assertEquals("reader01", text(login, R.id.fragment_login_et_account));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStaysLoggedOut() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_ll_user_info).performClick();
        tap(menu(a), R.id.fragment_user_info_main_iwrav_login);
        View login = page(a, "fragment_tag_login").getView();
        // Both fields are still empty here, and the message is compared without waiting, so the
        // app raises it on the spot before any request.
        tap(login, R.id.fragment_login_tv_login);
        assertEquals(a.getString(R.string.dialog_message_login_account_incorrect), dialogText());
        dismissDialog();
        ((EditText) login.findViewById(R.id.fragment_login_et_account)).setText("reader01");
        ((EditText) login.findViewById(R.id.fragment_login_et_password)).setText("wrong");
        tap(login, R.id.fragment_login_tv_login);
        // The wrong password does reach the server, so the invalid-user message is polled for up
        // to 5000 ms.
        assertTrue(waitFor(() -> a.getString(R.string.dialog_message_invalid_user).equals(dialogText()), 5000));
        assertFalse(UserInfoManager.getInstance().isLoggedIn(a));
        // The login page is still attached, so a failed login does not navigate away.
        assertTrue(login.isAttachedToWindow());
    }

    @Test
    public void qrCodeShortcutLogsInTheScreenThatShowsTheCode() throws Exception {
        MainActivity a = startMain();
        loginAs(a, "reader01", "Passw0rd!");
        // The shortcut list is read after loginAs; get(0) throws if it is empty. Its intent
        // launches the scanner as the shortcut would.
        android.content.Intent shortcut = a.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent();
        // Two passes: a non-empty code the server accepts and an empty code it refuses. Each pass
        // builds a fresh scanner activity from the same intent.
        for (String code : new String[]{"KIOSK-7731", ""}) {
            BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, shortcut).setup().get();
            // No camera here: the decoded code is handed to the scanner's callback as the camera would.
            BarcodeCallback cb = ReflectionHelpers.getField(((DecoratedBarcodeView) scanner.findViewById(R.id.fragment_barcode_detect_scanner)).getBarcodeView(), "callback");
            cb.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
            // A code the server refuses is answered with its message.
            String said = code.isEmpty() ? "QR Code 無效" : a.getString(R.string.login_success_message);
            // In both passes the message is awaited and dismissed, after which the scanner must be
            // finishing, so a refused code also closes it.
            assertTrue(waitFor(() -> said.equals(dialogText()), 5000));
            dismissDialog();
            assertTrue(scanner.isFinishing());
        }
    }

    @Test
    public void accountPageAsksALoggedOutUserToLogInFirst() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_ll_user_info).performClick();
        // Seven menu rows that each need a login; the loop tries them one at a time from the same
        // account menu.
        for (int row : new int[]{R.id.fragment_user_info_main_iwrav_borrowed_history, R.id.fragment_user_info_main_iwrav_reserve_history,
                R.id.fragment_user_info_main_iwrav_retrieval_history, R.id.fragment_user_info_main_iwrav_favorite,
                R.id.fragment_user_info_main_iwrav_tag, R.id.fragment_user_info_main_iwrav_treasure, R.id.fragment_user_info_main_iwrav_barcode}) {
            tap(menu(a), row);
            // Compared without waiting, so the login check is local to the app and no request is
            // awaited.
            assertEquals("請先登入", dialogText());
            dismissDialog();
            // Looking the login page up by tag confirms the prompt also opened it. popBackStack
            // and idle then return to the account menu so the next row's tap finds menu(a) again.
            page(a, "fragment_tag_login");
            a.getSupportFragmentManager().popBackStack();
            idle();
        }
    }

    @Test
    public void borrowedBooksListsWhatIsStillOnLoan() {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_borrowed_history);
        // rows lays the list out first, so the count reflects the rows the adapter bound; one loan
        // gives one row.
        List<View> rows = rows(page(a, "fragment_tag_borrowed_history").getView(), R.id.fragment_borrowed_history_rv);
        assertEquals(1, rows.size());
        // texts joins each visible text of the row with single spaces, so this string is title,
        // due state and days left in layout order.
        assertEquals("三國演義 未到期 剩 18 天", texts(rows.get(0)));
    }

    @Test
    public void reservedBooksShowWaitingAndReadyHolds() {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_reserve_history);
        List<View> rows = rows(page(a, "fragment_tag_reserved_books").getView(), R.id.fragment_borrowed_books_rv);
        assertEquals(2, rows.size());
        // The regexes pin the order of the row's visible texts: state, title, then the hold's
        // fields. Passing the text as the assertion message shows the actual row on failure.
        assertTrue(texts(rows.get(0)), texts(rows.get(0)).matches("等待中 紅樓夢 .* 1 總館 .*31110030011.*"));
        assertTrue(texts(rows.get(1)), texts(rows.get(1)).matches("可取書 老人與海 .* R502 總館 A 23 31110070011.*"));
        // The ready hold in the second row has its cancel button GONE, so only waiting holds offer
        // cancelling.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.item_reserved_book_tv_cancel).getVisibility());
    }

    @Test
    public void cancellingAReservationRemovesIt() throws Exception {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_reserve_history);
        View list = page(a, "fragment_tag_reserved_books").getView();
        // Cancels the first row, the waiting 紅樓夢 hold.
        tap((ViewGroup) rows(list, R.id.fragment_borrowed_books_rv).get(0), R.id.item_reserved_book_tv_cancel);
        assertEquals("確定取消這筆預約？", dialogText());
        // android.R.id.button1 is the alert's positive button, so this confirms the cancellation.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> rows(list, R.id.fragment_borrowed_books_rv).size() == 1, 5000));
        // The hold list is fetched straight from the server with the same account, to show the
        // cancellation was stored and not just hidden.
        assertFalse(post("nlpi_api/hyweb_holdlistV4", "account=reader01&password=Passw0rd!").contains("紅樓夢"));
    }

    @Test
    public void readyReservationShowsItsShelfAndLightsItOnSite() throws Exception {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_reserve_history);
        List<View> rows = rows(page(a, "fragment_tag_reserved_books").getView(), R.id.fragment_borrowed_books_rv);
        View ready = rows.get(1);
        // Only the ready hold shows its shelf button, with its word.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.item_reserved_book_tv_location).getVisibility());
        assertEquals("位置", texts(ready.findViewById(R.id.item_reserved_book_tv_location)));
        // A width above zero shows the button was really laid out by rows, not merely VISIBLE in a
        // zero-size box.
        assertTrue(ready.findViewById(R.id.item_reserved_book_tv_location).getWidth() > 0);
        tap((ViewGroup) ready, R.id.item_reserved_book_tv_location);
        // The shelf view is found under the tag ShelfDialogFragment and cast to DialogFragment to
        // reach its content view.
        View shelf = ((androidx.fragment.app.DialogFragment) page(a, "ShelfDialogFragment")).getView();
        assertEquals("位置：A 23", text(shelf, R.id.location));
        MainActivity.MajorArray.clear(); // no beacon seen in the last minute
        MainActivity.MinorArray.clear();
        // With both beacon lists empty, the light button answers at once that the user is not
        // beside the smart shelf, with no wait.
        tap(shelf, R.id.light);
        assertEquals("您不在智慧書櫃旁", dialogText());
        dismissDialog();
        // No BLE radio here: the on-site beacon's advertisement is handed to the app's scan callback.
        byte[] adv = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 0x13, (byte) 0xED, 0, 12, (byte) 0xC5};
        // ScanRecord.parseFromBytes is hidden API, so it is reached by reflection to turn the raw
        // advertisement bytes into a record.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ReflectionHelpers.ClassParameter.from(byte[].class, adv));
        // The activity's own ScanCallback is read from its mScanCallback field and called the way
        // a scan would call it, with a signal strength of -60.
        ScanCallback scan = ReflectionHelpers.getField(a, "mScanCallback");
        scan.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, 0));
        tap(shelf, R.id.light);
        // After the beacon is seen, the same tap goes to the server, and the answer names the hold
        // number, title, shelf and light colour.
        assertTrue(waitFor(() -> "預約號 R502《老人與海》在 A架 23，燈號為黃色".equals(dialogText()), 5000));
    }

    /** The smart shelf's page on site: a locker named without a space, and answers that come after the page is left. */
    @Test
    public void smartShelfPageOpensItsLockerAndDropsLateAnswers() {
        MainActivity a = startMain();
        // MajorArray and MinorArray are static lists written here directly, standing for a beacon
        // seen by the app.
        MainActivity.MajorArray.add(5101); // the on-site beacon is in view
        MainActivity.MinorArray.add(12);
        // SP03 has no space, and the answer tells the user to fetch the book at SP03.
        tap(smartShelfPage(a, "SP03"), R.id.light);
        assertTrue(waitFor(() -> "預約號 R502《老人與海》，請至 SP03 取書".equals(dialogText()), 5000));
        dismissDialog();
        // Two more location shapes are each tried with the answer held back until after the page
        // is gone.
        for (String location : new String[]{"SP 23", "A 23"}) {
            View page = smartShelfPage(a, location);
            // While the test holds the server's monitor, the light tap, the dismissal of its
            // progress note and the back press all happen, and idle lets the back press take
            // effect before the block ends.
            synchronized (server) {
                page.findViewById(R.id.light).performClick();
                dismissDialog();
                page.findViewById(R.id.back).performClick();
                idle();
            }
            // The condition never becomes true, so this only waits out the full second for any
            // late answer; its result is ignored.
            waitFor(() -> false, 1000);
            // No dialog may be showing, so an answer for a page already left raised nothing.
            assertNull(dialogText());
        }
    }

    /** The same for the shelf dialog of a ready reservation. */
    @Test
    public void smartShelfDialogOpensItsLockerAndDropsLateAnswers() {
        MainActivity a = startMain();
        MainActivity.MajorArray.add(5101);
        MainActivity.MinorArray.add(12);
        tap(smartShelfDialog(a, "SP03"), R.id.light);
        assertTrue(waitFor(() -> "預約號 R502《老人與海》，請至 SP03 取書".equals(dialogText()), 5000));
        dismissDialog();
        // The same two locations, but here the dialog's cancel button closes it while the answer
        // is held.
        for (String location : new String[]{"SP 23", "A 23"}) {
            View dialog = smartShelfDialog(a, location);
            synchronized (server) {
                dialog.findViewById(R.id.light).performClick();
                dialog.findViewById(R.id.cancel).performClick();
                idle();
            }
            waitFor(() -> false, 1000);
            assertNull(dialogText());
        }
    }

    private static View smartShelfDialog(MainActivity a, String location) {
        Gson gson = new Gson();
        // Gson fills only holdno, barcode and location. location is spliced into the JSON text as
        // is, so it must not contain a double quote.
        ShelfData[] shelves = gson.fromJson("[{\"holdno\":\"R502\",\"barcode\":\"B1\",\"location\":\"" + location + "\"}]", ShelfData[].class);
        // The BookingReserveData carries the same barcode, B1, as the shelf entry.
        ShelfDialogFragment dialog = ShelfDialogFragment.Companion.newInstance(shelves, gson.fromJson("{\"barcode\":\"B1\"}", BookingReserveData.class));
        dialog.show(a.getSupportFragmentManager(), ShelfDialogFragment.TAG);
        // show is followed by idle before the view is read and returned.
        idle();
        return dialog.getView();
    }

    private static View smartShelfPage(MainActivity a, String location) {
        // A single ShelfData with an image path, built the same way as in the dialog helper; the
        // third newInstance argument is the string "smart".
        ShelfData shelf = new Gson().fromJson("{\"holdno\":\"R502\",\"location\":\"" + location + "\",\"img\":\"upload/shelf/pickup.png\"}", ShelfData.class);
        Fragment page = BookshelfFragment.newInstance(shelf, new BookingReserveData(), "smart");
        // The page is added through AnimationFragmentManager into activity_main_fl under
        // BookshelfFragment.TAG.
        AnimationFragmentManager.getInstance().addFragmentPage(a, R.id.activity_main_fl, page, BookshelfFragment.TAG);
        idle();
        return page.getView();
    }

    @Test
    public void retrievalRequestsAreListed() {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_retrieval_history);
        List<View> rows = rows(page(a, "fragment_tag_retrieval_books").getView(), R.id.fragment_retrieval_books_rv);
        assertEquals(1, rows.size());
        // The single request's joined row text must contain both the title and the
        // arrived-for-pickup status.
        assertTrue(texts(rows.get(0)), texts(rows.get(0)).contains("資料結構與演算法"));
        assertTrue(texts(rows.get(0)), texts(rows.get(0)).contains("已到館，請至取書處取書"));
    }

    @Test
    public void emptyListsSayThereIsNothingAndOverdueLoansShowAsOverdue() {
        // reader02 has no holds and no retrieval requests, so those two lists answer with a dialog
        // instead of rows, each awaited for up to 5000 ms.
        MainActivity a = accountPage("reader02", "Reader02!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_reserve_history);
        assertTrue(waitFor(() -> "目前沒有預約資料".equals(dialogText()), 5000));
        dismissDialog();
        tap(menu(a), R.id.fragment_user_info_main_iwrav_retrieval_history);
        assertTrue(waitFor(() -> "目前沒有調閱資料".equals(dialogText()), 5000));
        dismissDialog();
        tap(menu(a), R.id.fragment_user_info_main_iwrav_borrowed_history);
        List<View> rows = rows(page(a, "fragment_tag_borrowed_history").getView(), R.id.fragment_borrowed_history_rv);
        // reader02's first loan is past due, so the row text starts with the title and then the
        // overdue state.
        assertTrue(texts(rows.get(0)), texts(rows.get(0)).startsWith("紅樓夢 已逾期"));
    }

    @Test
    public void favouritesListFiltersAndOpensABook() {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_favorite);
        View fav = page(a, "fragment_tag_favorite_list").getView();
        // The title bar carries the count: three favourites before any filtering.
        assertEquals("我的收藏(3筆)", text(fav, R.id.fragment_favorite_list_tv_action_bar_title));
        ((EditText) fav.findViewById(R.id.fragment_favorite_list_oet_search)).setText("小");
        // Filtering by 小 leaves one book, compared without waiting, so the filter runs on the list
        // already loaded.
        assertEquals("我的收藏(1筆)", text(fav, R.id.fragment_favorite_list_tv_action_bar_title));
        ((EditText) fav.findViewById(R.id.fragment_favorite_list_oet_search)).setText("");
        // The search box was just cleared, so the read filter applies to the full list and leaves
        // one read book. The result is awaited.
        tap(fav, R.id.read_status_filter);
        assertTrue(waitFor(() -> "已閱讀(1筆)".equals(text(fav, R.id.fragment_favorite_list_tv_action_bar_title)), 5000));
        // Tapping the first filtered row opens the book detail page.
        rows(fav, R.id.fragment_favorite_list_rv).get(0).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info") != null, 5000));
    }

    @Test
    public void favouriteCanBeMarkedReadRetaggedAndDeleted() throws Exception {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_favorite);
        View fav = page(a, "fragment_tag_favorite_list").getView();
        View pride = rows(fav, R.id.fragment_favorite_list_rv).get(1); // 傲慢與偏見: unread, tags 想讀 + 經典文學
        // Marks the book as read.
        tap((ViewGroup) pride, R.id.read_status);
        ChipGroup chips = pride.findViewById(R.id.tag_chipGroup);
        ((Chip) chips.getChildAt(1)).performCloseIconClick();
        // The close icon of chip index 1, 經典文學, removes that tag from the book.
        idle();
        // The collection list is fetched straight from the server with the app's current hylib
        // token and an empty tag.
        String stored = post("hylib_api/hylib_get_collection_list", "appToken=" + MainActivity.hylibToken + "&tag=");
        // The stored record for irn 1005 must show only 想讀 and isRead 1, so both changes were
        // saved.
        assertTrue(stored, stored.matches(".*\"category_name\":\\[\"想讀\"\\],\"irn\":\"1005\".*\"isRead\":\"1\".*"));
        // The row and its chip group are looked up afresh after the change, before a tag is added
        // again.
        pride = rows(fav, R.id.fragment_favorite_list_rv).get(1);
        ChipGroup chips2 = pride.findViewById(R.id.tag_chipGroup);
        chips2.getChildAt(chips2.getChildCount() - 1).performClick(); // 新增 +
        idle();
        View pick = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
        ((android.widget.ListView) pick).performItemClick(null, 1, 1); // 經典文學
        // The tag picker is the latest dialog; button1 confirms the picked tag, and the success
        // message is awaited.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> "收藏成功".equals(dialogText()), 5000));
        dismissDialog();
        // Removing the third favourite, confirmed with button1, brings the count to two.
        tap((ViewGroup) rows(fav, R.id.fragment_favorite_list_rv).get(2), R.id.remove_favorite);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> "我的收藏(2筆)".equals(text(fav, R.id.fragment_favorite_list_tv_action_bar_title)), 5000));
        // Row 1, still 傲慢與偏見, shows 經典文學 again, because texts includes chip labels (a Chip is a
        // TextView).
        assertTrue(texts(rows(fav, R.id.fragment_favorite_list_rv).get(1)).contains("經典文學"));
    }

    @Test
    public void favouriteAnswersAfterTheListIsLeftAreDropped() throws Exception {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_favorite);
        View fav = page(a, "fragment_tag_favorite_list").getView();
        // Row 1's tag dialog opens with a tag picked and its join question showing.
        Dialog tags = tagDialog(fav);
        synchronized (server) { // answers that succeed: two tags saved, a book looked up, the tag list
            saveTwoTags(tags);
            rows(fav, R.id.fragment_favorite_list_rv).get(0).performClick();
            dismissDialog();
            lastChip(fav).performClick();
            leave(fav);
        }
        idle();
        // The book-detail request was answered after the list was left, and no detail page opened
        // for it.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info"));
        // A fresh favourites page is opened for the round of failing answers.
        tap(menu(a), R.id.fragment_user_info_main_iwrav_favorite);
        View fav2 = page(a, "fragment_tag_favorite_list").getView();
        tags = tagDialog(fav2);
        resetServer(); // the server forgets the session: every answer below is a failure
        // Every list action is done once while answers are held: join two tags, mark read, untag,
        // remove, add a tag, filter and open a book. dismissDialog after each action closes what
        // that action raised before the next click.
        synchronized (server) {
            saveTwoTags(tags);
            tap((ViewGroup) rows(fav2, R.id.fragment_favorite_list_rv).get(1), R.id.read_status);
            dismissDialog();
            ((Chip) ((ChipGroup) rows(fav2, R.id.fragment_favorite_list_rv).get(1).findViewById(R.id.tag_chipGroup)).getChildAt(0)).performCloseIconClick();
            dismissDialog();
            tap((ViewGroup) rows(fav2, R.id.fragment_favorite_list_rv).get(2), R.id.remove_favorite);
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            dismissDialog();
            lastChip(fav2).performClick();
            dismissDialog();
            tap(fav2, R.id.read_status_filter);
            dismissDialog();
            rows(fav2, R.id.fragment_favorite_list_rv).get(0).performClick();
            leave(fav2);
        }
        // Once the block ends, the failure answers arrive for a list already left.
        idle();
        tap(menu(a), R.id.fragment_user_info_main_fl_back); // a new account page signs in to the favourites again
        // The token before the new account page is kept so the wait below sees a new one, showing
        // the sign-in ran again.
        String before = MainActivity.hylibToken;
        a.findViewById(R.id.activity_main_ll_user_info).performClick();
        assertTrue(waitFor(() -> !MainActivity.hylibToken.equals(before), 5000));
        tap(menu(a), R.id.fragment_user_info_main_iwrav_tag);
        // The first tag row opens a favourites list for that category.
        rows(page(a, "fragment_tag_tag_list").getView(), R.id.fragment_tag_list_rv).get(0).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_favorite_list") != null, 5000));
        View cate = page(a, "fragment_tag_favorite_list").getView();
        // The server is reset again, so the category's next request is for a session it no longer
        // knows.
        resetServer();
        synchronized (server) { // a category's list asked for
            ((ChipGroup) rows(cate, R.id.fragment_favorite_list_rv).get(0).findViewById(R.id.tag_chipGroup)).getChildAt(0).performClick();
            leave(cate);
        }
        idle();
        // The category list was left inside the block, and its late answer did not bring it back.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_favorite_list"));
    }

    @Test
    public void tagsOpenRenameAndDelete() { // with the all-favourites list
        MainActivity a = accountPage("reader01", "Passw0rd!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_tag);
        View left = page(a, "fragment_tag_tag_list").getView();
        synchronized (server) { // all favourites and one tag's list asked for, then the page left
            tap(left, R.id.fragment_tag_list_tv_all_title);
            rows(left, R.id.fragment_tag_list_rv).get(0).performClick();
            tap(left, R.id.fragment_tag_list_fl_back);
        }
        idle();
        // Neither the all-favourites page nor the tag's list appears from answers that arrive
        // after the tag page is left.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_tag_info_list"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_favorite_list"));
        tap(menu(a), R.id.fragment_user_info_main_iwrav_tag);
        View tags = page(a, "fragment_tag_tag_list").getView();
        // The note counts two tags; the first row reads the tag name and count with a space
        // between them.
        assertEquals("共 2 個標籤", text(tags, R.id.fragment_tag_list_tv_note_title));
        List<View> rows = rows(tags, R.id.fragment_tag_list_rv);
        assertEquals("想讀 (2)", texts(rows.get(0)));
        rows.get(0).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_favorite_list") != null, 5000));
        // The tag's favourites page shows its name and count with no space, unlike the tag row.
        assertEquals("想讀(2筆)", text(page(a, "fragment_tag_favorite_list").getView(), R.id.fragment_favorite_list_tv_action_bar_title));
        // popBackStack returns to the tag list, whose view is still held as tags.
        a.getSupportFragmentManager().popBackStack();
        tap((ViewGroup) rows(tags, R.id.fragment_tag_list_rv).get(1), R.id.item_tag_info_iv_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The rename dialog's EditText is found by searching its decor view rather than by an id.
        findEditText((ViewGroup) edit.getWindow().getDecorView()).setText("名著");
        edit.findViewById(android.R.id.button1).performClick();
        // The row is re-read until it shows the new name 名著 with its one book.
        assertTrue(waitFor(() -> texts(rows(tags, R.id.fragment_tag_list_rv).get(1)).equals("名著 (1)"), 5000));
        dismissDialog();
        tap((ViewGroup) rows(tags, R.id.fragment_tag_list_rv).get(0), R.id.item_tag_info_iv_delete);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Deleting the first tag, confirmed with button1, leaves one row, and the note then reads
        // 共 1 筆.
        assertTrue(waitFor(() -> rows(tags, R.id.fragment_tag_list_rv).size() == 1, 5000));
        assertEquals("共 1 筆", text(tags, R.id.fragment_tag_list_tv_note_title));
        dismissDialog();
        tap(tags, R.id.fragment_tag_list_tv_all_title);
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_tag_info_list") != null, 5000));
        View all = page(a, "fragment_tag_tag_info_list").getView();
        // The all-favourites page still counts three books after the tag was deleted.
        assertEquals("共 3 筆", text(all, R.id.fragment_favorite_list_tv_note_title));
        rows(all, R.id.fragment_favorite_list_rv).get(0).performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_detail_info") != null, 5000));
    }

    @Test
    public void invalidUserAnswerLogsTheUserOut() throws Exception {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        resetServer(); // the server forgets every session
        tap(menu(a), R.id.fragment_user_info_main_iwrav_favorite);
        // The first request after the reset is answered with invalid user; the app shows that
        // message and logs the user out.
        assertTrue(waitFor(() -> "使用者無效，請重新登入".equals(dialogText()), 5000));
        assertFalse(UserInfoManager.getInstance().isLoggedIn(a));
        dismissDialog();
        tap(menu(a), R.id.fragment_user_info_main_iwrav_tag);
        // With the user logged out, the tag row asks for login on the spot.
        assertEquals("請先登入", dialogText());
    }

    // ---- helpers ----

    /** Starts the app, logs in from the home page and opens the account page once its hylib token is in. */
    private MainActivity accountPage(String account, String password) {
        MainActivity a = startMain();
        // hylibToken is static and may still hold a value from an earlier test, so it is kept to
        // tell a fresh token apart from it.
        String before = MainActivity.hylibToken;
        loginAs(a, account, password);
        a.findViewById(R.id.activity_main_ll_user_info).performClick();
        // menu looks the account page up by tag, making sure it opened before the wait.
        menu(a);
        // Returns only once the token is non-empty and changed, that is, set after this login;
        // otherwise the assertion fails after 5000 ms.
        assertTrue(waitFor(() -> !MainActivity.hylibToken.isEmpty() && !MainActivity.hylibToken.equals(before), 5000));
        return a;
    }

    private static View menu(MainActivity a) {
        // The account page is the fragment tagged fragment_tag_user_info_main; its view holds
        // every menu row the tests tap.
        return page(a, "fragment_tag_user_info_main").getView();
    }

    private static void tap(View root, int id) {
        // findViewById gives null for an id outside root, and the click then throws. idle follows
        // every click.
        root.findViewById(id).performClick();
        idle();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when the latest one is closed, or when it has no
        // android.R.id.message view, so tests can assert that nothing is showing.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** The list's rows, laid out at phone size. */
    private static List<View> rows(View root, int listId) {
        idle();
        RecyclerView rv = root.findViewById(listId);
        // Exact specs of 1080 by 6000 pixels lay the list out as if on screen. Only rows that fit
        // in that height are created and returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        List<View> out = new ArrayList<>();
        // The children are the bound row views in layout order. After the data changes, callers
        // call rows again instead of reusing old views.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** The visible texts of a row, in layout order, joined by spaces. */
    private static String texts(View v) {
        // Hidden or GONE views give nothing, and neither do their subtrees.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView, including an EditText or a Chip, gives its trimmed text.
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // Empty results are skipped so no double spaces appear; children giving "A", ""
                // and "B" join to "A B".
                if (!t.isEmpty()) b.append(b.length() > 0 ? " " : "").append(t);
            }
        // Any other view, such as an ImageView, gives an empty string.
        return b.toString();
    }

    private static EditText findEditText(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // Depth-first: the first EditText in child order wins, including one inside nested
            // groups; the result is null if there is none.
            if (c instanceof EditText) return (EditText) c;
            if (c instanceof ViewGroup && findEditText((ViewGroup) c) != null) return findEditText((ViewGroup) c);
        }
        return null;
    }

    /** Opens the tag dialog of the list's second row and picks its second tag; the join question is up. */
    private static Dialog tagDialog(View fav) {
        // Row 1's chip group ends with its add-tag chip.
        ChipGroup chips = rows(fav, R.id.fragment_favorite_list_rv).get(1).findViewById(R.id.tag_chipGroup);
        chips.getChildAt(chips.getChildCount() - 1).performClick(); // 新增 +
        idle();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((android.widget.ListView) tags.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
        // The tag dialog itself is returned, not the question raised over it, so saveTwoTags can
        // reach its new-tag link and close it.
        return tags;
    }

    /** Joins the picked tag, then a new one named in the dialog, each left waiting, and closes the tag dialog. */
    private static void saveTwoTags(Dialog tags) {
        // The latest dialog is the join question; button1 accepts it, and dismissDialog closes
        // what that raised.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        dismissDialog();
        // The tag dialog's new-tag link opens a naming dialog.
        tags.findViewById(R.id.dialog_tag_list_new_tag_tv).performClick();
        idle();
        Dialog name = ShadowDialog.getLatestDialog();
        // The new tag is named 必讀 through the naming dialog's first EditText.
        findEditText((ViewGroup) name.getWindow().getDecorView()).setText("必讀");
        name.findViewById(android.R.id.button1).performClick();
        idle();
        // Confirms the question that follows naming the tag.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        dismissDialog();
        // The tag dialog itself is closed last.
        tags.dismiss();
    }

    /** The first row's last tag chip (新增 + in the whole list). */
    private static View lastChip(View fav) {
        // Row 0's chip group ends with the add chip.
        ChipGroup chips = rows(fav, R.id.fragment_favorite_list_rv).get(0).findViewById(R.id.tag_chipGroup);
        return chips.getChildAt(chips.getChildCount() - 1);
    }

    /** Closes the progress note and goes back from the list before any answer comes. */
    private static void leave(View fav) {
        // The progress note is closed before the back press.
        dismissDialog();
        fav.findViewById(R.id.fragment_favorite_list_fl_back).performClick();
        idle();
    }

    /** A form POST to the stand-in server, as a client of it would send; returns the body. */
    private static String post(String path, String form) throws Exception {
        // The path is appended to baseUrl as is, so callers pass it without a leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form is written as UTF-8 bytes with no URL encoding, so callers pass values ready to
        // send.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // A status of 400 or above reads the error stream, so error bodies come back as text.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void treasureEntryWithoutAKnownAgeShowsItsNoteOnTheAccountPage() {
        MainActivity a = accountPage("reader01", "Passw0rd!");
        MainActivity.age = 0; // the age is learnt at login: a process that kept the stored login has none
        tap(menu(a), R.id.fragment_user_info_main_iwrav_treasure);
        // The treasure row then shows its note on the account page itself.
        assertEquals(View.VISIBLE, menu(a).findViewById(R.id.fragment_user_info_main_monster_fl).getVisibility());
    }

    @Test
    public void emptyFavouritesCanBeSearched() {
        MainActivity a = accountPage("reader02", "Reader02!");
        tap(menu(a), R.id.fragment_user_info_main_iwrav_favorite);
        View fav = page(a, "fragment_tag_favorite_list").getView();
        // reader02 has no favourites, and filtering the empty list keeps the count at zero.
        assertEquals("我的收藏(0筆)", text(fav, R.id.fragment_favorite_list_tv_action_bar_title));
        ((EditText) fav.findViewById(R.id.fragment_favorite_list_oet_search)).setText("小");
        assertEquals("我的收藏(0筆)", text(fav, R.id.fragment_favorite_list_tv_action_bar_title));
    }
}
