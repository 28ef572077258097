/*
 * Handles the geo-location response. Errors go straight to onError with the throwable's or the
 * HTTP message, on the thread Retrofit uses for callbacks. A successful body is posted to the main
 * looper and delivered to onSuccess through GeoLocationRunnable.
 */
package selsano.view.data.repository

import android.os.Handler
import android.os.Looper

import selsano.view.data.model.response.geo.location.GeoLocationResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GeoLocationCallback(
    private val onError: (String?) -> Unit,
    private val onSuccess: (GeoLocationResponse?) -> Unit
) : Callback<GeoLocationResponse> {

    override fun onFailure(
        call: Call<GeoLocationResponse>,
        t: Throwable
    ) {

        onError(t.localizedMessage)
        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<GeoLocationResponse>,
        response: Response<GeoLocationResponse>
    ) {

        if (response.isSuccessful) {

            val data = response.body()

            // The body may be null and is passed on as is. Because it is posted, onSuccess runs on
            // the main thread.
            Handler(Looper.getMainLooper()).post(GeoLocationRunnable(data, onSuccess))
        }
        else {

            onError(response.message())
        }
    }
}
