// Stand-in for the app's backend server (outside service; it can't be had). It answers the host
// endpoints the app calls on this machine, computing each answer from the request and the data it
// holds (seeded from JSON files). The app's R.string.host points at it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Start with {@link #start(int, File)} (port 0 takes a free port, see {@link #port()}) or from the
 * command line: {@code java stubserver.Server [port=8080] [dataDir=stubs/stubserver/data]}.
 * Paths match case-insensitively, repeated slashes are accepted, parameters come from the query
 * string and a form (or JSON) body. Unknown paths answer 404.
 */
public class Server {

    /** One endpoint: returns a JSONObject (sent as JSON), a String (HTML) or byte[] (PNG). */
    public interface Endpoint {
        Object answer(Request req) throws Exception;
    }

    /** An endpoint for a signed-in user; without a known session the server answers {@link State#noUser}. */
    public interface UserEndpoint {
        Object answer(Request req, State.User user) throws Exception;
    }

    /** A request's parameters, its base URL ("http://host:port/") and the client's address. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public String base;
        public String remoteIp;

        public String get(String key) { return params.get(key); }

        public String get(String key, String def) { return params.getOrDefault(key, def); }

        public double num(String key, double def) {
            try {
                return Double.parseDouble(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public int integer(String key, int def) { return (int) num(key, def); }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final State state;

    private Server(HttpServer http, State state) {
        this.http = http;
        this.state = state;
    }

    public static Server start(int port, File dataDir) throws Exception {
        State state = new State(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Server server = new Server(http, state);
        UserHandler.register(server, state);
        LockScreenHandler.register(server, state);
        ExchangeHandler.register(server, state);
        InviteHandler.register(server, state);
        OfferHandler.register(server, state);
        ShortenerHandler.register(server);
        FyberHandler.register(server, state);
        http.createContext("/", server::handle);
        http.setExecutor(server.executor);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public State state() { return state; }

    void on(String path, Endpoint endpoint) { endpoints.put(normalize(path), endpoint); }

    void onUser(String path, UserEndpoint endpoint) {
        on(path, r -> {
            State.User u = state.user(r);
            return u == null ? State.noUser(r) : endpoint.answer(r, u);
        });
    }

    /** "//User/ListTotalExchange?x=1" and "user/listtotalexchange" both give "user/listtotalexchange". */
    static String normalize(String path) {
        return path.replaceAll("\\?.*", "").replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase();
    }

    static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("errorCode", 0).put("data", data);
    }

    static JSONObject error(int code) throws Exception {
        return new JSONObject().put("errorCode", code).put("data", new JSONObject());
    }

    private void handle(HttpExchange ex) {
        try {
            Request req = new Request();
            URI uri = ex.getRequestURI();
            parseForm(uri.getRawQuery(), req.params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    req.params.put(k, String.valueOf(json.get(k)));
                }
            } else {
                parseForm(body, req.params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            req.base = "http://" + (host == null ? "localhost:" + port() : host) + "/";
            req.remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
            // A request line "//User/X" parses as authority "User" and path "/X": put them back together.
            String path = normalize((uri.getRawAuthority() == null ? "" : uri.getRawAuthority()) + "/" + uri.getRawPath());
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null && path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (endpoint == null) {
                send(ex, 404, "application/json", error(1).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                Object out;
                synchronized (state) {
                    out = endpoint.answer(req);
                }
                // Seed data writes "{host}" where this server's own address belongs.
                String text = out.toString().replace("{host}", req.base);
                String type = out instanceof JSONObject ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
                send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** A 48x48 placeholder in one solid colour picked from the name, for the seed data's images. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
        g.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/stubserver/data");
        Server server = start(port, dataDir);
        System.out.println("stub backend on http://localhost:" + server.port() + "/ (data: " + dataDir + ")");
    }
}
