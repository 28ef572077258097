/*
 * Gives fragments shared helpers: screen logging to TagManager, a progress bar or blocking dialog,
 * toasts, hiding the bottom bar, and navigation that skips actions the current destination lacks.
 * The progress dialog is the only state kept. onDestroyView dismisses it so it never outlives the
 * view.
 */
package selsano.view.ui.base.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.google.android.gms.tagmanager.DataLayer
import com.google.android.gms.tagmanager.TagManager
import selsano.view.R
import selsano.view.util.logError
import selsano.view.util.showToast

/** The app's fragments: screen logging, progress, messages, bottom navigation and safe navigation. */
abstract class BaseFragment : Fragment() {

    /**
     * Holds at most one dialog, and is null when none is showing.
     */
    private var progressDialog: Dialog? = null

    /** The context the app's alert dialogs are built in. */
    val alertThemeContext: Context?
        get() = context?.let { ContextThemeWrapper(it, R.style.AlertTheme) }

    /** Logs a screen view to GTM; the screen name is the non-empty parts joined with "/". */
    fun logScreen(screenName: String?, subScreenName: String? = null, tabName: String? = null) {
        // For example, ("Home", null, "Series") gives "Home/Series", and all-empty parts give "".
        val name = listOf(screenName, subScreenName, tabName).filterNot { it.isNullOrEmpty() }.joinToString("/")
        // Nothing is logged while the fragment is detached.
        context?.let { TagManager.getInstance(it).dataLayer.pushEvent("screen_view", DataLayer.mapOf("screenName", name)) }
    }

    /** The fragment's own progressBar if its layout has one, otherwise the activity's. */
    private fun progressView(): View? =
        view?.findViewById(R.id.progressBar) ?: activity?.findViewById(R.id.progressBar)

    fun showProgress() {
        progressView()?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView()?.visibility = View.GONE
    }

    fun showProgressDialog() {
        // A second call while the dialog is showing is ignored, so show and hide calls need not be
        // balanced.
        if (progressDialog?.isShowing == true) return
        val context = context ?: return
        progressDialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            // Not cancelable, so only hideProgressDialog or onDestroyView dismisses it.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showMessage(message: String) {
        context?.showToast(message)
    }

    /**
     * Shows the same toast as showMessage and showSuccessMessage; the three differ only in name.
     */
    fun showError(message: String) {
        context?.showToast(message)
    }

    fun showSuccessMessage(message: String) {
        context?.showToast(message)
    }

    fun hideBottomNav() {
        activity?.findViewById<View>(R.id.bottomNavigationView)?.visibility = View.GONE
    }

    fun setSoftInputModeResize() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Applies the same action check for callers that pass the controller explicitly.
     */
    fun safeNavigate(controller: NavController, directions: NavDirections) = controller.safeNavigate(directions)

    /** Navigates only when the current destination knows the action, so a repeated click does no harm. */
    @JvmName("safeNavigateExt")
    fun NavController.safeNavigate(directions: NavDirections) {
        // A second click arrives after the first navigation has changed the destination, and this
        // check skips it. Any IllegalArgumentException that still occurs is logged rather than
        // thrown.
        if (currentDestination?.getAction(directions.actionId) == null) return
        try {
            navigate(directions)
        } catch (e: IllegalArgumentException) {
            logError(e.message)
        }
    }

    override fun onDestroyView() {
        // Dismissed before super, so the dialog does not outlive the view.
        hideProgressDialog()
        super.onDestroyView()
    }
}
