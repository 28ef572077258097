// Stand-in for Google Ad Manager's AdManagerAdView (com.google.android.gms.ads.admanager).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    private AdSize[] adSizes;

    public AdManagerAdView(Context context) { super(context); }

    public AdSize[] getAdSizes() { return adSizes; }
    /**
     * Empty allowed; the SDK requires at least one.
     */
    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }
}
