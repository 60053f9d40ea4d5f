// Stand-in for the game center's HTTP API (the real server can't be had): a small working server on
// 127.0.0.1 (JDK HttpServer + Jackson). An in-memory store seeded from stubs/server/seed.json answers the
// app's Retrofit calls in its envelopes; results are computed from the store and the request, writes are
// kept. Request signatures are ignored; the X-Ypw-Token header only selects the user a login/registration gave.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubServer {
    static final ObjectMapper M = new ObjectMapper();
    static final JsonNodeFactory F = JsonNodeFactory.instance;
    private static StubServer running;
    public final int port;
    public final String base;
    /** Every request as "METHOD /path?query body", for tests that check what reached the server; added once the request is
     * handled (before the answer goes out), so what it wrote is kept by then; tests stream it while the server's threads add
     * to it, so it is a copy-on-write list. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    final Map<String, ArrayNode> t = new HashMap<>();
    final Map<String, LinkedHashSet<Integer>> rel = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Set<String> revoked = new HashSet<>();
    final List<Object[]> routes = new ArrayList<>();
    private final HttpServer http;

    interface H { Object h(Q q) throws Exception; }

    /** Request: method, captured path parts, query, JSON body, user of the token. */
    static final class Q {
        String method, path, token; List<String> p = new ArrayList<>(); Map<String, String> q = new HashMap<>();
        JsonNode b = F.objectNode(); int uid;
        byte[] raw;
        int p(int i) { return Integer.parseInt(p.get(i)); }
        String s(String k) { return q.get(k); }
        int i(String k, int d) { String v = q.get(k); try { return v == null ? d : Integer.parseInt(v); } catch (NumberFormatException e) { return d; } }
        String bs(String k) { JsonNode n = b.get(k); return n == null || n.isNull() ? null : n.asText(); }
        int bi(String... ks) { for (String k : ks) { JsonNode n = b.get(k); if (n != null && !n.isNull()) return n.isArray() ? n.path(0).asInt() : n.asInt(); } return 0; }
        List<Integer> bl(String... ks) {
            List<Integer> r = new ArrayList<>();
            for (String k : ks) { JsonNode n = b.get(k); if (n == null || n.isNull()) continue; if (n.isArray()) for (JsonNode x : n) r.add(x.asInt()); else if (n.isTextual()) for (String x : n.asText().split(",")) { if (!x.trim().isEmpty()) r.add(Integer.parseInt(x.trim())); } else r.add(n.asInt()); }
            return r;
        }
    }

    /** A non-JSON answer (pages of the web screens). */
    static final class Raw { final String type; final byte[] b; Raw(String type, String text) { this.type = type; b = text.getBytes(StandardCharsets.UTF_8); } }

    static final class Err extends RuntimeException { final int code; Err(int c, String m) { super(m); code = c; } }

    /** Starts the server once; if the port is held by a stand-in of another class loader (a second Robolectric sandbox), that one is stopped first. */
    public static synchronized StubServer start() {
        int port = Integer.getInteger("stub.port", 18080);
        for (int i = 0; running == null; i++) {
            try { running = new StubServer(port); } catch (java.net.BindException e) {
                if (i == 20) throw new IllegalStateException("port " + port + " busy", e);
                try {
                    if (i == 0) ((java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + port + "/stub/stop").openConnection()).getResponseCode();
                    Thread.sleep(100);
                } catch (Exception ignored) { }
            } catch (Exception e) { throw new IllegalStateException(e); }
        }
        if (port != APP_PORT) routeAppPort(port);
        return running;
    }

    /** The port that the manifest's SERVER2 names. */
    static final int APP_PORT = 18080;

    /** Test JVMs that run side by side each have their own port; the app's calls to SERVER2 reach it through a proxy selector. */
    private static void routeAppPort(int port) {
        final java.net.ProxySelector direct = java.net.ProxySelector.getDefault();
        final List<java.net.Proxy> toStub = Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override public List<java.net.Proxy> select(java.net.URI u) {
                return "127.0.0.1".equals(u.getHost()) && u.getPort() == APP_PORT ? toStub : direct.select(u);
            }
            @Override public void connectFailed(java.net.URI u, java.net.SocketAddress a, java.io.IOException e) { }
        });
    }

    public void stop() { http.stop(0); synchronized (StubServer.class) { if (running == this) running = null; } }

    public static void main(String[] a) { System.out.println("stub server on " + start().base); }

    private StubServer(int port) throws Exception {
        this.port = port;
        base = "http://127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        load();
        Handlers.install(this);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread th = new Thread(r, "stub-server"); th.setDaemon(true); return th; }));
        http.createContext("/", this::serve);
        http.createContext("/dl/", new DownloadApi(this));
        http.start();
    }

    private void load() throws Exception {
        String path = System.getProperty("stub.seed");
        File f = path != null ? new File(path) : new File("stubs/server/seed.json");
        byte[] bytes;
        if (f.exists()) bytes = Files.readAllBytes(f.toPath());
        else try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) { bytes = readAll(in); }
        JsonNode seed = M.readTree(new String(bytes, StandardCharsets.UTF_8).replace("@img/", base + "/img/").replace("@/", base + "/"));
        Iterator<Map.Entry<String, JsonNode>> it = seed.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getKey().equals("rel")) {
                Iterator<Map.Entry<String, JsonNode>> r = e.getValue().fields();
                while (r.hasNext()) { Map.Entry<String, JsonNode> x = r.next(); for (JsonNode v : x.getValue()) set(x.getKey()).add(v.asInt()); }
            } else t.put(e.getKey(), e.getValue().isArray() ? (ArrayNode) e.getValue() : F.arrayNode().add(e.getValue()));
        }
        for (ArrayNode a : t.values()) relTimes(a, now());
    }

    /** Seed times are written relative to now (negative seconds: so long ago), so content stays fresh. */
    static void relTimes(JsonNode n, long now) {
        if (n.isArray()) for (JsonNode x : n) relTimes(x, now);
        else if (n.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> it = n.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                if (e.getValue().isIntegralNumber() && e.getValue().asLong() < 0 && TIME.matcher(e.getKey()).matches()) e.setValue(F.numberNode(now + e.getValue().asLong()));
                else relTimes(e.getValue(), now);
            }
        }
    }
    static final Pattern TIME = Pattern.compile(".*(_at|_time|^start|^end)$");

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream(); byte[] buf = new byte[8192]; int n;
        while ((n = in.read(buf)) > 0) o.write(buf, 0, n);
        return o.toByteArray();
    }

    // ---- router ----
    /** Adds a route: "GET /api/v2/games/#" where # is a number, @ is "mine" or a user id, * any segment. */
    void on(String spec, H h) {
        String[] s = spec.split(" ", 2); StringBuilder re = new StringBuilder();
        for (char c : s[1].toCharArray()) re.append(c == '#' ? "(\\d+)" : c == '@' ? "(mine|\\d+)" : c == '*' ? "([^/]+)" : Pattern.quote(String.valueOf(c)));
        routes.add(new Object[]{s[0], Pattern.compile(re.toString()), h});
    }

    private void serve(HttpExchange x) {
        int code = 200; byte[] out; String type = "application/json; charset=utf-8"; String logged = null;
        try {
            Q q = new Q();
            q.method = x.getRequestMethod();
            q.path = x.getRequestURI().getRawPath().replaceAll("//+", "/");
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) { int i = kv.indexOf('='); if (i > 0) q.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1))); }
            InputStream in = x.getRequestBody();
            if ("gzip".equals(x.getRequestHeaders().getFirst("Content-Encoding"))) in = new java.util.zip.GZIPInputStream(in);
            q.raw = readAll(in);
            String body = new String(q.raw, StandardCharsets.UTF_8);
            if (!body.trim().isEmpty()) try { q.b = M.readTree(body); } catch (Exception e) { q.b = F.objectNode(); }
            logged = q.method + " " + q.path + (raw == null ? "" : "?" + raw) + (body.isEmpty() ? "" : " " + body);
            if (q.path.startsWith("/img/")) { out = png(q.path.substring(5)); type = "image/png"; }
            else if (q.path.equals("/stub/stop")) { out = new byte[0]; new Thread(this::stop).start(); }
            else {
                Object r;
                synchronized (this) { q.token = token(x.getRequestHeaders().getFirst("X-Ypw-Token")); r = dispatch(q); }
                if (r instanceof Raw) { type = ((Raw) r).type; out = ((Raw) r).b; } else out = M.writeValueAsBytes(r);
            }
        } catch (Err e) {
            code = e.code; out = bytes(o("ret_code", e.code, "message", e.getMessage(), "code", e.code, "msg", e.getMessage()));
        } catch (Throwable e) {
            code = 500; out = bytes(o("ret_code", 500, "message", String.valueOf(e), "code", 500, "msg", String.valueOf(e)));
        }
        if (logged != null) requests.add(logged);
        try {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, out.length);
            try (OutputStream os = x.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) { }
        x.close();
    }

    private Object dispatch(Q q) throws Exception {
        boolean pathFound = false;
        for (Object[] r : routes) {
            Matcher m = ((Pattern) r[1]).matcher(q.path);
            if (!m.matches()) continue;
            pathFound = true;
            if (!r[0].equals(q.method)) continue;
            for (int i = 1; i <= m.groupCount(); i++) q.p.add(m.group(i));
            if (!q.path.endsWith("/registeration") && !q.path.endsWith("/login")) {
                q.uid = uidOf(q.token);
                for (int i = 0; i < q.p.size(); i++) if (q.p.get(i).equals("mine")) q.p.set(i, String.valueOf(q.uid));
            }
            return ((H) r[2]).h(q);
        }
        throw new Err(pathFound ? 405 : 404, "no route " + q.method + " " + q.path);
    }

    private static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

    /** The header is base64 of the app's token JSON; its "token" names the session. */
    private static String token(String h) {
        if (h == null || h.isEmpty()) return "";
        try { JsonNode n = M.readTree(Base64.getDecoder().decode(h)); return n.path("token").asText(""); } catch (Exception e) { return h; }
    }

    /** Adds a row to a table (JSON object, seed conventions), e.g. a newer release for a test of the update prompt; returns its id. */
    public synchronized int put(String table, String json) throws java.io.IOException {
        JsonNode n = M.readTree(json.replace("@img/", base + "/img/").replace("@/", base + "/"));
        relTimes(n, now());
        return add(table, (ObjectNode) n).path("id").asInt();
    }

    /** A logged-out token is refused (401); an unknown one gets its own guest user, as registration would. */
    int uidOf(String tk) {
        if (revoked.contains(tk)) throw new Err(401, "token invalid");
        Integer u = tokens.get(tk);
        if (u == null) { u = newGuest(); tokens.put(tk, u); }
        return u;
    }

    int newGuest() {
        int id = nextId("users");
        t.get("users").add(o("id", id, "nickname", "游客" + (1000 + id), "avatar", base + "/img/avatar" + (id % 5) + ".png", "login_type", 0, "gender", -1, "created_at", now()));
        return id;
    }

    String newToken(int uid) { String tk = UUID.randomUUID().toString().replace("-", ""); tokens.put(tk, uid); return tk; }

    // ---- store ----
    ArrayNode tab(String name) { ArrayNode a = t.get(name); if (a == null) t.put(name, a = F.arrayNode()); return a; }
    List<ObjectNode> all(String name) { List<ObjectNode> l = new ArrayList<>(); for (JsonNode n : tab(name)) l.add((ObjectNode) n); return l; }
    List<ObjectNode> where(String name, Predicate<ObjectNode> p) { List<ObjectNode> l = new ArrayList<>(); for (ObjectNode n : all(name)) if (p.test(n)) l.add(n); return l; }
    ObjectNode get(String name, int id) { for (JsonNode n : tab(name)) if (n.path("id").asInt() == id) return (ObjectNode) n; return null; }
    ObjectNode must(String name, int id) { ObjectNode n = get(name, id); if (n == null) throw new Err(404, name + " " + id + " not found"); return n; }
    int nextId(String name) { int m = 0; for (JsonNode n : tab(name)) m = Math.max(m, n.path("id").asInt()); return m + 1; }
    ObjectNode add(String name, ObjectNode n) { if (!n.has("id")) n.put("id", nextId(name)); tab(name).add(n); return n; }
    boolean remove(String name, int id) { ArrayNode a = tab(name); for (int i = 0; i < a.size(); i++) if (a.get(i).path("id").asInt() == id) { a.remove(i); return true; } return false; }
    LinkedHashSet<Integer> set(String key) { LinkedHashSet<Integer> s = rel.get(key); if (s == null) rel.put(key, s = new LinkedHashSet<>()); return s; }
    static long now() { return System.currentTimeMillis() / 1000; }

    // ---- JSON helpers ----
    static ObjectNode o(Object... kv) { ObjectNode n = F.objectNode(); for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], M.valueToTree(kv[i + 1])); return n; }
    static ArrayNode arr(Collection<? extends JsonNode> c) { ArrayNode a = F.arrayNode(); a.addAll(c); return a; }
    static byte[] bytes(Object o) { try { return M.writeValueAsBytes(o); } catch (Exception e) { return new byte[0]; } }

    // ---- images: an uploaded file as it was sent, else a small PNG whose colours come from the name ----
    final Map<String, byte[]> pngs = new HashMap<>();
    private synchronized byte[] png(String name) throws Exception {
        byte[] b = pngs.get(name);
        if (b != null) return b;
        int h = name.hashCode(), w = name.matches("(cover|topic|promo|poster|banner|shot|thread|video|bg|group).*") ? 320 : 64, ht = name.startsWith("splash") ? 640 : w == 64 ? 64 : 180;
        if (name.startsWith("splash")) w = 360;
        BufferedImage img = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
        int c1 = 0x404040 | (h & 0xBFBFBF), c2 = 0xFFFFFF ^ c1;
        for (int y = 0; y < ht; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, ((x / 16 + y / 16) % 2 == 0) ? c1 : c2);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        pngs.put(name, b = o.toByteArray());
        return b;
    }
}
