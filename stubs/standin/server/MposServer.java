// Stand-in for the app's own servers: the app server (https://mpos.example/mobileserver/, requests
// through requestHandleController.action, walletApp/* and noticeHandle/*) and the ad server
// (https://ad.example/ad-api/). One small HTTP server on a loopback port keeps the state in memory
// (ServerState) and computes every answer from it. The app reaches it through its saved
// environment (see StandinEnvironment in the tests and the README).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Endpoints are kept in one registry. A key is either a path under the app server
 * ("walletApp/login/doubleCheck", "noticeHandle/getStartAds"), a request type of
 * requestHandleController.action ("rhc:userOperateHandle/loginUser", or "rhc:userOperateHandle"
 * for every flag), or a path under the ad server ("ad:advChannelClassController/..."). Each area
 * adds its endpoints in its own class (see Endpoints and MODULES).
 */
public class MposServer {

    public static final String APP_PREFIX = "/mobileserver/";
    public static final String AD_PREFIX = "/ad-api/";
    public static final String RHC = "requestHandleController.action";

    /** Each area of the server; a new area adds its class here. */
    static final Endpoints[] MODULES = {
            new StartEndpoints(),
            new AccountEndpoints(),
            new LoginSupportEndpoints(),
            new ServiceEndpoints(),
            new CardEndpoints(),
            new AuthEndpoints(),
            new BankCardEndpoints(),
            new MainScreenEndpoints(),
            new MoneyEndpoints(),
            new CouponEndpoints(),
            new CollectEndpoints(),
            new OldStackEndpoints(),
            new AccountBookEndpoints(),
            new VipEndpoints(),
    };

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ServerState state;
    private final ServerLog log;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Download> downloads = new ConcurrentHashMap<>();

    private MposServer(HttpServer http) {
        this.http = http;
        this.log = new ServerLog(System.getProperty("mpos.server.log", "target/mpos-server.log"));
        this.state = new ServerState(log);
        for (Endpoints module : MODULES) {
            module.register(this);
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mpos-standin");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static MposServer start(int port) throws IOException {
        // idle connections stay open longer than the app's client keeps them for reuse (OkHttp: 5 minutes):
        // the client does not retry on a connection the server closed (retryOnConnectionFailure(false))
        System.setProperty("sun.net.httpserver.idleInterval", System.getProperty("sun.net.httpserver.idleInterval", "600"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MposServer server = new MposServer(http);
        http.start();
        server.log.write("START " + server.url() + " ad=" + server.adUrl());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of the app server, as the app's environment holds it. */
    public String url() {
        return "http://127.0.0.1:" + port() + APP_PREFIX;
    }

    /** Base URL of the ad server. */
    public String adUrl() {
        return "http://127.0.0.1:" + port() + AD_PREFIX;
    }

    public ServerState state() {
        return state;
    }

    public ServerLog log() {
        return log;
    }

    public void stop() {
        log.write("STOP");
        http.stop(0);
    }

    /** Registers an endpoint that needs no session (before login). */
    public void open(String key, Handler handler) {
        endpoints.put(key, new Endpoint(handler, false));
    }

    /** Registers an endpoint whose caller must hold a live session (username + loginKey). */
    public void secure(String key, Handler handler) {
        endpoints.put(key, new Endpoint(handler, true));
    }

    /** Serves files under the app server (prefix such as "download/"): their bytes, not the JSON envelope. */
    public void download(String prefix, Download source) {
        downloads.put(prefix, source);
    }

    public static String rhc(String requestType, String flag) {
        return "rhc:" + requestType + (flag == null ? "" : "/" + flag);
    }

    private void serve(HttpExchange ex) throws IOException {
        String full = ex.getRequestURI().getPath();
        if (full.startsWith(APP_PREFIX) && serveDownload(ex, full.substring(APP_PREFIX.length()))) {
            return;
        }
        String rel;
        String keyPrefix = "";
        if (full.startsWith(APP_PREFIX)) {
            rel = full.substring(APP_PREFIX.length());
        } else if (full.startsWith(AD_PREFIX)) {
            rel = full.substring(AD_PREFIX.length());
            keyPrefix = "ad:";
        } else {
            send(ex, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
            return;
        }
        Call call;
        try {
            call = Call.parse(ex.getRequestMethod(), rel, ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
        } catch (Exception e) {
            Reply bad = Reply.fail(Codes.BAD_REQUEST, "报文解析失败");
            log.write("BAD " + full + " " + e.getMessage());
            send(ex, 200, bad.render(Call.Stack.A));
            return;
        }
        Endpoint endpoint = null;
        if (keyPrefix.isEmpty() && RHC.equals(rel)) {
            endpoint = endpoints.get(rhc(call.requestType(), call.flag()));
            if (endpoint == null) {
                endpoint = endpoints.get(rhc(call.requestType(), null));
            }
        } else {
            endpoint = endpoints.get(keyPrefix + rel);
        }
        Reply reply;
        if (endpoint == null) {
            reply = Reply.fail(Codes.FAIL, "不支持的请求");
        } else if (call.badSignature()) {
            reply = Reply.fail(Codes.BAD_REQUEST, "签名校验失败");
        } else {
            try {
                if (endpoint.secure) {
                    call.session = state.checkSession(call.get("username"), call.get("loginKey"));
                }
                reply = endpoint.handler.handle(call);
            } catch (Reply.Abort abort) {
                reply = abort.reply;
            } catch (RuntimeException e) {
                log.write("ERROR " + call.describe() + " " + e);
                reply = Reply.fail(Codes.FAIL, "系统繁忙，请稍后再试");
            }
        }
        log.write(call.describe() + " -> " + reply.code);
        if (reply.rawBody != null) {
            ex.getResponseHeaders().set("Content-Type", reply.rawType);
            ex.sendResponseHeaders(200, reply.rawBody.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.rawBody);
            }
            return;
        }
        send(ex, 200, reply.render(call.stack));
    }

    /** A download answers 200 with the whole file, or 206 with the part a "Range: bytes=a-b" header asks. */
    private boolean serveDownload(HttpExchange ex, String rel) throws IOException {
        for (Map.Entry<String, Download> e : downloads.entrySet()) {
            if (!rel.startsWith(e.getKey())) {
                continue;
            }
            byte[] bytes = e.getValue().bytes(rel);
            log.write("GET " + rel + (bytes == null ? " -> 404" : " -> " + bytes.length + " bytes"));
            if (bytes == null) {
                send(ex, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
                return true;
            }
            int from = 0;
            int to = bytes.length - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            java.util.regex.Matcher m = range == null ? null
                    : java.util.regex.Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (partial) {
                from = m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            int length = Math.max(0, to - from + 1);
            ex.getResponseHeaders().set("Content-Type", rel.endsWith(".xml") ? "text/xml;charset=UTF-8" : "application/octet-stream");
            ex.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes, from, length);
            }
            return true;
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Standalone run: java standin.server.MposServer [port]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("mpos.server.port", 0);
        MposServer server = start(port);
        System.out.println("app server " + server.url());
        System.out.println("ad server  " + server.adUrl());
        System.out.println("log        " + server.log.path());
        Thread.currentThread().join();
    }

    public interface Handler {
        Reply handle(Call call);
    }

    /** The bytes of a file under a download prefix (path relative to the app server), or null. */
    public interface Download {
        byte[] bytes(String path);
    }

    /** One area of the server, registering its endpoints. */
    public interface Endpoints {
        void register(MposServer server);
    }

    private static final class Endpoint {
        final Handler handler;
        final boolean secure;

        Endpoint(Handler handler, boolean secure) {
            this.handler = handler;
            this.secure = secure;
        }
    }
}
