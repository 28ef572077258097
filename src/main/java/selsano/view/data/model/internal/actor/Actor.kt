/*
 * An actor record with every field optional. Through SerialParcelable it crosses Parcels as one
 * Java-serialized object, and CREATOR, exposed as a static field by @JvmField, reads it back.
 */
package selsano.view.data.model.internal.actor

import selsano.view.data.model.internal.common.SerialParcelable
import selsano.view.data.model.internal.common.serialCreator

data class Actor(
    val id: String? = null,
    val name: String? = null,
    val characterName: String? = null,
    val text: String? = null,
    val url: String? = null,
    val images: List<String>? = null
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<Actor>()
    }
}
