/*
 * Plays a single video on one screen and lists related videos below it. Navigation arguments
 * supply the starting state, and a geo-blocking check decides whether to show a blurred blocked
 * panel or create a VideoPlayerManager. A video-detail request can later replace the title, text,
 * content and related lists, and then the bottom RecyclerView is rebuilt. The player calls back
 * into the fragment for finish, bookmark and follow; each is written through the view models, and
 * the outcome is pushed back to the player and list. Watch progress is stored on pause and before
 * switching to another video.
 */
package selsano.view.ui.video.fragment

import android.content.Context
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.useinsider.insider.Insider

import java.text.NumberFormat
import java.util.Locale

import jp.wasabeef.glide.transformations.BlurTransformation

import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.NextVideosData
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.remote.Def
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.ui.continue_watching.AllContinueWatchingViewModel
import selsano.view.util.AdUtils
import selsano.view.util.ExoPlayerUtil
import selsano.view.util.showToast
import selsano.view.util.extension.fromHtmlCompat
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.shareUrl
import selsano.view.util.manager.VideoPlayerManager

/**
 * Most methods look views up through requireView(), so they may only run while the fragment's view
 * exists.
 */
class VideoFragment : BaseFragment() {

    private lateinit var sensorManager: SensorManager
    private lateinit var currentVideo: Video
    /**
     * Recomputed each time the bottom list is built; onVideoFinished offers it as the next video,
     * and it is null when the current type has no list or the list is empty.
     */
    private var nextVideo: Video? = null
    private var episodes: List<Video>? = null
    private var trailers: List<Video>? = null
    private var specialClips: List<Video>? = null
    /**
     * Start position handed to the player manager, taken from the navigation argument named
     * duration.
     */
    private var currentPosition: Int? = null
    private var content: Content? = null
    private var videoPlayerManager: VideoPlayerManager? = null
    private var isVideoBookmarked: Boolean = false
    private var isContentFollowed: Boolean = false
    /**
     * True when the content path contains the literal "dizi"; it selects which native ad list the
     * bottom section uses.
     */
    private var isSeries: Boolean = false
    /**
     * Never assigned here, so deleteUserRemainingVideo always sends 0 as totalTime.
     */
    private var duration: Int = 0
    /**
     * Constant 1, sent as the part number both when logging progress and when deleting it.
     */
    private val partNumber: Int = 1

    private val viewModel: VideoViewModel by viewModels()
    private val allContinueWatchingViewModel: AllContinueWatchingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Array arguments become lists, so a missing array stays null, while a present but empty
        // array becomes an empty list.
        val args = VideoFragmentArgs.fromBundle(requireArguments())
        currentVideo = args.video
        content = args.content
        episodes = args.episodes?.toList()
        trailers = args.trailers?.toList()
        specialClips = args.specialClips?.toList()
        currentPosition = args.duration

        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomNav()

        // Refreshes the followed flag on the passed Content from locally stored state before any
        // view uses it.
        content?.id?.let {
            content?.isFollowed = viewModel.isContentFollowed(it)
        }
        content?.path?.let {
            isSeries = it.contains("dizi")
        }

        // Player container uses the standard video player height.
        requireView().findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer).updateLayoutParams<LinearLayout.LayoutParams> {
            height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
        }

        //Geo Blocking View
        requireView().findViewById<ConstraintLayout>(R.id.consLytGeoBlocking).updateLayoutParams<LinearLayout.LayoutParams> {
            height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
        }

        // The progress indicator stays until the geo-blocking observer calls hideProgress, which
        // happens before any player exists.
        showProgress()
        setViews()
        setListeners()

        // Both flags are read before observeGeoBlocking posts its work, so startVideoPlayer gets
        // them when the blocking result arrives.
        isVideoBookmarked = currentVideo.id?.let { viewModel.isVideoSaved(it) } ?: false
        isContentFollowed = content?.id?.let { viewModel.isContentFollowed(it) } ?: false

        observeContentDetailData()
        observeError()

        // A video without an id never gets a geo-blocking check, so no player is created and the
        // progress indicator stays up.
        currentVideo.id?.let { observeGeoBlocking(it) }
        // Detail is fetched when there are no related lists but the video knows its container url
        // and self path, or when the title is empty. The url is asserted non-null in both cases.
        if ((isBottomSectionEmpty() && currentVideo.containerUrl != null && currentVideo.containerSelfPath != null) ||
            currentVideo.title.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            viewModel.getVideoDetail(currentVideo.url!!, currentVideo.containerUrl, currentVideo.containerSelfPath)
        }

        // The Insider event reads the first content image, or an empty string when the content or
        // its image list is null.
        Insider.Instance.tagEvent("product_detail_page_view")
            .addParameterWithString("product_id", content?.id)
            .addParameterWithString("product_name", content?.title)
            .addParameterWithString("product_type", currentVideo.videoType.getLabel(requireContext()))
            .addParameterWithString("image_url", content?.images?.get(0) ?: "")
            .build()
    }

    override fun onPause() {
        super.onPause()
        // Progress is saved while the player still holds its position. The sensor listener is
        // removed only once a player manager exists.
        setContinueWatching()
        videoPlayerManager?.let { sensorManager.unregisterListener(it.sensorEventListener!!) }
    }

    private fun setViews() {
        setVideoViews()
        setupBottomSection()
    }

    private fun setListeners() {
        requireView().findViewById<LinearLayout>(R.id.lnrLytTitle).setOnClickListener {
            // The chevron's activated state doubles as the expanded flag for the title and
            // description.
            if (requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated)
                collapseVideoText()
            else
                expandVideoText()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivBackBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivShare).setOnClickListener {
            requireContext().shareUrl("https://www.videoportal.example${currentVideo.url}", currentVideo.title)
        }
    }

    /**
     * Creates the player manager and starts it. Then it pushes the initial bookmark and follow
     * states and wires its callbacks to this fragment. The follow callback asserts that content is
     * non-null.
     */
    private fun startVideoPlayer(isVideoBookmarked: Boolean, isContentFollowed: Boolean) {
        videoPlayerManager = VideoPlayerManager(
            this,
            requireView().findViewById(R.id.frmLytPlayerViewContainer),
            currentVideo.videoUrl,
            currentVideo.title,
            Def.getSharableUrl(currentVideo.url),
            currentVideo.id,
            currentPosition = currentPosition,
            content = content,
            currentVideo = currentVideo.url,
            loggedInUser = viewModel.loggedInUser,
            sensorManager = sensorManager
        ).apply {
            start()
            bookmarkVideo(isVideoBookmarked)
            followContent(isContentFollowed)
            setVideoFinishedCallback { onVideoFinished() }
            setVideoBookmarkCallback { onVideoBookmarked(it) }
            setFollowContentCallback { followContent(checkNotNull(content)) }
        }
    }

    private fun setVideoViews() {
        requireView().findViewById<TextView>(R.id.tvVideoTitle).apply {
            text = currentVideo.title
        }
        requireView().findViewById<TextView>(R.id.tvVideoText).apply {
            text = currentVideo.text.fromHtmlCompat()
        }
        requireView().findViewById<TextView>(R.id.tvVideoText).apply {
            movementMethod = ScrollingMovementMethod()  // To make TextView scrollable.
        }
        // The view count is formatted with the default locale's grouping, so 1234567 shows as
        // "1,234,567" in an English locale. A null count leaves the old text in place.
        currentVideo.viewCount?.let {
            requireView().findViewById<TextView>(R.id.tvVideoViewCount).apply {
                val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
                text = numberFormat.format(it)
            }
        }
    }

    /**
     * Does nothing when all three related lists are null. Otherwise it replaces the adapter with a
     * freshly built list each time it runs.
     */
    private fun setupBottomSection() {
        if (isBottomSectionEmpty())
            return

        val inBetweenNativeAds = if (isSeries) {
            AdUtils.seriesScreenAds
        } else
            AdUtils.programmesScreenAds

        val adapterData = createBottomSectionRvItemList()
        requireView().findViewById<RecyclerView>(R.id.rvBottomSection).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = GenericRvAdapter(
                adapterData,
                inBetweenNativeAds,
                onVideoClick = { video ->
                    changeVideo(video)
                },
                onContentClick = { content ->
                    navigateContentDetail(content)
                },
                onFollowUnFollowClicked = {
                    followContent(it)
                }
            )
        }
    }

    private fun isBottomSectionEmpty(): Boolean {
        return episodes == null && trailers == null && specialClips == null
    }

    private fun expandVideoText() {
        requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated = true
        requireView().findViewById<TextView>(R.id.tvVideoViewCount).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvVideoText).visibility = View.VISIBLE
    }

    private fun collapseVideoText() {
        requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated = false
        requireView().findViewById<TextView>(R.id.tvVideoViewCount).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvVideoText).visibility = View.GONE
    }

    /**
     * Only acts once a player manager exists. Progress for the outgoing video is saved before
     * currentVideo is reassigned, because setContinueWatching reads the current video's id and
     * type. Any exception in this block is discarded.
     */
    fun changeVideo(video: Video) {
        try {
            videoPlayerManager?.apply {
                setContinueWatching()
                currentVideo = video
                val isSaved = video.id?.let { viewModel.isVideoSaved(it) } ?: false
                val isFollowed = content?.id?.let { viewModel.isContentFollowed(it) } ?: false
                // The named arguments match only the manager's own changeVideo, so the new url and
                // states go to the player rather than back into this method.
                changeVideo(
                    videoUrl = video.videoUrl,
                    videoTitle = video.title,
                    shareUrl = Def.getSharableUrl(video.url),
                    videoId = video.id,
                    isVideoBookmarked = isSaved,
                    isContentFollowed = isFollowed,
                    currentVideo = video.url,
                    context = requireContext()
                )
                setVideoViews()
                // The text is collapsed so an expanded description from the previous video does
                // not stay open.
                if (requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated)
                    collapseVideoText()

                // Rebuilding the list also recomputes nextVideo for the new current video.
                setupBottomSection()
            }
        } catch (e: Exception) { }
    }

    /**
     * Shows the next-video prompt only when a next video was found. The remaining-video record for
     * the finished video is deleted in every case.
     */
    internal fun onVideoFinished() {
        nextVideo?.let {
            videoPlayerManager?.showNextVideoLayout(it, this)
        }
        deleteUserRemainingVideo(currentVideo.id.toString())
    }

    /**
     * Creates UI item list for bottom section.
     */
    private fun createBottomSectionRvItemList(): List<GenericRvModel<*>> {
        // The resulting order is: next videos for the current type, item 93, the content, the
        // trailers and special clips sections, item 95, then episodes. Each section is a title
        // item of type 100 followed by a list item of type 130, and it is added only when its list
        // is non-empty.
        val rvData = mutableListOf<GenericRvModel<*>>()

        // The list matching the current video's type is the one the next-video row steps through.
        val currentlyPlaying: List<Video>? = when (currentVideo.videoType) {
            VideoType.Episode -> episodes
            VideoType.Trailer -> trailers
            VideoType.SpecialClip -> specialClips
        }

        nextVideo = null

        currentlyPlaying?.let { playing ->
            val currentVideoIndex = playing.indexOfFirst { it.videoUrl == currentVideo.videoUrl }
            // The next index wraps around. With three videos, index 2 gives 0 and index 0 gives 1.
            // A video that is not found gives -1, which leads to 0. An empty list also gives 0,
            // and getOrNull then leaves nextVideo null.
            val nextVideoIndex = when (currentVideoIndex) {
                playing.lastIndex -> 0
                else -> currentVideoIndex + 1
            }
            // The next-videos row is added even for an empty list, as long as that list is
            // non-null.
            rvData.add(GenericRvModel(139, NextVideosData(playing, nextVideoIndex)))
            nextVideo = playing.getOrNull(nextVideoIndex)
        }
        rvData.add(GenericRvModel(93, null))

        content?.let {
            rvData.add(GenericRvModel(151, it))
        }

        trailers?.let { list ->
            if (list.isEmpty()) return@let
            getString(R.string.contentdetail_sectiontitle_trailers).let { title ->
                rvData.add(GenericRvModel(100, title))
            }
            rvData.add(GenericRvModel(130, list))
        }
        specialClips?.let { list ->
            if (list.isEmpty()) return@let
            getString(R.string.contentdetail_sectiontitle_specialclips).let { title ->
                rvData.add(GenericRvModel(100, title))
            }
            rvData.add(GenericRvModel(130, list))
        }

        rvData.add(GenericRvModel(95, null))

        episodes?.let { list ->
            if (list.isEmpty()) return@let
            getString(R.string.contentdetail_sectiontitle_episodes).let { title ->
                rvData.add(GenericRvModel(100, title))
            }
            rvData.add(GenericRvModel(130, list))
        }

        return rvData
    }

    /**
     * Callback for VideoPlayerManager
     */
    internal fun onVideoBookmarked(toBookmark: Boolean) {
        // Without a logged-in user, the login screen opens, but only if the fragment is still
        // attached, and nothing is saved.
        val loggedInUser = viewModel.loggedInUser ?: run {
            if (isAdded) navigateLogin()
            return
        }

        // The same save call runs whether toBookmark is true or false. Only the result decides
        // which state the player shows.
        viewModel.saveVideo(
            loggedInUser.email ?: "",
            currentVideo,
        )
            .observe(viewLifecycleOwner) { isSuccessful ->
                if (isSuccessful) {
                    videoPlayerManager?.bookmarkVideo(toBookmark)
                } else {
                    // On failure the player shows the opposite of the requested state, and a toast
                    // appears.
                    videoPlayerManager?.bookmarkVideo(!toBookmark)
                    requireContext().showToast(R.string.unexpected_error_msg)
                }
            }
    }

    /**
     * Callback for VideoPlayerManager and content in bottom section.
     */
    internal fun followContent(content: Content) {
        val loggedInUser = viewModel.loggedInUser ?: run {
            if (isAdded) navigateLogin()
            return
        }

        // A null isFollowed counts as not followed, so the request is treated as a follow.
        val toFollow = content.isFollowed != true

        viewModel.followContent(
            loggedInUser.email ?: "",
            content
        ).observe(viewLifecycleOwner) { isSuccessful ->
            if (isSuccessful) {
                content.isFollowed = toFollow
                // The flag is reread from the view model rather than taken from toFollow, and
                // content.id is asserted non-null here.
                isContentFollowed = viewModel.isContentFollowed(checkNotNull(content.id))
                videoPlayerManager?.followContent(isContentFollowed)

                // Updates the follow state of the content detail item in the bottom section, if
                // there is one.
                requireView().findViewById<RecyclerView>(R.id.rvBottomSection).adapter?.let {
                    // Only the first item of type 151 is updated and redrawn. Its data is cast to
                    // Content, and the loop stops after that item.
                    it as GenericRvAdapter
                    it.itemList.forEachIndexed { index, item ->
                        if (item.itemType == 151) {
                            (it.itemList[index].data as Content).isFollowed = isContentFollowed
                            it.notifyItemChanged(index)
                            return@let
                        }
                    }
                }

                if (toFollow)
                    showSuccessMessage(getString(R.string.success_follow_content_message))
            } else {
                // On failure the flag and player go back to the opposite of the request, and the
                // list is rebuilt from the reverted data.
                content.isFollowed = !toFollow
                videoPlayerManager?.followContent(!toFollow)

                setupBottomSection()

                requireContext().showToast(R.string.unexpected_error_msg)
            }
        }
    }

    private fun observeContentDetailData() {
        // Each detail result overwrites the current video's fields and all related lists, then
        // redraws both the text views and the bottom section.
        viewModel.videoDetail.observe(viewLifecycleOwner) { videoDetail ->
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            currentVideo.title = videoDetail.videoTitle.orEmpty()
            currentVideo.url = videoDetail.videoUrl.orEmpty()
            currentVideo.text = videoDetail.videoText
            currentVideo.viewCount = videoDetail.videoViewCount
            // The saved flag comes from local state for the returned id. It becomes null when the
            // response has no id.
            currentVideo.isSaved = videoDetail.videoId?.let { viewModel.isVideoSaved(it) }
            setVideoViews()

            content = videoDetail.containerContent
            episodes = videoDetail.episodes
            trailers = videoDetail.trailers
            specialClips = videoDetail.specialClips
            setupBottomSection()
        }
    }

    private fun observeError() {
        // Posting delays the subscription until after onViewCreated has returned. Any exception
        // while subscribing is discarded.
        Handler(Looper.getMainLooper()).post {
            try {
                viewModel.errorMessage.observe(viewLifecycleOwner) {
                    try {
                        // Errors only hide the progress indicator, and only while the fragment is
                        // attached.
                        if (!isAdded) return@observe
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    internal fun navigateContentDetail(content: Content) {
        // A trailing slash is added to non-empty paths that lack one, so "a/b" becomes "a/b/". The
        // passed Content object is changed in place.
        content.path?.let { path ->
            if (path.isNotEmpty() && path.substring(path.length - 1) != "/") {
                content.path += "/"
            }
        }
        val action = VideoFragmentDirections.toContentDetailFragment(content)
        safeNavigate(findNavController(), action)
    }

    private fun navigateLogin() {
        val action = VideoFragmentDirections.actionVideoFragmentToLoginFragment()
        safeNavigate(findNavController(), action)
    }

    private fun observeGeoBlocking(id: String) {
        // The subscription is posted to the main thread like observeError. A blocked result hides
        // the player container and shows the blurred panel. An unblocked result shows the
        // container and creates a new player each time it is delivered.
        Handler(Looper.getMainLooper()).post {
            try {
                viewModel.getGeoBlockingStatus(id).observe(viewLifecycleOwner) {
                    try {
                        if (!isAdded) return@observe

                        hideProgress()

                        if (it) {
                            requireView().findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.consLytGeoBlocking).visibility = View.VISIBLE

                            updateBackground()
                        } else {
                            requireView().findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.consLytGeoBlocking).visibility = View.GONE

                            startVideoPlayer(isVideoBookmarked, isContentFollowed)
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentVideo.id?.let {
            viewModel.getGeoBlockingStatus(it).removeObservers(this)
        }
    }

    /**
     * Blurs the current video's first image into the geo-blocking background using radius 30 and
     * sampling 6.
     */
    private fun updateBackground() {
        GlideApp.with(this)
            .load(currentVideo.images.get(0))
            .transform(BlurTransformation(30, 6))
            .into(requireView().findViewById<AppCompatImageView>(R.id.ivGeoBlockingBg))
    }

    private fun setContinueWatching() {
        // Nothing is recorded without a logged-in user or a player. Positions are integer-divided
        // by 1000, so 90500 becomes 90.
        val loggedInUser = viewModel.loggedInUser ?: return
        val playerManager: VideoPlayerManager = videoPlayerManager ?: return
        val totalDuration = playerManager.player.duration.toInt() / 1000
        val watchedPosition = playerManager.player.currentPosition.toInt() / 1000
        if (watchedPosition <= 0 || totalDuration <= 0)
            return

        when (currentVideo.videoType) {
            VideoType.Episode -> {
                // Only episodes are tracked. With a total of 1500, position 600 falls in 120..1380
                // and is logged with totalTime 600. Position 60 or 1400 falls outside that range
                // and deletes the stored record instead.
                val isBetweenTheTwoMinuteMarks = watchedPosition in 120..(totalDuration - 120)
                if (isBetweenTheTwoMinuteMarks) {
                    if (watchedPosition == totalDuration)
                        deleteUserRemainingVideo(currentVideo.id.toString())
                    else {
                        val videoLoggerUser = VideoLoggerUser(
                            userId = loggedInUser.email,
                            partId = currentVideo.id,
                            partNumber = partNumber,
                            totalTime = watchedPosition
                        )
                        viewModel.exitVideoLoggerData(videoLoggerUser)
                    }
                } else
                    deleteUserRemainingVideo(currentVideo.id.toString())
            }
            // Trailers and special clips never store or delete progress.
            VideoType.Trailer,
            VideoType.SpecialClip -> {
            }
        }
    }

    /**
     * The id is sent as given, so a null video id arrives as the string "null".
     */
    private fun deleteUserRemainingVideo(
        contentId: String
    ) {
        allContinueWatchingViewModel.deleteUserRemainingVideo(
            contentId = contentId,
            totalTime = duration,
            partNumber = partNumber
        )
    }

}
