/*
 * Gives every repository lazy access to the local store and the shared REST service. Also supplies
 * ApiCallback, the generic Retrofit callback that splits answers into onSuccess and onError.
 */
package selsano.view.data.repository

import android.app.Application
import com.google.gson.JsonParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.remote.rest.ApiService
import selsano.view.data.remote.rest.RetrofitManager

/** Holds the local store (when built with the application) and the REST service. */
open class BaseRepository(private val application: Application? = null) {

    /**
     * Lazy, so repositories built without an Application still work. Touching this on such a
     * repository throws a NullPointerException from the !!.
     */
    val sharedPreferencesManager: SharedPreferencesManager by lazy {
        SharedPreferencesManager.newInstance(application!!)
    }

    /**
     * A getter, so every access asks RetrofitManager, which returns its cached instance.
     */
    protected val apiService: ApiService get() = RetrofitManager.getApiService()
}

/** Main-thread REST callback: onError gets the backend's "message" (or the HTTP/IO message). */
class ApiCallback<T>(
    private val onError: (String?) -> Unit,
    private val onSuccess: (T?) -> Unit
) : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable) {
        onError(t.localizedMessage)
        t.printStackTrace()
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            // Retrofit counts any 2xx status as successful, and the body can still be null, so
            // onSuccess must accept null.
            onSuccess(response.body())
        } else {
            // If the error body is missing or is not a JSON object with a string "message", the
            // parse throws and the HTTP status message is used instead.
            val message = try {
                JsonParser.parseString(response.errorBody()?.string()).asJsonObject.get("message").asString
            } catch (e: Exception) {
                response.message()
            }
            onError(message)
        }
    }
}
