/*
 * Builds every page of the content detail pager once, in init, as inflated views held in pages,
 * with titles in pageTitles. A section with no data adds no page, so positions shift; the tab
 * indexes of the three video lists are recorded and are -1 when the list is absent. Video pages
 * get a RowAdapter whose last-row bind calls the matching loadMore callback. It appends the
 * returned videos and writes the merged list back into ContentDetailData through a store lambda.
 * orderList must hold at least three entries. The PagerAdapter overrides only attach and detach
 * these prebuilt views.
 */
package selsano.view.ui.contentdetail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.request.DataOrder
import selsano.view.ui.common.adapter.RowAdapter
import selsano.view.ui.common.adapter.bindAdSlot
import selsano.view.ui.common.adapter.bindItem
import selsano.view.util.extension.fromHtmlCompat

/**
 * One page per part of the detail that has data: info, then episodes, trailers and special clips
 * (each with its order header and the next page loaded at its end), news, photo galleries, actors
 * and application forms. orderList holds the current orders of the three video lists.
 */
class ContentDetailViewPagerAdapter(
    private val context: Context,
    isSeries: Boolean,
    private val ads: ScreenAds?,
    data: ContentDetailData,
    orderList: MutableList<DataOrder>,
    onContentInfoClick: (ContentInfo) -> Unit,
    onInfoTextClick: () -> Unit,
    onActorClick: (Actor) -> Unit,
    private val onVideoClick: (Video) -> Unit,
    onPhotoGalleryClick: (PhotoGallery) -> Unit,
    onNewsClick: (News) -> Unit,
    onApplicationFormClick: (ApplicationForm) -> Unit,
    onEpisodesOrderClick: () -> Unit,
    onTrailersOrderClick: () -> Unit,
    onSpecialClipsOrderClick: () -> Unit,
    loadMoreEpisodes: ((List<Video>) -> Unit) -> Unit,
    loadMoreTrailers: ((List<Video>) -> Unit) -> Unit,
    loadMoreSpecialClips: ((List<Video>) -> Unit) -> Unit
) : PagerAdapter() {

    /**
     * Filled only in init and never notified afterwards, so the page set is fixed for the
     * adapter's life.
     */
    val pages = arrayListOf<View>()
    private val pageTitles = arrayListOf<String>()
    /**
     * The episodes page's position, or -1 when there is none. With info and episodes present it is
     * 1; without info it is 0.
     */
    var episodesTabIndex = -1
        private set
    var trailersTabIndex = -1
        private set
    var specialClipsTabIndex = -1
        private set

    init {
        data.contentInfo?.let { info ->
            val page = inflate(R.layout.page_contentdetail_info)
            page.findViewById<TextView>(R.id.tvInfoText).apply {
                text = info.text?.fromHtmlCompat()
                setOnClickListener {
                    // A tap toggles the limit: 6 becomes Int.MAX_VALUE and any other value becomes
                    // 6. onInfoTextClick runs on every tap.
                    maxLines = if (maxLines == 6) Int.MAX_VALUE else 6
                    onInfoTextClick()
                }
            }
            page.findViewById<View>(R.id.tvInfoMore).setOnClickListener { onContentInfoClick(info) }
            addPage(R.string.contentdetail_tab_info, page)
        }
        // The order of these calls fixes the page order. orderList[0], [1] and [2] are the current
        // orders for episodes, trailers and special clips.
        episodesTabIndex = videoPage(
            if (isSeries) R.string.contentdetail_sectiontitle_episodes else R.string.contentdetail_tab_broadcasts,
            data.episodes, orderList[0], onEpisodesOrderClick, loadMoreEpisodes
        ) { data.episodes = it }
        trailersTabIndex = videoPage(R.string.contentdetail_sectiontitle_trailers, data.trailers, orderList[1],
            onTrailersOrderClick, loadMoreTrailers) { data.trailers = it }
        specialClipsTabIndex = videoPage(R.string.contentdetail_sectiontitle_specialclips, data.specialClips, orderList[2],
            onSpecialClipsOrderClick, loadMoreSpecialClips) { data.specialClips = it }
        listPage(R.string.contentdetail_tab_news, data.news, onNewsClick) { row, news ->
            row.bindItem(news.images?.firstOrNull(), news.title, news.startDate)
        }
        listPage(R.string.contentdetail_tab_photogalleries, data.photoGalleries, onPhotoGalleryClick) { row, gallery ->
            row.bindItem(gallery.images?.firstOrNull(), gallery.title, null)
        }
        listPage(R.string.contentdetail_tab_actors, data.actors, onActorClick) { row, actor ->
            row.bindItem(actor.images?.firstOrNull(), actor.name, actor.characterName)
        }
        listPage(R.string.contentdetail_tab_applicationforms, data.applicationForms, onApplicationFormClick) { row, form ->
            row.bindItem(form.images?.firstOrNull(), form.title, null)
        }
    }

    /** A video list: its order header, an ad slot and the rows; the last row bound asks for the next page. */
    private fun videoPage(
        title: Int,
        videos: List<Video>?,
        order: DataOrder,
        onOrderClick: () -> Unit,
        loadMore: ((List<Video>) -> Unit) -> Unit,
        store: (List<Video>) -> Unit
    ): Int {
        // A null or empty list adds no page and returns -1, so it can never load more.
        if (videos.isNullOrEmpty()) return -1
        // While a load is pending, further binds of the last row request nothing. The flag clears
        // only when loadMore calls back, so a callback that never comes stops paging for this
        // list.
        var loading = false
        // lateinit lets the onLastBound lambda refer to the adapter it is passed to.
        lateinit var adapter: RowAdapter<Video>
        adapter = RowAdapter(videos.toMutableList(), R.layout.item_row, onLastBound = {
            if (!loading) {
                loading = true
                loadMore { newVideos ->
                    loading = false
                    // Appends, stores a copy of the whole list, then notifies the inserted range.
                    // For example, 20 rows plus 10 new videos insert at 20 with a count of 10. An
                    // empty result inserts nothing but still clears loading, so the next last-row
                    // bind asks again.
                    adapter.items.addAll(newVideos)
                    store(adapter.items.toList())
                    adapter.notifyItemRangeInserted(adapter.items.size - newVideos.size, newVideos.size)
                }
            }
        }) { row, video ->
            row.bindItem(video.images.firstOrNull(), video.title, context.getString(R.string.contentdetail_view_count, video.viewCount ?: 0))
            row.setOnClickListener { onVideoClick(video) }
        }
        val page = listPageView(adapter)
        // Only video pages show the order header, labelled with the current order. A tap only
        // calls onOrderClick.
        page.findViewById<TextView>(R.id.tvOrderHeader).apply {
            isVisible = true
            // The when over DataOrder is exhaustive, so a new order constant must get a label here
            // before this compiles.
            text = context.getString(R.string.contentdetail_order_header, context.getString(when (order) {
                DataOrder.START_DATE_DESC -> R.string.order_start_date_desc
                DataOrder.START_DATE_ASC -> R.string.order_start_date_asc
                DataOrder.VIEW_COUNT_DESC -> R.string.order_view_count_desc
            }))
            setOnClickListener { onOrderClick() }
        }
        return addPage(title, page)
    }

    private fun <T> listPage(title: Int, items: List<T>?, onClick: (T) -> Unit, bind: (View, T) -> Unit) {
        if (items.isNullOrEmpty()) return
        // Plain list pages: the caller's bind fills each row, then a click handler reports the
        // same item. These pages have no paging.
        addPage(title, listPageView(RowAdapter(items.toMutableList(), R.layout.item_row) { row, item ->
            bind(row, item)
            row.setOnClickListener { onClick(item) }
        }))
    }

    private fun listPageView(adapter: RecyclerView.Adapter<*>) = inflate(R.layout.page_contentdetail_list).apply {
        // Every list page gets an ad slot filled from the same screen ads.
        bindAdSlot(findViewById<FrameLayout>(R.id.lytPageAd), ads)
        findViewById<RecyclerView>(R.id.rvPageItems).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
    }

    /**
     * Inflated with no parent, so the root's layout_ attributes are not applied.
     */
    private fun inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null, false)

    /**
     * Titles and pages are added in step, so pageTitles[i] belongs to pages[i]. Returns the new
     * page's index.
     */
    private fun addPage(title: Int, page: View): Int {
        pageTitles.add(context.getString(title))
        pages.add(page)
        return pages.lastIndex
    }

    /**
     * The page view itself is the key object, matched in isViewFromObject by equality.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position].also { container.addView(it) }

    /**
     * Only detaches the view. It stays in pages and is reattached unchanged when the pager returns
     * to it.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(pages[position])

    /**
     * A page still in pages keeps its index; any other object is reported as removed.
     */
    override fun getItemPosition(`object`: Any) = pages.indexOf(`object`).takeIf { it != -1 } ?: POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = pages.size

    override fun getPageTitle(position: Int) = pageTitles[position]
}
