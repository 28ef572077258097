/*
 * Covers app start: the splash, the update prompt the backend can demand, and opening screens from
 * push messages. Each test sets the backend's update mode before launching, since the prompt is
 * decided at start. launch builds MainActivity with an optional intent and records it in running
 * for closeApp. Waits for dialogs and navigation poll with stepUntil, which advances the paused
 * main looper, while idle() runs only work already queued.
 */
package selsano.view.start

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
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
import org.robolectric.shadows.ShadowDialog
import selsano.view.R
import selsano.view.TestBackend
import selsano.view.ui.MainActivity
import selsano.view.util.AdUtils
import selsano.view.util.notification.InsiderFirebaseMessagingService
import selsano.view.video.closeApp
import selsano.view.video.running
import selsano.view.video.stepUntil

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = closeApp()

    /**
     * Defaults to a plain explicit intent; the push tests pass the intent saved in a
     * notification's PendingIntent instead.
     */
    private fun launch(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { running = it }.get()

    private fun MainActivity.destination() = supportFragmentManager.fragments
        .filterIsInstance<NavHostFragment>().first().navController.currentDestination?.id

    private fun updateDialog(): AlertDialog {
        // Waits for any dialog to be showing and then casts the newest one, so the update prompt
        // must be the dialog shown at start.
        stepUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun noUpdateShowsSplashThenHomeWithAdsLoaded() {
        BackendServer.setForceUpdateMode("none")
        // Cleared first, so the later non-null check proves that start-up loaded the home ads
        // itself.
        AdUtils.homeScreenAds = null
        val activity = launch()
        // Read right after setup and before the looper is drained, so the splash is what shows
        // first.
        assertEquals(R.id.splashFragment, activity.destination())
        shadowOf(Looper.getMainLooper()).idle()
        val anim = activity.findViewById<ImageView>(R.id.iv_splash_logo).background as AnimationDrawable
        assertEquals(192, anim.numberOfFrames)
        stepUntil { activity.destination() == R.id.homeFragment }
        assertTrue(AdUtils.homeScreenAds != null)
    }

    @Test
    fun optionalUpdateOffersUpdateAndLaterWhichGoesHome() {
        BackendServer.setForceUpdateMode("optional")
        val activity = launch()
        val dialog = updateDialog()
        assertEquals(activity.getString(R.string.forceupdate_dialog_btn_update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        val later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.forceupdate_dialog_btn_later), later.text)
        // Later dismisses the prompt and the app carries on to home, unlike the forced case, where
        // the same negative button closes the app.
        later.performClick()
        stepUntil { activity.destination() == R.id.homeFragment }
    }

    @Test
    fun forcedUpdateOffersCloseAppWhichFinishes() {
        BackendServer.setForceUpdateMode("forced")
        val activity = launch()
        val close = updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.forceupdate_dialog_btn_close_app), close.text)
        close.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun updateOpensStorePage() {
        BackendServer.setForceUpdateMode("forced")
        val activity = launch()
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity returns the intent the activity asked to start, here a store link
        // for the app's package.
        assertEquals("market://details?id=selsano.view", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun insiderPushOpensLivePage() {
        BackendServer.setForceUpdateMode("none")
        val service = Robolectric.setupService(InsiderFirebaseMessagingService::class.java)
        val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))
        // A message without the source field posts no notification; only the second, marked
        // message posts one, which single() below requires.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("url", "selsano://x?page=live-player").build())
        assertEquals(0, notifications.size())
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("source", "Insider")
            .addData("title", "Canlı yayın").addData("url", "selsano://x?page=live-player").build())
        // The notification's content intent is a PendingIntent; its saved intent is launched
        // directly, as tapping the notification would.
        val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        val activity = launch(opened)
        stepUntil { activity.destination() == R.id.liveFragment }
    }

    @Test
    fun insiderPushOpensTheContentsSummaryNews() {
        BackendServer.setForceUpdateMode("none")
        val service = Robolectric.setupService(InsiderFirebaseMessagingService::class.java)
        // The url's query carries the page kind plus content and news paths, and the app is
        // expected to open the news screen showing that item's title.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("source", "Insider").addData("title", "Özet")
            .addData("url", "selsano://x?page=summary-detail&url=/kuzey-ruzgari&selfPath=/diziler/kuzey-ruzgari" +
                "&newsUrl=/diziler/kuzey-ruzgari/haberler/setten-kareler&type=summary").build())
        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val activity = launch(shadowOf(notification.contentIntent).savedIntent)
        stepUntil { activity.destination() == R.id.newsFragment }
        assertEquals("Setten kareler", activity.findViewById<TextView>(R.id.tvPageTitle).text.toString())
    }
}
