/*
 * Prepares a WebView and shows an HTML fragment fitted to the screen width. Jsoup parses the
 * fragment, relative image sources are rewritten through Def.getImageUrl, and images and iframes
 * are scaled to the content width with their aspect ratio kept. The result is then loaded as a
 * string. With null or empty html, the settings are still applied but nothing is loaded.
 */
package selsano.view.util.extension

import android.graphics.Color
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import selsano.view.data.remote.Def
import org.jsoup.Jsoup

fun WebView.setupAndLoadHtml(html: String?, contentStartEndMarginPx: Int) {
    val metrics = resources.displayMetrics
    // Width in dp left after both side margins. For example, 1080 px wide with a 48 px margin at
    // density 3 gives (1080 - 96) / 3 = 328.0.
    val contentWidth = (metrics.widthPixels - contentStartEndMarginPx - contentStartEndMarginPx) / metrics.density

    webChromeClient = WebChromeClient()
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.allowFileAccess = true
    setBackgroundColor(Color.TRANSPARENT)

    if (!html.isNullOrEmpty()) {
        val document = Jsoup.parse(ByteArrayInputStream(html.toByteArray(StandardCharsets.UTF_8)), "UTF-8", "")

        // Replaces any existing body style, so the text shows in white with no margin over the
        // transparent background.
        document.body().attr("style", "color: white;" + "margin: 0;")

        document.body().getElementsByTag("img").forEach {
            it.attr("src").let { src ->
                if (!src.startsWith("http")) {
                    val imageName = src.substringAfterLast("/")
                    it.attr("src", Def.getImageUrl(imageName))
                }
            }
            val oldWidth = it.attr("width")
            val oldHeight = it.attr("height")

            it.attr("width", contentWidth.toString())
            if (oldWidth.toFloatOrNull() != null && oldHeight.toFloatOrNull() != null) {
                // The height keeps the old ratio: 600 by 300 at width 328.0 gives 328.0 / 2 =
                // 164.0.
                it.attr("height", (contentWidth / (oldWidth.toFloat() / oldHeight.toFloat())).toString())
            } else {
                // Without both original sizes as plain numbers (e.g. "100%" or "auto") the height is
                // dropped, so the ratio can't be kept.
                it.removeAttr("height")
            }
        }

        document.body().getElementsByTag("iframe").forEach {
            val oldWidth = it.attr("width")
            val oldHeight = it.attr("height")

            it.attr("width", contentWidth.toString())

            if (oldWidth.toFloatOrNull() != null && oldHeight.toFloatOrNull() != null) {
                it.attr("height", (contentWidth / (oldWidth.toFloat() / oldHeight.toFloat())).toString())
            } else {
                it.removeAttr("height")
            }

            // "x?a=1" becomes "x?a=1&autoplay=false", and "x" becomes "x?autoplay=false".
            it.attr("src", it.attr("src") + (if (it.attr("src").contains("?")) "&" else "?") + "autoplay=false")
        }

        document.body().getElementsByTag("table").forEach {
            it.removeAttr("style")
        }

        document.body().getElementsByTag("td").forEach {
            it.removeAttr("style")
        }

        // Given as plain text, not URL-encoded data, so '#' and '%' stay as they are.
        loadDataWithBaseURL(null, document.outerHtml(), "text/html", "UTF-8", null)
    }
}
