/*
 * Stand-in back-end (see BackendServer): a reader's favourites and tags — one store per user of saved records
 * (with read state) and named tags, seen through the hylib API (appToken), the older tag API (reader barcode or
 * account) and the plain favourite list (login token).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.BackendServer.*;

/**
 * Keeps a reader's saved records as rows of the shared "collections" table and their tags as rows
 * of the "tags" table, and each saved row lists the cate_id values of its tags in its "tags"
 * array. The constructor registers every handler with the server, and each handler first resolves
 * the user from an appToken (withApp), a reader barcode (withCard), an account and password, or a
 * login token. save is idempotent: it returns the existing row for the same user and irn. tagBook
 * calls save first, so tagging a record also saves it, and a blank tag name saves without tagging.
 * dropTag deletes the tag row and also strips its id from each of that user's saved rows.
 */
final class Favourites {
    private final BackendServer s;

    Favourites(BackendServer s) {
        this.s = s;
        s.on("POST", "hylib_api/hylib_collection_save", r -> withApp(r, u -> save(u, r.s("irn")) != null
                ? obj("status", true, "message", "收藏成功") : obj("status", false, "message", "查無此書目")));
        s.on("POST", "hylib_api/hylib_save_collection_tag", r -> withApp(r, u -> tagBook(u, r.s("irn"), r.s("cate_name"))
                ? obj("status", true, "message", "加入標籤成功") : obj("status", false, "message", "查無此書目")));
        s.on("POST", "hylib_api/hylib_get_collection", r -> withApp(r, u -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : tags(u)) out.add(obj("cate_name", str(t, "cate_name"), "cate_id", str(t, "cate_id"), "total", books(u, str(t, "cate_id")).size()));
            return ok(out);
        }));
        s.on("POST", "hylib_api/hylib_get_collection_list", r -> withApp(r, u -> {
            String tag = r.s("tag");
            JsonObject t = tag.isEmpty() ? null : tagByName(u, tag) != null ? tagByName(u, tag) : tagById(u, tag);
            JsonArray out = new JsonArray();
            for (JsonObject e : tag.isEmpty() ? s.rows("collections") : books(u, str(t, "cate_id")))
                if (str(e, "u_id").equals(str(u, "u_id"))) out.add(collectionData(u, e));
            return ok(out);
        }));
        s.on("POST", "hylib_api/hylib_get_collection_tag_list", r -> withApp(r, u -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : books(u, r.s("cate_id"))) out.add(collectionData(u, e));
            return ok(out);
        }));
        s.on("POST", "hylib_api/hylib_edit_collection_tag", r -> withApp(r, u -> {
            JsonObject t = tagById(u, r.s("cate_id"));
            if (t == null || r.s("cate_name").trim().isEmpty()) return obj("status", false, "message", "查無此標籤");
            t.addProperty("cate_name", r.s("cate_name").trim());
            return obj("status", true, "message", "編輯標籤成功");
        }));
        s.on("POST", "hylib_api/hylib_delete_collection", r -> withApp(r, u -> dropTag(u, r.s("cate_id"))
                ? obj("status", true, "message", "刪除標籤成功") : obj("status", false, "message", "查無此標籤")));
        s.on("POST", "hylib_api/hylib_delete_collection_book", r -> withApp(r, u -> untag(u, r.s("irn"), r.s("cate_id"))
                ? obj("status", true, "message", "移除成功") : obj("status", false, "message", "此書不在此標籤")));
        s.on("POST", "hylib_api/hylib_collection_situation", r -> withApp(r, u -> {
            JsonObject e = entry(s, u, r.s("irn"));
            if (e == null) return fail("此書不在收藏中");
            e.addProperty("isRead", r.s("isRead").equals("1") ? "1" : "0");
            return ok(new JsonArray());
        }));
        s.on("POST", "hylib_api/hylib_delete_collections", r -> withApp(r, u -> {
            JsonObject e = entry(s, u, r.s("irn"));
            if (e == null) return fail("此書不在收藏中");
            s.remove("collections", e);
            return ok(new JsonArray());
        }));

        s.on("POST", "nlpi_api/hyweb_tag_list", r -> withCard(r, u -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : tags(u)) out.add(obj("cate_name", str(t, "cate_name"), "cate_id", num(t, "cate_id")));
            return ok(out);
        }));
        s.on("POST", "nlpi_api/hyweb_tag_info", r -> withCard(r, u -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : books(u, r.s("cate_id"))) {
                JsonObject b = s.book(str(e, "irn"));
                out.add(obj("bookImg", str(b, "image"), "author", str(b, "author"), "pubyear", str(b, "pubyear"),
                        "publisher", str(b, "publisher"), "title", str(b, "head"), "irn", str(b, "irn")));
            }
            return ok(out);
        }));
        s.on("POST", "nlpi_api/hyweb_tag_remove", r -> withCard(r, u -> untag(u, r.s("irn"), r.s("cate_id"))
                ? ok(obj("success", "true", "message", "移除成功")) : fail("此書不在此標籤")));
        s.on("POST", "nlpi_api/hyweb_collection_list", r -> {
            JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
            if (u == null) return fail(INVALID_USER);
            JsonArray out = new JsonArray();
            for (JsonObject e : s.rows("collections")) {
                if (!str(e, "u_id").equals(str(u, "u_id"))) continue;
                JsonObject b = s.book(str(e, "irn"));
                out.add(obj("bid", str(b, "irn"), "myCollectionId", str(e, "id"), "imgUrl", str(b, "image"), "title", str(b, "head"), "irn", str(b, "irn")));
            }
            return ok(out);
        });
        s.on("POST", "nlpi_api/hyweb_tag_combind_add", r -> {
            JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
            if (u == null) u = s.userBy("barcode", r.s("readercode"));
            if (u == null) return invalidUser();
            return obj("result", tagBook(u, r.s("irn"), r.s("cate_name")) ? obj("success", "true", "message", "加入標籤成功") : obj("success", "false", "message", "查無此書目"));
        });
        s.on("POST", "nlpi_api/hyweb_collection_cate_remove", r -> {
            JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
            if (u == null) return fail(INVALID_USER);
            return dropTag(u, r.s("collection_id")) ? ok(obj("sessionKey", s.nextId(), "Msg", "刪除標籤成功")) : fail("查無此標籤");
        });
        s.on("POST", "api/favorite", r -> {
            JsonObject u = s.userByToken(s.loginTokens, r.s("login_token"));
            if (u == null) return invalidUser();
            return save(u, r.s("irn")) != null ? obj("result", "true", "error_message", "") : obj("result", "false", "error_message", "查無此書目");
        });
        s.on("POST", "api/get_favorite", r -> {
            JsonObject u = s.userByToken(s.loginTokens, r.s("login_token"));
            if (u == null) return fail(INVALID_USER);
            JsonArray out = new JsonArray();
            for (JsonObject e : s.rows("collections")) {
                if (!str(e, "u_id").equals(str(u, "u_id"))) continue;
                JsonObject b = s.book(str(e, "irn")), i = b.getAsJsonArray("items").get(0).getAsJsonObject();
                out.add(obj("isbn", str(b, "isbn"), "irn", str(b, "irn"), "head", str(b, "head"), "text", str(b, "text"), "imprint", str(b, "imprint"),
                        "dsc", str(b, "dsc"), "id", str(i, "id"), "bib", str(b, "irn"), "col", str(i, "col"), "class", str(i, "class"), "sfx", str(i, "sfx"),
                        "loc", str(s.find("branches", "code", str(i, "loc_code")), "name"), "subloc", str(i, "subloc"), "image", str(b, "image")));
            }
            return ok(out);
        });
    }

    interface UserCall { Object run(JsonObject user) throws Exception; }

    private Object withApp(Req r, UserCall c) throws Exception {
        JsonObject u = s.userByToken(s.appTokens, r.s("appToken"));
        return u == null ? invalidUser() : c.run(u);
    }

    private Object withCard(Req r, UserCall c) throws Exception {
        JsonObject u = s.userBy("barcode", r.s("readercode"));
        return u == null ? fail(INVALID_USER) : c.run(u);
    }

    static JsonObject entry(BackendServer s, JsonObject u, String irn) {
        for (JsonObject e : s.rows("collections")) if (str(e, "u_id").equals(str(u, "u_id")) && str(e, "irn").equals(irn)) return e;
        return null;
    }

    private JsonObject save(JsonObject u, String irn) {
        if (s.book(irn) == null) return null;
        JsonObject e = entry(s, u, irn);
        if (e == null) s.table("collections").add(e = obj("id", s.nextId(), "u_id", str(u, "u_id"), "irn", irn, "isRead", "0", "tags", new JsonArray()));
        return e;
    }

    private boolean tagBook(JsonObject u, String irn, String name) {
        JsonObject e = save(u, irn);
        if (e == null || name.trim().isEmpty()) return e != null;
        JsonObject t = tagByName(u, name.trim());
        if (t == null) s.table("tags").add(t = obj("u_id", str(u, "u_id"), "cate_id", s.nextId(), "cate_name", name.trim()));
        if (!e.getAsJsonArray("tags").contains(t.get("cate_id"))) e.getAsJsonArray("tags").add(t.get("cate_id"));
        return true;
    }

    private boolean untag(JsonObject u, String irn, String cateId) {
        JsonObject e = entry(s, u, irn);
        return e != null && e.getAsJsonArray("tags").remove(tree(cateId));
    }

    private boolean dropTag(JsonObject u, String cateId) {
        JsonObject t = tagById(u, cateId);
        if (t == null) return false;
        s.remove("tags", t);
        for (JsonObject e : s.rows("collections")) if (str(e, "u_id").equals(str(u, "u_id"))) e.getAsJsonArray("tags").remove(tree(cateId));
        return true;
    }

    private java.util.List<JsonObject> tags(JsonObject u) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject t : s.rows("tags")) if (str(t, "u_id").equals(str(u, "u_id"))) out.add(t);
        return out;
    }

    private JsonObject tagById(JsonObject u, String id) {
        for (JsonObject t : tags(u)) if (str(t, "cate_id").equals(id)) return t;
        return null;
    }

    private JsonObject tagByName(JsonObject u, String name) {
        for (JsonObject t : tags(u)) if (str(t, "cate_name").equals(name)) return t;
        return null;
    }

    /** The user's saved records carrying the tag. */
    private java.util.List<JsonObject> books(JsonObject u, String cateId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject e : s.rows("collections"))
            if (str(e, "u_id").equals(str(u, "u_id")) && e.getAsJsonArray("tags").contains(tree(cateId))) out.add(e);
        return out;
    }

    private JsonObject collectionData(JsonObject u, JsonObject e) {
        JsonObject b = s.book(str(e, "irn"));
        JsonArray ids = new JsonArray(), names = new JsonArray();
        for (JsonElement id : e.getAsJsonArray("tags")) { ids.add(id); names.add(str(tagById(u, id.getAsString()), "cate_name")); }
        return obj("category_id", ids, "category_name", names, "irn", str(b, "irn"), "isbn", str(b, "isbn"), "title", str(b, "head"),
                "author", str(b, "author"), "bookImg", str(b, "image"), "isRead", str(e, "isRead"), "url", str(b, "image"));
    }
}
