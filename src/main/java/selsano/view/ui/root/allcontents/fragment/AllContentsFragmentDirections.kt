/*
 * Holds the navigation actions out of the all-contents screen: one to the content detail, carrying
 * the chosen Content in its argument Bundle, and one argument-free action to login.
 */
package selsano.view.ui.root.allcontents.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

class AllContentsFragmentDirections private constructor() {
  /**
   * This is a data class, so two directions for equal contents compare equal. The Bundle is built
   * fresh on each getArguments call.
   */
  private data class ToContentDetailFragment(
    val content: Content
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Read back by ContentDetailFragmentArgs under the same key.
      result.putParcelable("content", this.content as Parcelable)
      return result
    }
  }

  companion object {
    fun toContentDetailFragment(content: Content): NavDirections = ToContentDetailFragment(content)

    fun actionAllContentsFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_allContentsFragment_to_loginFragment)
  }
}
