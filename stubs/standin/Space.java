/*
 * Stand-in back-end (see BackendServer): the space-booking REST server — categories, rooms and seats, opening
 * hours, free slots, bookings with their status changes (Y reserved, answered as I checking in from its start
 * until it ends → U in use ↔ L away → F finished, or C cancelled), the queue-ticket dispenser, air-con and room
 * devices — plus the main server's space lists and log.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static standin.BackendServer.*;

final class Space {
    private static final String ACTIVE = "YUILJE";
    private final BackendServer s;

    Space(BackendServer s) {
        this.s = s;
        String council = "rest/nlpi/council/user/", kiosk = "rest/nlpi/kiosk/user/ticketDispenserRecords";
        s.on("GET", council + "resourceCates", r -> auth(r, u -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.rows("space_categories"))
                if ((r.s("allCate").equals("true") || str(c, "status").equals("Y")) && c.getAsJsonArray("bookingModes").contains(tree(r.s("bookingMode")))) out.add(c);
            return out;
        }));
        s.on("GET", council + "resourceCates/{cateId}/openingHours", r -> auth(r, u -> {
            JsonObject c = s.find("space_categories", "cateId", r.s("cateId"));
            if (c == null) return error(404, "NOT_FOUND");
            JsonArray out = new JsonArray();
            LocalDate end = day(r.s("queryEndDate"));
            for (LocalDate d = day(r.s("queryStartDate")); !d.isAfter(end) && out.size() < 400; d = d.plusDays(1))
                out.add(obj("date", d.format(SPACE_DAY) + " 00:00:00", "openStartHour", c.get("openStartHour"), "openEndHour", c.get("openEndHour"),
                        "openStatus", open(c, d) ? "Y" : "N"));
            return out;
        }));
        s.on("GET", council + "resourceAndBookings/{cateId}/available", r -> auth(r, u -> {
            JsonArray out = new JsonArray();
            for (JsonObject res : s.rows("space_resources"))
                if (str(res, "cateId").equals(r.s("cateId"))) out.add(withSlots(res, day(r.s("bookingStartDate")), day(r.s("bookingEndDate"))));
            return out;
        }));
        s.on("GET", council + "resourceAndBookings/availableOnRandom", r -> auth(r, u -> {
            JsonObject c = s.find("space_categories", "code", r.s("cateCode"));
            for (JsonObject res : resources(c)) {
                JsonObject o = withSlots(res, day(r.s("bookingStartDate")), day(r.s("bookingEndDate")));
                if (o.getAsJsonArray("councilBookings").size() > 0) return o;
            }
            return error(404, "NO_AVAILABLE");
        }));
        s.on("GET", council + "resourceAndBookings/currentAvailable/count", r -> auth(r, u ->
                obj("count", freeNow(s.find("space_categories", "cateId", r.s("cateId"))))));
        s.on("GET", council + "resources/{rid}", r -> auth(r, u -> {
            JsonObject res = s.find("space_resources", "rid", r.s("rid"));
            if (res == null) return error(404, "NOT_FOUND");
            JsonObject o = res.deepCopy();
            o.add("councilBookings", new JsonArray());
            return o;
        }));
        s.on("POST", council + "bookings", r -> auth(r, u -> book(r, u)));
        s.on("GET", council + "bookings/latest", r -> auth(r, u -> latest(u, r.i("pageSize", 100), false)));
        s.on("GET", council + "bookings/participant/latest", r -> auth(r, u -> latest(u, r.i("pageSize", 100), true)));
        s.on("GET", "rest/nlpi/member/user/accounts/param/{param}", r -> auth(r, u -> {
            JsonArray out = new JsonArray();
            JsonObject m = s.userBy("account", r.s("param"));
            if (m == null) m = s.userBy("barcode", r.s("param"));
            if (m != null) out.add(obj("uuid", str(m, "uuid"), "account", str(m, "account"), "name", str(m, "name")));
            return out;
        }));
        s.on("PUT", council + "bookings/{bid}/status/cancel", r -> auth(r, u -> move(u, r.s("bid"), "YIJE", "C")));
        s.on("PUT", council + "bookings/{bid}/status/useStart", r -> auth(r, u -> move(u, r.s("bid"), "YIJL", "U")));
        s.on("PUT", council + "bookings/{bid}/status/tempLeave", r -> auth(r, u -> move(u, r.s("bid"), "U", "L")));
        s.on("PUT", council + "bookings/{bid}/status/useTerminate", r -> auth(r, u -> move(u, r.s("bid"), "UL", "F")));
        s.on("PUT", council + "bookings/{bid}/acDevice/open", r -> auth(r, u -> aircon(u, r.s("bid"), "on")));
        s.on("PUT", council + "bookings/{bid}/acDevice/close", r -> auth(r, u -> aircon(u, r.s("bid"), "off")));
        s.on("POST", kiosk + "/takeNo", r -> auth(r, u -> takeNo(u, r.s("cateCode"))));
        s.on("GET", kiosk, r -> auth(r, u -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : tickets()) if (str(t, "memberId").equals(str(u, "uuid"))) mine.add(t);
            mine.sort((a, b) -> str(b, "createDate").compareTo(str(a, "createDate")));
            return list(mine.subList(0, Math.min(mine.size(), r.i("pageSize", 100))));
        }));
        s.on("GET", kiosk + "/uncheckInTicketNos", r -> auth(r, u -> {
            String config = r.s("configId");
            if (config.isEmpty()) config = str(s.find("space_categories", "code", r.s("cateCode")), "dispenserConfigId");
            JsonArray out = new JsonArray();
            for (JsonObject t : tickets()) if (str(t, "configId").equals(config) && str(t, "status").matches("[WN]")) out.add(obj("value", str(t, "ticketNo")));
            return out;
        }));
        s.on("PUT", "rest/kiosk/user/ticketDispenserRecords/{rid}/status/checkin", r -> auth(r, u -> ticket(u, r.s("rid"), "WN", "Y")));
        s.on("PUT", "rest/kiosk/user/ticketDispenserRecords/{rid}/status/cancel", r -> auth(r, u -> ticket(u, r.s("rid"), "WN", "C")));

        s.on("POST", "api/get_room_online", r -> ok(s.table("room_online")));
        s.on("POST", "api/get_room_register", r -> ok(s.table("room_register")));
        s.on("POST", "api/get_log_ispace", r -> {
            s.table("ispace_logs").add(obj("bookingCode", r.s("bookingCode"), "status", r.s("status"), "hostAccount", r.s("hostAccount"),
                    "mainResourceCateCode", r.s("mainResourceCateCode"), "userCount", r.s("userCount"), "date", today()));
            return obj("result", "true", "error_message", "", "data", "");
        });
        s.on("POST", "api/get_room_device_list", r -> ok(s.table("room_devices")));
        s.on("POST", "api/get_room_device_controller", r -> {
            JsonObject room = s.find("room_devices", "room", r.s("room"));
            if (room == null) return obj("result", false, "error_message", "查無此空間", "data", "");
            boolean hit = false;
            for (JsonElement e : room.getAsJsonArray("iot")) {
                JsonObject d = e.getAsJsonObject();
                String a = r.s("addr"), t = str(d, "type");
                hit |= str(d, "addr").equals(a);
                int ch = a.equals(str(d, "no1")) ? 1 : a.equals(str(d, "no2")) ? 2 : a.equals(str(d, "no3")) ? 3 : 0;
                if (ch == 0) continue;
                hit = true;
                boolean on = r.s("value").equals("1");
                d.addProperty("state", t.equals("3") ? 4 - ch : t.equals("2") ? (on ? 1 : 2) : (on ? 1 : 0));
                if (t.equals("2")) d.addProperty("id_device_status", String.valueOf(on));
            }
            return hit ? obj("result", true, "error_message", "", "data", "OK") : obj("result", false, "error_message", "查無此設備位址", "data", "");
        });
    }

    interface UserCall { Object run(JsonObject user) throws Exception; }

    /** The space server takes the authToken as a query parameter on GET and as a header on PUT/POST. */
    private Object auth(Req r, UserCall c) throws Exception {
        String t = r.header("authToken");
        JsonObject u = s.userByToken(s.authTokens, t.isEmpty() ? r.s("authToken") : t);
        return u == null ? error(401, INVALID_USER) : c.run(u);
    }

    private static LocalDate day(String v) {
        try { return LocalDate.parse(v.trim().split(" ")[0], SPACE_DAY); } catch (Exception e) { return LocalDate.now(); }
    }

    private static LocalDateTime time(String v) {
        try { return LocalDateTime.parse(v.trim(), SPACE_TIME); } catch (Exception e) { return null; }
    }

    private static boolean open(JsonObject c, LocalDate d) { return d.getDayOfWeek().getValue() != num(c, "closedWeekday"); }

    private static LocalDateTime at(LocalDate d, JsonObject c, String key) {
        double h = c.get(key).getAsDouble();
        return d.atStartOfDay().plusMinutes(Math.round(h * 60));
    }

    private List<JsonObject> resources(JsonObject cate) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject res : s.rows("space_resources"))
            if (cate != null && str(res, "cateId").equals(str(cate, "cateId")) && str(res, "status").equals("Y")) out.add(res);
        out.sort((a, b) -> num(a, "priority") - num(b, "priority"));
        return out;
    }

    /** True when an active booking of the resource overlaps [from, to). */
    private boolean taken(String rid, LocalDateTime from, LocalDateTime to, String exceptBid) {
        for (JsonObject b : s.rows("bookings")) {
            if (!str(b, "mainResourceId").equals(rid) || ACTIVE.indexOf(str(b, "status")) < 0 || str(b, "bid").equals(exceptBid)) continue;
            LocalDateTime bs = time(str(b, "bookingStartDate")), be = time(str(b, "bookingEndDate"));
            if (bs != null && be != null && bs.isBefore(to) && be.isAfter(from)) return true;
        }
        return false;
    }

    /** The resource with its free one-hour slots between the two days (opening hours minus bookings minus the past). */
    private JsonObject withSlots(JsonObject res, LocalDate from, LocalDate to) {
        JsonObject o = res.deepCopy(), c = s.find("space_categories", "cateId", str(res, "cateId"));
        JsonArray slots = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to) && slots.size() < 200; d = d.plusDays(1)) {
            if (!open(c, d) || !str(res, "status").equals("Y")) continue;
            LocalDateTime close = at(d, c, "openEndHour");
            LocalDateTime t = at(d, c, "openStartHour");
            if (t.getMinute() != 0) t = t.withMinute(0).plusHours(1);
            for (; !t.plusHours(1).isAfter(close); t = t.plusHours(1))
                if (t.plusHours(1).isAfter(LocalDateTime.now()) && !taken(str(res, "rid"), t, t.plusHours(1), ""))
                    slots.add(obj("bookingStartDate", t.format(SPACE_TIME), "bookingEndDate", t.plusHours(1).format(SPACE_TIME)));
        }
        o.add("councilBookings", slots);
        return o;
    }

    private int freeNow(JsonObject cate) {
        if (cate == null) return 0;
        LocalDateTime now = LocalDateTime.now();
        if (!open(cate, now.toLocalDate()) || now.isBefore(at(now.toLocalDate(), cate, "openStartHour")) || !now.isBefore(at(now.toLocalDate(), cate, "openEndHour"))) return 0;
        int n = 0;
        for (JsonObject res : resources(cate)) if (!taken(str(res, "rid"), now, now.plusMinutes(1), "")) n++;
        return n;
    }

    private Object book(Req r, JsonObject u) {
        JsonObject in = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        JsonObject res = s.find("space_resources", "rid", str(in, "mainResourceId"));
        if (res == null || !str(res, "status").equals("Y")) return error(400, "RESOURCE_NOT_AVAILABLE");
        JsonObject c = s.find("space_categories", "cateId", str(res, "cateId"));
        String until = str(u, "space_suspended_until");
        if (!until.isEmpty() && until.compareTo(today()) >= 0) return error(403, "USER_SUSPENDED");
        boolean onSite = str(in, "bookingEndDate").isEmpty();
        LocalDateTime start = time(str(in, "bookingStartDate"));
        if (start == null) return error(400, "INVALID_TIME");
        LocalDateTime close = at(start.toLocalDate(), c, "openEndHour");
        LocalDateTime end = onSite ? start.plusHours(num(c, "maxHours")).isAfter(close) ? close : start.plusHours(num(c, "maxHours")) : time(str(in, "bookingEndDate"));
        if (end == null || !end.isAfter(start) || !end.isAfter(LocalDateTime.now())) return error(400, "INVALID_TIME");
        if (!open(c, start.toLocalDate()) || start.isBefore(at(start.toLocalDate(), c, "openStartHour").minusMinutes(1)) || end.isAfter(close))
            return error(400, "OUT_OF_OPENING_HOURS");
        if (java.time.Duration.between(start, end).toMinutes() > num(c, "maxHours") * 60L) return error(400, "OVER_MAX_HOURS");
        JsonArray people = new JsonArray();
        people.add(str(u, "uuid"));
        if (in.has("bookingParticipantIdList") && in.get("bookingParticipantIdList").isJsonArray())
            for (JsonElement p : in.getAsJsonArray("bookingParticipantIdList")) if (!people.contains(p)) people.add(p);
        if (people.size() < num(res, "capacityLowerLimit") || people.size() > num(res, "capacityUpperLimit")) return error(400, "CAPACITY_NOT_MATCH");
        if (taken(str(res, "rid"), start, end, "")) return error(409, "TIME_CONFLICT");
        JsonArray parts = new JsonArray();
        for (JsonElement p : people) {
            JsonObject m = s.userBy("uuid", p.getAsString());
            if (m == null) return error(400, "PARTICIPANT_NOT_FOUND");
            for (JsonObject b : s.rows("bookings"))
                if (ACTIVE.indexOf(str(b, "status")) >= 0 && involves(b, str(m, "uuid"))
                        && time(str(b, "bookingStartDate")).isBefore(end) && time(str(b, "bookingEndDate")).isAfter(start)) return error(409, "USER_TIME_CONFLICT");
            parts.add(obj("participantId", str(m, "uuid"), "participantName", str(m, "name"), "pid", s.nextId(),
                    "participantAccount", str(m, "account"), "participantType", parts.size() == 0 ? "HOST" : "MEMBER"));
        }
        String now = LocalDateTime.now().format(SPACE_TIME), bid = s.nextId();
        JsonObject b = obj("bid", bid, "bookingCode", "BK" + LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + bid,
                "bookingStartDate", start.format(SPACE_TIME), "bookingEndDate", end.format(SPACE_TIME), "createDate", now, "lastModifyDate", now,
                "creatorId", str(u, "uuid"), "creatorName", str(u, "name"), "modifierId", str(u, "uuid"), "modifierName", str(u, "name"),
                "description", str(in, "description"), "hostAccount", str(u, "account"), "hostId", str(u, "uuid"), "hostName", str(u, "name"),
                "mainResourceId", str(res, "rid"), "mainResourceName", str(res, "name"), "mainResourceCateId", str(res, "cateId"),
                "mainResourceType", str(res, "type"), "locationId", str(res, "locationId"), "branchId", str(c, "branchId"),
                "bookingParticipants", parts, "userCount", parts.size(), "status", onSite && str(c, "counterCheckin").equals("true") ? "J" : "Y",
                "violationStatus", "N", "type", str(c, "bookingType"), "renewCount", 0, "bookingMode", onSite ? "ONS" : "BOK",
                "roomServiceFlag", "N", "subject", str(in, "description"), "useFinishCheckStatus", "N");
        s.table("bookings").add(b);
        return answered(b);
    }

    /** The booking as answered now: a reserved one (Y) whose start has come is checking in (I) until it is checked in or its time ends. */
    private static JsonObject answered(JsonObject b) {
        LocalDateTime now = LocalDateTime.now(), start = time(str(b, "bookingStartDate")), end = time(str(b, "bookingEndDate"));
        if (!str(b, "status").equals("Y") || start == null || end == null || now.isBefore(start) || !now.isBefore(end)) return b;
        JsonObject o = b.deepCopy();
        o.addProperty("status", "I");
        return o;
    }

    private static boolean involves(JsonObject b, String uuid) {
        if (str(b, "hostId").equals(uuid)) return true;
        for (JsonElement p : b.getAsJsonArray("bookingParticipants")) if (str(p.getAsJsonObject(), "participantId").equals(uuid)) return true;
        return false;
    }

    private JsonArray latest(JsonObject u, int size, boolean asParticipant) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : s.rows("bookings"))
            if (asParticipant ? !str(b, "hostId").equals(str(u, "uuid")) && involves(b, str(u, "uuid")) : str(b, "hostId").equals(str(u, "uuid"))) out.add(b);
        out.sort((a, b) -> str(b, "createDate").compareTo(str(a, "createDate")) != 0 ? str(b, "createDate").compareTo(str(a, "createDate")) : num(b, "bid") - num(a, "bid"));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject b : out.subList(0, Math.min(size, out.size()))) page.add(answered(b));
        return list(page);
    }

    /** A status change allowed from the given states; checking in is only possible from 15 minutes before the start until the end. */
    private Object move(JsonObject u, String bid, String from, String to) {
        JsonObject b = s.find("bookings", "bid", bid);
        if (b == null || !involves(b, str(u, "uuid"))) return error(404, "BOOKING_NOT_FOUND");
        if (from.indexOf(str(b, "status")) < 0) return error(409, "STATUS_NOT_ALLOWED");
        LocalDateTime now = LocalDateTime.now();
        if (to.equals("U") && (now.isBefore(time(str(b, "bookingStartDate")).minusMinutes(15)) || !now.isBefore(time(str(b, "bookingEndDate")))))
            return error(409, "NOT_IN_CHECKIN_TIME");
        if (to.equals("F")) b.addProperty("bookingEndDate", now.format(SPACE_TIME));
        b.addProperty("status", to);
        b.addProperty("lastModifyDate", now.format(SPACE_TIME));
        b.addProperty("modifierId", str(u, "uuid"));
        b.addProperty("modifierName", str(u, "name"));
        return b;
    }

    private Object aircon(JsonObject u, String bid, String state) {
        JsonObject b = s.find("bookings", "bid", bid);
        if (b == null || !involves(b, str(u, "uuid"))) return error(404, "BOOKING_NOT_FOUND");
        if (!str(b, "status").equals("U")) return error(409, "STATUS_NOT_ALLOWED");
        b.addProperty("acDevice", state);
        return obj("code", "SUCCESS", "status", 200, "success", true, "message", "冷氣已" + (state.equals("on") ? "開啟" : "關閉"));
    }

    /** Today's tickets; the lowest waiting ticket of a dispenser is called ("N") once its category has a free resource. */
    private List<JsonObject> tickets() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.rows("tickets")) if (str(t, "createDate").startsWith(LocalDate.now().format(SPACE_DAY))) out.add(t);
        out.sort((a, b) -> num(a, "ticketNo") - num(b, "ticketNo"));
        for (JsonObject c : s.rows("space_categories")) {
            for (JsonObject t : out) {
                if (!str(t, "configId").equals(str(c, "dispenserConfigId")) || !str(t, "status").matches("[WN]")) continue;
                if (str(t, "status").equals("W") && freeNow(c) > 0) t.addProperty("status", "N");
                break;
            }
        }
        return out;
    }

    private Object takeNo(JsonObject u, String cateCode) {
        JsonObject c = s.find("space_categories", "code", cateCode);
        if (c == null || str(c, "dispenserConfigId").isEmpty()) return error(404, "NO_DISPENSER");
        int last = 0;
        for (JsonObject t : tickets()) {
            if (!str(t, "configId").equals(str(c, "dispenserConfigId"))) continue;
            if (str(t, "memberId").equals(str(u, "uuid")) && str(t, "status").matches("[WN]")) return error(409, "ALREADY_WAITING");
            last = Math.max(last, num(t, "ticketNo"));
        }
        String now = LocalDateTime.now().format(SPACE_TIME);
        JsonObject t = obj("rid", s.nextId(), "configId", str(c, "dispenserConfigId"), "configName", str(c, "name"), "createDate", now,
                "lastModifyDate", now, "dispenserId", "D" + str(c, "dispenserConfigId"), "machineId", "APP", "memberAccount", str(u, "account"),
                "memberId", str(u, "uuid"), "memberName", str(u, "name"), "status", "W", "ticketNo", last + 1);
        s.table("tickets").add(t);
        return t;
    }

    private Object ticket(JsonObject u, String rid, String from, String to) {
        tickets();
        JsonObject t = s.find("tickets", "rid", rid);
        if (t == null || !str(t, "memberId").equals(str(u, "uuid"))) return error(404, "TICKET_NOT_FOUND");
        if (from.indexOf(str(t, "status")) < 0) return error(409, "STATUS_NOT_ALLOWED");
        t.addProperty("status", to);
        t.addProperty("lastModifyDate", LocalDateTime.now().format(SPACE_TIME));
        return t;
    }
}
