// Stand-in for the app's REST backend (not to be had here): a small in-memory server that answers
// every route of com.garrator.sugermarry.data.ApiService that a screen calls, plus the /stub/ routes
// that other stand-ins (Qiniu, AMap, Easemob, payments) and tests use.
package com.garrator.stubserver;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Starts the server, routes requests and holds the helpers the route files share. */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A route answers either an ApiResponse-shaped object or a {@link Raw} reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply sent as it is: status, content type and bytes. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw json(int status, JsonElement e) {
            return new Raw(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A business error: answered as {"code":code,"message":message,"data":data} with HTTP 200. */
    static final class ApiError extends RuntimeException {
        final int code;
        final JsonElement data;

        ApiError(int code, String message) {
            this(code, message, JsonNull.INSTANCE);
        }

        ApiError(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/", -1);
            int n = 0;
            for (String p : parts) {
                if (!p.startsWith("{")) {
                    n++;
                }
            }
            this.literals = n;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] segs) {
            boolean rest = parts[parts.length - 1].equals("{*}");
            if (!this.method.equals(method) || (rest ? segs.length < parts.length : segs.length != parts.length)) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (rest && i == parts.length - 1) {
                    vars.put("*", String.join("/", java.util.Arrays.copyOfRange(segs, i, segs.length)));
                } else if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    final Store store;
    final String accessKey = System.getProperty("stub.qiniu.ak", "stub-access-key");
    final String secretKey = System.getProperty("stub.qiniu.sk", "stub-secret-key");
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer() {
        store = new Store(this);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        AccountRoutes.register(b);
        SocialRoutes.register(b);
        ShopRoutes.register(b);
        ServiceRoutes.register(b);
        b.server.createContext("/", b::serve);
        ImRoutes.register(b.server);
        b.executor = Executors.newCachedThreadPool();
        b.server.setExecutor(b.executor);
        b.store.loadSeed();
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL of this server, ending with a slash. */
    String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        BackendServer b = start(port);
        System.out.println("backend stand-in listening on " + b.baseUrl());
    }

    void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Raw.json(500, api(500, "服务器错误: " + e, JsonNull.INSTANCE));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Raw dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        String[] segs = path.substring(1).split("/", -1);
        for (int i = 0; i < segs.length; i++) {
            segs[i] = URLDecoder.decode(segs[i], "UTF-8");
        }
        String method = ex.getRequestMethod();
        Route best = null;
        Map<String, String> vars = null;
        for (Route r : routes) {
            Map<String, String> m = r.match(method, segs);
            if (m != null && (best == null || r.literals > best.literals)) {
                best = r;
                vars = m;
            }
        }
        if (best == null) {
            return Raw.json(404, api(404, "no route " + method + " " + path, JsonNull.INSTANCE));
        }
        Req req = new Req(this, ex, vars);
        Object out;
        synchronized (store) {
            try {
                out = best.handler.handle(req);
            } catch (ApiError e) {
                out = api(e.code, e.getMessage(), e.data);
            }
        }
        if (out instanceof Raw) {
            return (Raw) out;
        }
        return Raw.json(200, (JsonElement) out);
    }

    // ---- answers -------------------------------------------------------------------------------

    static JsonObject api(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ok(Object data) {
        return api(200, "操作成功", json(data));
    }

    static JsonObject ok(String message, Object data) {
        return api(200, message, json(data));
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    /** Builds an object from key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    /** Adds the paging and return fields that many of the app's models carry. */
    static JsonObject pad(JsonObject o) {
        for (String k : new String[]{"offset", "pageCount", "pageNo", "pageSize", "returncode"}) {
            if (!o.has(k)) {
                o.addProperty(k, 0);
            }
        }
        for (String k : new String[]{"returninfo", "returnurl"}) {
            if (!o.has(k)) {
                o.addProperty(k, "");
            }
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** The items of one page; pageNo counts from 1, a page size of 0 means all. */
    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageSize <= 0) {
            return all;
        }
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // ---- requests ------------------------------------------------------------------------------

    /** One request: path variables, query, body, and the member its token names. */
    static final class Req {
        final BackendServer server;
        final HttpExchange ex;
        final Map<String, String> vars;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        private JsonObject json;

        Req(BackendServer server, HttpExchange ex, Map<String, String> vars) throws IOException {
            this.server = server;
            this.ex = ex;
            this.vars = vars;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String p : q.split("&")) {
                    int i = p.indexOf('=');
                    String k = i < 0 ? p : p.substring(0, i);
                    String v = i < 0 ? "" : p.substring(i + 1);
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            body = readAll(ex.getRequestBody());
        }

        String var(String name) {
            return vars.get(name);
        }

        int varInt(String name) {
            try {
                return Integer.parseInt(vars.get(name).trim());
            } catch (RuntimeException e) {
                throw new ApiError(500, "参数错误: " + name);
            }
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or an empty object when the body is not a JSON object. */
        JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                try {
                    JsonElement e = JsonParser.parseString(text());
                    if (e.isJsonObject()) {
                        json = e.getAsJsonObject();
                    }
                } catch (RuntimeException ignored) {
                    // not JSON
                }
            }
            return json;
        }

        String s(String key) {
            return str(json(), key);
        }

        int n(String key) {
            return num(json(), key);
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** The member whose token the request carries (path, query, body or Authorization header). */
        Store.Member me() {
            String[] candidates = {var("token"), query.get("token"), s("token"), header("Authorization")};
            for (String t : candidates) {
                Store.Member m = t == null ? null : server.store.byToken.get(t);
                if (m != null) {
                    return m;
                }
            }
            throw new ApiError(510, "登录已失效，请重新登录");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
