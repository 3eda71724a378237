/*
 * Stand-in back-end (see BackendServer): circulation — self-checkout, security-gate whitelist, loans and renewals,
 * holds (queue, pick-up, cancel), closed-stack retrieval requests, missing-book reports and the smart pick-up shelf.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static standin.BackendServer.*;

final class Circulation {
    static final int LOAN_DAYS = 28, MAX_RENEWALS = 2, KEEP_DAYS = 7;
    private final BackendServer s;

    Circulation(BackendServer s) {
        this.s = s;
        s.on("POST", "nlpi_api/hyweb_checkoutV3", this::checkout);
        s.on("POST", "nlpi_api/hyweb_checkout", this::checkout);
        s.on("POST", "nlpi_api/hyweb_whitelist", r -> {
            boolean lent = s.find("loans", "barcode", r.s("barcode").trim()) != null;
            return obj("Status", lent ? "0" : "1", "ErrorMessage", lent ? "" : "此書未辦理借閱", "result", lent ? "success" : "fail");
        });
        s.on("POST", "nlpi_api/hyweb_renewV3", this::renew);
        s.on("POST", "nlpi_api/hyweb_renew", this::renew);
        s.on("POST", "api/get_user_borrowedV2", this::borrowed);
        s.on("POST", "api/get_user_borrowed", this::borrowed);
        s.on("POST", "nlpi_api/hyweb_holdV3", this::hold);
        s.on("POST", "nlpi_api/hyweb_hold", this::hold);
        s.on("POST", "nlpi_api/hyweb_holdlistV4", r -> holds(s.appTokens.containsKey(r.s("appToken"))
                ? s.userByToken(s.appTokens, r.s("appToken")) : s.userByLogin(r.s("account"), r.s("password"))));
        s.on("GET", "nlpi_api/hyweb_holdlistV3", r -> holds(s.userByLogin(r.s("account"), r.s("password"))));
        s.on("GET", "nlpi_api/hyweb_holdlist", r -> holds(s.userBy("account", decrypt(r.s("account")))));
        s.on("POST", "nlpi_api/hyweb_reserve_cancel", r -> {
            JsonObject u = s.userByLogin(r.s("id"), r.s("pw"));
            if (u == null) return invalidUser();
            JsonObject h = s.find("holds", "holdId", r.s("parameter").replaceFirst("^holdId:", "").trim());
            if (h == null || !str(h, "u_id").equals(str(u, "u_id"))) return obj("result", "false", "error_message", "查無此預約");
            s.remove("holds", h);
            return obj("result", "true", "error_message", "", "message", "取消預約成功");
        });
        s.on("POST", "nlpi_api/hyweb_apply_process_add", this::retrieval);
        s.on("POST", "nlpi_api/hyweb_my_process", r -> {
            JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
            if (u == null) return invalidUser();
            JsonArray out = new JsonArray();
            for (JsonObject p : s.rows("retrievals")) {
                if (!str(p, "u_id").equals(str(u, "u_id"))) continue;
                JsonObject[] it = s.item(str(p, "barcode"));
                boolean ready = str(p, "AppDate").compareTo(today()) < 0;
                out.add(obj("Barcode", str(p, "barcode"), "Callnumber", str(it[0], "class") + " " + str(it[0], "sfx"),
                        "BookStatus", ready ? "已到館，請至取書處取書" : "調閱處理中", "AppDate", str(p, "AppDate"),
                        "KeepLibKeepSiteName", branch(str(it[0], "loc_code")), "PickUpKeepSiteName", branch(str(p, "pickup")),
                        "holdId", str(p, "holdId"), "title", str(it[1], "head"), "imgUrl", str(it[1], "image")));
            }
            return obj("status", true, "data", obj("process_book", out));
        });
        s.on("POST", "nlpi_api/hyweb_findbook", r -> {
            JsonObject u = s.userBy("barcode", r.s("account"));
            JsonObject[] it = s.item(r.s("barcode"));
            if (u == null) return invalidUser();
            if (it == null) return obj("status", false, "result", obj("sessionKey", "", "Msg", "查無此書"));
            String key = s.nextId();
            s.table("findbook_reports").add(obj("sessionKey", key, "u_id", str(u, "u_id"), "barcode", str(it[0], "id"), "date", today()));
            return obj("status", true, "result", obj("sessionKey", key, "Msg", "已通知館員協助尋找《" + str(it[1], "head") + "》，找到後將以 email 通知您。"));
        });
        s.on("POST", "api/shelf_query_by_barcode", r -> {
            JsonObject u = s.userBy("barcode", r.s("u_barcode"));
            if (u == null) return fail(INVALID_USER);
            JsonArray out = new JsonArray();
            for (JsonObject h : s.rows("holds")) {
                if (!str(h, "u_id").equals(str(u, "u_id")) || !ready(h) || shelf(h).isEmpty()) continue;
                JsonObject[] it = s.item(str(h, "barcode"));
                out.add(obj("ap_id", str(s.db.getAsJsonObject("pickup_shelf"), "ap_id"), "location", shelf(h), "title", str(it[1], "head"),
                        "barcode", str(h, "barcode"), "holdno", holdNo(h), "img", str(s.db.getAsJsonObject("pickup_shelf"), "img")));
            }
            return ok(out);
        });
        s.on("POST", "api/shelf_light_by_holdno", r -> {
            JsonObject h = byHoldNo(r.s("holdno"));
            if (h == null) return fail("查無此取書號");
            s.table("shelf_actions").add(obj("holdno", r.s("holdno"), "action", "light", "date", today()));
            return ok(light(h));
        });
        s.on("POST", "api/shelf_open_by_holdno", r -> {
            JsonObject h = byHoldNo(r.s("holdno"));
            if (h == null) return fail("查無此取書號");
            s.table("shelf_actions").add(obj("holdno", r.s("holdno"), "action", "open", "date", today()));
            return ok(list(Collections.singletonList(light(h))));
        });
        s.on("POST", "api/get_open_box", r -> ok(s.table("open_boxes")));
    }

    /** The holds on a copy, oldest first. */
    static List<JsonObject> queue(BackendServer s, String barcode) {
        List<JsonObject> q = new ArrayList<>();
        for (JsonObject h : s.rows("holds")) if (str(h, "barcode").equals(barcode)) q.add(h);
        q.sort((a, b) -> Integer.compare(num(a, "holdId"), num(b, "holdId")));
        return q;
    }

    /** A hold can be picked up once it heads its copy's queue and the copy is not on loan. */
    private boolean ready(JsonObject h) {
        List<JsonObject> q = queue(s, str(h, "barcode"));
        return q.get(0) == h && s.find("loans", "barcode", str(h, "barcode")) == null;
    }

    private String branch(String code) { return str(s.find("branches", "code", code), "name"); }

    private String holdNo(JsonObject h) { return "R" + str(h, "holdId"); }

    private JsonObject byHoldNo(String no) { return s.find("holds", "holdId", no.replaceFirst("^R", "")); }

    /** Where a ready hold waits at its pick-up branch: a smart locker ("SP n"), a light shelf ("A n"), or a plain box (""). */
    private String shelf(JsonObject h) {
        JsonObject b = s.find("branches", "code", str(h, "pickup"));
        JsonArray kinds = b != null && b.has("pickup_shelves") ? b.getAsJsonArray("pickup_shelves") : new JsonArray();
        if (kinds.size() == 0) return "";
        String kind = kinds.get(num(h, "holdId") % kinds.size()).getAsString();
        return kind.isEmpty() ? "" : kind + " " + (num(h, "holdId") % 30 + 1);
    }

    private JsonObject light(JsonObject h) {
        JsonObject[] it = s.item(str(h, "barcode"));
        return obj("title", str(it[1], "head"), "barcode", str(h, "barcode"), "location", shelf(h),
                "lightcolor", new String[]{"R", "Y", "B"}[num(h, "holdId") % 3], "holdno", holdNo(h));
    }

    private static JsonObject ils(String af) {
        return obj("Status", "0", "ErrorMessage", "", "Date", today(), "Time", java.time.LocalTime.now().withNano(0).toString(), "LOG", "", "AF", af);
    }

    private Object checkout(Req r) {
        JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
        JsonObject o = ils("");
        o.addProperty("lend_status", "0");
        o.addProperty("barcode", r.s("barcode"));
        if (u == null) return invalidUser();
        JsonObject[] it = s.item(r.s("barcode"));
        String why = it == null ? "查無此條碼" : !str(it[0], "note").isEmpty() ? "此書為「" + str(it[0], "note") + "」，無法借閱" : "";
        if (why.isEmpty() && s.find("loans", "barcode", str(it[0], "id")) != null) why = "此書已被借出";
        List<JsonObject> q = it == null ? Collections.emptyList() : queue(s, str(it[0], "id"));
        if (why.isEmpty() && !q.isEmpty() && !str(q.get(0), "u_id").equals(str(u, "u_id"))) why = "此書已被他人預約";
        if (why.isEmpty()) {
            for (JsonObject l : s.rows("loans"))
                if (str(l, "u_id").equals(str(u, "u_id")) && str(l, "d_date").compareTo(today()) < 0) why = "您有逾期未還的圖書，請先歸還";
            int n = 0;
            for (JsonObject l : s.rows("loans")) if (str(l, "u_id").equals(str(u, "u_id"))) n++;
            if (n >= num(u, "loan_limit")) why = "已達借閱上限 " + num(u, "loan_limit") + " 冊";
        }
        if (!why.isEmpty()) { o.addProperty("AF", why); o.addProperty("Status", "1"); return o; }
        if (!q.isEmpty()) s.remove("holds", q.get(0));
        String due = LocalDate.now().plusDays(LOAN_DAYS).format(DAY);
        s.table("loans").add(obj("u_id", str(u, "u_id"), "barcode", str(it[0], "id"), "l_date", today(), "d_date", due, "rnwcnt", 0));
        o.addProperty("AF", "借書成功");
        o.addProperty("lend_status", "1");
        o.addProperty("open_box", str(it[0], "open_box").equals("true") ? "1" : "0");
        o.addProperty("duedate", due);
        o.addProperty("title", str(it[1], "head"));
        o.addProperty("barcode", str(it[0], "id"));
        return o;
    }

    private Object renew(Req r) {
        JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
        JsonObject o = ils("");
        o.addProperty("lend_status", "0");
        o.addProperty("barcode", r.s("barcode"));
        if (u == null) return invalidUser();
        JsonObject loan = s.find("loans", "barcode", r.s("barcode").trim());
        String why = loan == null || !str(loan, "u_id").equals(str(u, "u_id")) ? "您未借閱此書" : "";
        if (why.isEmpty() && str(loan, "d_date").compareTo(today()) < 0) why = "此書已逾期，無法續借";
        if (why.isEmpty() && num(loan, "rnwcnt") >= MAX_RENEWALS) why = "已達續借次數上限 " + MAX_RENEWALS + " 次";
        if (why.isEmpty() && !queue(s, r.s("barcode").trim()).isEmpty()) why = "此書已有他人預約，無法續借";
        if (!why.isEmpty()) { o.addProperty("AF", why); o.addProperty("message", why); o.addProperty("Status", "1"); return o; }
        String due = LocalDate.parse(str(loan, "d_date"), DAY).plusDays(LOAN_DAYS).format(DAY);
        loan.addProperty("d_date", due);
        loan.addProperty("rnwcnt", num(loan, "rnwcnt") + 1);
        JsonObject[] it = s.item(str(loan, "barcode"));
        o.addProperty("AF", "續借成功");
        o.addProperty("message", "續借成功");
        o.addProperty("lend_status", "1");
        o.addProperty("due_date", due);
        o.addProperty("title", str(it[1], "head"));
        o.addProperty("AA", str(u, "barcode"));
        return o;
    }

    private Object borrowed(Req r) {
        JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
        if (u == null) return fail(INVALID_USER);
        JsonArray out = new JsonArray();
        for (JsonObject l : s.rows("loans")) {
            if (!str(l, "u_id").equals(str(u, "u_id"))) continue;
            JsonObject[] it = s.item(str(l, "barcode"));
            JsonObject i = it[0], b = it[1];
            long days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(l, "d_date"), DAY));
            boolean renewable = days >= 0 && num(l, "rnwcnt") < MAX_RENEWALS && queue(s, str(i, "id")).isEmpty();
            out.add(obj("callnumber", str(i, "class") + " " + str(i, "sfx"), "can_renew", renewable ? "Y" : "N", "isbn", str(b, "isbn"),
                    "irn", str(b, "irn"), "head", str(b, "head"), "text", str(b, "text"), "imprint", str(b, "imprint"), "dsc", str(b, "dsc"),
                    "bib", str(b, "irn"), "col", str(i, "col"), "class", str(i, "class"), "sfx", str(i, "sfx"), "loc", branch(str(i, "loc_code")),
                    "subloc", str(i, "subloc"), "image", str(b, "image"), "id", str(i, "id"), "icode", str(b, "catalog"),
                    "l_date", str(l, "l_date"), "d_date", str(l, "d_date"), "r_date", str(l, "r_date"), "due_day", (int) days,
                    "rnw", String.valueOf(MAX_RENEWALS - num(l, "rnwcnt")), "rnwcnt", str(l, "rnwcnt")));
        }
        return ok(out);
    }

    private Object hold(Req r) {
        JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
        if (u == null) return invalidUser();
        JsonObject[] it = s.item(r.s("barcode"));
        String why = it == null ? "查無此條碼" : !str(Catalogue.location(s, it[0], it[1]), "can_hold").equals("1") ? "此書在架上，請直接至書架取書，無須預約" : "";
        if (why.isEmpty()) {
            JsonObject loan = s.find("loans", "barcode", str(it[0], "id"));
            if (loan != null && str(loan, "u_id").equals(str(u, "u_id"))) why = "此書目前由您借閱中，無法預約";
            for (JsonObject h : s.rows("holds")) {
                JsonObject[] other = s.item(str(h, "barcode"));
                if (str(h, "u_id").equals(str(u, "u_id")) && str(other[1], "irn").equals(str(it[1], "irn"))) why = "您已預約過此書";
            }
            if (s.find("branches", "code", r.s("pickup")) == null) why = "取書館別錯誤";
        }
        if (!why.isEmpty()) return obj("status", "fail", "message", why, "AF", why);
        int days = r.i("xdays", 0);
        s.table("holds").add(obj("holdId", s.nextId(), "u_id", str(u, "u_id"), "barcode", str(it[0], "id"), "pickup", r.s("pickup"),
                "dte", today(), "xdate", days == 0 ? "" : LocalDate.now().plusDays(days).format(DAY)));
        return obj("status", "success", "message", "預約成功", "AF", "預約成功，目前排隊順位第 " + queue(s, str(it[0], "id")).size() + " 位");
    }

    private Object holds(JsonObject u) {
        if (u == null) return invalidUser();
        JsonArray out = new JsonArray();
        for (JsonObject h : s.rows("holds")) {
            if (!str(h, "u_id").equals(str(u, "u_id"))) continue;
            JsonObject[] it = s.item(str(h, "barcode"));
            boolean ready = ready(h);
            if (ready && str(h, "adte").isEmpty()) h.addProperty("adte", today());
            String adte = ready ? str(h, "adte") : "", place = branch(str(h, "pickup"));
            out.add(obj("barcode", str(h, "barcode"), "book_title", str(it[1], "head"), "irn", str(it[1], "irn"), "status_code", ready ? "i" : "0",
                    "dte", str(h, "dte"), "xdate", str(h, "xdate"), "adte", adte,
                    "hdte", ready ? LocalDate.parse(adte, DAY).plusDays(KEEP_DAYS).format(DAY) : "",
                    "serial", String.valueOf(queue(s, str(h, "barcode")).indexOf(h) + 1), "status", ready ? "can_take" : "waiting",
                    "pavilion", place, "is_arrived", ready, "holdId", str(h, "holdId"), "isArrival", ready ? "Y" : "N",
                    "holdcallNumber", ready ? (shelf(h).isEmpty() ? str(s.db.getAsJsonObject("pickup_shelf"), "o_code") + " " + (num(h, "holdId") % 30 + 1) : shelf(h)) : "",
                    "location", ready ? shelf(h) : "", "CANCELRESERVE_BTN", ready ? "N" : "Y", "keepsite_name", place,
                    "receipt_logNo", ready ? holdNo(h) : ""));
        }
        return obj("status", out.size() > 0, "result", out);
    }

    private Object retrieval(Req r) {
        JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
        if (u == null) return invalidUser();
        JsonObject[] it = s.item(r.s("barcode"));
        String why = it == null ? "查無此條碼" : !str(Catalogue.location(s, it[0], it[1]), "can_retrieval").equals("1") ? "此書不提供調閱" : "";
        for (JsonObject p : s.rows("retrievals"))
            if (why.isEmpty() && str(p, "u_id").equals(str(u, "u_id")) && str(p, "barcode").equals(str(it[0], "id"))) why = "您已申請調閱此書";
        if (why.isEmpty() && s.find("branches", "code", r.s("pickup")) == null) why = "取書館別錯誤";
        if (!why.isEmpty()) return obj("status", "fail", "message", why, "AF", why);
        s.table("retrievals").add(obj("holdId", s.nextId(), "u_id", str(u, "u_id"), "barcode", str(it[0], "id"), "pickup", r.s("pickup"),
                "xdays", r.s("xdays"), "email", r.s("email"), "AppDate", today()));
        return obj("status", "success", "message", "調閱申請成功", "AF", "調閱申請成功");
    }
}
