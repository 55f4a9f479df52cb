/*
 * Keeps a memory cache of decoded bitmaps keyed by URL and a disk cache on external storage, where
 * each file is named by the MD5 hex of its URL. loadImage checks the memory map, then decodes the
 * disk file, and starts a VideoDownloader with the view, size and callback only when both miss.
 * recentKeys records request order, most recent first, and drives eviction once the map passes 70
 * entries. All state is static and shared: init or the null checks in loadImage create the
 * collections, and clearCache empties them and trims the disk folder.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.WeakHashMap;

public class ImageCache {
	
	/**
	 * Receives each bitmap that loadImage finds in memory or decodes from disk, before it is set
	 * on the view.
	 */
	public static interface BitmapCallback {
		public void onBitmapLoaded(final Bitmap bitmap);
	}
	
	/**
	 * WeakHashMap entries drop out once their key is no longer strongly referenced, so a lookup
	 * can miss even without eviction.
	 */
	public static WeakHashMap bitmapCache = new WeakHashMap();
	/**
	 * URLs in request order: index 0 is the latest and the last element is the oldest, which
	 * loadImage evicts first.
	 */
	public static ArrayList recentKeys = new ArrayList();
	
	/**
	 * Starting sample size for decoding; 1 keeps full resolution, and calculateInSampleSize
	 * doubles from this value.
	 */
	public static int defaultSampleSize = 1;
	
	/**
	 * Doubles the sample size while half the image still exceeds the request in both dimensions.
	 * Example with defaultSampleSize 1: a 1000x800 image and a 200x200 request give halves of 500
	 * and 400; both exceed 200, so the size rises to 2, then 400/2 = 200 is not above 200, so 2 is
	 * returned and the decode comes out at 500x400.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = defaultSampleSize;

	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * Decodes the file for fileName from the main cache folder, returning null when
	 * getCacheFilePath finds none. With both sizes non-zero, a bounds-only pass reads the image
	 * size to choose the sample size; with either size zero, defaultSampleSize is used. These
	 * options, including RGB_565 at two bytes per pixel, apply only when rubyCache is true;
	 * otherwise the file is decoded with defaults.
	 */
	private static Bitmap decodeBitmap(Context context, final String fileName, int reqWidth, int reqHeight, boolean cleared, boolean rubyCache) {
		try {
			String cacheFilePath = ImageCache.getCacheFilePath(context, fileName, false);
			if(cacheFilePath == null) return null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			int inSampleSize = defaultSampleSize;
			if(reqWidth != 0 && reqHeight != 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(cacheFilePath, options);
				options.inJustDecodeBounds = false;
				inSampleSize = ImageCache.calculateInSampleSize(options, reqWidth, reqHeight);
			}
			options.inSampleSize = inSampleSize;
    		options.inPreferredConfig = Bitmap.Config.RGB_565;
    		
    		if(rubyCache) {
    			return BitmapFactory.decodeFile(cacheFilePath, options);			
    		} else {
    			return BitmapFactory.decodeFile(cacheFilePath);
    		}
		} catch(java.lang.OutOfMemoryError oome) {
			oome.printStackTrace();
			// On OutOfMemoryError one map entry, whichever the iterator yields first, is dropped
			// and a collection is requested; cleared limits this to one retry, so a second failure
			// returns null.
			try {
				// Free one cached bitmap and retry once
				Iterator iter = bitmapCache.keySet().iterator();
				if(iter != null && iter.hasNext()) {
					String urlString = (String) iter.next();
					Bitmap bitmap = (Bitmap) bitmapCache.get(urlString);
					if(bitmap != null) {
						bitmapCache.remove(urlString);
					}
				}
				
				System.gc();
				if(!cleared) {
					return decodeBitmap(context, fileName, reqWidth, reqHeight, true, rubyCache);
				}
			} catch(Exception e) {
				e.printStackTrace();
				System.gc();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Finds the downloader tied to a view through a DownloaderDrawable on it; returns null for a
	 * null view, any other drawable, or a downloader already collected.
	 */
	private static VideoDownloader getDownloader(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloaderDrawable) {
				DownloaderDrawable downloadedDrawable = (DownloaderDrawable)drawable;
				return downloadedDrawable.getDownloader();
			}
		}
		return null;
	}
	
	/**
	 * Transparent placeholder that points back to its downloader through a weak reference, so this
	 * link alone does not keep the downloader alive.
	 */
	static class DownloaderDrawable extends ColorDrawable {
		private final WeakReference downloaderRef;
		public DownloaderDrawable(VideoDownloader downloader) {
			super(Color.TRANSPARENT);
			downloaderRef = new WeakReference(downloader);
		}
		
		public VideoDownloader getDownloader() {
			return (VideoDownloader) downloaderRef.get();
		}
	}
	
	/**
	 * Returns the absolute path of the cached file for urlString only if that file already exists;
	 * it returns null when WRITE_EXTERNAL_STORAGE is not granted, the hash fails, the file is
	 * absent or anything throws. rubyCache selects the video subfolder instead of the main cache
	 * folder.
	 */
	public static String getCacheFilePath(Context applicationContext, String urlString, boolean rubyCache) {
		try {
			boolean externalStoragePermission = false;
			// From API 23 the permission is checked on the context; earlier versions ask
			// PackageManager about this package.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				externalStoragePermission = applicationContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
			}
			else {
				externalStoragePermission = (applicationContext.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", applicationContext.getPackageName()) == PackageManager.PERMISSION_GRANTED);
			}
			
			if (!externalStoragePermission)
				return null;
			
			File cacheFolder = null;
			if(rubyCache) {
				cacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw" + "/cache" + "/video");
			} else {
				cacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw" + "/cache");
			}
			if(!cacheFolder.exists()) 
				cacheFolder.mkdirs();
			
			try
			{
				// A .nomedia file keeps the media scanner from indexing the cached files; if it
				// cannot be created, the lookup still goes on.
				File noMediaFile = new File(cacheFolder, ".nomedia");
				
				if (!noMediaFile.exists())
				{
					noMediaFile.createNewFile();
				}
			}
			catch (Exception ex)
			{
				
			}
			
			String imageFileHexName = md5Hex(urlString);
			if (imageFileHexName == null || imageFileHexName.length() <= 0)
				return null;
			
			File imageFile = new File(cacheFolder, imageFileHexName);
			if(imageFile.exists()) {
				return imageFile.getAbsolutePath();
			}
		} catch(Exception e) {
		}
		return null;
	}
	
	/**
	 * Formats the 16 MD5 bytes of message, encoded in the default charset, as 32 uppercase hex
	 * digits; %02X prints a negative byte as unsigned, so -1 gives "FF". Returns null if hashing
	 * throws.
	 */
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			return String.format("%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X", digest[0], digest[1], digest[2], digest[3], digest[4], digest[5], digest[6], digest[7], digest[8], digest[9], digest[10], digest[11], digest[12], digest[13], digest[14], digest[15]);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void clearCache(Context context) {
		try {
			if(bitmapCache != null) {
				// Keys are copied to an array first, so removing entries does not disturb a live
				// key-set iteration.
				Object[] pics = bitmapCache.keySet().toArray();
				for(int i=0; i<pics.length; i++) {
					String key  = (String)pics[i];
					Bitmap bitmap = (Bitmap)bitmapCache.get(key);
					if(bitmap != null) {
						bitmapCache.remove(key);
					}
				}
				bitmapCache.clear();
			}
			if(recentKeys != null)
				recentKeys.clear();
		} catch(Exception e) {
			// If anything above fails, both collections are still emptied.
			if(bitmapCache != null)
				bitmapCache.clear();
			if(recentKeys != null)
				recentKeys.clear();
		}
		
		try {
			File cacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw" + "/cache");
			if(cacheFolder == null || !cacheFolder.exists())
				return;
			
			// Trim the cache folder to 140 files, oldest first
			if(cacheFolder != null && cacheFolder.listFiles().length > 150) {
				// Trimming starts only above 150 entries and stops at 140, e.g. 155 entries lose
				// their 15 oldest files. Directories such as video are counted but skipped, and
				// .nomedia can be deleted here; getCacheFilePath recreates it on its next call.
				int totalFileCount = cacheFolder.listFiles().length;
				SdkLogger.log(context, "APDownloader", "Delete local image file : " + totalFileCount, 3);
				
				File files[] = cacheFolder.listFiles();
				// Sorting by ascending lastModified puts the oldest files first, so they are
				// deleted first.
				Arrays.sort(files, new Comparator() {
				    public int compare(Object o1, Object o2) {
				        if (((File)o1).lastModified() > ((File)o2).lastModified()) {
				            return 1;
				        } else if (((File)o1).lastModified() == ((File)o2).lastModified()) {
				            return 0;
				        } else {
				            return -1;
				        }
			        }
			    });
				for(File file: files) {
					if(file.isFile()) {
						Calendar date = Calendar.getInstance();
						date.setTimeInMillis(file.lastModified());
						file.delete();
						totalFileCount--;
						if(totalFileCount <= 140)
							break;
					}
				}
				SdkLogger.log(context, "APDownloader", "Delete local image file : " + totalFileCount, 3);
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Starts a VideoDownloader unless the file for the URL already exists in the video subfolder;
	 * a null path for any reason, a missing permission included, leads to a download.
	 */
	public static void downloadVideo(Context context, final String urlString) {
		final String fileName = urlString;
		String cacheFilePath = getCacheFilePath(context, fileName, true);
		if(cacheFilePath != null) return;
		
		SdkLogger.log(context, "APDownloader", "Video downloading...", 3);
		VideoDownloader runnable = new VideoDownloader(context, urlString);
		runnable.start();
	}
	
	/**
	 * Gives the bitmap for urlString to cb and then to imageView with FIT_XY scaling. Exceptions
	 * are swallowed, so a failure leaves the view unchanged.
	 */
	public static void loadImage(Context context, final String urlString, final ImageView imageView, int reqWidth, int reqHeight, BitmapCallback cb) {
		try {
			final String fileName = urlString;
			if(bitmapCache == null) {
				bitmapCache = new WeakHashMap();
			}
			
			try {
				if(recentKeys == null)
					recentKeys = new ArrayList();
				
				// Moves the URL to the front, first removing its earlier occurrence, so each URL
				// appears only once.
				int indexOfRecentKeys = recentKeys.indexOf(fileName);
				if(indexOfRecentKeys >= 0) {
					recentKeys.remove(indexOfRecentKeys);
				}
				recentKeys.add(0, fileName);
			} catch(Exception e) {
			}
			
			Bitmap bitmap = null;
			boolean setCache = false;
			bitmap = (Bitmap)bitmapCache.get(fileName);
			if(bitmap == null) {
				// A miss decodes with rubyCache true, so the requested size and RGB_565 apply;
				// setCache is set even when decoding fails.
				bitmap = decodeBitmap(context, fileName, reqWidth, reqHeight, false, true);
				if(bitmap != null) {
					bitmapCache.put(fileName, bitmap);
				}
				setCache = true;
			}
			if(bitmap != null) {
				if(cb != null) {
					cb.onBitmapLoaded(bitmap);
				}
				if(imageView != null) {
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setImageBitmap(bitmap);
				}
			} else {
				// Not in memory or on disk: a download starts unless the view already carries a
				// downloader for this same URL.
				if(shouldStartLoad(fileName, imageView)) {
					// Above 70 entries, the whole map is dropped before the download starts.
					if(bitmapCache.size() > 70)
						bitmapCache.clear();
					
					if(imageView != null) {
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setBackgroundColor(Color.TRANSPARENT);
					}
					
					VideoDownloader runnable = new VideoDownloader(context, fileName, imageView, reqWidth, reqHeight, cb, true);
					DownloaderDrawable drawable = new DownloaderDrawable(runnable);
					runnable.setDrawable(drawable);
					runnable.start();
				}
			}
			
			// After a miss, while the map still holds more than 70 entries, the oldest requested
			// URL leaves both the map and recentKeys; each call evicts at most one entry.
			if(setCache && bitmapCache.size() > 70) {
				try {
					int indexOfRecentKeys = recentKeys.size() - 1;
					Bitmap recentBitmap = (Bitmap) bitmapCache.get(recentKeys.get(indexOfRecentKeys));
					if(recentBitmap != null) {
						bitmapCache.remove(recentKeys.get(indexOfRecentKeys));
					}
					recentKeys.remove(indexOfRecentKeys);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch(Exception e) {
		
		}
	}
	

	
	/**
	 * A downloader for another URL, or one with no URL, is cancelled and a new load is allowed;
	 * one for the same URL is already loading, so the result is false. A null view, or a view
	 * without a downloader, always allows a load.
	 */
	private static boolean shouldStartLoad(String fileName, ImageView imageView) {
		VideoDownloader downloader = getDownloader(imageView);
		if (downloader != null) {
			String downloaderFileName = downloader.url;
			if (downloaderFileName == null || !downloaderFileName.equals(fileName)) {
				downloader.setCancelled(true);
			}
			else{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Creates the static collections if they are null; loadImage makes the same checks itself, so
	 * it does not depend on this call.
	 */
	public static void init(Context context) {
		// bitmapCache
		if(bitmapCache == null) {
			bitmapCache = new WeakHashMap();
		}
		if(recentKeys == null)
			recentKeys = new ArrayList();
	}
}
