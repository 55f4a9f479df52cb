// Stand-in for the app's backend server (outside service; it can't be had): payout endpoints.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

/**
 * Exchange (payout) requests with their history, the balance, the payout options and the coin
 * ticker. The payout request path is the value R.string.torlerio_usermoney_url must hold.
 */
class ExchangeHandler {

    static final String USERMONEY_PATH = "user/InsertRequestUserRefund";

    static void register(Server s, State st) {
        s.onUser("User/ListTotalExchange", (r, u) -> list(st, r, u));
        s.onUser("user/DetailRequestUserRefund", (r, u) -> Server.ok(new JSONObject().put("CurrentUserReserve", String.valueOf(u.reserve))));
        s.onUser(USERMONEY_PATH, (r, u) -> request(st, r, u));
        s.on("coin/ticker", r -> {
            JSONObject coin = st.settings.getJSONObject("coin");
            return new JSONObject().put("errorCode", 0)
                    .put("USD_BTC", coin.getString("USD_BTC")).put("USD_ETH", coin.getString("USD_ETH"));
        });
    }

    /** Payout history and reward ledger (newest first) and the payout options for COUNTRY. */
    private static Object list(State st, Server.Request r, User u) throws Exception {
        JSONArray refunds = new JSONArray();
        for (int i = u.refunds.size() - 1; i >= 0; i--) refunds.put(u.refunds.get(i));
        JSONArray ledger = new JSONArray();
        for (int i = u.ledger.size() - 1; i >= 0; i--) ledger.put(u.ledger.get(i));
        JSONArray options = new JSONArray();
        String country = r.get("COUNTRY", r.get("country", ""));
        for (int i = 0; i < st.exchangeTypes.length(); i++) {
            if (State.forCountry(st.exchangeTypes.getJSONObject(i), country)) options.put(st.exchangeTypes.getJSONObject(i));
        }
        return Server.ok(new JSONObject()
                .put("ListUserRefund", refunds)
                .put("ListUserRserve", ledger)
                .put("ListRefundType", options)
                .put("CurrentUserReserve", String.valueOf(u.reserve)));
    }

    /** CURRENCY_RATE of the country's currency (the one user/SummaryMyPage gives the app). */
    private static double currencyRate(State st, String country) throws Exception {
        JSONObject currencies = st.settings.getJSONObject("currency");
        JSONObject currency = currencies.optJSONObject(country.toUpperCase());
        return (currency == null ? currencies.getJSONObject("ALL") : currency).getDouble("CURRENCY_RATE");
    }

    /**
     * Takes wantPrice off the balance when the balance covers it and refundType names a payout
     * option. Coupon options (type 3, 5) are issued at once (STATUS 1, the code in EXTRA_DATA1);
     * the others wait as STATUS 0.
     */
    private static Object request(State st, Server.Request r, User u) throws Exception {
        double want = State.money(r.num("wantPrice", 0));
        int refundType = r.integer("refundType", -1);
        JSONObject option = null;
        for (int i = 0; i < st.exchangeTypes.length(); i++) {
            if (st.exchangeTypes.getJSONObject(i).getInt("media_code") == refundType) option = st.exchangeTypes.getJSONObject(i);
        }
        if (option == null) return Server.error(1);
        int type = option.getInt("type");
        // A pulsa (type 4) amount comes in the user's currency, as the app sends the row's local price.
        if (type == 4) want = want / currencyRate(st, r.get("country", ""));
        if (want <= 0 || want > u.reserve) return Server.error(1);
        boolean coupon = type == 3 || type == 5;
        if (!coupon && r.get("extraData1", "").trim().isEmpty()) return Server.error(1);

        int seq = u.refunds.size() + 1;
        JSONObject row = new JSONObject()
                .put("REFUND_SEQ", seq)
                .put("REFUND_TYPE", refundType)
                .put("WANT_PRICE", want)
                .put("STATUS", coupon ? 1 : 0)
                .put("EPOCH_WANT_DATE", String.valueOf(State.nowSeconds()))
                .put("EXTRA_DATA1", coupon ? String.format("C%d-%04d-%04d", refundType, u.seq, seq) : r.get("extraData1"))
                .put("EXTRA_DATA2", r.get("extraData2", ""))
                .put("EXTRA_DATA3", r.get("extraData3", ""))
                .put("ERROR_DESC", "");
        for (String key : new String[]{"icon_url", "title", "type", "coupon_url", "coupon_color", "coupon_text_color", "description", "is_flag"}) {
            row.put(key, option.get(key));
        }
        u.refunds.add(row);
        u.reserve = State.money(u.reserve - want);
        return Server.ok(new JSONObject().put("REFUND_SEQ", seq).put("CurrentUserReserve", String.valueOf(u.reserve)));
    }
}
