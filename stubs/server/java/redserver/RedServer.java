// Stand-in for the company's server: login, tokens, SMS codes, registration, password reset,
// uploads, config centre, version, place search and the web pages the app opens.
package redserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RedServer {
    /** A stored upload; {@code file} holds its bytes. */
    public record Upload(String id, String ossKey, String fileName, String contentType,
                         String orgId, String appCode, String memberId, Path file) {
    }

    private record Req(String method, String path, Map<String, String> params, byte[] body,
                       HttpExchange ex) {
        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private interface Handler {
        Reply handle(Req r) throws IOException;
    }

    private static final String[] PAGES = {"org", "选择组织", "home", "首页", "message", "消息",
            "bindPhone", "绑定手机号", "firstLogin", "首次登录", "forgetPassword", "忘记密码"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Accounts accounts;
    private final Uploads uploads;
    private final Map<String, Handler> routes = new HashMap<>();
    private volatile boolean maintenance;
    private volatile String times, date, entimes, endate, newest, minimum, downloadUrl;

    private RedServer(int port) throws IOException {
        Properties s = load("server.properties");
        accounts = new Accounts(load("users.properties"));
        accounts.accessSeconds = Integer.parseInt(s.getProperty("token.accessSeconds", "43200"));
        accounts.refreshSeconds = Integer.parseInt(s.getProperty("token.refreshSeconds", "2592000"));
        accounts.codeSeconds = Integer.parseInt(s.getProperty("sms.codeSeconds", "300"));
        setMaintenance("on".equals(s.getProperty("maintenance")), s.getProperty("maintenance.times", ""),
                s.getProperty("maintenance.date", ""), s.getProperty("maintenance.entimes", ""),
                s.getProperty("maintenance.endate", ""));
        setVersion(s.getProperty("version.newest", "2.1.4"), s.getProperty("version.minimum", "2.1.4"),
                s.getProperty("version.downloadUrl", ""));
        uploads = new Uploads(Files.createTempDirectory("redserver-uploads"));
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static RedServer start(int port) {
        try {
            return new RedServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start RedServer on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (used or not), or null. */
    public String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    public void setMaintenance(boolean on, String times, String date, String entimes, String endate) {
        this.times = times;
        this.date = date;
        this.entimes = entimes;
        this.endate = endate;
        this.maintenance = on;
    }

    public void setVersion(String newest, String minimum, String downloadUrl) {
        this.newest = newest;
        this.minimum = minimum;
        this.downloadUrl = downloadUrl;
    }

    /** Lifetimes of tokens issued from now on. */
    public void setTokenLifetimes(int accessSeconds, int refreshSeconds) {
        accounts.accessSeconds = accessSeconds;
        accounts.refreshSeconds = refreshSeconds;
    }

    public List<Upload> uploads() {
        return uploads.list();
    }

    public byte[] readUpload(String id) throws IOException {
        for (Upload u : uploads.list()) if (u.id().equals(id)) return Files.readAllBytes(u.file());
        return null;
    }

    public static void main(String[] args) {
        int port = 8686;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            int p = URI.create(System.getProperty("red.server", "http://127.0.0.1:8686")).getPort();
            if (p > 0) port = p;
        }
        System.out.println("RedServer listening on " + start(port).url());
    }

    /** Reads stubs/server/<name> from the working directory; empty when it is not there. */
    private static Properties load(String name) throws IOException {
        Path f = Path.of("stubs", "server", name);
        Properties p = new Properties();
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    private void routes() {
        routes.put("POST /oauth/token", this::token);
        routes.put("GET /oauth/check_token", this::checkToken);
        routes.put("POST /valid/standardlogin", this::standardLogin);
        routes.put("GET /odms/common/member/activate/verify", r -> {
            Reply bad = phoneCheck(r.p("areaCode"), r.p("mobile"), false);
            return bad != null ? bad : ok("该手机号可以注册", null);
        });
        routes.put("GET /odms/common/member/phonecodeNew", r -> sendCode(r, "mobile", false, "register"));
        routes.put("POST /odms/common/member/activate/saveNew", this::register);
        routes.put("GET /usercenter/authenticate/phonecodeNew", r -> sendCode(r, "phone", true, "reset"));
        routes.put("GET /usercenter/authenticate/phonecode", r -> sendCode(r, "phone", true, "reset"));
        routes.put("POST /usercenter/authenticate/forgotPasswordNew", this::resetPassword);
        routes.put("POST /usercenter/authenticate/forgotPassword", this::resetPassword);
        routes.put("POST /odms/api/account/checkpassword", this::checkPassword);
        routes.put("GET /api/fetch_all_configs", this::maintenanceStatus);
        routes.put("GET /api/fetch_all_app_address", this::maintenancePage);
        routes.put("POST /common/upload", this::upload);
        routes.put("GET /authserver/valid/userLogin", this::redToken);
        routes.put("GET /api/platform/version", this::version);
        routes.put("GET /maps/api/place/nearbysearch/json", r -> json(200, Catalog.nearby(r.p("keyword"), r.p("location"), r.p("radius"))));
        routes.put("GET /wap/agreement.html", r -> html(200, "服务协议", Catalog.AGREEMENT));
        routes.put("GET /wap/privacyPolicy.html", r -> html(200, "隐私政策", Catalog.PRIVACY));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readNBytes(20 << 20);
            }
            Map<String, String> params = new LinkedHashMap<>();
            decode(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(new String(body, StandardCharsets.UTF_8), params);
            }
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, body, ex);
            reply = route(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = oauthError(500, "server_error", String.valueOf(e.getMessage()));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Req r) throws IOException {
        Handler h = routes.get(r.method + " " + r.path);
        if (h != null) return h.handle(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/")) return file(r.path.substring(7));
        if (r.method.equals("GET") && r.path.startsWith("/h5/")) return page(r);
        for (String k : routes.keySet()) {
            if (k.endsWith(" " + r.path)) return oauthError(405, "method_not_allowed", r.method + " not allowed");
        }
        return oauthError(404, "not_found", r.path);
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- OAuth ----

    private Reply token(Req r) {
        String grant = r.p("grant_type");
        Accounts.User u;
        if (grant.equals("password")) {
            String key = Accounts.keyOf(r.p("username"));
            u = accounts.find(key);
            if (u == null && key != null && key.startsWith("enterprise:") && !accounts.hasCompany(key.split(":")[1])) {
                return oauthError(400, "company_not_found", "Company not found");
            }
            if (u == null) return oauthError(400, "user_not_found", "User not found");
            if (!u.password.equals(r.p("password"))) return oauthError(400, "invalid_grant", "Bad credentials");
            if (u.state.equals("disabled")) return oauthError(400, "invalid_grant", "User is disabled");
            if (u.state.equals("expired")) return oauthError(400, "invalid_grant", "User account has expired");
        } else if (grant.equals("refresh_token")) {
            Accounts.Token t = accounts.takeRefresh(r.p("refresh_token"));
            if (t == null) return oauthError(400, "invalid_grant", "Invalid refresh token: " + r.p("refresh_token"));
            u = t.user();
        } else {
            return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        return json(200, loginModel(r, u, accounts.issue(u, r.p("client_id").isEmpty() ? "app_mpm_android" : r.p("client_id"))));
    }

    private Map<String, Object> loginModel(Req r, Accounts.User u, Accounts.Token[] t) {
        String lang = r.ex.getRequestHeaders().getFirst("lang");
        return user(r, u, Json.map("access_token", t[0].value(), "token_type", "bearer", "refresh_token", t[1].value(),
                "expires_in", (int) ((t[0].exp() - System.currentTimeMillis()) / 1000), "scope", "all",
                "company_code", u.companyCode, "lang", lang == null || lang.isEmpty() ? "zh_CN" : lang));
    }

    private Reply checkToken(Req r) {
        Accounts.Token t = accounts.access(r.p("token"));
        if (t == null) return oauthError(400, "invalid_token", "Token was not recognised");
        return json(200, user(r, t.user(), Json.map("client_id", t.clientId(), "exp", (int) (t.exp() / 1000), "scope", List.of("all"))));
    }

    /** Adds the user fields LoginModel and ChackTokenModel share. */
    private Map<String, Object> user(Req r, Accounts.User u, Map<String, Object> m) {
        m.putAll(Json.map("user_name", u.key(), "user_id", u.id, "login_type", u.type, "login_name", u.loginName,
                "name", u.name, "face", null, "belong_to", base(r) + "/usercenter"));
        return m;
    }

    private Reply standardLogin(Req r) {
        Accounts.User u = accounts.find(Accounts.keyOf(r.p("username")));
        if (u == null) return fail(1, "用户不存在");
        if (!u.password.equals(r.p("password"))) return fail(2, "密码错误");
        String center = base(r) + "/usercenter";
        Map<String, Object> d = Json.map("username", u.key(), "id", u.id, "mobile", u.phone, "loginname", u.loginName,
                "name", u.name, "logintype", u.type, "companycode", u.companyCode, "usercenterUrl", center,
                "belongto", center, "lang", "zh_CN", "face", null, "profile", null,
                "enabled", !u.state.equals("disabled"), "accountNonLocked", !u.state.equals("disabled"),
                "accountNonExpired", !u.state.equals("expired"), "credentialsNonExpired", !u.state.equals("firstLogin"),
                "isValidated", u.state.equals("bindPhone") ? 0 : 1, "isRelated", u.phone == null ? 0 : 1);
        return json(200, switch (u.state) {
            case "disabled" -> envelope(3, "账号已停用", d);
            case "expired" -> envelope(4, "账号已过期", d);
            case "bindPhone" -> envelope(11, "请先绑定手机号", d);
            case "firstLogin" -> envelope(12, "首次登录，请修改密码", d);
            default -> envelope(200, "成功", d);
        });
    }

    private Reply redToken(Req r) {
        if (r.p("clientId").isEmpty() || r.p("userId").isEmpty()) return fail(400, "参数错误");
        Accounts.Token t = accounts.access(r.p("token"));
        if (t == null) return fail(401, "令牌无效或已过期");
        if (!t.user().id.equals(r.p("userId"))) return fail(403, "令牌与用户不符");
        return ok("成功", loginModel(r, t.user(), accounts.issue(t.user(), r.p("clientId"))));
    }

    // ---- registration and password reset ----

    /** Sends an SMS code to the phone in the given field when phoneCheck lets it through. */
    private Reply sendCode(Req r, String field, boolean registered, String purpose) {
        Reply bad = phoneCheck(r.p("areaCode"), r.p(field), registered);
        if (bad != null) return bad;
        accounts.sendCode(r.p(field), purpose);
        return ok("验证码已发送", null);
    }

    private Reply register(Req r) {
        Map<String, String> b;
        try {
            b = Json.readFlat(new String(r.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return fail(1000, "参数错误");
        }
        String phone = b.getOrDefault("phone", ""), pwd = b.getOrDefault("pwd", "");
        Reply bad = phoneCheck(b.get("areaCode"), phone, false);
        if (bad == null) bad = passwordCheck(pwd);
        if (bad != null) return bad;
        if (!accounts.useCode(phone, "register", b.getOrDefault("code", ""))) return fail(1003, "验证码错误或已失效");
        accounts.register(phone, pwd);
        return ok("注册成功", null);
    }

    private Reply resetPassword(Req r) {
        String phone = r.p("phone"), pwd = r.p("newPwd");
        Reply bad = phoneCheck(r.p("areaCode"), phone, true);
        if (bad == null) bad = passwordCheck(pwd);
        if (bad != null) return bad;
        if (!accounts.useCode(phone, "reset", r.p("phoneCode"))) return fail(1003, "验证码错误或已失效");
        accounts.setPassword(accounts.byPhone(phone), pwd);
        return ok("密码修改成功", null);
    }

    /** The token's user and the JSON body's password. */
    private Reply checkPassword(Req r) {
        Accounts.Token t = accounts.access(r.p("token"));
        if (t == null) return oauthError(401, "invalid_token", "Token was not recognised");
        String pwd = Json.readFlat(new String(r.body, StandardCharsets.UTF_8)).getOrDefault("password", "");
        return t.user().password.equals(pwd) ? ok("密码正确", null) : fail(2, "密码错误");
    }

    /** Null when the phone fits; registered says whether it must already have an account. */
    private Reply phoneCheck(String areaCode, String phone, boolean registered) {
        if (areaCode != null && !areaCode.isEmpty() && !areaCode.equals("86")) return fail(1006, "暂不支持该国家或地区的手机号");
        if (!phone.matches("1\\d{10}")) return fail(1004, "手机号格式不正确");
        boolean exists = accounts.byPhone(phone) != null;
        if (exists && !registered) return fail(1001, "该手机号已注册");
        if (!exists && registered) return fail(1002, "该手机号未注册");
        return null;
    }

    private Reply passwordCheck(String pwd) {
        return pwd.length() < 6 || pwd.length() > 20 ? fail(1005, "密码长度应为6-20位") : null;
    }

    // ---- config centre, version, uploads ----

    private Reply maintenanceStatus(Req r) {
        if (!r.p("appName").equals("maintain_status")) return json(404, Json.map("code", "404", "message", "未知配置"));
        return json(200, Json.map("code", maintenance ? "1001" : "1000"));
    }

    private Reply maintenancePage(Req r) {
        if (!r.p("appName").equals("maintain_page")) return json(404, Json.map("code", "404", "message", "未知配置"));
        return json(200, Json.map("isupdate", maintenance ? "yes" : "no", "times", times, "date", date,
                "entimes", entimes, "endate", endate));
    }

    private Reply version(Req r) {
        if (accounts.access(r.p("token")) == null) return oauthError(401, "invalid_token", "Token was not recognised");
        if (!r.p("releasePlatformType").equals("1")) return fail(400, "不支持的平台");
        return ok("成功", Json.map("versionNumber", newest, "minVersionNumber", minimum, "downloadUrl", downloadUrl,
                "releasePlatformType", "1"));
    }

    private Reply upload(Req r) throws IOException {
        for (Uploads.Part p : Uploads.parse(r.ex.getRequestHeaders().getFirst("Content-Type"), r.body)) {
            if ("multipartFile".equals(p.name()) && p.bytes().length > 0) {
                Upload u = uploads.store(p, r.params);
                return ok("上传成功", Json.map("ossKey", u.ossKey(), "ossUrl", base(r) + "/files/" + u.ossKey(), "id", u.id()));
            }
        }
        return fail(400, "缺少上传文件");
    }

    private Reply file(String ossKey) throws IOException {
        Upload u = uploads.byKey(ossKey);
        if (u == null) return oauthError(404, "not_found", ossKey);
        return new Reply(200, u.contentType(), Files.readAllBytes(u.file()));
    }

    // ---- pages ----

    private Reply page(Req r) {
        String name = r.path.substring(4).replaceFirst("\\.html$", "");
        for (int i = 0; i < PAGES.length; i += 2) {
            if (!PAGES[i].equals(name) || !r.path.endsWith(".html")) continue;
            StringBuilder b = new StringBuilder();
            if (!r.p("access_token").isEmpty()) {
                Accounts.Token t = accounts.access(r.p("access_token"));
                b.append("<p>").append(t == null ? "登录已失效" : "已登录：" + esc(t.user().name + "（" + t.user().loginName + "）")).append("</p>\n");
            }
            b.append("<dl>\n");
            r.params.forEach((k, v) -> b.append("<dt>").append(esc(k)).append("</dt><dd>").append(esc(v)).append("</dd>\n"));
            return html(200, PAGES[i + 1], b.append("</dl>").toString());
        }
        return html(404, "页面不存在", "<p>页面不存在</p>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- replies ----

    private String base(Req r) {
        String host = r.ex.getRequestHeaders().getFirst("Host");
        return host == null ? url() : "http://" + host;
    }

    private static Map<String, Object> envelope(int code, String message, Object datas) {
        return Json.map("code", code, "message", message, "datas", datas);
    }

    private static Reply ok(String message, Object datas) {
        return json(200, envelope(200, message, datas));
    }

    /** A refusal as a {code, message} envelope with HTTP 200. */
    private static Reply fail(int code, String message) {
        return json(200, envelope(code, message, null));
    }

    private static Reply oauthError(int status, String error, String description) {
        return json(status, Json.map("error", error, "error_description", description));
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json;charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html>\n<html lang=\"zh-CN\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body>\n<h1>" + title + "</h1>\n" + body + "\n</body></html>\n";
        return new Reply(status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
