/*
 * Carries the profile screen's starting tab index as a navigation argument, writing it to a Bundle
 * under "initialTabIndex" and reading it back.
 */
package selsano.view.ui.root.profile.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class ProfileFragmentArgs(
    val initialTabIndex: Int = 0,
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putInt("initialTabIndex", initialTabIndex)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProfileFragmentArgs {
            bundle.classLoader = ProfileFragmentArgs::class.java.classLoader
            // A missing key falls back to 0, the same default the constructor gives.
            val initialTabIndex =
                if (bundle.containsKey("initialTabIndex")) bundle.getInt("initialTabIndex") else 0
            return ProfileFragmentArgs(initialTabIndex = initialTabIndex)
        }
    }
}
