/*
 * Shows the profile: the name, the settings and login buttons, and for a logged-in user a tab
 * strip over one ListView. Selecting a tab loads its titles, from the network through
 * ProfileViewModel for continue watching and notifications, or from the local store for the
 * others. showList fills the ListView only if that tab is still selected, and a row click
 * navigates to its video or content detail.
 */
package selsano.view.ui.root.profile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.fragment.BaseFragment

/**
 * The user's lists in tabs numbered as HomeFragment navigates to them: 0 continue watching, 1 last visited,
 * 2 followings, 3 saved videos, 4 notifications. A guest gets the login button instead.
 */
class ProfileFragment : BaseFragment() {

    private val viewModel: ProfileViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("profil")

        // Read once when the view is built, so a later login or logout shows only after the view
        // is recreated.
        val user = viewModel.loggedInUser
        view.findViewById<TextView>(R.id.tvProfileName).text = user?.fullName ?: getString(R.string.account_guest)
        view.findViewById<View>(R.id.imgBtnProfileSettings).setOnClickListener {
            safeNavigate(findNavController(), ProfileFragmentDirections.toSettingsFragment())
        }
        view.findViewById<View>(R.id.btnProfileLogin).apply {
            isVisible = user == null
            setOnClickListener { safeNavigate(findNavController(), ProfileFragmentDirections.actionProfileFragmentToLoginFragment()) }
        }
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLytProfile)
        // ListView shows this view whenever its adapter is null or empty, which covers both guests
        // and empty tabs.
        view.findViewById<ListView>(R.id.lvProfile).emptyView = view.findViewById(R.id.tvProfileEmpty)
        // Guests get no tabs and no observers. The list has no adapter, so only the empty view
        // shows.
        if (user == null) {
            tabLayout.isVisible = false
            return
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) { showMessage(it) }
        listOf(R.string.account_tab_continue_watching, R.string.account_tab_visited, R.string.account_tab_followings,
            R.string.account_tab_saved, R.string.account_tab_notifications).forEach {
            // Tabs are added unselected, so no tab is selected and nothing fires before the
            // listener is registered. The selection at the end then loads exactly one tab.
            tabLayout.addTab(tabLayout.newTab().setText(it), false)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position, user.email.orEmpty())
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Reselecting the current tab does not reload it.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A missing arguments Bundle falls back to an empty one. An index with no tab, say 7 when
        // there are five tabs, gives null, so nothing is selected and the list stays empty.
        tabLayout.getTabAt(ProfileFragmentArgs.fromBundle(arguments ?: Bundle()).initialTabIndex)?.select()
    }

    private fun showTab(tab: Int, email: String) {
        when (tab) {
            // Selecting tab 0 makes a new request and LiveData each time. Rows map back to items
            // by index, and a null duration becomes 0.
            0 -> viewModel.getContinueWatching(email).observe(viewLifecycleOwner) { items ->
                showList(tab, items.map { it.title }) {
                    val item = items[it]
                    navigateToVideo(Video(id = item.contentId, title = item.title.orEmpty(), url = item.url,
                        images = listOfNotNull(item.image), duration = item.duration, videoUrl = item.mediaFile,
                        containerTitle = item.containerTitle, containerUrl = item.containerUrl,
                        containerSelfPath = item.containerSelfPath), item.duration ?: 0)
                }
            }
            // Tabs 1 and 2 read local lists synchronously, and a null list shows as empty.
            1, 2 -> (if (tab == 1) viewModel.visitedContents else viewModel.followedContents).orEmpty().let { items ->
                showList(tab, items.map { it.title }) {
                    safeNavigate(findNavController(), ProfileFragmentDirections.toContentDetailFragment(items[it]))
                }
            }
            3 -> viewModel.savedVideos.orEmpty().let { items -> showList(tab, items.map { it.title }) { navigateToVideo(items[it]) } }
            // The single row only reports read or unread and does nothing on click.
            4 -> viewModel.getNotificationStatus(email).observe(viewLifecycleOwner) { isRead ->
                showList(tab, listOf(getString(if (isRead) R.string.account_notifications_read else R.string.account_notifications_unread))) {}
            }
        }
    }

    /** Fills the list only while its tab is still the selected one (answers may come late). */
    private fun showList(tab: Int, titles: List<String?>, onClick: (Int) -> Unit) {
        // Example: tab 0 is selected, then tab 3 before the continue-watching answer comes. When
        // that answer arrives, 3 is not 0, so it is dropped.
        if (requireView().findViewById<TabLayout>(R.id.tabLytProfile).selectedTabPosition != tab) return
        requireView().findViewById<ListView>(R.id.lvProfile).apply {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, titles)
            // The clicked index equals the titles index, and the titles were built in the same
            // order as the items that the callbacks index into.
            setOnItemClickListener { _, _, index, _ -> onClick(index) }
        }
    }

    /**
     * Only the video and the duration are passed; the other navigation arguments are null.
     */
    private fun navigateToVideo(video: Video, duration: Int = 0) =
        safeNavigate(findNavController(), ProfileFragmentDirections.toVideoFragment(null, video, null, null, null, duration))
}
