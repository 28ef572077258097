/*
 * A series or programme model that travels between screens as a Java-serialized Parcelable. It is
 * built from EPG entries, home slider items or query ContentItems.
 */
package selsano.view.data.model.internal.common

import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.tv_guide.EpgContent
import unnamed.ContentItem

/** A series or programme (container). url/path address it in the CMS; day/time/label are its air info. */
data class Content(
    var id: String? = null,
    val title: String? = null,
    val originalName: String? = null,
    val url: String? = null,
    var path: String? = null,
    val images: List<String>? = null,
    val day: String? = null,
    val time: String? = null,
    val label: String? = null,
    var isFollowed: Boolean? = null
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<Content>()

        /**
         * An EPG entry has no id, so id stays null, and the entry's start time fills time.
         */
        fun create(item: EpgContent) =
            Content(title = item.title, url = item.url, path = item.path, images = item.images, time = item.startTime)

        fun create(item: HomeSliderItem) =
            Content(id = item.id, title = item.title, url = item.url, path = item.path, images = item.images)

        /**
         * This is declared as an extension inside the companion, so it can be called only where
         * Content.Companion is in scope. Its arguments are positional (id, title, originalName,
         * url, path, images, day, time, label), and isFollowed stays null.
         */
        fun ContentItem.create() = Content(Id(), Title(), OriginalName(), Url(), SelfPath(), Images(), Day(), Time(), Label())
    }
}
