package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torlerio.whafflock.R;

/**
 * Shows the page in the "url" extra (offer links). Links that are not http(s), and Play Store
 * pages, are handed to the system (market app, browser).
 */
public class LinkWebViewActivity extends Activity {

    WebView webview;
    Button btnClose;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faq);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setDomStorageEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOutside(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getUrl();
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        if (openOutside(url)) {
            finish();
            return;
        }
        webview.loadUrl(url);
    }

    /** The page to show. */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /** Starts an outside app for url and returns true, or returns false for a page to load here. */
    private boolean openOutside(String url) {
        String lower = url.toLowerCase();
        boolean web = lower.startsWith("http://") || lower.startsWith("https://");
        if (web && !lower.contains("play.google.com/store/apps/details")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // Nothing can open the link; it is dropped.
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
