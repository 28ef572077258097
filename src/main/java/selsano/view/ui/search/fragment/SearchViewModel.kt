/*
 * Keeps the search state: the recent searches read synchronously from SearchRepository, the latest
 * results, and a one-shot error message that falls back to error_core when the repository gives
 * none.
 */
package selsano.view.ui.search.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import selsano.view.R
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.repository.SearchRepository
import selsano.view.util.SingleLiveEvent

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val searchRepository = SearchRepository.newInstance(application)

    val recentSearches = MutableLiveData<List<String>>()
    val searchResults = MutableLiveData<SearchResults>()
    val errorMessage = SingleLiveEvent<String>()

    fun getRecentSearches() {
        recentSearches.value = searchRepository.getRecentSearches()
    }

    /** The repository stores the query, so the recent searches are read again with the results. */
    fun search(query: String) = searchRepository.search(query, {
        errorMessage.value = it ?: getApplication<Application>().getString(R.string.error_core)
    }) {
        searchResults.value = it
        // Runs after the results are set, so the results observer fires before the refreshed
        // recent list arrives.
        getRecentSearches()
    }
}
