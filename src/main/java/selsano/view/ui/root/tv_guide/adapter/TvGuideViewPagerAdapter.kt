/*
 * Builds one vertically scrolling RecyclerView page per day of a TV guide and serves those pages
 * to a ViewPager, with each day's name as the tab title. The init block turns each day's EPG
 * entries into a GenericRvModel list framed by fixed leading and trailing entries. It wraps that
 * list in a GenericRvAdapter that carries the three click callbacks, and createPage then builds
 * the page. pages and pageTitles are filled in step, so one index refers to the same day in both.
 */
package selsano.view.ui.root.tv_guide.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import selsano.view.R
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.ui.common.adapter.GenericRvAdapter

class TvGuideViewPagerAdapter(
    private val context: Context,
    tvGuide: TvGuideModel,
    epgContentClickCallback: (EpgContent) -> Unit,
    epgContentLayoutClickCallback: (Int) -> Unit,
    liveClickCallback: () -> Unit
) : PagerAdapter() {

    val pages = arrayListOf<RecyclerView>()
    private val pageTitles = arrayListOf<String>()

    init {
        tvGuide.epgByDays.forEach { epgByDay ->
            var liveProgramIndex: Int? = null
            val tvEpgList = arrayListOf<GenericRvModel<*>>()
            tvEpgList.add(GenericRvModel(89, null))
            tvEpgList.add(GenericRvModel(118, epgByDay.dateText))
            epgByDay.epgContents.forEach {
                tvEpgList.add(GenericRvModel(150, it))
                if (it.isOnLive) liveProgramIndex = tvEpgList.lastIndex
            }
            tvEpgList.add(GenericRvModel(90, null))
            val adapter = GenericRvAdapter(
                tvEpgList,
                epgContentClickCallback = epgContentClickCallback,
                epgContentLayoutClickCallback = epgContentLayoutClickCallback,
                liveClickCallback = liveClickCallback
            )
            pageTitles.add(epgByDay.dayName)
            createPage(adapter, liveProgramIndex)
        }
    }

    private fun <T : RecyclerView.Adapter<V>, V : RecyclerView.ViewHolder> createPage(adapter: T, liveProgramIndex: Int?) {
        val pageRv = RecyclerView(context)
        pageRv.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        pageRv.setPaddingRelative(0, pageRv.resources.getDimensionPixelSize(R.dimen.spacing_8), 0, pageRv.resources.getDimensionPixelSize(R.dimen.spacing_8))
        pageRv.clipToPadding = false
        pageRv.layoutManager = LinearLayoutManager(pageRv.context, RecyclerView.VERTICAL, false)
        pageRv.adapter = adapter
        pages.add(pageRv)
        // Called before the view is attached or laid out, so the position is held as pending and
        // applied at the first layout, opening the page at the live programme.
        liveProgramIndex?.let { pageRv.scrollToPosition(it) }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        (pages[position]).let {
            container.addView(it)
            return it
        }
    }

    /**
     * The view is only detached; it stays in pages with its scroll state, so a later
     * instantiateItem re-adds the same instance.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(pages[position])

    /**
     * Views that are not among the prebuilt pages report POSITION_NONE, so the pager drops them on
     * notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any) = pages.indexOf(`object`).takeIf { it != -1 } ?: POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = pageTitles.size

    override fun getPageTitle(position: Int) = pageTitles[position]

}
