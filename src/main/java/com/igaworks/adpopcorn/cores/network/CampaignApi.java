package com.igaworks.adpopcorn.cores.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.CommonUtils;
import com.igaworks.adpopcorn.cores.common.SdkLogger;
import com.igaworks.adpopcorn.cores.model.ApiResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's HTTP client. Every answer goes to the listener on the main thread, with the request
 * type it was sent with. In the ApiResult the body is the message (never null, "" when there is
 * none) and success is set when the call failed (I/O error, timeout or HTTP status 400 and up):
 * the callers show their error dialogs for it and parse the body only when it is false.
 *
 * The offer server's address is the string resource "igaw_offer_server" of the app: the JSON
 * requests keep the path of the URL they are given and go to that address instead of the host
 * written in the code. The campaign list has no URL in the code; it is that address plus LIST_PATH.
 */
public class CampaignApi {

	public interface NetResponseListener {
		void onNetResponseListener(int type, ApiResult result);
	}

	public static final String SERVER_ADDRESS_RESOURCE = "igaw_offer_server";
	public static final String LIST_PATH = "ap/v3/sdk/media/MediaService.svc/getcampaignlist";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "CampaignApi");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CampaignApi(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The offer server's address from the app's resources, "" when the app has none.
	 */
	public static String getServerAddress(Context context) {
		try {
			int id = context.getResources().getIdentifier(SERVER_ADDRESS_RESOURCE, "string", context.getPackageName());
			return id == 0 ? "" : context.getString(id).trim();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The offer server's address plus path, or null when no address is set.
	 */
	public static String serverUrl(Context context, String path) {
		String base = getServerAddress(context);
		if (base.length() == 0)
			return null;
		return (base.endsWith("/") ? base : base + "/") + (path.startsWith("/") ? path.substring(1) : path);
	}

	/**
	 * The URL with its scheme and host replaced by the configured address; unchanged when none is
	 * set or it already starts with that address.
	 */
	private String resolve(String url) {
		String base = getServerAddress(context);
		if (url == null || base.length() == 0 || url.startsWith(base))
			return url;
		int hostStart = url.indexOf("://");
		if (hostStart < 0)
			return url;
		int pathStart = url.indexOf('/', hostStart + 3);
		return serverUrl(context, pathStart < 0 ? "" : url.substring(pathStart));
	}

	/**
	 * POSTs the JSON body to the offer server.
	 */
	public void request(int type, String url, JSONObject body, NetResponseListener listener) {
		send(type, resolve(url), body == null ? "{}" : body.toString(), listener);
	}

	public void requestPost(int type, String url, JSONObject body, NetResponseListener listener) {
		request(type, url, body, listener);
	}

	/**
	 * A GET of url plus query (a report ping). The URL is one the server sent, so it is used as it
	 * is; a query starting with '&' starts the query string when the URL has none.
	 */
	public void request(int type, String url, String query, NetResponseListener listener) {
		String target = url;
		if (query != null && query.length() > 0) {
			if (!url.contains("?") && query.startsWith("&"))
				target = url + "?" + query.substring(1);
			else
				target = url + query;
		}
		send(type, target, null, listener);
	}

	/**
	 * Checks on this device whether the package is installed: isCompleted() (isPackageInstalled())
	 * is true when it is. extra is "" at every caller.
	 */
	public void requestAppCheck(final int type, final String packageName, String extra, final NetResponseListener listener) {
		final ApiResult result = new ApiResult();
		result.setMessage("");
		result.setSuccess(false);
		boolean installed = false;
		try {
			if (packageName != null && packageName.length() > 0) {
				context.getPackageManager().getPackageInfo(packageName, 0);
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		result.setCompleted(installed);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onNetResponseListener(type, result);
			}
		});
	}

	public void checkPackageName(int type, String packageName, String extra, NetResponseListener listener) {
		requestAppCheck(type, packageName, extra, listener);
	}

	/**
	 * Requests one page of the campaign list (answered as type 6). campaignKeys are the stored keys
	 * (InstallCampaignStore.getCampaignKeys). The server's word on this device and user
	 * (DeviceStatus.update) is taken before the listener runs.
	 */
	public void getCampaignList(boolean offerwall, final Context context, int pageIndex, String campaignKeys, final NetResponseListener listener) {
		final String url = serverUrl(this.context, LIST_PATH);
		final SdkCore sdkCore = SdkCore.getInstance(this.context);
		JSONObject body = new JSONObject();
		try {
			body.put("usn", sdkCore.getUserId());
			body.put("page", pageIndex);
			body.put("campaign_keys", campaignKeys == null ? "" : campaignKeys);
			body.put("network", CommonUtils.getNetworkType(this.context));
			body.put("market", sdkCore.getMarketPlace());
			body.put("filter", new JSONObject(sdkCore.getUserFilters()));
			body.put("cash_reward_app", sdkCore.isCashRewardApp());
			body.put("offerwall", offerwall);
			body.put("language", Locale.getDefault().getLanguage());
		} catch (Exception e) {
		}
		send(6, url, body.toString(), new NetResponseListener() {
			@Override
			public void onNetResponseListener(int type, ApiResult result) {
				if (!result.isSuccess() && result.getMessage().length() > 0) {
					try {
						sdkCore.getDeviceStatus().update(new JSONObject(result.getMessage()));
					} catch (Exception e) {
					}
				}
				if (listener != null)
					listener.onNetResponseListener(type, result);
			}
		});
	}

	/**
	 * postBody null sends a GET; a null url (no server address) fails at once.
	 */
	private void send(final int type, final String url, final String postBody, final NetResponseListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final ApiResult result = new ApiResult();
				result.setMessage("");
				if (url == null) {
					result.setSuccess(true);
					result.setErrorCode("no_server");
					SdkLogger.log(context, "CampaignApi", "type " + type + ": no offer server address (" + SERVER_ADDRESS_RESOURCE + ")", 3);
				} else {
					call(url, postBody, result);
					SdkLogger.log(context, "CampaignApi", "type " + type + " " + url + " -> " + result.getMessage(), 3);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onNetResponseListener(type, result);
					}
				});
			}
		});
	}

	private void call(String url, String postBody, ApiResult result) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (postBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1)
					bytes.write(buffer, 0, read);
				in.close();
				body = bytes.toString("UTF-8");
			}
			result.setErrorCode(String.valueOf(code));
			result.setSuccess(code >= 400);
			result.setMessage(code >= 400 ? "" : body);
		} catch (SocketTimeoutException e) {
			result.setErrorCode("timeout");
			result.setSuccess(true);
		} catch (Exception e) {
			result.setErrorCode(e.getClass().getSimpleName());
			result.setSuccess(true);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
