// Stand-in for Volley's RequestQueue under the package name the SDK uses (com.valdedex.android.volley):
// a thin class that hands on to the real Volley (com.android.volley:volley 1.2.1, Maven Central).
package com.valdedex.android.volley;

public class RequestQueue {

    private final com.android.volley.RequestQueue queue;

    public RequestQueue(com.android.volley.RequestQueue queue) {
        this.queue = queue;
    }

    public <T> Request<T> add(Request<T> request) {
        queue.add(request.request);
        return request;
    }
}
