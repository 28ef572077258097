/*
 * Holds the content detail screen's state: the loaded ContentDetailData in LiveData and the
 * pager's saved state. For each of episodes, trailers and special clips it also keeps the current
 * order and the last page number. getVideos uses these to decide whether a request continues the
 * list or starts over. Follow and video requests each return a new LiveData that the repository
 * callbacks set.
 */
package selsano.view.ui.contentdetail.fragment

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.request.DataOrder
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.logError

class ContentDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val homeRepository = HomeRepository.newInstance(application)
    private val userRepository = UserRepository.newInstance(application)

    val contentDetailData = MutableLiveData<ContentDetailData>()
    /**
     * Set and read by the screen; nothing in this class uses it.
     */
    var viewPagerState: Parcelable? = null
    val loggedInUser get() = userRepository.getLoggedInUser()

    // Episodes, trailers, special clips: the order each list is shown in and the last page loaded
    // (the detail data holds page 1, newest first).
    private val orders = Array(3) { DataOrder.START_DATE_DESC }
    private val pages = IntArray(3) { 1 }
    val currentEpisodesOrder get() = orders[0]
    val currentTrailersOrder get() = orders[1]
    val currentSpecialClipsOrder get() = orders[2]

    fun putVisitedContent(content: Content) = homeRepository.putVisitedContent(content)

    fun isContentFollowed(contentId: String) = userRepository.isContentFollowed(contentId)

    fun getContentDetailData(url: String, path: String) =
        homeRepository.getContentDetailData(url, path, { logError(it) }) { contentDetailData.value = it }

    fun followContent(id: String?, toFollow: Boolean, content: Content): LiveData<Boolean>? {
        // Returns null, without a request, when no user is logged in or id is null.
        val email = loggedInUser?.email ?: return null
        val result = MutableLiveData<Boolean>()
        // On success the model's isFollowed is set before result becomes true. On failure only
        // false is posted.
        userRepository.follow(UserWithContentIdRequest(email, id ?: return null), content, toFollow,
            { content.isFollowed = toFollow; result.value = true }, { result.value = false })
        return result
    }

    // The same order asks for the next page, another order for its first page. Null on error.
    fun getEpisodes(title: String?, path: String, order: DataOrder) = getVideos(0, VideoType.Episode, path, order)

    fun getTrailers(title: String?, path: String, order: DataOrder) = getVideos(1, VideoType.Trailer, path, order)

    fun getSpecialClips(title: String?, path: String, order: DataOrder) = getVideos(2, VideoType.SpecialClip, path, order)

    private fun getVideos(listIndex: Int, type: VideoType, path: String, order: DataOrder): LiveData<List<Video>?> {
        // With the same order as last time, the page goes up: episodes on page 1 requested
        // newest-first again load page 2. A different order resets to page 1. The order is saved
        // only after the page is chosen.
        pages[listIndex] = if (order == orders[listIndex]) pages[listIndex] + 1 else 1
        orders[listIndex] = order
        val result = MutableLiveData<List<Video>?>()
        // A failure posts null and a success the list. Each call gets its own LiveData, so an
        // observer sees only its own load.
        homeRepository.getVideos(path, type, order, pages[listIndex], { result.value = null }) { result.value = it }
        return result
    }
}
