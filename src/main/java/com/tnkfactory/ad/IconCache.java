package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The ads' app icons, by app id: in memory and as files in the cache directory (tnkad/icon_ID).
 * A cached icon counts only when it is at least as new as the ad's update time. Icons come from
 * an icon URL, or else from the ad server by app id.
 */
class IconCache {

	private static final IconCache instance = new IconCache();

	private final Map<Long, Bitmap> icons = new HashMap<Long, Bitmap>();
	private final Map<Long, Long> stamps = new HashMap<Long, Long>();

	static IconCache getInstance() {
		return instance;
	}

	private static File iconFile(Context context, long appId) {
		File dir = new File(context.getCacheDir(), "tnkad");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "icon_" + appId);
	}

	/** The cached icon, or null when there is none as new as updateMillis. */
	synchronized Bitmap getIcon(Context context, long appId, long updateMillis) {
		Long stamp = stamps.get(appId);
		if (stamp != null && stamp >= updateMillis) {
			return icons.get(appId);
		}
		File file = iconFile(context, appId);
		if (file.exists() && file.length() > 0 && file.lastModified() >= updateMillis) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				icons.put(appId, bitmap);
				stamps.put(appId, file.lastModified());
			}
			return bitmap;
		}
		return null;
	}

	Bitmap getCachedIcon(Context context, long appId, long updateMillis) {
		return getIcon(context, appId, updateMillis);
	}

	Bitmap getIconBitmap(Context context, long appId, long updateMillis) {
		return getIcon(context, appId, updateMillis);
	}

	Bitmap get(Context context, long appId, long updateMillis) {
		return getIcon(context, appId, updateMillis);
	}

	/** Downloads the icon from its URL and caches it. Null on failure. */
	Bitmap loadIcon(Context context, long appId, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] bytes;
			try {
				bytes = ViewUtils.readBytes(in);
			} finally {
				in.close();
			}
			return store(context, appId, bytes);
		} catch (Exception e) {
			Logger.e("ICLI " + appId + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Asks the ad server for the app's icon and caches it. Null on failure. */
	Bitmap loadDefaultIcon(Context context, long appId) {
		try {
			byte[] bytes = AdSettings.getInstance(context).getRequester().requestImageBytes(appId);
			return bytes == null ? null : store(context, appId, bytes);
		} catch (Exception e) {
			Logger.e("ICLD " + appId + " : " + e);
			return null;
		}
	}

	void refresh(Context context, long appId) {
		loadDefaultIcon(context, appId);
	}

	private synchronized Bitmap store(Context context, long appId, byte[] bytes) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			return null;
		}
		File file = iconFile(context, appId);
		ViewUtils.writeToFile(bytes, file);
		icons.put(appId, bitmap);
		stamps.put(appId, file.exists() ? file.lastModified() : System.currentTimeMillis());
		return bitmap;
	}
}
