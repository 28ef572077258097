package selsano.view.data.model.internal.home

import selsano.view.data.model.response.home.HomeSliderContentType

/** url/path address the item itself; for videos videoUrl is the media and container* its series. */
class HomeSliderItem(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val path: String? = null,
    val images: List<String>? = null,
    val videoUrl: String? = null,
    val duration: Int? = null,
    val containerTitle: String? = null,
    val containerUrl: String? = null,
    val containerSelfPath: String? = null,
    val contentType: HomeSliderContentType = HomeSliderContentType.Other,
    val liveContent: Boolean = false
)
