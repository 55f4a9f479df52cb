package com.torlerio.whafflock.util;

import android.os.Looper;

import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The app's HTTP path (HttpUtil, Fast Android Networking, OkHttp) to the backend at R.string.host, and the server rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private Server server;
    private String host;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
        host = TestApp.app().getString(R.string.host);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void formPostsAndGetsReachTheServerAndFailuresAreNetworkErrors() throws Exception {
        // POST form (a double leading slash and another letter case still reach the endpoint).
        Map<String, Object> params = new HashMap<>();
        params.put("affuwhaffToken", "stub-token-0001");
        params.put("country", "KR");
        Result r = call(host + "/USER/summarymypage", params);
        assertEquals(200, r.code);
        assertEquals(1300.0, r.json.getJSONObject("data").getDouble("CURRENCY_RATE"), 0);

        // GET when there are no parameters.
        r = call(host + "coin/ticker", null);
        assertEquals("43250.10", r.json.getString("USD_BTC"));

        // An unknown path (404), a page that is not JSON, and no server at all.
        for (String url : new String[]{host + "No/Such", host + TestApp.app().getString(R.string.faq_url),
                "http://127.0.0.1:1/User/insertUserNew"}) {
            r = call(url, new HashMap<String, Object>());
            assertEquals(url, HttpUtil.NETWORK_ERROR, r.code);
            assertNull(r.json);
        }
    }

    @Test
    public void sessionsAndTheBalanceFollowTheServersData() throws Exception {
        Map<String, Object> signUp = new HashMap<>();
        signUp.put("facebookId", "3000000000003");
        signUp.put("name", "Ola Other");
        signUp.put("andoridSecureKey", "device-3");
        signUp.put("email", null); // left out of the form, not sent as "null"
        JSONObject data = call(host + "User/insertUserNew", signUp).json.getJSONObject("data");
        assertEquals(1, data.getInt("IS_NEW_USER"));
        String token = data.getString("ACCESS_TOKEN");

        // The issued token is the session; a second login of that account replaces it.
        JSONObject main = summary(token).getJSONObject("data").getJSONObject("DetailMainData");
        assertEquals("Ola Other", main.getString("NAME"));
        assertEquals("", main.getString("EMAIL"));
        assertEquals(0.0, main.getDouble("CURRENT_USER_RESERVE"), 0);
        data = call(host + "User/insertUserNew", signUp).json.getJSONObject("data");
        assertEquals(0, data.getInt("IS_NEW_USER"));
        assertNotEquals(token, data.getString("ACCESS_TOKEN"));
        // Unknown token: 2 (the app clears its login); no token: 13.
        assertEquals(ReslutCode.MismatchCode, summary(token).getInt("errorCode"));
        assertEquals(ReslutCode.MISSMATCH_LOGIN_DATA, summary(null).getInt("errorCode"));

        // A reward adds a ledger row and changes the balance; the ledger adds up to the balance.
        Map<String, Object> auth = new HashMap<>();
        auth.put("affuwhaffToken", "stub-token-0001");
        auth.put("timeZone", 0);
        JSONObject attendance = call(host + "/UserAttendance/Insert", auth).json;
        assertEquals(6.31, attendance.getJSONObject("data").getDouble("CURRENT_USER_RESERVE"), 1e-9);
        assertEquals(9, call(host + "/UserAttendance/Insert", auth).json.getInt("errorCode"));
        JSONObject exchange = call(host + "/User/ListTotalExchange", auth).json.getJSONObject("data");
        double sum = 0;
        for (int i = 0; i < exchange.getJSONArray("ListUserRserve").length(); i++) {
            sum += exchange.getJSONArray("ListUserRserve").getJSONObject(i).getDouble("DOWNLOOD_SAVE_PRICE");
        }
        assertEquals(5, exchange.getJSONArray("ListUserRserve").length());
        assertEquals(6.31, sum, 1e-9);
        assertEquals("6.31", exchange.getString("CurrentUserReserve"));
    }

    private JSONObject summary(String token) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("affuwhaffToken", token);
        return call(host + "user/SummaryMyPage", p).json;
    }

    private static final class Result {
        JSONObject json;
        int code;
        boolean done;
    }

    /** HttpUtil.getHttpJson as the screens call it; runs the main looper until the listener is called. */
    private static Result call(String url, Map<String, Object> params) throws InterruptedException {
        final Result result = new Result();
        HttpUtil.getHttpJson(url, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject json, int code) {
                result.json = json;
                result.code = code;
                result.done = true;
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (!result.done && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }
}
