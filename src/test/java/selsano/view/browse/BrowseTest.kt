/*
 * Exercises the browsing screens of MainActivity under Robolectric against the in-process backend:
 * TV guide, all contents with search, the search screen, trailers and continue watching. It keeps
 * its own until, which moves the main clock on by one 16 ms frame per check so layouts and smooth
 * scrolls progress. v() waits for a view to exist before returning it, and row() scrolls a
 * RecyclerView until a holder is bound at a position. Page contents are read directly from the
 * pager adapters' pages and row adapters. Logins, viewing records and home data are set up through
 * the repositories before the screens that show them are opened.
 */
package selsano.view.browse

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import android.os.Looper.getMainLooper
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selsano.view.R
import selsano.view.TestBackend
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.UserRepository
import selsano.view.data.repository.VideoRepository
import selsano.view.home.launchApp
import selsano.view.ui.MainActivity
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.ui.common.adapter.RowAdapter
import selsano.view.ui.root.allcontents.adapter.AllContentsViewPagerAdapter
import selsano.view.ui.root.home.fragment.HomeFragmentDirections
import selsano.view.ui.root.tv_guide.adapter.TvGuideViewPagerAdapter
import selsano.view.video.closeApp
import selsano.view.video.running

@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    private lateinit var activity: MainActivity
    /**
     * Reads activity, so it works only after setUp has run launchApp.
     */
    private val app get() = activity.application
    /**
     * Looks up the NavHostFragment on every use, so it always goes through the activity's current
     * fragment manager.
     */
    private val nav get() = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    @Before
    fun setUp() {
        TestBackend.start()
        activity = launchApp()
    }

    @After
    fun tearDown() = closeApp()

    /** Waits for the backend while the main clock moves on in frames (layout and smooth scrolls need them). */
    private fun until(condition: () -> Boolean) = TestBackend.waitUntil(10000) {
        // idleFor advances the paused main clock and runs tasks that become due within that frame,
        // which delayed layout and scroll steps need; idle() alone runs only tasks already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16))
        condition()
    }

    /**
     * Waits for the view to exist, then finds it again, because the value found inside the wait is
     * not kept.
     */
    private fun <T : View> v(id: Int): T {
        until { activity.findViewById<View>(id) != null }
        return activity.findViewById(id)
    }
    /**
     * Collects every tab's text in order; the !! holds because the indexes run only below
     * tabCount.
     */
    private fun tab(tabs: Int) = v<TabLayout>(tabs).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * Reads the titles of page i straight from its RowAdapter with no wait, casting each item to
     * Content, so it fits only pages of contents.
     */
    private fun ViewPager.titles(i: Int) =
        ((adapter as AllContentsViewPagerAdapter).pages[i].adapter as RowAdapter<*>).items.map { (it as Content).title }
    /**
     * scrollToPosition does no layout by itself; the frames advanced by until bind the holder, and
     * it is fetched again after the wait.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        until { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Signs the fixed account in through the repository, ignoring both callbacks, and waits until
     * a user is stored; the returned email keys later requests.
     */
    private fun login(): String {
        val users = UserRepository.newInstance(app)
        users.login(LoginRequest("test@selsano.tv", "sifre123", "token", "0", null), {}, {})
        until { users.getLoggedInUser() != null }
        return "test@selsano.tv"
    }

    @Test
    fun tvGuideShowsTheWeekWithTodayAndItsLiveRowOpensLive() {
        // Setting selectedItemId switches screens the way a tap on the bottom bar does.
        v<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.tvGuideFragment
        val pager = v<ViewPager>(R.id.vpTvGuide)
        until { pager.adapter != null }
        // The guide has seven day tabs and opens on today's page. Row 1 of that page is a date
        // label whose text before its last space is the day of month and the Turkish month name,
        // so on 5 March the expected text is "5 Mart".
        assertEquals(7, tab(R.id.tabLytTvGuide).size)
        val today = Calendar.getInstance()
        val page = (pager.adapter as TvGuideViewPagerAdapter).pages[pager.currentItem]
        val rows = (page.adapter as GenericRvAdapter).itemList
        assertEquals("${today[Calendar.DAY_OF_MONTH]} ${today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("tr"))}",
            (rows[1].data as String).substringBeforeLast(' '))
        // The selected tab has to match the page the pager opened on.
        assertEquals(pager.currentItem, v<TabLayout>(R.id.tabLytTvGuide).selectedTabPosition)
        // Back from the background, a tab tap still turns the page.
        running!!.pause().stop().restart().resume()
        // (todayIndex + 1) % 7 wraps to the first tab when today is the last one, so index 6 gives
        // 0; after the background round trip the tab tap must turn the page at once, asserted with
        // no wait.
        val todayIndex = pager.currentItem
        v<TabLayout>(R.id.tabLytTvGuide).getTabAt((todayIndex + 1) % 7)!!.select()
        assertEquals((todayIndex + 1) % 7, pager.currentItem)
        v<TabLayout>(R.id.tabLytTvGuide).getTabAt(todayIndex)!!.select()
        // The backend's schedule needs a live programme among today's rows; without one
        // indexOfFirst gives -1 and the row wait times out.
        val live = rows.indexOfFirst { (it.data as? EpgContent)?.isOnLive == true }
        // The first click reveals the row's action view. The row is looked up again after the
        // click, so the check reads whatever view is then bound at that position; the action then
        // opens the live screen.
        val row = page.row(live)
        row.performClick()
        until { page.row(live).findViewById<View>(R.id.tvItemAction).visibility == View.VISIBLE }
        page.row(live).findViewById<View>(R.id.tvItemAction).performClick()
        until { nav.currentDestination?.id == R.id.liveFragment }
    }

    @Test
    fun allContentsListsFollowsSearchesAndShowsAllAgain() {
        // The account is signed in before the screen opens, and the follow below is checked for it
        // through UserRepository.
        login()
        val users = UserRepository.newInstance(app)
        v<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.allContentsFragment
        val pager = v<ViewPager>(R.id.vpAllContents)
        until { pager.adapter != null }
        assertEquals(listOf("Kuzey Rüzgarı", "Aşk ve Gurur"), pager.titles(0))
        assertEquals(listOf("Sabah Keyfi", "Yemek Sırları"), pager.titles(1))
        // Row 0 of page 0 is the c1 container; its follow button must make the repository report
        // c1 as followed and end up activated.
        val follow = (pager.adapter as AllContentsViewPagerAdapter).pages[0].row(0).findViewById<View>(R.id.btnItemFollow)
        follow.performClick()
        until { users.isContentFollowed("c1") }
        assertTrue(follow.isActivated)
        val search = v<EditText>(R.id.etSearchView)
        // A lowercase query still finds the title, and the wait needs both the filtered titles and
        // a visible pager; the second page is then empty.
        search.setText("kuzey")
        v<View>(R.id.tvSearch).performClick()
        until { pager.titles(0) == listOf("Kuzey Rüzgarı") && pager.visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), pager.titles(1))
        // Emptying the box brings the full first page back without pressing search.
        search.setText("")
        until { pager.titles(0).size == 2 }
        (pager.adapter as AllContentsViewPagerAdapter).pages[0].row(1).performClick()
        // Coming back from detail builds a new pager, so it is found again and must fill up to
        // both titles again.
        until { nav.currentDestination?.id == R.id.contentDetailFragment }
        activity.onBackPressed()
        until { nav.currentDestination?.id == R.id.allContentsFragment }
        val back = v<ViewPager>(R.id.vpAllContents)
        until { back.adapter != null && back.titles(0).size == 2 }
    }

    @Test
    fun allContentsTabsWorkAfterBackgroundAndComeBackFromDetailOnTheirTabWithTheTypedQuery() {
        v<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.allContentsFragment
        val pager = v<ViewPager>(R.id.vpAllContents)
        until { pager.adapter != null }
        // The activity goes through a pause, stop, restart and resume round trip; a tab tap
        // afterwards must still move the pager, asserted with no wait.
        running!!.pause().stop().restart().resume()
        v<TabLayout>(R.id.tabLytAllContents).getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        // A query typed but not searched stays in the box when the user comes back.
        v<EditText>(R.id.etSearchView).setText("Sabah")
        (pager.adapter as AllContentsViewPagerAdapter).pages[1].row(0).performClick()
        until { nav.currentDestination?.id == R.id.contentDetailFragment }
        activity.onBackPressed()
        until { nav.currentDestination?.id == R.id.allContentsFragment }
        val back = v<ViewPager>(R.id.vpAllContents)
        until { back.adapter != null }
        // Back from detail, the pager is again on tab 1, and page 1 still shows the full list
        // because the typed query was never searched.
        assertEquals(1, back.currentItem)
        assertEquals(listOf("Sabah Keyfi", "Yemek Sırları"), back.titles(1))
        assertEquals("Sabah", v<EditText>(R.id.etSearchView).text.toString())
    }

    @Test
    fun allContentsSearchWithoutMatchOrQuery() {
        v<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.allContentsFragment
        until { v<ViewPager>(R.id.vpAllContents).adapter != null }
        val search = v<EditText>(R.id.etSearchView)
        // A search action on an empty box only raises a toast, checked at once with no wait.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(activity.getString(R.string.search_empty_text), ShadowToast.getTextOfLatestToast())
        search.setText("zzzz")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A query without matches shows the noResult view and sets the pager to GONE.
        until { v<View>(R.id.noResult).visibility == View.VISIBLE }
        assertEquals(View.GONE, v<View>(R.id.vpAllContents).visibility)
    }

    @Test
    fun searchScreenSplitsResultsIntoTabsAndKeepsTheQuery() {
        nav.navigate(R.id.toSearchFragment)
        val search = v<EditText>(R.id.etSearch)
        search.setText("Kuzey")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until { v<ViewPager>(R.id.vpSearch).adapter != null }
        // The result tabs follow the kinds found: all results comes first, series and episodes are
        // present for this query, and the TV shows tab is absent.
        val tabs = tab(R.id.tabLytSearch)
        assertEquals(activity.getString(R.string.search_tab_allresults), tabs[0])
        assertTrue(tabs.containsAll(listOf(R.string.search_tab_series, R.string.search_tab_episodes).map(activity::getString)))
        assertTrue(activity.getString(R.string.search_tab_tvshows) !in tabs)
        // Emptying the box shows the recent searches, with the last query at index 0.
        search.setText("")
        assertEquals(View.VISIBLE, v<View>(R.id.lytRecentSearches).visibility)
        assertEquals("Kuzey", v<ListView>(R.id.lvRecentSearches).adapter.getItem(0))
        search.setText("zzzz")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until { v<View>(R.id.tvSearchNoResult).visibility == View.VISIBLE }
        search.setText("Kuzey")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until { v<View>(R.id.vpSearch).visibility == View.VISIBLE }
        val pager = v<ViewPager>(R.id.vpSearch)
        // Waits until the first page is laid out with a width before scrolling it, because row()
        // needs a measured list to bind holders.
        until { pager.childCount > 0 && pager.getChildAt(0).width > 0 }
        (pager.getChildAt(0) as RecyclerView).row(0).performClick()
        until { nav.currentDestination?.id == R.id.contentDetailFragment }
    }

    @Test
    fun trailersSnapSelectTheirContainerAreStoredAndOpenTheVideo() {
        // Home data is fetched through the repository to get the trailer containers; the third
        // argument of getHomeData is the callback that receives it. The trailers screen is then
        // opened with those containers and starting index 1.
        var containers: List<TrailerContainer>? = null
        HomeRepository.newInstance(app).getHomeData(null, {}) { containers = it.trailersData?.second }
        until { containers != null }
        nav.navigate(HomeFragmentDirections.toTrailersFragment(containers!!.toTypedArray(), 1))
        val strip = v<RecyclerView>(R.id.rvTrailersContainers)
        // watched is a lambda, so each call reads the stored ids again.
        val watched = { HomeRepository.newInstance(app).getWatchedTrailersIds() }
        // Opening at index 1 selects that container and records only its first trailer as watched.
        assertTrue(strip.row(1).findViewById<View>(R.id.imgTrailerContainer).isSelected)
        assertEquals(listOf(containers!![1].trailers[0].id), watched())
        // Clicking container 0 must select it, deselect container 1 and add its first trailer to
        // the watched ids.
        strip.row(0).performClick()
        val first = containers!![0].trailers[0]
        until { first.id in watched() && strip.row(0).findViewById<View>(R.id.imgTrailerContainer).isSelected }
        assertTrue(!strip.row(1).findViewById<View>(R.id.imgTrailerContainer).isSelected)
        // The first trailer row holds a PlayerView as the first child of its frame, and that
        // player's current media item uri must equal the trailer's videoUrl.
        val row = v<RecyclerView>(R.id.rvTrailers).row(0)
        val player = row.findViewById<ViewGroup>(R.id.frmLytTrailerPlayer).getChildAt(0) as PlayerView
        assertEquals(first.videoUrl, player.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        row.performClick()
        until { nav.currentDestination?.id == R.id.videoFragment }
    }

    @Test
    fun continueWatchingListsAndDeletesAnEntry() {
        // Two viewing records are logged, each awaited through the callback that sets logged, so
        // the continue-watching list must show two entries.
        val email = login()
        listOf("v101", "v102").forEach { id ->
            var logged = false
            // VideoLoggerUser is built with the values 1 and 300 unchanged, and the wait ends when
            // exitVideoLoggerData calls its third argument.
            VideoRepository.newInstance().exitVideoLoggerData(VideoLoggerUser(email, id, 1, 300), {}, { logged = true })
            until { logged }
        }
        nav.navigate(R.id.toAllContinueWatchingFragment)
        val list = v<RecyclerView>(R.id.rvAllContinueWatchList)
        until { list.adapter?.itemCount == 2 }
        // More opens a dialog whose Delete removes the first row at once, asserted with no wait;
        // only v101, titled "1. Bölüm", must remain, at the backend as well.
        list.row(0).findViewById<View>(R.id.imgBtnMore).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("1. Bölüm", list.row(0).findViewById<TextView>(R.id.tvContinueWatchingTitle).text.toString())
        var left: List<String?>? = null
        // The repository call runs in a coroutine on MainScope, which dispatches to the main
        // looper that until keeps idling.
        MainScope().launch { left = HomeRepository.newInstance(app).getUserRemainingData(email).map { it.contentId } }
        until { left != null }
        assertEquals(listOf("v101"), left)
        // Cancel must close the dialog and keep the remaining row; tapping that row then opens the
        // video screen.
        list.row(0).findViewById<View>(R.id.imgBtnMore).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing != true }
        assertEquals(1, list.adapter!!.itemCount)
        list.row(0).performClick()
        until { nav.currentDestination?.id == R.id.videoFragment }
    }
}
