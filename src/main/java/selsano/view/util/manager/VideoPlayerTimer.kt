/*
 * Polls the player's position each second and logs each new quarter through VideoPlayerManager.
 */
package selsano.view.util.manager

import android.os.CountDownTimer

/**
 * Counts down the time left in the video while it plays and logs each quarter of it once
 * ("%25", "%50", "%75"); the end itself is logged by the player's ENDED state.
 */
class VideoPlayerTimer(
    duration: Long,
    private val videoPlayerManager: VideoPlayerManager
) : CountDownTimer(duration, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        val player = videoPlayerManager.player
        if (player.duration <= 0) return
        // Position 30000 of 100000 ms gives 120000 / 100000 = 1, logged as "%25"; quarters 0 and 4
        // are skipped.
        val quarter = (player.currentPosition * 4 / player.duration).toInt()
        if (quarter !in 1..3) return
        val eventAction = "%${quarter * 25}"
        // lastEventAction, kept on the manager, stops repeat logs within a quarter.
        if (eventAction != videoPlayerManager.lastEventAction) {
            videoPlayerManager.lastEventAction = eventAction
            videoPlayerManager.logVms(eventAction)
        }
    }

    override fun onFinish() = onTick(0)
}
