package com.cyratra.android.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/** Endpoint interface for the Taboola API. Uses Retrofit2 syntax to define the API endpoints. */
interface TaboolaApiService {

  /**
   * Paths are resolved against the baseUrl given to init. Each map entry becomes a query
   * parameter.
   */
  @GET("recommendations.multiple-get")
  Call<TBRecommendationsResponse> fetchRecommendations(@QueryMap Map<String, String> data);

  @GET("recommendations.notify-available")
  Call<Void> notifyAvailable(@QueryMap Map<String, String> data);

  @GET("recommendations.notify-visible")
  Call<Void> notifyVisible(@QueryMap Map<String, String> data);

  @GET("recommendations.notify-click")
  Call<Void> notifyClick(@QueryMap Map<String, String> data);
}
