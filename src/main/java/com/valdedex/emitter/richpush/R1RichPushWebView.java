/*
 * Displays a rich push message's page in a WebView with JavaScript enabled and intercepts
 * navigation. URLs starting with sms, mailto, tel, market or maps go to another app through
 * ACTION_VIEW when one can handle them. URLs starting with r1connect are parsed into commands that
 * open a URL externally, finish the host Activity or go to R1RichPushManager as unknown.
 * loadR1RichPush posts to the view's thread, marks the message as read and loads its URL.
 */
package com.valdedex.emitter.richpush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public class R1RichPushWebView extends WebView {

    private WebViewClient webWiewClient;

    public R1RichPushWebView(Context context) {
        super(context);
        init(context);
    }

    public R1RichPushWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public R1RichPushWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * In the layout editor (isInEditMode), neither JavaScript nor the navigation client is
     * installed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        if(!isInEditMode()) {
            getSettings().setJavaScriptEnabled(true);
            webWiewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if(url != null) {
                        Context context = view.getContext();
                        if (url.startsWith("sms")) {
                            if(externalOpen(url, context))
                                return true;
                        } else if(url.startsWith("mailto")) {
                            if(externalOpen(url, context))
                                return true;
                        } else if(url.startsWith("tel")) {
                            if(externalOpen(url, context))
                                return true;
                        } else if(url.startsWith("market")) {
                            if(externalOpen(url, context))
                                return true;
                        } else if(url.startsWith("maps")) {
                            if(externalOpen(url, context))
                                return true;
                        } else if(url.startsWith("r1connect")) {
                            R1Command command = R1Command.parse(url);
                            executeComand(command);
                            return true;
                        }
                    }
                    return false;
                }
            };

            setWebViewClient(webWiewClient);
        }
    }

    /**
     * The resolveActivity check makes the method start nothing and return false when no app
     * handles the URL, instead of calling startActivity anyway.
     */
    private boolean externalOpen(String url, Context context) {
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * A null command is passed to unknownCommand, while a command with a null name is silently
     * dropped; "open" and "close" are handled here, and every other name goes to unknownCommand.
     */
    private void executeComand(R1Command command) {
        if(command == null) {
            R1RichPushManager.getR1RichPushManager().unknownCommand(this, command);
            return;
        }

        String commandName = command.getCommandName();
        HashMap<String,String> parameters = command.getParameters();

        if(commandName == null) {
           return;
        }

        if("open".equals(commandName)) {
            if(parameters != null) {
                String url = parameters.get("url");
                if(!TextUtils.isEmpty(url)) {
                    // If no app can handle the URL, nothing happens and the page stays as it is.
                    externalOpen(url, getContext());
                }
            }
            return;
        }

        if("close".equals(commandName)) {
            // close finishes the host only when the view's context is an Activity; otherwise the
            // command has no effect.
            if(getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.finish();
            }
            return;
        }
        R1RichPushManager.getR1RichPushManager().unknownCommand(this, command);
    }

    /**
     * post runs the work on the view's thread, so this can be called from any thread. A message
     * with an empty URL is neither marked read nor loaded.
     */
    public void loadR1RichPush(final R1RichPushMessage message) {
        if(message != null && !TextUtils.isEmpty(message.getUrl())) {
            post(new Runnable() {
                @Override
                public void run() {
                    R1RichPushManager.getR1RichPushManager().markR1RichPushMessageAsRead(R1RichPushWebView.this.getContext(), message);
                    loadUrl(message.getUrl());
                }
            });
        }
    }

    @Override
    public void onPause() {
        // WebView.onPause and onResume exist from API 11, so on API 10 and below the call is
        // skipped.
        if (Build.VERSION.SDK_INT > 10) {
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT > 10) {
            super.onResume();
        }
    }
}
