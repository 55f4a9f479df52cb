package com.valdedex.engage.publisher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class R1WebView extends WebView {

	/**
	 * A URL containing this marker anywhere is handed to another app through ACTION_VIEW instead
	 * of loading in this view.
	 */
	private static final String EXTERNAL_BROWSER_WORD = "#openextwin";
	/**
	 * Compared with the lower-cased NetworkInfo type name in getType; a MOBILE match is reported
	 * to the page as "celular", not as this value.
	 */
	public static final String WIFI = "wifi";
	public static final String MOBILE = "mobile";
	/**
	 * Root returned by getLayout: it holds browserFrameLayout, which stacks contentView (holding
	 * this view) under customViewLayout (holding fullscreen custom views).
	 */
	private FrameLayout mainLayout;
	private FrameLayout browserFrameLayout;
	private FrameLayout contentView;
	private FrameLayout customViewLayout;
	/**
	 * Non-null only while a custom view is shown, and used as the guard that rejects a second one.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback webChromeClientCallback;
	/**
	 * Set by the first onPageFinished and never cleared; onReceivedError reads it to tell an
	 * initial load failure from a later one.
	 */
	private boolean firstPageLoaded;
	/**
	 * Flag to indicate if back key callback is registered from JS
	 */
	private boolean backCallback;
	/**
	 * Stays true across onPause, so onResume knows it must register the receiver again.
	 */
	private boolean receiverInited;

	/**
	 * Tells the page the current network as 'wifi', 'celular' or 'none' by calling
	 * R1Native._connectionCallback.
	 */
	private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			final String type = getType(activeNetwork);

			StringBuilder js = new StringBuilder();
			js.append("R1Native._connectionCallback('").append(type)
					.append("');");

			// evaluateJavascript is only called above JELLY_BEAN_MR2; older versions run the same
			// script through a javascript: URL.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				evaluateJavascript(js.toString(), null);
			} else {
				loadUrl("javascript: " + js.toString());
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(8)
	private void init(Context context) {
		mainLayout = new FrameLayout(context);
		browserFrameLayout = new FrameLayout(context);
		contentView = new FrameLayout(context);
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			browserFrameLayout.addView(contentView, params);

			customViewLayout = new FrameLayout(context);
			customViewLayout.setVisibility(View.GONE);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			browserFrameLayout.addView(customViewLayout, params);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(browserFrameLayout, params);
		WebSettings webSettings = getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT < 19) {
			webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}

		// This view becomes a child of contentView, so callers attach getLayout() to their
		// hierarchy rather than this view.
		contentView.addView(this);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
	}

	public R1WebView(Context context) {
		super(context);
		init(context);
	}

	public FrameLayout getLayout() {
		return mainLayout;
	}

	private boolean javascriptInterfaceBroken;

	/**
	 * Installs the clients, so it must run before the page uses the bridge. signature is the
	 * prefix that marks a prompt() message as a bridge call, and name is the global JS name the
	 * object or stub gets.
	 */
	public void fixWebViewJSInterface(Object obj, String name, String signature) {

		// On Android 2.3 the JavaScript interface is treated as broken and a
		// prompt()-based bridge is used instead.

		if (Build.VERSION.RELEASE.startsWith("2.3") || Build.VERSION.SDK_INT < 17) {
			javascriptInterfaceBroken = true;
		} else {
			addJavascriptInterface(obj, name);
		}

		setWebViewClient(new R1WebViewClient(obj, name, signature));
		setWebChromeClient(new R1WebChromeClient(obj, signature));

	}


	/**
	 * Width in dp, truncated: e.g. 1080 px at density 3.0 gives 360. Before layout it falls back
	 * to a parent R1EngageBannerView, otherwise it returns 0.
	 */
	public int getRequestWidth() {
		float density = getContext().getResources().getDisplayMetrics().density;
		int width = 0;

		if (getWidth() > 0) {
			width = (int) (getWidth() / density);
		} else {
			ViewParent p = getParent();
			if (p instanceof R1EngageBannerView) {
				width = (int) (((R1EngageBannerView) p).getWidth() / density);
			}
		}
		return width;
	}

	/**
	 * Same as getRequestWidth for height, e.g. 150 px at density 1.5 gives 100.
	 */
	public int getRequestHeight() {
		float density = getContext().getResources().getDisplayMetrics().density;
		int height = 0;
		if (getHeight() > 0) {
			height = (int) (getHeight() / density);
		} else {
			ViewParent p = getParent();
			if (p instanceof R1EngageBannerView) {
				height = (int) (((R1EngageBannerView) p).getHeight() / density);
			}
		}
		return height;
	}

	public boolean isBackCallback() {
		return backCallback;
	}

	public void registerBackCallback() {
		backCallback = true;
	}

	public void unregisterBackCallback() {
		backCallback = false;
	}

	/**
	 * Calls R1Native._backCallback() in the page without checking backCallback.
	 */
	public void pressedBackKey() {
		String js = "R1Native._backCallback();";

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			evaluateJavascript(js, null);
		} else {
			loadUrl("javascript: " + js);
		}
	}

	public boolean isFirstPageLoaded() {
		return firstPageLoaded;
	}

	/**
	 * force registers again even when receiverInited is already set; onResume relies on it after
	 * onPause unregistered. Does nothing without a context.
	 */
	public void registerConnectionCallback(boolean force) {
		if (getContext() == null) {
			return;
		}

		if (force || !receiverInited) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getContext().registerReceiver(connectionChangeReceiver, filter);
			receiverInited = true;
		}
	}

	public void unregisterConnectionCallback() {
		if (!receiverInited) {
			return;
		}

		// Failures are swallowed so the flag is cleared regardless.
		try {
			getContext().unregisterReceiver(connectionChangeReceiver);
		} catch (Exception e) {
			/* ignored */
		}
		receiverInited = false;
	}

	@Override
	public void onPause() {
		// WebView.onPause is only called above GINGERBREAD_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			super.onPause();
		}
		// receiverInited is left true on purpose so onResume re-registers.
		if (receiverInited) {
			getContext().unregisterReceiver(connectionChangeReceiver);
		}
	}

	@Override
	public void onResume() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			super.onResume();
		}
		if (receiverInited) {
			registerConnectionCallback(true);
		}
	}

	private class R1WebChromeClient extends WebChromeClient {

		private Object jsInterface;
		private String jsSignature;

		public R1WebChromeClient(Object jsInterface, String jsSignature) {
			this.jsInterface = jsInterface;
			this.jsSignature = jsSignature;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {

			// Only prompts carrying the signature while the fallback is active are handled; any
			// other prompt returns false and keeps the default behaviour.
			if (javascriptInterfaceBroken && !TextUtils.isEmpty(message)
					&& message.startsWith(jsSignature)) {

				try {
					// This is the fixed-up method call from the JS side
					String methodCall = message
							.substring(jsSignature.length());
					// The payload comes from the generateJS stub, which turns every argument into
					// a string: with signature "sig:", the message
					// sig:{"name":"foo","len":1,"args":["a"]} invokes foo("a").
					JSONObject object = new JSONObject(methodCall);
					String methodName = object.getString("name");

					// The first public method with a matching name wins; overloads are not told
					// apart by argument count.
					Method methods[] = jsInterface.getClass().getMethods();
					for (Method method : methods) {
						if (isBridgeMethod(method)
								&& method.getName().equals(methodName)) {
							JSONArray methodArgs = object.getJSONArray("args");
							Object args[] = new Object[methodArgs.length()];
							for (int i = 0; i < methodArgs.length(); i++) {
								args[i] = methodArgs.get(i);
							}

							Object ret = method.invoke(jsInterface, args);

							// Convert return value to a JSON object
							JSONObject res = new JSONObject();
							// The stub parses this JSON and returns its "result" field to the JS
							// caller.
							res.put("result", ret);

							// Issue return value
							result.confirm(res.toString());

							return true;
						}
					}

					Log.e("R1WebViewClient",
							"shouldOverrideUrlLoading: Could not find method '"
									+ methodName + "()'.");
					// No bridge method with that name: the prompt is cancelled.
					result.cancel();
					return true;

				} catch (IllegalArgumentException e) {
					// invoke throws this when the argument count or types do not fit the method.
					Log.e("R1WebViewClient",
							"shouldOverrideUrlLoading: Please ensure your JSInterface methods only have String as parameters.");
					result.cancel();
					return true;
				} catch (IllegalAccessException e) {
					Log.e("R1WebViewClient", "onJsPrompt", e);
					result.cancel();
					return true;
				} catch (InvocationTargetException e) {
					Log.e("R1WebViewClient", "onJsPrompt", e);
					result.cancel();
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					result.cancel();
					return true;
				}
			}
			return false;
		}

		@Override
		@TargetApi(7)
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The web view is hidden here even when the new view is rejected because one is
			// already shown.
			setVisibility(View.GONE);
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				customViewLayout.addView(view);
				customView = view;
				webChromeClientCallback = callback;
				customViewLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		@TargetApi(7)
		public void onHideCustomView() {
			if (customView != null) {
				customView.setVisibility(View.GONE);

				customViewLayout.removeView(customView);
				customView = null;

				customViewLayout.setVisibility(View.GONE);
				// Tells WebView the custom view is gone, then the web view is shown again.
				webChromeClientCallback.onCustomViewHidden();
				setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Handles load events, every page navigation and the r1nativecall initialize handshake.
	 */
	private class R1WebViewClient extends WebViewClient {

		private Object jsInterface;
		private String jsInterfaceName, jsSignature;

		public R1WebViewClient(Object jsInterface, String jsInterfaceName,
				String jsSignature) {
			this.jsInterface = jsInterface;
			this.jsInterfaceName = jsInterfaceName;
			this.jsSignature = jsSignature;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!firstPageLoaded) {
				firstPageLoaded = true;
			}
			// createInstance must come before CookieSyncManager.getInstance, which throws if no
			// instance exists.
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			if (CookieSyncManager.getInstance() != null) {
				CookieSyncManager.getInstance().sync();
			}
			Context ctx = getContext();
			if (ctx instanceof R1Publisher) {
				((R1Publisher) ctx).hideProgress();
			}
		}

		/**
		 * Returns an empty string unless the fallback is active. Otherwise it defines a global
		 * named jsInterfaceName whose _gbFix sends a call as signature plus JSON via prompt() and
		 * returns the parsed result, then adds one wrapper per bridge method, e.g. foo becomes
		 * name.foo = function() { return this._gbFix('foo', arguments); }.
		 */
		public String generateJS() {
			StringBuilder gbjs = new StringBuilder();

			if (javascriptInterfaceBroken) {
				gbjs.append("var ");
				gbjs.append(jsInterfaceName);
				gbjs.append(" = {");
				gbjs.append("   _gbFix: function(fxname, xargs) {");
				gbjs.append("    var args = new Array();");
				gbjs.append("    for (var i = 0; i < xargs.length; i++) {");
				gbjs.append("      args.push(xargs[i].toString());");
				gbjs.append("    };");
				gbjs.append("    var data = { name: fxname, len: args.length, args: args };");
				gbjs.append("    var json = JSON.stringify(data);");
				gbjs.append("    var res = prompt('");
				gbjs.append(jsSignature);
				gbjs.append("' + json);");
				gbjs.append("    return JSON.parse(res)['result'];");
				gbjs.append("  }");
				gbjs.append("};");

				Method methods[] = jsInterface.getClass().getMethods();
				for (Method m : methods) {
					if (!isBridgeMethod(m)) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append(jsInterfaceName);
					sb.append(".");
					sb.append(m.getName());
					sb.append(" = function() { return this._gbFix('");
					sb.append(m.getName());
					sb.append("', arguments); };");
					gbjs.append(sb);
				}
			}

			return gbjs.toString();
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// r1nativecall URLs never navigate; only initialize does anything, and other such URLs
			// are dropped.
			if (url.startsWith("r1nativecall:")) {
				if (url.startsWith("r1nativecall://initialize")) {
					// Posted so the script runs on the view's thread after this callback returns;
					// the stub is injected before initializationComplete so the page can use it at
					// once.
					view.post(new Runnable() {

						@Override
						public void run() {
							if (javascriptInterfaceBroken) {
								String s = generateJS();
								view.loadUrl("javascript: " + s.toString());
							}

							String initComplete = "R1InternalSocialBridge.initializationComplete('android');";
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
								view.evaluateJavascript(initComplete, null);
							} else {
								view.loadUrl("javascript: " + initComplete);
							}
						}

					});

				}
			} else if ((url != null) && url.contains(EXTERNAL_BROWSER_WORD)) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				getContext().startActivity(browserIntent);
			} else {
				view.loadUrl(url);
			}
			// Always true, so the view itself loads every URL that is not handled above.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Context ctx = getContext();
			if (ctx instanceof R1Publisher) {
				((R1Publisher) ctx).hideProgress();
				// Only a failure before any page finished blanks the view and shows dialog 1;
				// later errors just hide progress.
				if (!firstPageLoaded) {
					loadUrl("about:blank");
					try {
						((R1Publisher) ctx).showDialog(1);
					} catch (Throwable e) {

					}
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Context ctx = getContext();
			if (ctx instanceof R1Publisher) {
				((R1Publisher) ctx).showProgress();
			}
		}

	}

	/**
	 * Excludes only methods declared by Object, so every other public method, inherited ones
	 * included, is reachable from the page.
	 */
	private static boolean isBridgeMethod(Method method) {
		return method.getDeclaringClass() != Object.class;
	}

	/**
	 * Case-insensitive match on the type name; a null network or any type other than wifi or
	 * mobile yields "none".
	 */
	private String getType(NetworkInfo activeNetwork) {
		String type = "none";
		if (activeNetwork != null) {
			String typeName = activeNetwork.getTypeName();
			if (typeName.toLowerCase(Locale.US).equals(WIFI)) {
				type = WIFI;
			} else if (typeName.toLowerCase(Locale.US).equals(MOBILE)) {
				type = "celular";
			}
		}
		return type;
	}

}
