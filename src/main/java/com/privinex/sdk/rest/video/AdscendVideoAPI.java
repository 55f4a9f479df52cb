/*
 * Runs the SDK's video and postback HTTP calls off the main thread. Each public method starts a
 * new Thread that opens one connection, checks the status code and posts the outcome through a
 * Handler bound to the main Looper, so every listener call lands on the UI thread and callers
 * never block. getVideoURL builds the offer request from publisher and profile IDs and hands the
 * raw body to a LockerVideoListener. downloadImage decodes a Bitmap, and makePOST, makeGET and
 * makePOSTLEAD report status codes to an ADRequestListener. One shared instance comes from
 * getAdscendAPI.
 */
package com.privinex.sdk.rest.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privinex.sdk.rest.AdscendBaseAPI;
import com.privinex.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AdscendVideoAPI extends AdscendBaseAPI{

    /**
     * Lazily created shared instance handed out by getAdscendAPI.
     */
    private static AdscendVideoAPI adscendapi;
    private String TAG = Util.tag(getClass().getSimpleName());

    /**
     * Host of getVideoURL; the system property "privinex.video.host" (host or host:port) replaces
     * the default.
     */
    private static String AD_BASE_URL = System.getProperty("privinex.video.host", "api.privinex.com");

    public static String pubId;
    public static String sub_id1;
    public static String channel_id;
    public static String profileId;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdscendVideoAPI getAdscendAPI() {
        if (adscendapi == null) {
            adscendapi = new AdscendVideoAPI();
        }
        return adscendapi;
    }

    /**
     * Call the api to get url
     * @param context
     */
    public void getVideoURL(final Context context, final String pubId, final String profileId, final String sub_id1, final String channel_id, final String deviceId, final LockerVideoListener callback) {

        // Bound to the main Looper before the worker starts, so each callback below is posted back
        // to the UI thread whatever thread called getVideoURL.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each request gets a fresh thread because Android rejects network I/O on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("https")
                            .encodedAuthority(AD_BASE_URL)
                            .appendPath("v1")
                            .appendPath("publisher")
                            .appendPath(pubId)
                            .appendPath("mobile-video")
                            .appendPath(profileId)
                            .appendPath("offer.json")

                            .appendQueryParameter("prod_channel", channel_id)
                            .appendQueryParameter("subid1", sub_id1);

                    // The device parameter is added only for a non-empty deviceId. deviceId must
                    // not be null: length() would throw, and the catch below would report code 0.
                    if(deviceId.length() > 0){
                        builder.appendQueryParameter("device",deviceId);
                    }

                    String final_url = builder.build().toString();
                    Log.d(TAG, "getVideoURL " + final_url);
                    URL url = new URL(final_url);
                    JSONObject jsonObject = new JSONObject();

                        // The built URL always uses the https scheme, so openConnection returns an
                        // HttpsURLConnection and the cast holds.
                        final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    try {

                    // Runs before getResponseCode, which sends the request, so whatever it sets on
                    // the connection goes out with it.
                    setUserAgent(context,urlConnection);

                        final int responseCode = urlConnection.getResponseCode();
                        String getResponseMessage = urlConnection.getResponseMessage();
                        Log.d(TAG, "getVideoURL response code: " + responseCode);

                        // A 204 means the server has no video to offer. It is reported through
                        // onFailure with code 204, not as an empty success.
                        if (responseCode == 204) {
                            Log.d(TAG, "No Available Videos" );
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // callback may be null; each posted task checks it, so a
                                    // caller can fire the request without listening.
                                    if (callback != null)
                                        callback.onFailure(responseCode, "Not available at this time.");
                                }
                            });
                        } else if (responseCode == 200) {
                            // The body is read here on the worker thread, and only the finished
                            // String crosses to the UI-thread callback, which receives the JSON
                            // unparsed.
                            final String responseString = Util.readStream(urlConnection.getInputStream());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onSuccess(responseString);
                                }
                            });
                        } else{
                            // Any status other than 200 or 204 reaches onFailure carrying that
                            // status code.
                            Log.d(TAG, "Failure in Connecting to Server" );
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onFailure(responseCode, "Failure in Connecting to Server");
                                }
                            });
                        }
                    } finally {
                        // disconnect runs on every exit from the inner try, including exceptions,
                        // which still propagate to the outer catch.
                        urlConnection.disconnect();
                    }

                } catch (final Exception e) {
                    // Malformed URLs, I/O errors and runtime exceptions all end here and are
                    // reported with code 0, a value no real HTTP status uses.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onFailure(0, "Failure in Connecting to Server");
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Download image from provided url
     * @param imgURL REquires the image url to be downloaded
     * @param listener Returns the bitmap after downloading is completed
     */
    public void downloadImage(final String imgURL, final ImageDownloadedListener listener){
        // Uses the same worker-thread and main-Looper pattern as getVideoURL, but with a plain
        // HttpURLConnection, so any scheme the URL class accepts works.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imgURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                    // Only status 200 is decoded. For other statuses, or when an exception is
                    // caught, the listener is not called.
                    if (connection.getResponseCode() == 200) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        InputStream in = connection.getInputStream();
                        final Bitmap bmpResult;
                        try {
                            // decodeStream returns null when the bytes are not a decodable image,
                            // so the listener can receive a null Bitmap. The stream is closed in
                            // finally before the result is posted.
                            bmpResult = BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            in.close();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onImageDownloaded(bmpResult);
                            }
                        });
                    }
                    } finally {
                        // Runs for both the 200 branch and every other status.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
        thread.start();
    }

    /**
     * Sends a bodiless POST to reqUrl and reports only the status code; 200 and 201 count as
     * success.
     */
    public void makePOST(final String reqUrl, final ADRequestListener listener){
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(reqUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    Log.d(TAG, "makePOST " + reqUrl);
                    final int responseCode = connection.getResponseCode();
                    Log.d(TAG, "makePOST " + responseCode);
                    // The body is read and logged only. onSuccess receives the status code and a
                    // new empty Object, never the body.
                    String responseString = Util.readStream(connection.getInputStream());
                    Log.d(TAG, "responseString " + responseString);

                    // For statuses other than 200 or 201, onFailure gets that code and the text
                    // "Post back fail".
                    if(connection.getResponseCode() == 200 || connection.getResponseCode() == 201){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(responseCode, new Object());
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(responseCode, "Post back fail");
                            }
                        });
                    }

                } catch (final Exception e) {
                    // Any exception is reported as code 0, which keeps transport errors apart from
                    // HTTP statuses.
                    e.printStackTrace();
                        handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(0,  "Failure in Connecting to Server");
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches reqUrl and, on 200 or 201, passes the top-level "postback_url" string of the JSON
     * body to onSuccess as the result object.
     */
    public void makeGET(final String reqUrl, final ADRequestListener listener){
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(reqUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    final int responseCode = connection.getResponseCode();
                    Log.d(TAG, "makeGET " + responseCode);

                    String responseString = Util.readStream(connection.getInputStream());
                    if(connection.getResponseCode() == 200 || connection.getResponseCode() == 201){

                        // The body must be a JSON object with a "postback_url" member. A
                        // non-object body or a missing member throws, and the call ends in
                        // onFailure(0, "").
                        JsonParser parser = new JsonParser();
                        Gson gson = new Gson();
                        JsonElement mJson =  parser.parse(responseString);
                        JsonObject mjObject = mJson.getAsJsonObject();
                        // Declared final so the posted Runnable can capture it; parsing stays on
                        // the worker thread.
                        final String lead_generate_url = mjObject.get("postback_url").getAsString();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String responseString = lead_generate_url;
                                listener.onSuccess(responseCode, responseString);
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(responseCode,  "Failure in Connecting to Server");
                            }
                        });
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(0,"");
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Sends the same POST as makePOST but with its own log text and failure message. Success again
     * carries only the status code.
     */
    public void makePOSTLEAD(final String reqUrl, final ADRequestListener listener){
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(reqUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    final int responseCode = connection.getResponseCode();
                    Log.d(TAG, "makePOSTLEAD" + responseCode);

                    String responseString = Util.readStream(connection.getInputStream());
                    if(connection.getResponseCode() == 200 || connection.getResponseCode() == 201){

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(responseCode, new Object());
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(responseCode,  "Failure in Connecting to Server");
                            }
                        });
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(0,"");
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
