package selsano.view.data.model.response.common.ads

/** The ad configuration, one list of ad items per screen; the app uses the first item of each. */
class AppAdData(
    val home: List<AdItem>? = null,
    val series: List<AdItem>? = null,
    val programmes: List<AdItem>? = null,
    val epg: List<AdItem>? = null,
    val liveEpg: List<AdItem>? = null,
    val other: List<AdItem>? = null,
    val detailSeries: List<AdItem>? = null,
    val detailProgram: List<AdItem>? = null
)

/** category: the content ixNames (or "default") it targets; interstitial: its interstitial ad unit. */
class AdItem(
    val category: List<String> = emptyList(),
    val interstitial: String? = null,
    val inlineAds: List<InlineAd>? = null
)

/** A banner slot: its ad unit and sizes such as "320x50". */
class InlineAd(val adUnit: String? = null, val sizes: List<String>? = null)
