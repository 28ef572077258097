/*
 * Launches the main activity against the test backend and checks, through the navigation host,
 * that the splash shows first with the bottom bar hidden and that picking a tab brings the bar
 * back. Each test drains the paused main looper after launch so queued navigation and layout run
 * before asserting.
 */
package selsano.view.core

import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selsano.view.R
import selsano.view.TestBackend
import selsano.view.home.launchApp
import selsano.view.ui.MainActivity
import selsano.view.video.closeApp

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = closeApp()

    /**
     * Looks the host up by its layout id; the cast throws if that container holds any other
     * fragment.
     */
    private fun MainActivity.navHost() =
        supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

    @Test
    fun startShowsSplashWithoutBottomNav() {
        val activity = launchApp()
        shadowOf(Looper.getMainLooper()).idle()
        val navHost = activity.navHost()
        assertEquals(R.id.splashFragment, navHost.navController.currentDestination?.id)
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment!!.requireView().isShown)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)
    }

    @Test
    fun rootTabShowsBottomNavAgain() {
        val activity = launchApp()
        shadowOf(Looper.getMainLooper()).idle()
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Setting selectedItemId acts like a tap on that item, so the bar's listener does the
        // navigation that the next assertions check.
        bottomNav.selectedItemId = R.id.tvGuideFragment
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.tvGuideFragment, activity.navHost().navController.currentDestination?.id)
        assertTrue(bottomNav.isShown)
    }
}
