/*
 * Supplies the profile tabs. The local lists are read on each access, while continue watching and
 * notification status are fetched into a fresh LiveData per call, with notification failures sent
 * to the one-shot errorMessage.
 */
package selsano.view.ui.root.profile.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    private val homeRepository = HomeRepository.newInstance(application)
    val errorMessage = SingleLiveEvent<String>()

    val loggedInUser get() = userRepository.getLoggedInUser()
    val followedContents get() = userRepository.getFollowedContents()
    val savedVideos get() = userRepository.getSavedVideos()
    val visitedContents get() = homeRepository.getVisitedContents()

    fun getContinueWatching(email: String): LiveData<List<UserRemainingResponse>> =
        MutableLiveData<List<UserRemainingResponse>>().also {
            // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared, and the
            // value is set on the main thread.
            viewModelScope.launch { it.value = homeRepository.getUserRemainingData(email) }
        }

    fun getNotificationStatus(email: String): LiveData<Boolean> = MutableLiveData<Boolean>().apply {
        // On failure this LiveData stays unset.
        userRepository.getNotificationStatus(email, { errorMessage.value = it }) { value = it }
    }
}
