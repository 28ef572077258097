/*
 * Timer task whose every run makes the fragment recheck geo-blocking for liveId.
 */
package selsano.view.ui.live.fragment

import java.util.TimerTask

class MinuteTask(
    private val fragment: LiveFragment,
    private val liveId: String
) : TimerTask() {
    override fun run() {
        fragment.observeGeoBlocking(liveId)
    }
}
