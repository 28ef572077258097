/*
 * Starts the ad, analytics and Insider messaging SDKs when the process starts, and turns Insider
 * notification-open callbacks into two observable map events. On NOTIFICATION_OPEN, the org.json
 * payload is parsed again as a Gson tree. Its "data" member becomes a LinkedHashMap, and an equal
 * map is posted to both deepLinkData and pushClick. In-app button clicks are only logged, and any
 * other callback type logs an empty error line.
 */
package selsano.view

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderCallbackType
import com.uxcam.UXCam
import selsano.view.ui.MainActivity
import selsano.view.util.AdUtils
import selsano.view.util.SingleLiveEvent
import selsano.view.util.manager.GtmManager
import org.json.JSONObject

class CustomApplication : Application() {

    /**
     * Each notification open posts a separate map, parsed from the same payload, to this event and
     * to pushClick.
     */
    val deepLinkData = SingleLiveEvent<LinkedHashMap<*, *>>()
    val pushClick = SingleLiveEvent<LinkedHashMap<*, *>>()

    override fun onCreate() {
        super.onCreate()
        GtmManager.initializeGTM(this)

        AdUtils.initMobileAds(this)
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY")
        Insider.Instance.init(this, "YOUR_INSIDER_PARTNER_NAME")
        // The callback is registered after init, so it only reacts to callbacks Insider delivers
        // from then on.
        Insider.Instance.registerInsiderCallback { jsonObject, insiderCallbackType ->
            when (insiderCallbackType) {
                InsiderCallbackType.INAPP_BUTTON_CLICK -> {
                    Log.d("[INSIDER]", "[INAPP_BUTTON_CLICK]: $jsonObject")
                }
                InsiderCallbackType.NOTIFICATION_OPEN -> {
                    Log.d("[INSIDER]", "[NOTIFICATION_OPEN]: $jsonObject")
                    // deepLinkData is posted before pushClick, and the returned events are ignored
                    // here.
                    getDeepLinkData(jsonObject)
                    onPushClicked(jsonObject)
                }
                else -> Log.e("[INSIDER]", "")
            }
        }
        Insider.Instance.setSplashActivity(MainActivity::class.java)
    }

    override fun attachBaseContext(base: Context) {
        // This runs before onCreate, so classes in secondary dex files can be loaded by the time
        // the SDKs start. The base context is attached first, because the install reads the
        // application info through it.
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    // Posts the "data" part of the notification payload as a map
    private fun getDeepLinkData(jsonObject: JSONObject): SingleLiveEvent<LinkedHashMap<*, *>> {
        // The payload goes through its string form so Gson can map it; Gson turns JSON numbers
        // into Doubles in an untyped map, so {"data":{"id":5}} yields {id=5.0}.
        val jsonObj = JsonParser().parse(jsonObject.toString()).asJsonObject
        val data = jsonObj.get("data").toString()
        val gson = Gson()
        val dataMap: LinkedHashMap<*, *> = gson.fromJson(data, LinkedHashMap::class.java)
        deepLinkData.postValue(dataMap)
        return deepLinkData
    }

    /**
     * Repeats the parsing in getDeepLinkData but posts to pushClick instead.
     */
    private fun onPushClicked(jsonObject: JSONObject): SingleLiveEvent<LinkedHashMap<*, *>> {
        val jsonObj = JsonParser().parse(jsonObject.toString()).asJsonObject
        val data = jsonObj.get("data").toString()
        val gson = Gson()
        val dataMap: LinkedHashMap<*, *> = gson.fromJson(data, LinkedHashMap::class.java)
        pushClick.postValue(dataMap)
        return pushClick
    }
}
