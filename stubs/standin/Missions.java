/*
 * Stand-in back-end (see BackendServer): missions and rewards — per-user progress on nine-grid cards (finished by
 * a line of three), collections (finished when all nine codes are scanned) and lucky draws, and reward stock
 * that goes down as rewards are collected.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.BackendServer.*;

/**
 * Per-user mission state lives in the "mission_progress" table. progress() finds the row for a
 * user and mission or builds one, but it stores the new row only when u_id is neither empty nor
 * "0", so anonymous calls get a throwaway row. complete() appends a cell's ng_id to the row's
 * "done" array, and finished() reads that array according to m_type. remaining() subtracts the
 * rows marked "collected" from rw_num. The draw result comes from a hash of the user and mission
 * ids, so repeating a call gives the same result, and it is stored on first use.
 */
final class Missions {
    private static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
    private final BackendServer s;

    Missions(BackendServer s) {
        this.s = s;
        s.on("POST", "api/get_mission", r -> {
            JsonArray out = new JsonArray();
            boolean rewards = !r.s("type").equals("mission");
            for (JsonObject m : s.rows("missions")) {
                JsonObject p = progress(r.s("u_id"), str(m, "m_id"));
                JsonObject o = obj("m_id", str(m, "m_id"), "m_title", str(m, "m_title"), "m_type", str(m, "m_type"), "m_img", str(m, "m_img"),
                        "rw_remainng", remaining(m), "rws_enabled", rewardState(m, p));
                if (rewards) {
                    StringBuilder now = new StringBuilder();
                    for (JsonElement id : p.getAsJsonArray("done")) now.append(now.length() == 0 ? "" : ",").append(id.getAsString());
                    o.add("Is_finish", tree(finished(m, p)));
                    for (String k : new String[]{"rw_id", "rw_num", "rw_title", "rw_describe"}) o.addProperty(k, str(m, k));
                    o.addProperty("rw_img", str(m, "rw_img"));
                    o.addProperty("grid_now", now.length() == 0 ? "0" : now.toString());
                } else {
                    o.addProperty("Is_finish", String.valueOf(finished(m, p)));
                    for (String k : new String[]{"m_describe", "qrcode", "m_require_qr", "m_require_indoor"}) o.addProperty(k, str(m, k));
                }
                out.add(o);
            }
            return ok(out);
        });
        s.on("POST", "api/get_nine_grid", r -> {
            JsonObject m = s.find("missions", "m_id", r.s("m_id"));
            if (m == null) return fail("查無此任務");
            JsonObject p = progress(r.s("u_id"), str(m, "m_id"));
            JsonArray grid = new JsonArray(), codes = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("grid")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("ng_complete", p.getAsJsonArray("done").contains(g.get("ng_id")));
                g.addProperty("marketing_img", str(g, "marketing_img"));
                codes.add(str(g, "code"));
                grid.add(g);
            }
            return ok(obj("grid_now", p.getAsJsonArray("done").size(), "grid_num", String.valueOf(grid.size()), "rws_enabled", rewardState(m, p),
                    "qr_code", codes, "Is_finish", finished(m, p), "nine_grid", grid));
        });
        s.on("POST", "api/get_mission_complete", r -> complete(r.s("u_id"), r.s("m_id"), r.s("ng_code"), ""));
        s.on("POST", "api/set_collection_complete", r -> complete(r.s("u_id"), r.s("m_id"), r.s("ng_code"), r.s("ng_id")));
        s.on("POST", "api/get_mission_probability", r -> {
            JsonObject m = s.find("missions", "m_id", r.s("m_id"));
            if (m == null || s.userBy("u_id", r.s("u_id")) == null) return fail(m == null ? "查無此任務" : INVALID_USER);
            JsonObject p = progress(r.s("u_id"), str(m, "m_id"));
            if (!p.has("bingo")) {
                int roll = Math.floorMod((r.s("u_id") + ":" + str(m, "m_id")).hashCode(), 100);
                p.addProperty("bingo", remaining(m) > 0 && roll < m.get("probability").getAsDouble() * 100);
            }
            return ok(obj("bingo", p.get("bingo")));
        });
        s.on("POST", "api/get_mission_reward", r -> {
            JsonObject m = s.find("missions", "m_id", r.s("m_id"));
            if (s.userBy("u_id", r.s("u_id")) == null) return invalidUser();
            if (m == null) return obj("result", "false", "error_message", "查無此任務");
            JsonObject p = progress(r.s("u_id"), str(m, "m_id"));
            String state = rewardState(m, p);
            if (!finished(m, p) || !state.equals("None")) return obj("result", "false", "error_message", state.equals("Done") ? "獎品已領取" : "任務尚未完成");
            if (remaining(m) <= 0) return obj("result", "false", "error_message", "獎品已兌換完畢");
            p.addProperty("collected", true);
            return obj("result", "true", "error_message", "", "data", str(m, "rw_title"));
        });
    }

    /** The user's progress row for a mission, made on first use. */
    private JsonObject progress(String uid, String mid) {
        for (JsonObject p : s.rows("mission_progress")) if (str(p, "u_id").equals(uid) && str(p, "m_id").equals(mid)) return p;
        JsonObject p = obj("u_id", uid, "m_id", mid, "done", new JsonArray());
        if (!uid.isEmpty() && !uid.equals("0")) s.table("mission_progress").add(p);
        return p;
    }

    private boolean finished(JsonObject m, JsonObject p) {
        JsonArray done = p.getAsJsonArray("done"), grid = m.getAsJsonArray("grid");
        switch (str(m, "m_type")) {
            case "random": return p.has("bingo");
            case "collect": return grid.size() > 0 && done.size() >= grid.size();
            default:
                for (int[] line : LINES) {
                    boolean all = line[2] < grid.size();
                    for (int i : line) all &= all && done.contains(grid.get(i).getAsJsonObject().get("ng_id"));
                    if (all) return true;
                }
                return false;
        }
    }

    /** "Done" once collected, "SORRY" after a losing draw, otherwise "None". */
    private static String rewardState(JsonObject m, JsonObject p) {
        if (p.has("collected")) return "Done";
        return str(m, "m_type").equals("random") && p.has("bingo") && !p.get("bingo").getAsBoolean() ? "SORRY" : "None";
    }

    private int remaining(JsonObject m) {
        int used = 0;
        for (JsonObject p : s.rows("mission_progress")) if (str(p, "m_id").equals(str(m, "m_id")) && p.has("collected")) used++;
        return Math.max(0, num(m, "rw_num") - used);
    }

    /** A scanned or typed code completes the grid cell it belongs to (the named cell, when ng_id is given). */
    private Object complete(String uid, String mid, String code, String ngId) {
        JsonObject m = s.find("missions", "m_id", mid);
        if (m == null) return obj("result", "false", "data", "查無此任務");
        if (s.userBy("u_id", uid) == null) return obj("result", "false", "data", "請先登入");
        for (JsonElement e : m.getAsJsonArray("grid")) {
            JsonObject g = e.getAsJsonObject();
            if (!str(g, "code").equals(code) || code.isEmpty() || (!ngId.isEmpty() && !str(g, "ng_id").equals(ngId))) continue;
            JsonArray done = progress(uid, mid).getAsJsonArray("done");
            if (done.contains(g.get("ng_id"))) return obj("result", "false", "data", "此關卡已完成");
            done.add(g.get("ng_id"));
            return obj("result", "true", "data", str(g, "ng_title"));
        }
        return obj("result", "false", "data", "代碼錯誤，請再試一次");
    }
}
