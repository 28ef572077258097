/*
 * Shows trailers grouped into containers as two linked lists: a horizontal strip of containers and
 * a full-screen vertical player list. The player list holds the trailers of all containers,
 * flattened in container order. The navigation args supply the containers and the starting
 * container index in onCreate. onViewCreated then marks the opening trailer watched, builds both
 * lists and attaches listeners. Tapping a container scrolls the player to that container's first
 * trailer, and snapping the player to a trailer selects and scrolls to its container and records
 * the trailer as watched.
 */
package selsano.view.ui.trailers.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.takusemba.multisnaprecyclerview.OnSnapListener
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.trailers.adapter.TrailersContainersRvAdapter
import selsano.view.ui.trailers.adapter.TrailersPlayerRecyclerAdapter
import selsano.view.ui.trailers.view.TrailersPlayerRecyclerView
import selsano.view.util.manager.SnappingLinearLayoutManager

class TrailersFragment : BaseFragment() {

    private val viewModel: TrailersViewModel by viewModels()

    private lateinit var trailerContainers: Array<TrailerContainer>
    /**
     * Every container's trailers in one list, ordered by container and then by trailer; player
     * positions index into it. addAll stores the same TrailerItem references, so an isWatched flag
     * set through trailerContainers shows here too.
     */
    private val trailers = arrayListOf<TrailerItem>()

    /**
     * Index into trailerContainers, used for the initial selection and scroll only; snapping does
     * not update it.
     */
    private var selectedTrailerContainerIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = TrailersFragmentArgs.fromBundle(requireArguments())
        trailerContainers = args.trailers

        // Example: container A with 2 trailers and container B with 3 give [A0, A1, B0, B1, B2],
        // so B starts at position 2.
        trailerContainers.forEach { trailers.addAll(it.trailers) }

        selectedTrailerContainerIndex = args.selectedTrailerContainerIndex
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trailers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreen("fragmanlar")

        // Hide the status bar
        requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        hideBottomNav()

        // Marks the trailer the player opens on as watched. Index 0 requires the starting
        // container to hold at least one trailer.
        saveWatchedTrailer(trailerContainers[selectedTrailerContainerIndex].trailers[0].id, selectedTrailerContainerIndex)

        setViews()
        setListeners()
    }

    private fun setViews() {
        requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = TrailersContainersRvAdapter(trailerContainers.toList(), selectedTrailerContainerIndex) { position ->
                // Scroll to the first trailer of the tapped container
                val containerId = trailerContainers[position].id
                // indexOfFirst finds the container's start because trailers were appended
                // container by container; containers of 2 and 3 trailers start at 0 and 2.
                val itemIndex = trailers.indexOfFirst { it.containerId == containerId }
                requireView().findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers).smoothScrollToPosition(itemIndex)
            }
        }


        requireView().findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers).apply {
            layoutManager = SnappingLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = TrailersPlayerRecyclerAdapter(trailers, ::navigateVideo)
            setFragment(this@TrailersFragment)
            setVideoList(trailers)

            // Scroll to selected trailer container index
            (requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                selectedTrailerContainerIndex,
                0
            )
            // Scroll to first trailer of selected container
            val selectedContainerId = trailerContainers[selectedTrailerContainerIndex].id
            // Uses the same lookup as a tap, but the plain scrollToPosition jumps straight to the
            // trailer when the screen opens.
            val firstTrailerOfContainerIndex = trailers.indexOfFirst { it.containerId == selectedContainerId }
            scrollToPosition(firstTrailerOfContainerIndex)

            // Sets the gradient for the starting position; after that, the snap listener sets it
            // on each snap.
            updateBottomGradientVisibility(firstTrailerOfContainerIndex)
        }
    }

    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.imgBtnClose).setOnClickListener {
            // Closing goes through the activity's back handling, so the screen is left the same
            // way as on a back press.
            activity?.onBackPressed()
        }

        requireView().findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers).setOnSnapListener(object : OnSnapListener {
            override fun snapped(position: Int) {
                // Update gradient visibility
                updateBottomGradientVisibility(position)

                // Update trailer container selection
                val containerId = trailers[position].containerId
                // Maps the snapped trailer back to its container. A result of -1 ends the handler,
                // so no invalid position reaches the strip or saveWatchedTrailer.
                val trailerContainerPosition = trailerContainers.indexOfFirst { it.id == containerId }
                if (trailerContainerPosition == -1) return
                (requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers).adapter as TrailersContainersRvAdapter).selectTrailerContainer(trailerContainerPosition)
                requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers).smoothScrollToPosition(trailerContainerPosition)

                // Save watched trailer
                val trailerId = trailers[position].id
                saveWatchedTrailer(trailerId, trailerContainerPosition)
            }
        })
    }

    private fun updateBottomGradientVisibility(trailerPosition: Int) {
        // The gradient hides only on the last trailer; with 5 trailers, only position 4 hides it.
        if (trailerPosition == trailers.lastIndex) {
          requireView().findViewById<View>(R.id.viewBottomGradient).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.viewBottomGradient).visibility = View.VISIBLE
        }
    }

    private fun saveWatchedTrailer(trailerId: String, trailerContainerPosition: Int) {
        // Searches only the given container, so if the position does not match the trailer's
        // container, nothing is found and nothing is saved.
        val trailer = trailerContainers[trailerContainerPosition].trailers.firstOrNull { it.id == trailerId }
        trailer?.let {
            // The flag check means repeat snaps onto the same trailer do nothing more. The strip
            // row is redrawn and the ID stored only the first time a loaded TrailerItem is seen.
            if (!it.isWatched) {
                it.isWatched = true

                requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers).adapter?.notifyItemChanged(trailerContainerPosition)

                viewModel.putWatchedTrailerId(trailerId)
            }
        }
    }

    fun navigateVideo(trailerItem: TrailerItem) {
        // first throws NoSuchElementException when no container has the trailer's containerId.
        trailerContainers.first { it.id == trailerItem.containerId }.let { trailerContainer ->
            val video = Video.create(trailerItem, trailerContainer.url, trailerContainer.selfPath, trailerContainer.title)
            // Only the video argument is filled; the other destination arguments are passed as
            // null.
            val action = TrailersFragmentDirections.toVideoFragment(
                content = null,
                video = video,
                episodes = null,
                specialClips = null,
                trailers = null
            )
            findNavController().safeNavigate(action)
        }
    }

    override fun onDestroy() {
        // Show the status bar again
        requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        // The status bar flag is restored before super.onDestroy, while the fragment can still
        // reach its host activity.
        super.onDestroy()
    }
}
