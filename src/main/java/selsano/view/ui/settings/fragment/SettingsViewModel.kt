/*
 * Backs the settings screen by passing profile, text and logout requests to the two repositories
 * and turning their callback results into LiveData. Each request method builds a fresh LiveData
 * that only ever receives a success value. Every failure goes to the one shared errorMessage event
 * instead, so a screen must observe both.
 */
package selsano.view.ui.settings.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.data.repository.SelsaNoRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    private val selsaNoRepository = SelsaNoRepository.newInstance()
    val errorMessage = SingleLiveEvent<String>()

    fun getLoggedInUser() = userRepository.getLoggedInUser()

    fun saveProfileImage(profileImagePath: String) {
        userRepository.saveProfileImage(profileImagePath)
    }

    /**
     * The result emits true only on success. On failure nothing is posted here and the message
     * arrives on errorMessage, so the returned LiveData may never emit.
     */
    fun editProfile(editProfileRequest: EditProfileRequest): LiveData<Boolean> {
        val liveDataResult = MutableLiveData<Boolean>()
        userRepository.editProfile(editProfileRequest, { errorMessage.postValue(it) }) {
            liveDataResult.postValue(true)
        }
        return liveDataResult
    }

    /**
     * Adapts any repository fetch shaped as (onError, onSuccess) into LiveData. Each call starts a
     * new fetch and returns a new LiveData, so the four text getters below fetch again every time
     * they are called.
     */
    private fun getText(getTextFunction: ((String?) -> Unit, (String) -> Unit) -> Unit): LiveData<String> {
        val liveDataResult = MutableLiveData<String>()
        getTextFunction({ errorMessage.postValue(it)}) { text ->
            liveDataResult.postValue(text)
        }
        return liveDataResult
    }

    fun getAdText() = getText(selsaNoRepository::getAdText)

    fun getTagText() = getText(selsaNoRepository::getTagText)

    fun getAudienceRepresentativeText() = getText(selsaNoRepository::getAudienceRepresentativeText)

    fun getContactText() = getText(selsaNoRepository::getContactText)

    fun logOut() = userRepository.logOut()
}
