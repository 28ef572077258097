/*
 * One trailer, Parcelable through Java serialization. id defaults to an empty string rather than
 * null. isWatched is the only mutable field and starts false.
 */
package selsano.view.data.model.internal.home

import selsano.view.data.model.internal.common.SerialParcelable
import selsano.view.data.model.internal.common.serialCreator

data class TrailerItem(
    val id: String = "",
    val containerId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val videoUrl: String? = null,
    val images: List<String> = emptyList(),
    val duration: Int? = null,
    var isWatched: Boolean = false
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<TrailerItem>()
    }
}
