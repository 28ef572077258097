/*
 * Sorts search results into up to six tabbed pages: all results, series, TV shows, movies,
 * episodes and clips. Each page is served as a RecyclerView in a ViewPager. Promoted results are
 * processed first, and each one goes into all results and, for container and movie types, into its
 * category. Regular results then add container and movie types only to their category, and only
 * when that id is not yet there. Episode-like and clip-like types go into all results plus the
 * episodes or clips list. createPage skips empty lists, so tab positions depend on which
 * categories have results.
 */
package selsano.view.ui.search.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import selsano.view.R
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.ui.common.adapter.GenericRvAdapter

class SearchViewPagerAdapter(
    private val context: Context,
    searchResults: SearchResults,
    private val searchResultClickCallback: (SearchResult) -> Unit,
    private val onTouchCallback: () -> Unit
) : PagerAdapter() {

    private val pageTitles = arrayListOf<String>()
    private val pages = arrayListOf<RecyclerView>()

    init {
        val allResults = arrayListOf<GenericRvModel<SearchResult>>()
        val series = arrayListOf<GenericRvModel<SearchResult>>()
        val tvShows = arrayListOf<GenericRvModel<SearchResult>>()
        val movies = arrayListOf<GenericRvModel<SearchResult>>()
        val episodes = arrayListOf<GenericRvModel<SearchResult>>()
        val clips = arrayListOf<GenericRvModel<SearchResult>>()
        searchResults.promotedResults.forEach {
            val rvModel = createGenericRvModel(it)
            allResults.add(rvModel)
            // Promoted results of any other type, such as Episode or Clip, appear only in all
            // results.
            when (it.contentType) {
                SearchContentType.SerieContainer -> series.add(rvModel)
                SearchContentType.TVShowContainer -> tvShows.add(rvModel)
                SearchContentType.MovieContainer -> movies.add(rvModel)
                SearchContentType.Movie -> movies.add(rvModel)
                else -> {}
            }
        }
        // Containers already listed among the promoted results are not added again
        searchResults.results.forEach {
            val rvModel = createGenericRvModel(it)
            when (it.contentType) {
                // The id check runs against the category list, which by now holds the promoted
                // items and earlier regular results of that list. A promoted SerieContainer with
                // id 7 plus a regular one with id 7 therefore yield one series entry. Movie and
                // MovieContainer share the movies list, so a Movie and a MovieContainer with the
                // same id also keep just the first. Container results from this list never reach
                // allResults.
                SearchContentType.SerieContainer -> if (series.none { result -> (result.data as SearchResult).id == it.id }) series.add(rvModel)
                SearchContentType.TVShowContainer -> if (tvShows.none { result -> (result.data as SearchResult).id == it.id }) tvShows.add(rvModel)
                SearchContentType.MovieContainer -> if (movies.none { result -> (result.data as SearchResult).id == it.id }) movies.add(rvModel)
                SearchContentType.Movie -> if (movies.none { result -> (result.data as SearchResult).id == it.id }) movies.add(rvModel)
                SearchContentType.Episode -> {
                    allResults.add(rvModel)
                    episodes.add(rvModel)
                }
                // TVShow results land on the episodes page; the TV shows page only receives
                // TVShowContainer.
                SearchContentType.TVShow -> {
                    allResults.add(rvModel)
                    episodes.add(rvModel)
                }
                SearchContentType.Clip -> {
                    allResults.add(rvModel)
                    clips.add(rvModel)
                }
                // Fragment results are shown on the clips page together with Clip.
                SearchContentType.Fragment -> {
                    allResults.add(rvModel)
                    clips.add(rvModel)
                }
                else -> {}
            }
        }

        createPage(R.string.search_tab_allresults, allResults)
        createPage(R.string.search_tab_series, series)
        createPage(R.string.search_tab_tvshows, tvShows)
        createPage(R.string.search_tab_movies, movies)
        createPage(R.string.search_tab_episodes, episodes)
        createPage(R.string.search_tab_clips, clips)
    }

    /**
     * Container and movie types get one numeric variant; every other type, including any type not
     * listed here, gets the other.
     */
    private fun createGenericRvModel(searchResult: SearchResult) = when (searchResult.contentType) {
        SearchContentType.SerieContainer -> GenericRvModel(161, searchResult)
        SearchContentType.TVShowContainer -> GenericRvModel(161, searchResult)
        SearchContentType.MovieContainer -> GenericRvModel(161, searchResult)
        SearchContentType.Movie -> GenericRvModel(161, searchResult)
        SearchContentType.Episode -> GenericRvModel(160, searchResult)
        SearchContentType.TVShow -> GenericRvModel(160, searchResult)
        SearchContentType.Clip -> GenericRvModel(160, searchResult)
        SearchContentType.Fragment -> GenericRvModel(160, searchResult)
        else -> GenericRvModel(160, searchResult)
    }

    /**
     * An empty list adds neither a title nor a page. If the only results are regular
     * SerieContainers, allResults stays empty, so the series tab becomes position 0 and the only
     * page.
     */
    private fun createPage(pageTitleStringRes: Int, itemList: List<GenericRvModel<*>>) {
        if (itemList.isNotEmpty()) {
            val adapter = GenericRvAdapter(itemList, onSearchResultClick = searchResultClickCallback)
            val pageRv = RecyclerView(context)
            // Returning false leaves the event unconsumed, so the list still scrolls. The callback
            // fires for every touch event delivered to the list, not just taps.
            pageRv.setOnTouchListener { _, _ ->
                onTouchCallback.invoke()
                false
            }
            pageRv.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            pageRv.setPaddingRelative(0, pageRv.resources.getDimensionPixelSize(R.dimen.spacing_8), 0, pageRv.resources.getDimensionPixelSize(R.dimen.spacing_8))
            pageRv.clipToPadding = false
            pageRv.layoutManager = LinearLayoutManager(pageRv.context, RecyclerView.VERTICAL, false)
            pageRv.adapter = adapter
            // The title and the page are appended together, which keeps getPageTitle and
            // instantiateItem pointing at the same category.
            pageTitles.add(context.getString(pageTitleStringRes))
            pages.add(pageRv)
        }
    }

    /**
     * Pages are built up front, so this only attaches the existing view and returns it as the key
     * that isViewFromObject compares against.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        (pages[position]).let {
            container.addView(it)
            return it
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(pages[position])

    /**
     * Views not found in pages return POSITION_NONE, telling the pager to remove them on a data
     * change.
     */
    override fun getItemPosition(`object`: Any) = pages.indexOf(`object`).takeIf { it != -1 } ?: POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = pageTitles.size

    override fun getPageTitle(position: Int) = pageTitles[position]

}
