/*
 * Small app-wide helpers for logging under one tag, hiding the keyboard, checking emails, handling
 * the enter key, showing toasts and reading trimmed field text.
 */
package selsano.view.util

import android.content.Context
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

private const val TAG = "Selsano"

fun logInfo(message: String?) {
    // toString turns a null message into the text "null", so Log always gets a String.
    Log.i(TAG, message.toString())
}

fun logError(message: String?) {
    Log.e(TAG, message.toString())
}

/**
 * Without its own JVM name this extension would share the JVM signature of logError(String) above.
 */
@JvmName("logErrorOf")
fun String?.logError() = logError(this)

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun Fragment.hideKeyboard(view: View) = view.hideKeyboard()

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** Runs [callback] when the keyboard's done/enter key is pressed in this field. */
fun EditText.setEnterKeyCallback(callback: () -> Unit) {
    setOnEditorActionListener { _, actionId, event ->
        val enter = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (enter) callback()
        enter
    }
}

fun Context.showToast(@StringRes messageRes: Int) = showToast(getString(messageRes))

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun EditText.trimmedText(): String = text?.toString()?.trim().orEmpty()
