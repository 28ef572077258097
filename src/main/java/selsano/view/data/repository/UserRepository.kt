/*
 * Wraps the backend's account calls and keeps the local store in step with them. Logins store the
 * user along with their followed contents and saved videos. Profile edits and follow or save
 * toggles change the store only after a successful answer. Follow and save checks read the store
 * alone. Every network handler goes through ApiCallback, so it runs on the main thread and
 * receives the backend's error message.
 */
package selsano.view.data.repository

import android.app.Application
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.data.model.request.user.FaceLoginRequest
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.remote.rest.UserData

/** The account: the backend's user calls, with the logged-in user and their lists kept in the local store. */
class UserRepository private constructor(application: Application) : BaseRepository(application) {

    companion object {
        fun newInstance(application: Application) = UserRepository(application)
    }

    /**
     * A successful HTTP answer with no data or no user still ends in onError(null).
     */
    private fun storeUser(onError: (String?) -> Unit, onSuccess: (User) -> Unit) = ApiCallback<DataResponse<UserData>>(onError) {
        val data = it?.data
        val user = data?.user ?: return@ApiCallback onError(null)
        // The user and both lists are written before onSuccess, so the caller can read them
        // straight away. A missing list is stored as empty, replacing whatever was kept before.
        sharedPreferencesManager.putLoggedInUser(user)
        sharedPreferencesManager.putFollowedContents(data.followedContents.orEmpty())
        sharedPreferencesManager.putSavedVideos(data.savedVideos.orEmpty())
        onSuccess(user)
    }

    fun login(request: LoginRequest, onError: (String?) -> Unit, onSuccess: (User) -> Unit) =
        apiService.login(request).enqueue(storeUser(onError, onSuccess))

    fun facebookLogin(request: FaceLoginRequest, onError: (String?) -> Unit, onSuccess: (User) -> Unit) =
        apiService.facebookLogin(request).enqueue(storeUser(onError, onSuccess))

    /**
     * The created user in the answer is ignored and nothing is stored locally.
     */
    fun signUp(
        email: String,
        password: String,
        passwordAgain: String,
        captchaResponse: String,
        onError: (String?) -> Unit,
        onSuccess: () -> Unit
    ) = apiService.signUp(
        mapOf("email" to email, "password" to password, "passwordAgain" to passwordAgain, "captchaResponse" to captchaResponse)
    ).enqueue(ApiCallback(onError) { onSuccess() })

    fun forgotPassword(email: String, onError: (String?) -> Unit, onSuccess: () -> Unit) =
        apiService.forgotPassword(mapOf("email" to email)).enqueue(ApiCallback(onError) { onSuccess() })

    fun getLoggedInUser(): User? = sharedPreferencesManager.getLoggedInUser()

    /**
     * Changes only the stored copy and sends nothing to the backend. Without a logged-in user the
     * path is dropped.
     */
    fun saveProfileImage(profileImagePath: String) {
        getLoggedInUser()?.let {
            it.profileImagePath = profileImagePath
            sharedPreferencesManager.putLoggedInUser(it)
        }
    }

    fun editProfile(request: EditProfileRequest, onError: (String?) -> Unit, onSuccess: (User) -> Unit) =
        apiService.editProfile(request).enqueue(ApiCallback(onError) {
            val user = it?.data ?: return@ApiCallback onError(null)
            // Carries the stored profileImagePath over to the returned user before saving, so an
            // edit keeps the image path that was set locally.
            user.profileImagePath = getLoggedInUser()?.profileImagePath
            sharedPreferencesManager.putLoggedInUser(user)
            onSuccess(user)
        })

    fun logOut() = sharedPreferencesManager.removeLoggedInUser()

    /** The stored list changes only after the backend agreed. */
    fun follow(
        request: UserWithContentIdRequest,
        content: Content,
        toFollow: Boolean,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) = (if (toFollow) apiService.follow(request) else apiService.unfollow(request)).enqueue(ApiCallback(onError) {
        // The stored copy has isFollowed set so that lists built from the store show it as
        // followed. Unfollowing removes by request.contentId, not by content.id.
        if (toFollow) sharedPreferencesManager.putFollowedContent(content.copy(isFollowed = true))
        else sharedPreferencesManager.removeFollowedContent(request.contentId)
        onSuccess()
    })

    /**
     * Checks the store only; a missing list counts as not followed.
     */
    fun isContentFollowed(contentId: String) = getFollowedContents()?.any { it.id == contentId } == true

    fun saveVideo(
        request: UserWithContentIdRequest,
        video: Video,
        toSave: Boolean,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) = (if (toSave) apiService.saveVideo(request) else apiService.unsaveVideo(request)).enqueue(ApiCallback(onError) {
        // The stored copy has isSaved set. Unsaving removes by request.contentId, not by video.id.
        if (toSave) sharedPreferencesManager.putSavedVideo(video.copy(isSaved = true))
        else sharedPreferencesManager.removeSavedVideo(request.contentId)
        onSuccess()
    })

    fun isVideoSaved(videoId: String) = getSavedVideos()?.any { it.id == videoId } == true

    fun getFollowedContents(): List<Content>? = sharedPreferencesManager.getFollowedContents()

    fun getSavedVideos(): List<Video>? = sharedPreferencesManager.getSavedVideos()

    fun getNotificationStatus(email: String, onError: (String?) -> Unit, onSuccess: (Boolean) -> Unit) =
        apiService.getNotificationStatus(email).enqueue(ApiCallback(onError) { onSuccess(it?.data == true) })

    fun sendNotificationReadInfo(email: String, onError: (String?) -> Unit, onSuccess: (Boolean) -> Unit) =
        apiService.sendNotificationRead(mapOf("email" to email)).enqueue(ApiCallback(onError) { onSuccess(it?.data == true) })
}
