/*
 * Declares the backend's REST endpoints as Retrofit calls that the repositories enqueue with their
 * own callbacks. Most answers are wrapped in DataResponse, whose data field carries the result.
 * The force-update and ads calls return their bodies without that wrapper. Relative paths resolve
 * against the base URL that RetrofitManager gives the builder.
 */
package selsano.view.data.remote.rest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.data.model.request.user.FaceLoginRequest
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.model.response.ForceUpdate
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.common.ads.AppAdData
import selsano.view.data.model.response.search.SearchResponse

/** A logged-in user with the contents and videos kept for them at the server. */
class UserData(val user: User? = null, val followedContents: List<Content>? = null, val savedVideos: List<Video>? = null)

/** The REST API (Def.API_URL). */
interface ApiService {

    /**
     * The answer's data carries the user together with their followed contents and saved videos,
     * and UserRepository stores all three.
     */
    @POST("user/login")
    fun login(@Body request: LoginRequest): Call<DataResponse<UserData>>

    @POST("user/facebook-login")
    fun facebookLogin(@Body request: FaceLoginRequest): Call<DataResponse<UserData>>

    /**
     * The body is a plain string map, so its keys must match what the backend reads;
     * UserRepository builds them by hand.
     */
    @POST("user/signup")
    fun signUp(@Body request: Map<String, String>): Call<DataResponse<User>>

    @POST("user/forgot-password")
    fun forgotPassword(@Body request: Map<String, String>): Call<DataResponse<Boolean>>

    @POST("user/edit-profile")
    fun editProfile(@Body request: EditProfileRequest): Call<DataResponse<User>>

    @POST("user/follow")
    fun follow(@Body request: UserWithContentIdRequest): Call<DataResponse<Boolean>>

    @POST("user/unfollow")
    fun unfollow(@Body request: UserWithContentIdRequest): Call<DataResponse<Boolean>>

    @POST("user/save-video")
    fun saveVideo(@Body request: UserWithContentIdRequest): Call<DataResponse<Boolean>>

    @POST("user/unsave-video")
    fun unsaveVideo(@Body request: UserWithContentIdRequest): Call<DataResponse<Boolean>>

    /**
     * The email is sent as a query parameter, which Retrofit URL-encodes.
     */
    @GET("user/notification-status")
    fun getNotificationStatus(@Query("email") email: String): Call<DataResponse<Boolean>>

    @POST("user/notification-read")
    fun sendNotificationRead(@Body request: Map<String, String>): Call<DataResponse<Boolean>>

    /**
     * GET and POST share the path "user/remaining"; only the HTTP method separates reading the
     * list from logging a position.
     */
    @GET("user/remaining")
    fun getUserRemaining(@Query("email") email: String): Call<DataResponse<List<UserRemainingResponse>>>

    @POST("user/remaining")
    fun logUserRemaining(@Body request: VideoLoggerUser): Call<DataResponse<Boolean>>

    /**
     * Deletion is a POST to its own sub-path, carrying the same VideoLoggerUser body as logging.
     */
    @POST("user/remaining/delete")
    fun deleteUserRemaining(@Body request: VideoLoggerUser): Call<DataResponse<Boolean>>

    @GET("search")
    fun search(@Query("q") query: String): Call<DataResponse<SearchResponse>>

    /**
     * Both the platform and the version go as query parameters, and the body is read straight into
     * ForceUpdate.
     */
    @GET("force-update")
    fun getForceUpdate(@Query("platform") platform: String, @Query("version") version: String): Call<ForceUpdate>

    @GET("ads")
    fun getAppAdData(): Call<AppAdData>
}
