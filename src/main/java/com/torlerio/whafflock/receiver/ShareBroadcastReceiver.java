/*
 * Shares an article: the URL in the "content" extra is posted as longUrl to a URL-shortening
 * endpoint, and on success a share chooser opens with the returned id plus fixed app text. Without
 * the extra nothing happens, and a failed request is only logged.
 */
package com.torlerio.whafflock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String articlUrl = intent.getStringExtra("content");
        Log.d("devlog","content:"+articlUrl);

        if(articlUrl == null)
            return;

        JSONObject longUrl = new JSONObject();
        try {
            longUrl.put("longUrl", articlUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The system property urlshortener.url points the request at another shortener.
        AndroidNetworking.post(System.getProperty("urlshortener.url", "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY"))
                .addJSONObjectBody(longUrl)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("devlog","google url short : " + response.toString());

                        // If the response has no id, optString returns "", so the shared text
                        // begins with the blank lines.
                        String id = response.optString("id");

                        Intent lIntent = new Intent(Intent.ACTION_SEND);
                        lIntent.setType("text/plain");
                        lIntent.putExtra(Intent.EXTRA_TEXT, id + "\n\nfrom Brightpane App\n[ https://brightpane.example/app ]");

                        Intent chooser = Intent.createChooser(lIntent, "Share Article");
                        // NEW_TASK is required because a receiver's context is not an Activity.
                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooser);
                    }

                    @Override
                    public void onError(ANError error) {
                        // On failure no share screen is shown.
                        Log.d("devlog","google url short error:" + error.getErrorBody());
                    }
                });
    }
}
