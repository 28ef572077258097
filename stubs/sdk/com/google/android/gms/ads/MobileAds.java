// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): nothing to start, no ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {}

    /**
     * No OnInitializationCompleteListener overload here.
     */
    public static void initialize(Context context) { Log.d("MobileAds", "initialized without an ad service"); }
}
