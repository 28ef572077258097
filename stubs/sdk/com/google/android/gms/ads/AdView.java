// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    private AdSize adSize;

    public AdView(Context context) { super(context); }

    public AdSize getAdSize() { return adSize; }
    /**
     * Settable repeatedly here, unlike the SDK.
     */
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
}
