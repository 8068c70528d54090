// Stand-in for the app's backend server (the real one is not available). JDK only: run it from the
// project folder with `java stubs/backend/Backend.java [port]`, or from tests with Backend.start(0).
// Data comes from stubs/backend/data.json; web packages are zipped from stubs/packages/<name>/.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
    private static final Path DIR = Paths.get("stubs");
    private static final String JSON = "application/json; charset=utf-8";
    private static final int NONE = 0, CONTAINER = 1, USER = 2, USER_ANY = 3;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<String, Object> mData;
    private final List<Route> mRoutes = new ArrayList<>();
    private final Map<String, Map<String, Object>> mResetRequests = new HashMap<>();

    private Backend(int port) throws IOException {
        mData = obj(new Json(Files.readString(DIR.resolve("backend/data.json"))).value());
        routes();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.port() + "/");
    }

    // ---- endpoints ---------------------------------------------------------------------------

    private void routes() {
        route("GET", "api/translations", NONE, r -> file(r, bytes(ok("results", mData.get("translations"))), JSON));
        route("GET", "api/client/settings", NONE, r -> {
            Map<String, Object> settings = new LinkedHashMap<>(obj(mData.get("client_settings")));
            settings.put("holder_image_url", abs(r, (String) settings.get("holder_image_url")));
            return ok("results", settings);
        });
        route("GET", "api/containers", NONE, r -> {
            List<Object> found = new ArrayList<>();
            for (Object o : list(mData.get("containers"))) {
                Map<String, Object> c = obj(o);
                boolean match = !blank(r.p("email")) && user(c, r.p("email")) != null;
                for (String f : blank(r.p("features")) ? new String[0] : r.p("features").split(",")) {
                    match &= Boolean.TRUE.equals(obj(c.get("features")).get(f.trim()));
                }
                if (match) found.add(map("name", c.get("name"), "slogan", c.get("slogan"), "photo_url", abs(r, (String) c.get("photo")),
                        "session_token", c.get("session_token")));
            }
            return ok("results", found);
        });
        route("GET", "api/container/features", CONTAINER, r -> ok("results", features(r)));
        route("GET", "api/container/packages", CONTAINER, r -> {
            Map<String, Object> packages = new LinkedHashMap<>();
            for (Object name : list(r.container.get("packages"))) packages.put((String) name, map("value", packageUrl(r, (String) name)));
            return ok("results", packages);
        });
        route("POST", "api/statistics/screens", CONTAINER, r -> {
            if (blank(r.p("screen"))) return env(400, "Missing screen.");
            return env(200, "OK");
        });
        route("GET", "api/colors", CONTAINER, r -> colors(r));
        route("POST", "api/login", CONTAINER, r -> {
            if (blank(r.p("email")) || blank(r.p("password"))) return env(11, "Please fill in every field.");
            Map<String, Object> u = user(r.container, r.p("email"));
            if (u == null) return env(15, "No account was found for this email.");
            return r.p("password").equals(u.get("password")) ? login(r, u) : env(16, "Wrong password.");
        });
        route("POST", "api/sso/login", CONTAINER, r -> {
            if (r.container.get("sso") == null) return env(400, "Single sign-on is not enabled.");
            for (Map<String, Object> u : users(r.container)) {
                if (!blank(r.p("public_token")) && r.p("public_token").equals(u.get("public_token"))) return login(r, u);
            }
            return env(15, "No account was found for this sign-in.");
        });
        route("POST", "api/password/reset", CONTAINER, r -> {
            if (blank(r.p("email"))) return env(11, "Please fill in every field.");
            Map<String, Object> u = user(r.container, r.p("email"));
            if (u == null) return env(15, "No account was found for this email.");
            String token = "reset-" + UUID.randomUUID();
            mResetRequests.put(token, u);
            System.out.println("Password reset requested for " + u.get("email") + ": recovery token " + token);
            return env(200, "OK");
        });
        route("POST", "api/password/recover", CONTAINER, r -> {
            if (blank(r.p("token"))) return env(11, "Please fill in every field.");
            Map<String, Object> u = mResetRequests.get(r.p("token"));
            if (u == null || !r.container.get("token").equals(u.get("container"))) return env(12, "This recovery link is no longer valid.");
            mResetRequests.remove(r.p("token"));
            return login(r, u);
        });
        route("GET", "api/users/extra-register", USER_ANY, r -> {
            Map<String, Object> x = obj(r.container.get("extra_register")), f = obj(r.container.get("features"));
            boolean teams = Boolean.TRUE.equals(f.get("user-team-extra-register-required"));
            return ok("results", map("teams", teams ? x.get("teams") : null, "team_departments", teams ? x.get("team_departments") : null,
                    "groups", Boolean.TRUE.equals(f.get("user-groups-extra-register-required")) ? x.get("groups") : null));
        });
        route("POST", "api/users/extra-register", USER_ANY, r -> {
            Map<String, Object> x = obj(r.container.get("extra_register")), f = obj(r.container.get("features"));
            List<Object> teams = new ArrayList<>(list(x.get("teams")));
            for (Object d : list(x.get("team_departments"))) teams.addAll(list(obj(d).get("teams")));
            Object team = byId(teams, r.p("team_id")), group = byId(list(x.get("groups")), r.p("group_id"));
            if (Boolean.TRUE.equals(f.get("user-team-extra-register-required")) && team == null) return env(400, "Please choose your team.");
            if (Boolean.TRUE.equals(f.get("user-groups-extra-register-required")) && group == null) return env(400, "Please choose your group.");
            if (obj(r.container.get("configs")).get("terms_and_conditions") != null && !"true".equals(r.p("accepted"))) {
                return env(400, "Please accept the terms and conditions.");
            }
            if (team != null) r.user.put("team_id", obj(team).get("id"));
            if (group != null) r.user.put("group_id", obj(group).get("id"));
            return env(200, "OK");
        });
        route("GET", "api/battles/status", USER, r -> {
            Map<String, Object> b = find("battles", x -> r.container.get("token").equals(x.get("container")) && String.valueOf(x.get("battle_token")).equals(r.p("battle")));
            if (b == null) return env(404, "Battle not found.");
            return ok("results", map("inviter", player(r, b.get("inviter")), "invited", player(r, b.get("invited"))));
        });
        route("GET", "api/preferences/battle-push/toggle", USER, r -> {
            r.user.put("receive_battle_notifications", !Boolean.TRUE.equals(r.user.get("receive_battle_notifications")));
            return ok("results", map("receive_pushes", r.user.get("receive_battle_notifications")));
        });
        route("GET", "api/notifications/unread", USER, r -> {
            int unread = 0;
            for (Object n : list(r.user.get("notifications"))) unread += Boolean.TRUE.equals(obj(n).get("read")) ? 0 : 1;
            return ok("results", map("unread", unread));
        });
        route("DELETE", "api/notifications/unread", USER, r -> {
            for (Object n : list(r.user.get("notifications"))) obj(n).put("read", true);
            return ok("results", map("unread", 0));
        });
        route("GET", "api/coins/balance", USER, r -> ok("results", map("remaining_coins", r.user.get("coins"))));
        route("GET", "api/missions", USER, r -> {
            List<Object> missions = new ArrayList<>();
            for (Object m : list(r.container.get("missions"))) {
                Map<String, Object> o = obj(m);
                missions.add(map("id", String.valueOf(o.get("id")), "title", o.get("title"), "description", o.get("description"),
                        "photo_url", abs(r, (String) o.get("photo"))));
            }
            return ok("results", missions);
        });
        route("GET", "api/tutorials/{module}", USER, r -> {
            Object t = obj(r.container.get("tutorials")).get(r.p("module"));
            return t == null ? env(404, "No tutorial for this module.") : ok("results", t);
        });

        // Files and pages (no headers needed: WebViews, Picasso and downloads send none)
        route("GET", "theme/{container}/{density}/{file}", NONE, r -> {
            Map<String, Object> c = container(r.p("container"));
            Object colour = c == null ? null : obj(c.get("images")).get(r.p("file"));
            if (colour == null) return notFound();
            return file(r, png((String) colour, (int) Math.round(8 * density(r.p("density")))), "image/png");
        });
        route("GET", "img/{file}", NONE, r -> r.p("file").matches("[0-9a-fA-F]{6}\\.png")
                ? file(r, png(r.p("file").substring(0, 6), 8), "image/png") : notFound());
        route("GET", "packages/{file}", NONE, r -> {
            String name = r.p("file").replaceAll("-[0-9a-f]+\\.zip$", "");
            return name.matches("[a-z_]+") && Files.isRegularFile(index(name)) ? file(r, zip(name), "application/zip") : notFound();
        });
        route("GET", "sso/{container}/start", NONE, r -> ssoStart(r));
        route("GET", "sso/{container}/end", NONE, r -> page("Signed in", "<p>You can return to the app.</p>"));
        route("GET", "signup/{container}", NONE, r -> signUp(r));
    }

    private Object colors(Req r) {
        Map<String, Object> result = new LinkedHashMap<>();
        obj(r.container.get("colors")).forEach((k, v) -> {
            List<Object> l = new ArrayList<>();
            for (Object c : list(v instanceof List ? v : null)) l.add(map("value", c, "description", k));
            result.put(k, v instanceof List ? l : map("value", v, "description", k));
        });
        String density = blank(r.p("density")) ? "mdpi" : r.p("density");
        List<Object> images = new ArrayList<>();
        for (String name : obj(r.container.get("images")).keySet()) {
            images.add(abs(r, "theme/" + r.container.get("session_token") + "/" + density + "/" + name));
        }
        result.put("assets_version", hash(bytes(r.container.get("images"))));
        result.put("images", images);
        return ok("result", result);
    }

    /** The signed-in answer shared by email, SSO and recovery logins. */
    private Object login(Req r, Map<String, Object> u) {
        return ok("results", map("token", u.get("token"), "public_token", u.get("public_token"), "name", u.get("name"),
                "user_photo", abs(r, (String) u.get("photo")),
                "preferences", map("receive_battle_notifications", Boolean.TRUE.equals(u.get("receive_battle_notifications"))),
                "features", features(r)));
    }

    /** Feature flags plus configs, as ContainerFeaturesResponse reads them. */
    private Map<String, Object> features(Req r) {
        Map<String, Object> c = r.container, f = new LinkedHashMap<>(obj(c.get("features")));
        Map<String, Object> configs = new LinkedHashMap<>(obj(c.get("configs")));
        configs.put("container_domain", c.get("domain"));
        configs.put("container_title", c.get("name"));
        configs.put("container_description", c.get("slogan"));
        if (c.get("sso") != null) {
            configs.put("sso_start_url", abs(r, "sso/" + c.get("session_token") + "/start"));
            configs.put("sso_end_url", abs(r, "sso/" + c.get("session_token") + "/end"));
        }
        f.put("configs", configs);
        return f;
    }

    private Map<String, Object> player(Req r, Object publicToken) {
        Map<String, Object> u = find("users", x -> publicToken != null && publicToken.equals(x.get("public_token")));
        return u == null ? null : map("name", u.get("name"), "public_token", u.get("public_token"), "user_photo", abs(r, (String) u.get("photo")));
    }

    private static Object byId(List<Object> items, String id) {
        for (Object o : items) {
            if (id != null && id.equals(String.valueOf(obj(o).get("id")))) return o;
        }
        return null;
    }

    private Object ssoStart(Req r) {
        Map<String, Object> c = container(r.p("container"));
        if (c == null || c.get("sso") == null) return notFound();
        StringBuilder b = new StringBuilder("<p>Choose the account to sign in with:</p><ul>");
        for (Map<String, Object> u : users(c)) {
            b.append("<li><a href=\"").append(abs(r, "sso/" + r.p("container") + "/end")).append("?public_token=")
                    .append(u.get("public_token")).append("\">").append(esc(u.get("name"))).append("</a></li>");
        }
        return page(String.valueOf(obj(c.get("sso")).get("provider")), b + "</ul>");
    }

    private Object signUp(Req r) {
        Map<String, Object> c = container(r.p("container"));
        if (c == null || c.get("signup") == null) return notFound();
        Map<String, Object> s = obj(c.get("signup"));
        return page(String.valueOf(s.get("title")), "<p>" + esc(s.get("text")) + "</p>");
    }

    // ---- data helpers ------------------------------------------------------------------------

    private Map<String, Object> find(String key, Predicate<Map<String, Object>> test) {
        for (Object o : list(mData.get(key))) {
            if (test.test(obj(o))) return obj(o);
        }
        return null;
    }

    /** The app sends either the container token or its session token. */
    private Map<String, Object> container(String token) {
        return blank(token) ? null : find("containers", c -> token.equals(c.get("token")) || token.equals(c.get("session_token")));
    }

    private List<Map<String, Object>> users(Map<String, Object> container) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object o : list(mData.get("users"))) {
            if (container.get("token").equals(obj(o).get("container"))) result.add(obj(o));
        }
        return result;
    }

    private Map<String, Object> user(Map<String, Object> container, String email) {
        for (Map<String, Object> u : users(container)) {
            if (String.valueOf(u.get("email")).equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Absolute URL on this server, as the client reached it. */
    private String abs(Req r, String path) {
        String host = r.header("Host");
        return path == null ? null : path.startsWith("http") ? path
                : "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/" + path.replaceFirst("^/", "");
    }

    // ---- envelope and responses --------------------------------------------------------------

    private static Map<String, Object> env(int code, String description) {
        return map("header", map("code", code, "description", description), "milestones", new ArrayList<>());
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> e = env(200, "OK");
        e.put(key, value);
        return e;
    }

    private static Resp notFound() {
        return new Resp(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Resp page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sends the body with its ETag, or 304 when the client already holds it. */
    private static Resp file(Req r, byte[] body, String type) {
        Resp resp = new Resp(200, type, body);
        String etag = "\"" + hash(body) + "\"";
        resp.headers.put("ETag", etag);
        if (etag.equals("\"" + String.valueOf(r.header("If-None-Match")).replaceAll("^W/|\"", "") + "\"")) {
            resp.status = 304;
            resp.body = new byte[0];
        }
        return resp;
    }

    private static byte[] bytes(Object json) {
        return Json.write(json).getBytes(StandardCharsets.UTF_8);
    }

    private static String hash(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(String.format("%02x", d[i]));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- generated content -------------------------------------------------------------------

    private static Path index(String name) {
        return DIR.resolve("packages").resolve(name).resolve("index.html");
    }

    /** Package URL: its name plus a content hash, so a changed page gets a new URL. */
    private String packageUrl(Req r, String name) throws IOException {
        return abs(r, "packages/" + name + "-" + hash(Files.readAllBytes(index(name))) + ".zip");
    }

    /** Zip holding "<name>/" then "<name>/index.html", as FileUtil.unzip needs the folder first. */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String entry : new String[]{name + "/", name + "/index.html"}) {
                ZipEntry e = new ZipEntry(entry);
                e.setTime(0);
                zip.putNextEntry(e);
                if (!entry.endsWith("/")) zip.write(Files.readAllBytes(index(name)));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static double density(String d) {
        switch (d) {
            case "ldpi": return 0.75;
            case "hdpi": return 1.5;
            case "xhdpi": return 2;
            case "xxhdpi": return 3;
            case "xxxhdpi": return 4;
            default: return 1;
        }
    }

    /** A size x size PNG of one colour ("#rrggbb" or "rrggbb"). */
    private static byte[] png(String colour, int size) throws IOException {
        int rgb = Integer.parseInt(colour.replace("#", ""), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        String method;
        String[] pattern;
        int access;
        Handler handler;
    }

    private static class Req {
        HttpExchange ex;
        String method;
        Map<String, String> params = new HashMap<>();
        Map<String, Object> container, user;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String p(String name) {
            return params.get(name);
        }
    }

    private static class Resp {
        int status;
        String type;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void route(String method, String pattern, int access, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = pattern.split("/");
        route.access = access;
        route.handler = handler;
        mRoutes.add(route);
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            parse(r.params, ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") && !body.isBlank()) {
                obj(new Json(body).value()).forEach((k, v) -> r.params.put(k, v == null ? null : String.valueOf(v)));
            } else {
                parse(r.params, body);
            }
            URI uri = ex.getRequestURI(); // "//api/x" parses "api" as the authority
            String path = (uri.getRawAuthority() == null ? "" : uri.getRawAuthority()) + uri.getRawPath();
            Object out = dispatch(r, path.replaceFirst("^/+", "").split("/"));
            if (out instanceof Resp) {
                resp = (Resp) out;
            } else {
                byte[] json = bytes(out);
                resp = new Resp(200, JSON, json);
                resp.headers.put("Hash", hash(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean empty = resp.status == 304 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
        if (!empty) ex.getResponseBody().write(resp.body);
        ex.close();
    }

    private static void parse(Map<String, String> params, String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Finds the route, then checks the container and auth tokens as the route requires. */
    private synchronized Object dispatch(Req r, String[] path) throws Exception {
        for (Route route : mRoutes) {
            if (!route.method.equals(r.method) || route.pattern.length != path.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < path.length && match; i++) {
                String seg = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
                if (route.pattern[i].startsWith("{")) vars.put(route.pattern[i].replaceAll("[{}]", ""), seg);
                else match = route.pattern[i].equals(seg);
            }
            if (!match) continue;
            r.params.putAll(vars);
            if (route.access >= CONTAINER) {
                String token = r.header("X-Container-Token");
                r.container = container(token);
                if (r.container == null) return env(404, "Unknown container token");
                if (Boolean.TRUE.equals(r.container.get("disabled"))) return env(423, "This account has been disabled.");
            }
            if (route.access >= USER) {
                String token = r.header("X-Auth-Token");
                for (Map<String, Object> u : users(r.container)) {
                    if (!blank(token) && token.equals(u.get("token"))) r.user = u;
                }
                if (r.user == null) return env(1, "Your session has expired. Please sign in again.");
                if (route.access == USER && extraRegisterPending(r.container, r.user)) {
                    return env(5004, "Please complete your registration.");
                }
            }
            Object out = route.handler.handle(r);
            // Milestones a user has reached wait on the user and go out once, with the next successful answer.
            if (r.user != null && r.user.get("milestones") != null && out instanceof Map && obj(obj(out).get("header")).get("code").equals(200)) {
                obj(out).put("milestones", r.user.remove("milestones"));
            }
            return out;
        }
        return notFound();
    }

    private static boolean extraRegisterPending(Map<String, Object> c, Map<String, Object> u) {
        Map<String, Object> f = obj(c.get("features"));
        return Boolean.TRUE.equals(f.get("user-team-extra-register-required")) && u.get("team_id") == null
                || Boolean.TRUE.equals(f.get("user-groups-extra-register-required")) && u.get("group_id") == null;
    }

    // ---- JSON --------------------------------------------------------------------------------

    /** Minimal JSON reader (objects keep their key order) and writer. */
    private static final class Json {
        private final String mText;
        private int mPos;

        Json(String text) {
            mText = text;
        }

        Object value() {
            skip();
            char c = mText.charAt(mPos);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                mPos++;
                if (!eat('}')) {
                    do {
                        skip();
                        String key = string();
                        if (!eat(':')) throw error();
                        m.put(key, value());
                    } while (eat(','));
                    if (!eat('}')) throw error();
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                mPos++;
                if (!eat(']')) {
                    do l.add(value()); while (eat(','));
                    if (!eat(']')) throw error();
                }
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (mText.startsWith(word, mPos)) {
                    mPos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = mPos;
            while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) mPos++;
            String n = mText.substring(start, mPos);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            if (mText.charAt(mPos++) != '"') throw error();
            StringBuilder b = new StringBuilder();
            char c;
            while ((c = mText.charAt(mPos++)) != '"') {
                if (c == '\\') {
                    c = mText.charAt(mPos++);
                    int k = "bfnrt".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
                        mPos += 4;
                    } else if (k >= 0) {
                        c = "\b\f\n\r\t".charAt(k);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private boolean eat(char c) {
            skip();
            if (mPos < mText.length() && mText.charAt(mPos) == c) {
                mPos++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at " + mPos);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object e : (List<?>) o) {
                    b.append(sep);
                    write(b, e);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
