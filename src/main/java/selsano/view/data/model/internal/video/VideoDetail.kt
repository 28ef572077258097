/*
 * A video's own fields plus its container and the container's episode, special clip and trailer
 * lists, each nullable.
 */
package selsano.view.data.model.internal.video

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

class VideoDetail(
    val videoId: String?,
    val videoUrl: String?,
    val videoTitle: String?,
    val videoText: String?,
    val videoViewCount: Int?,
    val containerContent: Content?,
    val episodes: ArrayList<Video>?,
    val specialClips: ArrayList<Video>?,
    val trailers: ArrayList<Video>?
)
