// Stand-in for the app's backend server (outside service; it can't be had): lock-screen endpoints.
package stubserver;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

/** The lock-screen list with its reward GUIDs, unlock/open rewards, view and article logs, weather. */
class LockScreenHandler {

    /** The ScreenInfo fields the app fills from each screen object. */
    private static final String[] SCREEN_FIELDS = {"LOCAL_SEQ", "SCREEN_CONTENTS_GUID", "PROVIDER_SEQ", "URL",
            "IMG1_URL", "COUNTRY", "STATE", "VIEW_SCORE", "VIEW_TYPE", "TITLE", "DESCRIPTION", "ANDROID_PACKAGE",
            "CREATE_DATE", "EXTRA_KEY1", "CATEGORY", "IMAGE_AXIS", "LOGO_URL", "ARTICLE_SEQ"};

    static void register(Server s, State st) {
        s.onUser("LockScreen/ScreenList", (r, u) -> screenList(st, r, u));
        s.onUser("LockScreen/InsertReserve", (r, u) -> claim(st, r, u, false));
        s.onUser("LockScreen/InsertUserScreenOpen", (r, u) -> claim(st, r, u, true));
        s.onUser("LockScreen/InsertUserScreenView", (r, u) -> {
            st.log("view", r);
            return Server.ok(new JSONObject());
        });
        s.on("LockScreen/InsertArticleLog", r -> {
            st.log("article", r);
            return Server.ok(new JSONObject());
        });
        s.on("LockScreen/GetWeather", r -> weather(st, r));
    }

    /**
     * The screens for the request's country (and viewType, when sent). The unlock reward GUID is
     * reused until claimed and then renewed while today's unlock rewards are under the daily limit;
     * each screen with a video reward gets a GUID good once a day.
     */
    private static Object screenList(State st, Server.Request r, User u) throws Exception {
        JSONObject lock = st.settings.getJSONObject("lockscreen");
        String country = r.get("country", "");
        String language = r.get("language", "");
        long today = State.day(u.timeZone);

        int unlocksToday = st.countToday(u, "PRICE_CODE", 34) + st.countToday(u, "PRICE_CODE", 48);
        if (u.unlockGuids.isEmpty() && unlocksToday < lock.getInt("UNLOCK_REWARD_DAILY_LIMIT")) {
            u.unlockGuids.put(st.newGuid(), st.point("lockscreen_reward_point"));
        }
        String unlockGuid = u.unlockGuids.isEmpty() ? "" : u.unlockGuids.keySet().iterator().next();
        String unlockAmount = unlockGuid.isEmpty() ? "0" : String.valueOf(u.unlockGuids.get(unlockGuid));

        JSONArray list = new JSONArray();
        JSONArray seed = st.screens.getJSONArray("screenList");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject screen = seed.getJSONObject(i);
            if (!State.forCountry(screen, country) || !"1".equals(screen.optString("STATE", "1"))) continue;
            if (r.get("viewType") != null && !r.get("viewType").equals(screen.optString("VIEW_TYPE"))) continue;
            JSONObject out = new JSONObject();
            for (String field : SCREEN_FIELDS) if (screen.has(field)) out.put(field, screen.getString(field));
            out.put("UNLOCK_INCENTIVE_GUID", unlockGuid).put("UNLOCK_INCENTIVE", unlockAmount);
            double video = screen.optDouble("VIDEO_INCENTIVE", 0);
            String videoGuid = screen.getString("SCREEN_CONTENTS_GUID") + "-V" + today;
            if (video > 0 && !u.claimedGuids.contains(videoGuid)) {
                u.videoGuids.put(videoGuid, video);
                out.put("VIDEO_INCENTIVE_GUID", videoGuid).put("VIDEO_INCENTIVE", String.valueOf(video));
            } else {
                out.put("VIDEO_INCENTIVE_GUID", "").put("VIDEO_INCENTIVE", "0");
            }
            list.put(out);
        }

        // The article feeds are per language: "huffpost" items are the Arabic category.
        JSONArray huffpost = "ar".equals(language) ? st.screens.getJSONArray("huffpost") : new JSONArray();
        JSONObject buzzfeed = new JSONObject().put("success", 0).put("big_stories", new JSONArray());
        if ("en".equals(language)) buzzfeed.put("success", 1).put("big_stories", st.screens.getJSONArray("buzzfeed"));

        return Server.ok(new JSONObject()
                .put("CURRENT_USER_RESERVE", String.valueOf(u.reserve))
                .put("LOCKER_APPNEXT_AD_COUNT", lock.getInt("LOCKER_APPNEXT_AD_COUNT"))
                .put("third.party.info", new JSONObject().put("BUZZFEED_LIMIT_CNT", lock.getInt("BUZZFEED_LIMIT_CNT")))
                .put("incentive", new JSONObject().put("UNLOCK_INCENTIVE_GUID", unlockGuid).put("UNLOCK_INCENTIVE", unlockAmount))
                .put("screenList", list)
                .put("huffpost", huffpost)
                .put("buzzfeed", buzzfeed.toString()));
    }

    /**
     * Pays the reward behind reserveGuid once: "reserved" 0 when paid now, 1 when the GUID is unknown
     * or already used. An unlock (InsertReserve) takes the unlock GUID; an open also takes a video GUID.
     */
    private static Object claim(State st, Server.Request r, User u, boolean open) throws Exception {
        String screenGuid = r.get("screenContentsGuid", "");
        if (open) st.log("open", r);
        String guid = r.get("reserveGuid", "");
        Double amount = u.unlockGuids.remove(guid);
        int priceCode = open ? 48 : 34;
        if (amount == null && open && (amount = u.videoGuids.remove(guid)) != null) {
            priceCode = 49;
            u.claimedGuids.add(guid);
        }
        if (amount == null) {
            return Server.ok(new JSONObject().put("reserved", 1).put("CURRENT_USER_RESERVE", u.reserve));
        }
        double reserve = st.reward(u, amount, screenTitle(st, screenGuid), priceCode, 0, "");
        return Server.ok(new JSONObject().put("reserved", 0).put("CURRENT_USER_RESERVE", reserve));
    }

    private static String screenTitle(State st, String screenGuid) throws Exception {
        JSONArray seed = st.screens.getJSONArray("screenList");
        for (int i = 0; i < seed.length(); i++) {
            if (screenGuid.equals(seed.getJSONObject(i).optString("SCREEN_CONTENTS_GUID")))
                return seed.getJSONObject(i).optString("TITLE");
        }
        return "Lock screen";
    }

    /** The country's weather in OpenWeatherMap shape (Kelvin), the icon's d/n after the local hour. */
    private static Object weather(State st, Server.Request r) throws Exception {
        JSONObject table = st.settings.getJSONObject("weather");
        JSONObject w = table.optJSONObject(r.get("country", "").toUpperCase());
        if (w == null) w = table.getJSONObject("ALL");
        User u = st.user(r);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        now.add(Calendar.MINUTE, (int) ((u == null ? 0 : u.timeZone) * 60));
        int hour = now.get(Calendar.HOUR_OF_DAY);
        String icon = w.getString("icon") + (hour >= 6 && hour < 18 ? "d" : "n");
        return new JSONObject().put("errorCode", 0).put("name", r.get("country", ""))
                .put("main", new JSONObject().put("temp", w.getDouble("temp")))
                .put("weather", new JSONArray().put(new JSONObject().put("icon", icon)));
    }
}
