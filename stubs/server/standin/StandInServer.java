// Stand-in for the CancerAide backend, which can't be had here: the server itself.
// A proxy on 127.0.0.1 that the app reaches as its JVM HTTPS proxy: it answers each CONNECT, takes the
// TLS connection with a self-signed certificate for the app's host (made by keytool at start;
// trustStore() names it) and hands its request to an HTTP server on another loopback port as an
// absolute-form target (GET https://www.canceraide.com:443//api/...). That server routes by path only, serves
// uploaded pictures back as static files, and answers everything else through the route table
// (Api) over the in-memory state (Store, seeded by Seed).
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String COOKIE = "CancerAideAuth";
    /** The password of the key store that trustStore() names. */
    public static final String STORE_PASSWORD = "standin";

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final HttpServer http;
    private final ServerSocket proxy;
    private final File keyStore;
    private final SSLContext tls;
    private volatile int relayPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int port) throws IOException {
        synchronized (store) {
            Seed.populate(store);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        keyStore = selfSignedKeyStore();
        tls = sslContext(keyStore);
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** A PKCS12 key store with a key and self-signed certificate for www.canceraide.com, made by keytool. */
    private static File selfSignedKeyStore() throws IOException {
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        file.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=www.canceraide.com", "-ext", "SAN=dns:www.canceraide.com",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        try {
            if (p.waitFor() != 0) throw new IOException("keytool: " + new String(out, StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return file;
    }

    private static SSLContext sslContext(File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.http.start();
        Thread accept = new Thread(s::acceptTunnels, "stand-in-proxy");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    /** Relays the proxy's requests to the HTTP server on that loopback port instead; 0 relays them to this one again. */
    public void relayTo(int port) {
        relayPort = port;
    }

    /** The PKCS12 key store (password STORE_PASSWORD) whose certificate a client trusts to reach this server. */
    public String trustStore() {
        return keyStore.getPath();
    }

    public void stop() {
        synchronized (pool) {
            if (pool.isShutdown()) return;
            http.stop(0);
            try {
                proxy.close();
            } catch (IOException ignored) {
                // already closed
            }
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
        System.out.println("stand-in server on port " + s.port() + ", certificate in " + s.trustStore());
    }

    // ------------------------------------------------------------------ the proxy

    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = proxy.accept();
                pool.execute(() -> tunnel(client));
            }
        } catch (IOException | RuntimeException closed) {
            // stopped
        }
    }

    /**
     * Answers a CONNECT, takes the TLS connection that follows and relays its request to the HTTP server in
     * absolute form, one exchange a connection.
     */
    private void tunnel(Socket client) {
        int port = relayPort != 0 ? relayPort : http.getAddress().getPort();
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            String[] connect = head(c.getInputStream()).split(" ");
            if (!connect[0].equals("CONNECT")) {
                c.getOutputStream().write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket decrypted = tls.getSocketFactory().createSocket(c, null, true);
            pool.execute(() -> relay(server, decrypted, line -> line));
            relay(decrypted, server, line -> {
                String[] request = line.split(" ", 2); // "GET //api/... HTTP/1.1"
                return request[0] + " https://" + connect[1] + request[1];
            });
        } catch (IOException ignored) {
            // the client hung up
        }
    }

    /** The head of an HTTP message, read byte by byte up to its blank line, so that the body stays in the stream. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
            head.append((char) b);
        }
        return head.toString();
    }

    /** Copies one HTTP message: its head with the first line as given and Connection: close, then the rest. */
    private static void relay(Socket from, Socket to, UnaryOperator<String> firstLine) {
        try {
            String[] lines = head(from.getInputStream()).split("\r\n");
            StringBuilder head = new StringBuilder(firstLine.apply(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].regionMatches(true, 0, "Connection:", 0, 11)) head.append(lines[i]).append("\r\n");
            }
            to.getOutputStream().write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException | RuntimeException ignored) {
            // the other side closed
        }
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

        if (method.equals("GET") || method.equals("HEAD")) { // uploaded pictures, no cookie needed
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
