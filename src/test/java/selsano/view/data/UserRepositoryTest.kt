/*
 * Runs UserRepository's login, follow and profile calls against the test backend, then checks both
 * the backend's per-user record and what the repository reports from local storage. Each setUp
 * starts the backend and builds a fresh repository, and each tearDown resets the backend so a
 * follow or password change does not carry into the next test.
 */
package selsano.view.data

import android.app.Application
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import selsano.view.TestBackend
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.repository.UserRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserRepositoryTest {

    private val email = "test@selsano.tv"
    private lateinit var repository: UserRepository

    @Before
    fun setUp() {
        TestBackend.start()
        repository = UserRepository.newInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = BackendServer.reset()

    /**
     * Logs in with the given password and captcha token and waits for either callback; both set
     * done, so a refusal ends the wait as well as success. Returns the user on success or the
     * error message on refusal, with the other half null.
     */
    private fun login(password: String, captcha: String = "token"): Pair<User?, String?> {
        var user: User? = null
        var error: String? = null
        var done = false
        repository.login(LoginRequest(email, password, captcha, "0", null), { error = it; done = true }) { user = it; done = true }
        TestBackend.waitUntil { done }
        return user to error
    }

    @Test
    fun loginStoresUserAndTheServersLists() {
        // The follow is put on the backend's record before logging in, so c2 showing up locally
        // proves that login copies the server's followed list.
        BackendServer.user(email).follows.add("c2")
        val (user, _) = login("sifre123")
        assertEquals("Deneme Kullanıcı", user?.fullName)
        assertEquals(email, repository.getLoggedInUser()?.email)
        assertEquals(listOf("c2"), repository.getFollowedContents()?.map { it.id })
        assertTrue(repository.isContentFollowed("c2"))
    }

    @Test
    fun wrongPasswordOrMissingCaptchaIsRefused() {
        assertEquals("E-posta adresi veya şifre hatalı.", login("yanlis").second)
        // An empty captcha token is refused even with the right password, and after both refusals
        // no user is stored.
        assertEquals("Robot doğrulaması yapılmadı.", login("sifre123", captcha = "").second)
        assertNull(repository.getLoggedInUser())
    }

    @Test
    fun followAndUnfollowReachBackendAndStoredList() {
        login("sifre123")
        val content = Content(id = "c1", title = "Kuzey Rüzgarı")
        fun follow(toFollow: Boolean) {
            var done = false
            // Both callbacks set done, so a failed call also ends the wait and only the assertions
            // that follow catch it.
            repository.follow(UserWithContentIdRequest(email, "c1"), content, toFollow, { done = true }) { done = true }
            TestBackend.waitUntil { done }
        }
        follow(true)
        assertTrue(repository.isContentFollowed("c1"))
        assertEquals(setOf("c1"), BackendServer.user(email).follows)
        follow(false)
        assertFalse(repository.isContentFollowed("c1"))
        assertTrue(BackendServer.user(email).follows.isEmpty())
    }

    @Test
    fun unknownContentIsNotFollowed() {
        login("sifre123")
        var error: String? = null
        // Only the failure callback records anything, so the wait ends on the backend's refusal of
        // an id it does not hold.
        repository.follow(UserWithContentIdRequest(email, "yok"), Content(id = "yok"), true, {}) { error = it }
        TestBackend.waitUntil { error != null }
        assertEquals("İçerik bulunamadı.", error)
        assertFalse(repository.isContentFollowed("yok"))
    }

    @Test
    fun passwordChangeChecksTheOldPassword() {
        login("sifre123")
        var error: String? = null
        var user: User? = null
        repository.editProfile(EditProfileRequest(null, null, email, "yanlis", "yeni123", "yeni123"), { error = it }) { user = it }
        TestBackend.waitUntil { error != null }
        assertEquals("Mevcut şifre hatalı.", error)
        // The same two callbacks serve both calls; error is already set by the first call, so this
        // one waits on user instead.
        repository.editProfile(EditProfileRequest("Ali", "Veli", email, "sifre123", "yeni123", "yeni123"), { error = it }) { user = it }
        TestBackend.waitUntil { user != null }
        assertEquals("yeni123", BackendServer.user(email).password)
        assertEquals("Ali Veli", repository.getLoggedInUser()?.fullName)
    }
}
