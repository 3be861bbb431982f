// Stand-in for the CancerAide backend, which can't be had here: the server itself.
// An HTTP server on 127.0.0.1 that the app reaches as its JVM HTTP proxy, so requests arrive as
// absolute-form targets (GET http://www.canceraide.com//api/...). It routes by path only, serves
// uploaded pictures back as static files, and answers everything else through the route table
// (Api) over the in-memory state (Store, seeded by Seed). See shared/design/server-api.md.
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final String COOKIE = "CancerAideAuth";

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int port) throws IOException {
        synchronized (store) {
            Seed.populate(store);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (pool) {
            if (pool.isShutdown()) return;
            http.stop(0);
            pool.shutdownNow();
        }
    }

    /** The pending verification code for that phone (normalised as the server does), or null. */
    public String verifyCode(String phone) {
        synchronized (store) {
            return store.pendingCode(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        StandInServer s = start(port);
        System.out.println("stand-in server on port " + s.port());
    }

    // ------------------------------------------------------------------ one exchange

    private void exchange(HttpExchange ex) throws IOException {
        try {
            serve(ex);
        } catch (RuntimeException e) {
            System.out.println("[stand-in] error on " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            e.printStackTrace(System.out);
            try {
                sendJson(ex, 500, Wire.envelope(500, "服务器内部错误", null));
            } catch (IOException | RuntimeException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        List<String> segs = Wire.segments(ex.getRequestURI().getRawPath());
        String path = "/" + String.join("/", segs);
        byte[] body = ex.getRequestBody().readAllBytes();

        if (method.equals("GET") || method.equals("HEAD")) { // B10: uploaded pictures, no cookie needed
            byte[] file;
            synchronized (store) {
                file = store.file(path);
            }
            if (file != null) {
                send(ex, 200, Wire.contentTypeFor(path), method.equals("HEAD") ? null : file);
                return;
            }
        }

        Wire.Req r = new Wire.Req(method, path, segs);
        Wire.parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.params);
        Wire.parseBody(r, ex.getRequestHeaders().getFirst("Content-Type"), body);
        r.tokens.addAll(Wire.cookieValues(ex.getRequestHeaders().get("Cookie"), COOKIE));

        Api.Answer answer;
        synchronized (store) {
            answer = api.handle(r);
        }
        if (answer == null) {
            sendJson(ex, 404, Wire.envelope(404, "接口不存在: " + method + " " + path, null));
            return;
        }
        if (r.setToken != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.setToken + "; Path=/");
        sendJson(ex, 200, answer.body());
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] b = Wire.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=utf-8", b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
