/*
 * A stand-in for the app's backend (user/*, device/*, notifications/*) and for the device's Wi-Fi
 * access point (/wifi/?ssid=..&pass=.., /inicio), for local runs and tests. JDK only, one file.
 * State lives in memory, seeded from a JSON file (default stubs/backend/seed.json). Answers follow
 * ServerRequestTask: data as {"message":<json>}; every failure is HTTP 200 with a body lacking
 * "message" (the app loses the body of an error status), e.g. {"error":"Auth failed"}.
 * Run from the repo root:  java stubs/backend/stub/BackendStub.java [port] [seedfile]
 * Point the app at it: -Dbackend.url=http://127.0.0.1:<port>/ -Ddevice.url=http://127.0.0.1:<port>/
 * -Dping.host=127.0.0.1 (or call setAppProperties()).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public final class BackendStub {
    public static final String SEED = "stubs/backend/seed.json";
    static final String[] COMMANDS = {"showName", "a_luz", "a_cooler1", "a_cooler2", "a_cooler3", "a_elec"};
    static final class User { String password, nickname, token; boolean verified; List<String> devices = new ArrayList<>(); }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), google = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Set<String> online = new HashSet<>(), subs = new HashSet<>();
    private String apSsid, apPass;
    private boolean apStarted, log;
    private HttpServer server;
    private Path seed;

    public static void main(String[] a) throws IOException {
        BackendStub s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, Path.of(a.length > 1 ? a[1] : SEED));
        s.log = true;
        System.out.println("BackendStub listening on " + s.url() + " (Ctrl-C to stop)");
    }

    /** Starts on port (0 = any free port) with the default seed file, read relative to the working directory. */
    public static BackendStub start(int port) throws IOException { return start(port, Path.of(SEED)); }

    public static BackendStub start(int port, Path seed) throws IOException {
        BackendStub s = new BackendStub();
        s.seed = seed;
        s.reset();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** Forgets every change: back to the seed file's state, for tests that share one instance. */
    public synchronized void reset() throws IOException {
        users.clear(); tokens.clear(); google.clear(); devices.clear(); online.clear(); subs.clear();
        apSsid = apPass = null;
        apStarted = false;
        load((Map<String, Object>) new Json(Files.readString(seed)).value());
    }

    public int port() { return server.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { server.stop(0); }

    /** Sets backend.url, device.url and ping.host so the app talks to this instance. */
    public void setAppProperties() {
        System.setProperty("backend.url", url());
        System.setProperty("device.url", url());
        System.setProperty("ping.host", "127.0.0.1");
    }

    // Read access and state changes for tests.
    public synchronized String deviceKey(String id, String key) { Map<String, String> d = devices.get(id); return d == null ? null : d.get(key); }
    public synchronized void setDeviceKey(String id, String key, String value) { devices.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(key, value); }
    public synchronized void setOnline(String id, boolean on) { if (on) online.add(id); else online.remove(id); }
    public synchronized List<String> userDevices(String email) { User u = users.get(email); return u == null ? null : List.copyOf(u.devices); }
    /** null: the login reply then carries "devices":null, a list the app cannot read. */
    public synchronized void setUserDevices(String email, List<String> ids) { users.get(email).devices = ids == null ? null : new ArrayList<>(ids); }
    public synchronized String nickname(String email) { User u = users.get(email); return u == null ? null : u.nickname; }
    public synchronized String password(String email) { User u = users.get(email); return u == null ? null : u.password; }
    public synchronized boolean isVerified(String email) { User u = users.get(email); return u != null && u.verified; }
    public synchronized void setVerified(String email, boolean v) { users.get(email).verified = v; }
    public synchronized boolean isSubscribed(String id, String token) { return subs.contains(id + "\n" + token); }
    public synchronized String apSsid() { return apSsid; }
    public synchronized String apPass() { return apPass; }
    public synchronized boolean apStarted() { return apStarted; }

    private void load(Map<String, Object> seed) {
        for (Object o : (List<Object>) seed.getOrDefault("users", List.of())) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = new User();
            u.password = str(m.get("password"));
            u.nickname = str(m.get("nickname"));
            u.verified = Boolean.TRUE.equals(m.get("verified"));
            for (Object d : (List<Object>) m.getOrDefault("devices", List.of())) u.devices.add(str(d));
            users.put(str(m.get("email")), u);
        }
        ((Map<String, Object>) seed.getOrDefault("googleTokens", Map.of())).forEach((k, v) -> google.put(k, str(v)));
        ((Map<String, Object>) seed.getOrDefault("devices", Map.of())).forEach((id, o) -> {
            Map<String, String> keys = new LinkedHashMap<>();
            ((Map<String, Object>) o).forEach((k, v) -> {
                if (!k.equals("online")) keys.put(k, str(v));
                else if (Boolean.TRUE.equals(v)) online.add(id);
            });
            devices.put(id, keys);
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", ""), out;
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        synchronized (this) {
            try {
                out = answer(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("x-access-token"), body);
            } catch (RuntimeException e) {
                out = err("Bad request");
            }
        }
        int status = out == null ? 404 : 200;
        if (out == null) out = err("Not found");
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + " -> " + status + " " + out);
        byte[] b = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private String answer(String path, String query, String auth, String body) {
        if (path.equals("/wifi")) { // the device's access point: keeps the credentials it was given
            Map<String, String> q = new HashMap<>();
            if (query != null) for (String p : query.split("&")) {
                int i = p.indexOf('=');
                q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
            }
            apSsid = q.get("ssid");
            apPass = q.get("pass");
            return "OK";
        }
        if (path.equals("/inicio")) { apStarted = true; return "OK"; }
        Map<String, Object> in = body.isBlank() ? Map.of() : (Map<String, Object>) new Json(body).value();
        String email = str(in.get("email")), pass = str(in.get("password")), id = str(in.get("deviceId"));
        User u = email == null ? null : users.get(email);
        switch (path) {
            case "/user/login": return u == null || !u.password.equals(pass) ? err("Auth failed") : login(email, u);
            case "/user/googleVerify":
                email = google.get(str(in.get("token")));
                u = email == null ? null : users.get(email);
                return u == null ? err("Auth failed") : login(email, u);
            case "/user/signup": {
                String nick = str(in.get("nickname"));
                if (u != null) return err("Mail exists");
                if (blank(email) || blank(pass) || blank(nick)) return err("Missing fields");
                u = new User();
                u.password = pass;
                u.nickname = nick;
                users.put(email, u); // unverified until the mail link (user/verify/) is followed
                return msg("User created");
            }
            case "/user/recovery": return u == null ? err("Mail not found") : msg("Email de recuperacion enviado");
            case "/user/verify": // stands in for the link in the verification mail
                if (u == null) return err("Mail not found");
                u.verified = true;
                return msg("User verified");
        }
        if (!path.matches("/(user/(update|password)|device/(info|update|check)|notifications/(un)?subscribe)")) return null;
        User me = auth == null ? null : users.get(tokens.get(auth));
        if (me == null) return err("Auth failed"); // never say "token": Config5Activity reads it as success
        boolean mine = id != null && me.devices.contains(id) && devices.containsKey(id);
        switch (path) {
            case "/user/update":
                if (in.get("devices") instanceof List) {
                    Set<String> ids = new LinkedHashSet<>();
                    for (Object o : (List<Object>) in.get("devices")) ids.add(str(o));
                    for (String d : ids) {
                        if (!devices.containsKey(d)) return err("Unknown device");
                        for (User other : users.values()) if (other != me && other.devices.contains(d)) return err("Device on another account");
                    }
                    me.devices = new ArrayList<>(ids);
                    return msg(obj("token", me.token, "devices", me.devices));
                }
                if (u != me || !me.password.equals(pass) || blank(str(in.get("nickname")))) return err("Auth failed");
                me.nickname = str(in.get("nickname"));
                return msg("User updated");
            case "/user/password":
                if (u != me || !me.password.equals(pass) || blank(str(in.get("newPassword")))) return err("Auth failed");
                me.password = str(in.get("newPassword"));
                return msg("Password updated");
            case "/device/info": { // errors must not echo the id: the app takes a reply holding it as data
                if (!mine) return err("Device not found");
                Map<String, String> d = devices.get(id);
                if (online.contains(id)) d.put("last", String.valueOf(System.currentTimeMillis() / 1000));
                Map<String, Object> m = obj("deviceId", id);
                m.putAll(d);
                return msg(m);
            }
            case "/device/update":
                if (!mine) return err("Device not found");
                for (String k : COMMANDS) if (in.containsKey(k)) {
                    devices.get(id).put(k, str(in.get(k)));
                    return msg("Device updated");
                }
                return err("Nothing to update");
            case "/device/check":
                if (id == null || !devices.containsKey(id)) return err("Device not found");
                for (User x : users.values()) if (x.devices.contains(id)) return msg("Device already up");
                return msg("Device exists but not up");
            default: { // notifications/subscribe, notifications/unsubscribe
                String fcm = str(in.get("token"));
                if (!mine || blank(fcm)) return err("Device not found");
                if (path.endsWith("/subscribe")) { subs.add(id + "\n" + fcm); return msg("Subscribed"); }
                subs.remove(id + "\n" + fcm);
                return msg("Unsubscribed");
            }
        }
    }

    private String login(String email, User u) {
        if (!u.verified) return err("user not validated");
        if (u.token == null) { u.token = "tk" + UUID.randomUUID().toString().replace("-", ""); tokens.put(u.token, email); }
        return msg(obj("token", u.token, "devices", u.devices, "nickname", u.nickname));
    }

    static String msg(Object o) { return "{\"message\":" + write(o) + "}"; }
    static String err(String text) { return "{\"error\":" + write(text) + "}"; }
    static String str(Object o) { return o == null ? null : o.toString(); }
    static boolean blank(String s) { return s == null || s.isBlank(); }
    static String dec(String s) { return URLDecoder.decode(s.replace("+", "%2B"), UTF_8); } // the app leaves '+' raw in the ssid

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes maps, collections, booleans and null; anything else as a string. ASCII only, no whitespace. */
    static String write(Object o) {
        if (o == null || o instanceof Boolean) return String.valueOf(o);
        StringJoiner j;
        if (o instanceof Map) {
            j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(write(str(e.getKey())) + ":" + write(e.getValue()));
            return j.toString();
        }
        if (o instanceof Collection) {
            j = new StringJoiner(",", "[", "]");
            for (Object v : (Collection<?>) o) j.add(write(v));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    /** Reads objects, arrays, strings, true/false/null; numbers and other bare words are kept as their text. */
    static final class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isObj = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) != (isObj ? '}' : ']')) {
                    do {
                        ws();
                        if (isObj) { String k = string(); ws(); expect(':'); m.put(k, value()); } else l.add(value());
                        ws();
                    } while (s.charAt(i++) == ',');
                    i--;
                }
                expect(isObj ? '}' : ']');
                return isObj ? m : l;
            }
            if (c == '"') return string();
            int j = i;
            while (i < s.length() && ",:}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(j, i);
            if (t.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null : t;
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; b.append(c))
                if (c == '\\') {
                    c = s.charAt(i++);
                    int k = "bfnrt".indexOf(c);
                    if (k >= 0) c = "\b\f\n\r\t".charAt(k);
                    else if (c == 'u') c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                }
            return b.toString();
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1)); }
    }
}
