// Stand-in for the cyratra recommendation widget SDK's servers (com.cyratra.android; outside service, it
// can't be had): its native API, the API its widget page calls, the click-tracking host and the
// thumbnails, answered on this machine from the request and the publishers' items it holds
// (stubs/stubserver/cyratra/publishers.json):
//   GET {api}<publisher>/recommendations.multiple-get   for each placementN: a new response id and up to
//       rec-count items of the asked organic-type, a later batch ("<name> 2") going on where the session's
//       last one stopped; a new session when user.session is "init" or unknown
//   GET {api}<publisher>/recommendations.notify-available | notify-visible | notify-click   recorded
//       (the response id, and for a click the item, must be one this server handed out)
//   GET {click}?item.id=..&redir=..   records the click and answers 302 to redir
//   GET thumbs/<publisher>/<item>.png  a placeholder thumbnail
// {api} is http://127.0.0.1:<port>/1.2/json/ for both system properties cyratra.api.server and
// cyratra.widget.server; {click} is http://127.0.0.1:<port>/click for cyratra.click.server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start with {@link #start(int)} (port 0 takes a free port). Before the SDK's classes load, set
 * cyratra.api.server and cyratra.widget.server to {@link #apiUrl()} and cyratra.click.server to
 * {@link #clickUrl()}. Unknown paths answer 404.
 */
public class WidgetServer {

    private static final File DATA_DIR = new File("stubs/stubserver/cyratra");
    private static final String API = "1.2/json/";

    /** A placement answer handed out: for which publisher and with which items. */
    private static class Response {
        final String publisher;
        final List<String> items = new ArrayList<>();

        Response(String publisher) {
            this.publisher = publisher;
        }
    }

    private final HttpServer http;
    private final JSONObject publishers;
    private final Map<String, Response> responses = new HashMap<>();
    /** Per session and placement name without its batch number: the item ids served so far. */
    private final Map<String, Set<String>> served = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private int counter;

    private WidgetServer(HttpServer http) throws Exception {
        this.http = http;
        publishers = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "publishers.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject("publishers");
    }

    public static WidgetServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WidgetServer server = new WidgetServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for cyratra.api.server and cyratra.widget.server. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/" + API;
    }

    /** The value for cyratra.click.server. */
    public String clickUrl() {
        return "http://127.0.0.1:" + port() + "/click";
    }

    /** The notifications and clicks received, e.g. "available rsp-2 sess-1", "click rsp-2 cy-103 text". */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
            Map<String, String> q = new HashMap<>();
            Server.parseForm(ex.getRequestURI().getRawQuery(), q);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String last = p[p.length - 1];
            JSONObject publisher = p.length >= 2 ? publishers.optJSONObject(p[p.length - 2]) : null;

            int status = 200;
            Object answer = null;
            if (last.startsWith("recommendations.") && publisher == null) {
                status = 404;
                answer = error("unknown publisher");
            } else if (last.startsWith("recommendations.") && !contains(publisher.getJSONArray("apiKeys"), q.get("app.apikey"))) {
                status = 403;
                answer = error("invalid app.apikey");
            } else if (last.equals("recommendations.multiple-get")) {
                answer = recommendations(p[p.length - 2], publisher, q, base);
                if (answer == null) {
                    status = 400;
                    answer = error("no placement1.name");
                }
            } else if (last.equals("recommendations.notify-available") || last.equals("recommendations.notify-visible")
                    || last.equals("recommendations.notify-click")) {
                Response r = responses.get(q.get("response.id"));
                String kind = last.substring("recommendations.notify-".length());
                if (r == null || !r.publisher.equals(p[p.length - 2]) || kind.equals("click") && !r.items.contains(q.get("item.id"))) {
                    status = 400;
                    answer = error("unknown response.id or item.id");
                } else {
                    events.add(kind + " " + q.get("response.id") + " " + (kind.equals("click")
                            ? q.get("item.id") + " " + q.get("item.type") : q.get("response.session")));
                    answer = new JSONObject().put("result", "ok");
                }
            } else if (p.length == 1 && last.equals("click")) {
                String redir = q.get("redir");
                if (redir == null || item(q.get("item.id")) == null) {
                    status = 404;
                    answer = error("unknown item");
                } else {
                    events.add("open " + q.get("item.id"));
                    ex.getResponseHeaders().set("Location", redir);
                    Server.send(ex, 302, "text/plain", new byte[0]);
                    return;
                }
            } else if (p.length == 3 && p[0].equals("thumbs") && last.endsWith(".png")) {
                Server.send(ex, 200, "image/png", Server.png(p[1] + "/" + last));
                return;
            }
            if (answer == null) {
                status = 404;
                answer = error("not found");
            }
            Server.send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Server.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** {"session":..,"<placementN.name>":{"id":..,"list":[item..]},..}; null without placement1. */
    private JSONObject recommendations(String name, JSONObject publisher, Map<String, String> q, String base) throws Exception {
        if (!q.containsKey("placement1.name")) return null;
        String session = q.getOrDefault("user.session", "init");
        if (!sessions.contains(session)) {
            session = "sess-" + (++counter);
            sessions.add(session);
        }
        JSONObject answer = new JSONObject().put("session", session);
        JSONArray items = publisher.getJSONArray("items");
        for (int n = 1; q.containsKey("placement" + n + ".name"); n++) {
            String placement = q.get("placement" + n + ".name");
            String type = q.getOrDefault("placement" + n + ".organic-type", "mix");
            int count = Math.max(0, parseInt(q.get("placement" + n + ".rec-count"), 1));
            // "Feed 2" is the next batch of "Feed": it goes on after the items already served; "Feed" starts over.
            String family = session + "\n" + placement.replaceAll(" \\d+$", "");
            if (placement.equals(placement.replaceAll(" \\d+$", ""))) served.remove(family);
            Set<String> seen = served.computeIfAbsent(family, k -> new HashSet<>());
            Response r = new Response(name);
            String id = "rsp-" + (++counter);
            JSONArray list = new JSONArray();
            for (int i = 0; i < items.length() && list.length() < count; i++) {
                JSONObject item = items.getJSONObject(i);
                String origin = item.getString("origin");
                if (!type.equals("mix") && !type.equals(origin) || seen.contains(item.getString("id"))) continue;
                seen.add(item.getString("id"));
                r.items.add(item.getString("id"));
                list.put(new JSONObject().put("id", item.getString("id")).put("name", item.getString("name"))
                        .put("description", item.optString("description")).put("branding", item.optString("branding"))
                        .put("type", item.optString("type")).put("origin", origin)
                        .put("url", base + "click?item.id=" + URLEncoder.encode(item.getString("id"), "UTF-8")
                                + "&redir=" + URLEncoder.encode(item.getString("target"), "UTF-8"))
                        .put("thumbnail", new JSONArray().put(new JSONObject().put("url",
                                base + "thumbs/" + URLEncoder.encode(name, "UTF-8") + "/" + item.getString("id") + ".png"))));
            }
            responses.put(id, r);
            answer.put(placement, new JSONObject().put("id", id).put("list", list));
        }
        return answer;
    }

    private JSONObject item(String id) throws Exception {
        for (Iterator<String> it = publishers.keys(); it.hasNext(); ) {
            JSONArray items = publishers.getJSONObject(it.next()).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", message);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (array.optString(i).equals(value)) return true;
        return false;
    }

    private static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
