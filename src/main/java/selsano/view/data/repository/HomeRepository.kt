/*
 * Loads the home, catalogue, content-detail, video-page and photo-gallery data through the GraphQL
 * service. It maps the generated query types into the app's models, marking followed contents and
 * watched trailers from the local store. Every GraphQL call passes its mapping through answer and
 * passes a TextByUrlErrorHandler for transport errors, so both paths end on the main thread. The
 * home screen can chain a REST call for continue watching. The visited-content and watched-trailer
 * lists pass straight through to SharedPreferencesManager.
 */
package selsano.view.data.repository

import android.app.Application
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.suspendCoroutine
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Content.Companion.create
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.common.Video.Companion.create
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.home.HomeData
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.request.DataOrder
import selsano.view.data.model.response.home.HomeSliderContentType
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.ui.continue_watching.UserRemainingCallback
import unnamed.ContentItem
import unnamed.GetHomeQuery
import unnamed.GetPhotoGalleryQuery
import unnamed.VideoItem

/** Browsing data from the CMS (home, all contents, content detail, videos, galleries) and the user's lists kept locally. */
class HomeRepository private constructor(application: Application) : BaseRepository(application) {

    companion object {
        const val PAGE_SIZE = 5

        fun newInstance(application: Application) = HomeRepository(application)
    }

    /**
     * A getter, so GraphQLManager's service is read on every use.
     */
    private val graphQLService get() = GraphQLManager.graphQLService

    /** Maps the answer on the network thread and hands the result (or the error) to the main thread. */
    private fun <T, R> answer(onError: (String?) -> Unit, onSuccess: (R) -> Unit, map: (T) -> R?): (T?) -> Unit = { data ->
        val result = try {
            // A null answer and a map that returns null both lead to onError(null), which carries
            // no message.
            data?.let(map)
        } catch (e: Exception) {
            // A throwing map is caught here and becomes onError(null) instead of crashing the
            // network thread.
            e.printStackTrace()
            null
        }
        onMain { if (result == null) onError(null) else onSuccess(result) }
    }

    /**
     * The followed flag comes from the local list, not from the CMS. A content without an Id is
     * never marked as followed.
     */
    private fun ContentItem.toContent() = create().copy(isFollowed = Id()?.let(::isFollowed) ?: false)

    /**
     * Reads the whole stored list on every call, so mapping n contents reads it n times. The ==
     * true makes a missing list count as not followed.
     */
    private fun isFollowed(id: String) = sharedPreferencesManager.getFollowedContents()?.any { it.id == id } == true

    /**
     * The container's Url, SelfPath and Title are all null when the item has no Container.
     */
    private fun VideoItem.toVideo() = create(Container()?.Url(), Container()?.SelfPath(), Container()?.Title())

    /** With an email the user's continue-watching list is fetched too. */
    fun getHomeData(email: String?, onError: (String?) -> Unit, onSuccess: (HomeData) -> Unit) =
        graphQLService.getHome(answer(onError, { data: GetHomeQuery.Data ->
            if (email == null) {
                // Without an email no REST call is made, and continue watching stays null.
                onSuccess(homeData(data, null))
            } else {
                // The same continuation is both the success and the error handler of
                // UserRemainingCallback. getOrNull turns a failed result into null, so the home
                // data is still delivered.
                val done = Continuation<List<UserRemainingResponse>>(EmptyCoroutineContext) { onSuccess(homeData(data, it.getOrNull())) }
                apiService.getUserRemaining(email).enqueue(UserRemainingCallback(this, done, done))
            }
        }) { it }, TextByUrlErrorHandler(onError))

    private fun homeData(data: GetHomeQuery.Data, continueWatching: List<UserRemainingResponse>?): HomeData {
        // Sections are found by Type, and only the first section of each type counts. A missing
        // type leaves that part of HomeData null.
        val sections = data.sections().orEmpty()
        fun section(type: String) = sections.firstOrNull { it.Type() == type }
        // Read once, so every trailer is checked against the same list.
        val watched = getWatchedTrailersIds()
        return HomeData(
            data.slider()?.map { slide ->
                val video = slide.Video()
                // Only the first media file's URL is used. The content type must equal an enum
                // name exactly, and an unknown or null type becomes Other. A null LiveContent
                // counts as false.
                HomeSliderItem(
                    slide.Id(), slide.Title(), slide.Description(), slide.Url(), slide.SelfPath(), slide.Images(),
                    video?.MediaFiles()?.firstOrNull()?.Url(), video?.Duration(), video?.Container()?.Title(),
                    video?.Container()?.Url(), video?.Container()?.SelfPath(),
                    HomeSliderContentType.values().firstOrNull { it.name == slide.ContentType() } ?: HomeSliderContentType.Other,
                    slide.LiveContent() == true
                )
            },
            section("trailers")?.let { s ->
                s.Title().orEmpty() to s.Contents()?.map { c ->
                    TrailerContainer(c.Id(), c.Title(), c.Url(), c.SelfPath(), c.Images().orEmpty(), c.Trailers().orEmpty().map {
                        // Each trailer carries its parent container's Id. A trailer without an Id
                        // gets "" and counts as watched only if "" is in the stored list.
                        TrailerItem(
                            it.Id().orEmpty(), c.Id(), it.Title(), it.Description(), it.Url(),
                            it.MediaFiles()?.firstOrNull()?.Url(), it.Images().orEmpty(), it.Duration(), it.Id() in watched
                        )
                    })
                }
            },
            section("series")?.let { s -> s.Title().orEmpty() to s.Contents().orEmpty().map { it.toContent() } },
            section("programs")?.let { s -> s.Title().orEmpty() to s.Contents().orEmpty().map { it.toContent() } },
            continueWatching,
            data.specialToMe()?.map { it.toVideo() }
        )
    }

    fun getAllContents(onError: (String?) -> Unit, onSuccess: (AllContentsData) -> Unit) =
        graphQLService.getAllContents(answer(onError, onSuccess) { data ->
            val all = data.contents().orEmpty()
            // Splits contents by IsSeries and Archive, with null counting as false, so every
            // content lands in exactly one list. For example, IsSeries null with Archive true goes
            // to the (false, true) list.
            fun pick(series: Boolean, archive: Boolean) =
                all.filter { (it.IsSeries() == true) == series && (it.Archive() == true) == archive }.map { it.toContent() }
            // The order is: unarchived series, unarchived non-series, archived series, archived
            // non-series.
            AllContentsData(pick(true, false), pick(false, false), pick(true, true), pick(false, true))
        }, TextByUrlErrorHandler(onError))

    /** The content's info and related lists; its video lists are page 1, newest first. */
    fun getContentDetailData(url: String, path: String, onError: (String?) -> Unit, onSuccess: (ContentDetailData) -> Unit) =
        graphQLService.getContentDetail(url, path, answer(onError, onSuccess) { data ->
            val c = data.content()
            // Each video takes the detail content's Url, SelfPath and Title rather than its own
            // Container's, unlike toVideo.
            fun List<VideoItem>?.videos() = this?.map { it.create(c?.Url(), c?.SelfPath(), c?.Title()) }
            ContentDetailData(
                c?.let { ContentInfo(it.Id(), it.Title(), it.Url(), it.SelfPath(), it.IxName(), it.Text(), it.Images(), it.IsSeries()) },
                data.episodes().videos(), data.trailers().videos(), data.specialClips().videos(),
                c?.News()?.map {
                    // Both dates go through format; the other fields are passed as given.
                    News(it.Title(), it.Url(), it.Text(), it.Description(), format(it.StartDate()), format(it.ModifiedDate()),
                        it.Images(), it.IsSummary())
                },
                c?.PhotoGalleries()?.map { it.toPhotoGallery() },
                c?.Actors()?.map { Actor(it.Id(), it.Name(), it.CharacterName(), it.Text(), it.Url(), it.Images()) },
                c?.ApplicationForms()?.map { ApplicationForm(it.Title(), it.Url(), it.Images()) }
            )
        }, TextByUrlErrorHandler(onError))

    /** One page (from 1, PAGE_SIZE long) of a container's videos; an empty list means there are no more. */
    fun getVideos(
        path: String,
        videoType: VideoType,
        order: DataOrder,
        page: Int,
        onError: (String?) -> Unit,
        onSuccess: (List<Video>) -> Unit
    ) = graphQLService.getVideos(path, videoType.name, order.name, page, answer(onError, onSuccess) { data ->
        data.videos().orEmpty().map { it.toVideo() }
    }, TextByUrlErrorHandler(onError))

    fun getPhotoGallery(url: String, onError: (String?) -> Unit, onSuccess: (PhotoGallery) -> Unit) =
        graphQLService.getPhotoGallery(url, answer(onError, onSuccess) { data -> data.photoGallery()?.toPhotoGallery() },
            TextByUrlErrorHandler(onError))

    private fun GetPhotoGalleryQuery.Gallery.toPhotoGallery() = PhotoGallery(Id(), Title(), Url(), Text(), Images())

    /**
     * A null date gives null. A non-Date value throws ClassCastException, which inside answer's
     * map ends as onError(null). The output is the unpadded day, the full month name in the "tr"
     * locale, and a four-digit year.
     */
    private fun format(date: Any?) = (date as Date?)?.let { SimpleDateFormat("d MMMM yyyy", Locale("tr")).format(it) }

    /** The user's unfinished videos; an empty list on any failure. */
    suspend fun getUserRemainingData(email: String): List<UserRemainingResponse> = suspendCoroutine {
        // The coroutine stays suspended until UserRemainingCallback resumes the continuation,
        // which it receives in both roles.
        apiService.getUserRemaining(email).enqueue(UserRemainingCallback(this, it, it))
    }

    fun putVisitedContent(content: Content) = sharedPreferencesManager.putVisitedContent(content)

    fun getVisitedContents(): List<Content>? = sharedPreferencesManager.getVisitedContents()

    fun putWatchedTrailerId(id: String) = sharedPreferencesManager.putWatchedTrailerId(id)

    fun getWatchedTrailersIds(): List<String> = sharedPreferencesManager.getWatchedTrailersIds()

    fun removeRedundantWatchedTrailers(allTrailersIds: ArrayList<String>) =
        sharedPreferencesManager.removeRedundantWatchedTrailers(allTrailersIds)
}
