/*
 * Shows a help page inside a full-screen WebView with JavaScript enabled. A progress bar is
 * visible while pages load and is hidden each time one finishes. Links open inside the same view,
 * and the close button ends the activity.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torlerio.whafflock.R;

public class FaqActivity extends Activity {

    private WebView webview;

    Button btnClose;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView adds content, or
        // Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 바 없애기
        setContentView(R.layout.faq);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The page address is the host resource followed directly by the FAQ path resource.
        // Nothing is inserted between the two strings.
        webview.loadUrl(getString(R.string.host)+ getString(R.string.faq_url));
        webview.setWebViewClient(new WebViewClient(){
            // Returning true keeps every link inside this WebView instead of handing it to an
            // external browser. The bar is shown again here, so a followed link shows progress.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden on every finished page, whether it is the first load or a
                // followed link.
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

    }
}
