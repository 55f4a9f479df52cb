// Stand-in for Volley's toolbox.JsonObjectRequest under the package name the SDK uses
// (com.valdedex.android.volley): a thin class that hands on to the real Volley
// (com.android.volley:volley 1.2.1, Maven Central).
package com.valdedex.android.volley.toolbox;

import com.valdedex.android.volley.Request;
import com.valdedex.android.volley.Response;
import com.valdedex.android.volley.VolleyError;

import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(new com.android.volley.toolbox.JsonObjectRequest(method, url, jsonRequest,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        errorListener.onErrorResponse(new VolleyError(error));
                    }
                }));
    }
}
