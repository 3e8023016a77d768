// Stand-in for the app's backend server, which is not part of this project: a small HTTP server
// (com.sun.net.httpserver + Gson) that keeps its data in memory, seeded from backend/seed.json.
// The app reaches it through the JVM properties http.proxyHost/http.proxyPort; paths are matched.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final String OK = "200", FAILED = "10002", PHONE = "10003";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler {
        JsonElement handle(Req r);
    }

    /** A refused request: answered with its code and a readable message. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String msg) {
            this(FAILED, msg);
        }

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One uploaded file of a multipart body. */
    static class Part {
        String name, fileName;
        byte[] data;
    }

    /** The parameters of one request (query string, form, multipart or JSON body) and its files. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        /** "http://host:port/" as the client addressed this server; prefixes full URLs. */
        String base;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key, String msg) {
            String v = get(key);
            if (v.isEmpty()) throw new Fail(msg);
            return v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    final List<JsonObject> users = new ArrayList<>();
    /** Files attached to records: filesID, bizID, bizType, filesPath ("Upload/x.png"). */
    final List<JsonObject> files = new ArrayList<>();
    Accounts accounts;
    News news;
    Circle circle;
    Party party;
    private HttpServer server;
    private Path uploadDir;

    /** Starts a server on 127.0.0.1:port (0 = any free port) with freshly loaded seed data. */
    public static Backend start(int port) {
        try {
            Backend b = new Backend();
            b.uploadDir = Files.createTempDirectory("backend-upload");
            JsonObject seed;
            try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
                seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (JsonElement u : seed.getAsJsonArray("users")) b.users.add(u.getAsJsonObject());
            b.accounts = new Accounts(b);
            b.news = new News(b, seed);
            b.circle = new Circle(b, seed);
            b.party = new Party(b, seed);
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.server.createContext("/", b::exchange);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            Files.walk(uploadDir).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastCode(String phone) {
        return accounts.sent.get(phone);
    }

    /** For tests: an administrator's decision on a user's certification ("1" approved, "2" rejected), a step not rebuilt here. */
    public synchronized void setPartyApprovalState(String userID, String state) {
        party.setApprovalState(userID, state);
    }

    /** For tests: the feedback rows received so far. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(accounts.feedback);
    }

    /** For tests: how many files are stored for a record. */
    public synchronized int fileCount(String bizID, String bizType) {
        return imgs(bizID, bizType, "").size();
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 1420);
        System.out.println("Backend listening on port " + b.port());
    }

    /** Registers a handler for "api/..."; a path ending in "/*" takes the last segment as "id". */
    void route(String path, Handler h) {
        routes.put("/" + path, h);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Upload/")) {
                serveFile(ex, path.substring("/Upload/".length()));
                return;
            }
            Handler h = routes.get(path);
            int slash = path.lastIndexOf('/');
            String id = null;
            if (h == null && slash > 0) {
                h = routes.get(path.substring(0, slash) + "/*");
                id = path.substring(slash + 1);
            }
            JsonObject reply = new JsonObject();
            int status = h == null ? 404 : 200;
            synchronized (this) {
                try {
                    if (h == null) throw new Fail("接口不存在");
                    Req r = parse(ex);
                    if (id != null) r.p.put("id", id);
                    JsonElement data = h.handle(r);
                    reply.addProperty("code", OK);
                    reply.addProperty("msg", "成功");
                    reply.add("data", data == null ? JsonNull.INSTANCE : data);
                } catch (Fail f) {
                    reply.addProperty("code", f.code);
                    reply.addProperty("msg", f.getMessage());
                    reply.add("data", JsonNull.INSTANCE);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply.addProperty("code", FAILED);
                    reply.addProperty("msg", "服务器内部错误");
                    reply.add("data", JsonNull.INSTANCE);
                }
            }
            send(ex, status, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) {
        try {
            return parseBody(ex);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            throw new Fail("请求格式错误");
        }
    }

    private Req parseBody(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        form(r.p, uri.getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && m.find()) {
            multipart(r, body, m.group(1));
        } else {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                form(r.p, s);
            }
        }
        return r;
    }

    private static void form(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (fileName == null && !(type.find() && !type.group(1).toLowerCase().startsWith("text/"))) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.name = name;
                part.fileName = fileName == null ? name : fileName;
                part.data = data;
                r.files.add(part);
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    /** Uploaded files first, then the seeded ones on the class path. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        if (!name.isEmpty() && !name.contains("..") && !name.contains("/") && !name.contains("\\")) {
            Path f = uploadDir.resolve(name);
            if (Files.isRegularFile(f)) {
                data = Files.readAllBytes(f);
            } else {
                try (InputStream in = Backend.class.getResourceAsStream("/backend/Upload/" + name)) {
                    if (in != null) data = readAll(in);
                }
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain;charset=UTF-8", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("mp4") ? "video/mp4"
                : ext.equals("docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                : "application/octet-stream";
        send(ex, 200, type, data);
    }

    // ---- helpers shared by the areas ----

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Times are seconds since the epoch, as text (the app multiplies them by 1000). */
    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (str(o, key).equals(value)) return o;
        return null;
    }

    JsonObject user(String userID) {
        return find(users, "userID", userID);
    }

    JsonObject needUser(Req r, String key) {
        JsonObject u = user(r.get(key));
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** A user as the app's UserBean reads it, without the password. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("userPwd");
        return o;
    }

    /** Page "pageindex" (from 1) of "size" rows. */
    static JsonArray page(List<JsonObject> all, Req r) {
        int size = Math.max(r.num("size", 10), 1), from = (Math.max(r.num("pageindex", 1), 1) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) a.add(all.get(i));
        return a;
    }

    /** Stores the request's files under bizID/bizType and returns them as ImgBean rows. */
    JsonArray saveFiles(Req r, String bizID, String bizType) {
        if (r.files.isEmpty()) throw new Fail("请选择要上传的文件");
        List<JsonObject> saved = new ArrayList<>();
        for (Part part : r.files) saved.add(addFile(bizID, bizType, saveUpload(part)));
        JsonArray a = new JsonArray();
        for (JsonObject f : saved) a.add(img(f, r.base));
        return a;
    }

    JsonObject addFile(String bizID, String bizType, String path) {
        JsonObject f = new JsonObject();
        f.addProperty("filesID", newId());
        f.addProperty("bizID", bizID);
        f.addProperty("bizType", bizType);
        f.addProperty("filesPath", path);
        files.add(f);
        return f;
    }

    /** Writes an upload to the temp folder; returns its path relative to the server, "Upload/x.png". */
    String saveUpload(Part part) {
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".jpg";
        String name = newId() + ext.toLowerCase().replaceAll("[^.a-z0-9]", "");
        try {
            Files.write(uploadDir.resolve(name), part.data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "Upload/" + name;
    }

    JsonArray imgs(String bizID, String bizType, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject f : files) {
            if (str(f, "bizID").equals(bizID) && str(f, "bizType").equals(bizType)) a.add(img(f, base));
        }
        return a;
    }

    private static JsonObject img(JsonObject f, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("filesID", str(f, "filesID"));
        o.addProperty("filesPath", str(f, "filesPath"));
        o.addProperty("filesPrefix", base);
        return o;
    }

    /** Whether a like or comment target exists. */
    boolean exists(String bizType, String bizID) {
        switch (bizType) {
            case "Article":
                return news.article(bizID) != null;
            case "Dynamics":
                return circle.post(bizID) != null;
            case "Comment":
                return circle.comment(bizID) != null;
            default:
                return false;
        }
    }
}
