/*
 * Robolectric tests that drive the missions feature from MainActivity's home tile against a
 * resettable test server, checking both the screens and the server's mission_progress table. Most
 * tests start with openMissions, which grants permissions, logs in and taps the tile, then move
 * through pages found by fragment tag with page and tab. With no camera, GPS or radio in the
 * sandbox, scanner results, location fixes and a beacon scan are handed to the app by hand. Timing
 * matters: later advances the main looper clock so the grid page's one-second reload runs, and
 * waitFor polls for server writes that finish off the main thread.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.soltavex.nlpi.view.mission.MissionCompleteFragment;
import com.soltavex.nlpi.view.mission.MissionEnterFragment;
import com.soltavex.nlpi.view.mission.MissionListFragment;
import com.soltavex.nlpi.view.mission.RewardListFragment;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Missions, nine-grid steps, lucky draws, collections and rewards, driven from the home tile. */
@RunWith(RobolectricTestRunner.class)
public class MissionTest extends AppTestBase {

    @Before
    public void freshServerAndApp() throws Exception {
        // The server data is reset so that each test starts from the same missions and progress
        // rows, which the substring checks on progress() depend on.
        resetServer();
        // These flags are statics in app classes and survive between tests in the same JVM, so
        // they are cleared to stop one test's beacon or mission state from leaking into the next.
        MainActivity.scanBeacon = false;
        MissionEnterFragment.isEnterMission = MissionCompleteFragment.isCompleteMission = false;
    }

    @Test
    public void missionListShowsTheServersMissions() {
        MainActivity a = openMissions("reader01", "Passw0rd!");
        View list = tab(a, MissionListFragment.class).getView();
        // The row positions matter to later tests: openMission(a, 0) opens this nine-grid mission
        // and openMission(a, 2) opens the stamp collection at row 2.
        assertEquals("總館九宮格探索", text(row(list, R.id.adventure_recycler_view, 0), R.id.reward_title));
        assertEquals("剩餘50份", text(row(list, R.id.adventure_recycler_view, 0), R.id.reward_remain));
        assertEquals("集章大挑戰", text(row(list, R.id.adventure_recycler_view, 2), R.id.reward_title));
    }

    @Test
    public void missionsAskForALoginFirst() {
        MainActivity a = startMain();
        a.findViewById(R.id.activity_main_ll_mission).performClick();
        assertEquals(a.getString(R.string.dialog_message_no_login), dialogText());
        // Once the note is closed, the app is expected to land on the login page rather than the
        // missions.
        dismissDialog();
        page(a, "fragment_tag_login");
    }

    @Test
    public void nineGridStepByNavigationThenScan() { // walk to the spot, scan its code there
        MainActivity a = openMissions("reader01", "Passw0rd!");
        standAt(a, 24.127153682922, 120.67067900835);
        View grid = openMission(a, 0);
        assertEquals("總館九宮格探索", text(grid, R.id.mission_title_tv));
        assertEquals("自助借書機", text(row(grid, R.id.reward_pic_iv, 4), R.id.title));
        row(grid, R.id.reward_pic_iv, 4).findViewById(R.id.thumbnail).performClick();
        View desc = page(a, "fragment_tag_mission_description").getView();
        assertEquals("找到「自助借書機」並掃描現場的 QR Code。", text(desc, R.id.fragment_mission_description_tv_content));
        desc.findViewById(R.id.fragment_mission_description_btn).performClick();
        page(a, "fragment_tag_navi").getView().findViewById(R.id.map_content_view_iv_indoor).performClick(); // "I'm indoors"
        // Each standAt first advances the clock 1.1 s, so these are two separate fixes that bring
        // the user onto the spot before the enter tab is expected.
        standAt(a, 24.12716, 120.67069);
        standAt(a, 24.12719, 120.67075);
        View enter = tab(a, MissionEnterFragment.class).getView();
        enter.findViewById(R.id.fight_success).performClick();
        // Cell position 4 is the fifth cell, so its code is NG1-5. The server then adds step 1105
        // to the 1101 and 1102 already in user 1's reset row.
        scan(a, "qrcode", "NG1-5");
        tab(a, MissionCompleteFragment.class);
        // The write lands asynchronously, so the table is polled for up to five seconds instead of
        // being read once.
        assertTrue(waitFor(() -> progress().contains("{\"u_id\":\"1\",\"m_id\":\"M1\",\"done\":[\"1101\",\"1102\",\"1105\"]}"), 5000));
    }

    @Test
    public void nineGridStepOnSiteFinishesALineAndOpensItsReward() { // P_id -1, and the reward from the grid
        MainActivity a = openMissions("reader01", "Passw0rd!");
        View grid = openMission(a, 0);
        row(grid, R.id.reward_pic_iv, 2).findViewById(R.id.thumbnail).performClick();
        View desc = page(a, "fragment_tag_mission_description").getView();
        desc.findViewById(R.id.fragment_mission_description_btn).performClick();
        // NG1-9 belongs to a different cell than position 2, so the app shows its own wrong-code
        // message and records nothing.
        scan(a, "qrcode", "NG1-9");
        assertEquals(a.getString(R.string.mission_error_code_message), dialogText());
        dismissDialog();
        // A new scan has to be started, because scan() asserts that a fresh scanner activity was
        // launched.
        desc.findViewById(R.id.fragment_mission_description_btn).performClick();
        scan(a, "qrcode", "NG1-3");
        // With 1101, 1102 and 1103 done, user 1 has the three steps that the later collect button
        // depends on.
        assertTrue(waitFor(() -> progress().contains("\"done\":[\"1101\",\"1102\",\"1103\"]"), 5000));
        // The grid page reloads a second after it is shown again, so the clock is advanced before
        // the button is checked.
        later(1000);
        View back = page(a, "fragment_tag_nine_grid").getView();
        assertTrue(back.findViewById(R.id.collect_rewards_btn).isShown());
        back.findViewById(R.id.collect_rewards_btn).performClick();
        View reward = page(a, "fragment_tag_reward_collect").getView();
        assertEquals("國資圖紀念書籤", text(reward, R.id.collect_reward_title_tv));
        assertTrue(reward.findViewById(R.id.button_received_confirm_btn).isShown());
    }

    @Test
    public void aStepLeftInTheSecondBeforeItClosesStaysLeft() {
        MainActivity a = openMissions("reader01", "Passw0rd!");
        View grid = openMission(a, 0);
        row(grid, R.id.reward_pic_iv, 2).findViewById(R.id.thumbnail).performClick();
        View desc = page(a, "fragment_tag_mission_description").getView();
        desc.findViewById(R.id.fragment_mission_description_btn).performClick();
        scan(a, "qrcode", "NG1-3");
        dismissDialog();
        // Back is pressed before the delayed reload fires. After the second passes, the
        // description page must still be gone and the grid must be on top.
        desc.findViewById(R.id.fragment_mission_description_fl_back).performClick();
        later(1000);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_mission_description") == null);
        page(a, "fragment_tag_nine_grid");
    }

    @Test
    public void luckyDrawOnSite() { // the mission's QR code, a library beacon, then one draw
        MainActivity a = openMissions("reader01", "Passw0rd!");
        // The beacon is reported before the draw so the user counts as inside the building.
        // indoorMissionsRefuseUsersOffSite skips this step and is refused.
        libraryBeaconSeen(a);
        View list = tab(a, MissionListFragment.class).getView();
        row(list, R.id.adventure_recycler_view, 1).findViewById(R.id.reward_title).performClick();
        // Lucky draws use the scanner's "random" type, and LUCKY-M2 is the code of the mission in
        // row 1.
        scan(a, "random", "LUCKY-M2");
        View grid = page(a, "fragment_tag_nine_grid").getView();
        later(1000);
        // Tapping the single cell performs the draw. The server records M2 with no steps done and
        // bingo true.
        row(grid, R.id.reward_pic_iv, 0).findViewById(R.id.thumbnail).performClick();
        assertTrue(waitFor(() -> progress().contains("\"m_id\":\"M2\",\"done\":[],\"bingo\":true"), 5000));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(grid.findViewById(R.id.collect_rewards_btn).isShown());
        dismissDialog();
        grid.findViewById(R.id.fragment_mission_fl_back).performClick();
        // The drawn mission opens again with no scan, and the user leaves it within the second before its reload.
        row(tab(a, MissionListFragment.class).getView(), R.id.adventure_recycler_view, 1).findViewById(R.id.reward_title).performClick();
        page(a, "fragment_tag_nine_grid").getView().findViewById(R.id.fragment_mission_fl_back).performClick();
        // The clock passes the reload delay, and the grid page must not come back over the mission
        // page.
        later(1000);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_nine_grid") == null);
        page(a, "fragment_tag_mission");
    }

    @Test
    public void collectByScanningCodes() {
        MainActivity a = openMissions("reader01", "Passw0rd!");
        View grid = openMission(a, 2);
        row(grid, R.id.reward_pic_iv, 0).findViewById(R.id.thumbnail).performClick();
        scan(a, "qrcode", "CL3-1");
        // Cell 0 of M3 maps to step 1301, and a correct code shows the success title.
        assertEquals(a.getString(R.string.mission_correct_code_title), dialogTitle());
        assertTrue(progress().contains("{\"u_id\":\"1\",\"m_id\":\"M3\",\"done\":[\"1301\"]}"));
        dismissDialog();
        // A code of another cell: the server's refusal is shown.
        row(grid, R.id.reward_pic_iv, 1).findViewById(R.id.thumbnail).performClick();
        scan(a, "qrcode", "CL3-1");
        assertEquals("代碼錯誤，請再試一次", dialogText());
        dismissDialog();
        // A code that is no stamp of this mission.
        row(grid, R.id.reward_pic_iv, 1).findViewById(R.id.thumbnail).performClick();
        // NG1-1 is a nine-grid code, so the app's own wrong-code string is shown here rather than
        // the server's text seen above.
        scan(a, "qrcode", "NG1-1");
        assertEquals(a.getString(R.string.mission_error_code_message), dialogText());
    }

    @Test
    public void rewardsTabClaimsAFinishedMissionsReward() {
        // reader02 is user 3 on the server (see the u_id checked below), whose M1 row has steps
        // 1101, 1105 and 1109 done and its reward still available.
        MainActivity a = openMissions("reader02", "Reader02!");
        ((TabLayout) page(a, "fragment_tag_mission").getView().findViewById(R.id.mission_fragment_view_tl)).getTabAt(1).select();
        View list = tab(a, RewardListFragment.class).getView();
        View first = row(list, R.id.adventure_recycler_view, 0);
        assertEquals("總館九宮格探索", text(first, R.id.reward_title));
        // Row 0 is M1, which user 3 has finished, while row 2 shows the undone tag.
        assertEquals(a.getString(R.string.reward_available), text(first, R.id.reward_done_tag_tv));
        assertEquals(a.getString(R.string.undone), text(row(list, R.id.adventure_recycler_view, 2), R.id.reward_done_tag_tv));
        first.findViewById(R.id.reward_title).performClick();
        View reward = page(a, "fragment_tag_reward_collect").getView();
        assertEquals("國資圖紀念書籤", text(reward, R.id.collect_reward_title_tv));
        reward.findViewById(R.id.button_received_confirm_btn).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> progress().contains("\"u_id\":\"3\",\"m_id\":\"M1\",\"done\":[\"1101\",\"1105\",\"1109\"],\"collected\":true"), 5000));
        assertEquals(a.getString(R.string.reward_has_collected), dialogText());
        // After the server confirms, the page's button switches to the received label.
        assertEquals(a.getString(R.string.received), text(reward, R.id.button_received_btn));
    }

    @Test
    public void aRewardShowsCollectedOnlyWhenTheServerSaysSo() {
        MainActivity a = openMissions("reader02", "Reader02!");
        ((TabLayout) page(a, "fragment_tag_mission").getView().findViewById(R.id.mission_fragment_view_tl)).getTabAt(1).select();
        row(tab(a, RewardListFragment.class).getView(), R.id.adventure_recycler_view, 0).findViewById(R.id.reward_title).performClick();
        View reward = page(a, "fragment_tag_reward_collect").getView();
        // Holding the server object's monitor keeps its reply from going out while this block
        // runs, so these checks see the page as it is before any answer: the claim button still
        // shows and no collected note is up.
        synchronized (server) { // the answer has not come yet
            claim(reward);
            assertTrue(reward.findViewById(R.id.button_received_confirm_btn).isShown());
            assertFalse(a.getString(R.string.reward_has_collected).equals(dialogText()));
        }
        // The reply is sent only once the lock is released, so the note is polled for.
        assertTrue(waitFor(() -> a.getString(R.string.reward_has_collected).equals(dialogText()), 5000));
        assertEquals(a.getString(R.string.received), text(reward, R.id.button_received_btn));
        // The note is closed without its button, so the list is not reloaded, and the reward is claimed again.
        dismissDialog();
        reward.findViewById(R.id.reward_collect_fl_back).performClick();
        row(tab(a, RewardListFragment.class).getView(), R.id.adventure_recycler_view, 0).findViewById(R.id.reward_title).performClick();
        View again = page(a, "fragment_tag_reward_collect").getView();
        claim(again);
        // Claiming again returns the server's own already-collected message.
        assertTrue(waitFor(() -> "獎品已領取".equals(dialogText()), 5000));
        // Because the list was not reloaded, the page still offers the claim, and the server's
        // refusal leaves that button in place.
        assertTrue(again.findViewById(R.id.button_received_confirm_btn).isShown());
    }

    @Test
    public void indoorMissionsRefuseUsersOffSite() { // the lucky draw's indoor rule
        MainActivity a = openMissions("reader01", "Passw0rd!");
        View list = tab(a, MissionListFragment.class).getView();
        row(list, R.id.adventure_recycler_view, 1).findViewById(R.id.reward_title).performClick();
        // LUCKY-M1 is not the code of the mission in row 1 (M2), so the app refuses it as a wrong
        // code.
        scan(a, "random", "LUCKY-M1");
        assertEquals(a.getString(R.string.mission_error_code_message), dialogText());
        dismissDialog();
        row(list, R.id.adventure_recycler_view, 1).findViewById(R.id.reward_title).performClick();
        scan(a, "random", "LUCKY-M2");
        View grid = page(a, "fragment_tag_nine_grid").getView();
        later(1000);
        row(grid, R.id.reward_pic_iv, 0).findViewById(R.id.thumbnail).performClick();
        // No beacon has been reported in this test, so the draw is refused with the
        // not-in-building message.
        assertEquals(a.getString(R.string.mission_error_not_in_building_random), dialogText());
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment_tag_nine_grid") == null);
        // The refusal must leave the server untouched, so no bingo is written for any mission.
        assertFalse(progress().contains("bingo"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the app as a user who grants the first-run permissions, logs in and opens the missions. */
    private MainActivity openMissions(String account, String password) {
        MainActivity a = startMain();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The app may not have asked for permissions on this start, so granting happens only when
        // there was a request.
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // requested permission reads as allowed.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // Closes whatever note the first start shows, before the login form is filled in.
        dismissDialog();
        loginAs(a, account, password);
        a.findViewById(R.id.activity_main_ll_mission).performClick();
        page(a, "fragment_tag_mission");
        return a;
    }

    /** Taps the mission card at position i and returns its grid page once loaded. */
    private View openMission(MainActivity a, int i) {
        row(tab(a, MissionListFragment.class).getView(), R.id.adventure_recycler_view, i).findViewById(R.id.reward_title).performClick();
        View grid = page(a, "fragment_tag_nine_grid").getView();
        // The grid fills its cells a second after it is shown, so callers get a loaded grid back.
        later(1000);
        return grid;
    }

    /** The scanner the app started (of the given type) reads code. No camera here: its result is handed back. */
    private static void scan(MainActivity a, String type, String code) {
        // Idling first lets a scanner launched by the preceding click be recorded as the next
        // started activity.
        idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getStringExtra("ScanType"));
        // The code goes back in the "Barcode" extra of the result intent, which is where the app
        // reads it.
        shadowOf(a).receiveResult(started, 0, new Intent().putExtra("Barcode", code));
        idle();
    }

    /** The user stands here (the host's location provider reports the fix). */
    private static void standAt(MainActivity a, double lat, double lng) {
        later(1100); // the app takes a fix a second
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // An accuracy of 3 m gives a tight fix, and both timestamps come from the clocks as they
        // stand after the advance above.
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** No BLE radio here: a library beacon's advertisement (major 5101) is handed to the app's scan callback. */
    private static void libraryBeaconSeen(MainActivity a) {
        byte[] adv = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 0x13, (byte) 0xED, 0, 12, (byte) 0xC5};
        // ScanRecord.parseFromBytes is hidden from the public Android API, so it is called through
        // reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ReflectionHelpers.ClassParameter.from(byte[].class, adv));
        // MainActivity's private mScanCallback field is read so the result enters through the
        // app's own callback, the same path a real scan would take.
        ScanCallback scan = ReflectionHelpers.getField(a, "mScanCallback");
        // Callback type 1 is CALLBACK_TYPE_ALL_MATCHES, with an RSSI of -60 and a timestamp of 0.
        scan.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, 0));
        idle();
    }

    /** Taps the reward page's claim button and answers yes. */
    private static void claim(View reward) {
        reward.findViewById(R.id.button_received_confirm_btn).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String progress() {
        // Returns the server's mission_progress table as JSON. Tests match substrings of it, so
        // they depend on the field order in each row.
        return server.tableJson("mission_progress");
    }

    /** The row a user sees at position i of the list in root, laid out at phone size. */
    private static View row(View root, int listId, int i) {
        RecyclerView rv = root.findViewById(listId);
        // Waits until the adapter exists and holds more than i items. Without that, the lookup
        // below finds no holder.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i, 5000);
        // Measuring and laying out at 720 by 4000 pixels makes the RecyclerView bind its rows.
        // findViewHolderForAdapterPosition only returns rows that have been laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Lets the app's delayed work (a page's reload a second after it shows) run. */
    private static void later(long millis) {
        // idleFor moves the paused main looper's clock forward and runs whatever comes due, and
        // idle() then drains the work that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    private static String dialogText() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields null when no dialog is up or it has no standard message view, so equality checks
        // can run before any note appears.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private static String dialogTitle() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a platform AlertDialog has its title read through its shadow, so androidx dialogs
        // give null here.
        return d instanceof android.app.AlertDialog && d.isShowing() ? String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()) : null;
    }
}
