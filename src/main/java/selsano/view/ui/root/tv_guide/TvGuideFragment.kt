/*
 * Shows the broadcast schedule as one ViewPager page per day, with a TabLayout to pick the day,
 * fed from TvGuideViewModel's LiveData. When the view is created, it links the tabs to the pager,
 * shows progress, fetches only if the view model holds no data, then observes: data hides progress
 * and rebuilds the pager adapter, while an error hides progress and shows the message. The adapter
 * gets three callbacks from here: open content detail, toggle a row's selection, and open the live
 * screen.
 */
package selsano.view.ui.root.tv_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.ui.root.tv_guide.adapter.TvGuideViewPagerAdapter
import selsano.view.util.AdUtils
import selsano.view.util.TimeUtils

@Suppress("DEPRECATION")
class TvGuideFragment : BaseFragment() {

    private val viewModel: TvGuideViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tv_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TabLayout>(R.id.tabLytTvGuide).setupWithViewPager(requireView().findViewById(R.id.vpTvGuide))

        showProgress()
        // The view model outlives the view, so after a return from the back stack its stored value
        // is reused, and observing it delivers that value again, which hides the progress shown
        // just above.
        if (viewModel.tvGuideData.value == null) viewModel.getTvGuideData()

        setListeners()

        observeTvGuideData()

        observeError()

        AdUtils.showPublisherInterstitialAd(requireContext(),AdUtils.epgScreenAds?.interstitialAdUnit,requireActivity())
    }

    private fun setListeners() {
        val viewPager = requireView().findViewById<ViewPager>(R.id.vpTvGuide)
        // Moves the pager to the selected tab's position, and a null tab is ignored.
        requireView().findViewById<TabLayout>(R.id.tabLytTvGuide).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let { viewPager.currentItem = it.position }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * A new adapter is built on every emission, then the pager jumps to the page
     * TimeUtils.getCurrentDayIndex returns, so each reload lands on that page.
     */
    private fun setupViewPager(tvGuideData: TvGuideModel) {
        requireView().findViewById<ViewPager>(R.id.vpTvGuide).adapter = TvGuideViewPagerAdapter(
            requireContext(),tvGuideData,
            ::navigateContentDetail,
            ::onItemLayoutClick,
            ::navigateLive
        )
        requireView().findViewById<ViewPager>(R.id.vpTvGuide).currentItem = TimeUtils.getCurrentDayIndex()
    }

    private fun observeTvGuideData() {
        viewModel.tvGuideData.observe(viewLifecycleOwner) { tvGuideData ->
            hideProgress()
            setupViewPager(tvGuideData)
        }
    }

    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            hideProgress()
            showMessage(errorMessage)
        }
    }

    private fun navigateContentDetail(epgContent: EpgContent) {
        val content = Content.create(epgContent)
        // Detail opens only for a non-empty url that does not contain "sinema", and for any other
        // url the tap does nothing.
        if (!content.url.isNullOrEmpty() && !content.url!!.contains("sinema")) {
            findNavController().safeNavigate(TvGuideFragmentDirections.toContentDetailFragment(content))
        }
    }

    private fun onItemLayoutClick(clickPosition: Int) {
        val pager = requireView().findViewById<ViewPager>(R.id.vpTvGuide)
        val adapter= (pager.adapter as TvGuideViewPagerAdapter)
        // Only the visible page is updated. Each page must be backed by a GenericRvAdapter, or
        // this cast throws.
        val pageAdapter = adapter.pages[pager.currentItem].adapter as GenericRvAdapter
        // Keeps at most one row selected: the clicked type-150 item flips and every other type-150
        // item is cleared. With such items at 2 and 5 and item 5 selected, clicking 2 selects 2
        // and clears 5, and clicking 2 again leaves none selected.
        pageAdapter.itemList.forEachIndexed { index, el ->

            if (el.itemType == 150)
                if (index == clickPosition){
                    (el.data as EpgContent).selected = !(el.data as EpgContent).selected
                }else{
                    (el.data as EpgContent).selected = false
                }
        }

        val firstIndex = pageAdapter.itemList.indexOfFirst {
            it.itemType == 150
        }
        val lastIndex = pageAdapter.itemList.indexOfLast {
            it.itemType == 150
        }

        // Redraws the whole span from the first to the last type-150 item, so first 1 and last 6
        // give a count of 6. indexOfFirst returns -1 when there are none, and then nothing is
        // notified.
        if (firstIndex >= 0) pageAdapter.notifyItemRangeChanged(firstIndex,lastIndex - firstIndex + 1)

    }

    private fun navigateLive() {
        findNavController().safeNavigate(TvGuideFragmentDirections.toLiveFragment())
    }

    override fun onDestroyView() {
        // Removes every tab-selected listener once the view goes; a stopped view keeps them for
        // its return.
        requireView().findViewById<TabLayout>(R.id.tabLytTvGuide).clearOnTabSelectedListeners()
        super.onDestroyView()
    }

}
