/*
 * A news entry with optional text, dates and images, passed between screens as a Java-serialized
 * Parcelable. Its dates stay unparsed strings.
 */
package selsano.view.data.model.internal.news

import selsano.view.data.model.internal.common.SerialParcelable
import selsano.view.data.model.internal.common.serialCreator

data class News(
    val title: String? = null,
    val url: String? = null,
    val text: String? = null,
    val description: String? = null,
    val startDate: String? = null,
    val modifiedDate: String? = null,
    val images: List<String>? = null,
    val isSummary: Boolean? = null
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<News>()
    }
}
