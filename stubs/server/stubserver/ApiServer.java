// Stand-in API server for local runs and tests (not the real backend).
// Serves every /v1/ endpoint the app's api/ classes call, routing on method + path only (the
// Host header is ignored), always with HTTP 200 and the {"code","message","data"} envelope.
// Also serves stubs/files under /files/, uploaded images under /uploads/, and /web/scan_key for
// the web side of QR login. Start: java -cp <classes>:<fastjson jar> stubserver.ApiServer [port]
//
// System properties: stub.seed (seed file, default stubs/seed.json found from the working
// directory upwards), stub.files (default the "files" dir beside the seed), stub.sms.file (default
// target/sms-codes.txt), stub.base.url (base of the URLs put into data, default getBaseUrl()),
// stub.bind (listen address, default 127.0.0.1).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Http.ApiError;
import stubserver.Http.Req;

public final class ApiServer {

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<Route>();

    private ApiServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
        routes();
    }

    /** Starts a server on 127.0.0.1 (or stub.bind); port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        File seed = seedFile();
        String filesProp = System.getProperty("stub.files");
        File files = filesProp != null ? new File(filesProp) : new File(seed.getAbsoluteFile().getParentFile(), "files");
        File sms = new File(System.getProperty("stub.sms.file", "target/sms-codes.txt"));
        Store store = new Store(seed, files, sms);
        HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.bind", "127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-api");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        final ApiServer api = new ApiServer(http, executor, store);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                api.dispatch(ex);
            }
        });
        http.start();
        store.setBaseUrl(System.getProperty("stub.base.url", api.getBaseUrl()).replaceAll("/+$", ""));
        System.out.println("[stub] seed " + seed.getPath() + ", files " + files.getPath() + ", SMS codes to " + sms.getPath());
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The latest SMS code issued for the phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** A new pending QR-login key (as the web side would create it). */
    public String newScanKey() {
        return store.newScanKey();
    }

    /** The QR text for a key, in the form the app's scanner accepts. */
    public String scanQrText(String key) {
        return store.qrText(key);
    }

    /** PENDING, SCANNED, CONFIRMED or EXPIRED; null for an unknown key. */
    public String scanKeyState(String key) {
        try {
            return store.scanKeyInfo(key).getString("state");
        } catch (ApiError e) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final ApiServer api = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                api.stop();
            }
        });
        System.out.println(api.getBaseUrl());
    }

    private static File seedFile() throws IOException {
        String prop = System.getProperty("stub.seed");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/seed.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("stubs/seed.json not found from " + new File("").getAbsolutePath() + " (set -Dstub.seed)");
    }

    // ---------------------------------------------------------------- routes

    private void on(String method, String path, Handler h) {
        String regex = "^" + path.replaceAll("\\{[a-z_]+\\}", "([^/]+)") + "/?$";
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    private Store.User user(Req r) {
        Store.User u = store.userByToken(r.token);
        if (u == null) {
            throw new ApiError(Store.TOKEN_INVALID, r.token.isEmpty() ? "请先登录" : "登录已失效，您的账号可能已在其他设备登录");
        }
        return u;
    }

    private Store.User optUser(Req r) {
        return store.userByToken(r.token);
    }

    private void routes() {
        // account / auth
        on("POST", "/v1/account/check_code", r -> store.issueCode(r.required("mobile")));
        on("GET", "/v1/account/check_code", r -> store.verifyCode(r.param("ticket"), r.param("checkcode"), r.param("mobile")));
        on("GET", "/v1/account/exist", r -> store.exists(r.required("account")));
        on("POST", "/v1/account/register", r -> store.register(r.required("account"), r.required("password"), r.param("ticket"), r.param("checkcode")));
        on("POST", "/v1/account/login", r -> store.login(r.required("account"), r.required("password")));
        on("GET", "/v1/account/current_user", r -> store.userInfo(user(r)));
        on("PUT", "/v1/account/perfect_user", r -> store.perfectUser(user(r), r.param("avatar"), r.param("nickname"), r.param("job"), r.param("company")));
        on("POST", "/v1/media/upload_image", r -> {
            Store.User u = user(r);
            String type = r.param("type");
            if (type != null && !type.trim().isEmpty() && !type.trim().equals("image")) {
                throw new ApiError(Store.BAD_PARAM, "不支持的文件类型 " + type);
            }
            Http.FilePart part = r.files.get("media");
            if (part == null && !r.files.isEmpty()) {
                part = r.files.values().iterator().next();
            }
            if (part == null || part.data.length == 0) {
                throw new ApiError(Store.BAD_PARAM, "请选择要上传的图片");
            }
            return store.upload(u, part);
        });
        on("PUT", "/v1/account/forget_password", r -> store.resetPassword(r.required("account"), r.required("password"), r.param("ticket"), r.param("checkcode")));
        on("GET", "/v1/account/validate_password", r -> store.validatePassword(user(r), r.param("mobile"), r.required("password")));
        on("PUT", "/v1/account/modify_account", r -> store.modifyAccount(user(r), r.required("account"), r.required("password"), r.param("ticket"), r.param("checkcode")));
        on("PUT", "/v1/account/forget_account", r -> store.forgetAccount(user(r), r.required("account"), r.param("ticket"), r.param("checkcode"),
                r.param("token_ticket"), r.param("token_checkcode")));
        on("POST", "/v1/account/scan_auth", r -> store.scanAuth(user(r), r.required("key")));
        on("POST", "/v1/account/scan_auth_confirm", r -> store.scanAuthConfirm(user(r), r.required("key")));
        // wallet
        on("GET", "/v1/account/current_wallet", r -> store.wallet(user(r)));
        on("PUT", "/v1/wallet/forget_password", r -> store.setPayPassword(user(r), r.required("password"), r.param("ticket"), r.param("checkcode")));
        on("PUT", "/v1/wallet/modify_password", r -> store.changePayPassword(user(r), r.required("old_password"), r.required("new_password")));
        // content
        on("GET", "/v1/app/version", r -> store.appVersion(r.param("type") != null ? r.param("type") : "ANDROID"));
        on("GET", "/v1/social/best_live_meetings", r -> store.bestLives(optUser(r)));
        on("GET", "/v1/social/meeting/{id}", r -> store.meetingDetail(r.args[0], optUser(r)));
        on("GET", "/v1/social/meeting/{id}/live", r -> store.meetingLive(r.args[0]));
        on("GET", "/v1/social/meeting/{id}/articles", r -> store.replayArticles(r.args[0], r.intParam("part", 1), r.intParam("page", 1)));
        on("GET", "/v1/social/meeting/{id}/photos", r -> store.photos(r.args[0], r.intParam("part", 1)));
        on("GET", "/v1/social/live/{id}/articles", r -> store.liveArticles(r.args[0], r.intParam("part", 1), r.param("action"), r.param("offset")));
        on("POST", "/v1/statistics/live/{id}/view", r -> store.view(r.args[0]));
        // bookings
        on("GET", "/v1/social/live/{id}/subscribe", r -> store.subscribeState(r.args[0], optUser(r)));
        on("POST", "/v1/social/live/{id}/subscribe", r -> store.subscribe(user(r), r.args[0], true));
        on("POST", "/v1/social/live/{id}/unsubscribe", r -> store.subscribe(user(r), r.args[0], false));
        on("GET", "/v1/user/live/subscribes", r -> store.mySubscribes(user(r), r.intParam("page", 1), r.intParam("per-page", 10)));
        // documents
        on("GET", "/v1/social/live/{id}/documents", r -> store.documents(r.args[0], r.intParam("page", 1), r.intParam("per-page", 10)));
        on("POST", "/v1/social/live/{id}/document/{doc}/download", r -> store.addDocument(user(r), r.args[0], r.args[1]));
        on("GET", "/v1/user/live/documents", r -> store.myDocuments(user(r), r.intParam("page", 1), r.intParam("per-page", 10)));
        on("POST", "/v1/user/live/document/remove", r -> store.removeDocuments(user(r), r.required("ids")));
        // web side of QR login (not called by the app): make a key, read its state
        on("POST", "/web/scan_key", r -> store.scanKeyInfo(store.newScanKey()));
        on("GET", "/web/scan_key/{key}", r -> store.scanKeyInfo(r.args[0]));
    }

    // ---------------------------------------------------------------- dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                serveFile(ex, path);
            } else if (path.startsWith("/v1/") || path.startsWith("/web/")) {
                api(ex);
            } else {
                Http.send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        String code = Store.OK;
        String message = "success";
        Object data = null;
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        try {
            Route route = null;
            Matcher matcher = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(path);
                if (m.matches()) {
                    pathKnown = true;
                    if (rt.method.equals(method)) {
                        route = rt;
                        matcher = m;
                        break;
                    }
                }
            }
            if (route == null) {
                throw new ApiError(pathKnown ? "405" : "404", pathKnown ? "不支持的请求方法 " + method : "接口不存在 " + path);
            }
            Req r = Http.parse(ex);
            r.args = new String[matcher.groupCount()];
            for (int i = 0; i < r.args.length; i++) {
                r.args[i] = Http.decode(matcher.group(i + 1));
            }
            data = route.handler.handle(r);
        } catch (ApiError e) {
            code = e.code;
            message = e.getMessage();
            data = null;
        } catch (Exception e) {
            e.printStackTrace();
            code = "500";
            message = "服务器内部错误";
            data = null;
        }
        System.out.println("[stub] " + method + " " + path + " -> " + code + (Store.OK.equals(code) ? "" : " " + message));
        Http.send(ex, 200, JSON_TYPE, Http.envelope(code, message, data).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- files

    /** dir/rel if it stays inside dir, else null. */
    static File fileUnder(File dir, String rel) {
        try {
            File f = new File(dir, rel).getCanonicalFile();
            return f.getPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    static String mimeType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        String t = URLConnection.guessContentTypeFromName(n);
        return t != null ? t : n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
    }

    /** GET/HEAD of a seed file or an upload; supports a single "Range: bytes=a-b" (download resume). */
    private void serveFile(HttpExchange ex, String rawPath) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            Http.send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = Http.decode(rawPath);
        byte[] data;
        String type;
        if (path.startsWith("/uploads/")) {
            Store.Upload up = store.uploaded(path.substring("/uploads/".length()));
            data = up == null ? null : up.data;
            type = up == null ? null : up.contentType;
        } else {
            File f = fileUnder(store.filesDir(), path.substring("/files/".length()));
            data = null;
            type = null;
            if (f != null && f.isFile()) {
                RandomAccessFile raf = new RandomAccessFile(f, "r");
                try {
                    data = new byte[(int) raf.length()];
                    raf.readFully(data);
                } finally {
                    raf.close();
                }
                type = mimeType(f.getName());
            }
        }
        if (data == null) {
            Http.send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("^bytes=(\\d*)-(\\d*)$").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long from;
            long to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Long.parseLong(m.group(2)));
                to = data.length - 1;
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
            }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                Http.send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(data, (int) from, part, 0, part.length);
            Http.send(ex, 206, type, part);
            return;
        }
        Http.send(ex, 200, type, data);
    }
}
