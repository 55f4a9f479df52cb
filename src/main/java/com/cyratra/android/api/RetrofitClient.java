/*
 * Builds the Retrofit service used to fetch recommendations, along with the Gson deserializers
 * that turn its JSON replies into response, placement and item objects. getTaboolaApiService
 * creates the service once, with an OkHttp client that sets the device user agent on each request
 * when one is known. A reply object is read key by key: a session key becomes the session string
 * and every other key becomes a placement. Each placement's items go through a second adapter that
 * keeps leftover fields as extra data. The item adapter reads a flag from the TaboolaApi
 * singleton, so that instance must exist before replies are parsed.
 */
package com.cyratra.android.api;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cyratra.android.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitClient {

    // The system property cyratra.api.server points the native API at another host.
    private static final String BASE_URL = System.getProperty("cyratra.api.server", "https://api.cyratra.com/1.2/json/");
    /**
     * Cached service, shared by every caller once the first call has built it.
     */
    private static TaboolaApiService sTaboolaApiService;

    private RetrofitClient() {}


    /**
     * The service is built on the first call only, so the accountId of that call fixes the base
     * URL, and later calls get the cached service whatever accountId they pass. The account id
     * plus a slash is appended to the base because Retrofit resolves relative endpoint paths
     * against a base that ends in a slash; account abc, for example, appends abc/.
     */
    static TaboolaApiService getTaboolaApiService(String accountId) {
        // Registering the response adapter here makes Retrofit's Gson converter hand each whole
        // reply to RecommendationResponseAdapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(TBRecommendationsResponse.class, new RecommendationResponseAdapter())
                .create();

        if(sTaboolaApiService == null) {
            sTaboolaApiService = new Retrofit.Builder()
                    .client(buildOkHttpClient())
                    .baseUrl(BASE_URL + accountId + "/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(TaboolaApiService.class);
        }

        return sTaboolaApiService;
    }

    @NonNull
    private static OkHttpClient buildOkHttpClient() {
        // When the http.agent property is missing or empty, or building the intercepting client
        // throws, this falls back to a plain client with OkHttp's own default agent, and the
        // failure is only logged.
        try {
            String userAgent = System.getProperty("http.agent");
            if(userAgent != null && userAgent.length() > 0) {
                UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(userAgent);
                return new OkHttpClient.Builder()
                                                .addInterceptor(userAgentInterceptor)
                                                .build();
            }
        } catch (Exception e) {
            Logger.e(TaboolaApi.TAG, "Failed to build OkHttpClient with user agent interceptor: " + e.getLocalizedMessage());
        }
        return new OkHttpClient();
    }

    private static class UserAgentInterceptor implements Interceptor {

        private final String mUserAgent;

        public UserAgentInterceptor(String userAgent) {
            mUserAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();

            // header() replaces any User-Agent the request already carries rather than adding a
            // second one.
            okhttp3.Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", mUserAgent)
                    .build();

            return chain.proceed(requestWithUserAgent);
        }
    }

    // TBRecommendationsResponse deserializer implementation
    private static class RecommendationResponseAdapter implements JsonDeserializer<TBRecommendationsResponse> {
        /**
         * Expects the reply to be a JSON object, since getAsJsonObject throws on anything else.
         * Each placement is stored in a map under its own key, so the order of keys in the reply
         * makes no difference.
         */
        @Override
        public TBRecommendationsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Logger.d(TaboolaApi.TAG, "response json : " + json);
            final TBRecommendationsResponse response = new TBRecommendationsResponse();
            final Map<String, TBPlacement> placementsMap = new HashMap<>();

            // This inner Gson reads only @Expose fields, so a placement's name, next-batch request
            // and reporting flags keep their defaults. It also sends every item through
            // RecommendationItemAdapter.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(TBRecommendationItem.class, new RecommendationItemAdapter())
                    .create();


            JsonObject jsonObject = json.getAsJsonObject();
            for(Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                // The session key is matched ignoring case, so Session or SESSION also land here
                // and are never parsed as a placement.
                if(entry.getKey().equalsIgnoreCase("session")) {
                    response.setSession(entry.getValue().getAsString());
                } else {
                    TBPlacement tbPlacement = gson.fromJson(entry.getValue(), TBPlacement.class);
                    // Links each parsed item back to the placement it came from.
                    for(TBRecommendationItem item : tbPlacement.getItems()) {
                        item.setPlacement(tbPlacement);
                    }
                    // The map key is the JSON key, not the placement's id field.
                    placementsMap.put(entry.getKey(), tbPlacement);
                }
            }
            response.setPlacementsMap(placementsMap);
            return response;
        }
    }

    // A recommendation item deserializer implementation that will parse known and unknown fields and
    // store unknown in a separated structure and put it back into the recommendation item for future lookup
    private static class RecommendationItemAdapter implements JsonDeserializer<TBRecommendationItem> {
        /**
         * The known fields are parsed first, and only then are keys stripped from the same
         * JsonObject, so the removals never affect the typed fields. Whatever entries are left
         * become the extra data map.
         */
        @Override
        public TBRecommendationItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh Gson without this adapter registered is used here, because parsing
            // TBRecommendationItem through a Gson that has it would call back into this method
            // without end.
            TBRecommendationItem item = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(json, TBRecommendationItem.class);

            // The removals below edit this object, which is the same tree the caller passed in.
            JsonObject jsonObject = json.getAsJsonObject();

            // With raw data disabled, the display fields are dropped too, so they do not show up
            // again in the extra data map.
            if(!TaboolaApi.getInstance().isEnabledRawDataResponse()){
                Set<String> keysToBeRemoved = new HashSet<>();
                keysToBeRemoved.add("thumbnail");
                keysToBeRemoved.add("description");
                keysToBeRemoved.add("name");
                keysToBeRemoved.add("branding");
                for(String key : keysToBeRemoved){
                    jsonObject.remove(key);
                }
            }

            // These keys are dropped in every case, so they never appear in the extra data.
            Set<String> keysToBeRemoved = new HashSet<>();
            keysToBeRemoved.add("origin");
            keysToBeRemoved.add("url");
            keysToBeRemoved.add("id");
            keysToBeRemoved.add("pixels");
            for(String key : keysToBeRemoved){
                jsonObject.remove(key);
            }
            Map<String, String> extraDataMap = new HashMap<>();
            // Values are stored as JSON text, so strings keep their quotes: "type":"video" is
            // stored under key type as the seven-character value "video" including its quotes.
            // Nested objects and arrays stay as their JSON text.
            for(Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                extraDataMap.put(entry.getKey(), entry.getValue().toString());
            }


            item.setExtraDataMap(extraDataMap);
            return item;
        }
    }

}
