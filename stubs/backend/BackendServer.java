/*
 * Stand-in for the app's backend (app.eclass.example / app.classroom.example), which can't be had here.
 * A small HTTP server written from the app's own calls: it answers the form POSTs under /mobile/... and
 * /personalInfo/... from the state it keeps, seeded from seed.json beside this file plus what it is sent,
 * and serves uploaded and seeded files under /files/. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings; the absolute-form request line is routed by its path.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    /** A call: the form fields sent (uploaded files as "name" -> stored URL) and the request. */
    public interface Call {
        Object answer(Request req) throws Exception;
    }

    public static class Request {
        public final String path;
        public final Map<String, String> form;
        public final Map<String, byte[]> files = new HashMap<>();
        public final String host;

        Request(String path, Map<String, String> form, String host) {
            this.path = path;
            this.form = form;
            this.host = host;
        }

        public String get(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }
    }

    public static final String STUDENT = "26946";
    public static final String TEACHER = "21579";

    /** What the server keeps: the seed's arrays by name, then what it is sent. */
    public final JsonObject db;
    final Map<String, Call> calls = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final AtomicInteger ids = new AtomicInteger(5000);
    private HttpServer http;

    public BackendServer(JsonObject seed) {
        this.db = seed;
        AccountCalls.register(this);
        CourseCalls.register(this);
        MessageCalls.register(this);
        TeacherMessageCalls.register(this);
        TeacherClassCalls.register(this);
        LiveCalls.register(this);
    }

    /** The seed next to this file (stubs/backend/seed.json), read from the project directory. */
    public static JsonObject seed() throws IOException {
        File f = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(seed());
        s.listen(port);
        return s;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers the answer to one path (the part after the host, without a trailing "?"). */
    public void on(String path, Call call) {
        calls.put(path, call);
    }

    /**
     * Registers the answer to one path for the requests to one host only (paths both apps call, e.g. the message
     * lists: app.eclass.example for the student, app.classroom.example for the teacher); requests to the other host
     * still get what was registered for the path before, so the two sides may register in any order.
     */
    public void on(final String host, String path, final Call call) {
        final Call before = calls.get(path);
        on(path, req -> before == null || host.equals(req.host) ? call.answer(req) : before.answer(req));
    }

    // ---- state helpers the calls share ----

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The account whose current sign-in the request carries, or null (then answer {@link #relogin()}). */
    public JsonObject user(Request req) {
        JsonObject a = find("accounts", "loginSignId", req.get("loginSignId"));
        return a != null && !req.get("loginSignId").isEmpty() ? a : null;
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static JsonObject ok(Object body) {
        JsonObject r = new JsonObject();
        r.addProperty("requestStatus", "success");
        r.add("requestBody", new Gson().toJsonTree(body));
        return r;
    }

    public static JsonObject fail(Object body) {
        JsonObject r = new JsonObject();
        r.addProperty("requestStatus", "fail");
        r.addProperty("loginStatu", "0");
        r.add("requestBody", new Gson().toJsonTree(body));
        return r;
    }

    /** The answer to a request whose sign-in is gone: the app sends the user back to the login screen. */
    public static JsonObject relogin() {
        JsonObject r = fail("当前账号在其他设备已登录，请重新登录!");
        r.addProperty("loginStatu", "1");
        return r;
    }

    /** Keeps an uploaded file and gives the URL it is served back at. */
    public String keepFile(String host, String name, byte[] data) {
        String key = newId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return "http://" + host + "/files/" + key;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            Request req = new Request(path, new HashMap<String, String>(), host);
            parseForm(uri.getRawQuery(), req.form);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.form);
            }
            Call call = match(path);
            if (call == null) {
                send(ex, 404, "no such call: " + path);
                return;
            }
            Object answer = call.answer(req);
            send(ex, 200, answer instanceof String ? (String) answer : new Gson().toJson(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "server error: " + e);
        }
    }

    /** Exact path first, then the longest registered prefix ending in "/" (paths that carry values). */
    private Call match(String path) {
        String p = path.endsWith("?") ? path.substring(0, path.length() - 1) : path;
        if (calls.containsKey(p)) {
            return calls.get(p);
        }
        Call best = null;
        int len = 0;
        for (Map.Entry<String, Call> e : calls.entrySet()) {
            if (e.getKey().endsWith("/") && p.startsWith(e.getKey()) && e.getKey().length() > len) {
                best = e.getValue();
                len = e.getKey().length();
            }
        }
        return best;
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] data = files.get(key);
        if (data == null) {
            File f = new File(new File(System.getProperty("backend.seed", "stubs/backend/seed.json")).getParentFile(), "files/" + key);
            data = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (data == null) {
            send(ex, 404, "no such file");
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from == 0 ? -1 : data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> form) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text parts go to the form, file parts (with a filename) to req.files. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = between(headers, "name=\"", "\"");
            String filename = between(headers, "filename=\"", "\"");
            if (filename != null) {
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                req.form.put(name, filename);
            } else if (name != null) {
                req.form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        return i < 0 ? null : s.substring(i + a.length(), s.indexOf(b, i + a.length()));
    }

    /**
     * Starts the backend on loopback: {@code BackendServer [port [classroomPort]]} (default 8089); with a second port
     * the classroom server runs in the same JVM, where the two share what they keep (see LiveCalls).
     */
    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend on 127.0.0.1:" + s.port());
        if (args.length > 1) {
            System.out.println("classroom on 127.0.0.1:" + classroom.ClassroomServer.start(Integer.parseInt(args[1])).port());
        }
    }
}
