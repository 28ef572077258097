/*
 * Tests the content detail screen for container c1 under Robolectric: its tabs, paged episode
 * list, ordering sheet, follow buttons and links. openDetail launches the app, navigates with a
 * Content argument and waits for the adapter of the vpMain pager. The helpers read pages straight
 * from ContentDetailViewPagerAdapter. list() makes a tab current before returning that page's
 * RecyclerView, order() picks a sort option from the dialog of the episodes page's header, and
 * openAndReturn opens a tab's first row, checks the title shown and pops back.
 */
package selsano.view.contentdetail

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.home.EMAIL
import selsano.view.home.launchApp
import selsano.view.home.logIn
import selsano.view.home.nav
import selsano.view.home.row
import selsano.view.home.start
import selsano.view.home.text
import selsano.view.home.until
import selsano.view.ui.MainActivity
import selsano.view.ui.common.adapter.RowAdapter
import selsano.view.ui.contentdetail.adapter.ContentDetailViewPagerAdapter
import selsano.view.ui.root.home.fragment.HomeFragmentDirections
import selsano.view.video.closeApp
import selsano.view.video.running

@RunWith(RobolectricTestRunner::class)
class ContentDetailTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() = start()

    @After
    fun tearDown() = closeApp()

    /**
     * These are getters, so each use finds the current pager, including the one shown again after
     * popBackStack and awaitPager.
     */
    private val pager get() = activity.findViewById<ViewPager>(R.id.vpMain)
    private val adapter get() = pager.adapter as ContentDetailViewPagerAdapter

    private fun openDetail() {
        activity = launchApp()
        activity.nav.navigate(HomeFragmentDirections.toContentDetailFragment(
            Content(id = "c1", title = "Kuzey Rüzgarı", url = "/kuzey-ruzgari", path = "/diziler/kuzey-ruzgari")))
        awaitPager()
    }

    /**
     * Uses ?. because the pager does not exist until the detail screen is laid out.
     */
    private fun awaitPager() = until { activity.findViewById<ViewPager>(R.id.vpMain)?.adapter != null }

    /** The list of the tab at index, shown. */
    private fun list(index: Int): RecyclerView {
        // The pager is switched to the tab first, then the list is taken from that tab's page view
        // held by the adapter.
        pager.currentItem = index
        return adapter.pages[index].findViewById(R.id.rvPageItems)
    }

    /**
     * Every item is cast to Video, so only the video tabs can be read this way.
     */
    private fun titles(rv: RecyclerView) = (rv.adapter as RowAdapter<*>).items.map { (it as Video).title }

    private fun order(option: Int) {
        // The order header lives on the episodes page, and its click opens a dialog; the option is
        // clicked with no wait, so the dialog must already be showing.
        adapter.pages[adapter.episodesTabIndex].findViewById<View>(R.id.tvOrderHeader).performClick()
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(option).performClick()
    }

    private fun openAndReturn(tab: Int, destination: Int, title: String) {
        // Waits twice: first for the destination, then for the title that the opened screen fills
        // in.
        list(tab).row(0).performClick()
        until { activity.nav.currentDestination?.id == destination }
        until { activity.findViewById<View>(R.id.tvPageTitle)?.text(R.id.tvPageTitle) == title }
        activity.nav.popBackStack()
        awaitPager()
    }

    @Test
    fun detailShowsItsTabsAndPagesEpisodesUntilAnEmptyPage() {
        openDetail()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLytMain)
        assertEquals(listOf("Bilgi", "Bölümler", "Fragmanlar", "Özel Klipler", "Haberler", "Foto Galeri", "Oyuncular"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("Kuzey Rüzgarı", activity.findViewById<View>(R.id.tvContentTitle).text(R.id.tvContentTitle))
        val episodes = list(adapter.episodesTabIndex)
        // The first page lists episodes 7 down to 3. Scrolling to row 4 loads the next page,
        // bringing the list to seven. Scrolling to the end and back again must leave exactly
        // episodes 7 to 1, with no duplicates from the further, empty page.
        assertEquals((7 downTo 3).map { "$it. Bölüm" }, titles(episodes).take(5))
        episodes.row(4)
        until { titles(episodes).size == 7 }
        episodes.row(6)
        episodes.row(0)
        episodes.row(6)
        assertEquals((7 downTo 1).map { "$it. Bölüm" }, titles(episodes))
    }

    @Test
    fun orderSheetSortsByMostViewedThenOldest() {
        openDetail()
        // Most viewed puts episode 4 first here, keeps the episodes tab current and writes the
        // order into the header.
        order(R.id.rbOrderViewCountDesc)
        until { titles(list(adapter.episodesTabIndex)).first() == "4. Bölüm" }
        assertEquals(adapter.episodesTabIndex, pager.currentItem)
        assertEquals("Sıralama: En çok izlenen", adapter.pages[adapter.episodesTabIndex].text(R.id.tvOrderHeader))
        // Oldest first must place episodes 1 to 5 at the top.
        order(R.id.rbOrderStartDateAsc)
        until { titles(list(adapter.episodesTabIndex)).take(5) == (1..5).map { "$it. Bölüm" } }
    }

    @Test
    fun backFromBackgroundKeepsTheTabAndTabsStillTurn() {
        openDetail()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLytMain)
        // Tab 2 must survive the pause, stop, restart and resume round trip, and a later tab tap
        // must still turn the pager at once.
        tabs.getTabAt(2)!!.select()
        running!!.pause().stop().restart().resume()
        shadowOf(getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        tabs.getTabAt(4)!!.select()
        assertEquals(4, pager.currentItem)
    }

    @Test
    fun followTogglesAtBackend() {
        // Each toggle waits until the backend's follows reflect it and the button is enabled
        // again, so the request has finished before the next step.
        logIn()
        openDetail()
        val follow = activity.findViewById<View>(R.id.imgBtnFollow)
        val toolbarFollow = activity.findViewById<View>(R.id.imgBtnToolbarFollow)
        follow.performClick()
        until { "c1" in BackendServer.user(EMAIL).follows && follow.isEnabled }
        // A re-sort rebuilds the screen: both buttons keep the backend's state.
        order(R.id.rbOrderViewCountDesc)
        until { titles(list(adapter.episodesTabIndex)).first() == "4. Bölüm" }
        // Both the main and the toolbar follow buttons must show the backend's state after the
        // rebuild.
        assertTrue(follow.isActivated && toolbarFollow.isActivated)
        follow.performClick()
        until { "c1" !in BackendServer.user(EMAIL).follows && follow.isEnabled }
        order(R.id.rbOrderStartDateAsc)
        until { titles(list(adapter.episodesTabIndex)).first() == "1. Bölüm" }
        assertTrue(!follow.isActivated && !toolbarFollow.isActivated)
    }

    @Test
    fun linksOpenInfoNewsGalleryActorAndLastEpisode() {
        openDetail()
        // The info link opens the info screen titled with the content's name; back then waits for
        // the pager again before the next link is tried.
        adapter.pages[0].findViewById<View>(R.id.tvInfoMore).performClick()
        until { activity.nav.currentDestination?.id == R.id.contentInfoFragment }
        assertEquals("Kuzey Rüzgarı", activity.findViewById<View>(R.id.tvPageTitle).text(R.id.tvPageTitle))
        activity.nav.popBackStack()
        awaitPager()
        openAndReturn(4, R.id.newsFragment, "Kuzey Rüzgarı yeni sezonla dönüyor")
        openAndReturn(5, R.id.photoGalleryFragment, "Kuzey Rüzgarı galerisi")
        openAndReturn(6, R.id.actorFragment, "Ayşe Yıldız")
        // Watch last episode opens the video screen on the newest episode, 7.
        activity.findViewById<View>(R.id.btnWatchLastEpisode).performClick()
        until { activity.nav.currentDestination?.id == R.id.videoFragment }
        assertEquals("7. Bölüm", activity.findViewById<View>(R.id.tvVideoTitle).text(R.id.tvVideoTitle))
    }
}
