/*
 * Holds the polling and navigation helpers the screen tests share, and tests the video screen:
 * playback details and episode switching, bookmark and follow buttons for users and guests,
 * country blocking, and continue-watching writes on pause. Robolectric keeps the main looper
 * paused, so waits go through stepUntil, which advances that clock while backend threads answer.
 * The top-level running var holds the activity a test launched; the launch helpers set it and
 * closeApp closes it and resets the backend after each test.
 */
package selsano.view.video

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import selsano.view.R
import selsano.view.TestBackend
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.request.DataOrder
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.UserRepository
import selsano.view.ui.MainActivity
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.ui.root.home.fragment.HomeFragment
import selsano.view.ui.root.home.fragment.HomeFragmentDirections
import selsano.view.ui.video.fragment.VideoFragment
import java.text.NumberFormat
import java.time.Duration

/**
 * Moves the paused main clock on in small steps (the splash waits 9.5 s; the player's threads run on it)
 * while the backend answers, until [condition] holds.
 */
internal fun stepUntil(condition: () -> Boolean) {
    // 600 rounds of 100 ms allow up to 60 s of looper time, while the 5 ms real sleeps, about 3 s
    // in all, let backend threads answer between rounds.
    repeat(600) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
    // Checks once more after the last step, so a condition met on the final round still passes;
    // otherwise it fails with a message.
    assertTrue("timed out", condition())
}

internal var running: ActivityController<MainActivity>? = null

/** Starts the app from its launcher activity and waits on the home screen. */
internal fun launchHome(): ActivityController<MainActivity> {
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { c ->
        running = c
        stepUntil { c.get().nav().currentDestination?.id == R.id.homeFragment }
    }
}

/** Ends the test's activity (its players are released) and the backend's state. */
internal fun closeApp() {
    running?.close()
    running = null
    BackendServer.reset()
}

private fun MainActivity.navHost() = supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
internal fun MainActivity.nav() = navHost().navController
/**
 * primaryNavigationFragment is the fragment the host shows now, or null while none is set.
 */
internal fun MainActivity.screen() = navHost().childFragmentManager.primaryNavigationFragment

/** Waits for the screen of this class to show and returns its view. */
internal inline fun <reified T : Fragment> MainActivity.await(): View {
    // The safe cast gives null while a screen of another class is current, so the wait holds until
    // a fragment of that class has a view.
    stepUntil { (screen() as? T)?.view != null }
    return screen()!!.requireView()
}

/**
 * Turns a repository call that takes a result callback into a blocking call: call receives the
 * setter, and stepUntil spins until a non-null result arrives. A call that only fails never sets
 * it and times out.
 */
internal fun <T : Any> load(call: ((T) -> Unit) -> Unit): T {
    var result: T? = null
    call { result = it }
    stepUntil { result != null }
    return result!!
}

/** The player ExoPlayer runs in the screen's player container. */
internal fun View.player(): ExoPlayer {
    val container = findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer)
    // The PlayerView is added to the container when the screen sets up playback, so the first
    // child is waited for before the cast.
    stepUntil { container.childCount > 0 }
    return (container.getChildAt(0) as PlayerView).player as ExoPlayer
}

/**
 * The uri of the current media item as text; with no item this gives the string null rather than
 * throwing.
 */
internal fun ExoPlayer.uri() = currentMediaItem?.localConfiguration?.uri.toString()

/** Taps the first row or card that shows this text, as a user would. */
private fun View.tapText(text: String): Boolean {
    // Climbs from the matching label to the nearest ancestor with a click listener, since the tap
    // is handled by a row rather than by its text; returns false if none has one.
    if (this is TextView && this.text.toString() == text) {
        var v: View? = this
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        return v?.performClick() == true
    }
    return this is ViewGroup && (0 until childCount).any { getChildAt(it).tapText(text) }
}

@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val email = "test@selsano.tv"
    private val series = Content(id = "c1", title = "Kuzey Rüzgarı", url = "/kuzey-ruzgari", path = "/diziler/kuzey-ruzgari")

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = closeApp()

    private fun episodes(path: String) = load<List<Video>> {
        HomeRepository.newInstance(app).getVideos(path, VideoType.Episode, DataOrder.START_DATE_ASC, 1, {}, it)
    }

    private fun logIn() = load<Any> { UserRepository.newInstance(app).login(LoginRequest(email, "sifre123", "captcha", "0", null), {}, it) }

    /** Opens the series' first episode with its episode list, as content detail does. */
    private fun openFirstEpisode(c: ActivityController<MainActivity>): View {
        val episodes = episodes(series.path!!)
        // The whole episode list is passed as an array along with the first episode, which gives
        // the screen the rows to switch between.
        c.get().nav().navigate(HomeFragmentDirections.toVideoFragment(series, episodes[0], episodes.toTypedArray(), null, null))
        return c.get().await<VideoFragment>()
    }

    @Test
    fun videoFromHomeShowsDetailsPlayerListsAndSwitchesEpisode() {
        val c = launchHome()
        val episodes = episodes(series.path!!)
        (c.get().screen() as HomeFragment).navigateToVideo(episodes[0])
        val v = c.get().await<VideoFragment>()
        val bottom = v.findViewById<RecyclerView>(R.id.rvBottomSection)
        stepUntil { bottom.adapter != null }
        val title = v.findViewById<TextView>(R.id.tvVideoTitle)
        assertEquals("1. Bölüm", title.text)
        assertEquals("Kuzey Rüzgarı - 1. Bölüm.", v.findViewById<TextView>(R.id.tvVideoText).text.toString().trim())
        assertEquals(NumberFormat.getNumberInstance().format(15200), v.findViewById<TextView>(R.id.tvVideoViewCount).text)
        val player = v.player()
        // 2,700,000 ms is 45 minutes; waiting for it shows the player has read the stream's
        // length.
        stepUntil { player.duration == 2_700_000L }
        assertEquals(episodes[0].videoUrl, player.uri())
        val lists = (bottom.adapter as GenericRvAdapter).itemList.filter { it.itemType == 130 }.map { it.data as List<*> }
        // Finds the one bottom list that holds every episode title; its first item is the one
        // tapped next.
        val seriesEpisodes = lists.single { row -> row.map { (it as Video).title }.containsAll(episodes.map { it.title }) }
        val latest = seriesEpisodes.first() as Video

        stepUntil { bottom.tapText(latest.title) }
        stepUntil { title.text == latest.title }
        assertEquals(latest.videoUrl, player.uri())

        // "Otomatik" after 360p lifts the bitrate cap again.
        for ((choice, cap) in listOf(1 to 524288, 0 to Int.MAX_VALUE)) {
            v.findViewById<ImageButton>(R.id.imgBtnChangeQuality).performClick()
            val list = ShadowAlertDialog.getLatestAlertDialog().listView
            list.performItemClick(null, choice, choice.toLong())
            assertEquals(cap, player.trackSelectionParameters.maxVideoBitrate)
        }
    }

    @Test
    fun playerBookmarkAndFollowReachTheBackendForUser() {
        logIn()
        val player = openFirstEpisode(launchHome()).findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer)
        stepUntil { player.childCount > 0 }
        player.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark).performClick()
        player.findViewById<ImageButton>(R.id.imgBtnPlayerFollow).performClick()
        val user = BackendServer.user(email)
        // Bookmark and follow are checked on the backend's record of the user, by video id and by
        // content id.
        stepUntil { "v101" in user.saved && "c1" in user.follows }
        assertTrue(player.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark).isActivated)
        // Another episode of the same content keeps the content's follow state.
        stepUntil { UserRepository.newInstance(app).isContentFollowed("c1") }
        val v = running!!.get().await<VideoFragment>()
        stepUntil { v.findViewById<RecyclerView>(R.id.rvBottomSection).tapText("2. Bölüm") }
        stepUntil { v.findViewById<TextView>(R.id.tvVideoTitle).text == "2. Bölüm" }
        assertTrue(player.findViewById<ImageButton>(R.id.imgBtnPlayerFollow).isActivated)
    }

    @Test
    fun playerBookmarkAndFollowOpenLoginForGuest() {
        val c = launchHome()
        for (button in listOf(R.id.imgBtnPlayerBookmark, R.id.imgBtnPlayerFollow)) {
            // The first round opens the episode from home; after the login screen is popped, the
            // video screen is current again, so the second round reuses it.
            val v = if (c.get().screen() is HomeFragment) openFirstEpisode(c) else c.get().await<VideoFragment>()
            v.player()
            v.findViewById<ImageButton>(button).performClick()
            stepUntil { c.get().nav().currentDestination?.id == R.id.loginFragment }
            c.get().nav().popBackStack()
        }
    }

    @Test
    fun blockedCountryShowsBlurredBlockingViewInsteadOfPlayer() {
        // Sets the country the backend reports before launch, so the video screen gets the
        // blocking answer when it asks.
        BackendServer.setCountry("DE")
        val c = launchHome()
        (c.get().screen() as HomeFragment).navigateToVideo(episodes("/programlar/yemek-sirlari")[0])
        val v = c.get().await<VideoFragment>()
        stepUntil { v.findViewById<View>(R.id.consLytGeoBlocking).visibility == View.VISIBLE }
        assertEquals(View.GONE, v.findViewById<View>(R.id.frmLytPlayerViewContainer).visibility)
        assertEquals(0, v.findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer).childCount)
        stepUntil { v.findViewById<ImageView>(R.id.ivGeoBlockingBg).drawable != null }
    }

    private fun pauseAt(positionMs: Long) {
        val c = launchHome()
        val player = openFirstEpisode(c).player()
        stepUntil { player.duration == 2_700_000L }
        // Paused and seeked before the activity pauses, so the position the screen reports on
        // pause is exactly the one given.
        player.playWhenReady = false
        player.seekTo(positionMs)
        c.pause()
    }

    @Test
    fun pausingAtThreeMinutesOfEpisodeStoresContinueWatching() {
        logIn()
        pauseAt(180_000)
        // 180,000 ms shows up as 180 in the backend record, so the stored progress is in whole
        // seconds.
        stepUntil { BackendServer.user(email).remaining["v101"] == 180 }
    }

    @Test
    fun pausingInFirstTwoMinutesDeletesContinueWatching() {
        logIn()
        // An existing entry is seeded so that the pause at 60 s has to remove it.
        BackendServer.user(email).remaining["v101"] = 900
        pauseAt(60_000)
        stepUntil { "v101" !in BackendServer.user(email).remaining }
    }
}
