/*
 * Shows the detail screen for one content item passed in through navigation arguments, with a
 * header that fades as the app bar collapses, follow buttons, and a tabbed pager of episodes,
 * trailers, special clips and other related items. onViewCreated asks the view model for detail
 * data once, and observeContentDetailData copies the result into the fragment's lists before
 * setupSeriesDetailView binds the pager adapter. The view model, scoped to this fragment, keeps
 * the detail data, the current sort orders and the saved pager state across view recreation. The
 * adapter calls back into this fragment to navigate, re-sort a list or load more of it.
 */
package selsano.view.ui.contentdetail.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.useinsider.insider.Insider

import jp.wasabeef.glide.transformations.BlurTransformation

import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.request.DataOrder
import selsano.view.data.model.request.DataOrder.START_DATE_ASC
import selsano.view.data.model.request.DataOrder.START_DATE_DESC
import selsano.view.data.model.request.DataOrder.VIEW_COUNT_DESC
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.contentdetail.adapter.ContentDetailViewPagerAdapter
import selsano.view.util.AdUtils
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.openUrl
import selsano.view.util.showToast
import kotlinx.android.synthetic.main.fragment_content_detail.view.*

class ContentDetailFragment : BaseFragment() {
  // Lives as long as the fragment rather than its view, so cached detail data and sort orders
  // outlast a recreated view.
  private val viewModel: ContentDetailViewModel by viewModels()
  lateinit var content: Content
  // Latest lists from the detail data, used by watchLastEpisode and navigateVideo; null until the
  // first result arrives.
  private var episodes: List<Video>? = null
  private var trailers: List<Video>? = null
  private var specialClips: List<Video>? = null
  // Each flag turns false at the first empty or null page and is never reset here, so later
  // load-more calls for that list do nothing.
  private var canMoreEpisodesBeLoaded = true
  private var canMoreTrailersBeLoaded = true
  private var canMoreSpecialClipsBeLoaded = true

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_content_detail, container, false)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Read in onCreate so content is set before onViewCreated and every listener uses it.
    content = ContentDetailFragmentArgs.fromBundle(requireArguments()).content
    viewModel
        .putVisitedContent(content)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // With a known id, the follow state comes from the view model; otherwise it is filled in once
    // detail data supplies an id.
    content.id?.let { content.isFollowed = viewModel.isContentFollowed(it) }

    Insider.Instance.apply {
      tagEvent("content_read")
          .addParameterWithString("content_id", content.url)
          .addParameterWithString("subject_name", content.title)
          .build()
    }

    setViews()
    setListeners()

    // Fetches only when the view model has no data yet, so a recreated view reuses the cached
    // result; a content without a url closes the screen instead.
    if (viewModel.contentDetailData.value == null) {
      if (content.url == null) requireActivity().onBackPressed()
      else {
        requireView().progressBar.visibility = View.VISIBLE
        viewModel.getContentDetailData(content.url ?: "", content.path ?: "")
      }
    }
    observeError()
    observeContentDetailData()

    // Paths containing "dizi" get the detailSeries interstitial unit, all others detailProgram.
    if (content.path?.contains("dizi") == true) {
      AdUtils.showPublisherInterstitialAd(requireContext(), AdUtils.detailSeries?.interstitialAdUnit, requireActivity())
    } else {
      AdUtils.showPublisherInterstitialAd(requireContext(), AdUtils.detailProgram?.interstitialAdUnit, requireActivity())
    }
  }

  private fun setViews() {
    // Fills the header from navigation data first; getOrNull(4) gives null when there are fewer
    // than five images.
    setupAppBarViews(content.title, content.images?.getOrNull(4))

    // Both day and time must be null or empty for the bullet; with day "Mon" and time null the
    // text is "Mon " with a trailing space.
    if (content.day.isNullOrEmpty().and(content.time.isNullOrEmpty())) {
      requireView().tvContentDate.text = "●"
    } else {
      requireView().tvContentDate.text = "${content.day ?: ""} ${content.time ?: ""}"
    }
  }

  private fun setListeners() {
    requireView().imgBtnBack.setOnClickListener {
      activity?.onBackPressed()
    }

    requireView().appBar.addOnOffsetChangedListener { appBarLayout, _ ->
      // Collapsed fraction of the app bar, derived from its current position
      val percentage: Float = -(appBarLayout.y / appBarLayout.totalScrollRange)

      // Skips alpha updates once the fragment is no longer added, since requireView would fail
      // without a view.
      if (this@ContentDetailFragment.isAdded) {
        requireView().imgToolbarBackgroundImage?.alpha = 1 - percentage
        requireView().tvToolbarTitle.alpha = percentage
        requireView().imgBtnToolbarFollow.alpha = percentage
        // The 1.25 factor fades the header early: at percentage 0.5 the background is 0.5 and the
        // header 0.375, and the header reaches 0 at 0.8.
        requireView().lytHeaderInfoArea.alpha = 1 - percentage * 1.25f
      }
    }

    requireView().imgBtnFollow.setOnClickListener {
      // The new state is the opposite of the button's activated state; both follow buttons are
      // kept in step, so either gives the same value.
      val toFollow = !requireView().imgBtnFollow.isActivated
      followContent(toFollow, content)
    }

    requireView().imgBtnToolbarFollow.setOnClickListener {
      val toFollow = !requireView().imgBtnToolbarFollow.isActivated
      followContent(toFollow, content)
    }

    requireView().btnWatchLastEpisode.setOnClickListener { watchLastEpisode() }

    // Calling super keeps tab selection moving the pager, and the screen is then logged under
    // "detay" with the tab's text.
    val tabListener = object : TabLayout.ViewPagerOnTabSelectedListener(requireView().vpMain) {
      override fun onTabSelected(tab: TabLayout.Tab) {
        super.onTabSelected(tab)
        logScreen("detay", content.title, tab.text?.toString())
      }
    }
    requireView().tabLytMain.addOnTabSelectedListener(tabListener)
  }

  private fun setupAppBarViews(
      contentTitle: String?,
      contentImageUrl: String?
  ) {
    GlideApp.with(this)
        .load(contentImageUrl)
        .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 4)))
        .into(requireView().imgToolbarBackgroundImage!!)

    GlideApp.with(this)
        .load(contentImageUrl)
        .into(requireView().imgContentImage)

    requireView().tvToolbarTitle.text = contentTitle
    requireView().tvContentTitle.text = contentTitle
    requireView().imgBtnToolbarFollow.isActivated = content.isFollowed == true
    // Follow buttons are disabled without an id, because followContent passes content.id to the
    // view model.
    requireView().imgBtnToolbarFollow.isEnabled = content.id != null
    requireView().imgBtnFollow.isActivated = content.isFollowed == true
    requireView().imgBtnFollow.isEnabled = content.id != null
  }

  private fun setupSeriesDetailView(contentDetailData: ContentDetailData) {
    val contentInfo: ContentInfo? = contentDetailData.contentInfo
    setupAppBarViews(contentInfo?.title, contentInfo?.images?.getOrNull(4))
    // Reads the episodes field assigned in observeContentDetailData; the reorder handlers change
    // only the shared detail data.
    requireView().btnWatchLastEpisode.visibility = if (episodes.isNullOrEmpty()) View.GONE else View.VISIBLE

    val ads = if (content.path?.contains("dizi") == true) AdUtils.seriesScreenAds else AdUtils.programmesScreenAds
    if (contentInfo != null) AdUtils.setContentInfo(contentInfo)

    // The current orders go to the adapter so each list's header can show its active sort.
    val orderList = mutableListOf(
        viewModel.currentEpisodesOrder,
        viewModel.currentTrailersOrder,
        viewModel.currentSpecialClipsOrder)

    // Without saved state a fresh adapter is built; with state from onDestroyView it is restored
    // into the pager and cleared, so the next call builds an adapter again.
    if (viewModel.viewPagerState == null) {
      requireView().vpMain.adapter = ContentDetailViewPagerAdapter(
          requireContext(),
          contentInfo?.isSeries == true,
          ads,
          contentDetailData,
          orderList,
          ::navigateContentInfo,
          {},
          ::navigateActor,
          ::navigateVideo,
          ::navigatePhotoGallery,
          ::navigateNews,
          ::navigateToApplicationForm,
          ::episodesOrderHeaderClick,
          ::trailersOrderHeaderClick,
          ::specialClipsOrderHeaderClick,
          ::getMoreEpisodes,
          ::getMoreTrailers,
          ::getMoreSpecialClips
      )

      requireView().tabLytMain.setupWithViewPager(requireView().vpMain)
    } else {
      requireView().vpMain.onRestoreInstanceState(viewModel.viewPagerState)
      requireView().tabLytMain.setupWithViewPager(requireView().vpMain)
      viewModel.viewPagerState = null
    }
  }

  override fun onDestroyView() {
    // This removes every tab listener, including the logging one added in setListeners, once the
    // view goes; a stopped view keeps them for its return.
    requireView().tabLytMain.clearOnTabSelectedListeners()
    super.onDestroyView()
    // Saving pager state here lets setupSeriesDetailView restore it when the view is recreated.
    viewModel.viewPagerState = requireView().vpMain.onSaveInstanceState()
  }

  private fun watchLastEpisode() {
    // Plays the first item of episodes; nothing happens when the list is null or empty.
    episodes?.firstOrNull()?.let { lastEpisode -> navigateVideo(lastEpisode) }
  }

  // Each header click opens a sort sheet preset to that list's current order and wired to its
  // reorder handler.
  fun episodesOrderHeaderClick() =
      createListOrderBottomSheetDialog(viewModel.currentEpisodesOrder, ::getOrderedEpisodes).show()

  fun trailersOrderHeaderClick() =
      createListOrderBottomSheetDialog(viewModel.currentTrailersOrder, ::getOrderedTrailers).show()

  fun specialClipsOrderHeaderClick() =
      createListOrderBottomSheetDialog(viewModel.currentSpecialClipsOrder, ::getOrderedSpecialClips).show()

  private fun createListOrderBottomSheetDialog(currentOrder: DataOrder,
                                               onOrderSelected: (DataOrder) -> Unit): BottomSheetDialog {
    val dialog = BottomSheetDialog(requireContext())
    dialog.setContentView(R.layout.bottomsheet_contentdetail_order)
    // A transparent window background leaves only the sheet layout's own background drawn.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // The current order is checked before the listener is attached, so presetting it does not
    // trigger onOrderSelected; the when has to cover every DataOrder value.
    dialog.findViewById<RadioGroup>(R.id.radioGroupOrderOptions)!!.check(when (currentOrder) {
      START_DATE_DESC -> R.id.rbOrderStartDateDesc
      START_DATE_ASC -> R.id.rbOrderStartDateAsc
      VIEW_COUNT_DESC -> R.id.rbOrderViewCountDesc
    })

    dialog.findViewById<RadioGroup>(R.id.radioGroupOrderOptions)!!.setOnCheckedChangeListener { _, checkedId ->
      when(checkedId) {
        R.id.rbOrderStartDateDesc -> onOrderSelected(START_DATE_DESC)
        R.id.rbOrderStartDateAsc -> onOrderSelected(START_DATE_ASC)
        R.id.rbOrderViewCountDesc -> onOrderSelected(VIEW_COUNT_DESC)
      }
      // Any change closes the sheet after reporting the chosen order.
      dialog.dismiss()
    }

    return dialog
  }

  private fun selectEpisodesTab() {
    // The adapter must already be a ContentDetailViewPagerAdapter, or the cast throws.
    requireView().vpMain.currentItem =
        (requireView().vpMain.adapter as ContentDetailViewPagerAdapter).episodesTabIndex
  }

  private fun selectTrailersTab() {
    requireView().vpMain.currentItem =
        (requireView().vpMain.adapter as ContentDetailViewPagerAdapter).trailersTabIndex
  }

  private fun selectSpecialClipsTab() {
    requireView().vpMain.currentItem =
        (requireView().vpMain.adapter as ContentDetailViewPagerAdapter).specialClipsTabIndex
  }

  private fun observeContentDetailData() {
    viewModel.contentDetailData.observe(viewLifecycleOwner) { contentDetailData ->
      requireView().progressBar?.visibility = View.GONE

      // Navigation data may lack an id; the detail result's id is adopted and the follow state is
      // looked up then.
      if (content.id == null) {
        content.id = contentDetailData.contentInfo?.id
        content.id?.let { content.isFollowed = viewModel.isContentFollowed(it) }
      }
      // Detail data without a path keeps the content's own.
      content.path = contentDetailData.contentInfo?.path ?: content.path
      episodes = contentDetailData.episodes
      trailers = contentDetailData.trailers
      specialClips = contentDetailData.specialClips
      // The lists are stored before setupSeriesDetailView so the last-episode button reflects
      // them.
      setupSeriesDetailView(contentDetailData)
    }
  }

  private fun followContent(toFollow: Boolean, content: Content) {
    // Logged-out users go to login and the buttons stay unchanged.
    if (viewModel.loggedInUser == null) navigateLogin()
    else {
      // Both buttons show the requested state at once and are disabled until the view model's
      // result arrives.
      requireView().imgBtnToolbarFollow.isEnabled = false
      requireView().imgBtnToolbarFollow.isActivated = toFollow
      requireView().imgBtnFollow.isEnabled = false
      requireView().imgBtnFollow.isActivated = toFollow

      viewModel.followContent(content.id, toFollow, content)
          ?.observe(viewLifecycleOwner) { succeed ->
            if (succeed) {
              if (toFollow) showSuccessMessage(getString(R.string.success_follow_content_message))
            } else {
              // On failure both buttons revert to the old state; in either case they are enabled
              // again below.
              requireView().imgBtnFollow.isActivated = !toFollow
              requireView().imgBtnToolbarFollow.isActivated = !toFollow
              requireContext().showToast(R.string.unexpected_error_msg)
            }

            requireView().imgBtnFollow.isEnabled = true
            requireView().imgBtnToolbarFollow.isEnabled = true
          }
    }
  }

  // Called by the adapter when a list needs more items; content.path must be non-null, and each
  // call adds a new observer on the returned data.
  fun getMoreEpisodes(newVideosCallback: (List<Video>) -> Unit) {
    if (canMoreEpisodesBeLoaded) {
      viewModel
          .getEpisodes(content.title, content.path!!, viewModel.currentEpisodesOrder)
          .observe(viewLifecycleOwner) { newEpisodes ->
            if (newEpisodes.isNullOrEmpty()) {
              canMoreEpisodesBeLoaded = false
            } else newVideosCallback(newEpisodes)
          }
    }
  }

  fun getMoreTrailers(newVideosCallback: (List<Video>) -> Unit) {
    if (canMoreTrailersBeLoaded) {
      viewModel
          .getTrailers(content.title, content.path!!, viewModel.currentTrailersOrder)
          .observe(viewLifecycleOwner) { newTrailers ->
            if (newTrailers.isNullOrEmpty()) {
              canMoreTrailersBeLoaded = false
            } else newVideosCallback(newTrailers)
          }
    }
  }

  fun getMoreSpecialClips(newVideosCallback: (List<Video>) -> Unit) {
    if (canMoreSpecialClipsBeLoaded) {
      viewModel
          .getSpecialClips(content.title, content.path!!, viewModel.currentSpecialClipsOrder)
          .observe(viewLifecycleOwner) { newSpecialClips ->
            if (newSpecialClips.isNullOrEmpty()) {
              canMoreSpecialClipsBeLoaded = false
            } else newVideosCallback(newSpecialClips)
          }
    }
  }

  // Reloads episodes in the chosen order and writes them into the view model's cached detail data
  // in place; that data must already exist.
  private fun getOrderedEpisodes(order: DataOrder) {
    viewModel
        .getEpisodes(content.title, content.path!!, order)
        .observe(viewLifecycleOwner) { episodes ->
          hideProgressDialog()

          val contentDetailData = viewModel.contentDetailData.value!!.apply {
            this.episodes = episodes
          }
          // Rebuilds the pager with the updated data, then points it at the episodes tab of the
          // new adapter.
          setupSeriesDetailView(contentDetailData)
          selectEpisodesTab()
        }
  }

  // Same flow as getOrderedEpisodes, for trailers.
  private fun getOrderedTrailers(order: DataOrder) {
    viewModel
        .getTrailers(content.title, content.path!!, order)
        .observe(viewLifecycleOwner) { trailers ->
          hideProgressDialog()

          val contentDetailData = viewModel.contentDetailData.value!!.apply {
            this.trailers = trailers
          }
          setupSeriesDetailView(contentDetailData)
          selectTrailersTab()
        }
  }

  // Same flow as getOrderedEpisodes, for special clips.
  private fun getOrderedSpecialClips(order: DataOrder) {
    viewModel
        .getSpecialClips(content.title, content.path!!, order)
        .observe(viewLifecycleOwner) { specialClips ->
          hideProgressDialog()

          val contentDetailData = viewModel.contentDetailData.value!!.apply {
            this.specialClips = specialClips
          }
          setupSeriesDetailView(contentDetailData)
          selectSpecialClipsTab()
        }
  }

  private fun observeError() {}

  // This and the other navigate functions are handed to the pager adapter as item click callbacks.
  fun navigateActor(actor: Actor) =
      findNavController().safeNavigate(ContentDetailFragmentDirections.toActorFragment(actor))

  fun navigateContentInfo(contentInfo: ContentInfo) =
      findNavController().safeNavigate(ContentDetailFragmentDirections.toContentInfoFragment(contentInfo))

  fun navigateNews(news: News) =
      findNavController().safeNavigate(ContentDetailFragmentDirections.toNewsFragment(news, content, null, null))

  // The three lists go along as arrays, each null when that list was never loaded.
  fun navigateVideo(video: Video) {
    findNavController().safeNavigate(
        ContentDetailFragmentDirections.toVideoFragment(
            content,
            video,
            episodes?.toTypedArray(),
            specialClips?.toTypedArray(),
            trailers?.toTypedArray()
        )
    )
  }

  fun navigatePhotoGallery(photoGallery: PhotoGallery) =
      findNavController().safeNavigate(ContentDetailFragmentDirections.toPhotoGalleryFragment(photoGallery, null))

  // Application forms open by url through openUrl instead of the navigation graph.
  fun navigateToApplicationForm(applicationForm: ApplicationForm) =
      requireContext().openUrl(applicationForm.url)

  private fun navigateLogin() =
      findNavController().safeNavigate(ContentDetailFragmentDirections.actionContentDetailFragmentToLoginFragment())

  override fun onResume() {
    super.onResume()
    // A recreated view has only its saved page restored, so its pager is bound from cached data
    // here; a view that was only in the background keeps its pager, tab and loaded pages.
    viewModel.contentDetailData.value?.let { if (requireView().vpMain.adapter == null) setupSeriesDetailView(it) }
  }
}
