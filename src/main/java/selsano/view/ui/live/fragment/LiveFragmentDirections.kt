/*
 * Builds the navigation actions that leave the live screen. The live-fragment and search actions
 * come from `MainNavigationGraphDirections`. The content-detail action is a private
 * `NavDirections` value that carries the chosen `Content` and puts it into a `Bundle` under the
 * key "content" when navigation asks for its arguments.
 */
package selsano.view.ui.live.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

class LiveFragmentDirections private constructor() {
  companion object {
    fun toLiveFragment(): NavDirections = 
        MainNavigationGraphDirections.Companion.toLiveFragment()

    fun toContentDetailFragment(content: Content): NavDirections = ToContentDetailFragment(content)

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.Companion.toSearchFragment()
  }

  private data class ToContentDetailFragment(
    val content: Content
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentDetailFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a `Content` that implements both goes in
        // as a Parcelable. If it implements neither, every call to `getArguments` throws.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
          result.putParcelable("content", this.content as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
          result.putSerializable("content", this.content as Serializable)
        } else {
          throw UnsupportedOperationException(Content::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
