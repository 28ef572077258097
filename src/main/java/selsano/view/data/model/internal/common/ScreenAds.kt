/*
 * Turns a screen's raw AdItem into ScreenAds and parses size strings into AdSize.
 */
package selsano.view.data.model.internal.common

import com.google.android.gms.ads.AdSize
import selsano.view.data.model.response.common.ads.AdItem

/** A screen's ads: its interstitial unit and the banner slots shown between list rows. */
class ScreenAds(val interstitialAdUnit: String?, val inlineAds: List<AdData>, val category: String?) {
    companion object {
        /**
         * A null item gives null. Inline ads without an ad unit are dropped and sizes that fail to
         * parse are skipped. Only the first category is kept, and it is null when the list is
         * empty.
         */
        fun create(item: AdItem?): ScreenAds? = item?.let {
            ScreenAds(
                it.interstitial,
                it.inlineAds.orEmpty().mapNotNull { ad ->
                    ad.adUnit?.let { unit -> AdData(ad.sizes.orEmpty().mapNotNull(::adSize), unit) }
                },
                it.category.firstOrNull()
            )
        }

        /** "320x50" -> AdSize(320, 50); anything else is skipped. */
        private fun adSize(text: String): AdSize? {
            // A part that is not an integer returns null from adSize through the inline map. For
            // example, "300x250" gives [300, 250]. "320x50x2" splits into three parts and
            // "300X250" into one, so both fail the size check.
            val (w, h) = text.split('x').map { it.trim().toIntOrNull() ?: return null }.takeIf { it.size == 2 } ?: return null
            return AdSize(w, h)
        }
    }
}
