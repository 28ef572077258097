/*
 * An EPG entry built from a live-broadcast query item. Its times are formatted and its live state
 * is fixed when it is created.
 */
package selsano.view.data.model.internal.tv_guide

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.GetLiveBroadcastQuery

/** One programme of the EPG; url/path address its content (series/programme) in the CMS. */
class EpgContent(
    val title: String? = null,
    val url: String? = null,
    val path: String? = null,
    val description: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val images: List<String>? = null,
    val tags: List<String>? = null,
    var isOnLive: Boolean = false,
    var selected: Boolean = false
) {
    companion object {
        fun create(item: GetLiveBroadcastQuery.Item): EpgContent {
            // The query's date fields are cast to Date?, so a non-null value of another type
            // throws ClassCastException.
            val start = item.StartDate() as Date?
            val end = item.EndDate() as Date?
            val now = Date()
            // A new formatter is made per call. Times come out as HH:mm in the device's default
            // time zone, for example 20:05.
            val format = SimpleDateFormat("HH:mm", Locale("tr"))
            // isOnLive is true when now lies in [start, end). With 20:00 to 21:00 it is true at
            // 20:00 and false at 21:00. It is false when either date is missing. selected starts
            // false.
            return EpgContent(
                item.Title(), item.Url(), item.SelfPath(), item.Description(),
                start?.let(format::format), end?.let(format::format), item.Images(), item.Tags(),
                start != null && end != null && !now.before(start) && now.before(end)
            )
        }
    }
}
