// Stand-in for the app's backend server (outside service; it can't be had): SMS check and invites.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

/**
 * SMS verification codes (printed to stdout and kept in {@link State.User#smsCode()}, no SMS is
 * sent), invite codes, the invite list and the install check. Entering an invite code pays the
 * invitee at once and the inviter once the invitee has passed the SMS check. The invite-code path
 * is the value R.string.torlerio_invitefriends_url must hold.
 */
class InviteHandler {

    static final String INVITEFRIENDS_PATH = "Invite/InsertInviteCode";
    private static final int SMS_PER_DAY = 4;
    private static final Random RANDOM = new Random();

    static void register(Server s, State st) {
        s.onUser("sms/CheckedSmsAuth", (r, u) -> Server.ok(new JSONObject()).put("RESULT", u.smsAuth ? 1 : 0));
        s.onUser("LockScreen/GetSmsAuthNumber", (r, u) -> sendCode(st, r, u));
        s.onUser("LockScreen/ConfirmSmsAuth", (r, u) -> confirmCode(st, r, u));
        s.onUser("Invite/RecommendInviteCode", (r, u) -> recommend(st, u));
        s.on(INVITEFRIENDS_PATH, r -> enterCode(st, r));
        s.onUser("invite/ListInviteUser", (r, u) -> listInvites(r, u));
        s.onUser("lockscreen/invitedInfo", (r, u) -> Server.ok(new JSONObject()).put("INVITED_INFO", new JSONObject()
                .put("IS_COMPLETE_INVITED", u.invitedBy != null ? 1 : 0).put("IS_COMPLETE_SMS_AUTH", u.smsAuth ? 1 : 0)));
        s.on("Invite/InstallCheckComplete", r -> {
            st.log("installCheck", r);
            return Server.ok(new JSONObject().put("guid", r.get("guid", "")));
        });
    }

    private static String number(Server.Request r) {
        return r.get("countryNumber", "").replaceAll("\\D", "") + "-" + r.get("mobileNumber", "").replaceAll("\\D", "");
    }

    /**
     * RESULT_CODE "0" sent; "-6" already verified (this user or this number); "-4" within a minute
     * of the last code; "-1" this user's or "-3" this number's daily limit reached.
     */
    private static Object sendCode(State st, Server.Request r, User u) throws Exception {
        String number = number(r);
        if (number.endsWith("-")) return Server.error(1);
        long now = System.currentTimeMillis();
        long today = State.day(u.timeZone);
        List<Long> byNumber = st.smsSendsByNumber.computeIfAbsent(number, k -> new ArrayList<>());
        String result = "0";
        boolean numberTaken = false;
        for (User other : st.users) if (other.smsAuth && number.equals(other.mobile)) numberTaken = true;
        if (u.smsAuth || numberTaken) result = "-6";
        else if (!u.smsSends.isEmpty() && now - u.smsSends.get(u.smsSends.size() - 1) < 60000) result = "-4";
        else if (countDay(u.smsSends, today, u.timeZone) >= SMS_PER_DAY) result = "-1";
        else if (countDay(byNumber, today, u.timeZone) >= SMS_PER_DAY) result = "-3";
        if ("0".equals(result)) {
            u.smsNumber = number;
            u.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
            u.smsSends.add(now);
            byNumber.add(now);
            System.out.println("[stub backend] SMS code for +" + number + ": " + u.smsCode);
        }
        return Server.ok(new JSONObject()).put("SMS_RESULT", new JSONObject().put("RESULT_CODE", result));
    }

    private static int countDay(List<Long> times, long day, double timeZone) {
        int n = 0;
        for (long t : times) if (State.dayOf(t, timeZone) == day) n++;
        return n;
    }

    /** RESULT 0 when the code matches the last one sent to that number; the number is then verified. */
    private static Object confirmCode(State st, Server.Request r, User u) throws Exception {
        boolean match = u.smsCode != null && number(r).equals(u.smsNumber) && u.smsCode.equals(r.get("authNumber", "").trim());
        if (match) {
            u.smsAuth = true;
            u.mobile = u.smsNumber;
            u.smsCode = null;
            if (u.invitedBy != null) payInviter(st, u);
        }
        return Server.ok(new JSONObject()).put("RESULT", match ? 0 : 1);
    }

    /** Pays the inviter of u for the invite still pending (IS_RESERVE 0). */
    private static void payInviter(State st, User u) throws Exception {
        for (JSONObject invite : u.invitedBy.invites) {
            if (invite.getInt("INVITED_USER_SEQ") == u.seq && invite.getInt("IS_RESERVE") == 0) {
                invite.put("IS_RESERVE", 1);
                st.reward(u.invitedBy, st.point("invite_point"), "Invite: " + u.name, 4, 0, "");
            }
        }
    }

    /** The code of the user with the most invites (other than the asker), or "" when there is none. */
    private static Object recommend(State st, User u) throws Exception {
        User best = null;
        for (User other : st.users) if (other != u && (best == null || other.invites.size() > best.invites.size())) best = other;
        return Server.ok(new JSONObject().put("invite", new JSONObject().put("INVITE_CODE", best == null ? "" : best.inviteCode)));
    }

    /** InviteRetCode: -1 no session, -2 already invited (or a loop), -3 no such code, -4 own code, 1 done. */
    private static Object enterCode(State st, Server.Request r) throws Exception {
        User u = st.user(r);
        String code = r.get("inviteCode", "").trim();
        User inviter = code.isEmpty() ? null : st.byInviteCode(code);
        int ret;
        if (u == null) ret = -1;
        else if (u.invitedBy != null) ret = -2;
        else if (inviter == null) ret = -3;
        else if (inviter == u) ret = -4;
        else if (inviter.invitedBy == u) ret = -2;
        else ret = 1;
        JSONObject data = new JSONObject().put("InviteRetCode", ret);
        if (ret != 1) return Server.ok(data);

        u.invitedBy = inviter;
        inviter.invites.add(new JSONObject().put("USER_INVITE_SEQ", inviter.invites.size() + 1).put("INVITED_USER_SEQ", u.seq)
                .put("INVITED_NAME", u.name).put("PROFILE_URL", u.profileUrl).put("EPOCH_CREATEDATEE", String.valueOf(State.nowSeconds()))
                .put("IS_RESERVE", 0).put("IS_RECOMMEND_CODE", r.integer("isRecommendCode", 0)));
        double reserve = st.reward(u, st.point("social_point"), "Invite code", 3, 0, "");
        if (u.smsAuth) payInviter(st, u);
        return Server.ok(data.put("CURRENT_USER_RESERVE", reserve));
    }

    /** The user's invites, newest first, below lastUserInviteSeq (-1: from the newest), pageSize at most. */
    private static Object listInvites(Server.Request r, User u) throws Exception {
        int last = r.integer("lastUserInviteSeq", -1);
        int size = r.integer("pageSize", 20);
        JSONArray out = new JSONArray();
        for (int i = u.invites.size() - 1; i >= 0 && out.length() < size; i--) {
            JSONObject invite = u.invites.get(i);
            if (last < 0 || invite.getInt("USER_INVITE_SEQ") < last) out.put(invite);
        }
        return Server.ok(new JSONObject().put("InviteList", out));
    }
}
