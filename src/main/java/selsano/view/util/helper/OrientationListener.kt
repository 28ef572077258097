/*
 * Turns raw sensor angles into portrait or landscape callbacks, firing only when the side changes;
 * start enables it and disables it when the fragment is destroyed.
 */
package selsano.view.util.helper

import android.view.OrientationEventListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import selsano.view.ui.base.fragment.BaseFragment

/**
 * Reports when the device is turned to portrait or to landscape (once per change) while the
 * fragment lives.
 */
class OrientationListener(
    private val fragment: BaseFragment,
    private val onPortrait: () -> Unit,
    private val onLandscape: () -> Unit
) : OrientationEventListener(fragment.requireContext()) {

    /**
     * Null before the first known angle, so the first reading always reports.
     */
    private var isLandscape: Boolean? = null

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        // 45..135 and 225..315 degrees are landscape, the rest portrait.
        val landscape = orientation in 45..135 || orientation in 225..315
        if (landscape == isLandscape) return
        isLandscape = landscape
        if (landscape) onLandscape() else onPortrait()
    }

    fun start() {
        // The destroy observer is added even when the sensor can't detect orientation.
        if (canDetectOrientation()) enable()
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) disable()
        })
    }
}
