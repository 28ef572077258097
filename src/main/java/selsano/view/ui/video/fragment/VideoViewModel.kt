/*
 * Backs a video screen. getVideoDetail loads a video and, when given a parent content, its
 * episodes, special clips and trailers from GraphQL, then publishes the result through
 * videoDetail. Follow, save, geo-blocking and logger actions each return a new LiveData per call,
 * which the caller observes for that one outcome. Errors from GraphQL, the geolocation REST call
 * and the video logger all go to the shared errorMessage event. videoDetail is the only long-lived
 * state, and each load replaces it.
 */
package selsano.view.ui.video.fragment

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Content.Companion.create
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.common.Video.Companion.create
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.internal.video.VideoDetail
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.GeoLocationApiManager
import selsano.view.data.repository.UserRepository
import selsano.view.data.repository.VideoRepository
import selsano.view.util.SingleLiveEvent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoViewModel(application: Application) : AndroidViewModel(application) {
    private val userRepository = UserRepository.newInstance(application)
    private val videoRepository = VideoRepository.newInstance()
    /**
     * Written only with postValue, so the GraphQL callbacks can update it from any thread; views
     * see it through the read-only videoDetail.
     */
    private val mutableVideoDetail: MutableLiveData<VideoDetail> = MutableLiveData()

    val videoDetail: LiveData<VideoDetail>
        get() = mutableVideoDetail

    /**
     * One event stream shared by every request in this class, so observers cannot tell which call
     * failed.
     */
    val errorMessage: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * Asked of the repository on every read and never cached, so a login or logout shows up at
     * once.
     */
    val loggedInUser: User?
        get() = userRepository.getLoggedInUser()

    /**
     * Toggles the follow state: isFollowed false or null means follow, true means unfollow.
     * content.id must be non-null, or the !! throws before any request is sent. Each call returns
     * its own LiveData.
     */
    fun followContent(userEmail: String, content: Content): LiveData<Boolean> {
        val followContentComplete: MutableLiveData<Boolean> = MutableLiveData()
        val toFollow = content.isFollowed != true
        val contentId = (content.id)!!

        userRepository.follow(
            UserWithContentIdRequest(userEmail, contentId),
            content,
            toFollow,
            { followContentComplete.followContentSuccess(this) },
            { followContentComplete.followContentError() })

        return followContentComplete
    }

    /**
     * Answered locally by the repository, with no network call; getVideoDetail uses it to mark the
     * container content.
     */
    fun isContentFollowed(contentId: String): Boolean = userRepository.isContentFollowed(contentId)

    /**
     * Same toggle rule as followContent: isSaved null counts as not saved, so the first call
     * saves. video.id must be non-null.
     */
    fun saveVideo(userEmail: String, video: Video): LiveData<Boolean> {
        val saveVideoComplete: MutableLiveData<Boolean> = MutableLiveData()
        val toSave = video.isSaved != true
        val videoId = (video.id)!!

        userRepository.saveVideo(
            UserWithContentIdRequest(userEmail, videoId),
            video, toSave,
            { saveVideoComplete.saveVideoSuccess(this) },
            { saveVideoComplete.saveVideoError() })

        return saveVideoComplete
    }

    fun isVideoSaved(videoId: String): Boolean = userRepository.isVideoSaved(videoId)

    /**
     * The result gets a value only when the property query returns non-null data and a country
     * later arrives. On query failure the LiveData goes to getGeoBlockingStatusFailure; null data
     * leaves it empty.
     */
    fun getGeoBlockingStatus(id: String): LiveData<Boolean> {
        val result: MutableLiveData<Boolean> = MutableLiveData()
        var isBlock = false

        GraphQLManager.graphQLService.getContentProperty(id, "GeoBlocking,Globals::GeoBlockingCountries",
                { data ->
                    if (data != null) {
                        // The geolocation request starts only after the content properties arrive,
                        // so the two network calls run one after the other.
                        val geoLocation = getGeoLocationData()
                        // The country arrives later with the geo-location answer; the check waits for it.
                        Handler(Looper.getMainLooper()).post { geoLocation.observeForever {

                        // First property switches geo-blocking on, last one lists the blocked countries
                        val geoBlockingActiveValues = data.ContentProperty()?.first()?.SelectValues()
                        // Example: active values [false selected, true selected], countries [DE,
                        // AT], device in AT. The first value sets false; the second matches, DE
                        // leaves false, AT sets true and breaks out of both loops.
                        for (item in geoBlockingActiveValues!!) {
                            if (item.IxName() == "true" && item.Selected() == true) {
                                val geoBlockingCountriesValues = data.ContentProperty()?.last()?.SelectValues()
                                for (s in geoBlockingCountriesValues!!) {
                                    if (geoLocation.value == s.Value()) {
                                        isBlock = true
                                        break
                                    } else isBlock = false
                                }
                                // The selected "true" value decides; later values must not reset it.
                                break
                            } else isBlock = false
                        }

                        // Posted once per country value the observer sees; false when geo-blocking
                        // is not switched on or the country is not listed.
                        result.postValue(isBlock)
                        } }
                    }
                },
                { getGeoBlockingStatusFailure(result) })

        return result
    }

    /**
     * Returns a LiveData that stays empty on network failure, on an HTTP error or on a null body;
     * in those cases only errorMessage changes. Retrofit delivers these callbacks on the Android
     * main thread, so plain value assignment is used.
     */
    private fun getGeoLocationData(): LiveData<String> {
        val geoLocation: MutableLiveData<String> = MutableLiveData()

        GeoLocationApiManager.getRestApiService()
                .getGeoLocationInfo()
                .enqueue(object : Callback<GeoLocationResponse> {
                    override fun onFailure(call: Call<GeoLocationResponse>, t: Throwable) {
                        errorMessage.value = t.localizedMessage
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<GeoLocationResponse>,
                                            response: Response<GeoLocationResponse>) {
                        if (response.isSuccessful) {
                            val responseBody = response.body()
                            if (responseBody != null) geoLocation.value = responseBody.country
                        } else errorMessage.value = response.message()
                    }

                })

        return geoLocation
    }

    /**
     * Sends a copy of the logger record with userId, partId, partNumber and totalTime; errors are
     * posted to errorMessage, and the returned LiveData reports completion.
     */
    fun exitVideoLoggerData(loggerUser: VideoLoggerUser): LiveData<Boolean> {
        val complete: MutableLiveData<Boolean> = MutableLiveData()
        videoRepository.exitVideoLoggerData(
                VideoLoggerUser(loggerUser.userId, loggerUser.partId, loggerUser.partNumber, loggerUser.totalTime),
                { errorMessage.postValue(it) },
                { complete.exitVideoLoggerDataComplete() })
        return complete
    }

    /**
     * Needs both contentUrl and contentPath to run the full query with container and related
     * lists. If either is null it runs the plain video query, and the detail then has no container
     * or lists.
     */
    fun getVideoDetail(videoUrl: String, contentUrl: String?, contentPath: String?) {
        if (contentUrl != null && contentPath != null) {
            GraphQLManager.graphQLService
                    .getVideoDetail(videoUrl, contentUrl, contentPath,
                            { data ->
                                val container = data?.containerContent()
                                // A null container leaves content null, so every related Video
                                // below gets null url, path and title.
                                val content = container?.create()

                                // Each list stays null when the response lacks it; otherwise every
                                // entry becomes a Video that carries the parent content's url,
                                // path and title.
                                val episodes: ArrayList<Video>? = data?.episodes()
                                        ?.map { m ->
                                            m.create(
                                                    content?.url, content?.path, content?.title
                                            )
                                        }?.let { ArrayList(it) }

                                val specialClips: ArrayList<Video>? = data?.specialClips()
                                        ?.map { s ->
                                            s.create(
                                                    content?.url, content?.path, content?.title
                                            )
                                        }?.let { ArrayList(it) }

                                val trailers: ArrayList<Video>? = data?.trailers()?.map { t ->
                                    t.create(
                                            content?.url, content?.path, content?.title
                                    )
                                }?.let { ArrayList(it) }

                                val videoDetail = VideoDetail(
                                        data?.video()?.Id(),
                                        data?.video()?.Url(),
                                        data?.video()?.Title(),
                                        data?.video()?.Text(),
                                        data?.video()?.ViewCount(),

                                        content,

                                        episodes,
                                        specialClips,
                                        trailers
                                )

                                // The follow flag comes from the repository's local state, not
                                // from the response, so the screen shows what this device has
                                // stored.
                                videoDetail.containerContent?.id?.let {
                                    videoDetail.containerContent.isFollowed = isContentFollowed(it)
                                }

                                mutableVideoDetail.postValue(videoDetail)
                            },
                            { errorMessage.postValue(it.localizedMessage) })
        } else {
            // The plain query gives no container, so containerContent is null and the follow check
            // below never runs.
            GraphQLManager.graphQLService
                    .getVideo(videoUrl,
                            { data ->

                                val videoDetail = VideoDetail(
                                        data?.video()?.Id(),
                                        data?.video()?.Url(),
                                        data?.video()?.Title(),
                                        data?.video()?.Text(),
                                        data?.video()?.ViewCount(),

                                        null,

                                        null,
                                        null,
                                        null
                                )

                                videoDetail.containerContent?.id?.let {
                                    videoDetail.containerContent.isFollowed = isContentFollowed(it)
                                }

                                mutableVideoDetail.postValue(videoDetail)
                            },
                            { errorMessage.postValue(it.localizedMessage) })
        }
    }
}
