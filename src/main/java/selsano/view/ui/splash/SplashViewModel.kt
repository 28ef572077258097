/*
 * Both backend requests start in init, so they run once per ViewModel. The ad answer only drives
 * navigateToMainEvent, and the update answer fills needForceUpdate.
 */
package selsano.view.ui.splash

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.R
import selsano.view.data.model.response.ForceUpdate
import selsano.view.data.repository.AppConfigRepository
import selsano.view.util.SingleLiveEvent

/**
 * Asks the backend once per start for the ad configuration (filling AdUtils) and for a forced or
 * optional update. A failed update check answers "no update", so the app still goes on.
 */
class SplashViewModel(application: Application) : AndroidViewModel(application) {

    private val appConfigRepository = AppConfigRepository.newInstance()

    val navigateToMainEvent = SingleLiveEvent<Boolean>()
    private val mutableErrorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = mutableErrorMessage
    private val mutableNeedForceUpdate = MutableLiveData<ForceUpdate>()
    val needForceUpdate: LiveData<ForceUpdate> = mutableNeedForceUpdate

    init {
        // The same lambda serves as both callbacks, so navigation to the main screen fires whether
        // or not the ad data loaded.
        val adsLoaded = { navigateToMainEvent.value = true }
        appConfigRepository.getAppAdData(adsLoaded, adsLoaded)
        appConfigRepository.getForceUpdate({ mutableNeedForceUpdate.value = it }) { forceUpdate ->
            if (forceUpdate == null) mutableErrorMessage.value = application.getString(R.string.unexpected_error_msg)
            mutableNeedForceUpdate.value = forceUpdate ?: ForceUpdate(false, false, "", "")
        }
    }
}
