// Stand-in for the app's backend server (outside service; it can't be had): account endpoints.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

/** Sign-up/login, my-page summary with the app settings, notices, attendance, video counts, push id, error log, FAQ page. */
class UserHandler {

    static void register(Server s, State st) {
        s.on("User/insertUserNew", r -> insertUser(st, r));
        s.onUser("user/ResendVerificationEmail", (r, u) -> {
            if (u.email.isEmpty() || u.verifiedEmail == 1) return Server.error(1);
            u.emailResends++;
            return Server.ok(new JSONObject().put("EMAIL", u.email));
        });
        s.onUser("user/SummaryMyPage", (r, u) -> summary(st, r, u));
        s.onUser("User/UpdateUserGcmRegId", (r, u) -> {
            u.gcmRegId = r.get("gcmRegId", "");
            return Server.ok(new JSONObject());
        });
        s.on("User/ErrorLog", r -> {
            st.log("error", r);
            return Server.ok(new JSONObject());
        });
        s.on("User/NotificationData", r -> notices(st, r));
        s.onUser("UserAttendance/Insert", (r, u) -> attendance(st, r, u));
        // Video rewards of today from that network (ledger rows with its company code).
        s.onUser("user/getAppnextVideoCount", (r, u) -> Server.ok(new JSONObject().put("videoCnt", String.valueOf(st.countToday(u, "COMPANY_CODE", 67)))));
        s.onUser("user/getFyberVideoCount", (r, u) -> Server.ok(new JSONObject().put("videoCnt", String.valueOf(st.countToday(u, "COMPANY_CODE", 65)))));
        s.on("Faq", r -> faq(st));
    }

    /** Finds the account by Facebook id or makes one, and issues a new session token. */
    private static Object insertUser(State st, Server.Request r) throws Exception {
        String facebookId = r.get("facebookId", "");
        if (facebookId.isEmpty() || "null".equals(facebookId)) return Server.error(1);
        String deviceKey = r.get("andoridSecureKey", "");
        User u = st.byFacebookId(facebookId);
        boolean isNew = u == null;
        boolean deviceNew = isNew;
        if (!deviceKey.isEmpty()) {
            deviceNew = true;
            for (User other : st.users) if (deviceKey.equals(other.deviceKey)) deviceNew = false;
        }
        if (isNew) {
            u = st.newUser();
            u.facebookId = facebookId;
        }
        if (!r.get("name", "").isEmpty()) u.name = r.get("name");
        if (!r.get("email", "").isEmpty()) u.email = r.get("email");
        if (!r.get("profileUrl", "").isEmpty()) u.profileUrl = r.get("profileUrl");
        u.likeYn = r.get("likeYn", u.likeYn);
        u.deviceKey = deviceKey;
        u.gcmRegId = r.get("gcmRegId", "");
        u.timeZone = r.num("timeZone", u.timeZone);
        // A login elsewhere replaces the token, so the older session gets "device mismatch".
        u.token = st.newToken();
        return Server.ok(new JSONObject().put("IS_NEW_USER", isNew ? 1 : 0).put("IS_DEVICE_NEW_USER", deviceNew ? 1 : 0)
                .put("ACCESS_TOKEN", u.token).put("USER_TUTORIAL_CNT", u.tutorialCnt));
    }

    private static Object summary(State st, Server.Request r, User u) throws Exception {
        long today = State.day(u.timeZone);
        boolean unread = false;
        for (int i = 0; i < st.notices.length(); i++) {
            JSONObject n = st.notices.getJSONObject(i);
            if (State.forCountry(n, r.get("country", "")) && n.getLong("EPOCH_REGDATE") > u.lastNoticeRead) unread = true;
        }
        JSONObject main = new JSONObject()
                .put("IS_GOOGLE_PLUS", hasRow(u, 22) ? 1 : 0)
                .put("IS_MARKET_REVIEW", hasRow(u, 21) ? 1 : 0)
                .put("INVITE_CODE", u.inviteCode)
                .put("NAME", u.name)
                .put("PROFILE_URL", u.profileUrl)
                .put("IS_NOTICE", unread ? 1 : 0)
                .put("USER_TYPE", 0)
                .put("IS_VERIFICATION_EMAIL", u.verifiedEmail)
                .put("EMAIL", u.email)
                .put("TODAY_ATTENDANCE_CNT", st.attendanceByDay.getOrDefault(today, 0))
                .put("TODAY_USER_ATTENDANCE_CNT", u.attendedDays.contains(today) ? 1 : 0)
                .put("USER_TUTORIAL_CNT", u.tutorialCnt)
                .put("CURRENT_USER_RESERVE", u.reserve)
                .put("LIKE_COUNT", "Y".equals(u.likeYn) || hasRow(u, 1) ? 1 : 0);
        // The app settings MainActivity keeps: currency for the country, A/B tests, point values, video caps.
        JSONObject currencies = st.settings.getJSONObject("currency");
        JSONObject currency = currencies.optJSONObject(r.get("country", "").toUpperCase());
        JSONObject data = new JSONObject(st.settings.getJSONObject("app").toString()).put("DetailMainData", main);
        for (String key : new String[]{"CURRENCY_RATE", "CURRENCY_CHAR", "DECIMAL_DIGIT"}) {
            data.put(key, (currency == null ? currencies.getJSONObject("ALL") : currency).get(key));
        }
        JSONObject points = st.settings.getJSONObject("points");
        JSONObject salesPoint = new JSONObject();
        for (java.util.Iterator<String> it = points.keys(); it.hasNext(); ) {
            String key = it.next();
            salesPoint.put(key, points.getString(key));
        }
        return Server.ok(data.put("SALES_POINT", salesPoint));
    }

    private static boolean hasRow(User u, int priceCode) {
        for (JSONObject row : u.ledger) if (row.optInt("PRICE_CODE") == priceCode && row.optInt("COMPANY_CODE") == 0) return true;
        return false;
    }

    /** Notices for the country in "lang", newest first; reading them clears the user's "new" mark. */
    private static Object notices(State st, Server.Request r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < st.notices.length(); i++) {
            if (State.forCountry(st.notices.getJSONObject(i), r.get("lang", r.get("country", "")))) list.add(st.notices.getJSONObject(i));
        }
        list.sort((a, b) -> Long.compare(b.optLong("EPOCH_REGDATE"), a.optLong("EPOCH_REGDATE")));
        JSONArray out = new JSONArray();
        for (JSONObject n : list) {
            out.put(new JSONObject().put("NOTICE_SEQ", n.optInt("NOTICE_SEQ")).put("TYPE", n.getInt("TYPE"))
                    .put("TITLE", n.optString("TITLE")).put("CONTENT", n.optString("CONTENT")).put("EPOCH_REGDATE", n.getLong("EPOCH_REGDATE")));
        }
        User u = st.user(r);
        if (u != null && !list.isEmpty()) u.lastNoticeRead = Math.max(u.lastNoticeRead, list.get(0).getLong("EPOCH_REGDATE"));
        return Server.ok(new JSONObject().put("NOTICE_LIST", out));
    }

    /** Once a day (in the sent time zone): adds the attendance reward; a second try answers 9. */
    private static Object attendance(State st, Server.Request r, User u) throws Exception {
        u.timeZone = r.num("timeZone", u.timeZone);
        long today = State.day(u.timeZone);
        if (!u.attendedDays.add(today)) return Server.error(9);
        int count = st.attendanceByDay.merge(today, 1, Integer::sum);
        double reserve = st.reward(u, st.point("attendance_point"), "Attendance", 37, 0, "");
        return Server.ok(new JSONObject().put("TODAY_ATTENDANCE_CNT", count).put("CURRENT_USER_RESERVE", reserve)
                .put("TODAY_USER_ATTENDANCE_CNT", 1));
    }

    private static Object faq(State st) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>FAQ</title></head><body><h2>FAQ</h2>");
        JSONArray faq = st.settings.getJSONArray("faq");
        for (int i = 0; i < faq.length(); i++) {
            html.append("<h4>").append(escape(faq.getJSONObject(i).getString("Q"))).append("</h4><p>")
                    .append(escape(faq.getJSONObject(i).getString("A"))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
