/*
 * Lists the user's partly watched videos and lets the user resume or delete each one. On view
 * creation the view model is asked to load the list and its LiveData is observed, and every
 * emission rebuilds the RecyclerView adapter over a fresh mutable copy. A tap on an item opens the
 * video screen, while the other item callback opens a bottom sheet. That sheet reports back
 * through onItemClick, which asks the view model to delete the entry and removes it from the
 * adapter. Pull-to-refresh repeats the load request.
 */
package selsano.view.ui.continue_watching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.video.VideoType
import selsano.view.ui.base.fragment.BaseFragment

class AllContinueWatchingFragment : BaseFragment(), AllContinueWatchingBottomSheetFragment.ItemClickListener {

    private val viewModel: AllContinueWatchingViewModel by viewModels()
    lateinit var adapter: AllContinueRecyclerViewAdapter
    /**
     * Assigned each time a sheet is opened, so "Cancel" dismisses the latest sheet; it must be set
     * before onItemClick reads it.
     */
    lateinit var allContinueWatchingBottomSheetFragment: AllContinueWatchingBottomSheetFragment
    var duration: Int = 0
    var partNumber: Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_continue_watching, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getUserRemainingData()
        observeUserRemainingData()

        val imgBtnBack = requireView().findViewById<ImageButton>(R.id.imgBtnBack)
        imgBtnBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        setListener()
    }

    private fun observeUserRemainingData() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // setUpRecyclerView does not run against a missing view.
        viewModel.getRemainingData().observe(viewLifecycleOwner) {
            setUpRecyclerView(it)
        }
    }

    private fun setListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            viewModel.getUserRemainingData()
            // The spinner is cleared as soon as the reload is requested, not when new data
            // arrives; the refreshed list then appears through the observer.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }
    }

    private fun setUpRecyclerView(userRemainingList: List<UserRemainingResponse>) {
        // Taking a copy lets the adapter and the position lambda below share one list object that
        // can shrink without touching the emitted list. A new adapter replaces the old one on each
        // emission.
        val mutableUserRemainingList = userRemainingList.toMutableList()
        val continueWatchingRecyclerView = requireView().findViewById<RecyclerView>(R.id.rvAllContinueWatchList)
        continueWatchingRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The first callback receives an adapter position and looks up the contentId in the shared
        // list, so positions must stay in step with that list after removals.
        adapter = AllContinueRecyclerViewAdapter(
            mutableUserRemainingList,
            { position: Int ->
                // Let the user pick an action for this item in a bottom sheet
                allContinueWatchingBottomSheetFragment = AllContinueWatchingBottomSheetFragment(
                    mutableUserRemainingList[position].contentId, position, this
                )
                allContinueWatchingBottomSheetFragment.show(childFragmentManager, null)
            },
            ::navigateToVideoForContinueWatching
        )

        continueWatchingRecyclerView.adapter = adapter
    }

    private fun navigateToVideoForContinueWatching(remainingResponse: UserRemainingResponse) {

        // images always holds exactly one entry. A null image becomes the text "null".
        val images: List<String> = listOf(remainingResponse.image.toString())
        // title!! throws NullPointerException when the entry has no title; mediaFile, like image,
        // becomes the text "null" when absent.
        val video = Video(
            id = remainingResponse.contentId,
            title = remainingResponse.title!!,
            images = images,
            url = remainingResponse.url,
            duration = remainingResponse.duration,
            videoUrl = remainingResponse.mediaFile.toString() ,
            containerTitle = remainingResponse.containerTitle,
            containerUrl = remainingResponse.containerUrl,
            containerSelfPath = remainingResponse.containerSelfPath,
            videoType = VideoType.Episode
        )

        // Each entry opens as a lone episode with no content, episode list, clips or trailers, and
        // a missing duration becomes 0.
        safeNavigate(
            controller = findNavController(),
            directions =
            AllContinueWatchingFragmentDirections.actionAllContinueWatchingFragmentToVideoFragment(
                content = null,
                video = video,
                episodes = null,
                specialClips = null,
                trailers = null,
                duration = video.duration ?: 0
            )
        )
    }

    private fun deleteUserRemainingVideo(contentId: String) {
        // duration and partNumber are never changed from 0 and 1.
        viewModel.deleteUserRemainingVideo(contentId,duration,partNumber)
    }


    override fun onItemClick(type: String, contentId: String?, position: Int?) {
        // Cancel only dismisses the sheet. Delete needs a contentId and removes the row only when
        // a position is given, and it does not dismiss the sheet here. Any other type does
        // nothing.
        if (type == "Cancel"){
            allContinueWatchingBottomSheetFragment.dismissAllowingStateLoss()
        }else{
            if (type == "Delete" && contentId != null) {
                deleteUserRemainingVideo(contentId)
                if (position!=null){
                    adapter.removeItem(position)
                }
            }
        }
    }


}
