/*
 * Stand-in back-end (see BackendServer): the catalogue — keyword/author/ISBN/IRN/barcode search, item status,
 * the children's-book (wk9) lookups and the recommendation server — and the library's reference lists (error
 * codes, news and activity feeds, halls, links, book fairs, pavilion counters, beacons, geofences, theme guides).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static standin.BackendServer.*;

final class Catalogue {
    private final BackendServer s;

    Catalogue(BackendServer s) {
        this.s = s;
        s.on("POST", "api/search_by_keyword", r -> ok(search(r.s("keyword"), "head", "author", "text", "isbn", "subject", "publisher")));
        s.on("POST", "api/search_by_author", r -> ok(search(r.s("author"), "author", "text")));
        s.on("POST", "api/search_by_isbn", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : s.rows("books")) if (str(b, "isbn").equals(r.s("isbn").replace("-", "").trim())) out.add(record(b, null, false));
            return ok(out);
        });
        s.on("POST", "api/search_by_irnV4", this::byIrn);
        s.on("POST", "api/search_by_irnV2", this::byIrn);
        s.on("POST", "api/search_by_barcode", this::byBarcode);
        s.on("GET", "nlpi_api/hyweb_book_statusV3", this::bookStatus);
        s.on("GET", "nlpi_api/search_wk9_keywords", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : search(r.s("keyword"), "head", "author", "text", "isbn", "subject"))
                if (book(e).has("wk9")) out.add(e);
            return obj("data", out);
        });
        s.on("GET", "nlpi_api/get_wk9_irn", r -> {
            JsonObject b = s.book(r.s("irn"));
            if (b == null || !b.has("wk9")) return obj("result", "false", "error_message", "此書不在兒童書單中", "data", new JsonArray());
            return obj("result", "true", "error_message", "", "data", list(java.util.Collections.singletonList(kidsBook(b))));
        });
        s.on("POST", "nlpi_api/get_wk9_barcode", r -> {
            JsonObject[] it = s.item(r.s("barcode"));
            return obj("data", it != null && it[1].has("wk9") ? kidsBook(it[1]) : null);
        });
        s.on("GET", "nlpi_api/set_wk9_record", r -> {
            s.table("wk9_records").add(obj("book_id", r.s("book_id"), "age", r.s("age"), "gender", r.s("gender"), "date", today()));
            return ok(new JsonArray());
        });
        s.on("GET", "books/recommend", this::recommend);

        s.on("GET", "api/get_error_list", r -> ok(s.table("errors")));
        s.on("GET", "nlpi_api/hyweb_newsrss", r -> feed("news"));
        s.on("GET", "nlpi_api/hyweb_activityinforss", r -> feed("activities"));
        s.on("POST", "api/get_info", r -> ok(s.db.get("info")));
        s.on("POST", "api/get_link", r -> ok(s.table("links")));
        s.on("GET", "pages/{name}", r -> {
            String path = BASE + "pages/" + r.s("name"), page = "<h1>" + r.s("name") + "</h1>";
            for (String t : new String[]{"news", "activities", "links"})
                for (JsonObject o : s.rows(t))
                    if (path.equals(str(o, "link")) || path.equals(str(o, "url"))) page = "<h1>" + str(o, "title") + "</h1><p>" + str(o, "description") + "</p>";
            return new Resp(200, "text/html; charset=utf-8", ("<html><body>" + page + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        s.on("POST", "api/get_exh_list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : s.rows("fairs")) {
                JsonArray books = new JsonArray();
                for (JsonElement irn : f.getAsJsonArray("irns")) {
                    JsonObject b = s.book(irn.getAsString());
                    if (b != null) books.add(obj("isbn", str(b, "isbn"), "irn", str(b, "irn"), "head", str(b, "head"), "text", str(b, "text"), "image", str(b, "image")));
                }
                out.add(obj("be_id", str(f, "be_id"), "title", str(f, "title"), "desc", str(f, "desc"), "order", str(f, "order"), "list", books));
            }
            return ok(out);
        });
        s.on("GET", "api/get_pavilion_info", r -> {
            JsonObject p = s.db.getAsJsonObject("pavilion");
            int hour = java.time.LocalTime.now().getHour(), inUse = 0, visits = 0;
            for (JsonObject b : s.rows("bookings")) if (str(b, "status").matches("[UL]")) inUse++;
            for (JsonObject l : s.rows("app_logs")) if (str(l, "item").equals("app_open") && str(l, "date").equals(today())) visits++;
            boolean open = hour >= num(p, "open_hour") && hour < num(p, "close_hour") && java.time.LocalDate.now().getDayOfWeek().getValue() != num(p, "closed_weekday");
            return obj("total_people", String.valueOf(num(p, "total_base") + visits), "now_people", String.valueOf(open ? num(p, "now_base") + inUse : 0),
                    "pavilion_open", open ? str(p, "open_text") : str(p, "closed_text"), "tourmake", str(p, "tourmake"), "ispace_reservation", true);
        });
        s.on("POST", "api/get_beacon", r -> {
            JsonArray out = new JsonArray();
            // The app asks for one beacon or for several at once, as comma-joined majors and minors in the same order.
            String[] majors = r.s("major").split(","), minors = r.s("minor").split(",", -1);
            for (JsonObject g : s.rows("beacon_groups")) {
                JsonArray hits = new JsonArray();
                for (JsonElement b : g.getAsJsonArray("beacons"))
                    for (int i = 0; i < majors.length; i++)
                        if (str(b.getAsJsonObject(), "major").equals(majors[i]) && (minors[i].isEmpty() || str(b.getAsJsonObject(), "minor").equals(minors[i]))) { hits.add(b); break; }
                if (hits.size() > 0) out.add(obj("cooldown_min", num(g, "cooldown_min"), "beacons", hits));
            }
            return ok(out);
        });
        s.on("POST", "api/set_beacon", r -> {
            s.table("beacon_battery").add(obj("beacon_mac", r.s("beacon_mac"), "voltage", r.s("voltage"), "date", today()));
            return obj("result", "true", "error_message", "");
        });
        s.on("POST", "api/get_geofence", r -> ok(list(java.util.Collections.singletonList(obj("geofences", s.table("geofences"))))));
    }

    private JsonObject feed(String name) {
        JsonArray items = new JsonArray();
        for (JsonObject i : s.rows(name)) {
            JsonObject o = i.deepCopy();
            o.addProperty("link", str(i, "link"));
            items.add(o);
        }
        return obj("fid", name, "channel", obj("title", name, "item", items));
    }

    private JsonObject book(JsonElement record) { return s.book(str(record.getAsJsonObject(), "irn")); }

    /** Every book in which each word of the query is found (case-insensitively) in one of the fields. */
    private JsonArray search(String query, String... fields) {
        JsonArray out = new JsonArray();
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (query.trim().isEmpty()) return out;
        for (JsonObject b : s.rows("books")) {
            boolean all = true;
            for (String w : words) {
                boolean any = false;
                for (String f : fields) any |= str(b, f).toLowerCase(Locale.ROOT).replace("-", "").contains(w.replace("-", ""));
                all &= any;
            }
            if (all) out.add(record(b, null, false));
        }
        return out;
    }

    /** The record with its copies; is_favorite reflects the signed-in user's collection. A login token that is not live is an invalid user. */
    private Object byIrn(Req r) {
        JsonObject u = null;
        if (!r.s("login_token").isEmpty() && (u = s.userByToken(s.loginTokens, r.s("login_token"))) == null) return fail(INVALID_USER);
        if (u == null && !r.s("account").isEmpty()) u = s.userByLogin(r.s("account"), r.s("password"));
        JsonObject b = s.book(r.s("irn"));
        return b == null ? fail("查無此書目") : ok(record(b, u, true));
    }

    private Object byBarcode(Req r) {
        if (!r.s("login_token").isEmpty() && s.userByToken(s.loginTokens, r.s("login_token")) == null) return fail(INVALID_USER);
        JsonObject[] it = s.item(r.s("barcode"));
        if (it == null) return ok(new JsonObject());
        JsonObject b = it[1];
        JsonArray group = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject(), loc = location(s, i, b);
            JsonObject loan = s.find("loans", "barcode", str(i, "id"));
            group.add(obj("barcode", str(i, "id"), "callNumber", str(i, "class") + " " + str(i, "sfx"), "appendixNote", "",
                    "status_dueDate", loan == null ? str(loc, "status") : str(loc, "status") + " " + str(loan, "d_date"),
                    "isCanReserve", str(loc, "can_hold"), "keepSiteRoom", str(loc, "loc") + " " + str(loc, "subloc"), "format", str(b, "catalog")));
        }
        JsonObject first = it[0];
        return ok(obj("isbn", str(b, "isbn"), "irn", str(b, "irn"), "pubyear", str(b, "pubyear"), "author", str(b, "author"), "head", str(b, "head"),
                "text", str(b, "text"), "imprint", str(b, "imprint"), "dsc", str(b, "dsc"), "image", str(b, "image"),
                "irn_cnt", b.getAsJsonArray("items").size(), "class", str(first, "class"), "sfx", str(first, "sfx"), "group", group));
    }

    /** Item status as the circulation system reports it; an unknown barcode carries no irn. */
    private Object bookStatus(Req r) {
        JsonObject[] it = s.item(r.s("barcode"));
        JsonObject o = obj("Status", "0", "ErrorMessage", "", "Date", today(), "Time", java.time.LocalTime.now().withNano(0).toString(), "LOG", "");
        if (it == null) {
            o.addProperty("Status", "1");
            o.addProperty("AF", "查無此條碼：" + r.s("barcode"));
            o.addProperty("book_status", "Not_found");
            o.addProperty("item_identifier", r.s("barcode"));
            return o;
        }
        JsonObject loc = location(s, it[0], it[1]);
        JsonObject loan = s.find("loans", "barcode", str(it[0], "id"));
        String status = str(loc, "status");
        String bs = status.equals("在架") ? "Can_lend" : status.equals("借閱中") ? "On_loan" : status.equals("預約保留") ? "On_hold" : "Not_for_loan";
        o.addProperty("AF", bs.equals("Can_lend") ? "" : "此書目前狀態為「" + status + "」，無法借閱。");
        o.addProperty("book_status", bs);
        o.addProperty("hold_queue", str(loc, "reserve"));
        o.addProperty("due_date", loan == null ? "" : str(loan, "d_date"));
        o.addProperty("hold_pickup", "");
        o.addProperty("item_identifier", str(it[0], "id"));
        o.addProperty("title", str(it[1], "head"));
        o.addProperty("media_type", str(it[1], "catalog"));
        o.addProperty("location", str(loc, "loc") + " " + str(loc, "subloc"));
        o.addProperty("irn", str(it[1], "irn"));
        return o;
    }

    /** The search record of a book; with copies, each copy's location and live status. */
    JsonObject record(JsonObject b, JsonObject user, boolean withCopies) {
        JsonArray locs = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("items")) locs.add(location(s, e.getAsJsonObject(), b));
        return obj("pfx", str(b, "pfx"), "isbn", str(b, "isbn"), "irn", str(b, "irn"), "head", str(b, "head"), "text", str(b, "text"),
                "imprint", str(b, "imprint"), "dsc", str(b, "dsc"), "image", str(b, "image"), "catalog", str(b, "catalog"),
                "is_favorite", user != null && Favourites.entry(s, user, str(b, "irn")) != null ? "Y" : "N",
                "location", withCopies ? locs : new JsonArray(), "irn_cnt", String.valueOf(locs.size()), "pubyear", str(b, "pubyear"),
                "author", str(b, "author"), "publisher", str(b, "publisher"), "e_resource", str(b, "e_resource").equals("true"));
    }

    /** A copy's location and status, computed from loans and the hold queue. */
    static JsonObject location(BackendServer s, JsonObject i, JsonObject b) {
        String id = str(i, "id");
        JsonObject loan = s.find("loans", "barcode", id);
        List<JsonObject> queue = Circulation.queue(s, id);
        JsonObject branch = s.find("branches", "code", str(i, "loc_code"));
        String status = str(i, "note").isEmpty() ? loan != null ? "借閱中" : !queue.isEmpty() ? "預約保留" : "在架" : str(i, "note");
        boolean loanable = str(i, "note").isEmpty();
        return obj("id", id, "title", str(b, "head"), "loc", str(branch, "name"), "subloc", str(i, "subloc"), "col", str(i, "col"),
                "status", status, "class", str(i, "class"), "sfx", str(i, "sfx"), "navi_code", num(i, "navi_code"), "last_number", str(i, "last_number"),
                "loc_code", str(i, "loc_code"), "subloc_code", str(i, "subloc_code"),
                "can_hold", loanable && (loan != null || !queue.isEmpty()) ? "1" : "0",
                "can_retrieval", str(i, "closed_stack").equals("true") && status.equals("在架") ? "1" : "0",
                "for_mainlibrary", str(branch, "main").equals("true") ? "Y" : "N", "reserve", String.valueOf(queue.size()),
                "callv", str(i, "callv"), "on_shelf", status.equals("在架"), "shelf_no", str(i, "shelf_no"), "shelf_image", str(i, "shelf_image"),
                "ms_image", str(i, "ms_image"), "ms_magazine_url", str(i, "ms_magazine_url"), "ap_id", str(i, "ap_id"));
    }

    // ---- children's books (wk9) and the recommendation server ----

    /** A children's-book card: the catalogue record, its reading-game data and where its shelf is (empty fields while on no shelf). */
    JsonObject kidsBook(JsonObject b) {
        JsonObject w = b.getAsJsonObject("wk9"), i = b.getAsJsonArray("items").get(0).getAsJsonObject();
        String status = str(location(s, i, b), "status");
        JsonObject place = s.find("wk9_places", "book_id", str(w, "book_id"));
        JsonObject shelf = place == null ? null : s.find("kids_shelves", "bn_id", str(place, "bn_id"));
        JsonObject shelfInfo = obj("desc", shelf == null ? "" : shelfDesc(shelf, str(place, "no")),
                "image", str(shelf, "image"), "lat", str(shelf, "lat"), "lng", str(shelf, "lng"), "shelf_number", str(shelf, "shelf_number"));
        return obj("status", status.equals("借閱中") ? "已被外借" : status, "barcode", str(i, "id"), "book_id", str(w, "book_id"), "brief", str(w, "brief"),
                "categories", w.get("categories"), "irn", str(b, "irn"), "ignore", false, "monster", str(w, "monster"), "class", str(i, "class"),
                "sfx", str(i, "sfx"), "col", str(i, "col"), "title", str(b, "head"), "text", str(b, "text"), "imprint", str(b, "imprint"),
                "dsc", str(b, "dsc"), "bookshelf", shelfInfo, "bookcover", str(b, "image"),
                "bookshelf_msg", shelf == null ? "這本書目前不在兒童室書架上" : "");
    }

    /** A place on a children's shelf as the app reads it: "第2架 B面 第3層". */
    static String shelfDesc(JsonObject shelf, String row) {
        return "第" + str(shelf, "shelf_number") + "架 " + str(shelf, "side") + " 第" + row + "層";
    }

    /** Four query shapes: f_id alone ranks by that feeling; with gender/age it filters by age first; category filters by sub-category. No book found is a 404. */
    private Object recommend(Req r) {
        int age = r.i("age", -1);
        String feeling = r.s("f_id"), category = r.s("category");
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject b : s.rows("books")) {
            if (!b.has("wk9")) continue;
            JsonObject w = b.getAsJsonObject("wk9");
            if (age >= 0 && (age < num(w, "age_min") || age > num(w, "age_max"))) continue;
            if (!category.isEmpty() && !w.getAsJsonArray("categories").toString().contains("\"" + category + "\"")) continue;
            books.add(b);
        }
        books.sort(Comparator.comparingInt((JsonObject b) -> -Treasure.readerScore(s, str(b, "irn"), feeling)));
        JsonArray out = new JsonArray();
        for (JsonObject b : books) out.add(kidsBook(b));
        return out.size() == 0 ? error(404, "NO_BOOKS") : obj("data", out);
    }
}
