// Stand-in for Volley's toolbox.Volley under the package name the SDK uses (com.valdedex.android.volley):
// a thin class that hands on to the real Volley (com.android.volley:volley 1.2.1, Maven Central).
package com.valdedex.android.volley.toolbox;

import android.content.Context;

import com.valdedex.android.volley.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(com.android.volley.toolbox.Volley.newRequestQueue(context));
    }
}
