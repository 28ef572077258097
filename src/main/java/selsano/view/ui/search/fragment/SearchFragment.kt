/*
 * Runs the search screen: a recent-searches list shows until a query is sent, then a tabbed
 * ViewPager of results or a no-result text. Queries come from the keyboard's search action or a
 * tapped recent search and go to SearchViewModel. Its results replace the pager adapter, and its
 * errors hide the progress and show a message. A tapped result is mapped to content detail or
 * video navigation.
 */
package selsano.view.ui.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.root.home.fragment.HomeFragmentDirections
import selsano.view.ui.search.adapter.SearchViewPagerAdapter
import selsano.view.util.hideKeyboard
import selsano.view.util.showToast

/** Searches the catalogue: the recent searches until a query is sent, then the results in tabs. */
class SearchFragment : BaseFragment() {

    private val viewModel: SearchViewModel by viewModels()

    /**
     * Looked up on each access, so it works only while the view exists.
     */
    private val etSearch get() = requireView().findViewById<EditText>(R.id.etSearch)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager>(R.id.vpSearch)
        // The tabs take their titles from whatever adapter the pager holds, including each new
        // results adapter.
        view.findViewById<TabLayout>(R.id.tabLytSearch).setupWithViewPager(viewPager)
        view.findViewById<View>(R.id.imgBtnBack).setOnClickListener { requireActivity().onBackPressed() }
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(etSearch.text.toString()) }
        }
        // Clearing the field brings the recent searches back; typing alone never starts a search.
        etSearch.doAfterTextChanged { if (it.isNullOrEmpty()) showResults(false) }
        view.findViewById<ListView>(R.id.lvRecentSearches).setOnItemClickListener { parent, _, position, _ ->
            val query = parent.getItemAtPosition(position) as String
            // The text is set first so the field shows the query. Being non-empty, it does not
            // trigger showResults(false).
            etSearch.setText(query)
            search(query)
        }

        viewModel.recentSearches.observe(viewLifecycleOwner) {
            view.findViewById<ListView>(R.id.lvRecentSearches).adapter =
                ArrayAdapter(requireContext(), R.layout.item_section_title, it)
        }
        viewModel.searchResults.observe(viewLifecycleOwner) { results ->
            hideProgress()
            // A new adapter is built for each result set, and its last callback hides the
            // keyboard.
            viewPager.adapter = SearchViewPagerAdapter(requireContext(), results, ::openSearchResult) { etSearch.hideKeyboard() }
            // Must come after the adapter assignment, because showResults reads the adapter's page
            // count.
            showResults(true)
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgress()
            showMessage(it)
        }
        // Loads the recent searches once when the view is built; SearchViewModel refreshes them
        // after each search.
        viewModel.getRecentSearches()
    }

    private fun search(query: String) {
        // A query like "   " only shows a toast and sends nothing.
        if (query.isBlank()) {
            requireContext().showToast(R.string.search_empty_text)
            return
        }
        etSearch.hideKeyboard()
        showProgress()
        viewModel.search(query)
    }

    private fun showResults(shown: Boolean) {
        // With no adapter yet, the count is null, which is not 0, so the pager shows. Shown with 0
        // pages, the screen hides the recents, tabs and pager and shows the no-result text; shown
        // with 2 pages, it shows the tabs and pager.
        val noResult = shown && requireView().findViewById<ViewPager>(R.id.vpSearch).adapter?.count == 0
        requireView().findViewById<View>(R.id.lytRecentSearches).visibility = if (shown) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.tabLytSearch).visibility = if (shown && !noResult) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.vpSearch).visibility = if (shown && !noResult) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.tvSearchNoResult).visibility = if (noResult) View.VISIBLE else View.GONE
    }

    /** Containers and movies open their detail, the other results (episodes, clips) the video. */
    private fun openSearchResult(result: SearchResult) {
        val images = listOfNotNull(result.imageUrl)
        val directions = when (result.contentType) {
            // The result's selfPath becomes the content's path, and its url comes from
            // containerUrl.
            SearchContentType.SerieContainer, SearchContentType.TVShowContainer, SearchContentType.MovieContainer, SearchContentType.Movie ->
                HomeFragmentDirections.toContentDetailFragment(
                    Content(id = result.id, title = result.title, url = result.containerUrl, path = result.selfPath, images = images,
                        day = result.day, time = result.time, label = result.label)
                )
            else -> HomeFragmentDirections.toVideoFragment(
                content = null,
                video = Video(id = result.id, title = result.title.orEmpty(), url = result.url, images = images, videoUrl = result.videoUrl,
                    containerUrl = result.containerUrl, containerSelfPath = result.selfPath,
                    videoType = when (result.contentType) {
                        // A Clip plays as a special clip, a Fragment as a trailer, and every other
                        // type as an episode.
                        SearchContentType.Clip -> VideoType.SpecialClip
                        SearchContentType.Fragment -> VideoType.Trailer
                        else -> VideoType.Episode
                    }),
                episodes = null, specialClips = null, trailers = null
            )
        }
        findNavController().safeNavigate(directions)
    }
}
