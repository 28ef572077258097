/*
 * Feeds the home screen and the screens opened from it. Each load method asks HomeRepository and
 * writes the answer into its public LiveData, and every failure becomes a one-shot errorMessage.
 * User answers that are single booleans go through result, which hands a repository call a setter
 * for a fresh LiveData.
 */
package selsano.view.ui.root.home.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.R
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.home.HomeData
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val homeRepository = HomeRepository.newInstance(application)
    private val userRepository = UserRepository.newInstance(application)

    val homeData = MutableLiveData<HomeData>()
    val allContents = MutableLiveData<AllContentsData>()
    val mutableContentDetailData = MutableLiveData<ContentDetailData>()
    val photoGallery = MutableLiveData<PhotoGallery>()
    val errorMessage = SingleLiveEvent<String>()

    // Read from the local store on every access, so a login or a follow elsewhere shows at once.
    val loggedInUser get() = userRepository.getLoggedInUser()
    val followedContents get() = userRepository.getFollowedContents()
    val savedVideos get() = userRepository.getSavedVideos()
    val visitedContents get() = homeRepository.getVisitedContents()

    /**
     * A null message from a repository falls back to unexpected_error_msg.
     */
    private val onError: (String?) -> Unit = {
        errorMessage.value = it ?: getApplication<Application>().getString(R.string.unexpected_error_msg)
    }

    /**
     * A guest has no logged-in user, so null is passed as the email.
     */
    fun loadHomeData() = homeRepository.getHomeData(loggedInUser?.email, onError) { homeData.value = it }

    fun loadAllContents() = homeRepository.getAllContents(onError) { allContents.value = it }

    fun getContentDetailData(url: String, selfPath: String) =
        homeRepository.getContentDetailData(url, selfPath, onError) { mutableContentDetailData.value = it }

    fun getPhotoGallery(url: String) = homeRepository.getPhotoGallery(url, onError) { photoGallery.value = it }

    /** Follows a content that is not followed yet and unfollows a followed one; false when the backend refused. */
    fun followContent(emailAddress: String, content: Content): LiveData<Boolean>? = content.id?.let { id ->
        result { onSuccess ->
            userRepository.follow(UserWithContentIdRequest(emailAddress, id), content, content.isFollowed != true,
                { onSuccess(true) }, { onSuccess(false) })
        }
    }

    /** True when the user has read the notifications. */
    fun getNotificationStatus(emailAddress: String): LiveData<Boolean>? =
        result { userRepository.getNotificationStatus(emailAddress, { _ -> it(false) }, it) }

    /**
     * As in getNotificationStatus, the repository's error text is dropped and false is reported
     * instead, while a success answer passes its Boolean straight through.
     */
    fun sendNotificationReadInfo(emailAddress: String): LiveData<Boolean>? =
        result { userRepository.sendNotificationReadInfo(emailAddress, { _ -> it(false) }, it) }

    /**
     * The LiveData is created before call starts, so it exists before any answer. Since the setter
     * uses value, answers must arrive on the main thread. This always returns a LiveData; the
     * nullable result of followContent comes from its let, which yields null without sending any
     * request when the content has no id.
     */
    private fun result(call: (onResult: (Boolean) -> Unit) -> Unit) =
        MutableLiveData<Boolean>().also { liveData -> call { liveData.value = it } }
}
