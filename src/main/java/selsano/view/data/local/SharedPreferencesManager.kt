/*
 * Keeps per-user app state in one private SharedPreferences file. Recent searches and watched
 * trailer ids are stored as comma-joined strings. The logged-in user and the lists of followed
 * contents, saved videos and last visited contents are stored as Gson JSON. Every single-item
 * mutator loads the current list through its getter, edits an ArrayList copy and writes the whole
 * value back. User and list writes use commit, while searches, trailers and visited contents use
 * apply. removeLoggedInUser clears the user, followed contents and saved videos, but keeps
 * searches, trailers and visited contents.
 */
package selsano.view.data.local

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.user.User

/**
 * newInstance builds a new manager on each call, but every instance opens the same named
 * preferences file, so they share stored data.
 */
class SharedPreferencesManager private constructor(application: Application) {
    companion object {
        fun newInstance(application: Application): SharedPreferencesManager {
            return SharedPreferencesManager(application)
        }
    }

    private val KEY_RECENT_SEARCHES = "RECENT_SEARCHES"
    private val KEY_LOGGED_IN_USER = "LOGGED_IN_USER"
    private val KEY_FOLLOWED_CONTENTS = "KEY_FOLLOWED_CONTENTS"
    private val KEY_SAVED_VIDEOS = "KEY_SAVED_VIDEOS"
    private val KEY_WATCHED_TRAILERS = "KEY_WATCHED_TRAILERS"
    private val KEY_LAST_VISITED_CONTENTS = "KEY_LAST_VISITED_CONTENTS"

    // Initializations
    private val sharedPreferences: SharedPreferences =
        application.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

    //Recent Searches List
    fun putRecentSearch(recentSearch: String) {
        // Keeps at most five unique searches, newest first: with "a,b,c,d,e" stored, adding "c"
        // gives c,a,b,d,e, and adding "f" drops e to give f,a,b,c,d.
        val recentListData: MutableList<String> = ArrayList<String>(getRecentSearches())
        val indexOfAddedSearch = recentListData.indexOf(recentSearch)
        if (indexOfAddedSearch >= 0) {
            recentListData.removeAt(indexOfAddedSearch)
        }
        if (recentListData.size >= 5) {
            recentListData.removeAt(recentListData.lastIndex)
        }
        recentListData.add(0, recentSearch)
        val recentSearchList = recentListData.joinToString(",")
        val editor = sharedPreferences.edit()
        editor.putString(KEY_RECENT_SEARCHES, recentSearchList)
        editor.apply()
    }

    fun getRecentSearches(): List<String> {
        val recentSearches = sharedPreferences.getString(KEY_RECENT_SEARCHES, null)
        // With nothing stored this returns an empty list rather than null.
        return recentSearches?.split(",") ?: emptyList()
    }
    // end of the Recent Searches List

    fun putLoggedInUser(user: User) {
        val editor = sharedPreferences.edit()
        val jsonString = Gson().toJson(user)
        editor.putString(KEY_LOGGED_IN_USER, jsonString)
        // commit writes synchronously; its success result is ignored.
        editor.commit()
    }

    fun getLoggedInUser(): User? {
        // A missing key returns null straight away, and JSON that fails to parse also ends as
        // null.
        val userString = sharedPreferences.getString(KEY_LOGGED_IN_USER, null) ?: return null
        return try {
           Gson().fromJson(userString, User::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Recent searches, watched trailers and visited contents survive this removal.
     */
    fun removeLoggedInUser() {
        val editor = sharedPreferences.edit()
        editor.remove(KEY_LOGGED_IN_USER)
        editor.remove(KEY_FOLLOWED_CONTENTS)
        editor.remove(KEY_SAVED_VIDEOS)
        editor.commit()
    }

    //Followed Content List
    fun putFollowedContents(followedContents: List<Content>) {
        val editor = sharedPreferences.edit()
        val jsonList = Gson().toJson(followedContents)
        editor.putString(KEY_FOLLOWED_CONTENTS, jsonList)
        editor.commit()
    }

    fun putFollowedContent(newContent: Content) {
        val currentContents = getFollowedContents()
        // Writes only when the stored list could be read (nothing stored reads as an empty list),
        // so a null result leaves storage unchanged. An id already followed is not added again.
        if (currentContents != null) {
            val tempList = ArrayList(currentContents)
            if (!tempList.any { content -> content.id == newContent.id }) {
                tempList.add(newContent)
                putFollowedContents(tempList)
            }
        }
    }

    fun removeFollowedContent(contentId: String) {
        val currentContents = getFollowedContents()
        if (currentContents != null) {
            val tempList = ArrayList(currentContents)
            // Every entry with the id is removed, and the list is written back even when nothing
            // matched.
            tempList.removeAll { content -> content.id == contentId }
            putFollowedContents(tempList)
        }
    }

    fun getFollowedContents(): List<Content>? {
        val followedContents = sharedPreferences.getString(KEY_FOLLOWED_CONTENTS, "[]") ?: "[]"
        val followedContentsListType = object : TypeToken<List<Content?>?>() {}.type
        // Nothing stored gives an empty list. A stored value that fails to parse gives null
        // instead of an exception.
        return try {
            Gson().fromJson(followedContents, followedContentsListType)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }
    // end of the Followed Content List

    //Saved Videos List
    fun putSavedVideos(savedVideos: List<Video>) {
        val editor = sharedPreferences.edit()
        val jsonList = Gson().toJson(savedVideos)
        editor.putString(KEY_SAVED_VIDEOS, jsonList)
        editor.commit()
    }

    fun putSavedVideo(newVideo: Video) {
        val currentList = getSavedVideos()
        if (currentList != null) {
            val tempList = ArrayList<Video>(currentList)
            // Duplicates are detected by url here, while removeSavedVideo matches by id.
            if (!tempList.any { video -> video.url == newVideo.url }) {
                tempList.add(newVideo)
                putSavedVideos(tempList)
            }
        }
    }

    fun removeSavedVideo(videoId: String) {
        val currentList = getSavedVideos()
        if (currentList != null) {
            val tempList = ArrayList<Video>(currentList)
            tempList.removeAll { video -> video.id == videoId }
            putSavedVideos(tempList)
        }
    }

    fun getSavedVideos(): List<Video>? {
        val savedVideosString = sharedPreferences.getString(KEY_SAVED_VIDEOS, "[]") ?: "[]"
        val savedVideosListType = object : TypeToken<List<Video?>?>() {}.type
        return try {
            Gson().fromJson(savedVideosString, savedVideosListType)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }
    // end of the Saved Videos List

    // Watched Trailers List
    fun putWatchedTrailerId(watchedTrailerId: String) {
        // Ids keep the order they were first added in, and an id already present causes no write.
        val watchedTrailersIds: MutableList<String> =
            ArrayList<String>(getWatchedTrailersIds())
        if (!watchedTrailersIds.contains(watchedTrailerId)) {
            watchedTrailersIds.add(watchedTrailerId)
            val watchedIdsList =
                watchedTrailersIds.joinToString(",")
            val editor = sharedPreferences.edit()
            editor.putString(KEY_WATCHED_TRAILERS, watchedIdsList)
            editor.apply()
        }
    }

    fun getWatchedTrailersIds(): List<String> {
        val watchedTrailers = sharedPreferences.getString(KEY_WATCHED_TRAILERS, null)
        // An empty stored string, written when removeRedundantWatchedTrailers keeps no ids, splits
        // into a list holding one empty id.
        return watchedTrailers?.split(",") ?: emptyList()
    }

    /**
     * Keeps only watched ids still present in allTrailersIds, in stored order: with "t1,t2,t3"
     * stored and [t3, t1] passed, "t1,t3" is written.
     */
    fun removeRedundantWatchedTrailers(allTrailersIds: ArrayList<String>) {
        val watchedTrailersIds: MutableList<String> = ArrayList<String>(getWatchedTrailersIds())
        val watchedIdsList =
            watchedTrailersIds.filter { id ->
                allTrailersIds.contains(id)
            }.joinToString(",")

        val editor = sharedPreferences.edit()
        editor.putString(KEY_WATCHED_TRAILERS, watchedIdsList)
        editor.apply()
    }
    // end of the Watched Trailers List

    fun putVisitedContent(visitedContent: Content) {
        // A null from getVisitedContents, which happens when nothing is stored or parsing fails,
        // starts from an empty list.
        val tempVisitedContents = ArrayList<Content>(
            getVisitedContents() ?: emptyList<Content>()
        )

        // The match uses Content equality, unlike the id comparison used for followed contents.
        val indexOfAddedContents = tempVisitedContents.indexOf(visitedContent)
        if (indexOfAddedContents >= 0) {
            tempVisitedContents.removeAt(indexOfAddedContents)
        }
        // Caps the list at four, newest first: with A,B,C,D stored, adding E drops D to give
        // E,A,B,C.
        if (tempVisitedContents.size >= 4) {
            tempVisitedContents.removeAt(tempVisitedContents.lastIndex)
        }
        tempVisitedContents.add(0, visitedContent)

        val editor = sharedPreferences.edit()
        editor.putString(KEY_LAST_VISITED_CONTENTS, Gson().toJson(tempVisitedContents))
        editor.apply()
    }

    fun getVisitedContents(): List<Content>? {
        // The empty default makes Gson return null when nothing is stored, so callers get null
        // rather than an empty list.
        val visitedContentsString = sharedPreferences.getString(KEY_LAST_VISITED_CONTENTS, "") ?: ""
        val visitedContentsListType = object : TypeToken<List<Content?>?>() {}.type
        return try {
            Gson().fromJson(visitedContentsString, visitedContentsListType)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Removing the key makes getVisitedContents return null again.
     */
    fun removeVisitedContents() {
        val editor = sharedPreferences.edit()
        editor.remove(KEY_LAST_VISITED_CONTENTS)
        editor.commit()
    }
}
