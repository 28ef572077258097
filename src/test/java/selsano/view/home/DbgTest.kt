package selsano.view.home

import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selsano.view.TestBackend
import selsano.view.data.repository.UserRepository
import selsano.view.data.repository.HomeRepository

@RunWith(RobolectricTestRunner::class)
class DbgTest {
    @Test
    fun dbg() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        println("DBG visited before=" + HomeRepository.newInstance(app).getVisitedContents() + " user=" + UserRepository.newInstance(app).getLoggedInUser())
        logIn()
        println("DBG after login=" + UserRepository.newInstance(app).getLoggedInUser())
        val a = launchApp()
        println("DBG app same=" + (a.application === app) + " user=" + UserRepository.newInstance(a.application).getLoggedInUser())
        a.nav.navigate(selsano.view.R.id.toHomeFragment)
        until { true }
        println("DBG after home user=" + UserRepository.newInstance(app).getLoggedInUser())
        BackendServer.reset()
    }
}
