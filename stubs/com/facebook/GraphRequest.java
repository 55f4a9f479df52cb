// Stand-in for the Facebook SDK's GraphRequest (outside Graph API service; not on Maven Central).
// There is no Graph API here: a "me" request answers, on the main looper, with the account that the
// LoginManager stand-in signed in (the facebook.login.* system properties), or with no object when
// no account was signed in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    private JSONObject me() {
        String id = System.getProperty("facebook.login.id", "");
        if (accessToken == null || id.isEmpty() || !accessToken.getToken().equals("local-" + id)) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("id", id)
                    .put("name", System.getProperty("facebook.login.name", ""))
                    .put("email", System.getProperty("facebook.login.email", ""))
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
        } catch (JSONException e) {
            return null;
        }
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(me(), new GraphResponse());
            }
        });
    }
}
