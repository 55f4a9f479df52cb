// Stand-in for Fyber's offer API (outside ad network; it can't be had), served by the backend
// stand-in's server on its own paths. R.string.sponser_url points at fyber/offers.
package stubserver;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

/**
 * The "sponsorbay" offers of offers.json for the request's uid (the user's Facebook id, or "at:"
 * + token), less the ones that user completed, with the support page and the offer links: opening
 * a link completes the offer and pays its reward once (a second time answers 7).
 */
class FyberHandler {

    static void register(Server s, State st) {
        s.on("fyber/offers", r -> offers(st, r));
        s.on("fyber/click", r -> click(st, r));
        s.on("fyber/support", r -> "<html><head><meta charset=\"utf-8\"><title>Offer support</title></head><body>"
                + "<h2>Offer support</h2><p>Tell us which offer you completed and when; we check it within a few days.</p></body></html>");
    }

    private static User user(State st, String uid) {
        return uid.startsWith("at:") ? st.byToken(uid.substring(3)) : uid.isEmpty() ? null : st.byFacebookId(uid);
    }

    private static Object offers(State st, Server.Request r) throws Exception {
        String uid = r.get("uid", "");
        User u = user(st, uid);
        JSONArray seed = st.offers.getJSONArray("sponsorbay");
        JSONArray list = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject offer = new JSONObject(seed.getJSONObject(i).toString());
            String id = offer.getString("offer_id");
            if (u != null && u.completedOffers.contains(id)) continue;
            offer.put("link", "{host}fyber/click?offer=" + id + "&uid=" + URLEncoder.encode(uid, "UTF-8"));
            offer.put("thumbnail", new JSONObject().put("hires", "{host}img/offer-" + id + ".png"));
            list.put(offer);
        }
        return new JSONObject().put("code", "OK").put("count", list.length())
                .put("information", new JSONObject().put("support_url", "{host}fyber/support")).put("offers", list);
    }

    private static Object click(State st, Server.Request r) throws Exception {
        User u = user(st, r.get("uid", ""));
        if (u == null) return Server.error(2);
        JSONArray seed = st.offers.getJSONArray("sponsorbay");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject offer = seed.getJSONObject(i);
            if (!offer.getString("offer_id").equals(r.get("offer", ""))) continue;
            if (!u.completedOffers.add(offer.getString("offer_id"))) return Server.error(7);
            double reserve = st.reward(u, offer.getDouble("payout") * st.point("sponsorbay_point"), offer.getString("title"), 0, 65, "");
            return Server.ok(new JSONObject().put("CurrentUserReserve", String.valueOf(reserve)));
        }
        return Server.error(1);
    }
}
