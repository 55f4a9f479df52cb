// Stand-in for the igaworks offerwall SDK's offer server (com.igaworks.adpopcorn; outside service, it
// can't be had). It answers on this machine what the SDK's CampaignApi sends to the app's string
// resource igaw_offer_server, computing each answer from the request and the campaigns it holds
// (stubs/stubserver/igaworks/campaigns.json):
//   POST ap/v3/sdk/media/MediaService.svc/getcampaignlist   the user's page of open campaigns (those the
//        user completed are left out), each with an Auth for this user; ListKey keeps the paging order
//   POST .../MediaService.svc/checkcampaign                  list Auth -> new Auth and Status (0 not joined,
//        50 joined, 125 joined and the landing page opened); 2000 when already completed
//   POST .../MediaService.svc/joincampaign                   check Auth -> join Auth and RedirectURL; 999 the
//        daily cap is reached, 1000 the campaign is closed
//   POST ap/v3/cmm/conversion/conversionservice.svc/completeinstallcampaign, completeexecutecampaign,
//        completerewardvideocampaign, completeinstallcampaignlistener   sign = hex HMAC-MD5(CampaignKey, auth)
//        is checked and the reward is paid once (2000 already, 2050 an installer the campaign doesn't accept)
//   POST ap/v3/sdk/video/videoservice.svc/getrewardvideodetail   the video campaign's detail and report URLs
//   POST .../MediaService.svc/trackevent, getclientpendingrewarditems, didgiverewarditem
//   GET  ap/v3/sdk/media/landing?auth=..   the RedirectURL: pays types 1, 2 and 6, records the click of others
//   GET  ap/v3/sdk/media/cspage?usn=..&reward_key=..   the user's history as an HTML page
//   GET  ap/v3/sdk/video/impression|moreclick?auth=..  report pings; ap/img/*.png, ap/video/*.mp4 the media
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

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start with {@link #start(int)} (port 0 takes a free port); {@link #baseUrl()} is the value for the
 * app's igaw_offer_server string (its default http://localhost:8080/ is this server on port 8080).
 */
public class IgawServer {

    private static final File DATA_DIR = new File("stubs/stubserver/igaworks");
    private static final String MEDIA = "ap/v3/sdk/media/mediaservice.svc/";
    private static final String CONVERSION = "ap/v3/cmm/conversion/conversionservice.svc/";
    private static final String VIDEO = "ap/v3/sdk/video/";
    /** Fields of the seed campaigns that only this server reads; the rest go to the device as they are. */
    private static final Set<String> SERVER_FIELDS = new HashSet<>(Arrays.asList(
            "RewardQuantity", "ItemKey", "Target", "Installers", "DailyCap", "Ended", "Video"));
    /** An ISO media file header: the stand-in's "video" (nothing here can encode a real one). */
    static final byte[] VIDEO_BYTES = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    /** An Auth handed out: whose, for which campaign, and at which step (list, check, join). */
    private static class Ticket {
        final String usn, key, step;

        Ticket(String usn, String key, String step) {
            this.usn = usn;
            this.key = key;
            this.step = step;
        }
    }

    private static class User {
        final Set<String> joined = new HashSet<>(), opened = new HashSet<>(), completed = new HashSet<>();
        /** Paid rewards in the RewardList shape, plus "given" once the host confirmed it. */
        final List<JSONObject> rewards = new ArrayList<>();
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, JSONObject> campaigns = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, String> listAuths = new HashMap<>();
    private final Map<String, List<String>> listings = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> joinsByDay = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private int counter;

    private IgawServer(HttpServer http) throws Exception {
        this.http = http;
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "campaigns.json").toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("campaigns");
        for (int i = 0; i < list.length(); i++) {
            campaigns.put(list.getJSONObject(i).getString("CampaignKey"), list.getJSONObject(i));
        }
    }

    public static IgawServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        IgawServer server = new IgawServer(http);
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

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** What the server was told only for the record: tracked events, video impressions and more-clicks. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = Server.normalize(ex.getRequestURI().getRawPath());
            Map<String, String> query = new HashMap<>();
            Server.parseForm(ex.getRequestURI().getRawQuery(), query);
            String body = new String(Server.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject req = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";

            Object answer = null;
            if (path.equals(MEDIA + "getcampaignlist")) answer = list(req, base);
            else if (path.equals(MEDIA + "checkcampaign")) answer = check(req);
            else if (path.equals(MEDIA + "joincampaign")) answer = join(req, base);
            else if (path.equals(CONVERSION + "completeinstallcampaign")) answer = complete(req, 6, 7, 23);
            else if (path.equals(CONVERSION + "completeexecutecampaign")) answer = complete(req, 10, 25);
            else if (path.equals(CONVERSION + "completerewardvideocampaign")) answer = complete(req, 16, 26, 27);
            else if (path.equals(CONVERSION + "completeinstallcampaignlistener")) answer = complete(req, 7);
            else if (path.equals(VIDEO + "videoservice.svc/getrewardvideodetail")) answer = videoDetail(req, base);
            else if (path.equals(MEDIA + "trackevent")) answer = record("track", req.optString("usn"), req.optString("event"), req.optString("campaign_key"));
            else if (path.equals(MEDIA + "getclientpendingrewarditems")) answer = pending(req.optString("usn"));
            else if (path.equals(MEDIA + "didgiverewarditem")) answer = didGive(req);
            else if (path.equals("ap/v3/sdk/media/landing")) answer = landing(query.get("auth"));
            else if (path.equals("ap/v3/sdk/media/cspage")) answer = csPage(query.getOrDefault("usn", ""), query.getOrDefault("reward_key", ""));
            else if (path.equals(VIDEO + "impression") || path.equals(VIDEO + "moreclick")) {
                Ticket t = tickets.get(query.get("auth"));
                if (t != null) answer = record(path.substring(VIDEO.length()), t.usn, t.key, query.getOrDefault("click_skip", ""));
            } else if (path.startsWith("ap/img/") && path.endsWith(".png")) {
                Server.send(ex, 200, "image/png", Server.png(path));
                return;
            } else if (path.startsWith("ap/video/") && path.endsWith(".mp4") && campaigns.containsKey(path.substring(9, path.length() - 4))) {
                Server.send(ex, 200, "video/mp4", VIDEO_BYTES);
                return;
            }
            if (answer == null) {
                Server.send(ex, 404, "application/json", "{\"Result\":false,\"ResultCode\":404,\"ResultMsg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = answer instanceof JSONObject ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
                Server.send(ex, 200, type, answer.toString().getBytes(StandardCharsets.UTF_8));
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

    private JSONObject list(JSONObject req, String base) throws Exception {
        String usn = req.optString("usn");
        if (usn.isEmpty()) return result(false, 100, "usn is required");
        JSONObject answer = result(true, 1, "Success").put("CampaignList", new JSONArray()).put("MaxPage", 1).put("ListKey", "");
        if (contains(data.getJSONArray("blockedUsers"), usn)) return answer.put("ResultCode", 500).put("Blocked", true);
        if (contains(data.getJSONArray("restrictedUsers"), usn)) return answer.put("ResultCode", 500).put("RestrictedUser", true);
        User user = user(usn);
        int page = Math.max(1, req.optInt("page", 1));
        // Later pages follow the order of the listing whose ListKey the device sends back.
        String listKey = null;
        if (page > 1) {
            for (String key : req.optString("campaign_keys").split(",")) if (listings.containsKey(key)) listKey = key;
        }
        if (listKey == null) {
            listKey = "LK" + (++counter);
            List<String> keys = new ArrayList<>();
            for (String key : campaigns.keySet()) if (!user.completed.contains(key)) keys.add(key);
            listings.put(listKey, keys);
        }
        List<String> keys = listings.get(listKey);
        int size = data.getInt("pageSize");
        JSONArray out = answer.getJSONArray("CampaignList");
        for (int i = (page - 1) * size; i < Math.min(keys.size(), page * size); i++) {
            if (user.completed.contains(keys.get(i))) continue;
            JSONObject c = campaigns.get(keys.get(i)), item = new JSONObject();
            for (Iterator<String> it = c.keys(); it.hasNext(); ) {
                String field = it.next();
                if (!SERVER_FIELDS.contains(field)) item.put(field, c.get(field));
            }
            String auth = listAuths.get(usn + "\n" + keys.get(i));
            if (auth == null) listAuths.put(usn + "\n" + keys.get(i), auth = ticket(usn, keys.get(i), "list"));
            out.put(item.put("Auth", auth).put("IconImgURL", base + "ap/img/" + keys.get(i) + "-icon.png")
                    .put("BannerImgURL", base + "ap/img/" + keys.get(i) + "-banner.png"));
        }
        return answer.put("MaxPage", Math.max(1, (keys.size() + size - 1) / size)).put("ListKey", listKey);
    }

    private JSONObject check(JSONObject req) throws Exception {
        Ticket t = tickets.get(req.optString("auth"));
        if (t == null) return result(false, 1001, "Invalid auth");
        User user = user(t.usn);
        if (user.completed.contains(t.key)) return result(false, 2000, "Already completed");
        if (campaigns.get(t.key).optBoolean("IsComingSoon")) return result(false, 1000, "The campaign has not started");
        int status = user.opened.contains(t.key) ? 125 : user.joined.contains(t.key) ? 50 : 0;
        return result(true, 1, "").put("Auth", ticket(t.usn, t.key, "check")).put("Status", status);
    }

    private JSONObject join(JSONObject req, String base) throws Exception {
        Ticket t = tickets.get(req.optString("auth"));
        if (t == null || t.step.equals("list")) return result(false, 1001, "Invalid auth");
        JSONObject c = campaigns.get(t.key);
        User user = user(t.usn);
        if (user.completed.contains(t.key)) return result(false, 2000, "Already completed");
        if (c.optBoolean("Ended") || c.optBoolean("IsComingSoon")) return result(false, 1000, "The campaign has ended");
        String day = t.key + "@" + State.day(0);
        if (!user.joined.contains(t.key)) {
            if (c.has("DailyCap") && joinsByDay.getOrDefault(day, 0) >= c.getInt("DailyCap")) {
                return result(false, 999, "Daily cap reached");
            }
            joinsByDay.put(day, joinsByDay.getOrDefault(day, 0) + 1);
            user.joined.add(t.key);
        }
        String auth = ticket(t.usn, t.key, "join");
        String redirect = c.getInt("PartiTypeCode") == 10 ? c.optString("PackageName")
                : base + "ap/v3/sdk/media/landing?auth=" + auth;
        return result(true, 1, "").put("Auth", auth).put("RedirectURL", redirect).put("HideBrowser", false);
    }

    /** A completion report: an Auth of this user's joined campaign of one of the types, signed; paid once. */
    private JSONObject complete(JSONObject req, int... types) throws Exception {
        String auth = req.optString("auth");
        Ticket t = tickets.get(auth);
        if (t == null || t.step.equals("list")) return result(false, 1001, "Invalid auth");
        JSONObject c = campaigns.get(t.key);
        User user = user(t.usn);
        boolean typeOk = false;
        for (int type : types) typeOk |= c.getInt("PartiTypeCode") == type;
        if (!typeOk || !user.joined.contains(t.key)) return result(false, 1003, "Not joined to such a campaign");
        if (!req.optString("sign").equals(hmacMd5(t.key, auth))) return result(false, 1002, "Invalid sign");
        if (user.completed.contains(t.key)) return result(false, 2000, "Already completed");
        if (!req.isNull("installer") && c.has("Installers") && !contains(c.getJSONArray("Installers"), req.getString("installer"))) {
            return result(false, 2050, "Invalid installer");
        }
        pay(t.usn, c);
        return result(true, 1, "Reward paid: " + c.optString("RewardName"));
    }

    private JSONObject videoDetail(JSONObject req, String base) throws Exception {
        String auth = req.optString("auth");
        Ticket t = tickets.get(auth);
        if (t == null || !t.step.equals("join")) return result(false, 1001, "Invalid auth");
        JSONObject c = campaigns.get(t.key), video = c.optJSONObject("Video");
        if (video == null) return result(false, 1003, "Not a video campaign");
        if (user(t.usn).completed.contains(t.key)) return result(false, 2000, "Already completed");
        JSONObject answer = new JSONObject(video.toString()).put("Result", true).put("CampaignName", c.optString("Title"))
                .put("VideoURL", base + "ap/video/" + t.key + ".mp4")
                .put("IconImageURL", base + "ap/img/" + t.key + "-icon.png")
                .put("LandscapeImageURL", base + "ap/img/" + t.key + "-land.png")
                .put("RedirectURL", c.optString("Target"));
        String enc = URLEncoder.encode(auth, "UTF-8");
        return answer.put("VideoImpressionURL", base + VIDEO + "impression?auth=" + enc)
                .put("MoreClickReportURL", base + VIDEO + "moreclick?auth=" + enc);
    }

    private JSONObject pending(String usn) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject reward : user(usn).rewards) {
            if (reward.optBoolean("given")) continue;
            JSONObject item = new JSONObject(reward.toString());
            item.remove("given");
            list.put(item);
        }
        return result(true, 1, "").put("RewardList", list);
    }

    private JSONObject didGive(JSONObject req) throws Exception {
        for (JSONObject reward : user(req.optString("usn")).rewards) {
            if (!reward.getString("RTID").equals(req.optString("rtid"))) continue;
            if (!reward.getString("CV").equals(req.optString("cv"))) return result(false, 1002, "Invalid cv");
            if (reward.optBoolean("given")) return result(false, 2000, "Already given");
            reward.put("given", true);
            return result(true, 1, "");
        }
        return result(false, 1001, "No such reward");
    }

    /** The RedirectURL opened in the browser: types 1, 2 and 6 are done by opening it; the others are clicked. */
    private String landing(String auth) throws Exception {
        Ticket t = tickets.get(auth);
        if (t == null || !t.step.equals("join")) return page("Offer", "<p>This link is not valid.</p>");
        JSONObject c = campaigns.get(t.key);
        User user = user(t.usn);
        int type = c.getInt("PartiTypeCode");
        String said;
        if (user.completed.contains(t.key)) {
            said = "You have already done this offer.";
        } else if (type == 1 || type == 2 || type == 6) {
            pay(t.usn, c);
            said = "Done: " + esc(c.optString("RewardName")) + " will be paid.";
        } else {
            user.opened.add(t.key);
            said = esc(c.optString("Condition")) + " to get " + esc(c.optString("RewardName")) + ".";
        }
        String target = c.optString("Target");
        return page(c.optString("Title"), "<p>" + said + "</p>"
                + (target.isEmpty() ? "" : "<p><a href=\"" + esc(target) + "\">Continue</a></p>"));
    }

    private String csPage(String usn, String rewardKey) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (JSONObject reward : user(usn).rewards) {
            boolean asked = reward.getString("RTID").equals(rewardKey);
            rows.append("<tr").append(asked ? " style=\"font-weight:bold\"" : "").append("><td>").append(esc(reward.getString("CampaignTitle")))
                    .append("</td><td>").append(esc(reward.getString("ItemName"))).append("</td><td>")
                    .append(reward.optBoolean("given") ? "given" : "waiting").append("</td></tr>");
        }
        return page("Customer service", "<p>User: " + esc(usn) + "</p>" + (rows.length() == 0 ? "<p>No rewards yet.</p>"
                : "<table><tr><th>Campaign</th><th>Reward</th><th>State</th></tr>" + rows + "</table>"));
    }

    private void pay(String usn, JSONObject c) throws Exception {
        User user = user(usn);
        String key = c.getString("CampaignKey"), rtid = "RT" + (++counter);
        user.completed.add(key);
        user.rewards.add(new JSONObject().put("CampaignTitle", c.optString("Title")).put("CampaignKey", key)
                .put("ItemName", c.optString("RewardName")).put("ItemKey", c.optString("ItemKey"))
                .put("RewardQuantity", c.optLong("RewardQuantity")).put("RTID", rtid).put("CV", hmacMd5(rtid, usn)));
    }

    private JSONObject record(String kind, String... values) throws Exception {
        events.add(kind + " " + String.join(" ", values));
        return result(true, 1, "");
    }

    private User user(String usn) {
        return users.computeIfAbsent(usn, k -> new User());
    }

    private String ticket(String usn, String key, String step) {
        String auth = step + "-" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(auth, new Ticket(usn, key, step));
        return auth;
    }

    private static JSONObject result(boolean ok, int code, String message) throws Exception {
        return new JSONObject().put("Result", ok).put("ResultCode", code).put("ResultMsg", message);
    }

    /** Lowercase hex HMAC-MD5, the SDK's request sign. */
    static String hmacMd5(String key, String value) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (value.equals(array.optString(i))) return true;
        return false;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
