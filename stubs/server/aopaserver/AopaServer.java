// Replacement for the app's server, used by the
// start example (AppLaunch) and by the tests: HTTP on 127.0.0.1 (JDK com.sun.net.httpserver) and routing.
// The app's URLs stay as written; useAsProxy() points the JVM's HTTP proxy at this server, so every
// request arrives here with its absolute URI and is routed by the URI's path only.
package aopaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AopaServer {

    /** The AopaHttp path (AopaManager). */
    static final String API_PATH = "/aopa_api/servlet/api.htm";

    /** userCode -> secret appended to the signed string (BaseActivity: android_app / YOUR_PASSWORD). */
    static final Map<String, String> CLIENTS = new HashMap<String, String>();
    static {
        CLIENTS.put("android_app", "YOUR_PASSWORD");
    }

    private final Store store;
    private final Services services;
    private final HttpServer http;
    private final ExecutorService executor;

    private AopaServer(Store store) throws IOException {
        this.store = store;
        this.services = new Services(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "aopaserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /** Starts on a free port with the data of a seed file (the format of stubs/server/seed.json). */
    public static AopaServer start(String seedJsonPath) throws IOException {
        InputStream in = new FileInputStream(seedJsonPath);
        try {
            return start(in);
        } finally {
            in.close();
        }
    }

    public static AopaServer start(InputStream seedJson) throws IOException {
        Store store = new Store();
        store.load(seedJson);
        return new AopaServer(store);
    }

    /** Starts on a free port with nothing seeded. */
    public static AopaServer startEmpty() throws IOException {
        return new AopaServer(new Store());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Points the JVM's plain-HTTP proxy at this server. */
    public AopaServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ routing

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path == null) path = "/";

        if ("GET".equals(method) || "HEAD".equals(method)) {
            if (path.startsWith("/files/") || path.startsWith("/upload/") || path.startsWith("/res/images/")) {
                image(exchange, path);
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (!"POST".equals(method)) {
            send(exchange, 405, "text/plain; charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = form(exchange);
        if (API_PATH.equals(path)) {
            // raw UTF-8 without charset: Volley reads it as ISO-8859-1 and the app's fromate() turns it back
            send(exchange, 200, "application/json", json(aopaHttp(params)));
            return;
        }
        // the managers' form POSTs (NewsManager, ScoreManager, TicketManager, GroupManager, ChatManager, and
        // UserManager under /app/aopaserver/api/appsecure/user/, see Services.user); identity "key" is not checked
        JSONObject reply = services.manager(path, params);
        if (reply == null) {
            send(exchange, 404, "application/json; charset=UTF-8",
                    json(Services.status(404, "not found: " + path)));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8", json(reply));
        }
    }

    /** One AopaHttp call: checks the client and sign, then runs the service. */
    private Object aopaHttp(Map<String, String> params) {
        String service = value(params, "service");
        String jsonData = value(params, "jsonData");
        String userCode = value(params, "userCode");
        String sign = value(params, "sign");
        String secret = CLIENTS.get(userCode);
        if (secret == null) return error("1001", "userCode不存在");
        String expected = Store.md5("jsonData=" + jsonData + "&service=" + service + "&userCode=" + userCode + secret);
        if (!expected.equalsIgnoreCase(sign)) return error("1002", "签名错误");
        JSONObject q;
        try {
            q = jsonData.isEmpty() ? new JSONObject() : JSON.parseObject(jsonData);
        } catch (RuntimeException e) {
            return error("1003", "jsonData格式错误");
        }
        if (q == null) q = new JSONObject();
        JSONObject reply;
        try {
            reply = services.aopa(service, q);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error("1500", "服务器内部错误");
        }
        if (reply == null) return error("1004", "服务不存在: " + service);
        return reply;
    }

    private static Map<String, Object> error(String errcode, String errinfo) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("errcode", errcode);
        r.put("errinfo", errinfo);
        return r;
    }

    // ------------------------------------------------------------------ images

    private static byte[] placeholder;

    /** An uploaded file by the path's last segments, else a small gray PNG. */
    private void image(HttpExchange exchange, String path) throws IOException {
        String rest = path.substring(1);
        while (true) {
            byte[] data = store.file(rest);
            if (data != null) {
                send(exchange, 200, rest.endsWith(".png") ? "image/png" : "image/jpeg", data);
                return;
            }
            int slash = rest.indexOf('/');
            if (slash < 0) break;
            rest = rest.substring(slash + 1);
        }
        send(exchange, 200, "image/png", placeholder());
    }

    private static synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    img.setRGB(x, y, 0xdddddd);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    // ------------------------------------------------------------------ HTTP helpers

    /** The x-www-form-urlencoded UTF-8 body (and query string) as a map. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parse(query, params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        parse(new String(out.toByteArray(), StandardCharsets.ISO_8859_1), params);
        return params;
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String value(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** fastjson's default: non-ASCII stays raw (no \\u escapes); no $ref for repeated objects. */
    private static byte[] json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ------------------------------------------------------------------ by hand

    /** Starts on the seed file (argument, default stubs/server/seed.json), prints the port and runs until killed. */
    public static void main(String[] args) throws Exception {
        AopaServer server = start(args.length > 0 ? args[0] : "stubs/server/seed.json");
        System.out.println("AopaServer listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
