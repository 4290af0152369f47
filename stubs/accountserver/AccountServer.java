// Stand-in for the account server of the account SDK (com.dorbetor.intecom.vtc): the vendor's sign-in and payment
// service that the SDK reaches over HTTP at the API base URL of res/raw/sdkconfig, plus the push-confirm endpoint.
// The real service cannot be had here. This is a plain JDK HTTP server on 127.0.0.1:18080 holding accounts, tokens,
// game packages, orders and config texts in memory. Every reply is the envelope util/ParserJson reads:
// {"error": 200 on success or a negative code, "message": text, "info": object, array or scalar}. What it receives
// (activity logs, game-info pushes, confirmed orders, notification confirms, reset mails, register bodies) is kept in
// lists tests read.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AccountServer {
    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT;
    static final long DAY = 24 * 3600 * 1000L;

    /** A stored account; tests may set email, mobile and the OTP fields directly. */
    public static class Account {
        public final int id;
        public final String name;
        public String md5, email = "", mobile = "", otp, gameVersion = "";
        public boolean otpOnLogin;
        String token = "", billingToken = "";
        long expires;

        Account(int id, String name, String md5) {
            this.id = id;
            this.name = name;
            this.md5 = md5;
        }
    }

    /** A game package that Payment buys, sold in the store under googleId. */
    public static class Pkg {
        public final String id, googleId, name;
        public String description;
        public int priceVnd, gold;

        Pkg(String id, String googleId, String name, int priceVnd) {
            this.id = id;
            this.googleId = googleId;
            this.name = name;
            this.priceVnd = priceVnd;
            this.gold = priceVnd / 100;
            this.description = gold + " vàng";
        }
    }

    /** Per client id settings answered by /sdk/manage/trackingid/; tests may change them. */
    public static class Client {
        public String gaTrackingId, siteKey = "", conversionId, conversionLabel = "install";
        public int showGoogleButton = 1, showFacebookButton = 1;

        Client(String id) {
            gaTrackingId = "UA-" + id + "-1";
            conversionId = "AW-" + id;
        }
    }

    static class Order {
        String no;
        Account acc;
        Pkg pkg;
        boolean confirmed;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Account> tokens = new HashMap<>(), social = new HashMap<>();
    static final Map<String, String[]> phoneSigns = new HashMap<>(); // sign -> {phone, code, "1" once checked}
    static final Map<String, Pkg> packages = new LinkedHashMap<>();
    static final Map<String, Order> orders = new HashMap<>();
    static final Map<String, Client> clients = new HashMap<>();
    static final Map<String, String> configs = new HashMap<>();
    static final Set<String> installs = new HashSet<>();
    static final SecureRandom random = new SecureRandom();
    static HttpServer server;

    /** Codes sent by SMS to a phone being registered: phone -> last code. */
    public static final Map<String, String> sms = Collections.synchronizedMap(new HashMap<>());
    /** Bodies received, oldest first. */
    public static final List<JSONObject> activities = Collections.synchronizedList(new ArrayList<>()),
            gameInfos = Collections.synchronizedList(new ArrayList<>()),
            confirmedOrders = Collections.synchronizedList(new ArrayList<>()),
            notiConfirms = Collections.synchronizedList(new ArrayList<>()),
            mails = Collections.synchronizedList(new ArrayList<>()),
            registrations = Collections.synchronizedList(new ArrayList<>());
    /** Each request as "METHOD path". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Set by a test: the next request to this path is refused once, as by a server that is briefly busy. */
    public static volatile String refuseNext;

    static { reset(); }

    /** Starts the server once per class loader; returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (IOException e) {
                throw new UncheckedIOException("port " + PORT + " is held (another AccountServer?)", e);
            }
            server.createContext("/", AccountServer::handle);
            server.start();
        }
        return URL;
    }

    /** Forgets everything stored and received. */
    public static synchronized void reset() {
        for (Map<?, ?> m : List.of(accounts, tokens, social, phoneSigns, packages, orders, clients, configs, sms))
            m.clear();
        installs.clear();
        refuseNext = null;
        for (List<?> l : List.of(activities, gameInfos, confirmedOrders, notiConfirms, mails, registrations, requests)) l.clear();
        configs.put("DESCRIPTION_DK", "Mã kích hoạt đã được gửi tới số SMS plus của bạn. Nhập mã để kích hoạt tài khoản.");
        configs.put("DESCRIPTION_OTP", "Nhập mã xác thực OTP để tiếp tục.");
        configs.put("SYNTAX_OTP", "Soạn tin <b>OTP %s</b> gửi <b>8100</b> để nhận mã xác thực.");
    }

    public static synchronized Account addAccount(String name, String password) {
        return newAccount(name, md5(password));
    }

    public static synchronized Account account(String name) { return accounts.get(low(name)); }

    /** The account's OTP code; with onLogin its logins also ask for it (-1000). */
    public static synchronized void setOtp(String name, String code, boolean onLogin) {
        Account a = account(name);
        a.otp = code;
        a.otpOnLogin = onLogin;
    }

    /** Links a Facebook (oauth "3") or Google (oauth "2") access token to an account. */
    public static synchronized void linkSocial(String oauth, String accessToken, String name) {
        social.put(oauth + ":" + accessToken, account(name));
    }

    /** Ends the account's session: its tokens get -401 (account calls) and -303 (billing calls). */
    public static synchronized void expireToken(String name) { account(name).expires = 0; }

    public static synchronized Pkg addPackage(String id, String googleProductId, String name, int priceVnd) {
        Pkg p = new Pkg(id, googleProductId, name, priceVnd);
        packages.put(id, p);
        return p;
    }

    public static synchronized Client client(String clientId) {
        return clients.computeIfAbsent(String.valueOf(clientId), Client::new);
    }

    /** A phone registration as step 1 leaves it (codeChecked false) or step 2 (true); returns its sign. */
    public static synchronized String phoneSign(String phone, boolean codeChecked) {
        String code = String.format("%06d", random.nextInt(1000000)), sign = newToken();
        sms.put(phone, code);
        phoneSigns.put(sign, new String[]{phone, code, codeChecked ? "1" : ""});
        return sign;
    }

    // ---- HTTP ----

    static class Req {
        final Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        String auth;

        /** A query or body value; absent, null and "null" give "". */
        String p(String k) {
            String v = query.containsKey(k) ? query.get(k) : body.optString(k, "");
            return v == null || v.equals("null") ? "" : v;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath(); // also the path of a proxied request's absolute URL
            requests.add(ex.getRequestMethod() + " " + path);
            Req r = new Req();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                else if (!kv.isEmpty()) r.query.put(dec(kv), "");
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) r.body = new JSONObject(text);
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            try {
                Object info;
                if (path.equals(refuseNext)) { refuseNext = null; throw new Fail(-503, "Hệ thống đang bận, vui lòng thử lại"); }
                synchronized (AccountServer.class) { info = route(path, r); }
                reply = obj("error", 200, "message", "Thành công", "info", info);
            } catch (Fail f) {
                reply = obj("error", f.code, "message", f.getMessage());
                if (f.code == -404) status = 404;
            }
        } catch (JSONException | RuntimeException e) {
            reply = new JSONObject();
            try { reply.put("error", -1).put("message", "Dữ liệu không hợp lệ: " + e.getMessage()); } catch (JSONException ignored) { }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Object route(String path, Req r) throws JSONException {
        switch (path) {
            case "/sdk/login": return login(r);
            case "/sdk/account/autologin": return session(auth(r, -401), r);
            case "/sdk/user/registerVtc":
                registrations.add(r.body);
                return register(r);
            case "/sdk/user/registerVtcByMobile":
                registrations.add(r.body);
                return registerByMobile(r);
            case "/sdk/config/getconfigsyntax": {
                String u = r.p("accountname");
                return configArray("SYNTAX_OTP", configs.get("SYNTAX_OTP").replace("%s", u.isEmpty() ? "tên_tài_khoản" : u));
            }
            case "/sdk/user/changepassword": {
                Account a = account(r.p("accountName"));
                if (a == null || a.md5 == null || !a.md5.equalsIgnoreCase(md5(r.p("oldPassword"))))
                    throw new Fail(-2, "Tên tài khoản hoặc mật khẩu hiện tại không đúng");
                checkCode(a, r.p("secureCode"));
                return newPassword(a, r.p("newPassword"), "Đổi mật khẩu thành công");
            }
            case "/sdk/user/resetpassbyotp": {
                Account a = known(r.p("accountName"));
                checkCode(a, r.p("secureCode"));
                return newPassword(a, r.p("password"), "Lấy lại mật khẩu thành công");
            }
            case "/sdk/user/resetpassbyemail": {
                Account a = known(r.p("accountName"));
                String email = r.p("email");
                if (email.isEmpty() || !email.equalsIgnoreCase(a.email))
                    throw new Fail(-48, "Email không đúng với email của tài khoản");
                JSONObject mail = obj("to", a.email, "accountName", a.name, "link", URL + "/reset?code=" + newToken());
                mails.add(mail);
                return obj("accountName", a.name, "email", a.email, "description", "Đã gửi hướng dẫn lấy lại mật khẩu tới " + a.email);
            }
            case "/sdk/app/firstinstall":
                return installs.add(r.p("ads_id") + "|" + r.p("client_id") + "|" + r.p("bundle_id")) ? "0" : "1";
            case "/sdk/app/activity":
                activities.add(r.body);
                return activities.size();
            case "/sdk/loginfogame/createloginforgame":
                gameInfos.add(r.body);
                return gameInfos.size();
            case "/pushnoti/push-notice/comfirm-notice-reveive":
                notiConfirms.add(r.body);
                return notiConfirms.size();
            case "/sdk/manage/game-packages": return packageList(packages.values());
            case "/sdk/manage/check-game-packages": {
                Pkg p = packages.get(r.p("package_id"));
                if (p == null) throw new Fail(-60, "Gói nạp không tồn tại");
                return packageList(List.of(p));
            }
            case "/sdk/account/wapinfo": {
                Account a = auth(r, -401);
                return obj("accountName", a.name, "wapUrl", URL + "/wap?account=" + a.id);
            }
            case "/sdk/transaction/createorderpayment": {
                Account a = auth(r, -303);
                Pkg p = packages.get(r.p("packageId"));
                if (p == null) throw new Fail(-60, "Gói nạp không tồn tại");
                Order o = new Order();
                o.no = "ORD" + (100000 + orders.size() + 1);
                o.acc = a;
                o.pkg = p;
                orders.put(o.no, o);
                return o.no;
            }
            case "/sdk/transaction/gamepaymentiap": {
                Account a = auth(r, -303);
                Order o = orders.get(r.p("uuid"));
                if (o == null || o.acc != a) throw new Fail(-61, "Giao dịch không tồn tại");
                if (!o.pkg.googleId.equals(r.p("productId"))) throw new Fail(-62, "Sản phẩm không khớp với giao dịch");
                if (r.p("receiptData").isEmpty()) throw new Fail(-62, "Thiếu dữ liệu giao dịch");
                if (o.confirmed) throw new Fail(-63, "Giao dịch đã được xác nhận");
                o.confirmed = true;
                confirmedOrders.add(r.body);
                return obj("orderNo", o.no, "Amount", o.pkg.priceVnd, "Gold", o.pkg.gold,
                        "Description", "Bạn đã nạp thành công gói " + o.pkg.name + " (" + o.pkg.gold + " vàng)");
            }
            default:
                if (path.startsWith("/sdk/config/getallconfig/")) {
                    String key = path.substring(25);
                    if (!configs.containsKey(key)) throw new Fail(-404, "Không có cấu hình " + key);
                    return configArray(key, configs.get(key));
                }
                if (path.startsWith("/sdk/manage/trackingid/")) {
                    Client c = client(path.substring(23));
                    return obj("gaTrackingId", c.gaTrackingId, "showGoogleButton", c.showGoogleButton,
                            "showFacebookButton", c.showFacebookButton, "sitekeyRecapchaAndroid", c.siteKey,
                            "conversion", obj("conversionId", c.conversionId, "label", c.conversionLabel, "value", "0"));
                }
                throw new Fail(-404, "Không tìm thấy " + path);
        }
    }

    static Object login(Req r) throws JSONException {
        Account a;
        if (r.p("authen_social").equals("1")) {
            String token = r.p("access_token"), name = r.p("username");
            if (token.isEmpty()) throw new Fail(-1, "Thiếu access token");
            a = social.get(r.p("oauth_system_id") + ":" + token);
            if (a == null) {
                if (name.isEmpty()) throw new Fail(-500, "Vui lòng nhập tên tài khoản");
                if (account(name) != null) throw new Fail(-501, "Tên tài khoản đã tồn tại");
                a = newAccount(name, null);
                social.put(r.p("oauth_system_id") + ":" + token, a);
            }
        } else {
            a = account(r.p("username"));
            if (a == null || a.md5 == null || !a.md5.equalsIgnoreCase(r.p("password")))
                throw new Fail(-2, "Tên đăng nhập hoặc mật khẩu không đúng");
        }
        if (a.otpOnLogin) {
            if (r.p("secure_code").isEmpty()) throw new Fail(-1000, "Tài khoản được bảo vệ bằng OTP, vui lòng nhập mã xác thực");
            checkCode(a, r.p("secure_code"));
        }
        a.token = newToken();
        a.billingToken = newToken();
        a.expires = System.currentTimeMillis() + DAY;
        tokens.put(a.token, a);
        tokens.put(a.billingToken, a);
        return session(a, r);
    }

    static JSONObject session(Account a, Req r) throws JSONException {
        if (!r.p("game_version").isEmpty()) a.gameVersion = r.p("game_version");
        return obj("accountId", a.id, "accountName", a.name, "accessToken", a.token, "billingAccessToken", a.billingToken,
                "expiration", Instant.ofEpochMilli(a.expires).toString(), "email", a.email, "mobile", a.mobile,
                "userStatus", 1, "avatarUrl", "", "gameVersion", a.gameVersion);
    }

    static Object register(Req r) throws JSONException {
        String name = r.p("accountName"), pw = r.p("password");
        if (name.isEmpty() || pw.isEmpty()) throw new Fail(-1, "Vui lòng nhập tên tài khoản và mật khẩu");
        if (account(name) != null) throw new Fail(-45, "Tên tài khoản đã tồn tại");
        Account a = newAccount(name, md5(pw));
        a.email = r.p("email");
        return registered(a);
    }

    static Object registerByMobile(Req r) throws JSONException {
        String phone = r.p("accountName");
        int step = r.body.optInt("step");
        if (phone.isEmpty()) throw new Fail(-1, "Vui lòng nhập số điện thoại");
        if (account(phone) != null) throw new Fail(-46, "Số điện thoại đã được đăng ký");
        if (step == 1) {
            String user = "";
            for (Account a : accounts.values()) if (phone.equals(a.mobile)) user = a.name;
            return obj("extend", phoneSign(phone, false), "accountUsingMobile", user);
        }
        String[] s = phoneSigns.get(r.p("sign"));
        if (s == null || !s[0].equals(phone)) throw new Fail(-47, "Phiên đăng ký đã hết hạn, vui lòng thử lại");
        if (s[2].isEmpty() && !s[1].equals(r.p("otp"))) throw new Fail(-1001, "Mã xác thực không đúng");
        if (step == 2) {
            phoneSigns.remove(r.p("sign"));
            String sign = newToken();
            phoneSigns.put(sign, new String[]{phone, s[1], "1"});
            return obj("extend", sign);
        }
        if (step != 3) throw new Fail(-1, "Bước đăng ký không hợp lệ");
        if (r.p("password").isEmpty()) throw new Fail(-1, "Vui lòng nhập mật khẩu");
        phoneSigns.remove(r.p("sign"));
        Account a = newAccount(phone, md5(r.p("password")));
        a.mobile = phone;
        return registered(a);
    }

    static JSONObject registered(Account a) throws JSONException {
        return obj("accountId", a.id, "accountName", a.name, "description", "Đăng ký tài khoản " + a.name + " thành công");
    }

    static JSONObject newPassword(Account a, String pw, String description) throws JSONException {
        if (pw.isEmpty()) throw new Fail(-1, "Vui lòng nhập mật khẩu mới");
        a.md5 = md5(pw);
        return obj("accountName", a.name, "description", description);
    }

    static Account known(String name) {
        Account a = account(name);
        if (a == null) throw new Fail(-3, "Tài khoản không tồn tại");
        return a;
    }

    static void checkCode(Account a, String code) {
        if (a.otp == null) throw new Fail(-1002, "Tài khoản chưa đăng ký bảo mật OTP");
        if (!a.otp.equals(code)) throw new Fail(-1001, "Mã xác thực không đúng");
    }

    /** The account of the request's Bearer token (or access_token); code when it is unknown or expired. */
    static Account auth(Req r, int code) {
        String t = r.auth != null && r.auth.startsWith("Bearer ") ? r.auth.substring(7).trim() : "";
        if (t.isEmpty()) t = r.p("access_token");
        Account a = tokens.get(t);
        if (a == null || !(t.equals(a.token) || t.equals(a.billingToken)) || a.expires < System.currentTimeMillis()
                || !r.p("username").isEmpty() && account(r.p("username")) != a)
            throw new Fail(code, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
        return a;
    }

    static JSONObject packageList(Iterable<Pkg> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (Pkg p : list)
            a.put(obj("key", p.id, "name", p.name, "description", p.description, "promotionalPercent", 0, "imageUrl", "",
                    "priceGold", p.gold, "priceVcoin", p.priceVnd / 100, "priceUsd", 0, "priceVnd", p.priceVnd,
                    "currency", "VND", "totalGold", p.gold, "moneyScale", 1, "mappingKeyGoogle", p.googleId,
                    "packageType", 1, "packagePaymentType", 2, "content", p.description, "promotionalText", ""));
        return obj("inAppPurchase", obj("packages", a));
    }

    static JSONArray configArray(String key, String value) throws JSONException {
        return new JSONArray().put(obj("configKey", key, "configValue", value));
    }

    static Account newAccount(String name, String md5) {
        Account a = new Account(100000 + accounts.size() + 1, name.trim(), md5);
        accounts.put(low(name), a);
        return a;
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    static String low(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
