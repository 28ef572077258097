/*
 * Stores ad settings from the ad response into the shared fields of AdUtils. For each screen it
 * uses only the first entry of that screen's list. Detail series and detail program entries are
 * also sorted by category: an entry whose category contains "default" becomes the default, and
 * every other entry goes into a map keyed by its category. Any 2xx status ends in onSuccess. A
 * network failure or a non-2xx status ends in onFinished instead.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.response.common.ads.AppAdData
import selsano.view.util.AdUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Exactly one of the two lambdas runs for each completed call.
 */
class AppAdDataCallback(
    private val onFinished: () -> Unit,
    private val onSuccess: () -> Unit
) : Callback<AppAdData> {

    override fun onFailure(
        call: Call<AppAdData>,
        t: Throwable
    ) {

        // On a network failure only onFinished runs, and AdUtils keeps whatever values it already
        // had.
        onFinished.invoke()
        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<AppAdData>,
        response: Response<AppAdData>
    ) {

        if (response.isSuccessful) {

            val data = response.body()

            data?.let {

                // getOrNull(0) turns a missing or empty list into null instead of throwing.
                AdUtils.homeScreenAds = ScreenAds.create(it.home?.getOrNull(0))
                AdUtils.seriesScreenAds = ScreenAds.create(it.series?.getOrNull(0))
                AdUtils.programmesScreenAds = ScreenAds.create(it.programmes?.getOrNull(0))
                AdUtils.epgScreenAds = ScreenAds.create(it.epg?.getOrNull(0))
                AdUtils.liveEpgScreenAds = ScreenAds.create(it.liveEpg?.getOrNull(0))
                AdUtils.others = ScreenAds.create(it.other?.getOrNull(0))
                AdUtils.detailSeries = ScreenAds.create(it.detailSeries?.getOrNull(0))
                AdUtils.detailProgram = ScreenAds.create(it.detailProgram?.getOrNull(0))

                // A default entry overwrites any earlier default. For duplicate category lists,
                // the later entry replaces the earlier one but keeps the earlier one's position in
                // the LinkedHashMap.
                it.detailSeries?.let {

                    val detailScreenAdsMap =
                        LinkedHashMap<List<String>, ScreenAds>()

                    it.forEach {

                        if (it.category.contains("default")) {

                            AdUtils.detailScreenDefaultAds = ScreenAds.create(it)
                        }
                        else {

                            val screenAds = ScreenAds.create(it)

                            // Entries for which ScreenAds.create returns null are left out of the
                            // map.
                            screenAds?.let { ads ->

                                detailScreenAdsMap[it.category] = ads
                            }
                        }
                    }

                    AdUtils.detailScreenAdsMap = detailScreenAdsMap
                }

                // This block runs after the series block, so when both lists exist, this map
                // replaces the series map in AdUtils. A default entry here also overrides the
                // series default.
                it.detailProgram?.let {

                    val detailScreenAdsMap =
                        LinkedHashMap<List<String>, ScreenAds>()

                    it.forEach {

                        if (it.category.contains("default")) {

                            AdUtils.detailScreenDefaultAds = ScreenAds.create(it)
                        }
                        else {

                            val screenAds = ScreenAds.create(it)

                            screenAds?.let { ads ->

                                detailScreenAdsMap[it.category] = ads
                            }
                        }
                    }

                    AdUtils.detailScreenAdsMap = detailScreenAdsMap
                }
            }

            // onSuccess also runs when the body is null, and in that case no AdUtils field
            // changes.
            onSuccess.invoke()
        }
        else {

            // A non-2xx status runs onFinished and leaves every AdUtils field unchanged.
            onFinished.invoke()
        }
    }
}
