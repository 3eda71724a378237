package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW-w360dp-h640dp-xhdpi")
public class SpaceTest extends AppTestBase {

    private static final TimeZone HOST_ZONE = TimeZone.getDefault();
    static MainActivity currentMain;

    /**
     * The stand-in's spaces open 08:30-21:00 and close on Mondays, and the app reads the same
     * clock: the host's zone is set so that "now" falls in opening hours on a day they are open.
     */
    private static void openingHoursNow() {
        java.time.Instant now = java.time.Instant.now();
        for (int hour : new int[]{12, 13, 11, 14, 10, 15, 16, 17, 9, 18, 19})
            for (int shift = -18; shift <= 18; shift++) {
                java.time.ZonedDateTime t = now.atZone(java.time.ZoneOffset.ofHours(shift));
                if (t.getHour() == hour && t.getDayOfWeek() != DayOfWeek.MONDAY) {
                    TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(shift)));
                    return;
                }
            }
        throw new AssertionError("no zone in opening hours");
    }

    @After
    public void hostZone() {
        TimeZone.setDefault(HOST_ZONE);
    }

    @Before
    public void freshSpaces() throws Exception {
        openingHoursNow();
        resetServer();
        MainActivity.authToken = "";
        MainActivity.Major = "";
        MainActivity.dispenserRid = "";
    }

    /** What the space server holds now, asked as the app asks it (with the hub's token). */
    private static String serverGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path + (path.contains("?") ? "&" : "?") + "authToken=" + MainActivity.authToken).openConnection();
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Books on the space server as the hub's user did earlier (the app books from tomorrow on). */
    private static String serverBook(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "rest/nlpi/council/user/bookings").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("authToken", MainActivity.authToken);
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The room's own panel switches a device, through the controller the app also asks. */
    private static void panel(String room, String addr, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/get_room_device_controller?room=" + room + "&addr=" + addr + "&value=" + value).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    /** The picture that a control of the device card shows. */
    private static int drawn(View row, int id) {
        return shadowOf(((android.widget.ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the control of the device card while the network is down. */
    private static void offline(View row, int id) {
        System.setProperty("nlpi.server", "http://127.0.0.1:9/");
        try {
            row.findViewById(id).performClick();
        } finally {
            System.setProperty("nlpi.server", server.baseUrl());
        }
    }

    /** A library beacon of this major comes into range (the scanner's callback gets its iBeacon frame). */
    private static void beacon(int major) {
        byte[] f = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99,
                (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF, (byte) (major >> 8), (byte) major, 0x00, 0x01, (byte) 0xC5};
        for (ScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()))
            cb.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(f), -60, 0));
        idle();
    }

    /** The status the space server holds for the booking. */
    private static String status(String bid) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\"bid\":\"" + bid + "\"[^{]*?\"status\":\"(\\w)\"|\\{\"bid\":\"" + bid + "\".*?\\],[^\\]]*?\"status\":\"(\\w)\"").matcher(server.tableJson("bookings"));
        if (!m.find()) return "";
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** Lets the given seconds pass on the app's clock. */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
        idle();
    }

    /** The list row (a direct child of a list) that shows this text. */
    private static View rowWith(MainActivity a, String text) {
        View v = shown(a, text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the shown text inside the row. */
    private static void tapIn(View row, String text) {
        List<View> all = new ArrayList<>();
        views(row, all);
        for (View v : all)
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) { v.performClick(); idle(); return; }
        throw new AssertionError("not in the row: " + text);
    }

    /** Presses the dialog's button with this text. */
    private static void press(String button) {
        dialogText();
        List<View> all = new ArrayList<>();
        views(messageDialog().getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(button)) { v.performClick(); idle(); return; }
        throw new AssertionError("no button " + button + " in " + dialogText());
    }

    /** Logs in, taps the home space tile and waits for the hub and its space-server token. */
    private MainActivity openSpace(String account, String password) {
        MainActivity a = startMain();
        currentMain = a;
        // The user allows what the app asks for at start (Bluetooth scanning among it).
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        loginAs(a, account, password);
        a.findViewById(R.id.activity_main_ll_space_manage).performClick();
        page(a, "fragment_tag_space_main");
        assertTrue(waitFor(() -> !MainActivity.authToken.isEmpty(), 5000));
        return a;
    }

    /** Waits for the page the app opens after the server's answer. */
    private static androidx.fragment.app.Fragment open(MainActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return page(a, tag);
    }

    /** Lays the screen out as a phone would, so lists and grids have their rows. */
    private static View screen(MainActivity a) {
        idle();
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 6000);
        return d;
    }

    private static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /** The shown text view whose text is exactly this, waiting for the server's answer to draw it. */
    private static TextView shown(MainActivity a, String text) {
        TextView[] hit = new TextView[1];
        waitFor(() -> {
            List<View> all = new ArrayList<>();
            views(screen(a), all);
            for (View v : all)
                if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) hit[0] = (TextView) v;
            return hit[0] != null;
        }, 5000);
        if (hit[0] == null) throw new AssertionError("not on screen: " + text + " in " + shownTexts(a));
        return hit[0];
    }

    private static String shownTexts(MainActivity a) {
        List<View> all = new ArrayList<>();
        views(screen(a), all);
        StringBuilder b = new StringBuilder();
        for (View v : all) if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append(" | ");
        return b.toString();
    }

    /** Taps the text, or the row holding it where the row takes the tap. */
    private static void tap(MainActivity a, String text) {
        View v = shown(a, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The texts of the message dialog on top, once the server's answer has brought it up. */
    private static Dialog messageDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !(d instanceof ProgressDialog)) top = d;
        return top;
    }

    private static void says(String text) {
        String said = dialogText();
        assertTrue("the app said: " + said, said.contains(text));
    }

    /** Closes the message on top, as the user's tap on its button does. */
    private static void closeMessage() {
        dialogText();
        messageDialog().dismiss();
        idle();
    }

    private static String dialogText() {
        waitFor(() -> messageDialog() != null, 5000);
        Dialog d = messageDialog();
        assertNotNull("no message shown", d);
        List<View> all = new ArrayList<>();
        views(d.getWindow().getDecorView(), all);
        StringBuilder b = new StringBuilder();
        for (View v : all) if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append('\n');
        return b.toString();
    }

    /** A day the stand-in's spaces are open, from tomorrow on (they close on Mondays). */
    private static LocalDate openDay() {
        LocalDate d = LocalDate.now().plusDays(1);
        return d.getDayOfWeek() == DayOfWeek.MONDAY ? d.plusDays(1) : d;
    }

    /** Online booking's steps after the space: the open day, the time, next, the room, next. */
    private static void chooseSlot(MainActivity a, String time, String room) throws Exception {
        tapDay(a, openDay());
        tap(a, time);
        tap(a, "下一步");
        tap(a, room);
        tap(a, "下一步");
    }

    /** Taps the day on the booking calendar. */
    private static void tapDay(MainActivity a, LocalDate day) throws Exception {
        List<View> all = new ArrayList<>();
        views(screen(a), all);
        CalendarDay want = CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        for (View v : all) {
            if (!v.getClass().getSimpleName().equals("DayView") || v.getVisibility() != View.VISIBLE) continue;
            java.lang.reflect.Method m = v.getClass().getMethod("getDate");
            m.setAccessible(true);
            if (want.equals(m.invoke(v))) { v.performClick(); idle(); return; }
        }
        throw new AssertionError("day not on the calendar: " + day);
    }

    @Test
    public void spaceTileOpensTheHubWithASpaceToken() {
        openSpace("reader01", "Passw0rd!");
        assertEquals("uuid-0001", MainActivity.uuid);
        shown(currentMain, "線上預約");
    }

    @Test
    public void bookAStudyCarrelOnline() throws Exception {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        tap(a, "線上預約");
        says("視聽室");   // the main branch's closed space
        closeMessage();
        shown(a, "團體討論室");
        tap(a, "研究小間");
        chooseSlot(a, "14:00 - 15:00", "研究小間 2");
        open(a, "fragment_tag_reserve_confirm");
        tap(a, "確認");
        says("預約成功");
        closeMessage();
        open(a, "fragment_tag_reserve_record");
        String when = openDay().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 14:00 - 15:00";
        shown(a, when);
        assertTrue(server.tableJson("bookings").contains("\"bookingStartDate\":\"" + when.replace(" - 15:00", ":00\",\"bookingEndDate\"")));
    }

    @Test
    public void bookADiscussionRoomWithCompanions() throws Exception {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        tap(a, "線上預約");
        closeMessage();
        tap(a, "團體討論室");
        chooseSlot(a, "16:00 - 17:00", "討論室 A");
        View people = open(a, "fragment_tag_space_add_people").getView();
        ((TextView) people.findViewById(R.id.fragment_space_add_people_two_oet)).setText("kid01");
        ((TextView) people.findViewById(R.id.fragment_space_add_people_three_oet)).setText("reader02");
        tap(a, "確認");
        wait(1);
        open(a, "fragment_tag_reserve_confirm");
        tap(a, "確認");
        says("預約成功");
        String stored = server.tableJson("bookings");
        assertTrue(stored, stored.contains("\"mainResourceId\":\"R201\"") && stored.contains("\"userCount\":3"));
    }

    @Test
    public void registerOnSiteForAStudySeat() {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        beacon(5102);
        tap(a, "現場登記");
        shown(a, "B1 電腦區");
        tap(a, "自修座位");
        open(a, "fragment_tag_reserve_seat");
        tap(a, "座位 001");
        tap(a, "下一步");
        // The confirm page registers by itself and starts the use.
        assertTrue(waitFor(() -> server.tableJson("bookings").contains("\"mainResourceId\":\"S001\",\"mainResourceName\":\"座位 001\",\"mainResourceCateId\":\"8a8a99e57bc9e858017bcb26a552001f\""), 5000));
        assertTrue(waitFor(() -> server.tableJson("bookings").matches(".*\"hostAccount\":\"reader01\"[^}]*\"mainResourceId\":\"S001\".*\"status\":\"U\".*"), 5000));
        shown(a, "取消本次登記");
    }

    @Test
    public void takeAQueueNumberThenCancelIt() {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        beacon(5111);
        tap(a, "現場登記");
        tap(a, "B1 電腦區");
        says("要候補 B1 電腦區 嗎？");
        press("候補");
        says("取號成功");
        closeMessage();
        open(a, "fragment_tag_register");
        View ticket = rowWith(a, "B1 電腦區");
        assertEquals("3", text(ticket, R.id.item_dispenser_record_number));
        assertTrue(waitFor(() -> text(ticket, R.id.item_dispenser_record_current_number).equals("1"), 5000));
        tapIn(ticket, "取消");
        press("取消號碼");
        assertTrue(waitFor(() -> server.tableJson("tickets").matches(".*\"memberAccount\":\"reader01\"[^}]*\"status\":\"C\".*"), 5000));
        assertTrue(waitFor(() -> text(rowWith(a, "B1 電腦區"), R.id.item_dispenser_record_current_number).equals("已取消"), 5000));
    }

    @Test
    public void queueRecordsClosedBeforeTheyLoad() {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        // The user leaves the queue records page before the server has answered it.
        synchronized (server) {
            a.findViewById(R.id.fragment_space_main_iwrav_alternate).performClick();
            page(a, "fragment_tag_register");
            a.findViewById(R.id.fragment_register_fl_back).performClick();
            wait(1);
        }
        wait(1);
        shown(a, "線上預約");
    }

    @Test
    public void spaceCategoriesComeBackAndDropLateAnswers() {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        beacon(5111);
        tap(a, "現場登記");
        shown(a, "B1 電腦區");
        // A page replaces the categories, and back on them they are listed again.
        com.soltavex.nlpi.manager.AnimationFragmentManager.getInstance().replaceFragmentPage(a, R.id.activity_main_fl, new androidx.fragment.app.Fragment(), "fragment_tag_other");
        idle();
        a.getSupportFragmentManager().popBackStack();
        shown(a, "B1 電腦區");
        // The user leaves before the count of free places has come ...
        synchronized (server) {
            tap(a, "B1 電腦區");
            a.findViewById(R.id.fragment_space_category_fl_back).performClick();
            wait(1);
        }
        wait(1);
        // ... and, with the places closed for the night, before the queue number has come.
        for (int shift = -12; shift <= 14; shift++)
            if (java.time.Instant.now().atZone(java.time.ZoneOffset.ofHours(shift)).getHour() == 22) TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(shift)));
        tap(a, "現場登記");
        tap(a, "B1 電腦區");
        says("要候補 B1 電腦區 嗎？");
        synchronized (server) {
            press("候補");
            a.findViewById(R.id.fragment_space_category_fl_back).performClick();
            wait(1);
        }
        wait(1);
        shown(a, "線上預約");
    }

    @Test
    public void currentAndPastBookingsAreListedApart() {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        tap(a, "預約紀錄");
        open(a, "fragment_tag_reserve_record");
        shown(a, "預約筆數：2");
        assertEquals("預約完成", text(rowWith(a, "研究小間 1"), R.id.item_reserve_record_history_status));
        assertEquals("同行預約完成", text(rowWith(a, "討論室 A"), R.id.item_reserve_record_history_status));
        a.getSupportFragmentManager().popBackStack();
        tap(a, "歷史紀錄");
        View past = rowWith(a, "研究小間 2");
        assertEquals("使用完成", text(past, R.id.item_reserve_record_history_status));
        assertEquals(View.GONE, past.findViewById(R.id.item_reserve_record_btn_ll).getVisibility());
    }

    @Test
    public void pauseResumeFinishAndCancelBookings() {
        MainActivity a = openSpace("kid01", "Kid12345");
        tap(a, "預約紀錄");
        open(a, "fragment_tag_reserve_record");
        tapIn(rowWith(a, "討論室 B"), "暫時離開");
        press("暫離");
        assertTrue(waitFor(() -> status("904").equals("L"), 5000));
        waitFor(() -> text(rowWith(a, "討論室 B"), R.id.item_reserve_record_history_status).equals("暫時離開"), 5000);
        rowWith(a, "討論室 B").findViewById(R.id.item_reserve_record_leave).performClick();   // shows "暫時離開" as the label does
        assertTrue(waitFor(() -> status("904").equals("U"), 5000));
        waitFor(() -> text(rowWith(a, "討論室 B"), R.id.item_reserve_record_history_status).equals("使用中"), 5000);
        tapIn(rowWith(a, "討論室 B"), "使用完成");
        press("結束使用");
        assertTrue(waitFor(() -> status("904").equals("F"), 5000));
        // The redrawn list: 討論室 A, now in 討論室 B's row, has no device button.
        assertTrue(waitFor(() -> !shownTexts(a).contains("討論室 B"), 5000));
        assertEquals(View.GONE, rowWith(a, "討論室 A").findViewById(R.id.item_reserve_record_device_control).getVisibility());
        tapIn(rowWith(a, "討論室 A"), "取消");
        press("取消預約");
        assertTrue(waitFor(() -> status("903").equals("C"), 5000));
        waitFor(() -> shownTexts(a).contains("目前預約總數：1"), 5000);
        assertTrue(shownTexts(a).contains("目前預約總數：1"));
    }

    @Test
    public void checkInOnSiteStartsTheBooking() {
        MainActivity a = openSpace("kid01", "Kid12345");
        tap(a, "預約紀錄");
        open(a, "fragment_tag_reserve_record");
        tapIn(rowWith(a, "研究小間 1"), "報到");
        says("您不在館內");
        closeMessage();
        beacon(5104);
        tapIn(rowWith(a, "研究小間 1"), "報到");
        says("報到成功");
        assertEquals("U", status("905"));
        assertEquals("使用中", text(rowWith(a, "研究小間 1"), R.id.item_reserve_record_history_status));
    }

    @Test
    public void aGroupBookingStartingNowIsCheckedInWithItsCompanions() throws Exception {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        java.time.LocalDateTime start = java.time.LocalDateTime.now().withSecond(0).withNano(0);
        java.time.format.DateTimeFormatter at = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
        String booked = serverBook("{\"mainResourceId\":\"R201\",\"bookingStartDate\":\"" + start.format(at) + ":00\",\"bookingEndDate\":\""
                + start.plusHours(1).format(at) + ":00\",\"bookingParticipantIdList\":[\"uuid-0003\",\"uuid-0004\"]}");
        String bid = booked.replaceAll(".*?\"bid\":\"(\\d+)\".*", "$1"), period = start.format(at) + " - " + start.plusHours(1).format(at).substring(11);
        tap(a, "預約紀錄");
        open(a, "fragment_tag_reserve_record");
        assertEquals("報到中", text(rowWith(a, period), R.id.item_reserve_record_history_status));
        beacon(5104);
        tapIn(rowWith(a, period), "報到");
        // The group check-in: each companion's member code is scanned and checked against the booking.
        View people = open(a, "fragment_tag_space_add_people").getView();
        String today = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMdd"));
        people.findViewById(R.id.fragment_space_add_people_two_scan).performClick();
        scanned(a, com.soltavex.nlpi.tool.Tools.encrypt("reader02" + today));
        people.findViewById(R.id.fragment_space_add_people_three_scan).performClick();
        scanned(a, com.soltavex.nlpi.tool.Tools.encrypt("reader03" + today));
        people.findViewById(R.id.fragment_space_add_people_confirm).performClick();
        // As on a device, the page has closed before the category reply comes: the stand-in holds that
        // reply until the page's exit has run. The check-in's ispace log is still sent.
        for (int i = 0; i < 250 && !"U".equals(status(bid)); i++) Thread.sleep(20);
        synchronized (server) {
            says("報到成功");
            wait(1);
        }
        assertTrue(waitFor(() -> server.tableJson("ispace_logs").matches("(?s).*\\{[^}]*\"bookingCode\":\"[^\"]*" + bid
                + "\",\"status\":\"U\"[^}]*\"mainResourceCateCode\":\"MAIN-DISCUSS\".*"), 5000));
    }

    @Test
    public void controlRoomDevices() {
        MainActivity a = openSpace("kid01", "Kid12345");
        tap(a, "預約紀錄");
        open(a, "fragment_tag_reserve_record");
        tapIn(rowWith(a, "討論室 B"), "設備控制");
        View power = open(a, "fragment_tag_space_control_power").getView();
        shown(a, "討論室 B 電源");
        power.findViewById(R.id.fragment_space_control_power_img).performClick();
        assertTrue(waitFor(() -> server.tableJson("bookings").contains("\"acDevice\":\"on\""), 5000));
        // The hub's device page: pick the youth room's first light and switch it on.
        a.getSupportFragmentManager().popBackStack("fragment_tag_space_main", 0);
        tap(a, "青少年空間設備控制");
        open(a, "fragment_tag_space_control");
        tap(a, "燈光 1");
        rowWith(a, "燈光 1").findViewById(R.id.power).performClick();
        assertTrue(waitFor(() -> server.tableJson("room_devices").contains("\"device\":\"燈光 1\",\"type\":\"1\",\"no1\":\"11\",\"no2\":\"\",\"no3\":\"\",\"addr\":\"1\",\"id_device_status\":\"false\",\"image\":\"upload/device/light.png\",\"enabled\":\"Y\",\"state\":1"), 5000));
    }

    @Test
    public void youthDevicesShowTheServersState() throws Exception {
        MainActivity a = openSpace("kid01", "Kid12345");
        tap(a, "青少年空間設備控制");
        open(a, "fragment_tag_space_control");
        shown(a, "燈光 1");
        // The second light is switched on at the room's panel; the list that the user's command refetches shows it.
        panel("88", "12", "1");
        tap(a, "燈光 1");
        rowWith(a, "燈光 1").findViewById(R.id.power).performClick();
        assertTrue(waitFor(() -> drawn(rowWith(a, "燈光 2"), R.id.power) == R.mipmap.power_on, 5000));
        // A command that the network drops is reported, and the card shows the air conditioner as it is again.
        tap(a, "冷氣");
        offline(rowWith(a, "冷氣"), R.id.switch_on);
        says("網路不穩定");
        assertTrue(waitFor(() -> drawn(rowWith(a, "冷氣"), R.id.switch_bg) == R.mipmap.switch_off, 5000));
    }

    @Test
    public void learningPlazaDevicesShowTheServersState() throws Exception {
        MainActivity a = openSpace("kid01", "Kid12345");
        tap(a, "青少年空間設備控制");
        open(a, "fragment_tag_space_control");
        tap(a, "學習廣場");
        wait(1);
        shown(a, "燈光");
        // The curtain is drawn at the room's panel; the list that the user's command refetches shows it.
        panel("66", "21", "1");
        tap(a, "燈光");
        rowWith(a, "燈光").findViewById(R.id.power).performClick();
        assertTrue(waitFor(() -> drawn(rowWith(a, "電動窗簾"), R.id.switch_bg) == R.mipmap.switch_on, 5000));
        // A command that the network drops is reported, and the card shows the speaker as it is again.
        tap(a, "音響");
        offline(rowWith(a, "音響"), R.id.up);
        says("網路不穩定");
        assertTrue(waitFor(() -> drawn(rowWith(a, "音響"), R.id.up) == R.mipmap.ic_up_off, 5000));
    }

    @Test
    public void devicePagesLeftBeforeTheyLoad() {
        MainActivity a = openSpace("kid01", "Kid12345");
        // The user leaves before the learning plaza's list, asked a second after the page opens, has come.
        tap(a, "青少年空間設備控制");
        shown(a, "燈光 1");
        a.findViewById(R.id.fragment_mission_fl_back).performClick();
        wait(2);
        // ... and before the youth room's list has come.
        synchronized (server) {
            tap(a, "青少年空間設備控制");
            page(a, "fragment_tag_space_control");
            a.findViewById(R.id.fragment_mission_fl_back).performClick();
            wait(2);
        }
        wait(1);
        shown(a, "線上預約");
    }

    @Test
    public void entranceCodeOnlyOnSite() {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        tap(a, "報到碼");
        says("您不在館內");
        closeMessage();
        beacon(5101);
        tap(a, "報到碼");
        Intent code;
        do code = shadowOf(a).getNextStartedActivity(); while (code != null && code.getComponent() == null);
        assertEquals("com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity", code.getComponent().getClassName());
        String today = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMdd"));
        assertEquals("reader01" + today, com.soltavex.nlpi.tool.Tools.getInstance().decrypt(code.getStringExtra("arg_key_user_barcode")));
    }

    @Test
    public void refusalsShowTheServersWord() {
        // A suspended reader is kept out with the server's message.
        MainActivity a = startMain();
        currentMain = a;
        loginAs(a, "reader02", "Reader02!");
        a.findViewById(R.id.activity_main_ll_space_manage).performClick();
        says("停權");
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("fragment_tag_space_main"));
    }

    @Test
    public void aRefusedBookingShowsTheErrorListText() throws Exception {
        MainActivity a = openSpace("reader01", "Passw0rd!");
        for (String room : new String[]{"研究小間 2", "研究小間 1"}) {
            tap(a, "線上預約");
            closeMessage();
            tap(a, "研究小間");
            chooseSlot(a, "14:00 - 15:00", room);
            open(a, "fragment_tag_reserve_confirm");
            tap(a, "確認");
            // The second booking of the same hour is refused; the code the server gives is shown as the error list's text.
            says(room.endsWith("2") ? "預約成功" : "您或同行者在此時段已有其他預約。");
            closeMessage();
            a.getSupportFragmentManager().popBackStack("fragment_tag_space_main", 0);
            idle();
        }
    }

    @Test
    public void theTappedSeatIsTheOneBooked() throws Exception {
        // 研究小間 1 is taken at 10:00 on either open day (fixtures 901, 906), so the grid lists 研究小間 2 first.
        MainActivity a = openSpace("kid01", "Kid12345");
        tap(a, "線上預約");
        closeMessage();
        tap(a, "研究小間");
        chooseSlot(a, "10:00 - 11:00", "研究小間 2");
        open(a, "fragment_tag_reserve_confirm");
        tap(a, "確認");
        says("預約成功");
        String stored = server.tableJson("bookings");
        assertTrue(stored, stored.matches(".*\"hostAccount\":\"kid01\"[^}]*\"mainResourceId\":\"R102\".*"));
    }
}
