/*
 * Shows a ContentInfo taken from the navigation arguments as a page with title, first image and
 * text, and with no subtitle.
 */
package selsano.view.ui.contentinfo.fragment

import android.os.Bundle
import android.view.View
import selsano.view.ui.common.PageFragment

class ContentInfoFragment : PageFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentInfo = ContentInfoFragmentArgs.fromBundle(requireArguments()).contentInfo
        show(contentInfo.title, null, contentInfo.images?.firstOrNull(), contentInfo.text)
    }
}
