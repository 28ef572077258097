/*
 * The live stream's id, url and hashtag, together with the guide grouped by day.
 */
package selsano.view.data.model.internal.tv_guide

class TvGuideModel(val liveId: String?, val liveUrl: String, val hashTag: String, val epgByDays: List<EpgByDay>)
