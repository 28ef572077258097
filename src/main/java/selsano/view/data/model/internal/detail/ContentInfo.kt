/*
 * Header info of a content, parcelled through Java serialization with SerialParcelable. isSeries
 * is nullable, so callers must handle null separately from false.
 */
package selsano.view.data.model.internal.detail

import selsano.view.data.model.internal.common.SerialParcelable
import selsano.view.data.model.internal.common.serialCreator

/** A content's own info; ixName is its CMS index name (ad targeting), text its HTML description. */
data class ContentInfo(
    val id: String? = null,
    val title: String? = null,
    val url: String? = null,
    val path: String? = null,
    val ixName: String? = null,
    val text: String? = null,
    val images: List<String>? = null,
    val isSeries: Boolean? = null
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<ContentInfo>()
    }
}
