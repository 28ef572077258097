/*
 * A full-screen dialog showing HTML text passed through its arguments. The title line is hidden
 * when empty, and a close button dismisses the dialog. Callers build it with newInstance, which
 * stores the text and title in the arguments bundle so both are read back after recreation, then
 * call show with a FragmentManager.
 */
package selsano.view.ui.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import selsano.view.R
import selsano.view.util.extension.setupAndLoadHtml

/**
 * Shows an HTML text (e.g. a CMS page) full screen, with an optional title.
 */
class WebViewDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_webview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvWebViewTitle).apply {
            text = arguments?.getString(KEY_TITLE)
            // A null or empty title, as from newInstance(text, null), removes the title line from
            // the layout.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<ImageButton>(R.id.imgBtnWebViewClose).setOnClickListener { dismiss() }
        view.findViewById<WebView>(R.id.webView).run {
            // The WebView's own start margin is passed to setupAndLoadHtml along with the text.
            setupAndLoadHtml(arguments?.getString(KEY_TEXT), (layoutParams as ViewGroup.MarginLayoutParams).marginStart)
        }
    }

    /**
     * Always uses TAG as the fragment tag.
     */
    fun show(manager: FragmentManager) = show(manager, TAG)

    companion object {
        const val TAG = "WebViewDialogFragment"
        private const val KEY_TEXT = "text"
        private const val KEY_TITLE = "title"

        fun newInstance(text: String, title: String?) =
            WebViewDialogFragment().apply { arguments = bundleOf(KEY_TEXT to text, KEY_TITLE to title) }
    }
}
