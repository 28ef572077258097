/*
 * Drives the account screens of MainActivity under Robolectric against the in-process backend:
 * login, sign-up, password reset, profile lists, settings and contest detail. Each test starts the
 * backend in setUp, launches the app and navigates through open(). It then acts through small
 * helpers that type into fields, click views and wait with until for a toast, a dialog view or a
 * navigation destination. Backend state is seeded and read through BackendServer.user(EMAIL),
 * while the app's stored user is read through UserRepository.
 */
package selsano.view.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.repository.UserRepository
import selsano.view.home.EMAIL
import selsano.view.home.launchApp
import selsano.view.home.logIn
import selsano.view.home.nav
import selsano.view.home.text
import selsano.view.home.until
import selsano.view.ui.MainActivity
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.ui.root.home.fragment.HomeFragmentDirections
import selsano.view.video.closeApp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private lateinit var activity: MainActivity
    /**
     * This is a getter, so every use calls UserRepository.newInstance again instead of keeping one
     * repository for the test.
     */
    private val users get() = UserRepository.newInstance(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = closeApp()

    /**
     * Waiting for a non-null destination only shows the graph is ready; callers that need a
     * particular screen wait again with at().
     */
    private fun open(action: Int, args: android.os.Bundle? = null) {
        activity = launchApp()
        activity.nav.navigate(action, args)
        until { activity.nav.currentDestination != null }
    }

    /**
     * Waits until the nav controller's current destination has exactly this id.
     */
    private fun at(destination: Int) = until { activity.nav.currentDestination?.id == destination }
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Matches only the latest toast's text, so an older toast never satisfies it; when the same
     * message is expected twice in a row, the earlier toast already matches.
     */
    private fun toast(id: Int) = until { ShadowToast.getTextOfLatestToast() == activity.getString(id) }
    /**
     * Waits until the latest dialog holds a view with this id, then looks it up again, because the
     * value found inside the wait lambda is not kept.
     */
    private fun dialogView(id: Int): View {
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null }
        return ShadowDialog.getLatestDialog().findViewById(id)
    }
    /**
     * Reads the HTML last passed to loadDataWithBaseURL on the WebView inside the latest dialog;
     * the legal and settings texts are checked this way.
     */
    private fun webText() = shadowOf(dialogView(R.id.webView) as WebView).lastLoadDataWithBaseURL.data

    /**
     * Only fills the two fields and presses the button; it does not wait, so each call is followed
     * by a wait on a toast or a destination.
     */
    private fun login(email: String, password: String) {
        type(R.id.et_email, email)
        type(R.id.et_password, password)
        click(R.id.btn_login)
    }

    @Test
    fun loginChecksEmailAndPasswordShowsBackendErrorThenGoesHomeAsUser() {
        // The validations fire in order: a malformed email, then a one-letter password, which
        // gives the empty-password message, then a wrong password, whose toast is the backend's
        // own error text.
        open(R.id.toLoginFragment)
        login("kotu-adres", "sifre123")
        toast(R.string.error_valid_email)
        login(EMAIL, "s")
        toast(R.string.error_empty_password)
        login(EMAIL, "yanlis1")
        until { ShadowToast.getTextOfLatestToast() == "E-posta adresi veya şifre hatalı." }
        // The social login button only starts another activity for result; the test checks that
        // activity's class name and never answers it.
        click(R.id.btn_facebook)
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
        // During the successful login the default zone is a non-UTC zone. A time formatted in
        // local time but labelled with a literal Z would then be about three hours off and fail
        // the one-minute check below; finally restores the zone for later tests.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"))
        try {
            login(EMAIL, "sifre123")
            at(R.id.homeFragment)
        } finally {
            TimeZone.setDefault(zone)
        }
        // The request time is sent in UTC, as its 'Z' says.
        val sent = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(BackendServer.user(EMAIL).lastLoginTime)
        // The login time recorded at the backend must lie within one minute of now.
        assertTrue(abs(System.currentTimeMillis() - sent.time) < 60_000)
        // After login the home list must come to hold an item whose itemType is 136; the check
        // waits for it instead of reading the list once.
        until { (activity.findViewById<RecyclerView>(R.id.rv_home)?.adapter as? GenericRvAdapter)?.itemList?.any { it.itemType == 136 } == true }
        assertEquals("Deneme Kullanıcı", users.getLoggedInUser()?.fullName)
        // For a signed-in user the login action lands on the profile screen instead of the login
        // screen.
        activity.nav.navigate(R.id.toLoginFragment)
        at(R.id.profileFragment)
    }

    @Test
    fun signUpChecksShowsLegalTextCreatesAccountThatLogsIn() {
        // Each validation is reached by fixing only the previous problem: email format, missing
        // password, mismatched confirmation, then the unaccepted agreement.
        open(R.id.toSignUpFragment)
        type(R.id.etEmail, "yeni")
        click(R.id.btnSignUp)
        toast(R.string.error_valid_email)
        type(R.id.etEmail, "yeni@selsano.tv")
        click(R.id.btnSignUp)
        toast(R.string.error_empty_password)
        type(R.id.etPassword, "gizli12")
        type(R.id.etPassword2, "gizli13")
        click(R.id.btnSignUp)
        toast(R.string.error_passwords_not_match)
        type(R.id.etPassword2, "gizli12")
        click(R.id.btnSignUp)
        toast(R.string.error_accept_agreement)
        // The label and the checkbox are separate views: tapping the label opens the legal text in
        // a dialog, and tapping the box accepts it.
        click(R.id.tvCheckBoxLegalStatement)
        assertTrue(webText().contains("Uygulamaya üye olarak"))
        ShadowDialog.getLatestDialog().dismiss()
        click(R.id.checkBoxLegalStatement)
        click(R.id.btnSignUp)
        // A successful sign-up shows its toast and returns to the login screen, where the new
        // account must then sign in.
        toast(R.string.signup_success_message)
        at(R.id.loginFragment)
        login("yeni@selsano.tv", "gizli12")
        at(R.id.homeFragment)
        assertEquals("yeni@selsano.tv", users.getLoggedInUser()?.email)
    }

    @Test
    fun forgotPasswordSendsForKnownEmailAndLinksGoBack() {
        open(R.id.toLoginFragment)
        click(R.id.tv_forgot_password)
        at(R.id.forgotPasswordFragment)
        type(R.id.et_email, "yok@selsano.tv")
        click(R.id.btn_send)
        // An unknown address gets the backend's message as the toast; a known address must make
        // exactly one reset request reach the backend.
        until { ShadowToast.getTextOfLatestToast() == "Bu e-posta adresiyle kayıtlı kullanıcı yok." }
        type(R.id.et_email, EMAIL)
        click(R.id.btn_send)
        toast(R.string.account_reset_mail_sent)
        assertEquals(1, BackendServer.user(EMAIL).passwordResets)
        // The links go back to login and, without signing in, on to home.
        click(R.id.tv_login)
        at(R.id.loginFragment)
        click(R.id.tv_forgot_password)
        at(R.id.forgotPasswordFragment)
        click(R.id.tv_continue_without_login)
        at(R.id.homeFragment)
    }

    @Test
    fun profileOpensOnAskedTabAndItsListsOpenDetailAndVideo() {
        // While logged out, the profile screen offers a login button that leads to the login
        // screen.
        open(R.id.toProfileFragment)
        click(R.id.btnProfileLogin)
        at(R.id.loginFragment)
        // The follow and the saved video are seeded at the backend before logIn, so the profile
        // lists include them once loaded.
        BackendServer.user(EMAIL).apply { follows.add("c2"); saved.add("v101") }
        logIn()
        // Argument 2 opens the profile on tab index 2, whose single row is the followed
        // container's title; tapping it opens content detail.
        activity.nav.navigate(HomeFragmentDirections.toProfileFragment(2))
        at(R.id.profileFragment)
        val list = activity.findViewById<ListView>(R.id.lvProfile)
        until { list.adapter?.count == 1 }
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLytProfile).selectedTabPosition)
        assertEquals("Aşk ve Gurur", list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)
        at(R.id.contentDetailFragment)
        // Navigating again builds a new profile screen, so the list is found afresh; tab 3 shows
        // the saved video by episode title, and tapping it opens the video screen.
        activity.nav.navigate(HomeFragmentDirections.toProfileFragment(3))
        until { activity.findViewById<ListView>(R.id.lvProfile)?.adapter?.getItem(0) == "1. Bölüm" }
        activity.findViewById<ListView>(R.id.lvProfile).performItemClick(null, 0, 0)
        at(R.id.videoFragment)
    }

    @Test
    fun settingsChangePictureNamePasswordShowTextsAndLogOut() {
        // Signs in before open() launches the app.
        logIn()
        open(R.id.toProfileFragment)
        click(R.id.imgBtnProfileSettings)
        at(R.id.settingsFragment)
        assertEquals("Deneme Kullanıcı", activity.findViewById<View>(R.id.lytName).text(R.id.tvNameValue))

        // The gallery option starts an activity for result, which the test answers with a file
        // uri; the content of that file must become readable from the stored user's
        // profileImagePath.
        click(R.id.tvEditProfileImage)
        dialogView(R.id.tvOptionGallery).performClick()
        val picked = File(activity.cacheDir, "secilen.jpg").apply { writeText("resim") }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picked)))
        until { users.getLoggedInUser()?.profileImagePath?.let { File(it).readText() } == "resim" }

        // The name dialog joins first and last name with a space, and the result must show in the
        // row and be stored at the backend.
        click(R.id.lytName)
        (dialogView(R.id.etName) as EditText).setText("Yeni")
        (dialogView(R.id.etLastName) as EditText).setText("Ad")
        dialogView(R.id.btnSave).performClick()
        until { activity.findViewById<TextView>(R.id.tvNameValue).text == "Yeni Ad" }
        assertEquals("Yeni Ad", BackendServer.user(EMAIL).fullName)

        // Once the backend holds the new password, a direct repository login with it must reach
        // login's third callback.
        click(R.id.lytPassword)
        (dialogView(R.id.etOldPassword) as EditText).setText("sifre123")
        (dialogView(R.id.etNewPassword) as EditText).setText("yeni123")
        (dialogView(R.id.etNewPassword2) as EditText).setText("yeni123")
        dialogView(R.id.btnSave).performClick()
        until { BackendServer.user(EMAIL).password == "yeni123" }
        var loggedIn = false
        users.login(LoginRequest(EMAIL, "yeni123", "token", "0", null), {}, { loggedIn = true })
        until { loggedIn }

        // Künye's image is sized in percent; İletişim's colour has a '#'.
        mapOf(R.id.lytAd to "reklam@", R.id.lytTag to "Künye", R.id.lytAudienceRepresentative to "temsilci@",
            R.id.lytContact to "color: #ffcc00\">Adres: İstanbul. Telefon: 0212").forEach { (row, text) ->
            click(row)
            // Each settings row opens a dialog whose HTML must contain the given fragment; that
            // dialog is dismissed before the next row is clicked.
            until { webText().contains(text) }
            ShadowDialog.getLatestDialog().dismiss()
        }

        // Logging out clears the stored user at once, asserted with no wait, and starts
        // MainActivity again, seen as the next started activity.
        click(R.id.tvLogOut)
        assertNull(users.getLoggedInUser())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun contestDetailShowsItsArguments() {
        // Contest detail shows only its navigation arguments; the rules HTML is displayed with its
        // tags removed, and trim drops the trailing line breaks left by the paragraph.
        open(R.id.toContestDetailFragment, bundleOf("contestDetailId" to "7", "contestDetailImg" to "b.png",
            "contestDescription" to "Açıklama", "contestTitle" to "Yarışma", "contestText" to "<p>Kural <b>bir</b></p>"))
        at(R.id.contestDetailFragment)
        assertEquals("Açıklama", activity.findViewById<TextView>(R.id.tv_contest_desc).text.toString())
        assertEquals("Yarışma", activity.findViewById<TextView>(R.id.tv_contest_info).text.toString())
        assertEquals("Kural bir", activity.findViewById<TextView>(R.id.tv_rules).text.toString().trim())
        // Back only has to leave the contest screen; the destination it returns to is not checked.
        click(R.id.iv_back_button)
        until { activity.nav.currentDestination?.id != R.id.contestDetailFragment }
    }
}
