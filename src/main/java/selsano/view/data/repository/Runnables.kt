/*
 * Small Runnables that carry a result to a handler, a GraphQL error callback, and onMain, which
 * posts a block to the main looper.
 */
package selsano.view.data.repository

import android.os.Handler
import android.os.Looper
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.model.response.geo.location.GeoLocationResponse

class GeoLocationRunnable(
    private val data: GeoLocationResponse?,
    private val onSuccess: (GeoLocationResponse?) -> Unit
) : Runnable {
    override fun run() = onSuccess(data)
}

class TvGuideNoDataRunnable(private val onError: (String) -> Unit) : Runnable {
    /**
     * The no-data case reports an empty message, because onError here takes a non-null String.
     */
    override fun run() = onError("")
}

class TvGuideSuccessRunnable(
    private val onSuccess: (TvGuideModel) -> Unit,
    private val model: TvGuideModel
) : Runnable {
    override fun run() = onSuccess(model)
}

/** GraphQL error callback of the text pages: hands the message to onError on the main thread. */
class TextByUrlErrorHandler(private val onError: (String?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        // The stack trace is printed on the calling thread, while the message reaches onError
        // later on the main thread.
        t.printStackTrace()
        onMain { onError(t.localizedMessage) }
    }
}

internal fun onMain(block: () -> Unit) {
    // Creates a new Handler on each call. The block runs after the current main-thread work, even
    // when onMain is called from the main thread.
    Handler(Looper.getMainLooper()).post(block)
}
