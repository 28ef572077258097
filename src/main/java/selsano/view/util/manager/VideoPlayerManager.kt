/*
 * Builds and drives an embedded video player: it creates a PlayerView inside the given container,
 * attaches an ExoPlayer with IMA ads and a media session, wires the on-screen buttons, and moves
 * the view into a fullscreen dialog and back. The constructor creates the view and ads loader and
 * registers sensor listeners. start() must then run once, because it creates the lateinit player
 * and media session that the listeners, changeVideo, reinitializePlayer and the lifecycle handlers
 * use. Player and ad events update shared flags (isAdsPlaying, lastPlayWhenReadyValue,
 * isVideoFullscreen) and a countdown timer that runs only while non-ad, non-live content plays.
 * changeVideo reuses the same player and view with a new source and ads loader, and
 * showNextVideoLayout schedules such a change after a countdown.
 */
package selsano.view.util.manager

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.makeramen.roundedimageview.RoundedImageView
import com.useinsider.insider.Insider

import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.user.User
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.video.fragment.VideoFragment
import selsano.view.util.ExoPlayerUtil
import selsano.view.util.logError
import selsano.view.util.extension.getCompatColor
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.OrientationListener
import selsano.view.util.helper.shareUrl

class VideoPlayerManager(
    private val fragment: BaseFragment,
    private val lytPlayerViewContainer: ViewGroup,
    private var videoUrl: String?,
    private var videoTitle: String? = null,
    private var shareUrl: String? = null,
    private var videoId: String? = null,
    private var isLiveStream: Boolean = false,
    private var currentPosition: Int? = null,
    private var content: Content?,
    private var currentVideo: String?,
    private var loggedInUser: User?,
    private var sensorManager: SensorManager?
) {
    /**
     * Holds the listener built in initSensor and registered there with each sensor the device has.
     */
    var sensorEventListener: SensorEventListener? = null
    /**
     * Read by the orientation callback in listenOrientation, where null counts as out of range and
     * so leaves fullscreen; nothing in this class assigns it.
     */
    var roll: Double? = null
    /**
     * Paired with roll: keeping fullscreen needs both non-null and pitch within -20..20.
     */
    var pitch: Double? = null
    companion object {
        /**
         * Event action sent through logVms when the player reaches STATE_ENDED.
         */
        private const val VIDEOPLAYER_TIMER_TERMINATED_EVENT_ACTION =
            "%100"
    }
    /**
     * Assigned in initializePlayer, which start() calls, and replaced by reinitializePlayer;
     * touching it before start() throws UninitializedPropertyAccessException.
     */
    lateinit var player: ExoPlayer
    /**
     * One selector outlives every player built here, so a quality cap chosen in the dialog stays
     * in effect after reinitializePlayer, because initializePlayer builds upon the selector's
     * current parameters.
     */
    private val trackSelector = DefaultTrackSelector(fragment.requireContext())
    /**
     * Bitrate caps for the three fixed qualities, in bits per second as setMaxVideoBitrate counts
     * them; each is double the previous: 512 × 1024, 1024 × 1024 and 2048 × 1024.
     */
    private val LO_BITRATE = 524288;
    private val MI_BITRATE = 1048576;
    private val HI_BITRATE = 2097152;
    /**
     * Index into the quality dialog's list, where 0 is the automatic entry; it is passed as the
     * checked item so the dialog reopens on the last choice.
     */
    private var qualitySelection = 0;
    /**
     * Created in setMediaSessionToPlayer and released in reinitializePlayer and onDestroy.
     */
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    /**
     * Stays null if createPlayerView throws inside init; initOpenMeasurement dereferences it with
     * !!.
     */
    private var playerView: PlayerView? = null
    /**
     * Hooks set through the setter methods; each is invoked with ?., so an unset hook does
     * nothing.
     */
    private var videoFinishedCallback: (() -> Unit)? = null
    private var videoBookmarkCallback: ((bookmarked: Boolean) -> Unit)? = null
    private var followContentCallback: ((content: Content) -> Unit)? = null
    /**
     * Countdown over the remaining playback time, started in onIsPlayingChanged and cancelled on
     * pause and on ad start or progress.
     */
    private var timer: CountDownTimer? = null

    /**
     * True while playerView sits inside fullscreenVideoDialog instead of lytPlayerViewContainer;
     * set only by showFullscreenVideoDialog and dismissFullscreenVideoDialog.
     */
    var isVideoFullscreen = false
    /**
     * Built on first access, which is the first show or dismiss of fullscreen.
     */
    private val fullscreenVideoDialog: Dialog by lazy { createFullscreenVideoDialog() }
    /**
     * Built in init and rebuilt in changeVideo; preparePlayer needs it non-null.
     */
    private var imaAdsLoader: ImaAdsLoader? = null
    /**
     * Set by the ad event listener between an ad start and its end; while true, onIsPlayingChanged
     * neither starts nor cancels the timer.
     */
    private var isAdsPlaying = false

    /**
     * Milliseconds before showNextVideoLayout switches videos; the same value is the progress
     * animation's duration, so the ring reaches 100 as the switch fires.
     */
    private val nextVideoWaitingTime: Long by lazy {
        fragment.resources.getInteger(R.integer.videoplayer_nextvideo_waiting_time_ms).toLong()
    }

    /**
     * Last playWhenReady seen by onPlayerStateChanged; on a live stream a change from false to
     * true triggers a seek to 0.
     */
    private var lastPlayWhenReadyValue = true

    init {
        initSensor()
        // Any exception while building the view or ads loader is swallowed, leaving playerView or
        // imaAdsLoader null.
        try {
            playerView = createPlayerView()
            imaAdsLoader = ImaAdsLoader
                .Builder(fragment.requireContext())
                .setAdEventListener { event ->
                    if (!isLiveStream) {
                        when (event.type) {
                            // The timer is cancelled so the countdown does not run through the ad,
                            // and the controls are registered as friendly obstructions for this
                            // ad.
                            AdEvent.AdEventType.STARTED -> {
                                isAdsPlaying = true
                                timer?.cancel()
                                initOpenMeasurement()
                            }
                            // A skipped or failed ad ends with content resuming instead of
                            // COMPLETED.
                            AdEvent.AdEventType.COMPLETED, AdEvent.AdEventType.SKIPPED,
                            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                                // Obstructions are removed after each ad, so the next STARTED
                                // registers them again from an empty set.
                                isAdsPlaying = false
                                imaAdsLoader?.adDisplayContainer?.unregisterAllFriendlyObstructions()
                            }
                            AdEvent.AdEventType.AD_PROGRESS -> {
                                timer?.cancel()
                            }
                            else -> {}
                        }
                    }
                }.build()
        } catch (e: Exception) {}
    }

    /**
     * The order matters: setListeners adds a listener to the player that initializePlayer creates,
     * and the lifecycle observer comes last, so ON_PAUSE and ON_DESTROY only arrive once the
     * player and media session exist.
     */
    fun start() {
        if (!isLiveStream) {
            // Live streams skip the start event here, while changeVideo logs it for every video.
            logVms("started")
        }

        initializePlayer()
        setListeners()
        listenOrientation()
        observeFragmentLifecycle()
    }

    /**
     * Builds the view, sets its controls for the saved position and for live mode, and adds it to
     * lytPlayerViewContainer as a side effect; init stores the returned view in playerView.
     */
    private fun createPlayerView(): PlayerView {
        return PlayerView(fragment.requireContext()).apply {
            // Full width with the height ExoPlayerUtil gives for the inline player;
            // showFullscreenVideoDialog passes MATCH_PARENT for both sides instead.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ExoPlayerUtil.getStandardVideoPlayerHeight(context)
            )
            layoutTransition = LayoutTransition()
            background = ColorDrawable(fragment.requireContext().getCompatColor(R.color.black))
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            // The buffering spinner appears only while playWhenReady is true, so it stays hidden
            // while playback waits on the keep-watching choice.
            setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            // Resource value in milliseconds; the controller hides after this much inactivity.
            controllerShowTimeoutMs =
                fragment.requireContext().resources.getInteger(R.integer.videoplayer_controller_show_timeout_ms)
            keepScreenOn = true

            findViewById<TextView>(R.id.tvPlayerTitle).text = videoTitle

            // A saved position shows the "keep watching" choice instead of the playback controls
            try{
                // A null currentPosition makes !! throw, so the catch shows the normal controls,
                // the same as a position of 0 or less.
                if (currentPosition!! > 0) {

                    (this.findViewById(R.id.llKeepWatchingDesign) as LinearLayout).visibility =
                        LinearLayout.VISIBLE
                    (this.findViewById(R.id.exo_play) as ImageButton).alpha = 0f
                    (this.findViewById(R.id.seekBackBtn) as MaterialCardView).alpha = 0f
                    (this.findViewById(R.id.seekForwardBtn) as MaterialCardView).alpha = 0f
                } else {

                    (this.findViewById(R.id.llKeepWatchingDesign) as LinearLayout).visibility =
                        LinearLayout.GONE
                    (this.findViewById(R.id.exo_play) as ImageButton).alpha = 1f
                    (this.findViewById(R.id.seekBackBtn) as MaterialCardView).alpha = 1f
                    (this.findViewById(R.id.seekForwardBtn) as MaterialCardView).alpha = 1f
                }
            }catch (e: Exception){
                (this.findViewById(R.id.llKeepWatchingDesign) as LinearLayout).visibility =
                    LinearLayout.GONE
                (this.findViewById(R.id.exo_play) as ImageButton).alpha = 1f
                (this.findViewById(R.id.seekBackBtn) as MaterialCardView).alpha = 1f
                (this.findViewById(R.id.seekForwardBtn) as MaterialCardView).alpha = 1f
            }
            // Live streams get no bookmark, follow, time labels, seek bar or skip area; INVISIBLE
            // on the time views keeps their space in the layout, while GONE frees the space of the
            // others.
            if (isLiveStream) {
                this.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark).visibility = View.GONE
                this.findViewById<ImageButton>(R.id.imgBtnPlayerFollow).visibility = View.GONE

                this.findViewById<TextView>(R.id.tvLiveText).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.exo_position).visibility = View.INVISIBLE
                (this.findViewById(R.id.exo_progress) as DefaultTimeBar).visibility = View.INVISIBLE
                this.findViewById<TextView>(R.id.exo_duration).visibility = View.INVISIBLE

                (this.findViewById<LinearLayout>(R.id.skipLayout)).visibility = View.GONE

                // Re-anchors llBottomTimeBar to the parent's bottom-end corner: its top and start
                // links are cleared first so only the bottom and end constraints place it.
                val controlView = this.findViewById<ConstraintLayout>(R.id.lytControlView)
                val constraintSet = ConstraintSet().apply {
                    clone(controlView)
                    clear(R.id.llBottomTimeBar, ConstraintSet.TOP)
                    clear(R.id.llBottomTimeBar, ConstraintSet.START)
                    connect(
                        R.id.llBottomTimeBar,
                        ConstraintSet.BOTTOM,
                        ConstraintLayout.LayoutParams.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    connect(
                        R.id.llBottomTimeBar,
                        ConstraintSet.END,
                        ConstraintLayout.LayoutParams.PARENT_ID,
                        ConstraintSet.END
                    )

                }
                // Applies to the same control view that was cloned, looked up again through this
                // PlayerView.
                constraintSet.applyTo(this@apply.findViewById<ConstraintLayout>(R.id.lytControlView))
            }
            // The view is attached as soon as init runs, before start().
            lytPlayerViewContainer.addView(this)


        }
    }

    /**
     * Fullscreen black theme with no title bar; only back handling is overridden.
     */
    private fun createFullscreenVideoDialog() =
        object : Dialog(
            fragment.requireContext(),
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        ) {
            override fun onBackPressed() {

                // Moves the player view back to its container and restores portrait before the
                // default back handling closes the dialog.
                if (isVideoFullscreen) {
                    dismissFullscreenVideoDialog()
                }
                super.onBackPressed()
            }
        }

    /**
     * Creates a new player on the shared trackSelector, attaches it to the view, loads the source
     * and media session, then starts playback unless a saved position is set.
     */
    private fun initializePlayer() {

        // Rebuilding from the current parameters keeps any quality cap already chosen.
        val parameters = trackSelector.buildUponParameters().build()
        trackSelector.setParameters(parameters);
        player = ExoPlayerUtil.createExoPlayer(fragment.requireContext(), trackSelector)
        playerView?.player = player
        preparePlayer()
        // Runs after preparePlayer, so the connector receives a player that already has its media
        // source.
        setMediaSessionToPlayer()
        player.playWhenReady = true
        lastPlayWhenReadyValue = true
        // Runs only while the fragment is attached to a context.
        fragment.context?.let {
            // Jump to the saved position (seconds) and wait for the user to resume
            try{
                // currentPosition is in seconds: 95 seeks to 95 × 1000 = 95000 ms and pauses there
                // for the keep-watching choice. A null makes !! throw into the empty catch, and
                // playback starts from the beginning.
                if (currentPosition!! > 0) {
                    playerView?.player?.seekTo((currentPosition!! * 1000).toLong())
                    playerView?.player?.playWhenReady = false
                }
            }catch (e: Exception){}
        }


    }

    /**
     * Builds the media source for videoUrl with the current ads loader, hands it to the player,
     * then logs the screen and analytics attributes. It requires the player from start(), and it
     * needs imaAdsLoader and videoId non-null, since both are passed with !!.
     */
    private fun preparePlayer() {
        playerView?.also {
            // Binds the ads loader to the player before the source that uses it is set;
            // changeVideo relies on this for its new loader.
            imaAdsLoader?.setPlayer(player)
            val mediaSource = ExoPlayerUtil.createVideoMediaSource(
                fragment.requireContext(),
                videoUrl,
                imaAdsLoader!!,
                it,
                videoId!!
            )

            player.setMediaSource(mediaSource)
            // prepare() starts loading; playback begins once playWhenReady is true.
            player.prepare()

        }

        // Live screens get a fixed prefix before currentVideo; other videos log currentVideo as it
        // is.
        if (isLiveStream) {
            fragment.logScreen("/canli-yayin${currentVideo}")
        } else {
            fragment.logScreen(currentVideo)
        }

        // Only videos with content tag a watched event and store the content URL on the current
        // analytics user.
        if (content != null) {
            val videoWatchedEvent = Insider.Instance.tagEvent("video_watched")
            videoWatchedEvent.addParameterWithString("content_id", content?.url)
                .addParameterWithString("subject_name", videoTitle.toString()).build()

            val currentUser = Insider.Instance.getCurrentUser()
            currentUser.setCustomAttributeWithString("last_watched_content", content?.url)
        }

        // The category is fixed for live streams. Otherwise it is left unchanged when content is
        // null; a path containing "dizi" anywhere, such as "/x/dizi/y", stores "dizi", and any
        // other or null path stores "program".
        if (isLiveStream) {
            Insider.Instance.getCurrentUser()
                .setCustomAttributeWithString("last_watched_content_category", "canli-yayin")
        } else {
            if (content != null) {
                if (content?.path?.contains("dizi") == true) {
                    Insider.Instance.getCurrentUser()
                        .setCustomAttributeWithString("last_watched_content_category", "dizi")
                } else {
                    Insider.Instance.getCurrentUser()
                        .setCustomAttributeWithString("last_watched_content_category", "program")
                }
            }
        }
    }

    /**
     * Creates a fresh active media session, connects it to the player, and describes queue items
     * with the video title and an empty description.
     */
    private fun setMediaSessionToPlayer() {
        mediaSession = MediaSessionCompat(fragment.requireContext(), "VideoPlayerMediaSessionTag")
            .apply {

                isActive = true
            }
        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // getMediaDescription reads the videoTitle field each time it is called, so it uses the
        // title as it stands then, including one set by changeVideo.
        mediaSessionConnector.setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {
            override fun getMediaDescription(player: Player, windowIndex: Int) =
                MediaDescriptionCompat.Builder().setDescription("").setTitle(videoTitle).build()
        })
        mediaSessionConnector.setPlayer(player)

    }

    /**
     * Runs from start and again from reinitializePlayer: click listeners set here replace the
     * earlier ones, and each new player gets its own Player.Listener.
     */
    private fun setListeners() {
        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBack)?.setOnClickListener {
            fragment.requireActivity().onBackPressed()
        }

        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.setOnClickListener {
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.isActivated =
                !(playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.isActivated
                    ?: false)
            // it is the bookmark button itself, so it.isActivated is the state just flipped above.
            videoBookmarkCallback?.invoke(it.isActivated)
            if (loggedInUser == null)
                dismissFullscreenVideoDialog()
        }
        // The follow button is shown and wired only when content exists, and the hook receives
        // that content.
        if (content != null) {
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFollow)?.visibility = View.VISIBLE
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFollow)?.setOnClickListener {
                playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFollow)?.isActivated =
                    !(playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFollow)?.isActivated
                        ?: false)
                followContentCallback?.invoke(content!!)
                if (loggedInUser == null)
                    dismissFullscreenVideoDialog()
            }
        }


        // The listener captures the shareUrl value present when setListeners runs; with a null
        // shareUrl the button gets no listener here.
        shareUrl?.let { url ->
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerShare)?.setOnClickListener {
                fragment.requireContext().shareUrl(
                    url,
                    videoTitle.toString()
                )
            }
        }

        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen)?.setOnClickListener {
            if (isVideoFullscreen) dismissFullscreenVideoDialog() else showFullscreenVideoDialog()
        }
        playerView?.findViewById<ImageButton>(R.id.imgBtnChangeQuality)?.setOnClickListener {
            // Entry positions match the which cases below: 0 automatic, 1 to 3 the LO, MI and HI
            // caps.
            var qualityList = arrayOf("Otomatik", "360p", "480p", "720p");
            var builder = AlertDialog.Builder(playerView?.context);
            builder.setTitle("Kalite Seç");
            // The choice is stored in qualitySelection before the selector is updated, so the next
            // dialog opens checked on it.
            builder.setSingleChoiceItems(qualityList,qualitySelection, DialogInterface.OnClickListener(){ dialog, which ->
                qualitySelection = which
                when(which){
                    0 -> {
                        // "Otomatik" turns off forcing the highest bitrate and lifts the cap of
                        // an earlier choice.
                        val parametersBuilder = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(Int.MAX_VALUE).setForceHighestSupportedBitrate(false)
                        val parameters = parametersBuilder.build();
                        trackSelector.setParameters(parameters)

                    }
                    // Caps video at LO_BITRATE and forces the highest track under that cap instead
                    // of adaptive choice; with tracks at 400000, 500000 and 900000 bps, 500000 is
                    // chosen.
                    1 -> {
                        val parametersBuilder = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(LO_BITRATE).setForceHighestSupportedBitrate(
                                true
                            )
                        val parameters = parametersBuilder.build();
                        trackSelector.setParameters(parameters)
                    }
                    // Same forcing with the MI_BITRATE cap, twice the LO one.
                    2 -> {
                        val parametersBuilder = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(MI_BITRATE).setForceHighestSupportedBitrate(
                                true
                            )

                        val parameters = parametersBuilder.build();
                        trackSelector.setParameters(parameters)
                    }
                    // Same forcing with the HI_BITRATE cap, four times the LO one.
                    3 -> {
                        val parametersBuilder = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(HI_BITRATE).setForceHighestSupportedBitrate(
                                true
                            )
                        val parameters = parametersBuilder.build();
                        trackSelector.setParameters(parameters)
                    }
                }
                dialog.dismiss()
            })
            builder.show()
        }
        // Keep watching resumes from the position initializePlayer seeked to, and makes visible
        // again the controls that createPlayerView made transparent.
        playerView?.findViewById<FrameLayout>(R.id.llKeepWatchin)?.setOnClickListener {

            (playerView?.findViewById(R.id.llKeepWatchingDesign) as LinearLayout?)?.visibility =
                LinearLayout.GONE
            player.playWhenReady = true
            (playerView?.findViewById(R.id.exo_play) as ImageButton?)?.alpha = 1.0f
            (playerView?.findViewById(R.id.seekBackBtn) as MaterialCardView?)?.alpha = 1.0f
            (playerView?.findViewById(R.id.seekForwardBtn) as MaterialCardView?)?.alpha = 1.0f

        }

        // Watch from the start seeks to 0 before resuming, dropping the saved position.
        playerView?.findViewById<MaterialCardView>(R.id.tvReturnWatch)?.setOnClickListener(){
            (playerView?.findViewById(R.id.llKeepWatchingDesign) as LinearLayout?)?.visibility =
                LinearLayout.GONE
            player.seekTo(0)
            player.playWhenReady = true
            (playerView?.findViewById(R.id.exo_play) as ImageButton?)?.alpha = 1.0f
            (playerView?.findViewById(R.id.seekBackBtn) as MaterialCardView?)?.alpha = 1.0f
            (playerView?.findViewById(R.id.seekForwardBtn) as MaterialCardView?)?.alpha = 1.0f
        }

        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                if (!isLiveStream && !isAdsPlaying) {
                    if (isPlaying) {
                        // The timer gets the remaining time: at 150000 ms of a 600000 ms video it
                        // starts for 450000 ms.
                        startTimer(player.duration - player.currentPosition)
                    } else {
                        timer?.cancel()
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // For non-live streams the && stops before the cast. A live stream that fell
                // behind its window gets a new player, and every error message that is not null is
                // logged.
                if (isLiveStream && isBehindLiveWindow(error as ExoPlaybackException)) {
                    reinitializePlayer()
                }
                error.message?.logError()
            }

            // Handles the next-video overlay, the end event and hook, and the live resume seek;
            // playWhenReady is recorded last so the next call compares against this one.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // Reaching READY hides any next-video overlay still shown.
                        hideNextVideoLayout()
                    }
                    Player.STATE_ENDED -> {
                        logVms(VIDEOPLAYER_TIMER_TERMINATED_EVENT_ACTION)
                    }
                }

                // Resuming a paused live stream seeks to position 0 of the current item instead of
                // continuing from the paused point.
                if (isLiveStream && !lastPlayWhenReadyValue && playWhenReady) {
                    player.seekTo(0)
                }

                if (playbackState == Player.STATE_ENDED)
                    // Runs after the STATE_ENDED log above, so the event is logged before the hook
                    // can change videos.
                    videoFinishedCallback?.invoke()

                lastPlayWhenReadyValue = playWhenReady
            }
        })
        playerView?.findViewById<MaterialCardView>(R.id.seekForwardBtn)?.setOnClickListener(){
             // Seek steps are the player's configured forward and back increments.
             player.seekForward()
        }
        playerView?.findViewById<MaterialCardView>(R.id.seekBackBtn)?.setOnClickListener(){
            player.seekBack()
        }

    }

    /**
     * Forces landscape, moves playerView from its container into the fullscreen dialog at
     * MATCH_PARENT size, shows the title, hides the back button and marks the fullscreen button
     * active; it does nothing if playerView is null.
     */
    fun showFullscreenVideoDialog() {
        playerView?.apply {

            fragment.requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            findViewById<ImageButton>(R.id.imgBtnPlayerBack)?.visibility = View.GONE
            findViewById<TextView>(R.id.tvPlayerTitle)?.visibility = View.VISIBLE
            // A view can have only one parent, so it leaves the container before addContentView;
            // adding it while still attached would throw.
            lytPlayerViewContainer.removeView(this)
            fullscreenVideoDialog.addContentView(
                this,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            fullscreenVideoDialog.show()
            isVideoFullscreen = true
            findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen).isActivated = true
        }
    }

    /**
     * Reverses showFullscreenVideoDialog; any exception skips the remaining steps without a trace.
     */
    fun dismissFullscreenVideoDialog() {
        try {
            fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBack)?.visibility = View.VISIBLE
            playerView?.findViewById<TextView>(R.id.tvPlayerTitle)?.visibility = View.GONE
            (playerView?.parent as ViewGroup).removeView(playerView)
            lytPlayerViewContainer.addView(playerView)
            fullscreenVideoDialog.dismiss()
            isVideoFullscreen = false
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen)?.isActivated = false
        } catch (e: Exception) {}
    }

    /**
     * True only for source errors whose cause chain holds BehindLiveWindowException at any depth;
     * a null error or any other type gives false. A source exception wrapping an IOException that
     * wraps BehindLiveWindowException matches on the second check.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException?): Boolean {
        if ((e?.type ?: return false) != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    /**
     * Releases the old player and its media session before building new ones. initializePlayer sets
     * lastPlayWhenReadyValue back to true once the new player is set to play, and setListeners
     * gives the new player the listener again.
     */
    private fun reinitializePlayer() {
        lastPlayWhenReadyValue = false
        player.release()
        mediaSession.release()
        initializePlayer()
        setListeners()
    }

    /**
     * Starts an OrientationListener tied to the fragment with two callbacks: the first may leave
     * fullscreen, the second enters it when not already fullscreen.
     */
    private fun listenOrientation() {
        OrientationListener(fragment, {
            // Leave fullscreen unless the device is still held roughly flat in landscape
            if (isVideoFullscreen)
                // Pitch 5 with roll -30 keeps fullscreen; roll 15, pitch 25, or either value null
                // leaves it.
                if (pitch == null || roll == null || pitch!! < -20 || pitch!! > 20 || roll!! < -40 || roll!! > 10) {

                    dismissFullscreenVideoDialog()
                }

        }, {
            if (!isVideoFullscreen)
                showFullscreenVideoDialog()
        }).start()
    }

    /**
     * ON_PAUSE only pauses and ON_DESTROY releases; other lifecycle events are ignored.
     */
    private fun observeFragmentLifecycle() {
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    onPause()
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    onDestroy()
                }
            }

        })
    }

    /**
     * Shows the next-video card with a countdown ring and switches to nextVideo through
     * videoFragment after nextVideoWaitingTime, unless the user cancels or taps the card first.
     * Each call builds its own handler, runnable and animator, and the click listeners set here
     * replace those of an earlier call.
     */
    fun showNextVideoLayout(nextVideo: Video, videoFragment: VideoFragment) {

        // Hides the card, asks the fragment to change video, and brings back the skip area hidden
        // at the end of this method.
        val runnable = Runnable {
            hideNextVideoLayout()
            videoFragment.changeVideo(nextVideo)
            playerView?.findViewById<LinearLayout>(R.id.skipLayout)?.visibility = View.VISIBLE
        }

        val handler = Handler(Looper.getMainLooper()).apply {
            // With a waiting time of 5000 ms, the switch runs 5000 ms after this call.
            postDelayed(runnable, nextVideoWaitingTime)
        }

        // Reset to 0 without animation so a card shown earlier starts empty.
        playerView?.findViewById<CircularProgressIndicator>(R.id.progressIndicatorNextVideo)
            ?.setProgressCompat(0, false)

        // Animates 0 to 100 over the same waiting time, so halfway through the delay the ring
        // shows 50.
        val progressAnimator = ValueAnimator.ofInt(0, 100).apply {
            duration = nextVideoWaitingTime
            addUpdateListener {
                playerView?.findViewById<CircularProgressIndicator>(R.id.progressIndicatorNextVideo)
                    ?.setProgressCompat(
                        animatedValue as Int,
                        true
                    )
            }
        }
        progressAnimator.start()

        playerView?.apply {
            findViewById<ConstraintLayout>(R.id.lytControlView)?.setBackgroundColor(
                fragment.requireContext().getCompatColor(R.color.black60Opaque)
            )
            GlideApp.with(fragment)
                .load(nextVideo.images.getOrNull(0))
                .into(findViewById<RoundedImageView>(R.id.imgNextVideoThumbnail))
            findViewById<TextView>(R.id.tvNextVideoTitle)?.text = nextVideo.title
            findViewById<TextView>(R.id.tvNextVideoContainerTitle)?.text =
                nextVideo.containerTitle
            findViewById<TextView>(R.id.tvNextVideoType)?.text =
                nextVideo.videoType.getLabel(fragment.requireContext())
        }

        playerView?.findViewById<LinearLayout>(R.id.lytNextVideoDetail)?.setOnClickListener {
            // Removing the pending callback before running it keeps the switch from happening
            // twice.
            handler.removeCallbacks(runnable)
            runnable.run()
        }

        playerView?.findViewById<TextView>(R.id.tvCancelNextVideo)?.setOnClickListener {
            // Cancel stops the ring and fills it, but the card stays visible until
            // hideNextVideoLayout runs on the next READY state.
            progressAnimator.pause()
            playerView?.findViewById<CircularProgressIndicator>(R.id.progressIndicatorNextVideo)
                ?.setProgressCompat(100, false)
            handler.removeCallbacks(runnable)
        }

        playerView?.findViewById<LinearLayout>(R.id.lytNextVideo)?.visibility = View.VISIBLE
        playerView?.findViewById<LinearLayout>(R.id.skipLayout)?.visibility = View.GONE
        // Play and pause become transparent rather than gone, so they keep their place;
        // hideNextVideoLayout sets them back to 1.
        playerView?.findViewById<ImageButton>(R.id.exo_play)?.alpha = 0f
        playerView?.findViewById<ImageButton>(R.id.exo_pause)?.alpha = 0f
    }

    /**
     * Acts only while the next-video card is visible: hides it and restores the play and pause
     * buttons and the lighter control background. Exceptions are swallowed.
     */
    private fun hideNextVideoLayout() {
        try {
            if (playerView?.findViewById<LinearLayout>(R.id.lytNextVideo)?.visibility == View.VISIBLE) {
                playerView?.findViewById<LinearLayout>(R.id.lytNextVideo)?.visibility = View.GONE
                playerView?.findViewById<ImageButton>(R.id.exo_play)?.alpha = 1f
                playerView?.findViewById<ImageButton>(R.id.exo_pause)?.alpha = 1f
                playerView?.findViewById<ConstraintLayout>(R.id.lytControlView)?.setBackgroundColor(
                    fragment.requireContext().getCompatColor(R.color.black30Opaque)
                )
            }
        } catch (e: Exception) {}
    }

    /**
     * Switches the existing player to a new video: stores the new fields, replaces the ads loader,
     * updates the bookmark and follow buttons, prepares the new source and plays with the
     * keep-watching overlay hidden. It needs start() to have run, since player is used directly.
     */
    fun changeVideo(
        videoUrl: String?,
        videoTitle: String? = null,
        shareUrl: String? = null,
        videoId: String? = null,
        isVideoBookmarked: Boolean = false,
        isContentFollowed: Boolean = false,
        currentVideo: String?,
        context: Context,
    ) {
        this.videoUrl = videoUrl
        this.videoTitle = videoTitle
        this.shareUrl = shareUrl
        this.videoId = videoId
        // The old loader is detached from the player and released before the new one is built.
        imaAdsLoader?.setPlayer(null);
        imaAdsLoader?.release();
        // Built before preparePlayer, which passes this loader to the new media source with !!.
        imaAdsLoader = ImaAdsLoader
            .Builder(context)
            .setAdEventListener {
                if (!isLiveStream) {
                    if (it.type === AdEvent.AdEventType.STARTED) {
                        isAdsPlaying = true
                        timer?.cancel()
                    } else if (it.type === AdEvent.AdEventType.COMPLETED || it.type === AdEvent.AdEventType.SKIPPED ||
                        it.type === AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
                        isAdsPlaying = false
                    } else if (it.type === AdEvent.AdEventType.AD_PROGRESS) {
                        timer?.cancel()
                    }
                }
            }.build()
        this.currentVideo = currentVideo
        logVms("started")


        bookmarkVideo(isVideoBookmarked)
        followContent(isContentFollowed)
        preparePlayer()
        // Cleared for the new video, and isAdsPlaying is reset so a flag left from the previous
        // video's ad cannot stop the timer.
        lastEventAction = ""
        isAdsPlaying = false
        (playerView?.findViewById(R.id.llKeepWatchingDesign) as LinearLayout?)?.visibility =
            LinearLayout.GONE
        // Starts playback at once; the pause at a saved position from initializePlayer is not
        // applied here.
        player.playWhenReady = true
        (playerView?.findViewById(R.id.exo_play) as ImageButton?)?.alpha = 1.0f
        (playerView?.findViewById(R.id.seekBackBtn) as MaterialCardView?)?.alpha = 1.0f
        (playerView?.findViewById(R.id.seekForwardBtn) as MaterialCardView?)?.alpha = 1.0f

    }

    /**
     * Each call creates a new VideoPlayerTimer given this manager and stores it in timer, so later
     * cancels reach only the newest one.
     */
    private fun startTimer(duration: Long) {
        timer = VideoPlayerTimer(duration, this)
        timer?.start()
    }

    /**
     * Public, and set to "" by changeVideo; nothing else in this class reads or writes it.
     */
    var lastEventAction: String = ""
    /**
     * Sends a video event through GtmManager with an embed URL built from videoId, or an empty URL
     * when videoId is null; null share URL, title and id go out as empty strings.
     */
    internal fun logVms(eventAction: String) {
        val url = if (videoId != null) "https://www.video-portal.example/embed/$videoId" else ""
        GtmManager.logVms(
            fragment.requireContext(),
            url,
            shareUrl.orEmpty(),
            videoTitle.orEmpty(),
            videoId.orEmpty(),
            eventAction
        )
    }

    /**
     * Only pauses; the player stays prepared, so playback can resume from the same position.
     */
    private fun onPause() {
        player.playWhenReady = false
    }

    /**
     * Release order: ads loader detached and released, player released, session deactivated,
     * connector unbound, session released; the player must not be used after this.
     */
    private fun onDestroy() {
        imaAdsLoader?.setPlayer(null)
        imaAdsLoader?.release()
        player.release()
        mediaSession.isActive = false
        mediaSessionConnector.setPlayer(null)
        mediaSession.release()
    }

    /**
     * Only sets the button state; the bookmark hook is not called.
     */
    fun bookmarkVideo(bookmarked: Boolean) {
        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.isActivated =
            bookmarked
    }

    /**
     * Only sets the button state; the follow hook is not called.
     */
    fun followContent(follow: Boolean) {
        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFollow)?.isActivated = follow
    }

    fun setVideoFinishedCallback(videoFinishedCallback: () -> Unit) {
        this.videoFinishedCallback = videoFinishedCallback
    }

    fun setVideoBookmarkCallback(videoBookmarkCallback: (bookmarked: Boolean) -> Unit) {
        this.videoBookmarkCallback = videoBookmarkCallback
    }

    fun setFollowContentCallback(followContentCallback: (content: Content) -> Unit) {
        this.followContentCallback = followContentCallback
    }

    /**
     * Registers eight player views with the ad display container as friendly obstructions: the
     * whole control view as not visible, the others as video controls. It runs on each ad STARTED,
     * is undone when the ad ends, and needs playerView non-null.
     */
    private fun initOpenMeasurement() {
        val imaSdkFactory = ImaSdkFactory.getInstance()

        val friendlyObstruction1 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<ConstraintLayout>(R.id.lytControlView),
                FriendlyObstructionPurpose.NOT_VISIBLE, null
            )
        val friendlyObstruction2 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<ImageButton>(R.id.exo_play),
                FriendlyObstructionPurpose.VIDEO_CONTROLS, null
            )
        val friendlyObstruction3 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<ImageButton>(R.id.exo_pause),
                FriendlyObstructionPurpose.VIDEO_CONTROLS, null
            )
        val friendlyObstruction4 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen),
                FriendlyObstructionPurpose.VIDEO_CONTROLS, null
            )
        val friendlyObstruction5 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<MaterialCardView>(R.id.seekBackBtn),
                FriendlyObstructionPurpose.VIDEO_CONTROLS, null
            )
        val friendlyObstruction6 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<MaterialCardView>(R.id.seekForwardBtn),
                FriendlyObstructionPurpose.VIDEO_CONTROLS, null
            )
        val friendlyObstruction7 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<DefaultTimeBar>(R.id.exo_progress),
                FriendlyObstructionPurpose.VIDEO_CONTROLS, null
            )
        val friendlyObstruction8 =
            imaSdkFactory.createFriendlyObstruction(
                playerView!!.findViewById<LinearLayout>(R.id.lytNextVideoDetail),
                FriendlyObstructionPurpose.VIDEO_CONTROLS, null
            )

        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction1)
        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction2)
        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction3)
        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction4)
        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction5)
        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction6)
        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction7)
        imaAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction8)

    }


    /**
     * One listener serves both accelerometer and magnetic field; each sensor is registered only if
     * the device has it, with SENSOR_DELAY_NORMAL sampling.
     */
    private fun initSensor() {
        val accSensor: Sensor? = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val magSensor: Sensor? = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        // Both arrays start empty and go to VideoPlayerSensorListener together with this manager.
        var mGravity: FloatArray = FloatArray(0)
        var mGeomagnetic: FloatArray = FloatArray(0)
        sensorEventListener = VideoPlayerSensorListener(
            mGravity, mGeomagnetic, this
        )
        try {
            if (accSensor != null)
                sensorManager!!.registerListener(sensorEventListener, accSensor, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI)
            if (magSensor != null)
                sensorManager!!.registerListener(sensorEventListener, magSensor, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI)

        } catch (e: java.lang.Exception) {
            e.message.logError()
        }
    }
    /**
     * Rounds to the given number of decimals with Math.rint, which sends exact halves to the even
     * neighbour: 3.14159.round(2) gives 314.159 → 314 → 3.14, and 0.125.round(2) gives 12.5 → 12 →
     * 0.12. A zero or negative decimals leaves the multiplier at 1.
     */
    fun Double.round(decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10.0 }
        return Math.rint(this * multiplier) / multiplier
    }
}
