/*
 * Stand-in for the VOD back end the app talks to (content service, secure portal, suggestion proxy,
 * push/AMP service, terms and information pages): a small HTTP server on 127.0.0.1:18080 that answers
 * from catalogue.json (beside this file, on the class path) and from what the requests carry.
 * Every root of the app points here: vode.backend (RequestURLBuilder.BASE) fetches config.json, which
 * names this server for the other roots; vode.push and vode.terms point BASE_AMP and BASE_CGU here.
 * JSON is built with org.json as found in android-all (the server runs under Robolectric, where it is
 * on the class path). Payment info spends each account's prepaid balance (catalogue.json) before the
 * invoice. Billing answers unpaid: an order is refused with PFS_RENT_SERVICE_DISABLED and
 * the pass is not subscribed, until a test calls setPaid(true).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stand-in VOD back end. start() is idempotent: a bound port (this server started by another
 * Robolectric sandbox class loader) counts as running. The two settings it reads are kept in the
 * system properties so that every class loader sees the same values.
 */
public class BackEnd {

    public static final int PORT = 18080;

    /** Update level of the versioning answer (0 none, 1 forced, 2 optional, 3 quit, 4 info). */
    public static final String UPDATE_LEVEL = "standin.backend.updateLevel";

    /** Holds Boolean.TRUE once a test made the account paid; a -D string cannot set it. */
    private static final String PAID = "standin.backend.paid";

    private static final String API = "/vod-webapp/v2/VODEW/";
    private static final long DAY = 24L * 3600 * 1000;

    private static HttpServer sServer;

    private final JSONObject mData;
    private final Map<String, JSONObject> mArticles = new LinkedHashMap<String, JSONObject>();
    /** user cookie -> (bookmark id -> article id) */
    private final Map<String, Map<String, String>> mBookmarks = new HashMap<String, Map<String, String>>();
    /** user cookie -> tickets made by paid orders */
    private final Map<String, List<JSONObject>> mTickets = new HashMap<String, List<JSONObject>>();
    /** account uid -> prepaid balance left */
    private final Map<String, BigDecimal> mPrepaid = new HashMap<String, BigDecimal>();
    /** user cookie -> registered terminal unique ids */
    private final Map<String, Set<String>> mTerminals = new HashMap<String, Set<String>>();
    /** push device id (X_AMP_MID) -> subscription request body */
    /** Per device (X_AMP_MID): its token, then its subscriptions by category, as the AMP request bodies give them. */
    private final Map<String, Map<String, String>> mPush = new HashMap<String, Map<String, String>>();
    /** error reports received (error/log forms), for the tests to read */
    private static final List<Map<String, String>> mErrorLogs = new ArrayList<Map<String, String>>();
    private int mNextId = 1;

    private BackEnd(JSONObject data) throws JSONException {
        mData = data;
        JSONArray articles = data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            mArticles.put(articles.getJSONObject(i).getString("id"), articles.getJSONObject(i));
        }
    }

    /**
     * Starts the server on 127.0.0.1:18080 unless it already runs.
     */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            final BackEnd backEnd = new BackEnd(new JSONObject(new String(read(BackEnd.class.getResourceAsStream("catalogue.json")), "UTF-8")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", backEnd::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServer = server;
        } catch (BindException e) {
            // already running, started from another class loader
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tests only: a paid account has its orders accepted and the pass subscribed.
     */
    public static void setPaid(boolean paid) {
        System.getProperties().put(PAID, Boolean.valueOf(paid));
    }

    /**
     * Tests: the update level the versioning answer gives (default 0).
     */
    public static void setUpdateLevel(int level) {
        System.setProperty(UPDATE_LEVEL, String.valueOf(level));
    }

    /**
     * Tests: a copy of the error reports received so far.
     */
    public static List<Map<String, String>> errorLogs() {
        synchronized (mErrorLogs) {
            return new ArrayList<Map<String, String>>(mErrorLogs);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("VOD back end stand-in on http://127.0.0.1:" + PORT);
    }

    private static boolean isPaid() {
        return Boolean.TRUE.equals(System.getProperties().get(PAID));
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery(), "UTF-8");
            String raw = new String(read(ex.getRequestBody()), "ISO-8859-1");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> body = form(type != null && type.contains("x-www-form-urlencoded") ? raw : null, "ISO-8859-1");
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Matcher image = Pattern.compile("/images/([0-9a-fA-F]{6})_(\\d{1,4})x(\\d{1,4})\\.png").matcher(path);
            if (path.equals("/media/vode2/config.json")) {
                send(ex, 200, "application/json", config(host).toString());
            } else if (path.startsWith("/media/vode2/") || path.equals("/index.html")) {
                String page = mData.getJSONObject("pages").optString(path.substring(path.lastIndexOf('/') + 1), null);
                send(ex, page == null ? 404 : 200, "text/html", page == null ? "not found" : page);
            } else if (image.matches()) {
                sendBytes(ex, "image/png", png(Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3)), Integer.parseInt(image.group(1), 16)));
            } else if (path.startsWith("/streams/")) {
                send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n# " + path.substring(9) + "\n#EXT-X-ENDLIST\n");
            } else if (path.equals("/drm/licence")) {
                // the licence server stand-in always refuses
                send(ex, 400, "text/plain", "licence refused");
            } else if (path.startsWith("/proxy/cmplnewtv")) {
                send(ex, 200, "application/json", completion(query.get("query")).toString());
            } else if (path.equals("/amp_generic/getService")) {
                amp(ex, query.get("action"), method, raw);
            } else if (path.contains(API)) {
                String[] p = path.substring(path.indexOf(API) + API.length()).split("/");
                JSONObject answer = p[0].equals("user") ? user(ex, host, method, p, query, body) : catalogue(host, p, query);
                send(ex, answer == null ? 404 : 200, "application/json", (answer == null ? fail("unknown path " + path) : answer).toString());
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", "{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + ",\"stackTrace\":\"\"}}");
        }
    }

    /** universes, catalogs and search, on the content root */
    private JSONObject catalogue(String host, String[] p, Map<String, String> query) throws JSONException {
        if (p[0].equals("search")) {
            return search(host, query.get("query"));
        }
        if (p.length < 3) {
            return null;
        }
        if (p[0].equals("universes")) {
            JSONObject universe = mData.getJSONObject("universes").optJSONObject(p[1]);
            if (universe == null) {
                return fail("unknown universe " + p[1]);
            }
            if (p[2].equals("preview")) {
                JSONObject root = new JSONObject().put("id", p[1]).put("type", "UNIVERSE").put("categories", categories(host, universe.getJSONArray("categories")));
                return new JSONObject().put("response", root);
            }
            if (p[2].equals("herozone")) {
                return new JSONObject().put("response", new JSONObject().put("items", articles(host, universe.getJSONArray("herozone"))));
            }
            if (p[2].equals("categories") && p.length == 4) {
                JSONObject category = mData.getJSONObject("categories").optJSONObject(p[3]);
                if (category == null) {
                    return fail("unknown category " + p[3]);
                }
                JSONArray subs = category.optJSONArray("subcategories");
                return new JSONObject().put("response", category(host, p[3]).put("categories", categories(host, subs == null ? new JSONArray() : subs)));
            }
        }
        if (p[0].equals("catalogs") && p.length == 4) {
            // The catalog segment is not checked: the video sheet sends the universe id there.
            JSONObject a = mArticles.get(p[3]);
            String type = p[2].equals("videos") ? "VIDEO" : p[2].equals("seasons") ? "SEASON" : null;
            if (a == null || !a.getString("type").equals(type)) {
                return fail("unknown " + p[2] + " " + p[3]);
            }
            return new JSONObject().put("response", article(host, a, true));
        }
        return null;
    }

    /** the secured user, purchase and play calls */
    private JSONObject user(HttpExchange ex, String host, String method, String[] p, Map<String, String> query, Map<String, String> body) throws JSONException {
        String what = p.length > 1 ? p[1] : "";
        String user = cookie(ex);
        if (what.equals("networkInfo")) {
            boolean local = ex.getRemoteAddress().getAddress().isLoopbackAddress();
            return new JSONObject().put("response", new JSONObject().put("inAllowedCountry", local));
        }
        if (what.equals("error") && p.length == 3 && p[2].equals("log") && method.equals("POST")) {
            synchronized (mErrorLogs) {
                mErrorLogs.add(body);
                return new JSONObject().put("response", new JSONObject().put("result", true).put("count", mErrorLogs.size()));
            }
        }
        if (what.equals("terminals") && p.length == 3 && p[2].equals("model")) {
            String category = query.get("category");
            if ("TABLET".equals(category) || "SMARTPHONE".equals(category)) {
                return response(new JSONObject().put("terminalModel", category + "_ANDROID"));
            }
            if ("DONGLE".equals(category) && query.get("manufacturer") != null) {
                return response(new JSONObject().put("terminalModel", "DONGLE_" + query.get("manufacturer").toUpperCase(Locale.ROOT)));
            }
            return pfs("PFS_UNKNOWN_TERMINAL_MODEL");
        }
        if (what.equals("trailers") && p.length == 3) {
            JSONObject trailer = trailer(p[2]);
            if (trailer == null) {
                return pfs("PFS_DATA_NOT_FOUND");
            }
            if (!trailer.getJSONArray("terminalModels").toString().contains("\"" + query.get("terminalModel") + "\"")) {
                return pfs("PFS_VIDEO_NOT_PLAYABLE_ON_DEVICE");
            }
            return response(new JSONObject().put("streamUrl", host + "/streams/" + p[2] + ".m3u8"));
        }
        if (user == null) {
            return what.equals("bookmarks") ? fail("not authenticated") : pfs("PFS_AUTH_001");
        }
        synchronized (this) {
            if (what.equals("userInfo")) {
                JSONObject info = new JSONObject(mData.getJSONObject("user").toString());
                info.put("inAllowedCountry", ex.getRemoteAddress().getAddress().isLoopbackAddress());
                info.put("subscriptions", isPaid() ? new JSONArray().put("SVODLBPLAY") : new JSONArray());
                return response(info);
            }
            if (what.equals("bookmarks")) {
                return bookmarks(host, user, method, p, body);
            }
            if (what.equals("tickets")) {
                JSONArray tickets = new JSONArray();
                for (JSONObject t : tickets(user)) {
                    tickets.put(new JSONObject(t.toString()).put("video", article(host, mArticles.get(t.getString("articleId")), false)));
                }
                return new JSONObject().put("response", tickets);
            }
            if (what.equals("orders") && p.length == 3 && p[2].equals("paymentInfo")) {
                return paymentInfo(user, query.get("price"));
            }
            if (what.equals("orders") && method.equals("POST")) {
                return order(user, body);
            }
            if (what.equals("terminals") && method.equals("POST")) {
                if (body.get("uniqueId") == null || body.get("category") == null) {
                    return pfs("PFS_REQUIRED_PARAMETER");
                }
                terminals(user).add(body.get("uniqueId"));
                return response(new JSONObject());
            }
            if (what.equals("playablevideos") && p.length == 3) {
                return play(host, user, p[2], query.get("uniqueId"));
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ catalogue

    private JSONObject config(String host) throws JSONException {
        JSONObject params = new JSONObject();
        String[][] names = {{"bookmark", "bookmarks"}, {"userInfo", "userInfo"}, {"user", "user"}, {"season", "seasons"},
                {"video", "videos"}, {"herozone", "herozone"}, {"category", "categories"}, {"universe", "universes"},
                {"catalog", "catalogs"}, {"application", "VODEW"}, {"restriction", "v2"}, {"networkInfo", "networkInfo"},
                {"media", "media"}, {"search", "search"}};
        for (String[] name : names) {
            params.put(name[0], name[1]);
        }
        JSONObject deeplink = new JSONObject().put("otvpready", false).put("ForceUpdateAndroid", "0.0").put("ForceDeleteVideo", "0");
        return new JSONObject().put("config", new JSONObject()
                .put("deeplink", deeplink)
                .put("webApp", "vod-webapp")
                .put("baseUrl", host)
                .put("wt", host + "/vode")
                .put("wtSecure", host + "/vode")
                .put("authentsdkenv", "prod_ofr")
                .put("completion", host + "/proxy/cmplnewtv/?")
                .put("SeekUpdateFrequency", 5)
                .put("useragent", new JSONObject().put("prefix", "AppliVODE").put("separator", "_"))
                .put("request_params", params));
    }

    private JSONArray categories(String host, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            out.put(category(host, ids.getString(i)));
        }
        return out;
    }

    /** a category entry: its covers, its highlights and every article of it and its subcategories */
    private JSONObject category(String host, String id) throws JSONException {
        JSONObject c = mData.getJSONObject("categories").getJSONObject(id);
        Set<String> all = categoryArticles(id);
        JSONArray highlights = c.optJSONArray("highlights");
        return new JSONObject()
                .put("type", "CATEGORY").put("id", id).put("name", c.optString("name", c.getString("title")))
                .put("title", c.getString("title")).put("nature", c.getString("nature"))
                .put("nbArticles", all.size())
                .put("covers", covers(host, c.getString("color")))
                .put("highlights", new JSONObject()
                        .put("items", articles(host, highlights == null ? new JSONArray() : highlights))
                        .put("availableCoverFormats", new JSONArray().put("COVER").put("BANNER_1").put("BANNER_2"))
                        .put("favoriteCoverFormat", "BANNER_2"))
                .put("articles", new JSONObject()
                        .put("items", articles(host, new JSONArray(all)))
                        .put("availableCoverFormats", new JSONArray().put("COVER")));
    }

    private Set<String> categoryArticles(String id) throws JSONException {
        JSONObject c = mData.getJSONObject("categories").getJSONObject(id);
        Set<String> all = new LinkedHashSet<String>();
        JSONArray own = c.optJSONArray("articles");
        for (int i = 0; own != null && i < own.length(); i++) {
            all.add(own.getString(i));
        }
        JSONArray subs = c.optJSONArray("subcategories");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            all.addAll(categoryArticles(subs.getString(i)));
        }
        return all;
    }

    private JSONArray articles(String host, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            out.put(article(host, mArticles.get(ids.getString(i)), false));
        }
        return out;
    }

    /**
     * The article as Article.parseArticle reads it; the detailed form adds the long summary and a
     * season's episodes.
     */
    private JSONObject article(String host, JSONObject a, boolean detailed) throws JSONException {
        JSONObject out = new JSONObject();
        String[] plain = {"id", "type", "title", "title2", "productionDate", "duration", "csa", "synopsis", "kind", "provider",
                "directors", "actors"};
        for (String key : plain) {
            if (a.has(key)) {
                out.put(key, a.get(key));
            }
        }
        // the sheets split the countries: always sent, empty when the data names none
        out.put("productionCountries", a.has("productionCountries") ? a.getJSONArray("productionCountries") : new JSONArray());
        if (detailed) {
            out.put("longSummary", a.getString("longSummary"));
        }
        String id = a.getString("id");
        String catalog = a.getString("catalog");
        out.put("catalog", new JSONObject().put("id", catalog));
        out.put("covers", covers(host, a.getString("color")));
        JSONArray window = a.optJSONArray("window");
        long now = System.currentTimeMillis();
        out.put("catalogStartDate", now + (window == null ? -30 : window.getLong(0)) * DAY);
        out.put("catalogEndDate", now + (window == null ? 365 : window.getLong(1)) * DAY);
        if (a.optBoolean("trailer")) {
            out.put("trailers", new JSONArray().put(trailerOf(id)));
        }
        if (a.has("season")) {
            out.put("episodeInfo", new JSONObject().put("season", new JSONObject().put("id", a.getString("season")).put("episodeNumber", a.getString("episodeNumber"))));
        }
        float minimal = Float.MAX_VALUE;
        if (a.getString("type").equals("SEASON")) {
            JSONArray episodes = new JSONArray();
            for (JSONObject e : mArticles.values()) {
                if (id.equals(e.optString("season"))) {
                    episodes.put(article(host, e, true));
                    minimal = Math.min(minimal, minimalPrice(e));
                }
            }
            out.put("episodeCount", String.valueOf(episodes.length()));
            if (detailed) {
                out.put("episodes", episodes);
            }
        } else {
            JSONArray masters = new JSONArray();
            JSONArray data = a.getJSONArray("masters");
            for (int i = 0; i < data.length(); i++) {
                masters.put(master(a, data.getJSONObject(i)));
            }
            out.put("masters", masters);
            minimal = minimalPrice(a);
        }
        out.put("minimalPrice", minimal == Float.MAX_VALUE ? "0" : String.valueOf(minimal));
        return out;
    }

    /** the lowest price a TVOD master asks, 0 for a pass video */
    private float minimalPrice(JSONObject a) throws JSONException {
        float minimal = Float.MAX_VALUE;
        JSONArray data = a.getJSONArray("masters");
        for (int i = 0; i < data.length(); i++) {
            JSONObject m = data.getJSONObject(i);
            minimal = Math.min(minimal, m.has("price") ? effectivePrice(m) : 0f);
        }
        return minimal;
    }

    private static float effectivePrice(JSONObject m) {
        float promo = Float.parseFloat(m.optString("promotionalPrice", "0"));
        return promo > 0 ? promo : Float.parseFloat(m.optString("price", "0"));
    }

    /** a Master with its one commercialization ({"id","type","catalog":{"id"},"price","promotionalPrice"}) */
    private JSONObject master(JSONObject a, JSONObject m) throws JSONException {
        String id = a.getString("id") + "-" + m.getString("definition");
        String type = m.optString("type", "TVOD");
        JSONObject commercialization = new JSONObject().put("id", id + "-" + type).put("type", type)
                .put("catalog", new JSONObject().put("id", a.getString("catalog")))
                .put("price", m.optString("price", "0")).put("promotionalPrice", m.optString("promotionalPrice", "0"));
        return new JSONObject().put("id", id).put("definition", m.getString("definition")).put("aspectRatio", "16/9")
                .put("videoLanguageVersion", "VF")
                .put("terminalModels", new JSONArray().put("TABLET_ANDROID").put("SMARTPHONE_ANDROID").put("STB").put("DONGLE_CAVIUMOTT"))
                .put("subtitles", new JSONArray().put(new JSONObject().put("language", "fra").put("hearingImpaired", false)))
                .put("languages", new JSONArray().put(new JSONObject().put("language", "fra")))
                .put("commercializations", new JSONArray().put(commercialization));
    }

    private static JSONObject trailerOf(String articleId) throws JSONException {
        return new JSONObject().put("playId", "TR-" + articleId)
                .put("terminalModels", new JSONArray().put("TABLET_ANDROID").put("SMARTPHONE_ANDROID").put("DONGLE_CAVIUMOTT"));
    }

    private JSONObject trailer(String playId) throws JSONException {
        for (JSONObject a : mArticles.values()) {
            if (a.optBoolean("trailer") && playId.equals("TR-" + a.getString("id"))) {
                return trailerOf(a.getString("id"));
            }
        }
        return null;
    }

    private static JSONArray covers(String host, String color) throws JSONException {
        String[][] formats = {{"COVER", "120x160"}, {"BANNER_1", "160x90"}, {"BANNER_2", "240x90"}, {"BANNER_3", "320x90"}};
        JSONArray out = new JSONArray();
        for (String[] f : formats) {
            out.put(new JSONObject().put("format", f[0]).put("url", host + "/images/" + color + "_" + f[1] + ".png"));
        }
        return out;
    }

    // ------------------------------------------------------------------ search

    /** one group per catalog, each with the articles (episodes aside) whose title, subtitle, kind or people match */
    private JSONObject search(String host, String query) throws JSONException {
        String q = fold(query == null ? "" : query);
        String[] catalogs = {"2424VIDEO", "ESTTVQW", "SVODLBPLAY"};
        JSONArray groups = new JSONArray();
        for (String catalog : catalogs) {
            JSONArray results = new JSONArray();
            for (JSONObject a : mArticles.values()) {
                if (!q.isEmpty() && !a.has("season") && inWindow(a) && catalog.equals(a.getString("catalog")) && fold(searchText(a)).contains(q)) {
                    results.put(article(host, a, false));
                }
            }
            groups.put(new JSONObject().put("catalog", new JSONObject().put("id", catalog)).put("results", results));
        }
        return new JSONObject().put("response", groups);
    }

    /** up to ten titles that hold the typed text */
    private JSONObject completion(String query) throws JSONException {
        String q = fold(query == null ? "" : query);
        Set<String> titles = new LinkedHashSet<String>();
        for (JSONObject a : mArticles.values()) {
            if (!q.isEmpty() && !a.has("season") && inWindow(a) && titles.size() < 10 && fold(a.getString("title")).contains(q)) {
                titles.add(a.getString("title"));
            }
        }
        JSONArray results = new JSONArray();
        for (String title : titles) {
            results.put(new JSONObject().put("value", title));
        }
        return new JSONObject().put("results", results);
    }

    /** whether today lies in the article's catalogue window: search leaves out what is not offered */
    private static boolean inWindow(JSONObject a) throws JSONException {
        JSONArray window = a.optJSONArray("window");
        return window == null || (window.getLong(0) <= 0 && window.getLong(1) >= 0);
    }

    private static String searchText(JSONObject a) throws JSONException {
        StringBuilder text = new StringBuilder(a.getString("title")).append(' ').append(a.optString("title2")).append(' ').append(a.optString("kind"));
        for (String key : new String[]{"actors", "directors"}) {
            JSONArray people = a.optJSONArray(key);
            for (int i = 0; people != null && i < people.length(); i++) {
                text.append(' ').append(people.getJSONObject(i).optString("firstName")).append(' ').append(people.getJSONObject(i).optString("lastName"));
            }
        }
        return text.toString();
    }

    /** lower case without accents, so "comedie" finds "Comédie" */
    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // ------------------------------------------------------------------ user data

    private JSONObject bookmarks(String host, String user, String method, String[] p, Map<String, String> body) throws JSONException {
        Map<String, String> bookmarks = mBookmarks.get(user);
        if (bookmarks == null) {
            bookmarks = new LinkedHashMap<String, String>();
            mBookmarks.put(user, bookmarks);
        }
        if (method.equals("GET")) {
            JSONArray normal = new JSONArray();
            for (Map.Entry<String, String> b : bookmarks.entrySet()) {
                normal.put(new JSONObject().put("bookmarkId", b.getKey()).put("article", article(host, mArticles.get(b.getValue()), false)));
            }
            return response(new JSONObject().put("normal", normal));
        }
        if (method.equals("POST")) {
            JSONObject a = mArticles.get(body.get("articleId"));
            if (a == null || !a.getString("catalog").equals(body.get("catalogId"))) {
                return fail("unknown article " + body.get("articleId") + " in catalog " + body.get("catalogId"));
            }
            for (Map.Entry<String, String> b : bookmarks.entrySet()) {
                if (b.getValue().equals(a.getString("id"))) {
                    return response(new JSONObject().put("bookmarkId", b.getKey()).put("result", true));
                }
            }
            String id = "BK" + (mNextId++);
            bookmarks.put(id, a.getString("id"));
            return response(new JSONObject().put("bookmarkId", id).put("result", true));
        }
        if (method.equals("DELETE") && p.length == 3) {
            return bookmarks.remove(p[2]) == null ? fail("unknown bookmark " + p[2]) : response(new JSONObject().put("result", true));
        }
        return null;
    }

    /** the user's tickets still in their watching window */
    private List<JSONObject> tickets(String user) throws JSONException {
        List<JSONObject> tickets = mTickets.get(user);
        if (tickets == null) {
            tickets = new ArrayList<JSONObject>();
            mTickets.put(user, tickets);
        }
        for (int i = tickets.size() - 1; i >= 0; i--) {
            if (tickets.get(i).getLong("maxWatchingDate") < System.currentTimeMillis()) {
                tickets.remove(i);
            }
        }
        return tickets;
    }

    private Set<String> terminals(String user) {
        Set<String> terminals = mTerminals.get(user);
        if (terminals == null) {
            terminals = new LinkedHashSet<String>();
            mTerminals.put(user, terminals);
        }
        return terminals;
    }

    /**
     * The prepaid balance pays first, the invoice the rest: prepaid only, mixed, or postpaid only (no balance).
     */
    private JSONObject paymentInfo(String user, String price) throws JSONException {
        BigDecimal amount;
        try {
            amount = new BigDecimal(price);
        } catch (RuntimeException e) {
            return pfs("PFS_PRICE_MUST_BE_FLOAT");
        }
        if (amount.signum() < 0) {
            return pfs("PFS_PRICE_MUST_BE_ZERO_OR_POSITIVE");
        }
        BigDecimal balance = prepaid(user);
        BigDecimal prepaid = balance.min(amount);
        return response(new JSONObject().put("prepaidCharge", euros(prepaid)).put("postpaidCharge", euros(amount.subtract(prepaid)))
                .put("prepaidAmount", euros(balance)).put("paymentSituation", "available"));
    }

    /** the balance left on the account the cookie names (uid.expiry.type.signature) */
    private BigDecimal prepaid(String user) {
        String uid = user.split("\\.")[0];
        if (!mPrepaid.containsKey(uid)) {
            mPrepaid.put(uid, new BigDecimal(mData.optJSONObject("prepaid").optString(uid, "0")));
        }
        return mPrepaid.get(uid);
    }

    /** an amount as the app compares it: "0.0" for none */
    private static String euros(BigDecimal amount) {
        return amount.signum() == 0 ? "0.0" : amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * An order for a commercialization: checked against the catalogue, the user's tickets and the
     * price; then refused by billing unless a test made the account paid.
     */
    private JSONObject order(String user, Map<String, String> body) throws JSONException {
        String commercializationId = body.get("commercializationId");
        JSONObject[] found = commercialization(commercializationId);
        JSONObject article = found == null ? null : found[0];
        JSONObject master = found == null ? null : found[1];
        if (article == null || !article.getString("catalog").equals(body.get("catalogId"))) {
            return pfs("PFS_DATA_NOT_FOUND");
        }
        if (master.optString("type", "TVOD").equals("PASS")) {
            return pfs("PFS_RENT_SVOD");
        }
        for (JSONObject t : tickets(user)) {
            if (t.getString("articleId").equals(article.getString("id"))) {
                return pfs("PFS_TICKET_EXIST");
            }
        }
        float price;
        try {
            price = Float.parseFloat(body.get("price"));
        } catch (RuntimeException e) {
            return pfs("PFS_PRICE_MUST_BE_FLOAT");
        }
        if (price != effectivePrice(master)) {
            return new JSONObject().put("error", new JSONObject().put("code", "PFS_RENT_ARTICLE_BAD_PRICE")
                    .put("param", new JSONObject().put("realPrice", String.valueOf(effectivePrice(master)))));
        }
        if (!isPaid()) {
            return pfs("PFS_RENT_SERVICE_DISABLED");
        }
        if ("PREPAID".equals(body.get("paymentMode"))) {
            mPrepaid.put(user.split("\\.")[0], prepaid(user).subtract(prepaid(user).min(new BigDecimal(body.get("price")))));
        }
        int n = mNextId++;
        long hours = mData.getJSONObject("rentalHours").optLong(article.getString("catalog"), 48);
        JSONObject ticket = new JSONObject().put("id", "TK" + n).put("playId", "PL" + n)
                .put("maxWatchingDate", System.currentTimeMillis() + hours * 3600 * 1000)
                .put("commercializationId", commercializationId)
                .put("masterId", article.getString("id") + "-" + master.getString("definition"))
                .put("articleId", article.getString("id"));
        tickets(user).add(ticket);
        return response(new JSONObject().put("orderId", "OR" + n).put("ticketId", "TK" + n));
    }

    /** the article and master data of a commercialization id, null when none has it */
    private JSONObject[] commercialization(String id) throws JSONException {
        for (JSONObject a : mArticles.values()) {
            JSONArray masters = a.optJSONArray("masters");
            for (int i = 0; masters != null && i < masters.length(); i++) {
                JSONObject m = masters.getJSONObject(i);
                if ((a.getString("id") + "-" + m.getString("definition") + "-" + m.optString("type", "TVOD")).equals(id)) {
                    return new JSONObject[]{a, m};
                }
            }
        }
        return null;
    }

    /** play info for a ticket's play id, or for a pass commercialization when subscribed */
    private JSONObject play(String host, String user, String playId, String uniqueId) throws JSONException {
        String master = null;
        for (JSONObject t : tickets(user)) {
            if (t.getString("playId").equals(playId)) {
                master = t.getString("masterId");
            }
        }
        JSONObject[] pass = commercialization(playId);
        if (master == null && pass != null && pass[1].optString("type").equals("PASS")) {
            if (!isPaid()) {
                return pfs("PFS_SVOD_NOT_SUBSCRIBED");
            }
            master = pass[0].getString("id") + "-" + pass[1].getString("definition");
        }
        if (master == null) {
            return pfs("PFS_INVALID_TICKET");
        }
        return response(new JSONObject().put("streamUrl", host + "/streams/" + master + ".m3u8")
                .put("licenseRetrievalURL", host + "/drm/licence")
                .put("drmToken", Integer.toHexString((user + "|" + playId + "|" + uniqueId).hashCode()))
                .put("timecode", "0"));
    }

    // ------------------------------------------------------------------ push

    /** AMP getService actions: subscriptions kept per device (X_AMP_MID) and the versioning answer */
    private void amp(HttpExchange ex, String action, String method, String ampBody) throws IOException, JSONException {
        String device = ex.getRequestHeaders().getFirst("X_AMP_MID");
        if ("getVersioning".equals(action)) {
            int level = Integer.parseInt(System.getProperty(UPDATE_LEVEL, "0"));
            JSONObject versioning = mData.getJSONObject("versioning");
            send(ex, 200, "application/json", new JSONObject().put("updateLevel", level)
                    .put("message", versioning.getJSONArray("messages").optString(level, ""))
                    .put("storeUrl", versioning.getString("storeUrl")).toString());
            return;
        }
        if (device == null) {
            send(ex, 400, "application/xml", "<richmediaresponse><status>NO_DEVICE</status></richmediaresponse>");
            return;
        }
        synchronized (mPush) {
            if ("manageSubscriptions".equals(action) && method.equals("POST")) {
                Map<String, String> kept = mPush.get(device);
                if (kept == null) {
                    mPush.put(device, kept = new LinkedHashMap<String, String>());
                }
                Matcher token = Pattern.compile("<token>.*?</token>|<token/>", Pattern.DOTALL).matcher(ampBody);
                kept.put("", token.find() ? token.group() : "<token/>");
                Matcher m = Pattern.compile("<subscription>.*?<category>(.*?)</category>.*?</subscription>",
                        Pattern.DOTALL).matcher(ampBody);
                while (m.find()) {
                    kept.put(m.group(1), m.group());
                }
                send(ex, 200, "application/xml", "<richmediaresponse><status>OK</status></richmediaresponse>");
            } else if ("getSubscriptions".equals(action)) {
                Map<String, String> kept = mPush.get(device);
                StringBuilder sb = new StringBuilder();
                if (kept != null) {
                    for (String element : kept.values()) {
                        sb.append(element);
                    }
                }
                send(ex, 200, "application/xml", "<richmediaresponse>" + (kept == null ? "<subscriptions/>"
                        : "<subscriptions channel=\"GCM\">" + sb + "</subscriptions>") + "</richmediaresponse>");
            } else if ("unsubscribeAll".equals(action)) {
                mPush.remove(device);
                send(ex, 200, "application/xml", "<richmediaresponse><status>OK</status></richmediaresponse>");
            } else {
                send(ex, 400, "application/xml", "<richmediaresponse><status>UNKNOWN_ACTION</status></richmediaresponse>");
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject response(JSONObject body) throws JSONException {
        return new JSONObject().put("response", body);
    }

    /** a purchase/play error the app dispatches on */
    private static JSONObject pfs(String code) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("param", new JSONObject()));
    }

    /** a catalogue error */
    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("stackTrace", ""));
    }

    /** the value of the wassup cookie, which names the user; null when absent */
    private static String cookie(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (int i = 0; cookies != null && i < cookies.size(); i++) {
            for (String c : cookies.get(i).split(";")) {
                if (c.trim().startsWith("wassup=") && c.trim().length() > 7) {
                    return c.trim().substring(7);
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String encoded, String charset) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return values;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** a solid-colour RGB PNG */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0);
            for (int x = 0; x < width; x++) {
                deflater.write(rgb >> 16);
                deflater.write(rgb >> 8);
                deflater.write(rgb);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
