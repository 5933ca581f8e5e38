// Stand-in for the shop backend the app talks to (RequestApi's businessApp/* endpoints, the update APK download) and for the P2P token server: it loads a data file, keeps it in memory and computes every answer from it.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Routes: POST /businessApp/... (JSON body; reply {success, data, message}; success -1 only for a missing,
 * unknown or logged-out token), GET /files/NAME (images the data names, uploads, app.apk) and
 * POST /p2p/getToken (form fields phoneNo, password, equipmentno, key, vi).
 * P2P token: the p2p library passes the caller's password through unchanged (RecoLivePGImpl.init/getKey do not
 * hash it), so the server takes it as the plain password and checks MD5(password) against the user's passwordMd5;
 * key must be lower-case hex MD5("equipmentno=..&password=..&phoneNo=..&vi=..") of the values sent, and
 * equipmentno must be one of the user's devices.
 * Request handling is synchronized on the server; tests reading data() while the app runs can do the same.
 */
public class StubServer {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final JsonPrimitive EMPTY = new JsonPrimitive("");
    private final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private String base;

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StubServer(File dataFile) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        data.add("sessions", new JsonObject());
        data.add("p2pTokens", new JsonArray());
        LocalDateTime now = LocalDateTime.now();
        for (String k : new String[]{"snaps", "traces", "persons"})
            for (JsonObject o : all(k)) {
                if (!o.has("daysAgo")) continue;
                long days = o.get("daysAgo").getAsLong();
                // today's times are scaled into 00:00..now (order kept), so nothing seeded lies in the future
                LocalTime time = LocalTime.parse(str(o, "time"));
                if (days == 0) time = LocalTime.ofSecondOfDay(time.toSecondOfDay() * (long) now.toLocalTime().toSecondOfDay() / 86400);
                String t = now.toLocalDate().minusDays(days).atTime(time).format(TIME);
                o.addProperty(k.equals("snaps") ? "imageTime" : "createTime", t);
                if (k.equals("traces")) o.addProperty("updateTime", t);
                o.remove("daysAgo");
                o.remove("time");
            }
        System.setProperty("java.awt.headless", "true");
        for (JsonObject o : all("snaps")) image(str(o, "image"));
        for (JsonObject o : all("persons")) image(str(o, "headImage"));
        for (JsonObject o : all("users")) image(str(o, "imagePath"));
        // The update download is 200 KB of generated bytes that only begin with the letters P and
        // K, whereas the real backend serves the app's built package, so what the app downloads
        // here cannot be installed.
        byte[] apk = new byte[200 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
        apk[0] = 'P';
        apk[1] = 'K';
        for (JsonObject v : all("versions")) files.put(str(v, "file"), apk);
    }

    public static StubServer start(String host, int port, File dataFile) {
        try {
            StubServer s = new StubServer(dataFile);
            s.http = HttpServer.create(new InetSocketAddress(host, port), 0);
            s.pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            s.base = "http://" + host + ":" + s.port() + "/";
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    /** The live in-memory data: the data file (times made absolute) plus sessions, p2pTokens and every write. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Args: [port (0 = free)] [data file, default stubs/server/data.json]. Prints the base URL. */
    public static void main(String[] args) {
        StubServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println(s.baseUrl());
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring(7));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", b);
                return;
            }
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
            String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            JsonObject reply;
            int status = 200;
            synchronized (this) {
                if (path.equals("/p2p/getToken")) reply = p2pToken(body);
                else if (path.startsWith("/businessApp/")) reply = call(path.substring(13), body);
                else {
                    status = 404;
                    reply = envelope(0, "no such endpoint: " + path, null);
                }
            }
            send(ex, status, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static JsonObject envelope(int success, String message, JsonElement d) {
        return obj("success", success, "data", d, "message", message);
    }

    private JsonObject call(String name, String body) {
        JsonObject q = body.trim().isEmpty() ? new JsonObject() : GSON.fromJson(body, JsonObject.class);
        try {
            return envelope(1, "操作成功", api(name, q));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private JsonObject p2pToken(String body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String p : body.split("&"))
            if (p.indexOf('=') > 0)
                f.put(URLDecoder.decode(p.substring(0, p.indexOf('=')), "UTF-8"), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
        String phone = nz(f.get("phoneNo")), pwd = nz(f.get("password")), dev = nz(f.get("equipmentno"));
        String sign = md5("equipmentno=" + dev + "&password=" + pwd + "&phoneNo=" + phone + "&vi=" + nz(f.get("vi")));
        JsonObject u = find("users", "phoneNo", phone);
        if (!sign.equals(f.get("key"))) return envelope(0, "签名错误", null);
        if (u == null || !md5(pwd).equalsIgnoreCase(str(u, "passwordMd5"))) return envelope(0, "账号或密码错误", null);
        if (!u.getAsJsonArray("devices").contains(new JsonPrimitive(dev))) return envelope(0, "设备不属于该用户", null);
        String token = "p2p-" + UUID.randomUUID();
        data.getAsJsonArray("p2pTokens").add(obj("token", token, "userId", u.get("userId"), "equipmentno", dev));
        return envelope(1, "ok", obj("token", token));
    }

    // endpoints

    private JsonElement api(String name, JsonObject q) {
        String token = str(q, "token");
        switch (name) {
            case "user/login": {
                JsonObject u = find("users", "phoneNo", nz(str(q, "phoneNo")));
                if (u == null || !str(u, "passwordMd5").equalsIgnoreCase(nz(str(q, "password")))) throw new Fail(0, "账号或密码错误");
                JsonObject m = defaultMembership(u);
                String t = UUID.randomUUID().toString().replace("-", "");
                JsonObject s = obj("userId", u.get("userId"), "areaCode", m.get("areaCode"), "roleType", m.get("roleType"));
                // Sessions live only in this in-memory map, so every token is forgotten when the
                // process stops and the app must log in again.
                data.getAsJsonObject("sessions").add(t, s);
                return loginData(u, s, t);
            }
            case "user/logout":
                if (token != null) data.getAsJsonObject("sessions").remove(token);
                return EMPTY;
            case "user/updateVersion": {
                JsonObject best = null;
                for (JsonObject v : all("versions"))
                    if (str(v, "platform").equalsIgnoreCase(str(q, "platform") == null ? "Android" : str(q, "platform"))
                            && (best == null || num(v, "versionCode") > num(best, "versionCode"))) best = v;
                if (best == null) throw new Fail(0, "暂无版本信息");
                return obj("description", best.get("description"), "type", best.get("type"), "url", url(str(best, "file")),
                        "versionCode", best.get("versionCode"), "versionName", best.get("versionName"));
            }
            case "user/modifyPassword": {
                JsonObject u = find("users", "phoneNo", nz(str(q, "phoneNo")));
                if (u == null) throw new Fail(0, "该手机号未注册");
                useSmsCode(str(q, "phoneNo"), str(q, "smsCode"));
                u.addProperty("passwordMd5", nz(str(q, "password")).toLowerCase());
                return loginData(u, defaultMembership(u), "");
            }
        }
        JsonObject s = token == null ? null : data.getAsJsonObject("sessions").getAsJsonObject(token);
        if (s == null) throw new Fail(-1, "登录已过期，请重新登录");
        JsonObject me = find("users", "userId", str(s, "userId"));
        int brand = num(find("areas", "areaCode", str(s, "areaCode")), "brandId");
        switch (name) {
            case "user/changeArea": {
                JsonObject m = null;
                for (JsonElement e : me.getAsJsonArray("memberships"))
                    if (str(e.getAsJsonObject(), "areaCode").equals(str(q, "areaCode"))) m = e.getAsJsonObject();
                if (m == null) throw new Fail(0, "无权切换到该区域");
                s.add("areaCode", m.get("areaCode"));
                s.add("roleType", m.get("roleType"));
                return loginData(me, s, token);
            }
            case "user/modifyPhone": {
                String phone = nz(str(q, "phoneNo"));
                JsonObject other = find("users", "phoneNo", phone);
                if (other != null && other != me) throw new Fail(0, "该手机号已被使用");
                useSmsCode(phone, str(q, "smsCode"));
                me.addProperty("phoneNo", phone);
                return loginData(me, s, token);
            }
            case "user/modifyUserInfo":
                if (str(q, "nickname") != null) me.addProperty("nickname", str(q, "nickname"));
                if (str(q, "imageHeader") != null) me.addProperty("imagePath", upload(str(q, "imageHeader")));
                return loginData(me, s, token);
            case "area/storeList": {
                JsonArray a = new JsonArray();
                for (JsonObject st : stores(str(s, "areaCode"))) a.add(areaData(str(st, "areaCode")));
                return a;
            }
            case "area/brandList": {
                JsonArray a = new JsonArray();
                for (JsonElement m : me.getAsJsonArray("memberships")) a.add(areaData(str(m.getAsJsonObject(), "areaCode")));
                return a;
            }
            case "area/brandTagList": {
                JsonArray a = new JsonArray();
                for (JsonObject g : all("tagGroups")) {
                    if (num(g, "brandId") != brand) continue;
                    JsonArray tl = new JsonArray();
                    for (JsonElement v : g.getAsJsonArray("values"))
                        tl.add(obj("tagValue", v.getAsJsonObject().get("tagValue"), "tagType", 0, "select", false));
                    a.add(obj("checkFlag", g.get("checkFlag"), "tagList", tl, "tagName", g.get("tagName")));
                }
                return a;
            }

            // captures
            case "snap/snapDataList": {
                Integer type = num(q, "dataType");
                List<JsonObject> l = snapsIn(scope(s, q), q, o -> type == null || type == 0 || snapClass(o) == type);
                return rows(num(q, "pageFlag", 0) == 1 ? l : page(l, q), true);
            }
            case "snap/snapDataCount": {
                int[] c = new int[4];
                for (JsonObject o : snapsIn(scope(s, q), q, o -> true)) c[snapClass(o)]++;
                return obj("doingCount", c[2], "doneCount", c[3], "noCount", c[1], "sumCount", c[0] + c[1] + c[2] + c[3]);
            }
            case "snap/snapDatainfo":
                return snapData(snapOfMsg(q));
            case "snap/snapIsFollow": {
                JsonObject sn = snapOfMsg(q);
                return new JsonPrimitive(String.valueOf(num(snapData(sn), "isVip") == 1 || traceOf(sn) != null));
            }
            case "snap/markSnapType":
                mark(snap(num(q, "snapId")), num(q, "vipType"), me);
                return EMPTY;
            case "snap/resumeSnapType": {
                JsonObject sn = snap(num(q, "snapId"));
                for (String k : new String[]{"mark", "markedBy", "markedAt"}) sn.remove(k);
                return EMPTY;
            }
            case "snap/batchSnapType":
                for (int id : ints(q, "snapIds")) mark(snap(id), num(q, "vipType"), me);
                return EMPTY;
            case "snap/snapPersonList": {
                Integer type = num(q, "dataType");
                String nm = str(q, "name");
                List<JsonObject> l = snapsIn(scope(s, q), q, o -> {
                    JsonObject d = snapData(o);
                    int v = num(d, "vipType");
                    return (type == null || v == type || (type == 5 && (v == 2 || v == 3))) && (nm == null || str(d, "personName").contains(nm));
                });
                return rows(page(l, q), true);
            }
            case "snap/personInfoList": {
                String scope = scope(s, q), nm = str(q, "name");
                Integer type = num(q, "dataType");
                Map<String, String> last = new HashMap<>();
                for (JsonObject t : all("traces"))
                    if (num(t, "createdBy").equals(num(me, "userId")) && inScope(str(t, "areaCode"), scope)
                            && str(t, "updateTime").compareTo(nz(last.get(str(t, "personCode")))) > 0)
                        last.put(str(t, "personCode"), str(t, "updateTime"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject p : all("persons")) {
                    String lt = last.get(str(p, "personCode"));
                    if (lt == null || !inRange(lt, q) || (nm != null && !str(p, "personName").contains(nm))) continue;
                    boolean bought = false;
                    for (JsonObject t : tracesOf(num(p, "personCode"))) bought |= num(t, "isTrade", 0) == 1;
                    if (type != null && type != (bought ? 1 : 0)) continue;
                    JsonObject sn = latestSnap(num(p, "personCode"));
                    rows.add(obj("areaCode", p.get("areaCode"), "imagePath", url(sn != null ? str(sn, "image") : str(p, "headImage")),
                            "imageTime", lt, "isVip", 1, "personCode", p.get("personCode"), "personName", p.get("personName"),
                            "phone", p.get("phone"), "snapId", sn == null ? 0 : num(sn, "snapId"), "star", 0, "traceType", 1, "vipType", bought ? 3 : 2));
                }
                rows.sort(Comparator.comparing((JsonObject r) -> str(r, "imageTime")).reversed());
                return rows(page(rows, q), false);
            }
            case "snap/checkPersonExist": {
                JsonObject p = personByPhone(brand, str(q, "phone"));
                if (p == null) throw new Fail(0, "客户不存在");
                JsonObject sn = latestSnap(num(p, "personCode"));
                return obj("areaCode", p.get("areaCode"), "imagePath", url(str(p, "headImage") != null ? str(p, "headImage") : sn == null ? null : str(sn, "image")),
                        "personCode", p.get("personCode"), "personName", p.get("personName"), "phone", p.get("phone"), "snapId", sn == null ? 0 : num(sn, "snapId"));
            }
            case "snap/modifyPersonInfo": {
                JsonObject p = person(num(q, "personCode"));
                String phone = str(q, "phone");
                JsonObject other = phone == null ? null : personByPhone(brand, phone);
                if (other != null && other != p) throw new Fail(0, "该号码已被其他客户注册");
                if (str(q, "personName") != null) p.addProperty("personName", str(q, "personName"));
                if (phone != null) p.addProperty("phone", phone);
                return EMPTY;
            }
            case "snap/faceImageList": {
                JsonObject p = person(num(q, "personCode"));
                JsonArray a = new JsonArray();
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : all("snaps")) if (str(p, "personCode").equals(str(o, "personCode"))) l.add(o);
                l.sort(BY_TIME_DESC);
                for (JsonObject o : l) a.add(obj("imagePath", url(str(o, "image")), "imageTime", o.get("imageTime")));
                if (a.size() == 0 && str(p, "headImage") != null) a.add(obj("imagePath", url(str(p, "headImage")), "imageTime", p.get("createTime")));
                return a;
            }
            case "snap/traceInfoList": {
                JsonObject p = person(num(q, "personCode"));
                JsonArray a = new JsonArray();
                for (JsonObject t : tracesOf(num(p, "personCode"))) {
                    JsonObject u = find("users", "userId", str(t, "createdBy"));
                    a.add(obj("createName", u == null ? "" : str(u, "nickname"), "isTrade", num(t, "isTrade", 0), "personName", p.get("personName"),
                            "phoneNo", u == null ? "" : str(u, "phoneNo"), "remark", nz(str(t, "remark")), "traceId", t.get("traceId"),
                            "tradeSum", num(t, "tradeSum", 0), "updateTime", t.get("updateTime"),
                            "areaName", str(find("areas", "areaCode", str(t, "areaCode")), "areaName"), "labelList", t.get("labels")));
                }
                return a;
            }
            case "snap/addTraceInfo":
                addTrace(person(num(q, "personCode")), me, area(q, s), q, num(q, "snapId", 0));
                return EMPTY;
            case "snap/modifyTraceInfo": {
                JsonObject t = find("traces", "traceId", str(q, "traceId"));
                if (t == null) throw new Fail(0, "跟进记录不存在");
                if (num(s, "roleType") == 1 || (num(s, "roleType") != 2 && !num(t, "createdBy").equals(num(me, "userId"))))
                    throw new Fail(0, "无权修改该跟进记录");
                if (num(q, "isTrade") != null) t.add("isTrade", q.get("isTrade"));
                if (str(q, "remark") != null) t.add("remark", q.get("remark"));
                if (num(q, "tradeSum") != null) t.add("tradeSum", q.get("tradeSum"));
                if (q.has("labelList") && q.get("labelList").isJsonArray()) t.add("labels", labels(q));
                t.addProperty("updateTime", LocalDateTime.now().format(TIME));
                return EMPTY;
            }
            case "snap/savePersonTraceInfo": {
                String head = str(q, "imageHeader") != null ? upload(str(q, "imageHeader")) : fileName(str(q, "imagePath"));
                JsonObject p = newPerson(brand, q, head, me, area(q, s));
                addTrace(p, me, area(q, s), q, num(q, "snapId", 0));
                return new JsonPrimitive(str(p, "personCode"));
            }
            case "snap/saveRelatePerson": {
                JsonObject p = num(q, "personCode", 0) == 0 ? newPerson(brand, q, fileName(str(q, "imageHeader")), me, area(q, s)) : person(num(q, "personCode"));
                int snapId = num(q, "snapId", 0);
                List<Integer> ids = ints(q, "snapIdList");
                if (snapId != 0) {
                    JsonObject sn = snap(snapId);
                    if (num(sn, "mark") == null && traceOf(sn) == null && !ids.contains(snapId)) ids.add(snapId);
                    sn.add("personCode", p.get("personCode"));
                }
                JsonObject t = addTrace(p, me, area(q, s), q, 0);
                for (int id : ids) {
                    snap(id).add("personCode", p.get("personCode"));
                    t.getAsJsonArray("snapIds").add(id);
                }
                return new JsonPrimitive(str(p, "personCode"));
            }

            // reports
            case "report/storeTradeRatio":
            case "report/personTradeRatio": {
                String scope = scope(s, q);
                Integer by = name.startsWith("report/person") ? clerkId(q) : null;
                int sum = 0, meaning = 0;
                for (JsonObject o : snapsIn(scope, q, o -> true)) {
                    sum++;
                    if (num(o, "mark") == null) meaning++;
                }
                JsonObject d = count(obj("meaningCount", meaning, "sumCount", sum), tracesIn(scope, q), t -> by == null || by.equals(num(t, "createdBy")));
                int has = num(d, "hasCount");
                d.addProperty("ratio", has == 0 ? 0 : Math.round(100f * num(d, "doneCount") / has));
                return d;
            }
            case "report/storeTradeTrend":
            case "report/personTradeTrend": {
                String scope = scope(s, q);
                Integer by = name.startsWith("report/person") ? clerkId(q) : null;
                YearMonth from = str(q, "startDate") != null ? YearMonth.parse(day(str(q, "startDate")).substring(0, 7)) : YearMonth.now().withMonth(1);
                YearMonth to = str(q, "endDate") != null ? YearMonth.parse(day(str(q, "endDate")).substring(0, 7)) : YearMonth.now();
                JsonArray a = new JsonArray();
                for (YearMonth m = from; !m.isAfter(to); m = m.plusMonths(1)) {
                    int n = 0;
                    for (JsonObject t : tracesIn(scope, q))
                        if (num(t, "isTrade", 0) == 1 && str(t, "createTime").startsWith(m.toString()) && (by == null || by.equals(num(t, "createdBy")))) n++;
                    a.add(obj("doneCount", n, "month", m.getMonthValue()));
                }
                return a;
            }
            case "report/storeTradeList":
            case "report/maxStoreCount": {
                List<JsonObject> rows = new ArrayList<>(), traces = tracesIn(scope(s, q), q);
                for (JsonObject st : stores(scope(s, q)))
                    rows.add(count(areaData(str(st, "areaCode")), traces, t -> str(t, "areaCode").equals(str(st, "areaCode"))));
                return ranked(name, rows, q, "areaName");
            }
            case "report/clerkTradeList":
            case "report/maxClerkCount": {
                String scope = scope(s, q);
                List<JsonObject> rows = new ArrayList<>(), traces = tracesIn(scope, q);
                for (JsonObject u : all("users"))
                    for (JsonElement e : u.getAsJsonArray("memberships")) {
                        JsonObject m = e.getAsJsonObject();
                        if (num(m, "roleType") != 2 || !inScope(str(m, "areaCode"), scope)) continue;
                        JsonObject r = count(obj("areaCode", m.get("areaCode"), "imagePath", url(str(u, "imagePath")), "nickname", u.get("nickname"), "phoneNo", u.get("phoneNo")),
                                traces, t -> str(t, "areaCode").equals(str(m, "areaCode")) && num(t, "createdBy").equals(num(u, "userId")));
                        int has = num(r, "hasCount"), done = num(r, "doneCount");
                        r.addProperty("doing", has == 0 ? "" : "[" + done + "," + (has - done) + "]");
                        rows.add(r);
                    }
                return ranked(name, rows, q, "nickname");
            }
            case "report/brandListCount": {
                List<JsonObject> traces = tracesIn(scope(s, q), q), rows = new ArrayList<>();
                for (JsonObject g : all("tagGroups"))
                    if (num(g, "brandId") == brand && "category".equals(str(g, "kind")))
                        for (JsonElement v : g.getAsJsonArray("values")) {
                            String val = str(v.getAsJsonObject(), "tagValue");
                            int n = 0;
                            for (JsonObject t : traces) if (carries(t, str(g, "tagName"), val)) n++;
                            rows.add(obj("brandName", val, "intentCount", n));
                        }
                rows.sort(Comparator.comparing((JsonObject r) -> -num(r, "intentCount")));
                return rows(rows, false);
            }
            case "report/customerIntentCount": {
                String scope = scope(s, q);
                int sum = 0, done = 0, doing = 0, dealing = 0, none = 0;
                for (JsonObject o : snapsIn(scope, q, o -> true)) {
                    JsonObject d = snapData(o);
                    int v = num(d, "vipType"), traced = num(d, "traceType");
                    sum++;
                    done += v == 3 ? 1 : 0;
                    doing += traced == 1 && v == 2 ? 1 : 0;
                    dealing += traced == 0 ? 1 : 0;
                    none += v == 1 ? 1 : 0;
                }
                List<String> levels = Arrays.asList("high", "medium", "low");
                int[] c = new int[3];
                for (JsonObject t : tracesIn(scope, q))
                    trace:
                    for (JsonObject g : all("tagGroups"))
                        if (num(g, "brandId") == brand && "intent".equals(str(g, "kind")))
                            for (JsonElement v : g.getAsJsonArray("values"))
                                if (levels.contains(str(v.getAsJsonObject(), "level")) && carries(t, str(g, "tagName"), str(v.getAsJsonObject(), "tagValue"))) {
                                    c[levels.indexOf(str(v.getAsJsonObject(), "level"))]++;
                                    break trace;
                                }
                int[] pct = percentages(c);
                return obj("doingCount", doing, "doneCount", done, "dealingCount", dealing, "highRatio", pct[0], "lowRatio", pct[2],
                        "mediumRatio", pct[1], "noneCount", none, "sumCount", sum);
            }
            default:
                throw new Fail(0, "no such endpoint: " + name);
        }
    }

    // model helpers

    private static final Comparator<JsonObject> BY_TIME_DESC = Comparator.comparing((JsonObject o) -> str(o, "imageTime"))
            .thenComparing(o -> num(o, "snapId")).reversed();

    /** LoginData of user u in session (or membership) s. */
    private JsonObject loginData(JsonObject u, JsonObject s, String token) {
        JsonObject a = find("areas", "areaCode", str(s, "areaCode"));
        return obj("areaCode", a.get("areaCode"), "areaName", a.get("areaName"), "brandName", find("brands", "brandId", str(a, "brandId")).get("brandName"),
                "imagePath", url(str(u, "imagePath")), "nickname", u.get("nickname"), "phoneNo", u.get("phoneNo"),
                "roleType", s.get("roleType"), "token", token, "pushid", u.get("pushid"));
    }

    private static JsonObject defaultMembership(JsonObject u) {
        for (JsonElement e : u.getAsJsonArray("memberships")) if (num(e.getAsJsonObject(), "isDefault", 0) == 1) return e.getAsJsonObject();
        return u.getAsJsonArray("memberships").get(0).getAsJsonObject();
    }

    private void useSmsCode(String phone, String code) {
        for (JsonObject c : all("smsCodes"))
            if (str(c, "phoneNo").equals(phone) && str(c, "code").equals(code) && num(c, "used", 0) == 0) {
                c.addProperty("used", 1);
                return;
            }
        throw new Fail(0, "验证码错误");
    }

    private JsonObject areaData(String code) {
        return obj("areaCode", code, "areaName", str(find("areas", "areaCode", code), "areaName"));
    }

    /** True when area code is scope or lies beneath it. */
    private boolean inScope(String code, String scope) {
        for (JsonObject a = find("areas", "areaCode", code); a != null; a = find("areas", "areaCode", str(a, "parentCode")))
            if (str(a, "areaCode").equals(scope)) return true;
        return false;
    }

    private List<JsonObject> stores(String scope) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : all("areas")) if (num(a, "isStore") == 1 && inScope(str(a, "areaCode"), scope)) l.add(a);
        return l;
    }

    /** The request's areaCode (the session's when absent), which must lie inside the session's area. */
    private String scope(JsonObject s, JsonObject q) {
        String code = str(q, "areaCode");
        if (code == null || code.isEmpty()) return str(s, "areaCode");
        if (!inScope(code, str(s, "areaCode"))) throw new Fail(0, "无权查看该区域");
        return code;
    }

    /** The store a write happens in: the request's areaCode, else the session's area. */
    private static String area(JsonObject q, JsonObject s) {
        return str(q, "areaCode") == null || str(q, "areaCode").isEmpty() ? str(s, "areaCode") : str(q, "areaCode");
    }

    /** "yyyy-MM-dd" from a request date ("yyyy-MM-dd", "yyyy.MM.dd", "yyyy/MM/dd", "yyyyMMdd", optionally with a time). */
    private static String day(String d) {
        String s = d.trim().replace('.', '-').replace('/', '-');
        if (s.matches("\\d{8}.*")) return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
        String[] p = s.split("[- ]");
        return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** True when the date of time lies in the request's startDate..endDate (both inclusive, either open). */
    private static boolean inRange(String time, JsonObject q) {
        String d = time.substring(0, 10), from = str(q, "startDate"), to = str(q, "endDate");
        return (from == null || from.isEmpty() || d.compareTo(day(from)) >= 0) && (to == null || to.isEmpty() || d.compareTo(day(to)) <= 0);
    }

    private List<JsonObject> snapsIn(String scope, JsonObject q, Predicate<JsonObject> keep) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all("snaps")) if (inScope(str(o, "areaCode"), scope) && inRange(str(o, "imageTime"), q) && keep.test(o)) l.add(o);
        l.sort(BY_TIME_DESC);
        return l;
    }

    private List<JsonObject> tracesIn(String scope, JsonObject q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : all("traces")) if (inScope(str(t, "areaCode"), scope) && inRange(str(t, "createTime"), q)) l.add(t);
        return l;
    }

    /** The person's traces, newest update first. */
    private List<JsonObject> tracesOf(int personCode) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : all("traces")) if (num(t, "personCode") == personCode) l.add(t);
        l.sort(Comparator.comparing((JsonObject t) -> str(t, "updateTime")).thenComparing(t -> num(t, "traceId")).reversed());
        return l;
    }

    /** The latest trace that handled this snap, or null. */
    private JsonObject traceOf(JsonObject snap) {
        JsonObject best = null;
        for (JsonObject t : all("traces"))
            if (t.getAsJsonArray("snapIds").contains(snap.get("snapId")) && (best == null || str(t, "updateTime").compareTo(str(best, "updateTime")) >= 0)) best = t;
        return best;
    }

    private JsonObject latestSnap(int personCode) {
        JsonObject best = null;
        for (JsonObject o : all("snaps"))
            if (String.valueOf(personCode).equals(str(o, "personCode")) && (best == null || BY_TIME_DESC.compare(o, best) < 0)) best = o;
        return best;
    }

    /** The SnapData the app reads, derived from the snap, its person, its mark and the traces that handled it. */
    private JsonObject snapData(JsonObject o) {
        JsonObject p = find("persons", "personCode", str(o, "personCode"));
        Integer mark = num(o, "mark");
        JsonObject t = traceOf(o);
        return obj("areaCode", o.get("areaCode"), "imagePath", url(str(o, "image")), "imageTime", o.get("imageTime"),
                "isVip", p != null && mark == null ? 1 : 0, "personCode", p == null ? 0 : num(p, "personCode"),
                "personName", p == null ? "未知" : str(p, "personName"), "phone", p == null ? "未知" : str(p, "phone"),
                "snapId", o.get("snapId"), "star", num(o, "star", 0), "traceType", mark != null || t != null ? 1 : 0,
                "vipType", mark != null ? mark : p == null ? -1 : t != null && num(t, "isTrade", 0) == 1 ? 3 : 2);
    }

    /** snapDataList's dataType of a snap: 1 untraced, 2 traced not bought, 3 bought, 0 otherwise (marked). */
    private int snapClass(JsonObject o) {
        JsonObject d = snapData(o);
        return num(d, "traceType") == 0 ? 1 : num(d, "vipType") == 2 ? 2 : num(d, "vipType") == 3 ? 3 : 0;
    }

    private JsonArray rows(List<JsonObject> l, boolean snaps) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(snaps ? snapData(o) : o);
        return a;
    }

    private JsonObject snapOfMsg(JsonObject q) {
        JsonObject m = find("pushMessages", "msgid", str(q, "msgid"));
        if (m == null) throw new Fail(0, "消息不存在");
        return snap(num(m, "snapId"));
    }

    private JsonObject snap(Integer id) {
        JsonObject o = find("snaps", "snapId", String.valueOf(id));
        if (o == null) throw new Fail(0, "抓拍不存在");
        return o;
    }

    private JsonObject person(Integer code) {
        JsonObject p = find("persons", "personCode", String.valueOf(code));
        if (p == null) throw new Fail(0, "客户不存在");
        return p;
    }

    private JsonObject personByPhone(int brand, String phone) {
        for (JsonObject p : all("persons")) if (num(p, "brandId") == brand && str(p, "phone").equals(phone)) return p;
        return null;
    }

    private void mark(JsonObject snap, Integer vipType, JsonObject me) {
        snap.addProperty("mark", vipType);
        snap.add("markedBy", me.get("userId"));
        snap.addProperty("markedAt", LocalDateTime.now().format(TIME));
    }

    private JsonObject newPerson(int brand, JsonObject q, String head, JsonObject me, String areaCode) {
        if (personByPhone(brand, str(q, "phone")) != null) throw new Fail(0, "该号码已被其他客户注册");
        JsonObject p = obj("personCode", nextId("persons", "personCode"), "brandId", brand, "personName", str(q, "personName"), "phone", str(q, "phone"),
                "headImage", head, "areaCode", areaCode, "createdBy", me.get("userId"), "createTime", LocalDateTime.now().format(TIME));
        data.getAsJsonArray("persons").add(p);
        return p;
    }

    /** Creates a trace by me in areaCode from the request's isTrade, remark, tradeSum and labelList; links snapId. */
    private JsonObject addTrace(JsonObject p, JsonObject me, String areaCode, JsonObject q, int snapId) {
        String now = LocalDateTime.now().format(TIME);
        JsonObject t = obj("traceId", nextId("traces", "traceId"), "personCode", p.get("personCode"), "areaCode", areaCode, "createdBy", me.get("userId"),
                "isTrade", num(q, "isTrade", 0), "tradeSum", num(q, "tradeSum", 0),
                "remark", nz(str(q, "remark")), "createTime", now, "updateTime", now, "snapIds", new JsonArray(), "labels", labels(q));
        if (snapId != 0) {
            snap(snapId).add("personCode", p.get("personCode"));
            t.getAsJsonArray("snapIds").add(snapId);
        }
        data.getAsJsonArray("traces").add(t);
        return t;
    }

    /** The request's labelList without tags that have no value. */
    private static JsonArray labels(JsonObject q) {
        JsonArray a = new JsonArray();
        if (q.has("labelList") && q.get("labelList").isJsonArray())
            for (JsonElement e : q.getAsJsonArray("labelList"))
                if (e.getAsJsonObject().has("tagValues") && e.getAsJsonObject().getAsJsonArray("tagValues").size() > 0) a.add(e);
        return a;
    }

    private static boolean carries(JsonObject t, String tagName, String value) {
        for (JsonElement e : t.getAsJsonArray("labels"))
            if (tagName.equals(str(e.getAsJsonObject(), "tagName")) && e.getAsJsonObject().getAsJsonArray("tagValues").contains(new JsonPrimitive(value)))
                return true;
        return false;
    }

    private Integer clerkId(JsonObject q) {
        JsonObject u = find("users", "phoneNo", str(q, "phoneNo"));
        if (u == null) throw new Fail(0, "用户不存在");
        return num(u, "userId");
    }

    /** Adds hasCount (traces that match) and doneCount (of those, isTrade 1) to row. */
    private static JsonObject count(JsonObject row, List<JsonObject> traces, Predicate<JsonObject> of) {
        int has = 0, done = 0;
        for (JsonObject t : traces)
            if (of.test(t)) {
                has++;
                done += num(t, "isTrade", 0) == 1 ? 1 : 0;
            }
        row.addProperty("doneCount", done);
        row.addProperty("hasCount", has);
        return row;
    }

    /** The rows sorted (count descending, then tie) and paged for the list endpoints; MaxCountData over all rows for max*. */
    private JsonElement ranked(String name, List<JsonObject> rows, JsonObject q, String tie) {
        if (name.startsWith("report/max")) {
            int has = 0, done = 0;
            for (JsonObject r : rows) {
                has = Math.max(has, num(r, "hasCount"));
                done = Math.max(done, num(r, "doneCount"));
            }
            return obj("maxDoneCount", done, "maxHasCount", has);
        }
        boolean byDone = num(q, "orderByDone", 0) == 1 || (num(q, "orderByTrack", 0) != 1 && num(q, "tradeType", 1) == 0);
        String key = byDone ? "doneCount" : "hasCount";
        rows.sort(Comparator.comparing((JsonObject r) -> -num(r, key)).thenComparing(r -> str(r, tie)));
        return rows(page(rows, q), false);
    }

    /** Whole percentages of the counts summing to 100 (the largest remainders get the rest), or all 0. */
    private static int[] percentages(int[] c) {
        int total = Arrays.stream(c).sum(), left = 100;
        int[] p = new int[c.length];
        if (total == 0) return p;
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < c.length; i++) {
            left -= p[i] = c[i] * 100 / total;
            order.add(i);
        }
        order.sort(Comparator.comparing((Integer i) -> -(c[i] * 100 % total)));
        for (int k = 0; k < left; k++) p[order.get(k)]++;
        return p;
    }

    private static List<JsonObject> page(List<JsonObject> l, JsonObject q) {
        int row = num(q, "row", 10), from = (Math.max(num(q, "page", 1), 1) - 1) * row;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + row));
    }

    private int nextId(String k, String field) {
        int max = 0;
        for (JsonObject o : all(k)) max = Math.max(max, num(o, field));
        return max + 1;
    }

    // files

    private String url(String name) {
        return name == null || name.isEmpty() ? "" : name.startsWith("http") ? name : base + "files/" + name;
    }

    private String fileName(String url) {
        return url != null && url.startsWith(base + "files/") ? url.substring(base.length() + 6) : url;
    }

    private String upload(String base64) {
        String name = "upload" + (files.size() + 1) + ".png";
        // Uploads are kept only in memory, named upload1.png, upload2.png and so on by the count
        // of files held, and are lost when the process ends, unlike a backend that stores them.
        files.put(name, Base64.getMimeDecoder().decode(base64));
        return name;
    }

    /** A solid-colour 64x64 PNG under name. */
    private void image(String name) throws IOException {
        // Any image name the data holds is served here as a 64x64 square of one colour, with the
        // hue taken from the name's hash, whereas the real backend returns the stored picture.
        if (name == null || name.isEmpty() || files.containsKey(name)) return;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        files.put(name, out.toByteArray());
    }

    // JSON helpers

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean, String or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private List<JsonObject> all(String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String k, String field, String value) {
        for (JsonObject o : all(k)) if (value != null && value.equals(str(o, field))) return o;
        return null;
    }

    private static List<Integer> ints(JsonObject q, String k) {
        List<Integer> l = new ArrayList<>();
        if (q.has(k) && q.get(k).isJsonArray()) for (JsonElement e : q.getAsJsonArray(k)) l.add(e.getAsInt());
        return l;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Integer num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static int num(JsonObject o, String k, int def) {
        Integer n = num(o, k);
        return n == null ? def : n;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
