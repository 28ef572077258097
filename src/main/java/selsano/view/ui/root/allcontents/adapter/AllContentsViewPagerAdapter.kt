/*
 * Builds both pages up front as RecyclerViews, one over the series and one over the programmes,
 * and hands the same view objects to the ViewPager every time. Rows bind image, title and
 * schedule, and clicks on a row or on its follow button go back through the two callbacks.
 */
package selsano.view.ui.root.allcontents.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import selsano.view.R
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.common.adapter.RowAdapter
import selsano.view.ui.common.adapter.bindFollow
import selsano.view.ui.common.adapter.bindItem

/** Two pages, series and programmes, each a list of content rows with a follow button. */
class AllContentsViewPagerAdapter(
    context: Context,
    allContents: AllContentsData,
    contentClickCallback: (Content) -> Unit,
    followClickCallback: (Content) -> Unit
) : PagerAdapter() {

    /**
     * The order must match pages below: index 0 is series and 1 is programmes.
     */
    private val pageTitles = listOf(context.getString(R.string.allcontents_tab_series), context.getString(R.string.allcontents_tab_programs))
    /**
     * A null list gives an empty page. Each list is copied into a mutable one for RowAdapter.
     */
    val pages = listOf(allContents.series.orEmpty(), allContents.programs.orEmpty()).map { contents ->
        RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = RowAdapter(contents.toMutableList(), R.layout.item_row) { row, content ->
                row.bindItem(content.images?.firstOrNull(), content.title, listOfNotNull(content.day, content.time).joinToString(" "))
                row.setOnClickListener { contentClickCallback(content) }
                row.bindFollow(content, followClickCallback)
            }
        }
    }

    /**
     * The page view itself is the key object, which isViewFromObject matches by equality. Because
     * the views are kept, a page removed and added back keeps its rows.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(pages[position])

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = pages.size

    override fun getPageTitle(position: Int) = pageTitles[position]
}
