package com.torlerio.whafflock.Fragment;

import android.os.Bundle;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchange tab of the main pager. ExchageFragment draws the payout options; this page fetches
 * them from the server each time its view is created.
 */
public class MainExchangeFragment extends ExchageFragment {

    /**
     * Key of the payout-method rows inside "data" of User/ListTotalExchange.
     */
    public static final String PAYOUT_LIST_KEY = "ListRefundType";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and spinner exist once onCreateView has run, so the reply can fill them.
        getData();
    }

    private void getData() {
        String url = getString(R.string.host) + "User/ListTotalExchange";
        Map<String, Object> param = new HashMap<>();
        LoginInfo.AutoAuth(getActivity(), param);
        param.put("COUNTRY", Locale.getDefault().getCountry());
        param.put("LANG", Locale.getDefault().getLanguage());

        HttpUtil.getHttpJson(url, param, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int errorCode) {
                // The page may have been dropped by the pager before the reply arrived.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                if (result == null) {
                    ReslutCode.showErrorMSG(getActivity(), ReslutCode.ErrorCode);
                    return;
                }
                try {
                    if (result.getInt("errorCode") == ReslutCode.JsonOKCode) {
                        create(CommonUtil.getListDic(result.getJSONObject("data"), PAYOUT_LIST_KEY));
                    } else {
                        ReslutCode.showErrorMSG(getActivity(), result.getInt("errorCode"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
