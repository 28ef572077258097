/*
 * Builds the navigation actions that lead out of the content detail screen. Each private data
 * class pairs an action id with a Bundle that getArguments builds on demand. Model objects are
 * written as Parcelable or Serializable, depending on what their type implements, while strings,
 * arrays and the int are put directly. Only the companion's factory functions create these
 * classes, and they return them typed as plain NavDirections. Login uses an action without
 * arguments, and the live and search actions are taken from MainNavigationGraphDirections.
 */
package selsano.view.ui.contentdetail.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery

/**
 * The constructor is private, so this class only groups the factory functions and is never
 * instantiated.
 */
class ContentDetailFragmentDirections private constructor() {
    private data class ToContentInfoFragment(
        val contentInfo: ContentInfo
    ) : NavDirections {
        /**
         * The destination reads its arguments by name, so the "contentInfo" key written below must
         * match the argument it declares for this action.
         */
        override fun getActionId(): Int = R.id.toContentInfoFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable wins when a type implements both interfaces. A type implementing neither
            // throws only when getArguments runs, not when the direction is created.
            if (Parcelable::class.java.isAssignableFrom(ContentInfo::class.java)) {
                result.putParcelable("contentInfo", this.contentInfo as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ContentInfo::class.java)) {
                result.putSerializable("contentInfo", this.contentInfo as Serializable)
            } else {
                throw UnsupportedOperationException(ContentInfo::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    private data class ToActorFragment(
        val actor: Actor
    ) : NavDirections {
        /**
         * Like the other data classes here, this action stores one argument under the same name as
         * its property.
         */
        override fun getActionId(): Int = R.id.toActorFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Actor::class.java)) {
                result.putParcelable("actor", this.actor as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Actor::class.java)) {
                result.putSerializable("actor", this.actor as Serializable)
            } else {
                throw UnsupportedOperationException(Actor::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Every argument is nullable, and a null is still put under its key, so the bundle always
     * holds all four keys. For example, toNewsFragment(null, null, url, null) yields null entries
     * for news, container and containerUrl and a set newsUrl.
     */
    private data class ToNewsFragment(
        val news: News?,
        val container: Content?,
        val newsUrl: String?,
        val containerUrl: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.toNewsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(News::class.java)) {
                // Casting to Parcelable? rather than Parcelable lets a null news pass through as a
                // null entry instead of failing the cast.
                result.putParcelable("news", this.news as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(News::class.java)) {
                result.putSerializable("news", this.news as Serializable?)
            } else {
                throw UnsupportedOperationException(News::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
                result.putParcelable("container", this.container as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
                result.putSerializable("container", this.container as Serializable?)
            } else {
                throw UnsupportedOperationException(Content::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A null String is stored as a null entry under the key, just like the null objects
            // above.
            result.putString("newsUrl", this.newsUrl)
            result.putString("containerUrl", this.containerUrl)
            return result
        }
    }

    /**
     * As with the news action, either value may be null, and both keys are always written.
     */
    private data class ToPhotoGalleryFragment(
        val photoGallery: PhotoGallery?,
        val photoGalleryUrl: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.toPhotoGalleryFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(PhotoGallery::class.java)) {
                result.putParcelable("photoGallery", this.photoGallery as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(PhotoGallery::class.java)) {
                result.putSerializable("photoGallery", this.photoGallery as Serializable?)
            } else {
                throw UnsupportedOperationException(PhotoGallery::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putString("photoGalleryUrl", this.photoGalleryUrl)
            return result
        }
    }

    /**
     * video is the only non-null argument. duration falls back to 0 when the caller leaves it out.
     */
    private data class ToVideoFragment(
        val content: Content?,
        val video: Video,
        val episodes: Array<out Video>?,
        val specialClips: Array<out Video>?,
        val trailers: Array<out Video>?,
        val duration: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int = R.id.toVideoFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // A null content is written as a null entry, like the nullable arguments of the other
            // actions.
            if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
                result.putParcelable("content", this.content as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
                result.putSerializable("content", this.content as Serializable?)
            } else {
                throw UnsupportedOperationException(Content::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(Video::class.java)) {
                // The cast is non-nullable because video is required; a Video can never be absent
                // from this bundle.
                result.putParcelable("video", this.video as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Video::class.java)) {
                result.putSerializable("video", this.video as Serializable)
            } else {
                throw UnsupportedOperationException(Video::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // The arrays skip the Parcelable/Serializable check. Passing Array<out Video> to
            // putParcelableArray compiles only because Video is a Parcelable subtype, and a null
            // array becomes a null entry.
            result.putParcelableArray("episodes", this.episodes)
            result.putParcelableArray("specialClips", this.specialClips)
            result.putParcelableArray("trailers", this.trailers)
            // duration is always written, so the destination sees 0 rather than a missing key when
            // the caller omits it.
            result.putInt("duration", this.duration)
            return result
        }
    }

    /**
     * These factories are the public entry points. Each wraps its arguments in the matching
     * private class without copying or checking them.
     */
    companion object {
        fun toContentInfoFragment(contentInfo: ContentInfo): NavDirections =
                ToContentInfoFragment(contentInfo)

        fun toActorFragment(actor: Actor): NavDirections = ToActorFragment(actor)

        fun toNewsFragment(
            news: News?,
            container: Content?,
            newsUrl: String?,
            containerUrl: String?
        ): NavDirections = ToNewsFragment(news, container, newsUrl, containerUrl)

        fun toPhotoGalleryFragment(
            photoGallery: PhotoGallery?,
            photoGalleryUrl: String?
        ): NavDirections = ToPhotoGalleryFragment(photoGallery, photoGalleryUrl)

        /**
         * The default of 0 matches the data class default, so omitting duration here and there
         * gives the same bundle.
         */
        fun toVideoFragment(
            content: Content?,
            video: Video,
            episodes: Array<out Video>?,
            specialClips: Array<out Video>?,
            trailers: Array<out Video>?,
            duration: Int = 0
        ): NavDirections = ToVideoFragment(content, video, episodes, specialClips, trailers,
                duration)

        /**
         * ActionOnlyNavDirections carries just this action id and an empty argument bundle.
         */
        fun actionContentDetailFragmentToLoginFragment():
                NavDirections = ActionOnlyNavDirections(R.id.action_contentDetailFragment_to_loginFragment)

        /**
         * Both this and the search action return the graph-level action from
         * MainNavigationGraphDirections, so their ids and arguments are defined there and not in
         * this class.
         */
        fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

        fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
    }
}
