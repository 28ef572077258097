/*
 * Inflates the shared page layout for the detail screens and fills it through show. Subclasses
 * call show from onViewCreated after super has wired up the back button.
 */
package selsano.view.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.RowAdapter
import selsano.view.util.extension.setupAndLoadHtml
import selsano.view.util.helper.GlideApp

/** The plain detail screens (content info, news, photo gallery, actor): back, picture, title, subtitle, HTML text, photos. */
abstract class PageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back goes through the activity's back handling, so the navigation graph pops as usual.
        view.findViewById<View>(R.id.imgBtnPageBack).setOnClickListener { activity?.onBackPressed() }
    }

    protected fun show(title: String?, subtitle: String?, image: String?, html: String?, photos: List<String> = emptyList()) {
        // Throws if called before onCreateView returns or after the view is destroyed.
        val view = requireView()
        view.findViewById<TextView>(R.id.tvPageTitle).text = title
        view.findViewById<TextView>(R.id.tvPageSubtitle).apply {
            text = subtitle
            // The subtitle is hidden when null or empty, while the title is always set as given.
            isVisible = !subtitle.isNullOrEmpty()
        }
        view.findViewById<ImageView>(R.id.imgPage).let {
            // Only a null image hides the view; an empty string leaves it visible.
            it.isVisible = image != null
            GlideApp.with(this).load(image).into(it)
        }
        // Passes the 8dp spacing dimension, converted to pixels, to setupAndLoadHtml.
        view.findViewById<WebView>(R.id.webViewPage).setupAndLoadHtml(html, resources.getDimensionPixelSize(R.dimen.spacing_8))
        view.findViewById<RecyclerView>(R.id.rvPagePhotos).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            // Each photo URL is loaded into item_photo's root view, which must be an ImageView or
            // the cast throws. photos defaults to empty, so screens without photos show an empty
            // list.
            it.adapter = RowAdapter(photos.toMutableList(), R.layout.item_photo) { row, url ->
                GlideApp.with(this).load(url).into(row as ImageView)
            }
        }
    }
}
