/*
 * Builds the navigation action from the trailers screen to the video screen. toVideoFragment wraps
 * its arguments in ToVideoFragment, whose action id and argument Bundle the navigation controller
 * reads; the Bundle keys are the ones VideoFragmentArgs.fromBundle looks up.
 */
package selsano.view.ui.trailers.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

class TrailersFragmentDirections private constructor() {
  /** The video screen's common argument list; read back by VideoFragmentArgs. */
  private data class ToVideoFragment(
    val content: Content?,
    val video: Video,
    val episodes: Array<Video>?,
    val specialClips: Array<Video>?,
    val trailers: Array<Video>?,
    val duration: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toVideoFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // These casts hold only while Content and Video implement Parcelable; a null content or
      // array is stored as null and read back as null.
      result.putParcelable("content", this.content as Parcelable?)
      result.putParcelable("video", this.video as Parcelable)
      result.putParcelableArray("episodes", this.episodes as Array<Parcelable>?)
      result.putParcelableArray("specialClips", this.specialClips as Array<Parcelable>?)
      result.putParcelableArray("trailers", this.trailers as Array<Parcelable>?)
      // Zero when the caller passes none, the same value fromBundle falls back to.
      result.putInt("duration", this.duration)
      return result
    }
  }

  companion object {
    fun toVideoFragment(
      content: Content?,
      video: Video,
      episodes: Array<Video>?,
      specialClips: Array<Video>?,
      trailers: Array<Video>?,
      duration: Int = 0
    ): NavDirections = ToVideoFragment(content, video, episodes, specialClips, trailers, duration)
  }
}
