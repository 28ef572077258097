/*
 * Wraps the main graph's action ids in ActionOnlyNavDirections, which pass no arguments; only the
 * companion can be used.
 */
package selsano.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MainNavigationGraphDirections private constructor() {
  companion object {
    fun toLiveFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLiveFragment)

    fun toSearchFragment(): NavDirections = ActionOnlyNavDirections(R.id.toSearchFragment)
  }
}
