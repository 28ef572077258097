/*
 * Turns a flat list of GenericRvModel entries into screen rows. getItemViewType returns each
 * entry's itemType, onCreateViewHolder maps that code to one of five layouts, and onBindViewHolder
 * casts the entry's data to the type the code implies and fills the row. Horizontal list rows nest
 * a RowAdapter of item_card views built by the private list helper. Single rows, EPG rows and ad
 * slots are filled in place through the shared bindItem, bindFollow and bindAdSlot helpers. Any
 * code not matched falls through to the ad slot layout and binder. Callbacks are constructor
 * lambdas whose defaults do nothing, so each screen wires only what it uses.
 */
package selsano.view.ui.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.video.NextVideosData
import selsano.view.util.AdUtils
import selsano.view.util.extension.fromHtmlCompat
import selsano.view.util.helper.GlideApp

/**
 * The rows of every list screen (home, live, TV guide, search, video bottom section); itemType picks
 * the row. Rows without data are the screen's ad slots. Each caller passes only its own callbacks.
 */
@Suppress("UNCHECKED_CAST")
class GenericRvAdapter(
    rvItemList: List<GenericRvModel<*>>,
    private val ads: ScreenAds? = null,
    private val onSliderItemClick: (HomeSliderItem) -> Unit = {},
    private val onEpisodeItemClick: (Video) -> Unit = {},
    private val onTrailerItemClick: (List<TrailerContainer>, Int) -> Unit = { _, _ -> },
    private val onSerieItemClick: (Content) -> Unit = {},
    private val onContinueWatchingItemClick: (UserRemainingResponse) -> Unit = {},
    private val onAllContentClickForSerie: () -> Unit = {},
    private val onAllContentClickForSaved: () -> Unit = {},
    private val onAllContinueClick: () -> Unit = {},
    private val onSignUpClick: () -> Unit = {},
    private val onFollowClick: (Content) -> Unit = {},
    private val epgContentClickCallback: (EpgContent) -> Unit = {},
    private val epgContentLayoutClickCallback: (Int) -> Unit = {},
    private val liveClickCallback: () -> Unit = {},
    private val onSearchResultClick: (SearchResult) -> Unit = {},
    private val onVideoClick: (Video) -> Unit = {},
    private val onContentClick: (Content) -> Unit = {},
    private val onFollowUnFollowClicked: (Content) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // This is the same list object the caller passed. This class never calls a notify method, so
    // any change to the list must be followed by the caller's own notify call.
    val itemList = rvItemList

    override fun getItemCount() = itemList.size

    // The view type is the entry's itemType itself, so the create and bind methods must agree on
    // every code. For example, 136 inflates item_row and is then bound as a Video.
    override fun getItemViewType(position: Int) = itemList[position].itemType

    // Codes share layouts: 100 and 118 get a bare TextView title, 101 the sign-up card, six codes
    // the single item_row and nine codes the horizontal list. Every other code, including the ad
    // codes handled in the bind's else branch, gets item_ad_slot.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = holder(parent, when (viewType) {
        100, 118 -> R.layout.item_section_title
        101 -> R.layout.item_sign_up
        136, 139, 150, 151, 160, 161 -> R.layout.item_row
        102, 103, 104, 110, 111, 112, 113, 130, 142 -> R.layout.item_horizontal_list
        else -> R.layout.item_ad_slot
    })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val v = holder.itemView
        val data = itemList[position].data
        // Each branch casts data to the model its code implies. A code paired with data of another
        // type throws ClassCastException when the row is bound.
        when (val type = itemList[position].itemType) {
            // The item_section_title root is cast straight to TextView. A null data gives an empty
            // title.
            100, 118 -> (v as TextView).text = data?.toString()
            101 -> v.findViewById<View>(R.id.btnSignUp).setOnClickListener { onSignUpClick() }
            // Slider cards use the first image and the description rendered from HTML. This list
            // shows no title and no all-link.
            110 -> v.list(null, null, data as List<HomeSliderItem>) { card, item ->
                card.bindItem(item.images?.firstOrNull(), item.title, item.description?.fromHtmlCompat())
                card.setOnClickListener { onSliderItemClick(item) }
            }
            111 -> v.list(null, null, data as List<TrailerContainer>) { card, item ->
                card.bindItem(item.images.firstOrNull(), item.title, null)
                // The trailer callback gets the whole list and the tapped item's index, found by
                // indexOf. With two equal items, the first one's index is reported.
                card.setOnClickListener { onTrailerItemClick(data, data.indexOf(item)) }
            }
            // Only code 102 shows a title and an all-link; 104, 112 and 113 show the same content
            // cards bare. The subtitle joins day and time with a space and drops nulls, so day
            // "Mon" with no time gives just "Mon".
            102, 104, 112, 113 -> v.list(
                if (type == 102) R.string.home_row_followed else null,
                if (type == 102) onAllContentClickForSerie else null,
                data as List<Content>
            ) { card, item ->
                card.bindItem(item.images?.firstOrNull(), item.title, listOfNotNull(item.day, item.time).joinToString(" "))
                card.setOnClickListener { onSerieItemClick(item) }
                // Every card in these content lists also gets the follow button, reporting to
                // onFollowClick.
                card.bindFollow(item, onFollowClick)
            }
            // Code 103 gets the saved title and all-link, while 130 is a bare list of the same
            // video cards.
            103, 130 -> v.list(
                if (type == 103) R.string.home_row_saved else null,
                if (type == 103) onAllContentClickForSaved else null,
                data as List<Video>
            ) { card, item ->
                card.bindItem(item.images.firstOrNull(), item.title, item.containerTitle)
                // The branch is decided by the row's code at tap time: 103 reports an episode, 130
                // a video.
                card.setOnClickListener { if (type == 103) onEpisodeItemClick(item) else onVideoClick(item) }
            }
            // The continue-watching list always shows its title and an all-link wired to
            // onAllContinueClick.
            142 -> v.list(R.string.home_row_continue_watching, onAllContinueClick, data as List<UserRemainingResponse>) { card, item ->
                card.bindItem(item.image, item.title, item.containerTitle)
                card.setOnClickListener { onContinueWatchingItemClick(item) }
            }
            // Single-row codes bind item_row's root view directly instead of nesting a list.
            136 -> (data as Video).let { video ->
                v.bindItem(video.images.firstOrNull(), video.title, video.containerTitle)
                v.setOnClickListener { onEpisodeItemClick(video) }
            }
            // Picks the video at nextVideoIndex. If that index is outside the list, getOrNull
            // gives null and nothing in the row is bound.
            139 -> (data as NextVideosData).let { it.videos.getOrNull(it.nextVideoIndex) }?.let { next ->
                v.bindItem(next.images.firstOrNull(), next.title, v.context.getString(R.string.row_next_video))
                v.setOnClickListener { onVideoClick(next) }
            }
            151 -> (data as Content).let { content ->
                v.bindItem(content.images?.firstOrNull(), content.title, listOfNotNull(content.day, content.time).joinToString(" "))
                v.setOnClickListener { onContentClick(content) }
                // The follow button here reports to onFollowUnFollowClicked, not onFollowClick, so
                // screens wire follow taps for lists and for single rows separately.
                v.bindFollow(content, onFollowUnFollowClicked)
            }
            150 -> bindEpg(holder, data as EpgContent)
            // Both search codes bind the same way. The subtitle joins day, time and label with
            // spaces and skips nulls.
            160, 161 -> (data as SearchResult).let { result ->
                v.bindItem(result.imageUrl, result.title, listOfNotNull(result.day, result.time, result.label).joinToString(" "))
                v.setOnClickListener { onSearchResultClick(result) }
            }
            else -> bindAdSlot(v as FrameLayout, ads ?: when (type) {
                // Ads passed to the constructor win for every ad code. Otherwise the code picks a
                // shared set from AdUtils: 80 to 82 the home set, 89 and 90 the EPG set, 91 and 92
                // the live EPG set. Any other code gets null.
                80, 81, 82 -> AdUtils.homeScreenAds
                89, 90 -> AdUtils.epgScreenAds
                91, 92 -> AdUtils.liveEpgScreenAds
                else -> null
            })
        }
    }

    /** A tap expands the row (the caller selects one at a time); the expanded row opens the live screen or the programme. */
    private fun bindEpg(holder: RecyclerView.ViewHolder, epg: EpgContent) = holder.itemView.run {
        // Start and end are joined with " - " and a missing one is dropped, so 20:00 and 21:00
        // give "20:00 - 21:00". A live programme gets the live label in front.
        val time = listOfNotNull(epg.startTime, epg.endTime).joinToString(" - ")
        bindItem(epg.images?.firstOrNull(), epg.title, if (epg.isOnLive) "${context.getString(R.string.epg_live)} $time" else time)
        findViewById<TextView>(R.id.tvItemText).apply {
            text = epg.description?.fromHtmlCompat()
            // The description and the action are shown only while epg.selected is true. Expanding
            // therefore needs the caller to set that flag and rebind the row.
            isVisible = epg.selected
        }
        findViewById<TextView>(R.id.tvItemAction).apply {
            isVisible = epg.selected
            setText(if (epg.isOnLive) R.string.epg_watch_live else R.string.epg_detail)
            // Reads isOnLive at tap time from the same object. It opens the live screen while that
            // is true and the programme detail otherwise.
            setOnClickListener { if (epg.isOnLive) liveClickCallback() else epgContentClickCallback(epg) }
        }
        // bindingAdapterPosition is read at tap time rather than captured at bind, so it stays
        // right after rows above move. It is NO_POSITION (-1) for a row already removed.
        setOnClickListener { epgContentLayoutClickCallback(holder.bindingAdapterPosition) }
    }

    // Fills a horizontal list row. The title and the all-link are hidden when their argument is
    // null. A new horizontal LinearLayoutManager and RowAdapter are set on every bind, so a
    // recycled row never shows the previous row's items and starts scrolled to the beginning.
    private fun <T> View.list(title: Int?, onAllClick: (() -> Unit)?, items: List<T>, bind: (View, T) -> Unit) {
        findViewById<TextView>(R.id.tvListTitle).apply {
            isVisible = title != null
            title?.let { setText(it) }
        }
        findViewById<View>(R.id.tvListAll).apply {
            isVisible = onAllClick != null
            // The listener is set even while the link is hidden; with a null onAllClick, invoking
            // does nothing.
            setOnClickListener { onAllClick?.invoke() }
        }
        findViewById<RecyclerView>(R.id.rvListItems).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The items are copied into a new mutable list. No onLastBound is passed, so these
            // nested lists never load further pages.
            adapter = RowAdapter(items.toMutableList(), R.layout.item_card, bind = bind)
        }
    }
}

/** Rows of one layout filled by bind; onLastBound runs when the last row is bound (the next page is due). */
class RowAdapter<T>(
    val items: MutableList<T>,
    private val layout: Int,
    private val onLastBound: (() -> Unit)? = null,
    private val bind: (View, T) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Every row uses the one layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = holder(parent, layout)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder.itemView, items[position])
        // Fires on every bind of the last position, including rebinds after scrolling away and
        // back, so callers must guard against repeat loads (videoPage uses a loading flag). With
        // 20 items, binding index 19 fires it.
        if (position == items.lastIndex) onLastBound?.invoke()
    }
}

/**
 * Inflates with attachToRoot false because RecyclerView attaches the view itself. The anonymous
 * holder keeps no view references, so binds look views up with findViewById each time.
 */
private fun holder(parent: ViewGroup, layout: Int): RecyclerView.ViewHolder =
    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

/** Fills an item_card / item_row: picture, title and (when there is one) subtitle. */
fun View.bindItem(image: String?, title: CharSequence?, subtitle: CharSequence?) {
    // Glide replaces any pending request on the same ImageView, so a recycled card does not end up
    // with an earlier row's picture.
    GlideApp.with(context).load(image).into(findViewById<ImageView>(R.id.imgItem))
    findViewById<TextView>(R.id.tvItemTitle).text = title
    findViewById<TextView>(R.id.tvItemSubtitle).apply {
        text = subtitle
        // Hidden for null or empty text. For example, day and time both null join to "", which
        // hides the line.
        isVisible = !subtitle.isNullOrEmpty()
    }
}

/** The follow button shows the content's state and flips at once on tap; the callback does the follow. */
fun View.bindFollow(content: Content, onFollow: (Content) -> Unit) = findViewById<View>(R.id.btnItemFollow).run {
    isVisible = true
    // A null isFollowed counts as not followed.
    isActivated = content.isFollowed == true
    setOnClickListener {
        // Flips from the view's own state, not from content.isFollowed, so repeated taps alternate
        // even before the callback updates the model.
        isActivated = !isActivated
        onFollow(content)
    }
}

/** An ad slot: the screen's first inline ad, collapsed when there is none or it is not filled. */
fun bindAdSlot(slot: FrameLayout, screenAds: ScreenAds?) {
    // Clears any ad a recycled slot held and undoes an earlier collapse before trying again.
    slot.removeAllViews()
    slot.isVisible = true
    slot.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    // The collapse step, run here when no ad view comes back and also handed to
    // createPublisherAdView.
    val hide = {
        slot.layoutParams = slot.layoutParams.apply { height = 0 }
        slot.isVisible = false
    }
    // Only the first inline ad of the set is used; a null set or an empty list passes null. When
    // the call returns null, the slot is collapsed at once.
    AdUtils.createPublisherAdView(slot.context, screenAds?.inlineAds?.firstOrNull(), hide)?.let {
        slot.addView(it)
        // The request is made after the view is added, with the set's category, which is null when
        // there is no set.
        AdUtils.adRequest(it, screenAds?.category)
    } ?: hide()
}
