/*
 * Kinds of home slider item. Video.create maps only Clip to a special clip and every other kind to
 * an episode.
 */
package selsano.view.data.model.response.home

/** Other: a type the app does not open. */
enum class HomeSliderContentType {
    Movie, Episode, PlayList, Clip, Content, SerieContainer, TVShow, PhotoGallery, Article, Form, Page, Other
}
