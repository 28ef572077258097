/*
 * Builds the navigation requests that take the home screen to its other destinations, each one
 * pairing an action id from R with a Bundle of arguments. The outer constructor and every nested
 * class are private, so callers can only get these requests through the companion factory methods,
 * and each factory returns the plain NavDirections type. Destinations that take arguments get
 * their own data class, which writes its fields into a new Bundle each time getArguments is
 * called. Destinations that take no arguments use ActionOnlyNavDirections with just the id.
 */
package selsano.view.ui.root.home.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import java.util.Arrays
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery

class HomeFragmentDirections private constructor() {
    /**
     * Carries the trailer list and the index of the one to open; the index is passed through as
     * given, with no range check against the array size.
     */
    private data class ToTrailersFragment(val trailers: Array<TrailerContainer>, val selectedTrailerContainerIndex: Int) : NavDirections {
        override fun getActionId(): Int = R.id.toTrailersFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Compiles only because TrailerContainer is a Parcelable type; the string keys written
            // here are the names the destination must read back.
            result.putParcelableArray("trailers", trailers)
            result.putInt("selectedTrailerContainerIndex", selectedTrailerContainerIndex)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ToTrailersFragment

            // Array fields are compared with the Kotlin != operator, while hashCode hashes the
            // array contents through Arrays.
            if (trailers != other.trailers) return false
            if (selectedTrailerContainerIndex != other.selectedTrailerContainerIndex) return false

            return true
        }

        override fun hashCode(): Int {
            // Arrays.hashCode gives 1 for an empty array, so an empty list with index 2 hashes to
            // 31 * 1 + 2 = 33.
            var result = Arrays.hashCode(trailers)
            result = 31 * result + selectedTrailerContainerIndex
            return result
        }

        override fun toString(): String {
            // Arrays.toString prints the elements, where an array's own toString would print only
            // its type and identity.
            return "ToTrailersFragment(trailers=${Arrays.toString(trailers)}, selectedTrailerContainerIndex=$selectedTrailerContainerIndex)"
        }
    }

    /**
     * Has no overrides of its own, so equals, hashCode and toString are the ones Kotlin generates
     * for the data class.
     */
    private data class ToContentDetailFragment(val content: Content) : NavDirections {
        override fun getActionId(): Int = R.id.toContentDetailFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            when {
                // Chooses the Bundle method by checking the declared Content class rather than the
                // runtime object, so every call takes the same branch. If Content is neither
                // Parcelable nor Serializable, the exception is thrown when the arguments are read
                // during navigation, not when the factory builds the object.
                Parcelable::class.java.isAssignableFrom(Content::class.java) -> result.putParcelable("content", content as Parcelable)
                Serializable::class.java.isAssignableFrom(Content::class.java) -> result.putSerializable("content", content as Serializable)
                else -> throw UnsupportedOperationException("${Content::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Content and the three clip arrays may be null, and duration defaults to 0 when the caller
     * leaves it out.
     */
    private data class ToVideoFragment(val content: Content?, val video: Video, val episodes: Array<Video>?, val specialClips: Array<Video>?,
                                       val trailers: Array<Video>?, val duration: Int = 0) : NavDirections {
        override fun getActionId(): Int = R.id.toVideoFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            when {
                // The nullable casts let a null content be stored under its key, so the
                // destination finds the key present with a null value.
                Parcelable::class.java.isAssignableFrom(Content::class.java) -> result.putParcelable("content", content as Parcelable?)
                Serializable::class.java.isAssignableFrom(Content::class.java) -> result.putSerializable("content", content as Serializable?)
                else -> throw UnsupportedOperationException("${Content::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            when {
                // Video must be Parcelable for the array puts below to compile, so this check
                // always picks the first branch.
                Parcelable::class.java.isAssignableFrom(Video::class.java) -> result.putParcelable("video", video as Parcelable)
                Serializable::class.java.isAssignableFrom(Video::class.java) -> result.putSerializable("video", video as Serializable)
                else -> throw UnsupportedOperationException("${Video::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            // Null arrays are stored as null entries under their keys, not left out of the Bundle.
            result.putParcelableArray("episodes", episodes)
            result.putParcelableArray("specialClips", specialClips)
            result.putParcelableArray("trailers", trailers)
            // Duration is always written, so the destination gets 0 even when no duration was
            // chosen.
            result.putInt("duration", duration)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ToVideoFragment

            if (content != other.content) return false
            if (video != other.video) return false
            if (episodes != other.episodes) return false
            if (specialClips != other.specialClips) return false
            if (trailers != other.trailers) return false
            if (duration != other.duration) return false

            return true
        }

        override fun hashCode(): Int {
            // Null fields add 0. With content null, video hashing to 5, all arrays null and
            // duration 0, the steps are 0, then 5, then 155, 4805 and 148955, and finally 148955 *
            // 31 = 4617605.
            var result = content?.hashCode() ?: 0
            result = 31 * result + video.hashCode()
            result = 31 * result + (episodes?.let { Arrays.hashCode(it) } ?: 0)
            result = 31 * result + (specialClips?.let { Arrays.hashCode(it) } ?: 0)
            result = 31 * result + (trailers?.let { Arrays.hashCode(it) } ?: 0)
            result = 31 * result + duration
            return result
        }

        override fun toString(): String {
            return "ToVideoFragment(content=$content, video=$video, episodes=${Arrays.toString(episodes)}, " +
                    "specialClips=${Arrays.toString(specialClips)}, trailers=${Arrays.toString(trailers)}, duration=$duration)"
        }
    }

    /**
     * All four values are nullable, so callers can pass the loaded objects, their URLs, or both.
     * No check makes sure that at least one is present.
     */
    private data class ToNewsFragment(val news: News?, val container: Content?, val newsUrl: String?, val containerUrl: String?) : NavDirections {
        override fun getActionId(): Int = R.id.toNewsFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            when {
                Parcelable::class.java.isAssignableFrom(News::class.java) -> result.putParcelable("news", news as Parcelable?)
                Serializable::class.java.isAssignableFrom(News::class.java) -> result.putSerializable("news", news as Serializable?)
                else -> throw UnsupportedOperationException("${News::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            when {
                // The second value is stored under the key "container", not under its class name.
                Parcelable::class.java.isAssignableFrom(Content::class.java) -> result.putParcelable("container", container as Parcelable?)
                Serializable::class.java.isAssignableFrom(Content::class.java) -> result.putSerializable("container", container as Serializable?)
                else -> throw UnsupportedOperationException("${Content::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putString("newsUrl", newsUrl)
            result.putString("containerUrl", containerUrl)
            return result
        }
    }

    /**
     * Takes either a loaded gallery or a URL to fetch it from; either or both may be null.
     */
    private data class ToPhotoGalleryFragment(val photoGallery: PhotoGallery?, val photoGalleryUrl: String?) : NavDirections {
        override fun getActionId(): Int = R.id.toPhotoGalleryFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            when {
                Parcelable::class.java.isAssignableFrom(PhotoGallery::class.java) -> result.putParcelable("photoGallery", photoGallery as Parcelable?)
                Serializable::class.java.isAssignableFrom(PhotoGallery::class.java) -> result.putSerializable("photoGallery", photoGallery as Serializable?)
                else -> throw UnsupportedOperationException("${PhotoGallery::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putString("photoGalleryUrl", photoGalleryUrl)
            return result
        }
    }

    /**
     * Defaults to tab 0 when no tab is given.
     */
    private data class ToProfileFragment(val initialTabIndex: Int = 0) : NavDirections {
        override fun getActionId(): Int = R.id.toProfileFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("initialTabIndex", initialTabIndex)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ToProfileFragment

            if (initialTabIndex != other.initialTabIndex) return false

            return true
        }

        override fun hashCode(): Int {
            // The hash is just the tab index, so tab 3 hashes to 3, which matches equals comparing
            // only that field.
            return initialTabIndex
        }

        override fun toString(): String {
            return "ToProfileFragment(initialTabIndex=$initialTabIndex)"
        }
    }

    /**
     * Unlike the news and gallery routes, the argument here is non-null, so the cast to Parcelable
     * or Serializable never sees null.
     */
    private data class ToContentInfoFragment(val contentInfo: ContentInfo) : NavDirections {
        override fun getActionId(): Int = R.id.toContentInfoFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            when {
                Parcelable::class.java.isAssignableFrom(ContentInfo::class.java) -> result.putParcelable("contentInfo", contentInfo as Parcelable)
                Serializable::class.java.isAssignableFrom(ContentInfo::class.java) -> result.putSerializable("contentInfo", contentInfo as Serializable)
                else -> throw UnsupportedOperationException("${ContentInfo::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * The array is stored as is, so later changes to its elements are seen by the request
         * before navigation happens.
         */
        fun toTrailersFragment(trailers: Array<TrailerContainer>, selectedTrailerContainerIndex: Int): NavDirections =
            ToTrailersFragment(trailers, selectedTrailerContainerIndex)

        fun toContentDetailFragment(content: Content): NavDirections = ToContentDetailFragment(content)

        /**
         * The default for duration is repeated here because the factory, not the private class, is
         * what callers use.
         */
        fun toVideoFragment(
            content: Content?,
            video: Video,
            episodes: Array<Video>?,
            specialClips: Array<Video>?,
            trailers: Array<Video>?,
            duration: Int = 0
        ): NavDirections = ToVideoFragment(content, video, episodes, specialClips, trailers, duration)

        /**
         * ActionOnlyNavDirections carries only the id and gives the destination an empty argument
         * Bundle.
         */
        fun toLiveFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLiveFragment)

        fun toNewsFragment(news: News?, container: Content?, newsUrl: String?, containerUrl: String?): NavDirections =
            ToNewsFragment(news, container, newsUrl, containerUrl)

        fun toPhotoGalleryFragment(photoGallery: PhotoGallery?, photoGalleryUrl: String?): NavDirections =
            ToPhotoGalleryFragment(photoGallery, photoGalleryUrl)

        fun toProfileFragment(initialTabIndex: Int = 0): NavDirections = ToProfileFragment(initialTabIndex)

        fun toSearchFragment(): NavDirections = ActionOnlyNavDirections(R.id.toSearchFragment)

        fun toContentInfoFragment(contentInfo: ContentInfo): NavDirections = ToContentInfoFragment(contentInfo)

        fun toAllContinueWatchingFragment(): NavDirections = ActionOnlyNavDirections(R.id.toAllContinueWatchingFragment)

        /**
         * The login and sign-up ids follow a different naming pattern from the other actions, so
         * they must match the ids as they are declared in R.
         */
        fun actionHomeFragmentToLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_loginFragment)

        fun actionHomeFragmentToSignUpFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_signUpFragment)
    }
}
