/*
 * Builds the home screen as one vertical RecyclerView from HomeViewModel data and turns row,
 * toolbar and slider clicks into Navigation-component moves through safeNavigate. A second path
 * handles push deep links: the application's deepLinkData is parsed for a "page" query parameter.
 * Depending on that page, the fragment either navigates after a short delay or asks the view model
 * to load data and navigates from an observer when the data arrives. The episodes, trailers and
 * specialClips fields are shared state between the content-detail observer and the delayed video
 * navigation that reads them. Home rendering depends on the logged-in user read from the view
 * model when each homeData value arrives.
 */
package selsano.view.ui.root.home.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.useinsider.insider.Insider
import selsano.view.CustomApplication
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.HomeData
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.response.home.HomeSliderContentType
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.util.helper.openUrl
import selsano.view.util.showToast

class HomeFragment : BaseFragment() {

    companion object {
        fun newInstance(): HomeFragment = HomeFragment()
    }

    /**
     * Scoped to this fragment by viewModels(), so homeData and allContents outlive a recreated
     * view; onViewCreated relies on this to skip reloading.
     */
    private val viewModel: HomeViewModel by viewModels()

    var photoGallery: PhotoGallery? = null
    /**
     * Overwritten on each content-detail emission in observeContentDetailData and read later,
     * inside a delayed runnable, when the video destination's arguments are built.
     */
    private var episodes: List<Video>? = null
    private var specialClips: List<Video>? = null
    private var trailers: List<Video>? = null
    /**
     * Set to the continue-watching list while the home list is built for a logged-in user, even
     * when that list is empty.
     */
    var remainingList: List<UserRemainingResponse>? = null

    /**
     * Replaced in onCreate by the activity's own Application instance before deepLinkData is
     * observed.
     */
    private var application: CustomApplication = CustomApplication()
    /**
     * Deep links are observed with the fragment itself as lifecycle owner, so this observer starts
     * before any view exists and survives view recreation, unlike the view-scoped observers below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeDeepLinkData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("anasayfa")

        // The progress indicator shown here is hidden only when homeData or errorMessage emits.
        showProgress()

        // Loading only when no value is held keeps a recreated view from refetching; the retained
        // value is delivered again to the observer registered in observeHomeData.
        if (viewModel.homeData.value == null) {
            viewModel.loadHomeData()
        }

        if (viewModel.allContents.value == null) {
            viewModel.loadAllContents()
        }

        observeHomeData()
        observeError()
        observeNotificationReadStatus()
        setListeners()
        // Reports a home page visit to the Insider SDK each time the view is created.
        Insider.Instance.visitHomePage()
    }

    private fun setListeners() {
        requireView().findViewById<ImageView>(R.id.img_toolbar_logo).setOnClickListener { scrollToTop() }
        requireView().findViewById<ImageView>(R.id.img_live).setOnClickListener { navigateToLive() }
        requireView().findViewById<ImageView>(R.id.img_search_icon).setOnClickListener { navigateToSearch() }
        // The read notice is sent before navigating away; its observer is bound to this view's
        // lifecycle, so a reply arriving after the view is destroyed is not delivered.
        requireView().findViewById<AppCompatImageView>(R.id.iv_nofitication).setOnClickListener {
            observeAfterSendNotificationRead()
            navigateToNotification()
        }
    }

    /**
     * Runs on every homeData emission and installs a fresh layout manager and adapter, so the
     * whole list is rebuilt and the scroll position starts again at the top.
     */
    private fun setupHomeRecyclerView(homeDataResponse: HomeData) {
        val homeRvItemList = createHomeRvItemList(homeDataResponse)

        requireView().findViewById<RecyclerView>(R.id.rv_home).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_home).adapter = GenericRvAdapter(
            rvItemList = homeRvItemList,
            onSliderItemClick = ::onSliderItemClick,
            onEpisodeItemClick = { item -> navigateToVideo(item) },
            onTrailerItemClick = { trailerList, index -> navigateToTrailers(trailerList, index) },
            onSerieItemClick = { item -> navigateToContentDetail(item) },
            onContinueWatchingItemClick = ::navigateToVideoForContinueWatching,
            onAllContentClickForSerie = { navigateToMyFollowings() },
            onAllContentClickForSaved = { navigateToMySavedVideos() },
            onFollowClick = ::followContent,
            onAllContinueClick = { navigateToAllContinue() },
            onSignUpClick = { navigateToSignUp() }
        )
    }

    /**
     * A live flag wins over contentType: an item with liveContent true and type Movie opens the
     * live screen. Unlisted types do nothing, and a PhotoGallery item with a null url also does
     * nothing.
     */
    fun onSliderItemClick(item: HomeSliderItem) {
        if (item.liveContent) return navigateToLive()

        when (item.contentType) {
            HomeSliderContentType.Movie,
            HomeSliderContentType.Episode,
            HomeSliderContentType.PlayList,
            HomeSliderContentType.Clip -> navigateToVideo(Video.create(item))
            HomeSliderContentType.Content,
            HomeSliderContentType.SerieContainer,
            HomeSliderContentType.TVShow -> navigateToContentDetail(Content.create(item))
            HomeSliderContentType.PhotoGallery -> item.url?.let { navigateToPhotoGallery(it) }
            HomeSliderContentType.Article -> {
                navigateToNews(item.url, item.containerUrl)
            }
            // Form and Page items leave the in-app navigation and are handed to openUrl with the
            // item url.
            HomeSliderContentType.Form,
            HomeSliderContentType.Page -> {
                requireContext().openUrl(item.url)
            }

            else -> {}
        }
    }

    /**
     * Row order is fixed: code 80 first, then slider, trailers, series and programs, then code 81,
     * then a block that depends on login, and code 82 last. Example: a guest with sliders, series
     * and two visited contents gets 80, 110, 100, 112, 81, 101, 100, 104, 82. Each code is handed
     * to GenericRvAdapter, which decides how to show it.
     */
    private fun createHomeRvItemList(homeDataResponse: HomeData): List<GenericRvModel<*>> {
        val rvItemList = mutableListOf<GenericRvModel<*>>()

        rvItemList.add(
            GenericRvModel<Any>(80, null)
        )

        homeDataResponse.sliderData?.let { items ->
            rvItemList.add(GenericRvModel(110, items))
        }

        // The trailers pair is destructured into a header item and its list, and both rows are
        // skipped when that list is null or empty.
        homeDataResponse.trailersData
            ?.let { (parentItem, sectionItems) ->
                if (!sectionItems.isNullOrEmpty()) {
                    rvItemList.add(GenericRvModel(100, parentItem))
                    rvItemList.add(GenericRvModel(111, sectionItems))
                }
            }

        // Series and programs have no emptiness check, so a non-null pair with an empty list still
        // adds both rows.
        homeDataResponse.seriesData
            ?.let { (parentItem, sectionItems) ->
                rvItemList.add(GenericRvModel(100, parentItem))
                rvItemList.add(GenericRvModel(112, sectionItems))
            }

        homeDataResponse.programsData
            ?.let { (parentItem, sectionItems) ->
                rvItemList.add(GenericRvModel(100, parentItem))
                rvItemList.add(GenericRvModel(113, sectionItems))
            }

        rvItemList.add(
            GenericRvModel<Any>(81, null)
        )

        // The login check happens at build time, so a login or logout only changes the rows on the
        // next homeData emission.
        if (viewModel.loggedInUser != null) {
            homeDataResponse.continueWatchingList?.let { items ->

                if (items.isNotEmpty()) {

                    rvItemList.add(
                        GenericRvModel(142, items)
                    )
                }
                remainingList = items
            }
            // Followed and saved lists are read from the view model as they stand when homeData
            // emits, not from the home response.
            viewModel.followedContents?.let { items ->

                if (items.isNotEmpty()) {
                    rvItemList.add(
                        GenericRvModel(102, items)
                    )
                }
            }

            viewModel.savedVideos?.let { items ->

                if (items.isNotEmpty()) {
                    rvItemList.add(
                        GenericRvModel(103, items)
                    )
                }
            }
            // One titled header row is followed by one row per video, so three special videos add
            // four rows.
            homeDataResponse.specialToMeVideos?.let { items ->

                if (items.isNotEmpty()) {
                    rvItemList.add(
                        GenericRvModel(
                            100,
                            getString(R.string.home_section_title_special_to_me)
                        )
                    )

                    items.forEach {
                        rvItemList.add(
                            GenericRvModel(136, it)
                        )
                    }
                }
            }
        } else {
            // Guests get the code 101 row, then the last-visited title and list only when visited
            // contents exist and are non-empty.
            rvItemList.add(
                GenericRvModel<Any>(101, null)
            )

            viewModel.visitedContents?.let {
                if (it.isNotEmpty()) {
                    rvItemList.add(
                        GenericRvModel(
                            100,
                            getString(R.string.home_section_title_last_visited)
                        )
                    )
                    rvItemList.add(
                        GenericRvModel(104, it)
                    )
                }
            }
        }

        rvItemList.add(
            GenericRvModel<Any>(82, null)
        )

        return rvItemList
    }

    /**
     * Smooth scrolling animates through the rows between the current position and the first one.
     */
    private fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.rv_home).smoothScrollToPosition(0)
    }

    /**
     * Guests are sent to login instead. The target state is worked out before the request from the
     * current flag: null or false means follow, true means unfollow. On success the item is
     * changed in place and a message is shown only for a follow. On failure the whole home data is
     * reloaded behind the progress indicator and a toast is shown. A missing email is sent as an
     * empty string.
     */
    fun followContent(item: Content) {
        val loggedInUser = viewModel.loggedInUser
        if (loggedInUser == null) {
            navigateToLogin()
        } else {
            val followEnabled = item.isFollowed != true
            val isFollowContentSuccessful = viewModel.followContent(
                emailAddress = loggedInUser.email ?: "",
                content = item
            )
            // When the view model returns null, no observer is attached and the click has no
            // visible effect.
            isFollowContentSuccessful?.observe(viewLifecycleOwner) { isSuccessful ->
                if (isSuccessful) {
                    item.isFollowed = followEnabled
                    if (followEnabled) showSuccessMessage(getString(R.string.success_follow_content_message))
                } else {
                    showProgress()
                    viewModel.loadHomeData()
                    requireContext().showToast(R.string.unexpected_error_msg)
                }
            }
        }
    }

    /**
     * For a logged-in user, swaps the toolbar bell between the read and unread drawables each time
     * the status emits; guests keep the layout's default icon.
     */
    private fun observeNotificationReadStatus() {
        viewModel.loggedInUser?.let {
            val readStatus = viewModel.getNotificationStatus(emailAddress = it.email.orEmpty())

            readStatus?.observe(viewLifecycleOwner) { isRead ->
                if (isRead) requireView().findViewById<AppCompatImageView>(R.id.iv_nofitication)
                    .setImageResource(R.drawable.ic_notification_read)
                else requireView().findViewById<AppCompatImageView>(R.id.iv_nofitication)
                    .setImageResource(R.drawable.ic_notification_not_read)
            }
        }
    }

    /**
     * A true result switches the bell to the read drawable; a false result leaves the icon
     * unchanged.
     */
    private fun observeAfterSendNotificationRead() {
        viewModel.loggedInUser?.let {
            viewModel.sendNotificationReadInfo(
                emailAddress = it.email.orEmpty()
            )?.observe(viewLifecycleOwner) { result ->
                if (result) requireView().findViewById<AppCompatImageView>(R.id.iv_nofitication)
                    .setImageResource(R.drawable.ic_notification_read)
            }
        }
    }

    /**
     * The homeData observer first hides progress and then rebuilds the list. The notification and
     * user-attribute steps that follow run once per view, not once per emission.
     */
    private fun observeHomeData() {
        viewModel.homeData.observe(viewLifecycleOwner) { data ->
            hideProgress()
            setupHomeRecyclerView(data)
        }
        observeNotificationReadStatus()
        observeUserData()
    }

    /**
     * Runs only when a user with a non-null email is logged in, and copies that user's name, email
     * and id into Insider custom attributes.
     */
    private fun observeUserData() {
        if (viewModel.loggedInUser != null && viewModel.loggedInUser!!.email != null) {
            Insider.Instance.getCurrentUser()
                .setCustomAttributeWithString("name", viewModel.loggedInUser!!.fullName)
            Insider.Instance.getCurrentUser()
                .setCustomAttributeWithString("email", viewModel.loggedInUser!!.email)
            Insider.Instance.getCurrentUser()
                .setCustomAttributeWithString("user_id", viewModel.loggedInUser!!.id)
        }
    }

    /**
     * Each error hides the progress indicator and passes the message to showMessage.
     */
    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            hideProgress()
            showMessage(error)
        }
    }

    /**
     * The cast requires an attached activity whose application is a CustomApplication; otherwise
     * it throws.
     */
    private fun observeDeepLinkData() {
        application = activity?.application as CustomApplication

        // A missing "url" entry becomes the text "null", which parses to a Uri with no page
        // parameter, so nothing happens.
        application.deepLinkData.observe(this) { deepLinkData ->
            val data = Uri.parse(deepLinkData["url"].toString())
            pushClickNavigator(data)
        }
    }

    fun navigateToTrailers(trailers: List<TrailerContainer>, selectedTrailerIndex: Int) {
        // The trailer list is turned into an array to fit the navigation argument, along with the
        // index of the tapped trailer.
        val action = HomeFragmentDirections.toTrailersFragment(trailers.toTypedArray(), selectedTrailerIndex)
        safeNavigate(findNavController(), action)
    }

    fun navigateToContentDetail(item: Content) {
        val action = HomeFragmentDirections.toContentDetailFragment(item)
        safeNavigate(findNavController(), action)
    }

    fun navigateToVideo(item: Video) {
        val action = HomeFragmentDirections.toVideoFragment(null, item, null, null, null)
        safeNavigate(findNavController(), action)
    }

    /**
     * Rebuilds a Video from a continue-watching entry. A null title throws here, and a null image
     * becomes the single text "null" in images. The type is set to Episode whatever the entry was,
     * and the extra argument is the duration, or 0 when it is null.
     */
    fun navigateToVideoForContinueWatching(item: UserRemainingResponse) {
        val images = listOf(item.image.toString())
        val video = Video(
            id = item.contentId,
            title = item.title!!,
            text = "",
            description = "",
            url = item.url,
            images = images,
            duration = item.duration,
            videoUrl = item.mediaFile.toString(),
            containerTitle = item.containerTitle,
            containerUrl = item.containerUrl,
            containerSelfPath = item.containerSelfPath,
            viewCount = null,
            videoType = VideoType.Episode,
            isSaved = false
        )
        val action = HomeFragmentDirections.toVideoFragment(null, video, null, null, null, video.duration ?: 0)
        safeNavigate(findNavController(), action)
    }

    fun navigateToMyFollowings() {
        // The three profile navigations differ only in initialTabIndex: 2 here, 3 for saved videos, 4
        // for notifications.
        val action = HomeFragmentDirections.toProfileFragment(initialTabIndex = 2)
        safeNavigate(findNavController(), action)
    }

    fun navigateToMySavedVideos() {
        val action = HomeFragmentDirections.toProfileFragment(initialTabIndex = 3)
        safeNavigate(findNavController(), action)
    }

    private fun navigateToNotification() {
        val action = HomeFragmentDirections.toProfileFragment(initialTabIndex = 4)
        safeNavigate(findNavController(), action)
    }

    private fun navigateToLive() = safeNavigate(findNavController(), HomeFragmentDirections.toLiveFragment())

    private fun navigateToNews(newsUrl: String?, containerUrl: String?) {
        val action = HomeFragmentDirections.toNewsFragment(null, null, newsUrl, containerUrl)
        safeNavigate(findNavController(), action)
    }

    private fun navigateToPhotoGallery(photoGalleryUrl: String) {
        val action = HomeFragmentDirections.toPhotoGalleryFragment(null, photoGalleryUrl)
        safeNavigate(findNavController(), action)
    }

    private fun navigateToSearch() {
        safeNavigate(findNavController(), HomeFragmentDirections.toSearchFragment())
    }

    private fun navigateToLogin() {
        safeNavigate(findNavController(), HomeFragmentDirections.actionHomeFragmentToLoginFragment())
    }

    fun navigateToSignUp() {
        safeNavigate(findNavController(), HomeFragmentDirections.actionHomeFragmentToSignUpFragment())
    }

    fun navigateToAllContinue() {
        safeNavigate(findNavController(), HomeFragmentDirections.toAllContinueWatchingFragment())
    }

    /**
     * Unknown or missing page values do nothing. Most branches wait 1500 ms and then check
     * isAdded, so a fragment detached in the meantime does not navigate.
     */
    private fun pushClickNavigator(data: Uri) {
        val page = data.getQueryParameter("page")
        if (page != null) {
            when (page) {
                "story-detail" -> {
                    val url = data.getQueryParameter("url")
                    val selfPath = data.getQueryParameter("selfPath")
                    // The observer is attached even when url or selfPath is missing, so it reacts
                    // to whatever content detail value the view model already holds or later
                    // loads.
                    if (url != null && selfPath != null) viewModel.getContentDetailData(url, selfPath)
                    observeStoryData()
                }

                "video-player" -> {
                    val url = data.getQueryParameter("url")
                    val selfPath = data.getQueryParameter("selfPath")
                    val id = data.getQueryParameter("contentId")
                    val type = data.getQueryParameter("type")
                    if (url != null && selfPath != null) {
                        viewModel.getContentDetailData(url, selfPath)
                    }
                    // The load needs only url and selfPath, but opening the video also needs type
                    // and contentId; without them the data loads and nothing navigates.
                    if (type != null && id != null && selfPath != null && url != null) {
                        observeContentDetailData(type, id, selfPath, url)
                    }
                }

                "photo-gallery" -> {
                    // The gallery is loaded and observed only when a photoUrl parameter is
                    // present, and that same url is passed on to the destination.
                    val photoGalleryUrl = data.getQueryParameter("photoUrl")
                    if (photoGalleryUrl != null) {
                        viewModel.getPhotoGallery(photoGalleryUrl)
                        observePhotoGallery(photoGalleryUrl)
                    }
                }

                "news-detail" -> {
                    val newsUrl = data.getQueryParameter("newsUrl")
                    val contentUrl = data.getQueryParameter("url")
                    if (newsUrl != null && contentUrl != null) {
                        // News needs no prior load, so it navigates straight after the delay with
                        // both urls.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (isAdded) {
                                navigateToNews(newsUrl, contentUrl)
                            }
                        }, 1500)
                    }
                }

                "summary-detail" -> {
                    // The "url" parameter is used as the series id, and newsUrl becomes the url
                    // argument of the news destination.
                    val seriesId = data.getQueryParameter("url")
                    val newsUrl = data.getQueryParameter("newsUrl")
                    val selfPath = data.getQueryParameter("selfPath")
                    val type = data.getQueryParameter("type")
                    if (seriesId != null && selfPath != null) {
                        viewModel.getContentDetailData(seriesId, selfPath)
                        if (newsUrl != null && type != null) {
                            observeSummaryData(seriesId, selfPath, newsUrl, type)
                        }
                    }
                }

                "series-program-detail" -> {
                    val url = data.getQueryParameter("url")
                    val type = data.getQueryParameter("type")
                    // Shared across emissions: keeps the last match when a later emission has none
                    var pushNotificationSeries: Content? = null
                    // On every allContents emission, type "series" searches series plus
                    // archiveSeries, and any other value searches programs plus archivePrograms. A
                    // null list in the chosen pair throws. Each emission that still holds a match
                    // schedules one more delayed navigation.
                    viewModel.allContents.observe(viewLifecycleOwner) { contents ->
                        val combinedList = if (type == "series") {
                            arrayListOf<Content>().apply {
                                addAll(contents.series!!)
                                addAll(contents.archiveSeries!!)
                            }
                        } else {
                            arrayListOf<Content>().apply {
                                addAll(contents.programs!!)
                                addAll(contents.archivePrograms!!)
                            }
                        }

                        combinedList.find { content ->
                            content.url == url
                        }?.let {
                            // Only the listed fields are copied into the new Content; any other
                            // field takes its default value.
                            pushNotificationSeries = Content(
                                id = it.id,
                                title = it.title,
                                originalName = it.originalName,
                                url = it.url,
                                path = it.path,
                                images = it.images,
                                day = it.day,
                                time = it.time,
                                label = it.label,
                                isFollowed = it.isFollowed
                            )
                        }

                        pushNotificationSeries?.let {
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (isAdded) {
                                    navigateToContentDetail(it)
                                }
                            }, 1500)
                        }
                    }
                }

                "live-player" -> {
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (isAdded) {
                            navigateToLive()
                        }
                    }, 1500)
                }

                "tv-guide" -> {
                    // The bottom bar is looked up now and selected after the delay without an
                    // isAdded check, because it lives in the activity's view rather than in this
                    // fragment's.
                    val bottomNavigationBar = activity?.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
                    Handler(Looper.getMainLooper()).postDelayed({
                        bottomNavigationBar?.selectedItemId = R.id.tvGuideFragment
                    }, 1500)
                }

                "application-form" -> {
                    // Opens the form with an external view intent only when formUrl is present;
                    // startActivity throws if no app can handle the Uri.
                    val applicationFormUrl = data.getQueryParameter("formUrl")
                    val intent = if (applicationFormUrl != null) {
                        Intent(Intent.ACTION_VIEW, Uri.parse(applicationFormUrl))
                    } else null
                    if (intent != null) startActivity(intent)
                }
            }
        }
    }

    /**
     * Every content-detail emission refreshes all three lists before the type is checked, so the
     * later video navigation carries the newest lists. An unknown type, an empty list or no id
     * match leads to no navigation.
     */
    private fun observeContentDetailData(type: String, id: String, selfPath: String, url: String) {
        viewModel.mutableContentDetailData.observe(viewLifecycleOwner) { contentDetailData ->

            episodes = contentDetailData.episodes
            trailers = contentDetailData.trailers
            specialClips = contentDetailData.specialClips

            when (type) {
                "episode" -> {
                    if (!episodes.isNullOrEmpty()) {
                        val episodeForNotification: Video? = getVideoForNotification(episodes!!, url, selfPath, id)
                        if (episodeForNotification != null) {
                            navigateToVideoWithNotification(episodeForNotification)
                        }
                    }
                }

                "trailer" -> {
                    if (!trailers.isNullOrEmpty()) {
                        val trailerForNotification: Video? = getVideoForNotification(trailers!!, url, selfPath, id)
                        if (trailerForNotification != null) {
                            navigateToVideoWithNotification(trailerForNotification)
                        }
                    }
                }

                "special-clip" -> {
                    if (!specialClips.isNullOrEmpty()) {
                        val clipForNotification: Video? = getVideoForNotification(specialClips!!, url, selfPath, id)
                        if (clipForNotification != null) {
                            navigateToVideoWithNotification(clipForNotification)
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Returns a copy of the first video whose id equals the given id, with containerUrl and
     * containerSelfPath replaced by the deep-link values. Example: id "7" matching the second of
     * three videos returns that video with the link's url and selfPath. No match returns null.
     */
    private fun getVideoForNotification(videos: List<Video>, url: String, selfPath: String, id: String): Video? {
        var notificationVideo: Video? = null
        for (video in videos) {
            if (video.id == id) {
                notificationVideo = Video(
                    id = video.id,
                    title = video.title,
                    text = video.text,
                    description = video.description,
                    url = video.url,
                    images = video.images,
                    duration = video.duration,
                    videoUrl = video.videoUrl,
                    containerTitle = video.containerTitle,
                    containerUrl = url,
                    containerSelfPath = selfPath,
                    viewCount = video.viewCount,
                    videoType = video.videoType,
                    isSaved = video.isSaved
                )
                break
            }
        }
        return notificationVideo
    }

    /**
     * Waits 1000 ms, shorter than the other deep-link delays. The three lists are read when the
     * runnable runs, not when it is posted, so a newer emission in between changes what is passed.
     */
    private fun navigateToVideoWithNotification(video: Video) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) {
                val action =
                    HomeFragmentDirections.toVideoFragment(
                        null,
                        video,
                        episodes?.toTypedArray(),
                        specialClips?.toTypedArray(),
                        trailers?.toTypedArray()
                    )
                safeNavigate(findNavController(), action)
            }
        }, 1000)
    }

    /**
     * A null contentInfo in the emitted detail throws when the delayed navigation runs.
     */
    private fun observeStoryData() {
        viewModel.mutableContentDetailData.observe(viewLifecycleOwner) { contentDetailData ->
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {
                    val action =
                        HomeFragmentDirections.toContentInfoFragment(
                            contentInfo = contentDetailData.contentInfo!!
                        )
                    safeNavigate(findNavController(), action)
                }
            }, 1500)
        }
    }

    /**
     * Each gallery emission schedules its own delayed navigation, passing both the loaded gallery
     * and the url it was requested with.
     */
    private fun observePhotoGallery(url: String) {
        viewModel.photoGallery.observe(viewLifecycleOwner) { photoGalleryData ->
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {
                    val action = HomeFragmentDirections.toPhotoGalleryFragment(photoGalleryData, url)
                    safeNavigate(findNavController(), action)
                }
            }, 1500)
        }
    }

    /**
     * The series passed on carries only an id and a title, with selfPath used as that title. The
     * news destination is opened after the delay even when no summary news item was found.
     */
    private fun observeSummaryData(seriesId: String, selfPath: String, url: String, type: String) {
        viewModel.mutableContentDetailData.observe(viewLifecycleOwner) { contentDetailData ->
            var summaryNews: News? = null
            val series =
                Content(
                    id = seriesId,
                    title = selfPath
                )
            // If type is "summary", the first news item marked as the summary is copied and the
            // loop stops; otherwise summaryNews stays null. A list without one also leaves it null.
            // The news list itself must be non-null.
            for (news in contentDetailData.news!!) {
                if (type == "summary" && news.isSummary == true) {
                    summaryNews =
                        News(
                            title = news.title,
                            url = news.url,
                            text = news.text,
                            description = news.description,
                            startDate = news.startDate,
                            modifiedDate = news.modifiedDate,
                            images = news.images,
                            isSummary = news.isSummary
                        )
                    break
                }
            }
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {
                    val action =
                        HomeFragmentDirections.toNewsFragment(summaryNews, series, url, null)
                    safeNavigate(findNavController(), action)
                }
            }, 1500)
        }
    }
}
