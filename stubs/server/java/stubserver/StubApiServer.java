// Stand-in for the app's API back end, which cannot be had; serves the JSON contract on 127.0.0.1 only.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the JSON contract the app's Retrofit interfaces and Gson models expect. Accounts, tokens and favourites are kept in
 * users.json, tokens.json and favourites.json in the data directory and written back on every
 * change; the other files (servers, news, posts, packages, shortcode, settings) are read per
 * request, so a test may edit them in the data directory. Seed files come from the directory in
 * the system property "stubserver.seed", else from stubs/server/data found above the working
 * directory or the class location, else from the class path at /stubserver/data/.
 */
public final class StubApiServer {

    static final String[] SEED_FILES = {"users.json", "tokens.json", "favourites.json", "servers.json",
            "news.json", "posts.json", "packages.json", "shortcode.json", "settings.json"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();
    /** Host of a DNS leak probe: "<n>.<id>.bash.ws". */
    private static final Pattern PROBE_HOST = Pattern.compile("^([a-z0-9-]+)\\.([a-z0-9-]+)\\.bash\\.ws\\.?$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern DNSLEAK = Pattern.compile("(?:^|/)dnsleak/test/([^/]+)$");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    /** Route suffixes; a path matches when it equals "/suffix" or ends with "/suffix". */
    private static final String[] ROUTES = {"authenticate", "signup", "password/forgot-password",
            "wp-json/wp/v2/posts", "json", "update_available", "news/device/android", "servers/favorites",
            "servers", "v1/verify_subscription", "v1/shortcode_details", "v1/packages"};

    private final Path dataDir;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final JsonArray users;
    private final JsonObject tokens;
    private final JsonObject favourites;
    /** DNS leak probes: test id -> probe host name -> address the probe came from. */
    private final Map<String, Map<String, String>> probes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    /** Thrown by handlers to answer {"error":1,"message":...} with the given status. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** A status and a JSON body. */
    private static final class Reply {
        final int status;
        final JsonElement body;
        Reply(int status, JsonElement body) { this.status = status; this.body = body; }
    }

    private StubApiServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Files.createDirectories(dataDir);
        for (String name : SEED_FILES) {
            Path target = dataDir.resolve(name);
            if (!Files.exists(target)) try (InputStream in = openSeed(name)) { Files.copy(in, target); }
        }
        users = read("users.json").getAsJsonArray();
        tokens = read("tokens.json").getAsJsonObject();
        favourites = read("favourites.json").getAsJsonObject();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = any free port) keeping its state in dataDir. */
    public static StubApiServer start(int port, Path dataDir) throws IOException {
        StubApiServer server = new StubApiServer(dataDir);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** Starts a server on a fresh temporary copy of the seed data. */
    public static StubApiServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("stubserver-data-"));
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public Path dataDir() { return dataDir; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path dir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("stubserver-data-");
        final StubApiServer server = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub API server on http://127.0.0.1:" + server.port());
        System.out.println("Data dir: " + dir.toAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        URI uri = ex.getRequestURI();
        String path = normalisePath(uri.getPath());
        String note = "";
        int status = 500;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String host = hostOf(ex);
            Matcher probe = PROBE_HOST.matcher(host);
            if (probe.matches()) {
                synchronized (lock) {
                    // Only a request that reaches this HTTP server under a probe host name is
                    // recorded, and the address stored is the HTTP client's. A DNS leak test
                    // service records the resolver that looked the name up, which this stub never
                    // sees.
                    probes.computeIfAbsent(probe.group(2).toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>())
                            .put(host.toLowerCase(Locale.ROOT), ex.getRemoteAddress().getAddress().getHostAddress());
                }
                note = " [probe " + host + "]";
                send(ex, status = 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseForm(uri.getRawQuery());
            params.putAll(parseBody(raw));
            Reply reply;
            synchronized (lock) {
                reply = route(ex, method, path, params);
            }
            status = reply.status;
            sendJson(ex, status, reply.body);
        } catch (Fail f) {
            status = f.status;
            sendJson(ex, status, error(f.getMessage()));
        } catch (Exception e) {
            status = 500;
            note = " " + e;
            sendJson(ex, status, error("Server error"));
        } finally {
            System.out.println(method + " " + path + " -> " + status + note);
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String method, String path, Map<String, String> p) throws IOException {
        Matcher dns = DNSLEAK.matcher(path);
        if (dns.find()) return dnsLeak(ex, dns.group(1), p.get("ip"));
        String route = null;
        for (String r : ROUTES) if (route == null && (path.equals("/" + r) || path.endsWith("/" + r))) route = r;
        if (route == null) throw new Fail(404, "Not found");
        boolean post = method.equals("POST");
        switch (route) {
            case "authenticate":
                requirePost(post);
                return authenticate(p.get("email"), p.get("password"));
            case "signup":
                requirePost(post);
                return signup(p);
            case "password/forgot-password":
                requirePost(post);
                if (findUser(p.get("email")) == null) throw new Fail(404, "We can't find a user with that e-mail address.");
                return ok("We have e-mailed your password reset link!", new JsonObject());
            case "wp-json/wp/v2/posts":
                return new Reply(200, posts(p.get("categories")));
            case "json":
                return new Reply(200, read("settings.json").getAsJsonObject().get("ip_info"));
            default:
                break;
        }
        int userId = requireUser(ex);
        String current = read("settings.json").getAsJsonObject().get("current_version").getAsString();
        switch (route) {
            case "update_available":
                if (post) return new Reply(200, obj("last_version", trim(p.get("last_version")), "new_version", current));
                return ok(null, obj("is_update_available_android",
                        compareVersions(firstHeader(ex, "X-APP-VERSION-ANDROID"), current) < 0, "current_version", current));
            case "news/device/android":
                return ok(null, read("news.json"));
            case "servers/favorites":
                if (post) return toggleFavourite(userId, p.get("server_id"));
                return ok(null, serverList(userId, p.get("orderby"), p.get("orderdir"), true));
            case "servers":
                return ok(null, serverList(userId, p.get("orderby"), p.get("orderdir"), false));
            case "v1/verify_subscription":
                // Nothing ever makes a user paid.
                return ok("No active subscription", obj("active", false, "ends_at", "", "packages", new JsonArray(),
                        "product_id", "", "trial_ends_at", null, "product_name", ""));
            case "v1/shortcode_details":
                return ok("", read("shortcode.json"));
            case "v1/packages":
                return ok("", read("packages.json"));
            default:
                throw new Fail(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- accounts

    private Reply authenticate(String email, String password) throws IOException {
        JsonObject user = findUser(email);
        if (user == null || password == null
                || !hash(user.get("salt").getAsString(), password).equals(user.get("password_sha256").getAsString()))
            throw new Fail(401, "Invalid email or password");
        return loggedIn("Login successful", user);
    }

    private Reply signup(Map<String, String> p) throws IOException {
        String email = trim(p.get("email")).toLowerCase(Locale.ROOT);
        String password = p.get("password") == null ? "" : p.get("password");
        String confirm = p.get("confirm_password") == null ? "" : p.get("confirm_password");
        if (email.isEmpty()) throw new Fail(422, "The email field is required.");
        if (password.isEmpty()) throw new Fail(422, "The password field is required.");
        if (confirm.isEmpty()) throw new Fail(422, "The confirm password field is required.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "The email must be a valid email address.");
        if (!password.equals(confirm)) throw new Fail(422, "The password confirmation does not match.");
        if (!"true".equalsIgnoreCase(trim(p.get("terms")))) throw new Fail(422, "You must accept the terms and conditions.");
        if (findUser(email) != null) throw new Fail(422, "The email has already been taken.");
        int id = 0;
        for (JsonElement u : users) id = Math.max(id, u.getAsJsonObject().get("user_id").getAsInt());
        String salt = randomHex(8);
        JsonObject user = obj("user_id", id + 1, "fullname", email.substring(0, email.indexOf('@')), "email", email,
                "user_type", trim(p.get("user_type")).isEmpty() ? "customer" : trim(p.get("user_type")),
                "salt", salt, "password_sha256", hash(salt, password), "avatar", null, "status", "active");
        users.add(user);
        write("users.json", users);
        return loggedIn("Registration successful", user);
    }

    private Reply loggedIn(String message, JsonObject user) throws IOException {
        String token = randomHex(32);
        tokens.addProperty(token, user.get("user_id").getAsInt());
        write("tokens.json", tokens);
        JsonObject info = new JsonObject();
        for (String key : new String[] {"user_id", "fullname", "email", "avatar", "status"})
            info.add(key, user.has(key) ? user.get(key) : JsonNull.INSTANCE);
        return ok(message, obj("token", token, "userinfo", info));
    }

    private JsonObject findUser(String email) {
        String wanted = trim(email).toLowerCase(Locale.ROOT);
        for (JsonElement u : users)
            if (!wanted.isEmpty() && u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(wanted))
                return u.getAsJsonObject();
        return null;
    }

    /** Accepts any Authorization header carrying a known bearer token (the app may send it twice). */
    private int requireUser(HttpExchange ex) {
        List<String> values = ex.getRequestHeaders().get("Authorization");
        for (String v : values == null ? Collections.<String>emptyList() : values) {
            String t = trim(v);
            JsonElement id = t.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(t.substring(7).trim()) : null;
            if (id != null) return id.getAsInt();
        }
        throw new Fail(401, "Unauthenticated.");
    }

    // ---------------------------------------------------------------- servers and favourites

    private JsonArray serverList(int userId, String orderBy, String orderDir, boolean onlyFavourites)
            throws IOException {
        JsonArray favs = favouritesOf(userId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : read("servers.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            boolean fav = favs.contains(s.get("id"));
            s.addProperty("is_favourited", fav);
            if (fav || !onlyFavourites) list.add(s);
        }
        final String key = orderBy == null || orderBy.trim().isEmpty() || list.isEmpty()
                || field(list.get(0), orderBy.trim()) == null ? "id" : orderBy.trim();
        Comparator<JsonObject> byKey = (a, b) -> compareValues(field(a, key), field(b, key));
        if ("desc".equalsIgnoreCase(trim(orderDir))) byKey = byKey.reversed();
        list.sort(byKey.thenComparing((a, b) -> compareValues(a.get("id"), b.get("id"))));
        JsonArray out = new JsonArray();
        for (JsonObject s : list) out.add(s);
        return out;
    }

    private Reply toggleFavourite(int userId, String serverId) throws IOException {
        if (trim(serverId).isEmpty()) throw new Fail(422, "The server id field is required.");
        JsonElement server = null;
        for (JsonElement e : read("servers.json").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsString().equals(trim(serverId))) server = e.getAsJsonObject().get("id");
        if (server == null) throw new Fail(404, "Server not found");
        JsonArray favs = favouritesOf(userId);
        boolean now = !favs.contains(server);
        if (now) favs.add(server); else favs.remove(server);
        favourites.add(String.valueOf(userId), favs);
        write("favourites.json", favourites);
        return ok(now ? "Server added to favourites" : "Server removed from favourites",
                obj("server_id", server, "is_favourited", now));
    }

    private JsonArray favouritesOf(int userId) {
        JsonElement e = favourites.get(String.valueOf(userId));
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Value of a (possibly dotted) field; an object stands for its "name" (or "id"). */
    private static JsonElement field(JsonObject o, String name) {
        JsonElement e = o;
        for (String part : name.split("\\.")) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(part);
        }
        if (e != null && e.isJsonObject()) {
            JsonObject o2 = e.getAsJsonObject();
            e = o2.has("name") ? o2.get("name") : o2.get("id");
        }
        return e;
    }

    /** Nulls first; numbers (and numeric strings, booleans) numerically; else text, ignoring case first. */
    private static int compareValues(JsonElement a, JsonElement b) {
        boolean na = a == null || a.isJsonNull();
        boolean nb = b == null || b.isJsonNull();
        if (na || nb) return na == nb ? 0 : (na ? -1 : 1);
        Double da = number(a), db = number(b);
        if (da != null && db != null) return Double.compare(da, db);
        String sa = text(a), sb = text(b);
        int c = sa.compareToIgnoreCase(sb);
        return c != 0 ? c : sa.compareTo(sb);
    }

    private static Double number(JsonElement e) {
        if (!e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return p.getAsDouble();
        if (p.isBoolean()) return p.getAsBoolean() ? 1.0 : 0.0;
        return NUMBER.matcher(p.getAsString().trim()).matches() ? Double.valueOf(p.getAsString().trim()) : null;
    }

    private static String text(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement x : e.getAsJsonArray())
                sb.append(sb.length() == 0 ? "" : ",").append(x.isJsonPrimitive() ? x.getAsString() : x.toString());
            return sb.toString();
        }
        return e.toString();
    }

    /** Compares dotted versions numerically ("1.15.18" < "1.16.0"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = trim(a).split("\\."), pb = trim(b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? leadingNumber(pa[i]) : 0;
            long y = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        Matcher m = Pattern.compile("^\\s*(\\d{1,18})").matcher(s);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    // ---------------------------------------------------------------- support posts, DNS leak

    private JsonArray posts(String categories) throws IOException {
        List<String> wanted = new ArrayList<>();
        for (String c : trim(categories).split(",")) if (!c.trim().isEmpty()) wanted.add(c.trim());
        JsonArray out = new JsonArray();
        for (JsonElement e : read("posts.json").getAsJsonArray()) {
            boolean match = wanted.isEmpty();
            JsonElement cats = e.getAsJsonObject().get("categories");
            if (cats != null && cats.isJsonArray())
                for (JsonElement c : cats.getAsJsonArray()) match |= wanted.contains(c.getAsString());
            if (match) out.add(e);
        }
        return out;
    }

    private Reply dnsLeak(HttpExchange ex, String id, String ip) throws IOException {
        JsonObject geo = read("settings.json").getAsJsonObject().getAsJsonObject("dnsleak");
        String own = trim(ip).isEmpty() ? ex.getRemoteAddress().getAddress().getHostAddress() : trim(ip);
        JsonArray out = new JsonArray();
        out.add(leakEntry(own, geo, "ip"));
        Map<String, String> seen = probes.get(id.toLowerCase(Locale.ROOT));
        if (seen != null) for (Map.Entry<String, String> probe : seen.entrySet()) {
            JsonObject entry = leakEntry(probe.getValue(), geo, "dns");
            entry.addProperty("host", probe.getKey()); // extra key, ignored by the app's model
            out.add(entry);
        }
        out.add(obj("ip", seen == null || seen.isEmpty() ? "DNS is not leaking" : "DNS may be leaking",
                "country", "", "country_name", "", "asn", "", "type", "conclusion"));
        return new Reply(200, out);
    }

    private static JsonObject leakEntry(String ip, JsonObject geo, String type) {
        String[] k = {"country", "country_name", "asn"};
        String[] v = new String[3];
        // Every entry gets the same country, country name and ASN from the "dnsleak" object in
        // settings.json, whatever its address; no per-address lookup is made here, unlike a DNS
        // leak test service, which reports where each address is.
        for (int i = 0; i < 3; i++) v[i] = geo != null && geo.has(k[i]) ? geo.get(k[i]).getAsString() : "";
        return obj("ip", ip, k[0], v[0], k[1], v[1], k[2], v[2], "type", type);
    }

    // ---------------------------------------------------------------- helpers

    /** obj("a", 1, "b", "x", ...): values that are not JsonElements go through Gson (null -> JSON null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static void requirePost(boolean post) { if (!post) throw new Fail(405, "Method not allowed"); }

    /** {"error":0,"message":message (left out when null),"data":data} */
    private static Reply ok(String message, JsonElement data) {
        JsonObject o = obj("error", 0);
        if (message != null) o.addProperty("message", message);
        o.add("data", data);
        return new Reply(200, o);
    }

    private static JsonObject error(String message) { return obj("error", 1, "message", message); }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static String normalisePath(String path) {
        String p = (path == null ? "" : path).replaceAll("/{2,}", "/");
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? "/" : p;
    }

    /** Host of an absolute-form request URI (proxy style), else of the Host header, without port. */
    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = firstHeader(ex, "Host");
            if (host.startsWith("[")) host = host.substring(0, Math.max(1, host.indexOf(']') + 1));
            else if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
        }
        return host.trim();
    }

    private static String firstHeader(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.put(k, v);
        }
        return out;
    }

    /** A JSON object body (whatever Content-Type says) or an url-encoded form. */
    private static Map<String, String> parseBody(byte[] raw) throws UnsupportedEncodingException {
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (!body.startsWith("{")) return parseForm(body);
        Map<String, String> out = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                out.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException bad) { throw new Fail(400, "Malformed JSON body"); }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (IOException ignored) { /* client went away */ }
    }

    private JsonElement read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(dataDir.resolve(name));
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
    }

    private void write(String name, JsonElement value) throws IOException {
        Path tmp = dataDir.resolve(name + ".tmp");
        Files.write(tmp, PRETTY.toJson(value).getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(tmp, dataDir.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, dataDir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    /** Stored password = hex SHA-256 of salt + password. */
    static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static InputStream openSeed(String name) throws IOException {
        List<Path> starts = new ArrayList<>();
        String prop = System.getProperty("stubserver.seed");
        if (prop != null && !prop.isEmpty()) {
            Path p = Paths.get(prop, name);
            if (Files.exists(p)) return Files.newInputStream(p);
        }
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(new File(StubApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .toPath().toAbsolutePath());
        } catch (Exception ignored) { /* no code source location */ }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path p = dir.resolve("stubs").resolve("server").resolve("data").resolve(name);
                if (Files.exists(p)) return Files.newInputStream(p);
            }
        }
        InputStream in = StubApiServer.class.getResourceAsStream("/stubserver/data/" + name);
        if (in != null) return in;
        if (name.equals("tokens.json") || name.equals("favourites.json"))
            return new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8));
        throw new IOException("seed file " + name + " not found (set -Dstubserver.seed=<dir>)");
    }
}
