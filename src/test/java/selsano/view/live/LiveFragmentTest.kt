/*
 * Opens the live screen from home and checks it against the TV guide fetched directly from the
 * repository: the programme live today, its first tag, the hashtag, today's guide rows and the
 * player's stream address. It also counts running threads named Timer- to see that the live screen
 * starts one timer and that leaving it stops that timer again.
 */
package selsano.view.live

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.TestBackend
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.repository.TvGuideRepository
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.ui.live.fragment.LiveFragment
import selsano.view.util.TimeUtils
import selsano.view.video.await
import selsano.view.video.closeApp
import selsano.view.video.launchHome
import selsano.view.video.load
import selsano.view.video.nav
import selsano.view.video.player
import selsano.view.video.stepUntil
import selsano.view.video.uri

@RunWith(RobolectricTestRunner::class)
class LiveFragmentTest {

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = closeApp()

    @Test
    fun liveShowsProgrammeTodaysEpgAndPlayerAndTitleOpensContentDetail() {
        // java.util.Timer names its threads Timer- followed by a number; taking a baseline before
        // launch means timers from elsewhere in the app do not affect the count.
        val timers = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it.isAlive } }
        val timersBefore = timers()
        val c = launchHome()
        val guide = load<TvGuideModel> { TvGuideRepository.newInstance().getTvGuide({}, it) }
        val today = guide.epgByDays[TimeUtils.getCurrentDayIndex()].epgContents
        // first throws if no programme today is marked live.
        val live = today.first { it.isOnLive }
        c.get().nav().navigate(MainNavigationGraphDirections.toLiveFragment())
        val v = c.get().await<LiveFragment>()
        stepUntil { v.findViewById<TextView>(R.id.tvLiveContentTitle).text == live.title }
        assertEquals(live.tags!![0], v.findViewById<TextView>(R.id.tvLiveContentTag).text)
        assertEquals(guide.hashTag, v.findViewById<TextView>(R.id.tvHashtag).text)
        // Keeps only the adapter items of type 150 and compares their titles with today's guide,
        // in order.
        val epg = (v.findViewById<RecyclerView>(R.id.rvEpg).adapter as GenericRvAdapter).itemList.filter { it.itemType == 150 }
        assertEquals(today.map { it.title }, epg.map { (it.data as EpgContent).title })
        assertEquals(guide.liveUrl, v.player().uri())
        stepUntil { timers() == timersBefore + 1 }

        v.findViewById<View>(R.id.lytTitle).performClick()
        // The code opens content detail for every programme but films ("sinema" urls).
        if (live.url?.contains("sinema") == true) assertEquals(R.id.liveFragment, c.get().nav().currentDestination?.id)
        else stepUntil { c.get().nav().currentDestination?.id == R.id.contentDetailFragment }
        // The hourly geo-blocking check ends with the live screen.
        c.get().nav().popBackStack(R.id.homeFragment, false)
        stepUntil { timers() == timersBefore }
    }
}
