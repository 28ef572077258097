/*
 * Reports the result of the force-update check. A network failure or a non-2xx status sends a
 * fallback ForceUpdate(false, false, "", "") through onDefault. A 2xx status sends the parsed body
 * through onSuccess.
 */
package selsano.view.data.repository

import selsano.view.data.model.response.ForceUpdate

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForceUpdateCallback(
    private val onDefault: (ForceUpdate) -> Unit,
    private val onSuccess: (ForceUpdate?) -> Unit
) : Callback<ForceUpdate> {

    override fun onFailure(
        call: Call<ForceUpdate>,
        t: Throwable
    ) {

        onDefault.invoke(ForceUpdate(false, false, "", ""))
        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<ForceUpdate>,
        response: Response<ForceUpdate>
    ) {

        if (response.isSuccessful) {

            val forceUpdate = response.body()

            // The body can be null here, and onSuccess receives it exactly as it is.
            onSuccess.invoke(forceUpdate)
        }
        else {

            onDefault.invoke(ForceUpdate(false, false, "", ""))
        }
    }
}
