/*
 * Creates and caches Retrofit services so that each pair of base URL and interface is built only
 * once. All of them share one Gson that reads timestamps with a zone offset. Both the REST API and
 * the geolocation service go through create.
 */
package selsano.view.data.remote.rest

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import selsano.view.data.remote.Def
import selsano.view.data.model.response.geo.location.GeoLocationResponse

/** Builds one Retrofit service per base URL; callbacks are delivered on the main thread unless [direct]. */
object RetrofitManager {

    /**
     * Public, so other code that parses the same JSON can use the same date format.
     */
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create()

    /**
     * Each callback is posted to the main looper, which puts Retrofit's results on the UI thread.
     */
    private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }
    private val services = HashMap<String, Any>()

    /**
     * Synchronized because services is a plain HashMap. The key joins the URL and the interface
     * name, so one interface at two URLs gets two instances. The direct flag is not part of the
     * key, so it only counts on the first creation; later calls get the cached service whatever
     * flag they pass.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> create(baseUrl: String, type: Class<T>, direct: Boolean = false): T =
        services.getOrPut("$baseUrl|${type.name}") {
            Retrofit.Builder().baseUrl(baseUrl)
                .callbackExecutor(if (direct) Executor { it.run() } else mainThread)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(type) as Any
        } as T

    fun getApiService(): ApiService = create(Def.API_URL, ApiService::class.java)
}

interface GeoLocationApiService {

    @GET("location")
    fun getGeoLocationInfo(): Call<GeoLocationResponse>
}

object GeoLocationApiManager {

    fun getRestApiService(): GeoLocationApiService = RetrofitManager.create(Def.GEO_URL, GeoLocationApiService::class.java)
}
