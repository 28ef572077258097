/*
 * Asks the backend at start-up for this Android build's force-update answer and for the ad
 * configuration. Each answer goes to its own callback class.
 */
package selsano.view.data.repository

import selsano.view.BuildConfig
import selsano.view.data.model.response.ForceUpdate

/** The start-up answers: force update and the ad configuration (into AdUtils). */
class AppConfigRepository private constructor() : BaseRepository() {

    companion object {
        fun newInstance() = AppConfigRepository()
    }

    /**
     * Sends the platform "android" with BuildConfig.VERSION_NAME. Both handlers go to
     * ForceUpdateCallback, which picks which one to call.
     */
    fun getForceUpdate(onDefault: (ForceUpdate) -> Unit, onSuccess: (ForceUpdate?) -> Unit) =
        apiService.getForceUpdate("android", BuildConfig.VERSION_NAME).enqueue(ForceUpdateCallback(onDefault, onSuccess))

    fun getAppAdData(onFinished: () -> Unit, onSuccess: () -> Unit) =
        apiService.getAppAdData().enqueue(AppAdDataCallback(onFinished, onSuccess))
}
