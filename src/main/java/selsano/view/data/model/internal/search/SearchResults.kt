/*
 * Promoted and regular search hits, kept in separate non-null lists.
 */
package selsano.view.data.model.internal.search

class SearchResults(val promotedResults: List<SearchResult>, val results: List<SearchResult>)
