// Stand-in for ExoPlayer's IMA extension loader (com.google.android.exoplayer2.ext.ima.ImaAdsLoader),
// which no Maven registry serves. No ad server is reached: like the real loader after a failed ads
// request, it reports an empty ad playback state (so the content plays) and a "no fill" load error.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {
    /**
     * The real loader forwards IMA ad events to this listener; here it is kept but never called.
     */
    private final AdEvent.AdEventListener adEventListener;
    private Player player;

    private ImaAdsLoader(AdEvent.AdEventListener adEventListener) { this.adEventListener = adEventListener; }

    /** Null while no ad is loaded, as in the real loader; here no ad ever loads. */
    public AdDisplayContainer getAdDisplayContainer() { return null; }

    @Override public void setPlayer(Player player) { this.player = player; }

    @Override public void release() { player = null; }

    @Override public void setSupportedContentTypes(int... contentTypes) {}

    @Override
    public void start(AdsMediaSource source, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, EventListener eventListener) {
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(new IOException("No fill: " + adTagDataSpec.uri)), adTagDataSpec);
    }

    @Override public void stop(AdsMediaSource source, EventListener eventListener) {}

    @Override public void handlePrepareComplete(AdsMediaSource source, int adGroupIndex, int adIndexInAdGroup) {}

    @Override public void handlePrepareError(AdsMediaSource source, int adGroupIndex, int adIndexInAdGroup, IOException exception) {}

    public static final class Builder {
        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {}

        public Builder setAdEventListener(AdEvent.AdEventListener listener) {
            adEventListener = listener;
            return this;
        }

        public ImaAdsLoader build() { return new ImaAdsLoader(adEventListener); }
    }
}
