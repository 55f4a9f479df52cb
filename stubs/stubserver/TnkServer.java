// Stand-in for the ad network's server of the com.tnkfactory.ad SDK (outside service; it can't be
// had). It answers on this machine the calls the SDK's transport (BaseRequester) makes, computing
// each answer from the request and the data it holds (stubs/stubserver/tnk/: ads.json, icons/,
// images/, videos/) and from what this run's devices did (joins, paid campaigns, points):
//   POST {BASE}<service>/<method>   body {"app_nm", "app_pkg", "adid", "dev_id", "dev_key",
//                                   "args": [...], "extras": {...}}; ValueObject arguments are
//                                   {"rows": [...]}. The answer is {"result": {"rows": [...]}}
//                                   (or {"int": n}, {"longs": [...]}, {"bytes": base64},
//                                   {"error": msg}, null).
//   GET  {BASE}landing/<app>/<app id>/<adid>/<hash>   an ad's landing page (checks the hash, records
//                                   the join, sends the user on to the market)
//   GET  {BASE}page/<app id>?adid=  a web ad's page; GET {BASE}img/<file> an ad's image,
//        {BASE}icon/<app id>.png an app's icon, {BASE}media/<file> an ad's video,
//        {BASE}close/<app package> the page about the ads that a banner's close mark opens
// The banner, native, interstitial (frame) and video ads come from the sections of ads.json named
// so: the settings of each kind and its ads (an app of "ads" with the kind's own image or video).
// Images are plain placeholders; the video is a placeholder file, not a playable video.
// ret_cd of the reward answers: 0 paid, 3 unknown ad, 4 already paid, 5 no such campaign, 6 the
// device never went to the ad, 7 attendance not due yet (left_hour).
// {BASE} is http://127.0.0.1:<port>/; the system property tnkfactory.ad.server points the SDK at it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start with {@link #start(int)} (port 0 takes a free port, see {@link #port()}); {@link #url()}
 * is the value for the system property. {@link #payments()} lists what it paid. Unknown services,
 * methods and paths answer an error or 404.
 */
public class TnkServer {

    private static final File DATA_DIR = new File("stubs/stubserver/tnk");
    /** The SDK mixes no sign key into the landing hash in this build. */
    private static final String SIGN_KEY = "";
    private static final long DAY = 24L * 3600 * 1000;

    /** What one device (advertising id) did. */
    private static class Device {
        final String adid;
        final Map<Long, Long> joined = new HashMap<>();
        final Map<String, Integer> paid = new HashMap<>();
        final Map<Long, Long> attended = new HashMap<>();
        long points;
        String token;

        Device(String adid) {
            this.adid = adid;
        }
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<Long, JSONObject> ads = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> payments = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();

    private TnkServer(HttpServer http) throws Exception {
        this.http = http;
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "ads.json").toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("ads");
        for (int i = 0; i < list.length(); i++) {
            ads.put(list.getJSONObject(i).getLong("app_id"), list.getJSONObject(i));
        }
    }

    public static TnkServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TnkServer server = new TnkServer(http);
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

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The payments made so far, one line each. */
    public synchronized List<String> payments() {
        return new ArrayList<>(payments);
    }

    /** The logs and reports received so far, one line each. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** A device's point balance. */
    public synchronized long points(String adid) {
        Device d = devices.get(adid);
        return d == null ? 0 : d.points;
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("img/")) {
                File file = new File(DATA_DIR, "images/" + new File(path.substring(4)).getName());
                if (file.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("icon/")) {
                File file = new File(DATA_DIR, "icons/" + new File(path.substring(5)).getName());
                if (!file.isFile()) file = new File(DATA_DIR, "icons/default.png");
                send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                return;
            }
            if (path.startsWith("media/")) {
                File file = new File(DATA_DIR, "videos/" + new File(path.substring(6)).getName());
                if (file.isFile()) {
                    send(ex, 200, "video/mp4", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("close/")) {
                String html = "<html><body><h1>광고 안내</h1><p>" + path.substring(6)
                        + " 앱에 표시되는 광고입니다.</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("landing/")) {
                landing(ex, path.substring(8).split("/"));
                return;
            }
            if (path.startsWith("page/")) {
                page(ex, path.substring(5), ex.getRequestURI().getQuery());
                return;
            }
            String[] sm = path.split("/");
            if (!"POST".equals(ex.getRequestMethod()) || sm.length != 2) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject body = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Object result = call(sm[0], sm[1], body, base);
            JSONObject answer = new JSONObject().put("result", result == null ? JSONObject.NULL : result);
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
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

    // ---- the service calls ------------------------------------------------------------------------

    private Object call(String service, String method, JSONObject body, String base) throws Exception {
        JSONArray args = body.optJSONArray("args");
        if (args == null) args = new JSONArray();
        String adid = body.optString("adid", "");
        String appPkg = body.optString("app_pkg", "");
        Device device = devices.computeIfAbsent(adid, k -> new Device(k));
        switch (service + "/" + method) {
            case "config/config":
                // 0 for a registered publisher app, 1 otherwise.
                return new JSONObject().put("int", publisher(appPkg) != null ? 0 : 1);
            case "config/item":
                return new JSONObject().put("longs", new JSONArray().put(device.points).put(device.paid.size()));
            case "config/notice":
                return new JSONObject().put("int", available(device).size());
            case "config/signOut":
                return null;
            case "device/deviceInfo":
                return rows(new JSONObject().put("adid", adid).put("dev_id", body.opt("dev_id"))
                        .put("pnt_amt", device.points).put("join_cnt", device.joined.size()));
            case "ad/categories": {
                JSONArray rows = new JSONArray();
                List<Integer> seen = new ArrayList<>();
                for (JSONObject ad : ads.values()) {
                    if (!seen.contains(ad.getInt("cmpn_type"))) {
                        seen.add(ad.getInt("cmpn_type"));
                        rows.put(new JSONObject().put("cmpn_type", ad.getInt("cmpn_type")));
                    }
                }
                return new JSONObject().put("rows", rows);
            }
            case "ad/list":
                return listRows(appPkg, device, base, null);
            case "action/list":
                return listRows(appPkg, device, base, header(appPkg, device));
            case "action/adAction":
                return detail(args.getLong(0), appPkg, device, base);
            case "action/adEvent":
                return join(args.getLong(0), device, base);
            case "reward/completeStatus":
                return join(args.getLong(1), device, base);
            case "reward/rewardList":
                return rewardList(device);
            case "ad/adDetail":
            case "install/installVerify":
            case "install/installReward":
                return payInstall(args.getLong(1), adid, device);
            case "ad.p2/requestPayForAttend":
                return attend(args.getLong(0), rowOf(args.getJSONObject(3)), adid, device);
            case "action/payForAction":
                return payForAction(rowOf(args.getJSONObject(0)), args.isNull(1) ? null : args.getString(1),
                        body.optJSONObject("extras"), appPkg, adid, device);
            case "ad/imageBytes": {
                File icon = new File(DATA_DIR, "icons/" + args.getLong(0) + ".png");
                if (!icon.isFile()) icon = new File(DATA_DIR, "icons/default.png");
                return new JSONObject().put("bytes", Base64.getEncoder().encodeToString(Files.readAllBytes(icon.toPath())));
            }
            case "token/registerToken":
                device.token = args.optString(1, null);
                logs.add("token of " + adid + ": " + device.token);
                return null;
            case "report/installLog":
            case "report/openLog":
            case "report/reportEvent":
            case "report/adComplete":
            case "report/adAbort":
                logs.add(method + " from " + adid + ": " + args.toString());
                return null;
            case "banner/nativeBanner":
                return served("banners", args.optString(2), appPkg, adid, device, base);
            case "native/nativeAd":
                return served("natives", args.optString(2), appPkg, adid, device, base);
            case "frame/verify":
                return served("interstitials", args.optString(2), appPkg, adid, device, base);
            case "video/adList":
                return served("videos", args.optString(1), appPkg, adid, device, base);
            case "report/adPlay":
                logs.add("impression of ad " + args.getLong(0) + " (placement " + args.optInt(1) + ", "
                        + args.optString(4) + ") from " + adid);
                return null;
            case "frame/adClick":
                logs.add("action " + args.optInt(1) + " on ad " + args.getLong(0) + " (placement " + args.optInt(2)
                        + ", " + args.optString(4) + ") from " + adid);
                return null;
            default:
                return new JSONObject().put("error", "unknown call " + service + "/" + method);
        }
    }

    private JSONObject publisher(String appPkg) throws Exception {
        JSONArray list = data.getJSONArray("publishers");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("app_pkg").equals(appPkg)) return list.getJSONObject(i);
        }
        return null;
    }

    private String unit(String appPkg) throws Exception {
        JSONObject p = publisher(appPkg);
        return p == null ? "" : p.getString("pnt_unit");
    }

    private static String paidKey(long appId, int actnId) {
        return appId + ":" + actnId;
    }

    /** The ads with a campaign the device has not been paid for yet. */
    private List<JSONObject> available(Device device) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (long appId : sortedIds()) {
            if (unpaidPoints(ads.get(appId), device) > 0) out.add(ads.get(appId));
        }
        return out;
    }

    private List<Long> sortedIds() {
        List<Long> ids = new ArrayList<>(ads.keySet());
        ids.sort(null);
        return ids;
    }

    private static int unpaidPoints(JSONObject ad, Device device) throws Exception {
        int sum = 0;
        JSONArray campaigns = ad.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject c = campaigns.getJSONObject(i);
            if (!device.paid.containsKey(paidKey(ad.getLong("app_id"), c.getInt("actn_id")))) sum += c.getInt("pnt_amt");
        }
        return sum;
    }

    private String header(String appPkg, Device device) throws Exception {
        List<JSONObject> list = available(device);
        int total = 0;
        for (JSONObject ad : list) total += unpaidPoints(ad, device);
        return data.getString("header").replace("{total}", String.valueOf(total))
                .replace("{unit}", unit(appPkg)).replace("{count}", String.valueOf(list.size()));
    }

    /** The app's fields as the SDK reads them. */
    private JSONObject appFields(JSONObject ad, String appPkg, String base) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[] {"app_id", "app_nm", "corp_desc", "app_pkg", "os_type", "free_yn",
                "badge_tag", "cmpn_type", "updt_dt", "valid_hour"}) {
            row.put(key, ad.opt(key));
        }
        row.put("pnt_unit", unit(appPkg));
        if (ad.has("image")) {
            row.put("img_url", base + "img/" + ad.getString("image"));
            row.put("img_dt", ad.getLong("updt_dt"));
        }
        return row;
    }

    private static void campaignFields(JSONObject row, JSONObject c) throws Exception {
        row.put("actn_id", c.getInt("actn_id"));
        row.put("actn_type", c.getInt("actn_type"));
        row.put("pnt_amt", c.getInt("pnt_amt"));
        if (c.has("actn_desc")) row.put("actn_desc", c.getString("actn_desc"));
    }

    /** One row per ad: its first unpaid campaign, with the points of all unpaid ones. */
    private JSONObject listRows(String appPkg, Device device, String base, String header) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject ad : available(device)) {
            JSONObject row = appFields(ad, appPkg, base);
            JSONArray campaigns = ad.getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                JSONObject c = campaigns.getJSONObject(i);
                if (!device.paid.containsKey(paidKey(ad.getLong("app_id"), c.getInt("actn_id")))) {
                    campaignFields(row, c);
                    break;
                }
            }
            row.put("pnt_amt", unpaidPoints(ad, device));
            if (header != null && rows.length() == 0) row.put("hdr_msg", header);
            rows.put(row);
        }
        if (header != null && rows.length() == 0) rows.put(new JSONObject().put("hdr_msg", header).put("app_id", 0));
        return new JSONObject().put("rows", rows);
    }

    /**
     * The ads of a kind (banners, natives, interstitials, videos) asked for a zone or unit: per ad
     * with an unpaid campaign, its app's fields and first unpaid campaign, the kind's settings, its
     * icon and its own image (img_url) or video (vdo_url, vdo_size) and fields.
     */
    private JSONObject served(String kind, String zone, String appPkg, String adid, Device device, String base)
            throws Exception {
        JSONObject set = data.getJSONObject(kind);
        JSONArray list = set.getJSONArray("ads");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            JSONObject ad = ads.get(entry.getLong("app_id"));
            if (ad == null || unpaidPoints(ad, device) == 0) continue;
            JSONObject row = appFields(ad, appPkg, base);
            JSONArray campaigns = ad.getJSONArray("campaigns");
            for (int c = 0; c < campaigns.length(); c++) {
                if (!device.paid.containsKey(paidKey(ad.getLong("app_id"), campaigns.getJSONObject(c).getInt("actn_id")))) {
                    campaignFields(row, campaigns.getJSONObject(c));
                    break;
                }
            }
            for (Iterator<String> it = set.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals("ads")) row.put(key, set.get(key));
            }
            row.put("icon_url", base + "icon/" + ad.getLong("app_id") + ".png");
            for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.equals("image")) {
                    row.put("img_url", base + "img/" + entry.getString("image"));
                    row.put("img_dt", ad.getLong("updt_dt"));
                } else if (key.equals("video")) {
                    row.put("vdo_url", base + "media/" + entry.getString("video"));
                    row.put("vdo_size", new File(DATA_DIR, "videos/" + entry.getString("video")).length());
                } else {
                    row.put(key, entry.get(key));
                }
            }
            rows.put(row);
        }
        logs.add(kind + " for " + zone + " from " + adid + ": " + rows.length() + " ad(s)");
        return new JSONObject().put("rows", rows);
    }

    /** The ad's page: one row per campaign the device has not been paid for. */
    private JSONObject detail(long appId, String appPkg, Device device, String base) throws Exception {
        JSONObject ad = ads.get(appId);
        if (ad == null) return rows(new JSONObject().put("ret_cd", 3));
        JSONArray rows = new JSONArray();
        JSONArray campaigns = ad.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject c = campaigns.getJSONObject(i);
            if (device.paid.containsKey(paidKey(appId, c.getInt("actn_id")))) continue;
            JSONObject row = appFields(ad, appPkg, base);
            row.put("ret_cd", 0);
            row.put("app_desc", ad.optString("app_desc", null));
            campaignFields(row, c);
            rows.put(row);
        }
        if (rows.length() == 0) return rows(new JSONObject().put("ret_cd", 4));
        return new JSONObject().put("rows", rows);
    }

    /** The device goes to the ad: where it opens (the market, or a web ad's page). */
    private JSONObject join(long appId, Device device, String base) throws Exception {
        JSONObject ad = ads.get(appId);
        if (ad == null) return rows(new JSONObject().put("ret_cd", 3));
        device.joined.put(appId, System.currentTimeMillis());
        logs.add("join of ad " + appId + " from " + device.adid);
        JSONObject row = new JSONObject().put("ret_cd", 0).put("webview_yn", "Y");
        if ("W".equals(ad.getString("os_type"))) {
            row.put("cpc_url", base + "page/" + appId);
        } else {
            row.put("mkt_id", ad.getString("mkt_id")).put("mkt_app_id", ad.getString("app_pkg"));
        }
        return rows(row);
    }

    private JSONObject rewardList(Device device) throws Exception {
        JSONArray rows = new JSONArray();
        for (long appId : device.joined.keySet()) {
            JSONObject ad = ads.get(appId);
            JSONArray campaigns = ad.getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                JSONObject c = campaigns.getJSONObject(i);
                rows.put(new JSONObject().put("app_id", appId).put("app_nm", ad.getString("app_nm"))
                        .put("app_pkg", ad.opt("app_pkg")).put("actn_id", c.getInt("actn_id"))
                        .put("pnt_amt", c.getInt("pnt_amt"))
                        .put("paid_yn", device.paid.containsKey(paidKey(appId, c.getInt("actn_id"))) ? "Y" : "N"));
            }
        }
        return new JSONObject().put("rows", rows);
    }

    private JSONObject pay(long appId, JSONObject c, String adid, Device device, String why) throws Exception {
        String key = paidKey(appId, c.getInt("actn_id"));
        if (device.paid.containsKey(key)) return rows(new JSONObject().put("ret_cd", 4));
        int points = c.getInt("pnt_amt");
        device.paid.put(key, points);
        device.points += points;
        payments.add("paid " + points + " to " + adid + " for " + ads.get(appId).getString("app_nm")
                + " (app " + appId + ", campaign " + c.getInt("actn_id") + ", " + why + "); balance " + device.points);
        return rows(new JSONObject().put("ret_cd", 0).put("pay_pnt", points));
    }

    private JSONObject payInstall(long appId, String adid, Device device) throws Exception {
        JSONObject ad = ads.get(appId);
        if (ad == null) return rows(new JSONObject().put("ret_cd", 3));
        if (!device.joined.containsKey(appId)) return rows(new JSONObject().put("ret_cd", 6));
        JSONArray campaigns = ad.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).getInt("actn_type") == 0) {
                return pay(appId, campaigns.getJSONObject(i), adid, device, "install");
            }
        }
        return rows(new JSONObject().put("ret_cd", 5));
    }

    /** Attendance: due once a day, from the day the campaign names (actn_type - 100) after install. */
    private JSONObject attend(long appId, JSONObject base, String adid, Device device) throws Exception {
        JSONObject ad = ads.get(appId);
        if (ad == null) return rows(new JSONObject().put("ret_cd", 3));
        if (!device.joined.containsKey(appId)) return rows(new JSONObject().put("ret_cd", 6));
        JSONArray campaigns = ad.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject c = campaigns.getJSONObject(i);
            if (c.getInt("actn_type") <= 100) continue;
            long now = System.currentTimeMillis();
            long installed = base.optLong("inst_dt", 0);
            long due = Math.max(installed + (c.getInt("actn_type") - 100 - 1) * DAY,
                    device.attended.getOrDefault(appId, 0L) + DAY);
            if (installed == 0 || now < due) {
                long hours = installed == 0 ? 24 : Math.max(1, (due - now + 3599999) / 3600000);
                return rows(new JSONObject().put("ret_cd", 7).put("left_hour", String.valueOf(hours)));
            }
            device.attended.put(appId, now);
            JSONObject answer = pay(appId, c, adid, device, "attendance");
            answer.getJSONArray("rows").getJSONObject(0).put("left_hour", "24").put("attnd_dt", now);
            return answer;
        }
        return rows(new JSONObject().put("ret_cd", 5));
    }

    /**
     * An advertised app reports an action (none: its start). The ad is the override app id (hex)
     * or the reporting app's package; the campaign is the one with that action name, or for a
     * start the one that pays for running the app.
     */
    private JSONObject payForAction(JSONObject base, String actionName, JSONObject extras, String appPkg,
                                    String adid, Device device) throws Exception {
        JSONObject ad = null;
        if (extras != null && extras.has("override_app_id")) {
            ad = ads.get(Long.parseLong(extras.getString("override_app_id"), 16));
        } else {
            for (JSONObject a : ads.values()) {
                if (appPkg.equals(a.optString("app_pkg"))) ad = a;
            }
        }
        String ref = " (tnk_ref " + base.optInt("tnk_ref") + ", tnk_sid " + base.optString("tnk_sid", "-") + ")";
        if (ad == null) return rows(new JSONObject().put("ret_cd", 3));
        long appId = ad.getLong("app_id");
        if (!device.joined.containsKey(appId)) {
            logs.add("action " + actionName + " of app " + appId + " from " + adid + " not paid: never joined" + ref);
            return rows(new JSONObject().put("ret_cd", 6));
        }
        JSONArray campaigns = ad.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject c = campaigns.getJSONObject(i);
            boolean match = actionName == null ? c.getInt("actn_type") == 1 && !c.has("actn_nm")
                    : actionName.equals(c.optString("actn_nm", null));
            if (match) return pay(appId, c, adid, device, (actionName == null ? "app start" : "action " + actionName) + ref);
        }
        return rows(new JSONObject().put("ret_cd", 5));
    }

    // ---- pages --------------------------------------------------------------------------------------

    /** landing/<app>/<app id>/<adid>/<hash>: the hash must be md5(app + app id + adid + sign key). */
    private void landing(HttpExchange ex, String[] parts) throws Exception {
        if (parts.length < 4) {
            send(ex, 404, "text/plain", "bad landing path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long appId = Long.parseLong(parts[1]);
        String expected = md5(parts[0] + parts[1] + parts[2] + SIGN_KEY);
        JSONObject ad = ads.get(appId);
        if (ad == null || !expected.equals(parts[3])) {
            send(ex, 403, "text/plain", "unknown ad or bad hash".getBytes(StandardCharsets.UTF_8));
            return;
        }
        devices.computeIfAbsent(parts[2], k -> new Device(k)).joined.put(appId, System.currentTimeMillis());
        logs.add("landing of ad " + appId + " from " + parts[2]);
        String target = "W".equals(ad.getString("os_type"))
                ? "http://" + ex.getRequestHeaders().getFirst("Host") + "/page/" + appId + "?adid=" + parts[2]
                : "market://details?id=" + ad.getString("app_pkg");
        ex.getResponseHeaders().set("Location", target);
        send(ex, 302, "text/plain", target.getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange ex, String appIdText, String query) throws Exception {
        JSONObject ad = ads.get(Long.parseLong(appIdText));
        if (ad == null) {
            send(ex, 404, "text/plain", "no such ad".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><title>" + ad.getString("app_nm") + "</title></head><body><h1>"
                + ad.getString("app_nm") + "</h1><p>" + ad.optString("app_desc") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ------------------------------------------------------------------------------------

    private static JSONObject rows(JSONObject row) throws Exception {
        return new JSONObject().put("rows", new JSONArray().put(row));
    }

    /** The first row of a {"rows": [...]} argument. */
    private static JSONObject rowOf(JSONObject vo) throws Exception {
        JSONArray rows = vo.optJSONArray("rows");
        return rows == null || rows.length() == 0 ? new JSONObject() : rows.getJSONObject(0);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
