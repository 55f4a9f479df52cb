/*
 * Abstract base for ad formats. It holds the context, click URL, placement id and event receiver
 * shared by subclasses, along with string key constants. Subclasses supply the setters, the
 * listener registration, and native or MRAID loading. The one concrete method reports a click to
 * the server on the ad server's executor, records the sid that comes back, and gives the click
 * listener the URL to open.
 */
package com.valdedex.engage.publisher;

import android.content.Context;

import com.valdedex.android.volley.Request.Method;
import com.valdedex.android.volley.Response;
import com.valdedex.android.volley.VolleyError;
import com.valdedex.android.volley.toolbox.JsonObjectRequest;
import com.valdedex.engage.mediation.R1AdServer;
import com.valdedex.engage.utils.R1EngageLogEvent;
import com.valdedex.engage.utils.R1EngageLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class R1EngageAd {

	protected Context mContext;

	protected static final String R1_ENGAGE_PLACEMENT_ID = "r1EngagePlacementId";

	protected static final String R1_ENGAGE_CLICK_URL = "r1EngageClickUrl";

	protected static final String R1_ENGAGE_LOAD_URL = "r1EngageLoadUrl";
	
	protected static final String R1_ENGAGE_AD_TYPE = "r1EngageAdType";

	protected String mClickUrl;

	protected String mPlacementId;

	protected R1InternalEventBroadcastReceiver receiver;

	/**
	 * Set the Ad click url
	 * @param clickUrl Ad click url
	 */
	protected abstract void setR1AdClickUrl(String clickUrl);
	
	/**
	 * Set the Ad placement id
	 * @param trackId track id
	 */
	protected abstract void setR1EngagePlacementId(String trackId);

	
	/**
	 *  set ad Load listener 
	 */
	public abstract void loadAdListener (R1EngageAdListener loadAdListener);
	
	/**
	 * Load ad natively
	 */
	protected abstract void loadNativeAd();

	/**
	 * Load ad for  mraid web activity
	 * @param url ad load url
	 */
	protected abstract void loadMraidAd(String url);
	
	/**
	 * Reports the click to the server, stores the returned sid and passes the url to open to the listener.
	 */
	public static void notifyServerAbtClick(final String trackId, final String loadUrl,
			final String clickUrl, final Context context,final R1EngageAdClickListener adClickListener) {

		// The work runs on the ad server's executor; the HTTP request itself goes onto its Volley
		// queue.
		R1AdServer.getInstance(context).getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String newAdClickUrl = clickUrl;
				// The track id is joined with &, e.g. clickUrl .../click?a=1 with trackId 9 gives
				// .../click?a=1&trackId=9.
				if (trackId != null) {
					newAdClickUrl += "&trackId=" + trackId;
				}

				JSONObject postObject = new JSONObject();

				R1AdServer.getInstance(context).getLogEventListener()
						.onLogEventReceived(new R1EngageLogEvent("Ad Click Fired", "Click call fired", newAdClickUrl));

				R1EngageLogger.info("TEST CLICK", "TEST Click fired with " + newAdClickUrl);
				
				JsonObjectRequest req = new JsonObjectRequest(Method.GET, newAdClickUrl, postObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (response != null) {
									try {
										R1EngageLogger.info("TEST CLICK", "TEST Click Response Success "
												+ response.toString());

										R1AdServer.getInstance(context)
												.getLogEventListener()
												.onLogEventReceived(
														new R1EngageLogEvent("Ad Click Response", "Click call response",
																response.toString()));

										// A response without sid throws a JSONException that is
										// swallowed, so no sid is stored and the listener is not
										// called.
										String sid = response.getString("sid");
										String url = response.optString("url", null);
										String urlParams = response.optString("params", null);

										R1TransactionManager.getInstance().addSid(context, sid);
										
										// URL choice runs in order: a null loadUrl is passed on as
										// is; otherwise a server url wins, then params merged into
										// loadUrl, then loadUrl alone. The text null counts as
										// absent.
										if (loadUrl == null) {
											adClickListener.onAdClickListener(loadUrl);
										} else if (url != null && !url.equals("null")) {
											adClickListener.onAdClickListener(url);
										} else if (urlParams != null && !urlParams.equals("null")) {

											String params = urlParams;
											// A leading ? or & is dropped, and the rest is joined
											// with & or ? depending on whether loadUrl already has
											// a query. For example, page?x=1 with ?y=2 gives
											// page?x=1&y=2. A leading / is appended directly, so
											// page with /step gives page/step.
											if (params.startsWith("?") || params.startsWith("&")) {
												params = params.substring(1);
											} else if (params.startsWith("/")) {
												adClickListener.onAdClickListener(loadUrl + params);
												return;
											}

											if (loadUrl.contains("?")) {
												adClickListener.onAdClickListener(loadUrl + "&" + params);
											} else {
												adClickListener.onAdClickListener(loadUrl + "?" + params);
											}
										} else {
											adClickListener.onAdClickListener(loadUrl);
										}

									} catch (JSONException ignored) {
									}
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// On a network or server error, the listener still gets loadUrl,
								// and no sid is recorded.
								adClickListener.onAdClickListener(loadUrl);
								R1EngageLogger.error("Error", "error" + error.getLocalizedMessage());
							}
						});

				R1AdServer.getInstance(context).getQueue().add(req);
			}
		});
	}
}
