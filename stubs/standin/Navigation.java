/*
 * Stand-in back-end (see BackendServer): buildings, floors, POIs and exhibits, and indoor routes computed from the
 * floor data — straight legs between the start, the lift or stairs (by priority) and the target, sampled every
 * two metres — to a POI, a point, the nearest facility of a type, a book's shelf or a parking space; plus the
 * outdoor directions service (a straight encoded polyline) and the theme-guide tours.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.BackendServer.*;

/**
 * Buildings come from the "buildings" table, and each one holds "floors" that carry "pois".
 * route() is the path shared by most endpoints. It starts from the first ground-floor entrance
 * when the start is over 1000 m from the target or lat is 0. When the floors differ, it crosses
 * through a lift or stairs that has a same-named counterpart on the target floor, then fills each
 * straight stretch through leg(). The other endpoints mainly choose the target: a POI id, a point,
 * the nearest facility of a type (a POI on another floor costs 50 m extra), a shelf range matched
 * by call number, or a parking space placed from row and column steps. themeGuides chains routes
 * from one exhibit to the next.
 */
final class Navigation {
    private static final double M_PER_DEG = 111320, STEP_M = 2;
    private final BackendServer s;

    Navigation(BackendServer s) {
        this.s = s;
        s.on("GET", "locapi/get_building", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : s.rows("buildings"))
                out.add(obj("id", str(b, "id"), "name", str(b, "name"), "desc", str(b, "desc"), "buid", str(b, "buid"), "locid", str(b, "locid"), "enabled", str(b, "enabled")));
            return ok(out);
        });
        s.on("GET", "locapi/get_floor", r -> {
            JsonObject b = s.find("buildings", "id", r.s("b"));
            if (b == null) return fail("查無此館舍");
            JsonArray out = new JsonArray();
            String kw = r.s("keyword").trim().toLowerCase();
            for (JsonElement e : b.getAsJsonArray("floors")) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                JsonArray pois = new JsonArray();
                for (JsonElement p : f.getAsJsonArray("pois"))
                    if (kw.isEmpty() || (str(p.getAsJsonObject(), "name") + str(p.getAsJsonObject(), "desc") + str(p.getAsJsonObject(), "type_zh")).toLowerCase().contains(kw)) pois.add(p);
                f.add("pois", pois);
                if (kw.isEmpty() || pois.size() > 0) out.add(f);
            }
            return ok(out);
        });
        s.on("GET", "locapi/get_exh_floor", r -> {
            JsonObject b = s.find("buildings", "id", r.s("b"));
            boolean themes = r.s("type").equals("theme");
            JsonArray out = b == null || !b.has(themes ? "themes" : "exhibit_floors") ? new JsonArray() : b.getAsJsonArray(themes ? "themes" : "exhibit_floors");
            return themes && out.size() == 0 ? fail("INVALID THEME OR EXH") : ok(out);
        });
        s.on("GET", "locapi/get_navi_route_xy", r -> {
            String p = r.s("p");
            if (p.contains(",")) return toPoint(str(s.rows("buildings").get(0), "id"), r.d("lat", 0), r.d("lng", 0), r.s("f"), p.split(",")[0], p.split(",")[1], r.s("f"), r.s("priority"));
            Object[] at = poi(p);
            if (at == null) return fail("查無此地點");
            return ok(route((JsonObject) at[0], r.s("f"), r.d("lat", 0), r.d("lng", 0), (String) at[1], (JsonObject) at[2], r.s("priority")));
        });
        s.on("POST", "locapi/guide_to_xy", r -> toPoint(r.s("b"), r.d("a_lat", 0), r.d("a_lng", 0), r.s("a_f"), r.s("b_lat"), r.s("b_lng"), r.s("b_f"), r.s("priority")));
        s.on("GET", "locapi/get_navi_xytopoi", r -> {
            JsonObject b = s.find("buildings", "id", r.s("b"));
            if (b == null) return fail("查無此館舍");
            double tLat = r.d("b_lat", 0), tLng = r.d("b_lng", 0);
            JsonObject exit = null;
            for (JsonObject p : pois(b, "1")) if (str(p, "is_entrance").equals("Y") && (exit == null || dist(p, tLat, tLng) < dist(exit, tLat, tLng))) exit = p;
            if (exit == null) return fail("查無出口");
            JsonArray out = route(b, r.s("f"), r.d("a_lat", 0), r.d("a_lng", 0), "1", exit, r.s("priority"));
            leg(out, b, "1", exit.get("lat").getAsDouble(), exit.get("lng").getAsDouble(), tLat, tLng, false);
            return ok(out);
        });
        s.on("GET", "locapi/get_navi_nearby_type", r -> {
            JsonObject b = s.find("buildings", "id", r.s("b"));
            if (b == null) return fail("查無此館舍");
            JsonObject best = null;
            String bestFloor = "";
            double bestCost = Double.MAX_VALUE;
            for (JsonElement e : b.getAsJsonArray("floors")) {
                String fn = str(e.getAsJsonObject(), "number");
                for (JsonObject p : pois(b, fn)) {
                    double cost = dist(p, r.d("lat", 0), r.d("lng", 0)) + (fn.equals(floor(b, r.s("f"))) ? 0 : 50);
                    if (str(p, "type").equals(r.s("type")) && cost < bestCost) { best = p; bestFloor = fn; bestCost = cost; }
                }
            }
            return best == null ? fail("附近沒有此類設施") : ok(route(b, r.s("f"), r.d("lat", 0), r.d("lng", 0), bestFloor, best, r.s("priority")));
        });
        s.on("POST", "locapi/guide_to_book", this::toBook);
        s.on("POST", "locapi/guide_to_parkinglot", r -> {
            JsonObject park = s.find("parking", "floor", r.s("parking_floor"));
            int n = r.i("parking_number", 0);
            if (park == null || n < 1 || n > num(park, "spaces")) return fail("查無此車位");
            JsonObject b = s.find("buildings", "id", str(park, "building"));
            int row = (n - 1) / num(park, "per_row"), col = (n - 1) % num(park, "per_row");
            JsonObject spot = obj("lat", park.get("lat").getAsDouble() + row * park.get("row_step").getAsDouble(),
                    "lng", park.get("lng").getAsDouble() + col * park.get("col_step").getAsDouble());
            return ok(route(b, r.s("user_floor"), r.d("user_lat", 0), r.d("user_lng", 0), r.s("parking_floor"), spot, r.s("priority")));
        });
        s.on("POST", "api/send_user_location", r -> {
            JsonObject u = s.userByToken(s.loginTokens, r.s("login_token"));
            s.table("user_locations").add(obj("who", u == null ? "device:" + r.s("device_id") : str(u, "u_id"), "jsondata", r.s("jsondata"), "date", today()));
            return obj("result", "true", "error_message", "");
        });
        s.on("POST", "api/get_theme_guide", this::themeGuides);
        // The Google Directions service follows the road network, accepts place names or
        // addresses, requires an API key and returns legs and steps. This handler reads only
        // origin and destination as two "lat,lng" pairs and ignores any key or mode. It returns
        // one route whose overview_polyline holds eleven evenly spaced points on the straight line
        // between them, and it answers INVALID_REQUEST when a pair does not parse.
        s.on("GET", "maps/api/directions/json", r -> {
            try {
                String[] a = r.s("origin").split(","), b = r.s("destination").split(",");
                double aLat = Double.parseDouble(a[0].trim()), aLng = Double.parseDouble(a[1].trim()), bLat = Double.parseDouble(b[0].trim()), bLng = Double.parseDouble(b[1].trim());
                StringBuilder pts = new StringBuilder();
                long pLat = 0, pLng = 0;
                for (int i = 0; i <= 10; i++) {
                    long la = Math.round((aLat + (bLat - aLat) * i / 10) * 1e5), ln = Math.round((aLng + (bLng - aLng) * i / 10) * 1e5);
                    encode(la - pLat, pts);
                    encode(ln - pLng, pts);
                    pLat = la;
                    pLng = ln;
                }
                return obj("status", "OK", "routes", list(java.util.Collections.singletonList(obj("overview_polyline", obj("points", pts.toString())))));
            } catch (RuntimeException e) {
                return obj("status", "INVALID_REQUEST", "routes", new JsonArray());
            }
        });
    }

    /** One value of Google's encoded polyline format. */
    private static void encode(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { out.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        out.append((char) (v + 63));
    }

    private static double dist(JsonObject p, double lat, double lng) { return dist(p.get("lat").getAsDouble(), p.get("lng").getAsDouble(), lat, lng); }

    private static double dist(double aLat, double aLng, double bLat, double bLng) {
        double dy = (aLat - bLat) * M_PER_DEG, dx = (aLng - bLng) * M_PER_DEG * Math.cos(Math.toRadians(aLat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** The floor number as the building knows it; a floor it does not have is taken as the ground floor. */
    private static String floor(JsonObject b, String f) {
        for (JsonElement e : b.getAsJsonArray("floors")) if (str(e.getAsJsonObject(), "number").equals(f.trim())) return f.trim();
        return "1";
    }

    private static List<JsonObject> pois(JsonObject b, String floorNo) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("floors"))
            if (str(e.getAsJsonObject(), "number").equals(floorNo)) for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pois")) out.add(p.getAsJsonObject());
        return out;
    }

    /** {building, floor number, poi} of a POI id, or null. */
    private Object[] poi(String id) {
        for (JsonObject b : s.rows("buildings"))
            for (JsonElement f : b.getAsJsonArray("floors"))
                for (JsonElement p : f.getAsJsonObject().getAsJsonArray("pois"))
                    if (str(p.getAsJsonObject(), "id").equals(id.trim())) return new Object[]{b, str(f.getAsJsonObject(), "number"), p.getAsJsonObject()};
        return null;
    }

    private Object toPoint(String building, double aLat, double aLng, String aF, String bLat, String bLng, String bF, String priority) {
        JsonObject b = s.find("buildings", "id", building);
        if (b == null) return fail("查無此館舍");
        try {
            return ok(route(b, aF, aLat, aLng, floor(b, bF), obj("lat", Double.parseDouble(bLat), "lng", Double.parseDouble(bLng)), priority));
        } catch (NumberFormatException e) {
            return fail("目的地座標錯誤");
        }
    }

    /**
     * The route inside a building from a point on one floor to a target on another: to the nearest lift ("elevator"
     * priority) or stairs on the start floor, then from the same connector on the target floor to the target.
     */
    JsonArray route(JsonObject b, String fromFloor, double lat, double lng, String toFloor, JsonObject target, String priority) {
        String from = floor(b, fromFloor), to = floor(b, toFloor);
        double tLat = target.get("lat").getAsDouble(), tLng = target.get("lng").getAsDouble();
        JsonArray out = new JsonArray();
        if (dist(lat, lng, tLat, tLng) > 1000 || lat == 0) {
            JsonObject entrance = null;
            for (JsonObject p : pois(b, "1")) if (str(p, "is_entrance").equals("Y")) { entrance = p; break; }
            if (entrance != null) { lat = entrance.get("lat").getAsDouble(); lng = entrance.get("lng").getAsDouble(); from = "1"; }
        }
        if (!from.equals(to)) {
            String want = priority.contains("elevator") ? "Elevator" : "Stairs";
            JsonObject via = null;
            for (String type : new String[]{want, want.equals("Elevator") ? "Stairs" : "Elevator"}) {
                for (JsonObject p : pois(b, from))
                    if (str(p, "type").equals(type) && connects(b, p, to) && (via == null || dist(p, lat, lng) < dist(via, lat, lng))) via = p;
                if (via != null) break;
            }
            if (via != null) {
                leg(out, b, from, lat, lng, via.get("lat").getAsDouble(), via.get("lng").getAsDouble(), true);
                JsonObject other = counterpart(b, via, to);
                lat = other.get("lat").getAsDouble();
                lng = other.get("lng").getAsDouble();
            }
        }
        leg(out, b, to, lat, lng, tLat, tLng, true);
        return out;
    }

    private static boolean connects(JsonObject b, JsonObject p, String floorNo) { return counterpart(b, p, floorNo) != null; }

    /** The same lift or stairs (same name) on another floor. */
    private static JsonObject counterpart(JsonObject b, JsonObject p, String floorNo) {
        for (JsonObject q : pois(b, floorNo)) if (str(q, "type").equals(str(p, "type")) && str(q, "name").equals(str(p, "name"))) return q;
        return null;
    }

    /** Appends the points of a straight leg, one every two metres. */
    private static void leg(JsonArray out, JsonObject b, String floorNo, double aLat, double aLng, double bLat, double bLng, boolean withStart) {
        int n = Math.max(1, (int) Math.ceil(dist(aLat, aLng, bLat, bLng) / STEP_M));
        for (int i = withStart ? 0 : 1; i <= n; i++)
            out.add(obj("lat", String.valueOf(aLat + (bLat - aLat) * i / n), "lon", String.valueOf(aLng + (bLng - aLng) * i / n),
                    "floor_number", floorNo, "buid", str(b, "buid")));
    }

    /** The shelf holding a call number: the shelf range of the copy's location whose class range contains it. */
    private Object toBook(Req r) {
        JsonObject shelf = null;
        for (JsonObject sr : s.rows("shelf_ranges")) {
            if (!str(sr, "loc_code").equals(r.s("loc_code")) || !str(sr, "subloc_code").equals(r.s("subloc_code"))) continue;
            if (str(sr, "from_class").isEmpty() || (cmp(r.s("class"), str(sr, "from_class")) >= 0 && cmp(r.s("class"), str(sr, "to_class")) <= 0)) { shelf = sr; break; }
        }
        Object[] at = shelf == null ? null : poi(str(shelf, "poi_id"));
        if (at == null)
            return obj("result", "true", "error_message", "", "text", "此館藏位置目前無法導航，請洽服務台。", "data", new JsonArray());
        JsonObject b = (JsonObject) at[0], p = (JsonObject) at[2];
        String f = r.s("f").equals("11") ? "1" : r.s("f");
        return obj("result", "true", "error_message", "", "text", "", "building_id", num(b, "id"), "guide_type", "bookshelf",
                "poi_info", obj("poi_name", str(p, "name"), "sub_title", str(shelf, "title")),
                "bookshelf_info", obj("title", str(shelf, "title"), "shelf_number", str(shelf, "shelf_number"), "side", str(shelf, "side"), "image", str(shelf, "image")),
                "bookshelf_msg", r.s("reserved").equals("Y") ? "此書已被預約保留，請至預約取書區取書" : "",
                "data", route(b, f, r.d("lat", 0), r.d("lng", 0), (String) at[1], p, r.s("priority")));
    }

    /** Call numbers compare by their numeric class when both parse, else as text. */
    private static int cmp(String a, String b) {
        try { return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim())); } catch (NumberFormatException e) { return a.compareTo(b); }
    }

    /** Each tour: its exhibits (POIs with exhibit data) in order, and the walk from the given point through them. */
    private Object themeGuides(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : s.rows("theme_guides")) {
            JsonArray exhibits = new JsonArray(), walk = new JsonArray();
            double lat = r.d("lat", 0), lng = r.d("lng", 0);
            String fl = "1";
            JsonObject b = null;
            int order = 0;
            for (JsonElement id : t.getAsJsonArray("poi_ids")) {
                Object[] at = poi(id.getAsString());
                if (at == null) continue;
                b = (JsonObject) at[0];
                JsonObject p = (JsonObject) at[2];
                JsonObject ex = p.has("exhibit") && p.getAsJsonArray("exhibit").size() > 0 ? p.getAsJsonArray("exhibit").get(0).getAsJsonObject() : new JsonObject();
                exhibits.add(obj("id", num(ex, "e_id"), "floor_number", at[1], "title", str(ex, "title").isEmpty() ? str(p, "name") : str(ex, "title"),
                        "content", str(ex, "content"), "image", str(ex, "image"), "url", str(ex, "url"), "puid", str(p, "id"),
                        "poi_lat", str(p, "lat"), "poi_lng", str(p, "lng"), "guideOrder", ++order));
                for (JsonElement e : route(b, fl, lat, lng, (String) at[1], p, "elevator")) {
                    JsonObject q = e.getAsJsonObject();
                    walk.add(obj("lat", str(q, "lat"), "lon", str(q, "lon"), "puid", str(p, "id"), "buid", str(q, "buid"), "floor_number", str(q, "floor_number"), "pois_type", str(p, "type")));
                }
                lat = p.get("lat").getAsDouble();
                lng = p.get("lng").getAsDouble();
                fl = (String) at[1];
            }
            out.add(obj("theme_id", num(t, "theme_id"), "title", str(t, "title"), "desc", str(t, "desc"), "image", str(t, "image"),
                    "result", obj("ab_id", b == null ? 0 : num(b, "id"), "locid", str(b, "locid"), "exhibits", exhibits, "route", walk)));
        }
        return ok(out);
    }
}
