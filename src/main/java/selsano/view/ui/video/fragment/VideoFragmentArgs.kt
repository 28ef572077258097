/*
 * Rebuilds the video screen's arguments from the Bundle a navigation action filled, matching by
 * key, since this constructor lists trailers before specialClips while the trailers action lists
 * them the other way round.
 */
package selsano.view.ui.video.fragment

import android.os.Bundle
import androidx.navigation.NavArgs
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

data class VideoFragmentArgs(
    val video: Video,
    val content: Content? = null,
    val episodes: Array<Video>? = null,
    val trailers: Array<Video>? = null,
    val specialClips: Array<Video>? = null,
    val duration: Int = 0
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoFragmentArgs {
            // Without the app class loader, the Video and Content parcelables cannot be unmarshalled.
            bundle.classLoader = VideoFragmentArgs::class.java.classLoader
            // Only video is required; absent content and arrays come back null and duration comes
            // back 0.
            val __video = bundle.getParcelable<Video>("video")
                ?: throw IllegalArgumentException("Required argument \"video\" is missing or null.")
            // The arrays come back as Parcelable[], so each element is cast to Video.
            fun videos(key: String) = bundle.getParcelableArray(key)?.map { it as Video }?.toTypedArray()
            return VideoFragmentArgs(
                __video,
                bundle.getParcelable("content"),
                videos("episodes"),
                videos("trailers"),
                videos("specialClips"),
                bundle.getInt("duration", 0)
            )
        }
    }
}
