/*
 * Each request passes through serve, which reads the query and body into a Req without holding a
 * lock and then calls route while holding the server's monitor, so the handlers touch the shared
 * in-memory maps and lists one request at a time. Any exception thrown during parsing or handling
 * becomes a 500 answer of the form {ok:false,error}. Pictures named in the seed are drawn the
 * first time they are requested and kept in the same map as uploads, and the APK is built and kept
 * the same way. Feedbacks, contacts, letters and uploads all draw their ids from one counter that
 * starts above 100, and admin/reset reloads the seed, which restarts that counter and clears
 * uploads, behaviour records and sent codes.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (the prison's family service behind AppConfig.SERVER_ROOT), which
 * cannot be had: a small JDK HttpServer on 127.0.0.1 holding its data in memory, loaded from
 * stubs/server/seed.json (path relative to the working directory, the project root). Every answer
 * is computed from that data and the request.
 *
 * Start: {@code BackendServer.start(0)} (any free port; {@code port()}, {@code baseUrl()},
 * {@code stop()}), or {@code main} with the port as first argument (default 8080). Point the app at
 * it with -Dselnotor.server=http://127.0.0.1:PORT.
 *
 * Routes
 * - /prs/api/Family|PrisonerData|Article|App/... (Volley): params from the query or a form
 *   body; answer {"resultCode":int,"resultMsg":String,"data":...}.
 * - /prs/app/<name> (loopj): params from the query, a form or a multipart body; answer
 *   {"type":"check_ok","content":...} or {"type":"check_fail","content":code}. Codes: 1001 unknown
 *   or inactive account, 1002 bad request, 1004 not found, 1013 wrong current password, 1014 new
 *   password equals the current one, 1018 mobile already registered, 1020 balance too low.
 * - /files/<name> seed pictures (generated PNGs), uploads and the APK; /files/small/<name> a
 *   thumbnail. Image URLs are built from the request's Host.
 *
 * Seed accounts (mobile / password / state)
 * - 13800000001 / 123456 / active, balance 74.50, prisoner 3701001 张伟, two contacts, eight letters
 *   in states 1-7 (two unread "6"), two recharges, two feedbacks (one answered)
 * - 13800000002 / - / applying (login code 1), prisoner 3701002 王强
 * - 13800000003 / - / approved without password (login code 2), prisoner 3701003 刘芳
 * - 13800000004 / 654321 / active, balance 0.50 (below the read price 1.00), one unread letter
 * Prisoners 3701001-3701003 (code = prisonerId of Register / GetPrisonerData), 14 monthly reports
 * 2025-10..2026-11 (commutation in two of them). Valuation rules: 100 characters 0.50, a picture
 * 1.00, reading a letter 1.00. Articles 1-11 in columns 1-3 (5 is a draft), announcements 1-3,
 * app version 1.1 (the app is 1.0).
 * Account states: 0 active, 1 applying, 2 approved (set a password with a code), 3 rejected.
 *
 * Admin calls (prison staff and tests; GET or POST, params in query or form; answer JSON)
 * - GET  /admin/outbox?mobile=M            last verify code sent to M {mobile,code,sentAt,expired};
 *                                           every code is also appended to target/sms-outbox.txt
 * - POST /admin/codeTtl?seconds=N          codes expire N seconds after sending (default from seed, 300)
 * - POST /admin/approve?mobile=M           applying -> approved without password
 * - POST /admin/reject?mobile=M            applying -> rejected (login -1; may apply again)
 * - POST /admin/answerFeedback?id=I&text=T (or mobile=M: its latest unanswered feedback)
 * - POST /admin/reply?mobile=M&content=T[&pictures=a.png,b.png][&snumber=S]  prisoner's letter to M,
 *                                           unread (state 6); default sender: M's prisoner
 * - POST /admin/letterState?mailId=I&state=S  staff review / printing of a sent letter ("1".."5")
 * - POST /admin/balance?mobile=M&money=X   set the balance
 * - POST /admin/recharge?mobile=M&amount=X[&type=1|2]  add a recharge record (1 AliPay, 2 WeChat)
 * - GET  /admin/account?mobile=M           the stored account (state, money, password, token...)
 * - GET  /admin/behaviors?mobile=M         the behaviour records received by recordBehavior
 * - POST /admin/reset                      reload the seed
 */
public class BackendServer {

    private static final String SEED = "stubs/server/seed.json";
    private static final String OUTBOX = "target/sms-outbox.txt";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern SEED_IMAGE = Pattern.compile("^[A-Za-z0-9_.-]+\\.(png|jpg|jpeg)$");
    private static final Set<String> ACCOUNT_CALLS = new HashSet<String>(java.util.Arrays.asList("queryUserFrends",
            "addUserFrends", "editUserFrendsMsg", "writeLetters", "getUserLetters", "userReadLetters",
            "getConsumingRecords", "getUserRecharge", "updateUserInfo", "userLogout", "editUserPassword"));
    private static final Pattern CONTENT_IMAGE = Pattern.compile("\\{files\\}/([A-Za-z0-9_.-]+)");

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private JsonObject seed;
    private JsonObject prison;
    private Map<String, JsonObject> prisoners;
    private Map<String, JsonObject> families;
    private List<JsonObject> letters;
    private List<JsonObject> feedbacks;
    private List<JsonObject> behaviors;
    private Map<String, byte[]> files;
    private Set<String> seedImages;
    private Map<String, String[]> codes; // mobile -> {code, sentAt millis}
    private long codeTtlMillis;
    private int nextId;

    private BackendServer(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Loads the seed and listens on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("selnotor backend at " + server.baseUrl() + " (seed " + SEED + ")");
    }

    // ------------------------------------------------------------------ data

    private synchronized void load() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), UTF8)).getAsJsonObject();
        prison = seed.getAsJsonObject("prison");
        prisoners = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("prisoners")) {
            prisoners.put(s(e.getAsJsonObject(), "prisonerId"), e.getAsJsonObject());
        }
        families = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("families")) {
            families.put(s(e.getAsJsonObject(), "mobile"), e.getAsJsonObject());
        }
        letters = objects(seed.getAsJsonArray("letters"));
        feedbacks = objects(seed.getAsJsonArray("feedbacks"));
        behaviors = new ArrayList<JsonObject>();
        files = new HashMap<String, byte[]>();
        codes = new HashMap<String, String[]>();
        codeTtlMillis = seed.get("verifyCodeSeconds").getAsLong() * 1000;
        nextId = 100;
        seedImages = new HashSet<String>();
        collectImages(seed);
    }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                collectImages(entry.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collectImages(item);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (SEED_IMAGE.matcher(v).matches()) {
                seedImages.add(v);
            }
            Matcher m = CONTENT_IMAGE.matcher(v);
            while (m.find()) {
                seedImages.add(m.group(1));
            }
        }
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static BigDecimal money(JsonObject o, String key) {
        return o.get(key).getAsBigDecimal().setScale(2, RoundingMode.HALF_UP);
    }

    private static boolean empty(String v) {
        return v == null || v.length() == 0;
    }

    private static int intOf(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private int newId() {
        return ++nextId;
    }

    private JsonObject family(String mobile) {
        return mobile == null ? null : families.get(mobile);
    }

    private JsonObject activeFamily(String mobile) {
        JsonObject f = family(mobile);
        return f != null && f.get("state").getAsInt() == 0 ? f : null;
    }

    private String displayName(JsonObject f) {
        return empty(s(f, "nickName")) ? s(f, "familyName") : s(f, "nickName");
    }

    /** An upload or seed picture name becomes a URL on this server; a URL stays as it is. */
    private static String url(Req req, String name) {
        if (empty(name) || name.startsWith("http")) {
            return name;
        }
        return req.base + "/files/" + name;
    }

    private static <T> List<T> page(List<T> list, int position, int count) {
        if (count <= 0) {
            return list;
        }
        int from = Math.max(0, Math.min(position, list.size()));
        return list.subList(from, Math.min(list.size(), from + count));
    }

    /** Orders objects by a time text field, newest first. */
    private static Comparator<JsonObject> newestFirst(final String key) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return String.valueOf(s(b, key)).compareTo(String.valueOf(s(a, key)));
            }
        };
    }

    // ------------------------------------------------------------------ verify codes

    private String sendCode(String mobile) throws IOException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        String line = now() + " " + mobile + " 验证码 " + code + "\n";
        File outbox = new File(OUTBOX);
        if (outbox.getParentFile() != null) {
            outbox.getParentFile().mkdirs();
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), UTF8);
        try {
            w.write(line);
        } finally {
            w.close();
        }
        System.out.print("[sms] " + line);
        return code;
    }

    private boolean codeExpired(String[] sent) {
        return System.currentTimeMillis() - Long.parseLong(sent[1]) > codeTtlMillis;
    }

    /** 0 = the code sent to the mobile and still valid, 1 = wrong or none sent, 2 = expired. */
    private int checkCode(String mobile, String code) {
        String[] sent = mobile == null ? null : codes.get(mobile);
        if (sent == null || !sent[0].equals(code)) {
            return 1;
        }
        return codeExpired(sent) ? 2 : 0;
    }

    // ------------------------------------------------------------------ HTTP

    /** One parsed request: params from query and body, uploaded files by field name. */
    static class Req {
        String path;
        String base;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, List<Upload>> uploads = new HashMap<String, List<Upload>>();

        String p(String key) {
            return params.get(key);
        }
    }

    static class Upload {
        String fileName;
        byte[] data;
    }

    static class Answer {
        int status;
        String type;
        byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Req req = parse(exchange);
            synchronized (this) {
                answer = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = json(500, error(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.base = "http://" + (empty(host) ? "127.0.0.1:" + port() : host);
        form(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.startsWith("multipart/")) {
                multipart(body, type, req);
            } else {
                form(new String(body, UTF8), req.params);
            }
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (empty(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become uploads. */
    private static void multipart(byte[] body, String type, Req req) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(UTF8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, UTF8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            Matcher name = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.MULTILINE).matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if (fileName.find()) {
                    Upload upload = new Upload();
                    upload.fileName = fileName.group(1);
                    upload.data = data;
                    if (!req.uploads.containsKey(name.group(1))) {
                        req.uploads.put(name.group(1), new ArrayList<Upload>());
                    }
                    req.uploads.get(name.group(1)).add(upload);
                } else {
                    req.params.put(name.group(1), new String(data, UTF8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Answer json(int status, JsonElement body) {
        return new Answer(status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(UTF8));
    }

    private Answer api(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return json(200, o);
    }

    private Answer ok(Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "check_ok");
        o.add("content", content instanceof JsonElement ? (JsonElement) content : gson.toJsonTree(content));
        return json(200, o);
    }

    private Answer fail(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "check_fail");
        o.addProperty("content", code);
        return json(200, o);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("error", message);
        return o;
    }

    private Answer route(Req req) throws IOException {
        String path = req.path;
        if (path.startsWith("/prs/api/")) {
            return api(req, path.substring("/prs/api/".length()));
        }
        if (path.startsWith("/prs/app/")) {
            return app(req, path.substring("/prs/app/".length()));
        }
        if (path.startsWith("/files/small/")) {
            return file(path.substring("/files/small/".length()), true);
        }
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()), false);
        }
        if (path.startsWith("/admin/")) {
            return admin(req, path.substring("/admin/".length()));
        }
        return json(404, error("no route " + path));
    }

    // ------------------------------------------------------------------ Volley API

    private Answer api(Req req, String name) throws IOException {
        if ("Family/Login".equals(name)) {
            return login(req);
        } else if ("Family/Register".equals(name)) {
            return register(req);
        } else if ("Family/FirstSetPassword".equals(name)) {
            return firstSetPassword(req);
        } else if ("Family/GetVerifyCode".equals(name)) {
            String mobile = req.p("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return api(99, "手机号码有误", null);
            }
            sendCode(mobile);
            return api(0, "验证码已发送", (int) (codeTtlMillis / 1000));
        } else if ("Family/ResetPassword".equals(name)) {
            return resetPassword(req);
        } else if ("Family/GetAgreementBeforeRegister".equals(name)) {
            return api(0, "", s(seed, "agreement"));
        } else if ("PrisonerData/GetPrisonerDataOutline".equals(name)) {
            return outline(req);
        } else if ("PrisonerData/GetPrisonerData".equals(name)) {
            return prisonerData(req);
        } else if ("Article/GetColumns".equals(name)) {
            return columns(req);
        } else if ("Article/GetHomepageInfo".equals(name)) {
            return homepage(req);
        } else if ("Article/GetArticleList".equals(name)) {
            JsonArray list = new JsonArray();
            for (JsonObject a : publishedArticles(req.p("columnId"), req.p("state"))) {
                list.add(article(req, a, false));
            }
            return api(0, "", list);
        } else if ("Article/GetArticle".equals(name)) {
            for (JsonElement e : seed.getAsJsonArray("articles")) {
                if (s(e.getAsJsonObject(), "articleId").equals(req.p("articleId"))) {
                    return api(0, "", article(req, e.getAsJsonObject(), true));
                }
            }
            return api(1, "文章不存在", null);
        } else if ("App/CheckVersion".equals(name)) {
            JsonObject version = seed.getAsJsonObject("version");
            JsonObject data = new JsonObject();
            data.addProperty("needUpdate", compareVersions(req.p("myVersion"), s(version, "version")) < 0 ? "1" : "0");
            data.addProperty("showMessage", s(version, "showMessage"));
            data.addProperty("downloadUrl", url(req, s(version, "apk")));
            return api(0, "", data);
        } else if ("App/SubmitFeedback".equals(name)) {
            if (family(req.p("mobile")) == null) {
                return api(-1, "账号不存在", null);
            }
            JsonObject fb = new JsonObject();
            fb.addProperty("id", newId());
            fb.addProperty("mobile", req.p("mobile"));
            fb.addProperty("feedbackType", req.p("fbType"));
            fb.addProperty("text", req.p("text"));
            fb.addProperty("images", req.p("images"));
            fb.addProperty("feedbackDate", now());
            fb.addProperty("responseDate", "");
            fb.addProperty("responseText", "");
            feedbacks.add(fb);
            return api(0, "反馈已提交", fb.get("id").getAsInt());
        } else if ("App/GetFeedbackList".equals(name)) {
            if (family(req.p("mobile")) == null) {
                return api(-1, "账号不存在", null);
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject fb : feedbacks) {
                if (s(fb, "mobile").equals(req.p("mobile"))) {
                    mine.add(fb);
                }
            }
            Collections.sort(mine, newestFirst("feedbackDate"));
            int count = intOf(req.p("count"), 10);
            JsonArray list = new JsonArray();
            for (JsonObject fb : page(mine, intOf(req.p("pageIndex"), 0) * count, count)) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"feedbackType", "text", "feedbackDate", "responseDate", "responseText"}) {
                    item.add(key, fb.get(key));
                }
                list.add(item);
            }
            return api(0, "", list);
        } else if ("App/GetAppAbout".equals(name)) {
            return api(0, "", seed.getAsJsonObject("about"));
        }
        return json(404, error("no api " + name));
    }

    private JsonObject loginData(Req req, JsonObject f) {
        JsonObject data = new JsonObject();
        data.addProperty("mobile", s(f, "mobile"));
        data.addProperty("token", s(f, "token"));
        data.addProperty("familyName", displayName(f));
        data.add("money", new JsonPrimitive(money(f, "money")));
        data.addProperty("picture", url(req, s(f, "picture")));
        return data;
    }

    /** -1 unknown, rejected or wrong password; 1 applying; 2 approved, no password yet; 0 logged in. */
    private Answer login(Req req) {
        JsonObject f = family(req.p("mobile"));
        int state = f == null ? 3 : f.get("state").getAsInt();
        if (state == 1) {
            return api(1, "申请审核中", loginData(req, f));
        } else if (state == 2) {
            return api(2, "审核已通过, 请设置密码", loginData(req, f));
        } else if (state == 0 && !empty(req.p("password")) && req.p("password").equals(s(f, "password"))) {
            f.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            f.addProperty("device", req.p("device"));
            return api(0, "登录成功", loginData(req, f));
        }
        return api(-1, state == 3 ? "账号不存在或申请未通过" : "账号或密码错误", null);
    }

    /** 0 submitted, 1 id card already has an account, 2 mobile taken, 3 no such prisoner code,
     *  4 prisoner name differs, 5 wrong code, 6 code expired. */
    private Answer register(Req req) {
        String mobile = req.p("mobile");
        int code = checkCode(mobile, req.p("verifyCode"));
        if (code != 0) {
            return api(code == 1 ? 5 : 6, code == 1 ? "验证码错误" : "验证码已过期", null);
        }
        JsonObject existing = family(mobile);
        if (existing != null && existing.get("state").getAsInt() != 3) {
            return api(2, "手机号已注册", null);
        }
        JsonObject prisoner = prisoners.get(req.p("prisonerId"));
        if (prisoner == null) {
            return api(3, "服刑人员编号不存在", null);
        }
        if (!s(prisoner, "prisonerName").equals(req.p("prisonerName"))) {
            return api(4, "服刑人员姓名与编号不符", null);
        }
        for (JsonObject f : families.values()) {
            if (f.get("state").getAsInt() != 3 && req.p("idcardNumber") != null
                    && req.p("idcardNumber").equals(s(f, "idcardNumber"))) {
                return api(1, "该身份证号已有账号", null);
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("mobile", mobile);
        f.addProperty("password", "");
        f.addProperty("state", 1);
        f.addProperty("familyName", req.p("familyName"));
        f.addProperty("idcardNumber", req.p("idcardNumber"));
        f.addProperty("prisonerId", req.p("prisonerId"));
        f.addProperty("relationship", req.p("relationship"));
        f.addProperty("address", req.p("address"));
        f.addProperty("money", "0.00");
        f.addProperty("picture", s(seed, "defaultPicture"));
        JsonArray contacts = new JsonArray();
        contacts.add(contact(newId(), s(prisoner, "prisonerId"), s(prisoner, "prisonerName"), s(prisoner, "picture")));
        f.add("contacts", contacts);
        f.add("recharges", new JsonArray());
        families.put(mobile, f);
        codes.remove(mobile);
        return api(0, "申请已提交, 请等待审核", loginData(req, f));
    }

    /** 0 password set and logged in, 1 wrong code, 2 code expired; -1 not an approved account. */
    private Answer firstSetPassword(Req req) {
        JsonObject f = family(req.p("mobile"));
        if (f == null || f.get("state").getAsInt() != 2) {
            return api(-1, "账号不在待设置密码状态", null);
        }
        int code = checkCode(req.p("mobile"), req.p("verifyCode"));
        if (code != 0) {
            return api(code, code == 1 ? "验证码错误" : "验证码已过期", null);
        }
        codes.remove(req.p("mobile"));
        f.addProperty("password", req.p("password"));
        f.addProperty("state", 0);
        f.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return api(0, "密码设置成功", loginData(req, f));
    }

    /** 0 reset, 1 wrong code, 2 code expired, 99 no active account or no password. */
    private Answer resetPassword(Req req) {
        JsonObject f = activeFamily(req.p("mobile"));
        if (f == null || empty(req.p("password"))) {
            return api(99, "账号不存在或未激活", null);
        }
        int code = checkCode(req.p("mobile"), req.p("verifyCode"));
        if (code != 0) {
            return api(code, code == 1 ? "验证码错误" : "验证码已过期", null);
        }
        codes.remove(req.p("mobile"));
        f.addProperty("password", req.p("password"));
        return api(0, "密码已重置", 0);
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? intOf(x[i].replaceAll("\\D", ""), 0) : 0;
            int v = i < y.length ? intOf(y[i].replaceAll("\\D", ""), 0) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ prisoner data

    /** The prisoner's monthly rows that carry dataType, newest first. */
    private List<JsonObject> rows(JsonObject prisoner, int dataType) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : prisoner.getAsJsonArray("records")) {
            JsonObject record = e.getAsJsonObject();
            if (record.getAsJsonArray("dataTypes").contains(new JsonPrimitive(dataType))) {
                JsonObject row = record.deepCopy();
                row.remove("dataTypes");
                row.addProperty("prisonerId", s(prisoner, "prisonerId"));
                row.addProperty("dataType", dataType);
                rows.add(row);
            }
        }
        Collections.sort(rows, newestFirst("reportName"));
        return rows;
    }

    private Answer outline(Req req) {
        JsonObject f = family(req.p("mobile"));
        if (f == null) {
            return api(-1, "账号不存在", null);
        }
        JsonObject prisoner = prisoners.get(s(f, "prisonerId"));
        if (prisoner == null) {
            return api(1, "未绑定服刑人员", null);
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"prisonerId", "prisonerName", "regionId", "regionName", "subregionId",
                "subregionName", "bankName", "bankNumber"}) {
            data.add(key, prisoner.get(key));
        }
        JsonArray outline = new JsonArray();
        for (int type = 1; type <= 7; type++) {
            List<JsonObject> rows = rows(prisoner, type);
            if (!rows.isEmpty()) {
                outline.add(rows.get(0));
            }
        }
        data.add("outline", outline);
        return api(0, "", data);
    }

    /** Rows [pageIndex*count, pageIndex*count+count) of one data type. */
    private Answer prisonerData(Req req) {
        JsonObject prisoner = req.p("prisonerId") == null ? null : prisoners.get(req.p("prisonerId"));
        if (prisoner == null) {
            return api(1, "服刑人员不存在", null);
        }
        int type = intOf(req.p("dataType"), 0);
        if (type < 1 || type > 7) {
            return api(2, "数据类型错误", null);
        }
        int count = intOf(req.p("count"), 10);
        JsonArray list = new JsonArray();
        for (JsonObject row : page(rows(prisoner, type), intOf(req.p("pageIndex"), 0) * count, count)) {
            list.add(row);
        }
        return api(0, "", list);
    }

    // ------------------------------------------------------------------ articles

    private Answer columns(Req req) {
        if (intOf(req.p("prisonId"), -1) != prison.get("prisonId").getAsInt()) {
            return api(1, "监狱不存在", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("columns")) {
            JsonObject column = new JsonObject();
            column.add("columnId", e.getAsJsonObject().get("columnId"));
            column.add("columnName", e.getAsJsonObject().get("columnName"));
            list.add(column);
        }
        return api(0, "", list);
    }

    /** Articles of a column (any column when null) in a state (published "3" when null), newest first. */
    private List<JsonObject> publishedArticles(String columnId, String state) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if ((columnId == null || columnId.equals(s(a, "columnId")))
                    && (state == null ? "3" : state).equals(s(a, "state"))) {
                list.add(a);
            }
        }
        Collections.sort(list, newestFirst("publishTime"));
        return list;
    }

    private JsonObject article(Req req, JsonObject a, boolean withContent) {
        JsonObject o = new JsonObject();
        o.add("articleId", a.get("articleId"));
        o.add("title", a.get("title"));
        o.addProperty("thumb", url(req, s(a, "thumb")));
        o.add("publishTime", a.get("publishTime"));
        if (withContent) {
            o.addProperty("content", s(a, "content").replace("{files}", req.base + "/files"));
        }
        return o;
    }

    private Answer homepage(Req req) {
        if (intOf(req.p("prisonId"), -1) != prison.get("prisonId").getAsInt()) {
            return api(1, "监狱不存在", null);
        }
        JsonObject data = new JsonObject();
        JsonArray hot = new JsonArray();
        for (JsonObject a : publishedArticles(null, "3")) {
            if (a.has("hot") && a.get("hot").getAsBoolean()) {
                JsonObject h = new JsonObject();
                h.add("articleId", a.get("articleId"));
                h.addProperty("poster", url(req, s(a, "poster")));
                h.add("title", a.get("title"));
                hot.add(h);
            }
        }
        data.add("hotArticles", hot);
        JsonArray groups = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("columns")) {
            JsonObject column = e.getAsJsonObject();
            List<JsonObject> articles = publishedArticles(s(column, "columnId"), "3");
            if (articles.isEmpty()) {
                continue;
            }
            JsonObject group = new JsonObject();
            group.add("columnId", column.get("columnId"));
            group.add("columnName", column.get("columnName"));
            JsonArray list = new JsonArray();
            for (JsonObject a : page(articles, 0, 3)) {
                list.add(article(req, a, false));
            }
            group.add("articles", list);
            groups.add(group);
        }
        data.add("columnArticleGroups", groups);
        return api(0, "", data);
    }

    // ------------------------------------------------------------------ loopj API

    private Answer app(Req req, String name) {
        String mobile = req.p("mobile");
        if ("queryNewsSection".equals(name)) {
            JsonArray list = new JsonArray();
            if (intOf(req.p("prisonId"), -1) == prison.get("prisonId").getAsInt()) {
                for (JsonElement e : seed.getAsJsonArray("columns")) {
                    JsonObject section = new JsonObject();
                    section.add("sectionId", e.getAsJsonObject().get("columnId"));
                    section.add("sectionName", e.getAsJsonObject().get("columnName"));
                    list.add(section);
                }
            }
            return ok(list);
        } else if ("queryAnnouncement".equals(name)) {
            List<JsonObject> list = objects(seed.getAsJsonArray("announcements"));
            Collections.sort(list, newestFirst("createTime"));
            JsonArray out = new JsonArray();
            for (JsonObject a : list) {
                out.add(announcement(a));
            }
            return ok(out);
        } else if ("queryAnnouncementDetail".equals(name)) {
            for (JsonElement e : seed.getAsJsonArray("announcements")) {
                JsonObject a = e.getAsJsonObject();
                if (s(a, "announcementId").equals(req.p("announcementId"))) {
                    a.addProperty("reviewCt", a.get("reviewCt").getAsInt() + 1);
                    return ok(announcement(a));
                }
            }
            return fail(1004);
        } else if ("recordBehavior".equals(name)) {
            JsonArray records = JsonParser.parseString(req.p("bhStr")).getAsJsonArray();
            for (JsonElement e : records) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("mobile", mobile);
                behaviors.add(b);
            }
            return ok(records.size());
        } else if ("getValuationRules".equals(name)) {
            return ok(seed.getAsJsonArray("valuationRules"));
        } else if ("uploadImage".equals(name)) {
            List<Upload> parts = req.uploads.get("UpImgFile");
            if (parts == null || parts.isEmpty()) {
                return fail(1002);
            }
            return ok(uploadName(store(parts.get(0))));
        } else if ("uploadImages".equals(name)) {
            List<Upload> parts = req.uploads.get("UpImgFiles");
            if (parts == null || parts.isEmpty()) {
                return fail(1002);
            }
            JsonArray list = new JsonArray();
            for (Upload part : parts) {
                JsonObject item = new JsonObject();
                item.add("content", uploadName(store(part)));
                list.add(item);
            }
            return ok(list);
        } else if ("checkMobile".equals(name)) {
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return fail(1002);
            }
            JsonObject f = family(mobile);
            return f != null && f.get("state").getAsInt() != 3 ? fail(1018) : ok(mobile);
        } else if ("userRegister".equals(name)) {
            JsonObject existing = family(mobile);
            if (existing != null && existing.get("state").getAsInt() != 3) {
                return fail(1018);
            }
            if (mobile == null || !mobile.matches("1\\d{10}") || empty(req.p("password"))) {
                return fail(1002);
            }
            JsonObject f = new JsonObject();
            f.addProperty("mobile", mobile);
            f.addProperty("password", req.p("password"));
            f.addProperty("state", 0);
            f.addProperty("familyName", mobile);
            f.addProperty("money", "0.00");
            f.addProperty("picture", s(seed, "defaultPicture"));
            f.add("contacts", new JsonArray());
            f.add("recharges", new JsonArray());
            families.put(mobile, f);
            return ok(mobile);
        } else if ("updateUserPassword".equals(name)) {
            JsonObject f = family(mobile);
            if (f == null || f.get("state").getAsInt() == 1 || f.get("state").getAsInt() == 3) {
                return fail(1001);
            }
            f.addProperty("password", req.p("newPassword"));
            f.addProperty("state", 0);
            return ok(mobile);
        }
        if (!ACCOUNT_CALLS.contains(name)) {
            return json(404, error("no app call " + name));
        }
        // the calls below need an active account
        JsonObject f = activeFamily(mobile);
        if (f == null) {
            return fail(1001);
        }
        if ("queryUserFrends".equals(name)) {
            JsonArray list = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("contacts")) {
                list.add(prisonerResult(req, e.getAsJsonObject()));
            }
            return ok(list);
        } else if ("addUserFrends".equals(name)) {
            JsonObject c = contact(newId(), req.p("prisonerSnumber"), req.p("prisonerName"), req.p("picture"));
            f.getAsJsonArray("contacts").add(c);
            return ok(prisonerResult(req, c));
        } else if ("editUserFrendsMsg".equals(name)) {
            for (JsonElement e : f.getAsJsonArray("contacts")) {
                JsonObject c = e.getAsJsonObject();
                if (String.valueOf(c.get("prisonerId").getAsInt()).equals(req.p("prisonerId"))) {
                    c.addProperty("nickName", req.p("prisonerName"));
                    c.addProperty("snumber", req.p("prisonerSnumber"));
                    JsonObject known = prisoners.get(req.p("prisonerSnumber"));
                    c.addProperty("sex", known == null ? "" : s(known, "sex"));
                    if (req.p("picture") != null) {
                        c.addProperty("picture", req.p("picture"));
                    }
                    return ok(prisonerResult(req, c));
                }
            }
            return fail(1004);
        } else if ("writeLetters".equals(name)) {
            return writeLetter(req, f);
        } else if ("getUserLetters".equals(name)) {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject l : letters) {
                if (s(l, "mobile").equals(mobile)) {
                    mine.add(l);
                }
            }
            Collections.sort(mine, newestFirst("creattime"));
            return ok(mailPage(req, f, page(mine, intOf(req.p("position"), 0), intOf(req.p("count"), 0))));
        } else if ("userReadLetters".equals(name)) {
            return readLetter(req, f);
        } else if ("getConsumingRecords".equals(name)) {
            List<JsonObject> charged = new ArrayList<JsonObject>();
            for (JsonObject l : letters) {
                if (s(l, "mobile").equals(mobile) && l.get("charged").getAsBoolean()) {
                    if (!l.has("chargedAt")) {
                        l.addProperty("chargedAt", s(l, "creattime"));
                    }
                    charged.add(l);
                }
            }
            Collections.sort(charged, newestFirst("chargedAt"));
            return ok(mailPage(req, f, page(charged, intOf(req.p("position"), 0), intOf(req.p("count"), 0))));
        } else if ("getUserRecharge".equals(name)) {
            List<JsonObject> list = objects(f.getAsJsonArray("recharges"));
            Collections.sort(list, newestFirst("createTime"));
            JsonArray out = new JsonArray();
            for (JsonObject r : list) {
                JsonObject item = r.deepCopy();
                item.add("totalFee", new JsonPrimitive(money(r, "totalFee")));
                out.add(item);
            }
            return ok(out);
        } else if ("updateUserInfo".equals(name)) {
            if (req.p("picture") != null) {
                f.addProperty("picture", req.p("picture"));
            }
            if (req.p("nickName") != null) {
                f.addProperty("nickName", req.p("nickName"));
            }
            JsonObject user = new JsonObject();
            user.addProperty("nickName", displayName(f));
            user.addProperty("mobile", mobile);
            user.addProperty("picture", url(req, s(f, "picture")));
            user.add("money", new JsonPrimitive(money(f, "money")));
            return ok(user);
        } else if ("userLogout".equals(name)) {
            f.addProperty("token", "");
            return ok(mobile);
        } else if ("editUserPassword".equals(name)) {
            if (!s(f, "password").equals(req.p("password"))) {
                return fail(1013);
            }
            if (s(f, "password").equals(req.p("newPassword"))) {
                return fail(1014);
            }
            f.addProperty("password", req.p("newPassword"));
            return ok(mobile);
        }
        return json(404, error("no app call " + name));
    }

    private static JsonObject announcement(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"announcementId", "title", "content", "createTime", "reviewCt"}) {
            o.add(key, a.get(key));
        }
        return o;
    }

    private JsonObject contact(int id, String snumber, String name, String picture) {
        JsonObject c = new JsonObject();
        JsonObject known = snumber == null ? null : prisoners.get(snumber);
        c.addProperty("prisonerId", id);
        c.add("prisonId", prison.get("prisonId"));
        c.addProperty("snumber", snumber);
        c.addProperty("nickName", name);
        c.addProperty("sex", known == null ? "" : s(known, "sex"));
        c.addProperty("picture", picture);
        return c;
    }

    private JsonObject prisonerResult(Req req, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.add("prisonName", prison.get("prisonName"));
        o.add("prisonPlace", prison.get("prisonPlace"));
        o.addProperty("picture", url(req, prisonerPicture(s(c, "picture"), s(c, "snumber"))));
        return o;
    }

    private String prisonerPicture(String picture, String snumber) {
        if (!empty(picture)) {
            return picture;
        }
        JsonObject known = snumber == null ? null : prisoners.get(snumber);
        return known == null ? s(seed, "defaultPicture") : s(known, "picture");
    }

    private String contactPicture(JsonObject f, String snumber) {
        for (JsonElement e : f.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (snumber != null && snumber.equals(s(c, "snumber")) && !empty(s(c, "picture"))) {
                return s(c, "picture");
            }
        }
        return prisonerPicture(null, snumber);
    }

    // ------------------------------------------------------------------ letters

    private List<ValuationRule> rules() {
        List<ValuationRule> rules = new ArrayList<ValuationRule>();
        for (JsonElement e : seed.getAsJsonArray("valuationRules")) {
            rules.add(gson.fromJson(e, ValuationRule.class));
        }
        return rules;
    }

    static class ValuationRule {
        String rulesName;
        int rulesCount;
        BigDecimal rulesValuation;
    }

    /** As SendLetterActivity.caculateLetterValue: ceil(length / rules[0] count) x rules[0] price
     *  + pictures x rules[1] price. */
    private BigDecimal letterPrice(String content, int pictures) {
        List<ValuationRule> rules = rules();
        BigDecimal units = new BigDecimal(content.length()).divide(new BigDecimal(rules.get(0).rulesCount), 0,
                RoundingMode.UP);
        return rules.get(0).rulesValuation.multiply(units)
                .add(rules.get(1).rulesValuation.multiply(new BigDecimal(pictures)))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private Answer writeLetter(Req req, JsonObject f) {
        String content = req.p("content") == null ? "" : req.p("content");
        JsonArray pictures = new JsonArray();
        if (!empty(req.p("pictures"))) {
            for (String name : req.p("pictures").split(",")) {
                if (!empty(name.trim())) {
                    pictures.add(name.trim());
                }
            }
        }
        BigDecimal price = letterPrice(content, pictures.size());
        BigDecimal balance = money(f, "money");
        if (price.compareTo(balance) > 0) {
            return fail(1020);
        }
        f.add("money", new JsonPrimitive(balance.subtract(price)));
        JsonObject l = new JsonObject();
        l.addProperty("mailId", newId());
        l.addProperty("mobile", s(f, "mobile"));
        l.addProperty("mailType", "1");
        l.addProperty("state", "1");
        l.addProperty("content", content);
        l.addProperty("creattime", now());
        l.addProperty("operattime", "");
        l.addProperty("printtime", "");
        l.add("valuation", new JsonPrimitive(price));
        l.addProperty("charged", true);
        l.addProperty("chargedAt", s(l, "creattime"));
        l.addProperty("receiverNumber", req.p("prisonerSnumber"));
        l.addProperty("receiverName", req.p("prisonerName"));
        l.add("pictures", pictures);
        letters.add(l);
        return ok(mail(req, f, l));
    }

    private Answer readLetter(Req req, JsonObject f) {
        for (JsonObject l : letters) {
            if (s(l, "mobile").equals(s(f, "mobile")) && String.valueOf(l.get("mailId").getAsInt()).equals(req.p("mailId"))
                    && "2".equals(s(l, "mailType"))) {
                if ("6".equals(s(l, "state"))) {
                    BigDecimal price = rules().get(2).rulesValuation.setScale(2, RoundingMode.HALF_UP);
                    BigDecimal balance = money(f, "money");
                    if (price.compareTo(balance) > 0) {
                        return fail(1020);
                    }
                    f.add("money", new JsonPrimitive(balance.subtract(price)));
                    l.addProperty("state", "7");
                    l.add("valuation", new JsonPrimitive(price));
                    l.addProperty("charged", true);
                    l.addProperty("chargedAt", now());
                }
                return ok(mail(req, f, l));
            }
        }
        return fail(1004);
    }

    private JsonObject mailPage(Req req, JsonObject f, List<JsonObject> list) {
        JsonArray mails = new JsonArray();
        for (JsonObject l : list) {
            mails.add(mail(req, f, l));
        }
        JsonObject page = new JsonObject();
        page.add("mailList", mails);
        return page;
    }

    private JsonObject mail(Req req, JsonObject f, JsonObject l) {
        JsonObject m = new JsonObject();
        m.add("mailId", l.get("mailId"));
        m.add("prisonId", prison.get("prisonId"));
        for (String key : new String[]{"mailType", "content", "state", "creattime", "operattime", "printtime"}) {
            m.add(key, l.get(key));
        }
        m.add("valuation", l.has("valuation") ? new JsonPrimitive(money(l, "valuation")) : JsonNull.INSTANCE);
        m.add("prisonName", prison.get("prisonName"));
        m.add("prisonPlace", prison.get("prisonPlace"));
        boolean sent = "1".equals(s(l, "mailType"));
        String prisonerNumber = sent ? s(l, "receiverNumber") : s(l, "senderNumber");
        String prisonerName = sent ? s(l, "receiverName") : s(l, "senderName");
        String prisonerPicture = url(req, contactPicture(f, prisonerNumber));
        String side = sent ? "receiver" : "sender";
        String familySide = sent ? "sender" : "receiver";
        m.addProperty(side + "Name", prisonerName);
        m.addProperty(side + "Number", prisonerNumber);
        m.addProperty(side + "Picture", prisonerPicture);
        m.addProperty(familySide + "Name", displayName(f));
        m.addProperty(familySide + "Number", s(f, "mobile"));
        m.addProperty(familySide + "Picture", url(req, s(f, "picture")));
        JsonArray pics = new JsonArray();
        for (JsonElement e : l.getAsJsonArray("pictures")) {
            JsonObject pic = new JsonObject();
            pic.addProperty("picture", url(req, e.getAsString()));
            pic.addProperty("smallPicture", e.getAsString().startsWith("http") ? e.getAsString()
                    : req.base + "/files/small/" + e.getAsString());
            pics.add(pic);
        }
        m.add("mailPicList", pics);
        return m;
    }

    // ------------------------------------------------------------------ files

    private String store(Upload upload) {
        String ext = upload.fileName.contains(".")
                ? upload.fileName.substring(upload.fileName.lastIndexOf('.')).toLowerCase().replaceAll("[^a-z.]", "")
                : ".jpg";
        String name = "up" + newId() + "_" + UUID.randomUUID().toString().substring(0, 8) + ext;
        files.put(name, upload.data);
        return name;
    }

    private static JsonObject uploadName(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("uploadName", name);
        return o;
    }

    private Answer file(String name, boolean small) throws IOException {
        byte[] data = files.get(name);
        String apk = s(seed.getAsJsonObject("version"), "apk");
        if (data == null && seedImages.contains(name)) {
            data = picture(name);
            files.put(name, data);
        } else if (data == null && name.equals(apk)) {
            data = apk(s(seed.getAsJsonObject("version"), "version"));
            files.put(name, data);
        }
        if (data == null) {
            return json(404, error("no file " + name));
        }
        String lower = name.toLowerCase();
        String format = lower.endsWith(".png") ? "png" : lower.endsWith(".gif") ? "gif" : "jpeg";
        if (lower.endsWith(".apk")) {
            return new Answer(200, "application/vnd.android.package-archive", data);
        }
        if (small) {
            data = thumbnail(data, format);
        }
        return new Answer(200, "image/" + format, data);
    }

    /** A plain two-tone picture; posters are wide, thumbs small. */
    private static byte[] picture(String name) throws IOException {
        int w = 200;
        int h = 200;
        if (name.startsWith("poster_")) {
            w = 640;
            h = 320;
        } else if (name.startsWith("thumb_")) {
            w = 160;
            h = 120;
        } else if (name.startsWith("article_") || name.startsWith("letter_photo")) {
            w = 480;
            h = 320;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.setColor(colour.darker());
        g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, name.toLowerCase().endsWith(".png") ? "png" : "jpeg", out);
        return out.toByteArray();
    }

    /** At most 160 pixels wide; bytes that are no image come back as they are. */
    private static byte[] thumbnail(byte[] data, String format) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
        if (source == null || source.getWidth() <= 160) {
            return data;
        }
        int h = Math.max(1, source.getHeight() * 160 / source.getWidth());
        BufferedImage small = new BufferedImage(160, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(source, 0, 0, 160, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "png".equals(format) ? "png" : "jpeg", out);
        return out.toByteArray();
    }

    /** The downloadable update: a small archive naming its version. */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(("Manifest-Version: 1.0\nCreated-By: selnotor backend stand-in\n").getBytes(UTF8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(("com.selnotor " + version + "\n").getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ admin

    private Answer admin(Req req, String name) throws IOException {
        String mobile = req.p("mobile");
        JsonObject f = family(mobile);
        JsonObject result = new JsonObject();
        result.addProperty("ok", true);
        if ("outbox".equals(name)) {
            String[] sent = mobile == null ? null : codes.get(mobile);
            if (sent == null) {
                return json(404, error("no code sent to " + mobile));
            }
            result.addProperty("mobile", mobile);
            result.addProperty("code", sent[0]);
            result.addProperty("sentAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(sent[1]))));
            result.addProperty("expired", codeExpired(sent));
            return json(200, result);
        } else if ("codeTtl".equals(name)) {
            codeTtlMillis = intOf(req.p("seconds"), seed.get("verifyCodeSeconds").getAsInt()) * 1000L;
            result.addProperty("seconds", codeTtlMillis / 1000);
            return json(200, result);
        } else if ("reset".equals(name)) {
            load();
            return json(200, result);
        } else if ("behaviors".equals(name)) {
            JsonArray list = new JsonArray();
            for (JsonObject b : behaviors) {
                if (mobile == null || mobile.equals(s(b, "mobile"))) {
                    list.add(b);
                }
            }
            result.add("behaviors", list);
            return json(200, result);
        } else if ("answerFeedback".equals(name)) {
            List<JsonObject> candidates = new ArrayList<JsonObject>(feedbacks);
            Collections.sort(candidates, newestFirst("feedbackDate"));
            for (JsonObject fb : candidates) {
                boolean match = req.p("id") != null ? String.valueOf(fb.get("id").getAsInt()).equals(req.p("id"))
                        : s(fb, "mobile").equals(mobile) && empty(s(fb, "responseText"));
                if (match) {
                    fb.addProperty("responseText", req.p("text"));
                    fb.addProperty("responseDate", now());
                    result.add("feedback", fb);
                    return json(200, result);
                }
            }
            return json(404, error("no such feedback"));
        } else if ("letterState".equals(name)) {
            for (JsonObject l : letters) {
                if (String.valueOf(l.get("mailId").getAsInt()).equals(req.p("mailId"))) {
                    l.addProperty("state", req.p("state"));
                    l.addProperty("operattime", now());
                    if ("4".equals(req.p("state"))) {
                        l.addProperty("printtime", now());
                    }
                    result.add("letter", l);
                    return json(200, result);
                }
            }
            return json(404, error("no such letter"));
        }
        if (f == null) {
            return json(404, error("no account " + mobile));
        }
        if ("account".equals(name)) {
            result.add("account", f);
        } else if ("approve".equals(name) || "reject".equals(name)) {
            if (f.get("state").getAsInt() != 1) {
                return json(409, error("account is not applying"));
            }
            f.addProperty("state", "approve".equals(name) ? 2 : 3);
            result.add("account", f);
        } else if ("balance".equals(name)) {
            f.add("money", new JsonPrimitive(new BigDecimal(req.p("money")).setScale(2, RoundingMode.HALF_UP)));
            result.add("money", f.get("money"));
        } else if ("recharge".equals(name)) {
            BigDecimal amount = new BigDecimal(req.p("amount")).setScale(2, RoundingMode.HALF_UP);
            JsonObject r = new JsonObject();
            r.addProperty("rechargeType", empty(req.p("type")) ? "1" : req.p("type"));
            r.addProperty("createTime", now());
            r.add("totalFee", new JsonPrimitive(amount));
            f.getAsJsonArray("recharges").add(r);
            f.add("money", new JsonPrimitive(money(f, "money").add(amount)));
            result.add("money", f.get("money"));
        } else if ("reply".equals(name)) {
            String snumber = empty(req.p("snumber")) ? s(f, "prisonerId") : req.p("snumber");
            String sender = null;
            for (JsonElement e : f.getAsJsonArray("contacts")) {
                if (e.getAsJsonObject().get("snumber") != null && String.valueOf(snumber).equals(s(e.getAsJsonObject(), "snumber"))) {
                    sender = s(e.getAsJsonObject(), "nickName");
                }
            }
            JsonObject known = snumber == null ? null : prisoners.get(snumber);
            if (sender == null && known == null) {
                return json(404, error("no prisoner " + snumber));
            }
            JsonObject l = new JsonObject();
            l.addProperty("mailId", newId());
            l.addProperty("mobile", mobile);
            l.addProperty("mailType", "2");
            l.addProperty("state", "6");
            l.addProperty("content", req.p("content"));
            l.addProperty("creattime", now());
            l.addProperty("operattime", s(l, "creattime"));
            l.addProperty("printtime", s(l, "creattime"));
            l.add("valuation", new JsonPrimitive(rules().get(2).rulesValuation));
            l.addProperty("charged", false);
            l.addProperty("senderNumber", snumber);
            l.addProperty("senderName", known != null ? s(known, "prisonerName") : sender);
            JsonArray pictures = new JsonArray();
            if (!empty(req.p("pictures"))) {
                for (String picture : req.p("pictures").split(",")) {
                    pictures.add(picture.trim());
                    if (SEED_IMAGE.matcher(picture.trim()).matches()) {
                        seedImages.add(picture.trim());
                    }
                }
            }
            l.add("pictures", pictures);
            letters.add(l);
            result.add("letter", l);
        } else {
            return json(404, error("no admin call " + name));
        }
        return json(200, result);
    }
}
