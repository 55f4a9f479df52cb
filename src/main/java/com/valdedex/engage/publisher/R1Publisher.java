/*
 * Hosts an ad web page in an activity: onCreate builds the controller, attaches an ad listener and
 * web view clients, starts loading the url and sets the resulting view as content. Ad load,
 * failure, close and click callbacks are rebroadcast as internal actions. The back key, pause and
 * resume are passed on to the controller's web view. A pause while finishing tells
 * R1TransactionManager that the user has left ad content, which can start a completion check. A
 * dialog that cannot be cancelled reports a lost connection.
 */
package com.valdedex.engage.publisher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class R1Publisher extends R1BaseActivity {

    /**
     * Message of the alert that onCreateDialog builds for NO_CONNECTION.
     */
    private static final String LOAD_ERROR_STRING = "Load Error. The Internet connection appears to be offline.";
    /**
     * Dialog id that onCreateDialog turns into the connection error alert; any other id gives a
     * null dialog.
     */
    public static final int NO_CONNECTION = 1;

    private ProgressBar progress;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener and web view clients are attached before loadUrl, so callbacks from the
        // first load already reach them.
        controller = new R1NativeController(this, placementType, placementId);

        // Every callback except onAdOpen, which does nothing, sends one internal broadcast built
        // with the application context.
        controller.setAdListener(new R1NativeController.NativeAdListener() {
            @Override
            public void onAdLoaded(View view) {
                R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.load",
                        getApplicationContext());
            }

            @Override
            public void onAdFailedToLoad() {
                R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.fail",
                        getApplicationContext());
            }

            @Override
            public void onAdOpen() {
            }

            @Override
            public void onAdClose() {
                R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.close",
                        getApplicationContext());
            }

            @Override
            public void onAdClick() {
                R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.click",
                        getApplicationContext());
            }
        });

        controller.attachWebViewClients();

        controller.loadUrl(url);

        // Below API 11 the web view's own layout becomes the content, otherwise the controller's
        // ad container does; both fill the window.
        if (Build.VERSION.SDK_INT < 11) {
            setContentView(controller.getWebView().getLayout(),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            setContentView(controller.getAdContainer(),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view state goes into the bundle only when both controller and web view exist.
        if (controller != null && controller.getWebView() != null) {
            controller.getWebView().saveState(outState);
        }
    }

    /**
     * Both progress methods do nothing while progress is null, including after onDestroy has
     * cleared it.
     */
    public void showProgress() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed only when the web view reports a back callback; otherwise the default
        // handling runs, which may close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (controller.getWebView() != null) && controller.getWebView().isBackCallback()) {
            controller.getWebView().pressedBackKey();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (controller.getWebView() != null) {
            controller.getWebView().onPause();
        }

        // if user forced to leave publisher ad view, let's check points counter
        if (isFinishing()) {
            // Only a final pause decrements the manager's enter count; when that count reaches
            // zero the manager checks the stored sids with the server.
            R1TransactionManager.getInstance().returnFromAdContent(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (controller.getWebView() != null) {
            controller.getWebView().onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.destroy();
        }

        progress = null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case NO_CONNECTION: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Back and outside touches cannot dismiss the alert. Its button closes it and
                // finishes the activity only if no page has loaded yet, so an ad page already on
                // screen stays open.
                builder.setMessage(LOAD_ERROR_STRING).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                if ((controller.getWebView() != null)) {
                                    dialog.dismiss();
                                    if (!controller.getWebView().isFirstPageLoaded()) {
                                        finish();
                                    }
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                dialog = alert;
                break;
            }

            default: {
                break;
            }
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
