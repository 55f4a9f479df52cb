/*
 * Runs as an AsyncTask: doInBackground fetches the first url over HttpURLConnection with 20-second
 * timeouts, streams the body into the public Pictures folder and returns the file, or null on any
 * failure. onPostExecute, on the UI thread, hands a non-null file to the media scanner so gallery
 * apps list it.
 */
package com.valdedex.engage.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stores a picture an MRAID ad offers (storePicture): downloads the url into the public Pictures
 * folder and adds it to the media store. The file keeps the url's file name, or gets a time-stamped
 * one.
 */
public class R1ImageDownloader extends AsyncTask<String, Void, File> {

    private static final String TAG = "R1ImageDownloader";
    private final Context mContext;

    public R1ImageDownloader(Context context) {
        // Only the application context is kept, so a running task does not hold on to the calling
        // activity.
        mContext = context.getApplicationContext();
    }

    @Override
    protected File doInBackground(String... urls) {
        // Only urls[0] is used; any further urls are ignored.
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                R1EngageLogger.error(TAG, "Picture download failed with HTTP " + connection.getResponseCode());
                return null;
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!folder.exists() && !folder.mkdirs()) {
                R1EngageLogger.error(TAG, "No picture folder " + folder);
                return null;
            }
            // File.getName keeps only the final component of the decoded segment, so the file
            // stays inside the Pictures folder; a url ending in /img/cat.png gives cat.png.
            String name = Uri.parse(urls[0]).getLastPathSegment();
            if (name != null) {
                name = new File(name).getName();
            }
            // A url with no usable name, such as a bare host, gets a name like ad-<millis>.jpg
            // whatever the real image type is.
            if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
                name = "ad-" + System.currentTimeMillis() + ".jpg";
            }
            File file = new File(folder, name);
            InputStream in = connection.getInputStream();
            // An existing file of the same name is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when a write fails; the exception then reaches the
                // outer catch and null is returned.
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            R1EngageLogger.error(TAG, "Picture download failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            // Scanning adds the file to the media store; after any failure above the file is null
            // and only the earlier error log remains.
            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
            R1EngageLogger.info(TAG, "Picture stored in " + file);
        }
    }
}
