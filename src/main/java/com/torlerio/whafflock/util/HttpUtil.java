/*
 * Wraps the Fast Android Networking library so callers send a GET or form POST built from a
 * parameter map, or a POST with a JSON body, and receive the parsed JSON object or array through
 * OnResultListener. Every success reports code 200 and every library error reports NETWORK_ERROR,
 * so the HTTP status of a failure is not passed on. A timeout of -1 keeps the library's default
 * client; any other value installs a new OkHttpClient with that connect timeout. LargeLog is a
 * separate helper that prints long text to logcat in slices.
 */
package com.torlerio.whafflock.util;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.RequestBuilder;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {
  /** Debug. */
  public static final boolean isDebug = false;

  /**
   * Negative, so it cannot equal any HTTP status code that a caller compares against.
   */
  public static final int NETWORK_ERROR = -101;

  public static void getHttpJson(
      String url,
      Map<String, Object> params,
      final Class<?> resultType,
      final OnResultListener resultListener) {
    // Passing -1 means no custom timeout is set.
    getHttpJson(url, params, resultType, resultListener, -1);
  }

  public static void getHttpJson(
      String url,
      Map<String, Object> params,
      final Class<?> resultType,
      final OnResultListener resultListener,
      long t) {
    ANRequest request = makeDefaultRequest(url, params, t);

    // isAssignableFrom is true for JSONObject and its supertypes, so Object.class takes this
    // branch; a type matching neither branch builds a request that is never executed and the
    // listener is never called.
    if (resultType.isAssignableFrom(JSONObject.class)) {
      request.getAsJSONObject(
          new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
              resultListener.onResult(response, 200);
            }

            @Override
            public void onError(ANError anError) {
              resultListener.onResult(null, NETWORK_ERROR);
            }
          });
    } else if (resultType.isAssignableFrom(JSONArray.class)) {
      request.getAsJSONArray(
          new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
              resultListener.onResult(response, 200);
            }

            @Override
            public void onError(ANError anError) {
              resultListener.onResult(null, NETWORK_ERROR);
            }
          });
    }
  }

  /**
   * Always POSTs, with jsonObject as the request body instead of form fields.
   */
  public static void getHttpJson(
      String url, JSONObject jsonObject, final OnResultListener resultListener, long t) {
    ANRequest.PostRequestBuilder postRequestBuilder =
        AndroidNetworking.post(url).setPriority(Priority.HIGH).addJSONObjectBody(jsonObject);

    if (t != -1) {
      setTimeout(postRequestBuilder, t);
    }

    ANRequest request = postRequestBuilder.build();
    request.getAsJSONObject(
        new JSONObjectRequestListener() {
          @Override
          public void onResponse(JSONObject response) {
            resultListener.onResult(response, 200);
          }

          @Override
          public void onError(ANError anError) {
            resultListener.onResult(null, NETWORK_ERROR);
          }
        });
  }

  /**
   * make Default Request Object. redirect POST or GET by params
   *
   * @param url String
   * @param params parameters. if params null, http method GET, else POST
   * @param t connect timeout in milliseconds, -1 for the default
   * @return ANRequest
   */
  public static ANRequest makeDefaultRequest(String url, Map<String, Object> params, long t) {
    ANRequest request;
    // An empty but non-null map still produces a POST, only with no body fields.
    if (params != null) {
      ANRequest.PostRequestBuilder postRequestBuilder =
          AndroidNetworking.post(url).setPriority(Priority.HIGH);

      Set<String> keys = params.keySet();
      for (String key : keys) {
        // Null values are dropped; others are sent as String.valueOf text, so an Integer 5 is sent
        // as "5".
        if (params.get(key) != null)
          postRequestBuilder.addBodyParameter(key, String.valueOf(params.get(key)));
      }
      // Any value other than -1, including 0, installs a custom client; in OkHttp a connect
      // timeout of 0 means no timeout.
      if (t != -1L) {
        setTimeout(postRequestBuilder, t);
      }

      request = postRequestBuilder.build();
    } else {
      ANRequest.GetRequestBuilder getRequestBuilder =
          AndroidNetworking.get(url).setPriority(Priority.HIGH);
      if (t != -1L) {
        setTimeout(getRequestBuilder, t);
      }

      request = getRequestBuilder.build();
    }

    return request;
  }

  /**
   * Network 에러 체크.
   *
   * @param errCode int response code
   * @return boolean
   */
  public static boolean isNetworkError(int errCode) {
    // Matches only the code produced by the onError callbacks above.
    return NETWORK_ERROR == errCode;
  }

  public static boolean isNetworkSuccess(int respCode) {
    // Matches the 200 that every onResponse callback reports.
    return HttpURLConnection.HTTP_OK == respCode;
  }

  // Interfaces
  public interface OnResultListener<T> {
    /**
     * On result.
     *
     * @param respData response value
     * @param respCode response code, or NETWORK_ERROR
     */
    void onResult(T respData, int respCode);
  }

  /**
   * A new client is built on every call and only the connect timeout is changed, so read and write
   * timeouts stay at OkHttp defaults.
   */
  private static void setTimeout(RequestBuilder requestBuilder, long millisecond) {
    OkHttpClient okHttpClient =
        new OkHttpClient()
            .newBuilder()
            .connectTimeout(millisecond, TimeUnit.MILLISECONDS)
            .build();

    requestBuilder.setOkHttpClient(okHttpClient);
  }

  public static void LargeLog(String tag, String content) {
    // Logs in 1000-character slices; e.g. 2500 characters gives chunkCount 2 and slices 0-1000,
    // 1000-2000 and 2000-2500. When the length is an exact multiple of 1000, the last pass logs an
    // empty string.
    int chunkCount = content.length() / 1000; // integer division
    for (int i = 0; i <= chunkCount; i++) {
      int max = 1000 * (i + 1);
      if (max >= content.length()) {
        Log.v(tag, content.substring(1000 * i));
      } else {
        Log.v(tag, content.substring(1000 * i, max));
      }
    }
  }
}
