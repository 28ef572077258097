// Stand-in for Google Ad Manager's AdManagerInterstitialAdLoadCallback (com.google.android.gms.ads.admanager).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/**
 * Lacks the SDK's AdLoadCallback superclass.
 */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
