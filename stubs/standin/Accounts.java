/*
 * Stand-in back-end (see BackendServer): accounts and sessions — login/logout/check_login, the hylib and space
 * sign-ins, the circulation system's patron status and block check, QR-code sign-in and the app-use counter.
 */
package standin;

import com.google.gson.JsonObject;

import static standin.BackendServer.*;

final class Accounts {
    private final BackendServer s;

    Accounts(BackendServer s) {
        this.s = s;
        s.on("POST", "api/login", this::login);
        s.on("POST", "api/logout", r -> s.loginTokens.remove(r.s("login_token")) != null
                ? obj("result", "true", "error_message", "") : invalidUser());
        s.on("POST", "api/check_login", this::checkLogin);
        s.on("POST", "hylib_api/hylib_login", r -> {
            JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
            return u == null ? fail(INVALID_USER)
                    : ok(obj("licenseStatus", "1", "appToken", s.token(s.appTokens, "at-", u), "refreshToken", "rt-" + str(u, "u_id")));
        });
        s.on("POST", "rest/nlpi/auth/user/authentication/userAuth", r -> {
            JsonObject u = s.userBy("account", decrypt(r.s("memberAccount")));
            if (u == null) return error(401, INVALID_USER);
            return obj("code", "SUCCESS", "status", 200, "success", true, "authToken", s.token(s.authTokens, "au-", u),
                    "memberAccount", str(u, "account"), "memberName", str(u, "name"), "uuid", str(u, "uuid"));
        });
        s.on("GET", "nlpi_api/hyweb_user_statusV3", this::patronStatus);
        s.on("GET", "nlpi_api/hyweb_user_status", this::patronStatus);
        s.on("POST", "nlpi_api/hyweb_user_block", r -> {
            JsonObject u = s.userByLogin(r.s("username"), r.s("passwd"));
            if (u == null) return invalidUser();
            String until = str(u, "space_suspended_until");
            if (!until.isEmpty() && until.compareTo(today()) >= 0) {
                String m = "您因空間使用違規，停權至 " + until + "。";
                return obj("result", "false", "error_message", m, "data", m);
            }
            return obj("result", "true", "error_message", "", "data", "");
        });
        s.on("POST", "nlpi_api/hyweb_qrcode_login", r -> link(r.s("qrcode"), s.userBy("account", decrypt(r.s("account")))));
        s.on("PUT", "rest/nlpi/member/user/verificationLogs/link", r -> {
            JsonObject u = s.userByToken(s.authTokens, r.header("authToken"));
            if (u == null || !str(u, "account").equalsIgnoreCase(decrypt(r.s("memberAccount")))) return error(401, INVALID_USER);
            return link(r.s("verificationCode"), u);
        });
        s.on("POST", "api/send_app_log", r -> {
            JsonObject u = s.userByToken(s.loginTokens, r.s("login_token"));
            String who = u != null ? str(u, "u_id") : "device:" + r.s("device_id");
            int n = 0;
            for (JsonObject l : s.rows("app_logs")) if (str(l, "item").equals(r.s("item")) && str(l, "who").equals(who)) n++;
            s.table("app_logs").add(obj("item", r.s("item"), "who", who, "platform", r.s("platform"), "date", today()));
            return ok(list(java.util.Collections.singletonList(obj("item", r.s("item"), "barcode_usetimes", n + 1))));
        });
    }

    private Object login(Req r) {
        JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
        if (u == null) return fail(INVALID_USER);
        String token = s.token(s.loginTokens, "lt-", u);
        u.addProperty("reg_id", r.s("reg_id"));
        int loans = 0, activity = 0;
        for (JsonObject l : s.rows("loans")) {
            if (!str(l, "u_id").equals(str(u, "u_id"))) continue;
            loans++;
            if (str(l, "l_date").compareTo(str(u, "activity_date")) >= 0) activity++;
        }
        return ok(obj("u_id", str(u, "u_id"), "account", str(u, "account"), "barcode", str(u, "barcode"), "name", str(u, "name"),
                "email", str(u, "email"), "gender", str(u, "gender"), "birthday", str(u, "birthday"), "address", str(u, "address"),
                "user_borrow_num", loans, "activity_date", str(u, "activity_date"), "activity_borrow_num", activity, "login_token", token));
    }

    /** An empty token is a signed-out device and passes; a live token comes back; any other token is an invalid user. */
    private Object checkLogin(Req r) {
        String t = r.s("login_token");
        JsonObject row = new JsonObject();
        if (!t.isEmpty()) {
            JsonObject u = s.userByToken(s.loginTokens, t);
            if (u == null) return fail(INVALID_USER);
            if (!r.s("reg_id").isEmpty()) u.addProperty("reg_id", r.s("reg_id"));
        }
        row.addProperty("login_token", t);
        return ok(list(java.util.Collections.singletonList(row)));
    }

    /** SIP2-like patron status: good standing ("" patron_status) unless suspended or holding an overdue loan. */
    private Object patronStatus(Req r) {
        JsonObject u = s.userByLogin(r.s("account"), r.s("password"));
        JsonObject o = obj("Status", "0", "ErrorMessage", "", "Date", today(), "Time", java.time.LocalTime.now().withNano(0).toString(),
                "LOG", "", "language", "001", "institution_id", "NLPI");
        if (u == null) return invalidUser();
        String why = "";
        String until = str(u, "suspended_until");
        if (!until.isEmpty() && until.compareTo(today()) >= 0) why = "您的借閱權已停權至 " + until + "。";
        for (JsonObject l : s.rows("loans"))
            if (str(l, "u_id").equals(str(u, "u_id")) && str(l, "d_date").compareTo(today()) < 0) why = "您有逾期未還的圖書，請先歸還。";
        o.addProperty("AF", why);
        o.addProperty("patron_status", why.isEmpty() ? "" : "Y");
        o.addProperty("patron_identifier", str(u, "barcode"));
        o.addProperty("personal_name", str(u, "name"));
        o.addProperty("valid_patron", "Y");
        o.addProperty("valid_password", "Y");
        return o;
    }

    /** Binds a one-time code shown on another screen to this account. */
    private Object link(String code, JsonObject u) {
        if (u == null) return invalidUser();
        if (code.isEmpty()) return obj("result", "false", "error_message", "QR Code 無效", "success", false);
        s.table("qrcode_logins").add(obj("code", code, "u_id", str(u, "u_id"), "date", today()));
        return obj("result", "true", "error_message", "", "success", true, "memberAccount", str(u, "account"));
    }
}
