// Stand-in for the Facebook SDK's LoginManager (outside sign-in service; not on Maven Central).
// There is no Facebook sign-in here. The account of this machine's user is a setting: the system
// property facebook.login.id (with facebook.login.name and facebook.login.email, which GraphRequest
// answers). With it set, a login succeeds as that account; without it, the login is cancelled, as
// by a user who closes the login screen. The callback runs on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Posted, because the caller registers its callback right after this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                String id = System.getProperty("facebook.login.id", "");
                if (id.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken("local-" + id)));
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
