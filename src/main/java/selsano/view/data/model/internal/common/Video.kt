/*
 * Builds the app's Video model from three sources: home slider items, the trailers of a container,
 * and query VideoItems. Each factory fills title and images with empty defaults when the source
 * has none. None of them sets isSaved, so it starts null.
 */
package selsano.view.data.model.internal.common

import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.response.home.HomeSliderContentType
import unnamed.VideoItem

/** url is the video's page in the CMS, videoUrl its media (HLS) file; container* name its series/programme. */
data class Video(
    val id: String? = null,
    var title: String = "",
    var text: String? = null,
    val description: String? = null,
    var url: String? = null,
    val images: List<String> = emptyList(),
    val duration: Int? = null,
    val videoUrl: String? = null,
    val containerTitle: String? = null,
    val containerUrl: String? = null,
    val containerSelfPath: String? = null,
    var viewCount: Int? = null,
    val videoType: VideoType = VideoType.Episode,
    var isSaved: Boolean? = null
) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<Video>()

        /**
         * Only a Clip slider item becomes SpecialClip; every other type, Movie included, becomes
         * Episode. text and viewCount stay null.
         */
        fun create(item: HomeSliderItem) = Video(
            id = item.id, title = item.title.orEmpty(), description = item.description, url = item.url,
            images = item.images.orEmpty(), duration = item.duration, videoUrl = item.videoUrl,
            containerTitle = item.containerTitle, containerUrl = item.containerUrl, containerSelfPath = item.containerSelfPath,
            videoType = if (item.contentType == HomeSliderContentType.Clip) VideoType.SpecialClip else VideoType.Episode
        )

        /**
         * A TrailerItem carries no container data, so the caller passes the series or programme it
         * belongs to. The type is always Trailer.
         */
        fun create(item: TrailerItem, containerUrl: String?, containerSelfPath: String?, containerTitle: String?) = Video(
            id = item.id, title = item.title.orEmpty(), description = item.description, url = item.url,
            images = item.images, duration = item.duration, videoUrl = item.videoUrl,
            containerTitle = containerTitle, containerUrl = containerUrl, containerSelfPath = containerSelfPath,
            videoType = VideoType.Trailer
        )

        /**
         * Only this path fills text and viewCount. videoUrl is the first media file's Url, and it
         * is null when the list is null or empty. The type is matched by exact enum name:
         * "Trailer" gives Trailer, while "trailer" or null falls back to Episode. As a companion
         * extension, this needs Video.Companion in scope.
         */
        fun VideoItem.create(containerUrl: String?, containerSelfPath: String?, containerTitle: String?) = Video(
            id = Id(), title = Title().orEmpty(), text = Text(), description = Description(), url = Url(),
            images = Images().orEmpty(), duration = Duration(), videoUrl = MediaFiles()?.firstOrNull()?.Url(),
            containerTitle = containerTitle, containerUrl = containerUrl, containerSelfPath = containerSelfPath,
            viewCount = ViewCount(), videoType = VideoType.values().firstOrNull { it.name == this.VideoType() } ?: VideoType.Episode
        )
    }
}
