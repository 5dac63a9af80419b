/*
 * Stand-in for the vendor's "sjtyApi" server, the network SDK's backend (com.vellenia.net), which is
 * not to be had here: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, ephemeral port)
 * answering the paths the SDK calls with the envelope the SDK parses,
 * {"status":200,"message":"success","data":...}, from sjtyapi.json beside this file (pages,
 * firmware per product type, factory OTA list, places, accounts), and keeping what is posted.
 *
 * Use (tests and runs):
 *   SjtyApiServer server = new SjtyApiServer();
 *   LocationData.setFront(server.start());  // "http://127.0.0.1:PORT/"; set it before NetData objects are made
 *   NetInterface.init(app, "1001", null, null);
 *   ... the SDK's calls ...
 *   server.crashes(); server.usageLogs(); server.uploads(); server.lastRequest("ota/last").params ...
 *   server.stop();
 * server.answer("ota/last", 500) makes a path answer that envelope status; server.addFirmware(...)
 * adds a firmware file.
 *
 * Paths (under sjtyApi/app/, double slashes are taken as one):
 *   html/getPrivacyPolicy, getProtocol, getProcedures, getAboutUs, getQa -> data: the page's URL,
 *       the pages served under webHtml/html/, the tips page at webHtml/tips/tips.html
 *   ota/last?productSub&versionNo -> the newest firmware of productSub above versionNo, or null;
 *       firmware files served under webFile/file/ota/<fileName>
 *   otaFactory/getOtaFactoryList?productId&productSub&limit, otaFactory/addFinish
 *   crash/add, appUsedLog/add (JSON, kept; data: the record with its id)
 *   sysInfo/getDistrictByLatLng?lat&lng -> the nearest of the data file's places (400 off the globe)
 *   fileRef/getAliToken -> a new STS token for the data file's Aliyun region and bucket (the upload
 *       itself then goes to Aliyun OSS, which can't be reached from here)
 *   distributorMac/fisrtUsed (first use kept per mac), distributorMac/getFisrtUsed
 *   fileRef/unlogin/addWithFile (multipart, kept, served under webFile/file/upload/)
 *   accounts (a plain stand-in): sendCode_1 (the code is always the data file's "code"), login,
 *       loginAndReg, register, registerWithAll, loginWithTripartite, checkSession, updatePwdByCode,
 *       resetPwdByContactKey (400 for an unknown account), updatePhoneOrEmailByCode (moves the account
 *       signed in last to the new contact key). sendCode_1, login and loginWithTripartite answer with a
 *       "Cookie: SESSION=<id>" header (the SDK keeps it as "SESSIONID=<id>"). The SDK sends sendCode_1
 *       no cookie, so its session can't name an account: the stand-in serves one phone, and the
 *       account signed in last (login, loginAndReg) is the signed-in one.
 *   anything else: HTTP 404 with envelope status 404.
 */
package com.vellenia.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SjtyApiServer {
    public static final String DATA = "stubs/host/com/vellenia/host/sjtyapi.json";

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        /** without the leading slash, e.g. "sjtyApi/app/ota/last" */
        public final String path;
        /** query and form (or multipart text) parameters */
        public final Map<String, String> params;
        /** the body when it was JSON, else null */
        public final JsonObject json;
        /** the request's Cookie header, or null */
        public final String cookie;

        Request(String method, String path, Map<String, String> params, JsonObject json, String cookie) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.json = json;
            this.cookie = cookie;
        }
    }

    /** A file posted to fileRef/unlogin/addWithFile. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final byte[] bytes;
        public final Map<String, String> params;

        Upload(String field, String fileName, byte[] bytes, Map<String, String> params) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
            this.params = params;
        }
    }

    private final JsonObject data;
    private final JsonArray firmware;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> crashes = new CopyOnWriteArrayList<>();
    private final List<JsonObject> usageLogs = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, String> firstUses = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> forced = new ConcurrentHashMap<>();
    private volatile String signedIn;
    private HttpServer server;
    private String base;

    public SjtyApiServer() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA + " (run from the project root)", e);
        }
        firmware = data.getAsJsonArray("firmware");
        for (JsonElement e : firmware) {
            JsonObject f = e.getAsJsonObject();
            String name = f.get("fileName").getAsString();
            byte[] bytes = new byte[f.remove("size").getAsInt()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + name.length());
            f.addProperty("fileUrl", "ota/" + name);
            files.put("ota/" + name, bytes);
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            passwords.put(a.get("contactKey").getAsString(), a.get("password").getAsString());
        }
    }

    /** Starts the server; returns its base URL, "http://127.0.0.1:PORT/", for LocationData.setFront. */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sjtyapi-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    public List<Request> requests() {
        return requests;
    }

    /** The last request whose path ends with pathEnd, or null. */
    public Request lastRequest(String pathEnd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathEnd)) return requests.get(i);
        }
        return null;
    }

    /** Bodies posted to crash/add. */
    public List<JsonObject> crashes() {
        return crashes;
    }

    /** Bodies posted to appUsedLog/add. */
    public List<JsonObject> usageLogs() {
        return usageLogs;
    }

    public List<Upload> uploads() {
        return uploads;
    }

    /** mac -> first use time ("yyyy-MM-dd HH:mm:ss") from distributorMac/fisrtUsed. */
    public Map<String, String> firstUses() {
        return firstUses;
    }

    /** Bytes of a served firmware file, e.g. firmware("fly_link_v10.ufw"). */
    public byte[] firmware(String fileName) {
        return files.get("ota/" + fileName);
    }

    /** From now on, paths ending with pathEnd answer envelope status with data null. */
    public void answer(String pathEnd, int status) {
        forced.put(pathEnd, status);
    }

    /** Adds a firmware release, served under webFile/file/ota/fileName. */
    public void addFirmware(String productSub, int versionNo, String versionName, String fileName, byte[] bytes) {
        JsonObject f = new JsonObject();
        f.addProperty("productSub", productSub);
        f.addProperty("versionNo", versionNo);
        f.addProperty("versionName", versionName);
        f.addProperty("versionDesc", "");
        f.addProperty("fileName", fileName);
        f.addProperty("fileUrl", "ota/" + fileName);
        synchronized (firmware) {
            firmware.add(f);
        }
        files.put("ota/" + fileName, bytes);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the SDK sends "//sjtyApi/...", which java.net.URI would read as an authority: use the raw text
            String target = ex.getRequestURI().toString().replaceFirst("\\?.*", "");
            String path = URLDecoder.decode(target, StandardCharsets.UTF_8).replaceAll("/+", "/").replaceFirst("^/", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = new LinkedHashMap<>(parseForm(ex.getRequestURI().toString().contains("?")
                    ? ex.getRequestURI().toString().replaceFirst("^[^?]*\\?", "") : null));
            JsonObject json = null;
            List<Upload> parts = new ArrayList<>();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (type.startsWith("application/json")) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = e.isJsonObject() ? e.getAsJsonObject() : null;
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, parts);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            requests.add(new Request(ex.getRequestMethod(), path, params, json, cookie));

            if (path.startsWith("webHtml/")) {
                page(ex, path);
            } else if (path.startsWith("webFile/file/")) {
                byte[] file = files.get(path.substring("webFile/file/".length()));
                if (file == null) send(ex, 404, "application/octet-stream", new byte[0]);
                else send(ex, 200, "application/octet-stream", file);
            } else if (path.startsWith("sjtyApi/app/")) {
                api(ex, path.substring("sjtyApi/app/".length()), params, json, parts, cookie);
            } else {
                envelope(ex, 404, 404, JsonNull.INSTANCE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            envelope(ex, 500, 500, JsonNull.INSTANCE);
        }
    }

    private void api(HttpExchange ex, String api, Map<String, String> params, JsonObject json,
                     List<Upload> parts, String cookie) throws IOException {
        for (Map.Entry<String, Integer> f : forced.entrySet()) {
            if (api.endsWith(f.getKey())) {
                envelope(ex, 200, f.getValue(), JsonNull.INSTANCE);
                return;
            }
        }
        String code = data.get("code").getAsString();
        switch (api) {
            case "html/getPrivacyPolicy":
            case "html/getProtocol":
            case "html/getProcedures":
            case "html/getAboutUs":
            case "html/getQa": {
                JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(api.substring(5));
                ok(ex, new JsonPrimitive(base + "webHtml/html/" + page.get("file").getAsString()
                        + "?lang=" + params.getOrDefault("lang", "")));
                return;
            }
            case "ota/last":
                ok(ex, lastFirmware(params.get("productSub"), params.get("versionNo")));
                return;
            case "otaFactory/getOtaFactoryList": {
                JsonArray list = new JsonArray();
                int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : Integer.MAX_VALUE;
                for (JsonElement e : data.getAsJsonArray("otaFactory")) {
                    String sub = e.getAsJsonObject().get("productSub").getAsString();
                    String product = e.getAsJsonObject().get("productId").getAsString();
                    if (list.size() < limit && (params.get("productSub") == null || sub.equals(params.get("productSub")))
                            && (params.get("productId") == null || product.equals(params.get("productId")))) {
                        list.add(e);
                    }
                }
                ok(ex, list);
                return;
            }
            case "otaFactory/addFinish":
                ok(ex, JsonNull.INSTANCE);
                return;
            case "resetPwdByContactKey":
                envelope(ex, 200, passwords.containsKey(String.valueOf(params.get("contactKey"))) ? 200 : 400, JsonNull.INSTANCE);
                return;
            case "crash/add":
                crashes.add(json);
                json.addProperty("id", crashes.size());
                ok(ex, json);
                return;
            case "appUsedLog/add":
                usageLogs.add(json);
                json.addProperty("id", usageLogs.size());
                ok(ex, json);
                return;
            case "sysInfo/getDistrictByLatLng": {
                double lat = Double.parseDouble(params.get("lat"));
                double lng = Double.parseDouble(params.get("lng"));
                if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
                    envelope(ex, 200, 400, JsonNull.INSTANCE);
                    return;
                }
                JsonObject nearest = null;
                double best = Double.MAX_VALUE;
                for (JsonElement e : data.getAsJsonArray("districts")) {
                    JsonObject place = e.getAsJsonObject();
                    double angle = angle(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
                    if (angle < best) {
                        best = angle;
                        nearest = place;
                    }
                }
                ok(ex, nearest);
                return;
            }
            case "fileRef/getAliToken": {
                JsonObject token = data.getAsJsonObject("aliyun").deepCopy();
                token.addProperty("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
                token.addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
                token.addProperty("securityToken", UUID.randomUUID().toString() + UUID.randomUUID());
                ok(ex, token);
                return;
            }
            case "distributorMac/fisrtUsed":
                firstUses.putIfAbsent(params.get("mac"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                ok(ex, firstUse(params.get("mac")));
                return;
            case "distributorMac/getFisrtUsed":
                ok(ex, firstUse(params.get("mac")));
                return;
            case "fileRef/unlogin/addWithFile": {
                if (parts.isEmpty()) {
                    envelope(ex, 200, 400, JsonNull.INSTANCE);
                    return;
                }
                Upload upload = parts.get(0);
                uploads.add(new Upload(upload.field, upload.fileName, upload.bytes, params));
                String url = "upload/" + uploads.size() + "_" + upload.fileName;
                files.put(url, upload.bytes);
                JsonObject ref = new JsonObject();
                ref.addProperty("id", uploads.size());
                ref.addProperty("fileName", upload.fileName);
                ref.addProperty("fileUrl", url);
                ok(ex, ref);
                return;
            }
            case "sendCode_1":
            case "loginWithTripartite":
                withSession(ex);
                return;
            case "login":
                if (params.get("password") != null && params.get("password").equals(passwords.get(params.get("contactKey")))) {
                    signedIn = params.get("contactKey");
                    withSession(ex);
                } else {
                    envelope(ex, 200, 400, JsonNull.INSTANCE);
                }
                return;
            case "loginAndReg":
            case "loginAndRegiWithCode":
                if (json != null && json.has("code") && code.equals(json.get("code").getAsString())) {
                    if (json.has("password")) passwords.put(json.get("contactKey").getAsString(), json.get("password").getAsString());
                    signedIn = json.get("contactKey").getAsString();
                    ok(ex, new JsonPrimitive("SESSIONID=" + newSession()));
                } else {
                    envelope(ex, 200, 400, JsonNull.INSTANCE);
                }
                return;
            case "registerWithAll":
                if (json != null && json.has("code") && code.equals(json.get("code").getAsString())) {
                    passwords.put(json.get("contactKey").getAsString(), json.has("password") ? json.get("password").getAsString() : "");
                    ok(ex, JsonNull.INSTANCE);
                } else {
                    envelope(ex, 200, 400, JsonNull.INSTANCE);
                }
                return;
            case "updatePhoneOrEmailByCode":
                if (signedIn == null || !passwords.containsKey(signedIn)) {
                    envelope(ex, 200, 401, JsonNull.INSTANCE);
                } else if (code.equals(params.get("code")) && params.get("contactKey") != null) {
                    passwords.put(params.get("contactKey"), passwords.remove(signedIn));
                    signedIn = params.get("contactKey");
                    ok(ex, JsonNull.INSTANCE);
                } else {
                    envelope(ex, 200, 400, JsonNull.INSTANCE);
                }
                return;
            case "register":
            case "updatePwdByCode":
                if (code.equals(params.get("code"))) {
                    String pwd = params.containsKey("password") ? params.get("password") : params.get("newPwd");
                    if (pwd != null) passwords.put(params.get("contactKey"), pwd);
                    ok(ex, JsonNull.INSTANCE);
                } else {
                    envelope(ex, 200, 400, JsonNull.INSTANCE);
                }
                return;
            case "checkSession":
                if (cookie != null && cookie.startsWith("SESSIONID=") && sessions.contains(cookie.substring(10))) {
                    ok(ex, new JsonPrimitive(true));
                } else {
                    envelope(ex, 200, 401, JsonNull.INSTANCE);
                }
                return;
            default:
                envelope(ex, 404, 404, JsonNull.INSTANCE);
        }
    }

    private JsonElement lastFirmware(String productSub, String versionNo) {
        JsonObject best = null;
        int above = versionNo == null ? Integer.MIN_VALUE : Integer.parseInt(versionNo);
        synchronized (firmware) {
            for (JsonElement e : firmware) {
                JsonObject f = e.getAsJsonObject();
                int v = f.get("versionNo").getAsInt();
                if (f.get("productSub").getAsString().equals(productSub) && v > above
                        && (best == null || v > best.get("versionNo").getAsInt())) {
                    best = f;
                }
            }
        }
        return best == null ? JsonNull.INSTANCE : best;
    }

    /** The angle between two places on the globe, in radians. */
    private static double angle(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double cos = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(Math.toRadians(lng2 - lng1));
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    private JsonElement firstUse(String mac) {
        if (mac == null || !firstUses.containsKey(mac)) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("mac", mac);
        o.addProperty("startUseTime", firstUses.get(mac));
        return o;
    }

    private String newSession() {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.add(id);
        return id;
    }

    private void withSession(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("Cookie", "SESSION=" + newSession());
        ok(ex, JsonNull.INSTANCE);
    }

    private void page(HttpExchange ex, String path) throws IOException {
        JsonObject page = null;
        if (path.equals("webHtml/tips/tips.html")) {
            page = data.getAsJsonObject("tips");
        } else if (path.startsWith("webHtml/html/")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pages").entrySet()) {
                if (path.equals("webHtml/html/" + e.getValue().getAsJsonObject().get("file").getAsString())) {
                    page = e.getValue().getAsJsonObject();
                }
            }
        }
        if (page == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = page.get("title").getAsString();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + page.get("body").getAsString() + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void ok(HttpExchange ex, JsonElement data) throws IOException {
        envelope(ex, 200, 200, data);
    }

    private void envelope(HttpExchange ex, int http, int status, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", status == 200 ? "success" : "failed");
        o.add("data", data);
        send(ex, http, "application/json; charset=utf-8", new Gson().newBuilder().serializeNulls().create()
                .toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int http, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) {
        if (form == null || form.isEmpty()) return Collections.emptyMap();
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go to params, file parts to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = NAME.matcher(headers);
            if (!name.find()) continue;
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                files.add(new Upload(name.group(1), fileName.group(1), content.getBytes(StandardCharsets.ISO_8859_1), null));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
