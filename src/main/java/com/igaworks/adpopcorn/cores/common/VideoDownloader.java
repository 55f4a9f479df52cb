package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file of ImageCache on its own thread: a video into igaw/cache/video, or an image
 * into igaw/cache (both named by ImageCache.md5Hex of the URL, when storage may be written), which
 * is then decoded, put in ImageCache's memory cache and shown in the ImageView it was started for.
 */
public class VideoDownloader extends Thread {

	/**
	 * The URL being loaded; ImageCache compares it to skip a second load into the same view.
	 */
	public String url;

	private final Context context;
	private final boolean video;
	private final WeakReference<ImageView> imageViewRef;
	private final int reqWidth;
	private final int reqHeight;
	private final ImageCache.BitmapCallback callback;
	private final boolean saveToDisk;
	private ImageCache.DownloaderDrawable drawable;
	private volatile boolean cancelled;

	/**
	 * A video download.
	 */
	public VideoDownloader(Context context, String url) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.url = url;
		this.video = true;
		this.imageViewRef = new WeakReference<>(null);
		this.reqWidth = 0;
		this.reqHeight = 0;
		this.callback = null;
		this.saveToDisk = true;
		setDaemon(true);
	}

	/**
	 * An image download for imageView; reqWidth and reqHeight (0 = full size) bound the decode.
	 */
	public VideoDownloader(Context context, String url, ImageView imageView, int reqWidth, int reqHeight,
			ImageCache.BitmapCallback callback, boolean saveToDisk) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.url = url;
		this.video = false;
		this.imageViewRef = new WeakReference<>(imageView);
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.callback = callback;
		this.saveToDisk = saveToDisk;
		setDaemon(true);
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Puts the placeholder that names this download into the view, so a later load of the same
	 * view finds (and may cancel) it.
	 */
	public void setDrawable(ImageCache.DownloaderDrawable drawable) {
		this.drawable = drawable;
		ImageView imageView = imageViewRef.get();
		if (imageView != null)
			imageView.setImageDrawable(drawable);
	}

	@Override
	public void run() {
		try {
			if (url == null || url.length() == 0)
				return;
			if (video) {
				// Streamed straight to the cache file; without storage there is nothing to keep.
				File file = cacheFile(true);
				if (file != null && download(file) != null)
					SdkLogger.log(context, "APDownloader", "Video downloaded : " + url, 3);
				return;
			}
			byte[] data = download(null);
			if (data == null || cancelled)
				return;
			if (saveToDisk)
				save(data);

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (reqWidth != 0 && reqHeight != 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = ImageCache.calculateInSampleSize(options, reqWidth, reqHeight);
			}
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null)
				return;
			if (ImageCache.bitmapCache != null)
				ImageCache.bitmapCache.put(url, bitmap);

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (cancelled)
						return;
					if (callback != null)
						callback.onBitmapLoaded(bitmap);
					ImageView imageView = imageViewRef.get();
					// Only while the view still shows this download's placeholder.
					if (imageView != null && (drawable == null || imageView.getDrawable() == drawable))
						imageView.setImageBitmap(bitmap);
				}
			});
		} catch (Throwable e) {
			SdkLogger.log(context, "APDownloader", "download failed : " + url + " " + e, 3);
		}
	}

	/**
	 * With a target file the body is written there (through a temporary name, so a half-written
	 * file is never found) and an empty array is returned; otherwise the body is returned. Null
	 * on an HTTP error or a cancel.
	 */
	private byte[] download(File target) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setInstanceFollowRedirects(true);
		File temp = target == null ? null : new File(target.getParentFile(), target.getName() + ".part");
		try {
			if (connection.getResponseCode() >= 400)
				return null;
			InputStream in = connection.getInputStream();
			OutputStream out = temp == null ? new ByteArrayOutputStream() : new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (cancelled)
						return null;
					out.write(buffer, 0, read);
				}
			} finally {
				try {
					in.close();
				} finally {
					out.close();
				}
			}
			if (temp == null)
				return ((ByteArrayOutputStream) out).toByteArray();
			if (!temp.renameTo(target))
				return null;
			return new byte[0];
		} finally {
			connection.disconnect();
			if (temp != null && temp.exists())
				temp.delete();
		}
	}

	private void save(byte[] data) {
		try {
			File file = cacheFile(false);
			if (file == null)
				return;
			File temp = new File(file.getParentFile(), file.getName() + ".part");
			FileOutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!temp.renameTo(file))
				temp.delete();
		} catch (Exception e) {
			SdkLogger.log(context, "APDownloader", "cache write failed : " + e, 3);
		}
	}

	/**
	 * Where ImageCache.getCacheFilePath looks for this URL's file, or null when external storage
	 * may not be written.
	 */
	private File cacheFile(boolean videoFolder) {
		boolean permitted;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			permitted = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
		else
			permitted = context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		String name = ImageCache.md5Hex(url);
		if (!permitted || name == null)
			return null;
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw" + "/cache" + (videoFolder ? "/video" : ""));
		if (!folder.exists() && !folder.mkdirs())
			return null;
		return new File(folder, name);
	}
}
