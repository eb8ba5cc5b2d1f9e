package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: one small server keeping its state in memory (State).
 * HTTPS on port 443 answers POST /api.php for every app host, routed by the mod and action fields, and serves uploaded
 * files under /uploads/; HTTP on port 80 answers the map's input tips (restapi.amap.com). It binds the address that
 * the hosts file (-Djdk.net.hosts.file=stubs/server/hosts) gives for api.example.
 */
public class StubServer {
    static final Map<String, Action> routes = new HashMap<>();
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stub-server] running; seeded driver " + State.SEED_PHONE + " / " + State.SEED_PASSWORD);
    }

    /** Starts both servers once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) return;
        HomeActions.register(routes);
        AccountActions.register(routes);
        OrderActions.register(routes);
        WalletActions.register(routes);
        ProfileActions.register(routes);
        TeamActions.register(routes);
        String dir = System.getProperty("stub.dir", "stubs/server");
        InetAddress ip = InetAddress.getByName("api.example");

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(dir + "/server.jks")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::serveApp);
        https.setExecutor(Executors.newFixedThreadPool(4, daemon()));
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        http.createContext("/", ex -> {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            q.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String body = TipsActions.inputtips(q);
            send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        });
        http.setExecutor(Executors.newFixedThreadPool(2, daemon()));
        http.start();
        started = true;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        };
    }

    static void serveApp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/uploads/")) {
            byte[] file = State.files.get(path.substring("/uploads/".length()));
            if (file == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/png", file);
            return;
        }
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String key = p.get("mod") + "/" + p.get("action");
        String host = ex.getRequestHeaders().getFirst("Host");
        System.out.println("[stub-server] " + host + " " + key + " " + shortened(p));
        Action a = routes.get(key);
        String out;
        try {
            if (a == null) throw new Fail("未知的请求 " + key);
            synchronized (State.class) {
                out = a.handle(new Req(p, host));
            }
        } catch (Fail f) {
            out = Reply.error(f.getMessage(), f.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Reply.error("服务器错误", 500);
        }
        send(ex, 200, "text/html;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static String shortened(Map<String, String> p) {
        Map<String, String> m = new LinkedHashMap<>(p);
        m.replaceAll((k, v) -> v.length() > 60 ? v.substring(0, 60) + "..." : v);
        return m.toString();
    }

    static Map<String, String> parse(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
