// Stand-in for Volley's Response under the package name the SDK uses (com.valdedex.android.volley):
// the listener types the real Volley (com.android.volley:volley 1.2.1, Maven Central) calls back through.
package com.valdedex.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
