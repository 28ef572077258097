/*
 * Drives the data repositories directly against the in-process test backend, with no screen
 * involved. The callback calls take a failure callback first and a success callback last. Each
 * test stores the result in a local, blocks in TestBackend.waitUntil until it arrives, then
 * asserts on what the backend serves. BackendServer.reset after each test drops what a test wrote,
 * such as logged videos.
 */
package selsano.view.data

import android.app.Application
import backend.BackendServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import selsano.view.util.TimeUtils
import selsano.view.TestBackend
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.request.DataOrder
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.SearchRepository
import selsano.view.data.repository.SelsaNoRepository
import selsano.view.data.repository.TvGuideRepository
import selsano.view.data.repository.VideoRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogueRepositoryTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = BackendServer.reset()

    @Test
    fun searchSplitsPromotedContainersFromOtherResults() {
        val repository = SearchRepository.newInstance(app)
        var results: SearchResults? = null
        // The search also lands in the recent-search list, which the last assertion reads back
        // from the same repository.
        repository.search("kuzey", {}) { results = it }
        TestBackend.waitUntil { results != null }
        assertEquals(listOf("c1" to SearchContentType.SerieContainer), results!!.promotedResults.map { it.id to it.contentType })
        // groupBy keeps the backend's order within each group, so the fragment assertion checks
        // order as well as membership.
        val types = results!!.results.groupBy({ it.contentType }, { it.id })
        assertEquals(7, types[SearchContentType.Episode]?.size)
        assertEquals(listOf("t11", "t12"), types[SearchContentType.Fragment])
        assertEquals(listOf("kuzey"), repository.getRecentSearches())
    }

    @Test
    fun tvGuideHasTheWeekWithOneProgrammeLiveNow() {
        var model: TvGuideModel? = null
        TvGuideRepository.newInstance().getTvGuide({}) { model = it }
        TestBackend.waitUntil { model != null }
        assertEquals("#SelsanoCanlı", model!!.hashTag)
        assertTrue(model!!.liveUrl.endsWith("/media/canli/master.m3u8"))
        assertEquals(7, model!!.epgByDays.size)
        // Counting live programmes over all seven days and then in today's list alone shows that
        // the one live programme sits on the day TimeUtils gives as current.
        assertEquals(1, model!!.epgByDays.sumOf { day -> day.epgContents.count { it.isOnLive } })
        assertEquals(1, model!!.epgByDays[TimeUtils.getCurrentDayIndex()].epgContents.count { it.isOnLive })
    }

    @Test
    fun textPageByUrl() {
        var text: String? = null
        SelsaNoRepository.newInstance().getTagText({}) { text = it }
        TestBackend.waitUntil { text != null }
        assertTrue(text!!.contains("Künye"))
        // Starts non-null, so the wait can only end once the failure callback has run for the
        // unknown page and passed null.
        var error: String? = "-"
        SelsaNoRepository.newInstance().getTextByUrl("/olmayan-sayfa", { error = it }) {}
        TestBackend.waitUntil { error == null }
    }

    @Test
    fun videoPagesFollowTheOrderUntilAnEmptyPage() {
        val repository = HomeRepository.newInstance(app)
        fun page(order: DataOrder, page: Int): List<Video> {
            var videos: List<Video>? = null
            repository.getVideos("/diziler/kuzey-ruzgari/", VideoType.Episode, order, page, {}) { videos = it }
            TestBackend.waitUntil { videos != null }
            return videos!!
        }
        assertEquals(listOf("v104", "v101", "v103", "v106", "v102"), page(DataOrder.VIEW_COUNT_DESC, 1).map { it.id })
        assertEquals(listOf("v107", "v106", "v105", "v104", "v103"), page(DataOrder.START_DATE_DESC, 1).map { it.id })
        // Page 1 holds five ids and the series runs from v101 to v107, so ascending page 2 holds
        // the last two and page 3 comes back empty rather than failing.
        assertEquals(listOf("v106", "v107"), page(DataOrder.START_DATE_ASC, 2).map { it.id })
        assertTrue(page(DataOrder.START_DATE_ASC, 3).isEmpty())
        assertEquals("Kuzey Rüzgarı", page(DataOrder.START_DATE_ASC, 1).first().containerTitle)
    }

    @Test
    fun continueWatchingListAndDelete() {
        val email = "test@selsano.tv"
        val videos = VideoRepository.newInstance()
        var logged = 0
        // The counter rises once per logged exit, and waiting for 1 before the second call keeps
        // the two writes in order; the last argument comes back below as the duration.
        videos.exitVideoLoggerData(VideoLoggerUser(email, "v104", 1, 600), {}) { logged++ }
        TestBackend.waitUntil { logged == 1 }
        videos.exitVideoLoggerData(VideoLoggerUser(email, "v201", 1, 300), {}) { logged++ }
        TestBackend.waitUntil { logged == 2 }
        val repository = HomeRepository.newInstance(app)
        fun remaining(): List<UserRemainingResponse> {
            var list: List<UserRemainingResponse>? = null
            // getUserRemainingData suspends, so it is launched on an unconfined scope that starts
            // it on the calling thread, and its result is polled like the callback results.
            CoroutineScope(Dispatchers.Unconfined).launch { list = repository.getUserRemainingData(email) }
            TestBackend.waitUntil { list != null }
            return list!!
        }
        val list = remaining()
        // v201 was logged last and is listed first, and each duration is the value its logging
        // call sent.
        assertEquals(listOf("v201" to 300, "v104" to 600), list.map { it.contentId to it.duration })
        assertEquals("Kuzey Rüzgarı", list[1].containerTitle)
        var deleted = false
        videos.deleteUserRemainingVideo(VideoLoggerUser(email, "v201", 1, 300), {}) { deleted = true }
        TestBackend.waitUntil { deleted }
        assertEquals(listOf("v104"), remaining().map { it.contentId })
    }
}
