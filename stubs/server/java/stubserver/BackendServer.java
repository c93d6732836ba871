// Stand-in for the app's backend (which cannot be had here): answers every ApiService path under
// /hls with {"Code":0,"Msg":...,"Data":...} JSON, keeps accounts, codes, tokens and suggestions in
// memory, gives each client a session cookie, and serves images, pages and video zips (with Range)
// under /files/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File filesDir;
    private final JsonObject data;
    private final long tokenMillis;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> generated = new HashMap<>();
    private final Map<String, String> encodedKeys = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>(); // phone -> MD5 hex, null until set
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> accessPhone = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, String> refreshPhone = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<String> suggestions = new ArrayList<>();
    private final Set<String> sessions = new HashSet<>();

    /** A refusal: its code and message go back to the app as Code and Msg. */
    private static final class Refuse extends RuntimeException {
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer(int port, File dataDir, long tokenSeconds) throws IOException {
        filesDir = new File(dataDir, "files");
        data = JsonParser.parseString(Files.readString(new File(dataDir, "data.json").toPath())).getAsJsonObject();
        tokenMillis = tokenSeconds * 1000;
        generated.put("account.png", Packages.png("account"));
        for (JsonElement b : data.getAsJsonArray("banners")) {
            String url = b.getAsJsonObject().get("URL").getAsString();
            generated.put(url.substring(url.lastIndexOf('/') + 1), Packages.png(url));
        }
        for (JsonElement f : data.getAsJsonArray("films")) {
            String id = f.getAsJsonObject().get("id").getAsString();
            byte[] key = Packages.newKey();
            byte[] cover = Packages.png(id);
            try {
                encodedKeys.put(id, Packages.encodeKey(key));
                generated.put(id + ".zip", Packages.zip(f.getAsJsonObject(), key, cover));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            generated.put("cover-" + id + ".png", cover);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/hls/", this::api);
        server.createContext("/files/", this::file);
        server.setExecutor(executor);
        server.start();
        log("backend on http://127.0.0.1:" + port());
    }

    /** Starts the server on port (0 = any free port) with the data in dataDir; token lifetime from backend.tokenSeconds. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir, Long.getLong("backend.tokenSeconds", 7200));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The server's log lines, among them "code for <phone>: <code>" for each code sent. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The suggest messages received, oldest first. */
    public synchronized List<String> suggestions() {
        return new ArrayList<>(suggestions);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("backend.port", 8080), new File(System.getProperty("backend.data", "stubs/server/data")));
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            String path = ex.getRequestURI().getPath().substring("/hls".length());
            ex.getResponseHeaders().add("Set-Cookie", "session=" + session(ex, path) + "; Max-Age="
                    + Long.getLong("backend.sessionSeconds", 86400) + "; Path=/; HttpOnly");
            Object result = call(path, body, ex, base);
            reply.put("Code", 0);
            reply.put("Msg", "成功");
            reply.put("Data", result);
        } catch (Refuse r) {
            reply.put("Code", r.code);
            reply.put("Msg", r.getMessage());
        } catch (RuntimeException e) {
            reply.put("Code", 1);
            reply.put("Msg", "请求格式错误");
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object call(String path, JsonObject body, HttpExchange ex, String base) {
        String phone = str(body, "Phone");
        switch (path) {
            case "/applyVerCode":
                checkPhone(phone);
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                log("code for " + phone + ": " + code);
                return null;
            case "/loginVerCode":
                checkCode(phone, str(body, "VerCode"));
                if (!passwords.containsKey(phone)) passwords.put(phone, null);
                return tokens(phone);
            case "/login":
                if (!passwords.containsKey(phone)) throw new Refuse(1, "该手机号未注册");
                if (passwords.get(phone) == null) throw new Refuse(1, "该账号未设置密码，请使用验证码登录");
                if (!passwords.get(phone).equalsIgnoreCase(str(body, "Passwd"))) throw new Refuse(1, "密码错误");
                return tokens(phone);
            case "/register":
                checkPhone(phone);
                if (passwords.containsKey(phone)) throw new Refuse(1, "该手机号已注册");
                checkCode(phone, str(body, "VerCode"));
                passwords.put(phone, null);
                return null;
            case "/setPasswd":
                passwords.put(account(ex), password(str(body, "Passwd")));
                return null;
            case "/updatePasswdVerCode":
                String own = account(ex);
                checkCode(own, str(body, "VerCode"));
                passwords.put(own, password(str(body, "PasswdNew")));
                return list(new JsonArray());
            case "/updatePasswdPhoneVerCode":
                checkPhone(phone);
                if (!passwords.containsKey(phone)) throw new Refuse(1, "该手机号未注册");
                checkCode(phone, str(body, "VerCode"));
                passwords.put(phone, password(str(body, "PasswdNew")));
                return list(new JsonArray());
            case "/refreshToken":
                String holder = refreshPhone.get(str(body, "RefreshToken"));
                if (holder == null) throw new Refuse(403, "登录已失效，请重新登录");
                return tokens(holder).get("Token");
            case "/contactUs":
                return rebase(data.get("contact"), base);
            case "/getContract":
                return list(rebase(data.get("contract"), base));
            case "/getFAQ":
                return rebase(data.get("faq"), base);
            case "/suggest":
                String who = account(ex);
                String msg = str(body, "Msg").trim();
                if (msg.isEmpty()) throw new Refuse(1, "请输入内容");
                suggestions.add(msg);
                log("suggestion from " + who + ": " + msg);
                return list(new JsonArray());
            case "/film/getBanner":
                return list(rebase(data.get("banners"), base));
            case "/film/getKeyInfo":
                JsonArray keys = new JsonArray();
                JsonArray ids = body.has("FilmID") ? body.getAsJsonArray("FilmID") : new JsonArray();
                for (JsonElement id : ids) {
                    if (encodedKeys.containsKey(id.getAsString())) {
                        JsonObject k = new JsonObject();
                        k.addProperty("FilmId", id.getAsString());
                        k.addProperty("EnCodeKey", encodedKeys.get(id.getAsString()));
                        keys.add(k);
                    }
                }
                return list(keys);
            case "/deCode":
                try {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : Packages.decodeKey(str(body, "KeySrc"))) hex.append(String.format("%02x", b));
                    return Map.of("KeyDest", hex.toString());
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    throw new Refuse(1, "口令无效");
                }
            case "/film/getUserHistory":
                return list(orders(account(ex), base));
            case "/film/getAirlineOrderHistory":
                checkPhone(phone);
                checkCode(phone, str(body, "VerCode"));
                return list(orders(phone, base));
            default:
                throw new Refuse(404, "接口不存在");
        }
    }

    /**
     * The session the request's cookie names, else a new one, logged as "new session <id> on <path>".
     * Each answer sets the cookie again with backend.sessionSeconds (read on each request) to live.
     */
    private synchronized String session(HttpExchange ex, String path) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String cookie = part.trim();
                if (cookie.startsWith("session=") && sessions.contains(cookie.substring(8))) return cookie.substring(8);
            }
        }
        String id = token();
        sessions.add(id);
        log("new session " + id + " on " + path);
        return id;
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void checkPhone(String phone) {
        if (phone.isEmpty()) throw new Refuse(1, "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Refuse(1, "请输入正确的手机号");
    }

    /** A code stays good for its phone until a new one is sent to that phone. */
    private void checkCode(String phone, String code) {
        if (code.isEmpty()) throw new Refuse(1, "请输入验证码");
        if (!code.equals(codes.get(phone))) throw new Refuse(1, "验证码错误");
    }

    private static String password(String md5) {
        if (md5.isEmpty()) throw new Refuse(1, "请输入密码");
        return md5;
    }

    /** The phone of the live access token among the Authorization headers (a retried request carries two). */
    private String account(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Authorization");
        for (String header : headers == null ? List.<String>of() : headers) {
            for (String token : header.split(",")) {
                Long expiry = accessExpiry.get(token.trim());
                if (expiry != null && expiry > System.currentTimeMillis()) return accessPhone.get(token.trim());
            }
        }
        throw new Refuse(403, "登录已失效，请重新登录");
    }

    /** A new token pair for phone, as TokenResponse: {"Token":{AccessToken,RefreshToken},"EmptyPasswd":...}. */
    private Map<String, Object> tokens(String phone) {
        String access = token();
        String refresh = token();
        accessPhone.put(access, phone);
        accessExpiry.put(access, System.currentTimeMillis() + tokenMillis);
        refreshPhone.put(refresh, phone);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Token", Map.of("AccessToken", access, "RefreshToken", refresh));
        result.put("EmptyPasswd", passwords.get(phone) == null);
        return result;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static Map<String, Object> list(Object items) {
        return Map.of("List", items);
    }

    /** A copy of e whose strings starting with "/" are made absolute against base. */
    private static JsonElement rebase(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> copy.add(en.getKey(), rebase(en.getValue(), base)));
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            e.getAsJsonArray().forEach(item -> copy.add(rebase(item, base)));
            return copy;
        }
        boolean path = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/");
        return path ? new JsonPrimitive(base + e.getAsString()) : e;
    }

    /** The phone's orders as VideoOrderResponse rows, each pointing at its film's zip. */
    private JsonArray orders(String phone, String base) {
        JsonArray rows = new JsonArray();
        for (JsonElement o : data.getAsJsonArray("orders")) {
            JsonObject order = o.getAsJsonObject();
            if (!order.get("Phone").getAsString().equals(phone)) continue;
            JsonObject film = null;
            for (JsonElement f : data.getAsJsonArray("films")) {
                if (f.getAsJsonObject().get("id").getAsString().equals(order.get("Film").getAsString())) film = f.getAsJsonObject();
            }
            if (film == null) continue;
            String id = film.get("id").getAsString();
            String zip = base + "/files/" + id + ".zip";
            JsonObject summary = new JsonObject();
            summary.addProperty("Id", id);
            summary.addProperty("Name", film.get("name").getAsString());
            summary.addProperty("Duration", film.get("duration").getAsString());
            summary.addProperty("Score", film.get("score").getAsString());
            summary.addProperty("Class", film.get("class").getAsString());
            summary.addProperty("Cover", base + "/files/cover-" + id + ".png");
            summary.addProperty("ClickRate", "0");
            summary.addProperty("URL", zip);
            summary.addProperty("Time", Long.parseLong(order.get("Time").getAsString()));
            JsonObject row = new JsonObject();
            row.addProperty("Phone", phone);
            row.add("Summary", summary);
            row.addProperty("Flight", order.get("Flight").getAsString());
            row.addProperty("URL", zip);
            row.addProperty("Time", order.get("Time").getAsString());
            rows.add(row);
        }
        return rows;
    }

    /**
     * GET or HEAD /files/<name>: a generated image or zip, else a file from the data's files folder;
     * honours one Range, and sends at most backend.bytesPerSecond (read on each request) where set.
     */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] body = generated.get(name);
        if (body == null && name.matches("[\\w.-]+") && !name.contains("..") && new File(filesDir, name).isFile()) {
            body = Files.readAllBytes(new File(filesDir, name).toPath());
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        ex.getResponseHeaders().set("Content-Type", Map.of("png", "image/png", "zip", "application/zip",
                "html", "text/html; charset=utf-8").getOrDefault(ext, "application/octet-stream"));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int status = 200;
        long start = 0;
        long end = body.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            try {
                String[] parts = range.substring(6).trim().split("-", 2);
                if (parts[0].isEmpty()) {
                    start = Math.max(0, body.length - Long.parseLong(parts[1]));
                } else {
                    start = Long.parseLong(parts[0]);
                    if (!parts[1].isEmpty()) end = Math.min(end, Long.parseLong(parts[1]));
                }
            } catch (RuntimeException e) {
                start = body.length;
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        }
        int length = (int) (end - start + 1);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, length);
        long rate = Long.getLong("backend.bytesPerSecond", 0);
        int step = rate > 0 ? (int) Math.max(1, rate / 10) : length;
        try (OutputStream os = ex.getResponseBody()) {
            for (int at = 0; at < length; at += step) {
                os.write(body, (int) start + at, Math.min(step, length - at));
                os.flush();
                if (rate > 0) Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
