/*
 * Adapts a Retrofit callback for the user-remaining request to coroutine continuations. A
 * successful response whose body carries a non-null data list resumes dataContinuation with that
 * list. A network failure, a non-2xx status, or a missing body or data resumes
 * fallbackContinuation with an empty list.
 */
package selsano.view.ui.root.profile.fragment

import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.repository.HomeRepository
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRemainingCallback(
    private val homeRepository: HomeRepository,
    private val fallbackContinuation: Continuation<List<UserRemainingResponse>>,
    private val dataContinuation: Continuation<List<UserRemainingResponse>>
) : Callback<DataResponse<List<UserRemainingResponse>>> {

    override fun onFailure(call: Call<DataResponse<List<UserRemainingResponse>>>, t: Throwable) {
        // The fallback is resumed before the stack trace is printed.
        fallbackContinuation.resume(emptyList())

        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<DataResponse<List<UserRemainingResponse>>>,
        response: Response<DataResponse<List<UserRemainingResponse>>>
    ) {
        // isSuccessful means a status code from 200 through 299; a 404, for example, takes the
        // else branch and yields an empty list.
        if (response.isSuccessful) {
            val body = response.body()
            val dataResponse = body?.data
            // A null body also ends up here, because the safe call makes dataResponse null.
            if (dataResponse != null) {
                dataContinuation.resume(dataResponse)
            } else {
                fallbackContinuation.resume(emptyList())
            }
        } else {
            fallbackContinuation.resume(emptyList())
        }
    }
}
