/*
 * Turns a Retrofit response into a resumed coroutine. A successful response whose body carries
 * non-null data resumes successContinuation with that list. A failure, a non-2xx status, or a null
 * body or data resumes the other continuation with an empty list.
 */
package selsano.view.ui.continue_watching

import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.repository.HomeRepository

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRemainingCallback(
    private val repository: HomeRepository,
    private val continuation: Continuation<List<UserRemainingResponse>>,
    private val successContinuation: Continuation<List<UserRemainingResponse>>) :
    Callback<DataResponse<List<UserRemainingResponse>>> {
    /**
     * The continuation is resumed before the stack trace prints, so the caller gets an empty list
     * and never sees the throwable.
     */
    override fun onFailure(call: Call<DataResponse<List<UserRemainingResponse>>>, t: Throwable) {
        continuation.resume(listOf())
        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<DataResponse<List<UserRemainingResponse>>>,
        response: Response<DataResponse<List<UserRemainingResponse>>>
    ) {
        if (response.isSuccessful) {
            // An empty but non-null data list still goes to successContinuation.
            response.body()?.data?.let {
                successContinuation.resume(it)
            } ?: continuation.resume(listOf())
        } else {
            continuation.resume(listOf())
        }
    }

}
