/*
 * Holds the navigation actions out of the sign-up screen: the companion builds argument-free
 * actions to the login or home destination, and the class itself cannot be instantiated.
 */
package selsano.view.ui.onboarding.signup.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import selsano.view.R

class SignUpFragmentDirections private constructor() {
  companion object {
    fun toLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLoginFragment)

    fun toHomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.toHomeFragment)
  }
}
