// Stand-in for the privinex offers SDK's servers (com.privinex.sdk; outside service, it can't be had):
// the offer-wall API host and the video API host, both answered over HTTPS on this machine, each answer
// computed from the request and the data it holds (stubs/stubserver/privinex/data.json):
//   GET  adwall/categories.json?visibility=1                      the visible categories (a JSON array)
//   GET  adwall/api/publisher/{pub}/profile/{wall}/details.json   the wall's currency and profile-survey flag
//   GET  .../profile/{wall}/offers.json?subid1&offset&limit&sort_by&sort_order[&category_id][&featured_only]
//        the offers the user hasn't completed, sorted and paged (pages of at most the wall's page_limit);
//        204 past the end
//   GET  .../profile/{wall}/user/{sub}/transactions.json[?notification=1]   the user's history; with
//        notification=1 the completed ones, each reported with notification 0 only the first time
//   POST .../profile/{wall}/user/{sub}/tickets.json?name&email&message&subject_id   201 a new ticket
//   GET  v1/publisher/{pub}/user-profile/{prod}/{profile}/{sub}/surveys.json   404 no profile yet, else the
//        surveys for the profile's country not yet taken (204 none)
//   POST v1/publisher/{pub}/user-profile/{prod}/{profile}/{sub}.json   201 (pays offer 115518), 409 the
//        user or email has a profile, 400 invalid_email
//   GET  v1/publisher/{pub}/mobile-video/{profile}/offer.json?subid1   the next video not yet paid (204 none)
//   pvx/click/{offer} (GET in the browser pays the offer; POST before a video records the click),
//   pvx/watch/{offer} (GET: {"postback_url"} of a one-time lead), pvx/lead/{token} (POST: the video was
//   watched, pays its watch reward), pvx/survey/{id} (GET pays the survey), pvx/postback/{token} (POST pays
//   a locker video), pvx/img/*.png, pvx/video/*.mp4.
// The certificate is made with the JDK's keytool when the first server starts (for localhost and
// 127.0.0.1); trustingSocketFactory() trusts it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start with {@link #start(int)} (port 0 takes a free port). Before the SDK's classes load, set the
 * system properties privinex.host and privinex.video.host to {@link #host()} and call
 * HttpsURLConnection.setDefaultSSLSocketFactory({@link #trustingSocketFactory()}).
 */
public class PrivinexServer {

    private static final File DATA_DIR = new File("stubs/stubserver/privinex");
    private static final String PROFILE_OFFER = "115518";
    private static SSLContext sslContext;

    /** An answer: HTTP status and a body (JSONObject, JSONArray, HTML String, PNG/MP4 bytes or null). */
    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpsServer https;
    private final JSONObject data;
    private final Map<String, List<JSONObject>> transactions = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    /** One-time tokens: a lead token stands for "subid1 offer", a postback token for "subid1 video". */
    private final Map<String, String> leads = new HashMap<>(), postbacks = new HashMap<>();
    private final Set<String> watched = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private int counter;

    private PrivinexServer(HttpsServer https) throws Exception {
        this.https = https;
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "data.json").toPath()), StandardCharsets.UTF_8));
        JSONArray seeded = data.getJSONArray("profiles");
        for (int i = 0; i < seeded.length(); i++) profiles.put(seeded.getJSONObject(i).getString("subid1"), seeded.getJSONObject(i));
        JSONObject history = data.getJSONObject("transactions");
        for (Iterator<String> it = history.keys(); it.hasNext(); ) {
            String user = it.next();
            JSONArray rows = history.getJSONArray(user);
            for (int i = 0; i < rows.length(); i++) {
                transactions(user).add(new JSONObject(rows.getJSONObject(i).toString()).put("transaction_id", "t" + (++counter)));
            }
        }
    }

    public static PrivinexServer start(int port) throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        PrivinexServer server = new PrivinexServer(https);
        https.createContext("/", server::handle);
        https.start();
        return server;
    }

    public void stop() {
        https.stop(0);
    }

    public int port() {
        return https.getAddress().getPort();
    }

    /** The value for the system properties privinex.host and privinex.video.host. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** A socket factory that trusts this server's certificate (for HttpsURLConnection.setDefaultSSLSocketFactory). */
    public static SSLSocketFactory trustingSocketFactory() throws Exception {
        return sslContext().getSocketFactory();
    }

    /** Support tickets and clicks the server was told of, for the record. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** One key pair per JVM, made by keytool into a temporary PKCS12 store, serving and trusted alike. */
    private static synchronized SSLContext sslContext() throws Exception {
        if (sslContext != null) return sslContext;
        File store = File.createTempFile("privinex-stub", ".p12");
        store.delete();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "stubpass", "-keypass", "stubpass").redirectErrorStream(true).start();
            String said = new String(Server.readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + said);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "stubpass".toCharArray());
            }
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubpass".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return sslContext = context;
        } finally {
            store.delete();
        }
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
            Map<String, String> q = new HashMap<>();
            Server.parseForm(ex.getRequestURI().getRawQuery(), q);
            String body = new String(Server.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            boolean post = ex.getRequestMethod().equals("POST");
            String base = "https://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String last = p[p.length - 1];

            Reply reply = null;
            if (p.length == 2 && p[0].equals("adwall") && last.equals("categories.json")) {
                reply = categories(q.get("visibility"));
            } else if (p.length >= 7 && p[0].equals("adwall") && p[1].equals("api") && p[2].equals("publisher") && p[4].equals("profile")) {
                JSONObject wall = data.getJSONObject("walls").optJSONObject(p[3] + "/" + p[5]);
                if (wall == null) reply = new Reply(404, new JSONObject().put("error", "unknown_wall"));
                else if (p.length == 7 && last.equals("details.json")) reply = details(wall);
                else if (p.length == 7 && last.equals("offers.json")) reply = offers(wall, q, base);
                else if (p.length == 9 && p[6].equals("user") && last.equals("transactions.json")) reply = history(p[7], "1".equals(q.get("notification")));
                else if (p.length == 9 && p[6].equals("user") && last.equals("tickets.json") && post) reply = ticket(p[7], q);
            } else if (p.length >= 6 && p[0].equals("v1") && p[1].equals("publisher")) {
                if (p.length == 8 && p[3].equals("user-profile") && last.equals("surveys.json")) reply = surveys(p[6], base);
                else if (p.length == 7 && p[3].equals("user-profile") && last.endsWith(".json") && post) reply = createProfile(last.substring(0, last.length() - 5), body);
                else if (p.length == 6 && p[3].equals("mobile-video") && last.equals("offer.json")) reply = lockerVideo(q.getOrDefault("subid1", ""), base);
            } else if (p.length == 3 && p[0].equals("pvx")) {
                String user = q.getOrDefault("subid1", "");
                if (p[1].equals("click")) reply = click(p[2], user, post);
                else if (p[1].equals("watch")) reply = watch(p[2], user, base);
                else if (p[1].equals("lead") && post) reply = lead(p[2]);
                else if (p[1].equals("survey")) reply = takeSurvey(p[2], user);
                else if (p[1].equals("postback") && post) reply = postback(p[2]);
                else if (p[1].equals("img") && last.endsWith(".png")) reply = new Reply(200, Server.png(last));
                else if (p[1].equals("video") && last.endsWith(".mp4")) reply = new Reply(200, IgawServer.VIDEO_BYTES);
            }
            if (reply == null) reply = new Reply(404, new JSONObject().put("error", "not_found"));
            if (reply.body == null) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                boolean bytes = reply.body instanceof byte[];
                String type = bytes ? (last.endsWith(".png") ? "image/png" : "video/mp4")
                        : reply.body instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
                Server.send(ex, reply.status, type, bytes ? (byte[]) reply.body : reply.body.toString().getBytes(StandardCharsets.UTF_8));
            }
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

    private Reply categories(String visibility) throws Exception {
        JSONArray out = new JSONArray(), all = data.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if ("1".equals(visibility) && !c.optBoolean("visible", true)) continue;
            out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")));
        }
        return new Reply(200, out);
    }

    private Reply details(JSONObject wall) throws Exception {
        return new Reply(200, new JSONObject().put("profile", new JSONObject().put("settings", new JSONObject()
                .put("currency", wall.getJSONObject("currency")).put("profile_surveys", wall.get("profile_surveys")))));
    }

    private Reply offers(JSONObject wall, Map<String, String> q, String base) throws Exception {
        String user = q.getOrDefault("subid1", "");
        if (user.isEmpty()) return new Reply(400, new JSONObject().put("error", "subid1_required"));
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = data.getJSONArray("offers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (completed(user, o.getString("offer_id"))) continue;
            if ("1".equals(q.get("featured_only")) && !o.optBoolean("featured")) continue;
            if (q.containsKey("category_id") && !o.getJSONArray("categories").toString().contains("\"" + q.get("category_id") + "\"")) continue;
            list.add(o);
        }
        String sortBy = q.getOrDefault("sort_by", "popularity");
        String field = sortBy.equals("payout") ? "currency_count" : sortBy;
        int sign = "asc".equals(q.get("sort_order")) ? 1 : -1;
        list.sort((a, b) -> sign * Double.compare(a.optDouble(field, 0), b.optDouble(field, 0)));
        // A wall's page_limit caps the page size the SDK asks for.
        int offset = Math.max(0, parseInt(q.get("offset"), 0)), limit = Math.min(Math.max(1, parseInt(q.get("limit"), 30)), wall.optInt("page_limit", 100));
        if (offset >= list.size()) return new Reply(204, null);
        JSONArray out = new JSONArray();
        for (JSONObject o : list.subList(offset, Math.min(list.size(), offset + limit))) {
            String id = o.getString("offer_id"), u = "?subid1=" + URLEncoder.encode(user, "UTF-8");
            JSONObject offer = new JSONObject().put("offer_id", id).put("name", o.getString("name"))
                    .put("description", o.optString("description")).put("currency_count", o.get("currency_count"))
                    .put("image_url", base.substring("https:".length()) + "pvx/img/offer-" + id + ".png")
                    .put("click_url", base + "pvx/click/" + id + u)
                    .put("is_watch", watched.contains(user + " " + id)).put("video_associated", o.optBoolean("video_associated"));
            JSONObject video = o.optJSONObject("rewarded_video");
            if (video != null) {
                offer.put("rewarded_video", new JSONObject().put("video_url", base + "pvx/video/" + id + ".mp4")
                        .put("video_watch_postback_url", base + "pvx/watch/" + id + u)
                        .put("app_click_url", base + "pvx/click/" + id + u)
                        .put("app_icon_url", base + "pvx/img/app-" + id + ".png").put("rating", video.getJSONObject("rating")));
            }
            out.put(offer);
        }
        return new Reply(200, new JSONObject().put("offers", out));
    }

    private Reply history(String user, boolean notification) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : transactions(user)) {
            if (notification && t.optBoolean("pending")) continue;
            JSONObject row = new JSONObject(t.toString());
            row.remove("pending");
            row.remove("watch");
            out.put(row);
            if (notification) t.put("notification", 1);
        }
        return out.length() == 0 ? new Reply(204, null) : new Reply(200, new JSONObject().put("transactions", out));
    }

    private Reply ticket(String user, Map<String, String> q) throws Exception {
        for (String key : new String[]{"name", "email", "message", "subject_id"}) {
            if (q.getOrDefault(key, "").trim().isEmpty()) return new Reply(400, new JSONObject().put("error", key + "_required"));
        }
        if (!validEmail(q.get("email"))) return new Reply(400, new JSONObject().put("error", "invalid_email"));
        String id = "T" + (++counter);
        events.add("ticket " + id + " " + user + " " + new JSONObject(q));
        return new Reply(201, new JSONObject().put("ticket_id", id));
    }

    private Reply surveys(String user, String base) throws Exception {
        JSONObject profile = profiles.get(user);
        if (profile == null) return new Reply(404, new JSONObject().put("error", "no_profile"));
        JSONArray out = new JSONArray(), all = data.getJSONArray("surveys");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            JSONArray countries = s.optJSONArray("countries");
            if (completed(user, s.getString("id")) || countries != null && !countries.toString().contains("\"" + profile.optString("country") + "\"")) continue;
            out.put(new JSONObject().put("name", s.getString("name")).put("minutes", s.get("minutes")).put("currency_count", s.get("currency_count"))
                    .put("click_url", base + "pvx/survey/" + s.getString("id") + "?subid1=" + URLEncoder.encode(user, "UTF-8")));
        }
        return out.length() == 0 ? new Reply(204, null) : new Reply(200, new JSONObject().put("surveys", out));
    }

    private Reply createProfile(String user, String body) throws Exception {
        JSONObject profile = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String email = profile.optString("email");
        // A questionnaire with an unanswered question stops before "answers" (and the email).
        if (!profile.has("answers") || !profile.has("country")) return new Reply(422, new JSONObject().put("error", "incomplete_profile"));
        if (!validEmail(email)) return new Reply(400, new JSONObject().put("error", "invalid_email"));
        for (JSONObject other : profiles.values()) {
            if (email.equalsIgnoreCase(other.optString("email"))) return new Reply(409, new JSONObject().put("error", "email_exists"));
        }
        if (profiles.containsKey(user)) return new Reply(409, new JSONObject().put("error", "profile_exists"));
        profiles.put(user, profile.put("subid1", user));
        JSONArray offers = data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            if (o.getString("offer_id").equals(PROFILE_OFFER)) pay(user, PROFILE_OFFER, o.getString("name"), o.get("currency_count"), "Profile completed");
        }
        return new Reply(201, new JSONObject().put("subid1", user).put("status", "created"));
    }

    private Reply lockerVideo(String user, String base) throws Exception {
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            String id = v.getString("id");
            if (completed(user, id)) continue;
            String token = "pb" + UUID.randomUUID().toString().replace("-", "");
            postbacks.put(token, user + " " + id);
            return new Reply(200, new JSONObject().put("id", id).put("name", v.getString("name"))
                    .put("click_url", base + "pvx/click/" + id + "?subid1=" + URLEncoder.encode(user, "UTF-8"))
                    .put("postback_url", base + "pvx/postback/" + token)
                    .put("creative_urls", new JSONObject().put("video", base + "pvx/video/" + id + ".mp4")
                            .put("video_streaming", base + "pvx/video/" + id + ".mp4").put("icon", base + "pvx/img/icon-" + id + ".png")
                            .put("background", base + "pvx/img/bg-" + id + ".png").put("poster", base + "pvx/img/poster-" + id + ".png"))
                    .put("rating", v.getJSONObject("rating")));
        }
        return new Reply(204, null);
    }

    /** A GET is the user following the offer in the browser: the offer counts as done and is paid once. */
    private Reply click(String id, String user, boolean post) throws Exception {
        JSONObject offer = find("offers", "offer_id", id), video = find("videos", "id", id);
        if (offer == null && video == null || user.isEmpty()) return new Reply(404, page("Offer", "This offer is not available."));
        events.add((post ? "click " : "open ") + user + " " + id);
        if (offer == null) return new Reply(200, page(video.getString("name"), "Thanks for your interest in " + video.getString("name") + "."));
        if (post) return new Reply(200, new JSONObject().put("status", "clicked"));
        String said = completed(user, id) ? "You have already completed this offer."
                : "Offer completed: +" + pay(user, id, offer.getString("name"), offer.get("currency_count"), "Offer credit");
        return new Reply(200, page(offer.getString("name"), said));
    }

    private Reply watch(String id, String user, String base) throws Exception {
        JSONObject offer = find("offers", "offer_id", id);
        if (offer == null || offer.optJSONObject("rewarded_video") == null || user.isEmpty()) return new Reply(404, new JSONObject().put("error", "no_video"));
        String token = "ld" + UUID.randomUUID().toString().replace("-", "");
        leads.put(token, user + " " + id);
        return new Reply(200, new JSONObject().put("postback_url", base + "pvx/lead/" + token));
    }

    private Reply lead(String token) throws Exception {
        String userOffer = leads.remove(token);
        if (userOffer == null) return new Reply(409, new JSONObject().put("error", "used_or_unknown"));
        String user = userOffer.substring(0, userOffer.lastIndexOf(' ')), id = userOffer.substring(userOffer.lastIndexOf(' ') + 1);
        JSONObject offer = find("offers", "offer_id", id);
        if (watched.add(userOffer)) {
            pay(user, id, "Watched: " + offer.getString("name"), offer.getJSONObject("rewarded_video").get("watch_reward"), "Video watched");
            // A watch pays its own reward and leaves the offer open for the install.
            List<JSONObject> rows = transactions(user);
            rows.get(rows.size() - 1).put("watch", true);
        }
        return new Reply(200, new JSONObject().put("status", "watched"));
    }

    private Reply takeSurvey(String id, String user) throws Exception {
        JSONObject survey = find("surveys", "id", id);
        if (survey == null || !profiles.containsKey(user)) return new Reply(404, page("Survey", "This survey is not available."));
        String said = completed(user, id) ? "You have already taken this survey."
                : "Thank you! +" + pay(user, id, survey.getString("name"), survey.get("currency_count"), "Survey credit");
        return new Reply(200, page(survey.getString("name"), said));
    }

    private Reply postback(String token) throws Exception {
        String userVideo = postbacks.remove(token);
        if (userVideo == null) return new Reply(409, new JSONObject().put("error", "used_or_unknown"));
        String user = userVideo.substring(0, userVideo.lastIndexOf(' ')), id = userVideo.substring(userVideo.lastIndexOf(' ') + 1);
        if (completed(user, id)) return new Reply(409, new JSONObject().put("error", "already_rewarded"));
        JSONObject video = find("videos", "id", id);
        pay(user, id, video.getString("name"), video.get("currency_count"), "Video reward");
        return new Reply(200, new JSONObject().put("status", "rewarded"));
    }

    /** Adds a completed transaction (reported once with notification 0); returns the amount. */
    private Object pay(String user, String id, String name, Object amount, String description) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        transactions(user).add(new JSONObject().put("timestamp", format.format(new Date())).put("description", description)
                .put("currency_adjustment", amount).put("transaction_id", "t" + (++counter)).put("offer_id", id)
                .put("offer_name", name).put("notification", 0));
        return amount;
    }

    private boolean completed(String user, String id) {
        for (JSONObject t : transactions(user)) {
            if (id.equals(t.optString("offer_id")) && !t.optBoolean("pending") && !t.optBoolean("watch")) return true;
        }
        return false;
    }

    private List<JSONObject> transactions(String user) {
        return transactions.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private JSONObject find(String list, String key, String id) throws Exception {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) if (id.equals(all.getJSONObject(i).optString(key))) return all.getJSONObject(i);
        return null;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    private static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String page(String title, String text) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }
}
