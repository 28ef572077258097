/*
 * Handles the search response for one query. On a 2xx status it saves the query as a recent search
 * through the repository's shared preferences manager. It then turns the promoted and regular
 * items into SearchResult lists and delivers both together in one SearchResults. A failure or a
 * non-2xx status goes to onError with the throwable's or the HTTP message.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.search.SearchResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchCallback(
    private val onError: (String?) -> Unit,
    private val repository: SearchRepository,
    private val searchQuery: String,
    private val onSuccess: (SearchResults) -> Unit
) : Callback<DataResponse<SearchResponse>> {

    override fun onFailure(
        call: Call<DataResponse<SearchResponse>>,
        t: Throwable
    ) {

        onError(t.localizedMessage)
        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<DataResponse<SearchResponse>>,
        response: Response<DataResponse<SearchResponse>>
    ) {

        if (response.isSuccessful) {


            // A null body or null data gives two empty lists, not an error.
            val data = response.body()?.data

            // The query is saved before the results are checked, so it is stored even when nothing
            // is found.
            repository.sharedPreferencesManager.putRecentSearch(searchQuery)

            val promotedItems = arrayListOf<SearchResult>()

            data?.promotedItems?.forEach {

                // Items for which SearchResult.create returns null are dropped. So a response with
                // 3 promoted items, one of which cannot be converted, yields 2.
                SearchResult.create(it)?.let {
                    promotedItems.add(it)
                }
            }

            val items = arrayListOf<SearchResult>()

            data?.items?.forEach {

                SearchResult.create(it)?.let {
                    items.add(it)
                }
            }

            onSuccess.invoke(SearchResults(
                promotedItems,
                items
            ))
        }
        else {

            // On a non-2xx status the query is not saved as a recent search.
            onError(response.message())
        }
    }
}
