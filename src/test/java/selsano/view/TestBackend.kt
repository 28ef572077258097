/*
 * Prepares a Robolectric test to talk to an in-process backend and lets it wait on asynchronous
 * work. start() first clears a cached factory instance by reflection. It then starts the server on
 * port 0, so the system picks a free port, and writes that port into Def.BASE_URL; tests therefore
 * call it before launching the app.
 */
package selsano.view

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import selsano.view.data.remote.Def

/** Starts the backend stand-in in this JVM (once; on a free port) and points the app's Def at it. */
object TestBackend {

    fun start() {
        // lifecycle 2.3.1 keeps the first test's Application in a static factory: forget it for each test.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Def.BASE_URL = "http://127.0.0.1:${BackendServer.start(0)}/"
    }

    /** Idles the main looper until [condition] holds; fails the test after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling runs whatever the main thread has queued, so results posted there are visible
            // to the condition; the deadline is checked only after the condition, and the 20 ms
            // sleep lets other threads progress between turns.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
