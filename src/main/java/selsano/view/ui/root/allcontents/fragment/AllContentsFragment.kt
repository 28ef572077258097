/*
 * Shows series and programmes in two tabs of a pager and lets the user search them, follow an item
 * or open its detail. onViewCreated ties the tab strip to the pager, fetches content only when the
 * view model holds none, then registers observers. The content observer builds the pager adapter,
 * and the search observer swaps it for one built from promoted search hits. The view model
 * outlives the view and keeps the pager state: onDestroyView saves it, setupViewPager restores and
 * clears it once, and onResume supplies an adapter if the pager still has none.
 */
package selsano.view.ui.root.allcontents.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.useinsider.insider.Insider

import selsano.view.R
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.root.allcontents.adapter.AllContentsViewPagerAdapter
import selsano.view.util.AdUtils
import selsano.view.util.hideKeyboard
import selsano.view.util.showToast

/**
 * Every view is reached through requireView().findViewById, so each helper here may only run while
 * the fragment has a view.
 */
class AllContentsFragment : BaseFragment() {

    /**
     * Scoped to the fragment by viewModels(), so cached content, saved pager state and search
     * results survive view recreation for as long as the fragment lives.
     */
    private val viewModel: AllContentsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_contents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After this binding the tab titles come from the pager adapter, and tab selection and
        // page stay in step.
        requireView().findViewById<TabLayout>(R.id.tabLytAllContents)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpAllContents))

        // Progress is shown even when content is cached, because the observer registered below
        // replays the cached value and hides it again.
        showProgress()
        if (viewModel.allContents.value == null)
            viewModel.getAllContents()
        observeAllContentsData()
        observeError()
        setListeners()
        viewModel.getRecentSearches()
        observeSearchResults()
        // Reports a listing-page visit with two fixed category labels each time a view is created.
        Insider.Instance.visitListingPage(arrayOf("diziler", "programlar"))
    }

    private fun setListeners() {
        // The superclass moves the pager to the tapped tab, so this override only adds screen
        // logging, an analytics event and an interstitial ad.
        requireView().findViewById<TabLayout>(R.id.tabLytAllContents).addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.vpAllContents)) {

            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                logScreen("dizi/program", tab.text?.toString())
                Insider.Instance
                    .tagEvent("category_visited")
                    .addParameterWithString("category_name", tab.text.toString())
                    .build()
                // Position 0 uses the series ad unit and every other position uses the programmes
                // one; either unit is nullable and is passed on as is.
                if (tab.position == 0) {
                    AdUtils.showPublisherInterstitialAd(
                        requireContext(),
                        AdUtils.seriesScreenAds?.interstitialAdUnit,
                        requireActivity()
                    )
                } else {
                    AdUtils.showPublisherInterstitialAd(
                        requireContext(),
                        AdUtils.programmesScreenAds?.interstitialAdUnit,
                        requireActivity()
                    )
                }
            }

        })
        requireView().findViewById<TextInputEditText>(R.id.etSearchView).addTextChangedListener(watcher)

        // The search label and the keyboard's search action both read the field's current text and
        // go through search(), so both get the same empty check.
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            search(requireView().findViewById<TextInputEditText>(R.id.etSearchView).text.toString())
        }

        requireView().findViewById<TextInputEditText>(R.id.etSearchView).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(requireView().findViewById<TextInputEditText>(R.id.etSearchView).text.toString())
                // Returning true consumes the search action; any other action returns false, so
                // its default handling still runs.
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * Only afterTextChanged does work: it shows the search label while the field has text and
     * hides it when the field is emptied.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // An empty query restores the full content list
            if (requireView().findViewById<TextInputEditText>(R.id.etSearchView).text.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvSearch).visibility = View.GONE
                hideProgressBar()
                // A newly added observer gets the current content value, so the pager is rebuilt
                // from the full lists and the search results are dropped.
                observeAllContentsData()
            } else {
                requireView().findViewById<TextView>(R.id.tvSearch).visibility = View.VISIBLE
            }
        }

    }

    private fun search(searchQuery: String) {
        // The argument is never null here, so this only catches "", while whitespace such as "  "
        // is still sent as a query.
        if (searchQuery.isNullOrEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.search_empty_text),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The keyboard is hidden and the spinner shown before the request; the search observer
            // ends this state through hideProgressBar or showNoResult.
            requireView().findViewById<TextInputEditText>(R.id.etSearchView).hideKeyboard()
            showProgressBar()
            viewModel.search(searchQuery)

        }
    }

    /**
     * These locals are captured by the observer lambda, so they persist across emissions; the two
     * lists are cleared only when a result has promoted hits.
     */
    private fun observeSearchResults() {
        val seriesContent = ArrayList<Content>()
        val programsContent = ArrayList<Content>()
        var allContents = AllContentsData()
        // Only the first component of each emission is used. Hits of other content types are
        // ignored, and no hit is added while no content has been loaded.
        viewModel.searchResultsWithQuery.observe(viewLifecycleOwner) { (result, _) ->
            if (result.promotedResults.isNotEmpty()) {
                hideProgressBar()
                seriesContent.clear()
                programsContent.clear()
                // Example: one SerieContainer hit and two TVShowContainer hits give an adapter
                // with 1 series and 2 programmes.
                result.promotedResults.forEach { searchResult ->
                    when (searchResult.contentType) {
                        SearchContentType.SerieContainer -> {
                            // Reads the loaded list once, so a later reload adds nothing to these
                            // results.
                            viewModel.allContents.value?.let { contents ->
                                allContents =
                                    AllContentsData(
                                        series = contents.series?.filter { searchResult.id in it.id!! },
                                        programs = contents.programs
                                    )
                                // Each hit becomes a new Content with at most one image, added
                                // only when imageUrl is non-null.
                                seriesContent.add(
                                    Content(
                                        id = searchResult.id,
                                        title = searchResult.title,
                                        url = searchResult.containerUrl,
                                        path = searchResult.selfPath,
                                        images = arrayListOf<String>().also { images ->
                                            searchResult.imageUrl?.let { images.add(it) }
                                        },
                                        day = searchResult.day,
                                        time = searchResult.time,
                                        label = searchResult.label,
                                    )
                                )
                                // Rebuilt after every hit, so allContents always wraps both
                                // accumulated lists.
                                allContents = AllContentsData(
                                    series = seriesContent,
                                    programs = programsContent
                                )

                            }
                        }

                        SearchContentType.TVShowContainer -> {
                            viewModel.allContents.value?.let { contents ->
                                allContents =
                                    AllContentsData(
                                        series = contents.series,
                                        programs = contents.programs?.filter { searchResult.id in it.id!! }
                                    )
                                programsContent.add(
                                    Content(
                                        id = searchResult.id,
                                        title = searchResult.title,
                                        url = searchResult.containerUrl,
                                        path = searchResult.selfPath,
                                        images = arrayListOf<String>().also { images ->
                                            searchResult.imageUrl?.let { images.add(it) }
                                        },
                                        day = searchResult.day,
                                        time = searchResult.time,
                                        label = searchResult.label,
                                    )
                                )
                                allContents = AllContentsData(
                                    series = seriesContent,
                                    programs = programsContent
                                )
                            }

                        }

                        else -> {}
                    }
                }
            } else {
                // allContents keeps the previous emission's value here, so the adapter set below
                // holds the last results while the pager is hidden.
                showNoResult()
            }

            // Runs for every emission, empty or not, and replaces the pager's pages with the
            // search lists.
            requireView().findViewById<ViewPager>(R.id.vpAllContents).adapter =
                AllContentsViewPagerAdapter(
                    requireContext(),
                    allContents,
                    ::navigateContentDetail,
                    ::followContent
                )
        }

    }


    /**
     * The first branch builds a fresh adapter. The second restores the saved pager state and
     * clears it, so only the first emission after recreation uses it; that branch sets no adapter.
     */
    private fun setupViewPager(allContents: AllContentsData) {
        if (viewModel.viewPagerState == null) {
            requireView().findViewById<ViewPager>(R.id.vpAllContents).adapter =
                AllContentsViewPagerAdapter(
                    requireContext(),
                    allContents,
                    ::navigateContentDetail,
                    ::followContent
                )
        } else {
            requireView().findViewById<ViewPager>(R.id.vpAllContents)
                .onRestoreInstanceState(viewModel.viewPagerState)
            viewModel.viewPagerState = null
        }
    }

    /**
     * With no logged-in user it opens login instead. followEnabled is taken before the request:
     * isFollowed null or false means follow, true means unfollow.
     */
    fun followContent(content: Content) {
        viewModel.loggedInUser?.let {
            val followEnabled = content.isFollowed != true
            viewModel.followContent(it.email.orEmpty(), content)?.observe(viewLifecycleOwner) {
                if (it)
                {
                    // On success the flag is flipped in place on the same Content object, and only
                    // a follow shows a message.
                    content.isFollowed = followEnabled
                    if (followEnabled)
                        showSuccessMessage(getString(R.string.success_follow_content_message))
                }
                else
                {
                    // On failure all content is fetched again and an error toast is shown.
                    showProgress()
                    viewModel.getAllContents()
                    requireContext().showToast(R.string.unexpected_error_msg)
                }
            }
        } ?: run {
            navigateLogin()
        }
    }

    private fun observeAllContentsData() {
        // Each emission clears the progress state and goes through setupViewPager, so a pending
        // saved state is used before any new adapter is built.
        viewModel.allContents.observe(viewLifecycleOwner) { data ->
            hideProgress()
            setupViewPager(data)
        }
    }

    private fun observeError() {
        // Errors clear progress and show the message, leaving the current pager content unchanged.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgress()
            showMessage(it)
        }
    }

    fun navigateContentDetail(content: Content) {
        // The tapped Content travels as the navigation argument to the detail screen.
        findNavController().safeNavigate(
            AllContentsFragmentDirections.toContentDetailFragment(
                content
            )
        )
    }

    private fun navigateLogin() {
        findNavController().safeNavigate(AllContentsFragmentDirections.actionAllContentsFragmentToLoginFragment())
    }

    override fun onResume() {
        super.onResume()
        // A recreated view whose only emission restored the saved page gets its adapter here.
        viewModel.allContents.value?.let { if (requireView().findViewById<ViewPager>(R.id.vpAllContents).adapter == null) setupViewPager(it) }
    }

    override fun onDestroyView() {
        // Removes every tab listener, including the one from setupWithViewPager and the one added
        // in setListeners, once the view goes; a stopped view keeps them for its return.
        requireView().findViewById<TabLayout>(R.id.tabLytAllContents).clearOnTabSelectedListeners()
        super.onDestroyView()
        // Saved after super, and kept in the view model so the next view's setupViewPager can
        // restore it.
        viewModel.viewPagerState =
            requireView().findViewById<ViewPager>(R.id.vpAllContents).onSaveInstanceState()
    }

    private fun showProgressBar() {
        // Hides tabs and pager and shows the status area with only the spinner, so a previous
        // no-result text disappears.
        requireView().findViewById<TabLayout>(R.id.tabLytAllContents).visibility = View.GONE
        requireView().findViewById<ViewPager>(R.id.vpAllContents).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.statusLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.noResult).visibility = View.GONE
        requireView().findViewById<CircularProgressIndicator>(R.id.progressBar).visibility =
            View.VISIBLE
    }

    /**
     * Shows tabs and pager and hides the whole status area, leaving its children as they were; the
     * next showProgressBar or showNoResult resets them.
     */
    private fun hideProgressBar() {
        requireView().findViewById<TabLayout>(R.id.tabLytAllContents).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.vpAllContents).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.statusLayout).visibility = View.GONE
    }

    private fun showNoResult() {
        // Shows the status area with only the no-result text, hiding tabs, pager and spinner.
        requireView().findViewById<TabLayout>(R.id.tabLytAllContents).visibility = View.GONE
        requireView().findViewById<ViewPager>(R.id.vpAllContents).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.statusLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.noResult).visibility = View.VISIBLE
        requireView().findViewById<CircularProgressIndicator>(R.id.progressBar).visibility = View.GONE
    }
}
