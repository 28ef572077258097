/*
 * Builds the NavDirections the profile screen navigates with, each pairing a destination action id
 * with a Bundle of arguments. Actions without arguments use ActionOnlyNavDirections, and the live
 * and search routes are handed off to MainNavigationGraphDirections. Content and Video arguments
 * are stored as Parcelable or Serializable depending on which interface their class implements,
 * checked each time getArguments runs. The private constructor leaves the companion factories as
 * the only way to obtain directions.
 */
package selsano.view.ui.root.profile.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

class ProfileFragmentDirections private constructor() {
    private data class ToContentDetailFragment(val content: Content) : NavDirections {
        override fun getActionId(): Int = R.id.toContentDetailFragment
        override fun getArguments(): Bundle {
                val result = Bundle()
                // The check looks at the Content class, not the instance, so every call takes the
                // same branch; if Content implements neither interface, building the arguments
                // throws instead of navigating.
                if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
                    result.putParcelable("content", this.content as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
                    result.putSerializable("content", this.content as Serializable)
                } else {
                    throw UnsupportedOperationException(Content::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }

                return result
            }
    }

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
                if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
                    // Content is nullable here, so a null content is stored under the "content"
                    // key as null.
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

                // The episode, special-clip and trailer arrays go in under their own keys; a null
                // array is stored as null.
                result.putParcelableArray("episodes", this.episodes as Array<Parcelable>?)
                result.putParcelableArray("specialClips", this.specialClips as
                        Array<Parcelable>?)

                result.putParcelableArray("trailers", this.trailers as Array<Parcelable>?)
                // Duration is always written, as 0 when the caller leaves the default.
                result.putInt("duration", this.duration)
                return result
            }

        /**
         * Hashes the arrays by their elements through contentHashCode, so two directions built
         * from separate arrays holding the same videos hash alike. Fields are combined in
         * declaration order with a multiplier of 31, and a null field adds 0.
         */
        override fun hashCode(): Int {
            var result = content?.hashCode() ?: 0
            result = 31 * result + video.hashCode()
            result = 31 * result + (episodes?.contentHashCode() ?: 0)
            result = 31 * result + (specialClips?.contentHashCode() ?: 0)
            result = 31 * result + (trailers?.contentHashCode() ?: 0)
            result = 31 * result + duration
            return result
        }

        /**
         * Prints the arrays' elements through contentToString rather than the arrays' identity
         * strings.
         */
        override fun toString(): String {
            return "ToVideoFragment(content=$content, video=$video, episodes=${episodes?.contentToString()}, specialClips=${specialClips?.contentToString()}, trailers=${trailers?.contentToString()}, duration=$duration)"
        }
    }

    companion object {
        fun toContentDetailFragment(content: Content): NavDirections =
                ToContentDetailFragment(content)

        fun toVideoFragment(
            content: Content?,
            video: Video,
            episodes: Array<Video>?,
            specialClips: Array<Video>?,
            trailers: Array<Video>?,
            duration: Int = 0
        ): NavDirections = ToVideoFragment(content, video, episodes, specialClips, trailers,
                duration)

        fun toSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.toSettingsFragment)
        fun actionProfileFragmentToLoginFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_profileFragment_to_loginFragment)

        /**
         * Reuses the graph-level action, so this route matches the one other screens get from
         * MainNavigationGraphDirections.
         */
        fun toLiveFragment(): NavDirections =
                MainNavigationGraphDirections.Companion.toLiveFragment()

        fun toSearchFragment(): NavDirections =
                MainNavigationGraphDirections.Companion.toSearchFragment()
    }
}
