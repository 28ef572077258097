/*
 * Parcelable through Java serialization. images and trailers default to empty lists rather than
 * null, so callers can iterate them without null checks.
 */
package selsano.view.data.model.internal.home

import selsano.view.data.model.internal.common.SerialParcelable
import selsano.view.data.model.internal.common.serialCreator

/** A series/programme with its trailers. */
data class TrailerContainer(
    val id: String? = null,
    val title: String? = null,
    val url: String? = null,
    val selfPath: String? = null,
    val images: List<String> = emptyList(),
    val trailers: List<TrailerItem> = emptyList()
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<TrailerContainer>()
    }
}
