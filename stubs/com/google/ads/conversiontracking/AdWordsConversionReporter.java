// Stand-in for the AdWords conversion tracking SDK's reporter (outside attribution service; not on Maven Central). Conversions are only logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.d("AdWordsConversion", conversionId + "/" + label + " " + value);
    }
}
