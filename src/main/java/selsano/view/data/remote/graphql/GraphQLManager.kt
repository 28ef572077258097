/*
 * Sends GraphQL operations over Retrofit and hands the parsed data to callbacks. Each public
 * method of GraphQLService is a thin wrapper that pairs an operation document with its variables
 * map and Data class, then calls execute. execute posts the request and routes the answer to
 * onSuccess or onError. GraphQLManager holds the one shared service, and the service keeps no
 * state of its own.
 */
package selsano.view.data.remote.graphql

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import selsano.view.data.remote.Def
import selsano.view.data.remote.rest.RetrofitManager
import unnamed.GetAllContentsQuery
import unnamed.GetContentDetailQuery
import unnamed.GetContentPropertyQuery
import unnamed.GetHomeQuery
import unnamed.GetLiveBroadcastQuery
import unnamed.GetPhotoGalleryQuery
import unnamed.GetTextByUrlQuery
import unnamed.GetVideoDetailQuery
import unnamed.GetVideoQuery
import unnamed.GetVideosQuery
import java.io.IOException

object GraphQLManager {

    val graphQLService = GraphQLService()
}

interface GraphQLApi {

    @POST
    fun post(@Url url: String, @Body body: JsonObject): Call<JsonObject>
}

/**
 * Posts the operation documents of package unnamed to the CMS (Def.GRAPHQL_URL) and reads each answer's data into
 * the operation's Data class. Callbacks run on the network thread; onSuccess gets null when the answer holds no data.
 */
class GraphQLService {

    /**
     * Exactly one of the two callbacks runs per request. onError handles transport, parse and
     * error-answer failures; onSuccess handles everything else.
     */
    private fun <T> execute(
        document: String,
        variables: Map<String, Any?>,
        type: Class<T>,
        onSuccess: (T?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The body is the standard GraphQL request: the document as query, and the variables map
        // turned into a JSON object by the shared Gson.
        val body = JsonObject().apply {
            addProperty("query", document)
            add("variables", RetrofitManager.gson.toJsonTree(variables))
        }
        // The API is created on every call. Because the POST passes Def.GRAPHQL_URL as an absolute
        // @Url, BASE_URL here only serves as the Retrofit base.
        RetrofitManager.create(Def.BASE_URL, GraphQLApi::class.java, direct = true)
            .post(Def.GRAPHQL_URL, body).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) = onError(t)

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    val data = try {
                        // Retrofit leaves body null for non-2xx answers, so an HTTP error becomes
                        // an IOException carrying the status message.
                        val answer = response.body() ?: throw IOException(response.message())
                        // getAsJsonArray returns null when there is no errors key. A non-array
                        // value throws, and the catch turns that into onError.
                        val errors = answer.getAsJsonArray("errors")
                        val json = answer.get("data")?.takeIf { it.isJsonObject }
                        // Errors fail the call only when no data object came back. Partial data
                        // with errors still goes to onSuccess and the errors are dropped, and an
                        // answer with neither gives onSuccess(null). Only the first error's
                        // message is used.
                        if (json == null && errors != null && errors.size() > 0) {
                            throw IOException(errors[0].asJsonObject.get("message")?.asString)
                        }
                        // A mismatch between the JSON and the Data class throws here and ends in
                        // onError.
                        json?.let { RetrofitManager.gson.fromJson(it, type) }
                    } catch (e: Exception) {
                        onError(e)
                        // Leaves onResponse so that onSuccess is not called after onError.
                        return
                    }
                    // onSuccess runs outside the try, so an exception from the caller's own
                    // callback is not turned into an onError call.
                    onSuccess(data)
                }
            })
    }

    fun getTextByUrl(url: String, onSuccess: (GetTextByUrlQuery.Data?) -> Unit, onError: (Throwable) -> Unit) =
        execute(GetTextByUrlQuery.OPERATION_DOCUMENT, mapOf("url" to url), GetTextByUrlQuery.Data::class.java, onSuccess, onError)

    /**
     * Operations without inputs send an empty variables object.
     */
    fun getTvGuide(onSuccess: (GetLiveBroadcastQuery.Data?) -> Unit, onError: (Throwable) -> Unit) =
        execute(GetLiveBroadcastQuery.OPERATION_DOCUMENT, emptyMap(), GetLiveBroadcastQuery.Data::class.java, onSuccess, onError)

    /**
     * names is sent as one string variable.
     */
    fun getContentProperty(
        id: String,
        names: String,
        onSuccess: (GetContentPropertyQuery.Data?) -> Unit,
        onError: (Throwable) -> Unit
    ) = execute(
        GetContentPropertyQuery.OPERATION_DOCUMENT, mapOf("id" to id, "names" to names),
        GetContentPropertyQuery.Data::class.java, onSuccess, onError
    )

    /**
     * The map keys must match the variable names that the operation document declares.
     */
    fun getVideoDetail(
        videoUrl: String,
        contentUrl: String,
        contentPath: String,
        onSuccess: (GetVideoDetailQuery.Data?) -> Unit,
        onError: (Throwable) -> Unit
    ) = execute(
        GetVideoDetailQuery.OPERATION_DOCUMENT,
        mapOf("videoUrl" to videoUrl, "contentUrl" to contentUrl, "contentPath" to contentPath),
        GetVideoDetailQuery.Data::class.java, onSuccess, onError
    )

    fun getVideo(videoUrl: String, onSuccess: (GetVideoQuery.Data?) -> Unit, onError: (Throwable) -> Unit) =
        execute(GetVideoQuery.OPERATION_DOCUMENT, mapOf("videoUrl" to videoUrl), GetVideoQuery.Data::class.java, onSuccess, onError)

    fun getHome(onSuccess: (GetHomeQuery.Data?) -> Unit, onError: (Throwable) -> Unit) =
        execute(GetHomeQuery.OPERATION_DOCUMENT, emptyMap(), GetHomeQuery.Data::class.java, onSuccess, onError)

    fun getAllContents(onSuccess: (GetAllContentsQuery.Data?) -> Unit, onError: (Throwable) -> Unit) =
        execute(GetAllContentsQuery.OPERATION_DOCUMENT, emptyMap(), GetAllContentsQuery.Data::class.java, onSuccess, onError)

    fun getContentDetail(
        url: String,
        path: String,
        onSuccess: (GetContentDetailQuery.Data?) -> Unit,
        onError: (Throwable) -> Unit
    ) = execute(
        GetContentDetailQuery.OPERATION_DOCUMENT, mapOf("url" to url, "path" to path),
        GetContentDetailQuery.Data::class.java, onSuccess, onError
    )

    /** type: Episode, Trailer or SpecialClip; order: a DataOrder name; page from 1. */
    fun getVideos(
        path: String,
        videoType: String,
        order: String,
        page: Int,
        onSuccess: (GetVideosQuery.Data?) -> Unit,
        onError: (Throwable) -> Unit
    ) = execute(
        GetVideosQuery.OPERATION_DOCUMENT, mapOf("path" to path, "type" to videoType, "order" to order, "page" to page),
        GetVideosQuery.Data::class.java, onSuccess, onError
    )

    fun getPhotoGallery(url: String, onSuccess: (GetPhotoGalleryQuery.Data?) -> Unit, onError: (Throwable) -> Unit) =
        execute(GetPhotoGalleryQuery.OPERATION_DOCUMENT, mapOf("url" to url), GetPhotoGalleryQuery.Data::class.java, onSuccess, onError)
}
