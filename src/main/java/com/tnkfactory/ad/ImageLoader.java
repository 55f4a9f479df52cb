/*
 * Fetches ad images by URL and keeps a copy on disk in a "tnkad" folder, with the file named after
 * the URL's last path segment. decodeImage reads the disk copy when it is at least as new as the
 * caller's timestamp; otherwise it makes a conditional HTTP request and saves freshly downloaded
 * bytes. loadImageAndPurge uses the app cache folder. Afterwards, at most once per day by the
 * stored purge time, it deletes cached files older than 21 days (1814400000 ms).
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

	/**
	 * A lastModfied of 0 always triggers a server check, because the cache-hit path requires a
	 * nonzero timestamp.
	 */
	public static Bitmap loadImage(Context context, String mediaUrl, long lastModfied) {
		String fileName = fileNameFromUrl(mediaUrl);
		if (fileName == null)
			return null;
		File file = getImageFile(context, fileName);
		return decodeImage(file, mediaUrl, lastModfied);
	}
	
	private static File getImageFile(Context context, String fileName) {
		try {
			File imgDir = null;
			// From API 19 images go to the app-specific external Pictures folder. Earlier versions
			// use the internal cache folder.
			if (Build.VERSION.SDK_INT >= 19) {
				imgDir = new File( context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tnkad");
			} else {
				imgDir = new File( context.getCacheDir(), "tnkad" );
			}
			if (!imgDir.exists()) {
				imgDir.mkdirs();
			}
			return new File( imgDir, fileName);
		} catch (Exception e) {
			Log.e( "tnkad", "GFCF " + e.toString() );
			return null;
		}
	}
	
	private static File getCacheFile(Context context, String fileName) {
		try {
			File imgDir = new File( context.getCacheDir(), "tnkad" );
			if (!imgDir.exists()) {
				imgDir.mkdirs();
			}
			return new File( imgDir, fileName);
		} catch (Exception e) {
			Log.e( "tnkad", "GICF " + e.toString() );
			return null;
		}
	}
	
	private static String fileNameFromUrl(String url) {
		String fileName = null;
		try {
			if (url != null && url.length() > 0) {
				// Keeps everything after the last slash; for example, ".../img/a.png" gives
				// "a.png". A string with no slash gives index -1, so the whole string becomes the
				// name.
				int idx = url.lastIndexOf("/");
				fileName = url.substring(idx + 1);
			}
		} catch (Exception e) {
			Logger.e( "GFFU " + url + " : " + e.toString() );
		}
		return fileName;
	}
	private static Bitmap decodeImage(File imageFile, String mediaUrl, long lastModfied) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			long lastFileModfied = 0L;
			// A missing or empty file keeps timestamp 0. That never satisfies the cache check, and
			// If-Modified-Since 0 asks for the full image.
			if (imageFile.exists() && imageFile.length() > 0L) {
				lastFileModfied = imageFile.lastModified();
			}
			
			// Cached file is up to date.
			if (lastModfied != 0L && lastFileModfied >= lastModfied) {
				is = new FileInputStream(imageFile);
			} else {
				// Ask the server, download the image unless not modified.
				URL url = new URL(mediaUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// Sends the local copy's time, so the server can answer 304 and the disk file is
				// decoded without downloading.
				conn.setIfModifiedSince(lastFileModfied);
	
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					// The whole body is read into memory so the same bytes can be decoded and also
					// written to the cache file.
					byte[] cache = ViewUtils.readBytes(is);
					bitmap = BitmapFactory.decodeByteArray(cache, 0, cache.length);
					// a failed cache write still returns the decoded bitmap
					ViewUtils.writeToFile(cache, imageFile);
					return bitmap;
				} else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					is = new FileInputStream(imageFile);
				} else {
					// Any other status returns null. The finally block still closes the stream and
					// disconnects.
					return null;
				}
			}
	
			// Reached on a cache hit or a 304 answer. A stream BitmapFactory cannot decode yields
			// null.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Throwable t) {
			Logger.e("fad : error reading image " + t.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	private static void purgeOldCache(Context context) {
		// 86400000 ms is one day, so a purge runs at most once per day.
		if (System.currentTimeMillis() - AdIntervalChecker.getCachePurgeTime(context) < 86400000L)
			return;
		
		Log.d("tnkad", "## fad cache purge.");
		try {
			File cacheDir = new File( context.getCacheDir(), "tnkad" );
			long oldTime = System.currentTimeMillis() - 1814400000L;
			// If the folder cannot be listed, the exception is logged and the purge time is still
			// recorded below.
			for (File file : cacheDir.listFiles()) {
				if (file.exists() && file.isFile()) {
					if (file.lastModified() < oldTime) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			Logger.e("PICF " + e.toString());
		}
		
		// Recorded even after a failed purge, so the next attempt waits another day.
		AdIntervalChecker.setCachePurgeTime(context);
	}
	
	public static Bitmap loadImageAndPurge(Context context, String mediaUrl,
			long lastModfied) {
		String fileName = fileNameFromUrl(mediaUrl);
		if (fileName == null)
			return null;
		File file = getCacheFile(context, fileName);
		Bitmap bitmap = decodeImage(file, mediaUrl, lastModfied);
		purgeOldCache(context);
		return bitmap;
	}
}
