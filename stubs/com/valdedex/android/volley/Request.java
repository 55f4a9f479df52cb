// Stand-in for Volley's Request under the package name the SDK uses (com.valdedex.android.volley):
// a thin class that hands on to the real Volley (com.android.volley:volley 1.2.1, Maven Central).
package com.valdedex.android.volley;

public abstract class Request<T> {

    public interface Method {
        int GET = com.android.volley.Request.Method.GET;
        int POST = com.android.volley.Request.Method.POST;
    }

    final com.android.volley.Request<T> request;

    protected Request(com.android.volley.Request<T> request) {
        this.request = request;
    }
}
