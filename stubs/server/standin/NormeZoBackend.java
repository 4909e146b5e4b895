/*
 * Stand-in for the NormeZo SDK's backend, which can't be had: the configuration and rules request
 * (POST /normezo/config), the push channel pull (POST /normezo/channel) and the report upload
 * (POST /normezo/report), answered in the shapes the SDK parses from the rules and channels in
 * stubs/server/normezo-rules.json. Uploaded reports are kept and can be read back with
 * GET /normezo/reports[?sessionId=...&type=...]; GET /normezo/s/... answers a shared link.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NormeZoBackend {

    private final ObjectMapper om = new ObjectMapper();
    private final JsonNode data;
    /** A token per user id, handed out on the first configuration request. */
    private final Map<String, Long> tokens = new HashMap<>();
    private final ArrayNode reports;
    private final ArrayNode configRequests;
    private long nextToken = 90001;

    private NormeZoBackend() throws IOException {
        try (InputStream in = openData()) {
            data = om.readTree(in);
        }
        reports = om.createArrayNode();
        configRequests = om.createArrayNode();
    }

    public static void install(HttpServer server) {
        final NormeZoBackend b;
        try {
            b = new NormeZoBackend();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        server.createContext("/normezo/", ex -> {
            try {
                String path = ex.getRequestURI().getPath();
                byte[] out;
                synchronized (b) {
                    out = b.handle(ex, path.substring("/normezo/".length()));
                }
                if (out != null) {
                    send(ex, 200, "application/json; charset=utf-8", out);
                }
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** stubs/server/normezo-rules.json from the working directory (or -Dnormezo.rules), else the test classpath. */
    private static InputStream openData() throws IOException {
        String path = System.getProperty("normezo.rules", "stubs/server/normezo-rules.json");
        if (new File(path).isFile()) return new FileInputStream(path);
        InputStream in = NormeZoBackend.class.getResourceAsStream("/normezo-rules.json");
        if (in == null) throw new IOException("normezo rules not found: " + new File(path).getAbsolutePath());
        return in;
    }

    private byte[] handle(HttpExchange ex, String method) throws IOException {
        switch (method) {
            case "config": {
                ObjectNode req = body(ex);
                if (!req.hasNonNull("apiKey") || req.get("apiKey").asText().isEmpty()) {
                    send(ex, 401, "text/plain", "missing api key".getBytes(StandardCharsets.UTF_8));
                    return null;
                }
                configRequests.add(req);
                ObjectNode config = ((ObjectNode) data.get("config")).deepCopy();
                String user = req.path("userId").asText("");
                Long token = tokens.get(user);
                if (token == null) {
                    token = nextToken++;
                    tokens.put(user, token);
                }
                config.put("token", token);
                return om.writeValueAsBytes(config);
            }
            case "channel": {
                ObjectNode req = body(ex);
                String name = req.path("channel").asText("");
                if (name.isEmpty()) {
                    send(ex, 400, "text/plain", "missing channel".getBytes(StandardCharsets.UTF_8));
                    return null;
                }
                return om.writeValueAsBytes(channel(name));
            }
            case "report": {
                ObjectNode req = body(ex);
                req.put("receivedAt", System.currentTimeMillis());
                reports.add(req);
                ObjectNode ok = om.createObjectNode();
                ok.put("stored", reports.size());
                return om.writeValueAsBytes(ok);
            }
            case "reports": {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                ArrayNode out = om.createArrayNode();
                for (JsonNode r : reports) {
                    if (q.containsKey("sessionId") && !q.get("sessionId").equals(r.path("sessionId").asText())) continue;
                    if (q.containsKey("type") && !q.get("type").equals(r.path("type").asText())) continue;
                    out.add(r);
                }
                return om.writeValueAsBytes(out);
            }
            case "config-requests":
                return om.writeValueAsBytes(configRequests);
            default:
                if (method.startsWith("s/")) {
                    send(ex, 200, "text/plain", ("Shared link " + method.substring(2)).getBytes(StandardCharsets.UTF_8));
                    return null;
                }
                send(ex, 404, "text/plain", ("Not found: " + method).getBytes(StandardCharsets.UTF_8));
                return null;
        }
    }

    /**
     * The channel's pending notifications, each valid from a minute ago for its minutesValid. The
     * "*" template serves any other channel name, with %s replaced by the name and ids made from it.
     */
    private ObjectNode channel(String name) {
        boolean template = !data.path("channels").has(name);
        JsonNode src = template ? data.path("channels").path("*") : data.path("channels").path(name);
        ObjectNode out = om.createObjectNode();
        ArrayNode items = out.putArray("A");
        long now = System.currentTimeMillis();
        int index = 0;
        for (JsonNode item : src.path("A")) {
            ObjectNode o = om.createObjectNode();
            Iterator<Map.Entry<String, JsonNode>> fields = item.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> f = fields.next();
                if (f.getKey().equals("minutesValid")) continue;
                JsonNode v = f.getValue();
                if (v.isTextual() && template) {
                    o.put(f.getKey(), v.asText().replace("%s", name));
                } else if (v.isObject() && template) {
                    o.set(f.getKey(), om.valueToTree(om.convertValue(v, Map.class)));
                    ObjectNode extras = (ObjectNode) o.get(f.getKey());
                    extras.fieldNames().forEachRemaining(k -> extras.put(k, extras.get(k).asText().replace("%s", name)));
                } else {
                    o.set(f.getKey(), v);
                }
            }
            if (template) {
                o.put("A", 100000L + (name.hashCode() & 0x7fffffffL) % 1000000L * 10 + index);
            }
            o.put("F", now - 60000L);
            o.put("G", now + item.path("minutesValid").asLong(1440) * 60000L);
            items.add(o);
            index++;
        }
        out.set("B", src.path("B"));
        out.put("C", src.path("C").asDouble(1.0));
        return out;
    }

    private ObjectNode body(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        if (in.length == 0) return om.createObjectNode();
        JsonNode node = om.readTree(in);
        return node instanceof ObjectNode ? (ObjectNode) node : om.createObjectNode();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
