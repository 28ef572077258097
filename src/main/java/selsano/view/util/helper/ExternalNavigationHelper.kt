/*
 * Context helpers that send the user out of the app through implicit intents. They open a URL,
 * share a URL as plain text and tag that share in Insider, open this app's store listing, and open
 * the system details screen for this app.
 */
package selsano.view.util.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.useinsider.insider.Insider
import selsano.view.R
import selsano.view.util.showToast

fun Context.openUrl(url: String?) {

    if (url.isNullOrEmpty()) return

    val intent = Intent(Intent.ACTION_VIEW, url.toUri())

    try {
        ContextCompat.startActivity(this, intent, null)
    } catch (exception: Exception) {
        showToast(R.string.unexpected_error_msg)
    }
}


fun Context.shareUrl(url: String, title: String) {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(Intent.EXTRA_TEXT, url)
    shareIntent.type = "text/plain"
    startActivity(shareIntent)
    // Tagged only after startActivity returns, so no event is sent if starting the share throws.
    Insider.Instance.tagEvent("shared")
        .addParameterWithString("content_id", url)
        .addParameterWithString("subject_name", title)
        .build()
}


fun Context.openStorePage() {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${applicationInfo.packageName}")
            )
        )
    } catch (exception: Exception) {
        // A market: link needs a store app; when starting it throws, the web listing for the same
        // package is opened.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${applicationInfo.packageName}")
            )
        )
    }
}

fun Context.openApplicationSettings() {
    val intent = Intent()
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    intent.data = Uri.parse("package:$packageName")
    // NEW_TASK allows starting from a non-Activity context; the other two flags keep the settings
    // screen out of history and recents.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(intent)
}
