package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Static helpers of the SDK: text, packages and markets, the screen, dialogs and toasts, bytes and
 * files. The open* methods return the URL they opened, or null when nothing could open it (after
 * showing why).
 */
class ViewUtils {

	// ---- text ------------------------------------------------------------------------------

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	static boolean isEmptyPackage(String packageName) {
		return isEmpty(packageName) || isEmpty(packageName.trim());
	}

	/** Hex MD5 of the text. */
	static String makeHash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** One bullet item per line, indented by indent pixels. */
	static CharSequence toBulletText(int indent, String[] lines) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i = 0; i < lines.length; i++) {
			int start = sb.length();
			sb.append(lines[i]);
			if (i < lines.length - 1) {
				sb.append("\n");
			}
			sb.setSpan(new BulletSpan(indent), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	// ---- packages, permissions, markets ---------------------------------------------------------

	static boolean isInstalled(Context context, String packageName) {
		if (isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static boolean isPackageInstalled(Context context, String packageName) {
		return isInstalled(context, packageName);
	}

	/** When the package was first installed, 0 if it is not. */
	static long getInstallTime(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
		} catch (Exception e) {
			return 0;
		}
	}

	/** True while this app has never been updated since it was installed. */
	static boolean checkInstallation(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.firstInstallTime == info.lastUpdateTime;
		} catch (Exception e) {
			return false;
		}
	}

	/** True for an install by a store, false for a sideload (no installer or the package installer). */
	static boolean isMarketInstaller(String installer) {
		return !isEmptyPackage(installer) && !installer.endsWith(".packageinstaller");
	}

	static boolean hasPermission(Context context, String permission) throws ClassNotFoundException {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	static void requestPermission(Activity activity, String permission, int requestCode) {
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(new String[] { permission }, requestCode);
		}
	}

	static Intent getLaunchIntent(Context context, String packageName) {
		if (isEmpty(packageName)) {
			return null;
		}
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	static Intent getMarketIntent(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		applyIntentFlags(intent, !(context instanceof Activity));
		return intent;
	}

	static void applyIntentFlags(Intent intent, boolean newTask) {
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

	/** Opens the URI; null with the given message when nothing opens it. */
	private static String open(Context context, String uri, boolean newTask, String failMessage) {
		if (isEmpty(uri)) {
			showToast(context, failMessage);
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		applyIntentFlags(intent, newTask || !(context instanceof Activity));
		try {
			context.startActivity(intent);
			return uri;
		} catch (Exception e) {
			Logger.e("open " + uri + " : " + e);
			showToast(context, failMessage);
			return null;
		}
	}

	static String openBrowser(Context context, String url, boolean newTask) {
		return open(context, url, newTask, AdConfig.getInstance().browserMissingMessage);
	}

	static String openUri(Context context, String uri, boolean newTask) {
		return open(context, uri, newTask, AdConfig.getInstance().noActivityMessage);
	}

	static String openUrl(Context context, String url, boolean newTask) {
		return openBrowser(context, url, newTask);
	}

	/** Google Play: the market app id is the package name. */
	static String openMarket(Context context, String packageName, boolean newTask) {
		return openMarketG(context, packageName, newTask);
	}

	static String openMarketG(Context context, String marketAppId, boolean newTask) {
		String uri = isEmpty(marketAppId) || marketAppId.contains("://") ? marketAppId : "market://details?id=" + marketAppId;
		return open(context, uri, newTask, AdConfig.getInstance().googlePlayMissingMessage);
	}

	/** The other stores get their own link from the server as the market app id. */
	static String openMarketT(Context context, String marketLink, boolean newTask) {
		return open(context, marketLink, newTask, AdConfig.getInstance().tStoreMissingMessage);
	}

	static String openMarketK(Context context, String marketLink, boolean newTask) {
		return open(context, marketLink, newTask, AdConfig.getInstance().ollehMarketMissingMessage);
	}

	static String openMarketO(Context context, String marketLink, boolean newTask) {
		return open(context, marketLink, newTask, AdConfig.getInstance().uplusMarketMissingMessage);
	}

	// ---- device and screen -----------------------------------------------------------------

	/** {width, height, Configuration orientation} of the screen in pixels. */
	static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels, context.getResources().getConfiguration().orientation };
	}

	static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Tablets and other screens at least 600 dp wide in both directions. */
	static boolean isLargeScreen(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** 1 portrait (also square), 2 landscape. */
	static int getOrientation(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels > dm.heightPixels ? 2 : 1;
	}

	/**
	 * {width, height, 1 portrait or 2 landscape} that a full-screen popup gets: the whole screen in
	 * window mode, else the activity's content area (the screen until it is laid out).
	 */
	static int[] getPopupSize(Activity activity, boolean windowMode) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		View content = windowMode ? null : activity.findViewById(android.R.id.content);
		if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
			w = content.getWidth();
			h = content.getHeight();
		}
		return new int[] { w, h, w <= h ? 1 : 2 };
	}

	/** Side of the small "ad" mark in pixels (24 dp, or 36 dp when not small). */
	static int getAdIconSize(Context context, boolean small) {
		return (int) (context.getResources().getDisplayMetrics().density * (small ? 24 : 36) + 0.5f);
	}

	/** Identifies the activity (the screen session) an ad request comes from. */
	static int getSessionHash(Activity activity) {
		return System.identityHashCode(activity);
	}

	static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The device facts shown in the list's info popup. */
	static String getDeviceInfoText(Context context) {
		RequestParams p = AdSettings.getInstance(context).getRequestParams();
		return "App : " + p.appPackage + " " + p.appVersion
				+ "\nModel : " + p.phoneModel
				+ "\nOS : Android " + p.phoneOs
				+ "\nADID : " + p.adId
				+ "\nDevice : " + p.deviceId;
	}

	static TnkLayout getDefaultLayout(Activity activity) {
		return AdSettings.getInstance(activity).defaultLayout;
	}

	// ---- drawing -----------------------------------------------------------------------------

	static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	static void setBackgroundCompat(View view, Drawable drawable) {
		setBackground(view, drawable);
	}

	/**
	 * The average colour of the n-pixel strip along one side of the bitmap (0 top, 1 bottom, 2 left,
	 * 3 right), to fill the space beside it; transparent without a bitmap.
	 */
	static int getEdgeColor(Bitmap bitmap, int side, int n) {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return 0;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int x0 = side == 3 ? Math.max(0, w - n) : 0;
		int x1 = side == 2 ? Math.min(w, n) : w;
		int y0 = side == 1 ? Math.max(0, h - n) : 0;
		int y1 = side == 0 ? Math.min(h, n) : h;
		long a = 0, r = 0, g = 0, b = 0, count = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int c = bitmap.getPixel(x, y);
				a += Color.alpha(c);
				r += Color.red(c);
				g += Color.green(c);
				b += Color.blue(c);
				count++;
			}
		}
		return Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
	}

	static ColorStateList createPressedColorList(int normal, int pressed) {
		return createColorStateList(normal, pressed);
	}

	/** Text colour normal, pressed when the view is pressed. */
	static ColorStateList createColorStateList(int normal, int pressed) {
		return new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { pressed, normal });
	}

	// ---- dialogs and messages ------------------------------------------------------------------

	/** A long toast; from any thread. */
	static void showMessage(final Context context, final String message) {
		if (message == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	static void showToast(Context context, String message) {
		showMessage(context, message);
	}

	static void showAlert(Context context, String message) {
		showDialog(context, null, message, null, null);
	}

	/** A dialog with one button (okText, or the default OK text). */
	static void showDialog(Context context, String title, String message, String okText, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(okText != null ? okText : AdConfig.getInstance().okText, okListener);
		builder.show();
	}

	/** A dialog with OK and cancel buttons; null texts take the default OK and cancel texts. */
	static void showDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(okText != null ? okText : AdConfig.getInstance().okText, okListener);
		builder.setNegativeButton(cancelText != null ? cancelText : AdConfig.getInstance().cancelText, cancelListener);
		builder.show();
	}

	static void showConfirmDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		showDialog(context, title, message, okText, okListener, cancelText, cancelListener);
	}

	// ---- bytes and files -------------------------------------------------------------------------

	static byte[] readBytes(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The object as parcel bytes (to store; read back with unmarshal and its Parcel constructor). */
	static byte[] marshal(Parcelable object) {
		Parcel parcel = Parcel.obtain();
		try {
			object.writeToParcel(parcel, 0);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	/** A parcel holding the bytes, positioned at their start. */
	static Parcel unmarshal(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);
		return parcel;
	}

	/** Writes the bytes to the file; false when that fails. */
	static boolean writeToFile(byte[] bytes, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Logger.e("WBTF " + file + " : " + e);
			return false;
		}
	}
}
