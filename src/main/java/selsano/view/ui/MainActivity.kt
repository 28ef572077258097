/*
 * Sets up the activity: it takes the NavHostFragment's controller, ties the bottom navigation to
 * it, and shows the bar again whenever a destination in its menu is reached.
 */
package selsano.view.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import selsano.view.R

/** Hosts the navigation graph; the bottom navigation switches the root tabs and shows on them. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The cast throws if navHostFragment is missing or is not a NavHostFragment.
        val navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        NavigationUI.setupWithNavController(bottomNav, navController)
        // The listener only ever shows the bar, so fragments hide it themselves. Menu item ids
        // must equal destination ids, both for NavigationUI and for this check.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (bottomNav.menu.findItem(destination.id) != null) bottomNav.visibility = View.VISIBLE
        }
    }
}
