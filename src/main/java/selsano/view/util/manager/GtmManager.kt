/*
 * Sends an app version entry once at start-up and named events with key-value maps afterwards,
 * each through TagManager's shared data layer.
 */
package selsano.view.util.manager

import android.app.Application
import android.content.Context
import com.google.android.gms.tagmanager.DataLayer
import com.google.android.gms.tagmanager.TagManager
import selsano.view.BuildConfig

/** Pushes the app's analytics events to the Google Tag Manager data layer. */
object GtmManager {

    fun initializeGTM(application: Application) {
        TagManager.getInstance(application).dataLayer.push("appVersion", BuildConfig.VERSION_NAME)
    }

    fun logLiveBroadcast(context: Context) {
        push(context, "live_broadcast", DataLayer.mapOf("screenName", "/canli-yayin"))
    }

    fun logVms(context: Context, url: String, shareUrl: String, title: String, videoId: String, eventAction: String) {
        // DataLayer.mapOf takes alternating keys and values, so the argument order matters.
        push(context, "vms", DataLayer.mapOf("url", url, "shareUrl", shareUrl, "title", title,
            "videoId", videoId, "eventAction", eventAction))
    }

    private fun push(context: Context, event: String, values: Map<String, Any>) {
        // pushEvent adds the event name to the map under the "event" key.
        TagManager.getInstance(context).dataLayer.pushEvent(event, values)
    }
}
