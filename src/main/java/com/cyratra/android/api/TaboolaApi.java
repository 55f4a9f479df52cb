/*
 * Singleton client that fills recommendation requests with session, app, key and advertising ID
 * fields, sends them through a Retrofit service, and reports availability, visibility and clicks
 * back to the same service. init must run before any fetch or notification, because it stores the
 * application context, API key and service that those calls read. A new fetch first resolves the
 * advertising ID, from memory, then the cache, then an asynchronous lookup;
 * actuallyFetchRecommendations then sends the request under a random UUID and, on success,
 * attaches a next-batch request to each returned placement. The session the server returns is
 * reused for one hour, and "init" is sent instead when none is held.
 */
package com.cyratra.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.cyratra.android.utils.AdvertisingIdClient;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.OnClickHelper;
import com.cyratra.android.utils.PopupHelper;
import com.cyratra.android.utils.SdkDetailsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"unused", "WeakerAccess"})
public class TaboolaApi implements PublicApi.PublicTaboolaApi {

  static final String TAG = TaboolaApi.class.getSimpleName();

  // Query parameter that carries the per-request UUID; the response handler reads it back from the
  // sent URL to find the matching request in mRequestMap.
  private static final String REQUEST_ID_KEY = "req_id";

  // Created eagerly when the class loads; the private constructor makes this the only instance.
  private static final TaboolaApi ourInstance = new TaboolaApi();

  private Context mApplicationContext;
  private String apiKey;
  private TaboolaApiService mTaboolaApiService;
  // Default of 300 ms, read by other package code through getOnClickIgnoreTimeMs; the setter
  // accepts any int, including negative values.
  private int                    sOnClickIgnoreTimeMs = 300;
  private TaboolaOnClickListener mOnClickListener;
  @Nullable
  private String                 mAdvertisingId       = null;
  private Drawable               mImagePlaceholderDrawable;

  // A one-element final array that serves both as the session slot and as the lock guarding it
  // together with the acquisition timestamp.
  private final String[] mUserSession               = new String[1];
  // Time of the last setUserSession call; a session set at 1,000,000 ms stays valid through
  // 4,600,000 ms.
  private       long     mSessionAcquisitionTimestamp   = 0;
  private static final long SESSION_EXPIRATION_PERIOD_MS = 60 * 60 * 1000; // One hour

  private TestHelperInternal.SdkEventsTestListener mSdkEventsTestListener;

  // Set only by setExtraProperties; when true, onItemClick treats a non-organic item like an
  // organic one once the listener returns false.
  private boolean mShouldAllowNonOrganicClickOverride = false;
  private boolean mIsEnabledRawDataResponse = false;

  // A Handler built with no arguments binds to the Looper of the thread that first loads this
  // class, and its construction throws on a thread without a Looper.
  private Handler mVisibilityMonitoringHandler = new Handler();

  // Keyed by the UUID sent as req_id. An entry is removed when the response or failure for that ID
  // is handled.
  private Map<String, TBRecommendationsRequest> mRequestMap = new HashMap<>();

  public static TaboolaApi getInstance() {
    return ourInstance;
  }

  private TaboolaApi() {
  }

  @Override
  public TaboolaApi init(Context applicationContext, String baseUrl, String apiKey) {
    // Keeps the application context rather than the given context, while the raw parameter is
    // still passed to the advertising ID refresh below.
    mApplicationContext = applicationContext.getApplicationContext();
    this.apiKey = apiKey;
    mTaboolaApiService = RetrofitClient.getTaboolaApiService(baseUrl);

    // Check if advertising ID is cached ASAP and cache if it is.
    if (mAdvertisingId == null) {
      // Only warms the cache; mAdvertisingId is not set here but is filled later from that cache
      // by waitForAdvertisingIdAndFetchRecommendations.
      AdvertisingIdClient.updateCachedAdvertisingIdAsync(applicationContext);
    }

    return this;
  }

  @Override
  public void fetchRecommendations(TBRecommendationsRequest request, TBRecommendationRequestCallback listener) {
    // Gets "init" when no session is held or the held one is older than an hour.
    request.setUserSession(getUserSession());
    request.setAppType("mobile");
    request.setApiKey(apiKey);
    request.setAppName(SdkDetailsHelper.getApplicationName(mApplicationContext));

    // The view ID is the current epoch milliseconds as text, so two fetches in the same
    // millisecond share a view ID.
    request.setViewId(String.valueOf(System.currentTimeMillis()));
    final String additionalData = SdkDetailsHelper.createSdkJsonString(mApplicationContext, null, "Taboola Android SDK - API");
    request.setAdditionalData(additionalData);

    // The request is only sent once the advertising ID state has been resolved, which may happen
    // asynchronously.
    waitForAdvertisingIdAndFetchRecommendations(request, listener);
  }

  @Override
  public void getNextBatchForPlacement(TBPlacement placement, TBRecommendationRequestCallback listener) {
   // A count of 0 keeps the rec count already carried by the next-batch request.
   getNextBatchForPlacement(placement, 0, listener);
  }

  @Override
  public void getNextBatchForPlacement(TBPlacement placement, int recCount, TBRecommendationRequestCallback listener) {
    // Returns the request that actuallyFetchRecommendations attached to the placement when it
    // arrived in a fetch response.
    final TBRecommendationsRequest nextBatchRequest = placement.getNextBatchRequest();
    nextBatchRequest.setUserSession(getUserSession());
    if (recCount > 0) { // if recCount==0 the default previous value will be used in the new created request.
      // Only the first placement request from the map's iterator is changed; next() throws
      // NoSuchElementException if the map is empty.
      final TBPlacementRequest placementRequest = nextBatchRequest.getPlacementRequestsMap().values().iterator().next();
      placementRequest.setRecCount(recCount);
    }
    // Skips the advertising ID step and the app fields set in fetchRecommendations, relying on
    // what the next-batch request already carries.
    actuallyFetchRecommendations(nextBatchRequest, listener);
  }

  @Override
  public void handleAttributionClick(Context activityContext) {
    // Non-Activity contexts are logged and rejected with an IllegalArgumentException before any UI
    // is shown.
    if (!(activityContext instanceof Activity)) {
      final String errorMsg = "Attribution dialog can be showed only using Activity Context";
      Logger.e(TAG, errorMsg);
      throw new IllegalArgumentException("Activity context expected");
    }

    Configuration config = activityContext.getResources().getConfiguration();
    // Country code such as "US"; it is empty when the locale has no country, which leaves the URL
    // ending in a slash.
    String locale = config.locale.getCountry();
    String url = "https://popup.cyratra.com/" + locale;

    // If the popup cannot be opened, the same URL is opened in a custom tab or the browser
    // instead.
    boolean success = PopupHelper.openPopup(activityContext, url);
    if (!success) {
      Logger.d(TAG, "failed to open popup, so opening browser");
      OnClickHelper.openUrlInTabsOrBrowser(activityContext, url);
    }
  }

  @Override
  public TaboolaApi setOnClickListener(TaboolaOnClickListener listener) {
    mOnClickListener = listener;
    return this;
  }

  @Override
  public TaboolaApi setOnClickIgnoreTimeMs(int viewReportThreshold) {
    sOnClickIgnoreTimeMs = viewReportThreshold;
    return this;
  }

  @Override
  public void setLogLevel(int level) {
    Logger.setLogLevel(level);
  }

  @Override
  public TaboolaApi setImagePlaceholder(Drawable imagePlaceholderDrawable) {
    mImagePlaceholderDrawable = imagePlaceholderDrawable;
    return this;
  }

  public void setExtraProperties(Map<String, String> extraProperties) {
    // A missing key makes get return null, and parseBoolean(null) is false, so each call resets
    // both flags unless their keys are present; a null map throws NullPointerException.
    mShouldAllowNonOrganicClickOverride = Boolean.parseBoolean(extraProperties.get("allowNonOrganicClickOverride"));
    mIsEnabledRawDataResponse = Boolean.parseBoolean(extraProperties.get("enabledRawDataResponse"));
  }

  void setSdkEventsTestListener(TestHelperInternal.SdkEventsTestListener testListener) {
    mSdkEventsTestListener = testListener;
  }

  Drawable getImagePlaceholder() {
    return mImagePlaceholderDrawable;
  }

  // Fire-and-forget report: the outcome is only logged and never reaches the caller.
  void onPlacementAvailable(String requestId) {
    if (mSdkEventsTestListener != null) {
      mSdkEventsTestListener.onAvailable();
    }
    final Map<String, String> queryParameters = new HashMap<>();
    queryParameters.put("response.id", requestId);
    queryParameters.put("response.session", getUserSession());
    queryParameters.put("app.type", "mobile");
    queryParameters.put("app.apikey", apiKey);

    final Call<Void> call = mTaboolaApiService.notifyAvailable(queryParameters);
    call.enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
          Logger.d(TAG, "onPlacementAvailable notification successfully sent");
        } else {
          Logger.e(TAG, "onPlacementAvailable notification failed " + response.message());
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable throwable) {
        Logger.e(TAG, "onPlacementAvailable notification failed " + throwable.getMessage());
      }
    });
  }

  // Same flow as onPlacementAvailable, but hits the visible endpoint.
  void onPlacementVisible(String requestId) {
    if (mSdkEventsTestListener != null) {
      mSdkEventsTestListener.onVisible();
    }
    final Map<String, String> queryParameters = new HashMap<>();
    queryParameters.put("response.id", requestId);
    queryParameters.put("response.session", getUserSession());
    queryParameters.put("app.type", "mobile");
    queryParameters.put("app.apikey", apiKey);

    final Call<Void> call = mTaboolaApiService.notifyVisible(queryParameters);
    call.enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
          Logger.d(TAG, "onPlacementVisible notification successfully sent");
        } else {
          Logger.e(TAG, "onPlacementVisible notification failed " + response.message());
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable throwable) {
        Logger.e(TAG, "onPlacementVisible notification failed " + throwable.getMessage());
      }
    });
  }

  void onItemClick(Context appContext,
                   String placementName,
                   String requestId,
                   String itemId,
                   String itemUrl,
                   boolean organic,
                   String itemType) {
    // Without a listener the URL is always opened.
    boolean clickHandlerResponse = true;
    if (mOnClickListener != null) {
      clickHandlerResponse = mOnClickListener.onItemClick(placementName, itemId, itemUrl, organic);
    }

    // Three outcomes: a true result opens the URL with no click report; a false result for an
    // organic item, or any item when the override flag is set, only sends a click report and opens
    // nothing; a false result for a non-organic item without the override still opens the URL.
    if (clickHandlerResponse) {
      // Open Url - default action should always be executed if clickHandlerResponse is "true", and only when it's "false" we check if it's "non-organic"
      OnClickHelper.openUrlInTabsOrBrowser(appContext, itemUrl);
    } else if (organic || mShouldAllowNonOrganicClickOverride) {
      // Notify click - organic should only send notification when clickHandlerResponse == false
      notifyClick(requestId, itemType, itemId);

    } else {
      Logger.d(TAG, "onItemClick: Performing default click action even though click handler returned “false”." +
          "Can only override default click action for organic items");
      OnClickHelper.openUrlInTabsOrBrowser(appContext, itemUrl);
    }
  }

  int getOnClickIgnoreTimeMs() {
    return sOnClickIgnoreTimeMs;
  }

  Handler getVisibilityMonitoringHandler() {
    return mVisibilityMonitoringHandler;
  }

  boolean isEnabledRawDataResponse() {
    return mIsEnabledRawDataResponse;
  }

  Context getApplicationContext() {
    return mApplicationContext;
  }

  // Reached only from onItemClick's override branch; like the other notifications, failures are
  // only logged.
  private void notifyClick(String requestId, String itemType, String itemId) {
    final Map<String, String> queryParameters = new HashMap<>();
    queryParameters.put("response.id", requestId);
    queryParameters.put("response.session", getUserSession());
    queryParameters.put("app.type", "mobile");
    queryParameters.put("app.apikey", apiKey);
    queryParameters.put("item.type", itemType);
    queryParameters.put("item.id", itemId);

    final Call<Void> notifyClickCall = mTaboolaApiService.notifyClick(queryParameters);
    notifyClickCall.enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
          Logger.d(TAG, "onItemClick notification successfully sent");
        } else {
          Logger.e(TAG, "onItemClick notification failed " + response.message());
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable throwable) {
        Logger.e(TAG, "onItemClick notification failed " + throwable.getMessage());
      }
    });
  }

  private void waitForAdvertisingIdAndFetchRecommendations(
      final TBRecommendationsRequest request,
      final TBRecommendationRequestCallback listener) {
    // If mAdvertisingId is null: we haven't checked yet, so we use the cached ID if there is one, and otherwise
    // fetch it asynchronously before sending the request.
    // If mAdvertisingId is not null: if it's not empty we set it as the device ID; if it's empty we send the
    // request without a device ID.
    if (mAdvertisingId == null) {
      // Cache filled by the refresh started in init; a hit skips the asynchronous lookup.
      String cachedAdvertisingId = AdvertisingIdClient.getCachedAdvertisingId(mApplicationContext);
      if (cachedAdvertisingId != null) {
        mAdvertisingId = cachedAdvertisingId;
        request.setDeviceId(mAdvertisingId);
        actuallyFetchRecommendations(request, listener);
      } else {
        // The request is sent from whichever callback fires, so the caller's thread returns before
        // the fetch starts.
        AdvertisingIdClient.updateAdvertisingIdAsync(mApplicationContext, new AdvertisingIdClient.AdvertisingIdCallback() {
          @Override
          public void onIdRetrieved(String id) {
            mAdvertisingId = id;
            request.setDeviceId(mAdvertisingId);
            actuallyFetchRecommendations(request, listener);
          }
          @Override
          public void onIdUnavailable() {
            // An empty string marks the ID as unavailable, so later fetches skip the lookup and
            // send no device ID.
            mAdvertisingId = "";
            actuallyFetchRecommendations(request, listener);
          }
        });
      }
    } else if (mAdvertisingId.isEmpty()) {
      actuallyFetchRecommendations(request, listener);
    } else if (!mAdvertisingId.isEmpty()) {
      request.setDeviceId(mAdvertisingId);
      actuallyFetchRecommendations(request, listener);
    }
  }

  private void actuallyFetchRecommendations(final TBRecommendationsRequest request, final TBRecommendationRequestCallback listener) {
    // Generate and keep request ID for this request
    final String requestId = UUID.randomUUID().toString();
    // The entry is removed in each callback path; one left unremoved stays in the map.
    mRequestMap.put(requestId, request);

    // Add request ID param to the request
    final Map<String, String> queryParams = request.generateQueryParameters();
    queryParams.put(REQUEST_ID_KEY, requestId);
    Callback<TBRecommendationsResponse> callback = new Callback<TBRecommendationsResponse>() {
      @Override
      public void onResponse
          (Call<TBRecommendationsResponse> call, Response<TBRecommendationsResponse> response) {
        // Logs the full URL, including the API key and any device ID query parameters.
        Logger.d(TAG, "request URL : " + call.request().url());
        if (response.isSuccessful()) {
          TBRecommendationsResponse recommendationsResponse;
          try {
            // Extract request ID from the URL
            final String requestId = call.request().url().queryParameter(REQUEST_ID_KEY);
            // Extract the original requests using the request ID
            final TBRecommendationsRequest originalRequests = mRequestMap.get(requestId);
            // This request is no longer needed
            mRequestMap.remove(requestId);

            recommendationsResponse = response.body();
            // A null body or an unknown request ID throws NullPointerException here, which the
            // catch turns into onRecommendationsFailed.
            for (Map.Entry<String, TBPlacement> entry : recommendationsResponse.getPlacementsMap().entrySet()) {
              TBPlacement placement = entry.getValue();
              // Each placement gets its own next-batch request built from the original request and
              // keyed by the placement name, which later calls to getNextBatchForPlacement depend
              // on.
              final TBRecommendationsRequest nextBatchRequest = originalRequests.createNextBatchRequest(entry.getKey());
              placement.setNextBatchRequest(nextBatchRequest);
              placement.setName(entry.getKey());
            }

            // The session and its timestamp are refreshed only after every placement is processed,
            // so an exception earlier leaves the old session in place.
            setUserSession(recommendationsResponse.getSession());
          } catch (Exception e) {
            // Only the exception message is passed on, and the method returns so
            // onRecommendationsFetched is not also called.
            listener.onRecommendationsFailed(new Throwable(e.getMessage()));
            return;
          }
          // Called outside the try, so an exception thrown by the listener is not reported as a
          // fetch failure.
          listener.onRecommendationsFetched(recommendationsResponse);
        } else {
          mRequestMap.remove(requestId);
          // A non-2xx response is reported with the HTTP status message.
          listener.onRecommendationsFailed(new Throwable(response.message()));
        }
      }

      @Override
      public void onFailure(Call<TBRecommendationsResponse> call, Throwable throwable) {
        mRequestMap.remove(requestId);
        listener.onRecommendationsFailed(throwable);
      }
    };

    final Call<TBRecommendationsResponse> recommendationsCall = mTaboolaApiService.fetchRecommendations(queryParams);
    // Retrofit runs the call asynchronously and, on Android, delivers the callback on the main
    // thread by default.
    recommendationsCall.enqueue(callback);
  }

  private String getUserSession() {
    synchronized (mUserSession) {
      // A session stored at 0 ms is returned up to 3,600,000 ms and "init" is returned from
      // 3,600,001 ms onward.
      if (mUserSession[0] != null && System.currentTimeMillis() <= mSessionAcquisitionTimestamp + SESSION_EXPIRATION_PERIOD_MS) {
        return mUserSession[0];
      } else {
        return "init";
      }
    }
  }

  // The timestamp resets on each call, even when the session string is unchanged; a null session
  // makes getUserSession return "init".
  private void setUserSession(String session) {
    synchronized (mUserSession) {
      mUserSession[0] = session;
      mSessionAcquisitionTimestamp = System.currentTimeMillis();
    }
  }
}
