package com.tnkfactory.ad;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ad videos kept as files in the cache directory (tnkad/video), named after the URL's last path
 * segment. A file counts as complete when its length is the size the ad gave (or any length when
 * no size is given).
 */
class VideoCache {

	private static File videoFile(Context context, String url) {
		File dir = new File(context.getCacheDir(), "tnkad/video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, url.substring(url.lastIndexOf('/') + 1));
	}

	/** The local path of the video, downloading it unless already complete; null on failure. */
	static String download(Context context, String url, long size) {
		File file = videoFile(context, url);
		if (file.exists() && file.length() > 0 && (size <= 0 || file.length() == size)) {
			return file.getPath();
		}
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			}
			if (size > 0 && part.length() != size) {
				part.delete();
				return null;
			}
			return part.renameTo(file) ? file.getPath() : null;
		} catch (Exception e) {
			Logger.e("VCDL " + url + " : " + e);
			part.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The local path of a complete cached video, or null. */
	static String getCachedPath(Context context, String url) {
		File file = videoFile(context, url);
		return file.exists() && file.length() > 0 ? file.getPath() : null;
	}
}
