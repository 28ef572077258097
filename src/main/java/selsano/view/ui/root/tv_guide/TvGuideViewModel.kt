/*
 * Loads the live broadcast and its programme schedule through GraphQLManager, reshapes them into a
 * TvGuideModel and publishes it through tvGuideData. Every result is posted to a main-looper
 * Handler before a LiveData value is set, since setValue must run on the main thread. A null
 * response and a thrown failure both end in errorMessage.
 */
package selsano.view.ui.root.tv_guide

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import selsano.view.R
import selsano.view.data.model.internal.tv_guide.EpgByDay
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.TvGuideRepository
import selsano.view.util.SingleLiveEvent
import unnamed.GetLiveBroadcastQuery

class TvGuideViewModel(application: Application) : AndroidViewModel(application) {

    private val tvGuideRepository = TvGuideRepository.newInstance()

    /**
     * Writable from within this module, while observers use tvGuideData, a read-only view of the
     * same object.
     */
    internal val mutableTvGuideData = MutableLiveData<TvGuideModel>()
    val tvGuideData: LiveData<TvGuideModel> = mutableTvGuideData

    val errorMessage = SingleLiveEvent<String>()

    fun getTvGuideData() {
        GraphQLManager.graphQLService.getTvGuide({ data: GetLiveBroadcastQuery.Data? ->
            if (data == null) {
                Handler(Looper.getMainLooper()).post {
                    errorMessage.value = getApplication<Application>().getString(R.string.error_core)
                }

                return@getTvGuide
            }

            // The stream URL is taken from the first media file only.
            val hls = data.liveStream()!!.MediaFiles()!![0].Url()!!

            val epgList: ArrayList<EpgByDay> = arrayListOf()
            var hashTag = ""
            // The first "HashTag" property wins
            for (property in data.liveStream()!!.Properties()!!) {
                if (property.IxName() == "HashTag"){
                    hashTag = property.Value()
                    break
                }
            }
            // Adds one EpgByDay per EPG entry, in the order received, each holding that day's
            // items converted by EpgContent.create in their own order.
            data.EPG()!!.forEach { epg ->
                val c: Calendar = Calendar.getInstance()
                c.time = epg.Date() as Date

                // Turkish day and month names. dayOfWeek is the short weekday, and dateText reads
                // "<day of month> <month> <weekday>", e.g. "5 <month> <weekday>".
                val dayOfWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale("tr")) ?: ""
                val dateText = "${c[Calendar.DAY_OF_MONTH]} ${c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("tr"))} ${c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale("tr"))}"

                val epgContents: ArrayList<EpgContent> = arrayListOf()
                epg.Items()!!.forEach {  item ->
                    epgContents.add(EpgContent.create(item))
                }
                epgList.add(EpgByDay(dayOfWeek,dateText,epgContents))
            }


            // The id is read through a safe call and may be null, unlike the other fields.
            val tvGuideModel = TvGuideModel(data.liveStream()?.Id(),hls,hashTag,epgList)
            Handler(Looper.getMainLooper()).post {
                mutableTvGuideData.value =  tvGuideModel
            }



        },{ throwable ->
            Handler(Looper.getMainLooper()).post {
                // A failure without a message falls back to the error_core string, the same text a
                // null response gets.
                errorMessage.value = throwable.message ?: getApplication<Application>().getString(R.string.error_core)
            }
        })
    }

}
