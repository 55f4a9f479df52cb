/*
 * Shows one rich push message in a web view; the message's id comes from the starting intent, or
 * from a later intent when the activity is reused. The message is taken from the manager; if it is
 * not there yet, this activity waits as the manager's listener for that id. A result for the
 * current id is loaded into the view, and an error closes the screen only when nothing is shown.
 * The listener is moved to the new id on each new intent and removed on destroy.
 */
package com.valdedex.emitter.richpush.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdedex.emitter.richpush.R1RichPushManager;
import com.valdedex.emitter.richpush.R1RichPushMessage;
import com.valdedex.emitter.richpush.R1RichPushWebView;

/**
 * Shows the rich push message named by the rich_push_id extra (started by
 * R1RichPushManager.showR1RichPushMessage). A message not stored yet is asked for from the inbox
 * and shown when it arrives; when it can't be had and nothing is shown, the screen ends.
 */
public class R1RichPushActivity extends Activity implements R1RichPushManager.OnMessageReceivedListener {

    private static final String EXTRA_RICH_PUSH_ID = "rich_push_id";

    private R1RichPushWebView webView;
    private String taskId;
    /**
     * True once a message for the current id has been loaded, which decides whether an error may
     * end the screen.
     */
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new R1RichPushWebView(this);
        setContentView(webView);
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        // Drop the listener of the previous id, so that its late result can no longer reach this
        // screen.
        if (taskId != null) {
            R1RichPushManager.getR1RichPushManager().removeListener(taskId, this);
        }
        taskId = intent.getStringExtra(EXTRA_RICH_PUSH_ID);
        if (TextUtils.isEmpty(taskId)) {
            finish();
            return;
        }
        R1RichPushMessage message = R1RichPushManager.getR1RichPushManager().getR1RichPushMessage(this, taskId, this);
        // A null message means none is stored yet, and this activity has been passed as the
        // listener for it.
        shown = message != null;
        if (shown) {
            webView.loadR1RichPush(message);
        }
    }

    @Override
    public void onResult(final R1RichPushMessage message) {
        // Posted to the UI thread, since the web view may only be touched there; on the UI thread
        // already, it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result for an earlier id after onNewIntent is ignored, and webView is null
                // after onDestroy.
                if (webView != null && message.getTaskId().equals(taskId)) {
                    shown = true;
                    webView.loadR1RichPush(message);
                }
            }
        });
    }

    @Override
    public void onError(R1RichPushMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stored copy already on screen stays; with nothing to show the screen ends.
                if (!shown) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        R1RichPushManager.getR1RichPushManager().removeListener(taskId, this);
        webView.destroy();
        // Cleared so that results posted after destroy find no view and do nothing.
        webView = null;
        super.onDestroy();
    }
}
