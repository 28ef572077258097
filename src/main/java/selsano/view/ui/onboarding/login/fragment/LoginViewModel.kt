/*
 * Drives the two sign-in routes, email and password with a captcha answer and a Facebook profile,
 * through UserRepository. Each call returns its own fresh LiveData, which receives true on success
 * and nothing otherwise. Failures from either route go to the one shared errorMessage event, so a
 * screen has to observe both. On success the returned User is also identified to the Insider SDK
 * by email and id, and its full name is set there.
 */
package selsano.view.ui.onboarding.login.fragment

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderIdentifiers

import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.FaceLoginRequest
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository: UserRepository = UserRepository.newInstance(application)
    /**
     * Shared by login and facebookLogin: failure text from either request is posted here, never to
     * the LiveData those calls return.
     */
    private val errorMessage: SingleLiveEvent<String> = SingleLiveEvent()

    fun getErrorMessage(): SingleLiveEvent<String> = errorMessage

    fun login(emailAddress: String, password: String, captchaResponse: String, requestTime: String,
              rsaEncryptedKey: String?): LiveData<Boolean> {
        // A new LiveData per call, so an observer sees only its own request's outcome; postValue
        // is used because it may be called from any thread.
        return MutableLiveData<Boolean>().apply {
            userRepository.login(
                    LoginRequest(emailAddress = emailAddress, password = password, captchaResponse = captchaResponse,
                            requestTime = requestTime, rsaEncryptedPin = rsaEncryptedKey),
                    { errorMessage.postValue(it) },
                    {
                        postValue(true)
                        val insiderIdentifiers = InsiderIdentifiers()
                        // Identify the signed-in user to Insider by email and id first, then set
                        // the display name on that same current user.
                        insiderIdentifiers.addEmail(it.email).addUserID(it.id)
                        Insider.Instance.getCurrentUser().login(insiderIdentifiers)
                        Insider.Instance.getCurrentUser().setName(it.fullName)
                    })
        }
    }

    /**
     * The four values go to FaceLoginRequest by position, in the order id, email, first name, last
     * name.
     */
    fun facebookLogin(fb_id:String,emailAddress: String,first_name:String,last_name: String,): LiveData<Boolean> {
        return MutableLiveData<Boolean>().apply {
            userRepository.facebookLogin(
                FaceLoginRequest(fb_id,emailAddress,first_name,last_name),
                { errorMessage.postValue(it) },
                {
                    postValue(true)
                    val insiderIdentifiers = InsiderIdentifiers()
                    insiderIdentifiers.addEmail(it.email).addUserID(it.id)
                    Insider.Instance.getCurrentUser().login(insiderIdentifiers)
                    Insider.Instance.getCurrentUser().setName(it.fullName)
                })
        }
    }

    fun getLoggedInUser(): User? = userRepository.getLoggedInUser()
}
