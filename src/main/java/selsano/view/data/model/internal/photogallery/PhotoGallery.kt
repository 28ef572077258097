/*
 * A photo gallery entry with all fields optional, Parcelable through Java serialization via
 * SerialParcelable.
 */
package selsano.view.data.model.internal.photogallery

import selsano.view.data.model.internal.common.SerialParcelable
import selsano.view.data.model.internal.common.serialCreator

data class PhotoGallery(
    val id: String? = null,
    val title: String? = null,
    val url: String? = null,
    val text: String? = null,
    val images: List<String>? = null
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<PhotoGallery>()
    }
}
