/*
 * Sends search queries to the REST API and reads the recent searches from the local store.
 * SearchCallback receives this repository and the query along with both handlers.
 */
package selsano.view.data.repository

import android.app.Application
import selsano.view.data.model.internal.search.SearchResults

/** Searches the catalogue at the backend; queries are kept as recent searches. */
class SearchRepository private constructor(application: Application) : BaseRepository(application) {

    companion object {
        fun newInstance(application: Application) = SearchRepository(application)
    }

    fun search(query: String, onError: (String?) -> Unit, onSuccess: (SearchResults) -> Unit) =
        apiService.search(query).enqueue(SearchCallback(onError, this, query, onSuccess))

    /**
     * Reads from the local store, so it needs the Application this repository was built with.
     */
    fun getRecentSearches(): List<String> = sharedPreferencesManager.getRecentSearches()
}
