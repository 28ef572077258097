package selsano.view.data.model.internal.home

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

/** Sections are (section title, items) pairs. */
class HomeData(
    val sliderData: List<HomeSliderItem>? = null,
    val trailersData: Pair<String, List<TrailerContainer>?>? = null,
    val seriesData: Pair<String, List<Content>>? = null,
    val programsData: Pair<String, List<Content>>? = null,
    val continueWatchingList: List<UserRemainingResponse>? = null,
    val specialToMeVideos: List<Video>? = null
)
