/*
 * Requests the TV guide over GraphQL, and TvGuideDataHandler turns the answer into a TvGuideModel.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.remote.graphql.GraphQLManager

/** The live stream and its EPG, built by TvGuideDataHandler. */
class TvGuideRepository private constructor() : BaseRepository() {

    companion object {
        fun newInstance() = TvGuideRepository()
    }

    /**
     * A null error message is turned into "" to fit onError's non-null String. This repository has
     * no Application, so its sharedPreferencesManager must not be touched.
     */
    fun getTvGuide(onError: (String) -> Unit, onSuccess: (TvGuideModel) -> Unit) =
        GraphQLManager.graphQLService.getTvGuide(TvGuideDataHandler(onError, onSuccess), TextByUrlErrorHandler { onError(it.orEmpty()) })
}
