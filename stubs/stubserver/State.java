// Stand-in for the app's backend server (outside service; it can't be had): the data it holds.
// Seeded from the JSON files in the data directory; changes live in memory until the server stops.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

/** Users with their tokens, balances and ledgers, plus the seeded screens, offers, notices and settings. */
public class State {

    /** One account. The ledger, refunds and invites hold rows in the shape the app reads. */
    public static class User {
        int seq;
        String token, facebookId, inviteCode;
        String name = "", email = "", profileUrl = "", likeYn = "N";
        String deviceKey = "", adid = "", gcmRegId = "", mobile = "";
        int verifiedEmail, tutorialCnt, emailResends;
        boolean smsAuth;
        double reserve, timeZone;
        long lastNoticeRead;
        User invitedBy;
        final List<JSONObject> ledger = new ArrayList<>(), refunds = new ArrayList<>(), invites = new ArrayList<>();
        final Set<Long> attendedDays = new HashSet<>();
        final Set<String> completedOffers = new HashSet<>(), claimedGuids = new HashSet<>();
        /** Reward GUIDs handed out with the lock-screen list and not yet claimed: GUID to amount. */
        final Map<String, Double> unlockGuids = new HashMap<>(), videoGuids = new HashMap<>();
        final List<Long> smsSends = new ArrayList<>();
        String smsNumber, smsCode;

        public String token() { return token; }

        public double reserve() { return reserve; }

        /** The code most recently sent to this user's phone (the stand-in sends no real SMS). */
        public String smsCode() { return smsCode; }
    }

    final JSONObject settings, screens, offers;
    final JSONArray notices, exchangeTypes;
    final List<User> users = new ArrayList<>();
    /** Count of attendances per day number. */
    final Map<Long, Integer> attendanceByDay = new HashMap<>();
    /** TNK installs started through tnk/GetTnkResultUrl and not yet reported: "app_id adid" to user. */
    final Map<String, User> pendingInstalls = new HashMap<>();
    final Map<String, List<Long>> smsSendsByNumber = new HashMap<>();
    final List<JSONObject> logs = new ArrayList<>();
    private int nextSeq = 1;
    private long guidCounter;

    State(File dir) throws Exception {
        settings = new JSONObject(read(dir, "settings.json"));
        screens = new JSONObject(read(dir, "screens.json"));
        offers = new JSONObject(read(dir, "offers.json"));
        notices = new JSONArray(read(dir, "notices.json"));
        exchangeTypes = new JSONArray(read(dir, "exchange.json"));
        JSONArray seedUsers = new JSONArray(read(dir, "users.json"));
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject s = seedUsers.getJSONObject(i);
            User u = new User();
            u.seq = s.getInt("USER_SEQ");
            nextSeq = Math.max(nextSeq, u.seq + 1);
            u.token = s.getString("ACCESS_TOKEN");
            u.facebookId = s.getString("FACEBOOK_ID");
            u.name = s.optString("NAME");
            u.email = s.optString("EMAIL");
            u.profileUrl = s.optString("PROFILE_URL");
            u.inviteCode = s.optString("INVITE_CODE", inviteCodeFor(u.seq));
            u.likeYn = s.optString("LIKE_YN", "N");
            u.verifiedEmail = s.optInt("IS_VERIFICATION_EMAIL");
            u.tutorialCnt = s.optInt("USER_TUTORIAL_CNT");
            u.smsAuth = s.optInt("IS_SMS_AUTH") == 1;
            u.mobile = s.optString("MOBILE");
            u.timeZone = s.optDouble("TIME_ZONE", 0);
            JSONArray ledger = s.optJSONArray("LEDGER");
            for (int j = 0; ledger != null && j < ledger.length(); j++) {
                JSONObject row = ledger.getJSONObject(j);
                u.ledger.add(row);
                u.reserve = money(u.reserve + row.getDouble("DOWNLOOD_SAVE_PRICE"));
            }
            users.add(u);
        }
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The user whose session token the request carries (AutoAuth's affuwhaffToken), or null. */
    public synchronized User user(Server.Request req) {
        User u = byToken(req.get("affuwhaffToken"));
        if (u != null && !req.get("googlePlayADID", "").isEmpty()) u.adid = req.get("googlePlayADID");
        return u;
    }

    public synchronized User byToken(String token) {
        for (User u : users) if (token != null && token.equals(u.token)) return u;
        return null;
    }

    User byFacebookId(String id) {
        for (User u : users) if (id.equals(u.facebookId)) return u;
        return null;
    }

    User byInviteCode(String code) {
        for (User u : users) if (code.equalsIgnoreCase(u.inviteCode)) return u;
        return null;
    }

    /**
     * The answer for a request without a known session: an unknown token gets 2 (device mismatch:
     * the app clears its login), a missing one 13 (mismatched login data: a plain error toast).
     */
    static JSONObject noUser(Server.Request req) throws Exception {
        return Server.error(req.get("affuwhaffToken") == null ? 13 : 2);
    }

    User newUser() {
        User u = new User();
        u.seq = nextSeq++;
        u.inviteCode = inviteCodeFor(u.seq);
        users.add(u);
        return u;
    }

    private static String inviteCodeFor(int seq) {
        return "WL" + Integer.toString(seq * 7919 + 104729, 36).toUpperCase();
    }

    String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    String newGuid() { return "G" + Long.toString(System.currentTimeMillis(), 36) + "-" + (++guidCounter); }

    double point(String key) throws Exception { return settings.getJSONObject("points").optDouble(key, 0); }

    /** Adds a ledger row and the amount to the balance; returns the new balance. */
    double reward(User u, double amount, String title, int priceCode, int companyCode, String image) throws Exception {
        u.ledger.add(new JSONObject().put("TITLE", title).put("DOWNLOOD_SAVE_PRICE", money(amount)).put("PRICE_CODE", priceCode)
                .put("COMPANY_CODE", companyCode).put("EPOCH_DOWNLOAD_DATE", String.valueOf(nowSeconds())).put("IMG512_256THUMB", image));
        u.reserve = money(u.reserve + amount);
        return u.reserve;
    }

    /** Ledger rows of today (in the user's time zone) whose field (PRICE_CODE, COMPANY_CODE) has this value. */
    int countToday(User u, String field, int value) {
        long today = day(u.timeZone);
        int n = 0;
        for (JSONObject row : u.ledger) {
            long at = Long.parseLong(row.optString("EPOCH_DOWNLOAD_DATE", "0"));
            if (row.optInt(field) == value && dayOf(at * 1000, u.timeZone) == today) n++;
        }
        return n;
    }

    static long nowSeconds() { return System.currentTimeMillis() / 1000; }

    /** Day number of now in a time zone given as hours from GMT (e.g. 9.0). */
    static long day(double timeZone) { return dayOf(System.currentTimeMillis(), timeZone); }

    static long dayOf(long millis, double timeZone) { return Math.floorDiv(millis + (long) (timeZone * 3600000), 86400000L); }

    static double money(double v) { return Math.round(v * 10000) / 10000.0; }

    /** True when the seed entry is meant for this country ("COUNTRY" missing, "ALL", or a list holding it). */
    static boolean forCountry(JSONObject entry, String country) {
        String c = entry.optString("COUNTRY", "ALL");
        if ("ALL".equals(c)) return true;
        for (String one : c.split(",")) if (one.trim().equalsIgnoreCase(country)) return true;
        return false;
    }

    /** Remembers a request the app sends only for logging (errors, views, installs). */
    void log(String kind, Server.Request req) throws Exception {
        logs.add(new JSONObject(req.params).put("kind", kind).put("at", nowSeconds()));
    }
}
