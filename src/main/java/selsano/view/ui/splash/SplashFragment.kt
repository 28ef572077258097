/*
 * Shows a splash animation built from 192 asset images, then checks with the view model whether an
 * app update is available. The check is delayed by a fixed time. If an update exists, a dialog
 * offers to update, plus a second button that either closes the app (forced update) or postpones
 * it. Otherwise the fragment waits a further delay and navigates to the home screen, removing
 * itself from the back stack.
 */
package selsano.view.ui.splash

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import java.io.InputStream
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.logError
import selsano.view.util.extension.createMessageDialog

class SplashFragment : BaseFragment() {

    private val viewModel: SplashViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomNav()
        observeError()
        observeNavigateMainEvent()

        // The 300 dp size is converted to pixels for the current screen. For example, at a density
        // of 2.0 it becomes 600 px.
        val metrics = resources.displayMetrics
        val dpWidth = 300f
        val dpHeight = 300f
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpWidth, metrics)
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpHeight, metrics)
        val anim = SplashAnim(requireContext(), width.toInt(), height.toInt())
        anim.isOneShot = true
        var stream: InputStream?

        try {
            val options = BitmapFactory.Options()
            // Frames anim1.png to anim192.png are added in order, each with a duration of 50,
            // giving 9600 in total.
            for (i in 1..192) {
                stream = context?.assets?.open("presentation/anim" + i + ".png")
                val bitmap = BitmapFactory.decodeStream(stream, null, options)
                // If opening or decoding any frame throws, the catch below logs it and skips the
                // remaining frames. The delayed update check after the try block still runs.
                stream?.close()
                anim.addFrame(BitmapDrawable(resources, bitmap), 50)
            }

            // Below API 16 the background property setter is unavailable, so the older
            // setBackgroundDrawable call is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                requireView().findViewById<ImageView>(R.id.iv_splash_logo).setBackgroundDrawable(anim)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_splash_logo).background = anim
            }
            // post queues start on the view's message queue, so it runs after the view is attached
            // instead of inside onViewCreated.
            requireView().findViewById<ImageView>(R.id.iv_splash_logo).post { anim.start() }

        } catch (e: Exception) {
            logError(e.message)
        }

        // With no update available, navigation happens at the earliest 7000 + 2500 = 9500 ms after
        // the view is created.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                observeForceUpdate()
            }, 7000
        )
    }

    private fun observeNavigateMainEvent() {
        viewModel.navigateToMainEvent.observe(viewLifecycleOwner) {
        }
    }

    /**
     * The null context check skips navigation if the fragment was detached during the 2500 ms
     * wait. Popping up to splashFragment inclusively means Back cannot return to the splash.
     */
    fun navigateToMain() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (context != null)
                findNavController().navigate(R.id.action_splashFragment_to_homeFragment, null, NavOptions.Builder().setPopUpTo(
                    R.id.splashFragment, true).build())
            }, 2500
        )
    }

    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner) { showError(it) }
    }

    /**
     * When updateAvailable is true, forceUpdate chooses whether the second button closes the app
     * or postpones the update. When it is false, navigation to the home screen starts.
     */
    private fun observeForceUpdate() {
        try {
            viewModel.needForceUpdate.observe(viewLifecycleOwner) {
                if (it.updateAvailable) {
                    val negativeText = if (it.forceUpdate) getString(R.string.forceupdate_dialog_btn_close_app) else getString(
                        R.string.forceupdate_dialog_btn_later)
                    val negativeClick = if (it.forceUpdate) closeAppClickListener(this) else laterClickListener(this)
                    context?.let { context ->
                        createMessageDialog(
                            context, it.message, it.title, false,
                            getString(R.string.forceupdate_dialog_btn_update), negativeText, updateClickListener(this), negativeClick, alertThemeContext!!
                        )?.show()
                    }
                } else {
                    navigateToMain()
                }
            }
        } catch (exception: Exception) { }

    }
}
