package com.tnkfactory.ad;

import android.util.Base64;

import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ad server's RPC client. A call is a JSON POST to serverUrl + service + "/" + method whose
 * body carries who is asking (app_nm, app_pkg, adid, dev_id, dev_key, which the request objects
 * leave out), the positional arguments and any extras. ValueObject arguments travel as
 * {"rows": [...]}. The answer is {"result": ...}: rows (a ValueObject), int (Integer), longs
 * (long[]), bytes (base64, byte[]), error (an AdException) or null. A failed call returns the
 * Throwable instead of throwing it.
 */
class BaseRequester {

	final RequestParams params;
	/** The same object as params; some callers read it under this name. */
	final RequestParams requestParams;
	final FlagStore flagStore;
	final boolean debug;
	/** This app as the ad pages know it: refTag names it in the banner's close page. */
	final AppInfo appInfo = new AppInfo();

	static class AppInfo {
		String refTag = "";
	}

	BaseRequester(RequestParams p, FlagStore s, boolean debug) {
		this.params = p;
		this.requestParams = p;
		this.flagStore = s;
		this.debug = debug;
	}

	Object invokeService(String service, String method, Object[] args) {
		return invokeServiceWithExtras(service, method, args, null);
	}

	Object callService(String service, String method, Object[] args) {
		return invokeService(service, method, args);
	}

	Object invokeServiceWithExtras(String service, String method, Object[] args, Map<String, Object> extras) {
		HttpURLConnection conn = null;
		try {
			JSONObject body = new JSONObject();
			body.put("app_nm", params.appName);
			body.put("app_pkg", params.appPackage);
			body.put("adid", params.adId);
			body.put("dev_id", params.deviceId);
			body.put("dev_key", params.deviceKey);
			JSONArray jargs = new JSONArray();
			for (Object arg : args) {
				jargs.put(toJson(arg));
			}
			body.put("args", jargs);
			if (extras != null) {
				body.put("extras", new JSONObject(extras));
			}
			if (debug) {
				Logger.d(service + "/" + method + " " + jargs);
			}

			conn = (HttpURLConnection) new URL(UrlConstants.serverUrl() + service + "/" + method).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return new AdException(service + "/" + method + " answered " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0; ) {
				buf.write(chunk, 0, n);
			}
			in.close();
			JSONObject answer = new JSONObject(new String(buf.toByteArray(), "UTF-8"));
			return fromJson(answer.opt("result"));
		} catch (Throwable t) {
			Logger.e(service + "/" + method + " : " + t);
			return t;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Object toJson(Object arg) throws Exception {
		if (arg == null) {
			return JSONObject.NULL;
		}
		if (arg instanceof ValueObject) {
			ValueObject vo = (ValueObject) arg;
			JSONArray rows = new JSONArray();
			for (int i = 0; i < vo.size(); i++) {
				JSONObject row = new JSONObject();
				for (Map.Entry<String, Object> e : vo.getRow(i).entrySet()) {
					Object v = e.getValue();
					if (v == null || v instanceof Number || v instanceof String || v instanceof Boolean) {
						row.put(e.getKey(), v == null ? JSONObject.NULL : v);
					}
				}
				rows.put(row);
			}
			return new JSONObject().put("rows", rows);
		}
		return arg;
	}

	private static Object fromJson(Object result) throws Exception {
		if (!(result instanceof JSONObject)) {
			return null;
		}
		JSONObject r = (JSONObject) result;
		if (r.has("error")) {
			return new AdException(r.getString("error"));
		}
		if (r.has("int")) {
			return r.getInt("int");
		}
		if (r.has("longs")) {
			JSONArray a = r.getJSONArray("longs");
			long[] out = new long[a.length()];
			for (int i = 0; i < out.length; i++) {
				out[i] = a.getLong(i);
			}
			return out;
		}
		if (r.has("bytes")) {
			return Base64.decode(r.getString("bytes"), Base64.DEFAULT);
		}
		if (r.has("rows")) {
			ValueObject vo = new ValueObject();
			JSONArray rows = r.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject jrow = rows.getJSONObject(i);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (Iterator<String> keys = jrow.keys(); keys.hasNext(); ) {
					String key = keys.next();
					row.put(key, jrow.isNull(key) ? null : jrow.get(key));
				}
				vo.addRow(row);
			}
			return vo;
		}
		return null;
	}
}
