/*
 * Gives the trailers screen one action, marking a trailer id as watched, and forwards it straight
 * to a HomeRepository made from the application.
 */
package selsano.view.ui.trailers.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import selsano.view.data.repository.HomeRepository

class TrailersViewModel(application: Application) : AndroidViewModel(application) {

    private val homeRepository = HomeRepository.newInstance(application)

    fun putWatchedTrailerId(trailerId: String) = homeRepository.putWatchedTrailerId(trailerId)
}
