/*
 * Loads and deletes the logged-in user's continue-watching entries, keyed by the user's email.
 * With no logged-in user, both calls return without doing anything. Loaded entries are published
 * through remainingData, which is exposed read-only.
 */
package selsano.view.ui.continue_watching

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.UserRepository
import selsano.view.data.repository.VideoRepository

/** The logged-in user's continue-watching entries at the backend. */
class AllContinueWatchingViewModel(application: Application) : AndroidViewModel(application) {

    private val homeRepository = HomeRepository.newInstance(application)
    private val userRepository = UserRepository.newInstance(application)
    private val videoRepository = VideoRepository.newInstance()

    private val remainingData = MutableLiveData<List<UserRemainingResponse>>()

    fun getRemainingData(): LiveData<List<UserRemainingResponse>> = remainingData

    fun getUserRemainingData() {
        val email = userRepository.getLoggedInUser()?.email ?: return
        // The suspend load runs in viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch { remainingData.value = homeRepository.getUserRemainingData(email) }
    }

    fun deleteUserRemainingVideo(contentId: String, totalTime: Int, partNumber: Int) {
        val email = userRepository.getLoggedInUser()?.email ?: return
        // Errors are only logged and success does nothing, so the screen gets no result from this
        // call.
        videoRepository.deleteUserRemainingVideo(VideoLoggerUser(email, contentId, partNumber, totalTime),
            { Log.e("ContinueWatching", "delete $contentId: $it") }, {})
    }
}
