/*
 * Shows a live stream player above today's programme guide. onViewCreated sizes the player and the
 * geo-blocking panel, wires listeners and observers, then requests TV guide data. When that data
 * arrives, today's on-air entry becomes currentContent, the player starts, the guide list is
 * built, and an hourly Timer begins. Each tick runs MinuteTask, which calls observeGeoBlocking on
 * the main thread to swap between the player and the geo-blocking panel. currentContent is shared
 * by the title click, the share button and the player.
 */
package selsano.view.ui.live.fragment

import android.content.Context
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Timer

import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.remote.Def
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.util.ExoPlayerUtil
import selsano.view.util.TimeUtils
import selsano.view.util.helper.shareUrl
import selsano.view.util.manager.GtmManager
import selsano.view.util.manager.VideoPlayerManager

import kotlinx.android.synthetic.main.fragment_live.view.*

class LiveFragment : BaseFragment() {

    // Scoped to this fragment, so guide data and errors survive view recreation while the fragment
    // lives.
    private val viewModel: LiveViewModel by viewModels()

    // Set in onCreate, before any view callback, so it is ready when the player is created and
    // when onPause unregisters the player's listener.
    private lateinit var sensorManager: SensorManager
    // Stays null until the first guide data arrives, so onPause does nothing before then.
    private var videoPlayerManager: VideoPlayerManager? = null

    // The first entry of today's guide flagged as on air; if none is flagged it stays null and a
    // title click does nothing.
    private var currentContent: EpgContent? = null
    // Replaced each time guide data arrives, and cancelled in onDestroyView.
    private var geoBlockingTimer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        GtmManager.logLiveBroadcast(requireContext())

        // Hide bottom navigation bar
        hideBottomNav()

        // Set video player height
        requireView().frmLytPlayerViewContainer.layoutParams =
            (requireView().frmLytPlayerViewContainer.layoutParams as LinearLayout.LayoutParams).apply {
                // Both containers get the same height, so swapping their visibility keeps the
                // layout below in place.
                height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
            }

        // Give the geo blocking layout the same height as the video player
        requireView().consLytGeoBlocking.layoutParams =
            (requireView().consLytGeoBlocking.layoutParams as LinearLayout.LayoutParams).apply {
                height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
            }

        // Listeners and observers are attached before the request on the last line of this method.
        setListeners()
        observeTvGuideData()
        observeError()

        // Show progress until the TV guide data or an error arrives
        showProgress()

        viewModel.getTvGuideData()
    }

    private fun setListeners() {
        requireView().lytTitle.setOnClickListener {
            currentContent?.let {
                navigateContentDetail(it)
            }
        }
        requireView().ivBackBtn.setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().ivShare.setOnClickListener {
            requireContext().shareUrl("/canli-yayin",currentContent?.title.toString())
        }
    }

    // The share URL comes from the same path the share button uses, and the title comes from
    // currentContent, so this must run after currentContent is chosen.
    private fun startVideoPlayer(liveId: String?, liveUrl: String?) {
        val seoUrl = Def.getSharableUrl("/canli-yayin")
        videoPlayerManager = VideoPlayerManager(
            fragment = this,
            lytPlayerViewContainer = requireView().frmLytPlayerViewContainer,
            videoUrl = liveUrl,
            videoTitle = currentContent?.title,
            shareUrl = seoUrl,
            videoId = liveId,
            isLiveStream = true,
            currentVideo = currentContent?.url,
            content = null, loggedInUser = null,
            sensorManager = sensorManager
        )
        videoPlayerManager?.start()
    }

    private fun setCurrentContentViews(hashTag: String) {
        // An empty hashtag hides its row entirely instead of showing a blank label.
        if (hashTag.isEmpty()) {
            requireView().lytHashtag.visibility = View.GONE
        } else {
            requireView().lytHashtag.visibility = View.VISIBLE
            requireView().tvHashtag.text = hashTag
        }
        requireView().tvLiveContentTitle.text = currentContent?.title
        // Only the first tag is shown; with a null or empty tag list the tag view is hidden.
        currentContent?.tags?.getOrNull(0)?.let {
            requireView().tvLiveContentTag.text = it
        } ?: kotlin.run {
            requireView().tvLiveContentTag.visibility = View.GONE
        }
    }

    // Item clicks toggle selection through onItemLayoutClick, and content clicks open the detail
    // screen through navigateContentDetail.
    private fun setupEpgSection(currentDayEpg: List<EpgContent>) {
        val rvEpgItemList = createEpgRvItemList(currentDayEpg)
        requireView().rvEpg.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )
        requireView().rvEpg.adapter =
            GenericRvAdapter(
                rvEpgItemList,
                epgContentLayoutClickCallback = ::onItemLayoutClick,
                epgContentClickCallback = ::navigateContentDetail
            )
    }

    override fun onDestroyView() {
        // The hourly geo-blocking check runs only while this view exists.
        geoBlockingTimer?.cancel()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        videoPlayerManager?.let {
            // Runs only once a player exists, and removes the player's sensor listener while
            // paused.
            sensorManager.unregisterListener(it.sensorEventListener!!)
        }
    }

    fun navigateContentDetail(epgContent: EpgContent) {
        val content = Content.create(epgContent)
        content.url?.let {
            // Navigates only for a non-empty URL that does not contain "sinema"; a null URL does
            // nothing.
            if (it.isNotEmpty() && !it.contains("sinema")) {
                findNavController().safeNavigate(LiveFragmentDirections.toContentDetailFragment(content))
            }
        }
    }

    // The list is laid out as one type 91 item, a type 100 section title, one type 150 item per
    // guide entry, then one type 92 item. Three entries give six items, with the entries at
    // positions 2 to 4.
    private fun createEpgRvItemList(currentDayEpg: List<EpgContent>): List<GenericRvModel<*>> {
        val rvEpgItemList = ArrayList<GenericRvModel<*>>()
        rvEpgItemList.add(
            GenericRvModel(
                itemType = 91,
                data = null
            )
        )
        rvEpgItemList.add(
            GenericRvModel(
                itemType = 100,
                data = getString(R.string.sectiontitle_epg)
            )
        )
        currentDayEpg.forEach { epgContent ->
            rvEpgItemList.add(
                GenericRvModel(
                    itemType = 150,
                    data = epgContent
                )
            )
        }
        rvEpgItemList.add(
            GenericRvModel(
                itemType = 92,
                data = null
            )
        )
        return rvEpgItemList
    }

    // The clicked entry flips its selected flag and every other entry is cleared, so at most one
    // entry stays selected. Clicking the selected entry again deselects it.
    fun onItemLayoutClick(clickPosition: Int) {
        val rvEpgAdapter = (requireView().rvEpg.adapter as GenericRvAdapter)
        rvEpgAdapter.itemList.forEachIndexed { index, item ->
            if (item.itemType == 150) {
                if (index == clickPosition) {
                    (item.data as EpgContent).apply {
                        this.selected = !this.selected
                    }
                } else {
                    (item.data as EpgContent).apply {
                        this.selected = false
                    }
                }
            }
        }
        val startIndex = rvEpgAdapter.itemList.indexOfFirst { it.itemType == 150 }
        val endIndex = rvEpgAdapter.itemList.indexOfLast { it.itemType == 150 }
        // The second argument is an item count. Exactly two items precede the first entry, so
        // endIndex-1 equals the entry count; with entries at 2 to 4 it refreshes positions 2, 3
        // and 4.
        rvEpgAdapter.notifyItemRangeChanged(startIndex,endIndex-1)
    }

    // Observers
    private fun observeTvGuideData() {
        viewModel.tvGuideData.observe(viewLifecycleOwner) {
            hideProgress()
            val todayIndex = TimeUtils.getCurrentDayIndex()
            // todayIndex picks today's day out of epgByDays.
            val currentDayEpg = it.epgByDays[todayIndex].epgContents
            for (epg in currentDayEpg) {
                // Only the first entry flagged as on air is taken; its flag is cleared before it
                // becomes currentContent.
                if (epg.isOnLive) {
                    epg.isOnLive = false
                    currentContent = epg
                    break
                }
            }
            it.liveId?.let { liveId ->
                geoBlockingTimer?.cancel()
                geoBlockingTimer = Timer().apply { schedule(MinuteTask(this@LiveFragment, liveId), 0, (60 * 60 * 1000).toLong()) }
            }
            // The player starts even when liveId is null; only the geo-blocking timer depends on
            // it.
            startVideoPlayer(it.liveId, it.liveUrl)
            setCurrentContentViews(it.hashTag)
            setupEpgSection(currentDayEpg)
        }
    }


    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgress()
            showMessage(it)
        }
    }

    // Called from the Timer's background thread, so the work is posted to the main looper, where
    // LiveData observation and view access must happen.
    fun observeGeoBlocking(liveId: String) {
        Handler(Looper.getMainLooper()).post {
            // A tick can still land after the view is gone, and viewLifecycleOwner would then
            // throw.
            if (view == null)
                return@post
            // Each call adds a new observer to the LiveData returned for this check, bound to the
            // view's lifecycle. A true value means blocked: the player is hidden and the
            // geo-blocking panel is shown.
            viewModel.getGeoBlockingStatus(liveId).observe(viewLifecycleOwner) {
                try {
                    if (it) {
                        requireView().frmLytPlayerViewContainer.visibility = View.GONE
                        requireView().consLytGeoBlocking.visibility = View.VISIBLE
                    } else {
                        requireView().frmLytPlayerViewContainer.visibility = View.VISIBLE
                        requireView().consLytGeoBlocking.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
