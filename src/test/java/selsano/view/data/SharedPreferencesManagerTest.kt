/*
 * Exercises the local store's capped and ordered lists directly on a Robolectric application, and
 * checks through UserRepository.logOut which of them a log-out clears. No backend is started, and
 * each getter is asserted straight after the puts.
 */
package selsano.view.data

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.user.User
import selsano.view.data.repository.UserRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPreferencesManagerTest {

    private val store = SharedPreferencesManager.newInstance(RuntimeEnvironment.getApplication())

    @Test
    fun recentSearchesKeepFiveNewestFirst() {
        // Seven puts with c repeated: the repeat moves c to the front instead of adding a second
        // copy, and only five stay, so a, the oldest, drops out.
        listOf("a", "b", "c", "d", "e", "f", "c").forEach(store::putRecentSearch)
        assertEquals(listOf("c", "f", "e", "d", "b"), store.getRecentSearches())
    }

    @Test
    fun visitedKeepsFourAndWatchedTrailersKeepOrder() {
        (1..5).forEach { store.putVisitedContent(Content(id = "c$it")) }
        // The five visits keep c5 down to c2, since c1 fell off when c5 came in; revisiting c3
        // moves it to the front without growing the list.
        store.putVisitedContent(Content(id = "c3"))
        assertEquals(listOf("c3", "c5", "c4", "c2"), store.getVisitedContents()?.map { it.id })
        listOf("t1", "t2", "t1", "t3").forEach(store::putWatchedTrailerId)
        // The repeated t1 is stored once, in first-watched order, and pruning to the ids passed
        // keeps that stored order rather than the argument's, so t2 goes and t1 stays ahead of t3.
        store.removeRedundantWatchedTrailers(arrayListOf("t3", "t1"))
        assertEquals(listOf("t1", "t3"), store.getWatchedTrailersIds())
    }

    @Test
    fun logOutClearsUserAndListsButKeepsSearchesAndVisits() {
        store.putLoggedInUser(User("u1", "a@b.c", "Ad"))
        // Followed and saved lists start out empty here; following c1 twice still leaves a single
        // entry, as the assertions below show.
        store.putFollowedContents(emptyList())
        store.putFollowedContent(Content(id = "c1"))
        store.putFollowedContent(Content(id = "c1"))
        store.putSavedVideos(emptyList())
        store.putSavedVideo(Video(id = "v1", url = "/v1"))
        store.putRecentSearch("kuzey")
        store.putVisitedContent(Content(id = "c2"))
        assertEquals(listOf("c1"), store.getFollowedContents()?.map { it.id })
        assertEquals(listOf("v1"), store.getSavedVideos()?.map { it.id })
        UserRepository.newInstance(RuntimeEnvironment.getApplication()).logOut()
        assertNull(store.getLoggedInUser())
        assertEquals(emptyList<Content>(), store.getFollowedContents())
        assertEquals(emptyList<Video>(), store.getSavedVideos())
        assertEquals(listOf("kuzey"), store.getRecentSearches())
        assertEquals(listOf("c2"), store.getVisitedContents()?.map { it.id })
        // With no list stored, the first follow and the first saved video are kept.
        store.putFollowedContent(Content(id = "c3"))
        store.putSavedVideo(Video(id = "v3", url = "/v3"))
        assertEquals(listOf("c3"), store.getFollowedContents()?.map { it.id })
        assertEquals(listOf("v3"), store.getSavedVideos()?.map { it.id })
    }
}
