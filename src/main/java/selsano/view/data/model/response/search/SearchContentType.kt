/*
 * Kinds of search hit. SearchResult.create drops items whose type name is not listed here.
 */
package selsano.view.data.model.response.search

enum class SearchContentType { SerieContainer, TVShowContainer, MovieContainer, Movie, Episode, TVShow, Clip, Fragment }
