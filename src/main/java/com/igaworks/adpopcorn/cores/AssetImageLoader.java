package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.igaworks.adpopcorn.cores.common.SdkLogger;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads the SDK's bundled images ("com/igaworks/adpopcorn/res/<name>.png", Java resources on the
 * class path, else the same path under assets/) into an ImageView, keeping each decoded once.
 */
public class AssetImageLoader {

	private static final HashMap<String, Bitmap> cache = new HashMap<>();

	/**
	 * asBackground sets the image as the view's background (stretched over the whole view, as the
	 * title-bar shadow is) instead of its image, which is what colour filters tint.
	 */
	public static void loadAssetImage(Context context, String path, ImageView view, boolean asBackground) {
		if (view == null)
			return;
		Bitmap bitmap = getBitmap(context, path);
		if (bitmap == null)
			return;
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		if (asBackground)
			view.setBackgroundDrawable(drawable);
		else
			view.setImageDrawable(drawable);
	}

	public static void load(Context context, String path, ImageView view, boolean asBackground) {
		loadAssetImage(context, path, view, asBackground);
	}

	public static void loadAsset(Context context, String path, ImageView view, boolean asBackground) {
		loadAssetImage(context, path, view, asBackground);
	}

	/**
	 * Drops the decoded images; views showing them keep theirs.
	 */
	public static synchronized void clear() {
		cache.clear();
	}

	private static synchronized Bitmap getBitmap(Context context, String path) {
		Bitmap bitmap = cache.get(path);
		if (bitmap != null)
			return bitmap;
		InputStream in = null;
		try {
			in = AssetImageLoader.class.getClassLoader().getResourceAsStream(path);
			if (in == null)
				in = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null)
				cache.put(path, bitmap);
		} catch (Exception e) {
			SdkLogger.log(context, "AssetImageLoader", "no image " + path, 3);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
