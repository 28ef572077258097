/*
 * Carries the trailer screen's navigation arguments through a Bundle: the container array under
 * "trailers" and the starting index under "selectedTrailerContainerIndex". toBundle writes both
 * values, and fromBundle reads them back. fromBundle throws IllegalArgumentException when either
 * key is missing or the array is null.
 */
package selsano.view.ui.trailers.fragment

import android.os.Bundle
import androidx.navigation.NavArgs
import selsano.view.data.model.internal.home.TrailerContainer

data class TrailersFragmentArgs(
    val trailers: Array<TrailerContainer>,
    val selectedTrailerContainerIndex: Int
) : NavArgs {
    @Suppress("MemberVisibilityCanBePrivate")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("trailers", this.trailers)
        result.putInt("selectedTrailerContainerIndex", this.selectedTrailerContainerIndex)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TrailersFragmentArgs {
            // Sets the class loader so the TrailerContainer parcelables can be recreated from the
            // bundle.
            bundle.classLoader = TrailersFragmentArgs::class.java.classLoader
            val __trailers : Array<TrailerContainer>?
            if (bundle.containsKey("trailers")) {
                // getParcelableArray yields Parcelable elements, so each one is cast and copied
                // into a typed array. An element of another type throws ClassCastException.
                __trailers = bundle.getParcelableArray("trailers")?.map { it as TrailerContainer }?.toTypedArray()
                if (__trailers == null) {
                    throw IllegalArgumentException("Argument \"trailers\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"trailers\" is missing and does not have an android:defaultValue")
            }
            val __selectedTrailerContainerIndex : Int
            if (bundle.containsKey("selectedTrailerContainerIndex")) {
                // Any int is accepted here. It must be a valid index into the array, since
                // TrailersFragment indexes the array with it directly.
                __selectedTrailerContainerIndex = bundle.getInt("selectedTrailerContainerIndex")
            } else {
                throw IllegalArgumentException("Required argument \"selectedTrailerContainerIndex\" is missing and does not have an android:defaultValue")
            }
            return TrailersFragmentArgs(
                    __trailers,
                    __selectedTrailerContainerIndex
            )
        }
    }
}
