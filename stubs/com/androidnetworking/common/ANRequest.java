// Stand-in for the Fast Android Networking library's ANRequest and its builders. The request is sent
// with OkHttp on OkHttp's own threads; the body is parsed there and the listener is called on the
// main looper. A status outside 2xx, an I/O failure or an unparsable body ends in onError.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient sDefaultClient;

    private final String url;
    private final RequestBody body; // null for GET
    private final OkHttpClient client;

    private ANRequest(String url, RequestBody body, OkHttpClient client) {
        this.url = url;
        this.body = body;
        this.client = client != null ? client : defaultClient();
    }

    private static synchronized OkHttpClient defaultClient() {
        if (sDefaultClient == null) {
            sDefaultClient = new OkHttpClient();
        }
        return sDefaultClient;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Delivery() {
            @Override
            Object parse(String text) throws JSONException {
                return new JSONObject(text);
            }

            @Override
            void success(Object parsed) {
                listener.onResponse((JSONObject) parsed);
            }

            @Override
            void error(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        execute(new Delivery() {
            @Override
            Object parse(String text) throws JSONException {
                return new JSONArray(text);
            }

            @Override
            void success(Object parsed) {
                listener.onResponse((JSONArray) parsed);
            }

            @Override
            void error(ANError error) {
                listener.onError(error);
            }
        });
    }

    private void execute(final Delivery delivery) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            request = (body == null ? builder.get() : builder.post(body)).build();
        } catch (RuntimeException e) { // a malformed URL
            delivery.post(null, new ANError(e.getMessage(), e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The library's ANError for a failed connection is also marked with the detail
                // connectionError; this stub keeps only the message and cause.
                delivery.post(null, new ANError(e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        // For a non-2xx status the library's ANError also carries the status code
                        // and the detail responseFromServerError; this stub keeps only the body
                        // text.
                        delivery.post(null, new ANError(text, null));
                    } else {
                        delivery.post(delivery.parse(text), null);
                    }
                } catch (IOException | JSONException e) {
                    delivery.post(null, new ANError(e.getMessage(), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private abstract static class Delivery {
        abstract Object parse(String text) throws JSONException;

        abstract void success(Object parsed);

        abstract void error(ANError error);

        void post(final Object parsed, final ANError error) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        error(error);
                    } else {
                        success(parsed);
                    }
                }
            });
        }
    }

    public static class GetRequestBuilder implements RequestBuilder {
        private final String url;
        private OkHttpClient client;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /** Accepted for the library's API; requests here are not queued by priority. */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        @Override
        public GetRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.client = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, client);
        }
    }

    public static class PostRequestBuilder implements RequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private JSONObject json;
        private OkHttpClient client;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** Accepted for the library's API; requests here are not queued by priority. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        /** A form field; the body is form-encoded unless a JSON body is set. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            this.json = jsonObject;
            return this;
        }

        @Override
        public PostRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.client = okHttpClient;
            return this;
        }

        public ANRequest build() {
            RequestBody body = json != null ? RequestBody.create(JSON, json.toString()) : form.build();
            return new ANRequest(url, body, client);
        }
    }
}
