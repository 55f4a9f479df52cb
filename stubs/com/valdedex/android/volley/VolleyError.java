// Stand-in for Volley's VolleyError under the package name the SDK uses (com.valdedex.android.volley):
// carries the error of the real Volley (com.android.volley:volley 1.2.1, Maven Central) as its cause.
package com.valdedex.android.volley;

public class VolleyError extends Exception {

    public VolleyError(com.android.volley.VolleyError cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
