/*
 * Shows one news item, either passed whole in the arguments or found by url in its container's
 * detail data loaded through HomeViewModel. The subtitle joins the container title and the start
 * date with a dot, dropping whichever is null.
 */
package selsano.view.ui.news.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.news.News
import selsano.view.ui.common.PageFragment
import selsano.view.ui.root.home.fragment.HomeViewModel

/** Shows the news item passed; with only the urls, the item is taken from its container's detail. */
class NewsFragment : PageFragment() {

    private val viewModel: HomeViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val news = requireArguments().get("news") as News?
        val container = requireArguments().get("container") as Content?
        val newsUrl = requireArguments().getString("newsUrl")
        val containerUrl = requireArguments().getString("containerUrl")
        // A passed item wins. The url pair is used only when both urls are present; otherwise
        // nothing is shown.
        if (news != null) showNews(news, container?.title)
        else if (newsUrl != null && containerUrl != null) {
            // If the loaded detail has no news with that url, nothing is shown.
            viewModel.mutableContentDetailData.observe(viewLifecycleOwner) { data ->
                data.news?.find { it.url == newsUrl }?.let { showNews(it, data.contentInfo?.title) }
            }
            viewModel.getContentDetailData(containerUrl, containerUrl)
        }
    }

    private fun showNews(news: News, containerTitle: String?) =
        show(news.title, listOfNotNull(containerTitle, news.startDate).joinToString(" · "), news.images?.firstOrNull(), news.text)
}
