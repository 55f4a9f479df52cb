/*
 * Decodes the install referrer from INSTALL_REFERRER broadcasts and saves it in the
 * ReferralParamsFile preferences before forwarding the intent. retrieveReferralParams later splits
 * the saved string into key/value pairs.
 */
package com.torlerio.whafflock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fyber.receivers.InstallReferrerReceiver;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;

/*
 * Install referrer receiver that forwards the broadcast to the tracking receivers
 */
public class ReferrerReceiver extends BroadcastReceiver {

  private static final String PREFS_FILE_NAME = "ReferralParamsFile";

  @Override
  public void onReceive(Context context, Intent intent) {
      setReferrer(context, intent);

      // All three forwards share one try, so an exception in one skips the ones after it and is
      // swallowed.
      try {
          (new CampaignTrackingReceiver()).onReceive(context,intent);
          (new InstallReferrerReceiver()).onReceive(context,intent);
          (new InstallReceiver()).onReceive(context, intent);
      }catch(Exception e){}

  }
  public void setReferrer(Context context, Intent intent) {

    Bundle extras;
    try {
        extras = intent.getExtras();
      if (extras != null) {
        // containsKey makes the Bundle unpack its contents, so extras that cannot be read end the
        // method here.
        extras.containsKey(null);
      }
    }catch(Exception e){return;}
    if (!(intent.getAction()
            .equals("com.android.vending.INSTALL_REFERRER"))) {
      return;
    }

    String referrer = intent.getStringExtra("referrer");

    if (referrer == null || referrer.length() == 0) {
      return;
    }
    try {
      // For example, utm_source%3Dx%26utm_medium%3Dy becomes utm_source=x&utm_medium=y. A
      // malformed % escape throws IllegalArgumentException and nothing is stored.
      referrer = URLDecoder.decode(referrer, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return;
    } catch (IllegalArgumentException e) {
      return;
    }
    storeReferralParams(context, referrer);
  }

  public static void storeReferralParams(Context ctx, String referrer) {
    SharedPreferences prefs = ctx.getSharedPreferences(
            PREFS_FILE_NAME, 0);
    SharedPreferences.Editor editor = prefs.edit();

      // Overwrites any earlier referrer; commit writes before returning.
      editor.putString("refferer", referrer);

    editor.commit();
  }

  public static Map<String,String> retrieveReferralParams(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences(
            PREFS_FILE_NAME, 0);
      Map<String,String> results = new Hashtable<String, String>();
      // Pieces without a value are dropped, and only the text between the first and second '=' is
      // kept: "a=1&b&c=2=3" gives {a=1, c=2}. With nothing stored, the map is empty.
      String[] referrerArray = prefs.getString("refferer", "").split("&");

      for(String s : referrerArray){
          String[] kv = s.split("=");
          if(kv.length > 1){
              results.put(kv[0],kv[1]);
          }
      }
      return results;
  }

}
