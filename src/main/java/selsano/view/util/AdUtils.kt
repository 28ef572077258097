/*
 * Holds the app's ad configuration and builds banner, Ad Manager and interstitial ads. The
 * ScreenAds fields and the detail map are mutable globals that other code fills in, and
 * getDetailScreenAds chooses among them by the content's ixName. The latest content given to
 * getDetailScreenAds or setContentInfo is kept in content and shapes the targeting of Ad Manager
 * requests with category "other", so a screen should set its content before requesting such an ad.
 */
package selsano.view.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import selsano.view.R
import selsano.view.data.model.internal.common.AdData
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.util.extension.getCompatColor

object AdUtils {
    var homeScreenAds: ScreenAds? = null
    var epgScreenAds: ScreenAds? = null
    var programmesScreenAds: ScreenAds? = null
    var others: ScreenAds? = null
    var seriesScreenAds: ScreenAds? = null
    var liveEpgScreenAds: ScreenAds? = null
    var detailSeries: ScreenAds? = null
    var detailProgram: ScreenAds? = null
    var detailScreenDefaultAds: ScreenAds? = null
    /**
     * Each key is a list of ixName values that share one ScreenAds entry; lookup scans the keys in
     * map order, and the first list that contains the name wins.
     */
    var detailScreenAdsMap: Map<List<String>, ScreenAds>? = null
    /**
     * Only the latest value is kept, so a request sees whatever content was set last.
     */
    var content: ContentInfo? = null

    /**
     * Records contentInfo as the current content even when it falls back to the default. For
     * example, with the map {["a","b"] -> X}, ixName "b" returns X, while "c", null or "" returns
     * detailScreenDefaultAds.
     */
    fun getDetailScreenAds(contentInfo: ContentInfo): ScreenAds? {
        content = contentInfo
        if (contentInfo.ixName.isNullOrEmpty())
            return detailScreenDefaultAds

        detailScreenAdsMap?.let {
            for (keyList in it.keys) {
                if (keyList.contains(contentInfo.ixName)) {
                    return it[keyList]
                }
            }
        }
        return detailScreenDefaultAds
    }

    fun setContentInfo(contentInfo: ContentInfo) {
        content = contentInfo
    }

    private fun adRequest(adView: AdView) {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * With category "other", a series whose ixName is "my-show" is targeted as "diziler,my_show",
     * and a non-series is targeted as "programlar,...". Any other category is sent as given. The
     * keyword key always carries the view's own ad unit id.
     */
    fun adRequest(publisherAdView: AdManagerAdView, category: String?) {
        val requestBuilder = AdManagerAdRequest.Builder()
        if (category == "other") {
            val contentType = if (content?.isSeries == true) "diziler" else "programlar"
            requestBuilder.addCustomTargeting(PublisherRequestConfigurations.KEY_CATEGORY_NAME, "$contentType,${content?.ixName?.replace("-", "_")}")
            requestBuilder.addCustomTargeting(PublisherRequestConfigurations.KEY_KEYWORD, publisherAdView.adUnitId)
        } else {
            requestBuilder.addCustomTargeting(PublisherRequestConfigurations.KEY_CATEGORY_NAME, category)
            requestBuilder.addCustomTargeting(PublisherRequestConfigurations.KEY_KEYWORD, publisherAdView.adUnitId)
        }
        logInfo("Ad load request. adUnitId: ${publisherAdView.adUnitId}")
        publisherAdView.loadAd(requestBuilder.build())
    }

    fun initMobileAds(context: Context) {
        MobileAds.initialize(context)
    }

    /**
     * Returns null only when videoId is null; otherwise the id goes into the path of a fixed VMAP
     * ad tag URL.
     */
    fun getVideoAdUrl(videoId: String?): Uri? {
        return videoId?.let {
            Uri.parse("https://video.example/actions/ad/vmap/${videoId}?part=1&partCount=1&ismobile=true&platform=android")
        }
    }

    /**
     * Gives the view the fixed pixel size of adSize and centers it. The load starts before the
     * view is attached. On load failure or close, the container shrinks to zero size and is set to
     * GONE, so no blank slot remains.
     */
    fun createAdView(container: ViewGroup, adSize: AdSize, adUnitId: String): AdView {
        val adView = AdView(container.context).apply {
            setAdSize(adSize)
            val layoutParams = FrameLayout.LayoutParams(
                    adSize.getWidthInPixels(context),
                    adSize.getHeightInPixels(context)
            )
            layoutParams.gravity = Gravity.CENTER
            this.layoutParams = layoutParams
            setBackgroundColor(context.getCompatColor(R.color.materialGrey500))
            this.adUnitId = adUnitId
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    container.layoutParams.width = 0
                    container.layoutParams.height = 0
                    container.visibility = View.GONE
                }

                override fun onAdClosed() {
                    container.layoutParams.width = 0
                    container.layoutParams.height = 0
                    container.visibility = View.GONE
                }
            }
        }
        adRequest(adView)
        container.addView(adView)
        return adView
    }

    /**
     * Returns null when adData is null. The view does not load by itself, so the caller must call
     * adRequest afterwards. onAdHidden runs on load failure or close so the caller can hide the
     * slot.
     */
    fun createPublisherAdView(context: Context, adData: AdData?, onAdHidden: () -> Unit): AdManagerAdView? {
        adData?.let {
            return AdManagerAdView(context).apply {
                setAdSizes(*adData.adSizes.toTypedArray())
                adUnitId = adData.adUnit
                layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        onAdHidden()
                    }

                    override fun onAdClosed() {
                        onAdHidden()
                    }
                }
            }
        }
        return null
    }

    /**
     * Waits 3000 ms on the main thread, then loads the interstitial and shows it over the activity
     * as soon as it arrives. A null or empty adUnit skips the load. Failures are only logged.
     */
    fun showPublisherInterstitialAd(context: Context, adUnit: String?, activity: Activity) {
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                if (!adUnit.isNullOrEmpty()) {
                    AdManagerInterstitialAd.load(context,
                            adUnit,
                            AdManagerAdRequest.Builder().build(),
                            object : AdManagerInterstitialAdLoadCallback() {
                                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                                    super.onAdLoaded(interstitialAd)
                                    interstitialAd.show(activity)
                                }

                                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                    super.onAdFailedToLoad(loadAdError)
                                    logError("AdManagerInterstitialAd onAdFailedToLoad ${loadAdError.cause}")
                                }
                            }
                    )
                }
            } catch (exp: Exception) {
                logError(exp.message)
            }
        }, 3000L)
    }

}
