/*
 * Builds the navigation actions that leave the tv guide screen: to content detail carrying a
 * Content, to search through the main graph's directions, and to live with no arguments. The
 * constructor is private, so actions come only from the companion's factory functions.
 */
package selsano.view.ui.root.tv_guide

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

class TvGuideFragmentDirections private constructor() {
  private data class ToContentDetailFragment(
    val content: Content
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentDetailFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is checked before Serializable, so it wins if Content is both. Either way the
        // value is stored under the key "content", and if Content is neither, getArguments throws.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
          result.putParcelable("content", this.content as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
          result.putSerializable("content", this.content as Serializable)
        } else {
          throw UnsupportedOperationException(Content::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun toContentDetailFragment(content: Content): NavDirections =
        ToContentDetailFragment(content)

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()

    fun toLiveFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLiveFragment)
  }
}
