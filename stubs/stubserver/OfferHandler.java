// Stand-in for the app's backend server (outside service; it can't be had): offers and their rewards.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

/**
 * The offer walls (each answer's "data" is a JSON string, as the app parses it), the offer links
 * that pay the reward when opened (the stand-in's part of the ad network's postback), the TNK
 * link and install report, the daily install reward and the client IP. The install report path is
 * the value R.string.tnk_torlerio_url must hold.
 */
class OfferHandler {

    static final String TNK_INSTALL_PATH = "tnk/InstallComplete";

    static void register(Server s, State st) {
        s.onUser("Offer/offerAdxmi", (r, u) -> wall(st, r, u, "adxmi", "offers"));
        s.onUser("Offer/offerAdgate", (r, u) -> wall(st, r, u, "adgate", "data"));
        s.onUser("Offer/offerTnk", (r, u) -> wall(st, r, u, "tnk", "list"));
        s.on("Offer/Click", r -> click(st, r));
        s.on("product/ip", r -> new JSONObject().put("errorCode", 0).put("ip", r.remoteIp));
        s.on("tnk/GetTnkResultUrl", r -> tnkLink(st, r));
        s.on(TNK_INSTALL_PATH, r -> tnkInstalled(st, r));
        s.onUser("user/InsertUserDailyReward", (r, u) -> dailyReward(st, r, u));
    }

    /** The source's offers for the country that this user has not completed yet. */
    private static Object wall(State st, Server.Request r, User u, String source, String listKey) throws Exception {
        JSONArray seed = st.offers.getJSONArray(source);
        JSONArray list = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject offer = seed.getJSONObject(i);
            String id = id(source, offer);
            if (!State.forCountry(offer, r.get("country", "")) || u.completedOffers.contains(id)) continue;
            JSONObject out = new JSONObject(offer.toString());
            out.remove("COUNTRY");
            String link = "{host}Offer/Click?offer=" + id + "&u=" + u.token + "&";
            if ("adxmi".equals(source)) out.put("trackinglink", link);
            if ("adgate".equals(source)) out.put("click_url", link);
            list.put(out);
        }
        return Server.ok(new JSONObject()).put("data", new JSONObject().put(listKey, list).toString());
    }

    private static String id(String source, JSONObject offer) throws Exception {
        return "tnk".equals(source) ? "tnk-" + offer.getString("app_id") : offer.getString("offer_id");
    }

    private static double amount(State st, String source, JSONObject offer) throws Exception {
        String raw = offer.optString("adxmi".equals(source) ? "point" : "adgate".equals(source) ? "points" : "pnt_amt");
        return Double.parseDouble(raw) * st.point(source + "_point");
    }

    /** The seeded entry of that list whose key has that value, or null. */
    private static JSONObject find(State st, String list, String key, String value) throws Exception {
        JSONArray seed = st.offers.getJSONArray(list);
        for (int i = 0; i < seed.length(); i++) if (seed.getJSONObject(i).optString(key).equals(value)) return seed.getJSONObject(i);
        return null;
    }

    /** Opening an offer link completes the offer: the reward is paid once (a second time answers 7). */
    private static Object click(State st, Server.Request r) throws Exception {
        User u = st.byToken(r.get("u"));
        if (u == null) return Server.error(2);
        String id = r.get("offer", "");
        String source = find(st, "adxmi", "offer_id", id) != null ? "adxmi" : "adgate";
        JSONObject offer = find(st, source, "offer_id", id);
        if (offer == null) return Server.error(1);
        if (!u.completedOffers.add(id)) return Server.error(7);
        String title = offer.optString("adxmi".equals(source) ? "name" : "anchor");
        double reserve = st.reward(u, amount(st, source, offer), title, 0, "adxmi".equals(source) ? 55 : 9, offer.optString("icon_url"));
        return Server.ok(new JSONObject().put("CurrentUserReserve", String.valueOf(reserve)));
    }

    /**
     * Reads app_id, adid and md_user_nm (the stored Facebook id, or "at:" + token) from the TNK URL,
     * remembers the install as pending and answers the store page to open (RetUrl).
     */
    private static Object tnkLink(State st, Server.Request r) throws Exception {
        String url = r.get("tnkUrl", "");
        JSONObject q = new JSONObject();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.indexOf('=') > 0) q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        String userName = q.optString("md_user_nm");
        User u = userName.startsWith("at:") ? st.byToken(userName.substring(3)) : userName.isEmpty() ? null : st.byFacebookId(userName);
        if (u == null) return Server.error(13);
        JSONObject offer = find(st, "tnk", "app_id", q.optString("app_id"));
        if (offer == null) return Server.error(1);
        if (u.completedOffers.contains(id("tnk", offer))) return Server.error(7);
        st.pendingInstalls.put(offer.getString("app_id") + " " + q.optString("adid"), u);
        return Server.ok(new JSONObject().put("RetUrl", "https://play.google.com/store/apps/details?id=" + offer.getString("app_pkg")));
    }

    /** The app reports an install (app_id, googlePlayADID): pays the pending TNK offer; ret_cd "S" when paid. */
    private static Object tnkInstalled(State st, Server.Request r) throws Exception {
        User u = st.pendingInstalls.remove(r.get("app_id", "") + " " + r.get("googlePlayADID", ""));
        JSONObject offer = find(st, "tnk", "app_id", r.get("app_id", ""));
        if (u == null || offer == null || !u.completedOffers.add(id("tnk", offer))) {
            return new JSONObject().put("errorCode", 0).put("ret_cd", "F").put("data", new JSONObject());
        }
        double reserve = st.reward(u, amount(st, "tnk", offer), offer.optString("app_nm"), 0, 9, "");
        return Server.ok(new JSONObject().put("CurrentUserReserve", String.valueOf(reserve))).put("ret_cd", "S");
    }

    /** The daily reward of a campaign whose app is installed: once a day per campaign (else 9). */
    private static Object dailyReward(State st, Server.Request r, User u) throws Exception {
        JSONObject campaign = find(st, "daily", "CAMPAIGN_SEQ", String.valueOf(r.integer("campaignSeq", -1)));
        if (campaign == null) return Server.error(1);
        if (!u.claimedGuids.add("daily-" + campaign.getInt("CAMPAIGN_SEQ") + "-" + State.day(u.timeZone))) return Server.error(9);
        double reserve = st.reward(u, campaign.getDouble("USER_DAILY_REWARD_BID"), campaign.getString("TITLE"), 0, 17, "");
        return Server.ok(new JSONObject().put("CurrentUserReserve", String.valueOf(reserve)));
    }
}
