/*
 * Report the outcome of VideoViewModel's follow, save-video, exit-logging and geo-blocking
 * requests by posting true or false to the caller's LiveData.
 */
package selsano.view.ui.video.fragment

import androidx.lifecycle.MutableLiveData

// Results of VideoViewModel's requests. postValue, as the repositories may answer off the main thread.

internal fun MutableLiveData<Boolean>.followContentSuccess(viewModel: VideoViewModel) = postValue(true)

/**
 * Values posted in quick succession reach observers only as the last one, since postValue
 * coalesces pending posts.
 */
internal fun MutableLiveData<Boolean>.followContentError() = postValue(false)

internal fun MutableLiveData<Boolean>.saveVideoSuccess(viewModel: VideoViewModel) = postValue(true)

internal fun MutableLiveData<Boolean>.saveVideoError() = postValue(false)

internal fun MutableLiveData<Boolean>.exitVideoLoggerDataComplete() = postValue(true)

/** A failed geo-blocking lookup reports the video as not blocked, so it plays. */
internal fun getGeoBlockingStatusFailure(result: MutableLiveData<Boolean>) = result.postValue(false)
