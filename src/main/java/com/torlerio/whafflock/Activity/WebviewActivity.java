/*
 * Shows a full-screen web page for a URL passed in the launching intent, with its title, a load
 * progress bar and buttons to share the link or close. The LINKURL, DESCRIPTION and TITLE extras
 * are read once in onCreate and reused by the title, the loader and the share action. Back steps
 * through the web view's history before leaving, and touches outside the window's bounds are
 * dropped.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.view.TorlerioWebView;

public class WebviewActivity extends Activity {

	String strlinkUrl;
	String strDescription;
	String strTitle;

	TorlerioWebView mTorlerioWebview;

	ProgressBar progressBar;

	Button menuShareBtn;
	Button menuCloseBtn;
	TextView	txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		Intent receivedIntnet = getIntent();
		strlinkUrl 			= receivedIntnet.getStringExtra("LINKURL");
		strDescription 		= receivedIntnet.getStringExtra("DESCRIPTION");
		strTitle			= receivedIntnet.getStringExtra("TITLE");


		// Must run before loadUrl, which needs mTorlerioWebview assigned, and after the extras are
		// read, since it sets the title.
		initUI();

		mTorlerioWebview.loadUrl(strlinkUrl);

		setListener();
	}

	private void initUI() {
		
		menuShareBtn 		= (Button) findViewById(R.id.menuShareBtn);
		menuCloseBtn 		= (Button) findViewById(R.id.menuCloseBtn);
		txtTitle 			= (TextView ) findViewById(R.id.title);
		mTorlerioWebview		= (TorlerioWebView) findViewById(R.id.webView);
		
		progressBar 		= (ProgressBar) findViewById(R.id.webviewHorizontalProgress);
		progressBar.setVisibility(ProgressBar.VISIBLE);

		txtTitle.setText(strTitle);
	}

	private void setListener() {
		
		menuShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The shared text is the URL, a newline, then the description with a fixed source
				// suffix. The title goes in the subject, and the chooser lets the user pick the
				// receiving app.
				String shareLink = strlinkUrl + "\n"+strDescription + " - from Torlerio";
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
				startActivity(Intent.createChooser(sendIntent, "Share"));
	
			}
		});

		menuCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
										
			}

		});

		mTorlerioWebview.setOnWebviewListener(new TorlerioWebView.OnWebviewListener() {
			@Override
			public void started() {
			}

			@Override
			public void progress(int progress) {

				progressBar.setProgress(progress);
				// The bar is made visible in initUI and hidden once loading reports 100. Lower
				// values only move the bar.
				if (progress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}

			@Override
			public void finished() {
			}

			@Override
			public void error() {
				
			}

		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Fills the decor view's hit rectangle and compares it with the touch coordinates.
		// Returning false means the event is delivered to no view.
		Rect rect = new Rect();
		getWindow().getDecorView().getHitRect(rect);

		// ignore touches outside the window
		if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
			return false;
		}
		
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public void onBackPressed() {

		// Walks back through pages visited inside the web view before leaving the screen.
		if (mTorlerioWebview.canGoBack()) {
			mTorlerioWebview.goBack();
		} else {

			finish();
			// Zero animation ids suppress the exit transition when the screen closes.
			overridePendingTransition(0, 0);
			return;

		}
	}
}
