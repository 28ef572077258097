/*
 * Context helpers for resource colours, HTML text and alert dialogs; fromHtmlCompat treats null as
 * empty text.
 */
package selsano.view.util.extension

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

fun Context.getCompatColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * FROM_HTML_MODE_LEGACY separates block elements with two newlines.
 */
fun String?.fromHtmlCompat(): CharSequence = HtmlCompat.fromHtml(this.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)

/** Builds (does not show) a two-button message dialog in [themeContext]'s theme. */
fun createMessageDialog(
    context: Context,
    message: String,
    title: String,
    cancelable: Boolean,
    positiveText: String,
    negativeText: String,
    positiveListener: DialogInterface.OnClickListener?,
    negativeListener: DialogInterface.OnClickListener?,
    themeContext: Context
): Dialog? {
    // Returns null for a finishing Activity, so callers must check before showing; only context is
    // checked, while the dialog takes themeContext's theme.
    if (context is android.app.Activity && context.isFinishing) return null
    // Either listener may be null; that button then just dismisses the dialog.
    return AlertDialog.Builder(themeContext)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener)
        .create()
}
