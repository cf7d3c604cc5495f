/*
 * Stand-in for the app's backend server (its REST API), which can't be had here: an in-process HTTPS
 * server on localhost (JDK com.sun.net.httpserver + Gson). Accounts, tokens, calendars, stars, test
 * results and feedback live in memory; news, products, FAQ, categories and tests come from
 * /backend-content.json. Port and path from HIDINGUTIL_RETROFIT_DATA, crypto key from HIDINGUTIL_KEY.
 */
package hoststandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStandIn {
    /** One stored feedback message: the account's e-mail or the one given, category id, text. */
    public static final class Feedback {
        public final String email, text;
        public final int categoryId;
        Feedback(String email, int categoryId, String text) { this.email = email; this.categoryId = categoryId; this.text = text; }
    }

    static final class User {
        String email, pwd, first = "", last = "", birthday = "", firstDay = "", emailTemp = "", code;
        int cycle = -1, period = -1, confirmed, periodOn;
        long periodVersion;
        boolean blocked;
        final TreeMap<String, JsonObject> days = new TreeMap<>();
        final Map<String, Long> dayTimes = new HashMap<>();
        final Map<Integer, Integer> stars = new TreeMap<>();
        final List<JsonObject> results = new ArrayList<>();
    }

    static final class Err extends RuntimeException {
        final int http;
        final JsonObject body = new JsonObject();
        Err(int http, int status, String message, String field) {
            this.http = http;
            body.addProperty("status", status);
            body.addProperty("message", message);
            body.addProperty("field", field);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();
    private static final User GUEST = new User();
    private static final Map<String, User> users = new HashMap<>(), sessions = new HashMap<>();
    private static final Map<String, JsonObject> parents = new HashMap<>();
    private static final List<Feedback> feedback = new ArrayList<>();
    private static final Set<String> prolonged = new HashSet<>(), failing = new HashSet<>();
    private static final Map<Integer, JsonObject> cats = new HashMap<>(), tests = new HashMap<>(), questions = new HashMap<>(), answers = new HashMap<>();
    private static JsonObject data;
    private static int resultSeq;
    private static String base;
    private static HttpsServer server;
    private static ExecutorService pool;

    private BackendStandIn() {}

    // ---- Java API for tests and the start ----

    public static synchronized void start() throws Exception {
        if (server != null) return;
        if (data == null) load();
        URI uri = URI.create(System.getenv("HIDINGUTIL_RETROFIT_DATA"));
        base = uri.getPath().isEmpty() ? "/" : uri.getPath();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/server.p12")) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS"); // default provider: SunJSSE breaks under Robolectric's Conscrypt
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", BackendStandIn::handle);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-standin"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static synchronized void reset() {
        users.clear(); sessions.clear(); parents.clear(); feedback.clear(); prolonged.clear(); failing.clear();
        resultSeq = 0;
    }

    /** Creates a confirmed account (plain e-mail and password, birthday yyyy-MM-dd); with a first day of the last cycle, its period days (5 of a 28-day cycle) are seeded. */
    public static synchronized void createUser(String email, String password, String first, String last, String birthday, String firstDay) {
        User u = new User();
        u.email = email; u.pwd = password; u.first = first; u.last = last; u.birthday = birthday; u.confirmed = 1;
        u.cycle = 28; u.period = 5; u.firstDay = firstDay;
        seed(u, firstDay, null);
        users.put(email, u);
    }

    /** Adds a past period to the account's calendar: its period length of days from this first day. */
    public static synchronized void addPeriod(String email, String firstDay) { seed(find(email), firstDay, null); }

    /** The account's profile as getProfile serves it (e-mails encrypted), or null if there is no such account. */
    public static synchronized JsonObject profile(String email) { return users.containsKey(email) ? userJson(users.get(email)) : null; }

    /** Pending confirmation code of the account with this e-mail, or null. */
    public static synchronized String confirmationCode(String email) {
        User u = find(email);
        return u == null ? null : u.code;
    }

    public static synchronized void setBlocked(String email, boolean blocked) { find(email).blocked = blocked; }

    public static synchronized void setConfirmed(String email, boolean confirmed) { find(email).confirmed = confirmed ? 1 : 0; }

    /** Marks the parent consent request of this user e-mail approved; false if there is none. */
    public static synchronized boolean confirmParent(String userEmail) {
        JsonObject r = parents.get(userEmail);
        if (r != null) r.addProperty("is_confirmed", 1);
        return r != null;
    }

    /** Parent e-mail of the consent request of this user e-mail, or null. */
    public static synchronized String parentEmail(String userEmail) {
        JsonObject r = parents.get(userEmail);
        return r == null ? null : r.get("email_parent").getAsString();
    }

    public static synchronized List<Feedback> feedback() { return new ArrayList<>(feedback); }

    /** Starred product ids of the user (value 1). */
    public static synchronized Map<Integer, Integer> stars(String email) { return new TreeMap<>(find(email).stars); }

    /** Stored test results (TestResult JSON plus "id"/"parent_id"), oldest first. */
    public static synchronized List<JsonObject> testResults(String email) { return new ArrayList<>(find(email).results); }

    /** The user's days as served: {date, is_checked, markers}, by date. */
    public static synchronized List<JsonObject> days(String email) { return new ArrayList<>(find(email).days.values()); }

    /** The user's period status as served by calendar/status: 1 started, 0 finished. */
    public static synchronized int periodOn(String email) { return find(email).periodOn; }

    /** Renames the account, as if edited on another device. */
    public static synchronized void rename(String email, String first, String last) { find(email).first = first; find(email).last = last; }

    public static synchronized boolean hasAccount(String email) { return find(email) != null; }

    /** Whether a token of this account was prolonged. */
    public static synchronized boolean prolonged(String email) { return prolonged.contains(email); }

    /** From now until reset, the call (e.g. "GET calendar") fails on the server: HTTP 500. */
    public static synchronized void fail(String call) { failing.add(call); }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(base) ? path.substring(base.length()) : path;
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) p.putAll(form(body));
            synchronized (BackendStandIn.class) { out = route(ex, ex.getRequestMethod() + " " + path, p, body); }
        } catch (Err e) {
            code = e.http; out = e.body;
        } catch (RuntimeException e) {
            code = 400; out = new Err(400, 0, String.valueOf(e), null).body;
        }
        byte[] b = out == null ? new byte[0] : GSON.toJson(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    private static JsonElement route(HttpExchange ex, String call, Map<String, String> p, String body) {
        User u;
        JsonObject o = new JsonObject();
        if (failing.contains(call)) throw new Err(500, 500, "server_error", null);
        switch (call) {
            case "POST user/auth":
                u = users.get(dec(p.get("email"), "email"));
                if (u == null || !u.pwd.equals(dec(p.get("password"), "password"))) throw new Err(401, 401, "wrong_credentials", null);
                if (u.blocked) throw new Err(403, 1, "account_blocked", null);
                return auth(u);
            case "POST user/registration":
                String email = dec(p.get("email"), "email");
                if (!valid(email) || users.containsKey(email)) throw new Err(400, 0, "incorrect", "email");
                u = new User();
                u.email = email; u.pwd = dec(p.get("password"), "password");
                u.first = p.getOrDefault("first_name", ""); u.last = p.getOrDefault("last_name", "");
                u.birthday = p.getOrDefault("birthday", ""); u.firstDay = p.getOrDefault("firstday_lastcycle", "");
                u.cycle = Integer.parseInt(p.get("avg_cycle_duration")); u.period = Integer.parseInt(p.get("avg_period_duration"));
                seed(u, u.firstDay, p.get("current_date"));
                u.code = code();
                users.put(email, u);
                return auth(u);
            case "POST user/registration-guest":
                o.addProperty("auth_token", token(GUEST));
                return o;
            case "POST user/confirm-email":
                u = user(ex);
                if (u.code == null || !u.code.equals(p.get("code"))) throw new Err(400, 1, "code_not_valid", "code");
                u.confirmed = 1; u.code = null;
                if (!u.emailTemp.isEmpty()) {
                    users.remove(u.email);
                    u.email = u.emailTemp; u.emailTemp = "";
                    users.put(u.email, u);
                }
                return null;
            case "POST user/resend-code":
                user(ex).code = code();
                return null;
            case "GET user/profile":
                return userJson(user(ex));
            case "POST user/update":
                u = user(ex);
                u.first = p.getOrDefault("first_name", u.first); u.last = p.getOrDefault("last_name", u.last);
                if (p.containsKey("avg_cycle_duration")) u.cycle = Integer.parseInt(p.get("avg_cycle_duration"));
                if (p.containsKey("avg_period_duration")) u.period = Integer.parseInt(p.get("avg_period_duration"));
                return null;
            case "POST user/restore-password":
                u = users.get(dec(p.get("email"), "email"));
                if (u == null || !u.birthday.equals(p.get("birthday"))) throw new Err(404, 404, "not_found", "email");
                return null;
            case "POST user/change-email":
                u = user(ex);
                if (!u.pwd.equals(dec(p.get("password"), "password"))) throw new Err(400, 0, "Wrong password", "password");
                email = dec(p.get("email"), "email");
                if (!valid(email) || users.containsKey(email)) throw new Err(400, 0, "incorrect", "email");
                u.emailTemp = email; u.code = code();
                return null;
            case "POST user/change-password":
                u = user(ex);
                String old = dec(p.get("old_password"), "old_password"), pwd = dec(p.get("new_password"), "new_password");
                if (!u.pwd.equals(old)) throw new Err(400, 0, "old_password_wrong", "old_password");
                if (pwd.equals(old)) throw new Err(400, 1, "pass_new_same_old", "new_password");
                u.pwd = pwd;
                User me = u;
                sessions.values().removeIf(s -> s == me);
                o.addProperty("auth_token", token(u));
                return o;
            case "POST user/prolong-token":
                prolonged.add(user(ex).email);
                return null;
            case "POST user/delete":
                u = user(ex);
                users.remove(u.email);
                User gone = u;
                sessions.values().removeIf(s -> s == gone);
                return null;
            case "POST user/parent-confirm":
                email = dec(p.get("email"), "email");
                String parent = dec(p.get("email_parent"), "email_parent");
                if (users.containsKey(email)) throw new Err(400, 0, "email_registered", "email");
                if (!valid(email) || !valid(parent)) throw new Err(400, 0, "incorrect", "email");
                JsonObject r = parents.get(email);
                if (r == null || !parent.equals(r.get("email_parent").getAsString())) {
                    r = new JsonObject();
                    r.addProperty("email_parent", parent);
                    r.addProperty("is_confirmed", 0);
                    parents.put(email, r);
                }
                r.addProperty("name", p.getOrDefault("first_name", "") + " " + p.getOrDefault("last_name", ""));
                return parentJson(email);
            case "POST user/check-parent-confirm":
                email = dec(p.get("email"), "email");
                if (!parents.containsKey(email)) throw new Err(403, 403, "not_found", "email");
                return parentJson(email);
            case "GET config":
                JsonObject l = lang(p.get("language")), d = new JsonObject();
                JsonArray featured = new JsonArray();
                for (JsonElement n : l.getAsJsonArray("news"))
                    if (l.getAsJsonArray("featured").contains(n.getAsJsonObject().get("id"))) featured.add(withCats(n, "newsCategories"));
                d.add("featured_news", featured);
                d.add("content", new JsonArray());
                d.add("categories", l.get("categories"));
                d.add("faqs", l.get("faqs"));
                d.add("tests", l.get("tests"));
                o.add("version", data.get("version"));
                o.add("data", d);
                return o;
            case "GET calendar":
                u = user(ex);
                long since = Long.MIN_VALUE;
                try { since = OffsetDateTime.parse(p.get("session_id").replace(' ', '+')).toEpochSecond(); } catch (RuntimeException e) { /* none or unreadable: all days */ }
                JsonArray days = new JsonArray();
                for (JsonObject day : u.days.values())
                    if (u.dayTimes.get(day.get("date").getAsString()) / 1000 >= since) days.add(day);
                return days;
            case "POST calendar/update":
                u = user(ex);
                for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("dates")) {
                    JsonObject day = e.getAsJsonObject();
                    putDay(u, day.get("date").getAsString(), day.get("is_checked").getAsInt(), day.get("markers"));
                }
                return null;
            case "GET calendar/status":
                u = user(ex);
                o.addProperty("status", u.periodOn);
                o.addProperty("version", u.periodVersion);
                return o;
            case "POST calendar/start":
            case "POST calendar/finish":
                u = user(ex);
                u.periodOn = call.endsWith("start") ? 1 : 0;
                u.periodVersion = System.currentTimeMillis() / 1000;
                return null;
            case "POST calendar/reset":
                u = user(ex);
                u.days.clear(); u.dayTimes.clear();
                u.period = Integer.parseInt(p.get("avg_period_duration"));
                u.cycle = Integer.parseInt(p.get("avg_cycle_duration"));
                if (p.get("firstday_lastcycle") != null && !p.get("firstday_lastcycle").isEmpty()) {
                    u.firstDay = p.get("firstday_lastcycle");
                    seed(u, u.firstDay, null);
                }
                return null;
            case "GET news":
                Set<Integer> ids = ids(p.get("category_ids"));
                List<JsonElement> news = new ArrayList<>();
                for (JsonElement n : lang(p.get("language")).getAsJsonArray("news"))
                    if (inCats(n, ids)) news.add(withCats(n, "newsCategories"));
                news.sort((a, b) -> b.getAsJsonObject().get("created_at").getAsString().compareTo(a.getAsJsonObject().get("created_at").getAsString()));
                int size = 3, page = Integer.parseInt(p.get("page"));
                ex.getResponseHeaders().set("X-Pagination-Page-Count", String.valueOf((news.size() + size - 1) / size));
                JsonArray pageItems = new JsonArray();
                for (int i = (page - 1) * size; i >= 0 && i < Math.min(news.size(), page * size); i++) pageItems.add(news.get(i));
                return pageItems;
            case "GET products":
                User viewer = sessions.get(tokenOf(ex));
                ids = ids(p.get("category_ids"));
                JsonArray products = new JsonArray();
                for (JsonElement n : lang(p.get("language")).getAsJsonArray("products")) {
                    int star = viewer == null ? 0 : viewer.stars.getOrDefault(n.getAsJsonObject().get("id").getAsInt(), 0);
                    if (!inCats(n, ids) || ("1".equals(p.get("starred")) && star != 1)) continue;
                    JsonObject pr = withCats(n, "productCategories");
                    pr.add("productImages", new JsonArray());
                    pr.addProperty("is_starred", star);
                    products.add(pr);
                }
                return products;
            case "POST products/star":
                u = user(ex);
                for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("products")) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("star").getAsInt() == 1) u.stars.put(s.get("product_id").getAsInt(), 1);
                    else u.stars.remove(s.get("product_id").getAsInt());
                }
                return null;
            case "GET tests/history":
                u = user(ex);
                JsonArray history = new JsonArray();
                for (JsonObject t : u.results) {
                    JsonObject test = tests.get(t.get("test_id").getAsInt());
                    if (test == null || !test.get("alias").getAsString().equals(p.get("alias"))) continue;
                    JsonObject h = new JsonObject();
                    for (String k : new String[] {"id", "parent_id", "created_at", "absorbency"}) h.add(k, t.get(k));
                    JsonArray items = new JsonArray();
                    for (JsonElement e : t.getAsJsonArray("results")) {
                        JsonObject a = e.getAsJsonObject(), item = new JsonObject();
                        JsonObject q = questions.get(a.get("question_id").getAsInt()), an = answers.get(a.get("answer_id").getAsInt());
                        if (q == null || an == null) continue;
                        q = q.deepCopy();
                        q.remove("answers");
                        item.add("question", q);
                        item.add("answer", an);
                        items.add(item);
                    }
                    h.add("results", items);
                    history.add(h);
                }
                return history;
            case "POST tests/result":
                u = user(ex);
                next:
                for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                    JsonObject t = e.getAsJsonObject();
                    String parentId = null;
                    for (JsonObject s : u.results) {
                        if (!s.get("uuid").equals(t.get("uuid"))) continue;
                        if (s.get("created_at").equals(t.get("created_at"))) continue next; // sent before
                        if (parentId == null) parentId = s.get("id").getAsString();
                    }
                    t.addProperty("id", String.valueOf(++resultSeq));
                    t.addProperty("parent_id", parentId);
                    u.results.add(t);
                }
                return null;
            case "POST feedback":
                u = user(ex);
                feedback.add(new Feedback(u.email, feedbackCategory(p.get("category_id")), p.get("text")));
                return null;
            case "POST feedback/guest":
                if (!valid(p.get("email"))) throw new Err(400, 0, "incorrect", "email");
                feedback.add(new Feedback(p.get("email"), feedbackCategory(p.get("category_id")), p.get("text")));
                return null;
            default:
                throw new Err(404, 404, "no such call: " + call, null);
        }
    }

    // ---- helpers ----

    private static void load() throws IOException {
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/backend-content.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (String l : new String[] {"en", "ru"}) {
            for (JsonElement c : data.getAsJsonObject(l).getAsJsonArray("categories")) cats.put(id(c), c.getAsJsonObject());
            for (JsonElement t : data.getAsJsonObject(l).getAsJsonArray("tests")) {
                tests.put(id(t), t.getAsJsonObject());
                for (JsonElement q : t.getAsJsonObject().getAsJsonArray("questions")) {
                    questions.put(id(q), q.getAsJsonObject());
                    for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) answers.put(id(a), a.getAsJsonObject());
                }
            }
        }
    }

    private static int id(JsonElement e) { return e.getAsJsonObject().get("id").getAsInt(); }

    private static JsonObject lang(String l) { return data.getAsJsonObject(data.has(l) && !"version".equals(l) ? l : "en"); }

    private static Set<Integer> ids(String csv) {
        Set<Integer> s = new HashSet<>();
        for (String c : String.valueOf(csv).split(",")) if (c.trim().matches("\\d+")) s.add(Integer.valueOf(c.trim()));
        return s;
    }

    private static boolean inCats(JsonElement item, Set<Integer> ids) {
        for (JsonElement c : item.getAsJsonObject().getAsJsonArray("cats")) if (ids.contains(c.getAsInt())) return true;
        return false;
    }

    /** Copy of a news item or product with "cats" replaced by the full categories under the given key. */
    private static JsonObject withCats(JsonElement item, String key) {
        JsonObject o = item.getAsJsonObject().deepCopy();
        JsonArray list = new JsonArray();
        for (JsonElement c : o.getAsJsonArray("cats")) list.add(cats.get(c.getAsInt()));
        o.remove("cats");
        o.add(key, list);
        return o;
    }

    private static int feedbackCategory(String id) {
        JsonObject c = cats.get(Integer.valueOf(id));
        if (c == null || !"feedback".equals(c.get("type").getAsString())) throw new Err(400, 0, "incorrect", "category_id");
        return c.get("id").getAsInt();
    }

    private static boolean valid(String email) { return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static User find(String email) {
        for (User u : users.values()) if (u.email.equals(email) || u.emailTemp.equals(email)) return u;
        return null;
    }

    private static String tokenOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Basic ") ? h.substring(6).trim() : "";
    }

    private static User user(HttpExchange ex) {
        User u = sessions.get(tokenOf(ex));
        if (u == null || u == GUEST) throw new Err(401, 401, "unauthorized", null);
        return u;
    }

    private static String token(User u) {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        String t = String.format("%032x", new java.math.BigInteger(1, b));
        sessions.put(t, u);
        return t;
    }

    private static String code() { return String.format("%06d", RND.nextInt(1_000_000)); }

    private static JsonObject auth(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("auth_token", token(u));
        o.add("user", userJson(u));
        return o;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("first_name", u.first);
        o.addProperty("last_name", u.last);
        o.addProperty("email", enc(u.email));
        o.addProperty("email_status", u.confirmed);
        o.addProperty("email_temp", u.emailTemp.isEmpty() ? "" : enc(u.emailTemp));
        o.addProperty("birthday", u.birthday);
        o.addProperty("firstday_lastcycle", u.firstDay);
        o.addProperty("avg_cycle_duration", u.cycle);
        o.addProperty("avg_period_duration", u.period);
        return o;
    }

    private static JsonObject parentJson(String email) {
        JsonObject o = parents.get(email).deepCopy();
        o.addProperty("email", enc(email));
        return o;
    }

    /** Period days (is_checked 1) from the first day for the user's period length, up to today. */
    private static void seed(User u, String first, String today) {
        if (first == null || first.isEmpty()) return;
        LocalDate f = LocalDate.parse(first), t = today == null ? LocalDate.now() : LocalDate.parse(today);
        for (int i = 0; i < u.period && !f.plusDays(i).isAfter(t); i++) putDay(u, f.plusDays(i).toString(), 1, null);
    }

    /** Stores a day in the form the app reads; weight/temperature "" (or missing) become 0. */
    private static void putDay(User u, String date, int type, JsonElement markers) {
        LocalDate.parse(date);
        JsonObject m = markers != null && markers.isJsonObject() ? markers.getAsJsonObject() : new JsonObject(), mk = new JsonObject();
        for (String k : new String[] {"mood", "health_status", "sexual_activity", "note"})
            mk.addProperty(k, m.has(k) && !m.get(k).isJsonNull() ? m.get(k).getAsString() : "");
        for (String k : new String[] {"weight", "temperature"}) {
            float v = 0;
            try { v = m.get(k).getAsFloat(); } catch (RuntimeException e) { /* "" or missing */ }
            mk.addProperty(k, v);
        }
        JsonObject d = new JsonObject();
        d.addProperty("date", date);
        d.addProperty("is_checked", type);
        d.add("markers", mk);
        u.days.put(date, d);
        u.dayTimes.put(date, System.currentTimeMillis());
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf(String.valueOf(System.getenv("HIDINGUTIL_KEY")).getBytes(UTF_8), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    static String enc(String s) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s, String field) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s)), UTF_8);
        } catch (Exception e) {
            throw new Err(400, 0, "incorrect", field);
        }
    }
}
