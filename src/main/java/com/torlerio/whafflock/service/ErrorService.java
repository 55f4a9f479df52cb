/*
 * Reports an error string to a server. When the service is started with an Intent whose extras
 * hold an "error" key, it packs that message with device build fields, fixed app values and the
 * locale's country into a parameter map. It then passes the map to HttpUtil.getHttpJson at the
 * host resource plus "User/ErrorLog" and ignores the reply.
 */
package com.torlerio.whafflock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ErrorService extends Service {
    public ErrorService() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Nothing is sent without an "error" extra; a null Intent or missing extras go
            // straight to the return.
            if (bundle != null && bundle.containsKey("error")) {
                String errorMessage = bundle.getString("error");
                String country = getResources().getConfiguration().locale.getCountry();

                Map<String, Object> params = new HashMap<>();
                params.put("manufacturer", Build.MANUFACTURER);
                params.put("_model", Build.MODEL);
                params.put("fingerprint", Build.FINGERPRINT);
                params.put("product", Build.PRODUCT);
                params.put("brand", Build.BRAND);
                params.put("hardware", Build.HARDWARE);
                params.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
                params.put("error_message", errorMessage);
                params.put("app_type", "2");
                params.put("version_name", "93");
                params.put("country", country);

                String urlStr = getString(R.string.host) + "User/ErrorLog";
                // The listener body is empty, so the response and its code are dropped and a
                // failed upload leaves no trace here.
                HttpUtil.getHttpJson(urlStr, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, int code) {

                    }
                });
            }
        }

        // The start mode is left to the base Service, and nothing here calls stopSelf, so the
        // service stays started after the request is handed off.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind get no interface; work arrives only through onStartCommand.
        return null;
    }
}
