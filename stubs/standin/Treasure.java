/*
 * Stand-in back-end (see BackendServer): the children's reading game (wk9) — each child's experience, monsters
 * and feelings, the to-read and read lists, study groups with shared books, likes and feelings, book categories,
 * cover uploads and the children's-room shelf records.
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

final class Treasure {
    /** Monster categories in the order of their numbers "1".."10". */
    static final String[] MONSTERS = {"科學", "認知", "交通", "數學", "動物", "自然", "運動", "藝術", "社會", "角色"};
    static final String[] FEELINGS = {"快樂", "可怕", "驚奇", "討厭", "生氣", "悲傷"};
    static final int ADD_EXP = 5, READ_EXP = 20, SHARE_EXP = 5, JOIN_EXP = 10, COVER_EXP = 10;
    private final BackendServer s;

    Treasure(BackendServer s) {
        this.s = s;
        s.on("POST", "wk9_api/get_user_status", r -> kid(r, k -> ok(status(k))));
        s.on("POST", "wk9_api/set_default_monster", r -> kid(r, k -> {
            int i = java.util.Arrays.asList(MONSTERS).indexOf(r.s("monster_type"));
            if (i < 0) return obj("result", "false", "error_message", "沒有這隻怪獸");
            k.addProperty("u_monster_title", MONSTERS[i]);
            return obj("result", "true", "error_message", "");
        }));
        s.on("POST", "wk9_api/user_book_study", r -> kid(r, k -> {
            JsonArray unread = new JsonArray(), read = new JsonArray();
            for (JsonObject e : studies(k)) {
                JsonObject b = s.book(str(e, "irn"));
                int f = java.util.Arrays.asList(FEELINGS).indexOf(str(e, "feeling"));
                (str(e, "read").equals("1") ? read : unread).add(obj("f_name", str(e, "feeling"), "f_id", f < 0 ? "" : String.valueOf(f + 1),
                        "category_id", str(e, "category_id"), "irn", str(b, "irn"), "Head", str(b, "head"), "barcode", bookId(b),
                        "imgUrl", str(b, "image")));
            }
            return ok(obj("unread", unread, "readed", read));
        }));
        s.on("POST", "wk9_api/user_add_book_study", r -> kid(r, k -> {
            JsonObject b = s.book(r.s("irn"));
            if (b == null) return fail("查無此書");
            if (study(k, r.s("irn")) != null) return ok(exp(k, 0));
            s.table("study").add(obj("u_id", str(k, "u_id"), "irn", r.s("irn"), "read", "0", "feeling", "", "date", today(),
                    "category_id", b.has("wk9") ? str(b.getAsJsonObject("wk9"), "monster") : ""));
            return ok(exp(k, award(k, "add:" + r.s("irn"), ADD_EXP)));
        }));
        s.on("POST", "wk9_api/user_remove_book_study", r -> kid(r, k -> {
            JsonObject e = study(k, r.s("irn"));
            if (e == null) return fail("此書不在研讀清單中");
            s.remove("study", e);
            return ok(exp(k, 0));
        }));
        s.on("POST", "wk9_api/user_readed_book_by_name", r -> kid(r, k -> {
            JsonObject e = study(k, r.s("irn"));
            if (e == null) return fail("此書不在研讀清單中");
            int f = java.util.Arrays.asList(FEELINGS).indexOf(r.s("feeling_title"));
            if (f < 0) return fail("沒有這種心情");
            e.addProperty("read", "1");
            e.addProperty("feeling", FEELINGS[f]);
            e.addProperty("read_date", today());
            int got = award(k, "read:" + r.s("irn"), READ_EXP);
            if (got > 0) bump(k.getAsJsonObject("monster_exp"), r.s("monster_title").isEmpty() ? "角色" : r.s("monster_title"), 1);
            return ok(exp(k, got));
        }));
        s.on("POST", "wk9_api/user_update_category", r -> kid(r, k -> {
            JsonObject e = study(k, r.s("irn"));
            if (e == null) return fail("此書不在研讀清單中");
            e.addProperty("category_id", r.s("category_id"));
            return ok(exp(k, 0));
        }));
        s.on("POST", "wk9_api/children_book_category", r -> {
            JsonObject b = byBookId(r.s("book_id"));
            if (b == null || !b.has("wk9")) return obj("result", "false", "error_message", "查無此書");
            JsonArray cats = new JsonArray();
            for (String c : r.s("categories").split(",")) if (!c.trim().isEmpty() && !c.trim().equals(r.s("main_category"))) cats.add(c.trim());
            b.getAsJsonObject("wk9").add("categories", cats);
            b.getAsJsonObject("wk9").addProperty("monster", r.s("main_category"));
            return obj("result", "true", "error_message", "");
        });
        s.on("POST", "wk9_api/upload_cover_image", r -> kid(r, k -> {
            if (r.file == null || r.file.length == 0) return fail("未收到圖片");
            String path = "upload/cover/" + r.s("isbn").trim() + "-" + s.nextId() + ".png";
            s.uploads.put(path, r.file);
            for (JsonObject b : s.rows("books")) if (str(b, "isbn").equals(r.s("isbn").trim())) b.addProperty("image", BASE + path);
            return ok(obj("image", BASE + path, "adding_exp", award(k, "cover:" + r.s("isbn"), COVER_EXP), "u_exp", num(k, "u_exp")));
        }));
        s.on("POST", "api/record_bookshelf_by_id", r -> {
            JsonObject b = byBookId(r.s("id"));
            if (b == null || !b.has("wk9")) return fail("查無此書");
            JsonObject shelf = s.find("kids_shelves", "bn_id", r.s("bn_id"));
            int no = r.i("no", 0);
            if (shelf == null || no < 1 || no > num(shelf, "rows")) return fail("OUT_OF_RANGE");
            String id = str(b.getAsJsonObject("wk9"), "book_id");
            JsonObject place = s.find("wk9_places", "book_id", id);
            if (place == null) s.table("wk9_places").add(place = obj("book_id", id, "bn_id", "", "no", ""));
            String oldShelf = str(place, "bn_id"), oldNo = str(place, "no");
            place.addProperty("bn_id", r.s("bn_id"));
            place.addProperty("no", String.valueOf(no));
            return ok(obj("title", str(b, "head"), "desc", Catalogue.shelfDesc(shelf, String.valueOf(no)),
                    "shelf_number", str(shelf, "shelf_number"), "side", str(shelf, "side"), "image", str(shelf, "image"),
                    "lng", str(shelf, "lng"), "lat", str(shelf, "lat"), "history_bn_id", oldShelf, "history_bnr_no", oldNo));
        });

        s.on("POST", "wk9_api/create_study_group", r -> kid(r, k -> {
            if (!str(k, "group_id").isEmpty()) return fail("你已經加入一個研讀會了");
            if (r.s("group_title").trim().isEmpty()) return fail("請輸入研讀會名稱");
            String id = s.nextId();
            JsonObject g = obj("sg_id", id, "sg_code", "SG" + id, "sg_title", r.s("group_title").trim(), "owner_id", str(k, "u_id"));
            s.table("groups").add(g);
            join(k, g, "owner");
            return ok(group(k, g));
        }));
        s.on("POST", "wk9_api/get_group_info", r -> kid(r, k -> {
            JsonObject g = s.find("groups", "sg_id", str(k, "group_id"));
            return g == null ? obj("result", "false", "error_message", "尚未加入研讀會", "data", null) : ok(group(k, g));
        }));
        s.on("POST", "wk9_api/update_group_info", r -> kid(r, k -> {
            JsonObject g = s.find("groups", "sg_id", str(k, "group_id"));
            if (g == null || !str(g, "owner_id").equals(str(k, "u_id"))) return fail("只有研讀會建立者可以修改名稱");
            if (r.s("group_title").trim().isEmpty()) return fail("請輸入研讀會名稱");
            g.addProperty("sg_title", r.s("group_title").trim());
            return ok(obj("sg_id", str(g, "sg_id"), "owner_id", str(g, "owner_id"), "sg_title", str(g, "sg_title"), "sg_code", str(g, "sg_code"), "sg_qrcode_url", qr(g)));
        }));
        s.on("POST", "wk9_api/adding_user_to_group", r -> kid(r, k -> {
            JsonObject g = s.find("groups", "sg_code", r.s("group_token").trim());
            if (g == null) return fail("找不到這個研讀會");
            if (!str(k, "group_id").isEmpty()) return fail(str(k, "group_id").equals(str(g, "sg_id")) ? "你已經在這個研讀會了" : "你已經加入其他研讀會了");
            join(k, g, "member");
            return ok(exp(k, award(k, "join", JOIN_EXP)));
        }));
        s.on("POST", "wk9_api/get_group_qrcode", r -> kid(r, k -> {
            JsonObject g = s.find("groups", "sg_id", str(k, "group_id"));
            return g == null ? fail("尚未加入研讀會") : obj("result", "true", "error_message", "", "data", qr(g));
        }));
        s.on("POST", "wk9_api/quit_group", r -> kid(r, k -> {
            JsonObject g = s.find("groups", "sg_id", str(k, "group_id"));
            if (g == null) return fail("尚未加入研讀會");
            k.addProperty("group_id", "");
            List<JsonObject> left = members(g);
            if (left.isEmpty()) s.remove("groups", g);
            else if (str(g, "owner_id").equals(str(k, "u_id"))) { g.addProperty("owner_id", str(left.get(0), "u_id")); left.get(0).addProperty("usgr_role", "owner"); }
            return obj("result", "true", "error_message", "", "data", "");
        }));
        s.on("POST", "wk9_api/get_group_recommand_book", r -> kid(r, k -> {
            JsonArray out = new JsonArray();
            for (JsonObject sh : s.rows("group_shares")) if (str(sh, "sg_id").equals(str(k, "group_id")) && !str(k, "group_id").isEmpty()) out.add(share(k, sh));
            return ok(out);
        }));
        s.on("POST", "wk9_api/recommand_book_to_group", r -> kid(r, k -> {
            if (str(k, "group_id").isEmpty()) return fail("尚未加入研讀會");
            if (s.book(r.s("irn")) == null) return fail("查無此書");
            for (JsonObject sh : s.rows("group_shares"))
                if (str(sh, "sg_id").equals(str(k, "group_id")) && str(sh, "irn").equals(r.s("irn"))) return fail("這本書已經有人分享過了喔");
            s.table("group_shares").add(obj("sg_id", str(k, "group_id"), "irn", r.s("irn"), "u_id", str(k, "u_id"), "likes", new JsonArray(), "feelings", new JsonObject()));
            return ok(exp(k, award(k, "share:" + r.s("irn"), SHARE_EXP)));
        }));
        s.on("POST", "wk9_api/give_book_like", r -> kid(r, k -> {
            JsonObject sh = shared(k, r.s("irn"));
            if (sh == null) return fail("研讀會沒有這本書");
            JsonArray likes = sh.getAsJsonArray("likes");
            likes.remove(tree(str(k, "u_id")));
            if (r.s("like").equals("1")) likes.add(str(k, "u_id"));
            return ok(exp(k, 0));
        }));
        s.on("POST", "wk9_api/give_book_feeling", r -> kid(r, k -> {
            JsonObject sh = shared(k, r.s("irn"));
            int f = r.i("feeling", 0);
            if (sh == null || f < 1 || f > 5) return fail(sh == null ? "研讀會沒有這本書" : "沒有這種心情");
            sh.getAsJsonObject("feelings").addProperty(str(k, "u_id"), f);
            return ok(exp(k, 0));
        }));
    }

    interface KidCall { Object run(JsonObject kid) throws Exception; }

    /** The child's game record (made from the user on first use); an unknown u_id is an invalid user. */
    private Object kid(Req r, KidCall c) throws Exception {
        JsonObject u = s.userBy("u_id", r.s("u_id"));
        if (u == null) return fail(INVALID_USER);
        JsonObject k = s.find("kids", "u_id", str(u, "u_id"));
        if (k == null) {
            s.table("kids").add(k = obj("u_id", str(u, "u_id"), "u_exp", 0, "u_monster_title", "科學", "group_id", "", "usgr_role", "",
                    "usgr_timestamp", "", "monster_exp", new JsonObject(), "awards", new JsonArray()));
        }
        return c.run(k);
    }

    private List<JsonObject> studies(JsonObject k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : s.rows("study")) if (str(e, "u_id").equals(str(k, "u_id"))) out.add(e);
        return out;
    }

    private JsonObject study(JsonObject k, String irn) {
        for (JsonObject e : studies(k)) if (str(e, "irn").equals(irn)) return e;
        return null;
    }

    /** Experience is given once per deed; the answer says how much this call added. */
    private static int award(JsonObject k, String deed, int exp) {
        JsonArray done = k.getAsJsonArray("awards");
        if (done.contains(tree(deed))) return 0;
        done.add(deed);
        k.addProperty("u_exp", num(k, "u_exp") + exp);
        return exp;
    }

    private static JsonObject exp(JsonObject k, int added) { return obj("adding_exp", added, "u_exp", num(k, "u_exp")); }

    private static void bump(JsonObject counts, String key, int by) { counts.addProperty(key, num(counts, key) + by); }

    /** A monster's level by the books read in its category: level 2 from 1 book, then from 3, 5, 8, 11, 15, 19, 24 and 29 books. */
    private static int level(int books) { int l = 1; for (int from : new int[]{1, 3, 5, 8, 11, 15, 19, 24, 29}) if (books >= from) l++; return l; }

    private JsonObject status(JsonObject k) {
        JsonObject u = s.userBy("u_id", str(k, "u_id")), levels = new JsonObject(), feelings = new JsonObject();
        for (int i = 0; i < MONSTERS.length; i++) {
            int e = num(k.getAsJsonObject("monster_exp"), MONSTERS[i]);
            levels.add(MONSTERS[i], obj("monster_id", i + 1, "monster_level", level(e), "monster_title", MONSTERS[i], "monster_exp", e));
        }
        int week = 0;
        String weekStart = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1).format(DAY);
        int[] felt = new int[FEELINGS.length];
        for (JsonObject e : studies(k)) {
            if (str(e, "read").equals("1") && str(e, "read_date").compareTo(weekStart) >= 0) week++;
            int f = java.util.Arrays.asList(FEELINGS).indexOf(str(e, "feeling"));
            if (f >= 0) felt[f]++;
        }
        for (int i = 0; i < FEELINGS.length; i++) feelings.add(FEELINGS[i], obj("feeling_id", i + 1, "feeling_title", FEELINGS[i], "feeling_exp", felt[i]));
        int m = java.util.Arrays.asList(MONSTERS).indexOf(str(k, "u_monster_title"));
        return obj("u_id", str(u, "u_id"), "u_account", str(u, "account"), "u_name", str(u, "name"), "u_gender", str(u, "gender"),
                "u_birthday", str(u, "birthday"), "u_monster", String.valueOf(m + 1), "u_exp", num(k, "u_exp"), "u_monster_title", MONSTERS[m],
                "u_monster_default_type", String.valueOf(m + 1), "user_readed_this_week", week, "in_group", !str(k, "group_id").isEmpty(),
                "group_id", str(k, "group_id"), "monster_level", levels, "user_feeling", feelings);
    }

    private void join(JsonObject k, JsonObject g, String role) {
        k.addProperty("group_id", str(g, "sg_id"));
        k.addProperty("usgr_role", role);
        k.addProperty("usgr_timestamp", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
    }

    private List<JsonObject> members(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : s.rows("kids")) if (str(k, "group_id").equals(str(g, "sg_id"))) out.add(k);
        return out;
    }

    private static String qr(JsonObject g) { return BASE + "qrcode/" + str(g, "sg_code") + ".png"; }

    private JsonObject group(JsonObject k, JsonObject g) {
        JsonArray partners = new JsonArray();
        for (JsonObject m : members(g)) {
            JsonObject st = status(m);
            partners.add(obj("u_id", str(m, "u_id"), "u_name", str(st, "u_name"), "u_monster", str(st, "u_monster"), "u_gender", str(st, "u_gender"),
                    "monster_level", num(st.getAsJsonObject("monster_level").getAsJsonObject(str(st, "u_monster_title")), "monster_level")));
        }
        return obj("sg_id", str(g, "sg_id"), "u_id", str(k, "u_id"), "usgr_role", str(k, "usgr_role"), "usgr_timestamp", str(k, "usgr_timestamp"),
                "owner_id", str(g, "owner_id"), "sg_title", str(g, "sg_title"), "sg_code", str(g, "sg_code"), "sg_qrcode_url", qr(g),
                "group_partner", partners, "group_partner_num", partners.size());
    }

    private JsonObject shared(JsonObject k, String irn) {
        for (JsonObject sh : s.rows("group_shares")) if (str(sh, "sg_id").equals(str(k, "group_id")) && str(sh, "irn").equals(irn) && !irn.isEmpty()) return sh;
        return null;
    }

    /** A shared book as the group sees it: likes, this child's like and feeling, and the three most given feelings. */
    private JsonObject share(JsonObject k, JsonObject sh) {
        JsonObject b = s.book(str(sh, "irn")), by = s.find("kids", "u_id", str(sh, "u_id"));
        JsonObject st = status(by);
        int[] count = new int[6];
        for (java.util.Map.Entry<String, JsonElement> e : sh.getAsJsonObject("feelings").entrySet()) count[e.getValue().getAsInt()]++;
        JsonArray rank = new JsonArray();
        for (int n = 0; n < 3; n++) {
            int best = 1;
            for (int f = 1; f <= 5; f++) if (!rank.contains(tree(f)) && (rank.contains(tree(best)) || count[f] > count[best])) best = f;
            rank.add(best);
        }
        JsonElement mine = sh.getAsJsonObject("feelings").get(str(k, "u_id"));
        return obj("u_id", str(by, "u_id"), "u_name", str(st, "u_name"), "u_monster", str(st, "u_monster"),
                "u_monster_level", num(st.getAsJsonObject("monster_level").getAsJsonObject(str(st, "u_monster_title")), "monster_level"),
                "Head", str(b, "head"), "irn", str(b, "irn"), "imgUrl", str(b, "image"),
                "category", b.has("wk9") ? b.getAsJsonObject("wk9").get("categories") : new JsonArray(),
                "like_cnt", String.valueOf(sh.getAsJsonArray("likes").size()), "is_like", sh.getAsJsonArray("likes").contains(tree(str(k, "u_id"))),
                "feeling_rank", rank, "have_feeling", mine == null ? "" : mine.getAsString());
    }

    /** A children's book by its game id or by a copy's barcode. */
    private JsonObject byBookId(String id) {
        for (JsonObject b : s.rows("books")) if (b.has("wk9") && str(b.getAsJsonObject("wk9"), "book_id").equals(id)) return b;
        JsonObject[] it = s.item(id);
        return it == null ? null : it[1];
    }

    private static String bookId(JsonObject b) {
        return b.has("wk9") ? str(b.getAsJsonObject("wk9"), "book_id") : str(b.getAsJsonArray("items").get(0).getAsJsonObject(), "id");
    }

    /** How much readers liked a book: with a feeling id ("1".."6"), how often it was read with that feeling; else reads plus group likes. */
    static int readerScore(BackendServer s, String irn, String feeling) {
        int score = 0, f = feeling.trim().matches("\\d+") ? Integer.parseInt(feeling.trim()) - 1 : -1;
        JsonObject b = s.book(irn);
        if (b != null && b.has("wk9") && b.getAsJsonObject("wk9").has("feelings") && f >= 0 && f < FEELINGS.length)
            score += num(b.getAsJsonObject("wk9").getAsJsonObject("feelings"), FEELINGS[f]);
        for (JsonObject e : s.rows("study"))
            if (str(e, "irn").equals(irn) && str(e, "read").equals("1") && (f < 0 || (f < FEELINGS.length && str(e, "feeling").equals(FEELINGS[f])))) score++;
        if (f < 0) for (JsonObject sh : s.rows("group_shares")) if (str(sh, "irn").equals(irn)) score += sh.getAsJsonArray("likes").size();
        return score;
    }
}
