/*
 * Stand-in for the library's back-end servers, which cannot be had here: the main API (api/, nlpi_api/,
 * hylib_api/, wk9_api/, locapi/), the space-booking REST server (rest/...), the recommendation server
 * (books/recommend) and the directions service (maps/api/...). All four share one loopback port, since their
 * paths never collide. State lives in memory, seeded from /standin/fixtures.json; every answer is computed from
 * the request and that state. Plain JDK HttpServer + Gson only (it runs inside the Robolectric test JVM).
 * The areas live beside it: Accounts, Catalogue, Circulation, Favourites, Space, Missions, Treasure, Navigation.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    /** The main server's error text for an unknown user or token; the app turns it into its invalid-user message. */
    static final String INVALID_USER = "INVALID_USER";
    /** Marks a path this server serves (image, page); answers carry it as an absolute URL on this server. */
    static final String BASE = "@base/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter SPACE_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter SPACE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    /** A 1x1 grey PNG, served for every image path that nothing uploaded. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4ceIEAAS0AlkWLoFAAAAAAElFTkSuQmCC");

    interface Handler { Object handle(Req r) throws Exception; }

    /** A non-200 or non-JSON answer. */
    static final class Resp {
        final int code; final String type; final byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    /** One parsed request: query, form and multipart text fields in one map, plus path variables, headers, JSON body, file. */
    static final class Req {
        String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> vars = new HashMap<>();
        HttpExchange ex;
        JsonElement json;
        byte[] file;
        String s(String k) { String v = p.containsKey(k) ? p.get(k) : vars.get(k); return v == null ? "" : v; }
        String header(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }
        double d(String k, double def) { try { return Double.parseDouble(s(k)); } catch (Exception e) { return def; } }
        int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (Exception e) { return def; } }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> exact = new HashMap<>();
    private final List<Object[]> templates = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;
    JsonObject db;
    /** Sessions: login_token / appToken / authToken → u_id. */
    final Map<String, String> loginTokens = new HashMap<>(), appTokens = new HashMap<>(), authTokens = new HashMap<>();
    /** Files uploaded through the server, served back under their path. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 1000;

    private BackendServer(int port) throws Exception {
        reset();
        new Accounts(this); new Catalogue(this); new Circulation(this); new Favourites(this);
        new Space(this); new Missions(this); new Treasure(this); new Navigation(this);
        on("POST", "__reset", r -> { reset(); return ok(""); });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newSingleThreadExecutor(t -> { Thread th = new Thread(t, "standin-server"); th.setDaemon(true); return th; });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (Exception e) { throw new IllegalStateException("stand-in server did not start", e); }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Reloads the fixtures and forgets every session and upload. */
    synchronized void reset() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("/standin/fixtures.json")) {
            db = dated(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        }
        loginTokens.clear(); appTokens.clear(); authTokens.clear(); uploads.clear();
    }

    /** Fixture dates are relative: "@d+3" is today + 3 days as yyyy-MM-dd, "@D-1 10:00:00" is yesterday as yyyy/MM/dd 10:00:00. */
    private static final Pattern REL = Pattern.compile("^@([dD])([+-]\\d+)(.*)$");
    private static JsonElement dated(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(dated(en.getValue()));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, dated(a.get(i))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                LocalDate d = LocalDate.now().plusDays(Integer.parseInt(m.group(2)));
                return new JsonPrimitive(d.format(m.group(1).equals("d") ? DAY : SPACE_DAY) + m.group(3));
            }
        }
        return e;
    }

    // ---- routing ----

    void on(String method, String path, Handler h) {
        if (path.contains("{")) templates.add(new Object[]{method, path.split("/", -1), h});
        else exact.put(method + " " + path, h);
    }

    private void serve(HttpExchange ex) {
        try {
            Req r = parse(ex);
            Handler h = exact.get(r.method + " " + r.path);
            if (h == null) {
                String[] segs = r.path.split("/", -1);
                for (Object[] t : templates) {
                    String[] ts = (String[]) t[1];
                    if (!t[0].equals(r.method) || ts.length != segs.length) continue;
                    boolean match = true;
                    for (int i = 0; i < ts.length && match; i++) {
                        if (ts[i].startsWith("{")) r.vars.put(ts[i].substring(1, ts[i].length() - 1), segs[i]);
                        else match = ts[i].equals(segs[i]);
                    }
                    if (match) { h = (Handler) t[2]; break; }
                    r.vars.clear();
                }
            }
            Object out;
            if (h != null) synchronized (this) { out = h.handle(r); }
            else if (r.method.equals("GET") && r.path.matches(".*\\.(png|jpe?g|gif)$")) {
                byte[] img = uploads.get(r.path);
                out = new Resp(200, "image/png", img != null ? img : PNG);
            } else out = error(404, "NOT_FOUND");
            send(ex, out instanceof Resp ? (Resp) out : new Resp(200, "application/json; charset=utf-8",
                    gson.toJson(tree(out)).replace(BASE, baseUrl()).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            send(ex, error(500, "SERVER_ERROR"));
        }
    }

    private static void send(HttpExchange ex, Resp r) {
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
        } catch (Exception ignored) {
        } finally { ex.close(); }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        while (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = URLDecoder.decode(path, "UTF-8");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r.p);
        else if (type.contains("json") && body.length > 0) r.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        return r;
    }

    private static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) into.put(URLDecoder.decode(kv, "UTF-8"), "");
            else into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Minimal multipart/form-data reader: text parts become fields, the part with a filename becomes Req.file. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.file = bytes;
            else r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- answers ----

    /** The main server's envelope. */
    static JsonObject ok(Object data) { return envelope("true", "", data); }
    static JsonObject fail(String message) { return envelope("false", message, ""); }
    static JsonObject envelope(String result, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("error_message", message);
        o.add("data", tree(data));
        return o;
    }

    /** The invalid-user failure of an answer that has no envelope: a 401 carrying the failed envelope. */
    static Resp invalidUser() {
        return new Resp(401, "application/json; charset=utf-8", fail(INVALID_USER).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The space server's error: a 4xx/5xx with {code, status, success:false}. */
    static Resp error(int status, String code) {
        JsonObject o = obj("code", code, "status", status, "success", false, "message", code);
        return new Resp(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) { JsonArray a = new JsonArray(); for (Object o : (List<?>) v) a.add(tree(o)); return a; }
        if (v instanceof String[]) { JsonArray a = new JsonArray(); for (String o : (String[]) v) a.add(o); return a; }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** obj("k1", v1, "k2", v2, ...) */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonArray list(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) { try { return Integer.parseInt(str(o, k)); } catch (Exception e) { return 0; } }

    // ---- state ----

    JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String name, String field, String value) {
        for (JsonObject o : rows(name)) if (str(o, field).equals(value) && !value.isEmpty()) return o;
        return null;
    }

    void remove(String name, JsonObject row) {
        JsonArray a = table(name);
        for (int i = 0; i < a.size(); i++) if (a.get(i) == row) { a.remove(i); return; }
    }

    String nextId() { return String.valueOf(++seq); }

    // ---- users ----

    /** The value as tool/Tools.encrypt sent it, decrypted with the same all-zero key and IV; a value that does not decrypt is taken as plain text. */
    static String decrypt(String v) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(new byte[16]));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(v.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return v;
        }
    }

    /** The user whose account and password match (either may come encrypted), or null. */
    JsonObject userByLogin(String account, String password) {
        JsonObject u = userBy("account", decrypt(account));
        return u != null && str(u, "password").equals(decrypt(password)) ? u : null;
    }

    JsonObject userBy(String field, String value) {
        for (JsonObject u : rows("users")) if (!value.isEmpty() && str(u, field).equalsIgnoreCase(value.trim())) return u;
        return null;
    }

    JsonObject userByToken(Map<String, String> tokens, String token) {
        String id = tokens.get(token);
        return id == null ? null : userBy("u_id", id);
    }

    /** Issues (or returns the live) token of this kind for the user. */
    String token(Map<String, String> tokens, String prefix, JsonObject user) {
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(str(user, "u_id"))) return e.getKey();
        String t = prefix + UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, str(user, "u_id"));
        return t;
    }

    JsonObject book(String irn) { return find("books", "irn", irn); }

    /** The copy with this barcode and the book it belongs to: {item, book}, or null. */
    JsonObject[] item(String barcode) {
        for (JsonObject b : rows("books"))
            for (JsonElement i : b.getAsJsonArray("items"))
                if (str(i.getAsJsonObject(), "id").equalsIgnoreCase(barcode.trim()) && !barcode.trim().isEmpty())
                    return new JsonObject[]{i.getAsJsonObject(), b};
        return null;
    }

    static String today() { return LocalDate.now().format(DAY); }

    /** A table as JSON text, for tests that check what the app stored. */
    public synchronized String tableJson(String name) { return table(name).toString(); }
}
