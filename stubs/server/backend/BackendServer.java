// Stand-in for the app's backend server (the real one can't be had): a small HTTP server on
// 127.0.0.1 answering the protocol that TopicNetWork/TopicNet build, from stubs/backend-data.json.
package backend;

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

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    static final int PAGE_SIZE = 5;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** The loaded data; public so a test can change it (latest version, upgrade level...) before a request. */
    public JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    // order id -> {"goods": the goods of the data, "paid": boolean}
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger orderCounter = new AtomicInteger(1000);
    private final BackendPages pages = new BackendPages(this);
    // the pictures the data names (/static/icon/..., /static/thumb/...), beside the data file
    private final Path staticDir;

    /** One request: path, content type, raw body, query and form fields (form wins). */
    static class Req {
        String path, contentType;
        byte[] body;
        final Map<String, String> params = new HashMap<>();

        String p(String key) {
            return params.getOrDefault(key, "");
        }
    }

    private BackendServer(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("backend.data", "stubs/backend-data.json"));
        staticDir = dataFile.resolveSibling("static");
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on the port (0 = any free port) of 127.0.0.1. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException("backend stand-in: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A test's own call: the only way an order becomes paid. */
    public void markPaid(String orderId) {
        if (!orders.containsKey(orderId)) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        orders.get(orderId).addProperty("paid", true);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("backend stand-in listening on " + s.base());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req();
            req.path = ex.getRequestURI().getPath();
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            req.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            if (req.contentType != null && req.contentType.contains("x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            if (req.path.startsWith("/static/")) {
                // a picture that isn't held falls through to the 404 below
                Path file = staticDir.resolve(req.path.substring("/static/".length())).normalize();
                if (file.startsWith(staticDir) && Files.isRegularFile(file)) {
                    send(ex, 200, file.toString().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
                    return;
                }
            }
            Object answer = req.path.equals("/ocr") ? BackendOcr.ocr(req) : api(req);
            if (answer == null) {
                answer = pages.page(req);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) answer);
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The JSON answer, or null (page or 404). */
    private JsonObject api(Req req) throws Exception {
        switch (req.path) {
            case "/apps/list": return appsList();
            case "/app/update": return update(req.p("version"));
            case "/search": return search(req.p("word").trim());
            case "/weather": return weather(req.p("location"));
            case "/news/categories": return categories();
            case "/news/list": return newsList(req.p("cat_id"), req.p("offset"));
            case "/app/detail": return obj("app_info", appInfo(app(req.p("app_id"))));
            case "/chat/send": return chat(app(req.p("app_id")), req.p("content"));
            case "/pay/create": return payCreate(newOrder(req.p("goods_cat_id"), req.p("goods_id")));
            case "/pay/params": return payParams(req.p("order_id"), req.p("pay_source"));
            case "/pay/items": return payItems(req.p("order_id"));
            default: return null;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {k1: v1, k2: v2, ...}; values are JSON elements, numbers, booleans, strings or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Data values that start with "/" are this server's paths. */
    String abs(String v) { return v.startsWith("/") ? base() + v : v; }

    /** A copy of a data value with every "/..." string made absolute. */
    JsonElement absAll(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), absAll(en.getValue())));
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absAll(x)));
            return a;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? new JsonPrimitive(abs(e.getAsString())) : e;
    }

    /** The named fields of a data object, "/..." made absolute. */
    JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, abs(s(src, k)));
        }
        return o;
    }

    /** The first object of data[list] whose field matches each given value. */
    JsonObject find(String list, String... fieldValues) {
        next:
        for (JsonElement e : arr(data, list)) {
            for (int i = 0; i < fieldValues.length; i += 2) {
                if (!s(e.getAsJsonObject(), fieldValues[i]).equals(fieldValues[i + 1])) {
                    continue next;
                }
            }
            return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject app(String appId) { return find("apps", "app_id", appId); }
    JsonObject article(String articleId) { return find("news", "article_id", articleId); }
    String articleUrl(JsonObject a) { return base() + "/page/article/" + s(a, "article_id"); }

    JsonObject articleShare(JsonObject a) {
        return obj("title", s(a, "title"), "desc", s(a, "desc"), "icon", abs(s(a, "thumb")), "url", articleUrl(a),
                "share_type", "1");
    }

    /** An app's share info; its page: its target for a web app, else /page/app/{id}. */
    JsonObject appShare(JsonObject app) {
        return obj("title", s(app, "app_name"), "desc", s(app, "intro"), "icon", abs(s(app, "icon")),
                "url", "2".equals(s(app, "kind")) ? abs(s(app, "target")) : base() + "/page/app/" + s(app, "app_id"));
    }

    private JsonObject appsList() {
        JsonArray items = new JsonArray();
        arr(data, "apps").forEach(a -> items.add(pick(a.getAsJsonObject(), "app_id", "app_name", "icon", "kind", "target")));
        return obj("items", items, "pay_urls", absAll(arr(data, "pay_urls")));
    }

    /** Compares dotted version numbers ("1.0.8" < "1.0.10"); missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(num(i < x.length ? x[i] : ""), num(i < y.length ? y[i] : ""));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long num(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.substring(0, Math.min(18, digits.length())));
    }

    private JsonObject update(String version) {
        JsonObject u = data.getAsJsonObject("update");
        if (compareVersions(version, s(u, "latest_version")) >= 0) {
            return obj("version_info", obj("app_name", s(u, "app_name"), "upgrade_level", "0"));
        }
        String level = compareVersions(version, s(u, "force_below")) < 0 ? "3" : "2";
        return obj("version_info", obj("app_name", s(u, "app_name"), "upgrade_level", level,
                "upgrade_info", pick(u, "title", "upgrade_info", "down_url")));
    }

    /** The first app whose name holds the word, else the first article whose title holds it. */
    private JsonObject search(String word) {
        JsonObject app = first("apps", "app_name", word), r = null;
        JsonObject a = app != null ? null : first("news", "title", word);
        if (app != null && "1".equals(s(app, "kind"))) {
            r = obj("word", word, "kind", "1", "target", s(app, "app_id"), "title", s(app, "app_name"));
        } else if (app != null) {
            r = obj("word", word, "kind", "2", "target", abs(s(app, "target")), "title", s(app, "app_name"), "share_info", appShare(app));
        } else if (a != null) {
            r = obj("word", word, "kind", "2", "target", articleUrl(a), "title", s(a, "title"), "share_info", articleShare(a));
        }
        return obj("search_result", r);
    }

    private JsonObject first(String list, String field, String part) {
        for (JsonElement e : part.isEmpty() ? new JsonArray() : arr(data, list)) {
            if (s(e.getAsJsonObject(), field).contains(part)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject weather(String location) {
        JsonArray areas = arr(data, "areas");
        JsonObject best = areas.get(0).getAsJsonObject();
        try {
            String[] ll = location.split(",");
            double lng = Double.parseDouble(ll[0].trim()), lat = Double.parseDouble(ll[1].trim());
            for (JsonElement e : areas) {
                best = distance(e.getAsJsonObject(), lng, lat) < distance(best, lng, lat) ? e.getAsJsonObject() : best;
            }
        } catch (RuntimeException noLocation) {
            // no or bad location: the first area
        }
        return obj("condition_info", best.getAsJsonObject("condition_info").deepCopy());
    }

    private static double distance(JsonObject area, double lng, double lat) {
        double dx = area.get("lng").getAsDouble() - lng, dy = area.get("lat").getAsDouble() - lat;
        return dx * dx + dy * dy;
    }

    private JsonObject categories() {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "categories")) {
            JsonObject c = e.getAsJsonObject();
            list.add(s(c, "url").isEmpty() ? pick(c, "cat_id", "name") : pick(c, "cat_id", "name", "url"));
        }
        return obj("categories", list);
    }

    /** Page after the article offset ("0" or empty: the first page) of the category. */
    private JsonObject newsList(String catId, String offset) {
        JsonArray all = new JsonArray(), news = new JsonArray();
        int start = offset.isEmpty() || offset.equals("0") ? 0 : -1;
        for (JsonElement e : arr(data, "news")) {
            if (s(e.getAsJsonObject(), "cat_id").equals(catId)) {
                all.add(e);
                start = s(e.getAsJsonObject(), "article_id").equals(offset) ? all.size() : start;
            }
        }
        start = start < 0 ? all.size() : start; // unknown offset: nothing follows
        int end = Math.min(all.size(), start + PAGE_SIZE);
        for (int i = start; i < end; i++) {
            JsonObject a = all.get(i).getAsJsonObject(), n = pick(a, "article_id", "title");
            n.addProperty("url", articleUrl(a));
            n.addProperty("thumb", abs(s(a, "thumb")));
            n.add("share_info", articleShare(a));
            news.add(n);
        }
        return obj("is_last_page", end >= all.size() ? "1" : "0", "news", news);
    }

    private JsonObject appInfo(JsonObject app) {
        if (app == null) {
            return null;
        }
        JsonObject o = pick(app, "app_id", "app_name", "icon", "intro", "desc", "from");
        JsonArray articles = new JsonArray();
        for (JsonElement id : arr(app, "articles")) {
            JsonObject a = article(id.getAsString());
            if (a != null) {
                articles.add(s(a, "title") + "#" + articleUrl(a));
            }
        }
        o.add("articles", articles);
        o.add("share_info", appShare(app));
        return o;
    }

    /** The reply of the app's first keyword that the content holds, else its default reply. */
    private JsonObject chat(JsonObject app, String content) {
        if (app == null || !app.has("default_reply")) {
            return null;
        }
        for (JsonElement e : arr(app, "keywords")) {
            String word = s(e.getAsJsonObject(), "word");
            if (!word.isEmpty() && content.contains(word)) {
                return obj("reply", absAll(e.getAsJsonObject().get("reply")));
            }
        }
        return obj("reply", absAll(app.get("default_reply")));
    }

    /** A new unpaid order of known goods (its id: "CX" + counter), or null. */
    synchronized JsonObject newOrder(String catId, String goodsId) {
        JsonObject goods = find("goods", "goods_cat_id", catId, "goods_id", goodsId);
        if (goods == null) {
            return null;
        }
        String id = "CX" + orderCounter.incrementAndGet();
        JsonObject order = obj("order_id", id, "goods", goods, "paid", false);
        orders.put(id, order);
        return order;
    }

    JsonObject order(String id) { return orders.get(id); }

    private JsonObject payCreate(JsonObject order) {
        return obj("pay_url", order == null ? "" : base() + "/pay/page/" + s(order, "order_id"));
    }

    private JsonObject payParams(String orderId, String source) throws Exception {
        JsonObject order = orders.get(orderId), m = data.getAsJsonObject("merchant");
        if (order == null) {
            return null;
        }
        JsonObject goods = order.getAsJsonObject("goods"), p = obj("order_id", orderId);
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (source.equals("6")) {
            p.addProperty("order_str", "out_trade_no=" + orderId + "&subject=" + s(goods, "name")
                    + "&total_amount=" + s(goods, "price"));
        } else if (source.equals("7")) {
            JsonObject prepay = obj("partnerid", s(m, "wx_partnerid"), "prepayid", "wx" + orderId,
                    "noncestr", nonce, "timestamp", seconds);
            prepay.addProperty("sign", hex("MD5", join(prepay)));
            p.add("prepay", prepay);
        } else if (source.equals("8")) {
            JsonObject qq = obj("tokenId", "qq" + orderId, "pubAcc", s(m, "qq_pub_acc"), "pubAccHint", s(m, "qq_pub_acc_hint"),
                    "nonce", nonce, "timeStamp", seconds, "bargainorId", s(m, "qq_bargainor_id"));
            qq.addProperty("sig", hex("SHA-1", join(qq)));
            qq.entrySet().forEach(en -> p.add(en.getKey(), en.getValue()));
        } else {
            return null;
        }
        return obj("payment_params", p);
    }

    private JsonObject payItems(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null) {
            return null;
        }
        JsonObject goods = order.getAsJsonObject("goods");
        return obj("item", obj("goods_info", pick(goods, "goods_id", "name", "price"),
                "order_info", obj("status", order.get("paid").getAsBoolean() ? "1" : "9", "app_return_url", ""),
                "redirect", absAll(goods.get("redirect"))));
    }

    /** k1=v1&k2=v2... of the object's fields. */
    private static String join(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        o.entrySet().forEach(en -> sb.append(sb.length() == 0 ? "" : "&").append(en.getKey()).append('=')
                .append(en.getValue().getAsString()));
        return sb.toString();
    }

    static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
