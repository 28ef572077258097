/*
 * Plays trailers in a snapping list with one ExoPlayer and one PlayerView shared by all rows. The
 * first layout and every snap call playTrailer, which moves the PlayerView into that row's player
 * frame, builds the player on first use and loads the row's url. setFragment ties play, pause and
 * release to the fragment's view lifecycle, and setVideoList must match the adapter, as positions
 * index it directly.
 */
package selsano.view.ui.trailers.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.takusemba.multisnaprecyclerview.MultiSnapRecyclerView
import com.takusemba.multisnaprecyclerview.OnSnapListener
import selsano.view.R
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.util.ExoPlayerUtil

/** The snapping trailer list: one player, moved into the snapped row, plays that row's trailer in a loop. */
class TrailersPlayerRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MultiSnapRecyclerView(context, attrs) {

    private var videoList: List<TrailerItem> = emptyList()
    private var player: ExoPlayer? = null
    private val playerView = PlayerView(context).apply {
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }
    /**
     * NO_POSITION until the first layout picks a row, so onLayout starts the first trailer only
     * once.
     */
    private var playingPosition = NO_POSITION

    /** Pauses and resumes with the fragment's view and releases the player with it. */
    fun setFragment(fragment: Fragment) = fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> player?.play()
            Lifecycle.Event.ON_PAUSE -> player?.pause()
            // The view is detached first; with player null, a later playTrailer builds a fresh
            // player.
            Lifecycle.Event.ON_DESTROY -> {
                playerView.player = null
                player?.release()
                player = null
            }
            else -> {}
        }
    })

    fun setVideoList(videoList: List<TrailerItem>) {
        this.videoList = videoList
    }

    /**
     * The trailer switches before the caller's listener hears of the snap.
     */
    override fun setOnSnapListener(listener: OnSnapListener) = super.setOnSnapListener(object : OnSnapListener {
        override fun snapped(position: Int) {
            playTrailer(position)
            listener.snapped(position)
        }
    })

    /** The first trailer is scrolled to without a snap, so the first layout starts it. */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val first = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: NO_POSITION
        if (playingPosition == NO_POSITION && first != NO_POSITION) {
            playingPosition = first
            // Posted, so the PlayerView joins the row after this layout pass rather than during
            // it.
            post { playTrailer(first) }
        }
    }

    private fun playTrailer(position: Int) {
        // Returns with nothing changed when the row has no bound view holder or no player frame,
        // such as an off-screen row.
        val container = findViewHolderForAdapterPosition(position)?.itemView?.findViewById<FrameLayout>(R.id.frmLytTrailerPlayer) ?: return
        (playerView.parent as? ViewGroup)?.removeView(playerView)
        container.addView(playerView)
        playingPosition = position
        val exoPlayer = player ?: ExoPlayerUtil.createExoPlayer(context, DefaultTrackSelector(context)).also {
            it.repeatMode = Player.REPEAT_MODE_ONE
            playerView.player = it
            player = it
        }
        // setMediaItem replaces the previous row's trailer in the same player.
        exoPlayer.setMediaItem(MediaItem.fromUri(videoList[position].videoUrl.orEmpty()))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }
}
