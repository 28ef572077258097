/*
 * Sends a password-reset request for an email through UserRepository. Each call returns a fresh
 * LiveData that gets true on success, while failure text goes to the shared one-shot errorMessage.
 */
package selsano.view.ui.onboarding.forgotpassword.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    val errorMessage = SingleLiveEvent<String>()

    /**
     * The returned LiveData gets true once the backend sent the reset mail; failures go to errorMessage.
     */
    fun sendForgotPassword(email: String): LiveData<Boolean> = MutableLiveData<Boolean>().apply {
        // The returned LiveData never gets false. On failure it stays unset, so a caller must also
        // watch errorMessage.
        userRepository.forgotPassword(email, { errorMessage.value = it }) { value = true }
    }
}
