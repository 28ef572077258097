/*
 * Builds the navigation directions the login screen uses. Sign-up, forgot password and home are
 * plain action IDs, while the profile action carries a tab index argument. Live and search
 * delegate to the main graph's global directions. The private constructor leaves the companion
 * factories as the only way to get these objects.
 */
package selsano.view.ui.onboarding.login.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import selsano.view.MainNavigationGraphDirections
import selsano.view.R

class LoginFragmentDirections private constructor() {
  /**
   * Puts initialTabIndex into the argument Bundle under that key; the login screen passes no
   * value, so the tab index arrives as 0.
   */
  private data class ActionLoginFragmentToProfileFragment(
    val initialTabIndex: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_loginFragment_to_profileFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("initialTabIndex", this.initialTabIndex)
        return result
      }
  }

  companion object {
    fun toSignUpFragment(): NavDirections = ActionOnlyNavDirections(R.id.toSignUpFragment)

    fun toForgotPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.toForgotPasswordFragment)

    fun toHomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.toHomeFragment)

    fun actionLoginFragmentToProfileFragment(initialTabIndex: Int = 0): NavDirections =
        ActionLoginFragmentToProfileFragment(initialTabIndex)

    /**
     * Delegates to the graph-level directions instead of defining an action ID of its own.
     */
    fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
  }
}
