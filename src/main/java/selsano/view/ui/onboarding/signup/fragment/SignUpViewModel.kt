/*
 * Backs the sign-up screen with email sign-up, Facebook sign-up and the legal text. Each is
 * answered through its own new LiveData, and every failure message goes to one private one-shot
 * event that getErrorMessage exposes read-only.
 */
package selsano.view.ui.onboarding.signup.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.request.user.FaceLoginRequest
import selsano.view.data.repository.SelsaNoRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class SignUpViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    private val errorMessage = SingleLiveEvent<String>()

    fun getErrorMessage(): LiveData<String> = errorMessage

    /**
     * Each read fetches the legal statement text from the CMS again into a fresh LiveData.
     */
    val legalStatementsText: LiveData<String>
        get() = MutableLiveData<String>().apply {
            // postValue lets the CMS callbacks arrive on any thread. An observer must stay on the
            // LiveData it got from one read, since the next read starts another request.
            SelsaNoRepository.newInstance().getLegalStatementsText({ errorMessage.postValue(it) }) { postValue(it) }
        }

    /**
     * The returned LiveData gets true once the backend created the account; failures go to errorMessage.
     */
    fun signUp(email: String, password: String, passwordAgain: String, recaptchaResponse: String): LiveData<Boolean> =
        MutableLiveData<Boolean>().apply {
            // This sets value directly, so these repository callbacks must run on the main thread.
            // On failure the LiveData stays unset.
            userRepository.signUp(email, password, passwordAgain, recaptchaResponse, { errorMessage.value = it }) { value = true }
        }

    /** The backend's Facebook login with the Facebook profile; the returned LiveData gets true once the user is stored. */
    fun facebookLogin(fbId: String, emailAddress: String, firstName: String, lastName: String): LiveData<Boolean> =
        MutableLiveData<Boolean>().apply {
            // Unlike signUp, this posts its results, so these callbacks may come from any thread.
            userRepository.facebookLogin(FaceLoginRequest(fbId, emailAddress, firstName, lastName), { errorMessage.postValue(it) }) { postValue(true) }
        }
}
