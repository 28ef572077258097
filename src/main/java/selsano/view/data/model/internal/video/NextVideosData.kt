package selsano.view.data.model.internal.video

import selsano.view.data.model.internal.common.Video

/** The list being played and the index of the video that comes next. */
class NextVideosData(val videos: List<Video>, val nextVideoIndex: Int)
