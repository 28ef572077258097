/*
 * Holds the all-contents screen's state. The catalogue and search results come from HomeRepository
 * and SearchRepository into LiveData, failures become a one-shot message, and follow toggling goes
 * through UserRepository. The ViewModel outlives the fragment's view, so the pager state and
 * loaded data survive its recreation.
 */
package selsano.view.ui.root.allcontents.fragment

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.R
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.SearchRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class AllContentsViewModel(application: Application) : AndroidViewModel(application) {

    private val homeRepository = HomeRepository.newInstance(application)
    private val searchRepository = SearchRepository.newInstance(application)
    private val userRepository = UserRepository.newInstance(application)

    private val mutableAllContents = MutableLiveData<AllContentsData>()
    val allContents: LiveData<AllContentsData> = mutableAllContents

    /**
     * Results are paired with their query, so an observer knows which query they answer even after
     * the text field has changed.
     */
    private val mutableSearchResultsWithQuery = MutableLiveData<Pair<SearchResults, String>>()
    val searchResultsWithQuery: LiveData<Pair<SearchResults, String>> = mutableSearchResultsWithQuery

    val errorMessage = SingleLiveEvent<String>()

    /**
     * Only stored here; nothing in this class reads it.
     */
    var viewPagerState: Parcelable? = null

    /**
     * Read from the repository on every access, never cached.
     */
    val loggedInUser get() = userRepository.getLoggedInUser()

    private fun onError(message: String?) {
        // A null message falls back to the generic error_core text.
        errorMessage.value = message ?: getApplication<Application>().getString(R.string.error_core)
    }

    fun getAllContents() = homeRepository.getAllContents(::onError) { mutableAllContents.value = it }

    /**
     * Returns the repository's answer directly rather than through LiveData.
     */
    fun getRecentSearches() = searchRepository.getRecentSearches()

    fun search(query: String) = searchRepository.search(query, ::onError) {
        mutableSearchResultsWithQuery.value = it to query
    }

    /** Follows a content not followed yet, else unfollows it; the answer tells whether the backend took it. */
    fun followContent(email: String, content: Content): LiveData<Boolean>? {
        val result = MutableLiveData<Boolean>()
        // A null isFollowed counts as not followed, so the call asks to follow, while true asks to
        // unfollow. The result stays unset until one of the two callbacks runs.
        userRepository.follow(UserWithContentIdRequest(email, content.id.orEmpty()), content, content.isFollowed != true,
            { result.value = true }, { result.value = false })
        return result
    }
}
