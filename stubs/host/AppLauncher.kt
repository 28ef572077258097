// Host launcher: stands in for the device that runs the app. It starts the backend stand-in of stubs/backend,
// launches MainActivity under Robolectric, runs the main looper until the screen settles, prints the current
// destination and the visible texts and saves a PNG screenshot. Run: see README ("Start the app").
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import selsano.view.TestBackend
import selsano.view.ui.MainActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val seconds = System.getProperty("launch.seconds", "12").toInt()
        // Unlike a device, the main looper's clock advances in these steps: each moves it 100 ms
        // and runs what falls due, so 12 seconds give 120 steps; the 20 ms sleep gives other
        // threads real time.
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
        val destination = host.navController.currentDestination!!
        println("Destination: " + activity.resources.getResourceEntryName(destination.id))
        val root = activity.window.decorView
        println("Texts:")
        visibleTexts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("launch.png", "target/launch.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
