/*
 * Holds the data for the live screen. `getTvGuideData` fetches the TV guide over GraphQL, turns
 * each EPG day into an `EpgByDay` and publishes one `TvGuideModel` through `tvGuideData`. Failures
 * go to the one-shot `errorMessage` event. `getGeoBlockingStatus` joins two requests: a GraphQL
 * content-property lookup and a REST geo-location lookup that supplies the viewer's country code.
 * Each call gets its own new `LiveData<Boolean>`. Network callbacks hand their results to the main
 * looper through a `Handler` before they set LiveData values.
 */
package selsano.view.ui.live.fragment

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.Date
import java.util.Locale
import selsano.view.data.model.internal.tv_guide.EpgByDay
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.GeoLocationApiManager
import selsano.view.data.repository.TvGuideRepository
import selsano.view.util.SingleLiveEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveViewModel(application: Application) : AndroidViewModel(application) {

    private val tvGuideRepository = TvGuideRepository.newInstance()
    /**
     * This is the writable backing object. `tvGuideData` is the same instance, exposed read-only.
     */
    internal val mutableTvGuideData: MutableLiveData<TvGuideModel> = MutableLiveData()
    val tvGuideData: LiveData<TvGuideModel> = mutableTvGuideData
    val errorMessage: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * On a GraphQL error the result is false. On a non-null response a value is posted only after
     * the geo-location country arrives. On a null response nothing is posted. Example: the active
     * values are `[false selected, true selected]`, the countries are `[A, B]` and the viewer is
     * in B. The first entry keeps `isBlock` false. The second entry scans A (no match), then B
     * (match, break), so the method posts true.
     */
    fun getGeoBlockingStatus(id: String): LiveData<Boolean> {
        val isGeoBlock = MutableLiveData<Boolean>()
        var isBlock = false
        GraphQLManager.graphQLService.getContentProperty(
            id,
            "GeoBlocking,Globals::GeoBlockingCountries",
            { response ->
                Handler(Looper.getMainLooper()).post {
                    if (response != null) {
                        val countryCodeLiveData = getGeoLocationData()
                        // The country arrives later with the geo-location answer; the check waits for it.
                        countryCodeLiveData.observeForever {
                        // The first returned property is read as the on/off flag list and the last
                        // as the list of blocked countries.
                        val geoBlockingActive = response.ContentProperty()?.first()
                        val geoBlockingActiveValues = geoBlockingActive?.SelectValues()
                        val geoBlockingCountries = response.ContentProperty()?.last()
                        val geoBlockingCountriesValues = geoBlockingCountries?.SelectValues()

                        // A selected "true" entry in the active-flag list decides the result; other
                        // entries before it leave isBlock false.
                        for (value in geoBlockingActiveValues!!) {
                            if (value.IxName() == "true" && value.Selected() == true) {
                                for (geoBlockingCountry in geoBlockingCountriesValues!!) {
                                    // The viewer's country code from the geo lookup is compared
                                    // with each blocked country's `Value()`. The inner break keeps
                                    // the first match from being overwritten by later entries.
                                    isBlock = countryCodeLiveData.value == geoBlockingCountry.Value()
                                    if (isBlock) {
                                        break
                                    }
                                }
                                break
                            } else {
                                isBlock = false
                            }
                        }

                        isGeoBlock.postValue(isBlock)
                        }
                    }
                }
            }
        ) {
            it.printStackTrace()
            isGeoBlock.postValue(false)
        }
        return isGeoBlock
    }

    /**
     * Each call starts a new request and returns a new `LiveData`. If the call fails, the status
     * is not successful or the body is null, the `LiveData` never gets a value. In the first two
     * cases the reason goes to `errorMessage`.
     */
    internal fun getGeoLocationData(): LiveData<String> {
        val geoLocation = MutableLiveData<String>()
        GeoLocationApiManager.getRestApiService().getGeoLocationInfo().enqueue(object : Callback<GeoLocationResponse> {
            override fun onFailure(call: Call<GeoLocationResponse>, t: Throwable) {
                errorMessage.value = t.localizedMessage
                t.printStackTrace()
            }

            override fun onResponse(call: Call<GeoLocationResponse>, response: Response<GeoLocationResponse>) {
                if (response.isSuccessful) {
                    val result = response.body()
                    // `setValue` on `LiveData` must run on the main thread, so the country is set
                    // inside a post to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        if (result != null) {
                            geoLocation.value = result.country
                        }
                    }
                } else {
                    errorMessage.value = response.message()
                }
            }
        })
        return geoLocation
    }

    fun getTvGuideData() {
        GraphQLManager.graphQLService.getTvGuide({ response ->
            if (response != null) {
                // The stream URL is always taken from the first media file of the live stream.
                val liveUrl = response.liveStream()!!.MediaFiles()!![0].Url()!!
                var hashTag = ""
                val epgByDayList = mutableListOf<EpgByDay>()
                val properties = response.liveStream()?.Properties()

                // `hashTag` stays empty when no property is named "HashTag". Only the first match
                // is used.
                for (property in properties!!) {
                    if (property.IxName() == "HashTag") {
                        hashTag = property.Value()!!
                        break
                    }
                }

                val epg = response.EPG()

                for (epgDay in epg!!) {
                    val date = epgDay.Date()
                    val calendar = Calendar.getInstance()
                    calendar.time = date as Date
                    // Day and month names are produced in Turkish. `dayName` is the short weekday.
                    // `dateString` reads as the day of the month, then the long month name, then
                    // the long weekday, with no year.
                    val locale = Locale("tr")
                    val dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale) ?: ""
                    val dateString = "${calendar.get(Calendar.DATE)} ${calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale)} " +
                            calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale)

                    val epgContents = mutableListOf<EpgContent>()
                    val items = epgDay.Items()

                    // Items keep the server's order, one `EpgContent` per item.
                    for (item in items!!) {
                        epgContents.add(
                            EpgContent.create(item)
                        )
                    }

                    epgByDayList.add(
                        EpgByDay(dayName, dateString, epgContents)
                    )
                }

                // The model's id comes straight from the live stream and may be null.
                val model = TvGuideModel(response.liveStream()?.Id(), liveUrl, hashTag, epgByDayList)
                Handler(Looper.getMainLooper()).post {
                    mutableTvGuideData.value = model
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    // A null response clears the model, so observers get null rather than keeping
                    // the previous guide.
                    mutableTvGuideData.value = null
                }
            }
        }) { error ->
            Handler(Looper.getMainLooper()).post {
                // The exception's message may be null, and it is then delivered as null.
                errorMessage.value = error.message
            }
        }
    }
}
