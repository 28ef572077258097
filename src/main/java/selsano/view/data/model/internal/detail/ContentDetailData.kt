/*
 * Everything a content detail screen shows, with each section nullable. Only the three video lists
 * are var, so they can be replaced after the object is built while the rest stay fixed.
 */
package selsano.view.data.model.internal.detail

import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery

class ContentDetailData(
    val contentInfo: ContentInfo? = null,
    var episodes: List<Video>? = null,
    var trailers: List<Video>? = null,
    var specialClips: List<Video>? = null,
    val news: List<News>? = null,
    val photoGalleries: List<PhotoGallery>? = null,
    val actors: List<Actor>? = null,
    val applicationForms: List<ApplicationForm>? = null
)
