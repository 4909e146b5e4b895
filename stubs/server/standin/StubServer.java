/*
 * Stand-in for the servers the app calls and that can't be had here: the app's own service
 * (/ApplicationService.svc/json/<Method>/ and /LogService.svc/LogEvent/), the shopping-catalogue
 * publisher API (/publisher/3.0/json/GeneralSearch and CategoryTree), and the deals API
 * (/v2/deals.json). It answers from the catalogue file beside it (stubs/server/catalogue.json) and keeps
 * what the app writes in memory, so the matching reads return it (test-only paths: Posted/?Method=<Name>
 * lists stored writes, SetServerUP/?IsServerUP=false makes the availability check answer "down").
 * The NormeZo SDK's backend is installed on the same server by NormeZoBackend.
 * Run alone: java standin.StubServer [port]
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String DATE_TIME = "MM/dd/yyyy HH:mm";
    private final ObjectMapper om = new ObjectMapper();
    private final HttpServer server;
    private final ExecutorService pool;
    private final ObjectNode data;
    /** What the app wrote: consumers by id, alerts and reminders by "consumer-product", logged events, and every write request by method. */
    private final Map<Long, ObjectNode> consumers = new LinkedHashMap<>();
    private final Map<String, Double> priceAlerts = new HashMap<>();
    private final Map<String, String> reminders = new HashMap<>();
    private final ArrayNode events;
    private final Map<String, ArrayNode> posted = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long nextId = 10001;
    private boolean serverUp = true;

    /** Thrown by a handler for an unknown method or object: answered with 404. */
    private static class NotFound extends RuntimeException {
        NotFound(String what) { super(what); }
    }

    private interface Handler {
        /** Returns the JSON to send (null sends an empty body), or sends the answer itself and returns NONE. */
        Object handle(HttpExchange ex, String method, Map<String, String> q) throws Exception;
    }

    private static final Object NONE = new Object();

    private StubServer(int port) throws IOException {
        data = (ObjectNode) om.readTree(openCatalogue());
        events = om.createArrayNode();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        context("/ApplicationService.svc/json/", this::appService);
        context("/LogService.svc/", this::logService);
        context("/publisher/3.0/json/", this::shopping);
        context("/v2/deals.json", this::localDeals);
        context("/img/", this::image);
        context("/site/", this::site);
        NormeZoBackend.install(server);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + s.getUrl());
    }

    /** The catalogue: -Dstandin.catalogue, else stubs/server/catalogue.json from the working directory, else the test classpath. */
    private static InputStream openCatalogue() throws IOException {
        String path = System.getProperty("standin.catalogue", "stubs/server/catalogue.json");
        if (new File(path).isFile()) return new java.io.FileInputStream(path);
        InputStream in = StubServer.class.getResourceAsStream("/standin/catalogue.json");
        if (in == null) in = StubServer.class.getResourceAsStream("/catalogue.json");
        if (in == null) throw new IOException("catalogue not found: " + new File(path).getAbsolutePath());
        return in;
    }

    // ------------------------------------------------------------------ plumbing

    private void context(String prefix, Handler h) {
        server.createContext(prefix, ex -> {
            try {
                String path = ex.getRequestURI().getPath();
                String method = path.substring(Math.min(prefix.length(), path.length())).replaceAll("/+$", "");
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                Object out;
                synchronized (this) {
                    out = h.handle(ex, method, q);
                }
                if (out != NONE) {
                    send(ex, 200, "application/json; charset=utf-8",
                            out == null ? new byte[0] : om.writeValueAsBytes(out));
                }
            } catch (NotFound e) {
                send(ex, 404, "text/plain", ("Not found: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // an unencoded value (some calls send the password as is)
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** First present parameter among the given names. */
    private static String p(Map<String, String> q, String... keys) {
        for (String k : keys) {
            if (q.containsKey(k)) return q.get(k);
        }
        return null;
    }

    private static long pl(Map<String, String> q, long def, String... keys) {
        String v = p(q, keys);
        try {
            return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double pd(Map<String, String> q, double def, String... keys) {
        String v = p(q, keys);
        try {
            return v == null || v.isEmpty() ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Base URL as the client reached this server, so links work from wherever it called. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? "http://" + host : getUrl();
    }

    private String img(HttpExchange ex, String name) {
        return base(ex) + "/img/" + name + ".png";
    }

    private List<JsonNode> list(String name) {
        List<JsonNode> l = new ArrayList<>();
        data.withArray(name).forEach(l::add);
        return l;
    }

    private JsonNode find(String list, long id) {
        for (JsonNode n : data.withArray(list)) {
            if (n.path("id").asLong() == id) return n;
        }
        return null;
    }

    private ObjectNode product(long id) {
        JsonNode n = find("products", id);
        if (n == null) throw new NotFound("product " + id);
        return (ObjectNode) n;
    }

    private String name(String list, long id) {
        JsonNode n = find(list, id);
        return n == null ? "" : n.path("name").asText();
    }

    private static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    private static long time(JsonNode n) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(n.path("date").asText()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Category and all its descendants. */
    private Set<Long> subtree(long root) {
        Set<Long> ids = new HashSet<>();
        ids.add(root);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonNode c : data.withArray("categories")) {
                if (ids.contains(c.path("parentId").asLong()) && ids.add(c.path("id").asLong())) grew = true;
            }
        }
        return ids;
    }

    /** Products whose name, description or brand hold every word of the keyword (case-insensitive), or whose barcode is the keyword. */
    private List<JsonNode> search(String keyword, Set<Long> categories, Set<Long> brands) {
        List<JsonNode> hits = new ArrayList<>();
        String kw = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonNode pr : data.withArray("products")) {
            if (categories != null && !categories.contains(pr.path("categoryId").asLong())) continue;
            if (brands != null && !brands.contains(pr.path("brandId").asLong())) continue;
            String text = (pr.path("name").asText() + " " + pr.path("description").asText() + " "
                    + name("brands", pr.path("brandId").asLong())).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String w : kw.split("\\s+")) {
                if (!w.isEmpty() && !text.contains(w)) match = false;
            }
            if (kw.matches("\\d{6,14}")) {
                match = pr.path("barcode").asText().replaceFirst("^0+", "").equals(kw.replaceFirst("^0+", ""));
            }
            if (match) hits.add(pr);
        }
        return hits;
    }

    private static Set<Long> ids(String joined) {
        if (joined == null || joined.trim().isEmpty()) return null;
        Set<Long> s = new HashSet<>();
        for (String part : joined.split("[;,]")) {
            if (!part.trim().isEmpty()) s.add(Long.parseLong(part.trim()));
        }
        return s;
    }

    private double avg(JsonNode arr, String field) {
        double sum = 0;
        for (JsonNode n : arr) sum += n.path(field).asDouble();
        return arr.size() == 0 ? 0 : sum / arr.size();
    }

    private double minOffer(JsonNode pr) {
        double min = Double.MAX_VALUE;
        for (JsonNode o : pr.path("offers")) min = Math.min(min, o.path("price").asDouble());
        return min == Double.MAX_VALUE ? 0 : min;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private ObjectNode consumer(long id) {
        return consumers.computeIfAbsent(id, k -> {
            ObjectNode c = om.createObjectNode();
            c.put("UniqueID", k).put("Password", "").put("ShippingCountryID", 222).put("CurrencyID", 1)
                    .put("ImageID", 0).put("ShowFeedback", 0).put("Nickname", "");
            return c;
        });
    }

    /** The user as CreateConsumer / GetConsumerByUniqueID answer it. */
    private ObjectNode user(ObjectNode c) {
        ObjectNode u = c.deepCopy();
        u.remove(List.of("Nickname", "DeviceID"));
        u.set("ABTest", data.path("abTest"));
        return u;
    }

    private void record(String method, Map<String, String> q) {
        ObjectNode rec = om.valueToTree(q);
        rec.put("_time", now());
        posted.computeIfAbsent(method, k -> om.createArrayNode()).add(rec);
    }

    // ------------------------------------------------------------------ app JSON shapes

    private ObjectNode appProduct(HttpExchange ex, JsonNode pr) {
        ObjectNode o = om.createObjectNode();
        JsonNode r = pr.path("ratings"), imgs = pr.path("images");
        o.put("ID", pr.path("id").asLong()).put("Name", pr.path("name").asText())
                .put("Description", pr.path("description").asText())
                .put("ImageURL", imgs.size() > 0 ? img(ex, imgs.get(imgs.size() - 1).asText()) : "")
                .put("Barcode", pr.path("barcode").asText())
                .put("AvgPrice", Math.round(avg(pr.path("offers"), "price") * 100) / 100.0)
                .put("ReviewRating", avg(pr.path("reviews"), "rate"))
                .put("PriceChange", pr.path("priceChange").asDouble())
                .put("CategoryID", pr.path("categoryId").asLong()).put("BrandID", pr.path("brandId").asLong())
                .put("ExpertReviewRating", r.path("expert").asInt()).put("ExternalReviewsRating", r.path("external").asInt())
                .put("InternalReviewsRating", r.path("internal").asInt()).put("InternalAspectsRating", r.path("aspects").asInt())
                .put("HealthGradeRating", r.path("health").asInt()).put("PopularityGradeRating", r.path("popularity").asInt())
                .put("RecommendationRating", pr.path("recommendation").asInt());
        return o;
    }

    private ObjectNode appCategory(HttpExchange ex, JsonNode c) {
        ObjectNode o = om.createObjectNode();
        o.put("ID", c.path("id").asLong()).put("Name", c.path("name").asText())
                .put("ParentID", c.path("parentId").asLong()).put("ShouldDisplay", !c.path("hidden").asBoolean())
                .put("ImageURL", img(ex, c.path("image").asText())).put("SquareImageURL", img(ex, c.path("image").asText() + "-square"));
        return o;
    }

    private ObjectNode question(JsonNode qn) {
        ObjectNode o = om.createObjectNode();
        o.put("ID", qn.path("id").asLong()).put("Title", qn.path("title").asText()).put("Content", qn.path("content").asText())
                .put("Username", qn.path("username").asText()).put("LastUpdateAsString", qn.path("date").asText())
                .put("CommentCount", qn.path("responses").size()).put("ImageID", qn.path("imageId").asInt())
                .put("Level", qn.path("level").asInt());
        return o;
    }

    private ObjectNode response(JsonNode r) {
        ObjectNode o = om.createObjectNode();
        o.put("ID", r.path("id").asLong()).put("Comment", r.path("comment").asText())
                .put("LastUpdateAsString", r.path("date").asText()).put("LikeCount", r.path("likes").asInt())
                .put("User", r.path("user").asText()).put("ImageID", r.path("imageId").asInt())
                .put("UserLevel", r.path("level").asInt());
        return o;
    }

    private ArrayNode questions(java.util.function.Predicate<JsonNode> which) {
        List<JsonNode> l = list("questions");
        l.removeIf(which.negate());
        l.sort(Comparator.comparingLong(StubServer::time).reversed());
        ArrayNode a = om.createArrayNode();
        l.forEach(qn -> a.add(question(qn)));
        return a;
    }

    private JsonNode questionResponse(long responseId) {
        for (JsonNode qn : data.withArray("questions")) {
            for (JsonNode r : qn.path("responses")) {
                if (r.path("id").asLong() == responseId) return r;
            }
        }
        throw new NotFound("response " + responseId);
    }

    private ObjectNode deal(HttpExchange ex, JsonNode d) {
        ObjectNode o = om.createObjectNode();
        o.put("ID", d.path("id").asLong()).put("Title", d.path("title").asText()).put("Content", d.path("content").asText())
                .put("ContentURL", base(ex) + "/site/deal/" + d.path("id").asLong())
                .put("ImageURL", img(ex, d.path("image").asText())).put("ProductName", d.path("productName").asText())
                .put("MarkdownPercent", d.path("markdownPercent").asText());
        return o;
    }

    private List<JsonNode> deals(long countryId, long vendorId) {
        List<JsonNode> l = list("deals");
        l.removeIf(d -> (d.path("countryId").asLong() != 0 && d.path("countryId").asLong() != countryId)
                || (vendorId != 0 && d.path("vendorId").asLong() != vendorId));
        return l;
    }

    // ------------------------------------------------------------------ /ApplicationService.svc/json/

    private Object appService(HttpExchange ex, String method, Map<String, String> q) {
        long consumerId = pl(q, 0, "UniqueID", "ConsumerID", "consumerID");
        long productId = pl(q, 0, "ProductID", "PRID", "productID", "productId");
        ArrayNode out = om.createArrayNode();
        switch (method) {
            case "IsServerAvailableStructured":
                return om.createObjectNode().put("IsServerUP", serverUp);
            case "SetServerUP": // for tests: IsServerUP=false makes the availability check answer "down"
                serverUp = Boolean.parseBoolean(p(q, "IsServerUP"));
                return true;

            // ---- consumer
            case "CreateConsumer": {
                record(method, q);
                String device = p(q, "deviceid", "DeviceID");
                for (ObjectNode c : consumers.values()) {
                    if (device != null && device.equals(c.path("DeviceID").asText())) return user(c);
                }
                ObjectNode c = consumer(nextId++);
                c.put("Password", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
                if (device != null) c.put("DeviceID", device);
                return user(c);
            }
            case "GetConsumerByUniqueID": {
                ObjectNode c = consumers.get(consumerId);
                return c != null && c.path("Password").asText().equals(p(q, "Password")) ? user(c) : null;
            }
            case "UpdateConsumerPref": {
                record(method, q);
                ObjectNode c = consumer(consumerId);
                if (c.path("Password").asText().isEmpty() && p(q, "Password") != null) c.put("Password", p(q, "Password"));
                if (p(q, "ShippingCountryID", "CountryID") != null) c.put("ShippingCountryID", pl(q, 222, "ShippingCountryID", "CountryID"));
                if (p(q, "CurrencyID") != null) c.put("CurrencyID", pl(q, 1, "CurrencyID"));
                if (p(q, "ImageID", "AvatarID") != null) c.put("ImageID", pl(q, 0, "ImageID", "AvatarID"));
                if (p(q, "Nickname", "NickName", "Username") != null) c.put("Nickname", p(q, "Nickname", "NickName", "Username"));
                return user(c);
            }
            case "GetAllPreferenceTypes":
                for (JsonNode t : data.withArray("preferenceTypes")) {
                    out.add(om.createObjectNode().put("ID", t.path("id").asLong()).put("Name", t.path("name").asText()));
                }
                return out;
            case "GetABTestParams":
                return data.path("abTest");

            // ---- products
            case "SearchProductsByKeywordWithFilters": {
                String kw = p(q, "keyword", "Keyword");
                Set<Long> cats = null;
                if (ids(p(q, "Categories")) != null) {
                    cats = new HashSet<>();
                    for (long c : ids(p(q, "Categories"))) cats.addAll(subtree(c));
                }
                ObjectNode res = om.createObjectNode();
                ArrayNode prods = res.putArray("Products"), brands = res.putArray("Brands"), categories = res.putArray("Categories");
                search(kw, cats, ids(p(q, "Brands"))).forEach(pr -> prods.add(appProduct(ex, pr)));
                Set<Long> seenB = new HashSet<>(), seenC = new HashSet<>();
                for (JsonNode pr : search(kw, null, null)) { // the facets of the unfiltered hits
                    long b = pr.path("brandId").asLong(), c = pr.path("categoryId").asLong();
                    if (seenB.add(b)) brands.add(om.createObjectNode().put("ID", b).put("Name", name("brands", b)));
                    if (seenC.add(c) && find("categories", c) != null) categories.add(appCategory(ex, find("categories", c)));
                }
                return res;
            }
            case "GetProduct":
                return appProduct(ex, product(productId));
            case "GetPopularProductsByPage": {
                List<JsonNode> l = list("products");
                l.sort(Comparator.comparingInt((JsonNode n) -> n.path("popularity").asInt()).reversed());
                int page = (int) Math.max(0, pl(q, 0, "Offset")), size = 10;
                for (int i = page * size; i < Math.min(l.size(), page * size + size); i++) out.add(appProduct(ex, l.get(i)));
                return out;
            }
            case "GetProductTA": {
                JsonNode c = product(productId).path("campaign");
                return c.isMissingNode() ? null : om.createObjectNode().put("ID", c.path("id").asLong())
                        .put("Description", c.path("description").asText()).put("TypeID", c.path("typeId").asInt());
            }
            case "GetCategoryTree":
                for (JsonNode c : data.withArray("categories")) out.add(appCategory(ex, c));
                return out;
            case "GetReviewsByProduct": {
                long i = 1;
                for (JsonNode r : product(productId).path("reviews")) {
                    out.add(om.createObjectNode().put("ID", r.path("id").asLong(productId * 100 + i++)).put("Title", r.path("title").asText())
                            .put("Content", r.path("content").asText()).put("ReviewSource", r.path("source").asText())
                            .put("Rate", r.path("rate").asDouble()).put("ReviewerName", r.path("reviewer").asText())
                            .put("ReviewDateAsString", r.path("date").asText()));
                }
                return out;
            }
            case "SubmitReview": {
                record(method, q);
                ArrayNode reviews = product(productId).withArray("reviews");
                String reviewer = p(q, "ReviewerName", "Username", "Nickname");
                if (reviewer == null) reviewer = consumer(consumerId).path("Nickname").asText();
                ObjectNode r = om.createObjectNode();
                r.put("id", nextId++).put("title", p(q, "Title")).put("content", p(q, "Content", "Review", "Text"))
                        .put("source", "0").put("rate", pd(q, 0, "Rate", "Rating", "Price")).put("reviewer", reviewer)
                        .put("date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
                reviews.insert(0, r); // newest first
                return true;
            }
            case "GetSpecificationByProduct":
                for (JsonNode g : product(productId).path("specs")) {
                    for (JsonNode f : g.path("features")) {
                        for (JsonNode v : f.path("values")) out.add(om.createObjectNode().put("Name", f.path("name").asText()).put("Content", v.asText()));
                    }
                }
                return out;
            case "CreateProductAspectWithoutPoll": {
                record(method, q);
                product(productId).withArray("aspects").add(om.createObjectNode().put("id", nextId++)
                        .put("title", p(q, "title")).put("value", p(q, "value")).put("positive", Boolean.parseBoolean(p(q, "aspect"))));
            } // answers with the product's aspects
            case "GetAspectsByProduct": {
                long i = 1;
                for (JsonNode a : product(productId).path("aspects")) {
                    out.add(om.createObjectNode().put("ID", a.path("id").asLong(productId * 100 + i++))
                            .put("Title", a.path("title").asText()).put("Value", a.path("value").asText())
                            .put("IsPositive", a.path("positive").asBoolean()));
                }
                return out;
            }
            case "GetRecommendationByProductByConsumer": {
                long i = 1;
                for (JsonNode r : product(productId).path("reasons")) {
                    out.add(om.createObjectNode().put("ID", productId * 100 + i++).put("Value", r.path("value").asText())
                            .put("Sentiment", r.path("sentiment").asInt()).put("IntValue", r.path("intValue").asLong())
                            .put("ReasonTypeName", r.path("type").asText()).put("ReasonTypeDesc", r.path("desc").asText()));
                }
                return out;
            }
            case "GetLocalStores":
            case "GetLocalStoresWithoutCords": {
                List<JsonNode> stores = new ArrayList<>();
                product(productId).path("localStores").forEach(stores::add);
                if (q.containsKey("Latitude") && q.containsKey("Longitude")) {
                    double lat = pd(q, 0, "Latitude"), lng = pd(q, 0, "Longitude");
                    stores.sort(Comparator.comparingDouble(s -> distanceKm(lat, lng, s.path("lat").asDouble(), s.path("lng").asDouble())));
                }
                long i = 1;
                for (JsonNode s : stores) {
                    out.add(om.createObjectNode().put("ID", productId * 100 + i++).put("Price", s.path("price").asDouble())
                            .put("Name", s.path("name").asText()).put("Phone", s.path("phone").asText())
                            .put("Address", s.path("address").asText()).put("Quantity", s.path("quantity").asText())
                            .put("Latitude", s.path("lat").asDouble()).put("Longitude", s.path("lng").asDouble()));
                }
                return out;
            }
            case "GetPricesByProduct": {
                JsonNode pr = product(productId), imgs = pr.path("images");
                double rate = data.path("currencyRates").path(String.valueOf(pl(q, 1, "currencyID", "CurrencyID"))).asDouble(1);
                for (JsonNode o : pr.path("offers")) {
                    long v = o.path("vendorId").asLong();
                    out.add(om.createObjectNode().put("ID", v).put("VendorName", name("vendors", v))
                            .put("ProductDisplayPrice", Math.round(o.path("price").asDouble() * rate * 100) / 100.0)
                            .put("ProductURL", base(ex) + "/site/offer/" + v + "/" + productId).put("HasPriceProtection", 0)
                            .put("ProductName", pr.path("name").asText())
                            .put("ProductImageURL", imgs.size() > 0 ? img(ex, imgs.get(imgs.size() - 1).asText()) : "")
                            .put("OpenBrowser", false));
                }
                return out;
            }
            case "GetChecklistByProduct": {
                List<Long> chain = new ArrayList<>();
                for (JsonNode c = find("categories", product(productId).path("categoryId").asLong()); c != null;
                     c = find("categories", c.path("parentId").asLong())) {
                    chain.add(0, c.path("id").asLong());
                }
                for (long c : chain) {
                    for (JsonNode item : data.withArray("checklists")) {
                        if (item.path("categoryId").asLong() == c) {
                            out.add(om.createObjectNode().put("ID", item.path("id").asLong()).put("Content", item.path("content").asText()));
                        }
                    }
                }
                return out;
            }
            case "AddPriceAlert":
                record(method, q);
                priceAlerts.put(consumerId + "-" + productId, pd(q, 0, "price", "Price"));
                return true;
            case "GetPriceAlert": {
                record(method, q);
                Double price = priceAlerts.get(consumerId + "-" + productId);
                return price == null ? null : om.createObjectNode().put("ID", productId).put("Price", price);
            }
            case "AddProductReminder": {
                record(method, q);
                String d = p(q, "Reminder"); // MM-dd-yyyy
                if (d == null || !d.matches("\\d{2}-\\d{2}-\\d{4}")) throw new IllegalArgumentException("Reminder must be MM-dd-yyyy");
                reminders.put(consumerId + "-" + productId, d.replace('-', '/'));
                return true;
            }
            case "GetProductReminder": {
                record(method, q);
                String d = reminders.get(consumerId + "-" + productId);
                return d == null ? null : om.createObjectNode().put("ID", productId).put("ReminderDateAsString", d);
            }

            // ---- deals
            case "GetDeals":
                deals(pl(q, 0, "CountryID"), 0).forEach(d -> out.add(deal(ex, d)));
                return out;
            case "GetVendorDeals":
                deals(pl(q, 0, "CountryID"), pl(q, -1, "VendorID")).forEach(d -> out.add(deal(ex, d)));
                return out;
            case "GetDealsGroupedByVendor": {
                Map<Long, Integer> counts = new LinkedHashMap<>();
                deals(pl(q, 0, "CountryID"), 0).forEach(d -> counts.merge(d.path("vendorId").asLong(), 1, Integer::sum));
                counts.forEach((v, n) -> out.add(om.createObjectNode().put("ID", v).put("VendorID", v).put("VendorName", name("vendors", v))
                        .put("DealCount", n).put("ImageURL", img(ex, find("vendors", v).path("image").asText()))));
                return out;
            }

            // ---- forum
            case "GetLatestQuestions":
                return questions(qn -> true);
            case "GetConsumerQuestions":
                return questions(qn -> {
                    if (qn.path("consumerId").asLong() == consumerId && consumerId != 0) return true;
                    for (JsonNode r : qn.path("responses")) if (r.path("consumerId").asLong() == consumerId && consumerId != 0) return true;
                    return false;
                });
            case "GetCommunityQuestion": {
                JsonNode qn = find("questions", pl(q, 0, "QID"));
                if (qn == null) throw new NotFound("question");
                return question(qn);
            }
            case "GetProductCommunityQuestion": {
                ArrayNode l = questions(qn -> qn.path("productId").asLong() == productId);
                return l.size() == 0 ? null : l.get(0);
            }
            case "CreateCommunityPublicAndExpertQuestion": {
                record(method, q);
                ObjectNode qn = data.withArray("questions").addObject();
                qn.put("id", nextId++).put("productId", productId).put("consumerId", consumerId)
                        .put("title", p(q, "Title")).put("content", p(q, "Question")).put("username", p(q, "Username"))
                        .put("date", now()).put("imageId", consumer(consumerId).path("ImageID").asInt()).put("level", 1)
                        .put("type", pl(q, 0, "QType")).putArray("responses");
                return question(qn);
            }
            case "GetQuestionResponse": {
                JsonNode qn = find("questions", pl(q, 0, "QuestionID"));
                if (qn == null) throw new NotFound("question");
                qn.path("responses").forEach(r -> out.add(response(r)));
                return out;
            }
            case "CreateCommunityResponse": {
                record(method, q);
                ObjectNode qn = (ObjectNode) find("questions", pl(q, 0, "QuestionID"));
                if (qn == null) throw new NotFound("question");
                ObjectNode r = qn.withArray("responses").addObject();
                r.put("id", nextId++).put("consumerId", consumerId).put("comment", p(q, "QuestionResponse"))
                        .put("user", p(q, "Username")).put("date", now()).put("likes", 0)
                        .put("imageId", consumer(consumerId).path("ImageID").asInt()).put("level", 1);
                qn.put("date", r.path("date").asText()); // last activity
                return response(r);
            }
            case "CreateCommunityLike": {
                record(method, q);
                ObjectNode r = (ObjectNode) questionResponse(pl(q, 0, "ResponseID"));
                r.put("likes", r.path("likes").asInt() + 1);
                return response(r);
            }

            // ---- writes with no read of their own in the app: kept, listed by Posted/?Method=
            case "UpdateUserPreferences":
            case "AddSocialProductFeedback":
            case "AddConsumerFeedback":
            case "AddPriceReminder":
            case "AddConsumerProductStoreVisit":
            case "AddConsumerDealVisit":
            case "AddQuestionPost":
                record(method, q);
                return true;
            case "Posted": // for tests: what was written with the given method
                return posted.getOrDefault(p(q, "Method"), om.createArrayNode());
            default:
                throw new NotFound(method);
        }
    }

    // ------------------------------------------------------------------ /LogService.svc/

    private Object logService(HttpExchange ex, String method, Map<String, String> q) {
        switch (method) {
            case "LogEvent": {
                // Params = "id~event~k,v;k,v;EVENT_DATE,date|id~event~..."
                String all = p(q, "Params");
                if (all != null && !all.isEmpty()) {
                    for (String rec : all.split("\\|")) {
                        String[] f = rec.split("~", 3);
                        ObjectNode e = events.addObject();
                        e.put("ID", f[0]).put("Event", f.length > 1 ? f[1] : "");
                        ObjectNode params = e.putObject("Params");
                        if (f.length > 2) {
                            for (String kv : f[2].split(";")) {
                                int c = kv.indexOf(',');
                                if (c > 0) params.put(kv.substring(0, c), kv.substring(c + 1));
                            }
                        }
                    }
                }
                return true;
            }
            case "Events": // for tests: every event logged so far
                return events;
            default:
                throw new NotFound(method);
        }
    }

    // ------------------------------------------------------------------ /publisher/3.0/json/

    private ObjectNode shoppingProduct(HttpExchange ex, JsonNode pr, boolean specs, boolean offers) {
        ObjectNode o = om.createObjectNode();
        long id = pr.path("id").asLong();
        o.put("id", id).put("name", pr.path("name").asText()).put("shortDescription", pr.path("name").asText())
                .put("fullDescription", pr.path("description").asText()).put("categoryId", pr.path("categoryId").asLong());
        o.putObject("brand").put("id", pr.path("brandId").asLong()).put("name", name("brands", pr.path("brandId").asLong()));
        ArrayNode images = o.putObject("images").putArray("image");
        int size = 60;
        for (JsonNode i : pr.path("images")) { // smallest first, as the client takes the last
            images.addObject().put("sourceURL", img(ex, i.asText())).put("height", size).put("width", size).put("available", true);
            size *= 3;
        }
        double max = 0;
        for (JsonNode off : pr.path("offers")) max = Math.max(max, off.path("price").asDouble());
        o.putObject("minPrice").put("value", String.format(Locale.US, "%.2f", minOffer(pr)));
        o.putObject("maxPrice").put("value", String.format(Locale.US, "%.2f", max));
        o.putObject("rating").put("rating", String.format(Locale.US, "%.1f", avg(pr.path("reviews"), "rate")))
                .put("reviewCount", pr.path("reviews").size()).put("reviewURL", base(ex) + "/site/reviews/" + id);
        if (specs) {
            ArrayNode groups = o.putObject("specifications").putArray("featureGroup");
            for (JsonNode g : pr.path("specs")) {
                ObjectNode group = groups.addObject().put("name", g.path("group").asText());
                ArrayNode features = group.putArray("feature");
                for (JsonNode f : g.path("features")) {
                    features.addObject().put("name", f.path("name").asText()).set("value", f.path("values"));
                }
            }
        }
        if (offers) {
            ArrayNode list = o.putObject("offers").putArray("offer");
            for (JsonNode off : pr.path("offers")) {
                long v = off.path("vendorId").asLong();
                ObjectNode offer = list.addObject().put("id", id * 100 + v).put("name", pr.path("name").asText())
                        .put("offerURL", base(ex) + "/site/offer/" + v + "/" + id);
                offer.putObject("basePrice").put("value", String.format(Locale.US, "%.2f", off.path("price").asDouble())).put("currency", "USD");
                ArrayNode imgs = offer.putObject("imageList").putArray("image");
                for (JsonNode i : pr.path("images")) imgs.addObject().put("sourceURL", img(ex, i.asText()));
                offer.putObject("store").put("id", v).put("name", name("vendors", v))
                        .putObject("logo").put("sourceURL", img(ex, find("vendors", v).path("image").asText()));
            }
        }
        return o;
    }

    private Object shopping(HttpExchange ex, String method, Map<String, String> q) {
        ObjectNode res = om.createObjectNode();
        switch (method) {
            case "GeneralSearch": {
                List<JsonNode> hits;
                boolean specs = "true".equals(q.get("showProductSpecs")), offers = !"false".equals(q.get("showProductOffers"));
                if (q.containsKey("productId")) {
                    hits = new ArrayList<>();
                    JsonNode pr = find("products", pl(q, 0, "productId"));
                    if (pr != null) hits.add(pr);
                } else {
                    long cat = pl(q, 0, "categoryId");
                    hits = search(q.get("keyword"), cat == 0 ? null : subtree(cat), null);
                }
                int limit = (int) pl(q, 25, "numItems");
                if (hits.size() > limit) hits = hits.subList(0, limit);
                // items grouped by category, as the client reads categories.category[].items.item[].product
                Map<Long, ArrayNode> byCat = new LinkedHashMap<>();
                for (JsonNode pr : hits) {
                    byCat.computeIfAbsent(pr.path("categoryId").asLong(), k -> om.createArrayNode())
                            .addObject().set("product", shoppingProduct(ex, pr, specs, offers));
                }
                ObjectNode cats = res.putObject("categories");
                cats.put("matchedCategoryCount", byCat.size()).put("returnedCategoryCount", byCat.size());
                ArrayNode arr = cats.putArray("category");
                byCat.forEach((c, items) -> {
                    ObjectNode cn = arr.addObject().put("id", c).put("name", name("categories", c));
                    cn.putObject("items").put("matchedItemCount", items.size()).put("returnedItemCount", items.size()).set("item", items);
                });
                return res;
            }
            case "CategoryTree": {
                long id = pl(q, 0, "categoryId");
                JsonNode self = find("categories", id);
                if (id != 0 && self == null) {
                    res.putObject("exceptions").putArray("exception").addObject().put("type", "error").put("message", "Category " + id + " not found");
                    return res;
                }
                ObjectNode cat = res.putObject("category").put("id", id).put("name", self == null ? "All Categories" : self.path("name").asText());
                ArrayNode children = om.createArrayNode();
                for (JsonNode c : data.withArray("categories")) {
                    if (c.path("parentId").asLong() != id || c.path("hidden").asBoolean()) continue;
                    boolean hasChildren = false;
                    for (JsonNode d : data.withArray("categories")) {
                        if (d.path("parentId").asLong() == c.path("id").asLong() && !d.path("hidden").asBoolean()) hasChildren = true;
                    }
                    children.addObject().put("id", c.path("id").asLong()).put("name", c.path("name").asText())
                            .put("contentType", hasChildren ? "categories" : "items");
                }
                cat.put("contentType", children.size() > 0 ? "categories" : "items");
                if (children.size() > 0) cat.putObject("categories").set("category", children);
                return res;
            }
            default:
                throw new NotFound(method);
        }
    }

    // ------------------------------------------------------------------ /v2/deals.json

    private Object localDeals(HttpExchange ex, String method, Map<String, String> q) {
        boolean near = q.containsKey("lat") && q.containsKey("lng");
        double lat = pd(q, 0, "lat"), lng = pd(q, 0, "lng"), radiusKm = pd(q, 10, "radius") * 1.609;
        List<JsonNode> l = list("localDeals");
        if (near) {
            l.removeIf(d -> distanceKm(lat, lng, d.path("lat").asDouble(), d.path("lng").asDouble()) > radiusKm);
            l.sort(Comparator.comparingDouble(d -> distanceKm(lat, lng, d.path("lat").asDouble(), d.path("lng").asDouble())));
        }
        Set<String> hide = new HashSet<>();
        if (q.get("hide") != null) hide.addAll(List.of(q.get("hide").split(",")));
        ObjectNode res = om.createObjectNode();
        ArrayNode arr = res.putArray("deals");
        for (JsonNode d : l) {
            long id = d.path("id").asLong();
            String image = img(ex, d.path("image").asText());
            ObjectNode o = om.createObjectNode();
            o.put("id", "deal-" + id).put("uuid", new UUID(0, id).toString()).put("title", d.path("title").asText())
                    .put("announcementTitle", d.path("title").asText()).put("shortAnnouncementTitle", d.path("announcement").asText())
                    .put("dealUrl", base(ex) + "/site/local/" + id).put("status", "open").put("isSoldOut", false)
                    .put("grid4ImageUrl", image).put("grid6ImageUrl", image).put("largeImageUrl", image)
                    .put("mediumImageUrl", image).put("smallImageUrl", image).put("sidebarImageUrl", image)
                    .put("highlightsHtml", "<p>" + d.path("title").asText() + "</p>").put("pitchHtml", "<p>" + d.path("merchant").asText() + "</p>");
            o.putObject("merchant").put("name", d.path("merchant").asText());
            ObjectNode opt = o.putArray("options").addObject().put("title", d.path("announcement").asText())
                    .put("discountPercent", d.path("discountPercent").asInt());
            opt.putObject("price").put("formattedAmount", d.path("price").asText());
            opt.putObject("value").put("formattedAmount", d.path("value").asText());
            o.remove(hide);
            arr.add(o);
        }
        return res;
    }

    // ------------------------------------------------------------------ /img/<name>.png and /site/ pages

    /** A plain PNG of one solid colour per name. */
    private Object image(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        String name = method.replaceAll("\\.png$", "");
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage bi = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) bi.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", bos);
            images.put(name, png = bos.toByteArray());
        }
        send(ex, 200, "image/png", png);
        return NONE;
    }

    /** Small HTML pages the app opens in its web views: offer/<vendor>/<product>, reviews/<product>, deal/<id>, local/<id>. */
    private Object site(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        String[] parts = method.split("/");
        StringBuilder html = new StringBuilder("<html><body>");
        long id = parts.length > 1 ? Long.parseLong(parts[parts.length - 1]) : 0;
        switch (parts[0]) {
            case "offer": {
                JsonNode pr = product(id);
                long v = Long.parseLong(parts[1]);
                for (JsonNode o : pr.path("offers")) {
                    if (o.path("vendorId").asLong() == v) {
                        html.append("<h1>").append(name("vendors", v)).append("</h1><h2>").append(pr.path("name").asText())
                                .append("</h2><p>Price: ").append(String.format(Locale.US, "%.2f", o.path("price").asDouble())).append("</p>");
                    }
                }
                break;
            }
            case "reviews":
                html.append("<h1>Reviews of ").append(product(id).path("name").asText()).append("</h1>");
                for (JsonNode r : product(id).path("reviews")) {
                    html.append("<h3>").append(r.path("title").asText()).append(" (").append(r.path("rate").asDouble()).append(")</h3><p>")
                            .append(r.path("content").asText()).append("</p>");
                }
                break;
            case "deal":
            case "local": {
                JsonNode d = find(parts[0].equals("deal") ? "deals" : "localDeals", id);
                if (d == null) throw new NotFound(method);
                html.append("<h1>").append(d.path("title").asText()).append("</h1><p>")
                        .append(d.path(parts[0].equals("deal") ? "content" : "merchant").asText()).append("</p>");
                break;
            }
            default:
                throw new NotFound(method);
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        return NONE;
    }
}
