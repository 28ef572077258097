// Stand-in for Google Ad Manager's AdManagerInterstitialAd (com.google.android.gms.ads.admanager):
// a load ends in "no fill", so no interstitial is ever shown.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAd {
    public abstract void show(Activity activity);

    /**
     * Context, unit ID and request are all ignored.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        LoadAdError.noFill(callback::onAdFailedToLoad);
    }
}
