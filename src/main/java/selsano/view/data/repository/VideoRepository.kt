/*
 * Reports and deletes the user's watch positions at the REST backend and fetches the device's
 * location from a separate geolocation service. Both calls go through Retrofit with main-thread
 * callbacks.
 */
package selsano.view.data.repository

import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import selsano.view.data.remote.rest.GeoLocationApiManager

/** Watch positions (continue watching) at the backend and the device's country. */
class VideoRepository private constructor() : BaseRepository() {

    companion object {
        fun newInstance() = VideoRepository()
    }

    /**
     * Posts to the same path that getUserRemaining reads, so positions sent here feed the
     * continue-watching list.
     */
    fun exitVideoLoggerData(loggerUser: VideoLoggerUser, onError: (String?) -> Unit, onSuccess: () -> Unit) =
        apiService.logUserRemaining(loggerUser).enqueue(ApiCallback(onError) { onSuccess() })

    fun deleteUserRemainingVideo(loggerUser: VideoLoggerUser, onError: (String?) -> Unit, onSuccess: () -> Unit) =
        apiService.deleteUserRemaining(loggerUser).enqueue(ApiCallback(onError) { onSuccess() })

    /**
     * The geolocation service is built from Def.GEO_URL and cached by RetrofitManager.
     * GeoLocationCallback decides what reaches each handler.
     */
    fun getGeoLocation(onError: (String?) -> Unit, onSuccess: (GeoLocationResponse?) -> Unit) =
        GeoLocationApiManager.getRestApiService().getGeoLocationInfo().enqueue(GeoLocationCallback(onError, onSuccess))
}
