/*
 * Builds the force-update dialog's button listeners, each bound to one SplashFragment: open the
 * store page, go on to the main screen, or finish the activity.
 */
package selsano.view.ui.splash

import android.content.DialogInterface
import selsano.view.util.helper.openStorePage

// The force-update dialog's buttons (SplashFragment.observeForceUpdate).

fun updateClickListener(fragment: SplashFragment) = DialogInterface.OnClickListener { _, _ ->
    fragment.requireContext().openStorePage()
}

/**
 * Dismisses before navigating, so the dialog is not left over the next screen.
 */
fun laterClickListener(fragment: SplashFragment) = DialogInterface.OnClickListener { dialog, _ ->
    dialog.dismiss()
    fragment.navigateToMain()
}

fun closeAppClickListener(fragment: SplashFragment) = DialogInterface.OnClickListener { _, _ ->
    fragment.requireActivity().finish()
}
