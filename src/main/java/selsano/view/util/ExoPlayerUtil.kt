/*
 * Sets up ExoPlayer playback of HLS streams. The player is created first; createVideoMediaSource
 * then builds the stream source, wrapping it in IMA ads from AdUtils.getVideoAdUrl when
 * BuildConfig.SHOW_ADS is set. setMediaSessionToPlayer then exposes the player to system media
 * controls.
 */
package selsano.view.util

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import selsano.view.BuildConfig

object ExoPlayerUtil {
    /**
     * Gives the height of a 16:9 player that fills the screen width (9/16 = 0.5625), truncated. A
     * screen 1080 px wide gives 607 px.
     */
    fun getStandardVideoPlayerHeight(context: Context): Int {
        return (context.resources.displayMetrics.widthPixels * 0.5625).toInt()
    }

    /**
     * Seeking forward or back jumps 10 seconds. Passing true to setAudioAttributes makes the
     * player handle audio focus itself.
     */
    fun createExoPlayer(context: Context, defaultTrackSelector: DefaultTrackSelector): ExoPlayer {
        return ExoPlayer.Builder(context)
            .setTrackSelector(defaultTrackSelector)
            .setSeekForwardIncrementMs(10000L)
            .setSeekBackIncrementMs(10000L)
            .build()
            .apply {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_UNKNOWN)
                    .build()
                setAudioAttributes(audioAttributes, true)
            }
    }

    fun createVideoMediaSource(
        context: Context,
        videoUrl: String?,
        imaAdsLoader: ImaAdsLoader,
        playerView: PlayerView,
        videoId: String
    ): MediaSource {
        // Puts the package name in the user agent, keeps the library's default timeouts and allows
        // redirects between http and https. The DefaultDataSource wrapper also lets non-HTTP URIs
        // be read.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(Util.getUserAgent(context, context.applicationInfo.packageName))
            .setTransferListener(null)
            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
            .setAllowCrossProtocolRedirects(true)
        val defaultDataSourceFactory =
            DefaultDataSource.Factory(context, dataSourceFactory)
        val hlsMediaSourceFactory = HlsMediaSource.Factory(defaultDataSourceFactory)
        val hlsMediaSource = hlsMediaSourceFactory
            .createMediaSource(
                MediaItem.Builder().setUri(
                    Uri.parse(videoUrl)
                )
                    .build()
            )
        // The ads source plays the stream with ads taken from the VMAP tag for videoId. The same
        // HLS factory builds the ad media, and playerView hosts the ad overlay. Because videoId is
        // non-null, getVideoAdUrl cannot return null here.
        return if (BuildConfig.SHOW_ADS) {
            AdsMediaSource(
                hlsMediaSource,
                DataSpec.Builder()
                    .setUri(AdUtils.getVideoAdUrl(videoId)!!).build(),
                0,
                hlsMediaSourceFactory,
                imaAdsLoader,
                playerView
            )
        } else {
            hlsMediaSource
        }
    }

    /**
     * Activates a session and binds the player to it so that system media controls drive playback.
     * Every queue item reports the same mediaTitle and mediaDescription.
     */
    fun setMediaSessionToPlayer(
        player: ExoPlayer,
        context: Context,
        mediaTitle: String? = null,
        mediaDescription: String? = null
    ): MediaSessionCompat {

        val mediaSession = // a media session compat to control
            MediaSessionCompat(context, "VideoPlayerMediaSessionTag").apply {
                isActive = true
            }
        val mediaSessionConnector =
            MediaSessionConnector(mediaSession).apply {
                setQueueNavigator(
                    object : TimelineQueueNavigator(mediaSession) {
                        override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
                            return MediaDescriptionCompat.Builder()
                                .setTitle(mediaTitle)
                                .setDescription(mediaDescription)
                                .build()
                        }
                    }
                )
                setPlayer(player)
            }
        return mediaSession
    }
}
