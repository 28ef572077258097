/*
 * Holds helpers that other screen tests import, such as launching the app, logging in and reaching
 * a laid-out row, and tests the home feed built from the test backend. Screens are located through
 * the navigation controller and rows through GenericRvAdapter's item types. launchApp records its
 * controller in running for closeApp to end. Logging in goes through UserRepository and the shared
 * local store, so a user logged in before openHome changes which rows home builds.
 */
package selsano.view.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selsano.view.R
import selsano.view.TestBackend
import selsano.view.data.model.internal.common.AdData
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.repository.UserRepository
import selsano.view.ui.MainActivity
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.util.AdUtils
import selsano.view.video.closeApp
import selsano.view.video.running

const val EMAIL = "test@selsano.tv"

/** Starts the backend (TestBackend also drops lifecycle's cached Application). */
fun start() {
    TestBackend.start()
}

fun until(condition: () -> Boolean) = TestBackend.waitUntil(10000, condition)

/** Starts the app; closeApp() ends it, so that a late backend answer can't lay it out in the next test. */
fun launchApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { running = it }.get()

val MainActivity.nav: NavController
    get() = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

/**
 * Logs the test user in and waits until the repository reports a stored user; the callbacks are
 * ignored, so a refused login shows up only as a timeout.
 */
fun logIn() {
    val users = UserRepository.newInstance(RuntimeEnvironment.getApplication())
    users.login(LoginRequest(EMAIL, "sifre123", "token", "0", null), {}, {})
    until { users.getLoggedInUser() != null }
}

/** The row at position, scrolled into view and laid out. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    until { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() = start()

    @After
    fun tearDown() = closeApp()

    private fun home(): RecyclerView {
        // Waits for the list to exist and have an adapter, so callers never read the feed before
        // it is bound.
        until { activity.findViewById<RecyclerView>(R.id.rv_home)?.adapter != null }
        return activity.findViewById(R.id.rv_home)
    }

    private fun openHome(): RecyclerView {
        activity = launchApp()
        activity.nav.navigate(R.id.toHomeFragment)
        return home()
    }

    private fun RecyclerView.types() = (adapter as GenericRvAdapter).itemList.map { it.itemType }

    /** The card at index of the first horizontal row of type. */
    private fun RecyclerView.card(type: Int, index: Int = 0) =
        row(types().indexOf(type)).findViewById<RecyclerView>(R.id.rvListItems).row(index)

    // Opens the first card of the given row type, waits for the destination, then pops back so the
    // next call starts from home again.
    private fun clickCardAndReturn(type: Int, destination: Int) {
        home().card(type).performClick()
        until { activity.nav.currentDestination?.id == destination }
        activity.nav.popBackStack()
    }

    @Test
    fun guestSeesSectionsAndSignUpRowAndUnfilledAdsCollapse() {
        // An ad slot is configured before home opens; the first row holds the ad view and is
        // expected to collapse to GONE. The field is shared, so it is cleared again once checked.
        AdUtils.homeScreenAds = ScreenAds(null, listOf(AdData(listOf(AdSize(320, 50)), "/1234/home")), "home")
        val rv = openHome()
        assertEquals(listOf(80, 110, 100, 111, 100, 112, 100, 113, 81, 101, 82), rv.types())
        val ad = rv.row(0) as ViewGroup
        until { ad.visibility == View.GONE }
        assertTrue(ad.getChildAt(0) is AdManagerAdView)
        AdUtils.homeScreenAds = null
        assertEquals("Diziler", rv.row(4).text(R.id.tvSectionTitle))
        assertEquals("Kuzey Rüzgarı", rv.card(112).text(R.id.tvItemTitle))
        assertEquals("Sabah Keyfi", rv.card(113).text(R.id.tvItemTitle))
        rv.row(9).findViewById<View>(R.id.btnSignUp).performClick()
        until { activity.nav.currentDestination?.id == R.id.signUpFragment }
    }

    @Test
    fun userSeesContinueWatchingFollowedAndSavedRowsAndReadsNotifications() {
        // The backend record is seeded before login, so login and the feed pick up one followed
        // series, one saved episode and one continue-watching entry, which replace the guest's row
        // between the two type markers with several rows.
        BackendServer.user(EMAIL).apply {
            follows.add("c2")
            saved.add("v101")
            remaining["v102"] = 300
        }
        logIn()
        val rv = openHome()
        assertEquals(listOf(80, 110, 100, 111, 100, 112, 100, 113, 81, 142, 102, 103, 100, 136, 136, 136, 136, 82), rv.types())
        assertEquals("2. Bölüm", rv.card(142).text(R.id.tvItemTitle))
        assertEquals("Aşk ve Gurur", rv.card(102).text(R.id.tvItemTitle))
        assertEquals("1. Bölüm", rv.card(103).text(R.id.tvItemTitle))
        // Opening home leaves the notifications unread; the icon's tap reads them.
        Thread.sleep(300)
        assertEquals(0L, BackendServer.user(EMAIL).notificationsReadAt)
        activity.findViewById<View>(R.id.iv_nofitication).performClick()
        until { activity.nav.currentDestination?.id == R.id.profileFragment && BackendServer.user(EMAIL).notificationsReadAt > 0 }
    }

    @Test
    fun followAsGuestOpensLoginAndAsUserIsStoredAtBackend() {
        openHome().card(112).findViewById<View>(R.id.btnItemFollow).performClick()
        until { activity.nav.currentDestination?.id == R.id.loginFragment }
        logIn()
        // Back on home, the card is looked up anew rather than reused from before the login
        // screen.
        activity.nav.popBackStack()
        val follow = home().card(112).findViewById<View>(R.id.btnItemFollow)
        follow.performClick()
        until { "c1" in BackendServer.user(EMAIL).follows }
        assertTrue(follow.isActivated)
        val users = UserRepository.newInstance(RuntimeEnvironment.getApplication())
        until { users.isContentFollowed("c1") }
    }

    @Test
    fun rowClicksOpenContentDetailTrailersAndVideo() {
        openHome()
        clickCardAndReturn(112, R.id.contentDetailFragment)
        clickCardAndReturn(111, R.id.trailersFragment)
        clickCardAndReturn(110, R.id.videoFragment)
    }
}
