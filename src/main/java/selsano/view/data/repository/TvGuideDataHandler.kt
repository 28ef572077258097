/*
 * Turns the live broadcast query result into a TvGuideModel. The model holds the live stream id,
 * the URL of its first media file, its "HashTag" property value, and one EpgByDay per EPG entry,
 * with day labels in Turkish. Both outcomes are posted to the main looper, so onSuccess and
 * onError run on the main thread. Null data goes to TvGuideNoDataRunnable.
 */
package selsano.view.data.repository

import android.os.Handler
import android.os.Looper

import java.util.Calendar
import java.util.Date
import java.util.Locale

import selsano.view.data.model.internal.tv_guide.EpgByDay
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel

import unnamed.GetLiveBroadcastQuery

/**
 * As a function type, an instance can be passed anywhere a (GetLiveBroadcastQuery.Data?) -> Unit
 * is expected.
 */
class TvGuideDataHandler(
    private val onError: (String) -> Unit,
    private val onSuccess: (TvGuideModel) -> Unit
) : (GetLiveBroadcastQuery.Data?) -> Unit {

    override fun invoke(
        data: GetLiveBroadcastQuery.Data?
    ) {

        // Returning here keeps the !! reads below from running on null data.
        if (data == null) {

            Handler(Looper.getMainLooper()).post(TvGuideNoDataRunnable(onError))

            return
        }

        // The live stream, its media files and the first file's URL must all be present. A null at
        // any step throws NullPointerException, and an empty media list throws
        // IndexOutOfBoundsException.
        val liveUrl = data.liveStream()!!.MediaFiles()!![0].Url()!!
        val epgByDays = arrayListOf<EpgByDay>()

        // The tag stays empty if no property is named "HashTag"; if several are, the first one
        // wins.
        var tag = ""

        for (property in data.liveStream()!!.Properties()!!) {

            if (property.IxName() == "HashTag") {

                tag = property.Value()

                break
            }
        }

        data.EPG()!!.forEach { epg ->

            val calendar = Calendar.getInstance()

            // This cast assumes Date() already holds a java.util.Date.
            calendar.time = epg.Date() as Date

            val locale = Locale("tr")
            // If no short weekday name is available, the day label falls back to an empty string.
            val day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale) ?: ""
            // The label joins the day of month, the long month name and the long weekday name with
            // spaces. For example, the 5th gives "5 <month> <weekday>" in Turkish.
            val date = "${calendar.get(Calendar.DAY_OF_MONTH)} " +
                    "${calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale)} " +
                    calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale)

            val epgContents = arrayListOf<EpgContent>()

            // The items keep their EPG order. Each item always yields a content, since the result
            // of create is added without a null check.
            epg.Items()!!.forEach { epgContent ->

                val content = EpgContent.create(epgContent)

                epgContents.add(content)
            }

            epgByDays.add(

                EpgByDay(
                day,
                date,
                epgContents
            )
            )
        }

        // Only the id is read with a safe call, so it may be null in the model.
        val tvGuideModel = TvGuideModel(
            data.liveStream()?.Id(),
            liveUrl,
            tag,
            epgByDays
        )

        Handler(Looper.getMainLooper())
            .post(TvGuideSuccessRunnable(onSuccess, tvGuideModel))
    }
}
