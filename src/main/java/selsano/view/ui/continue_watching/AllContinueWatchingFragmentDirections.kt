/*
 * Builds the navigation actions that leave the continue-watching list. The private data class
 * packs a video, optional content, related-video arrays and a start duration into the Bundle that
 * the video destination reads, keyed by argument name. The companion's factory is the only way to
 * create that class, and two more factories forward to graph-wide actions for the live and search
 * screens.
 */
package selsano.view.ui.continue_watching

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

class AllContinueWatchingFragmentDirections private constructor() {
  private data class ActionAllContinueWatchingFragmentToVideoFragment(
    val content: Content?,
    val video: Video,
    val episodes: Array<Video>?,
    val specialClips: Array<Video>?,
    val trailers: Array<Video>?,
    val duration: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_allContinueWatchingFragment_to_videoFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The type test is on classes, so the branch is fixed for every call; a null content is
        // still stored under its key because the cast is nullable.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
          result.putParcelable("content", this.content as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
          result.putSerializable("content", this.content as Serializable?)
        } else {
          throw UnsupportedOperationException(Content::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(Video::class.java)) {
          result.putParcelable("video", this.video as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Video::class.java)) {
          result.putSerializable("video", this.video as Serializable)
        } else {
          throw UnsupportedOperationException(Video::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // These casts hold only when Video implements Parcelable, because a Video array is a
        // Parcelable array only then; null arrays are stored as null.
        result.putParcelableArray("episodes", this.episodes as Array<Parcelable>?)
        result.putParcelableArray("specialClips", this.specialClips as Array<Parcelable>?)
        result.putParcelableArray("trailers", this.trailers as Array<Parcelable>?)
        // Always written, so the destination sees 0 rather than a missing key when no start point
        // is known.
        result.putInt("duration", this.duration)
        return result
      }
  }

  companion object {
    fun actionAllContinueWatchingFragmentToVideoFragment(
      content: Content?,
      video: Video,
      episodes: Array<Video>?,
      specialClips: Array<Video>?,
      trailers: Array<Video>?,
      duration: Int = 0
    ): NavDirections = ActionAllContinueWatchingFragmentToVideoFragment(content, video, episodes,
        specialClips, trailers, duration)

    fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
  }
}
